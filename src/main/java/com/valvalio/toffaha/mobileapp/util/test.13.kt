/*
 * Fills the checkout screen from the saved customer addresses and the address the user picked,
 * then works out the delivery charge and the order total. It also decides whether checkout may go
 * ahead. Both methods read the shared selectedCustomerAddress and mTotalCartAmount. The render
 * method also writes deliveryCharges, which it then uses for the labels. mActivity must be set and
 * the fragment view must exist before either method runs, because both use them through non-null
 * assertions.
 */
package com.valvalio.toffaha.mobileapp.util

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.Html
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import com.valvalio.toffaha.mobileapp.BaseActivity
import com.valvalio.toffaha.mobileapp.R
import com.valvalio.toffaha.mobileapp.custom.TextViewPlus
import com.valvalio.toffaha.mobileapp.database.AddressTable
import com.valvalio.toffaha.mobileapp.fragment.BaseFragment
import com.valvalio.toffaha.mobileapp.interfaces.OnDialogClickResponse
import com.valvalio.toffaha.mobileapp.model.login.CustomerAddress

class test : BaseFragment(), View.OnClickListener, OnDialogClickResponse {
    var mActivity: Activity? = null
    /**
     * Cart subtotal before delivery. The render method adds the delivery charge to it, and the
     * checkout check compares it with the address's minimum order.
     */
    var mTotalCartAmount = 0f
    private var selectedCustomerAddress: CustomerAddress? = null
    private var savedddressId: String? = null
    /**
     * Kept as text. It falls back to "0" whenever the selected address gives no charge, so that
     * the later toFloat calls have a number to parse.
     */
    private var deliveryCharges: String? = "0"

    // Lists the selected address first, followed by the other saved addresses, then updates the checkout totals.
    fun renderAllAvailableAddresses() {
        AddressTable(mActivity!!)
        savedddressId = SharedPreferenceUtil.getPreference(
            mActivity!!, SharedPreferenceUtil.SP_LastSelectedAddressId, ""
        )
        val addressList = ArrayList<CustomerAddress>()

        val addressTable = AddressTable(BaseActivity.getMActivity()!!)
        // The saved addresses come from the local address table in the order selectData returns
        // them.
        addressList.addAll(addressTable.selectData())

        if (AppConstants.isEnglishLang()) {
            // Clearing the container first means that calling this again replaces the rows instead
            // of adding more.
            requireView().findViewById<LinearLayout>(R.id.linAddInforMoreView).removeAllViews()
            if (selectedCustomerAddress != null) {
                // The selected address is placed at the top, but only when its id is non-empty.
                if (selectedCustomerAddress!!.id.length > 0)
                    setAddressMoreJSON(selectedCustomerAddress!!)

            }

            if (addressList.size > 0) {
                for (customerAddress in addressList) {
                    // This skips the already placed address by matching ids, so it does not appear
                    // twice. Example: selected id "7" and saved ids "3", "7", "9" give rows 7, 3,
                    // 9. With nothing selected, every saved address is added.
                    if (selectedCustomerAddress != null && selectedCustomerAddress!!.id != customerAddress.id)
                        setAddressMoreJSON(customerAddress)
                    else if (selectedCustomerAddress == null)
                        setAddressMoreJSON(customerAddress)
                }
            }

        } else {
            requireView().findViewById<LinearLayout>(R.id.linAddInforMoreView).removeAllViews()
            if (selectedCustomerAddress != null) {
                if (selectedCustomerAddress!!.id.length > 0)
                    setAddressMoreJSON(selectedCustomerAddress!!)

            }

            if (addressList.size > 0) {
                for (customerAddress in addressList) {
                    if (selectedCustomerAddress != null && selectedCustomerAddress!!.id != customerAddress.id)
                        setAddressMoreJSON(customerAddress)
                    else if (selectedCustomerAddress == null)
                        setAddressMoreJSON(customerAddress)
                }
            }
        }

        // With no selected address, the non-null assertion throws. The catch then sets the charge
        // to "0", so a blank or missing charge also shows as 0.
        try {
            deliveryCharges = selectedCustomerAddress!!.deliveryCharges

            if (deliveryCharges == null || deliveryCharges!!.length <= 0)
                deliveryCharges = "0"
        } catch (e: Exception) {
            deliveryCharges = "0"
        }

        requireView().findViewById<TextViewPlus>(R.id.tvDeliveryCharges).text =
            getString(R.string.delivery_charges) + " " + deliveryCharges + " " + getString(R.string.kd)

        val charges = deliveryCharges!!.toFloat()

        requireView().findViewById<TextViewPlus>(R.id.txt_Checkout_DeliveryCharges).text =
            "" + BaseActivity.getDecimalFormat(charges.toDouble())

        // Example: a cart of 12.5 plus a charge of "1.5" gives 14.0. That value is formatted and
        // shown both as the checkout total and as the payment amount.
        val totalAmount = mTotalCartAmount + deliveryCharges!!.toFloat()
        requireView().findViewById<TextViewPlus>(R.id.txt_Checkout_Total).text =
            "" + BaseActivity.getDecimalFormat(totalAmount.toDouble())

        requireView().findViewById<TextViewPlus>(R.id.tvConfirm_PaymentAmount).text = "" + BaseActivity.getDecimalFormat(totalAmount.toDouble())
        // Wallet amount is read from preferences, defaulting to "0", and passed on with false.
        setWalletAmount(SharedPreferenceUtil.getPreference(mActivity!!, SharedPreferenceUtil.wallet_amount, "0").toFloat(), false)
    }

    /**
     * Returns true only when an address with a non-empty id is selected and the cart total is at
     * least that address's minimum order. Otherwise it shows a toast or an alert dialog and
     * returns false.
     */
    fun isMinOrderCheckout(): Boolean {
        if (selectedCustomerAddress == null || selectedCustomerAddress!!.id.length <= 0) {
            BaseActivity.showToast(getString(R.string.validation_address))
            return false
        }

        val currentOrderPrice = mTotalCartAmount
        val minimumOrderPrice = selectedCustomerAddress!!.minimumOrder.toFloat()

        // The test is strictly less-than, so a total equal to the minimum passes. Example: minimum
        // "5" with a cart of 3.75 opens the dialog.
        if (currentOrderPrice < minimumOrderPrice) {

            // HTML text with colored amounts and line breaks. Html.fromHtml below turns it into
            // styled text.
            var message =
                getString(R.string.minimum_order_is) + " <font color='#68124F'>"+BaseActivity.getDecimalFormat(minimumOrderPrice.toDouble())+" KD</font>." +
                        "<br><br>" +
                        "" + getString(R.string.your_current_order_is) + "  <font color='#68124F'>" + BaseActivity.getDecimalFormat(currentOrderPrice.toDouble()) + " KD</font>"

            val dialogBlocked = Dialog(mActivity!!)
            dialogBlocked.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialogBlocked.setContentView(R.layout.layout_dialog_alert)
            dialogBlocked.setCancelable(true)
            dialogBlocked.setCanceledOnTouchOutside(true)

            val window = dialogBlocked.window!!
            window.attributes.windowAnimations = R.style.AnimationOutIn
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // Starts from the window's current attributes and changes only the size, so the dialog
            // fills the screen width and wraps its content height.
            val params = WindowManager.LayoutParams()
            params.copyFrom(dialogBlocked.window!!.attributes)
            params.width = WindowManager.LayoutParams.MATCH_PARENT
            params.height = WindowManager.LayoutParams.WRAP_CONTENT
            window.setGravity(Gravity.CENTER)
            window.attributes = params

            val tvAlertTitle_AlertDialog =
                dialogBlocked.findViewById<TextView>(R.id.tvAlertTitle_AlertDialog)
            val tvAlertMessage_AlertDialog =
                dialogBlocked.findViewById<TextView>(R.id.tvAlertMessage_AlertDialog)
            val tvBlock = dialogBlocked.findViewById<TextView>(R.id.tvBlock)
            val linearLayout2 = dialogBlocked.findViewById<LinearLayout>(R.id.linearLayout2)

            // Hides the two-button row and shows the single tvBlock button, which only dismisses
            // the dialog.
            linearLayout2.visibility = View.GONE
            tvBlock.visibility = View.VISIBLE

            tvAlertTitle_AlertDialog.text = getString(R.string.minimum_order)
            tvAlertMessage_AlertDialog.setText(
                Html.fromHtml(message),
                TextView.BufferType.SPANNABLE
            )

            tvBlock.setOnClickListener {

                dialogBlocked.dismiss()
            }
            // Skips showing the dialog when the activity is closing, since a dialog cannot be
            // attached to a finishing window.
            if (!mActivity!!.isFinishing) {
                dialogBlocked.show()
            }
            // Checkout is refused here whether or not the dialog was shown.
            return false
        }

        return true
    }

}
