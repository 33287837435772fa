package com.valvalio.toffaha.mobileapp.activity

import android.app.Dialog
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import com.valvalio.toffaha.mobileapp.BaseActivity
import com.valvalio.toffaha.mobileapp.R
import com.valvalio.toffaha.mobileapp.custom.SIRadioButton
import com.valvalio.toffaha.mobileapp.custom.TextViewPlus
import com.valvalio.toffaha.mobileapp.model.login.CustomerAddress
import com.valvalio.toffaha.mobileapp.util.AppConstants
import com.valvalio.toffaha.mobileapp.util.SharedPreferenceUtil
import com.valvalio.toffaha.mobileapp.util.Utility

class CheckoutActivity : BaseActivity(), View.OnClickListener {

    private var mTotalCartAmount = 0f
    private var selectedCustomerAddress: CustomerAddress? = null


    private var boldFont: String = "Avenir-Black.ttf"
    private var mediumFont: String = "Avenir-Medium.ttf"

    /**
     * Every field access asserts that selectedCustomerAddress is non-null, so this must only run
     * after an address has been chosen.
     */
    private fun renderAllAvailableAddresses() {
        var builder: StringBuilder = StringBuilder()
        // The area name follows the app language, while block, street, house and building values
        // are used as stored.
        builder.append(if (AppConstants.isEnglishLang()) selectedCustomerAddress!!.areaName else selectedCustomerAddress!!.areaNameAr)
        builder.append(", ")
        builder.append(getString(R.string.block))
        builder.append(" ")
        builder.append(selectedCustomerAddress!!.block)
        builder.append(", ")
        builder.append(getString(R.string.st))
        builder.append(" ")
        builder.append(selectedCustomerAddress!!.street)


        // Office text that is only whitespace counts as empty, and the building number is shown
        // instead.
        if (selectedCustomerAddress!!.office.trim().length > 0) {
            builder.append(", ")
            builder.append(getString(R.string.house))
            builder.append(" ")
            builder.append(selectedCustomerAddress!!.office)
        } else {
            builder.append(", ")
            builder.append(getString(R.string.building))
            builder.append(" ")
            builder.append(selectedCustomerAddress!!.building)

        }
        var strData: CharSequence = builder.toString()
        val str1 = SpannableString(strData)
        str1.setSpan(ForegroundColorSpan(resources.getColor(R.color.colorPrimary)), 0, str1.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        findViewById<TextViewPlus>(R.id.txtAddress).text = str1

        // The edit hint is appended after the text has been set, so it keeps its own colour,
        // separate from the address colour.
        var strEdit = " ..." + getString(R.string.edit)
        val str2 = SpannableString(strEdit)
        str2.setSpan(ForegroundColorSpan(resources.getColor(R.color.navigation_normal)), 0, str2.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        findViewById<TextViewPlus>(R.id.txtAddress).append(str2)

    }

    private fun setMinOrderCheckout() {
        // Without a selected address nothing is validated and the user is asked to choose one.
        if (selectedCustomerAddress != null) {

            var totalBadgeRemaining: String = ""
            var yMinOrdToPlaceYorOrd: CharSequence
            var ydHaveItems: CharSequence
            var yORDIdIs: CharSequence
            var orderAmt: CharSequence

            var strMinOrder: CharSequence

            // The !! throws if the selected address has no minimumOrder value.
            val minOrderFloat = selectedCustomerAddress?.minimumOrder!!.toFloat()

            /*
             * format the minimum order amount
             */
            var minOrdervalue = getDecimalFormat(minOrderFloat)
            setLog("Min Order : " + minOrderFloat)
            setLog("1. totalAmount " + mTotalCartAmount + " <= " + minOrderFloat)

            // The comparison is inclusive, so a cart exactly at the minimum is still blocked. With
            // a minimum of 5.0 and a cart of 5.0 the dialog opens. A cart of 5.001 proceeds.
            if (mTotalCartAmount <= minOrderFloat) {

                val builderSpan = SpannableStringBuilder()

                // The message is built from eight coloured segments. Labels use navigation_normal
                // and highlighted values use colorPrimary.
                strMinOrder = getString(R.string.y_m_h_o) + " "
                totalBadgeRemaining += strMinOrder

                val strTo = strMinOrder
                val ss1 = SpannableString(strTo)
                ss1.setSpan(ForegroundColorSpan(resources.getColor(R.color.navigation_normal)), 0, strTo.length, 0)
                builderSpan.append(ss1)

                ydHaveItems = getString(R.string.minimum)
                totalBadgeRemaining += ydHaveItems

                val ys1 = SpannableString(ydHaveItems)
                ys1.setSpan(ForegroundColorSpan(resources.getColor(R.color.colorPrimary)), 0, ydHaveItems.length, 0)
                builderSpan.append(ys1)


                yMinOrdToPlaceYorOrd = getString(R.string.of)
                yMinOrdToPlaceYorOrd = " " + yMinOrdToPlaceYorOrd + " "
                totalBadgeRemaining += yMinOrdToPlaceYorOrd
                val yhyat1 = SpannableString(yMinOrdToPlaceYorOrd)
                yhyat1.setSpan(ForegroundColorSpan(resources.getColor(R.color.navigation_normal)), 0, yMinOrdToPlaceYorOrd.length, 0)
                builderSpan.append(yhyat1)

                minOrdervalue = minOrdervalue + " " + getString(R.string.kd) + " "
                totalBadgeRemaining += minOrdervalue
                val minOrdervalueSpan = SpannableString(minOrdervalue)
                minOrdervalueSpan.setSpan(ForegroundColorSpan(resources.getColor(R.color.colorPrimary)), 0, minOrdervalue.length, 0)
                builderSpan.append(minOrdervalueSpan)


                orderAmt = getString(R.string.to_place_your_order) + " "
                // totalBadgeRemaining is only written to the log. Here it gets the raw float
                // minimum rather than the appended phrase, so the logged text can differ from what
                // the dialog shows.
                totalBadgeRemaining += minOrderFloat
                val yadzAdd = SpannableString(orderAmt)
                yadzAdd.setSpan(ForegroundColorSpan(resources.getColor(R.color.navigation_normal)), 0, orderAmt.length, 0)
                builderSpan.append(yadzAdd)

                yORDIdIs = "\n\n" + getString(R.string.your_order_id) + " "
                totalBadgeRemaining += yORDIdIs
                val ydId = SpannableString(yORDIdIs)
                ydId.setSpan(ForegroundColorSpan(resources.getColor(R.color.navigation_normal)), 0, yORDIdIs.length, 0)
                builderSpan.append(ydId)

                orderAmt = getDecimalFormat(mTotalCartAmount) + " "
                totalBadgeRemaining += orderAmt
                val orderAmtSpan = SpannableString(orderAmt)
                orderAmtSpan.setSpan(ForegroundColorSpan(resources.getColor(R.color.colorPrimary)), 0, orderAmt.length, 0)
                builderSpan.append(orderAmtSpan)

                ydHaveItems = getString(R.string.kd) + ". "
                totalBadgeRemaining += ydHaveItems
                val yRems = SpannableString(ydHaveItems)
                yRems.setSpan(ForegroundColorSpan(resources.getColor(R.color.colorPrimary)), 0, ydHaveItems.length, 0)
                builderSpan.append(yRems)


                // Medium and bold fonts alternate by segment. Labels use the medium font, and
                // values such as the "minimum" word, amounts and currency use the bold font.
                val yUhYhItem = Utility.CustomTypefaceSpan("", Typeface.createFromAsset(assets, mediumFont))
                val yUhYhItemOrderId = Utility.CustomTypefaceSpan("", Typeface.createFromAsset(assets, boldFont))
                val strToOrderId = Utility.CustomTypefaceSpan("", Typeface.createFromAsset(assets, mediumFont))
                val strToBoldFixedVal1Span = Utility.CustomTypefaceSpan("", Typeface.createFromAsset(assets, boldFont))
                val yRemSPan = Utility.CustomTypefaceSpan("", Typeface.createFromAsset(assets, boldFont))
                val yadzAddSPan = Utility.CustomTypefaceSpan("", Typeface.createFromAsset(assets, mediumFont))
                val orderAmtTypeface = Typeface.createFromAsset(assets, boldFont)
                val orderAmtSPan = Utility.CustomTypefaceSpan("", orderAmtTypeface)
                val minValSPan = Utility.CustomTypefaceSpan("", orderAmtTypeface)
                // The created typeface is not kept. Only the typefaces created above are attached
                // to spans.
                Typeface.createFromAsset(assets, boldFont)


                val minValSS = strMinOrder.toString()
                val yUhYhItemOrderIdSS = ys1.toString()
                val yUhYhItemSS = yMinOrdToPlaceYorOrd.toString()
                val strToBoldFixedVal1SS = minOrdervalue
                // This copy is taken from yadzAdd, not from orderAmt, because orderAmt is
                // reassigned to the cart amount further down. It holds the "to place your order"
                // text.
                val yadzAddSS = yadzAdd.toString()
                val strToOrderIdSS = yORDIdIs.toString()
                // By this point orderAmt holds the formatted cart amount plus a trailing space,
                // not the earlier phrase.
                val orderAmtSS = orderAmt.toString()
                val yRemsSS = ydHaveItems.toString()

                setLog("Comman String = " + totalBadgeRemaining)

                // apply a font to each segment, in the order the segments were appended
                builderSpan.setSpan(yUhYhItem, 0, minValSS.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                var strLengArb = minValSS.length
                setLog("0 To y_m_h_o= To " + minValSS.length)

                builderSpan.setSpan(yUhYhItemOrderId, strLengArb, strLengArb + yUhYhItemOrderIdSS.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                strLengArb += yUhYhItemOrderIdSS.length

                builderSpan.setSpan(strToOrderId, strLengArb, strLengArb + yUhYhItemSS.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                strLengArb += yUhYhItemSS.length

                builderSpan.setSpan(strToBoldFixedVal1Span, strLengArb, strLengArb + strToBoldFixedVal1SS.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                strLengArb += strToBoldFixedVal1SS.length

                builderSpan.setSpan(yadzAddSPan, strLengArb, strLengArb + yadzAddSS.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                strLengArb += yadzAddSS.length

                builderSpan.setSpan(yRemSPan, strLengArb, strLengArb + strToOrderIdSS.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                strLengArb += strToOrderIdSS.length

                builderSpan.setSpan(orderAmtSPan, strLengArb, strLengArb + orderAmtSS.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                strLengArb += orderAmtSS.length

                // The last span covers the currency and ". " segment. Its end is the full builder
                // length, so no offset is advanced after it.
                builderSpan.setSpan(minValSPan, strLengArb, strLengArb + yRemsSS.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)

                val dialog = Dialog(this)
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                dialog.setContentView(R.layout.layout_dialog_alert)
                dialog.setCancelable(true)
                dialog.setCanceledOnTouchOutside(true)
                val window = dialog.window!!
                window.attributes.windowAnimations = R.style.AnimationOutIn

                // A transparent window background lets the layout's own background and shape show
                // instead of the default dialog frame.
                window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                // The current window attributes are copied first so that only width and height
                // change. The dialog then spans the screen width and wraps its content height.
                val wlp = WindowManager.LayoutParams()
                wlp.copyFrom(dialog.window!!.attributes)
                wlp.width = WindowManager.LayoutParams.MATCH_PARENT
                wlp.height = WindowManager.LayoutParams.WRAP_CONTENT
                window.setGravity(Gravity.CENTER)
                window.attributes = wlp

                val tvAlertTitle: TextView = dialog.findViewById(R.id.tvAlertTitle_AlertDialog) as TextView
                val tvAlertMessage: TextView = dialog.findViewById(R.id.tvAlertMessage_AlertDialog) as TextView
                val tvBlock: TextView = dialog.findViewById(R.id.tvBlock) as TextView
                val linearLayout2: LinearLayout = dialog.findViewById(R.id.linearLayout2) as LinearLayout
                // Both alert layouts hide the second button row and show only the single dismiss
                // control.
                linearLayout2.visibility = View.GONE
                tvBlock.visibility = View.VISIBLE

                // Unlike the other texts in this method, this title is a fixed literal and is not
                // taken from resources.
                tvAlertTitle.text = "Minimum Order"
                tvAlertMessage.setText(builderSpan, TextView.BufferType.SPANNABLE)
                tvBlock.setOnClickListener {
                    dialog.dismiss()
                }
                // Showing a dialog on an activity that is finishing can fail because its window is
                // going away, so the dialog is skipped then.
                if (!isFinishing)
                    dialog.show()

            } else {
                // This local shadows the minimum order. It holds the stored wallet balance, which
                // defaults to "0" when absent. toFloat throws if the stored text is not numeric.
                val minOrderFloat = SharedPreferenceUtil.getPreference(mActivity!!, AppConstants.WS_REQUEST_PARAM_WALLETAMOUNT, "0").toFloat()
                val isWalletBalanceAvailable: Boolean = findViewById<SIRadioButton>(R.id.rbtn_Wallet).isChecked
                val isRbtnCashOnDelivery_CheckoutFragment: Boolean = findViewById<SIRadioButton>(R.id.rbtnCashOnDelivery_CheckoutFragment).isChecked
                val isRbtnViaKnet_CheckoutFragment: Boolean = findViewById<SIRadioButton>(R.id.rbtnViaKnet_CheckoutFragment).isChecked
                val isRbtnCashOnDeliveryCard: Boolean = findViewById<SIRadioButton>(R.id.rbtnCashOnDelivery_Card).isChecked
                // The wallet is combined with at least one other payment method, so the order goes
                // ahead whatever the cart total is.
                if (isWalletBalanceAvailable && (isRbtnCashOnDelivery_CheckoutFragment || isRbtnViaKnet_CheckoutFragment || isRbtnCashOnDeliveryCard)) {
                    getCartDiscount()
                } else if (isWalletBalanceAvailable && (!isRbtnCashOnDelivery_CheckoutFragment || !isRbtnViaKnet_CheckoutFragment || !isRbtnCashOnDeliveryCard)) {
                    // With a wallet balance of 5.0, a cart of 7.0 or of exactly 5.0 shows the
                    // alert. A cart of 3.0 goes on to getCartDiscount.
                    if (mTotalCartAmount >= minOrderFloat) {
                        /*
                         * The wallet balance alone doesn't cover the cart total,
                         * so another payment method has to be selected
                         */
                        val msgPaymentMethodNotFound = getString(R.string.alert_paymentmethodnotselected)
                        val dialog = Dialog(mActivity!!)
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

                        val tvAlertMessage: TextView = dialog.findViewById(R.id.tvAlertMessage_AlertDialog) as TextView
                        val tvBlock: TextView = dialog.findViewById(R.id.tvBlock) as TextView
                        val linearLayout2: LinearLayout = dialog.findViewById(R.id.linearLayout2) as LinearLayout
                        linearLayout2.visibility = View.GONE
                        tvBlock.visibility = View.VISIBLE

                        tvAlertMessage.text = "" + msgPaymentMethodNotFound
                        tvBlock.setOnClickListener {
                            dialog.dismiss()
                        }
                        dialog.show()


                    } else {
                        getCartDiscount()
                    }

                } else {
                    // If the wallet is not checked, the checkout proceeds without checking the
                    // balance.
                    getCartDiscount()
                }

            }

        } else {

            val strENminimumOrder = getString(R.string.one_address)
            val strARminimumOrder = getString(R.string.one_address)
            val btnEnOKMsg = getString(R.string.ok)
            val btnAROKMsg = getString(R.string.ok)
            // The English and Arabic arguments resolve to the same resource, so both carry the
            // current locale's text.
            showAlert(strENminimumOrder, strARminimumOrder, btnEnOKMsg, btnAROKMsg, 1000)
        }

    }
}
