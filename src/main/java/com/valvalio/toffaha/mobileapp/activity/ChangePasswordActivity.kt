/*
 * Lets a user set a new password, either as a logged-in change (old, new and confirm fields) or as
 * a forgot-password reset tied to a mobile number passed in the launching intent. onCreate builds
 * the view, init wires the close button and keyboard action, and getBundleData reads the mobile
 * number; whether that number is blank decides which flow the Done button and the keyboard action
 * run. Both flows check the fields locally, show a progress dialog, send a Retrofit request to the
 * shop backend and, on a valid response, toast the localized message and finish. A change response
 * flagged as blocked instead shows an alert whose only button calls logout, which clears the
 * stored login state and restarts at the dashboard.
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

import com.valvalio.toffaha.mobileapp.BaseActivity
import com.valvalio.toffaha.mobileapp.R
import com.valvalio.toffaha.mobileapp.app.ToffahaApplication
import com.valvalio.toffaha.mobileapp.googleanalytics.TrackerName
import com.valvalio.toffaha.mobileapp.model.CommonResponseModel
import com.valvalio.toffaha.mobileapp.model.changepassword.ChangePasswordRequest
import com.valvalio.toffaha.mobileapp.model.changepassword.ChangePasswordRequestModel
import com.valvalio.toffaha.mobileapp.model.forgot.ForgotAndNewPasswordRequest
import com.valvalio.toffaha.mobileapp.model.forgot.ForgotAndNewPasswordRequestModel
import com.valvalio.toffaha.mobileapp.util.AppCommonUtil
import com.valvalio.toffaha.mobileapp.util.AppConstants
import com.valvalio.toffaha.mobileapp.util.SharedPreferenceUtil
import com.valvalio.toffaha.mobileapp.util.StaticStrings

import kotlinx.android.synthetic.main.activity_changepassword.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ChangePasswordActivity : BaseActivity() {

    /**
     * An empty value selects the logged-in change flow; it is only replaced by getBundleData when
     * the intent carries the forgot-password key.
     */
    private var forgotPasswordMobileNumber: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_changepassword)

        init()
        getBundleData()

        // This must be set after init(), because init installs an empty listener on the same view
        // and a view keeps only the last click listener set.
        tvDone_ChangePasswordFragment.setOnClickListener {
            // The value is trimmed before checking its length, so a number made only of spaces
            // counts as absent and runs the logged-in change flow.
            if (forgotPasswordMobileNumber.trim().length > 0) {
                forgotAndChangePassword()
            } else {
                changePasswordProcess()
            }
        }
    }

    private fun init() {
        ToffahaApplication.mInstance!!.setTrackScreenView(this, TrackerName.TrackerScreenView.changePasswordFragment)

        tvScreenTitle.text = getString(R.string.change_passwd)

        imgClose.setOnClickListener {
            // The keyboard is hidden before finishing, since closing can happen while a password
            // field has focus.
            hideKeyBoard()
            setActivityFinished()
        }

        etConfirmPassword_ChangePasswordFragment.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(textView: TextView?, i: Int, keyEvent: KeyEvent?): Boolean {
                // Because && binds tighter than ||, this fires on an Enter key event or on
                // IME_ACTION_DONE even when keyEvent is null.
                if (keyEvent != null && keyEvent.keyCode == KeyEvent.KEYCODE_ENTER || i == EditorInfo.IME_ACTION_DONE) {
                    if (forgotPasswordMobileNumber.trim().length > 0) {
                        forgotAndChangePassword()
                    } else {
                        changePasswordProcess()
                    }
                }
                // Returning false leaves the action unconsumed, so the editor's default handling
                // still runs after the submit.
                return false
            }
        })

        tvDone_ChangePasswordFragment.setOnClickListener {

        }
    }

    private fun getBundleData() {
        val extras: Bundle? = intent.extras
        // The null check keeps the empty default when the key is missing; getString's "" default
        // below is a second guard.
        if (extras != null && extras.getString(StaticStrings.KEY_FORGOT_PASSWORD_MOBILE) != null) {
            forgotPasswordMobileNumber =
                extras.getString(StaticStrings.KEY_FORGOT_PASSWORD_MOBILE, "")
        }
    }

    private fun forgotAndChangePassword() {
        // The checks run in order and stop at the first failure, so only one toast is shown and
        // focus moves to the field that needs attention.
        if (etNewPassword_ChangePasswordFragment.text.toString().trim().length == 0) {
            showToast(getString(R.string.enter_new_password))
            etNewPassword_ChangePasswordFragment.requestFocus()
        } else if (etConfirmPassword_ChangePasswordFragment.text.toString().trim().length == 0) {
            showToast(getString(R.string.enter_confirm_password))
            etConfirmPassword_ChangePasswordFragment.requestFocus()
        }
        else if (!etNewPassword_ChangePasswordFragment.text.toString().trim()
                .equals(etConfirmPassword_ChangePasswordFragment.text.toString().trim(), false)) {
            showToast(getString(R.string.change_password_does_not_match))
            etConfirmPassword_ChangePasswordFragment.requestFocus()
        }
        else if (!AppCommonUtil.isInternetAvailable(mActivity!!)) {
            showToast(getString(R.string.no_internet_connection))
        } else if (isNetworkAvailable()) {

            showDialog()

            val model = ForgotAndNewPasswordRequestModel(
                AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN,
                forgotPasswordMobileNumber,
                getEditTextValue(etNewPassword_ChangePasswordFragment),
                AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE,
                getSecureId(mActivity!!)
            )

            // The request carries the FORGOT_AND_CHANGE_PASSWORD method name next to the model.
            val request = ForgotAndNewPasswordRequest(AppConstants.FORGOT_AND_CHANGE_PASSWORD, model)

            ToffahaApplication.restClient!!.restServices.getChangePasswordMobile(request, "https://shop-backend.example/admin/rest/server/")
                .enqueue(object : Callback<CommonResponseModel> {
                    override fun onResponse(
                        call: Call<CommonResponseModel>,
                        response: Response<CommonResponseModel>
                    ) {
                        // The dialog is dismissed before the body check, so it closes on every
                        // response, including one whose null body returns early.
                        dismissDialog()
                        // A null body leaves the screen open with no message shown.
                        val model: CommonResponseModel = response.body() ?: return

                        try {
                            if (isValidResponse(mActivity!!, model, true)) {
                                if (AppConstants.isEnglishLang()) {
                                    // If the chosen message is null, the !! throws and the catch
                                    // below swallows it, so the activity is not finished.
                                    setToast(model.message!!)
                                } else {
                                    setToast(model.messageAr!!)
                                }
                                setActivityFinished()

                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                    override fun onFailure(call: Call<CommonResponseModel>, t: Throwable) {
                        // On a transport failure the dialog closes and the user stays on this
                        // screen with the entered values, able to retry.
                        dismissDialog()
                    }
                })
        }
    }

    private fun changePasswordProcess() {

        if (etOldPassword_ChangePasswordFragment.text.toString().trim().length == 0) {
            showToast(getString(R.string.enter_old_password))
            etOldPassword_ChangePasswordFragment.requestFocus()
        } else if (etNewPassword_ChangePasswordFragment.text.toString().trim().length == 0) {
            showToast(getString(R.string.enter_new_password))
            etNewPassword_ChangePasswordFragment.requestFocus()
        } else if (etConfirmPassword_ChangePasswordFragment.text.toString().trim().length == 0) {
            showToast(getString(R.string.enter_confirm_password))
            etConfirmPassword_ChangePasswordFragment.requestFocus()
        }
        else if (!etNewPassword_ChangePasswordFragment.text.toString().trim()
                .equals(etConfirmPassword_ChangePasswordFragment.text.toString().trim(), false)) {
            showToast(getString(R.string.change_password_does_not_match))
            etConfirmPassword_ChangePasswordFragment.requestFocus()
        }
        else if (!AppCommonUtil.isInternetAvailable(mActivity!!)) {
            showToast(getString(R.string.no_internet_connection))
        } else if (isNetworkAvailable()) {

            showDialog()

            // The user id comes from shared preferences and falls back to an empty string when
            // none is stored.
            val model = ChangePasswordRequestModel(
                getEditTextValue(etOldPassword_ChangePasswordFragment),
                SharedPreferenceUtil.getPreference(mActivity!!, SharedPreferenceUtil.userId, ""),
                AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN,
                getEditTextValue(etNewPassword_ChangePasswordFragment),
                AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE,
                getSecureId(mActivity!!)
            )

            // The arguments here run model first, then method name, the reverse of
            // ForgotAndNewPasswordRequest.
            val request = ChangePasswordRequest( model, AppConstants.change_password)

            ToffahaApplication.restClient!!.restServices.getChangePassword(request, "https://shop-backend.example/admin/rest/server/")
                .enqueue(object : Callback<CommonResponseModel> {
                    override fun onResponse(
                        call: Call<CommonResponseModel>,
                        response: Response<CommonResponseModel>
                    ) {
                        dismissDialog()
                        val model: CommonResponseModel = response.body() ?: return

                        try {
                            if (isValidResponse(mActivity!!, model, true)) {
                                // Blocked account: show the message and log out once confirmed
                                if (model.isBlocked.toString().equals("2",true)) {
                                    // isBlocked is matched through toString(), so an Int 2 or a
                                    // String "2" both count, while a null becomes "null" and takes
                                    // the normal success path.
                                    val dialog_alert = Dialog(mActivity!!)
                                    dialog_alert.requestWindowFeature(Window.FEATURE_NO_TITLE)
                                    dialog_alert.setContentView(R.layout.layout_dialog_alert)
                                    // Back and outside taps cannot close the dialog, so its single
                                    // button, and the logout it triggers, is the only way out.
                                    dialog_alert.setCancelable(false)
                                    dialog_alert.setCanceledOnTouchOutside(false)
                                    val drawable = ColorDrawable(Color.TRANSPARENT)
                                    dialog_alert.window!!.attributes.windowAnimations = R.style.AnimationOutIn
                                    dialog_alert.window!!.setBackgroundDrawable(drawable)
                                    // The window's current attributes are copied before changing
                                    // the width, so the animation style set above survives the
                                    // reassignment below.
                                    var lp : WindowManager.LayoutParams = WindowManager.LayoutParams()
                                    lp.copyFrom(dialog_alert.window!!.attributes)
                                    // A full-width, content-height window centered on screen
                                    // replaces the default dialog size.
                                    lp.width = WindowManager.LayoutParams.MATCH_PARENT
                                    lp.height = WindowManager.LayoutParams.WRAP_CONTENT
                                    dialog_alert.window!!.setGravity(Gravity.CENTER)
                                    dialog_alert.window!!.attributes = lp

                                    val tvAlertMessage_AlertDialog = dialog_alert.findViewById<View>(R.id.tvAlertMessage_AlertDialog) as TextView

                                    val tvOk = dialog_alert.findViewById<View>(R.id.tvBlock) as TextView
                                    val btnNo = dialog_alert.findViewById<View>(R.id.linearLayout2) as LinearLayout
                                    // The two-button row is hidden and the single tvBlock button
                                    // shown, so the alert offers one action only.
                                    btnNo.visibility = View.GONE
                                    tvOk.visibility = View.VISIBLE

                                    if (AppConstants.isEnglishLang()) {
                                        tvAlertMessage_AlertDialog.text = model.message!!
                                    } else {
                                        tvAlertMessage_AlertDialog.text = model.messageAr!!
                                    }

                                    tvOk.setOnClickListener {
                                        // The dialog is dismissed before logout starts, because
                                        // logout can finish this activity while the window is
                                        // still attached.
                                        dialog_alert.dismiss()
                                        logout()
                                    }

                                    dialog_alert.show()
                                } else {
                                    if (AppConstants.isEnglishLang()) {
                                        setToast(model.message!!)
                                    } else {
                                        setToast(model.messageAr!!)
                                    }
                                    setActivityFinished()

                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                    override fun onFailure(call: Call<CommonResponseModel>, t: Throwable) {
                        dismissDialog()
                    }
                })
        }
    }

    /**
     * Sends logoutRequest to the backend and, when the response is valid, clears the local session
     * and restarts at DashboardActivity; with no network it does nothing.
     */
    fun logout() {
        if (isNetworkAvailable()) {
            showDialog()
            ToffahaApplication.restClient!!.restServices.getLogOut(logoutRequest, "https://shop-backend.example/admin/rest/server/")
                .enqueue(object : Callback<CommonResponseModel> {
                    override fun onResponse(
                        call: Call<CommonResponseModel>,
                        response: Response<CommonResponseModel>
                    ) {
                        dismissDialog()
                        // A null body returns after closing the dialog and keeps the user on this
                        // screen with local login data untouched.
                        val model: CommonResponseModel = response.body() ?: return

                        try {
                            if (isValidResponse(mActivity!!, model, true)) {
                                // The local session is cleared only after the server accepts the
                                // logout: logged-in status false, user id and saved login data
                                // emptied, and isBlockedByLogout stored as true.
                                SharedPreferenceUtil.setPreference(mActivity!!, SharedPreferenceUtil.SP_UserLoggedInStatus, false)
                                SharedPreferenceUtil.setPreference(mActivity!!, SharedPreferenceUtil.userId, "")
                                SharedPreferenceUtil.setCustomObject(mActivity!!, SharedPreferenceUtil.loginData, "")
                                SharedPreferenceUtil.setPreference(mActivity!!, "isBlockedByLogout", true)

                                val intent = Intent(mActivity!!, DashboardActivity::class.java)
                                // FLAG_ACTIVITY_CLEAR_TOP reuses an existing DashboardActivity in
                                // the task and removes the activities above it.
                                intent.addFlags(
                                    Intent.FLAG_ACTIVITY_CLEAR_TOP
                                )
                                startActivity(intent)
                                setActivityFinished()
                                // finishAffinity also closes the activities below this one in the
                                // same task, so Back cannot return to screens from the logged-in
                                // session.
                                finishAffinity()
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                    override fun onFailure(call: Call<CommonResponseModel>, t: Throwable) {
                        // A failed logout call only closes the progress dialog; the blocked alert
                        // is already dismissed, so the user stays on the change screen.
                        dismissDialog()
                    }
                })
        }
    }
}
