/*
 * Lets the user pick one of the stored delivery addresses and then redeem a loyalty product for
 * that address. Addresses are read from the local AddressTable and drawn as rows into the
 * linAddInforMoreView container. Tapping a deliverable row either selects it, or opens
 * SignupAddAddressActivity so a location can be added when the row has none. When the fragment
 * resumes with AppConstants.isAddressAdded set, setProfileUpdate sends the local addresses to the
 * server and rebuilds the table from the reply, and getCustomerDetail then reloads the customer
 * and redraws the list. The redeem button calls getLoyaltyRedeemRequest only after a selected
 * address has a non-empty id.
 */
package com.valvalio.toffaha.mobileapp.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.valvalio.toffaha.mobileapp.BaseActivity
import com.valvalio.toffaha.mobileapp.R
import com.valvalio.toffaha.mobileapp.activity.DashboardActivity
import com.valvalio.toffaha.mobileapp.activity.SignupAddAddressActivity
import com.valvalio.toffaha.mobileapp.app.ToffahaApplication
import com.valvalio.toffaha.mobileapp.custom.TextViewPlus
import com.valvalio.toffaha.mobileapp.database.AddressTable
import com.valvalio.toffaha.mobileapp.googleanalytics.TrackerName
import com.valvalio.toffaha.mobileapp.model.CommonResponseModel
import com.valvalio.toffaha.mobileapp.model.customer.CustomerDetailsRequest
import com.valvalio.toffaha.mobileapp.model.customer.CustomerDetailsRequestModel
import com.valvalio.toffaha.mobileapp.model.login.CustomerAddress
import com.valvalio.toffaha.mobileapp.model.login.LoginData
import com.valvalio.toffaha.mobileapp.model.login.LoginResponse
import com.valvalio.toffaha.mobileapp.model.loyalty.LoyaltyRedeemData
import com.valvalio.toffaha.mobileapp.model.loyalty.LoyaltyRedeemModel
import com.valvalio.toffaha.mobileapp.model.loyalty.LoyaltyRedeemRequest
import com.valvalio.toffaha.mobileapp.model.updateprofile.UpdateProfileRequest
import com.valvalio.toffaha.mobileapp.model.updateprofile.UpdateProfileRequestAddressItem
import com.valvalio.toffaha.mobileapp.model.updateprofile.UpdateProfileRequestPara
import com.valvalio.toffaha.mobileapp.util.AppCommonUtil
import com.valvalio.toffaha.mobileapp.util.AppConstants
import com.valvalio.toffaha.mobileapp.util.SharedPreferenceUtil
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.lang.reflect.Type

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AddressSelectionFragment : BaseFragment() {
    /**
     * Customer data read from the stored login data in onViewCreated, and read again after
     * getCustomerDetail saves fresh data. setProfileUpdate dereferences it with !! to fill the
     * profile request, so it must be loaded before a resume triggers a sync.
     */
    var login: LoginData? = null
    /**
     * Address the user picked. Rendering lists it first with the check mark, and its id is sent as
     * customer_address_id when redeeming. When it is null, no row is marked and the redeem button
     * shows a validation toast.
     */
    var selectedCustomerAddress: CustomerAddress? = null
    /**
     * Address whose row was tapped while it had no location. During the next profile update, the
     * server copy with the same id becomes selectedCustomerAddress, but only if this object's
     * latitude is a non-empty string.
     */
    var selectedEditedCustomerAddress: CustomerAddress? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_address_selection, container, false)
    }

    /**
     * The reified T lets the anonymous TypeToken subclass capture the full generic type, for
     * example List<UpdateProfileRequestAddressItem> instead of a raw List. Gson uses it to
     * serialise the address list in setProfileUpdate.
     */
    inline fun <reified T> genericType(): Type = object : TypeToken<T>() {}.type

    override fun onResume() {
        super.onResume()
        // This global flag is cleared only inside a valid update reply. If the request fails or
        // the device is offline, the flag stays set and the sync runs again on the next resume.
        if (AppConstants.isAddressAdded) {
            setProfileUpdate()
        }
    }
    /**
     * Sends the customer profile plus every address in the local table as one update request. It
     * then replaces the local table with the address list the server returns. An empty table stops
     * with a message and sends no request.
     */
    private fun setProfileUpdate() {
        showDialog()
        val addresslocal = AddressTable(activity!!)
        // With no local addresses there is nothing to send, so the one_address message is shown
        // and the method returns before any network work.
        if (addresslocal.selectData().size == 0) {
            dismissDialog()
            BaseActivity.showDailog(getString(R.string.one_address))
            return
        }
        BaseActivity.hideKeyBoard()
        // If there is no connection, the else branch only dismisses the progress dialog. No
        // message is shown and the flag stays set.
        if (activity!!.let { AppCommonUtil.isInternetAvailable(it) }) {
            val addressItemList = ArrayList<UpdateProfileRequestAddressItem>()
            val model = UpdateProfileRequestPara()
            // Any exception while the model is being built, such as a missing customer in login,
            // is only printed, and no request is sent.
            try {
                model.apiToken = AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN
                model.deviceid = BaseActivity.getSecureId(activity!!)
                model.deviceType = AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE
                model.fNaMe = login!!.customer.fName
                model.lName = login!!.customer.lName
                model.dob = login!!.customer.dob
                model.gender = login!!.customer!!.gender
                model.subscription = login!!.customer!!.isSubscription
                model.mobile = login!!.customer.mobilePhone
                model.userId = login!!.customer.id.toString()
                model.email = login!!.customer.email
                val selectAddress = addresslocal.selectData()
                if (selectAddress.size > 0) {
                    // Each local address becomes one request item. The local id goes in item.id
                    // while customer_address_id is sent empty, cod is always "1", and both area
                    // and area_id carry areaId.
                    for (i in 0 until selectAddress.size) {
                        val item = UpdateProfileRequestAddressItem()
                        val obj = JSONObject()
                        item.area_name = selectAddress[i].areaName
                        item.area_name_ar = selectAddress[i].areaNameAr
                        item.governorate_name = selectAddress[i].governorateName
                        item.governorate_name_ar = selectAddress[i].governorateNameAr
                        item.cod = "1"
                        item.governorate_id = selectAddress[i].governorateId
                        item.latitude = selectAddress[i].latitude
                        item.longitude = selectAddress[i].longitude
                        item.customer_id = model.userId
                        item.addressName = selectAddress[i].addressName
                        item.customer_address_id = ""
                        item.block = selectAddress[i].block
                        item.street = selectAddress[i].street
                        item.avenue = selectAddress[i].avenue
                        item.floor = selectAddress[i].floor
                        item.judda = selectAddress[i].judda
                        item.comments = selectAddress[i].comments
                        item.area = selectAddress[i].areaId
                        item.area_id = selectAddress[i].areaId
                        item.office = selectAddress[i].office
                        item.houseType = selectAddress[i].houseType
                        item.building = selectAddress[i].building
                        // latLong marks whether a location exists. It is "1" when latitude is a
                        // non-empty string, and "0" when latitude is null or empty; for example,
                        // latitude "" gives "0". Longitude is not checked.
                        if(item.latitude!=null && item.latitude!!.length>0){
                            item.latLong = "1"
                        }else{
                            item.latLong = "0"
                        }
                        item.id = selectAddress[i].id
                        addressItemList.add(item)
                    }
                }
                // The whole list is turned into one JSON string and sent as the single address
                // field. For example, two addresses become a JSON array of two objects.
                val listType = genericType<List<UpdateProfileRequestAddressItem>>()
                val jsonAddress = Gson().toJson(addressItemList, listType)
                model.address = jsonAddress
                showDialog()
                val request = UpdateProfileRequest(AppConstants.update_profile_v3, model)
                ToffahaApplication.restClient!!.restServices.updateProfile(request, "https://shop.example/admin/rest/server/").enqueue(object : Callback<LoginResponse> {
                    override fun onResponse(call: Call<LoginResponse>, response: Response<LoginResponse>) {
                        dismissDialog()
                        // In Retrofit, body() is null for an unsuccessful HTTP response. The
                        // callback then returns with only the dialog dismissed.
                        val resObj = response.body() ?: return
                        try {
                            // On a valid reply, the logged-in status, user id and full login data
                            // are saved to preferences before the address table is rebuilt.
                            if (BaseActivity.isValidResponse(activity!!, resObj, true)) {
                                val loginData = resObj.data!!
                                val customer = loginData.customer!!
                                SharedPreferenceUtil.setPreference(activity!!, SharedPreferenceUtil.SP_UserLoggedInStatus, true)
                                SharedPreferenceUtil.setPreference(activity!!, SharedPreferenceUtil.userId, customer.id)
                                SharedPreferenceUtil.setCustomObject(activity!!, SharedPreferenceUtil.loginData, loginData)
                                val addressLocal = AddressTable(activity!!)
                                // The table is emptied and refilled from customerAddressList, so
                                // afterwards it holds exactly the server's list with the server's
                                // ids.
                                if (addressLocal.selectData().size > 0) {
                                    addressLocal.deleteAll()
                                }
                                for (j in 0 until loginData.customerAddressList!!.size) {
                                    val addressItem = loginData.customerAddressList!![j]
                                    // While the table is refilled, the server copy of the address
                                    // that was sent off to get a location replaces the current
                                    // selection. This happens only when that remembered address
                                    // has a non-empty latitude; otherwise the selection stays as
                                    // it was.
                                    if(selectedEditedCustomerAddress!=null){
                                        if(addressItem.id.equals(selectedEditedCustomerAddress!!.id)){
                                            if(selectedEditedCustomerAddress!!.latitude!=null && selectedEditedCustomerAddress!!.latitude!!.length>0){
                                                selectedCustomerAddress = addressItem
                                            }
                                        }
                                    }
                                    addressLocal.insert(loginData.customerAddressList!![j])
                                }
                                // If the global flag is still set, it is cleared here and
                                // getCustomerDetail reloads the customer and redraws the list.
                                // Otherwise only the server message is toasted, in English or
                                // Arabic depending on isEnglishLang.
                                if (!AppConstants.isAddressAdded) {
                                    if (AppConstants.isEnglishLang) {
                                        BaseActivity.showToast(resObj.message.toString())
                                    } else {
                                        BaseActivity.showToast(resObj.messageAr.toString())
                                    }
                                } else {
                                    AppConstants.isAddressAdded = false
                                    getCustomerDetail()
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    // A network failure only closes the dialog. The flag is left set, so the next
                    // resume retries the sync.
                    override fun onFailure(call: Call<LoginResponse>, t: Throwable) {
                        dismissDialog()
                    }
                })
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            dismissDialog()
        }
    }
    /**
     * Fetches the customer record, keyed by the saved user id when logged in or by the device
     * secure id otherwise, and stores it as the login data. The local table is replaced and the
     * list redrawn only when the returned address list is non-empty. An empty list leaves both the
     * table and the screen unchanged. No progress dialog is shown for this call.
     */
    fun getCustomerDetail() {
        if (BaseActivity.isNetworkAvailable()) {
            val customerDetailsRequestModel: CustomerDetailsRequestModel
            if (BaseActivity.isLogined()) {
                customerDetailsRequestModel = CustomerDetailsRequestModel(
                    SharedPreferenceUtil.getPreference(activity!!, SharedPreferenceUtil.userId, ""),
                    AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN,
                    AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE
                )
            } else {
                customerDetailsRequestModel = CustomerDetailsRequestModel(
                    BaseActivity.getSecureId(activity!!), AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN,
                    AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE
                )
            }
            val aCustomerDetailsRequest = CustomerDetailsRequest(AppConstants.get_customer_detail, customerDetailsRequestModel)
            ToffahaApplication.restClient!!.restServices.getCustomerDetail(
                aCustomerDetailsRequest,
                "https://shop.example/admin/rest/server/"
            ).enqueue(object : Callback<LoginResponse> {
                    override fun onResponse(call: Call<LoginResponse>, response: Response<LoginResponse>) {
                        val resObj = response.body() ?: return
                        try {
                            if (BaseActivity.isValidResponse(activity!!, resObj, false)) {
                                // If data is missing, the callback returns silently. businessrule
                                // is dereferenced with !! before anything is stored, so a reply
                                // without it throws into the catch and nothing is saved.
                                val loginData = resObj.data ?: return
                                val customer = loginData.customer
                                val businessRule = resObj.data!!.businessrule!!
                                SharedPreferenceUtil.setCustomObject(activity!!, SharedPreferenceUtil.loginData, loginData)
                                // login is re-read from preferences so it matches the data that
                                // was just saved.
                                login = BaseActivity.getUserObject(activity!!)
                                val selectedAddresses = loginData.customerAddressList
                                println("Size---" + selectedAddresses!!.size)
                                if (selectedAddresses!!.size > 0) {
                                    val addressItemslocal = AddressTable(activity!!)
                                    if (addressItemslocal.selectData().size > 0) {
                                        addressItemslocal.deleteAll()
                                    }
                                    for (j in 0 until selectedAddresses.size) {
                                        val addressItem = selectedAddresses[j]
                                        addressItemslocal.insert(addressItem)
                                    }
                                    renderAllAvailableAddresses()
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    // A failure only prints the error message. The screen keeps showing the
                    // addresses already drawn.
                    override fun onFailure(call: Call<LoginResponse>, t: Throwable) {
                        println(t.message)
                    }
                }
            )
        }
    }
    /**
     * Builds the redeem request from the global loyalty product and the selected address. The
     * fields depend on the product type: couponValue is the amount only when the type is not "1"
     * or "2", and productID is the product id only when the type is not "1" or "3". For example,
     * type "2" sends an empty coupon value with the product id, type "3" sends the amount with an
     * empty product id, and type "1" sends both empty.
     */
    fun getLoyaltyRedeemRequest(loyatyObj: LoyaltyRedeemData) {
        if (BaseActivity.isNetworkAvailable()) {
            showDialog()
            val loyaltyredeem: LoyaltyRedeemRequest
            val couponValue = if (loyatyObj.loyaltyProduct!!.type == "1" || loyatyObj.loyaltyProduct!!.type == "2") "" else loyatyObj.loyaltyProduct!!.amount
            val productID = if (loyatyObj.loyaltyProduct!!.type == "1" || loyatyObj.loyaltyProduct!!.type == "3") "" else loyatyObj.loyaltyProduct!!.id
            // customer_address_id falls back to an empty string when nothing is selected or the id
            // is empty. The redeem button already refuses both of those cases before calling this
            // method.
            val customer_address_id : String = if(selectedCustomerAddress !=null && selectedCustomerAddress!!.id!=null&&selectedCustomerAddress!!.id!!.length>0)selectedCustomerAddress!!.id!!else ""
            loyaltyredeem = LoyaltyRedeemRequest(
                AppConstants.redeem_loyalty_product_v2, LoyaltyRedeemModel(
                    couponValue,
                    AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN,
                    AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE,
                    BaseActivity.getSecureId(BaseActivity.mActivity!!),
                    loyatyObj.loyaltyProduct!!.id,
                    loyatyObj.loyaltyProduct!!.point,
                    productID,
                    loyatyObj.loyaltyProduct!!.type,
                    SharedPreferenceUtil.getPreference(BaseActivity.mActivity!!, SharedPreferenceUtil.userId, ""),
                    customer_address_id
                )
            )
            // A valid reply sets needToUpdate and finishes the host activity. An invalid reply or
            // a failure only closes the dialog, so the user stays on this screen and can tap
            // again. When offline, nothing is sent and no message is shown.
            ToffahaApplication.restClient!!.restServices.redeemLoyaltyProduct(loyaltyredeem, "https://shop.example/admin/rest/server/").enqueue(object : Callback<CommonResponseModel> {
                    override fun onResponse(call: Call<CommonResponseModel>, response: Response<CommonResponseModel>) {
                        dismissDialog()
                        val resObj = response.body() ?: return
                        try {
                            if (BaseActivity.isValidResponse(BaseActivity.mActivity!!, resObj, true)) {
                                AppConstants.needToUpdate = true
                                activity!!.finish()
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    override fun onFailure(call: Call<CommonResponseModel>, t: Throwable) {
                        dismissDialog()
                    }
                })
        }
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Records the screen view, loads the stored customer, draws the address rows, then wires
        // the two buttons. The rows must be drawn after login is set and after the view exists,
        // because rendering looks up the container in this view.
        ToffahaApplication.mInstance!!.setTrackScreenView(activity!! as Activity,TrackerName.TrackerScreenView.addressSelectionActivity)
        login = BaseActivity.getUserObject(activity!!)
        renderAllAvailableAddresses()
        val btnRedeem = view!!.findViewById<TextViewPlus>(R.id.btnRedeem)
        btnRedeem.setOnClickListener {
            // Redeeming needs a selected address with a non-empty id. AppConstants.loyatyObj is
            // dereferenced with !!, so it must already hold the product when this screen is used.
            if (selectedCustomerAddress != null && selectedCustomerAddress!!.id!=null && selectedCustomerAddress!!.id!!.length>0) {
                getLoyaltyRedeemRequest(AppConstants.loyatyObj!!)
            } else {
                BaseActivity.showToast(resources.getString(R.string.validation_address))
            }
        }
        val tvAddInforMore = view!!.findViewById<TextViewPlus>(R.id.tvAddInforMore)
        tvAddInforMore.setOnClickListener {
            // Opens the address screen in add mode with an empty addressId. If isAddressAdded is
            // set when this fragment resumes, the new address is synced and the list is redrawn.
            val editOrAddAddressIntent = Intent(activity!!, SignupAddAddressActivity::class.java)
            editOrAddAddressIntent.putExtra("backToShoppingBag",true)
            editOrAddAddressIntent.putExtra("isAddAddress",true)
            editOrAddAddressIntent.putExtra("addressId","")
            startActivity(editOrAddAddressIntent)
        }
    }
    /**
     * Inflates one address row, fills it in and appends it to the container.
     * renderAllAvailableAddresses calls it once per row, in display order. An exception while
     * building a row is printed and that row is left out.
     */
    private fun setAddressMoreJSON(addressItem: CustomerAddress) {
        var addressline: String
        try {
            val li = activity!!.layoutInflater
            val view = li.inflate(R.layout.item_order_address, null)
            val tvAddressList = view.findViewById(R.id.tvAddressList) as TextViewPlus
            val txtItemAddressTitle = view.findViewById(R.id.txt_Item_Address_Title) as TextView
            val llEditAddress = view.findViewById(R.id.llEditAddress) as LinearLayout
            val linAddressMain = view!!.findViewById(R.id.linAddressMain) as LinearLayout
            val linSelection = view!!.findViewById(R.id.linSelection) as LinearLayout
            val linEvening = view!!.findViewById(R.id.linEvening) as LinearLayout
            val imgIsSelected = view!!.findViewById(R.id.imgIsSelected) as ImageView
            val imgEditAddress =  view!!.findViewById(R.id.imgEditAddress) as TextViewPlus
            // The row whose id equals the selected id gets the dark border and a visible check
            // mark. Every other row gets the light border, and its check mark is INVISIBLE, which
            // keeps the row layout the same size.
            if(selectedCustomerAddress !=null){
                if(selectedCustomerAddress!!.id == addressItem.id){
                    imgIsSelected.visibility = View.VISIBLE
                    linAddressMain.setBackgroundResource(R.drawable.shape_roundedcorder_dark_border)
                }else{
                    linAddressMain.setBackgroundResource(R.drawable.shape_roundedcorder_lightgray_border)
                    imgIsSelected.visibility = View.INVISIBLE
                }
            }else{
                linAddressMain.setBackgroundResource(R.drawable.shape_roundedcorder_lightgray_border)
                imgIsSelected.visibility = View.INVISIBLE
            }

            // A tap works only when is_delivery is "1", compared case-insensitively. If isLatLong
            // is also "1", the address becomes the selection and the list is redrawn. Otherwise
            // the address is remembered and the address screen opens with isOnlyForLatLon.
            // Addresses that cannot be delivered show their delivery message in the current
            // language.
            view.setOnClickListener{
                if(addressItem.is_delivery.equals("1",true)){
                    if(addressItem.isLatLong!=null && addressItem.isLatLong == "1"){
                        selectedCustomerAddress = addressItem
                        renderAllAvailableAddresses()
                    }else{
                        // the address has no location yet, so ask for it before it can be selected
                        selectedEditedCustomerAddress = addressItem
                        val editOrAddAddressIntent = Intent(activity, SignupAddAddressActivity::class.java)
                        try{
                            editOrAddAddressIntent.putExtra("isAddAddress",false)
                            editOrAddAddressIntent.putExtra("addressId",addressItem.id)
                            editOrAddAddressIntent.putExtra("isOnlyForLatLon",true)
                        }catch(e:Exception){
                            e.printStackTrace()
                        }
                        startActivity(editOrAddAddressIntent)
                    }
                }else{
                    val msg = if(AppConstants.isEnglishLang) addressItem.delivery_message_en else addressItem.delivery_message_ar
                    BaseActivity.showDailogWithGravity(msg)
                }
            }
            // The summary line is built from block and street, then the avenue if it is non-empty,
            // then a house label when houseType is "1" or a building label otherwise. For example,
            // block 4, street 12, no avenue, houseType "1" and building 7 give "<block> 4, <st>
            // 12, <house> 7", with the labels taken from string resources.
            addressline =  (if(AppConstants.isEnglishLang) getString(R.string.block) else getString(R.string.block))+ " "+addressItem.block + ", " + (if(AppConstants.isEnglishLang) getString(R.string.st) else getString(R.string.st)) + " " + addressItem.street
            if(addressItem.avenue!=null && addressItem.avenue!!.length>0){
                addressline+= ", " + (if(AppConstants.isEnglishLang) getString(R.string.avenues) else getString(R.string.avenues)) + " " + addressItem.avenue
            }
            if (TextUtils.equals(addressItem.houseType, "1")) {
                addressline+= ", "+(if(AppConstants.isEnglishLang) getString(R.string.house) else getString(R.string.house)) + " " + addressItem.building
            }else {
                addressline+= ", " + (if(AppConstants.isEnglishLang) getString(R.string.building) else getString(R.string.building)) + " " + addressItem.building
            }

            if (!TextUtils.isEmpty(addressItem.addressName) &&addressItem.addressName!!.trim().toString().length != 0) {
                txtItemAddressTitle.text = addressItem.addressName +":"+""
            }
            // The area name is shown in English or Arabic depending on isEnglishLang.
            tvAddressList.text = if(AppConstants.isEnglishLang) addressItem.areaName else addressItem.areaNameAr
            txtItemAddressTitle.text = addressline
            llEditAddress.visibility = View.VISIBLE
            // The edit area opens the address screen in edit mode for this address id, without
            // isOnlyForLatLon, so the full address can be changed.
            llEditAddress.setOnClickListener{
                val editOrAddAddressIntent = Intent(activity!!, SignupAddAddressActivity::class.java)
                try{
                    editOrAddAddressIntent.putExtra("isAddAddress",false)
                    editOrAddAddressIntent.putExtra("addressId",addressItem.id)
                }catch(e:Exception){
                    e.printStackTrace()
                }
                startActivity(editOrAddAddressIntent)
            }
            // The row is added to the container found in the fragment's own root view (this.view),
            // not inside the inflated row.
            val linAddInforMoreView = this.view!!.findViewById<View>(R.id.linAddInforMoreView) as LinearLayout
            linAddInforMoreView.addView(view)
        } catch (e: Exception) {
            println(e.printStackTrace())
        }
    }
    /**
     * Clears the container, draws the selected address first, then draws every table address
     * except the one whose id matches the selection. Each address therefore appears once, with the
     * selection on top. For example, a table of A, B and C with B selected shows B, A, C. The
     * first row is drawn from the selectedCustomerAddress object itself, not from the table.
     */
    private fun renderAllAvailableAddresses(){
        val addressItemslocal = AddressTable(activity!!)
        var selectAddress =  ArrayList<CustomerAddress>()
        selectAddress = AddressTable(BaseActivity.mActivity!!).selectData()
        if (AppConstants.isEnglishLang) {
            view!!.findViewById<LinearLayout>(R.id.linAddInforMoreView).removeAllViews()
            // The selected row is drawn only when the selection's id is non-empty. The loop below
            // still skips the table row with the same id.
            if(selectedCustomerAddress!=null && selectedCustomerAddress!!.id!!.length>0){
                setAddressMoreJSON(selectedCustomerAddress!!)
            }
            if (selectAddress.size > 0) {
                for (i in 0 until selectAddress.size) {
                    if(selectedCustomerAddress != null && selectedCustomerAddress!!.id == selectAddress[i].id){
                        // the selected address is already shown first
                    }else if(selectedCustomerAddress == null){
                        setAddressMoreJSON(selectAddress[i])
                    }else{
                        setAddressMoreJSON(selectAddress[i])
                    }
                }
            }
        } else {
            view!!.findViewById<LinearLayout>(R.id.linAddInforMoreView).removeAllViews()
            if(selectedCustomerAddress!=null && selectedCustomerAddress!!.id!!.length>0){
                setAddressMoreJSON(selectedCustomerAddress!!)
            }
            if (selectAddress.size > 0) {
                for (i in 0 until selectAddress.size) {
                    if(selectedCustomerAddress != null && selectedCustomerAddress!!.id == selectAddress[i].id){
                        // the selected address is already shown first
                    }else if(selectedCustomerAddress == null){
                        setAddressMoreJSON(selectAddress[i])
                    }else{
                        setAddressMoreJSON(selectAddress[i])
                    }
                }
            }
        }
    }
    /**
     * Sends the stored logout request. A valid reply clears the logged-in status, the user id and
     * the stored login data, and sets isBlockedByLogout. It then opens DashboardActivity with
     * CLEAR_TOP and finishes every activity in this task through finishAffinity. A failure only
     * closes the dialog.
     */
    fun logout() {
        if (BaseActivity.isNetworkAvailable())
        {
            showDialog()
            ToffahaApplication.restClient!!.restServices.getLogOut(BaseActivity.logoutRequest, "https://shop.example/admin/rest/server/").enqueue(object : Callback<CommonResponseModel> {
                override fun onResponse(call: Call<CommonResponseModel>, response: Response<CommonResponseModel>) {
                    dismissDialog()
                    val resObj = response.body()?: return
                    try {
                        if (BaseActivity.isValidResponse(BaseActivity.mActivity!!, resObj, true)) {
                            SharedPreferenceUtil.setPreference(BaseActivity.mActivity!!, SharedPreferenceUtil.SP_UserLoggedInStatus, false)
                            SharedPreferenceUtil.setPreference(BaseActivity.mActivity!!, SharedPreferenceUtil.userId, "")
                            SharedPreferenceUtil.setCustomObject(BaseActivity.mActivity!!, SharedPreferenceUtil.loginData, "")
                            SharedPreferenceUtil.setPreference(BaseActivity.mActivity!!, "isBlockedByLogout", true)
                            startActivity(Intent(BaseActivity.mActivity!!,DashboardActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
                            BaseActivity.setActivityFinished()
                            activity!!.finishAffinity()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                override fun onFailure(call: Call<CommonResponseModel>, t: Throwable) {
                    dismissDialog()
                }
            })
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(liveFeed: String?) {

    }
}
