package com.valvalio.toffaha.mobileapp.fragment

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
import com.valvalio.toffaha.mobileapp.interfaces.OnDialogClickResponse
import com.valvalio.toffaha.mobileapp.model.login.CustomerAddress
import com.valvalio.toffaha.mobileapp.util.AppConstants
import com.valvalio.toffaha.mobileapp.util.SharedPreferenceUtil
import java.lang.Float.parseFloat

class MyOrderFragment : BaseFragment(), View.OnClickListener, OnDialogClickResponse {

    var mActivity: Activity? = null
    var mTotalCartAmount: Float = 0.toFloat()
    private var savedddressId: String? = null
    private var selectedCustomerAddress: CustomerAddress? = null
    private var deliveryCharges: String = "0"

    private fun renderAllAvailableAddresses() {

        var custAddress: AddressTable = AddressTable(mActivity!!)
        savedddressId = SharedPreferenceUtil.getPreference(mActivity!!, SharedPreferenceUtil.SP_LastSelectedAddressId, "")
        var mArrSavedAddData = ArrayList<CustomerAddress>()
        custAddress = AddressTable(BaseActivity.mActivity!!)
        mArrSavedAddData = custAddress.selectData()

        // The selected address is listed first, followed by the remaining saved addresses
        if (AppConstants.isEnglishLang) {
            // The container is cleared first, because this method runs again whenever the list is
            // re-rendered and would otherwise add duplicate rows.
            requireView().findViewById<LinearLayout>(R.id.linAddInforMoreView).removeAllViews()

            if (selectedCustomerAddress != null) {
                if (selectedCustomerAddress!!.id.length > 0) setAddressMoreJSON(selectedCustomerAddress!!)
            }

            // The selected address has already been added above, so the loop skips the saved entry
            // with the same id. With no selection, every saved address is added in stored order.
            if (mArrSavedAddData.size > 0) {
                for (addressJson in mArrSavedAddData) {
                    if (selectedCustomerAddress != null) {
                        if (selectedCustomerAddress!!.id != addressJson.id) setAddressMoreJSON(addressJson)
                        else if (selectedCustomerAddress == null) setAddressMoreJSON(addressJson)
                    } else if (selectedCustomerAddress == null) setAddressMoreJSON(addressJson)
                }
            }

        } else {
            requireView().findViewById<LinearLayout>(R.id.linAddInforMoreView).removeAllViews()
            if (selectedCustomerAddress != null) {
                if (selectedCustomerAddress!!.id.length > 0) setAddressMoreJSON(selectedCustomerAddress!!)
            }

            if (mArrSavedAddData.size > 0) {
                for (addressJson in mArrSavedAddData) {
                    if (selectedCustomerAddress != null) {
                        if (selectedCustomerAddress!!.id != addressJson.id) setAddressMoreJSON(addressJson)
                        else if (selectedCustomerAddress == null) setAddressMoreJSON(addressJson)
                    } else if (selectedCustomerAddress == null) setAddressMoreJSON(addressJson)
                }
            }

        }
        // With no selected address the non-null assertion throws, and the catch turns that into a
        // charge of "0". An empty charge string also becomes "0", so the parseFloat calls further
        // down get a numeric string in these cases.
        try {
            deliveryCharges = selectedCustomerAddress!!.deliveryCharges
            if (deliveryCharges == null || deliveryCharges.length <= 0) deliveryCharges = "0"
        } catch (e: Exception) {
            deliveryCharges = "0"
        }

        var deliveryText = resources.getString(R.string.delivery_charge)

        // The express label replaces the standard one and carries its own trailing colon. The same
        // label is used for both the static caption and the charges line.
        if (isExpressDelivery) {
            deliveryText = resources.getString(R.string.express_delivery_charges) + ":"
        }
        requireView().findViewById<TextViewPlus>(R.id.tvDeliverylblStatic).text = deliveryText
        requireView().findViewById<TextViewPlus>(R.id.tvDeliveryCharges).text = deliveryText + " " + deliveryCharges + " " + getString(R.string.kd)

        var deliveryValue = parseFloat(deliveryCharges)

        requireView().findViewById<TextViewPlus>(R.id.txt_Checkout_DeliveryCharges).text = "" + BaseActivity.getDecimalFormat(deliveryValue.toDouble())

        // Delivery charges are added to the cart amount, not replacing it: a cart of 10.5 with
        // charges "1.25" gives a total of 11.75, shown both as the checkout total and as the
        // payment amount.
        var total = mTotalCartAmount + parseFloat(deliveryCharges)
        requireView().findViewById<TextViewPlus>(R.id.txt_Checkout_Total).text = "" + BaseActivity.getDecimalFormat(total.toDouble())
        requireView().findViewById<TextViewPlus>(R.id.tvConfirm_PaymentAmount).text = "" + BaseActivity.getDecimalFormat(total.toDouble())

        // The wallet preference defaults to "0", so toFloat gets a number when nothing has been
        // stored yet.
        val mUserWalletTotalAmount: String = SharedPreferenceUtil.getPreference(mActivity!!, SharedPreferenceUtil.wallet_amount, "0")
        setWalletAmount(mUserWalletTotalAmount.toFloat(), false)
    }

    private var isExpressDelivery: Boolean = false

    /**
     * Returns true only when an address with a non-empty id is selected and the cart amount is at
     * least that address's minimum order. A cart of 4.0 against a minimum of "5" fails and shows
     * the alert dialog. Having no usable address shows the address-validation toast instead. Both
     * failure paths return false.
     */
    internal fun isMinOrderCheckout(): Boolean {
        if (selectedCustomerAddress != null) {
            if (selectedCustomerAddress!!.id.length > 0) {
                val total = mTotalCartAmount
                val minOrder = parseFloat(selectedCustomerAddress!!.minimumOrder)

                if (total < minOrder) {
                    val minMsg = (getString(R.string.minimum_order_is)
                            + " <font color='#68124F'>" + BaseActivity.getDecimalFormat(minOrder.toDouble()) + " KD</font>." +
                            "<br><br>" +
                            getString(R.string.your_current_order_is) + "  <font color='#68124F'>" + BaseActivity.getDecimalFormat(total.toDouble()) + " KD</font>")

                    val dialog = Dialog(mActivity!!)
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                    dialog.setContentView(R.layout.layout_dialog_alert)
                    dialog.setCancelable(true)
                    dialog.setCanceledOnTouchOutside(true)
                    dialog.window!!.attributes.windowAnimations = R.style.AnimationOutIn
                    dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                    // The current window attributes are copied first, so the animation set above
                    // is kept while the width is widened to match the parent.
                    val wmlp = WindowManager.LayoutParams()
                    wmlp.copyFrom(dialog.window!!.attributes)
                    wmlp.width = WindowManager.LayoutParams.MATCH_PARENT
                    wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT
                    dialog.window!!.setGravity(Gravity.CENTER)
                    dialog.window!!.attributes = wmlp

                    val tvAlertTitle_AlertDialog = dialog.findViewById(R.id.tvAlertTitle_AlertDialog) as TextView
                    val tvAlertMessage_AlertDialog = dialog.findViewById(R.id.tvAlertMessage_AlertDialog) as TextView
                    val tvBlock = dialog.findViewById(R.id.tvBlock) as TextView


                    // The second button row is hidden so that tvBlock is the only action, and it
                    // just dismisses the dialog.
                    val linearLayout2 = dialog.findViewById(R.id.linearLayout2) as LinearLayout
                    linearLayout2.visibility = View.GONE
                    tvBlock.visibility = View.VISIBLE
                    tvAlertTitle_AlertDialog.setText(getString(R.string.minimum_order))
                    // The message contains font and br tags, so it is parsed as HTML to show the
                    // amounts in colour on separate lines.
                    tvAlertMessage_AlertDialog.setText(Html.fromHtml(minMsg), TextView.BufferType.SPANNABLE)
                    tvBlock.setOnClickListener { dialog.dismiss() }
                    // Showing a dialog on an activity that is finishing can fail, so the alert is
                    // skipped in that case. The method still returns false.
                    if (!mActivity!!.isFinishing) {
                        dialog.show()
                    }
                    return false
                } else return true
            }
        }
        BaseActivity.showToast(getString(R.string.validation_address))

        return false
    }

}
