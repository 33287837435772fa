/*
 * Handles promo code clicks with a two-second guard. Only a click made while the fragment's
 * isClicked is true clears the flag and continues. It then checks the minimum order and the promo
 * field before passing the code and subtotal text to getPromoCode.
 */
package com.valvalio.toffaha.mobileapp.fragment

import android.os.Handler
import android.view.View
import com.valvalio.toffaha.mobileapp.BaseActivity
import com.valvalio.toffaha.mobileapp.R
import com.valvalio.toffaha.mobileapp.custom.EditTextPlus
import com.valvalio.toffaha.mobileapp.custom.TextViewPlus

class PromoCodeClickListener(val fragment: MyOrderFragment) : View.OnClickListener {

  override fun onClick(view: View?) {
    val handler = Handler()
    // This is posted on every click, including ignored ones, so each click sets isClicked back to
    // true two seconds later.
    handler.postDelayed(ResetClickedRunnable(this), 2000L)

    if (fragment.isClicked) {
      fragment.isClicked = false

      if (fragment.isMinOrderCheckout()) {
        val edtPromoCode = fragment.requireView().findViewById<EditTextPlus>(R.id.edtPromoCode)
        if (BaseActivity.isEditTextValid(edtPromoCode,
                            fragment.getString(R.string.validation_promo_code))) {
          val strPromocode = BaseActivity.getEditTextValue(edtPromoCode)
          val txtSubTotal =
            fragment.requireView().findViewById<TextViewPlus>(R.id.txt_Checkout_SubTotal)
          val strSubTotal =
            BaseActivity.getEditTextValue(txtSubTotal)
          fragment.getPromoCode(strPromocode, strSubTotal)
        }
      }
    }
  }
}
