/*
 * Closes the discount alert dialog when it is clicked, then continues the order along one of two
 * fragment paths chosen by the current payment method.
 */
package com.valvalio.toffaha.mobileapp.fragment

import android.app.Dialog
import android.view.View
import com.valvalio.toffaha.mobileapp.BaseActivity

class CartDiscountAlertClickListener(private val callback: OrderCartDiscountCallback,
                                     private val dialog: Dialog) :
  View.OnClickListener {

  override fun onClick(v: View?) {
    dialog.dismiss()

    // Cash on delivery and the three wallet combinations go to confirmOrderProcess(true). Any
    // other value, including an unmatched one, goes to setOrderFromCheckout(true).
    if (callback.fragment.strCurrentPaymentMethod == BaseActivity.PAY_METHOD_COD
      || callback.fragment.strCurrentPaymentMethod ==
      BaseActivity.PAY_METHOD_WALLETANDCOD
      || callback.fragment.strCurrentPaymentMethod == BaseActivity.PAY_METHOD_WALLETANDKNET
      || callback.fragment.strCurrentPaymentMethod == BaseActivity.PAY_METHOD_WALLETANDCC) {

      callback.fragment.confirmOrderProcess(true)
    } else {
      callback.fragment.setOrderFromCheckout(true)
    }
  }
}
