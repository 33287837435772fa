/*
 * Retrofit callback that applies the server's cart discount to CheckoutActivity_Old and then
 * triggers order placement. It closes the shared progress dialog first on every outcome. For a
 * valid body with data, it writes the total amount and discount into the activity's fields. When
 * the server reports success, it marks the cart as discounted and shows an alert whose button
 * places the order; otherwise it clears the flag and places the order at once. Failures, missing
 * bodies and invalid responses end without placing the order.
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
 * Handles the cart discount response before the order is placed.
 */
internal class CartDiscountCallback
(private val activity: CheckoutActivity_Old) : Callback<CartDiscountResponse> {

    /**
     * Callback for a failed retrofit request
     */
    override fun onFailure(call: Call<CartDiscountResponse>,
                           t: Throwable) {
        // No message is shown on failure, and the order is not placed from here.
        BaseActivity.dismissDialog()
    }

    /**
     * Callback for successful retrofit network response
     */
    override fun onResponse(call: Call<CartDiscountResponse>,
                            response: Response<CartDiscountResponse>) {
        BaseActivity.dismissDialog()
        // A missing body returns silently, after the progress dialog has already been closed.
        val responseObj = response.body() ?: return
        try {
            // Only a response that BaseActivity.isValidResponse accepts goes on; a null data field
            // also skips everything below.
            if (BaseActivity.isValidResponse(BaseActivity.mActivity!!, responseObj, true)) {

                val serverData = responseObj.data
                if (serverData != null) {

                    val totalAmount = serverData.totalAmount
                    activity.mTotalCartAmount = totalAmount.toFloat()

                    // A null or empty discount string is replaced by cart_discount_default_value,
                    // so the previous discount is overwritten either way.
                    if (serverData.discount != null && serverData.discount.length > 0) {
                        activity.cart_discount = serverData.discount
                    } else {
                        activity.cart_discount = activity.cart_discount_default_value
                    }

                    // Null or empty messages become empty strings, so the dialog text is never set
                    // to null.
                    val discountMessageAr: String? = if (serverData.discountMessageAr != null && serverData.discountMessageAr.length > 0) serverData.discountMessageAr else ""

                    var discountMessage:String?
                    if (serverData.discountMessage != null && serverData.discountMessage.length > 0) {
                        discountMessage = serverData.discountMessage
                    } else {
                        discountMessage = ""
                    }

                    // Only a success value that reads as true takes the discount path.
                    if (java.lang.Boolean.valueOf(serverData.success)) {
                        // On this path, placing the order waits for the tvBlock tap; back or an
                        // outside touch closes the dialog without calling setOrderFromCheckout.
                        activity.isDiscountCart = true
                        var alertDialog: Dialog? = null
                        var tvBlock: TextView
                        var tvAlertMessage:TextView
                        alertDialog = Dialog(BaseActivity.mActivity!!)
                        alertDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
                        alertDialog!!.setContentView(R.layout.layout_dialog_alert)
                        alertDialog!!.setCancelable(true)
                        alertDialog!!.setCanceledOnTouchOutside(true)
                        val window = alertDialog!!.window
                        window!!.attributes.windowAnimations = R.style.AnimationOutIn
                        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                        val wlMgr = WindowManager.LayoutParams()
                        // The window's current attributes are copied so only size changes: full
                        // width, and height that fits the content.
                        wlMgr.copyFrom(alertDialog!!.window!!.attributes)
                        wlMgr.width = WindowManager.LayoutParams.MATCH_PARENT
                        wlMgr.height = WindowManager.LayoutParams.WRAP_CONTENT
                        window.setGravity(Gravity.CENTER)
                        window.attributes = wlMgr

                        tvAlertMessage = alertDialog!!.findViewById(R.id.tvAlertMessage_AlertDialog)
                        tvBlock = alertDialog!!.findViewById(R.id.tvBlock)

                        val llLayout = alertDialog!!.findViewById<LinearLayout>(R.id.linearLayout2)
                        // linearLayout2 is hidden and tvBlock is shown, leaving tvBlock as the
                        // dialog's only action.
                        llLayout.visibility = View.GONE
                        tvBlock.visibility = View.VISIBLE

                        // English uses discountMessage, and any other language uses
                        // discountMessageAr.
                        if (AppConstants.isEnglishLang()) {
                            tvAlertMessage.text = discountMessage
                        } else {
                            tvAlertMessage.text = discountMessageAr
                        }

                        tvBlock.setOnClickListener {
                            alertDialog!!.dismiss()
                            activity.setOrderFromCheckout(true)
                        }

                        alertDialog!!.show()
                    } else {
                        // Without a discount, the flag is cleared and the order is placed at once,
                        // with no dialog.
                        activity.isDiscountCart = false
                        activity.setOrderFromCheckout(true)
                    }

                }
            }
        } catch (e: Exception) {
            // Any exception in this block is only logged, and the order may then not be placed.
            e.printStackTrace()
        }

    }
}
