package com.valvalio.toffaha.mobileapp.fragment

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
import com.valvalio.toffaha.mobileapp.interfaces.OnDialogClickResponse
import com.valvalio.toffaha.mobileapp.model.login.Businessrule
import com.valvalio.toffaha.mobileapp.model.login.Customer
import com.valvalio.toffaha.mobileapp.model.login.CustomerAddress
import com.valvalio.toffaha.mobileapp.model.login.LoginData
import com.valvalio.toffaha.mobileapp.model.timeslot.TimeSlotOrderSlot
import com.valvalio.toffaha.mobileapp.util.AppConstants
import com.valvalio.toffaha.mobileapp.util.SharedPreferenceUtil

class MyOrderFragment : BaseFragment(), View.OnClickListener, OnDialogClickResponse {

    private var isOrderSlotsShow: Boolean = false
    private var firstTimeCalled: Boolean = true

    var mActivity: Activity? = null

    private var selectedCustomerAddress: CustomerAddress? = null

    private var selectedEditedCustomerAddress: CustomerAddress? = null
    private var selectedTimeSlot:TimeSlotOrderSlot ?=null
    private var tempSelectedAdd: CustomerAddress? = null

    // Inflates one address row, wires its selection and edit handlers and adds it to the address container.
    private fun setAddressMoreJSON(customerAddress: CustomerAddress?) {
        try {
            val mInflater = mActivity!!.layoutInflater
            val view = mInflater.inflate(R.layout.item_order_address, null)
            val tvAdds = view.findViewById<TextViewPlus>(R.id.tvAddressList)
            val txt_Item_Address_Title = view.findViewById<TextView>(R.id.txt_Item_Address_Title)
            val llEditAddress = view.findViewById<LinearLayout>(R.id.llEditAddress)
            val linAddressMain = view.findViewById<LinearLayout>(R.id.linAddressMain)
            val linSelection = view.findViewById<LinearLayout>(R.id.linSelection)
            val linOthers = view.findViewById<LinearLayout>(R.id.linOthers)
            val imgIsSelected = view.findViewById<ImageView>(R.id.imgIsSelected)
            val imgEditAddress = view.findViewById<TextViewPlus>(R.id.imgEditAddress)
            if (this.selectedCustomerAddress != null) {
                // customerAddress must be non-null here; a null argument throws and is swallowed
                // by the catch below, so no row is added.
                if (this.selectedCustomerAddress!!.id == customerAddress!!.id) {
                    imgIsSelected.visibility = View.VISIBLE
                    linAddressMain.setBackgroundResource(R.drawable.shape_roundedcorder_dark_border)
                    // The alert runs at most once per fragment instance, on the first row built
                    // for the selected address, and only while the order slots are not shown.
                    if (firstTimeCalled == true) {
                        firstTimeCalled = false
                        if (!isOrderSlotsShow) {
                            getAlertMessage(false)
                        }
                    }
                } else {
                    linAddressMain.setBackgroundResource(R.drawable.shape_roundedcorder_lightgray_border)
                    imgIsSelected.visibility = View.INVISIBLE
                }
            } else {
                linAddressMain.setBackgroundResource(R.drawable.shape_roundedcorder_lightgray_border)
                imgIsSelected.visibility = View.INVISIBLE
            }
            view.setOnClickListener {
                run {

                    // The area and the full address are stored before any check, so they are
                    // updated even when the tap later ends in the delivery message or the
                    // coordinates editor.
                    AppConstants.setExpressDeliverySelectFromHome(false)

                    SharedPreferenceUtil.setPreference(
                        mActivity!!,
                        SharedPreferenceUtil.selected_Area_For_Slot,
                        customerAddress!!.areaId
                    )

                    SharedPreferenceUtil.setCustomObject(
                        mActivity!!,
                        SharedPreferenceUtil.lastSelectedAddress,
                        customerAddress!!
                    )


                    ////// check if lat,long set or not for that address /////

                    if (customerAddress!!.is_delivery.equals("1", ignoreCase = true)) {
                        if (customerAddress!!.isLatLong != null) {
                            if (customerAddress!!.isLatLong == "1") {

                                // Moving to an address whose availableSlot differs from the
                                // previously tapped one clears the current selection and the
                                // stored last-selected id, then releases the held express slot,
                                // because a slot picked for one kind of address cannot carry over
                                // to the other.
                                if (getTempSelectedAdd() != null && getTempSelectedAdd()!!.availableSlot != customerAddress!!.availableSlot) {
                                    selectedCustomerAddress = null
                                    SharedPreferenceUtil.setPreference(
                                        mActivity!!,
                                        SharedPreferenceUtil.SP_LastSelectedAddressId,
                                        ""
                                    )
                                    releaseSlotForExpressDelivery(true)
                                    // Every branch records the tapped address as the comparison
                                    // point for the next tap's availableSlot check.
                                    setTempSelectedAdd(customerAddress)
                                    return@run
                                }
                                // When this address reports availableSlot other than "1", only a
                                // non-express slot with a non-empty id is kept; any other slot
                                // state clears the selection and releases the express slot.
                                if (customerAddress!!.availableSlot != null && customerAddress!!.availableSlot != "1") {
                                    if (getSelectedTimeSlot() != null
                                        && getSelectedTimeSlot()!!.id != null
                                        && getSelectedTimeSlot()!!.id!!.length > 0
                                        && getSelectedTimeSlot()!!.expressDelivery != null
                                        && getSelectedTimeSlot()!!.expressDelivery == "0"
                                    ) {
                                        // A regular (expressDelivery "0") slot is already chosen,
                                        // so the address goes straight on without releasing
                                        // anything.
                                        callNextLogicForAddress(customerAddress)
                                        setTempSelectedAdd(customerAddress)
                                        return@run
                                    }


                                    selectedCustomerAddress = null
                                    SharedPreferenceUtil.setPreference(
                                        mActivity!!,
                                        SharedPreferenceUtil.SP_LastSelectedAddressId,
                                        ""
                                    )
                                    releaseSlotForExpressDelivery(true)
                                    setTempSelectedAdd(customerAddress)
                                    return@run
                                }

                                // availableSlot is "1" or null here, so the held slot is checked
                                // against this address's area.
                                checkSelectedSlotValidForArea(customerAddress)
                                setTempSelectedAdd(customerAddress)
                                return@run


                            }
                        }

                        // Reached when isLatLong is null or not "1": the address has no
                        // coordinates, so the editor opens in coordinates-only mode, and the
                        // address is kept so the result can be matched to it.
                        selectedEditedCustomerAddress = customerAddress
                        val myIntent =
                            Intent(mActivity, EditOrAddAddressActivity::class.java)
                        try {
                            myIntent.putExtra("isAddAddress", false)
                            myIntent.putExtra("addressId", customerAddress!!.id)
                            myIntent.putExtra("isOnlyForLatLon", true)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                        this@MyOrderFragment.startActivity(myIntent)

                    } else {
                        val dilaogMessage: String? =
                            if (AppConstants.isEnglishLang) customerAddress!!.delivery_message_en else customerAddress!!.delivery_message_ar
                        BaseActivity.showDailogWithGravity(
                            dilaogMessage
                        )
                    }

                    ////// end of check if lat,long set or not for that address /////
                    setTempSelectedAdd(customerAddress)
                }
            }
            // Address line: block, street, avenue and house or building
            var cutomerNameMobileNumber =
                "" + (if (AppConstants.isEnglishLang) getString(R.string.block) else getString(R.string.block)) + " " + customerAddress!!.block + ", " + (if (AppConstants.isEnglishLang) getString(
                    R.string.st
                ) else getString(R.string.st)) + " " + customerAddress!!.street

            if (customerAddress.avenue != null && customerAddress.avenue!!.length > 0) {
                cutomerNameMobileNumber =
                    "" + cutomerNameMobileNumber + ", " + (if (AppConstants.isEnglishLang) getString(
                        R.string.avenues
                    ) else getString(R.string.avenues)) + " " + customerAddress.avenue
            }

            if (TextUtils.equals(
                    customerAddress.houseType,
                    "1"
                )
            ) {
                cutomerNameMobileNumber =
                    "" + cutomerNameMobileNumber + ", " + (if (AppConstants.isEnglishLang) getString(
                        R.string.house
                    ) else getString(R.string.house)) + " " + customerAddress.building
            } else {
                cutomerNameMobileNumber =
                    "" + cutomerNameMobileNumber + ", " + (if (AppConstants.isEnglishLang) getString(
                        R.string.building
                    ) else getString(R.string.building)) + " " + customerAddress.building
            }

            if (!TextUtils.isEmpty(customerAddress.addressName) && customerAddress.addressName.trim().length != 0)
                // Overwritten below by the address line, so the title always ends up showing the
                // address line rather than addressName.
                txt_Item_Address_Title.text = "" + customerAddress.addressName + ":"

            val shopLocationAddress =
                if (AppConstants.isEnglishLang) customerAddress.areaName else customerAddress.areaNameAr
            // The area name goes in the list text view, in Arabic when the app language is not
            // English.
            tvAdds.text = shopLocationAddress
            txt_Item_Address_Title.text = cutomerNameMobileNumber

            llEditAddress.setVisibility(View.VISIBLE)
            // The edit button opens the full address editor, without the coordinates-only flag
            // used by the row tap.
            llEditAddress.setOnClickListener { v ->
                val myIntent =
                    Intent(mActivity, EditOrAddAddressActivity::class.java)
                try {
                    myIntent.putExtra("isAddAddress", false)
                    myIntent.putExtra("addressId", customerAddress!!.id)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                this@MyOrderFragment.startActivity(myIntent)
            }

            // Requires the fragment's view to exist; before it is created or after it is destroyed
            // the row is dropped through the catch.
            val llAddInforMoreView = this@MyOrderFragment.view!!.findViewById<LinearLayout>(R.id.linAddInforMoreView)
            llAddInforMoreView!!.addView(view)
        } catch (ex: Exception) {
            println(ex.printStackTrace())
        }

    }

    /**
     * Falls back to an empty LoginData with a blank Customer and Businessrule when nothing is
     * stored or reading fails, so callers never receive null.
     */
    fun getUserObject(mContext: Context): LoginData {
        try {
            val loginData = SharedPreferenceUtil.getCustomObject(
                mContext, SharedPreferenceUtil.loginData,
                LoginData(Customer(), Businessrule(), null)
            ) as LoginData
            return loginData
        } catch (e: Exception) {
            e.printStackTrace()
            return LoginData(Customer(), Businessrule(), null)
        }
    }

}
