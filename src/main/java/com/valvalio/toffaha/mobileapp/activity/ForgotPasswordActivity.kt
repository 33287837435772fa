/*
 * Shows a forgot-password screen that checks the typed email on the device and then posts a reset
 * request through the app's shared Retrofit client. onCreate stores the activity in `activity` and
 * then calls init. init wires the close icon, the send button and the keyboard action; both the
 * button and the keyboard action lead to sendRequestForForgotPassword. That method rejects empty
 * or digits-only input and calls setForgotAPI only for a valid email. setForgotAPI shows a
 * progress dialog and sends the request asynchronously; a valid reply shows the server message in
 * the current language and closes the screen.
 */
package com.valvalio.toffaha.mobileapp.activity

import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.valvalio.toffaha.mobileapp.BaseActivity
import com.valvalio.toffaha.mobileapp.R
import com.valvalio.toffaha.mobileapp.app.ToffahaApplication
import com.valvalio.toffaha.mobileapp.custom.EditTextPlus
import com.valvalio.toffaha.mobileapp.custom.TextViewPlus
import com.valvalio.toffaha.mobileapp.googleanalytics.TrackerName
import com.valvalio.toffaha.mobileapp.model.CommonResponseModel
import com.valvalio.toffaha.mobileapp.model.forgot.ForgotRequest
import com.valvalio.toffaha.mobileapp.model.forgot.ForgotRequestModel
import com.valvalio.toffaha.mobileapp.util.AppCommonUtil
import com.valvalio.toffaha.mobileapp.util.AppConstants
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ForgotPasswordActivity : BaseActivity() {
    /**
     * Assigned in onCreate; the response callback dereferences it with !!, so it must be set
     * before any request can be sent.
     */
    var activity: AppCompatActivity? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forgotpassword)
        findViewById<TextViewPlus>(R.id.tvScreenTitle).setText(getString(R.string.forgotpassword))
        activity = this
        init()
    }

    fun init() {
        ToffahaApplication.mInstance!!.setTrackScreenView(
            this,
            TrackerName.TrackerScreenView.forgotPasswordActivity
        )
        findViewById<ImageView>(R.id.imgClose).setOnClickListener {
            hideKeyBoard()
            setActivityFinished()
        }
        findViewById<TextViewPlus>(R.id.tvSend_ForgotPasswordFragment).setOnClickListener { sendRequestForForgotPassword() }
        // Because && binds tighter than ||, this fires on an Enter key event or on the Done
        // action, and the Done action fires even when event is null.
        findViewById<EditTextPlus>(R.id.etUserEmail_ForgotPasswordFragment).setOnEditorActionListener { v, actionId, event ->
            if (event != null && event.keyCode == KeyEvent.KEYCODE_ENTER || actionId == EditorInfo.IME_ACTION_DONE) {
                sendRequestForForgotPassword()
            }
            // Returning false leaves the action unconsumed, so the editor's default handling still
            // runs after the request is started.
            false
        }
    }

    fun sendRequestForForgotPassword() {
        // Digits-only text such as "5551234" is treated as a phone number and rejected below,
        // because this screen accepts only an email.
        val isNumber = TextUtils.isDigitsOnly(findViewById<EditTextPlus>(R.id.etUserEmail_ForgotPasswordFragment).text.toString().trim())
        // Text that is empty after trimming stops here with a toast and focus, before the number
        // and email checks run.
        if (AppCommonUtil.checkEntryForEmptyString(
                findViewById<EditTextPlus>(R.id.etUserEmail_ForgotPasswordFragment).text.toString().trim())
        ) {
            val msg = getString(R.string.plz_enter_valid_email_mobile)
            showToast(msg)
            findViewById<EditTextPlus>(R.id.etUserEmail_ForgotPasswordFragment).requestFocus()
            return
        }
        // For input like "12345" only a toast is shown; no request is sent, and unlike the other
        // branches focus is not requested.
        if (isNumber) {
            val msg = getString(R.string.plz_enter_valid_email)
            showToast(msg)
        } else {
            if (AppCommonUtil.isValidMail(findViewById<EditTextPlus>(R.id.etUserEmail_ForgotPasswordFragment).text.toString()
                    .trim())
            ) {
                setForgotAPI()
            } else {
                val msg = getString(R.string.plz_enter_valid_email)
                showToast(msg)
                findViewById<EditTextPlus>(R.id.etUserEmail_ForgotPasswordFragment).requestFocus()
            }
        }
    }

    /**
     * Calling Forgot Password service
     */
    fun setForgotAPI() {
        // With no network this method does nothing: no dialog, no toast and no request.
        if (isNetworkAvailable()) {
            showDialog()
            val requestModel = ForgotRequestModel(
                AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN,
                AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE,
                getEditTextValue(findViewById<EditTextPlus>(R.id.etUserEmail_ForgotPasswordFragment))
            )
            val apimethod = AppConstants.forgot_password
            val request = ForgotRequest(requestModel, apimethod)
            val restClient = ToffahaApplication.restClient
            val call = restClient!!.restServices.getForgot(request, "https://shop-server.example/admin/rest/server/")
            // The call runs asynchronously, and both callbacks dismiss the dialog shown just
            // above.
            call.enqueue(object : Callback<CommonResponseModel?> {
                override fun onResponse(call: Call<CommonResponseModel?>, response: Response<CommonResponseModel?>) {
                    dismissDialog()
                    // A null body returns without a message, after the dialog has already been
                    // dismissed.
                    val responseModel = response.body() ?: return
                    try {
                        if (isValidResponse(activity!!, responseModel, true)) {
                            // isEnglishLang picks message or messageAr; the screen closes only
                            // when isValidResponse accepts the reply.
                            setToast((if (AppConstants.isEnglishLang) responseModel.message else responseModel.messageAr).toString())
                            setActivityFinished()
                        }
                    } catch (e: Exception) {
                        // Any exception during validation or the toast is only logged, and the
                        // screen stays open.
                        e.printStackTrace()
                    }
                }

                // On a transport failure the dialog is dismissed and the user gets no message.
                override fun onFailure(call: Call<CommonResponseModel?>, t: Throwable) {
                    dismissDialog()
                }
            })
        }
    }
}
