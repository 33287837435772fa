package com.valvalio.toffaha.mobileapp.activity

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.valvalio.toffaha.mobileapp.BaseActivity
import com.valvalio.toffaha.mobileapp.R
import com.valvalio.toffaha.mobileapp.app.ToffahaApplication
import com.valvalio.toffaha.mobileapp.custom.TextViewPlus
import com.valvalio.toffaha.mobileapp.model.checkversion.CheckVersionRequest
import com.valvalio.toffaha.mobileapp.model.checkversion.CheckVersionRequestModel
import com.valvalio.toffaha.mobileapp.model.checkversion.CheckVersionResponse
import com.valvalio.toffaha.mobileapp.model.logout.LogoutRequest
import com.valvalio.toffaha.mobileapp.model.logout.LogoutRequestModel
import com.valvalio.toffaha.mobileapp.model.wallet.WalletAmountCheckRequest
import com.valvalio.toffaha.mobileapp.model.wallet.WalletAmountCheckRequestModel
import com.valvalio.toffaha.mobileapp.model.walletamount.WalletAmountResponse
import com.valvalio.toffaha.mobileapp.util.AppConstants
import com.valvalio.toffaha.mobileapp.util.SharedPreferenceUtil
import com.valvalio.toffaha.mobileapp.util.StaticStrings
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CheckoutActivity : BaseActivity(), View.OnClickListener {
    /**
     * This holds the server's wallet visibility flag; "0" means the wallet is hidden. It stays
     * empty until a version check succeeds.
     */
    private var showWalletCard: String = ""
    private var walletAmount: String = ""

    companion object

    /*
     * This Method is used for reset activity and redirect to Dashboard Activity*/
    private fun setResetActivity() {
        // The dashboard is started before finishAffinity, so the task is not left without an
        // activity while the back stack is cleared.
        callActivity(DashboardActivity::class.java, Bundle())
        finishAffinity()
        // The transition is set after finishing so that it applies to the switch to the dashboard.
        setActivityMoveOverPenTrans()
    }

    /**
     * Displays a localized alert with the provided English and Arabic messages and corresponding button labels.
     *
     * @param msgEn English message to show when the app language is English.
     * @param msgAr Arabic message to show when the app language is not English.
     * @param btnEn English label for the first action button.
     * @param btnAr Arabic label for the first action button.
     * @param resCode Code indicating which action buttons to show.
     */
    private fun showAlert(msgEn: String, msgAr: String, btnEn: String, btnAr: String, resCode: Int) {
        // The language is checked on each call, so a language change takes effect on the next
        // alert without rebuilding anything.
        if (AppConstants.isEnglishLang()) {
            showAlertMessage(msgEn, resCode, btnEn)
        } else {
            showAlertMessage(msgAr, resCode, btnAr)
        }
    }

    /**
     * Shows a custom full-width alert dialog with a message and one or two action buttons.
     *
     * The dialog is configured from a layout, is cancelable and cancelable on outside touch, and
     * will be horizontally full-width and vertically wrap content. The first button always gets the
     * provided label; for the codes 1001, 1002 and 1004 a second "no" button is shown as well.
     *
     * @param message The text content to display in the dialog.
     * @param actionChoice A code that determines whether the second button is shown.
     * @param actionButton1Label The label for the first action button (OK/first action).
     */
    private fun showAlertMessage(message: String, actionChoice: Int, actionButton1Label: String) {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.layout_dialog_alert)
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        val window = dialog.window
        // The window is non-null here because the dialog already has its content view set.
        window!!.attributes.windowAnimations = R.style.AnimationOutIn
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // The current window attributes are copied before the size is changed, so the animation
        // set above is kept when the attributes are assigned back.
        val lp = WindowManager.LayoutParams()
        lp.copyFrom(dialog.window!!.attributes)
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        window.setGravity(Gravity.CENTER)
        window.attributes = lp
        val tvAction1_alert = dialog.findViewById<View>(R.id.tvAction1_AlertDialog) as TextView
        val tvAction2_alert = dialog.findViewById<View>(R.id.tvAction2_AlertDialog) as TextView
        val tvMessage_alert = dialog.findViewById<View>(R.id.tvAlertMessage_AlertDialog) as TextView
        tvMessage_alert.text = message
        tvAction1_alert.text = actionButton1Label
        // Only the codes 1001, 1002 and 1004 show the second button. For any other code it keeps
        // the visibility set in the layout.
        if (actionChoice == 1001 || actionChoice == 1002 || actionChoice == 1004) {
            if (AppConstants.isEnglishLang()) {
                tvAction2_alert.text = getString(R.string.no)
            } else {
                tvAction2_alert.text = getString(R.string.no)
            }
            tvAction2_alert.visibility = View.VISIBLE
        }
        // Both buttons only close the dialog; resCode changes which buttons appear, not what they
        // do.
        tvAction1_alert.setOnClickListener { dialog.dismiss() }
        tvAction2_alert.setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    /**
     * Fetches the wallet amount for the current user from the server and stores it in shared preferences.
     *
     * If the device has network and the response is valid, stores the returned wallet amount string
     * under the key AppConstants.WS_REQUEST_PARAM_WALLETAMOUNT.
     * No UI updates are performed here.
     */
    fun getUserWalletAmount() {
        // The request is sent only when the network is available, and it is asynchronous, so
        // callers cannot rely on the stored amount being updated when this returns.
        if (isNetworkAvailable()) {
            // Update Wallet Amount
            val userId = SharedPreferenceUtil.getPreference(mActivity!!, SharedPreferenceUtil.userId, "")
            val walletAmountCheck = LogoutRequest(
                AppConstants.get_wallet_amount, LogoutRequestModel(userId, AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN, AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE, getSecureId(mActivity!!))
            )
            val checkAmountCall = ToffahaApplication.restClient!!.restServices.getWalletAmount(walletAmountCheck, "https://shop-backend.example/admin/rest/server/")
            checkAmountCall.enqueue(object : Callback<WalletAmountResponse?> {
                override fun onResponse(call: Call<WalletAmountResponse?>, response: Response<WalletAmountResponse?>) {
                    // A response with no body, such as an HTTP error, is ignored, and the stored
                    // wallet amount keeps its previous value.
                    val responseWallet = response.body() ?: return
                    try {
                        if (isValidResponse(mActivity!!, responseWallet, true)) {
                            val walletAmount = responseWallet.data.walletAmount.toString()
                            val kd = walletAmount + " " + getString(R.string.kd)
                            // The amount is stored as the string form of the server value, with no
                            // currency label, so readers of this key get the bare number.
                            SharedPreferenceUtil.setPreference(mActivity!!, AppConstants.WS_REQUEST_PARAM_WALLETAMOUNT, responseWallet.data.walletAmount.toString())
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                // Failures are ignored. The stored amount is left as it was and the user sees
                // nothing.
                override fun onFailure(call: Call<WalletAmountResponse?>, t: Throwable) {}
            })
        }
    }

    //============================================
    // CALL WEB SERVICE TO CHECK APP VERSION ==
    fun getCheckVersion(isSetOrder: Boolean) {
        // With no network nothing is sent, no dialog is shown and the order flow silently stops.
        if (isNetworkAvailable()) {
            // The progress dialog is dismissed in both onResponse and onFailure, so each request
            // started here closes its own loader.
            showDialog()
            val checkVersionWSRequest = CheckVersionRequest(
                AppConstants.check_version_v8,
                CheckVersionRequestModel(AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE, AppConstants.CHECK_VERSION_ALERT_NO, SharedPreferenceUtil.getPreference(mActivity!!, "UserId", ""))
            )
            val versionCall = ToffahaApplication.restClient!!.restServices.checkVersion(checkVersionWSRequest, "https://shop-backend.example/admin/rest/server/")
            versionCall.enqueue(object : Callback<CheckVersionResponse?> {
                override fun onResponse(call: Call<CheckVersionResponse?>, response: Response<CheckVersionResponse?>) {
                    dismissDialog()
                    // A missing body returns after the progress dialog is already dismissed, so
                    // the loader never stays on screen, but no flag is stored and the order flow
                    // does not continue.
                    val checkVersionWS = response.body() ?: return
                    try {
                        // The data check guards the code below against a valid status whose
                        // payload is absent. Any exception thrown while reading fields or finding
                        // views is caught and only logged.
                        if (isValidResponse(mActivity!!, checkVersionWS, true) && checkVersionWS.data != null) {
                            val isPrepaidVisible: String = checkVersionWS.showPrepaidCard
                            // The flag is kept in a field as well as in preferences, so later code
                            // in this activity can read the last server value without a new
                            // request.
                            showWalletCard = checkVersionWS.showWalletCard
                            SharedPreferenceUtil.setPreference(mActivity!!, StaticStrings.KEY_IS_PREPAID_VISIBLE, isPrepaidVisible)
                            SharedPreferenceUtil.setPreference(mActivity!!, StaticStrings.KEY_IS_WALLET_VISIBLE, showWalletCard)
                            SharedPreferenceUtil.setPreference(mActivity!!, StaticStrings.KEY_IS_PREPAID_VISIBLE, isPrepaidVisible)
                            SharedPreferenceUtil.setPreference(mActivity!!, StaticStrings.KEY_IS_WALLET_VISIBLE, showWalletCard)
                            // When called from the order flow, a wallet flag of "0" stops checkout
                            // with a non-cancelable dialog. Otherwise setMinOrderCheckout
                            // continues. Any other value, including an empty string, counts as
                            // enabled.
                            if (isSetOrder) {
                                if (TextUtils.equals(showWalletCard, "0")) {
                                    showCardAlertDialog()
                                } else {
                                    setMinOrderCheckout()
                                }
                            } else {
                                // Outside the order flow, a flag of "0" hides every wallet view on
                                // the checkout screen. Any other value leaves their current
                                // visibility unchanged; nothing here makes them visible again.
                                if (TextUtils.equals(showWalletCard, "0")) {
                                    findViewById<TextViewPlus>(R.id.txt_Checkout_WalletAmount).setVisibility(View.GONE)
                                    findViewById<TextViewPlus>(R.id.txt_Checkout_WalletLabel).setVisibility(View.GONE)
                                    findViewById<LinearLayout>(R.id.ll_Checkout_WalletBalanceView).setVisibility(View.GONE)
                                    findViewById<ImageView>(R.id.img_AddWallet).setVisibility(View.GONE)
                                    findViewById<LinearLayout>(R.id.ll_Checkout_WalletSelectionView).setVisibility(View.GONE)
                                }
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                override fun onFailure(call: Call<CheckVersionResponse?>, t: Throwable) {
                    dismissDialog()
                }
            })
        }
    }

    // check whether the wallet amount is enough or not
    fun checkWalletAmount() {
        // This sends the walletAmount field as it stands; it starts out as an empty string and is
        // not assigned in this class.
        if (isNetworkAvailable()) {
            // Check wallet amount is enough or not
            val walletAmountCheck = WalletAmountCheckRequest(
                "fruit/check_enough_wallet_amount", WalletAmountCheckRequestModel(
                    AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN, AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE,
                    SharedPreferenceUtil.getPreference(mActivity!!, SharedPreferenceUtil.userId, ""), getSecureId(mActivity!!), walletAmount
                )
            )
            val checkAmountCall = ToffahaApplication.restClient!!.restServices.checkEnoughWalletAmount(walletAmountCheck, "https://shop-backend.example/admin/rest/server/")
            checkAmountCall.enqueue(object : Callback<WalletAmountResponse?> {
                override fun onResponse(call: Call<WalletAmountResponse?>, response: Response<WalletAmountResponse?>) {
                    // A missing body or a failed call ends the checkout flow here without any
                    // message, because the version check is never reached.
                    val responseWallet = response.body() ?: return
                    try {
                        if (isValidResponse(mActivity!!, responseWallet, true)) {
                            val walletAmount = responseWallet.data.walletAmount.toString()
                            val kd = walletAmount + " " + getString(R.string.kd)
                            SharedPreferenceUtil.setPreference(mActivity!!, AppConstants.WS_REQUEST_PARAM_WALLETAMOUNT, responseWallet.data.walletAmount.toString())
                            // The version check runs only after the wallet check returns a valid
                            // response; passing true makes it finish the order flow, either
                            // blocking with the offer dialog or moving on to the minimum-order
                            // checkout.
                            getCheckVersion(true)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                // A network failure leaves the checkout flow stopped with no feedback to the user.
                override fun onFailure(call: Call<WalletAmountResponse?>, t: Throwable) {}
            })
        }
    }

    // Display an alert dialog notifying the user that a payment card/offer is not available.
    fun showCardAlertDialog() {
        val dialog = Dialog(mActivity!!)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_delivercharges)
        // The dialog cannot be dismissed by back or an outside tap; only the button closes it, so
        // the user must acknowledge that the offer is unavailable.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        val window = dialog.window
        window!!.attributes.windowAnimations = R.style.AnimationOutIn
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val lp = WindowManager.LayoutParams()
        lp.copyFrom(dialog.window!!.attributes)
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        window.setGravity(Gravity.CENTER)
        window.attributes = lp
        val tvTitle = dialog.findViewById<View>(R.id.tvAlertTitle_AlertDialog) as TextView
        val tvMessage = dialog.findViewById<View>(R.id.tvAlertMessage_AlertDialog) as TextView
        val tvokay = dialog.findViewById<View>(R.id.tvBlock) as TextView
        val sTitle = resources.getString(R.string.message)
        tvTitle.text = sTitle
        // This button is made visible in code because the shared delivery-charges layout is reused
        // only for its title, message and this one button.
        tvokay.visibility = View.VISIBLE
        if (AppConstants.isEnglishLang()) {
            tvMessage.text = getString(R.string.offer_not_available)
        } else {
            tvMessage.text = getString(R.string.offer_not_available)
        }
        tvokay.setOnClickListener { dialog.dismiss() }
        dialog.show()
    }
}
