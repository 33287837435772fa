/*
 * Handles the cart discount reply during checkout and decides how the order continues. A valid
 * reply updates the activity's total, discount and isDiscountCart flag. A successful discount
 * shows a full-width alert in the current language, and its tvBlock button continues checkout
 * through CartDiscountAlertClickListener. Without a discount, checkout continues straight away. A
 * failure, an empty body or an invalid reply only dismisses the dialog and stops there.
 */
package com.valvalio.toffaha.mobileapp.activity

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
 * Keeps the CheckoutActivity so the alert's click listener can reach its payment method and
 * checkout methods through this callback.
 */
class CartDiscountCallback(internal val activity: CheckoutActivity) : Callback<CartDiscountResponse> {

    override fun onResponse(call: Call<CartDiscountResponse>, response: Response<CartDiscountResponse>) {
        // Runs before the body check so the dialog closes even when the reply is empty or invalid.
        BaseActivity.dismissDialog()
        val response: CartDiscountResponse = response.body() ?: return;
        try {
            // An invalid reply goes no further. If BaseActivity.mActivity is null here, the error
            // lands in the catch below.
            if (BaseActivity.isValidResponse(BaseActivity.mActivity!!, response, true)) {
                response.data?.let {
                    activity.mTotalCartAmount = it.totalAmount.toFloat()
                    // A null or empty discount falls back to the default; for example, "" becomes
                    // CheckoutActivity.cart_discount_default_value.
                    activity.cart_discount = if (it.discount != null && it.discount.length > 0)
                        it.discount
                    else
                        CheckoutActivity.cart_discount_default_value

                    // Missing or empty messages become "", so the alert shows blank text rather
                    // than null.
                    val strArabicMessage = if (it.discountMessageAr != null && it.discountMessageAr.length > 0)
                        it.discountMessageAr
                    else
                        ""
                    val strEnglishMessage = if (it.discountMessage != null && it.discountMessage.length > 0)
                        it.discountMessage
                    else
                        ""

                    // Only a success value that Boolean.valueOf reads as true shows the alert; for
                    // text, that is "true" in any letter case.
                    if (java.lang.Boolean.valueOf(it.success)) {
                        activity.isDiscountCart = true

                        val alertDialog: Dialog = Dialog(BaseActivity.mActivity!!)
                        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                        alertDialog.setContentView(R.layout.layout_dialog_alert)
                        // Back or an outside touch closes the dialog without calling the tvBlock
                        // listener, so checkout does not continue that way.
                        alertDialog.setCancelable(true)
                        alertDialog.setCanceledOnTouchOutside(true)

                        val dialogWindow = alertDialog.window!!
                        dialogWindow.attributes.windowAnimations = R.style.AnimationOutIn
                        dialogWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

                        val window_parms = WindowManager.LayoutParams()
                        // Copying the window's current attributes before resizing keeps the
                        // animation set above when these params replace the originals.
                        window_parms.copyFrom(alertDialog.window!!.attributes)
                        window_parms.width = WindowManager.LayoutParams.MATCH_PARENT
                        window_parms.height = WindowManager.LayoutParams.WRAP_CONTENT
                        dialogWindow.setGravity(Gravity.CENTER)
                        dialogWindow.attributes = window_parms

                        val tvAlertMessage = alertDialog.findViewById(R.id.tvAlertMessage_AlertDialog) as TextView
                        val tvBlock = alertDialog.findViewById(R.id.tvBlock) as TextView
                        val llAskSuccess = alertDialog.findViewById(R.id.linearLayout2) as LinearLayout
                        // Hides linearLayout2 and shows tvBlock, which is the only button left.
                        llAskSuccess.visibility = View.GONE
                        tvBlock.visibility = View.VISIBLE

                        if (AppConstants.isEnglishLang())
                            tvAlertMessage.text = strEnglishMessage
                        else
                            tvAlertMessage.text = strArabicMessage

                        tvBlock.setOnClickListener(CartDiscountAlertClickListener(this, alertDialog))
                        alertDialog.show()
                    } else {
                        // Clears any earlier discount flag before checkout continues without a
                        // dialog.
                        activity.isDiscountCart = false
                        if (activity.strCurrentPaymentMethod == "1") {
                            activity.confirmOrderProcess(true)
                        } else if (activity.strCurrentPaymentMethod == "5") {
                            activity.confirmOrderProcess(true)
                        } else if (activity.strCurrentPaymentMethod == "4") {
                            activity.confirmOrderProcess(true)
                        } else {
                            activity.setOrderFromCheckout(true)
                        }
                    }

                }
            }

        } catch (e: Exception) {
            // Any exception in handling is only printed, so checkout takes no further step.
            e.printStackTrace()
        }
    }

    override fun onFailure(call: Call<CartDiscountResponse>, t: Throwable) {
        // A network failure only closes the dialog, with no retry and no message.
        BaseActivity.dismissDialog()
    }
}
