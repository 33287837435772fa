/*
 * Handles the reply to a cart-discount request for the owner screen. On any outcome it first
 * closes the owner's progress dialog. For a valid body with data, it stores the total and the
 * discount on the owner. When the data reports success, it marks the cart as discounted and shows
 * a message dialog whose button carries the order on. Otherwise it clears that flag and carries
 * the order on at once, through confirmOrderProcess(true) for payment methods "1", "4", "5" and
 * "7" and through setOrderFromCheckout(true) for any other value.
 */
package com.valvalio.toffaha.mobileapp.util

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
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CartDiscountCallback(
    private val owner: test
) : Callback<CartDiscountResponse> {

    override fun onFailure(
        call: Call<CartDiscountResponse>,
        t: Throwable
    ) {
        // A failed call only clears the progress dialog, so no order step runs and the owner's
        // discount fields keep their earlier values.
        owner.dismissDialog()
    }

    override fun onResponse(
        call: Call<CartDiscountResponse>,
        response: Response<CartDiscountResponse>
    ) {
        owner.dismissDialog()
        // Retrofit gives a null body for an unsuccessful HTTP status, so such a reply ends here
        // after the dialog is closed and the order does not proceed.
        val cartDiscountResponse = response.body() ?: return
        try {
            // When isValidResponse returns false, nothing more happens, and a null mActivity
            // throws at the !! and lands in the catch below.
            if (BaseActivity.isValidResponse(owner.mActivity!!,
                    cartDiscountResponse,
                    true
                )
            ) {
                val cartDiscountData = cartDiscountResponse.data
                if (cartDiscountData != null) {
                    // The total is stored as a Float before the discount fields, so if a later
                    // step throws, the owner keeps the new total with the old discount.
                    owner.mTotalCartAmount = cartDiscountData.totalAmount.toFloat()
                    // An empty or null discount falls back to test.cart_discount_default_value, so
                    // cart_discount is set whenever data is present.
                    if (cartDiscountData.discount != null && cartDiscountData.discount.length > 0) {
                        owner.cart_discount = cartDiscountData.discount
                    } else {
                        owner.cart_discount = test.cart_discount_default_value
                    }
                    // Both messages default to an empty string, so the dialog text is never set to
                    // null whichever language is shown.
                    val discountMessageAr: String = if (cartDiscountData.discountMessageAr != null && cartDiscountData.discountMessageAr.length > 0)
                        cartDiscountData.discountMessageAr
                    else
                        ""
                    val discountMessageEn: String = if (cartDiscountData.discountMessage != null && cartDiscountData.discountMessage.length > 0)
                        cartDiscountData.discountMessage
                    else
                        ""
                    // Only a true result from Boolean.valueOf takes the dialog path; anything else
                    // clears isDiscountCart and moves straight to the payment-method dispatch.
                    if (java.lang.Boolean.valueOf(cartDiscountData.success)) {
                        owner.isDiscountCart = true

                        // The dialog can be closed by back or by an outside touch, and in that
                        // case the order step in the button listener below never runs.
                        val dialog = Dialog(owner.mActivity!!)
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                        dialog.setContentView(R.layout.layout_dialog_alert);
                        dialog.setCancelable(true)
                        dialog.setCanceledOnTouchOutside(true)

                        // The window is made full width with wrapped height and centred, and its
                        // default background is replaced with a transparent one.
                        val window = dialog.window!!
                        window.attributes.windowAnimations = R.style.AnimationOutIn
                        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

                        val lp = WindowManager.LayoutParams()
                        lp.copyFrom(dialog.window!!.attributes)
                        lp.width = WindowManager.LayoutParams.MATCH_PARENT
                        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
                        window.setGravity(Gravity.CENTER)
                        window.attributes = lp

                        // set the dialog's message and button
                        val tvAlertMessage = dialog.findViewById<TextView>(R.id.tvAlertMessage_AlertDialog)
                        val tvAlertMessage_Block = dialog.findViewById<TextView>(R.id.tvBlock)

                        val linearLayout_YesNo = dialog.findViewById<LinearLayout>(R.id.linearLayout2)
                        // The yes/no row is hidden, so tvBlock is the only control that moves the
                        // order forward.
                        linearLayout_YesNo.setVisibility(View.GONE)
                        tvAlertMessage_Block.setVisibility(View.VISIBLE)

                        // The message follows AppConstants.isEnglishLang, and discountMessageAr is
                        // shown in every other case.
                        if (AppConstants.isEnglishLang()) {
                            tvAlertMessage.text = discountMessageEn
                        } else {
                            tvAlertMessage.text = discountMessageAr
                        }
                        // Tapping closes the dialog first and then runs the same payment-method
                        // dispatch as the no-discount branch below.
                        tvAlertMessage_Block.setOnClickListener {
                            dialog.dismiss()
                            if (owner.strCurrentPaymentMethod == "1") {
                                owner.confirmOrderProcess(true)
                            } else if (owner.strCurrentPaymentMethod == "5") {
                                owner.confirmOrderProcess(true)
                            } else if (owner.strCurrentPaymentMethod == "4") {
                                owner.confirmOrderProcess(true)
                            } else if (owner.strCurrentPaymentMethod == "7") {
                                owner.confirmOrderProcess(true)
                            } else {
                                owner.setOrderFromCheckout(true)
                            }
                        }
                        dialog.show()
                    } else {
                        owner.isDiscountCart = false

                        // Methods "1", "5", "4" and "7" all call confirmOrderProcess(true); any
                        // other value, null included, calls setOrderFromCheckout(true).
                        if (owner.strCurrentPaymentMethod == "1") {
                            owner.confirmOrderProcess(true)
                        } else if (owner.strCurrentPaymentMethod == "5") {
                            owner.confirmOrderProcess(true)
                        } else if (owner.strCurrentPaymentMethod == "4") {
                            owner.confirmOrderProcess(true)
                        } else if (owner.strCurrentPaymentMethod == "7") {
                            owner.confirmOrderProcess(true)
                        } else {
                            owner.setOrderFromCheckout(true)
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // Exceptions are only printed, so if one happens before the dispatch, no order step
            // runs even though the progress dialog is already gone.
            e.printStackTrace()
        }
    }
}
