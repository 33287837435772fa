/*
 * Works out how much of a customer's wallet balance is applied at checkout, and shows the
 * resulting totals in the fragment's views. setWalletAmount reads the cart total, delivery charge
 * and wallet-card flag held in this class's fields. It writes the deducted amount back into
 * walletAmount and into the wallet, total and confirm-payment text views. When the wallet has been
 * clicked, it also checks the selected address and time slot before the payment dialog may open.
 * Nothing is shown as text for zero amounts until the companion's cart_discount_default_value has
 * been assigned.
 */
package com.valvalio.toffaha.mobileapp.util

import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.RadioGroup
import com.valvalio.toffaha.mobileapp.BaseActivity
import com.valvalio.toffaha.mobileapp.R
import com.valvalio.toffaha.mobileapp.custom.SIRadioButton
import com.valvalio.toffaha.mobileapp.custom.TextViewPlus
import com.valvalio.toffaha.mobileapp.fragment.BaseFragment
import com.valvalio.toffaha.mobileapp.interfaces.OnDialogClickResponse
import com.valvalio.toffaha.mobileapp.model.login.CustomerAddress
import com.valvalio.toffaha.mobileapp.model.timeslot.TimeSlotOrderSlot

/**
 * Holds the checkout state in the fields below, which setWalletAmount reads on each call to decide
 * the wallet deduction and the displayed totals.
 */
class test : BaseFragment(), View.OnClickListener, OnDialogClickResponse {
    /**
     * Cart total before delivery; setWalletAmount adds the parsed deliveryCharges to it to get the
     * amount payable.
     */
    var mTotalCartAmount = 0.0f
    /**
     * Compared against "1", which allows a deduction when the wallet radio button is checked, and
     * against "0", which hides every wallet view; any other value does neither.
     */
    private var showWalletCard   = ""
    /**
     * Starts as an empty instance rather than null, so the slot check relies on its id being null
     * or empty to mean no slot has been chosen.
     */
    private var selectedTimeSlot: TimeSlotOrderSlot? = TimeSlotOrderSlot()
    /**
     * Parsed with toFloat; a blank value adds nothing, while a non-numeric value throws inside the
     * try block and ends the method early.
     */
    private var deliveryCharges  = "0"
    /**
     * Counts as chosen only when it is non-null and its id is non-empty; otherwise wallet
     * validation shows the address message.
     */
    private var selectedCustomerAddress: CustomerAddress? = null
    /**
     * Text of the amount taken from the wallet, either the full payable total, the formatted
     * balance, or cart_discount_default_value when nothing is deducted.
     */
    private var walletAmount     = ""
    private var isOrderSlotsShow = false
    /**
     * Compared with PICKUP_SELECTED_DELIVERY_OPTION to pick the pickup-slot message instead of the
     * delivery-slot message.
     */
    private var PICKUP_SELECTED = 2
    private var PICKUP_SELECTED_DELIVERY_OPTION = 0

    /**
     * Returns true only when isWalletClicked is set, the address has an id, and either no slot is
     * required or one is chosen; with a positive balance, the balance must also be below the
     * payable total. Example: cart 10, delivery "0.5", balance 4, wallet checked and
     * showWalletCard "1" gives payable 10.5, wallet line -4 and total 6.5; then, with an address
     * and a slot, the result is true and the dialog opens.
     */
    private fun setWalletAmount(mUserWalletTotalAmount: Float, isWalletClicked: Boolean): Boolean {
        var isWalletValid = false
        try {
            BaseActivity.setLog("Set wallet amount : $mUserWalletTotalAmount")
            if (mUserWalletTotalAmount > 0) {
                view!!.findViewById<LinearLayout>(R.id.linWalletNew).visibility =
                    View.VISIBLE
                var finalTotalAmount: Float
                val deliveryCharge = deliveryCharges
                // The lambda strips every character up to and including space, so a delivery
                // charge made only of whitespace is treated as absent.
                if (deliveryCharge.trim { it <= ' ' }.length > 0) {
                    finalTotalAmount = mTotalCartAmount + deliveryCharges.toFloat()
                } else {
                    finalTotalAmount = mTotalCartAmount
                }

                val walletRB = view!!
                    .findViewById<SIRadioButton>(R.id.rbtn_Wallet)
                // A deduction needs both the checked wallet radio button and the flag set to "1";
                // otherwise the full payable amount is shown with no wallet line.
                if (walletRB.isChecked &&  TextUtils.equals(showWalletCard, "1")) {
                    // The balance covers everything, so both totals show the default value and the
                    // promo-code layout is hidden.
                    if (mUserWalletTotalAmount >= finalTotalAmount) {
                        view!!.findViewById<TextViewPlus>(R.id.txt_Checkout_WalletAmount).text =
                            "-" + BaseActivity.getDecimalFormat(finalTotalAmount)
                        walletAmount = java.lang.Float.toString(finalTotalAmount)
                        view!!.findViewById<TextViewPlus>(R.id.txt_Checkout_Total).text =
                            cart_discount_default_value
                        view!!.findViewById<TextViewPlus>(R.id.tvConfirm_PaymentAmount).text =
                            cart_discount_default_value
                        hidePromoCodeLayoutOnClickWallet()
                    } else {
                        view!!.findViewById<TextViewPlus>(R.id.txt_Checkout_WalletAmount).text =
                            "-" + BaseActivity.getDecimalFormat(mUserWalletTotalAmount)
                        walletAmount =
                            BaseActivity.getDecimalFormat(mUserWalletTotalAmount).toString()
                        view!!.findViewById<TextViewPlus>(R.id.txt_Checkout_Total).text =
                            BaseActivity.getDecimalFormat(finalTotalAmount - mUserWalletTotalAmount)
                        view!!.findViewById<TextViewPlus>(R.id.tvConfirm_PaymentAmount).text =
                            BaseActivity.getDecimalFormat(finalTotalAmount - mUserWalletTotalAmount)
                    }
                } else {
                    view!!.findViewById<TextViewPlus>(R.id.txt_Checkout_WalletAmount).text =
                        cart_discount_default_value
                    walletAmount = cart_discount_default_value
                    val netAmount = finalTotalAmount
                    view!!.findViewById<TextViewPlus>(R.id.txt_Checkout_Total).text =
                        BaseActivity.getDecimalFormat(netAmount)
                    view!!.findViewById<TextViewPlus>(R.id.tvConfirm_PaymentAmount).text =
                        BaseActivity.getDecimalFormat(netAmount)
                }
                view!!.findViewById<TextViewPlus>(R.id.txt_Checkout_WalletAmount).visibility =
                    View.VISIBLE
                view!!.findViewById<TextViewPlus>(R.id.SIWalletPrice).text =
                    getString(R.string.kd) + " " + BaseActivity.getDecimalFormat(
                        mUserWalletTotalAmount
                    ).toString()
                view!!.findViewById<TextViewPlus>(R.id.SIWalletPrice).visibility =
                    View.VISIBLE
                // check address and order slot
                if (isWalletClicked && mUserWalletTotalAmount < finalTotalAmount) {
                    if (selectedCustomerAddress != null && selectedCustomerAddress?.id?.length!! > 0) {
                        // A slot is demanded only while order slots are shown; walletNoForLayout
                        // is called before the toast on every failed check.
                        if (isOrderSlotsShow && selectedTimeSlot?.id.isNullOrEmpty()) {
                            walletNoForLayout()
                            if (PICKUP_SELECTED_DELIVERY_OPTION == PICKUP_SELECTED) {
                                BaseActivity.showToast(getString(R.string.validation_pick_up_time_slot))
                            } else {
                                BaseActivity.showToast(getString(R.string.validation_time_slot))
                            }
                        } else {
                            isWalletValid = true
                            if (view!!.findViewById<SIRadioButton>(R.id.rbtn_Wallet).isChecked) {
                                // The dialog opens only if the wallet radio button is checked at
                                // this point, although the result is already true.
                                showPaymentSelectionDialog()
                            }
                        }
                    } else {
                        walletNoForLayout()
                        BaseActivity.showToast(getString(R.string.validation_address))
                    }
                }
            } else {
                walletAmount = cart_discount_default_value
                view!!.findViewById<TextViewPlus>(R.id.SIWalletPrice).text = "KD 0.000"
                view!!.findViewById<LinearLayout>(R.id.linWalletNew).visibility =
                    View.GONE
                view!!.findViewById<TextViewPlus>(R.id.SIWalletPrice).visibility =
                    View.VISIBLE
                view!!.findViewById<TextViewPlus>(R.id.img_AddWallet).visibility =
                    View.VISIBLE
                // check address and order slot
                if (isWalletClicked) {
                    if (selectedCustomerAddress != null && selectedCustomerAddress?.id?.length!! > 0) {
                        if (isOrderSlotsShow && selectedTimeSlot?.id.isNullOrEmpty()) {
                            walletNoForLayout()
                            if (PICKUP_SELECTED_DELIVERY_OPTION == PICKUP_SELECTED) {
                                BaseActivity.showToast(getString(R.string.validation_pick_up_time_slot))
                            } else {
                                BaseActivity.showToast(getString(R.string.validation_time_slot))
                            }
                        } else {
                            isWalletValid = true
                            if (view!!.findViewById<SIRadioButton>(R.id.rbtn_Wallet).isChecked) {
                                showPaymentSelectionDialog()
                            }
                        }
                    } else {
                        walletNoForLayout()
                        BaseActivity.showToast(getString(R.string.validation_address))
                    }
                }
            }
            // Runs after either branch, so "0" overrides any wallet visibility set above.
            if (TextUtils.equals(showWalletCard, "0")) {
                view!!.findViewById<TextViewPlus>(R.id.txt_Checkout_WalletAmount).visibility =
                    View.GONE
                view!!.findViewById<TextViewPlus>(R.id.txt_Checkout_WalletLabel).visibility =
                    View.GONE
                view!!.findViewById<LinearLayout>(R.id.ll_Checkout_WalletBalanceView).visibility =
                    View.GONE
                view!!.findViewById<LinearLayout>(R.id.ll_PaymentMethod).visibility =
                    View.GONE
                view!!.findViewById<LinearLayout>(R.id.ll_Wallet).visibility =
                    View.GONE
                view!!.findViewById<SIRadioButton>(R.id.rbtn_Wallet).visibility =
                    View.GONE
                view!!.findViewById<LinearLayout>(R.id.linWalletNew).visibility =
                    View.GONE
                // weight of the payment options follows the number of options still shown
                if (view!!.findViewById<LinearLayout>(R.id.ll_Checkout_Cash).visibility == View.VISIBLE) {
                    if (AppConstants.SHOW_CREDIT_CARD) {
                        view!!.findViewById<LinearLayout>(R.id.ll_PaymentMethod).weightSum = 3.0f
                        view!!.findViewById<RadioGroup>(R.id.rgPaymentOptionsContainerGroup_CheckoutFragment).weightSum =
                            3.0f
                    } else {
                        view!!.findViewById<LinearLayout>(R.id.ll_PaymentMethod).weightSum = 2.0f
                        view!!.findViewById<RadioGroup>(R.id.rgPaymentOptionsContainerGroup_CheckoutFragment).weightSum =
                            2.0f
                    }
                } else if (AppConstants.SHOW_CREDIT_CARD) {
                    view!!.findViewById<LinearLayout>(R.id.ll_PaymentMethod).weightSum = 2.0f
                    view!!.findViewById<RadioGroup>(R.id.rgPaymentOptionsContainerGroup_CheckoutFragment).weightSum =
                        2.0f
                } else {
                    view!!.findViewById<LinearLayout>(R.id.ll_PaymentMethod).weightSum = 1.0f
                    view!!.findViewById<RadioGroup>(R.id.rgPaymentOptionsContainerGroup_CheckoutFragment).weightSum =
                        1.0f
                }
                view!!.findViewById<LinearLayout>(R.id.ll_PaymentMethod).visibility =
                    View.GONE
            }
        } catch (e: Exception) {
            e.printStackTrace()
            BaseActivity.setLog("error while wallet amount")
        }
        return isWalletValid
    }
    companion object {
        /**
         * Must be assigned before setWalletAmount runs; it is shown as the wallet line and the
         * totals whenever no deduction or payment is due.
         */
        lateinit var cart_discount_default_value: String
    }
}
