/*
 * Builds the list of customer address rows: each call inflates one row for an address, styles it
 * as selected or not, and appends it to the linAddInforMoreView container in the fragment's view.
 * Tapping a row selects the address, opens the address editor so coordinates can be added, or
 * shows a delivery message. Row clicks and rendering share the fields selectedCustomerAddress,
 * selectedEditedCustomerAddress, isOrderSlotsShow and firstTimeCalled. mActivity must be set and
 * the fragment view created before any row is built. getUserObject reads the stored login data.
 */
package com.valvalio.toffaha.mobileapp.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.valvalio.toffaha.mobileapp.BaseActivity
import com.valvalio.toffaha.mobileapp.R
import com.valvalio.toffaha.mobileapp.activity.EditOrAddAddressActivity
import com.valvalio.toffaha.mobileapp.custom.TextViewPlus
import com.valvalio.toffaha.mobileapp.fragment.BaseFragment
import com.valvalio.toffaha.mobileapp.interfaces.OnDialogClickResponse
import com.valvalio.toffaha.mobileapp.model.login.Businessrule
import com.valvalio.toffaha.mobileapp.model.login.Customer
import com.valvalio.toffaha.mobileapp.model.login.CustomerAddress
import com.valvalio.toffaha.mobileapp.model.login.LoginData

// Fragment that renders the customer's address rows and handles selecting or editing an address.
class test : BaseFragment(), View.OnClickListener, OnDialogClickResponse {
    /**
     * Host activity, dereferenced with !! for inflation, preferences and intents, so it must be
     * assigned before setAddressMoreJSON runs.
     */
    var mActivity: Activity? = null
    /**
     * Address chosen by tapping a row; rows whose id matches it are drawn as selected.
     */
    private var selectedCustomerAddress: CustomerAddress? = null
    /**
     * Address sent to the editor because it lacks coordinates; cleared when a row is selected
     * normally.
     */
    private var selectedEditedCustomerAddress: CustomerAddress? = null
    private var isOrderSlotsShow: Boolean = false
    /**
     * Makes the alert check below run only on the first render of a selected row; later renders
     * skip it.
     */
    private var firstTimeCalled = true
    /**
     * Passes an empty LoginData as the stored default, and on any exception returns a new empty
     * one, so callers get a non-null LoginData.
     */
    fun getUserObject(mContext: Context): LoginData {
        try {
            return SharedPreferenceUtil.getCustomObject(mContext, SharedPreferenceUtil.loginData, LoginData(
                Customer(),
                Businessrule(), null
            )) as LoginData
        } catch (e: Exception) {
            e.printStackTrace()
            return LoginData(Customer(), Businessrule(), null)
        }

    }
    /**
     * Calling this once per address builds the list; any exception is caught, and because addView
     * is the last step, a row that fails is not added.
     */
    private fun setAddressMoreJSON(customerAddress: CustomerAddress) {
        try {
            /*Init*/
            val viewAddress = mActivity!!.layoutInflater.inflate(R.layout.item_order_address, null)
            val tvAddressList = viewAddress.findViewById<TextViewPlus>(R.id.tvAddressList)!!
            var txt_Item_Address_Title = viewAddress.findViewById<TextView>(R.id.txt_Item_Address_Title)!!
            val llEditAddress = viewAddress.findViewById<LinearLayout>(R.id.llEditAddress)!!
            val linAddressMain = viewAddress.findViewById<LinearLayout>(R.id.linAddressMain)!!
            val linSelection = viewAddress.findViewById<LinearLayout>(R.id.linSelection)!!
            val linTimeSlot = viewAddress.findViewById<LinearLayout>(R.id.linTimeSlot)!!
            val imgIsSelected = viewAddress.findViewById<ImageView>(R.id.imgIsSelected)!!
            val imgEditAddress = viewAddress.findViewById<TextViewPlus>(R.id.imgEditAddress)!!


            // Selection is matched by id, not by reference, so a reloaded copy of the selected
            // address still shows as selected.
            if (selectedCustomerAddress != null) {
                if (selectedCustomerAddress!!.getId() == customerAddress.getId()) {
                    /*Select backgroud*/
                    imgIsSelected.setVisibility(View.VISIBLE)
                    linAddressMain.setBackgroundResource(R.drawable.shape_roundedcorder_dark_border)
                    // getAlertMessage(false) is called at most once, and only when
                    // isOrderSlotsShow is false.
                    if (firstTimeCalled) {
                        firstTimeCalled = false;
                        if (!isOrderSlotsShow)
                            getAlertMessage(false)
                    }
                } else {
                    linAddressMain.setBackgroundResource(R.drawable.shape_roundedcorder_lightgray_border)
                    imgIsSelected.setVisibility(View.INVISIBLE)
                }
            } else {

                linAddressMain.setBackgroundResource(R.drawable.shape_roundedcorder_lightgray_border)
                imgIsSelected.setVisibility(View.INVISIBLE)

            }
            viewAddress.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {

                    // Any is_delivery value other than "1" (case ignored) shows the localized
                    // delivery message instead of selecting.
                    if (customerAddress.is_delivery().equals("1", true)) {
                        // Both flags must be "1" to select; a deliverable address whose isLatLong
                        // is null or not "1" goes to the editor.
                        if (customerAddress.isLatLong() != null && customerAddress.isLatLong()!!.equals("1")) {
                            selectedCustomerAddress =
                                customerAddress
                            selectedEditedCustomerAddress = null
                            // Persists the chosen id under SP_LastSelectedAddressId.
                            SharedPreferenceUtil.setPreference(mActivity!!, SharedPreferenceUtil.SP_LastSelectedAddressId, selectedCustomerAddress!!.id);
                            if (isOrderSlotsShow())
                                renderAllAvailableAddresses();
                            else{
                                getAlertMessage(true);
                                // Looked up in the fragment's view, not in the row, so it hides
                                // the fragment's time-slot section.
                                val linTimeSlot = view!!.findViewById<LinearLayout>(R.id.linTimeSlot)!!
                                linTimeSlot.visibility = View.GONE
                            }
                            setCashVisibleOrNot()
                        } else {
                            // Remembered so the fragment can tell which address was sent to get
                            // coordinates.
                            selectedEditedCustomerAddress =
                                customerAddress
                            val intent = Intent(mActivity, EditOrAddAddressActivity::class.java)
                            try {
                                intent.putExtra("isAddAddress", false)
                                intent.putExtra("addressId", customerAddress.getId())
                                // This flag separates this launch from the edit button's, which
                                // omits it.
                                intent.putExtra("isOnlyForLatLon", true)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }

                            startActivity(intent)
                        }
                    } else {
                        // Arabic message whenever the app language is not English.
                        val message = if (AppConstants.isEnglishLang())
                            customerAddress.delivery_message_en
                        else
                            customerAddress.delivery_message_ar

                        BaseActivity.showDailogWithGravity(message)
                    }
                }
            })




            /*Parse Address*/
            var address = if (AppConstants.isEnglishLang()) getString(R.string.block) else getString(
                R.string.block
            )
            // For example, block "3" and street "10" give "<block> 3, <st> 10", with the labels
            // taken from string resources.
            address += " " + customerAddress.getBlock() + ", "
            address += (if (AppConstants.isEnglishLang()) getString(R.string.st) else getString(
                R.string.st
            )) + " " + customerAddress.getStreet()
            // The avenue part is added only when the avenue is non-null and non-empty.
            if (customerAddress.getAvenue() != null && customerAddress.getAvenue().length > 0) {
                address += ", " + (if (AppConstants.isEnglishLang()) getString(R.string.avenues) else getString(
                    R.string.avenues
                )) + " " + customerAddress.getAvenue()
            }
            // House type "1" uses the house label; any other value, including null, uses the
            // building label; both end with the building number.
            address +=
                if (TextUtils.equals(customerAddress.getHouseType(), "1")) ", " + (if (AppConstants.isEnglishLang()) getString(R.string.house) else getString(
                    R.string.house
                )) + " " + customerAddress.getBuilding() else ", " + (if (AppConstants.isEnglishLang()) getString(R.string.building) else getString(
                    R.string.building
                )) + " " + customerAddress.getBuilding()


            // A non-blank address name becomes a prefix, e.g. "Home: <block> 3, ...".
            if (!TextUtils.isEmpty(customerAddress.addressName) && customerAddress.addressName.trim().length != 0)
                address = customerAddress.addressName + ": " + address
            // The area name goes in its own text view, in English or Arabic by app language.
            tvAddressList.setText(if (AppConstants.isEnglishLang()) customerAddress.getAreaName() else customerAddress.getAreaNameAr())
            txt_Item_Address_Title.text = address
            llEditAddress.setVisibility(View.VISIBLE)
            // The edit control is shown on every row and opens the editor for a full edit of this
            // address.
            llEditAddress.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    val intent = Intent(mActivity, EditOrAddAddressActivity::class.java)
                    try {
                        intent.putExtra("isAddAddress", false)
                        intent.putExtra("addressId", customerAddress.getId())
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    startActivity(intent)
                }
            })


            /*Add View to Container*/
            val llcontainer = view!!.findViewById<LinearLayout>(R.id.linAddInforMoreView)!!
            // Each call appends one row; nothing here removes rows added earlier.
            llcontainer.addView(viewAddress)
        } catch (e: Exception) {
            println(e.printStackTrace())
        }

    }
}
