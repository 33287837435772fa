// Stand-in for the OTP-view library's in.aabhasjindal.otptextview.OTPListener (the library is not
// served): only the two callbacks OTPVerificationActivity implements.
package in.aabhasjindal.otptextview;

/**
 * Told about typing in an OTP view: onInteractionListener on every change, onOTPComplete with the
 * whole code once every box is filled.
 */
public interface OTPListener {

    void onInteractionListener();

    void onOTPComplete(String otp);
}
