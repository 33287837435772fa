package com.valvalio.toffaha.mobileapp.fragment

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import com.valvalio.toffaha.mobileapp.BaseActivity
import com.valvalio.toffaha.mobileapp.R
import com.valvalio.toffaha.mobileapp.interfaces.OnDialogClickResponse
import com.valvalio.toffaha.mobileapp.model.expressdelivery.ExpressDeliveryResponseArea
import com.valvalio.toffaha.mobileapp.model.login.CustomerAddress
import com.valvalio.toffaha.mobileapp.util.AppConstants
import com.valvalio.toffaha.mobileapp.util.SharedPreferenceUtil

class MyOrderFragment : BaseFragment(), View.OnClickListener, OnDialogClickResponse {

    companion object{
        /**
         * This must be assigned before either dialog button is tapped. Reading a lateinit property
         * before assignment throws UninitializedPropertyAccessException.
         */
        private lateinit var cart_discount_default_value: String

    }

    var mActivity: Activity? = null

    /**
     * This is the cart subtotal without delivery. Both dialog branches add the delivery charge to
     * it to get the displayed total.
     */
    var mTotalCartAmount: Float = 0.0f

    private var selectedCustomerAddress: CustomerAddress? = null

    /**
     * This starts as "0" and is replaced by whichever charge the customer picks in the dialog.
     */
    private var deliveryCharges: String? = "0"

    private var isExpressDelivery = false

    /**
     * The source of the express charge and of the localized express messages. It must be non-null
     * before the dialog opens.
     */
    private var businessExpressDeliveryArea: ExpressDeliveryResponseArea? = null

    /**
     * shows the express delivery confirmation dialog to the customer before making the
     * customer select to go for express delivery or not
     */
    private fun showExpressDeliveryConfirmationDialog() {
        // mActivity and businessExpressDeliveryArea must both be non-null when this runs. The !!
        // operators throw otherwise.
        with(Dialog(mActivity!!)) {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(R.layout.layout_dialog_express_delivery_alert)
            // Back presses and outside touches cannot dismiss the dialog, so one of the two
            // buttons always decides the delivery mode.
            setCancelable(false)
            setCanceledOnTouchOutside(false)
            //Dialog style
            window!!.apply {
                attributes.windowAnimations = R.style.AnimationOutIn
                setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                val layoutParams = WindowManager.LayoutParams()
                // The current window attributes are copied first so that only width and height
                // change and the animation set above is kept.
                layoutParams.copyFrom(this.attributes)
                layoutParams!!.width = WindowManager.LayoutParams.MATCH_PARENT
                layoutParams!!.height = WindowManager.LayoutParams.WRAP_CONTENT
                setGravity(Gravity.CENTER)
                attributes = layoutParams
            }
            // display the message to the user, based on the selected language
            val expressDeliveryTimeMessage = if (AppConstants.isEnglishLang())
                // English or Arabic text is chosen at display time from the current language
                // setting.
                businessExpressDeliveryArea!!.expressDeliveryTimeMsgEn
            else
                businessExpressDeliveryArea!!.expressDeliveryTimeMsgAr

            this.findViewById<TextView>(R.id.tvAlertMessage_AlertDialog).text =
                    expressDeliveryTimeMessage

            // The price line is built from the label, the area's express charge and the currency
            // string, separated by single spaces.
            var expressDeliveryCharges: String =
                    getString(R.string.express_delivery_charges) + " " + businessExpressDeliveryArea!!.expressDeliveryCharge + " " + getString(
                        R.string.kd
                    )

            this.findViewById<TextView>(R.id.tvAlertPrice_AlertDialog).text =
                    expressDeliveryCharges

            // The message view is filled above and then hidden, so only the price line is visible.
            this.findViewById<TextView>(R.id.tvAlertMessage_AlertDialog).visibility =
                    View.GONE

            var viewYes = this.findViewById<TextView>(R.id.tvAction1_AlertDialog)
            var viewNo = this.findViewById<TextView>(R.id.tvAction2_AlertDialog)

            viewYes.visibility = View.VISIBLE
            viewNo.visibility = View.VISIBLE
            //Click listener that selects express delivery
            viewNo.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {

                    // The dialog is dismissed before the layout is updated. Every requireView()
                    // call below throws if the fragment's view has already been destroyed.
                    cancel()
                    setExpressDelivery(true)
                    AppConstants.setExpressDeliverySelect(true)
                    // The value is re-read through getBusinessExpressDeliveryArea() rather than
                    // the field, and that call must also return non-null here.
                    deliveryCharges = getBusinessExpressDeliveryArea()!!.expressDeliveryCharge
                    requireView().findViewById<LinearLayout>(R.id.linPreBookedSlot).visibility =
                            View.GONE
                    // A null or empty charge falls back to the shared default. This must happen
                    // before the toFloat calls below, which would fail on an empty string.
                    if (deliveryCharges == null || deliveryCharges!!.length <= 0) {
                        deliveryCharges = cart_discount_default_value
                    }

                    var deliveryStaticLabel: String =
                        resources.getString(R.string.delivery_charge)

                    //check is express delivery or normal delivery
                    if (isExpressDelivery()) {
                        deliveryStaticLabel =
                                resources.getString(R.string.express_delivery_charges) + ":"
                    }

                    //set delivery static text
                    requireView().findViewById<com.valvalio.toffaha.mobileapp.custom.TextViewPlus>(
                        R.id.tvDeliverylblStatic
                    )
                        .text = deliveryStaticLabel

                    // set delivery static text with amount

                    requireView().findViewById<com.valvalio.toffaha.mobileapp.custom.TextViewPlus>(
                        R.id.tvDeliveryCharges
                    ).text =
                        deliveryStaticLabel + " " + deliveryCharges + " " + getString(R.string.kd)

                    //Delivery Charges
                    val shippingcost = deliveryCharges!!.toFloat()
                    requireView().findViewById<com.valvalio.toffaha.mobileapp.custom.TextViewPlus>(
                        R.id.txt_Checkout_DeliveryCharges
                    ).text =
                        "" + BaseActivity.getDecimalFormat(shippingcost.toDouble())

                    // The grand total is the cart amount plus the parsed delivery charge, for
                    // example 12.500 + 1.250 = 13.750. A charge string that is not a number makes
                    // toFloat throw a NumberFormatException before any total view is updated.
                    val totalgrandCost =
                        mTotalCartAmount + deliveryCharges!!.toFloat()
                    //Total
                    requireView().findViewById<com.valvalio.toffaha.mobileapp.custom.TextViewPlus>(
                        R.id.txt_Checkout_Total
                    ).text =
                        "" + BaseActivity.getDecimalFormat(totalgrandCost.toDouble())


                    //Total
                    requireView().findViewById<com.valvalio.toffaha.mobileapp.custom.TextViewPlus>(
                        R.id.tvConfirm_PaymentAmount
                    ).text =
                        "" + BaseActivity.getDecimalFormat(totalgrandCost.toDouble())

                    // The dummy view copies the already formatted text, so both payment labels
                    // always show the same string.
                    requireView().findViewById<com.valvalio.toffaha.mobileapp.custom.TextViewPlus>(
                        R.id.tvConfirm_PaymentAmountDummy
                    ).text =
                        requireView().findViewById<com.valvalio.toffaha.mobileapp.custom.TextViewPlus>(
                            R.id.tvConfirm_PaymentAmount
                        ).text.toString()
                    // copy the total to the checkout dummy view
                    requireView().findViewById<com.valvalio.toffaha.mobileapp.custom.TextViewPlus>(
                        R.id.txt_Checkout_TotalDummy
                    ).text =
                        requireView().findViewById<com.valvalio.toffaha.mobileapp.custom.TextViewPlus>(
                            R.id.txt_Checkout_Total
                        ).text.toString()

                    // The wallet amount is reapplied because the total has just changed. A missing
                    // preference falls back to "0", which parses to 0.0.
                    setWalletAmount(
                        SharedPreferenceUtil.getPreference(
                            mActivity!! as Context,
                            SharedPreferenceUtil.wallet_amount, "0"
                        ).toFloat(), false
                    )

                }
            })

            //Click listener that declines express delivery
            viewYes.setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    // This branch restores the message, express delivery and pre-booked slot
                    // sections that the express choice hides.
                    cancel()
                    // Turning availability off here, together with setExpressDelivery(false),
                    // keeps the later isExpressDelivery() check on the plain delivery label.
                    setExpressDeliveryAvailable(false)
                    setExpressDelivery(false)
                    AppConstants.setExpressDeliverySelect(false)
                    requireView().findViewById<LinearLayout>(R.id.linMsg).visibility = View.VISIBLE
                    requireView().findViewById<LinearLayout>(R.id.linExpressDelivery).visibility =
                            View.VISIBLE
                    requireView().findViewById<LinearLayout>(R.id.linPreBookedSlot).visibility =
                            View.VISIBLE
                    // The normal charge comes from the chosen address, so selectedCustomerAddress
                    // must be set before the dialog is shown.
                    deliveryCharges = selectedCustomerAddress!!.deliveryCharges
                    // Same empty-or-null fallback as the express branch, so the parsing below
                    // always receives the default at worst.
                    if (deliveryCharges == null || deliveryCharges!!.length <= 0) {
                        deliveryCharges = cart_discount_default_value
                    }

                    var deliveryStaticLabel: String =
                        resources.getString(R.string.delivery_charge)

                    //check is express delivery or normal delivery
                    if (isExpressDelivery()) {
                        deliveryStaticLabel =
                                resources.getString(R.string.express_delivery_charges) + ":"
                    }

                    //set delivery static text
                    requireView().findViewById<com.valvalio.toffaha.mobileapp.custom.TextViewPlus>(
                        R.id.tvDeliverylblStatic
                    )
                        .text = deliveryStaticLabel

                    // set delivery static text with amount

                    requireView().findViewById<com.valvalio.toffaha.mobileapp.custom.TextViewPlus>(
                        R.id.tvDeliveryCharges
                    ).text =
                        deliveryStaticLabel + " " + deliveryCharges + " " + getString(R.string.kd)

                    //Delivery Charges
                    val shippingcost = deliveryCharges!!.toFloat()
                    requireView().findViewById<com.valvalio.toffaha.mobileapp.custom.TextViewPlus>(
                        R.id.txt_Checkout_DeliveryCharges
                    ).text =
                        "" + BaseActivity.getDecimalFormat(shippingcost.toDouble())

                    // The same formula as the express branch, for example 12.500 + 0.750 = 13.250
                    // when the address charge is 0.750.
                    val totalgrandCost =
                        mTotalCartAmount + deliveryCharges!!.toFloat()
                    //Total
                    requireView().findViewById<com.valvalio.toffaha.mobileapp.custom.TextViewPlus>(
                        R.id.txt_Checkout_Total
                    ).text =
                        "" + BaseActivity.getDecimalFormat(totalgrandCost.toDouble())


                    //Total
                    requireView().findViewById<com.valvalio.toffaha.mobileapp.custom.TextViewPlus>(
                        R.id.tvConfirm_PaymentAmount
                    ).text =
                        "" + BaseActivity.getDecimalFormat(totalgrandCost.toDouble())

                    requireView().findViewById<com.valvalio.toffaha.mobileapp.custom.TextViewPlus>(
                        R.id.tvConfirm_PaymentAmountDummy
                    ).text =
                        requireView().findViewById<com.valvalio.toffaha.mobileapp.custom.TextViewPlus>(
                            R.id.tvConfirm_PaymentAmount
                        ).text.toString()
                    // copy the total to the checkout dummy view
                    requireView().findViewById<com.valvalio.toffaha.mobileapp.custom.TextViewPlus>(
                        R.id.txt_Checkout_TotalDummy
                    ).text =
                        requireView().findViewById<com.valvalio.toffaha.mobileapp.custom.TextViewPlus>(
                            R.id.txt_Checkout_Total
                        ).text.toString()

                    // Same wallet refresh as the other branch, using the total recalculated from
                    // the normal charge.
                    setWalletAmount(
                        SharedPreferenceUtil.getPreference(
                            mActivity!! as Context,
                            SharedPreferenceUtil.wallet_amount, "0"
                        ).toFloat(), false
                    )

                }
            })

            // show() runs last, after the layout, window attributes and listeners are all in
            // place.
            show()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The global express selection is reset when the fragment is destroyed, so the choice does
        // not carry over to a later screen.
        AppConstants.setExpressDeliverySelect(false)
    }
}
