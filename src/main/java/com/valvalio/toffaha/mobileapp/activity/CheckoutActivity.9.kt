package com.valvalio.toffaha.mobileapp.activity

import android.content.Intent
import android.view.View
import android.widget.ImageView
import com.valvalio.toffaha.mobileapp.BaseActivity
import com.valvalio.toffaha.mobileapp.R
import com.valvalio.toffaha.mobileapp.app.ToffahaApplication
import com.valvalio.toffaha.mobileapp.customDialog.PaymentMethodSelectionDialog
import com.valvalio.toffaha.mobileapp.customDialog.PaymentSelectionDialog
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CheckoutActivity : BaseActivity(), View.OnClickListener  {
    private var paymentMethodSelectionDialog: PaymentMethodSelectionDialog? = null
    private var paymentSelectionDialog: PaymentSelectionDialog? = null
    var strCurrentPaymentMethod = "0"



    // Pads or cuts the decimal part of the amount to three digits.
    private fun formatWalletAmount(amount: String): String {
        var walletAmount = ""

        try {
            // Blank or whitespace-only input skips formatting and returns the empty string.
            if (amount.trim { it <= ' ' }.length > 0) {
                if (amount.contains(".")) {
                    var strAfter: String = amount.substring(amount.indexOf(".") + 1, amount.length)
                    var strBefore: String = amount.substring(0, amount.indexOf("."))


                    // Digits after the first dot are forced to exactly three, e.g. "12.5" ->
                    // "12.500" and "12.34567" -> "12.345"; cutting drops digits without rounding.
                    when (strAfter.length) {
                        1 -> walletAmount = "$strBefore.${strAfter}00"
                        2 -> walletAmount = "$strBefore.${strAfter}0"
                        3 -> walletAmount = "$strBefore.${strAfter}"
                        else -> walletAmount = "$strBefore.${strAfter.substring(0, 3)}"

                    }

                } else {
                    // A whole number gets three zero decimals, e.g. "7" -> "7.000".
                    walletAmount = "$amount.000"
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        setLog("walletAmount : $walletAmount")

        return walletAmount
    }
    fun logout() {
        if (BaseActivity.isNetworkAvailable()) {
            BaseActivity.showDialog()

            // Nothing happens when the network is unavailable; no dialog is shown and the user
            // stays signed in.
            ToffahaApplication.getRestClient()!!.getRestServices().getLogOut(BaseActivity.getLogoutRequest(), "https://shop.example/admin/rest/server/")
                .enqueue(object : Callback<ResponseBody?> {
                    override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                        BaseActivity.dismissDialog()
                        try {
                            setLog("response" + response.body()!!.toString())
                            // Stored user details are cleared only after a response arrives; if
                            // the body is null, the exception skips this and the user stays on
                            // this screen.
                            BaseActivity.removeUserDetails(this@CheckoutActivity)
                            val i = Intent(this@CheckoutActivity, LoginActivity::class.java)
                            startActivity(i)
                            finish()
                        } catch (e: java.lang.Exception) {
                            e.printStackTrace()
                        }
                    }

                    // On failure only the progress dialog is dismissed, so local user details are
                    // kept.
                    override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                        setLog("response" + t.stackTrace)
                        BaseActivity.dismissDialog()
                    }
                })
        }
    }


    inner class DialogResponse(val checkOut: CheckoutActivity) : PaymentSelectionDialog.OnDialogItemClickListener {
        override fun onItemClick(clickAction: Int) {
            when (clickAction) {
                0 -> {
                }
                1 ->
                    showPaymentMethodSelectionDialog()
                2 -> findViewById<ImageView>(R.id.img_AddWallet).performClick()
            }
            // The selection dialog is dismissed for every action, including 0, which does nothing
            // else.
            paymentSelectionDialog!!.dismiss()
        }
    }

    inner class PaymentMethodSelectionDialogRequst(val checkOut: CheckoutActivity) :
        PaymentMethodSelectionDialog.OnDialogItemClickListener {
        override fun onItemClick(clickAction: Int, paymentMethod: String) {
            // Action 0 closes the dialog without changing the current payment method.
            if (clickAction != 0) {
                // The new method is stored before the minimum-order check so that check sees it.
                strCurrentPaymentMethod = paymentMethod
                setMinOrderCheckout()
            }
            paymentMethodSelectionDialog!!.dismiss()
        }
    }



    companion object

}
