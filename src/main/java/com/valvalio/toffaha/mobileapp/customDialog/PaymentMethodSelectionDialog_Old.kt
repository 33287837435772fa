/*
 * Shows a centered dialog in which the user picks cash, KNET or credit card and then confirms or
 * cancels. A single click handler stores the chosen method as a string code in paymentMethod and
 * redraws the row highlight through changePaymentSelection. The result is sent only through
 * OnDialogItemClickListener: position 1 with the current code on Confirm, and position 0 with "0"
 * on Cancel. Every view is looked up by id with a non-null assertion, so the lookups depend on the
 * layout set in onCreate.
 */
package com.valvalio.toffaha.mobileapp.customDialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.valvalio.toffaha.mobileapp.R
import com.valvalio.toffaha.mobileapp.custom.TextViewPlus
import com.valvalio.toffaha.mobileapp.util.AppConstants
import com.valvalio.toffaha.mobileapp.util.Utility

class PaymentMethodSelectionDialog_Old(
    var contexts: Context,
    setCashVisibility: Boolean,
    var itemListener: OnDialogItemClickListener
) : Dialog(contexts, R.style.DialogSlideAnim), View.OnClickListener {

    // The constructor flag is not applied; the cash option always stays available.
    private val setCashVisibility = true

    /**
     * Starts at "5", the code the cash row sets, so it matches the cash highlight applied in
     * onCreate. The KNET row sets "4" and the credit card row sets "7".
     */
    private var paymentMethod = "5"
    override fun onCreate(savedInstanceState: Bundle?) {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_payment_method_selection)
        window!!.setGravity(Gravity.CENTER)
        // Back presses and outside taps cannot close the dialog, so the Confirm and Cancel buttons
        // are the only ways the listener learns of a result.
        setCancelable(false)
        findViewById<LinearLayout>(R.id.llKnet)!!.setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llCreditCard)!!.setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llCash)!!.setOnClickListener(this)
        findViewById<TextViewPlus>(R.id.txtConfirm)!!.setOnClickListener(this)
        findViewById<TextViewPlus>(R.id.txtCancel)!!.setOnClickListener(this)

        // Only the credit card row's visibility depends on AppConstants.SHOW_CREDIT_CARD. When it
        // is hidden it is GONE, so it takes no space in the layout.
        findViewById<LinearLayout>(if (AppConstants.SHOW_CREDIT_CARD) R.id.llCreditCard else R.id.llCreditCard)!!.visibility =
            if (AppConstants.SHOW_CREDIT_CARD) View.VISIBLE else View.GONE
        changePaymentSelection(
            findViewById<TextViewPlus>(R.id.txtCash)!!,
            findViewById<ImageView>(R.id.imgCash)!!
        )
        if (!setCashVisibility) {
            findViewById<LinearLayout>(R.id.llCash)!!.visibility = View.GONE
            paymentMethod = "4"
            changePaymentSelection(
                findViewById<TextViewPlus>(R.id.txtKnet)!!,
                findViewById<ImageView>(R.id.imgKnet)!!
            )
        }
    }

    override fun onClick(v: View) {
        // Clicked views are matched by reference against the dialog's own lookups, so a click on a
        // view that is not listed here does nothing.
        if (v === findViewById<TextViewPlus>(R.id.txtCancel)) {
            // Cancel overwrites the selection, so the listener gets "0" instead of the last chosen
            // row. A later Confirm would also send "0" unless a row is picked again.
            paymentMethod = "0"
            Utility.setLog("Method : $paymentMethod")
            itemListener.onItemClick(0, paymentMethod)
        } else if (v === findViewById<TextViewPlus>(R.id.txtConfirm)) {
            itemListener.onItemClick(1, paymentMethod)
        } else if (v === findViewById<LinearLayout>(R.id.llCash)) {
            paymentMethod = "5"
            Utility.setLog("Method : $paymentMethod")
            changePaymentSelection(
                findViewById<TextViewPlus>(R.id.txtCash)!!,
                findViewById<ImageView>(R.id.imgCash)!!
            )
        } else if (v === findViewById<LinearLayout>(R.id.llKnet)) {
            paymentMethod = "4"
            Utility.setLog("Method : $paymentMethod")
            changePaymentSelection(
                findViewById<TextViewPlus>(R.id.txtKnet)!!,
                findViewById<ImageView>(R.id.imgKnet)!!
            )
        } else if (v === findViewById<LinearLayout>(R.id.llCreditCard)) {
            paymentMethod = "7"
            Utility.setLog("Method : $paymentMethod")
            changePaymentSelection(
                findViewById<TextViewPlus>(R.id.txtCreditCard)!!,
                findViewById<ImageView>(R.id.imgCreditCard)!!
            )
        }
    }

    /**
     * Resets all three rows to the hint color and the unselected radio first, then highlights the
     * given pair, so exactly one row stays marked. Callers pass the text and image of the same
     * row.
     */
    private fun changePaymentSelection(textView: TextView, imageView: ImageView) {
        findViewById<TextViewPlus>(R.id.txtKnet)!!.setTextColor(context.resources.getColor(R.color.edittext_hint))
        findViewById<TextViewPlus>(R.id.txtCash)!!.setTextColor(context.resources.getColor(R.color.edittext_hint))
        findViewById<TextViewPlus>(R.id.txtCreditCard)!!.setTextColor(context.resources.getColor(R.color.edittext_hint))
        findViewById<ImageView>(R.id.imgKnet)!!.setBackgroundResource(R.drawable.ic_radio_unselect_gray)
        findViewById<ImageView>(R.id.imgCash)!!.setBackgroundResource(R.drawable.ic_radio_unselect_gray)
        findViewById<ImageView>(R.id.imgCreditCard)!!.setBackgroundResource(R.drawable.ic_radio_unselect_gray)

        textView.setTextColor(context.resources.getColor(R.color.color_green))
        imageView.setBackgroundResource(R.drawable.ic_radio_select)
    }

    interface OnDialogItemClickListener {
        fun onItemClick(position: Int, paymentMethod: String)
    }
}
