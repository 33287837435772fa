/*
 * Fetches wallet and prepaid-card flags from a version-check web service and sends a logout
 * request, updating shared preferences and the screen from each response. getCheckVersion builds a
 * request from constants and the stored UserId, saves the returned flags, then reads the wallet
 * flag back. With isSetOrder true it either opens the card alert dialog or calls
 * setMinOrderCheckout; otherwise it shows or hides the wallet views. logout clears the stored
 * login state and opens DashboardActivity after a valid response. Both calls need a network, show
 * a progress dialog before sending and dismiss it on any response or failure, and both dereference
 * mActivity, so it must be set before they run.
 */
package com.valvalio.toffaha.mobileapp.util

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import com.valvalio.toffaha.mobileapp.BaseActivity
import com.valvalio.toffaha.mobileapp.R
import com.valvalio.toffaha.mobileapp.activity.DashboardActivity
import com.valvalio.toffaha.mobileapp.app.ToffahaApplication
import com.valvalio.toffaha.mobileapp.custom.TextViewPlus
import com.valvalio.toffaha.mobileapp.fragment.BaseFragment
import com.valvalio.toffaha.mobileapp.interfaces.OnDialogClickResponse
import com.valvalio.toffaha.mobileapp.model.CommonResponseModel
import com.valvalio.toffaha.mobileapp.model.checkversion.CheckVersionRequest
import com.valvalio.toffaha.mobileapp.model.checkversion.CheckVersionRequestModel
import com.valvalio.toffaha.mobileapp.model.checkversion.CheckVersionResponse
import com.valvalio.toffaha.mobileapp.model.logout.LogoutRequest
import com.valvalio.toffaha.mobileapp.model.logout.LogoutRequestModel
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class test : BaseFragment(), View.OnClickListener, OnDialogClickResponse {
    /**
     * Used for preferences, response checks and dialogs. Each use is a !! dereference, so a null
     * value throws NullPointerException; inside the response try blocks that is caught and
     * printed.
     */
    var mActivity: Activity? = null
    private var payment_methods: String = ""
    /**
     * Set from the response, then overwritten with the stored value read back, which defaults to
     * "0".
     */
    private var showWalletCard: String = ""

    companion object

    /**
     * isSetOrder chooses what follows a valid response: true goes to the dialog or
     * setMinOrderCheckout, while false only changes wallet view visibility. When no network is
     * available nothing happens, not even the progress dialog.
     */
    fun getCheckVersion(isSetOrder: Boolean) {
        if (BaseActivity.isNetworkAvailable()) {
        showDialog()
        // The request carries the device type, the no-alert flag and the stored UserId, which is
        // an empty string when none is stored. The UserId is read through BaseActivity.mActivity,
        // not this class's mActivity.
        val checkVersionRequest = CheckVersionRequest(
            AppConstants.check_version_v8,
            CheckVersionRequestModel(
                AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE,
                AppConstants.CHECK_VERSION_ALERT_NO, SharedPreferenceUtil.getPreference(
                    BaseActivity.mActivity!!,
                    "UserId",
                    ""
                )
            )

        )
        val call = ToffahaApplication.getRestClient()!!.getRestServices()
            .checkVersion(checkVersionRequest, "https://shop.example/admin/rest/server/")
        // enqueue runs the call asynchronously, and Retrofit on Android delivers these callbacks
        // on the main thread, so the view changes below run on the UI thread.
        call.enqueue(object : Callback<CheckVersionResponse?> {
            override fun onResponse(
                call: Call<CheckVersionResponse?>,
                response: Response<CheckVersionResponse?>
            ) {
                // The dialog is dismissed first so it closes even when the body is null or the
                // processing below throws.
                dismissDialog()
                try {
                    // A null body, as with an HTTP error, leaves preferences and views unchanged.
                    val checkVersionResponse = response.body() ?: return
                    // Validation is called with false as its third argument, and data must also be
                    // non-null before any flag is stored.
                    if (BaseActivity.Companion.isValidResponse(mActivity!!, checkVersionResponse, false) && checkVersionResponse.data != null) {
                        val isPrepaidCardReloadVisible = checkVersionResponse.showPrepaidCard
                        showWalletCard = checkVersionResponse.showWalletCard
                        SharedPreferenceUtil.setPreference(
                            mActivity!!,
                            StaticStrings.KEY_IS_PREPAID_VISIBLE,
                            isPrepaidCardReloadVisible
                        )
                        SharedPreferenceUtil.setPreference(
                            mActivity!!,
                            StaticStrings.KEY_IS_WALLET_VISIBLE,
                            showWalletCard
                        )
                        // Reading back the value just stored means the checks below see whatever
                        // the preference holds, or "0" when the key is absent.
                        showWalletCard = SharedPreferenceUtil.getPreference(
                            mActivity!!,
                            StaticStrings.KEY_IS_WALLET_VISIBLE,
                            "0"
                        )
                        payment_methods = SharedPreferenceUtil.getPreference(
                            mActivity!!,
                            "payment_methods",
                            "Both"
                        )

                        // Only the exact string "0" counts as wallet off; any other value,
                        // including an empty string, takes the other branch.
                        if (isSetOrder) {
                            if (TextUtils.equals(showWalletCard, "0")) {
                                showCardAlertDialog()
                            } else setMinOrderCheckout()
                        } else {
                            // With the wallet off, all seven wallet-related views are hidden,
                            // whatever the stored wallet amount is.
                            if (TextUtils.equals(showWalletCard, "0")) {
                                requireView().findViewById<TextViewPlus>(R.id.txt_Checkout_WalletAmount).visibility =
                                    View.GONE
                                requireView().findViewById<TextViewPlus>(R.id.txt_Checkout_WalletLabel).visibility =
                                    View.GONE
                                requireView().findViewById<LinearLayout>(R.id.ll_Checkout_WalletBalanceView).visibility =
                                    View.GONE
                                requireView().findViewById<TextViewPlus>(R.id.img_AddWallet).visibility =
                                    View.GONE
                                requireView().findViewById<LinearLayout>(R.id.ll_Checkout_WalletSelectionView).visibility =
                                    View.GONE
                                requireView().findViewById<LinearLayout>(R.id.linWalletNew).visibility =
                                    View.GONE
                                requireView().findViewById<TextViewPlus>(R.id.tvWalletTitle).visibility =
                                    View.GONE
                            } else {
                                // The views become visible only when the stored amount parses to a
                                // number above zero. For example, "12.5" shows them, while "0"
                                // leaves them as they were. A non-numeric amount throws
                                // NumberFormatException, which is caught below, so no views
                                // change.
                                if (SharedPreferenceUtil.getPreference(
                                        mActivity!!,
                                        SharedPreferenceUtil.wallet_amount,
                                        "0"
                                    ).toFloat() > 0
                                ) {
                                    requireView().findViewById<TextViewPlus>(R.id.txt_Checkout_WalletAmount).visibility =
                                        View.VISIBLE
                                    requireView().findViewById<TextViewPlus>(R.id.txt_Checkout_WalletLabel).visibility =
                                        View.VISIBLE
                                    requireView().findViewById<LinearLayout>(R.id.ll_Checkout_WalletBalanceView).visibility =
                                        View.VISIBLE
                                    requireView().findViewById<TextViewPlus>(R.id.img_AddWallet).visibility =
                                        View.VISIBLE

                                    requireView().findViewById<LinearLayout>(R.id.linWalletNew).visibility =
                                        View.VISIBLE
                                    requireView().findViewById<TextViewPlus>(R.id.tvWalletTitle).visibility =
                                        View.VISIBLE
                                }
                            }
                        }

                    }
                } catch (e: Exception) {
                    // Any exception is only printed, including requireView failing when the
                    // fragment has no view. The progress dialog is already dismissed at that
                    // point.
                    e.printStackTrace()
                }
            }

            // On a network failure only the progress dialog closes; stored flags and views keep
            // their previous state.
            override fun onFailure(call: Call<CheckVersionResponse?>, t: Throwable) {
                dismissDialog()
            }
        })
        }
    }

    /**
     * Shows a dialog that the back key or an outside touch cannot close; only the tvBlock button
     * dismisses it. It fills the screen width, wraps its content height and is centered.
     */
    fun showCardAlertDialog() {
        val dialog = Dialog(mActivity!!)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_delivercharges)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        val window = dialog.window
        window!!.attributes.windowAnimations = R.style.AnimationOutIn
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Copying the current attributes first keeps the animation style set above, so only width
        // and height change when they are applied.
        val wlmp = WindowManager.LayoutParams()
        wlmp.copyFrom(dialog.window!!.attributes)
        wlmp.width = WindowManager.LayoutParams.MATCH_PARENT
        wlmp.height = WindowManager.LayoutParams.WRAP_CONTENT
        window.setGravity(Gravity.CENTER)
        window.attributes = wlmp
        val heading = dialog.findViewById<TextView>(R.id.tvAlertTitle_AlertDialog)
        val tvAlertMessage_AlertDialog =
            dialog.findViewById<TextView>(R.id.tvAlertMessage_AlertDialog)
        val btnOk = dialog.findViewById<TextView>(R.id.tvBlock)
        val text = resources.getString(R.string.message)
        heading.text = text
        btnOk.visibility = View.VISIBLE


        if (AppConstants.isEnglishLang()) {
            tvAlertMessage_AlertDialog.text = getString(R.string.offer_not_available)
        } else {
            tvAlertMessage_AlertDialog.text = getString(R.string.offer_not_available)
        }
        btnOk.setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()
    }
    /**
     * Does nothing without a network. Otherwise it shows the progress dialog and sends the logout
     * call; local state changes only after a valid response.
     */
    fun logout() {
        if(BaseActivity.isNetworkAvailable())
        {
            showDialog()
            // This read sits outside any try block, so mActivity must be non-null before logout is
            // called.
            val userid = SharedPreferenceUtil.getPreference(mActivity!!,SharedPreferenceUtil.userId,"")
            val loginRequest = LogoutRequest(

                AppConstants.logout, LogoutRequestModel(userid,
                    AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN,
                    AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE,
                    BaseActivity.getSecureId(mActivity!!))
            )
            val call = ToffahaApplication.getRestClient()!!.getRestServices().
            getLogOut(BaseActivity.logoutRequest, "https://shop.example/admin/rest/server/")
            call.enqueue(object : Callback<CommonResponseModel?> {
                override fun onResponse(
                    call: Call<CommonResponseModel?>,
                    response: Response<CommonResponseModel?>
                ) {
                    // The dialog closes before the body is checked, so a null body or an exception
                    // still removes it.
                    dismissDialog()
                    try {
                        val commonResponseModel: CommonResponseModel = response.body() ?: return
                        // Validation is called with true as its third argument, unlike the version
                        // check. Nothing is cleared unless it passes.
                        if (BaseActivity.isValidResponse(
                                BaseActivity.mActivity!!,
                                commonResponseModel, true)) {
                            // Marks the user logged out, then writes empty values for the user id,
                            // login data and area. A later read of the user id with an empty
                            // default then yields an empty string either way.
                            SharedPreferenceUtil.setPreference(
                                BaseActivity.mActivity!!,
                                SharedPreferenceUtil.SP_UserLoggedInStatus,
                                false
                            )
                            SharedPreferenceUtil.setPreference(
                                BaseActivity.mActivity!!,
                                SharedPreferenceUtil.userId,
                                ""
                            )
                            SharedPreferenceUtil.setCustomObject(
                                BaseActivity.mActivity!!,
                                SharedPreferenceUtil.loginData,
                                ""
                            )
                            SharedPreferenceUtil.setCustomObject(
                                BaseActivity.mActivity!!,
                                SharedPreferenceUtil.AREA,
                                ""
                            )
                            // isBlockedByLogout and isLanguangeChanged are set to true here;
                            // neither is read in this file.
                            SharedPreferenceUtil.setPreference(
                                BaseActivity.mActivity!!,
                                "isBlockedByLogout",
                                true
                            )
                            SharedPreferenceUtil.setPreference(
                                BaseActivity.mActivity!!,
                                "isLanguangeChanged",
                                true
                            )
                            // DashboardActivity is started only after all the state above has been
                            // written, and setActivityfinishAffinity is called after
                            // startActivity.
                            val intent = Intent(BaseActivity.mActivity!!, DashboardActivity::class.java)
                            BaseActivity.mActivity!!.startActivity(intent)
                            BaseActivity.setActivityfinishAffinity()
                        }
                    } catch (e: Exception) {
                        // An exception partway through leaves only the preferences written before
                        // it changed, and no navigation happens.
                        e.printStackTrace()
                    }
                }

                // On failure only the progress dialog closes; the user stays logged in locally.
                override fun onFailure(call: Call<CommonResponseModel?>, t: Throwable) {
                    dismissDialog()
                }
            })
        }

    }
}
