/*
 * Handles the reply to a cart-discount request for MyCartFragment. It copies the returned total
 * and discount onto the fragment. It then either shows a one-button alert with the discount
 * message or goes straight on to the order step. The order step calls confirmOrderProcess(true)
 * for payment method codes "1", "5" and "4", and setOrderFromCheckout(true) for any other code.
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

internal class CartDiscountCallback(val fragment: MyCartFragment) : Callback<CartDiscountResponse> {

    /**
     * A network failure only closes the fragment's dialog; no order step runs and nothing is
     * retried.
     */
    override fun onFailure(call: Call<CartDiscountResponse>, t: Throwable) {
        fragment.dismissDialog()
    }

    override fun onResponse(call: Call<CartDiscountResponse>, response: Response<CartDiscountResponse>) {
        // dismissDialog runs before the body check, so a null body still closes the fragment's
        // dialog before the method returns with nothing else changed.
        fragment.dismissDialog()
        val myAccountResponse = response.body() ?: return
        try {
            if (BaseActivity.isValidResponse(
                    fragment.mActivity!!,
                    myAccountResponse,
                    true
                )
            ) {
                val data = myAccountResponse.data
                if (null != data) {
                    // The total is overwritten before the branch, so it changes whether or not the
                    // alert appears.
                    fragment.mTotalCartAmount = data.totalAmount.toFloat()
                    // A null or zero-length discount falls back to
                    // MyCartFragment.cart_discount_default_value.
                    if (data.discount != null && data.discount.length > 0) {
                        fragment.cart_discount = data.discount
                    } else {
                        fragment.cart_discount = MyCartFragment.cart_discount_default_value
                    }
                    // Missing or empty messages become an empty string, so the alert can show no
                    // text.
                    val cart_discount_arabic_message =
                        if (null != data.discountMessageAr && data.discountMessageAr.length > 0) data.discountMessageAr else ""
                    val cart_discount_english_message =
                        if (null != data.discountMessage && data.discountMessage.length > 0) data.discountMessage else ""
                    val isShowDialog = data.success
                    // success is read as a Boolean; a string "true", in any letter case, reads as true.
                    if (isShowDialog) {
                        // The order step does not run here; it waits for the OK tap handled by
                        // CartDiscountDialogClickListener.
                        fragment.isDiscountCart = true
                        val customDialog = Dialog(fragment.mActivity!!)
                        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                        customDialog.setContentView(R.layout.layout_dialog_alert)
                        // Since the dialog is cancelable, back or an outside touch closes it
                        // without the OK listener, so no order step follows then.
                        customDialog.setCancelable(true)
                        customDialog.setCanceledOnTouchOutside(true)

                        val windows = customDialog.window
                        windows!!.attributes.windowAnimations = R.style.AnimationOutIn
                        windows.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

                        // The attributes are copied, set to full width and wrapped height, then
                        // assigned back, because changes to a copy take effect only on that
                        // assignment.
                        val wmlp = WindowManager.LayoutParams()
                        wmlp.copyFrom(customDialog.window!!.attributes)

                        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT
                        wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT
                        windows.setGravity(Gravity.CENTER)
                        windows.attributes = wmlp

                        val tvMessage = customDialog.findViewById<TextView>(R.id.tvAlertMessage_AlertDialog)
                        val tvOk = customDialog.findViewById<TextView>(R.id.tvBlock)
                        val linearLayout = customDialog.findViewById<LinearLayout>(R.id.linearLayout2)
                        // Hiding linearLayout2 and showing tvBlock leaves one button in the shared
                        // alert layout.
                        linearLayout.visibility = View.GONE
                        tvOk.visibility = View.VISIBLE

                        if (AppConstants.isEnglishLang)
                            tvMessage.text = cart_discount_english_message
                        else
                            tvMessage.text = cart_discount_arabic_message
                        tvOk.setOnClickListener(CartDiscountDialogClickListener(this, customDialog))
                        customDialog.show()
                    } else {
                        // With no alert, the order step runs at once, using the same code choice
                        // as the OK listener.
                        fragment.isDiscountCart = false
                        if (fragment.strCurrentPaymentMethod.equals("1"))
                            fragment.confirmOrderProcess(true)
                        else if (fragment.strCurrentPaymentMethod.equals("5"))
                            fragment.confirmOrderProcess(true)
                        else if (fragment.strCurrentPaymentMethod.equals("4"))
                            fragment.confirmOrderProcess(true)
                        else
                            fragment.setOrderFromCheckout(true)
                    }
                }
            }
        } catch (e: Exception) {
            // Any exception, such as a null mActivity hitting !!, is printed and swallowed, and no
            // order step runs.
            e.printStackTrace()
        }
    }
}
