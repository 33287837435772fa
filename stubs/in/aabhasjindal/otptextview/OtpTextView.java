// Stand-in for the unserved OTP-view library's in.aabhasjindal.otptextview.OtpTextView: only the
// members OTPVerificationActivity calls.
package in.aabhasjindal.otptextview;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;

/**
 * A one-line number field whose text is the OTP. Its listener hears onInteractionListener on
 * every change and onOTPComplete(otp) once all LENGTH digits are typed.
 */
public class OtpTextView extends EditText {

    /**
     * This stub is a single EditText with a fixed length of 4; the library's view is a row of
     * boxes whose count comes from its length attribute.
     */
    private static final int LENGTH = 4;

    private OTPListener otpListener;

    public OtpTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(LENGTH)});
        setGravity(Gravity.CENTER);
        setMinEms(LENGTH);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (otpListener == null) {
                    return;
                }
                otpListener.onInteractionListener();
                if (s.length() == LENGTH) {
                    otpListener.onOTPComplete(s.toString());
                }
            }
        });
    }

    public OTPListener getOtpListener() {
        return otpListener;
    }

    public void setOtpListener(OTPListener otpListener) {
        this.otpListener = otpListener;
    }

    public String getOtp() {
        return getText().toString();
    }

    public void setOtp(String otp) {
        setText(otp);
        setSelection(length());
    }

    public void requestFocusOTP() {
        requestFocus();
    }
}
