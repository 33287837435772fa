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
import com.valvalio.toffaha.mobileapp.util.AppConstants
import com.valvalio.toffaha.mobileapp.util.DateTime
import com.valvalio.toffaha.mobileapp.util.SharedPreferenceUtil
import java.util.Locale

class MyCartFragment : BaseFragment(), View.OnClickListener {

    var mActivity: Activity? = null
    /**
     * Cart total before delivery and discount. It is the value compared against zero before any
     * payment is started.
     */
    var mTotalCartAmount = 0f
    private val txt_Checkout_Total: TextViewPlus?
        get() = view!!.findViewById(R.id.txt_Checkout_Total)
    /**
     * Held as text and parsed with toFloat at each use, so it must always hold a numeric string.
     */
    var cart_discount = "0"
    private var deliveryCharges = "0"
    /**
     * Payment method code as a string. "2"/"4" go to KNET, "6"/"7" go to card, "3" is set by the
     * checkout-total match, and anything else confirms directly.
     */
    var strCurrentPaymentMethod = "0"
    private var floatWalletAmount = 0.0f
    private var floatRemainingAmount = 0.0f

    companion object {
        lateinit var cart_discount_default_value: String
    }

    /**
     * Chooses the checkout path from the shown total and strCurrentPaymentMethod. A non-positive
     * cart total shows an alert instead of placing the order.
     */
    fun setOrderFromCheckout(isProgressDialog: Boolean) {

        BaseActivity.setLog("strCurrentPaymentMethod : $strCurrentPaymentMethod")

        when {

            // This check runs before the payment-method checks, so when the shown total equals
            // cart_discount_default_value the method is forced to "3" whatever was selected.
            // Reading cart_discount_default_value before it is assigned throws
            // UninitializedPropertyAccessException.
            TextUtils.equals(txt_Checkout_Total!!.text.toString().trim { it <= ' ' }, cart_discount_default_value) -> {

                val minimumOrderValue = BaseActivity.getDecimalFormat(0f)

                // The minimum order value is 0, so the alert appears only for a zero or negative
                // total. Any positive total proceeds to the order.
                if (mTotalCartAmount <= 0f) {

                    txt_Checkout_Total!!.text = "" + BaseActivity.getDecimalFormat(java.lang.Float.valueOf(mTotalCartAmount))

                    // The progress dialog is dismissed 500 ms later rather than immediately.
                    // Handler() binds to the calling thread's Looper, so this method must run on a
                    // thread that has one, such as the main thread.
                    Handler().postDelayed({ this.dismissDialog() }, 500)
                    val generateString = getString(R.string.you_must_have) + " " + minimumOrderValue + " " + getString(R.string.kd) + " " + getString(R.string.to_place_order) + " " + BaseActivity.getDecimalFormat(java.lang.Float.valueOf(mTotalCartAmount)).toString() + " " + getString(R.string.kd)

                    val dialog = Dialog(mActivity!!)
                    // FEATURE_NO_TITLE must be requested before setContentView, otherwise Android
                    // throws AndroidRuntimeException.
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                    dialog.setContentView(R.layout.layout_dialog_alert)
                    dialog.setCancelable(true)
                    dialog.setCanceledOnTouchOutside(true)
                    val window = dialog.window
                    window!!.attributes.windowAnimations = R.style.AnimationOutIn
                    dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

                    val layoutParams = WindowManager.LayoutParams()
                    // The current window attributes are copied first so that changing only width
                    // and height keeps the animation style set above.
                    layoutParams.copyFrom(dialog.window!!.attributes)
                    val width = WindowManager.LayoutParams.MATCH_PARENT
                    val height = WindowManager.LayoutParams.WRAP_CONTENT
                    layoutParams.width = width
                    layoutParams.height = height
                    window.setGravity(Gravity.CENTER)
                    window.attributes = layoutParams

                    val tvAlertMessage = dialog.findViewById<TextView>(R.id.tvAlertMessage_AlertDialog)
                    val tvBlock = dialog.findViewById<TextView>(R.id.tvBlock)
                    val linearLayout = dialog.findViewById<LinearLayout>(R.id.linearLayout2)
                    // Hiding linearLayout2 and showing tvBlock turns the shared alert layout into
                    // a single-button message.
                    linearLayout.visibility = View.GONE
                    tvBlock.visibility = View.VISIBLE
                    tvAlertMessage.text = generateString
                    tvBlock.setOnClickListener(CartAlertClickListenerA(dialog))
                    dialog.show()
                } else {
                    strCurrentPaymentMethod = "3"
                    confirmOrderProcess(isProgressDialog)
                }
            }
            // Methods 2 and 4 are paid through KNET; 4 also uses the stored wallet balance
            strCurrentPaymentMethod.equals("2", ignoreCase = true) || strCurrentPaymentMethod.equals("4", ignoreCase = true) -> {

                val minimumOrderValue = BaseActivity.getDecimalFormat(0f)
                BaseActivity.setLog("2. totalAmount " + mTotalCartAmount + " <= " + 0.0f)

                if (mTotalCartAmount <= 0f) {

                    txt_Checkout_Total!!.text = "" + BaseActivity.getDecimalFormat(java.lang.Float.valueOf(mTotalCartAmount))

                    Handler().postDelayed({ this.dismissDialog() }, 500)
                    val generateString = getString(R.string.you_must_have) + " " + minimumOrderValue + " " + getString(R.string.kd) + " " + getString(R.string.to_place_order) + " " + BaseActivity.getDecimalFormat(java.lang.Float.valueOf(mTotalCartAmount)).toString() + " " + getString(R.string.kd)

                    val dialog = Dialog(mActivity!!)
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                    dialog.setContentView(R.layout.layout_dialog_alert)
                    dialog.setCancelable(true)
                    dialog.setCanceledOnTouchOutside(true)
                    val window = dialog.window
                    window!!.attributes.windowAnimations = R.style.AnimationOutIn
                    dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

                    val layoutParams = WindowManager.LayoutParams()
                    layoutParams.copyFrom(dialog.window!!.attributes)
                    val width = WindowManager.LayoutParams.MATCH_PARENT
                    val height = WindowManager.LayoutParams.WRAP_CONTENT
                    layoutParams.width = width
                    layoutParams.height = height
                    window.setGravity(Gravity.CENTER)
                    window.attributes = layoutParams

                    val tvAlertMessage = dialog.findViewById<TextView>(R.id.tvAlertMessage_AlertDialog)
                    val tvBlock = dialog.findViewById<TextView>(R.id.tvBlock)
                    val linearLayout = dialog.findViewById<LinearLayout>(R.id.linearLayout2)
                    linearLayout.visibility = View.GONE
                    tvBlock.visibility = View.VISIBLE
                    tvAlertMessage.text = generateString
                    tvBlock.setOnClickListener(CartAlertClickListenerD(dialog))
                    dialog.show()
                } else {

                    val totalAmount = mTotalCartAmount
                    if (strCurrentPaymentMethod.equals("2", ignoreCase = true)) {
                        // Method "2" resets the wallet amount to 0 so a balance left over from an
                        // earlier method "4" run is not sent in the URL.
                        floatWalletAmount = 0.0f
                        floatRemainingAmount = 0.0f
                        // Remaining amount is delivery plus cart total minus discount. For
                        // example, total 10, delivery 1.5 and discount 2 give 9.5.
                        floatRemainingAmount = deliveryCharges.toFloat() + totalAmount - cart_discount.toFloat()
                    } else if (strCurrentPaymentMethod.equals("4", ignoreCase = true)) {
                        // The stored balance defaults to "0" when missing. A non-numeric stored
                        // value makes the toFloat below throw NumberFormatException.
                        val walletAmount = SharedPreferenceUtil.getPreference(mActivity!!, AppConstants.WS_REQUEST_PARAM_WALLETAMOUNT, "0")
                        floatWalletAmount = 0.0f
                        floatWalletAmount = walletAmount.toFloat()
                        floatRemainingAmount = 0.0f
                        // The wallet balance is subtracted on top of the discount, and the result
                        // is not clamped. Total 10, delivery 1.5, discount 2 and wallet 3 give
                        // 6.5, but a wallet of 12 gives -2.5.
                        floatRemainingAmount = deliveryCharges.toFloat() + totalAmount - floatWalletAmount - cart_discount.toFloat()
                    }

                    val language = if (AppConstants.isEnglishLang()) "en" else "ar"
                    val totalAmountText = BaseActivity.getEnglishValueStringFormat(totalAmount)
                    // total_amount carries the cart total alone. Delivery, discount and wallet
                    // travel as separate parameters, and the server gets remaining_amount already
                    // computed.
                    val knetUrl = AppConstants.KNET_URL_LIVE + "customer_id=" + SharedPreferenceUtil.getPreference(mActivity!!, "UserId", "") + "&device_type=2&device_id=" + BaseActivity.getSecureId(mActivity!!) + "&address_id=0&payment_method=" + strCurrentPaymentMethod + "&total_amount=" + totalAmountText + "&remaining_amount=" + BaseActivity.getEnglishValueStringFormat(floatRemainingAmount) + "&wallet_amount=" + BaseActivity.getEnglishValueStringFormat(floatWalletAmount) + "&delivery_charges=" + BaseActivity.getEnglishValueStringFormat(deliveryCharges.toFloat()) + "&cart_discount=" + BaseActivity.getEnglishValueStringFormat(cart_discount.toFloat()) + "&language=" + language + "&" + AppConstants.WS_REQUEST_PARAM_COMMENT + "=" + getEncodedString(BaseActivity.getEditTextValue(view!!.findViewById<EditTextPlus>(R.id.edtComment)!!))

                    val intent = Intent(mActivity!!, KnetPaymentWebviewActivity::class.java)
                    intent.putExtra("KNET_URL", knetUrl)
                    intent.putExtra("date_time", DateTime.getDate().toString())
                    // This value is rebuilt from the formatted text and adds delivery but not the
                    // discount or wallet. A total of 10 with delivery 1.5 gives 11.5, even when
                    // remaining_amount is lower.
                    val totalWithDelivery = totalAmountText.toFloat() + deliveryCharges.toFloat()
                    intent.putExtra(AppConstants.WS_REQUEST_PARAM_TOTALAMOUNT, totalWithDelivery.toString())
                    startActivity(intent)
                    // Called right after startActivity so BaseActivity records that an activity
                    // was launched from here.
                    BaseActivity.setActivityCalled()
                }
            }
            // Methods 6 and 7 are paid by card; 7 also uses the stored wallet balance
            strCurrentPaymentMethod.equals("6", ignoreCase = true) || strCurrentPaymentMethod.equals("7", ignoreCase = true) -> {

                val minimumOrderValue = BaseActivity.getDecimalFormat(0f)
                BaseActivity.setLog("3. totalAmount " + mTotalCartAmount + " <= " + 0.0f)

                if (mTotalCartAmount <= 0f) {

                    txt_Checkout_Total!!.text = "" + BaseActivity.getDecimalFormat(java.lang.Float.valueOf(mTotalCartAmount))

                    Handler().postDelayed({ this.dismissDialog() }, 500)
                    val generateString = getString(R.string.you_must_have) + " " + minimumOrderValue + " " + getString(R.string.kd) + " " + getString(R.string.to_place_order) + " " + BaseActivity.getDecimalFormat(java.lang.Float.valueOf(mTotalCartAmount)).toString() + " " + getString(R.string.kd)

                    val dialog = Dialog(mActivity!!)
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                    dialog.setContentView(R.layout.layout_dialog_alert)
                    dialog.setCancelable(true)
                    dialog.setCanceledOnTouchOutside(true)
                    val window = dialog.window
                    window!!.attributes.windowAnimations = R.style.AnimationOutIn
                    dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

                    val layoutParams = WindowManager.LayoutParams()
                    layoutParams.copyFrom(dialog.window!!.attributes)
                    val width = WindowManager.LayoutParams.MATCH_PARENT
                    val height = WindowManager.LayoutParams.WRAP_CONTENT
                    layoutParams.width = width
                    layoutParams.height = height
                    window.setGravity(Gravity.CENTER)
                    window.attributes = layoutParams

                    val tvAlertMessage = dialog.findViewById<TextView>(R.id.tvAlertMessage_AlertDialog)
                    val tvBlock = dialog.findViewById<TextView>(R.id.tvBlock)
                    val linearLayout = dialog.findViewById<LinearLayout>(R.id.linearLayout2)
                    linearLayout.visibility = View.GONE
                    tvBlock.visibility = View.VISIBLE
                    tvAlertMessage.text = generateString
                    tvBlock.setOnClickListener(CartAlertClickListenerC(dialog))
                    dialog.show()
                } else {

                    val totalAmount = mTotalCartAmount
                    if (strCurrentPaymentMethod.equals("6", ignoreCase = true)) {
                        // Method "6" resets the wallet amount to 0 so a balance left over from an
                        // earlier method "7" run is not sent in the URL.
                        floatWalletAmount = 0.0f
                        floatRemainingAmount = 0.0f
                        floatRemainingAmount = deliveryCharges.toFloat() + totalAmount - cart_discount.toFloat()
                    } else if (strCurrentPaymentMethod.equals("7", ignoreCase = true)) {
                        val walletAmount = SharedPreferenceUtil.getPreference(mActivity!!, AppConstants.WS_REQUEST_PARAM_WALLETAMOUNT, "0")
                        floatWalletAmount = 0.0f
                        floatWalletAmount = walletAmount.toFloat()
                        floatRemainingAmount = 0.0f
                        floatRemainingAmount = deliveryCharges.toFloat() + totalAmount - floatWalletAmount - cart_discount.toFloat()
                    }

                    val language = if (AppConstants.isEnglishLang()) "en" else "ar"
                    // Unlike the KNET URL, the device id here is Settings.Secure.ANDROID_ID rather
                    // than BaseActivity.getSecureId, and the cart total goes in order_amount. No
                    // comment parameter is sent.
                    val cardUrl = "https://payments.example/pay/index.php?customer_id=" + SharedPreferenceUtil.getPreference(mActivity!!, "UserId", "") + "&device_type=2&customer_receipt_email=&device_id=" + Settings.Secure.getString(mActivity!!.contentResolver, Settings.Secure.ANDROID_ID) + "&address_id=0&order_currency=KWD&payment_method=" + strCurrentPaymentMethod + "&order_amount=" + BaseActivity.getEnglishValueStringFormat(totalAmount) + "&remaining_amount=" + BaseActivity.getEnglishValueStringFormat(floatRemainingAmount) + "&wallet_amount=" + BaseActivity.getEnglishValueStringFormat(floatWalletAmount) + "&delivery_charges=" + BaseActivity.getEnglishValueStringFormat(deliveryCharges.toFloat()) + "&cart_discount=" + BaseActivity.getEnglishValueStringFormat(cart_discount.toFloat()) + "&language=" + language
                    BaseActivity.setLog("CARD_URL_LIVE : $cardUrl")

                    val intent = Intent(mActivity!!, CardPaymentWebviewActivity::class.java)
                    // The card activity receives its URL under the same "KNET_URL" extra key that
                    // the KNET flow uses.
                    intent.putExtra("KNET_URL", cardUrl)
                    startActivity(intent)
                    BaseActivity.setActivityCalled()
                }
            }

            else -> {

                // Locale.ENGLISH makes this always "0.00" with ASCII digits and a dot, even when
                // the app language is Arabic.
                val s = String.format(Locale.ENGLISH, "%.2f", 0f)
                BaseActivity.setLog("4. totalAmount " + mTotalCartAmount + " <= " + 0.0f)

                if (mTotalCartAmount <= 0f) {

                    txt_Checkout_Total!!.text = "" + BaseActivity.getDecimalFormat(java.lang.Float.valueOf(mTotalCartAmount))

                    Handler().postDelayed({ this.dismissDialog() }, 500)
                    val generateString = getString(R.string.you_must_have) + " " + s + " " + getString(R.string.kd) + " " + getString(R.string.to_place_order) + " " + BaseActivity.getDecimalFormat(java.lang.Float.valueOf(mTotalCartAmount)).toString() + " " + getString(R.string.kd)

                    val dialog = Dialog(mActivity!!)
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                    dialog.setContentView(R.layout.layout_dialog_alert)
                    dialog.setCancelable(true)
                    dialog.setCanceledOnTouchOutside(true)
                    val window = dialog.window
                    window!!.attributes.windowAnimations = R.style.AnimationOutIn
                    dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

                    val layoutParams = WindowManager.LayoutParams()
                    layoutParams.copyFrom(dialog.window!!.attributes)
                    val width = WindowManager.LayoutParams.MATCH_PARENT
                    val height = WindowManager.LayoutParams.WRAP_CONTENT
                    layoutParams.width = width
                    layoutParams.height = height
                    window.setGravity(Gravity.CENTER)
                    window.attributes = layoutParams

                    val tvAlertMessage = dialog.findViewById<TextView>(R.id.tvAlertMessage_AlertDialog)
                    val tvBlock = dialog.findViewById<TextView>(R.id.tvBlock)
                    val linearLayout = dialog.findViewById<LinearLayout>(R.id.linearLayout2)
                    linearLayout.visibility = View.GONE
                    tvBlock.visibility = View.VISIBLE
                    tvAlertMessage.text = generateString
                    tvBlock.setOnClickListener(CartAlertClickListenerB(dialog))
                    dialog.show()
                } else {
                    // Any other method value goes straight to confirmOrderProcess, and
                    // strCurrentPaymentMethod is left unchanged.
                    confirmOrderProcess(isProgressDialog)
                }
            }
        }
    }

    /**
     * Dismisses its dialog when tvBlock is tapped. Clicks from other views are ignored.
     */
    inner class CartAlertClickListenerA(private val dialog: Dialog) : View.OnClickListener {

        override fun onClick(view: View) {
            when (view.id) {

                // The isShowing guard makes a repeated tap after dismissal do nothing.
                R.id.tvBlock -> if (dialog.isShowing) {
                    dialog.dismiss()
                }
            }
        }
    }

    private inner class CartAlertClickListenerB internal constructor(private val dialog: Dialog?) : View.OnClickListener {

        override fun onClick(view: View) {
            when (view.id) {

                // dialog!! throws if this listener was built with a null dialog.
                R.id.tvBlock -> if (dialog!!.isShowing) {
                    dialog.dismiss()
                }
            }
        }
    }

    private inner class CartAlertClickListenerC internal constructor(private val dialog: Dialog?) : View.OnClickListener {

        override fun onClick(view: View) {
            when (view.id) {

                R.id.tvBlock -> if (dialog!!.isShowing) {
                    dialog.dismiss()
                }
            }
        }
    }

    private inner class CartAlertClickListenerD internal constructor(private val dialog: Dialog?) : View.OnClickListener {

        override fun onClick(view: View) {
            when (view.id) {

                R.id.tvBlock -> if (dialog!!.isShowing) {
                    dialog.dismiss()
                }
            }
        }
    }

}
