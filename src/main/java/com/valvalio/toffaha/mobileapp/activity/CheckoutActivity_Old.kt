/*
 * Runs the checkout screen for a cart passed in through intent extras: the cart total, the
 * delivery address id and two display strings for the selected products. Server calls refresh the
 * customer's addresses, delivery charge and wallet balance, and the wallet, cash, KNET and card
 * controls are turned into one payment-method code kept in strCurrentPaymentMethod. The confirm
 * button starts a chain: an optional version check, then setMinOrderCheckout, getCartDiscount and
 * setOrderFromCheckout. That chain either posts the order through confirmOrderProcess or opens a
 * payment web view with a query string. deliveryCharges, cart_discount, showWalletCard and the
 * wallet/remaining split are shared fields, and the amounts in that chain can only be computed
 * once deliveryCharges holds a number.
 */
package com.valvalio.toffaha.mobileapp.activity

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.database.DatabaseUtils
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.text.InputFilter
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView
import com.valvalio.toffaha.mobileapp.BaseActivity
import com.valvalio.toffaha.mobileapp.R
import com.valvalio.toffaha.mobileapp.app.ToffahaApplication
import com.valvalio.toffaha.mobileapp.custom.EditTextPlus
import com.valvalio.toffaha.mobileapp.custom.SIRadioButton
import com.valvalio.toffaha.mobileapp.custom.TextViewPlus
import com.valvalio.toffaha.mobileapp.database.AddressTable
import com.valvalio.toffaha.mobileapp.googleanalytics.TrackerName
import com.valvalio.toffaha.mobileapp.model.CommonResponseModel
import com.valvalio.toffaha.mobileapp.model.cartdiscount.CartDiscountRequest
import com.valvalio.toffaha.mobileapp.model.cartdiscount.CartDiscountRequestModel
import com.valvalio.toffaha.mobileapp.model.cartdiscount.CartDiscountResponse
import com.valvalio.toffaha.mobileapp.model.checkout.CheckOutRequest
import com.valvalio.toffaha.mobileapp.model.checkout.CheckOutRequestModel
import com.valvalio.toffaha.mobileapp.model.checkout.CheckOutResponse
import com.valvalio.toffaha.mobileapp.model.checkversion.CheckVersionRequest
import com.valvalio.toffaha.mobileapp.model.checkversion.CheckVersionRequestModel
import com.valvalio.toffaha.mobileapp.model.checkversion.CheckVersionResponse
import com.valvalio.toffaha.mobileapp.model.customer.CustomerDetailsRequest
import com.valvalio.toffaha.mobileapp.model.customer.CustomerDetailsRequestModel
import com.valvalio.toffaha.mobileapp.model.login.CustomerAddress
import com.valvalio.toffaha.mobileapp.model.login.LoginResponse
import com.valvalio.toffaha.mobileapp.util.AppConstants
import com.valvalio.toffaha.mobileapp.util.DateTime
import com.valvalio.toffaha.mobileapp.util.GRadioGroup
import com.valvalio.toffaha.mobileapp.util.SharedPreferenceUtil
import com.valvalio.toffaha.mobileapp.util.StaticStrings
import com.valvalio.toffaha.mobileapp.util.Utility
import java.net.URLEncoder
import java.util.Locale
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Holds the checkout state in mutable fields that callbacks from several asynchronous REST calls
 * read and overwrite, so the values seen at confirm time depend on which responses have already
 * arrived.
 */
class CheckoutActivity_Old : BaseActivity() {
    /**
     * Filled from the "selectedProducts" extra and only shown as text; no calculation reads it.
     */
    private var strSelectedProducts: String? = ""
    private var strSelectedProductsPrice: String? = ""
    /**
     * Read from the "AddressId" extra; used to look up the address in AddressTable, sent in the
     * checkout request (where a null value throws) and put into both payment URLs.
     */
    private var addressId: String? = null
    /**
     * Compared only against "1" (wallet offered) and "0" (wallet hidden); it starts empty, is
     * loaded from preferences in init and is overwritten by every successful getCheckVersion.
     */
    private var showWalletCard = ""
    private var payment_methods = ""
    private var mInflator: LayoutInflater? = null
    private var mGRadioGroup: GRadioGroup? = null
    /**
     * Payment-method code sent to the server: "0" none selected, "1" cash, "2" KNET, "3" wallet
     * covers everything, "4" wallet plus KNET, "5" wallet plus cash, "6" card, "7" wallet plus
     * card.
     */
    private var strCurrentPaymentMethod = "0"
    /**
     * Set to an empty CustomerAddress in init and replaced when AddressTable holds a row for
     * addressId, so after init it is non-null even when no matching address was found.
     */
    private var selectedCustomerAddress: CustomerAddress? = null
    /**
     * Cart subtotal from the "cartAmount" extra, without delivery charges or discount;
     * Bundle.getFloat yields 0 when the key is absent.
     */
    internal var mTotalCartAmount = 0.0f
    /**
     * Stays empty until getCustomerDetail succeeds; every Float.valueOf or toFloat on it throws
     * NumberFormatException while it is empty, which is why setMinOrderCheckout checks for
     * emptiness first.
     */
    private var deliveryCharges = ""
    /**
     * Discount amount as a decimal string, written by getCartDiscount just before it calls
     * setOrderFromCheckout, so it holds a number on every path that reaches confirmOrderProcess or
     * the payment URLs.
     */
    internal var cart_discount = ""
    internal val cart_discount_default_value = "0.000"
    internal var isDiscountCart = false
    /**
     * Part of the payable amount taken from the wallet; recomputed for each payment code right
     * before a request or URL is built.
     */
    private var floatWalletAmount = 0.0f
    /**
     * Part of the payable amount left after the wallet share and discount; sent as
     * remaining_amount in the request and in both payment URLs.
     */
    private var floatRemainingAmount = 0.0f
    private var checkoutvalue = ""

    /**
     * Chooses the English or Arabic message and button label from AppConstants.isEnglishLang and
     * passes the chosen pair to showAlertMessage together with the action code.
     */
    internal fun showAlert(p_msg_en: String, p_msg_ar: String, p_btn_en: String, p_btn_ar: String, p_resCode: Int) {
        if (AppConstants.isEnglishLang) {
            showAlertMessage(p_msg_en, p_resCode, p_btn_en)
        } else {
            showAlertMessage(p_msg_ar, p_resCode, p_btn_ar)
        }
    }

    /**
     * Shows a full-width, centred, untitled dialog on a transparent background; a second button
     * labelled with R.string.no appears only for the finish-app, logout and remove-product action
     * codes, and both buttons just dismiss the dialog.
     */
    private fun showAlertMessage(p_message: String, p_actionChoice: Int, p_actionButton1_lbl: String) {
        val alertDialog = Dialog(this)
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        alertDialog.setContentView(R.layout.layout_dialog_alert)
        alertDialog.setCancelable(true)
        alertDialog.setCanceledOnTouchOutside(true)
        // Dialog.getWindow is non-null once the Dialog is constructed, so the !! does not throw
        // here.
        val dialogwindow = alertDialog.window!!
        dialogwindow.attributes.windowAnimations = R.style.AnimationOutIn
        dialogwindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Copies the current window attributes first so that only width and height change when the
        // params are reapplied below.
        val lp = WindowManager.LayoutParams()
        lp.copyFrom(alertDialog.window!!.attributes)
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        dialogwindow.setGravity(Gravity.CENTER)
        dialogwindow.attributes = lp
        val tvAlertMessage_AlertDialog = alertDialog.findViewById(R.id.tvAlertMessage_AlertDialog) as TextView
        val tvAction1_AlertDialog = alertDialog.findViewById(R.id.tvAction1_AlertDialog) as TextView
        val tvAction2_AlertDialog = alertDialog.findViewById(R.id.tvAction2_AlertDialog) as TextView
        tvAlertMessage_AlertDialog.text = p_message
        tvAction1_AlertDialog.text = p_actionButton1_lbl
        // The no-action code keeps the second button in its layout default state; only the three
        // listed codes make it visible.
        if (p_actionChoice != AppConstants.ALERTDIALOG_ACTIONCHOICE_NOACTION) {
            if (p_actionChoice == AppConstants.ALERTDIALOG_ACTIONCHOICE_FINISHAPP || p_actionChoice == AppConstants.ALERTDIALOG_ACTIONCHOICE_LOGOUT || p_actionChoice == AppConstants.ALERTDIALOG_ACTIONCHOICE_REMOVEPRODUCT) {
                tvAction2_AlertDialog.text = getString(R.string.no)
                tvAction2_AlertDialog.visibility = View.VISIBLE
            }
        }
        // Neither button runs the chosen action; tapping either one only closes the dialog.
        tvAction1_AlertDialog.setOnClickListener { alertDialog.dismiss() }
        tvAction2_AlertDialog.setOnClickListener { alertDialog.dismiss() }
        alertDialog.show()
    }


    /**
     * Only inflates the layout; all binding and data loading happen in onResume, so returning from
     * login or from a payment screen rebuilds the screen from the intent extras again.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_checkout)
    }

    /**
     * Rebinds every view and listener from scratch and is called from onResume and from
     * showCardAlertDialog, so listeners attached here replace those from the previous call instead
     * of adding to them.
     */
    fun init() {
        ToffahaApplication.mInstance!!.setTrackScreenView(this, TrackerName.TrackerScreenView.checkoutActivity)
        val tvScreenTitle = findViewById<TextViewPlus>(R.id.tvScreenTitle)
        tvScreenTitle.setText(getString(R.string.checkout))
        val imgClose = findViewById<ImageView>(R.id.imgClose)
        imgClose.setOnClickListener { mActivity!!.onBackPressed() }
        val bundle = intent.extras
        // bundle!! throws if the activity was started with no extras.
        mTotalCartAmount = bundle!!.getFloat("cartAmount")
        addressId = bundle.getString("AddressId")
        strSelectedProducts = bundle.getString("selectedProducts")
        strSelectedProductsPrice = bundle.getString("selectedProductsPrice")
        // showWalletCard gets its default "0" here until getCheckVersion stores a newer value from
        // the server.
        showWalletCard = SharedPreferenceUtil.getPreference(mActivity!!, StaticStrings.KEY_IS_WALLET_VISIBLE, "0")
        payment_methods = SharedPreferenceUtil.getPreference(mActivity!!, SharedPreferenceUtil.payment_methods, "Both")
        val addressTable = AddressTable(this)
        var addressList: ArrayList<CustomerAddress> = ArrayList()
        // The id is quoted with sqlEscapeString before it goes into the WHERE clause; a null
        // addressId becomes the text "null", which matches no row.
        addressList = addressTable.selectData(AddressTable.ID + "=" + DatabaseUtils.sqlEscapeString(addressId.toString()))
        selectedCustomerAddress = CustomerAddress()
        if (addressList.size > 0) {
            selectedCustomerAddress = addressList[0]
        }
        val SrlProductList = findViewById<TextViewPlus>(R.id.txt_Checkout_SubTotal)
        // Shows the cart subtotal; delivery charges and the grand total are filled in later by
        // getCustomerDetail.
        SrlProductList.setText(getDecimalFormat(java.lang.Double.valueOf(mTotalCartAmount.toDouble())))
        val SrlProductListselectedProducts = findViewById<TextViewPlus>(R.id.txt_Checkout_SelectedProducts)
        SrlProductListselectedProducts.text = strSelectedProducts

        val SrlProductListselectedProductsPrice = findViewById<TextViewPlus>(R.id.txt_Checkout_SelectedProductsPrice)
        SrlProductListselectedProductsPrice.text = strSelectedProductsPrice

        // Kept for renderAllAvailableAddresses, which inflates the address card with it.
        mInflator = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        isDiscountCart = false

        val rgCheckoutFragment = findViewById<RadioGroup>(R.id.rgPaymentOptionsContainerGroup_CheckoutFragment)

        // Turns the checked payment radio into a code each time the group's selection changes.
        // When the wallet selection row is visible (visibility 0 is View.VISIBLE), the wallet Yes
        // radio is checked and showWalletCard is "1", cash, KNET and card map to "5", "4" and "7".
        // Otherwise they map to "1", "2" and "6". Example: wallet row visible, Yes checked, KNET
        // checked gives "4"; the same selection with Yes unchecked gives "2".
        rgCheckoutFragment.setOnCheckedChangeListener { group, checkedId ->
            val rbWallet = findViewById<LinearLayout>(R.id.ll_Checkout_WalletSelectionView)

            // If none of the three payment radios is checked, no branch assigns a code and the
            // previous value is kept.
            if (rbWallet.visibility == 0) {
                if (findViewById<SIRadioButton>(R.id.rbt_Checkout_Yes).isChecked && TextUtils.equals(showWalletCard, "1")) {
                    // 5 -- Both Wallet with Credit Card as COD
                    // 7 -- Both Wallet with Credit Card as Card
                    if (findViewById<SIRadioButton>(R.id.rbtnCashOnDelivery_CheckoutFragment).isChecked)
                        strCurrentPaymentMethod = "5"
                    else if (findViewById<SIRadioButton>(R.id.rbtnViaKnet_CheckoutFragment).isChecked)
                        strCurrentPaymentMethod = "4"
                    else if (findViewById<SIRadioButton>(R.id.rbtnCashOnDelivery_Card).isChecked)
                        strCurrentPaymentMethod = "7"

                } else {
                    if (findViewById<SIRadioButton>(R.id.rbtnCashOnDelivery_CheckoutFragment).isChecked)
                        strCurrentPaymentMethod = "1"
                    else if (findViewById<SIRadioButton>(R.id.rbtnViaKnet_CheckoutFragment).isChecked)
                        strCurrentPaymentMethod = "2"
                    else if (findViewById<SIRadioButton>(R.id.rbtnCashOnDelivery_Card).isChecked)
                        strCurrentPaymentMethod = "6"
                }
                setLog("strCurrentPaymentMethod::$strCurrentPaymentMethod")
            } else {
                if (findViewById<SIRadioButton>(R.id.rbtnCashOnDelivery_CheckoutFragment).isChecked)
                    strCurrentPaymentMethod = "1"
                else if (findViewById<SIRadioButton>(R.id.rbtnViaKnet_CheckoutFragment).isChecked)
                    strCurrentPaymentMethod = "2"
                else if (findViewById<SIRadioButton>(R.id.rbtnCashOnDelivery_Card).isChecked)
                    strCurrentPaymentMethod = "6"
                setLog("strCurrentPaymentMethod::$strCurrentPaymentMethod")
            }

        }
        findViewById<EditTextPlus>(R.id.edtSuggestion).typeface = Typeface.DEFAULT
        // Installs an emoji-excluding input filter on the comment box; its text is sent as the
        // order comment and URL-encoded into the KNET link.
        findViewById<EditTextPlus>(R.id.edtSuggestion).filters = arrayOf<InputFilter>(Utility.EmojiExcludeFilter())
        setListener()
        findViewById<LinearLayout>(R.id.ll_Checkout_No).performClick()
        // Starts with cash as the payment code so the confirm button does not stop at the "not
        // selected" alert.
        strCurrentPaymentMethod = "1"
        // Each payment row checks its own radio and then clicks the No row, so choosing cash, KNET
        // or card this way clears the wallet Yes choice and refreshes the totals.
        findViewById<LinearLayout>(R.id.ll_Checkout_Cash).setOnClickListener {
            findViewById<SIRadioButton>(R.id.rbtnCashOnDelivery_CheckoutFragment).isChecked = true
            findViewById<LinearLayout>(R.id.ll_Checkout_No).performClick()
        }
        findViewById<LinearLayout>(R.id.ll_Checkout_KNet).setOnClickListener {
            findViewById<SIRadioButton>(R.id.rbtnViaKnet_CheckoutFragment).isChecked = true
            findViewById<LinearLayout>(R.id.ll_Checkout_No).performClick()
        }
        findViewById<LinearLayout>(R.id.ll_Checkout_Card).setOnClickListener {
            findViewById<SIRadioButton>(R.id.rbtnCashOnDelivery_Card).isChecked = true
            findViewById<LinearLayout>(R.id.ll_Checkout_No).performClick()
        }
        // The wallet row checks the wallet radio and then clicks the Yes row, which refreshes the
        // wallet deduction shown in the totals.
        findViewById<LinearLayout>(R.id.ll_Checkout_Wallet).setOnClickListener {
            findViewById<SIRadioButton>(R.id.rbtnWallet_CheckoutFragment).isChecked = true
            findViewById<LinearLayout>(R.id.ll_Checkout_Yes).performClick()
        }
        // Yes and No both recompute the totals from the stored "wallet_amount"; setWalletAmount
        // reads the Yes radio itself to decide whether the wallet is deducted.
        findViewById<LinearLayout>(R.id.ll_Checkout_Yes).setOnClickListener {
            findViewById<SIRadioButton>(R.id.rbt_Checkout_Yes).isChecked = true
            // toFloat throws if the stored balance is not numeric, and this call is outside
            // setWalletAmount's try block.
            setWalletAmount(SharedPreferenceUtil.getPreference(mActivity!!, "wallet_amount", "0").toFloat())
        }
        findViewById<LinearLayout>(R.id.ll_Checkout_No).setOnClickListener {
            findViewById<SIRadioButton>(R.id.rbt_Checkout_No).isChecked = true
            setWalletAmount(SharedPreferenceUtil.getPreference(mActivity!!, "wallet_amount", "0").toFloat())
        }

        // A logged-out user is sent to LoginActivity, with the back-from-edit-profile flag
        // cleared. A logged-in user with no payment code gets an alert. When the wallet is chosen
        // and offered, the server is asked again whether the wallet is still available before the
        // order continues; in every other case the minimum-order check starts right away.
        findViewById<TextViewPlus>(R.id.tvConfirm_CheckoutFragment).setOnClickListener {
            if (!SharedPreferenceUtil.getPreference(mActivity!!, "SP_UserLoggedInStatus", false)) {
                SharedPreferenceUtil.setPreference(mActivity!!, "SP_BackFromEditProfileToCheckout", false)
                startActivity(Intent(mActivity!!, LoginActivity::class.java))
                setActivityCalled()
            } else {
                if (strCurrentPaymentMethod.equals("0", ignoreCase = true)) {
                    showAlert(getString(R.string.alert_paymentmethodnotselected), getString(R.string.alert_paymentmethodnotselected), getString(R.string.ok), getString(R.string.ok), AppConstants.ALERTDIALOG_ACTIONCHOICE_NOACTION)
                } else {
                    if (findViewById<SIRadioButton>(R.id.rbt_Checkout_Yes).isChecked && TextUtils.equals(showWalletCard, "1")) {
                        getCheckVersion(true)
                    } else {
                        setMinOrderCheckout()
                    }
                }
            }
        }
        // Selects cash by default each time init runs.
        findViewById<LinearLayout>(R.id.ll_Checkout_Cash).performClick()
    }

    /**
     * The detail and version requests are both asynchronous and unordered, so either response may
     * update the wallet views first.
     */
    override fun onResume() {
        super.onResume()
        init()
        getCustomerDetail()
        getCheckVersion(false)
    }

    /**
     * With isSetOrder true, which the confirm button uses, a wallet flag of "0" shows the
     * offer-unavailable dialog and any other value continues to setMinOrderCheckout. With false,
     * only the wallet views are hidden when the flag is "0". Both the prepaid and wallet flags are
     * saved to preferences. Without a network nothing happens and no order step runs.
     */
    fun getCheckVersion(isSetOrder: Boolean) {

        if (isNetworkAvailable()) {
            showDialog()
            val checkVersionRequestModel = CheckVersionRequestModel(AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE, AppConstants.CHECK_VERSION_ALERT_NO)
            val checkVersionRequest = CheckVersionRequest(AppConstants.check_version_v8, checkVersionRequestModel)
            ToffahaApplication.getRestClient()!!.restServices.checkVersion(checkVersionRequest, "https://shop-api.example/admin/rest/server/").enqueue(object : Callback<CheckVersionResponse> {
                override fun onResponse(call: Call<CheckVersionResponse>, response: Response<CheckVersionResponse>) {
                    dismissDialog()
                    // A null body ends the callback after the progress dialog has been dismissed,
                    // so the order chain stops without any message.
                    val response = response.body() ?: return
                    try {
                        if (isValidResponse(mActivity!!, response, true) && response.data != null) {
                            val showPrepaidCard = response.showPrepaidCard
                            // The shared field is updated before the branch below, so
                            // setWalletAmount and the payment listener see the new flag from now
                            // on.
                            showWalletCard = response.showWalletCard
                            SharedPreferenceUtil.setPreference(mActivity!!, StaticStrings.KEY_IS_PREPAID_VISIBLE, showPrepaidCard)
                            SharedPreferenceUtil.setPreference(mActivity!!, StaticStrings.KEY_IS_WALLET_VISIBLE, showWalletCard)

                            if (isSetOrder) {
                                if (TextUtils.equals(showWalletCard, "0")) {
                                    showCardAlertDialog()
                                } else {
                                    setMinOrderCheckout()
                                }
                            } else {
                                // Hides the wallet amount, label, balance, add-to-wallet text and
                                // selection row together, the same set setWalletAmount hides when
                                // the flag is "0".
                                if (TextUtils.equals(showWalletCard, "0")) {
                                    val txtWalletAmountText = findViewById<TextViewPlus>(R.id.txt_Checkout_WalletAmount)
                                    txtWalletAmountText.visibility = View.GONE
                                    val txtWalletLabelText = findViewById<TextViewPlus>(R.id.txt_Checkout_WalletLabel)
                                    txtWalletLabelText.visibility = View.GONE
                                    val llWalletBalance_checkout = findViewById<LinearLayout>(R.id.ll_Checkout_WalletBalanceView)
                                    llWalletBalance_checkout.visibility = View.GONE
                                    val txtAddToWalletText = findViewById<TextViewPlus>(R.id.txt_AddToWallet)
                                    txtAddToWalletText.visibility = View.GONE
                                    val rbWallet = findViewById<LinearLayout>(R.id.ll_Checkout_WalletSelectionView)
                                    rbWallet.visibility = View.GONE
                                }
                            }


                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                // On a failed request the progress dialog is closed and the order chain does not
                // continue.
                override fun onFailure(call: Call<CheckVersionResponse>, t: Throwable) {
                    dismissDialog()
                }
            })
        }
    }

    /**
     * Sets the request amounts from the payment code. Example with cart 10, delivery 1 and
     * discount 0.5: code "1" or "2" gives orderAmount 11 and remaining 10.5 with wallet 0; code
     * "3" puts the 10.5 into the wallet share with remaining 0; code "5" with a stored balance of
     * 4 gives wallet 4 and remaining 6.5. Other codes leave orderAmount at 0 and keep the previous
     * wallet and remaining values.
     */
    fun confirmOrderProcess(isProgressDialog: Boolean) {
        if (isNetworkAvailable()) {
            showDialog()
            val language: String
            if (AppConstants.isEnglishLang)
                language = "en"
            else
                language = "ar"

            var orderAmount = 0.0f
            if (strCurrentPaymentMethod.equals("1", ignoreCase = true)) {
                // Float.valueOf on deliveryCharges or cart_discount throws NumberFormatException
                // if either is not a number; nothing in this method catches it.
                orderAmount = mTotalCartAmount + java.lang.Float.valueOf(deliveryCharges)
                checkoutvalue = "COD"
                floatRemainingAmount = 0.0f
                floatRemainingAmount = orderAmount - java.lang.Float.valueOf(cart_discount)
                floatWalletAmount = 0.0f
            } else if (strCurrentPaymentMethod.equals("2", ignoreCase = true)) {
                orderAmount = mTotalCartAmount + java.lang.Float.valueOf(deliveryCharges)
                checkoutvalue = "KNET"
                floatWalletAmount = 0.0f
                floatRemainingAmount = 0.0f
                floatRemainingAmount = orderAmount - java.lang.Float.valueOf(cart_discount)
            } else if (strCurrentPaymentMethod.equals("3", ignoreCase = true)) {
                orderAmount = mTotalCartAmount + java.lang.Float.valueOf(deliveryCharges)
                checkoutvalue = "WALLET"
                floatRemainingAmount = 0.0f
                floatWalletAmount = 0.0f
                floatWalletAmount = orderAmount - java.lang.Float.valueOf(cart_discount)
            } else if (strCurrentPaymentMethod.equals("5", ignoreCase = true)) {
                orderAmount = mTotalCartAmount + java.lang.Float.valueOf(deliveryCharges)
                checkoutvalue = "WALLET & COD"
                val strWalletAmount = SharedPreferenceUtil.getPreference(mActivity!!, SharedPreferenceUtil.wallet_amount, "0")
                floatWalletAmount = 0.0f
                // Reads the whole stored balance as the wallet share without capping it at the
                // payable amount, so a balance larger than the payable amount makes
                // floatRemainingAmount negative.
                floatWalletAmount = strWalletAmount.toFloat()
                val payableAmount = mTotalCartAmount + java.lang.Float.valueOf(deliveryCharges) - java.lang.Float.valueOf(cart_discount)
                floatRemainingAmount = 0.0f
                floatRemainingAmount = payableAmount - floatWalletAmount
            }

            // The request carries the remaining amount, discount, address, language, device secure
            // id, delivery charges, user id, order total, the comment text, the payment code and
            // the wallet share; addressId!! throws if the extra was missing.
            val confirmOrderRequestModel = CheckOutRequestModel("0", AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN,
                    java.lang.Float.toString(floatRemainingAmount), cart_discount, addressId!!, AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE, language, getSecureId(mActivity!!), deliveryCharges, SharedPreferenceUtil.getPreference(mActivity!!, SharedPreferenceUtil.userId, ""), orderAmount.toString(), "",
                    getEditTextValue(findViewById<EditTextPlus>(R.id.edtSuggestion)), strCurrentPaymentMethod, java.lang.Float.toString(floatWalletAmount))
            val confirmOrderRequest = CheckOutRequest(AppConstants.checkout_order_v10, confirmOrderRequestModel)
            ToffahaApplication.getRestClient()!!.restServices.checkOut(confirmOrderRequest, "https://shop-api.example/admin/rest/server/").enqueue(object : Callback<CheckOutResponse> {
                override fun onResponse(call: Call<CheckOutResponse>, response: Response<CheckOutResponse>) {
                    dismissDialog()
                    val checkOutResponse = response.body() ?: return
                    try {
                        // Only a response accepted by isValidResponse leads to setResetActivity; a
                        // rejected response leaves the user on this screen.
                        if (isValidResponse(mActivity!!, checkOutResponse, true)) {
                            setResetActivity()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                override fun onFailure(call: Call<CheckOutResponse>, t: Throwable) {
                    dismissDialog()
                }
            })
        }
    }

    /**
     * Opens the dashboard and then finishAffinity closes this activity and those below it in the
     * same task, so back navigation cannot return to the finished checkout.
     */
    fun setResetActivity() {
        callActivity(DashboardActivity::class.java, Bundle())
        finishAffinity()
    }

    /**
     * After a valid logout response, clears the logged-in flag, user id and stored login object,
     * sets "isBlockedByLogout" and restarts the dashboard with FLAG_ACTIVITY_CLEAR_TOP before
     * finishing the task's activities.
     */
    fun logout() {
        if (isNetworkAvailable()) {
            showDialog()
            ToffahaApplication.getRestClient()!!.restServices.getLogOut(logoutRequest, "https://shop-api.example/admin/rest/server/").enqueue(object : Callback<CommonResponseModel> {
                override fun onResponse(call: Call<CommonResponseModel>, response: Response<CommonResponseModel>) {
                    dismissDialog()
                    val response = response.body() ?: return
                    try {
                        if (isValidResponse(mActivity!!, response, true)) {
                            SharedPreferenceUtil.setPreference(mActivity!!, SharedPreferenceUtil.SP_UserLoggedInStatus, false)
                            SharedPreferenceUtil.setPreference(mActivity!!, SharedPreferenceUtil.userId, "")
                            SharedPreferenceUtil.setCustomObject(mActivity!!, SharedPreferenceUtil.loginData, "")
                            SharedPreferenceUtil.setPreference(mActivity!!, "isBlockedByLogout", true)
                            val i = Intent(mActivity!!, DashboardActivity::class.java)
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            startActivity(i)
                            setActivityFinished()
                            finishAffinity()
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
     * Asks the server for the discount on the current cart subtotal. A valid response with data
     * sets cart_discount from it, falling back to "0.000" when the field is null, and any other
     * response sets "0.000". Both cases then continue to setOrderFromCheckout. A null body or
     * network failure stops the chain after closing the progress dialog.
     */
    fun getCartDiscount() {

        if (isNetworkAvailable()) {
            showDialog()

            // The subtotal goes as Float.toString, for example 10.5f becomes "10.5"; delivery
            // charges are not part of this request.
            val discountRequestModel = CartDiscountRequestModel(SharedPreferenceUtil.getPreference(mActivity!!, SharedPreferenceUtil.userId, ""), mTotalCartAmount.toString(), AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN, AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE, getSecureId(mActivity!!))
            val discountRequest = CartDiscountRequest(AppConstants.get_cart_discount_v3, discountRequestModel)
            ToffahaApplication.getRestClient()!!.restServices.cartDiscount(discountRequest, "https://shop-api.example/admin/rest/server/").enqueue(object : Callback<CartDiscountResponse> {
                override fun onResponse(call: Call<CartDiscountResponse>, response: Response<CartDiscountResponse>) {
                    dismissDialog()
                    val discountResponse = response.body() ?: return
                    try {
                        if (isValidResponse(mActivity!!, discountResponse, false) && discountResponse.data != null) {
                            cart_discount = discountResponse.data?.cartDiscount ?: cart_discount_default_value
                            isDiscountCart = true
                        } else {
                            cart_discount = cart_discount_default_value
                            isDiscountCart = false
                        }
                        setOrderFromCheckout(true)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                override fun onFailure(call: Call<CartDiscountResponse>, t: Throwable) {
                    dismissDialog()
                }
            })
        }
    }

    /**
     * Recomputes the code from the radios the same way as the payment group listener, with one
     * addition: when the wallet row is visible and the displayed total reads exactly "0.000", the
     * code becomes "3". setWalletAmount writes that text when the balance exceeds the grand total.
     */
    private fun setCurrentPaymentMethod() {
        var giftCardAmount: String
        val rbWallet = findViewById<LinearLayout>(R.id.ll_Checkout_WalletSelectionView)
        if (rbWallet.visibility == 0) {
            giftCardAmount = findViewById<TextViewPlus>(R.id.txt_Checkout_Total).text.toString()
            // The comparison is done on the trimmed display text, so it depends on setWalletAmount
            // having written the literal "0.000".
            if (TextUtils.equals(giftCardAmount.trim { it <= ' ' }, "0.000")) {
                strCurrentPaymentMethod = "3"
            } else {
                if (findViewById<SIRadioButton>(R.id.rbt_Checkout_Yes).isChecked && TextUtils.equals(showWalletCard, "1")) {
                    // 5 -- Both Wallet with Credit Card as COD
                    // 7 -- Both Wallet with Credit Card as Card
                    if (findViewById<SIRadioButton>(R.id.rbtnCashOnDelivery_CheckoutFragment).isChecked)
                        strCurrentPaymentMethod = "5"
                    else if (findViewById<SIRadioButton>(R.id.rbtnViaKnet_CheckoutFragment).isChecked)
                        strCurrentPaymentMethod = "4"
                    else if (findViewById<SIRadioButton>(R.id.rbtnCashOnDelivery_Card).isChecked)
                        strCurrentPaymentMethod = "7"

                } else {
                    if (findViewById<SIRadioButton>(R.id.rbtnCashOnDelivery_CheckoutFragment).isChecked)
                        strCurrentPaymentMethod = "1"
                    else if (findViewById<SIRadioButton>(R.id.rbtnViaKnet_CheckoutFragment).isChecked)
                        strCurrentPaymentMethod = "2"
                    else if (findViewById<SIRadioButton>(R.id.rbtnCashOnDelivery_Card).isChecked)
                        strCurrentPaymentMethod = "6"
                }
            }

        } else {
            if (findViewById<SIRadioButton>(R.id.rbtnCashOnDelivery_CheckoutFragment).isChecked)
                strCurrentPaymentMethod = "1"
            else if (findViewById<SIRadioButton>(R.id.rbtnViaKnet_CheckoutFragment).isChecked)
                strCurrentPaymentMethod = "2"
            else if (findViewById<SIRadioButton>(R.id.rbtnCashOnDelivery_Card).isChecked)
                strCurrentPaymentMethod = "6"
        }
    }

    /**
     * Routes the order by payment code. A displayed total of "0.000" forces code "3" and posts the
     * order directly. Codes other than "2" and "4" either post directly or, for "6" and "7", pass
     * a minimum check and open the card web view. Codes "2" and "4" pass the same check and open
     * the KNET web view.
     */
    internal fun setOrderFromCheckout(isProgressDialog: Boolean) {
        setCurrentPaymentMethod()
        setLog("strCurrentPaymentMethod : $strCurrentPaymentMethod")

        val payAmt = findViewById<TextViewPlus>(R.id.txt_Checkout_Total).text.toString()

        if (TextUtils.equals(payAmt.trim { it <= ' ' }, "0.000")) {
            strCurrentPaymentMethod = "3"
            confirmOrderProcess(isProgressDialog)
        } else if (!(strCurrentPaymentMethod.equals("2", ignoreCase = true) || strCurrentPaymentMethod.equals("4", ignoreCase = true))) {

            if (strCurrentPaymentMethod.equals("6", ignoreCase = true) || strCurrentPaymentMethod.equals("7", ignoreCase = true)) {

                // minimumOrder!! throws when the address has no minimum, and toFloat throws when
                // it is not numeric.
                val minmumOrder = selectedCustomerAddress!!.minimumOrder!!.toFloat()
                // Locale.ENGLISH keeps the decimal point and ASCII digits in the formatted
                // minimum, for example 5f becomes "5.00".
                val minimum_order = String.format(Locale.ENGLISH, "%.2f", minmumOrder)
                val totalamount = mTotalCartAmount + java.lang.Float.valueOf(deliveryCharges)
                // This check compares the cart subtotal alone, without delivery charges: a
                // subtotal of 5 with a minimum of 5 is blocked because the test is <=.
                if (mTotalCartAmount <= minmumOrder) {
                    if (AppConstants.isEnglishLang) {
                        // Resets the displayed total to subtotal plus delivery, which removes any
                        // wallet deduction setWalletAmount had shown.
                        findViewById<TextViewPlus>(R.id.txt_Checkout_Total).text = "" + getDecimalFormat(java.lang.Double.valueOf(totalamount.toDouble()))
                    } else {
                        findViewById<TextViewPlus>(R.id.txt_Checkout_Total).text = "" + getDecimalFormat(java.lang.Double.valueOf(totalamount.toDouble()))
                    }
                    Handler().postDelayed(Runnable { }, 500)

                    // The current total is inserted as a raw Float, so 4f appears as "4.0" while
                    // the minimum appears with two decimals.
                    val str = if (AppConstants.isEnglishLang)
                        "You must have an order with a minimum of $minimum_order " + getString(R.string.kd) + " to place your order, your current order total is $mTotalCartAmount " + getString(R.string.kd)
                    else
                        "\u064a\u062c\u0628 \u0623\u0646 \u064a\u0643\u0648\u0646 \u0627\u0644\u062d\u062f \u0627\u0644\u0623\u062f\u0646\u0649 \u0644\u0644\u0637\u0644\u0628 $minimum_order " + getString(R.string.kd) + " ,\u0625\u062c\u0645\u0627\u0644\u064a \u0627\u0644\u0637\u0644\u0628 \u0627\u0644\u062d\u0627\u0644\u0649 \u0647\u0648 $mTotalCartAmount " + getString(R.string.kd)

                    val dialog = Dialog(mActivity!!)
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                    dialog.setContentView(R.layout.layout_dialog_alert)
                    dialog.setCancelable(true)
                    dialog.setCanceledOnTouchOutside(true)
                    val dialogwindow = dialog.window
                    dialogwindow!!.attributes.windowAnimations = R.style.AnimationOutIn
                    dialogwindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                    val lp = WindowManager.LayoutParams()
                    val window = dialog.window
                    lp.copyFrom(window!!.attributes)
                    lp.width = WindowManager.LayoutParams.MATCH_PARENT
                    lp.height = WindowManager.LayoutParams.WRAP_CONTENT
                    dialogwindow.setGravity(Gravity.CENTER)
                    dialogwindow.attributes = lp

                    // The layout's action row (linearLayout2) is hidden and the tvBlock view
                    // becomes the only button, which just dismisses the dialog.
                    val tvMessage = dialog.findViewById(R.id.tvAlertMessage_AlertDialog) as TextView
                    val tvMessageTitle = dialog.findViewById(R.id.tvBlock) as TextView
                    val linearLayout2 = dialog.findViewById(R.id.linearLayout2) as LinearLayout
                    linearLayout2.visibility = View.GONE
                    tvMessageTitle.visibility = View.VISIBLE
                    tvMessage.text = str

                    tvMessageTitle.setOnClickListener { dialog.dismiss() }

                    dialog.show()
                } else {
                    // Card only: the wallet share is 0 and the remaining amount is subtotal plus
                    // delivery minus discount, for example 10 + 1 - 0.5 = 10.5.
                    if (strCurrentPaymentMethod.equals("6", ignoreCase = true)) {
                        floatWalletAmount = 0.0f
                        floatRemainingAmount = 0.0f
                        floatRemainingAmount = (mTotalCartAmount + java.lang.Float.valueOf(deliveryCharges)
                                - java.lang.Float.valueOf(cart_discount))
                    } else if (strCurrentPaymentMethod.equals("7", ignoreCase = true)) {
                        val strWalletAmount = SharedPreferenceUtil.getPreference(mActivity!!, "wallet_amount", "0")
                        floatWalletAmount = 0.0f
                        floatWalletAmount = strWalletAmount.toFloat()
                        floatRemainingAmount = 0.0f
                        floatRemainingAmount = (mTotalCartAmount
                                + java.lang.Float.valueOf(deliveryCharges)
                                - floatWalletAmount
                                - java.lang.Float.valueOf(cart_discount))
                    }

                    val language: String
                    if (AppConstants.isEnglishLang)
                        language = "en"
                    else
                        language = "ar"

                    // Builds the card payment link by adding query parameters to
                    // AppConstants.CARD_URL_LIVE: user id, device type, receipt email, ANDROID_ID,
                    // address, currency, payment code, the amounts formatted by
                    // getEnglishValueStringFormat, and the language. None of these values is
                    // URL-encoded here.
                    val card_URL = (AppConstants.CARD_URL_LIVE + "customer_id=" + SharedPreferenceUtil.getPreference(mActivity!!, "UserId", "") + "&device_type=" + AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE + "&customer_receipt_email=" + SharedPreferenceUtil.getPreference(mActivity!!, "email", "") + "&device_id=" + Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID) + "&address_id=" + addressId + "&order_currency=KWD&payment_method=" + strCurrentPaymentMethod
                            + "&order_amount=" + getEnglishValueStringFormat(mTotalCartAmount) + "&remaining_amount=" + getEnglishValueStringFormat(floatRemainingAmount) + "&wallet_amount=" + getEnglishValueStringFormat(floatWalletAmount) + "&delivery_charges="
                            + getEnglishValueStringFormat(java.lang.Float.valueOf(deliveryCharges)) + "&cart_discount=" + getEnglishValueStringFormat(java.lang.Float.valueOf(cart_discount)) + "&language=" + language)

                    setLog("CARD_URL_LIVE : $card_URL")

                    // The card link is passed under the "KNET_URL" extra key, the same key the
                    // KNET screen receives below.
                    val intent = Intent(mActivity!!, CardPaymentWebviewActivity::class.java)
                    intent.putExtra("KNET_URL", card_URL)
                    startActivity(intent)
                    setActivityCalled()
                }
            } else {
                // Codes "1", "3" and "5" (and any other code not handled above) skip the web view
                // and post the order straight to the server.
                confirmOrderProcess(isProgressDialog)
            }
        } else {
            // KNET codes "2" and "4" share the same minimum check on the cart subtotal as the card
            // branch above.
            val minmumOrder = selectedCustomerAddress!!.minimumOrder!!.toFloat()
            val minimum_order = String.format(Locale.ENGLISH, "%.2f", minmumOrder)
            val totalamount = mTotalCartAmount + java.lang.Float.valueOf(deliveryCharges)
            if (mTotalCartAmount <= minmumOrder) {
                if (AppConstants.isEnglishLang) {
                    findViewById<TextViewPlus>(R.id.txt_Checkout_Total).text = "" + getDecimalFormat(java.lang.Double.valueOf(totalamount.toDouble()))
                } else {
                    findViewById<TextViewPlus>(R.id.txt_Checkout_Total).text = "" + getDecimalFormat(java.lang.Double.valueOf(totalamount.toDouble()))
                }

                Handler().postDelayed(Runnable { }, 500)

                val str = if (AppConstants.isEnglishLang)
                    "You must have an order with a minimum of $minimum_order " + getString(R.string.kd) + " to place your order, your current order total is $mTotalCartAmount " + getString(R.string.kd)
                else
                    "\u064a\u062c\u0628 \u0623\u0646 \u064a\u0643\u0648\u0646 \u0627\u0644\u062d\u062f \u0627\u0644\u0623\u062f\u0646\u0649 \u0644\u0644\u0637\u0644\u0628 $minimum_order " + getString(R.string.kd) + " ,\u0625\u062c\u0645\u0627\u0644\u064a \u0627\u0644\u0637\u0644\u0628 \u0627\u0644\u062d\u0627\u0644\u0649 \u0647\u0648 $mTotalCartAmount " + getString(R.string.kd)

                val dialog = Dialog(mActivity!!)
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                dialog.setContentView(R.layout.layout_dialog_alert)
                dialog.setCancelable(true)
                dialog.setCanceledOnTouchOutside(true)
                val dialogwindow = dialog.window
                dialogwindow!!.attributes.windowAnimations = R.style.AnimationOutIn
                dialogwindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                val lp = WindowManager.LayoutParams()
                val window = dialog.window
                lp.copyFrom(window!!.attributes)
                lp.width = WindowManager.LayoutParams.MATCH_PARENT
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT
                dialogwindow.setGravity(Gravity.CENTER)
                dialogwindow.attributes = lp

                val tvMessage = dialog.findViewById(R.id.tvAlertMessage_AlertDialog) as TextView
                val tvMessageTitle = dialog.findViewById(R.id.tvBlock) as TextView
                val linearLayout2 = dialog.findViewById(R.id.linearLayout2) as LinearLayout
                linearLayout2.visibility = View.GONE
                tvMessageTitle.visibility = View.VISIBLE
                tvMessage.text = str

                tvMessageTitle.setOnClickListener { dialog.dismiss() }

                dialog.show()
            } else {
                // KNET only: the wallet share is 0 and the remaining amount is subtotal plus
                // delivery minus discount.
                if (strCurrentPaymentMethod.equals("2", ignoreCase = true)) {
                    floatWalletAmount = 0.0f
                    floatRemainingAmount = 0.0f
                    floatRemainingAmount = (mTotalCartAmount + java.lang.Float.valueOf(deliveryCharges)
                            - java.lang.Float.valueOf(cart_discount))
                } else if (strCurrentPaymentMethod.equals("4", ignoreCase = true)) {
                    val strWalletAmount = SharedPreferenceUtil.getPreference(mActivity!!, "wallet_amount", "0")
                    floatWalletAmount = 0.0f
                    floatWalletAmount = strWalletAmount.toFloat()
                    floatRemainingAmount = 0.0f
                    floatRemainingAmount = (mTotalCartAmount
                            + java.lang.Float.valueOf(deliveryCharges)
                            - floatWalletAmount
                            - java.lang.Float.valueOf(cart_discount))
                }

                val language: String
                if (AppConstants.isEnglishLang)
                    language = "en"
                else
                    language = "ar"

                // The KNET link sends device_type as the literal "2", getSecureId instead of
                // ANDROID_ID, total_amount as a raw Float string and the comment URL-encoded as
                // UTF-8 under AppConstants.WS_REQUEST_PARAM_COMMENT.
                val knet_URL = (AppConstants.KNET_URL_LIVE + "customer_id=" + SharedPreferenceUtil.getPreference(mActivity!!, "UserId", "") + "&device_type=2" + "&device_id=" + getSecureId(mActivity!!) + "&address_id=" + addressId + "&payment_method=" + strCurrentPaymentMethod + "&total_amount=" + mTotalCartAmount + "&remaining_amount=" + getEnglishValueStringFormat(floatRemainingAmount) + "&wallet_amount=" + getEnglishValueStringFormat(floatWalletAmount) + "&delivery_charges=" + getEnglishValueStringFormat(java.lang.Float.valueOf(deliveryCharges)) + "&cart_discount=" + getEnglishValueStringFormat(java.lang.Float.valueOf(cart_discount)) + "&" + AppConstants.WS_REQUEST_PARAM_COMMENT + "=" + URLEncoder.encode(getEditTextValue(findViewById<EditTextPlus>(R.id.edtSuggestion)), "UTF-8") + "&language=" + language)

                val intent = Intent(mActivity!!, KnetPaymentWebviewActivity::class.java)
                intent.putExtra("KNET_URL", knet_URL)
                // Along with the link, passes the current date and the subtotal-plus-delivery
                // total (without discount or wallet) so the KNET screen can show them.
                intent.putExtra("date_time", DateTime.currentDate)
                intent.putExtra("total_amount", (mTotalCartAmount + java.lang.Float.valueOf(deliveryCharges)).toString())
                startActivity(intent)
                setActivityCalled()
            }
        }

    }

    /**
     * Shown when the version check reports the wallet as unavailable at confirm time. The dialog
     * cannot be cancelled and must be closed with its button. That button reruns init, which
     * reloads showWalletCard from the "0" that getCheckVersion just saved, and then sets the
     * Yes/No listener again.
     */
    fun showCardAlertDialog() {
        val dialog = Dialog(mActivity!!)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_delivercharges)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        val dialogwindow = dialog.window
        dialogwindow!!.attributes.windowAnimations = R.style.AnimationOutIn
        dialogwindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val lp = WindowManager.LayoutParams()
        val window = dialog.window
        lp.copyFrom(window!!.attributes)
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        dialogwindow.setGravity(Gravity.CENTER)
        dialogwindow.attributes = lp

        val dialog_title = dialog.findViewById(R.id.tvAlertTitle_AlertDialog) as TextView
        val tvMessage = dialog.findViewById(R.id.tvAlertMessage_AlertDialog) as TextView
        val ok = dialog.findViewById(R.id.tvBlock) as TextView

        dialog_title.text = resources.getString(R.string.message)
        ok.visibility = View.VISIBLE
        tvMessage.text = getString(R.string.offer_not_available)

        ok.setOnClickListener { v ->
            dialog.dismiss()
            init()
            setListener()
        }
        dialog.show()
    }

    /**
     * Both radios of rbtg_YesNo lead to the same wallet recalculation, because setWalletAmount
     * reads the Yes radio's state itself.
     */
    private fun setListener() {
        findViewById<RadioGroup>(R.id.rbtg_YesNo).setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.rbnotv1_SettingsActivity -> {
                    setWalletAmount(SharedPreferenceUtil.getPreference(mActivity!!, SharedPreferenceUtil.wallet_amount, "0").toFloat())
                }

                R.id.rbtv1_SettingsActivity -> {
                    setWalletAmount(SharedPreferenceUtil.getPreference(mActivity!!, SharedPreferenceUtil.wallet_amount, "0").toFloat())
                }
            }
        }
    }

    /* Checks the order against the selected address's minimum order and the wallet balance before placing it */
    private fun setMinOrderCheckout() {
        // Without delivery charges no total can be computed, so customer details are requested
        // again and this call ends; getCustomerDetail does not resume checkout, so the user has to
        // press confirm again.
        if (deliveryCharges.isEmpty()) {
            getCustomerDetail()
            return
        }
        if (selectedCustomerAddress != null) {
            // The same !! and toFloat conditions as in setOrderFromCheckout apply; a missing or
            // non-numeric minimum throws out of this method.
            val minmumOrder = selectedCustomerAddress!!.minimumOrder!!.toFloat()
            val minimum_order = String.format(Locale.ENGLISH, "%.2f", minmumOrder)
            setLog("Min Order : $minmumOrder")
            val totalamount = mTotalCartAmount + java.lang.Float.valueOf(deliveryCharges)
            // This check includes delivery charges: cart 3 plus delivery 1 against a minimum of 5
            // gives 4 <= 5, so the dialog is shown; cart 4 plus delivery 1 equals 5 and is also
            // blocked.
            if (totalamount <= minmumOrder) {
                // orderMsg collects coloured segments for the dialog, and orderWalletMsg holds the
                // same text without styling for the log only.
                val orderMsg = SpannableStringBuilder()
                var orderWalletMsg = ""
                var spanString: SpannableString

                // Each segment ends with a space so that the appended pieces are separated in the
                // final message.
                val yMhoString = "${if (AppConstants.isEnglishLang) getString(R.string.y_m_h_o) else getString(R.string.y_m_h_o)} "
                orderWalletMsg += yMhoString
                spanString = SpannableString(yMhoString)
                spanString.setSpan(ForegroundColorSpan(resources.getColor(R.color.colorPrimary)), 0, yMhoString.length, 0)
                orderMsg.append(spanString)

                val minimumString = "${if (AppConstants.isEnglishLang) getString(R.string.minimum) else getString(R.string.minimum)} "
                orderWalletMsg += minimumString
                spanString = SpannableString(minimumString)
                spanString.setSpan(ForegroundColorSpan(resources.getColor(R.color.colorPrimary)), 0, minimumString.length, 0)
                orderMsg.append(spanString)

                val ofString = "${if (AppConstants.isEnglishLang) " of" else " \u0645\u0646"} "
                orderWalletMsg += ofString
                spanString = SpannableString(ofString)
                spanString.setSpan(ForegroundColorSpan(resources.getColor(R.color.colorPrimary)), 0, ofString.length, 0)
                orderMsg.append(spanString)


                // Reformats the two-decimal minimum string through getDecimalFormat so that it
                // looks like the other amounts on the screen.
                val valueString = "${if (AppConstants.isEnglishLang) getDecimalFormat(minimum_order.toDouble()) + " " + getString(R.string.kd) else getDecimalFormat(minimum_order.toDouble()) + " " + getString(R.string.kd)} "
                orderWalletMsg += valueString
                spanString = SpannableString(valueString)
                spanString.setSpan(ForegroundColorSpan(resources.getColor(R.color.green_new)), 0, valueString.length, 0)
                orderMsg.append(spanString)

                val placeOrderString = "${if (AppConstants.isEnglishLang) "to place your order." else "\u0644\u0648\u0636\u0639 \u0637\u0644\u0628\u0643."} "
                orderWalletMsg += placeOrderString
                spanString = SpannableString(placeOrderString)
                spanString.setSpan(ForegroundColorSpan(resources.getColor(R.color.colorPrimary)), 0, placeOrderString.length, 0)
                orderMsg.append(spanString)

                // The English text puts the line breaks before the phrase and the Arabic text puts
                // them after it, so each language gets its own line layout.
                val currentOrderString = "${if (AppConstants.isEnglishLang) "\n\nYour current order is" else "\u0637\u0644\u0628\u0643 \u0627\u0644\u062d\u0627\u0644\u064a \u0647\u0648\n\n"} "
                orderWalletMsg += currentOrderString
                spanString = SpannableString(currentOrderString)
                spanString.setSpan(ForegroundColorSpan(resources.getColor(R.color.colorPrimary)), 0, currentOrderString.length, 0)
                orderMsg.append(spanString)

                val totalString = "${if (AppConstants.isEnglishLang) getDecimalFormat(totalamount.toDouble()) else getDecimalFormat(totalamount.toDouble())} "
                orderWalletMsg += totalString
                spanString = SpannableString(totalString)
                spanString.setSpan(ForegroundColorSpan(resources.getColor(R.color.green_new)), 0, totalString.length, 0)
                orderMsg.append(spanString)

                val kdString = "${if (AppConstants.isEnglishLang) getString(R.string.kd) else getString(R.string.kd)}. "
                orderWalletMsg += kdString
                spanString = SpannableString(kdString)
                spanString.setSpan(ForegroundColorSpan(resources.getColor(R.color.green_new)), 0, kdString.length, 0)
                orderMsg.append(spanString)

                // Fonts are loaded from assets for every dialog; createFromAsset throws if a named
                // font file is missing.
                val typeface1 = Typeface.createFromAsset(assets, "FrutigerLTStd-Roman.otf")
                val typeface2 = Typeface.createFromAsset(assets, "FrutigerLTStd-Bold.otf")
                val typeface3 = Typeface.createFromAsset(assets, "FrutigerLTStd-Roman.otf")
                val typeface4 = Typeface.createFromAsset(assets, "FrutigerLTStd-Bold.otf")
                val typeface5 = Typeface.createFromAsset(assets, "FrutigerLTStd-Roman.otf")
                val typeface6 = Typeface.createFromAsset(assets, "FrutigerLTStd-Bold.otf")
                val typeface7 = Typeface.createFromAsset(assets, "FrutigerLTStd-Bold.otf")
                val typeface8 = Typeface.createFromAsset(assets, "FrutigerLTStd-Bold.otf")

                val c1 = Utility.CustomTypefaceSpan("", typeface1)
                val c2 = Utility.CustomTypefaceSpan("", typeface2)
                val c3 = Utility.CustomTypefaceSpan("", typeface3)
                val c4 = Utility.CustomTypefaceSpan("", typeface4)
                val c5 = Utility.CustomTypefaceSpan("", typeface5)
                val c6 = Utility.CustomTypefaceSpan("", typeface6)
                val c7 = Utility.CustomTypefaceSpan("", typeface7)
                val c8 = Utility.CustomTypefaceSpan("", typeface8)

                setLog("Comman String = $orderWalletMsg")
                // startLength moves through the segments in the order they were appended, so each
                // typeface span covers exactly one segment. Example: if the first two segments
                // have lengths 12 and 8, c1 spans 0 to 12 and c2 spans 12 to 20.
                var startLength = 0
                orderMsg.setSpan(c1, startLength, yMhoString.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                startLength += yMhoString.length
                setLog("0 To y_m_h_o= To " + yMhoString.length)
                orderMsg.setSpan(c2, startLength, startLength + minimumString.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                startLength += minimumString.length
                setLog("0 To minimum=  To " + minimumString.length)
                orderMsg.setSpan(c3, startLength, startLength + ofString.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                startLength += ofString.length
                setLog("0 To of = To " + ofString.length)
                orderMsg.setSpan(c4, startLength, startLength + valueString.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                startLength += valueString.length
                setLog("0 To value =  To " + valueString.length)
                orderMsg.setSpan(c5, startLength, startLength + placeOrderString.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                startLength += placeOrderString.length
                setLog("0 To to_place_order = To " + placeOrderString.length)
                orderMsg.setSpan(c6, startLength, startLength + currentOrderString.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                startLength += currentOrderString.length
                setLog("0 To current_order = To " + currentOrderString.length)
                orderMsg.setSpan(c7, startLength, startLength + totalString.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                startLength += totalString.length
                setLog("0 To total_cart_amount = To " + totalString.length)
                orderMsg.setSpan(c8, startLength, startLength + kdString.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                setLog("0 To kd = 0 To " + kdString.length)

                val dialog = Dialog(mActivity!!)
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                dialog.setContentView(R.layout.layout_dialog_alert)
                dialog.setCancelable(true)
                dialog.setCanceledOnTouchOutside(true)
                val dialogwindow = dialog.window
                dialogwindow!!.attributes.windowAnimations = R.style.AnimationOutIn
                dialogwindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                val lp = WindowManager.LayoutParams()
                val window = dialog.window
                lp.copyFrom(window!!.attributes)
                lp.width = WindowManager.LayoutParams.MATCH_PARENT
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT
                dialogwindow.setGravity(Gravity.CENTER)
                dialogwindow.attributes = lp

                val dialog_title = dialog.findViewById(R.id.tvAlertTitle_AlertDialog) as TextView
                val tvMessage = dialog.findViewById(R.id.tvAlertMessage_AlertDialog) as TextView
                val ok = dialog.findViewById(R.id.tvBlock) as TextView
                val linearLayout2 = dialog.findViewById(R.id.linearLayout2) as LinearLayout
                linearLayout2.visibility = View.GONE
                ok.visibility = View.VISIBLE

                // The title is a fixed English string and is not translated for Arabic.
                dialog_title.text = "Minimum Order"
                tvMessage.setText(orderMsg, TextView.BufferType.SPANNABLE)

                ok.setOnClickListener { v -> dialog.dismiss() }
                dialog.show()
            } else if (!(strCurrentPaymentMethod.equals("3", ignoreCase = true)
                    || strCurrentPaymentMethod.equals("4", ignoreCase = true) || strCurrentPaymentMethod.equals("5", ignoreCase = true) || strCurrentPaymentMethod.equals("7", ignoreCase = true))) {
                getCartDiscount()
            } else {
                // A stored balance that is not numeric throws here.
                val balance = java.lang.Float.valueOf(SharedPreferenceUtil.getPreference(mActivity!!, SharedPreferenceUtil.wallet_amount, "0"))!!.toFloat()
                val rbt_Checkout_Yes = findViewById<SIRadioButton>(R.id.rbt_Checkout_Yes)
                val rbtnCashOnDelivery_CheckoutFragment = findViewById<SIRadioButton>(R.id.rbtnCashOnDelivery_CheckoutFragment)
                val rbtnViaKnet_CheckoutFragment = findViewById<SIRadioButton>(R.id.rbtnViaKnet_CheckoutFragment)
                val rbtnCashOnDelivery_Card = findViewById<SIRadioButton>(R.id.rbtnCashOnDelivery_Card)

                var checkWalletBalanceCheckbox = rbt_Checkout_Yes.isChecked
                var checkCashOnDelivery = rbtnCashOnDelivery_CheckoutFragment.isChecked
                var checkViaDebitCard = rbtnViaKnet_CheckoutFragment.isChecked
                var checkViaCreditCard = rbtnCashOnDelivery_Card.isChecked
                // Wallet together with cash, KNET or card goes straight to the discount; the
                // wallet share is checked later when the amounts are computed.
                if (checkWalletBalanceCheckbox && (checkCashOnDelivery || checkViaDebitCard || checkViaCreditCard)) {
                    getCartDiscount()
                } else if (checkWalletBalanceCheckbox && (!checkCashOnDelivery || !checkViaDebitCard || !checkViaCreditCard)) {

                    // Wallet only: the wallet balance has to cover the grand total, otherwise the user is alerted
                    if (totalamount >= balance) {
                        // Show alert message here instead of calling order api
                        val message = getString(R.string.alert_paymentmethodnotselected)
                        // Example: grand total 11 with a balance of 11 or less shows this alert,
                        // using the payment-method-not-selected text; a balance of 12 goes on to
                        // the discount.
                        val dialog = Dialog(mActivity!!)
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                        dialog.setContentView(R.layout.layout_dialog_alert)
                        dialog.setCancelable(true)
                        dialog.setCanceledOnTouchOutside(true)
                        val dialogwindow = dialog.window
                        dialogwindow!!.attributes.windowAnimations = R.style.AnimationOutIn
                        dialogwindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                        val lp = WindowManager.LayoutParams()
                        val window = dialog.window
                        lp.copyFrom(window!!.attributes)
                        lp.width = WindowManager.LayoutParams.MATCH_PARENT
                        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
                        dialogwindow.setGravity(Gravity.CENTER)
                        dialogwindow.attributes = lp

                        val tvMessage = dialog.findViewById(R.id.tvAlertMessage_AlertDialog) as TextView
                        val tvMessageTitle = dialog.findViewById(R.id.tvBlock) as TextView
                        val linearLayout2 = dialog.findViewById(R.id.linearLayout2) as LinearLayout
                        linearLayout2.visibility = View.GONE
                        tvMessageTitle.visibility = View.VISIBLE
                        tvMessage.text = message

                        tvMessageTitle.setOnClickListener { v -> dialog.dismiss() }
                        dialog.show()
                    } else {
                        getCartDiscount()
                    }
                } else {
                    // Reached when the wallet Yes radio is unchecked.
                    getCartDiscount()
                }
            }
        } else {
            // Shown when there is no selected address; the same string is passed for both
            // languages.
            val message = getString(R.string.one_address)
            showAlert(message, getString(R.string.one_address), getString(R.string.ok), getString(R.string.ok), AppConstants.ALERTDIALOG_ACTIONCHOICE_NOACTION)
        }
    }

    /**
     * Logged-in users are looked up by user id and guests by the device secure id. On a valid
     * response, the stored wallet balance and the whole local address table are replaced, the
     * address for addressId is selected again, and deliveryCharges, totals, wallet display and
     * address card are refreshed. None of this happens when the address list is null or empty.
     * Failures are silent and no progress dialog is shown.
     */
    fun getCustomerDetail() {
        if (isNetworkAvailable()) {

            val restRequestModel: CustomerDetailsRequestModel
            if (isLogined()) {
                restRequestModel = CustomerDetailsRequestModel(SharedPreferenceUtil.getPreference(mActivity!!, SharedPreferenceUtil.userId, ""), AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN, AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE)
            } else {
                restRequestModel = CustomerDetailsRequestModel(getSecureId(mActivity!!), AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN, AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE)
            }

            val customerDetailsRequest = CustomerDetailsRequest(AppConstants.get_customer_detail, restRequestModel)
            ToffahaApplication.getRestClient()!!.restServices.getCustomerDetail(customerDetailsRequest, "https://shop-api.example/admin/rest/server/").enqueue(object : Callback<LoginResponse> {
                override fun onResponse(call: Call<LoginResponse>, response: Response<LoginResponse>) {
                    val response = response.body() ?: return
                    try {
                        if (isValidResponse(mActivity!!, response, true)) {
                            // A valid response without data ends the callback, leaving
                            // deliveryCharges unchanged.
                            val responseData = response.data ?: return

                            val customer = responseData!!.customer
                            val customerAddressList = responseData!!.customerAddressList
                            SharedPreferenceUtil.setPreference(mActivity!!, SharedPreferenceUtil.isCheckoutEditProfileAddUpdate, false)

                            // Passing the balance through Float normalises its text, for example
                            // "2" is stored as "2.0"; a null or non-numeric balance throws and is
                            // caught below.
                            val userWalletAmount = java.lang.Float.valueOf(customer!!.walletAmount!!).toString()
                            SharedPreferenceUtil.setPreference(mActivity!!, SharedPreferenceUtil.wallet_amount, userWalletAmount)
                            if (customerAddressList != null) {
                                if (customerAddressList.size > 0) {
                                    val table = AddressTable(this@CheckoutActivity_Old)
                                    // Clearing and reinserting keeps the local table equal to the
                                    // server list, so addresses removed on the server do not
                                    // remain on the device.
                                    if (table.selectData().size > 0) {
                                        table.deleteAll()
                                    }
                                    for (i in customerAddressList.indices) {
                                        table.insert(customerAddressList[i])
                                    }

                                    var addressList: ArrayList<CustomerAddress> = ArrayList()
                                    addressList = table.selectData(AddressTable.ID + "=" + DatabaseUtils.sqlEscapeString(addressId.toString()))
                                    // If addressId is not in the new list, the address chosen
                                    // earlier (possibly the empty one from init) stays selected.
                                    if (addressList.size > 0) {
                                        selectedCustomerAddress = addressList[0]
                                    }

                                    // A null deliveryCharges on the address throws here; the catch
                                    // below leaves the field as it was, and the totals are not
                                    // updated.
                                    deliveryCharges = selectedCustomerAddress!!.deliveryCharges!!
                                    val changeOrderDeliveryCharges = findViewById<TextViewPlus>(R.id.tvDeliveryCharges)
                                    changeOrderDeliveryCharges.text = getString(R.string.delivery_charges) + " " + deliveryCharges + " " + getString(R.string.kd)

                                    val charges = java.lang.Float.valueOf(deliveryCharges)!!.toFloat()
                                    findViewById<TextViewPlus>(R.id.txt_Checkout_DeliveryCharges).text = "" + getDecimalFormat(java.lang.Double.valueOf(charges.toDouble()))
                                    // Grand total before discount and wallet, for example 10 + 1 =
                                    // 11; setWalletAmount may then overwrite this text with the
                                    // amount still due after the wallet.
                                    val totalAmount = mTotalCartAmount + deliveryCharges.toFloat()
                                    findViewById<TextViewPlus>(R.id.txt_Checkout_Total).text = "" + getDecimalFormat(java.lang.Double.valueOf(totalAmount.toDouble()))
                                    // Runs after the total is written so that its wallet deduction
                                    // is the last value shown in txt_Checkout_Total.
                                    setWalletAmount(SharedPreferenceUtil.getPreference(mActivity!!, SharedPreferenceUtil.wallet_amount, "0").toFloat())
                                    renderAllAvailableAddresses()

                                }
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }

                override fun onFailure(call: Call<LoginResponse>, t: Throwable) {

                }
            })
        }
    }

    /**
     * Renders the selected address as the only entry of the address group
     */
    private fun renderAllAvailableAddresses() {
        // Shows only the selected address as one card; the container is emptied first so that
        // repeated calls do not stack cards, and a new GRadioGroup is created for that one radio.
        findViewById<RadioGroup>(R.id.rgUserAvailableAddressesListContainerLayout_CheckoutFragment).removeAllViews()
        mGRadioGroup = GRadioGroup()
        val tmpView = mInflator!!.inflate(R.layout.item_useraddress, null, false)
        tmpView.tag = 0
        val tvAddress = tmpView.findViewById(R.id.tvAddress_UserAvailableAddressesListAdapter) as TextView
        val txtAddressTitle = tmpView.findViewById(R.id.txt_Address_Title) as TextView
        val txtCheckoutAddressTitle = tmpView.findViewById(R.id.txt_CheckoutAddress_Title) as TextView
        val rbtnAddressSelectedStatus = tmpView.findViewById(R.id.rbtnAddressSelectedStatus_UserAvailableAddressesListAdapter) as SIRadioButton
        // The radio and text view get id 0, so the card's views are no longer found by their
        // layout ids.
        rbtnAddressSelectedStatus.id = 0
        rbtnAddressSelectedStatus.visibility = View.GONE
        tvAddress.id = 0
        txtAddressTitle.visibility = View.GONE
        txtCheckoutAddressTitle.visibility = View.VISIBLE
        txtCheckoutAddressTitle.text = (if (AppConstants.isEnglishLang) getString(R.string.address) else getString(R.string.address)) + " : "
        txtCheckoutAddressTitle.setTextColor(resources.getColor(R.color.color_red))
        // The line reads area, block, street, then the office when it is not blank or else the
        // building; for example area A, block 2, street 5 and an empty office give "A, <block> 2,
        // <st> 5, <building> 9" using the string-resource labels.
        var strAddress = (if (AppConstants.isEnglishLang) selectedCustomerAddress!!.areaName else selectedCustomerAddress!!.areaNameAr).toString()
        strAddress += (", " + (if (AppConstants.isEnglishLang) getString(R.string.block) else getString(R.string.block))) + " " + selectedCustomerAddress!!.block
        strAddress += (", " + (if (AppConstants.isEnglishLang) getString(R.string.st) else getString(R.string.st))) + " " + selectedCustomerAddress!!.street
        // office!! throws if the address has no office value, including the empty CustomerAddress
        // created in init.
        if (selectedCustomerAddress!!.office!!.trim { it <= ' ' }.isNotEmpty()) {
            strAddress += (", " + (if (AppConstants.isEnglishLang) getString(R.string.house) else getString(R.string.house))) + " " + selectedCustomerAddress!!.office
        } else {
            strAddress += (", " + (if (AppConstants.isEnglishLang) getString(R.string.building) else getString(R.string.building))) + " " + selectedCustomerAddress!!.building
        }


        tvAddress.text = strAddress

        mGRadioGroup!!.addRadioButton(rbtnAddressSelectedStatus)
        tvAddress.setTextColor(resources.getColor(R.color.color_purple))


        // After returning from profile editing, the radio is checked only when the last-selected
        // address preference is 0; in every other case it is checked at once.
        if (SharedPreferenceUtil.getPreference(mActivity!!, SharedPreferenceUtil.SP_BackFromEditProfileToCheckout, false)) {
            if (SharedPreferenceUtil.getPreference(mActivity!!, SharedPreferenceUtil.SP_LastSelectedAddressId, 0) == 0) {
                rbtnAddressSelectedStatus.isChecked = true
                mGRadioGroup!!.selectAddress(rbtnAddressSelectedStatus)
            }
        } else {
            rbtnAddressSelectedStatus.isChecked = true
            mGRadioGroup!!.selectAddress(rbtnAddressSelectedStatus)
        }

        findViewById<RadioGroup>(R.id.rgUserAvailableAddressesListContainerLayout_CheckoutFragment).addView(tmpView)
    }


    /**
     * A positive balance shows the wallet controls. If the wallet is chosen and offered, a balance
     * larger than the grand total shows the grand total as the deduction and "0.000" as the total
     * due; otherwise the balance is deducted. Example: grand total 11 and balance 4 show a
     * deduction of 4 and 7 due; a balance of 15 shows a deduction of 11 and 0.000. A zero or
     * negative balance hides the wallet controls.
     */
    private fun setWalletAmount(mUserWalletTotalAmount: Float) {
        try {
            setLog("Set wallet amount : $mUserWalletTotalAmount")
            if (mUserWalletTotalAmount > 0) {
                // Throws while deliveryCharges is still empty, as on the first init before
                // customer details arrive; the catch below only logs it, so no total or wallet
                // views change.
                val grandTotal = (mTotalCartAmount + deliveryCharges.toFloat())
                if (findViewById<SIRadioButton>(R.id.rbt_Checkout_Yes).isChecked && TextUtils.equals(showWalletCard, "1")) {
                    if (mUserWalletTotalAmount > grandTotal) {
                        findViewById<TextViewPlus>(R.id.txt_Checkout_WalletAmount).text = "-" + getDecimalFormat(java.lang.Double.valueOf(grandTotal.toDouble()))
                        findViewById<TextViewPlus>(R.id.txt_Checkout_Total).text = "0.000"
                    } else {
                        findViewById<TextViewPlus>(R.id.txt_Checkout_WalletAmount).text = "-" + getDecimalFormat(java.lang.Double.valueOf(mUserWalletTotalAmount.toDouble()))
                        findViewById<TextViewPlus>(R.id.txt_Checkout_Total).text = getDecimalFormat(java.lang.Double.valueOf((grandTotal - mUserWalletTotalAmount).toDouble()))
                    }
                } else {
                    // With the wallet not chosen or not offered, nothing is deducted and the full
                    // grand total is shown.
                    findViewById<TextViewPlus>(R.id.txt_Checkout_WalletAmount).text = "0.000"
                    findViewById<TextViewPlus>(R.id.txt_Checkout_Total).text = getDecimalFormat(java.lang.Double.valueOf(grandTotal.toDouble()))
                }
                findViewById<TextViewPlus>(R.id.txt_Checkout_WalletAmount).visibility = View.VISIBLE
                findViewById<TextViewPlus>(R.id.txt_Checkout_WalletLabel).visibility = View.VISIBLE
                val rbWallet = findViewById<LinearLayout>(R.id.ll_Checkout_WalletSelectionView)
                rbWallet.visibility = View.VISIBLE
                findViewById<TextViewPlus>(R.id.txt_AddToWallet).visibility = View.GONE
                // Shows the full stored balance, whatever part of it was applied to the order.
                findViewById<TextViewPlus>(R.id.SIWalletPrice).text = "${getDecimalFormat(mUserWalletTotalAmount.toDouble())} KD"

            } else {
                findViewById<TextViewPlus>(R.id.SIWalletPrice).text = "0.000 KD"
                findViewById<TextViewPlus>(R.id.txt_Checkout_WalletAmount).visibility = View.GONE
                findViewById<TextViewPlus>(R.id.txt_Checkout_WalletLabel).visibility = View.GONE
                // INVISIBLE keeps the space of the wallet row and radio in the layout, whereas the
                // "0" flag below uses GONE.
                findViewById<LinearLayout>(R.id.ll_Checkout_Wallet).visibility = View.INVISIBLE
                val rbWallet = findViewById<LinearLayout>(R.id.ll_Checkout_WalletSelectionView)
                rbWallet.visibility = View.INVISIBLE
                findViewById<TextViewPlus>(R.id.txt_AddToWallet).visibility = View.GONE
                findViewById<SIRadioButton>(R.id.rbtnWallet_CheckoutFragment).visibility = View.INVISIBLE
            }

            // A server flag of "0" hides the wallet views even when the balance is positive,
            // overriding the visibility set above.
            if (TextUtils.equals(showWalletCard, "0")) {
                val txtWalletPriceTxt = findViewById<TextViewPlus>(R.id.txt_Checkout_WalletAmount)
                txtWalletPriceTxt.visibility = View.GONE
                val txtWalletLabelTxt = findViewById<TextViewPlus>(R.id.txt_Checkout_WalletLabel)
                txtWalletLabelTxt.visibility = View.GONE
                val llCheckoutWalletBalance = findViewById<LinearLayout>(R.id.ll_Checkout_WalletBalanceView)
                llCheckoutWalletBalance.visibility = View.GONE
                val txtAddToWalletTxt = findViewById<TextViewPlus>(R.id.txt_AddToWallet)
                txtAddToWalletTxt.visibility = View.GONE
                val rbWallet = findViewById<LinearLayout>(R.id.ll_Checkout_WalletSelectionView)
                rbWallet.visibility = View.GONE
            }
        } catch (e: Exception) {
            e.printStackTrace()
            setLog("error while wallet amount")
        }

    }

}
