package com.valvalio.toffaha.mobileapp.activity

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.valvalio.toffaha.mobileapp.BaseActivity
import com.valvalio.toffaha.mobileapp.R
import com.valvalio.toffaha.mobileapp.customDialog.PaymentMethodSelectionDialog
import com.valvalio.toffaha.mobileapp.customDialog.PaymentSelectionDialog
import com.valvalio.toffaha.mobileapp.util.AppConstants
import com.valvalio.toffaha.mobileapp.util.SharedPreferenceUtil

class CheckoutActivity : BaseActivity(), View.OnClickListener {

    private var paymentSelectionDialog: PaymentSelectionDialog? = null
    private var paymentMethodSelectionDialog: PaymentMethodSelectionDialog? = null

    inner class DialogResponse(val checkOut: CheckoutActivity) : PaymentSelectionDialog.OnDialogItemClickListener {
        override fun onItemClick(clickAction: Int) {
            when (clickAction) {
                0 -> {
                }//Dismiss
                1 -> showPaymentMethodSelectionDialog()
                // Reuses the add-wallet icon's own click handler rather than repeating that
                // navigation here.
                2 -> findViewById<ImageView>(R.id.img_AddWallet).performClick()
            }
            // Runs for every action, including 0, so the dialog closes even after opening the
            // method dialog or the wallet screen; it assumes showPaymentSelectionDialog assigned
            // the field first.
            paymentSelectionDialog!!.dismiss()
        }
    }

    private fun showPaymentSelectionDialog() {
        val strCredit = SharedPreferenceUtil.getPreference(mActivity!!, AppConstants.WS_REQUEST_PARAM_WALLETAMOUNT, "0")

        var isWithWallet = false
        var strMessage = getString(R.string.your_wallet_has_insufficient_balance)
        // The stored wallet amount defaults to "0" when absent; only a positive balance offers the
        // wallet option, otherwise the zero-balance message is shown. A non-numeric value makes
        // toFloat throw.
        if ((strCredit!!.toFloat() > 0)) {
            isWithWallet = true
        } else {
            strMessage = getString(R.string.your_wallet_balance_0)
        }
        paymentSelectionDialog = PaymentSelectionDialog(this, getString(R.string.app_name), strMessage, DialogResponse(this), isWithWallet, false, false, false)
        paymentSelectionDialog!!.show()
    }

    fun showPaymentMethodSelectionDialog() {
        // Cash on delivery is offered only while the checkout's cash row is visible.
        val isCashOnDelivery = findViewById<LinearLayout>(R.id.ll_Checkout_Cash).visibility == View.VISIBLE
        paymentMethodSelectionDialog = PaymentMethodSelectionDialog(mActivity!!, isCashOnDelivery, PaymentMethodSelectionDialogRequst(this), true, true)
        paymentMethodSelectionDialog!!.show()
    }

}
