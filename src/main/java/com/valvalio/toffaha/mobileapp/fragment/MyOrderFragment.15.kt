package com.valvalio.toffaha.mobileapp.fragment

import android.app.Activity
import android.view.View
import com.valvalio.toffaha.mobileapp.BaseActivity
import com.valvalio.toffaha.mobileapp.R
import com.valvalio.toffaha.mobileapp.app.ToffahaApplication
import com.valvalio.toffaha.mobileapp.database.AddressTable
import com.valvalio.toffaha.mobileapp.interfaces.OnDialogClickResponse
import com.valvalio.toffaha.mobileapp.model.login.CustomerAddress
import com.valvalio.toffaha.mobileapp.model.login.LoginData
import com.valvalio.toffaha.mobileapp.model.login.LoginResponse
import com.valvalio.toffaha.mobileapp.model.updateprofile.UpdateProfileRequest
import com.valvalio.toffaha.mobileapp.model.updateprofile.UpdateProfileRequestAddressItem
import com.valvalio.toffaha.mobileapp.model.updateprofile.UpdateProfileRequestPara
import com.valvalio.toffaha.mobileapp.util.AppCommonUtil
import com.valvalio.toffaha.mobileapp.util.AppConstants
import com.valvalio.toffaha.mobileapp.util.SharedPreferenceUtil
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MyOrderFragment : BaseFragment(), View.OnClickListener, OnDialogClickResponse {
    private var login: LoginData? = null

    var mActivity: Activity? = null
    private var selectedCustomerAddress: CustomerAddress? = null
    private var selectedEditedCustomerAddress: CustomerAddress? = null

    private var setCod: Boolean = false

    companion object

    private fun setProfileUpdate() {
        // The progress dialog shown here is not dismissed on the empty-address or no-internet
        // paths, and a second showDialog is issued below before enqueueing.
        showDialog()
        val dbabga = AddressTable(mActivity!!)
        // At least one stored address is required before any request is built; an empty table
        // shows a message and stops without sending.
        if (dbabga.selectData().size == 0) {
            val msg = getString(R.string.one_address)
            BaseActivity.showDailog(msg)
            return
        }
        BaseActivity.hideKeyBoard()
        if (AppCommonUtil.isInternetAvailable(mActivity!!)) {
            val addressArrayList = ArrayList<UpdateProfileRequestAddressItem>()
            val profileUpdateRequest = UpdateProfileRequestPara()
            try {
                profileUpdateRequest.apiToken = AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN
                profileUpdateRequest.deviceid = BaseActivity.getSecureId(mActivity!!)
                profileUpdateRequest.deviceType = AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE
                // login and its customer must already be loaded; a null here throws and is
                // swallowed by the outer catch, so no request is sent.
                profileUpdateRequest.fNaMe = login!!.customer!!.fName
                profileUpdateRequest.lName = login!!.customer!!.lName
                profileUpdateRequest.dob = login!!.customer!!.dob
                profileUpdateRequest.gender = login!!.customer!!.gender
                profileUpdateRequest.subscription = login!!.customer!!.isSubscription
                profileUpdateRequest.mobile = login!!.customer!!.mobilePhone
                profileUpdateRequest.userId = login!!.customer!!.id.toString()
                profileUpdateRequest.email = login!!.customer!!.email

                val addressListLocal = dbabga.selectData()
                if (addressListLocal.size > 0) {
                    for (a in 0 until addressListLocal.size) {
                        val addressItem = UpdateProfileRequestAddressItem()
                        val jAddressObj = JSONObject()


                        addressItem.area_name = addressListLocal[a].areaName
                        addressItem.area_name_ar = addressListLocal[a].areaNameAr
                        addressItem.governorate_name = addressListLocal[a].governorateName
                        addressItem.governorate_name_ar = addressListLocal[a].governorateNameAr
                        // Every address is sent with cod fixed to "1", regardless of setCod.
                        addressItem.cod = "1"
                        addressItem.governorate_id = addressListLocal[a].governorateId


                        addressItem.latitude = addressListLocal[a].latitude
                        addressItem.longitude = addressListLocal[a].longitude
                        // customer_id reuses the already stringified userId, so each address
                        // carries the same id as the profile.
                        addressItem.customer_id = profileUpdateRequest.userId
                        addressItem.addressName = addressListLocal[a].addressName
                        addressItem.customer_address_id = ""
                        addressItem.block = addressListLocal[a].block
                        addressItem.street = addressListLocal[a].street
                        addressItem.avenue = addressListLocal[a].avenue
                        addressItem.floor = addressListLocal[a].floor
                        addressItem.judda = addressListLocal[a].judda
                        addressItem.comments = addressListLocal[a].comments
                        addressItem.area = addressListLocal[a].areaId
                        addressItem.area_id = addressListLocal[a].areaId
                        addressItem.office = addressListLocal[a].office
                        addressItem.houseType = addressListLocal[a].houseType
                        addressItem.building = addressListLocal[a].building
                        addressItem.availableSlot = addressListLocal[a].availableSlot
                        // latLong is "1" only for a non-empty latitude string; null or "" both
                        // give "0". For example latitude "29.37" yields "1".
                        if (addressItem.latitude != null && addressItem.latitude!!.length > 0) {
                            addressItem.latLong = "1"
                        } else {
                            addressItem.latLong = "0"
                        }
                        addressItem.id = addressListLocal[a].id

                        addressArrayList.add(addressItem)
                    }
                }
                // The TypeToken keeps the element type of the list, so Gson serializes each item
                // with its declared fields rather than through raw erasure.
                val myType3 = genericType<List<UpdateProfileRequestAddressItem>>()
                val addressList = Gson().toJson(addressArrayList, myType3)
                // The addresses travel as one JSON string inside the request, not as a nested
                // object.
                profileUpdateRequest.address = addressList
                showDialog()
                val updateProfile = UpdateProfileRequest(AppConstants.update_profile_v3, profileUpdateRequest)
                // The callback runs on the main thread after the request returns; the fragment may
                // be detached by then, so every mActivity!! inside can throw, which the inner
                // try/catch only partly covers.
                ToffahaApplication.Companion.restClient!!.getRestServices().updateProfile(updateProfile, "https://shop.example/admin/rest/server/").enqueue(object : Callback<LoginResponse?> {
                    override fun onResponse(call: Call<LoginResponse?>, response: Response<LoginResponse?>) {
                        dismissDialog()
                        // A null body (for example a non-2xx status) ends the callback silently
                        // after the dialog is dismissed.
                        val loginResp = response.body() ?: return
                        try {
                            if (BaseActivity.isValidResponse(mActivity!!, loginResp, true)) {
                                val data = loginResp.data
                                val customer = data!!.customer
                                SharedPreferenceUtil.setPreference(mActivity!!, SharedPreferenceUtil.SP_UserLoggedInStatus, true)
                                SharedPreferenceUtil.setPreference(mActivity!!, SharedPreferenceUtil.userId, customer!!.id)
                                SharedPreferenceUtil.setCustomObject(mActivity!!, SharedPreferenceUtil.loginData, data)
                                val dbabga = AddressTable(mActivity!!)
                                // Local addresses are wiped and rebuilt from the server list, so
                                // the table mirrors the response rather than merging with what was
                                // sent; server-assigned ids replace the ones sent with
                                // customer_address_id left empty.
                                if (dbabga.selectData().size > 0) dbabga.deleteAll()
                                for (i in 0 until data.customerAddressList!!.size) {
                                    val customerAddress: CustomerAddress = data.customerAddressList!![i]
                                    if (selectedEditedCustomerAddress != null) {
                                        // An edited address is only re-selected when it had a
                                        // latitude, matching by id against the server copy;
                                        // addresses without coordinates leave
                                        // selectedCustomerAddress unchanged.
                                        if (customerAddress.id!!.equals(selectedEditedCustomerAddress!!.id) && selectedEditedCustomerAddress!!.latitude != null && selectedEditedCustomerAddress!!.latitude!!.length > 0) selectedCustomerAddress = customerAddress
                                    }
                                    dbabga.insert(data.customerAddressList!![i])
                                }
                                // isAddressAdded is a global flag: when set, the success toast is
                                // skipped, the flag is cleared and the customer detail is fetched
                                // instead, so a stale true from elsewhere would suppress the toast
                                // once.
                                if (!AppConstants.isAddressAdded) {
                                    if (AppConstants.isEnglishLang) BaseActivity.showToast(loginResp.message.toString()) else BaseActivity.showToast(loginResp.messageAr.toString())
                                } else {
                                    AppConstants.isAddressAdded = false
                                    getCustomerDetail()
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                    // Network failures only close the dialog; no message is shown and local
                    // addresses stay as they were.
                    override fun onFailure(call: Call<LoginResponse?>, throwable: Throwable) {
                        dismissDialog()
                    }
                })
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    // Captures the full generic type of T for Gson serialization.
    inline fun <reified T> genericType(): Type = object : TypeToken<T>() {}.type

}
