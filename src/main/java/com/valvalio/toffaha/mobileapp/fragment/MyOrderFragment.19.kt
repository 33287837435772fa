package com.valvalio.toffaha.mobileapp.fragment

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.provider.Settings
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import com.valvalio.toffaha.mobileapp.BaseActivity
import com.valvalio.toffaha.mobileapp.R
import com.valvalio.toffaha.mobileapp.activity.CardPaymentWebviewActivity
import com.valvalio.toffaha.mobileapp.activity.KnetPaymentWebviewActivity
import com.valvalio.toffaha.mobileapp.custom.EditTextPlus
import com.valvalio.toffaha.mobileapp.custom.TextViewPlus
import com.valvalio.toffaha.mobileapp.customDialog.PaymentMethodSelectionDialog
import com.valvalio.toffaha.mobileapp.interfaces.OnDialogClickResponse
import com.valvalio.toffaha.mobileapp.model.login.CustomerAddress
import com.valvalio.toffaha.mobileapp.model.login.LoginData
import com.valvalio.toffaha.mobileapp.model.promocode.PromoCode
import com.valvalio.toffaha.mobileapp.model.timeslot.TimeSlotOrderSlot
import com.valvalio.toffaha.mobileapp.util.AppConstants
import com.valvalio.toffaha.mobileapp.util.DateTime
import com.valvalio.toffaha.mobileapp.util.SharedPreferenceUtil
import java.util.Locale

// Part of the MyOrderFragment class: the payment method chooser and the order checkout flow,
// which validates the amounts and builds the payment URL for card, KNET or wallet payments.
// Members declared in other parts of the class and used here:
// fun getEncodedString(text: String): String
// fun releaseSlotForExpressDelivery(isNormal: Boolean)
// fun getUserObject(mContext: Context): LoginData
// internal fun confirmOrderProcess(isProgressDialog: Boolean)
// inner class PaymentMethodSelectionDialogRequst : PaymentMethodSelectionDialog.OnDialogItemClickListener
class MyOrderFragment : BaseFragment(), View.OnClickListener,
    OnDialogClickResponse {

    private var mActivity: Activity? = null
    private var login: LoginData? = null
    /**
     * PICKUP_SELECTED is compared with PICKUP_SELECTED_DELIVERY_OPTION to tell pickup apart from
     * delivery when slot fields are written.
     */
    private var PICKUP_SELECTED = 2
    private var PICKUP_SELECTED_DELIVERY_OPTION = 0

    private var savedddressId: String? = null
    private var cart_discount: String = "0"
    private var paymentMethodSelectionDialog: PaymentMethodSelectionDialog? = null

    private var isCreditCardShow = false
    private var isKnetShow = false

    /**
     * This is public and is read by setOrderFromCheckout to pick the payment branch and the URL
     * endpoint.
     */
    var strCurrentPaymentMethod = BaseActivity.PAY_METHOD_NONE

    private var floatWalletAmount: Float = 0.0f
    private var floatRemainingAmount: Float = 0.0f
    var mTotalCartAmount: Float = 0.0f
    /**
     * This is kept as a string and parsed with toFloat() wherever it is used, so it must always
     * hold a numeric value.
     */
    private var deliveryCharges = "0"

    private var isExpressDelivery = false

    private var selectedPromoCode: PromoCode? = null
    private var selectedTimeSlot: TimeSlotOrderSlot? = null
    private var selectedCustomerAddress: CustomerAddress? = null


    fun showPaymentMethodSelectionDialog() {

        // The cash option is offered only while the ll_Checkout_Cash row is visible. The
        // fragment's view and mActivity must both be non-null here.
        paymentMethodSelectionDialog = PaymentMethodSelectionDialog(mActivity!!, view!!.findViewById<LinearLayout>(R.id.ll_Checkout_Cash).visibility == View.VISIBLE, PaymentMethodSelectionDialogRequst(), isKnetShow, isCreditCardShow)
        paymentMethodSelectionDialog!!.show()
    }

    internal fun setOrderFromCheckout(isProgressDialog: Boolean){
        var totalAmount = 0.0f;

        BaseActivity.setLog("strCurrentPaymentMethod : " + strCurrentPaymentMethod)



        // A checkout total equal to cart_discount_default_value sends the order through the wallet
        // path without asking for a card or KNET. cart_discount_default_value is lateinit, so it
        // must be assigned before this runs or Kotlin throws UninitializedPropertyAccessException.
        if(TextUtils.equals(view!!.findViewById<TextViewPlus>(R.id.txt_Checkout_Total)!!.text.toString().trim(), cart_discount_default_value)){

            // minimumOrder is parsed with toFloat(), so a non-numeric value throws
            // NumberFormatException. selectedCustomerAddress must already be set, or the !!
            // throws.
            val min_order_amount = selectedCustomerAddress!!.minimumOrder.toFloat()
            val min_amount = BaseActivity.getDecimalFormat(min_order_amount)

            // Only a cart total strictly below the minimum is refused. A total exactly equal to
            // the minimum goes through.
            if (mTotalCartAmount < min_order_amount) {
                // The shown total is reset to the plain cart amount, so the screen matches the
                // figure quoted in the alert.
                view!!.findViewById<TextViewPlus>(R.id.txt_Checkout_Total)!!.setText("" + BaseActivity.getDecimalFormat(mTotalCartAmount.toFloat()))
                // The progress dialog is closed after 500 ms on the main thread, not at once.
                Handler().postDelayed({ dismissDialog() }, 500)
                val msg = getString(R.string.you_must_have)+" "+min_amount+" "+getString(R.string.kd)+" " + getString(R.string.to_place_order)+" "+BaseActivity.getDecimalFormat(mTotalCartAmount.toFloat())+" "+getString(R.string.kd)

                /**
                 * Alert Dialog Code Here
                 */
                val dialog = Dialog(mActivity!!)
                // requestWindowFeature has to be called before setContentView, or Android throws
                // AndroidRuntimeException.
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                dialog.setContentView(R.layout.layout_dialog_alert)
                dialog.setCancelable(true)
                dialog.setCanceledOnTouchOutside(true)
                val param: WindowManager.LayoutParams
                val lWindow = dialog.window!!
                // The animation style is set on the window's live attributes. Those attributes are
                // copied into param below, so the style is kept.
                lWindow.getAttributes().windowAnimations = R.style.AnimationOutIn
                val win = lWindow
                win.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                param = WindowManager.LayoutParams()
                // param starts as a copy of the current attributes, so only width and height
                // change here and the animation survives.
                param.copyFrom(dialog.window!!.getAttributes())
                param.width = WindowManager.LayoutParams.MATCH_PARENT
                param.height = WindowManager.LayoutParams.WRAP_CONTENT
                lWindow.setGravity(Gravity.CENTER)
                lWindow.setAttributes(param)

                val txtMessage = dialog.findViewById(R.id.tvAlertMessage_AlertDialog) as TextView
                val tvBlock = dialog.findViewById(R.id.tvBlock) as TextView
                val linearLayout2 = dialog.findViewById(R.id.linearLayout2) as LinearLayout
                // The two-button row is hidden and the single tvBlock button is shown, which makes
                // this a one-button alert.
                linearLayout2.visibility = View.GONE
                tvBlock.visibility = View.VISIBLE

                txtMessage.text = msg
                tvBlock.setOnClickListener { dialog.dismiss() }
                dialog.show()

            } else {
            // The method is switched to wallet before confirmOrderProcess runs, so that call sees
            // PAY_METHOD_WALLET as the current method.
            strCurrentPaymentMethod = BaseActivity.PAY_METHOD_WALLET
            confirmOrderProcess(isProgressDialog)
            }

        }else{

                // The KNET and AMEX families, with or without wallet, share this branch and the
                // URL build below. Only the base URL differs between them.
                if (strCurrentPaymentMethod.equals(BaseActivity.PAY_METHOD_KNET, true)
                        || strCurrentPaymentMethod.equals(BaseActivity.PAY_METHOD_AMEX, true)
                        || strCurrentPaymentMethod.equals(BaseActivity.PAY_METHOD_WALLETANDAMEX, true)
                        || strCurrentPaymentMethod.equals(BaseActivity.PAY_METHOD_WALLETANDKNET, true)) {

                    val min_order_amount = selectedCustomerAddress!!.minimumOrder.toFloat()
                    val min_amount = BaseActivity.getDecimalFormat(min_order_amount)
                    BaseActivity.setLog("2. totalAmount " + mTotalCartAmount + " <= " + min_order_amount)

                    if (mTotalCartAmount < min_order_amount) {

                        view!!.findViewById<TextViewPlus>(R.id.txt_Checkout_Total).setText("" + BaseActivity.getDecimalFormat(mTotalCartAmount.toFloat()))
                        Handler().postDelayed({ dismissDialog() }, 500)
                        val msg = getString(R.string.you_must_have) + " " + min_amount + " " + getString(R.string.kd) + " " + getString(R.string.to_place_order) + " " + BaseActivity.getDecimalFormat(mTotalCartAmount.toFloat()) + " " + getString(R.string.kd)

                        /**
                         * Alert Dialog Code Here
                         */
                        val dialog = Dialog(mActivity!!)
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                        dialog.setContentView(R.layout.layout_dialog_alert)
                        dialog.setCancelable(true)
                        dialog.setCanceledOnTouchOutside(true)
                        val param: WindowManager.LayoutParams
                        val lWindow = dialog.window!!
                        lWindow.getAttributes().windowAnimations = R.style.AnimationOutIn
                        val win = lWindow
                        win.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                        param = WindowManager.LayoutParams()
                        param.copyFrom(dialog.window!!.getAttributes())
                        param.width = WindowManager.LayoutParams.MATCH_PARENT
                        param.height = WindowManager.LayoutParams.WRAP_CONTENT
                        lWindow.setGravity(Gravity.CENTER)
                        lWindow.setAttributes(param)

                        val txtMessage = dialog.findViewById(R.id.tvAlertMessage_AlertDialog) as TextView
                        val tvBlock = dialog.findViewById(R.id.tvBlock) as TextView
                        val linearLayout2 = dialog.findViewById(R.id.linearLayout2) as LinearLayout
                        linearLayout2.visibility = View.GONE
                        tvBlock.visibility = View.VISIBLE

                        txtMessage.text = msg
                        tvBlock.setOnClickListener { dialog.dismiss() }
                        dialog.show()

                    } else {
                        if (strCurrentPaymentMethod.equals(BaseActivity.PAY_METHOD_WALLETANDKNET, true) || strCurrentPaymentMethod.equals(BaseActivity.PAY_METHOD_WALLETANDAMEX, true)) {
                            // The wallet balance is read from preferences as a string and parsed
                            // with toFloat(). The default "0" means no stored balance counts as
                            // zero.
                            floatWalletAmount = SharedPreferenceUtil.getPreference(mActivity!!, AppConstants.WS_REQUEST_PARAM_WALLETAMOUNT, "0").toFloat()
                            floatRemainingAmount = 0.0f
                            // Remaining amount = delivery + cart - wallet - discount. For example,
                            // 1.000 + 10.000 - 3.000 - 2.000 = 6.000. deliveryCharges and
                            // cart_discount are strings, so each must parse as a float.
                            floatRemainingAmount = deliveryCharges.toFloat() + mTotalCartAmount - floatWalletAmount - cart_discount.toFloat()
                            // totalAmount is the cart amount alone, without delivery or discount.
                            // The amount actually due is carried in floatRemainingAmount.
                            totalAmount = mTotalCartAmount
                        } else {
                            totalAmount = mTotalCartAmount
                            floatWalletAmount = 0.0f
                            floatRemainingAmount = 0.0f
                            // Without wallet, remaining = delivery + cart - discount. For example,
                            // 1.000 + 10.000 - 2.000 = 9.000.
                            floatRemainingAmount = deliveryCharges.toFloat() + mTotalCartAmount - cart_discount.toFloat()
                        }

                        // Only two languages are sent: "en" when AppConstants.isEnglishLang is
                        // true, and "ar" in every other case.
                        var language = if (AppConstants.isEnglishLang) "en" else "ar"
                        // Amounts are formatted with the English-value helper, which keeps the
                        // URL's digits consistent whatever the UI locale is.
                        val total_payment_amount = BaseActivity.getEnglishValueStringFormat(totalAmount)

                        var apiUrl = StringBuilder()

                        // AMEX and wallet-plus-AMEX go to the AMEX endpoint. Every other method in
                        // this branch, KNET and wallet-plus-KNET, goes to the KNET endpoint.
                        if (strCurrentPaymentMethod.equals(BaseActivity.PAY_METHOD_WALLETANDAMEX, true) || strCurrentPaymentMethod.equals(BaseActivity.PAY_METHOD_AMEX, true))
                            apiUrl.append( AppConstants.AMEX_URL_LIVE)
                        else
                            apiUrl.append( AppConstants.KNET_URL_LIVE)

                        // "customer_id=" is appended straight after the base URL with no
                        // separator, so each base URL constant must already end where query
                        // parameters begin.
                        apiUrl.append("customer_id=").append(SharedPreferenceUtil.getPreference(mActivity!!, "UserId", ""))
                        apiUrl.append("&device_type=").append("2")
                        apiUrl.append("&device_id=").append(BaseActivity.getSecureId(mActivity!!))
                        // savedddressId is appended as it stands, so a null here becomes the text
                        // "null" in the URL.
                        apiUrl.append("&address_id=").append(savedddressId)
                        apiUrl.append("&payment_method=").append(strCurrentPaymentMethod)
                        apiUrl.append("&total_amount=").append(total_payment_amount)
                        apiUrl.append("&remaining_amount=").append(BaseActivity.getEnglishValueStringFormat(floatRemainingAmount))
                        apiUrl.append("&wallet_amount=").append(BaseActivity.getEnglishValueStringFormat(floatWalletAmount))
                        apiUrl.append("&delivery_charges=").append(BaseActivity.getEnglishValueStringFormat(deliveryCharges.toFloat()))


                        // A slot is sent only when one with a non-empty id is chosen and express
                        // delivery is off. In every other case all four slot fields go out empty.
                        if (selectedTimeSlot != null && selectedTimeSlot!!.id != null && selectedTimeSlot!!.id!!.length > 0 && !isExpressDelivery) {
                            // For pickup, the slot goes in the pickup fields and the delivery
                            // fields stay empty. Otherwise the slot goes in the delivery fields.
                            if (PICKUP_SELECTED_DELIVERY_OPTION == PICKUP_SELECTED) {
                                apiUrl.append("&order_slot_id=").append("")
                                apiUrl.append("&slot_delivery_date=").append("")
                                apiUrl.append("&pickup_order_slot_id=").append(selectedTimeSlot!!.id)
                                apiUrl.append("&slot_pickup_date=").append(selectedTimeSlot!!.date)
                            } else {
                                apiUrl.append("&order_slot_id=").append(selectedTimeSlot!!.id)
                                apiUrl.append("&slot_delivery_date=").append(selectedTimeSlot!!.date)
                                apiUrl.append("&pickup_order_slot_id=").append("")
                                apiUrl.append("&slot_pickup_date=").append("")
                            }
                        } else {
                            apiUrl.append("&order_slot_id=").append("")
                            apiUrl.append("&slot_delivery_date=").append("")
                            apiUrl.append("&pickup_order_slot_id=").append("")
                            apiUrl.append("&slot_pickup_date=").append("")
                            // With no usable slot, or with express delivery,
                            // releaseSlotForExpressDelivery(false) is called after the empty slot
                            // fields are written.
                            releaseSlotForExpressDelivery(false)
                        }

                        // An empty promo_code_id is still sent when no promo is chosen, so the
                        // parameter is always present.
                        if (selectedPromoCode != null && selectedPromoCode!!.id != null && selectedPromoCode!!.id!!.length > 0) {
                            apiUrl.append("&promo_code_id=").append(selectedPromoCode!!.id)
                        } else {
                            apiUrl.append("&promo_code_id=").append("")
                        }
                        apiUrl.append("&cart_discount=").append(BaseActivity.getEnglishValueStringFormat(cart_discount.toFloat()))
                        apiUrl.append("&express_delivery=")
                        if (isExpressDelivery)
                            apiUrl.append("1")
                        else
                            apiUrl.append("0")
                        // getUserObject must return a customer, or the !! throws before the
                        // activity starts.
                        apiUrl.append("&mobile=").append(getUserObject(mActivity!!).customer!!.mobilePhone)
                        apiUrl.append("&language=").append(language)
                        // Only the comment goes through getEncodedString. Every other value is
                        // appended to the URL without encoding.
                        apiUrl.append("&").append(AppConstants.WS_REQUEST_PARAM_COMMENT).append("=").append(getEncodedString(BaseActivity.getEditTextValue(view!!.findViewById<EditTextPlus>(R.id.edtComment)!!)))

                        // The progress dialog is closed before the payment screen is launched.
                        dialogClosedWithDelay()
                        var intent = Intent(mActivity!!, KnetPaymentWebviewActivity::class.java)
                        // The URL travels under the "KNET_URL" extra key. The card branch below
                        // uses the same key for its own URL.
                        intent.putExtra("KNET_URL", apiUrl.toString())
                        intent.putExtra("date_time", DateTime.getDate().toString())
                        // The TOTALAMOUNT extra carries the remaining amount, not totalAmount.
                        intent.putExtra(AppConstants.WS_REQUEST_PARAM_TOTALAMOUNT, floatRemainingAmount.toString())
                        startActivity(intent)
                        // setActivityCalled runs after startActivity, marking that a payment
                        // screen has been opened.
                        BaseActivity.setActivityCalled()
                    }

                } else if (strCurrentPaymentMethod.equals(BaseActivity.PAY_METHOD_CC, true) || strCurrentPaymentMethod.equals(BaseActivity.PAY_METHOD_WALLETANDCC, true)) {

                    // The card branch repeats the same minimum-order check as the KNET and AMEX
                    // branch.
                    val min_order_amount = selectedCustomerAddress!!.minimumOrder.toFloat()
                    val min_amount = BaseActivity.getDecimalFormat(min_order_amount)
                    BaseActivity.setLog("3. totalAmount " + mTotalCartAmount + " <= " + min_order_amount)


                    if (mTotalCartAmount < min_order_amount) {
                        view!!.findViewById<TextViewPlus>(R.id.txt_Checkout_Total).setText("" + BaseActivity.getDecimalFormat(mTotalCartAmount.toFloat()))
                        Handler().postDelayed({ dismissDialog() }, 500)
                        val msg = getString(R.string.you_must_have) + " " + min_amount + " " + getString(R.string.kd) + " " + getString(R.string.to_place_order) + " " + BaseActivity.getDecimalFormat(mTotalCartAmount.toFloat()) + " " + getString(R.string.kd)

                        /**
                         * Alert Dialog Code Here
                         */
                        val dialog = Dialog(mActivity!!)
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                        dialog.setContentView(R.layout.layout_dialog_alert)
                        dialog.setCancelable(true)
                        dialog.setCanceledOnTouchOutside(true)
                        val param: WindowManager.LayoutParams
                        val lWindow = dialog.window!!
                        lWindow.getAttributes().windowAnimations = R.style.AnimationOutIn
                        val win = lWindow
                        win.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                        param = WindowManager.LayoutParams()
                        param.copyFrom(dialog.window!!.getAttributes())
                        param.width = WindowManager.LayoutParams.MATCH_PARENT
                        param.height = WindowManager.LayoutParams.WRAP_CONTENT
                        lWindow.setGravity(Gravity.CENTER)
                        lWindow.setAttributes(param)

                        val txtMessage = dialog.findViewById(R.id.tvAlertMessage_AlertDialog) as TextView
                        val tvBlock = dialog.findViewById(R.id.tvBlock) as TextView
                        val linearLayout2 = dialog.findViewById(R.id.linearLayout2) as LinearLayout
                        linearLayout2.visibility = View.GONE
                        tvBlock.visibility = View.VISIBLE

                        txtMessage.text = msg
                        tvBlock.setOnClickListener { dialog.dismiss() }
                        dialog.show()

                    } else {
                        // Plain card payment sets the wallet share to zero, so remaining =
                        // delivery + cart - discount.
                        if (strCurrentPaymentMethod.equals(BaseActivity.PAY_METHOD_CC, true)) {
                            floatRemainingAmount = 0.0f
                            floatWalletAmount = 0.0f
                            totalAmount = mTotalCartAmount
                            floatRemainingAmount = deliveryCharges.toFloat() + mTotalCartAmount - cart_discount.toFloat()
                        } else if (strCurrentPaymentMethod.equals(BaseActivity.PAY_METHOD_WALLETANDCC, true)) {
                            floatWalletAmount = SharedPreferenceUtil.getPreference(mActivity!!, AppConstants.WS_REQUEST_PARAM_WALLETAMOUNT, "0").toFloat()
                            floatRemainingAmount = 0.0f
                            totalAmount = mTotalCartAmount
                            floatRemainingAmount = deliveryCharges.toFloat() + mTotalCartAmount - floatWalletAmount - cart_discount.toFloat()
                        }

                        var language = if (AppConstants.isEnglishLang) "en" else "ar"
                        val apiUrl = StringBuilder()

                        // Card payments always use CARD_URL_LIVE, whichever wallet variant is
                        // chosen.
                        apiUrl.append(AppConstants.CARD_URL_LIVE)
                        apiUrl.append("customer_id=").append(SharedPreferenceUtil.getPreference(mActivity!!, "UserId", ""))
                        apiUrl.append("&device_type=").append("2")
                        // The receipt email comes from login, which must be set, with a customer,
                        // before this runs.
                        apiUrl.append("&customer_receipt_email=").append(login!!.customer!!.email)
                        // This branch reads ANDROID_ID straight from Settings.Secure. The KNET
                        // branch uses BaseActivity.getSecureId instead.
                        apiUrl.append("&device_id=").append(Settings.Secure.getString(mActivity!!.contentResolver, Settings.Secure.ANDROID_ID))
                        apiUrl.append("&address_id=").append(savedddressId)
                        // The currency is fixed to KWD.
                        apiUrl.append("&order_currency=KWD")
                        apiUrl.append("&payment_method=").append(strCurrentPaymentMethod)
                        // The card endpoint takes the cart amount as order_amount. The KNET
                        // endpoint takes the same value as total_amount.
                        apiUrl.append("&order_amount=").append(BaseActivity.getEnglishValueStringFormat(totalAmount))
                        apiUrl.append("&remaining_amount=").append(BaseActivity.getEnglishValueStringFormat(floatRemainingAmount))
                        apiUrl.append("&wallet_amount=").append(BaseActivity.getEnglishValueStringFormat(floatWalletAmount))

                        apiUrl.append("&delivery_charges=").append(BaseActivity.getEnglishValueStringFormat(deliveryCharges.toFloat()))

                        if (selectedTimeSlot != null && selectedTimeSlot!!.id != null && selectedTimeSlot!!.id!!.length > 0 && !isExpressDelivery) {
                            if (PICKUP_SELECTED_DELIVERY_OPTION == PICKUP_SELECTED) {
                                apiUrl.append("&order_slot_id=").append("")
                                apiUrl.append("&slot_delivery_date=").append("")
                                apiUrl.append("&pickup_order_slot_id=").append(selectedTimeSlot!!.id)
                                apiUrl.append("&slot_pickup_date=").append(selectedTimeSlot!!.date)
                            } else {
                                apiUrl.append("&order_slot_id=").append(selectedTimeSlot!!.id)
                                apiUrl.append("&slot_delivery_date=").append(selectedTimeSlot!!.date)
                                apiUrl.append("&pickup_order_slot_id=").append("")
                                apiUrl.append("&slot_pickup_date=").append("")
                            }
                        } else {
                            // Here the slot is released before the empty slot fields are appended.
                            // The KNET branch does the same in the other order.
                            releaseSlotForExpressDelivery(false)
                            apiUrl.append("&order_slot_id=").append("")
                            apiUrl.append("&slot_delivery_date=").append("")
                            apiUrl.append("&pickup_order_slot_id=").append("")
                            apiUrl.append("&slot_pickup_date=").append("")
                        }

                        if (selectedPromoCode != null && selectedPromoCode!!.id != null && selectedPromoCode!!.id!!.length > 0) {
                            apiUrl.append("&promo_code_id=").append(selectedPromoCode!!.id)
                        } else {
                            apiUrl.append("&promo_code_id=").append("")
                        }
                        apiUrl.append("&cart_discount=").append(BaseActivity.getEnglishValueStringFormat(cart_discount.toFloat()))
                        apiUrl.append("&language=").append(language)
                        apiUrl.append("&express_delivery=")
                        if (isExpressDelivery)
                            apiUrl.append("1")
                        else
                            apiUrl.append("0")
                        apiUrl.append("&").append(AppConstants.WS_REQUEST_PARAM_COMMENT).append("=").append(getEncodedString(BaseActivity.getEditTextValue(view!!.findViewById<EditTextPlus>(R.id.edtComment)!!)))

                        BaseActivity.setLog("CARD_URL_LIVE : " + apiUrl)
                        dialogClosedWithDelay()

                        var intent = Intent(mActivity!!, CardPaymentWebviewActivity::class.java)
                        intent.putExtra("KNET_URL", apiUrl.toString())


                        intent.putExtra("date_time", DateTime.getDate().toString())


                        // walletAmount is read again here but is not passed on. Only
                        // floatRemainingAmount reaches the intent.
                        val walletAmount = SharedPreferenceUtil.getPreference(mActivity!!, AppConstants.WS_REQUEST_PARAM_WALLETAMOUNT, "0")
                        var remaining_amount = 0.0f


                        remaining_amount = floatRemainingAmount;

                        intent.putExtra(AppConstants.WS_REQUEST_PARAM_TOTALAMOUNT, remaining_amount.toString())
                        startActivity(intent)
                        BaseActivity.setActivityCalled()
                    }

                } else {
                    // Methods outside the KNET, AMEX and card groups use a minimum of 0.00,
                    // formatted with Locale.ENGLISH.
                    val min_amount = String.format(Locale.ENGLISH, "%.2f", 0.0f)
                    BaseActivity.setLog("4. totalAmount " + mTotalCartAmount + " <= " + 0.0f)


                    // Only a negative cart total is refused here. Zero and every positive amount
                    // go straight to confirmOrderProcess.
                    if (mTotalCartAmount < 0.0f) {
                        view!!.findViewById<TextViewPlus>(R.id.txt_Checkout_Total).setText("" + BaseActivity.getDecimalFormat(mTotalCartAmount.toFloat()))
                        Handler().postDelayed({ dismissDialog() }, 500)
                        var msg = getString(R.string.you_must_have) + " " + min_amount + " " + getString(R.string.kd) + " " + getString(R.string.to_place_order) + " " + BaseActivity.getDecimalFormat(mTotalCartAmount.toFloat()) + " " + getString(R.string.kd)

                        /**
                         * Alert Dialog Code Here
                         */
                        val dialog = Dialog(mActivity!!)
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                        dialog.setContentView(R.layout.layout_dialog_alert)
                        dialog.setCancelable(true)
                        dialog.setCanceledOnTouchOutside(true)
                        val param: WindowManager.LayoutParams
                        val lWindow = dialog.window!!
                        lWindow.getAttributes().windowAnimations = R.style.AnimationOutIn
                        val win = lWindow
                        win.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                        param = WindowManager.LayoutParams()
                        param.copyFrom(dialog.window!!.getAttributes())
                        param.width = WindowManager.LayoutParams.MATCH_PARENT
                        param.height = WindowManager.LayoutParams.WRAP_CONTENT
                        lWindow.setGravity(Gravity.CENTER)
                        lWindow.setAttributes(param)

                        val txtMessage = dialog.findViewById(R.id.tvAlertMessage_AlertDialog) as TextView
                        val tvBlock = dialog.findViewById(R.id.tvBlock) as TextView
                        val linearLayout2 = dialog.findViewById(R.id.linearLayout2) as LinearLayout
                        linearLayout2.visibility = View.GONE
                        tvBlock.visibility = View.VISIBLE

                        txtMessage.text = msg
                        tvBlock.setOnClickListener { dialog.dismiss() }
                        dialog.show()

                    } else {

                        // No payment URL is built for these methods. The order is confirmed
                        // directly.
                        confirmOrderProcess(isProgressDialog);
                    }
                }


        }// end else of if(txt_Checkout_Total.text.toString().trim().equals(cart_discount_default_value)){

    }

    /**
     * This delegates to BaseActivity's shared dialog dismissal. It closes at once, with no delay.
     */
    fun dialogClosedWithDelay() {
        BaseActivity.dismissDialog()
    }


    companion object {
        /**
         * This is shared by every instance of the fragment. It must be assigned before
         * setOrderFromCheckout reads it.
         */
        lateinit var cart_discount_default_value: String

    }



}
