package com.valvalio.toffaha.mobileapp.activity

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
import com.valvalio.toffaha.mobileapp.custom.EditTextPlus
import com.valvalio.toffaha.mobileapp.custom.TextViewPlus
import com.valvalio.toffaha.mobileapp.model.login.CustomerAddress
import com.valvalio.toffaha.mobileapp.util.AppConstants
import com.valvalio.toffaha.mobileapp.util.DateTime
import com.valvalio.toffaha.mobileapp.util.SharedPreferenceUtil
import java.util.Locale

class CheckoutActivity : BaseActivity(), View.OnClickListener {
    private var addressId: String? = null
    private var selectedCustomerAddress: CustomerAddress? = null
    internal var mTotalCartAmount: Float = 0.toFloat()
    private var floatRemainingAmount: Float = 0.0f
    private var floatWalletAmount: Float = 0.0f
    internal var cart_discount = "0"
    private var deliveryCharges = "0"
    internal var strCurrentPaymentMethod = "0"


    /**
     * Checks the order total against the minimum order for the selected payment method and
     * either shows an alert, places the order directly or opens the payment web view.
     */
    internal fun setOrderFromCheckout(isProgressDialog: Boolean) {
        setLog("strCurrentPaymentMethod : $strCurrentPaymentMethod")
        val totalAmount_txt = findViewById<TextViewPlus>(R.id.txt_Checkout_Total)!!.text.toString().trim { it <= ' ' }
        if (TextUtils.equals(totalAmount_txt, cart_discount_default_value)) {

            val minimumAmount = selectedCustomerAddress!!.minimumOrder.toFloat()
            val minimumAmount_txt = getDecimalFormat(minimumAmount)

            if (mTotalCartAmount <= minimumAmount) {
                findViewById<TextViewPlus>(R.id.txt_Checkout_Total)!!.text = "" + getDecimalFormat(mTotalCartAmount)
                Handler().postDelayed({ }, 500)
                val minimumError = getString(R.string.you_must_have) + " " + minimumAmount_txt + " " + getString(R.string.kd) + " " + getString(R.string.to_place_order) + " " + getDecimalFormat(mTotalCartAmount) + " " + getString(R.string.kd)
                val dialog = Dialog(this)
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                dialog.setContentView(R.layout.layout_dialog_alert)
                dialog.setCancelable(true)
                dialog.setCanceledOnTouchOutside(true)
                val window = dialog.window!!
                window.attributes.windowAnimations = R.style.AnimationOutIn
                window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

                val wlp = WindowManager.LayoutParams()
                wlp.copyFrom(dialog.window!!.attributes)
                wlp.width = WindowManager.LayoutParams.MATCH_PARENT
                wlp.height = WindowManager.LayoutParams.WRAP_CONTENT
                window.setGravity(Gravity.CENTER)
                window.attributes = wlp

                val tvAlertMessage = dialog.findViewById(R.id.tvAlertMessage_AlertDialog) as TextView
                val tvBlock = dialog.findViewById(R.id.tvBlock) as TextView
                val linearLayout2 = dialog.findViewById(R.id.linearLayout2) as LinearLayout
                linearLayout2.visibility = View.GONE
                tvBlock.visibility = View.VISIBLE
                tvAlertMessage.text = minimumError
                tvBlock.setOnClickListener { dialog.dismiss() }
                dialog.show()
            } else {
                strCurrentPaymentMethod = "3"
                confirmOrderProcess(isProgressDialog)
            }
        } else {

            if (strCurrentPaymentMethod.equals("6", ignoreCase = true) || strCurrentPaymentMethod.equals(
                    "7",
                    ignoreCase = true
                )
            ) {

                val minimumAmount = selectedCustomerAddress!!.minimumOrder.toFloat()
                val minimumAmount_txt = getDecimalFormat(minimumAmount)
                setLog("3. totalAmount $mTotalCartAmount <= $minimumAmount")
                if (mTotalCartAmount <= minimumAmount) {
                    findViewById<TextViewPlus>(R.id.txt_Checkout_Total)!!.text = "" + getDecimalFormat(mTotalCartAmount)
                    Handler().postDelayed({ }, 500)
                    val minimumError = getString(R.string.you_must_have) + " " + minimumAmount_txt + " " + getString(R.string.kd) + " " + getString(R.string.to_place_order) + " " + getDecimalFormat(mTotalCartAmount) + " " + getString(R.string.kd)
                    val dialog = Dialog(this)
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                    dialog.setContentView(R.layout.layout_dialog_alert)
                    dialog.setCancelable(true)
                    dialog.setCanceledOnTouchOutside(true)
                    val window = dialog.window!!
                    window.attributes.windowAnimations = R.style.AnimationOutIn
                    window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

                    val wlp = WindowManager.LayoutParams()
                    wlp.copyFrom(dialog.window!!.attributes)
                    wlp.width = WindowManager.LayoutParams.MATCH_PARENT
                    wlp.height = WindowManager.LayoutParams.WRAP_CONTENT
                    window.setGravity(Gravity.CENTER)
                    window.attributes = wlp

                    val tvAlertMessage = dialog.findViewById(R.id.tvAlertMessage_AlertDialog) as TextView
                    val tvBlock = dialog.findViewById(R.id.tvBlock) as TextView
                    val linearLayout2 = dialog.findViewById(R.id.linearLayout2) as LinearLayout
                    linearLayout2.visibility = View.GONE
                    tvBlock.visibility = View.VISIBLE
                    tvAlertMessage.text = minimumError
                    tvBlock.setOnClickListener { dialog.dismiss() }
                    dialog.show()
                } else {
                    val totalCartAmount = mTotalCartAmount

                    if (strCurrentPaymentMethod.equals("6", ignoreCase = true)) {
                        floatRemainingAmount = 0.0f
                        floatWalletAmount = 0.0f
                        floatRemainingAmount = totalCartAmount + deliveryCharges.toFloat() - cart_discount.toFloat()
                    } else if (strCurrentPaymentMethod.equals("7", ignoreCase = true)) {
                        floatWalletAmount = SharedPreferenceUtil.getPreference(
                            BaseActivity.mActivity!!,
                            AppConstants.WS_REQUEST_PARAM_WALLETAMOUNT, "0"
                        )
                            .toFloat()
                        floatRemainingAmount = 0.0f
                        floatRemainingAmount =
                            totalCartAmount + deliveryCharges.toFloat() - floatWalletAmount - cart_discount.toFloat()
                    }

                    val languageCode = if (AppConstants.isEnglishLang) "en" else "ar"
                    val KNET_url = ("https://shop.example/kfh/kfh_live/index.php?"
                            + "customer_id=" + SharedPreferenceUtil.getPreference(BaseActivity.mActivity!!, "UserId", "")
                            + "&device_type=" + "2"
                            + "&customer_receipt_email=" + ""
                            + "&device_id=" + Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
                            + "&address_id=" + addressId
                            + "&order_currency=" + "KWD"
                            + "&payment_method=" + strCurrentPaymentMethod
                            + "&order_amount=" + getEnglishValueStringFormat(totalCartAmount)
                            + "&remaining_amount=" + getEnglishValueStringFormat(floatRemainingAmount)
                            + "&wallet_amount=" + getEnglishValueStringFormat(floatWalletAmount)
                            + "&delivery_charges=" + getEnglishValueStringFormat(deliveryCharges.toFloat())
                            + "&cart_discount=" + getEnglishValueStringFormat(cart_discount.toFloat())
                            + "&language=" + languageCode)

                    setLog("CARD_URL_LIVE : $KNET_url")

                    val cardPayment = Intent(BaseActivity.mActivity!!, CardPaymentWebviewActivity::class.java)
                    cardPayment.putExtra("KNET_URL", KNET_url)
                    startActivity(cardPayment)
                    BaseActivity.setActivityCalled()
                }

            } else if (strCurrentPaymentMethod.equals("2", ignoreCase = true) || strCurrentPaymentMethod.equals("4", ignoreCase = true)) {

                val minimumAmount = selectedCustomerAddress!!.minimumOrder.toFloat()
                val minimumAmount_txt = getDecimalFormat(minimumAmount)
                setLog("2. totalAmount $mTotalCartAmount <= $minimumAmount")
                if (mTotalCartAmount <= minimumAmount) {
                    findViewById<TextViewPlus>(R.id.txt_Checkout_Total)!!.text = "" + getDecimalFormat(mTotalCartAmount)
                    Handler().postDelayed({ }, 500)
                    val minimumError = getString(R.string.you_must_have) + " " + minimumAmount_txt + " " + getString(R.string.kd) + " " + getString(R.string.to_place_order) + " " + getDecimalFormat(mTotalCartAmount) + " " + getString(R.string.kd)
                    val dialog = Dialog(BaseActivity.mActivity!!)
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                    dialog.setContentView(R.layout.layout_dialog_alert)
                    dialog.setCancelable(true)
                    dialog.setCanceledOnTouchOutside(true)
                    val window = dialog.window!!
                    window.attributes.windowAnimations = R.style.AnimationOutIn
                    window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

                    val wlp = WindowManager.LayoutParams()
                    wlp.copyFrom(dialog.window!!.attributes)
                    wlp.width = WindowManager.LayoutParams.MATCH_PARENT
                    wlp.height = WindowManager.LayoutParams.WRAP_CONTENT

                    window.setGravity(Gravity.CENTER)
                    window.attributes = wlp

                    val tvAlertMessage = dialog.findViewById(R.id.tvAlertMessage_AlertDialog) as TextView
                    val tvBlock = dialog.findViewById(R.id.tvBlock) as TextView
                    val linearLayout2 = dialog.findViewById(R.id.linearLayout2) as LinearLayout
                    linearLayout2.visibility = View.GONE
                    tvBlock.visibility = View.VISIBLE
                    tvAlertMessage.text = minimumError
                    tvBlock.setOnClickListener { dialog.dismiss() }
                    dialog.show()
                    return
                }
                val totalCartAmount = mTotalCartAmount

                if (strCurrentPaymentMethod.equals("2", ignoreCase = true)) {
                    floatWalletAmount = 0.0f
                    floatRemainingAmount = 0.0f
                    floatRemainingAmount = totalCartAmount + deliveryCharges.toFloat() - cart_discount.toFloat()
                } else if (strCurrentPaymentMethod.equals("4", ignoreCase = true)) {
                    floatWalletAmount = SharedPreferenceUtil.getPreference(
                        BaseActivity.mActivity!!,
                        AppConstants.WS_REQUEST_PARAM_WALLETAMOUNT, "0"
                    )
                        .toFloat()
                    floatRemainingAmount = 0.0f
                    floatRemainingAmount =
                        totalCartAmount + deliveryCharges.toFloat() - floatWalletAmount - cart_discount.toFloat()
                }

                val languageCode = if (AppConstants.isEnglishLang) "en" else "ar"
                val totalAmount = getEnglishValueStringFormat(totalCartAmount)
                val knetUrl = (AppConstants.KNET_URL_LIVE
                        + "customer_id=" + SharedPreferenceUtil.getPreference(BaseActivity.mActivity!!, "UserId", "")
                        + "&device_type=2"
                        + "&device_id=" + Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
                        + "&address_id=" + addressId
                        + "&payment_method=" + strCurrentPaymentMethod
                        + "&total_amount=" + totalAmount
                        + "&remaining_amount=" + getEnglishValueStringFormat(floatRemainingAmount)
                        + "&wallet_amount=" + getEnglishValueStringFormat(floatWalletAmount)
                        + "&delivery_charges=" + getEnglishValueStringFormat(deliveryCharges.toFloat())
                        + "&cart_discount=" + getEnglishValueStringFormat(cart_discount.toFloat())
                        + "&language=" + languageCode
                        + "&" + AppConstants.WS_REQUEST_PARAM_COMMENT + "="
                        + getEncodedString(getEditTextValue(findViewById<EditTextPlus>(R.id.edtComment)!!)))

                val knetPayment = Intent(BaseActivity.mActivity!!, KnetPaymentWebviewActivity::class.java)
                knetPayment.putExtra("KNET_URL", knetUrl)
                knetPayment.putExtra("date_time", DateTime.getDate().toString())
                val totalWithDelivery = totalAmount.toFloat() + deliveryCharges.toFloat()
                knetPayment.putExtra(AppConstants.WS_REQUEST_PARAM_TOTALAMOUNT, totalWithDelivery.toString())
                startActivity(knetPayment)
                BaseActivity.setActivityCalled()
            } else {
                var totalAmount_txt = String.format(Locale.ENGLISH,"%.2f", 0f)
                setLog("4. totalAmount $mTotalCartAmount <= 0.0" )

                if (mTotalCartAmount <= 0.0f) {
                    findViewById<TextViewPlus>(R.id.txt_Checkout_Total)!!.text = "" + getDecimalFormat(mTotalCartAmount)
                    Handler().postDelayed({ }, 500)
                    totalAmount_txt = getString(R.string.you_must_have) + " " + totalAmount_txt + " " + getString(R.string.kd) + " " + getString(R.string.to_place_order) + " " + getDecimalFormat(mTotalCartAmount) + " " + getString(R.string.kd)
                    val dialog = Dialog(this)
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                    dialog.setContentView(R.layout.layout_dialog_alert)
                    dialog.setCancelable(true)
                    dialog.setCanceledOnTouchOutside(true)
                    val window = dialog.window!!
                    window.attributes.windowAnimations = R.style.AnimationOutIn
                    window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

                    val wlp = WindowManager.LayoutParams()
                    wlp.copyFrom(dialog.window!!.attributes)
                    wlp.width = WindowManager.LayoutParams.MATCH_PARENT
                    wlp.height = WindowManager.LayoutParams.WRAP_CONTENT
                    window.setGravity(Gravity.CENTER)
                    window.attributes = wlp

                    val tvAlertMessage = dialog.findViewById(R.id.tvAlertMessage_AlertDialog) as TextView
                    val tvBlock = dialog.findViewById(R.id.tvBlock) as TextView
                    val linearLayout2 = dialog.findViewById(R.id.linearLayout2) as LinearLayout
                    linearLayout2.visibility = View.GONE
                    tvBlock.visibility = View.VISIBLE
                    tvAlertMessage.text = totalAmount_txt
                    tvBlock.setOnClickListener { dialog.dismiss() }
                    dialog.show()
                    return
                }
                confirmOrderProcess(isProgressDialog)
            }
        }
    }

    companion object {
        lateinit var cart_discount_default_value: String
    }
}
