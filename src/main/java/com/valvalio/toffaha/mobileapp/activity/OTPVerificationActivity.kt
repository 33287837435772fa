/*
 * Runs a screen where the user types a verification code sent by SMS, with a four-minute countdown
 * that keeps the resend link disabled, and posts the code to the server through Retrofit. The
 * launching Intent supplies the request id, mobile number, dial code and a type string. After a
 * valid code, the response handler picks the next step from the login state and that type: open
 * the sign-up or new-password screen, flag the mobile as verified, or change the number and then
 * log out. Every network call returns quietly when isNetworkAvailable is false, and the verify,
 * resend, flag, number-change and logout calls show the shared progress dialog and close it in
 * both callbacks. Destroying the screen stops the countdown and sends a cancel request for the
 * same request id.
 */
package com.valvalio.toffaha.mobileapp.activity

import android.app.Dialog
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.CountDownTimer
import android.text.format.DateUtils
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.valvalio.toffaha.mobileapp.BaseActivity
import com.valvalio.toffaha.mobileapp.R
import com.valvalio.toffaha.mobileapp.app.ToffahaApplication
import com.valvalio.toffaha.mobileapp.googleanalytics.TrackerName
import com.valvalio.toffaha.mobileapp.model.CommonResponseModel
import com.valvalio.toffaha.mobileapp.model.countrycode.CountryCodeModel
import com.valvalio.toffaha.mobileapp.model.logout.LogoutRequest
import com.valvalio.toffaha.mobileapp.model.logout.LogoutRequestModel
import com.valvalio.toffaha.mobileapp.model.logout.UpdateMobileRequest
import com.valvalio.toffaha.mobileapp.model.logout.UpdateMobileRequestModel
import com.valvalio.toffaha.mobileapp.model.otp.OTPRequestAgainModel
import com.valvalio.toffaha.mobileapp.model.otp.OTPRequestAgainModelData
import com.valvalio.toffaha.mobileapp.model.otp.OTPVerificationRequestModel
import com.valvalio.toffaha.mobileapp.model.otp.OTPVerificationRequestModelData
import com.valvalio.toffaha.mobileapp.parse.ParseUtils
import com.valvalio.toffaha.mobileapp.util.AppConstants
import com.valvalio.toffaha.mobileapp.util.SharedPreferenceUtil
import com.valvalio.toffaha.mobileapp.util.StaticStrings

import `in`.aabhasjindal.otptextview.OTPListener

import kotlinx.android.synthetic.main.activity_verify_otp.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class OTPVerificationActivity : BaseActivity() {
    var activity: AppCompatActivity? = null
    /**
     * Read once from the "type" extra in onCreate and compared case-sensitively with CHANGENUMBER,
     * CHECKOUTOTP and FORGOTOTP to route after verification; null or empty counts as the plain
     * path with no type.
     */
    var type: String? = null
    var countryCode = "+965"
    var selectedCountryCodeAndMobile = ""
    private var boldFont = "Avenir-Black.ttf"
    private var mediumFont = "Avenir-Medium.ttf"
    /**
     * Holds the countdown from the latest startTimer call. stopTimer dereferences it with !!, so
     * startTimer must have run first, which init does during onCreate.
     */
    var timer: CountDownTimer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_verify_otp)

        tvScreenTitle.text = getString(R.string.verification_code)

        // Must be set before any request is built, because callverifyOTP, callCancelOTP and
        // callresendOTP dereference activity with !! to get the secure device id.
        activity = this
        type = intent.getStringExtra("type")
        init()

        // The explanatory OTP dialog appears on every creation of this screen, after init has
        // already started the timer and focused the code field.
        showDailog(resources.getString(R.string.otp_screen_msg), resources.getString(R.string.otp).toString())
    }

    /**
     * Integer division drops the sub-second part before formatting, so 239000 ms gives 239
     * seconds, shown as 03:59, and 1500 ms gives 00:01.
     */
    fun getDisplayValue(milliSeconds: Long): String {
        return DateUtils.formatElapsedTime(milliSeconds / 1000)
    }

    fun startTimer() {

        // The resend link is dimmed and disabled for the whole countdown, and only onFinish turns
        // it back on. A later startTimer from the resend path therefore replaces a timer that has
        // already finished.
        tvReSendSMS.alpha = 0.2f
        tvReSendSMS.isEnabled = false

        // 240000 ms is a four-minute window, ticking every 1000 ms; when it runs out onFinish
        // lights the resend button again, so a new code can be asked for.
        timer = object : CountDownTimer(240000, 1000) { // adjust the milli seconds here
            override fun onTick(millisUntilFinished: Long) {
                tvTimer.text = getDisplayValue(millisUntilFinished)
            }

            override fun onFinish() {
                tvReSendSMS.alpha = 1f
                tvReSendSMS.isEnabled = true
            }
        }
        timer!!.start()
    }

    /**
     * Cancelling means onFinish never fires, so the resend link stays disabled afterwards;
     * onDestroy is the only caller.
     */
    fun stopTimer() {
        tvTimer.text = ""
        timer!!.cancel()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling the countdown first stops further onTick calls from writing into this
        // screen's views once it is being destroyed.
        stopTimer()
        // The cancel request goes out on every destroy, whether or not the code was verified, and
        // uses the same requestId extra.
        callCancelOTP()

    }

    fun isItRightNumber() {
        val dialog = Dialog(mActivity!!)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.layout_dialog_otp_alert)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        val window = dialog.window
        window!!.attributes.windowAnimations = R.style.AnimationOutIn
        window.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
        val layoutParams = WindowManager.LayoutParams()
        layoutParams.copyFrom(window.attributes)
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        window.setGravity(Gravity.CENTER)
        window.attributes = layoutParams
        val tvAlertMessage = dialog.findViewById<View>(R.id.tvAlertMessage_AlertDialog) as TextView
        val tvBlock = dialog.findViewById<View>(R.id.tvBlock) as TextView
        val tvAction2 = dialog.findViewById<View>(R.id.tvAction2_AlertDialog) as TextView
        val tvAction1 = dialog.findViewById<View>(R.id.tvAction1_AlertDialog) as TextView
        val linearLayout2 = dialog.findViewById<LinearLayout>(R.id.linearLayout2)
        linearLayout2.visibility = View.VISIBLE
        tvBlock.visibility = View.GONE
        selectedCountryCodeAndMobile = selectedCountryCodeAndMobile + " " + getEditTextValue(etMobileNumber)
        tvAlertMessage.text = selectedCountryCodeAndMobile
        tvAction1.setOnClickListener { dialog.dismiss() }
        tvAction2.setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()
    }

    fun init() {
        // Records a screen-view event for this screen with the application's tracker.
        ToffahaApplication.mInstance!!.setTrackScreenView(this, TrackerName.TrackerScreenView.OTPVerificationView)

        imgClose.setOnClickListener {
            // The keyboard is hidden before the screen closes, since the code field holds focus
            // from requestFocusOTP.
            hideKeyBoard()
            setActivityFinished()
        }

        otpView.requestFocusOTP()
        otpView.otpListener = object : OTPListener {
            override fun onInteractionListener() {}
            // Fires once all code boxes are filled, so verification starts without a submit
            // button. After a rejected code the field is cleared, so the next full entry fires it
            // again.
            override fun onOTPComplete(otp: String) {
                callverifyOTP()
            }
        }

        startTimer()
        tvReSendSMS.setOnClickListener { callresendOTP() }
        setTopText()


    }

    fun callverifyOTP() {
        if (!isNetworkAvailable())
            return
        showDialog()


        // The request carries the API token, device type, secure device id, the typed code and the
        // "requestId" extra. A launch without that extra throws at the !! here.
        val staticApiRequest = OTPVerificationRequestModelData(AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN,
                AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE, getSecureId(activity!!), otpView.otp, intent.getStringExtra("requestId")!!)

        val verify_otp = AppConstants.verify_otp
        val request = OTPVerificationRequestModel(verify_otp, staticApiRequest)

        val restClients = ToffahaApplication.restClient
        val call = restClients!!.restServices.verifyOTP(request, "https://shop.example/admin/rest/server/")

        call.enqueue(object : Callback<CommonResponseModel?> {
            override fun onResponse(call: Call<CommonResponseModel?>, response: Response<CommonResponseModel?>) {
                dismissDialog()
                // Retrofit gives a null body for non-2xx responses, so those end here silently
                // once the dialog is closed.
                val common_model = response.body() ?: return
                try {
                    // Routing after a valid code: a logged-in user with type CHANGENUMBER goes to
                    // updateMobile, and a logged-in user with CHECKOUTOTP or no type has the
                    // verified flag updated. A guest with FORGOTOTP goes to NewPasswordActivity,
                    // CHECKOUTOTP does nothing further, and a guest with no type continues to
                    // SignUpActivity.
                    if (isValidResponse(activity!!, common_model, true)) {
                        if (BaseActivity.isLogined()) {
                            if ((type != null) && (type!!.isNotEmpty())) {
                                // Any other non-empty type, such as FORGOTOTP for a logged-in
                                // user, matches neither branch, and nothing further happens.
                                if (type.equals(AppConstants.CHANGENUMBER, ignoreCase = false)) updateMobile()
                                else if (type.equals(AppConstants.CHECKOUTOTP, ignoreCase = false)) updateMobileVerifiedFlag()
                            } else {
                                updateMobileVerifiedFlag()
                            }
                        } else if ((type != null) && (type!!.isNotEmpty())) {
                            if (type.equals(AppConstants.FORGOTOTP, ignoreCase = false)) {
                                val intent = Intent(activity, NewPasswordActivity::class.java)
                                // The new-password screen gets the mobile number from this
                                // screen's "mobile" extra under KEY_FORGOT_PASSWORD_MOBILE.
                                intent.putExtra(StaticStrings.KEY_FORGOT_PASSWORD_MOBILE, getIntent().getStringExtra("mobile"))
                                startActivity(intent)
                                setActivityCalled()
                                setActFinish()
                            } else if (type.equals(AppConstants.CHECKOUTOTP, ignoreCase = false)) {

                            }
                        } else {
                            // The sign-up screen gets the mobile, email, fname and lname extras
                            // copied unchanged from this screen's own intent.
                            val intent = Intent(activity, SignUpActivity::class.java)
                            intent.putExtra("mobile", getIntent().getStringExtra("mobile"))
                            intent.putExtra("email", getIntent().getStringExtra("email"))
                            intent.putExtra("fname", getIntent().getStringExtra("fname"))
                            intent.putExtra("lname", getIntent().getStringExtra("lname"))
                            startActivity(intent)
                            setActivityCalled()
                            setActFinish()
                        }
                    } else {
                        // On a rejected code the field is emptied and focused again so the user
                        // can retype; the timer keeps running.
                        otpView.requestFocusOTP()
                        otpView.otp = ""
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onFailure(call: Call<CommonResponseModel?>, t: Throwable) {
                dismissDialog()
            }
        })
    }

    /**
     * Sends a fire-and-forget request with the cancel_otp_request action through the same
     * resendOTP endpoint that callresendOTP uses; the two differ only in that action constant. It
     * shows no dialog, and both callbacks are empty, so the outcome is ignored.
     */
    fun callCancelOTP() {
        if (!isNetworkAvailable()) return
        val staticApiRequest = OTPRequestAgainModelData(AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN,
                AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE, getSecureId(activity!!), intent.getStringExtra("requestId")!!)

        val cancel_otp_request = AppConstants.cancel_otp_request
        val request = OTPRequestAgainModel(cancel_otp_request, staticApiRequest)

        val restClients = ToffahaApplication.restClient
        val call = restClients!!.restServices.resendOTP(request, "https://shop.example/admin/rest/server/")

        call.enqueue(object : Callback<CommonResponseModel?> {
            override fun onResponse(call: Call<CommonResponseModel?>, response: Response<CommonResponseModel?>) {
            }

            override fun onFailure(call: Call<CommonResponseModel?>, t: Throwable) {
            }
        })
    }

    /**
     * Asks the server for a fresh code under the same requestId. It is reachable only from the
     * resend link, which is enabled only after the previous countdown has finished.
     */
    fun callresendOTP() {
        if (!isNetworkAvailable()) return
        showDialog()
        val cancel_otp_request = AppConstants.request_otp_again

        val staticApiRequest = OTPRequestAgainModelData(AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN,
                AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE, getSecureId(activity!!), intent.getStringExtra("requestId")!!)


        val request = OTPRequestAgainModel(cancel_otp_request, staticApiRequest)

        val restClients = ToffahaApplication.restClient
        val call = restClients!!.restServices.resendOTP(request, "https://shop.example/admin/rest/server/")

        call.enqueue(object : Callback<CommonResponseModel?> {
            override fun onResponse(call: Call<CommonResponseModel?>, response: Response<CommonResponseModel?>) {
                dismissDialog()
                // The countdown restarts on any HTTP response, before the body is checked, so even
                // a null or rejected reply disables resend for another four minutes. On onFailure
                // the timer is not restarted, so the link stays enabled for a retry.
                startTimer()
                val common_model = response.body() ?: return
                try {
                    if (isValidResponse(activity!!, common_model, true)) {
                        otpView.requestFocusOTP()
                        // A successful resend wipes any partial code so the new one is entered
                        // from the first box.
                        otpView.otp = ""
                        // Shows the server message in English or from its Arabic field, depending
                        // on AppConstants.isEnglishLang.
                        if (AppConstants.isEnglishLang) showToast(java.lang.String.valueOf(common_model.message)) else showToast(java.lang.String.valueOf(common_model.messageAr))
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onFailure(call: Call<CommonResponseModel?>, t: Throwable) {
                dismissDialog()
            }
        })
    }

    /**
     * Reached after verification for a logged-in user with type CHECKOUTOTP or no type. It reuses
     * the logout request model to send the stored userId (empty by default when missing), token,
     * device type and secure id. On success it marks login as required and closes this screen
     * without opening another.
     */
    fun updateMobileVerifiedFlag() {
        if (!isNetworkAvailable())
            return
        showDialog()
        val staticApiRequest = LogoutRequestModel(
                SharedPreferenceUtil.getPreference(mActivity!!, SharedPreferenceUtil.userId, ""),
                AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN, AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE, getSecureId(mActivity!!))

        val update_mobile_verified_flag = AppConstants.update_mobile_verified_flag
        val request = LogoutRequest(update_mobile_verified_flag, staticApiRequest)

        val restClients = ToffahaApplication.restClient
        val call = restClients!!.restServices.updateMobileVerifiedFlag(request, "https://shop.example/admin/rest/server/")

        call.enqueue(object : Callback<CommonResponseModel?> {
            override fun onResponse(call: Call<CommonResponseModel?>, response: Response<CommonResponseModel?>) {
                dismissDialog()
                val common_model = response.body() ?: return
                try {
                    if (isValidResponse(mActivity!!, common_model, true)) {
                        AppConstants.setLoginRequired(true)
                        setActivityFinished()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onFailure(call: Call<CommonResponseModel?>, t: Throwable) {
                dismissDialog()
            }
        })
    }

    /**
     * Reached only for a logged-in user with type CHANGENUMBER. It sends the stored userId with
     * the "mobile" extra as the new number, so that extra must be present for the !! to pass. On
     * success it chains into logout, so the user leaves this flow signed out.
     */
    fun updateMobile() {
        if (!BaseActivity.isNetworkAvailable())
            return
        BaseActivity.showDialog()
        val staticApiRequest = UpdateMobileRequestModel(
                SharedPreferenceUtil.getPreference(BaseActivity.mActivity!!, SharedPreferenceUtil.userId, ""),
                getIntent().getStringExtra("mobile")!!,
                AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN,
                AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE,
                BaseActivity.getSecureId(BaseActivity.mActivity!!))

        val update_mobile = AppConstants.update_mobile
        val request = UpdateMobileRequest(update_mobile, staticApiRequest)

        val restClients = ToffahaApplication.restClient
        val call = restClients!!.restServices.updateMobile(request, "https://shop.example/admin/rest/server/")

        call.enqueue(object : Callback<CommonResponseModel?> {
            override fun onResponse(call: Call<CommonResponseModel?>, response: Response<CommonResponseModel?>) {
                BaseActivity.dismissDialog()
                val common_model = response.body() ?: return
                try {
                    if (BaseActivity.isValidResponse(BaseActivity.mActivity!!, common_model, true)) {
                        logout()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onFailure(call: Call<CommonResponseModel?>, t: Throwable) {
                BaseActivity.dismissDialog()
            }
        })
    }

    fun logout() {
        if (!BaseActivity.isNetworkAvailable()) return
        BaseActivity.showDialog()
        // BaseActivity.getLogoutRequest builds the request body here, unlike the other calls,
        // which assemble their own models.
        val call = ToffahaApplication.restClient!!.restServices.getLogOut(BaseActivity.getLogoutRequest(), "https://shop.example/admin/rest/server/")

        call.enqueue(object : Callback<CommonResponseModel?> {
            override fun onResponse(call: Call<CommonResponseModel?>, response: Response<CommonResponseModel?>) {
                BaseActivity.dismissDialog()
                val logout_model = response.body() ?: return
                try {
                    if (BaseActivity.isValidResponse(BaseActivity.mActivity!!, logout_model, true)) {

                        // false means user is not logged in
                        SharedPreferenceUtil.setPreference(BaseActivity.mActivity!!, SharedPreferenceUtil.SP_UserLoggedInStatus, false)
                        // Besides the logged-in flag, the stored user id, login data and area are
                        // overwritten with empty values, and isBlockedByLogout is set to true.
                        SharedPreferenceUtil.setPreference(BaseActivity.mActivity!!, SharedPreferenceUtil.userId, "")
                        SharedPreferenceUtil.setCustomObject(BaseActivity.mActivity!!, SharedPreferenceUtil.loginData, "")
                        SharedPreferenceUtil.setCustomObject(BaseActivity.mActivity!!, SharedPreferenceUtil.AREA, "")
                        SharedPreferenceUtil.setPreference(BaseActivity.mActivity!!, "isBlockedByLogout", true)

                        // Logs out the Parse session and sets the login-required flag, as
                        // updateMobileVerifiedFlag also does on success.
                        ParseUtils.logout()
                        AppConstants.setLoginRequired(true)

                        // Opens DashboardActivity from the base class's current activity
                        // reference, then calls setActivityfinishAffinity.
                        val intent = Intent(BaseActivity.mActivity!!, DashboardActivity::class.java)
                        BaseActivity.mActivity!!.startActivity(intent)
                        BaseActivity.setActivityfinishAffinity()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onFailure(call: Call<CommonResponseModel?>, t: Throwable) {
                BaseActivity.dismissDialog()
            }
        })
    }

    fun getCountryCode_2() {
        if (!BaseActivity.isNetworkAvailable())
            return
        val restClients = ToffahaApplication.restClient
        val call = restClients!!.restServices.getCountryCode()
        call.enqueue(object : Callback<CountryCodeModel?> {
            override fun onResponse(call: Call<CountryCodeModel?>, response: Response<CountryCodeModel?>) {
                BaseActivity.dismissDialog()
                val mCountryCodeResponseModel = response.body() ?: return
                try {
                    countryCode = "+" + getCountryDialCode(mCountryCodeResponseModel.countryCode, applicationContext)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onFailure(call: Call<CountryCodeModel?>, t: Throwable) {
                BaseActivity.dismissDialog()
            }
        })
    }

    private fun setTopText() {
        // The "code" extra is expected without a plus sign because one is added here. For code 965
        // and mobile 12345678, the text ends with " +965 12345678."
        val str = getString(R.string.we_have_send_the_otp_code_to_you_on_sms) + " +" + intent.getStringExtra("code") + " " + intent.getStringExtra("mobile") + "."


        tvLable.text = str

        // The wrong-number link closes this screen with setActivityFinished and sends nothing
        // itself.
        tvWrongNumber.setOnClickListener {

            setActivityFinished()
        }
    }
}
