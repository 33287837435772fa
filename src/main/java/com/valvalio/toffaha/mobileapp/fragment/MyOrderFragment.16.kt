package com.valvalio.toffaha.mobileapp.fragment

import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.RadioGroup
import com.valvalio.toffaha.mobileapp.BaseActivity
import com.valvalio.toffaha.mobileapp.R
import com.valvalio.toffaha.mobileapp.custom.SIRadioButton
import com.valvalio.toffaha.mobileapp.custom.TextViewPlus
import com.valvalio.toffaha.mobileapp.interfaces.OnDialogClickResponse
import com.valvalio.toffaha.mobileapp.model.login.CustomerAddress
import com.valvalio.toffaha.mobileapp.model.timeslot.TimeSlotOrderSlot
import com.valvalio.toffaha.mobileapp.util.AppConstants

class MyOrderFragment:BaseFragment(), View.OnClickListener, OnDialogClickResponse{

    private var PICKUP_SELECTED_DELIVERY_OPTION: Int = 0
    private var isExpressDelivery: Boolean = false
    private var isExpressDeliveryAvailable: Boolean = false
    private var isOrderSlotsShow: Boolean = false
    var mTotalCartAmount: Float = 0f
    private var selectedCustomerAddress: CustomerAddress? = null
    private var selectedTimeSlot: TimeSlotOrderSlot? = null
    private var deliveryCharges: String = "0"
    private var showWalletCard: String = ""
    private var walletAmount: String = ""
    private var PICKUP_SELECTED: Int = 2
    companion object {
        /**
         * This is a zero-amount display string. It is used both as the shown total when fully paid
         * and as walletAmount when no wallet is applied.
         */
        val cart_discount_default_value: String="KD 0.000"
    }

    // Applies the wallet balance to the checkout totals; returns true when the wallet can be used for the order.
    private fun setWalletAmount(
        mUserWalletTotalAmount: Float,
        isWalletClicked: Boolean
    ): Boolean {
        // set only once address and time slot checks have passed
        var isWalletUsable = false
        try {
            BaseActivity.setLog("Set wallet amount : $mUserWalletTotalAmount")
            if (mUserWalletTotalAmount > 0.00f) {

                // The wallet row is shown only for a positive balance. A zero or negative balance
                // takes the else branch and hides it.
                requireView().findViewById<LinearLayout>(R.id.linWalletNew).visibility = View.VISIBLE

                var final_total = mTotalCartAmount
                // A blank or whitespace-only delivery charge adds nothing. A non-numeric charge
                // makes toFloat throw, which the catch turns into a false result.
                val length = deliveryCharges.trim { it <= ' ' }.length
                if (length > 0) {
                    final_total += deliveryCharges.toFloat()
                }

                if(requireView().findViewById<SIRadioButton>(R.id.rbtn_Wallet).isChecked && TextUtils.equals(showWalletCard, "1")) {
                    // When the wallet covers the whole amount, only the payable total is charged
                    // to it and the amount due becomes KD 0.000. For example, a 10.000 cart plus
                    // 1.500 delivery against a 12.000 balance shows -11.500 here.
                    if (mUserWalletTotalAmount >= final_total)
                    {
                        requireView().findViewById<TextViewPlus>(R.id.txt_Checkout_WalletAmount).setText("-" + BaseActivity.getDecimalFormat(final_total))
                         // walletAmount holds the amount taken from the wallet, not the remaining
                         // balance.
                         walletAmount = final_total.toString()
                         requireView().findViewById<TextViewPlus>(R.id.txt_Checkout_Total).setText(cart_discount_default_value)
                        requireView().findViewById<TextViewPlus>(R.id.tvConfirm_PaymentAmount).setText(cart_discount_default_value)
                        hidePromoCodeLayoutOnClickWallet()
                    } else {
                        requireView().findViewById<TextViewPlus>(
                            R.id.txt_Checkout_WalletAmount
                        ).text = "-" + BaseActivity.getDecimalFormat(mUserWalletTotalAmount)
                        walletAmount = BaseActivity.getDecimalFormat(mUserWalletTotalAmount).toString()
                        requireView().findViewById<TextViewPlus>(R.id.txt_Checkout_Total)
                            .setText(BaseActivity.getDecimalFormat(final_total - mUserWalletTotalAmount))
                        requireView().findViewById<TextViewPlus>(R.id.tvConfirm_PaymentAmount)
                            .setText(BaseActivity.getDecimalFormat(final_total - mUserWalletTotalAmount))
                    }
                } else {
                    requireView().findViewById<TextViewPlus>(R.id.txt_Checkout_WalletAmount).setText(cart_discount_default_value)
                    walletAmount = cart_discount_default_value
                    requireView().findViewById<TextViewPlus>(R.id.txt_Checkout_Total).setText(BaseActivity.getDecimalFormat(final_total))
                    requireView().findViewById<TextViewPlus>(R.id.tvConfirm_PaymentAmount).setText(BaseActivity.getDecimalFormat(final_total))
                }

                // The per-order wallet amount label is always hidden. The balance is shown through
                // SIWalletPrice instead.
                requireView().findViewById<TextViewPlus>(R.id.txt_Checkout_WalletAmount).visibility = View.GONE
                requireView().findViewById<TextViewPlus>(R.id.SIWalletPrice).visibility = View.VISIBLE
                requireView().findViewById<TextViewPlus>(R.id.SIWalletPrice).setText(getString(R.string.kd)+" "+BaseActivity.getDecimalFormat(mUserWalletTotalAmount).toString())

                // The address and slot checks run only for a click where the balance falls short
                // of the total. When the wallet covers everything, isWalletUsable stays false
                // here.
                if (isWalletClicked && mUserWalletTotalAmount < final_total) {
                    if(selectedCustomerAddress == null
                        || selectedCustomerAddress!!.id.isEmpty()) {

                        walletNoForLayout()
                        BaseActivity.showToast(getString(R.string.validation_address))
                    } else if (isOrderSlotsShow && (selectedTimeSlot == null || selectedTimeSlot!!.id==null
                                || selectedTimeSlot!!.id.isEmpty())
                        && !(isExpressDelivery && isExpressDeliveryAvailable)) {

                        walletNoForLayout()
                        // Option 2 means pickup, so the toast asks for a pickup time instead of a
                        // delivery slot.
                        if (PICKUP_SELECTED_DELIVERY_OPTION == PICKUP_SELECTED)
                            BaseActivity.showToast(getString(R.string.validation_pick_up_time_slot))
                        else
                            BaseActivity.showToast(getString(R.string.validation_time_slot))
                    } else {
                        isWalletUsable = true
                    }
                }
            } else {
                // With no balance, the add-wallet entry stays visible so the user can top up.
                walletAmount = cart_discount_default_value
                requireView().findViewById<TextViewPlus>(R.id.SIWalletPrice).setText("KD 0.000")
                requireView().findViewById<LinearLayout>(R.id.linWalletNew).visibility=View.GONE
                requireView().findViewById<TextViewPlus>(R.id.SIWalletPrice).visibility = View.VISIBLE
                requireView().findViewById<TextViewPlus>(R.id.img_AddWallet).visibility = View.VISIBLE
                // With no balance, a click is still checked for address and slot. This is so the
                // same validation toasts appear before the wallet is reported usable.
                if (isWalletClicked) {
                    if(selectedCustomerAddress == null
                        || selectedCustomerAddress!!.id.isEmpty()) {

                        walletNoForLayout()
                        BaseActivity.showToast(getString(R.string.validation_address))
                    } else if (isOrderSlotsShow && (selectedTimeSlot == null || selectedTimeSlot!!.id==null
                                || selectedTimeSlot!!.id.isEmpty())) {

                        walletNoForLayout()
                        if (PICKUP_SELECTED_DELIVERY_OPTION == PICKUP_SELECTED)
                            BaseActivity.showToast(getString(R.string.validation_pick_up_time_slot))
                        else
                            BaseActivity.showToast(getString(R.string.validation_time_slot))
                    } else {
                        isWalletUsable = true
                    }
                }
            }

            // The payment selection dialog appears only after validation passed and while the
            // wallet option is checked.
            if(isWalletUsable && requireView().findViewById<SIRadioButton>(R.id.rbtn_Wallet).isChecked){
                showPaymentSelectionDialog()
            }

            // The flag "0" hides every wallet view regardless of balance. Because of that, the
            // weight sums below count only the cash and credit card options.
            if (TextUtils.equals(showWalletCard, "0")) {
                requireView().findViewById<TextViewPlus>(R.id.txt_Checkout_WalletAmount).visibility=View.GONE
                requireView().findViewById<TextViewPlus>(R.id.txt_Checkout_WalletLabel).visibility=View.GONE
                requireView().findViewById<LinearLayout>(R.id.ll_Checkout_WalletBalanceView).visibility=View.GONE
                requireView().findViewById<LinearLayout>(R.id.ll_PaymentMethod).visibility=View.GONE
                requireView().findViewById<LinearLayout>(R.id.ll_Wallet).visibility=View.GONE
                requireView().findViewById<SIRadioButton>(R.id.rbtn_Wallet).visibility=View.GONE
                requireView().findViewById<LinearLayout>(R.id.linWalletNew).visibility=View.GONE

                // The weight sum counts one slot for each visible payment option: cash if shown,
                // credit card if enabled, plus one more.
                if(requireView().findViewById<LinearLayout>(R.id.ll_Checkout_Cash).visibility==View.VISIBLE){
                    if (AppConstants.SHOW_CREDIT_CARD) {
                        requireView().findViewById<LinearLayout>(R.id.ll_PaymentMethod).weightSum = 3f
                        requireView().findViewById<RadioGroup>(R.id.rgPaymentOptionsContainerGroup_CheckoutFragment).weightSum = 3f
                    } else {
                        requireView().findViewById<LinearLayout>(R.id.ll_PaymentMethod).weightSum = 2f
                        requireView().findViewById<RadioGroup>(R.id.rgPaymentOptionsContainerGroup_CheckoutFragment).weightSum = 2f
                    }
                }else{
                    if (AppConstants.SHOW_CREDIT_CARD) {
                        requireView().findViewById<LinearLayout>(R.id.ll_PaymentMethod).weightSum = 2f
                        requireView().findViewById<RadioGroup>(R.id.rgPaymentOptionsContainerGroup_CheckoutFragment).weightSum = 2f
                    } else {
                        requireView().findViewById<LinearLayout>(R.id.ll_PaymentMethod).weightSum = 1f
                        requireView().findViewById<RadioGroup>(R.id.rgPaymentOptionsContainerGroup_CheckoutFragment).weightSum = 1f
                    }
                }

                requireView().findViewById<LinearLayout>(R.id.ll_PaymentMethod).visibility=View.GONE

            }

        } catch (e: Exception) {
            e.printStackTrace()
            BaseActivity.setLog("error while wallet amount")
            // Any failure, including a view lookup after the fragment view is gone, returns
            // whatever usability was decided before the error.
            return isWalletUsable
        }
        return isWalletUsable
    }
}
