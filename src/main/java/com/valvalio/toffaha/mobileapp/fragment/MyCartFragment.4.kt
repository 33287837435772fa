package com.valvalio.toffaha.mobileapp.fragment

import android.app.Activity
import android.text.TextUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import com.valvalio.toffaha.mobileapp.BaseActivity.Companion.getDecimalFormat
import com.valvalio.toffaha.mobileapp.BaseActivity.Companion.getSecureId
import com.valvalio.toffaha.mobileapp.BaseActivity.Companion.isNetworkAvailable
import com.valvalio.toffaha.mobileapp.BaseActivity.Companion.setLog
import com.valvalio.toffaha.mobileapp.R
import com.valvalio.toffaha.mobileapp.app.ToffahaApplication
import com.valvalio.toffaha.mobileapp.custom.SIRadioButton
import com.valvalio.toffaha.mobileapp.custom.TextViewPlus
import com.valvalio.toffaha.mobileapp.customDialog.PaymentMethodSelectionDialog
import com.valvalio.toffaha.mobileapp.customDialog.PaymentSelectionDialog
import com.valvalio.toffaha.mobileapp.model.cartdiscount.CartDiscountRequest
import com.valvalio.toffaha.mobileapp.model.cartdiscount.CartDiscountRequestModel
import com.valvalio.toffaha.mobileapp.util.AppConstants.SHOW_CREDIT_CARD
import com.valvalio.toffaha.mobileapp.util.AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN
import com.valvalio.toffaha.mobileapp.util.AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE
import com.valvalio.toffaha.mobileapp.util.AppConstants.WS_REQUEST_PARAM_WALLETAMOUNT
import com.valvalio.toffaha.mobileapp.util.AppConstants.get_cart_discount_v3
import com.valvalio.toffaha.mobileapp.util.SharedPreferenceUtil
import android.view.View

class MyCartFragment : BaseFragment(), View.OnClickListener {

    var mActivity: Activity? = null

    var mTotalCartAmount = 0f

    private var paymentMethodSelectionDialog: PaymentMethodSelectionDialog? = null

    private var paymentSelectionDialog: PaymentSelectionDialog? = null

    private var deliveryCharges = "0"

    private var showWalletCard = ""
    private var walletAmount = ""

    /**
     * Click codes 0, 1 and 2: 0 only closes the dialog, 1 opens method selection, and 2 triggers
     * the add-wallet button. The dialog is dismissed in every case.
     */
    inner class DialogResponse(val checkOut: MyCartFragment) : PaymentSelectionDialog.OnDialogItemClickListener {
        override fun onItemClick(clickAction: Int) {
            when (clickAction) {
                0 -> {
                }

                1 -> {
                    showPaymentMethodSelectionDialog()
                }

                2 -> {
                    requireView().findViewById<ImageView?>(R.id.img_AddWallet)!!.performClick()
                }
            }
            paymentSelectionDialog!!.dismiss()
        }
    }

    inner class PaymentMethodSelectionDialogRequst(val checkOut: MyCartFragment) :
        PaymentMethodSelectionDialog.OnDialogItemClickListener {
        override fun onItemClick(clickAction: Int, paymentMethod: String) {
            // Code 0 keeps the current payment method, and any other code takes the method that
            // was picked.
            if (clickAction != 0) {
                strCurrentPaymentMethod = paymentMethod
            }
            paymentMethodSelectionDialog!!.dismiss()
        }
    }

    // Updates the wallet and total views; returns true when the payment selection dialog was shown.
    private fun setWalletAmount(mUserWalletTotalAmount: Float, isWalletClicked: Boolean): Boolean {
        var isShowPaymentDialog = false
        try {
            setLog("Set wallet amount : $mUserWalletTotalAmount")
            if (mUserWalletTotalAmount > 0) {
                val sumOfDishesPriceWithDeliveryCharge: Float
                // Delivery charges are added only when the string is non-blank; a non-numeric
                // value throws here and is caught below.
                sumOfDishesPriceWithDeliveryCharge =
                    if (deliveryCharges.toString().trim { it <= ' ' }.isNotEmpty()) {
                        (mTotalCartAmount
                                + deliveryCharges.toFloat())
                    } else {
                        mTotalCartAmount
                    }
                // The wallet is applied only when its radio button is checked and showWalletCard
                // is "1"; any other value clears the wallet line.
                if (requireView().findViewById<SIRadioButton?>(R.id.rbtn_Wallet)!!.isChecked && (TextUtils.equals(
                        showWalletCard,
                        "1"
                    ))
                ) {
                    // Wallet covers the whole order: the applied amount is capped at the order sum
                    // and the shown total falls to the default value.
                    if (mUserWalletTotalAmount > sumOfDishesPriceWithDeliveryCharge) {
                        requireView().findViewById<TextViewPlus?>(R.id.txt_Checkout_WalletAmount)!!.text =
                            "-" + getDecimalFormat(
                                sumOfDishesPriceWithDeliveryCharge
                            )
                        walletAmount =
                            sumOfDishesPriceWithDeliveryCharge.toString()

                        requireView().findViewById<TextViewPlus?>(R.id.txt_Checkout_Total)!!.text =
                            cart_discount_default_value
                    } else {
                        // Wallet covers part of the order: the full balance is applied and the
                        // rest stays payable. For example, a balance of 3.5 against an order of 10
                        // leaves 6.5.
                        requireView().findViewById<TextViewPlus?>(R.id.txt_Checkout_WalletAmount)!!.text =
                            "-" + getDecimalFormat(
                                mUserWalletTotalAmount
                            )
                        // This branch stores the formatted balance, while the full-cover branch
                        // stores the raw float string, so walletAmount is not always formatted the
                        // same way.
                        walletAmount =
                            getDecimalFormat(mUserWalletTotalAmount)
                                .toString()

                        requireView().findViewById<TextViewPlus?>(R.id.txt_Checkout_Total)!!.text =
                            getDecimalFormat(
                                sumOfDishesPriceWithDeliveryCharge - mUserWalletTotalAmount
                            )
                    }
                } else {
                    walletAmount = cart_discount_default_value
                    requireView().findViewById<TextViewPlus?>(R.id.txt_Checkout_WalletAmount)!!.text =
                        cart_discount_default_value
                    requireView().findViewById<TextViewPlus?>(R.id.txt_Checkout_Total)!!.text =
                        getDecimalFormat(
                            sumOfDishesPriceWithDeliveryCharge
                        )
                }
                // The wallet-amount row is hidden even after its text is set, and only the balance
                // label stays visible.
                requireView().findViewById<TextViewPlus?>(R.id.txt_Checkout_WalletAmount)!!.visibility =
                    View.GONE
                requireView().findViewById<TextViewPlus?>(R.id.SIWalletPrice)!!
                    .setText(getString(R.string.kd) + " " + getDecimalFormat(mUserWalletTotalAmount))
                requireView().findViewById<TextViewPlus?>(R.id.SIWalletPrice)!!.visibility =
                    View.VISIBLE
                // The dialog is only wanted when the wallet was tapped and its balance cannot
                // cover the cart plus delivery; an exact match counts as covered.
                isShowPaymentDialog =
                    isWalletClicked && mUserWalletTotalAmount < sumOfDishesPriceWithDeliveryCharge
            } else {
                // With no positive balance, the wallet label and the add-wallet button are hidden.
                // A wallet tap still asks for the payment dialog so that another method can be
                // chosen.
                walletAmount = cart_discount_default_value
                requireView().findViewById<TextViewPlus?>(R.id.SIWalletPrice)!!.setText("0.000 KD")
                requireView().findViewById<TextViewPlus?>(R.id.SIWalletPrice)!!.visibility =
                    View.GONE
                requireView().findViewById<ImageView?>(R.id.img_AddWallet)!!.visibility =
                    View.GONE
                isShowPaymentDialog = isWalletClicked
            }
        } catch (e: Exception) {
            e.printStackTrace()
            setLog("error while wallet amount")
            // A failure while updating the views reports no dialog, so callers treat the wallet
            // step as not having opened one.
            return false
        }
        try {
            if (isShowPaymentDialog) {
                showPaymentSelectionDialog()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            setLog("error while wallet amount")
            // Reaching this point means a dialog was due, so true is still returned even though
            // showing it failed.
            return true
        }

        try {
            // With the wallet card disabled, every wallet control is hidden and the payment-method
            // weight is reduced by one slot for each option that is absent.
            if (TextUtils.equals(showWalletCard, "0")) {
                requireView().findViewById<TextViewPlus?>(R.id.txt_Checkout_WalletAmount)!!.visibility =
                    View.GONE
                requireView().findViewById<TextViewPlus?>(R.id.txt_Checkout_WalletLabel)!!.visibility =
                    View.GONE
                requireView().findViewById<LinearLayout?>(R.id.ll_Checkout_WalletBalanceView)!!.visibility =
                    View.GONE
                requireView().findViewById<LinearLayout?>(R.id.ll_PaymentMethod)!!.visibility =
                    View.GONE
                requireView().findViewById<LinearLayout?>(R.id.ll_Wallet)!!.visibility =
                    View.GONE
                requireView().findViewById<SIRadioButton?>(R.id.rbtn_Wallet)!!.visibility =
                    View.GONE
                requireView().findViewById<LinearLayout?>(R.id.linWalletNew)!!.visibility =
                    View.GONE
                // The base weight counts the cash option if its row is visible and the card option
                // if SHOW_CREDIT_CARD is set: 3, 2 or 1.
                if (requireView().findViewById<LinearLayout?>(R.id.ll_Checkout_Cash)!!
                        .visibility == View.VISIBLE
                ) {
                    if (SHOW_CREDIT_CARD) {
                        requireView().findViewById<LinearLayout?>(R.id.ll_PaymentMethod)!!
                            .setWeightSum(3f)
                        requireView().findViewById<RadioGroup?>(R.id.rgPaymentOptionsContainerGroup_CheckoutFragment)!!
                            .weightSum = 3f
                    } else {
                        requireView().findViewById<LinearLayout?>(R.id.ll_PaymentMethod)!!
                            .setWeightSum(2f)
                        requireView().findViewById<RadioGroup?>(R.id.rgPaymentOptionsContainerGroup_CheckoutFragment)!!
                            .weightSum = 2f
                    }
                } else {
                    if (SHOW_CREDIT_CARD) {
                        requireView().findViewById<LinearLayout?>(R.id.ll_PaymentMethod)!!
                            .setWeightSum(2f)
                        requireView().findViewById<RadioGroup?>(R.id.rgPaymentOptionsContainerGroup_CheckoutFragment)!!
                            .weightSum = 2f
                    } else {
                        requireView().findViewById<LinearLayout?>(R.id.ll_PaymentMethod)!!
                            .setWeightSum(1f)
                        requireView().findViewById<RadioGroup?>(R.id.rgPaymentOptionsContainerGroup_CheckoutFragment)!!
                            .weightSum = 1f
                    }
                }
                // The payment-method row ends up hidden whatever weight was just set.
                requireView().findViewById<LinearLayout?>(R.id.ll_PaymentMethod)!!.visibility =
                    View.GONE
            }
        } catch (e: Exception) {
            e.printStackTrace()
            setLog("error while wallet amount")
        }

        return isShowPaymentDialog
    }


    /**
     * API for get cart discount amount.
     */
    fun getCartDiscount() {
        // When offline, the request is skipped without notice and no progress dialog is shown.
        if (isNetworkAvailable()) {
            showDialog()
            // The cart total is sent as the raw float string, before any delivery charge or wallet
            // deduction.
            val cartDiscountRequestModel = CartDiscountRequestModel(
                SharedPreferenceUtil.getPreference(
                    mActivity!!, SharedPreferenceUtil.userId, ""
                ),
                mTotalCartAmount.toString(),
                WS_REQUEST_PARAM_VALUE_APITOKEN,
                WS_REQUEST_PARAM_VALUE_DEVICETYPE,
                getSecureId(
                    mActivity!!
                )
            )
            val cartDiscountRequest = CartDiscountRequest(
                get_cart_discount_v3,
                cartDiscountRequestModel
            )
            ToffahaApplication.restClient!!.getRestServices()
                .cartDiscount(
                    cartDiscountRequest,
                    "https://store.example/admin/rest/server/"
                )
                .enqueue(CartDiscountCallback(this))
        }
    }

    /**
     * Show payment selection dialog.
     */
    private fun showPaymentSelectionDialog() {
        var strMessage = getString(R.string.your_wallet_has_insufficient_balance)
        // The stored wallet amount decides whether the message reads as insufficient balance or as
        // a zero balance; the default "0" counts as no wallet.
        val isWallet = SharedPreferenceUtil.getPreference(
            mActivity!!,
            WS_REQUEST_PARAM_WALLETAMOUNT, "0"
        ).toFloat() > 0
        if (!isWallet) {
            strMessage = getString(R.string.your_wallet_balance_0)
        }
        paymentSelectionDialog = PaymentSelectionDialog(
            mActivity,
            getString(R.string.app_name),
            strMessage,
            DialogResponse(this),
            isWallet,
            false,
            false,
            false
        )
        paymentSelectionDialog!!.show()
    }

    /**
     * Show payment method selection dialog.
     */
    fun showPaymentMethodSelectionDialog() {
        // The cash option in the method dialog follows the visibility of the cash row on screen.
        paymentMethodSelectionDialog = PaymentMethodSelectionDialog(
            mActivity!!,
            requireView().findViewById<LinearLayout?>(R.id.ll_Checkout_Cash)!!.visibility
                    == View.VISIBLE,
            PaymentMethodSelectionDialogRequst(this),
            true,
            true
        )
        paymentMethodSelectionDialog!!.show()
    }

    companion object {
        /**
         * This must be assigned before setWalletAmount runs; reading it earlier throws, and that
         * error is caught there as a failed update.
         */
        private lateinit var cart_discount_default_value: String
    }
}
