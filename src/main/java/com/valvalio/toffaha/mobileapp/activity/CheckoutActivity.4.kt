package com.valvalio.toffaha.mobileapp.activity

import android.app.Dialog
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import com.valvalio.toffaha.mobileapp.BaseActivity
import com.valvalio.toffaha.mobileapp.R
import com.valvalio.toffaha.mobileapp.app.ToffahaApplication
import com.valvalio.toffaha.mobileapp.custom.SIRadioButton
import com.valvalio.toffaha.mobileapp.model.cartdiscount.CartDiscountRequest
import com.valvalio.toffaha.mobileapp.model.cartdiscount.CartDiscountRequestModel
import com.valvalio.toffaha.mobileapp.model.login.CustomerAddress
import com.valvalio.toffaha.mobileapp.util.AppConstants
import com.valvalio.toffaha.mobileapp.util.SharedPreferenceUtil
import com.valvalio.toffaha.mobileapp.util.Utility

/**
 * Checkout screen: validates the selected delivery address, minimum order and payment choice
 * before asking the server for the cart discount.
 */
class CheckoutActivity : BaseActivity(), View.OnClickListener {

    var mTotalCartAmount = 0.0f

    var mediumFont = "Avenir-Medium.ttf"
    var boldFont = "Avenir-Black.ttf"

    var selectedCustomerAddress: CustomerAddress? = null

    /**
     * Minimum order checkout
     */
    private fun setMinOrderCheckoutsss() {
        if (selectedCustomerAddress != null) {
            val freeDelivery = selectedCustomerAddress!!.minimumOrder.toFloat()
            val fD = getDecimalFormat(freeDelivery)
            val totalCartSubTotalAmount = mTotalCartAmount
            // The comparison is inclusive, so a subtotal exactly equal to the minimum still blocks
            // checkout. For example, with a minimum of 5 and a subtotal of 5.0 the dialog is
            // shown.
            if (totalCartSubTotalAmount <= freeDelivery) {
                val mSpan = SpannableStringBuilder()

                // Collects the plain text of the first pieces for logging only. The delivery
                // amount and later pieces are never added to it.
                var orderMinTxt: String

                val paymentMethodTitle1 = getString(R.string.y_m_h_o) + " "
                orderMinTxt = paymentMethodTitle1

                val ssPaymentMethodTitle = SpannableString(paymentMethodTitle1)
                val foregroundSpanPaymentMethodTitle = ForegroundColorSpan(resources.getColor(R.color.colorPrimary))
                ssPaymentMethodTitle.setSpan(foregroundSpanPaymentMethodTitle, 0, paymentMethodTitle1.length, 0)
                mSpan.append(ssPaymentMethodTitle)
                val paymentMethod = getString(R.string.minimum)
                orderMinTxt += paymentMethod

                val ssPaymentMethod = SpannableString(paymentMethod)

                val foregroundSpanPaymentMethod = ForegroundColorSpan(resources.getColor(R.color.colorPrimary))
                ssPaymentMethod.setSpan(foregroundSpanPaymentMethod, 0, paymentMethod.length, 0)
                mSpan.append(ssPaymentMethod)

                // The space sits after "of" in one language and before it in the other, and then
                // another space is appended. So the segment is " of  " in English and "of  "
                // otherwise.
                val orderAmount: String = if (AppConstants.isEnglishLang()) {
                    " " + getString(R.string.of)
                } else {
                    getString(R.string.of) + " "
                }

                val orderAmountText = "$orderAmount "
                orderMinTxt += orderAmountText

                val ssSpan = SpannableString(orderAmountText)
                val foregroundSpanSpan = ForegroundColorSpan(resources.getColor(R.color.colorPrimary))
                ssSpan.setSpan(foregroundSpanSpan, 0, orderAmountText.length, 0)
                mSpan.append(ssSpan)

                val deliveryAmount: String = if (AppConstants.isEnglishLang()) {
                    "$fD " + getString(R.string.kd)
                } else {
                    "$fD " + getString(R.string.kd)
                }

                val deliveryAmountText = "$deliveryAmount "

                val ssDeliveryAmount = SpannableString(deliveryAmountText)
                val foregroundSpanDeliveryAmount = ForegroundColorSpan(resources.getColor(R.color.colorPrimary))
                ssDeliveryAmount.setSpan(foregroundSpanDeliveryAmount, 0, deliveryAmountText.length, 0)
                mSpan.append(ssDeliveryAmount)

                val paymentMethodTitle: String = if (AppConstants.isEnglishLang()) {
                    getString(R.string.to_place_your_order)
                } else {
                    getString(R.string.to_place_your_order)
                }

                val paymentMethodTitleText = "$paymentMethodTitle "

                val ssPaymentMethodTitle2 = SpannableString(paymentMethodTitleText)
                val foregroundSpanPaymentMethodTitle2 = ForegroundColorSpan(resources.getColor(R.color.colorPrimary))
                ssPaymentMethodTitle2.setSpan(foregroundSpanPaymentMethodTitle2, 0, paymentMethodTitleText.length, 0)
                mSpan.append(ssPaymentMethodTitle2)

                // The raw string starts with a line break, a blank line and the label, followed by
                // a trailing space. This puts the current subtotal on its own paragraph below the
                // sentence.
                val textOrderId1: String = if (AppConstants.isEnglishLang()) {
                    """

${getString(R.string.your_order_id)} """
                } else {
                    """

${getString(R.string.your_order_id)} """
                }

                val ssTextOrderId1 = SpannableString(textOrderId1)
                val foregroundSpanTextOrderId1 = ForegroundColorSpan(resources.getColor(R.color.colorPrimary))
                ssTextOrderId1.setSpan(foregroundSpanTextOrderId1, 0, textOrderId1.length, 0)
                mSpan.append(ssTextOrderId1)

                val textOrderId2: String = if (AppConstants.isEnglishLang()) {
                    getDecimalFormat(totalCartSubTotalAmount)
                } else {
                    getDecimalFormat(totalCartSubTotalAmount)
                }
                val textOrderId2Text = "$textOrderId2 "

                val ssTextOrderId2 = SpannableString(textOrderId2Text)
                val foregroundSpanTextOrderId2 = ForegroundColorSpan(resources.getColor(R.color.colorPrimary))
                ssTextOrderId2.setSpan(foregroundSpanTextOrderId2, 0, textOrderId2Text.length, 0)
                mSpan.append(ssTextOrderId2)

                val textOrderId3: String = if (AppConstants.isEnglishLang()) {
                    getString(R.string.kd)
                } else {
                    getString(R.string.kd)

                }

                // The period after the currency ends the message. The whole segment, including the
                // period and trailing space, gets the last bold span.
                val textOrderId3Text = "$textOrderId3. "

                val ssTextOrderId3 = SpannableString(textOrderId3Text)
                val foregroundSpanTextOrderId3 = ForegroundColorSpan(resources.getColor(R.color.colorPrimary))
                ssTextOrderId3.setSpan(foregroundSpanTextOrderId3, 0, textOrderId3Text.length, 0)
                mSpan.append(ssTextOrderId3)

                // Each typeface is loaded from assets separately, one per span, so that no single
                // span object is attached twice to the builder.
                val tf = Typeface.createFromAsset(assets, mediumFont)
                val tfBold = Typeface.createFromAsset(assets, boldFont)
                val tfMedium = Typeface.createFromAsset(assets, mediumFont)
                val tfBold1 = Typeface.createFromAsset(assets, boldFont)
                val tfMedium1 = Typeface.createFromAsset(assets, mediumFont)
                val tfBold2 = Typeface.createFromAsset(assets, boldFont)
                val tfBold3 = Typeface.createFromAsset(assets, boldFont)
                val tfBold4 = Typeface.createFromAsset(assets, boldFont)


                val mediumToBlockTypefaceSpan = Utility.CustomTypefaceSpan("", tf)
                val boldTypefaceSpan = Utility.CustomTypefaceSpan("", tfBold)

                val orderAmountMediumTypefaceSpan = Utility.CustomTypefaceSpan("", tfMedium)
                val atMediumTypefaceSpan = Utility.CustomTypefaceSpan("", tfBold1)

                val toMediumTypefaceSpan = Utility.CustomTypefaceSpan("", tfMedium1)
                val kdBoldTypefaceSpan = Utility.CustomTypefaceSpan("", tfBold2)

                val pleaseMediumTypefaceSpan = Utility.CustomTypefaceSpan("", tfBold3)
                val sizeBoldTypefaceSpan = Utility.CustomTypefaceSpan("", tfBold4)
                setLog("Comman String = $orderMinTxt")

                // Typeface spans are laid over consecutive ranges whose bounds are running sums of
                // the appended segment lengths. The order of the sums must match the order of the
                // appends above. For example, if the first segment is 10 chars and "minimum" is 7,
                // the bold span covers 10 to 17. Changing any segment's text without keeping the
                // appends and sums in step shifts every later range.
                mSpan.setSpan(mediumToBlockTypefaceSpan, 0, paymentMethodTitle1.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                setLog("0 To y_m_h_o= To " + paymentMethodTitle1.length)


                // The "minimum" word and the amount segments get the bold face. The connecting
                // words get the medium face.
                mSpan.setSpan(boldTypefaceSpan, paymentMethodTitle1.length, paymentMethodTitle1.length + paymentMethod.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                mSpan.setSpan(orderAmountMediumTypefaceSpan, paymentMethodTitle1.length + paymentMethod.length, paymentMethodTitle1.length + paymentMethod.length + orderAmountText.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)

                mSpan.setSpan(atMediumTypefaceSpan, paymentMethodTitle1.length + paymentMethod.length + orderAmountText.length, paymentMethodTitle1.length + paymentMethod.length + orderAmountText.length + deliveryAmountText.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                mSpan.setSpan(toMediumTypefaceSpan, paymentMethodTitle1.length + paymentMethod.length + orderAmountText.length + deliveryAmountText.length, paymentMethodTitle1.length + paymentMethod.length + orderAmountText.length + deliveryAmountText.length + paymentMethodTitleText.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)

                // The span variable names do not match the text they style: this one covers the
                // blank lines and order label. The following spans cover the subtotal digits and
                // then the currency.
                mSpan.setSpan(kdBoldTypefaceSpan, paymentMethodTitle1.length + paymentMethod.length + orderAmountText.length + deliveryAmountText.length + paymentMethodTitleText.length, paymentMethodTitle1.length + paymentMethod.length + orderAmountText.length + deliveryAmountText.length + paymentMethodTitleText.length + textOrderId1.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)


                mSpan.setSpan(pleaseMediumTypefaceSpan, paymentMethodTitle1.length + paymentMethod.length + orderAmountText.length + deliveryAmountText.length + paymentMethodTitleText.length + textOrderId1.length, paymentMethodTitle1.length + paymentMethod.length + orderAmountText.length + deliveryAmountText.length + paymentMethodTitleText.length + textOrderId1.length + textOrderId2Text.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                mSpan.setSpan(sizeBoldTypefaceSpan, paymentMethodTitle1.length + paymentMethod.length + orderAmountText.length + deliveryAmountText.length + paymentMethodTitleText.length + textOrderId1.length + textOrderId2Text.length, paymentMethodTitle1.length + paymentMethod.length + orderAmountText.length + deliveryAmountText.length + paymentMethodTitleText.length + textOrderId1.length + textOrderId2Text.length + textOrderId3Text.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)

                // The same alert layout is reused. The second button row is hidden so only the
                // single dismiss control remains.
                val dialog = Dialog(mActivity!!)

                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                dialog.setContentView(R.layout.layout_dialog_alert)

                dialog.setCancelable(true)
                dialog.setCanceledOnTouchOutside(true)
                val window = dialog.window!!
                val wlp = window.attributes
                wlp.windowAnimations = R.style.AnimationOutIn
                window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                val lp = WindowManager.LayoutParams()
                lp.copyFrom(window.attributes)
                lp.width = WindowManager.LayoutParams.MATCH_PARENT
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT
                window.setGravity(Gravity.CENTER)
                // Full width and content height have to be applied through a copied LayoutParams.
                // Assigning it back after setContentView lets the dialog span the screen width.
                window.attributes = lp

                val tvAlertTitle_AlertDialog = dialog.findViewById<View>(R.id.tvAlertTitle_AlertDialog) as TextView

                val tvAlertMessage_AlertDialog = dialog.findViewById<View>(R.id.tvAlertMessage_AlertDialog) as TextView
                val tvBlock = dialog.findViewById<View>(R.id.tvBlock) as TextView

                val linearLayout2 = dialog.findViewById<View>(R.id.linearLayout2) as LinearLayout
                linearLayout2.visibility = View.GONE
                tvBlock.visibility = View.VISIBLE
                tvAlertTitle_AlertDialog.text = "Minimum Order"
                tvAlertMessage_AlertDialog.setText(mSpan, TextView.BufferType.SPANNABLE)

                tvBlock.setOnClickListener {
                    dialog.dismiss()
                }

                // Showing a dialog on a finishing activity would fail with a bad window token, so
                // it is skipped.
                if (!isFinishing) {
                    dialog.show()
                }
            } else {
                // The wallet balance comes from preferences as a string and defaults to "0". A
                // stored non-numeric value would make toFloat throw.
                val strbal = SharedPreferenceUtil.getPreference(mActivity!!, AppConstants.WS_REQUEST_PARAM_WALLETAMOUNT, "0")
                val walletBalance = strbal.toFloat()

                val radioWallet = findViewById<SIRadioButton>(R.id.rbtn_Wallet)
                val isRadioWallet = radioWallet.isChecked

                val radioCashOnDelivery = findViewById<SIRadioButton>(R.id.rbtnCashOnDelivery_CheckoutFragment)
                val isRadioCashOnDelivery = radioCashOnDelivery.isChecked

                val radioViaKnet = findViewById<SIRadioButton>(R.id.rbtnViaKnet_CheckoutFragment)
                val isRadioViaKnet = radioViaKnet.isChecked

                val radioDebitORCreditCard = findViewById<SIRadioButton>(R.id.rbtnCashOnDelivery_Card)
                val isRadioDebitORCreditCard = radioDebitORCreditCard.isChecked
                // Wallet combined with any other method goes straight to the discount request.
                if (isRadioWallet == true && (isRadioCashOnDelivery == true || isRadioViaKnet == true || isRadioDebitORCreditCard == true)) {
                    getCartDiscount()
                } else if (isRadioWallet == true && (isRadioCashOnDelivery == false || isRadioViaKnet == false || isRadioDebitORCreditCard == false)) {
                    val totalAmount = mTotalCartAmount
                    val walletAmount = walletBalance
                    // With wallet alone, a total that reaches or exceeds the balance cannot be
                    // paid, so the user is told to choose another payment method. For example, a
                    // total of 12.0 with a balance of 12.0 is refused.
                    if (totalAmount >= walletAmount) {
                        // Both language branches use the same string resource.
                        val alertMessage = if (AppConstants.isEnglishLang()) getString(R.string.alert_paymentmethodnotselected) else getString(R.string.alert_paymentmethodnotselected)

                        val dialog = Dialog(mActivity!!)

                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                        dialog.setContentView(R.layout.layout_dialog_alert)

                        dialog.setCancelable(true)
                        dialog.setCanceledOnTouchOutside(true)
                        val window = dialog.window!!
                        val wlp = window.attributes
                        wlp.windowAnimations = R.style.AnimationOutIn
                        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                        val lp = WindowManager.LayoutParams()
                        lp.copyFrom(window.attributes)
                        lp.width = WindowManager.LayoutParams.MATCH_PARENT
                        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
                        window.setGravity(Gravity.CENTER)
                        window.attributes = lp

                        val tvAlertMessage_AlertDialog = dialog.findViewById<View>(R.id.tvAlertMessage_AlertDialog) as TextView
                        val tvBlock = dialog.findViewById<View>(R.id.tvBlock) as TextView

                        val linearLayout2 = dialog.findViewById<View>(R.id.linearLayout2) as LinearLayout
                        linearLayout2.visibility = View.GONE
                        tvBlock.visibility = View.VISIBLE

                        tvAlertMessage_AlertDialog.text = alertMessage

                        tvBlock.setOnClickListener {
                            dialog.dismiss()
                        }
                        // Unlike the minimum-order dialog, this one is shown without checking
                        // isFinishing.
                        dialog.show()
                    } else {
                        getCartDiscount()
                    }
                } else {
                    getCartDiscount()
                }
            }
        } else {
            // The same resource serves as title and message, and also as both button labels. The
            // trailing 1000 is passed through unchanged.
            showAlert(getString(R.string.one_address), getString(R.string.one_address), getString(R.string.ok), getString(R.string.ok), 1000)
        }

    }

    /**
     * Get Cart Discount
     */
    fun getCartDiscount() {
        if (isNetworkAvailable()) {
            showDialog()
            // An empty id is sent when no user id is stored.
            val customerId = SharedPreferenceUtil.getPreference(mActivity!!, SharedPreferenceUtil.userId, "")
            val subTotalAmount = mTotalCartAmount


            // The subtotal is sent as Float.toString(), so 12.5f goes out as "12.5" and whole
            // amounts as "12.0". It is not formatted with getDecimalFormat.
            val mRequestModel = CartDiscountRequestModel(customerId,(subTotalAmount).toString(),
                    AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN,
                    AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE, getSecureId(mActivity!!))
            val mRequest = CartDiscountRequest(AppConstants.get_cart_discount_v3, mRequestModel)

            val mCall = ToffahaApplication.restClient!!.restServices.cartDiscount(mRequest, "https://shop.example/admin/rest/server/")
            // The call is asynchronous. The result is handled by CartDiscountCallback, which holds
            // a reference to this activity.
            mCall.enqueue(CartDiscountCallback(this))

        }
    }

}
