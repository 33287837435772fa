/*
 * Checks a cart against the minimum order of the selected delivery address, then either shows a
 * styled alert or starts a cart-discount request. setMinOrderCheckout is the entry point. It reads
 * selectedCustomerAddress and mTotalCartAmount. If the cart is short, it builds a two-colour,
 * two-font message and shows it in a Dialog; otherwise it reads the checked payment radio buttons
 * and calls getCartDiscount, which posts the user id, cart amount and tokens through the app's
 * REST client and passes this fragment to CartDiscountCallback. mActivity must be set, and the
 * fragment's view must exist, before these methods run.
 */
package com.valvalio.toffaha.mobileapp.util

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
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
import com.valvalio.toffaha.mobileapp.custom.TextViewPlus
import com.valvalio.toffaha.mobileapp.customDialog.PaymentSelectionDialog
import com.valvalio.toffaha.mobileapp.fragment.BaseFragment
import com.valvalio.toffaha.mobileapp.interfaces.OnDialogClickResponse
import com.valvalio.toffaha.mobileapp.model.cartdiscount.CartDiscountRequest
import com.valvalio.toffaha.mobileapp.model.cartdiscount.CartDiscountRequestModel
import com.valvalio.toffaha.mobileapp.model.login.CustomerAddress
import com.valvalio.toffaha.mobileapp.util.Utility.CustomTypefaceSpan

/**
 * Declares itself as both View.OnClickListener and OnDialogClickResponse. The state it keeps
 * between calls is the host activity, the cart total and the selected address; the shown methods
 * only read these, never assign them.
 */
class test : BaseFragment(), View.OnClickListener, OnDialogClickResponse {

    /**
     * Dereferenced with !! by every method below except callNextLogic, so it must be assigned
     * before any of them is called.
     */
    var mActivity: Activity? = null
    /**
     * Compared against the address minimum and sent, as text, as the amount field of the discount
     * request.
     */
    var mTotalCartAmount:Float = 0f

    /**
     * Only read, in showPaymentSelectionDialog; nothing shown here assigns it.
     */
    private var paymentSelectionDialog: PaymentSelectionDialog ?= null
    /**
     * Gates setMinOrderCheckout: null, or an empty id, leads to the address-validation toast and
     * nothing else.
     */
    private var selectedCustomerAddress: CustomerAddress ?= null
    /**
     * Asset file names passed to Typeface.createFromAsset. Bold is used for the emphasised words
     * and amounts, medium for the connecting text.
     */
    private var boldFont : String         = "Avenir-Black.ttf"
    private var mediumFont : String       = "Avenir-Medium.ttf"
    /**
     * Pre-checkout gate. Without a selected address, or if its id is empty, it only shows a toast.
     * Otherwise minimumOrder is parsed as a float, and a non-numeric value throws. The comparison
     * is strict: with a minimum of 5.0, a cart of 4.9 gets the alert, while a cart of exactly 5.0
     * passes on to the discount request.
     */
    @SuppressLint("StringFormatInvalid")
    internal fun setMinOrderCheckout() {
                if(selectedCustomerAddress != null && selectedCustomerAddress!!.id.isNotEmpty()){

                        val selectedValue = selectedCustomerAddress!!.minimumOrder.toFloat()
                        val formatted = BaseActivity.getDecimalFormat(selectedValue)
                        BaseActivity.setLog("Min Order : $selectedValue")
                        // One local copy serves both the comparison and the total printed in the
                        // message, so both use the same number.
                        val fTotalAmount = mTotalCartAmount
                        BaseActivity.setLog("1. totalAmount $fTotalAmount <= $selectedValue")

                        if (fTotalAmount < selectedValue) {

                            // Receives eight segments in a fixed order: str1, colorMin, colorOf,
                            // colorValue, colorPlace, str5, str6, colorKD. Each one gets a colour
                            // span over its full length before it is appended, and the builder
                            // keeps those spans at the appended position.
                            val builder = SpannableStringBuilder()

                            var value      = getString(R.string.y_m_h_o)
                            var value1     = "$value "
                            // Str collects a plain-text copy of the segments, used only in the log
                            // call before the spans are applied; it is never shown to the user.
                            var Str        = "" + value1
                            val str1       = SpannableString(value1)
                            // navigation_normal colours the connecting phrases, while colorPrimary
                            // marks the word from R.string.minimum and both amounts.
                            val color2     = resources.getColor(R.color.navigation_normal)
                            str1.setSpan(ForegroundColorSpan(color2), 0, value1.length, 0)
                            builder.append(str1)

                            value = getString(R.string.minimum)
                            Str       += value
                            val colorMin = SpannableString(value)
                            val colorMins     = resources.getColor(R.color.colorPrimary)
                            colorMin.setSpan(ForegroundColorSpan(colorMins), 0, value.length, 0)
                            builder.append(colorMin)

                            value = getString(R.string.of)
                            value = " $value "
                            Str += value
                            val colorOf = SpannableString(value)
                            val colorsOf     = resources.getColor(R.color.navigation_normal)
                            colorOf.setSpan(ForegroundColorSpan(colorsOf), 0, value.length, 0)
                            builder.append(colorOf)


                            // The formatted minimum plus the currency string, with a trailing
                            // space so the next phrase does not run into it.
                            value = formatted + " " + getString(R.string.kd)
                            value1 = "$value "
                            Str += value1
                            val colorValue = SpannableString(value1)
                            val colorsValue     = resources.getColor(R.color.colorPrimary)
                            colorValue.setSpan(ForegroundColorSpan(colorsValue), 0, value1.length, 0)
                            builder.append(colorValue)

                            value = getString(R.string.to_place_your_order)
                            value = "$value "
                            Str += "$selectedValue"
                            val colorPlace = SpannableString(value)
                            val colorsPlace     = resources.getColor(R.color.navigation_normal)
                            colorPlace.setSpan(ForegroundColorSpan(colorsPlace), 0, value.length, 0)
                            builder.append(colorPlace)


                            // The two line breaks start a second sentence that reports the current
                            // cart total.
                            value = "\n\n" + getString(R.string.your_order_id) + " "
                            Str += value
                            val str5 = SpannableString(value)
                            val colorsOrderID     = resources.getColor(R.color.navigation_normal)
                            str5.setSpan(ForegroundColorSpan(colorsOrderID), 0, value.length, 0)
                            builder.append(str5)

                            // The cart total goes through the same formatter as the minimum, so
                            // both figures are shown in the same style.
                            value = BaseActivity.getDecimalFormat(fTotalAmount) + " "
                            Str += value

                            val colors6     = resources.getColor(R.color.colorPrimary)
                            val str6 = SpannableString(value)
                            str6.setSpan(ForegroundColorSpan(colors6), 0, value.length, 0)
                            builder.append(str6)

                            value = getString(R.string.kd) + ". "
                            Str += value

                            val colors7     = resources.getColor(R.color.colorPrimary)
                            val colorKD = SpannableString(value)

                            colorKD.setSpan(ForegroundColorSpan(colors7), 0, value.length, 0)
                            builder.append(colorKD)

                            // Each typeface is loaded from its asset file separately. The medium
                            // ones serve str1, colorOf and colorPlace; the bold ones serve the
                            // other five segments.
                            val typeface1 =
                                Typeface.createFromAsset(mActivity!!.assets, mediumFont)
                            val minBlackTypeface =
                                Typeface.createFromAsset(mActivity!!.assets, boldFont)

                            val minLightTypeface =
                                Typeface.createFromAsset(mActivity!!.assets, mediumFont)

                            val typeface = Typeface.createFromAsset(mActivity!!.assets, boldFont)

                            val typefaceKD =
                                Typeface.createFromAsset(mActivity!!.assets, mediumFont)

                            val typefaceVal = Typeface.createFromAsset(mActivity!!.assets, boldFont)

                            val typefaceToPlace = Typeface.createFromAsset(mActivity!!.assets, boldFont)


                            // This is where the second segment starts. Every later span start is
                            // the sum of the lengths of all earlier segments. For example, if str1
                            // is 12 chars, colorMin 7 and colorOf 4, font3 covers 19..23 and font4
                            // starts at 23.
                            val str1Length     = str1.length


                            val font1 = CustomTypefaceSpan("", typeface1)
                            val font2 = CustomTypefaceSpan("", minBlackTypeface)
                            val font3 = CustomTypefaceSpan("", minLightTypeface)
                            val font4 = CustomTypefaceSpan("", typeface)
                            val font6 = CustomTypefaceSpan("", typefaceKD)
                            val fontKd = CustomTypefaceSpan("", typefaceVal)
                            val fontToPlace = CustomTypefaceSpan("", typefaceToPlace)
                            val font5 = CustomTypefaceSpan("", typefaceToPlace)

                            Typeface.createFromAsset(mActivity!!.assets, boldFont)

                            BaseActivity.setLog("Comman String = $Str")
                            // Each font span covers the next segment appended to the builder above
                            builder.setSpan(
                                font1,
                                0,
                                str1Length,
                                Spannable.SPAN_INCLUSIVE_INCLUSIVE
                            )
                            BaseActivity.setLog("0 To y_m_h_o= To $str1Length")
                            // Bold over the colorMin segment only. Its offsets, like those of the
                            // spans after it, must follow the same append order as the builder, or
                            // fonts land on the wrong words.
                            builder.setSpan(
                                font2,
                                str1Length,
                                str1Length + colorMin.length,
                                Spannable.SPAN_INCLUSIVE_INCLUSIVE
                            )
                            builder.setSpan(
                                font3,
                                str1Length + colorMin.length,
                                str1Length + colorMin.length + colorOf.length,
                                Spannable.SPAN_INCLUSIVE_INCLUSIVE
                            )
                            // Bold over colorValue, the minimum amount with its currency.
                            builder.setSpan(
                                font4,
                                str1Length + colorMin.length + colorOf.length,
                                str1Length + colorMin.length + colorOf.length + colorValue.length,
                                Spannable.SPAN_INCLUSIVE_INCLUSIVE
                            )
                            builder.setSpan(
                                font6,
                                str1Length + colorMin.length + colorOf.length + colorValue.length,
                                str1Length + colorMin.length + colorOf.length + colorValue.length + colorPlace.length,
                                Spannable.SPAN_INCLUSIVE_INCLUSIVE
                            )
                            // fontKd covers str5, the label text in front of the cart total, in
                            // bold.
                            builder.setSpan(
                                fontKd,
                                str1Length + colorMin.length + colorOf.length + colorValue.length + colorPlace.length,
                                str1Length + colorMin.length + colorOf.length + colorValue.length + colorPlace.length + str5.length,
                                Spannable.SPAN_INCLUSIVE_INCLUSIVE
                            )
                            // fontToPlace covers str6, the formatted cart total.
                            builder.setSpan(
                                fontToPlace,
                                str1Length + colorMin.length + colorOf.length + colorValue.length + colorPlace.length + str5.length,
                                str1Length + colorMin.length + colorOf.length + colorValue.length + colorPlace.length + str5.length + str6.length,
                                Spannable.SPAN_INCLUSIVE_INCLUSIVE
                            )
                            // font5 ends exactly at the builder's full length, covering the
                            // closing currency text and period.
                            builder.setSpan(
                                font5,
                                str1Length + colorMin.length + colorOf.length + colorValue.length + colorPlace.length + str5.length + str6.length,
                                str1Length + colorMin.length + colorOf.length + colorValue.length + colorPlace.length + str5.length + str6.length + colorKD.length,
                                Spannable.SPAN_INCLUSIVE_INCLUSIVE
                            )

                            val dialog = Dialog(mActivity!!)

                            // Must come before setContentView, because Android rejects window
                            // feature requests once content has been set.
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)

                            dialog.setContentView(R.layout.layout_dialog_alert)
                            dialog.setCancelable(true)
                            dialog.setCanceledOnTouchOutside(true)

                            val window = dialog.window
                            window?.attributes?.windowAnimations =
                                R.style.AnimationOutIn
                            // A transparent window background lets the layout's own drawn shape
                            // show without the default dialog frame.
                            window!!.setBackgroundDrawable( ColorDrawable(android.graphics.Color.TRANSPARENT))
                            // Copies the window's current attributes, so that assigning wlp below
                            // changes only width and height and keeps the animation style set
                            // above.
                            val wlp = WindowManager.LayoutParams()
                            val window1 = dialog.window
                            wlp.copyFrom(window1!!.attributes)
                            wlp.width = WindowManager.LayoutParams.MATCH_PARENT
                            wlp.height = WindowManager.LayoutParams.WRAP_CONTENT
                            window.setGravity(Gravity.CENTER)
                            window.attributes = wlp

                            // Each cast throws if the id is missing from layout_dialog_alert or
                            // belongs to another view type.
                            val title = dialog.findViewById(R.id.tvAlertTitle_AlertDialog) as TextView
                            val message = dialog.findViewById(R.id.tvAlertMessage_AlertDialog) as TextView
                            val block = dialog.findViewById(R.id.tvBlock) as TextView
                            val linearLayout = dialog.findViewById(R.id.linearLayout2) as LinearLayout

                            // Hides the two-button row and shows tvBlock alone, which works as the
                            // single dismiss control.
                            linearLayout.visibility = View.GONE
                            block.visibility = View.VISIBLE


                            title.text = getString(R.string.minimum_order)
                            // The SPANNABLE buffer type keeps the colour and font spans when the
                            // text is set.
                            message.setText(builder, TextView.BufferType.SPANNABLE)
                            block.setOnClickListener { dialog.dismiss() }

                            // Skips show() while the activity is finishing, so no window is
                            // attached to an activity being torn down.
                            if (!mActivity!!.isFinishing) {
                                dialog.show()

                            }
                        } else {

                            // A missing wallet preference defaults to "0", giving a balance of 0.
                            // A stored value that is not numeric throws here.
                            val mTotalAmount =
                                SharedPreferenceUtil.getPreference(mActivity!!, AppConstants.WS_REQUEST_PARAM_WALLETAMOUNT,"0").toFloat()
                            // requireView throws if the fragment's view has not been created or
                            // has been destroyed.
                            val isSelectedWallet = requireView().findViewById<SIRadioButton>(R.id.rbtn_Wallet).isChecked
                            val isSelectedCOD = requireView().findViewById<SIRadioButton>(R.id.rbtnCashOnDelivery_CheckoutFragment).isChecked
                            val isSelectedKnet = requireView().findViewById<SIRadioButton>(R.id.rbtnViaKnet_CheckoutFragment).isChecked
                            val isSelectedCOD1 = requireView().findViewById<SIRadioButton>(R.id.rbtnCashOnDelivery_Card).isChecked

                            //CASE 1
                            if (isSelectedWallet && (isSelectedCOD || isSelectedKnet|| isSelectedCOD1)) {
                                // Case 1 catches every combination of wallet with at least one
                                // other payment option.
                                getCartDiscount()
                                return
                                //CASE 2
                            } else if (isSelectedWallet &&  (!isSelectedCOD || !isSelectedKnet|| !isSelectedCOD1)) {
                                // Reached whenever the wallet is checked and none of the other
                                // three options is, since case 1 already took the other wallet
                                // combinations. The cart total is compared with the wallet
                                // balance, and both outcomes call getCartDiscount.
                                if (fTotalAmount >= mTotalAmount) {
                                    getCartDiscount()
                                    return
                                }
                                //CASE 3
                                getCartDiscount()
                                return
                            } else {
                                //CASE 4
                                getCartDiscount()
                                // Reached only when the wallet button is unchecked.
                                return
                            }
                        }
                    }else{
                        // Shown when there is no selected address or its id is empty; no request
                        // is sent.
                        val message : String= getString(R.string.validation_address)
                        BaseActivity.showToast(message)
                    }

    }



    /**
     * Sends the cart-discount request asynchronously. The reply is handled by
     * CartDiscountCallback, not in this method.
     */
    fun getCartDiscount() {
        // Without a network connection this method does nothing: no request is sent and no message
        // is shown.
        if (BaseActivity.isNetworkAvailable()) {
            // Called before the request is built, so it runs before any response can arrive.
            showDialog()
            // The value stored under SharedPreferenceUtil.userId becomes the email field, with ""
            // when nothing is stored.
            val email = SharedPreferenceUtil.getPreference(mActivity!!, SharedPreferenceUtil.userId, "")
            // Float.toString decides the text: for example, 12.5f is sent as "12.5", and a whole
            // total of 10f as "10.0".
            val amount = mTotalCartAmount.toString()
            val apikey = AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN
            val cartType = AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE
            val api_token = BaseActivity.getSecureId(mActivity!!)

            val payload = CartDiscountRequestModel(email, amount, apikey, cartType, api_token)
            val value = AppConstants.get_cart_discount_v3
            // Wraps the get_cart_discount_v3 constant together with the payload into the request
            // body passed to cartDiscount.
            val finalModel = CartDiscountRequest(value, payload)
            val restClient = ToffahaApplication.getRestClient()
            // The !! throws if the application's REST client has not been created yet.
            val callbackPostLogin = restClient!!.restServices
                .cartDiscount(finalModel, "https://api.example/admin/rest/server/")

            // enqueue returns at once. The callback holds this fragment and runs after the
            // response or failure arrives.
            callbackPostLogin.enqueue(CartDiscountCallback(this))
        }
    }
    /**
     * Picks the wallet message from the stored balance: a positive balance selects the
     * insufficient-balance text, while a balance of zero or less selects the zero-balance text.
     */
    private fun showPaymentSelectionDialog() {
        // Uses the same preference key and "0" default as setMinOrderCheckout, so the two methods
        // agree on an absent balance.
        val mTotalAmount = SharedPreferenceUtil.getPreference(mActivity!!, AppConstants.WS_REQUEST_PARAM_WALLETAMOUNT,"0").toFloat()

        val hasWalletBalance = mTotalAmount > 0
        var RECEIVER_TAG = getString(R.string.your_wallet_has_insufficient_balance)
        if (!hasWalletBalance) {
            RECEIVER_TAG = getString(R.string.your_wallet_balance_0)
        }
        val SENDER_TAG = setCashVisibleOrNot()
        if (paymentSelectionDialog == null || paymentSelectionDialog!!.isShowing) {

        }
    }

    /**
     * Triggers the confirm view's click handling in code, as if the user had tapped it.
     * requireView throws if the view is not created.
     */
    fun callNextLogic(){
        requireView().findViewById<TextViewPlus>(R.id.tvConfirm_CheckoutFragment).performClick()
    }

}
