/*
 * Collects a mobile number, checks with the server whether it is already registered, and starts
 * the OTP step when it is not. Control runs from the send button or keyboard action, through an
 * empty-input check and a confirmation dialog, to callCheckMobileExist. If that check reports no
 * valid match, getOTP asks for a code and hands the request id and the user's details on to
 * OTPVerificationActivity. If the number is already registered, a dialog offers login or password
 * recovery, and either choice closes this screen. The intent's "type" extra decides the title and
 * whether the number field is pre-filled.
 */
package com.valvalio.toffaha.mobileapp.activity

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.valvalio.toffaha.mobileapp.BaseActivity
import com.valvalio.toffaha.mobileapp.R
import com.valvalio.toffaha.mobileapp.api.RestClient
import com.valvalio.toffaha.mobileapp.app.ToffahaApplication
import com.valvalio.toffaha.mobileapp.googleanalytics.TrackerName
import com.valvalio.toffaha.mobileapp.model.CommonResponseModel
import com.valvalio.toffaha.mobileapp.model.countrycode.CountryCodeModel
import com.valvalio.toffaha.mobileapp.model.otp.OTPRequestModel
import com.valvalio.toffaha.mobileapp.model.otp.OTPRequestModelData
import com.valvalio.toffaha.mobileapp.model.otp.OTPResponseModel
import com.valvalio.toffaha.mobileapp.util.AppCommonUtil
import com.valvalio.toffaha.mobileapp.util.AppConstants
import kotlinx.android.synthetic.main.activity_otp.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class OTPActivity : BaseActivity() {
    /**
     * Set to this in onCreate and force-unwrapped inside the network callbacks, so those callbacks
     * rely on onCreate having run.
     */
    var activity: AppCompatActivity? = null
    var isChangedNumber = false
    /**
     * Default dial code, overwritten only by a successful getCountryCode_2 response.
     */
    var countryCode: String? = "+965"
    var type: String? = ""
    var mobileNumber: String? = ""
    override fun
    /**
     * Titles are applied in order, and each later step overrides the earlier one: sign-up first,
     * then verification if logged in, then update-mobile in change-number mode. A logged-in user
     * who opens the screen with type CHANGENUMBER therefore sees the update-mobile title.
     */
    onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_otp)
        tvScreenTitle.text = getString(R.string.signuptitle)
        activity = this
        type = intent.getStringExtra("type")
        // Listeners are wired here, after setContentView, because they attach to the synthetic
        // views of that layout.
        init()
        if (isLogined) {
            tvScreenTitle.text = getString(R.string.verification)
        }
        if (type != null) {
            // Case-sensitive exact match, so any other type, or an empty one, keeps the sign-up
            // behaviour.
            if (type!!.length > 0 && type.equals(
                    AppConstants.CHANGENUMBER,
                    ignoreCase = false
                )
            ) {
                isChangedNumber = true
                // In change-number mode the current number arrives in the "mobile" extra and is
                // shown for editing.
                mobileNumber = intent.getStringExtra("mobile")
                etMobileNumber.setText(mobileNumber.toString() + "")
                tvScreenTitle.text = getString(R.string.update_mobile)
            }
        }
    }

    /**
     * Non-cancellable confirmation dialog. The user must either edit the number or confirm it
     * before any request is sent.
     */
    fun isItRightNumber() {
        val dialog = Dialog(mActivity!!)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.layout_dialog_otp_alert)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        val window = dialog.window!!
        window.attributes.windowAnimations = R.style.AnimationOutIn
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val wlp = WindowManager.LayoutParams()
        wlp.copyFrom(dialog.window!!.attributes)
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT
        window.setGravity(Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL or Gravity.CENTER)
        window.attributes = wlp
        val tvAlertMessage = dialog.findViewById<View>(R.id.tvAlertMessage_AlertDialog) as TextView
        val tvAlertTitle = dialog.findViewById<View>(R.id.tvAlertTitle_AlertDialog) as TextView
        // Copies the current screen title, so the dialog matches the sign-up, verification or
        // update mode.
        tvAlertTitle.text = tvScreenTitle.text.toString()
        val tvBlockAction = dialog.findViewById<View>(R.id.tvBlock) as TextView
        val tvAction2 = dialog.findViewById<View>(R.id.tvAction2_AlertDialog) as TextView
        val tvAction1 = dialog.findViewById<View>(R.id.tvAction1_AlertDialog) as TextView
        val linearLayout = dialog.findViewById<View>(R.id.linearLayout2) as LinearLayout
        linearLayout.visibility = View.VISIBLE
        tvBlockAction.visibility = View.GONE
        val countryCodeAndMobile = AppConstants.selectedCountryCodeAndMobile
        // Shows the stored country code with a "+" in front, then the field value. For example,
        // code "1" and field "5550100" display as "+1 5550100".
        tvAlertMessage.text = "+" + countryCodeAndMobile + " " + getEditTextValue(etMobileNumber)
        // The first action only closes the dialog, leaving the user on the form to correct the
        // number.
        tvAction1.setOnClickListener { dialog.dismiss() }
        tvAction2.setOnClickListener {
            dialog.dismiss()
            // The existence check is sent the field value alone, without the country code that
            // getOTP later adds.
            callCheckMobileExist(
                getEditTextValue(
                    etMobileNumber
                )
            )
        }
        dialog.show()
    }

    fun init() {
        ToffahaApplication.mInstance!!.setTrackScreenView(
            this,
            TrackerName.TrackerScreenView.loginView
        )
        imgClose.setOnClickListener {
            hideKeyBoard()
            setActivityFinished()
        }
        tvSend.setOnClickListener { sendRequestForForgotPassword() }
        etMobileNumber.setOnEditorActionListener(TextView.OnEditorActionListener { v: TextView?, actionId: Int, event: KeyEvent? ->
            if (event != null && event.keyCode == KeyEvent.KEYCODE_ENTER || actionId == EditorInfo.IME_ACTION_DONE) {
                sendRequestForForgotPassword()
            }
            false
        })
    }

    fun sendRequestForForgotPassword() {
        // Blank or whitespace-only input is rejected with a toast, and focus moves back to the
        // field.
        if (AppCommonUtil.checkEntryForEmptyString(etMobileNumber.text.toString().trim())) {
            showToast(getString(R.string.plz_valid_mobile))
            etMobileNumber.requestFocus()
        } else {
            isItRightNumber()
        }
    }

    fun callCheckMobileExist(mobile: String) {
        // With no network the method does nothing, with no message and no progress dialog.
        if (isNetworkAvailable()) {
            // The progress dialog is dismissed in both onResponse and onFailure, so it closes
            // however the call ends.
            showDialog()
            val data = OTPRequestModelData(
                AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN,
                AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE,
                getSecureId(activity!!),
                mobile
            )
            val params = OTPRequestModel(
                AppConstants.check_mobile_exist,
                data
            )
            val restClient: RestClient? =
                ToffahaApplication.getRestClient()
            val call: Call<CommonResponseModel>? =
                restClient!!.getRestServices().checkMobileExist(params, "https://shop.example/admin/rest/server/")
            // Retrofit runs this call asynchronously and delivers the callbacks on the main
            // thread, so they can touch views directly.
            call!!.enqueue(object : Callback<CommonResponseModel?> {
                override fun onResponse(
                    call: Call<CommonResponseModel?>,
                    response: Response<CommonResponseModel?>
                ) {
                    dismissDialog()
                    // A null body, such as an HTTP error, ends here with the progress dialog
                    // closed and nothing shown.
                    val body = response.body() ?: return
                    try {
                        // A response that fails isValidResponse is treated as an unregistered
                        // number, and flow continues straight to requesting an OTP.
                        if (!isValidResponse(activity!!, body, false)) {
                            getOTP()
                            return
                        }
                        // Otherwise offer login or password recovery for this number
                        val dialog =
                            Dialog(mActivity!!)
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                        dialog.setContentView(R.layout.layout_dialog_forgot_alert)
                        // Unlike the confirmation dialog, this one can be dismissed by tapping
                        // outside it, which leaves the user on the form.
                        dialog.setCancelable(true)
                        dialog.setCanceledOnTouchOutside(true)
                        val window = dialog.window!!
                        window.attributes.windowAnimations = R.style.AnimationOutIn
                        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                        val wlp = WindowManager.LayoutParams()
                        wlp.copyFrom(dialog.window!!.attributes)
                        wlp.width = WindowManager.LayoutParams.MATCH_PARENT
                        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT
                        window.setGravity(Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL or Gravity.CENTER)
                        window.attributes = wlp
                        val tvAlertMessage =
                            dialog.findViewById<View>(R.id.tvAlertMessage_AlertDialog) as TextView
                        val tvBlockAction = dialog.findViewById<View>(R.id.tvBlock) as TextView
                        val tvAction1 =
                            dialog.findViewById<View>(R.id.tvAction1_AlertDialog) as TextView
                        val tvAction2 =
                            dialog.findViewById<View>(R.id.tvAction2_AlertDialog) as TextView
                        val linearLayout =
                            dialog.findViewById<View>(R.id.linearLayout2) as LinearLayout
                        tvAction1.text = getString(R.string.forgot_password)
                        tvAction2.text = getString(R.string.login)

                        linearLayout.visibility = View.VISIBLE
                        tvBlockAction.visibility = View.GONE
                        // The server message is picked by the app language flag: message for
                        // English, messageAr otherwise.
                        if (AppConstants.isEnglishLang) {
                            tvAlertMessage.text = body.message
                        } else {
                            tvAlertMessage.text = body.messageAr
                        }
                        tvAction2.setOnClickListener {
                            dialog.dismiss()
                            setActivityFinished()
                        }
                        tvAction1.setOnClickListener {
                            dialog.dismiss()
                            // The number is kept in AppConstants so it is still available after
                            // this activity finishes.
                            AppConstants.FORGOTMOBILE = mobile
                            setActivityFinished()
                        }
                        dialog.show()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                override fun onFailure(call: Call<CommonResponseModel?>, t: Throwable) {
                    val message = t.message
                    dismissDialog()
                }
            })
        }
    }

    /**
     * Sends the country code joined to the field value. For example, code "1" and "5550100" are
     * sent as "15550100", while the confirmation dialog showed "+1 5550100".
     */
    fun getOTP() {
        if (isNetworkAvailable()) {
            showDialog()
            val data = OTPRequestModelData(
                AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN,
                AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE,
                getSecureId(activity!!),
                AppConstants.selectedCountryCodeAndMobile!! + getEditTextValue(etMobileNumber)
            )
            val params = OTPRequestModel(
                AppConstants.request_otp,
                data
            )
            val restClient: RestClient? =
                ToffahaApplication.getRestClient()
            val call: Call<OTPResponseModel>? =
                restClient!!.getRestServices().getOTP(params, "https://shop.example/admin/rest/server/")
            call!!.enqueue(object : Callback<OTPResponseModel?> {
                override fun onResponse(
                    call: Call<OTPResponseModel?>,
                    response: Response<OTPResponseModel?>
                ) {
                    dismissDialog()
                    val body = response.body() ?: return
                    try {
                        // Navigation happens only for a valid response. Otherwise nothing more
                        // happens here beyond whatever isValidResponse itself does when passed
                        // true.
                        if (isValidResponse(activity!!, body, true)) {
                            val responseData = body.data
                            val intent = Intent(activity, OTPVerificationActivity::class.java)
                            // If data is null, the !! throws, the catch below prints it, and no
                            // navigation happens.
                            intent.putExtra("requestId", responseData!!.requestId)
                            // The code and the number travel as separate extras, so the next
                            // screen gets both parts and not the joined string that was sent.
                            intent.putExtra("code", AppConstants.selectedCountryCodeAndMobile)
                            intent.putExtra("mobile", getEditTextValue(etMobileNumber))
                            // The email and name extras are passed through unchanged from the
                            // intent that opened this screen, and are null if it had none.
                            intent.putExtra("email", getIntent().getStringExtra("email"))
                            intent.putExtra("fname", getIntent().getStringExtra("fname"))
                            intent.putExtra("lname", getIntent().getStringExtra("lname"))
                            // Forwarding type keeps the next screen in the same mode, such as
                            // change-number.
                            intent.putExtra("type", type)
                            startActivity(intent)
                            setActivityCalled()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                override fun onFailure(call: Call<OTPResponseModel?>, t: Throwable) {
                    dismissDialog()
                }
            })
        }
    }

    /**
     * Fetches the device's country from the server and stores its dial code with a "+" in front in
     * countryCode. Unlike the other requests it shows no progress dialog first, though its
     * callbacks still dismiss one.
     */
    fun getCountryCode_2() {
        if (isNetworkAvailable()) {
            val restClient: RestClient? =
                ToffahaApplication.getRestClient()
            val call: Call<CountryCodeModel?>? =
                restClient!!.getRestServices().getCountryCode()
            call!!.enqueue(object : Callback<CountryCodeModel?> {
                override fun onResponse(
                    call: Call<CountryCodeModel?>,
                    response: Response<CountryCodeModel?>
                ) {
                    dismissDialog()
                    val body: CountryCodeModel = response.body() ?: return
                    try {
                        // If getCountryDialCode throws, countryCode keeps its previous value.
                        countryCode =
                            "+" + getCountryDialCode(body.countryCode, applicationContext)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                override fun onFailure(call: Call<CountryCodeModel?>, t: Throwable) {
                    dismissDialog()
                }
            })
        }
    }
}
