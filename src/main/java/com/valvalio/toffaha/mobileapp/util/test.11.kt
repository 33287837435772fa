/*
 * Sends a profile update that carries the logged-in customer's details and every address in the
 * local AddressTable, then rebuilds that table from the addresses the server returns.
 * setProfileUpdate checks for at least one stored address and for connectivity, fills
 * UpdateProfileRequestPara from the login field, turns the address list into a JSON string with
 * Gson through genericType, and enqueues a Retrofit call. The callback saves login state to shared
 * preferences, replaces the local address rows, and then either shows the server message or calls
 * getCustomerDetail, depending on AppConstants.isAddressAdded. The mActivity and login fields must
 * be set before the call, because they are dereferenced with !!.
 */
package com.valvalio.toffaha.mobileapp.util

import android.app.Activity
import android.view.View
import com.valvalio.toffaha.mobileapp.BaseActivity
import com.valvalio.toffaha.mobileapp.R
import com.valvalio.toffaha.mobileapp.app.ToffahaApplication
import com.valvalio.toffaha.mobileapp.database.AddressTable
import com.valvalio.toffaha.mobileapp.fragment.BaseFragment
import com.valvalio.toffaha.mobileapp.interfaces.OnDialogClickResponse
import com.valvalio.toffaha.mobileapp.model.login.CustomerAddress
import com.valvalio.toffaha.mobileapp.model.login.LoginData
import com.valvalio.toffaha.mobileapp.model.login.LoginResponse
import com.valvalio.toffaha.mobileapp.model.updateprofile.UpdateProfileRequest
import com.valvalio.toffaha.mobileapp.model.updateprofile.UpdateProfileRequestAddressItem
import com.valvalio.toffaha.mobileapp.model.updateprofile.UpdateProfileRequestPara
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import java.util.ArrayList
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class test : BaseFragment(), View.OnClickListener, OnDialogClickResponse {

    private var setCod = false
    private var selectedCustomerAddress: CustomerAddress? = null
    /**
     * Every use in setProfileUpdate and its callback dereferences this with !!, so it must be
     * non-null before the update starts and while the response is pending.
     */
    var mActivity: Activity? = null
    /**
     * When set, its id is matched against the server's returned addresses in onResponse to pick
     * selectedCustomerAddress.
     */
    private var selectedEditedCustomerAddress: CustomerAddress? = null
    /**
     * Supplies all customer fields of the request. The response handler keeps the server data in a
     * local val of the same name, so this field is not updated by a successful call.
     */
    private var login: LoginData? = null

    companion object

    private fun setProfileUpdate() {
        // The progress dialog is shown before the address check, and the early return dismisses
        // it.
        showDialog()


        val addressTable = AddressTable(mActivity!!)
        // With an empty table the user sees the one_address string message and no request is
        // built. Each exit path below also calls dismissDialog.
        if (addressTable.selectData().size == 0) {
            BaseActivity.showDailog(getString(R.string.one_address))
            dismissDialog()
            return
        }
        BaseActivity.hideKeyBoard()
        // Without a connection the dialog is dismissed and nothing else happens, with no message
        // to the user.
        if (AppCommonUtil.isInternetAvailable(mActivity!!)) {
            val customerAddressFinalList = ArrayList<UpdateProfileRequestAddressItem?>()
            val updateProfileRequestPara = UpdateProfileRequestPara()
            // A null login or customer throws inside this try. The catch at the bottom prints it
            // and dismisses the dialog, so no request is sent.
            try {
                updateProfileRequestPara.apiToken = (AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN)
                updateProfileRequestPara.deviceid = (BaseActivity.getSecureId(mActivity!!))
                updateProfileRequestPara.deviceType = (AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE)
                updateProfileRequestPara.fNaMe = (login!!.customer.fName)
                updateProfileRequestPara.lName = (login!!.customer.lName)
                updateProfileRequestPara.dob = (login!!.customer.dob)
                updateProfileRequestPara.gender = (login!!.customer!!.gender)
                updateProfileRequestPara.subscription = (login!!.customer!!.isSubscription)
                updateProfileRequestPara.mobile = (login!!.customer.mobilePhone)
                // The id is stored as a string and reused below as customer_id on every address
                // item.
                updateProfileRequestPara.userId = (login!!.customer.id.toString())
                updateProfileRequestPara.email = (login!!.customer.email)

                val addressList = addressTable.selectData()
                if (addressList.size > 0) {
                    for (i in addressList.indices) {
                        val addressInput = UpdateProfileRequestAddressItem()
                        val jsonObject = JSONObject()
                        addressInput.area_name =(addressList[i].areaName)
                        addressInput.area_name_ar =(addressList[i].areaNameAr)
                        addressInput.governorate_name =(addressList[i].governorateName)
                        addressInput.governorate_name_ar =(addressList[i].governorateNameAr)
                        // cod is set to "1" on each address, whatever the stored row holds.
                        addressInput.cod=("1")
                        addressInput.governorate_id =(addressList[i].governorateId)
                        addressInput.latitude =(addressList[i].latitude)
                        addressInput.longitude =(addressList[i].longitude)
                        addressInput.customer_id =(updateProfileRequestPara.userId)
                        addressInput.addressName =(addressList[i].addressName)
                        addressInput.customer_address_id =("")
                        addressInput.block =(addressList[i].block)
                        addressInput.street =(addressList[i].street)
                        addressInput.avenue =(addressList[i].avenue)
                        addressInput.floor =(addressList[i].floor)
                        addressInput.judda =(addressList[i].judda)
                        addressInput.comments =(addressList[i].comments)
                        // area and area_id both take areaId.
                        addressInput.area =(addressList[i].areaId)
                        addressInput.area_id =(addressList[i].areaId)
                        addressInput.office =(addressList[i].office)
                        addressInput.houseType =(addressList[i].houseType)
                        addressInput.building =(addressList[i].building)
                        // latLong marks whether coordinates exist. For example, latitude "29.3"
                        // gives "1", while null or an empty string gives "0"; longitude is not
                        // checked.
                        if (addressInput.latitude != null && addressInput.latitude.length > 0) {
                            addressInput.latLong =("1")
                        } else {
                            addressInput.latLong =("0")
                        }
                        customerAddressFinalList.add(addressInput)
                        // The id is set after the item is added, but the list holds the same
                        // object and is only serialized later, so the id still reaches the JSON.
                        addressInput.id =(addressList[i].id)

                    }
                }
                // The TypeToken subclass keeps the full generic type. Gson therefore serializes
                // the list as ArrayList of UpdateProfileRequestAddressItem rather than a raw list.
                val type = genericType<ArrayList<UpdateProfileRequestAddressItem?>?>()
                // The result is a JSON array string with one element per stored address, for
                // example two rows give a two-element array. It is sent as the string value of
                // address, not as a nested object.
                val address = Gson().toJson(customerAddressFinalList, type)
                updateProfileRequestPara.address =(address)
                showDialog()
                val updateProfileRequest = UpdateProfileRequest(AppConstants.update_profile_v3, updateProfileRequestPara)
                ToffahaApplication.restClient!!.restServices.updateProfile(updateProfileRequest, "https://shop.example/admin/rest/server/").enqueue(object : Callback<LoginResponse?> {
                    override fun onResponse(call: Call<LoginResponse?>, response0: Response<LoginResponse?>) {
                        dismissDialog()
                        // Retrofit gives a null body for non-successful HTTP responses. The
                        // handler then returns silently, after the dialog is already dismissed.
                        val response = response0.body() ?: return
                        try {
                            if (BaseActivity.isValidResponse(mActivity!!, response, true)) {
                                val login = response.data
                                val customer = login.customer
                                // These writes mark the user as logged in, save the customer id,
                                // and store the whole returned login object for later reads.
                                SharedPreferenceUtil.setPreference(mActivity!!, SharedPreferenceUtil.sP_UserLoggedInStatus, true)

                                SharedPreferenceUtil.setPreference(mActivity!!, SharedPreferenceUtil.userId, customer.id)
                                SharedPreferenceUtil.setCustomObject(mActivity!!, SharedPreferenceUtil.loginData, login)
                                // All local rows are deleted and each server address is inserted.
                                // The table then mirrors the server's list, including
                                // server-assigned ids.
                                val addressTable = AddressTable(mActivity!!)
                                if (addressTable.selectData().size > 0) {
                                    addressTable.deleteAll()
                                }
                                // A null customerAddressList throws here. The catch only prints
                                // it, and the preference writes above have already happened.
                                for (i in login!!.customerAddressList!!.indices) {
                                    val customerAddress = login.customerAddressList!![i]
                                    // The server copy becomes selectedCustomerAddress only when
                                    // its id equals the edited address's id and that edited
                                    // address had a non-empty latitude. Otherwise the field keeps
                                    // its previous value.
                                    if (selectedEditedCustomerAddress != null) {
                                        if (customerAddress.id.equals(selectedEditedCustomerAddress!!.id)) {
                                            if (selectedEditedCustomerAddress!!.latitude != null && selectedEditedCustomerAddress!!.latitude.length > 0) {
                                                selectedCustomerAddress = customerAddress
                                            }
                                        }
                                    }
                                    addressTable.insert(login.customerAddressList!![i])
                                }
                                // If the flag is unset, the server message is shown in the current
                                // language. If it is set, the flag is cleared so it fires once,
                                // and getCustomerDetail is called instead of showing a toast.
                                if (!AppConstants.isAddressAdded) {
                                    if (AppConstants.isEnglishLang) {
                                        BaseActivity.showToast(response.message.toString())
                                    } else {
                                        BaseActivity.showToast(response.messageAr.toString())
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

                    // A network failure only dismisses the dialog; no error is shown and the local
                    // table is left unchanged.
                    override fun onFailure(call: Call<LoginResponse?>, t: Throwable) {
                        dismissDialog()
                    }
                })
            } catch (e: Exception) {
                e.printStackTrace()
                dismissDialog()
            }
        } else {
            dismissDialog()
        }
    }

    // Gson type token for the reified generic type
    inline fun <reified T> genericType(): Type = object : TypeToken<T>() {}.type
}
