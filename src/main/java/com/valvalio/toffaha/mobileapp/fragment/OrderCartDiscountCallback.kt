/*
 * Retrofit callback for MyOrderFragment's cart discount request. A valid reply copies the total
 * and discount onto the fragment. The code then either shows a discount alert whose button
 * continues the order through CartDiscountAlertClickListener, or branches on the payment method to
 * confirm at once or flag checkout. isDiscountCart records which branch ran. On Android, Retrofit
 * delivers these callbacks on the main thread, and the dialog work depends on that.
 */
package com.valvalio.toffaha.mobileapp.fragment

import android.app.Dialog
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
import com.valvalio.toffaha.mobileapp.model.cartdiscount.CartDiscountResponse
import com.valvalio.toffaha.mobileapp.util.AppConstants
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Handles the cart discount reply. The progress dialog is dismissed on every outcome, including
 * failure.
 */
class OrderCartDiscountCallback(val fragment: MyOrderFragment) : Callback<CartDiscountResponse> {

  /**
   * Network or conversion failures only close the progress dialog. The fragment's amounts and
   * flags keep their earlier values and no message is shown.
   */
  override fun onFailure(call: Call<CartDiscountResponse>, t: Throwable) {
    fragment.dismissDialog()
  }

  override fun onResponse(call: Call<CartDiscountResponse>,
                          response: Response<CartDiscountResponse>) {

    // The dialog is dismissed before anything else, so neither the early returns nor an exception
    // below leaves the progress dialog showing.
    fragment.dismissDialog()
    // A missing body ends handling after the dialog is dismissed, with no further change.
    val cartDiscountResponse = response.body() ?: return

    try {
      // mActivity!! throws when the fragment has no activity. The catch absorbs it and the
      // fragment is left unchanged.
      val cartDiscountActivity = fragment.mActivity!!

      // A reply that fails this check ends handling with no change to the fragment.
      if (BaseActivity.isValidResponse(cartDiscountActivity, cartDiscountResponse, true)) {
        // A valid reply without data also returns with the fragment unchanged.
        val details = cartDiscountResponse.data ?: return

        // totalAmount must parse as a float. Otherwise parseFloat throws and the catch below ends
        // handling.
        fragment.mTotalCartAmount = java.lang.Float.parseFloat(details.totalAmount)
        // A null or empty discount falls back to cart_discount_default_value.
        fragment.cart_discount =
          if (details.discount != null && details.discount!!.isNotEmpty())
            details.discount!!
          else
            MyOrderFragment.cart_discount_default_value
        // Missing messages become empty strings, so the alert can show blank text.
        val displayMsgAr =
          if (details.discountMessageAr != null && details.discountMessageAr!!.isNotEmpty())
            details.discountMessageAr!!
          else
            ""
        val displayMsgEn =
          if (details.discountMessage != null && details.discountMessage!!.isNotEmpty())
            details.discountMessage!!
          else
            ""

        // Boolean.valueOf is true only for "true" in any letter case. Null or any other text takes
        // the no-discount branch.
        if (java.lang.Boolean.valueOf(details.success)) {
          // This is set before the dialog is built, so it stays true even if building the dialog
          // throws.
          fragment.isDiscountCart = true
          // Discount applied: show a full-width, centred alert whose only control is tvBlock.
          // Clicking it continues the order.
          val dialog = Dialog(cartDiscountActivity)
          // This must come before setContentView, because the platform rejects window features
          // requested after content is set.
          dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
          dialog.setContentView(R.layout.layout_dialog_alert)
          // Back or an outside touch closes the alert without tapping tvBlock. The order then does
          // not continue from this callback.
          dialog.setCancelable(true)
          dialog.setCanceledOnTouchOutside(true)
          val window = dialog.window
          window!!.attributes.windowAnimations = R.style.AnimationOutIn
          window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
          // lp starts as a copy of the current attributes, including the animation set above, so
          // assigning it back changes only the width and height.
          var lp = WindowManager.LayoutParams()
          lp.copyFrom(dialog.window!!.attributes)
          lp.width = WindowManager.LayoutParams.MATCH_PARENT
          lp.height = WindowManager.LayoutParams.WRAP_CONTENT
          window.setGravity(Gravity.CENTER)
          window.attributes = lp
          val tvAlertMessage = dialog.findViewById<TextView>(R.id.tvAlertMessage_AlertDialog)
          val tvBlock = dialog.findViewById<TextView>(R.id.tvBlock)
          val linearLayout2 = dialog.findViewById<LinearLayout>(R.id.linearLayout2)
          linearLayout2.visibility = View.GONE
          tvBlock.visibility = View.VISIBLE
          // Only the message for the current language is shown. If that one was missing, the alert
          // is blank even when the other language had text.
          if (AppConstants.isEnglishLang)
            tvAlertMessage.text = displayMsgEn
          else
            tvAlertMessage.text = displayMsgAr
          // The listener receives this callback, whose public fragment property reaches
          // MyOrderFragment, and the dialog it sits in.
          tvBlock.setOnClickListener(CartDiscountAlertClickListener(this, dialog))
          dialog.show()
        } else {
          // Clearing the flag here means a no-discount reply overrides a true left by an earlier
          // request.
          fragment.isDiscountCart = false

          // Cash and wallet-combined methods confirm the order right away. Any other method only
          // sets orderFromCheckout.
          if (fragment.strCurrentPaymentMethod == BaseActivity.PAY_METHOD_COD
            || fragment.strCurrentPaymentMethod ==
            BaseActivity.PAY_METHOD_WALLETANDCOD
            || fragment.strCurrentPaymentMethod == BaseActivity.PAY_METHOD_WALLETANDKNET
            || fragment.strCurrentPaymentMethod == BaseActivity.PAY_METHOD_WALLETANDCC) {

            // For example, PAY_METHOD_WALLETANDKNET lands here. A method outside these four goes
            // to setOrderFromCheckout instead.
            fragment.confirmOrderProcess(true)
          } else {
            fragment.setOrderFromCheckout(true)
          }
        }
      }
    } catch (e: Exception) {
      // Any exception here, including a null mActivity, is only printed.
      e.printStackTrace()
    }
  }
}
