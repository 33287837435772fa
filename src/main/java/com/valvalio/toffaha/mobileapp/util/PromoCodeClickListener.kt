/*
 * Handles a promo-code button click by scheduling a delayed task first. Then, only if the owner's
 * isClicked flag is set, it clears that flag. For a minimum-order checkout, it also validates the
 * promo field and passes its text and the subtotal text to owner.getPromoCode.
 */
package com.valvalio.toffaha.mobileapp.util

import android.os.Handler
import android.view.View

import com.valvalio.toffaha.mobileapp.BaseActivity
import com.valvalio.toffaha.mobileapp.R
import com.valvalio.toffaha.mobileapp.custom.EditTextPlus
import com.valvalio.toffaha.mobileapp.custom.TextViewPlus

class PromoCodeClickListener(
        private val owner: test
        ): View.OnClickListener
{
    override fun onClick(p0: View?)
    {
        // Every click posts this task, even clicks ignored below; a Handler built with no argument
        // uses the current thread's looper.
        Handler().postDelayed(PromoClickResetTask(this), 2000)
        if(this.owner.isClicked) {
            // The flag is cleared before the checks, so further clicks do nothing until isClicked
            // is true again.
            this.owner.isClicked = false
            if(this.owner.isMinOrderCheckout)
            {
                val et = this.owner.view!!.findViewById<EditTextPlus>(R.id.edtPromoCode)
                // If validation fails, getPromoCode is not called.
                if (BaseActivity.isEditTextValid(
                                et, this.owner.getString(R.string.validation_promo_code))) {
                    this.owner.getPromoCode(BaseActivity.getEditTextValue(owner.view!!.findViewById<EditTextPlus>(R.id.edtPromoCode)),
                            BaseActivity.getEditTextValue(owner.view!!.findViewById<TextViewPlus>(R.id.txt_Checkout_SubTotal)))
                }
            }
        }
    }
}
