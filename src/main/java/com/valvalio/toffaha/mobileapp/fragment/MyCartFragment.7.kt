package com.valvalio.toffaha.mobileapp.fragment

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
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
import com.valvalio.toffaha.mobileapp.api.RestClient
import com.valvalio.toffaha.mobileapp.app.ToffahaApplication
import com.valvalio.toffaha.mobileapp.custom.TextViewPlus
import com.valvalio.toffaha.mobileapp.model.cart.CartDetailsItem
import com.valvalio.toffaha.mobileapp.model.checkversion.CheckVersionRequest
import com.valvalio.toffaha.mobileapp.model.checkversion.CheckVersionRequestModel
import com.valvalio.toffaha.mobileapp.model.checkversion.CheckVersionResponse
import com.valvalio.toffaha.mobileapp.model.logout.LogoutRequest
import com.valvalio.toffaha.mobileapp.model.logout.LogoutRequestModel
import com.valvalio.toffaha.mobileapp.model.walletamount.WalletAmountResponse
import com.valvalio.toffaha.mobileapp.util.AppConstants
import com.valvalio.toffaha.mobileapp.util.SharedPreferenceUtil
import com.valvalio.toffaha.mobileapp.util.StaticStrings
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Cart screen fragment that shows localized alerts, a delete confirmation, the user's wallet
 * balance and wallet-related checkout views driven by the version check response.
 */
class MyCartFragment: BaseFragment(), View.OnClickListener {

    /**
     * Must be set before any dialog method runs, because every dialog is built with mActivity!!
     * and a null value throws.
     */
    var mActivity: Activity? = null
    /**
     * The product that the delete confirmation acts on; it has to be assigned before
     * showAlertForDelete, since confirming dereferences it with !!.
     */
    var mCurrentProductForRemove: CartDetailsItem? = null
    private var showWalletCard: String? = ""
    private var payment_methods: String? = ""

    companion object {
    }

    /**
     * Passes on only the English or only the Arabic message and button label, chosen by the
     * current app language; the other pair is ignored.
     */
    private fun showAlert(
        p_msg_en: String?,
        p_msg_ar: String?,
        p_btn_en: String?,
        p_btn_ar: String?,
        p_resCode: Int
    ) {

        if (AppConstants.isEnglishLang()) {
            showAlertMessage(p_msg_en, p_resCode, p_btn_en)
        } else {
            showAlertMessage(p_msg_ar, p_resCode, p_btn_ar)
        }

    }

    /**
     * Same language choice as showAlert, but the dialog's main button deletes the cart item
     * instead of just closing.
     */
    fun showAlertForDelete(
        p_msg_en: String?,
        p_msg_ar: String?,
        p_btn_en: String?,
        p_btn_ar: String?,
        p_resCode: Int
    ) {
        if (AppConstants.isEnglishLang()) {
            showAlertMessageDelete(p_msg_en, p_resCode, p_btn_en)
        } else {
            showAlertMessageDelete(p_msg_ar, p_resCode, p_btn_ar)
        }
    }

    private fun showAlertMessageDelete(
        p_message: String?, p_actionChoice: Int,
        p_actionButton1_lbl: String?
    ) {
        val alertDialog = Dialog(mActivity!!)
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        alertDialog.setContentView(R.layout.layout_dialog_alert)
        alertDialog.setCancelable(true)
        alertDialog.setCanceledOnTouchOutside(true)

        val window = alertDialog.window
        window!!.attributes.windowAnimations = R.style.AnimationOutIn
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val wlp = WindowManager.LayoutParams()
        // Copies the current window attributes first so the animation style set above survives,
        // then only width and height are overridden.
        wlp.copyFrom(alertDialog.window!!.attributes)
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT
        val gravity = Gravity.CENTER
        window.setGravity(gravity)
        window.attributes = wlp
        val tvMessage = alertDialog.findViewById<TextView>(R.id.tvAlertMessage_AlertDialog)
        val tvAction1 = alertDialog.findViewById<TextView>(R.id.tvAction1_AlertDialog)
        val tvAction2 = alertDialog.findViewById<TextView>(R.id.tvAction2_AlertDialog)
        tvMessage.text = p_message
        tvAction2.text = p_actionButton1_lbl
        // Only the finish-app, logout and remove-product choices add the "no" button; any other
        // value shows the single confirm button.
        if (p_actionChoice != AppConstants.ALERTDIALOG_ACTIONCHOICE_NOACTION
            && (p_actionChoice == AppConstants.ALERTDIALOG_ACTIONCHOICE_FINISHAPP || p_actionChoice == AppConstants.ALERTDIALOG_ACTIONCHOICE_LOGOUT
            || p_actionChoice == AppConstants.ALERTDIALOG_ACTIONCHOICE_REMOVEPRODUCT)
        ) {
            tvAction1.text = getString(R.string.no)
            tvAction1.visibility = View.VISIBLE
        }

        // The confirm button closes the dialog before the delete request starts; the delete uses
        // whatever mCurrentProductForRemove holds at click time.
        tvAction2.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                alertDialog.dismiss()
                setDeleteCartAPI(mCurrentProductForRemove!!)
            }
        })
        // Choosing "no", tapping outside or pressing back only closes the dialog and never deletes
        // anything.
        tvAction1.setOnClickListener { alertDialog.dismiss() }
        alertDialog.show()

    }

    private fun showAlertMessage(
        p_message: String?, p_actionChoice: Int,
        p_actionButton1_lbl: String?
    ) {
        val alertDialog = Dialog(mActivity!!)
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        alertDialog.setContentView(R.layout.layout_dialog_alert)
        alertDialog.setCancelable(true)
        alertDialog.setCanceledOnTouchOutside(true)

        val window = alertDialog.window
        window!!.attributes.windowAnimations = R.style.AnimationOutIn
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val wlp = WindowManager.LayoutParams()
        wlp.copyFrom(alertDialog.window!!.attributes)
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT
        val gravity = Gravity.CENTER
        window.setGravity(gravity)
        window.attributes = wlp
        val tvAction1 = alertDialog.findViewById<TextView>(R.id.tvAction1_AlertDialog)
        val tvAction2 = alertDialog.findViewById<TextView>(R.id.tvAction2_AlertDialog)
        val tvMsg = alertDialog.findViewById<TextView>(R.id.tvAlertMessage_AlertDialog)
        tvMsg.text = p_message
        tvAction1.text = p_actionButton1_lbl
        // 1000: no action; 1001, 1002 and 1004 get a second "no" button
        if (p_actionChoice != 1000
            && (p_actionChoice == 1001 || p_actionChoice == 1002 || p_actionChoice == 1004)
        ) {
            var btnCancel = ""
            // Both branches read the same string resource; the language comes from the resource
            // configuration, not from this check.
            btnCancel = if (AppConstants.isEnglishLang()) {
                getString(R.string.no)
            } else {
                getString(R.string.no)
            }
            tvAction2.text = btnCancel
            tvAction2.visibility = View.VISIBLE
        }

        tvAction1.setOnClickListener { alertDialog.dismiss() }
        tvAction2.setOnClickListener { alertDialog.dismiss() }
        alertDialog.show()
    }

     /**
      * Fetches the wallet balance, stores it in preferences and shows it in SIWalletPrice. Without
      * a network nothing is requested and the label keeps its old state.
      */
     fun getUserWalletAmount() {
        if (BaseActivity.isNetworkAvailable()) {
            val uid: String = SharedPreferenceUtil.getPreference(
                BaseActivity.mActivity!!,
                SharedPreferenceUtil.userId, ""
            )
            var apiToken: String? = ""
            var deviceType: String? = ""

            apiToken = AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN
            deviceType = AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE
            val secureId: String? = BaseActivity.getSecureId(BaseActivity.mActivity!!)

            // The wallet request reuses the logout request model; only the action constant passed
            // to LogoutRequest differs.
            val logoutRequestModel = LogoutRequestModel(
                uid, apiToken, deviceType,secureId
            )

            val logoutRequest = LogoutRequest(AppConstants.get_wallet_amount, logoutRequestModel)

            val restClient: RestClient? = ToffahaApplication.restClient
            val responseCall: Call<WalletAmountResponse> =
                restClient!!.restServices.getWalletAmount(logoutRequest, "https://api.example/admin/rest/server/")
            responseCall.enqueue(object : Callback<WalletAmountResponse?> {
                override fun onResponse(
                    call: Call<WalletAmountResponse?>,
                    response: Response<WalletAmountResponse?>
                ) {
                    val responseModel: WalletAmountResponse? = response.body()
                    // A missing body, such as on an HTTP error, returns quietly, so the balance
                    // label is neither shown nor changed.
                    if (responseModel == null) {
                        return
                    }

                    try {
                        if (BaseActivity.isValidResponse(BaseActivity.mActivity!!, responseModel!!, true)) {
                            val wAmount: String = responseModel!!.data.walletAmount.toString()
                            getString(R.string.kd)
                            SharedPreferenceUtil.setPreference(
                                mActivity!!, AppConstants.WS_REQUEST_PARAM_WALLETAMOUNT,
                                responseModel!!.data.walletAmount.toString()
                            )
                            // The displayed value is read back from the preference just written,
                            // defaulting to "0"; it is the kd string, a space, then the formatted
                            // amount. A value that is not a number makes toFloat throw, and the
                            // catch below swallows it.
                            val WalletAmount =
                                getString(R.string.kd) + " " + BaseActivity.getDecimalFormat(
                                    SharedPreferenceUtil.getPreference(
                                        mActivity!!,
                                        AppConstants.WS_REQUEST_PARAM_WALLETAMOUNT,
                                        "0"
                                    ).toFloat()
                                )
                            // requireView throws if the fragment's view is already gone when the
                            // response arrives; the surrounding catch stops that from crashing the
                            // app.
                            requireView().findViewById<TextViewPlus>(R.id.SIWalletPrice).visibility = View.VISIBLE
                            requireView().findViewById<TextViewPlus>(R.id.SIWalletPrice).text = WalletAmount
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                // A network failure is ignored, so any balance shown earlier stays on screen.
                override fun onFailure(call: Call<WalletAmountResponse?>, t: Throwable) {
                }
            })
        }
    }

    /**
     * With isSetOrder true, the response only decides whether to block the order with the card
     * dialog; with false, it only toggles the wallet views.
     */
    fun getCheckVersion(isSetOrder: Boolean) {
        if (BaseActivity.isNetworkAvailable()) {
            showDialog()

            val deviceType = AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE
            val forceCheck = AppConstants.CHECK_VERSION_ALERT_NO
            val userId = SharedPreferenceUtil.getPreference(
                BaseActivity.mActivity!!,
                "UserId", ""
            )

            val checkVersionRequestModel = CheckVersionRequestModel(
                deviceType,
                forceCheck,
                userId
            )

            val checkVersionRequest = CheckVersionRequest(AppConstants.check_version_v8, checkVersionRequestModel)

            val restClient: RestClient? = ToffahaApplication.restClient
            val responseCall: Call<CheckVersionResponse> =
                restClient!!.restServices.checkVersion(checkVersionRequest, "https://api.example/admin/rest/server/")
            responseCall.enqueue(object : Callback<CheckVersionResponse?> {
                override fun onResponse(
                    call: Call<CheckVersionResponse?>,
                    response: Response<CheckVersionResponse?>
                ) {
                    // The progress dialog is closed before the body is checked so it goes away on
                    // every response; onFailure closes it as well.
                    dismissDialog()
                    val responseModel: CheckVersionResponse? = response.body()
                    if (responseModel == null) {
                        return
                    }

                    try {
                        if (BaseActivity.isValidResponse(mActivity!!, responseModel!!, true)) {
                            if (responseModel!!.data != null) {
                                val isVisible: String? = responseModel!!.showPrepaidCard
                                showWalletCard = responseModel!!.showWalletCard

                                SharedPreferenceUtil.setPreference(mActivity!!,
                                    StaticStrings.KEY_IS_PREPAID_VISIBLE,
                                    isVisible)

                                SharedPreferenceUtil.setPreference(mActivity!!,
                                    StaticStrings.KEY_IS_WALLET_VISIBLE,
                                    showWalletCard)



                                // The decision below uses the stored preference rather than the
                                // raw response field, with "0" as the default, so a value that
                                // never got stored is treated as wallet hidden.
                                showWalletCard = SharedPreferenceUtil.
                                    getPreference(mActivity!!,StaticStrings.KEY_IS_WALLET_VISIBLE,"0")

                                // Read for later use; nothing in this method branches on it.
                                payment_methods = SharedPreferenceUtil.
                                getPreference(mActivity!!,"payment_methods","Both")

                                if(isSetOrder) {
                                    // When the wallet is hidden, checkout is stopped with a dialog
                                    // that cannot be dismissed by tapping outside. Any other value
                                    // lets the flow continue without a message.
                                    if(TextUtils.equals(showWalletCard,"0")) {

                                        showCardAlertDialog()
                                    }
                                } else {
                                    // "0" hides every wallet-related view, including the selection
                                    // view.
                                    if(TextUtils.equals(showWalletCard,"0")) {
                                        requireView().findViewById<TextViewPlus>(R.id.txt_Checkout_WalletAmount).visibility = View.GONE
                                        requireView().findViewById<TextViewPlus>(R.id.txt_Checkout_WalletLabel).visibility = View.GONE
                                        requireView().findViewById<LinearLayout>(R.id.ll_Checkout_WalletBalanceView).visibility = View.GONE
                                        requireView().findViewById<ImageView>(R.id.img_AddWallet).visibility = View.GONE
                                        requireView().findViewById<LinearLayout>(R.id.ll_Checkout_WalletSelectionView).visibility = View.GONE
                                        requireView().findViewById<LinearLayout>(R.id.linWalletNew).visibility = View.GONE
                                        requireView().findViewById<TextViewPlus>(R.id.tvWalletTitle).visibility = View.GONE

                                    } else {
                                        // In the shown branch, amount and label stay hidden and
                                        // the selection view is left in whatever state it already
                                        // had.
                                        requireView().findViewById<TextViewPlus>(R.id.txt_Checkout_WalletAmount).visibility = View.GONE
                                        requireView().findViewById<TextViewPlus>(R.id.txt_Checkout_WalletLabel).visibility = View.GONE
                                        requireView().findViewById<LinearLayout>(R.id.ll_Checkout_WalletBalanceView).visibility = View.VISIBLE
                                        requireView().findViewById<ImageView>(R.id.img_AddWallet).visibility = View.VISIBLE
                                        requireView().findViewById<LinearLayout>(R.id.linWalletNew).visibility = View.VISIBLE
                                        requireView().findViewById<TextViewPlus>(R.id.tvWalletTitle).visibility = View.VISIBLE
                                    }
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

    /**
     * Offer-not-available notice. It cannot be cancelled by back or by an outside tap, so tvBlock
     * is the only way to close it.
     */
    fun showCardAlertDialog() {
        val alertDialog = Dialog(mActivity!!)
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        alertDialog.setContentView(R.layout.dialog_delivercharges)
        alertDialog.setCancelable(false)
        alertDialog.setCanceledOnTouchOutside(false)

        val window = alertDialog.window
        window!!.attributes.windowAnimations = R.style.AnimationOutIn
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val wlp = WindowManager.LayoutParams()
        wlp.copyFrom(alertDialog.window!!.attributes)
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT
        val gravity = Gravity.CENTER
        window.setGravity(gravity)
        window.attributes = wlp
        val tvMessage = alertDialog.findViewById<TextView>(R.id.tvAlertTitle_AlertDialog)

        // Despite its name, this view holds the message body, and tvAction2 is the closing button.
        val tvAction1 = alertDialog.findViewById<TextView>(R.id.tvAlertMessage_AlertDialog)
        val tvAction2 = alertDialog.findViewById<TextView>(R.id.tvBlock)


        tvMessage.text = resources.getString(R.string.message)
        tvAction2.visibility = View.VISIBLE

        tvAction1.text = getString(R.string.offer_not_available)

        tvAction2.setOnClickListener { alertDialog.dismiss() }

        alertDialog.show()

    }
}
