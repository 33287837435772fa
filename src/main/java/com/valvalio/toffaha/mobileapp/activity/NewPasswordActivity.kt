/*
 * Lets a user set a new password, either as a reset at the end of the forgot-password flow or as a
 * change of the current password. onCreate loads the layout, wires the views in init, reads the
 * optional mobile number from the intent, and then installs the Done handler. Whether that number
 * is present picks which of two validate-then-send routines runs, for both the Done button and the
 * keyboard's Done action. Each routine checks the fields and connectivity, shows a progress dialog
 * and sends an asynchronous request. Its callback then either moves to the dashboard or finishes,
 * or, for a blocked account in the change flow, forces a logout.
 */
package com.valvalio.toffaha.mobileapp.activity

import android.content.Intent
import android.app.Dialog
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

import com.valvalio.toffaha.mobileapp.BaseActivity
import com.valvalio.toffaha.mobileapp.R
import com.valvalio.toffaha.mobileapp.app.ToffahaApplication
import com.valvalio.toffaha.mobileapp.googleanalytics.TrackerName
import com.valvalio.toffaha.mobileapp.model.CommonResponseModel
import com.valvalio.toffaha.mobileapp.model.changepassword.ChangePasswordRequest
import com.valvalio.toffaha.mobileapp.model.changepassword.ChangePasswordRequestModel
import com.valvalio.toffaha.mobileapp.model.updateprofile.UpdatePasswordRequest
import com.valvalio.toffaha.mobileapp.model.updateprofile.UpdatePasswordRequestModel
import com.valvalio.toffaha.mobileapp.util.AppCommonUtil
import com.valvalio.toffaha.mobileapp.util.AppConstants
import com.valvalio.toffaha.mobileapp.util.SharedPreferenceUtil
import com.valvalio.toffaha.mobileapp.util.StaticStrings

import kotlinx.android.synthetic.main.activity_new_password.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * New Password Screen Activity Class
 */

class NewPasswordActivity : BaseActivity() {

    /**
     * Stays empty unless the launching intent carries a forgot-password mobile number; a non-blank
     * value switches this screen into reset mode.
     */
    private var forgotPasswordMobileNumber = ""

    /**
     * Order matters: getBundleData must run before either handler fires, and the Done listener is
     * set after init so it replaces the empty one init installs.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_password)
        init()
        getBundleData()
        // A mobile number from the forgot-password flow means a reset, otherwise a regular change
        tvDone_ChangePasswordFragment.setOnClickListener {
            if (forgotPasswordMobileNumber.trim { it <= ' ' }.isNotEmpty())
                updatePassword()
            else
                changePasswordProcess()
        }
    }

    private fun init() {
        val application = ToffahaApplication.mInstance
        // Throws if the application instance was never set, since the non-null assertion is
        // applied before tracking the screen view.
        application!!.setTrackScreenView(
            this@NewPasswordActivity, TrackerName.TrackerScreenView.changePasswordFragment
        )
        tvScreenTitle.text = getString(R.string.change_passwd)

        // Hides the soft keyboard before finishing, so it does not stay open over the previous
        // screen.
        imgClose.setOnClickListener {
            hideKeyBoard()
            setActivityFinished()
        }

        // Lets the user submit from the confirm field, either with a hardware Enter key or with
        // the IME Done action.
        etConfirmPassword_ChangePasswordFragment.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, keyEvent: KeyEvent?): Boolean {
                // The same choice as the Done button: a reset after a mobile code, otherwise a change
                if (((keyEvent != null && keyEvent.keyCode == KeyEvent.KEYCODE_ENTER) || (actionId == EditorInfo.IME_ACTION_DONE)))
                    if (forgotPasswordMobileNumber.trim { it <= ' ' }.isNotEmpty()) updatePassword() else changePasswordProcess()

                // Returning false leaves the event unconsumed, so the system's default
                // editor-action handling still runs after the submit.
                return false
            }
        })

        // This empty listener does nothing; onCreate assigns the working listener once init has
        // returned.
        tvDone_ChangePasswordFragment.setOnClickListener {}
    }

    private fun getBundleData() {
        val intent = intent
        val extras = intent.extras
        if (extras != null) {
            // The value is only copied when the extra exists, so the field keeps its empty default
            // and the screen stays in change mode otherwise.
            if (extras.getString(StaticStrings.KEY_FORGOT_PASSWORD_MOBILE) != null) {
                forgotPasswordMobileNumber = extras.getString(StaticStrings.KEY_FORGOT_PASSWORD_MOBILE, "")
            }
        }
    }

    /**
     * Reset path: no old password or stored user id is sent; the account is identified by the
     * mobile number from the forgot-password flow.
     */
    private fun updatePassword() {
        // Checks run in order and stop at the first failure. An example is new "abc " and confirm
        // "abc", which pass because both are trimmed before the case-sensitive comparison; "abc"
        // against "ABC" fails.
        if (etNewPassword_ChangePasswordFragment.text.toString().trim { it <= ' ' }.isEmpty()) {
            showToast(getString(R.string.enter_new_password))
            etNewPassword_ChangePasswordFragment.requestFocus()
        } else if (etConfirmPassword_ChangePasswordFragment.text.toString().trim { it <= ' ' }.isEmpty()) {
            showToast(getString(R.string.enter_confirm_password))
            etConfirmPassword_ChangePasswordFragment.requestFocus()
        } else if (!etNewPassword_ChangePasswordFragment.text.toString().trim { it <= ' ' }.equals(etConfirmPassword_ChangePasswordFragment.text.toString().trim { it <= ' ' }, ignoreCase = false)) {
            showToast(getString(R.string.change_password_does_not_match))
            etConfirmPassword_ChangePasswordFragment.requestFocus()
        } else if (!AppCommonUtil.isInternetAvailable(mActivity!!)) {
            showToast(getString(R.string.no_internet_connection))
        } else if (isNetworkAvailable()) {
            // From here the progress dialog is shown, and every callback branch dismisses it
            // before doing anything else.
            showDialog()
            // The argument order must follow the UpdatePasswordRequestModel constructor: new
            // password, API token, mobile number, device type, secure id.
            val requestModel = UpdatePasswordRequestModel(
                getEditTextValue(etNewPassword_ChangePasswordFragment),
                AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN,
                forgotPasswordMobileNumber,
                AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE,
                getSecureId(mActivity!!))

            val jsonObject = UpdatePasswordRequest(AppConstants.update_password, requestModel)

            // The call is asynchronous; a network failure only closes the dialog, with no message
            // to the user.
            ToffahaApplication.restClient!!.restServices.updatePassword(jsonObject, "https://shop.example/admin/rest/server/").enqueue(object : Callback<CommonResponseModel> {
                override fun onFailure(call: Call<CommonResponseModel>, t: Throwable) {
                    dismissDialog()
                }

                override fun onResponse(call: Call<CommonResponseModel>, response: Response<CommonResponseModel>) {
                    dismissDialog()
                    // A response without a body returns silently after the dialog has been closed.
                    val changePassword: CommonResponseModel = response.body() ?: return
                    try {
                        if (isValidResponse(mActivity!!, changePassword, true)) {
                            // Sets the login-required flag before opening the dashboard, so the
                            // user has to sign in again with the new password.
                            AppConstants.loginRequired = true
                            val intent = Intent(mActivity!!, DashboardActivity::class.java)
                            startActivity(intent)
                            // Finishes this activity together with the activities below it in the
                            // task, so back navigation cannot return to the reset screens.
                            setActivityfinishAffinity()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            })
        }
    }

    /**
     * Change path: it uses the same field checks as updatePassword, but also sends the old
     * password and the user id stored in shared preferences, which defaults to an empty string.
     */
    private fun changePasswordProcess() {
        if (etNewPassword_ChangePasswordFragment.text.toString().trim { it <= ' ' }.isEmpty()) {
            showToast(getString(R.string.enter_new_password))
            etNewPassword_ChangePasswordFragment.requestFocus()
        } else if (etConfirmPassword_ChangePasswordFragment.text.toString().trim { it <= ' ' }.isEmpty()) {
            showToast(getString(R.string.enter_confirm_password))
            etConfirmPassword_ChangePasswordFragment.requestFocus()
        } else if (!etNewPassword_ChangePasswordFragment.text.toString().trim { it <= ' ' }.equals(etConfirmPassword_ChangePasswordFragment.text.toString().trim { it <= ' ' }, ignoreCase = false)) {
            showToast(getString(R.string.change_password_does_not_match))
            etConfirmPassword_ChangePasswordFragment.requestFocus()
        } else if (!AppCommonUtil.isInternetAvailable(mActivity!!)) {
            showToast(getString(R.string.no_internet_connection))
        } else if (isNetworkAvailable()) {
            showDialog()
            val requestModel = ChangePasswordRequestModel(
                getEditTextValue(etOldPassword_ChangePasswordFragment),
                SharedPreferenceUtil.getPreference(mActivity!!, SharedPreferenceUtil.userId, ""),
                AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN,
                getEditTextValue(etNewPassword_ChangePasswordFragment),
                AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE,
                getSecureId(mActivity!!))

            // The argument order here is model first and then action, the reverse of
            // UpdatePasswordRequest.
            val jsonObject = ChangePasswordRequest(requestModel, AppConstants.change_password)

            ToffahaApplication.restClient!!.restServices.getChangePassword(jsonObject, "https://shop.example/admin/rest/server/").enqueue(object : Callback<CommonResponseModel> {
                override fun onFailure(call: Call<CommonResponseModel>, t: Throwable) {
                    dismissDialog()
                }

                override fun onResponse(call: Call<CommonResponseModel>, response: Response<CommonResponseModel>) {
                    dismissDialog()
                    val changePassword: CommonResponseModel = response.body() ?: return
                    try {
                        if (isValidResponse(mActivity!!, changePassword, true)) {
                            // toString allows isBlocked to be either a number or a string; for
                            // example, 2 and "2" both give "2", which marks the account as
                            // blocked.
                            if (changePassword.isBlocked.toString().equals("2", ignoreCase = true)) {
                                // The blocked case builds a modal alert in place of the usual
                                // toast, and the screen stays open until the user taps the block
                                // button.
                                val dialog1 = Dialog(mActivity!!)
                                dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE)
                                dialog1.setContentView(R.layout.layout_dialog_alert)
                                // With cancel and outside-touch dismissal both turned off, tvBlock
                                // is the only way to close the dialog.
                                dialog1.setCancelable(false)
                                dialog1.setCanceledOnTouchOutside(false)
                                dialog1.window!!.attributes.windowAnimations = R.style.AnimationOutIn
                                dialog1.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                                // Copies the current window attributes first so that only the
                                // width and height are changed; the dialog then fills the screen
                                // width and is as tall as its content.
                                val lp = WindowManager.LayoutParams()
                                lp.copyFrom(dialog1.window!!.attributes)
                                lp.width = WindowManager.LayoutParams.MATCH_PARENT
                                lp.height = WindowManager.LayoutParams.WRAP_CONTENT
                                dialog1.window!!.setGravity(Gravity.CENTER)
                                dialog1.window!!.attributes = lp
                                val alertMessage = dialog1.findViewById<TextView>(R.id.tvAlertMessage_AlertDialog)
                                val tvBlock = dialog1.findViewById<TextView>(R.id.tvBlock)
                                val linearLayout2 = dialog1.findViewById<LinearLayout>(R.id.linearLayout2)
                                // Hides the layout's second button row and shows the single block
                                // button, so the dialog's only action leads to logout.
                                linearLayout2.visibility = View.GONE
                                tvBlock.visibility = View.VISIBLE
                                // Uses the English or Arabic message to match the app language; a
                                // missing message in the chosen language throws, and the catch
                                // below handles it.
                                if (AppConstants.isEnglishLang())
                                    alertMessage.text = changePassword.message!!
                                else
                                    alertMessage.text = changePassword.messageAr!!
                                tvBlock.setOnClickListener {
                                    dialog1.dismiss()
                                    logout()
                                }
                                // The dialog is shown only after its listener is set, so the
                                // button works from the first tap.
                                dialog1.show()
                            } else {
                                if (AppConstants.isEnglishLang())
                                    setToast(changePassword.message!!)
                                else
                                    setToast(changePassword.messageAr!!)

                                // For a non-blocked account, the change flow ends by showing the
                                // server message and closing this screen.
                                setActivityFinished()
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            })
        }
    }

    /**
     * Logs out on the server with logoutRequest and clears the local session only after a valid
     * reply; if the network is unavailable, nothing happens.
     */
    fun logout() {
        if (isNetworkAvailable()) {
            showDialog()
            ToffahaApplication.restClient!!.restServices.getLogOut(logoutRequest, "https://shop.example/admin/rest/server/")
                .enqueue(object : Callback<CommonResponseModel> {
                    override fun onFailure(call: Call<CommonResponseModel>, t: Throwable) {
                        dismissDialog()
                    }

                    override fun onResponse(call: Call<CommonResponseModel>, response: Response<CommonResponseModel>) {
                        dismissDialog()
                        val logOut: CommonResponseModel = response.body() ?: return
                        try {
                            if (isValidResponse(mActivity!!, logOut, true)) {
                                SharedPreferenceUtil.setPreference(mActivity!!, SharedPreferenceUtil.SP_UserLoggedInStatus, false)
                                SharedPreferenceUtil.setPreference(mActivity!!, SharedPreferenceUtil.userId, "")
                                SharedPreferenceUtil.setCustomObject(mActivity!!, SharedPreferenceUtil.loginData, "")
                                // This flag is set together with the cleared session data, marking
                                // that the logout came from this block path.
                                SharedPreferenceUtil.setPreference(mActivity!!, "isBlockedByLogout", true)
                                val intent = Intent(mActivity!!, DashboardActivity::class.java)
                                // CLEAR_TOP, followed by finish and finishAffinity, removes the
                                // activities stacked on this task, so the user cannot go back into
                                // the signed-in screens.
                                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                                startActivity(intent)
                                setActivityFinished()
                                finishAffinity()
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                })
        }
    }
}
