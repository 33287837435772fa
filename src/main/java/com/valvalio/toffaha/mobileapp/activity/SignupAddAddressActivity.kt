/*
 * Collects a delivery address for a new or existing customer. As soon as it is created it opens a
 * map location picker, and it uses the returned street, block, governorate and area to prefill a
 * form that is checked on save. Governorates and areas come from local tables, which are refilled
 * from the server when empty, and are chosen through single-choice dialogs; each pick is recorded
 * as an id string in its adapter's lastSelectedPosition, with "-1" meaning none. Saving turns the
 * form into a CustomerAddress row in the local address table. During sign-up that table is then
 * posted with the user's details in one request, whose reply stores the login data and the
 * server's addresses; from other screens the activity sets a shared flag and finishes. The
 * houseType field, switched by the house and building field watchers, decides which of the two
 * field groups is stored.
 */
package com.valvalio.toffaha.mobileapp.activity

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.location.Address
import android.location.Location
import android.os.Bundle
import android.provider.Settings
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.ListAdapter
import android.widget.ListView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonObjectRequest
import com.valvalio.toffaha.mobileapp.BaseActivity
import com.valvalio.toffaha.mobileapp.R
import com.valvalio.toffaha.mobileapp.adapter.AreaAdapter
import com.valvalio.toffaha.mobileapp.adapter.GovernorateAdapter
import com.valvalio.toffaha.mobileapp.api.RestClient
import com.valvalio.toffaha.mobileapp.app.ToffahaApplication
import com.valvalio.toffaha.mobileapp.database.AddressTable
import com.valvalio.toffaha.mobileapp.database.AreaTable
import com.valvalio.toffaha.mobileapp.database.GovernorateTable
import com.valvalio.toffaha.mobileapp.database.SavedAddressTable
import com.valvalio.toffaha.mobileapp.googleanalytics.TrackerName
import com.valvalio.toffaha.mobileapp.googlemap.LocationPickerActivity
import com.valvalio.toffaha.mobileapp.model.GovernorateRequest
import com.valvalio.toffaha.mobileapp.model.GovernorateRequestModel
import com.valvalio.toffaha.mobileapp.model.governorateModel.Area
import com.valvalio.toffaha.mobileapp.model.governorateModel.Governorate
import com.valvalio.toffaha.mobileapp.model.governorateModel.GovernorateModel
import com.valvalio.toffaha.mobileapp.model.login.CustomerAddress
import com.valvalio.toffaha.mobileapp.model.login.LoginData
import com.valvalio.toffaha.mobileapp.model.login.LoginResponse
import com.valvalio.toffaha.mobileapp.util.AppCommonUtil
import com.valvalio.toffaha.mobileapp.util.AppConstants
import com.valvalio.toffaha.mobileapp.util.SharedPreferenceUtil
import com.valvalio.toffaha.mobileapp.util.StaticStrings
import com.valvalio.toffaha.mobileapp.util.Utility
import com.google.firebase.auth.FirebaseAuth
import com.google.gson.Gson

import kotlinx.android.synthetic.main.activity_add_address.*

import org.json.JSONArray
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback

class SignupAddAddressActivity : BaseActivity() {

    /**
     * Rebuilt by setAreaList for each chosen governorate. Its lastSelectedPosition holds the
     * chosen area id as a string, "-1" once a governorate pick resets it, and setSaveChanges and
     * setAddressModelValues read that value.
     */
    private lateinit var areaAdapter: AreaAdapter
    /**
     * Its lastSelectedPosition holds the chosen governorate id as a string, "-1" meaning none;
     * setAreaList filters the area table by it and setSaveChanges checks it first.
     */
    private lateinit var governorateAdapter: GovernorateAdapter
    /**
     * Rebuilt on every signup request with one JSON object per row of the local address table.
     */
    private lateinit var jsonArrayAddress: JSONArray
    private lateinit var areaTable: AreaTable
    private lateinit var governorateTable: GovernorateTable
    private lateinit var addressTable: AddressTable
    /**
     * Holds the row loaded for editing by setAddressInformationEdit; when editing,
     * setAddressModelValues copies its customer id, office, comments and, without a new pin, its
     * coordinates.
     */
    private lateinit var customerAddresses: ArrayList<CustomerAddress>
    private var userProfileModel: LoginData? = null
    /**
     * Set from the latitude and longitude the map picker returns. When the address is built, a
     * null value or a latitude of zero or below counts as no pin.
     */
    private var selectedCurrentLocation: Location? = null
    /**
     * Passed to the area and governorate adapters as given; nothing in this class changes either
     * count from 0.
     */
    private var totalComanArea = 0
    private var totalComanGovernorates = 0
    private var isActivityResult = false
    /**
     * Read from the backToShoppingBag extra, false when absent, and only written to the log on
     * save.
     */
    private var isBackToShoppingBag = false
    /**
     * True inserts a new row; false updates the row named by addressId. It is read from the
     * isAddAddress extra and is true when that extra is absent.
     */
    private var isAddAddress = true
    /**
     * Row id of the address being edited, from the addressId extra. It is placed in quotes in the
     * ID selection of the address table queries and, for an edit, kept as the saved row's id.
     */
    private var addressId = ""
    private var governorates = ArrayList<Governorate>()
    /**
     * Holds every area after init and after a governorate download, but only the chosen
     * governorate's areas after setAreaList, so showArea lists whichever set is current.
     */
    private var areas = ArrayList<Area>()
    /**
     * "1" when the single house field is in use, "2" when building, floor and flat are. Only
     * enableThreeEditText, disableThreeEditText and the edit loader set it, and
     * setAddressModelValues decides by it which fields to store.
     */
    private var houseType = "1"
    val MAP_BUTTON_REQUEST_CODE = 1
    /**
     * Guard against opening the picker twice: callMapActivity clears it when it launches, and
     * onActivityResult sets it back on any result, including a cancel.
     */
    var isBooleanISActivityCalled = true
    private var isCheckedSubs = true
    /**
     * Sent as the subscription flag of the signup request. It starts at "1"; the subscribe toggle
     * in init changes it.
     */
    var getCbSubscription = "1"
    /**
     * Compared with "2" after a successful sign-up to decide whether the full customer profile is
     * copied into preferences; the request itself always sends user type "1".
     */
    var user_type_register = "1"

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // No request code is handled here; every permission result goes straight to the
        // superclass.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Goes straight to the picker; nothing is checked or requested here.
     */
    private fun checkLocationPermission() {
        callMapActivity()
    }

    /**
     * Opens the location picker centred on AppConstants.currentLocation when its latitude is above
     * zero. Otherwise it centres on the application's stored location, which is first copied into
     * AppConstants.currentLocation. Any open progress dialog is dismissed before the launch, and
     * the launch happens only while the guard flag allows it.
     */
    private fun callMapActivity() {
        dismissDialog()
        val builder = LocationPickerActivity.Builder()
            .withGooglePlacesEnabled()
            .withDefaultLocaleSearchZone()
            .withGoogleTimeZoneEnabled()

        // Example: a current location with latitude 0.0 fails this test, so the application's
        // location replaces it; a null application location throws at the !! in the else branch.
        if (AppConstants.currentLocation != null && AppConstants.currentLocation!!.latitude > 0) {
            builder.withLocation(
                AppConstants.currentLocation!!.latitude,
                AppConstants.currentLocation!!.longitude
            )
        } else {
            AppConstants.currentLocation = ToffahaApplication.toffahaLocation!!
            builder.withLocation(
                AppConstants.currentLocation!!.latitude,
                AppConstants.currentLocation!!.longitude
            )
        }

        val intent = builder.build(applicationContext)
        intent.putExtra("test", "this is a test")
        intent.putExtra("isEdit", true)
        // A second call made before onActivityResult resets the flag is dropped, so a quick second
        // tap on the map icon does not open a second picker.
        if (isBooleanISActivityCalled) {
            isBooleanISActivityCalled = false
            startActivityForResult(intent, MAP_BUTTON_REQUEST_CODE)
        }
    }

    /**
     * Handles the picker's result and the GPS request result. When the picker returns OK, the
     * governorate, area, block, street, avenue and house fields are wiped, whatever the picker
     * returned is filled back in, and the governorate dialog opens so the user can confirm the
     * match. A GPS request result reopens the picker whether it was OK or cancelled.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        isBooleanISActivityCalled = true

        if (resultCode == RESULT_OK && data != null) {
            Log.d("RESULT****", "OK")
            if (requestCode == MAP_BUTTON_REQUEST_CODE) {
                // Cleared first so values from an earlier pick do not survive a pick that lacks
                // them.
                tvSelectGovernorate.text = ""
                tvSelectArea.text = ""

                edtGoogleBlock.setText("")
                edtGoogleStreet.setText("")
                edtGoogleAvenue.setText("")
                edtHouseNameNumber.setText("")

                Log.d("ADDRESS****", data.getStringExtra("location_address") + "")
                Log.d("POSTALCODE****", data.getStringExtra("zipcode") + "")

                // The picker must return a transition_bundle holding a test string; without
                // either, the !! throws here before any field is filled.
                val bundle = data.getBundleExtra("transition_bundle")
                val text = bundle!!.getString("test")
                Log.d("BUNDLE TEXT****", text!!)

                val address: Address? = data.getParcelableExtra("address")
                if (address != null)
                    Log.d("FULL ADDRESS****", address.toString())

                val latitude = data.getDoubleExtra("latitude", 0.0)
                Log.d("LATITUDE****", "$latitude")

                val longitude = data.getDoubleExtra("longitude", 0.0)
                Log.d("LONGITUDE****", "$longitude")

                // The Location is stored before its coordinates are set; both names refer to the
                // same object, so the assignments below still reach selectedCurrentLocation.
                val loc = Location("")
                selectedCurrentLocation = loc
                loc.latitude = latitude
                loc.longitude = longitude

                val timeZoneDisplayName = data.getStringExtra("time_zone_display_name")

                val street = data.getStringExtra("street")
                val city = data.getStringExtra("city")
                val govt = data.getStringExtra("govt")
                val block = data.getStringExtra("block")
                // Each returned part is used only when it is non-empty, so a missing street or
                // block leaves the field cleared above.
                if (street != null && street.isNotEmpty())
                    edtGoogleStreet.setText(street)
                if (block != null && block.isNotEmpty())
                    edtGoogleBlock.setText("$block")
                // The governorate is matched before the area, because a governorate match clears
                // the area text and resets the area id to "-1"; matching the other way round would
                // wipe the area just found.
                if (govt != null && govt.isNotEmpty())
                    showGovernateFromMap(governorates, govt)
                if (city != null && city.isNotEmpty())
                    showAreaFromMap(areas, city)

                if (timeZoneDisplayName != null)
                    Log.d("TIME ZONE NAME****", timeZoneDisplayName)
                // Opens the governorate dialog with the matched name checked; a pick there resets
                // the area and opens the area dialog in turn.
                tvSelectGovernorate.performClick()

            } else if (requestCode == AppConstants.GPS_REQUEST) {
                // GPS_REQUEST results with OK or with result code 0 (cancelled) both reopen the
                // picker.
                callMapActivity()
            }
        } else if (resultCode == 0 && requestCode == AppConstants.GPS_REQUEST) {
            callMapActivity()
        }
    }

    /**
     * Records as the selection the first governorate whose name in the current language, with
     * hyphens turned into spaces, contains the text from the map, and clears the area. Example: a
     * stored "North-West" becomes "North West" and matches "West". The test is case-sensitive;
     * with no match nothing changes, and a null name in the tested language throws at the !!.
     */
    fun showGovernateFromMap(arr: ArrayList<Governorate>, selectedText: String) {
        for (i in arr.indices) {
            val governorate = arr[i]
            if (AppConstants.isEnglishLang) {
                if (governorate.name!!.replace("-", " ").contains(selectedText)) {
                    tvSelectGovernorate.text = "${arr[i].name}"
                    governorateAdapter.lastSelectedPosition = "${arr[i].id}"
                    tvSelectArea.text = ""
                    areaAdapter.lastSelectedPosition = "-1"
                    break
                }
            } else {
                if (governorate.nameAr!!.replace("-", " ").contains(selectedText)) {
                    tvSelectGovernorate.text = "${arr[i].nameAr}"
                    governorateAdapter.lastSelectedPosition = "${arr[i].id}"
                    tvSelectArea.text = ""
                    areaAdapter.lastSelectedPosition = "-1"
                    break
                }
            }
        }
    }

    /**
     * Uses the same first-match rule as showGovernateFromMap on the given areas, setting only the
     * area text and id. The area's governorate is not compared with the chosen governorate, so a
     * match may belong to another governorate when the list holds every area.
     */
    fun showAreaFromMap(arr: ArrayList<Area>, selectedText: String) {
        for (i in arr.indices) {
            val area = arr[i]
            if (AppConstants.isEnglishLang) {
                if (area.areaname!!.replace("-", " ").contains(selectedText)) {
                    tvSelectArea.text = "${arr[i].areaname}"
                    areaAdapter.lastSelectedPosition = "${arr[i].id}"
                    break
                }
            } else {
                if (area.areanameAr!!.replace("-", " ").contains(selectedText)) {
                    tvSelectArea.text = "${arr[i].areanameAr}"
                    areaAdapter.lastSelectedPosition = "${arr[i].id}"
                    break
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_address)
        // The progress dialog shown here is dismissed by callMapActivity, which init reaches
        // first.
        showDialog()
        init()
    }

    /**
     * Runs once from onCreate. The picker is launched first, but its result arrives only after
     * init returns, so the adapters and lists onActivityResult uses exist by then. It then loads
     * governorates and areas from the local tables, builds both adapters, reads the launch extras,
     * and either starts the add flow or fills the form from the stored row. intent.extras!! throws
     * when the activity is started without extras.
     */
    private fun init() {
        hideKeyBoard()
        checkLocationPermission()
        ToffahaApplication.mInstance!!.setTrackScreenView(
            this,
            TrackerName.TrackerScreenView.editOrAddAddressActivity
        )
        tvScreenTitle.text = getString(R.string.add_address)
        imgClose.setOnClickListener { BaseActivity.mActivity!!.finish() }
        customerAddresses = ArrayList()
        governorates = ArrayList()
        areas = ArrayList()
        addressTable = AddressTable(this)
        governorateTable = GovernorateTable(this)
        areaTable = AreaTable(this)

        // For sorting all governorates
        governorates = governorateTable!!.selectData()
        if (governorates.size > 1)
            governorates.sortBy { it.name }
        // Every area of every governorate, until setAreaList narrows the list to one governorate.
        areas = areaTable!!.selectData()

        areaAdapter = AreaAdapter(applicationContext, areas, totalComanArea)
        governorateAdapter =
            GovernorateAdapter(applicationContext, governorates, totalComanGovernorates)
        val intent = intent
        addressId = intent.extras!!.getString("addressId", "")
        isAddAddress = intent.extras!!.getBoolean("isAddAddress", true)
        isBackToShoppingBag = intent.extras!!.getBoolean("backToShoppingBag", false)

        lvSelection.adapter = governorateAdapter
        lvSelectionArea.adapter = areaAdapter
        // Starts with the building group active (houseType "2"); the edit loader or the house
        // field watcher can switch it.
        enableThreeEditText()
        // An add loads or downloads the governorates; an edit fills the form from the row named by
        // addressId.
        if (isAddAddress && !isActivityResult) {
            addNewAddress()
        } else {
            setAddressInformationEdit()
        }

        setListener()
        rltSubscribe.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {

                // The toggle flips isCheckedSubs and the icon on each tap. Traced from the start
                // (true, "1"): the first tap keeps "1", shows the selected icon and sets false;
                // the second tap sends "0", shows the unselected icon and sets true.
                if (!isCheckedSubs) {
                    getCbSubscription = "0";
                    isCheckedSubs = true
                    ivSubs.setImageResource(R.drawable.ic_radio_unselect_white)
                } else {
                    getCbSubscription = "1";
                    isCheckedSubs = false
                    ivSubs.setImageResource(R.drawable.ic_radio_select)

                }
            }
        })
        // The map icon reopens the picker; the guard in callMapActivity ignores taps while one is
        // already opening.
        imgLocationNew.setVisibility(View.VISIBLE)
        imgLocationNew.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                callMapActivity()

            }
        })
    }

    /**
     * Shown when a new address lacks a usable pin. Its only button, tvBlock, reopens the picker
     * because the cancel row is hidden. Dismissing it by back or an outside touch leaves the form
     * as it is, and nothing is saved.
     */
    fun showAlertForLatLonValidation() {
        val builder = Dialog(BaseActivity.mActivity!!)
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE)
        builder.setContentView(R.layout.layout_dialog_alert)
        builder.setCancelable(true)
        builder.setCanceledOnTouchOutside(true)
        builder.window!!.attributes.windowAnimations = R.style.AnimationOutIn
        builder.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val wmlp = WindowManager.LayoutParams()
        wmlp.copyFrom(builder.window!!.attributes)
        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT
        wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT
        builder.window!!.setGravity(Gravity.CENTER)
        builder.window!!.attributes = wmlp
        val tvAlertTitle_Message = builder.findViewById(R.id.tvAlertTitle_AlertDialog) as TextView
        val tvAlertMessage_Message =
            builder.findViewById(R.id.tvAlertMessage_AlertDialog) as TextView
        val tvBlockForMap = builder.findViewById(R.id.tvBlock) as TextView
        val layoutCancel = builder.findViewById(R.id.linearLayout2) as LinearLayout
        layoutCancel.visibility = View.GONE
        tvBlockForMap.visibility = View.VISIBLE
        tvAlertTitle_Message.text = getString(R.string.app_name)
        tvAlertMessage_Message.text =
            getString(R.string.validation_confirm_address_selecting_exact)
        tvBlockForMap.setOnClickListener { builder.dismiss();
            callMapActivity()
        }
        builder.show()
    }

    /**
     * Posts the whole sign-up in one request: the details passed in from the previous screen plus
     * every row of the local address table, wrapped as the para object next to the request name.
     * Without a connection nothing is sent and no message is shown. A success stores the login
     * data, replaces the local addresses with the server's and shows the welcome dialog; any
     * failure hides the progress dialog.
     */
    private fun setSubmitRegister() {
        // Reset here, so a row loaded for editing is no longer held once sign-up starts.
        customerAddresses = ArrayList();
        // The success handler clears and refills this same table instance with the server's
        // addresses.
        val addressTable = AddressTable(this)
        hideKeyBoard()
        if (AppCommonUtil.isInternetAvailable(this@SignupAddAddressActivity)) {
            Utility.showProgressDialog(this@SignupAddAddressActivity)

            try {

                val jsonObject = JSONObject();
                val params = JSONObject()
                params.put(AppConstants.api_token, AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN)
                // ANDROID_ID with an empty string appended, so a null id is sent as the text
                // "null".
                params.put(
                    AppConstants.WS_REQUEST_PARAM_DEVICEID,
                    Settings.Secure.getString(
                        getContentResolver(),
                        Settings.Secure.ANDROID_ID
                    ) + ""
                )
                params.put(
                    AppConstants.WS_REQUEST_PARAM_DEVICETYPE,
                    AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE
                )

                params.put(AppConstants.mobile_verified, 1);

                params.put(AppConstants.f_name, intent.getStringExtra("fname"));
                params.put(AppConstants.l_name, intent.getStringExtra("lname"));

                params.put(
                    AppConstants.WS_REQUEST_PARAM_EMAIL,
                    intent.getStringExtra("email")
                );
                params.put(
                    AppConstants.WS_REQUEST_PARAM_PASSWORD,
                    intent.getStringExtra("password")
                );
                // An empty dob is sent as empty; any other value has its slashes turned into
                // dashes, so "12/05/1990" becomes "12-05-1990". A missing dob extra reaches the !!
                // in the else branch and throws, and the outer catch then only hides the progress
                // dialog.
                if (intent.getStringExtra("dob") != null && intent.getStringExtra("dob")
                        .equals("", ignoreCase = true)
                ) {
                    params.put(
                        AppConstants.WS_REQUEST_PARAM_DOB,
                        ""
                    );
                } else {
                    params.put(
                        AppConstants.WS_REQUEST_PARAM_DOB,
                        (if (intent.getStringExtra("dob")!!
                                .contains("/")
                        ) intent.getStringExtra("dob")!!.replace("/", "-") else intent.getStringExtra(
                            "dob"
                        )!!).toString()
                    );
                }
                params.put(
                    AppConstants.WS_REQUEST_PARAM_GENDER,
                    intent.getStringExtra("gender")
                );
                params.put(
                    AppConstants.WS_REQUEST_PARAM_MOBILE,
                    intent.getStringExtra("mobile")
                );
                params.put(
                    AppConstants.is_subscription,
                    getCbSubscription
                );

                // Always "1", whatever user_type_register holds.
                params.put(AppConstants.user_type, "1")
                try {

                    // for array
                    jsonArrayAddress = JSONArray()
                    // After setSaveChanges has emptied the table for sign-up and
                    // setAddressModelValues has inserted, this holds just the address being saved.
                    val addTableList = addressTable!!.selectData()
                    if (addTableList.size > 0) {
                        for (i in addTableList.indices) {
                            val jsonObjectAddress = JSONObject()
                            jsonObjectAddress.put(StaticStrings.BLOCK, addTableList[i].block)
                            jsonObjectAddress.put(StaticStrings.STREET, addTableList[i].street)
                            jsonObjectAddress.put(StaticStrings.FLOOR, addTableList[i].floor)
                            jsonObjectAddress.put(StaticStrings.JUDDA, addTableList[i].judda)
                            jsonObjectAddress.put(
                                StaticStrings.COMMENTS,
                                addTableList[i].comments
                            )
                            jsonObjectAddress.put(
                                StaticStrings.ADDRESS_NAME,
                                addTableList[i].addressName
                            )
                            jsonObjectAddress.put(
                                StaticStrings.AREA_ID,
                                addTableList[i].areaId
                            )
                            jsonObjectAddress.put(StaticStrings.OFFICE, addTableList[i].office)
                            jsonObjectAddress.put(
                                StaticStrings.HOUSE_TYPE,
                                addTableList[i].houseType
                            )
                            jsonObjectAddress.put(
                                StaticStrings.BUILDING,
                                addTableList[i].building
                            )
                            jsonObjectAddress.put(
                                StaticStrings.LONGITUTE,
                                addTableList[i].longitude
                            )
                            jsonObjectAddress.put(
                                StaticStrings.LATITUDE,
                                addTableList[i].latitude
                            )
                            jsonObjectAddress.put(
                                StaticStrings.IS_LAT_LONG,
                                addTableList[i].isLatLong
                            )
                            jsonArrayAddress.put(jsonObjectAddress)
                        }
                    }
                    // The array goes into the request as a JSON string value, not as a nested
                    // array; with no rows the value is "[]".
                    params.put(
                        AppConstants.WS_REQUEST_PARAM_ADDRESS,
                        jsonArrayAddress.toString() + ""
                    )

                    jsonObject.put(AppConstants.para, params);
                    jsonObject.put(AppConstants.request, AppConstants.signup_v5);

                    val strMessage = jsonObject.toString()

                    // The request holds the password, so only the request name is logged
                    setLog("SignUp:Request::${AppConstants.signup_v5}")

                    // Parsed back from strMessage only for the constructor; the body actually
                    // posted is strMessage itself, returned by getBody below.
                    val json = JSONObject(strMessage)

                    val signupRequest = object : JsonObjectRequest(
                        Request.Method.POST,
                        AppConstants.WS_SERVER_URL,
                        json,
                        object : Response.Listener<JSONObject> {
                            override fun onResponse(response: JSONObject) {
                                Utility.hideProgressDialog()

                                setLog("SignUp:Response::$response")

                                try {
                                    val jsonObject = JSONObject(response.toString())

                                    // Status "0" means success. Both messages are read before the
                                    // status is checked, so a reply missing either key goes to the
                                    // catch even when it succeeded.
                                    val mStatus =
                                        jsonObject.getString(AppConstants.WS_RESPONSE_PARAM_STATUS)
                                    mMessage_En =
                                        jsonObject.getString(AppConstants.WS_RESPONSE_PARAM_MESSAGE_EN)
                                    mMessage_Ar =
                                        jsonObject.getString(AppConstants.WS_RESPONSE_PARAM_MESSAGE_AR)
                                    if (mStatus.equals("0", ignoreCase = true)) {

                                        val data = jsonObject.getJSONObject(
                                            AppConstants.WS_RESPONSE_PARAM_DATA
                                        )

                                        // Read before Gson maps the reply, so a reply without a
                                        // Customer object throws here and reaches the catch with
                                        // nothing stored.
                                        val Customer = data.getJSONObject("Customer")

                                        // Store Response to Preference
                                        val gson = Gson()
                                        // The whole reply is mapped to LoginResponse, and its data
                                        // is stored as one object under the key held by
                                        // SharedPreferenceUtil.loginData.
                                        val loginResponseModel = gson.fromJson(
                                            response.toString(),
                                            LoginResponse::class.java
                                        )

                                        val loginData = SharedPreferenceUtil.loginData
                                        SharedPreferenceUtil.setCustomObject(
                                            BaseActivity.mActivity!!,
                                            loginData,
                                            loginResponseModel!!.data
                                        )

                                        // Only for user type "2" is the customer profile copied
                                        // field by field into preferences; each getString there
                                        // throws if its key is missing from Customer.
                                        if (user_type_register.equals("2", ignoreCase = true)) {
                                            SharedPreferenceUtil.setPreference(
                                                BaseActivity.mActivity!!,
                                                "server_user_type",
                                                user_type_register
                                            )
                                            SharedPreferenceUtil.setPreference(BaseActivity.mActivity!!, "isLoginAsAGuest", false)

                                            SharedPreferenceUtil.setPreference(BaseActivity.mActivity!!, "SP_UserLoggedInStatus", true)
                                            SharedPreferenceUtil.setPreference(
                                                BaseActivity.mActivity!!,
                                                "UserId",
                                                Customer.getString("id")
                                            )
                                            SharedPreferenceUtil.setPreference(
                                                BaseActivity.mActivity!!,
                                                "UserName",
                                                Customer.getString("username")
                                            )
                                            SharedPreferenceUtil.setPreference(
                                                BaseActivity.mActivity!!,
                                                "UserEmail",
                                                intent.getStringExtra("email")!!
                                            )
                                            SharedPreferenceUtil.setPreference(
                                                BaseActivity.mActivity!!,
                                                "f_name",
                                                Customer.getString("f_name")
                                            )
                                            SharedPreferenceUtil.setPreference(
                                                BaseActivity.mActivity!!,
                                                "l_name",
                                                Customer.getString("l_name")
                                            )
                                            SharedPreferenceUtil.setPreference(
                                                BaseActivity.mActivity!!,
                                                "dob",
                                                Customer.getString("dob")
                                            )
                                            SharedPreferenceUtil.setPreference(
                                                BaseActivity.mActivity!!,
                                                "gender",
                                                Customer.getString("gender")
                                            )
                                            SharedPreferenceUtil.setPreference(
                                                BaseActivity.mActivity!!,
                                                "mobile_phone",
                                                Customer.getString("mobile_phone")
                                            )
                                            SharedPreferenceUtil.setPreference(
                                                BaseActivity.mActivity!!,
                                                "email",
                                                Customer.getString("email")
                                            )
                                            SharedPreferenceUtil.setPreference(
                                                BaseActivity.mActivity!!,
                                                "profile",
                                                Customer.getString("profile")
                                            )
                                            SharedPreferenceUtil.setPreference(
                                                BaseActivity.mActivity!!,
                                                "area_id",
                                                Customer.getString("area_id")
                                            )
                                            SharedPreferenceUtil.setPreference(
                                                BaseActivity.mActivity!!,
                                                "verified",
                                                Customer.getString("verified")
                                            )
                                            SharedPreferenceUtil.setPreference(
                                                BaseActivity.mActivity!!,
                                                "email_alerts",
                                                Customer.getString("email_alerts")
                                            )
                                            SharedPreferenceUtil.setPreference(
                                                BaseActivity.mActivity!!,
                                                "push_alerts",
                                                Customer.getString("push_alerts")
                                            )
                                            SharedPreferenceUtil.setPreference(
                                                BaseActivity.mActivity!!,
                                                "wallet_amount",
                                                Customer.getString("wallet_amount")
                                            )
                                            SharedPreferenceUtil.setPreference(
                                                BaseActivity.mActivity!!,
                                                "cart_count",
                                                Customer.getString("cart_count")
                                            )
                                        }

                                        // Set on every successful sign-up, so the user counts as
                                        // logged in even when the profile copy above is skipped.
                                        SharedPreferenceUtil.setPreference(BaseActivity.mActivity!!, "UserId", Customer.getString("id"))
                                        SharedPreferenceUtil.setPreference(BaseActivity.mActivity!!, "SP_UserLoggedInStatus", true)
                                        // The server's address list, with its ids, replaces the one sent, as login stores it
                                        addressTable.deleteAll()
                                        // A null address list in the reply leaves the local table
                                        // empty.
                                        loginResponseModel.data.customerAddressList?.forEach { addressTable.insert(it) }

                                        if (AppConstants.isEnglishLang) {
                                            showRegistrationDailog(mMessage_En)
                                        } else {
                                            showRegistrationDailog(mMessage_Ar)
                                        }
                                    } else {
                                        showAlert(
                                            mMessage_En,
                                            mMessage_Ar,
                                            getString(R.string.ok),
                                            getString(R.string.ok),
                                            AppConstants.ALERTDIALOG_ACTIONCHOICE_NOACTION
                                        )
                                    }

                                } catch (e: Exception) {
                                    // Any failure while handling a reply deletes the signed-in
                                    // Firebase user, if there is one, then shows a message.
                                    val instance = FirebaseAuth.getInstance()

                                    val user = instance.currentUser
                                    user?.delete()
                                    // When no server message has been read yet, mMessage_En is
                                    // still empty and the exception text is shown in both
                                    // languages instead.
                                    if (mMessage_En.trim().length == 0) {
                                        showAlert(
                                            e.message!!.toString(), e.message!!.toString(),
                                            getString(R.string.ok), getString(R.string.ok),
                                            AppConstants.ALERTDIALOG_ACTIONCHOICE_NOACTION
                                        )
                                    } else {
                                        showAlert(
                                            mMessage_En, mMessage_Ar,
                                            getString(R.string.ok), getString(R.string.ok),
                                            AppConstants.ALERTDIALOG_ACTIONCHOICE_NOACTION
                                        )
                                    }
                                    e.printStackTrace()
                                }

                            }
                        },
                        object : Response.ErrorListener {
                            // Network errors, timeouts and error HTTP statuses all show the same
                            // internal error message.
                            override fun onErrorResponse(error: VolleyError) {
                                setLog(error.message)
                                Utility.hideProgressDialog()
                                showAlert(
                                    getString(R.string.error_internalerror),
                                    getString(R.string.error_internalerror),
                                    getString(R.string.ok), getString(R.string.ok),
                                    AppConstants.ALERTDIALOG_ACTIONCHOICE_NOACTION
                                )
                            }
                        }) {
                        // Sends the prepared request string as the body
                        override fun getBody(): ByteArray {
                            return strMessage.toByteArray(Charsets.UTF_8)
                        }
                    }

                    // With zero retries, Volley does not resend a sign-up that times out.
                    signupRequest.setRetryPolicy(
                        DefaultRetryPolicy(
                            AppConstants.INT_SOCKET_TIME_OUT,
                            0,
                            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
                        )
                    )

                    // The application's request queue sends the request; "json_obj_req" is the tag
                    // it is queued under.
                    ToffahaApplication.mInstance!!.addToRequestQueue(signupRequest, "json_obj_req")

                } catch (e: Exception) {
                    e.printStackTrace()
                    Utility.hideProgressDialog()
                }

            } catch (e: Exception) {
                e.printStackTrace()
                Utility.hideProgressDialog()
            }

        }
    }

    /**
     * Picks the message and the button label for the current language and passes p_resCode along
     * as the action choice.
     */
    private fun showAlert(
        p_msg_en: String,
        p_msg_ar: String,
        p_btn_en: String,
        p_btn_ar: String,
        p_resCode: Int
    ) {
        if (AppConstants.isEnglishLang) {
            showAlertMessage(p_msg_en, p_resCode, p_btn_en)
        } else {
            showAlertMessage(p_msg_ar, p_resCode, p_btn_ar)
        }
    }

    /**
     * The last messages read from a signup reply; the response handler writes them and its catch
     * block reads them to choose what to show.
     */
    var mMessage_En: String = ""
    var mMessage_Ar: String = ""

    /**
     * Welcome dialog after a successful sign-up. Its button opens the dashboard, then closes this
     * screen and every activity below it in the task. Dismissing it by back or an outside touch
     * leaves the user on this screen, already logged in.
     */
    fun showRegistrationDailog(msg: String) {
        val builder = Dialog(BaseActivity.mActivity!!)
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE)
        builder.setContentView(R.layout.layout_dialog_alert)
        builder.setCancelable(true)
        builder.setCanceledOnTouchOutside(true)
        builder.window!!.attributes.windowAnimations = R.style.AnimationOutIn
        builder.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val wmlp = WindowManager.LayoutParams()
        wmlp.copyFrom(builder.window!!.attributes)
        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT
        wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT
        builder.window!!.setGravity(Gravity.CENTER)
        builder.window!!.attributes = wmlp
        val tvAlertTitle_Message = builder.findViewById(R.id.tvAlertTitle_AlertDialog) as TextView
        val tvAlertMessage_Message =
            builder.findViewById(R.id.tvAlertMessage_AlertDialog) as TextView
        val tvBlockForMap = builder.findViewById(R.id.tvBlock) as TextView
        val layoutCancel = builder.findViewById(R.id.linearLayout2) as LinearLayout
        layoutCancel.visibility = View.GONE
        tvBlockForMap.visibility = View.VISIBLE
        tvAlertTitle_Message.text = BaseActivity.mActivity!!.getString(R.string.app_name)
        tvAlertMessage_Message.text = msg
        tvBlockForMap.setOnClickListener {
            // Open the dashboard and clear the back stack
            val intent = Intent(BaseActivity.mActivity!!, DashboardActivity::class.java)
            startActivity(intent)
            setActFinish()
            finishAffinity()
            builder.dismiss()
        }
        builder.show()
    }

    /**
     * Single-button alert showing the given message and button label; the second action button is
     * hidden, and either button only dismisses the dialog.
     */
    fun showAlertMessage(p_message: String, p_actionChoice: Int, p_actionButton1_lbl: String) {
        val builder = Dialog(this)
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE)
        builder.setContentView(R.layout.layout_dialog_alert)
        builder.setCancelable(true)
        builder.setCanceledOnTouchOutside(true)
        builder.window!!.attributes.windowAnimations = R.style.AnimationOutIn
        builder.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val wmlp = WindowManager.LayoutParams()
        wmlp.copyFrom(builder.window!!.attributes)
        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT
        wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT
        builder.window!!.setGravity(Gravity.CENTER)
        builder.window!!.attributes = wmlp
        val tvAlertMessage_Message =
            builder.findViewById(R.id.tvAlertMessage_AlertDialog) as TextView
        val tvActionButton_1 = builder.findViewById(R.id.tvAction1_AlertDialog) as TextView
        val tvActionButton_2 = builder.findViewById(R.id.tvAction2_AlertDialog) as TextView
        tvAlertMessage_Message.text = p_message
        tvActionButton_1.text = p_actionButton1_lbl
        tvActionButton_2.visibility = View.GONE
        tvActionButton_1.setOnClickListener { builder.dismiss() }
        tvActionButton_2.setOnClickListener { builder.dismiss() }
        builder.show()
    }

    /**
     * Wires the form. Text watchers keep the house field and the building, floor and flat fields
     * mutually exclusive, title and field taps switch between the two groups, the save button runs
     * setSaveChanges, and the governorate and area selectors open their dialogs or inline lists.
     */
    private fun setListener() {
        tvSelectGovernorate.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                showGovernate(governorates)
            }
        })
        tvSelectArea.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                setAreaList()
                showArea(areas)
            }
        })

        // Three Edittext listener
        edtHouseNameNumber.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                charSequence: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                charSequence: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {
                // Typing in the house field clears building, floor and flat and switches to the
                // house group (houseType "1"); emptying it switches to the building group
                // (houseType "2"). Each setText below also runs that field's own watcher, and
                // those watchers can write back to this field.
                if (TextUtils.isEmpty(charSequence.toString())) {
                    enableThreeEditText()
                } else {
                    edtBuildingNameNumber.setText("")
                    edtOfficeAppartoffice.setText("")
                    edtBuildingFloor.setText("")
                    disableThreeEditText()
                }
            }

            override fun afterTextChanged(editable: Editable) {}
        })

        edtBuildingNameNumber.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                charSequence: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                charSequence: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {
                // The building group stays active while any of building, floor or flat has text,
                // and the house field is cleared; only when all three are empty does the form
                // switch to house. Example: clearing building while floor still holds "3" keeps
                // houseType "2".
                if (
                    TextUtils.isEmpty(charSequence.toString())
                    && getEditTextValue(edtBuildingFloor).length == 0
                    && getEditTextValue(edtOfficeAppartoffice).length == 0
                ) {
                    disableThreeEditText()
                } else {
                    edtHouseNameNumber.setText("")
                    enableThreeEditText()
                }
            }

            override fun afterTextChanged(editable: Editable) {}
        })

        edtBuildingFloor.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                charSequence: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                charSequence: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {
                // Same rule as the building watcher, applied to changes in the floor field.
                if (
                    TextUtils.isEmpty(charSequence.toString())
                    && getEditTextValue(edtBuildingNameNumber).length == 0
                    && getEditTextValue(edtOfficeAppartoffice).length == 0
                ) {
                    disableThreeEditText()
                } else {
                    edtHouseNameNumber.setText("")
                    enableThreeEditText()
                }
            }

            override fun afterTextChanged(editable: Editable) {}
        })

        edtOfficeAppartoffice.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                charSequence: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                charSequence: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {
                // Same rule as the building watcher, applied to changes in the flat field.
                if (
                    TextUtils.isEmpty(charSequence.toString())
                    && getEditTextValue(edtBuildingNameNumber).length == 0
                    && getEditTextValue(edtBuildingFloor).length == 0
                ) {
                    disableThreeEditText()
                } else {
                    edtHouseNameNumber.setText("")
                    enableThreeEditText()
                }
            }

            override fun afterTextChanged(editable: Editable) {}
        })

        // Tapping the house title selects the house group and discards whatever building, floor
        // and flat held.
        tvHouseTitle.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                edtBuildingNameNumber.setText("")
                edtOfficeAppartoffice.setText("")
                edtBuildingFloor.setText("")
                disableThreeEditText()
            }
        })

        // Tapping the building title selects the building group and discards the house field; the
        // floor and flat titles and taps on the three building fields all route here through
        // performClick.
        tvBuildingTitle.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                edtHouseNameNumber.setText("")
                enableThreeEditText()
            }
        })

        tvFloorTitle.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                tvBuildingTitle.performClick()
            }
        })

        tvFlatTitle.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                tvBuildingTitle.performClick()
            }
        })

        // A tap on the house field does the same as tapping the house title.
        edtHouseNameNumber.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                edtBuildingNameNumber.setText("")
                edtOfficeAppartoffice.setText("")
                edtBuildingFloor.setText("")
                disableThreeEditText()
            }
        })

        edtBuildingNameNumber.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                tvBuildingTitle.performClick()
            }
        })

        edtBuildingFloor.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                tvBuildingTitle.performClick()
            }
        })

        edtOfficeAppartoffice.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                tvBuildingTitle.performClick()
            }
        })

        tvSaveAddress.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                setSaveChanges()
            }
        })

        //for hide keyboard on touch
        llMain.setOnClickListener { hideKeyBoard() }
        // A governorate must be shown first; the area list is then reloaded for that governorate
        // before its dialog opens, so only its areas are offered.
        tvSelectArea.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val governorate_name = tvSelectGovernorate.text
                if (governorate_name != null && governorate_name.length > 0) {
                    setAreaList()
                    showArea(areas)
                } else {
                    showDailog(getString(R.string.select_governorate))
                }
            }
        })
        tvSelectGovernorate.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                showGovernate(governorates)
            }
        })
        // governorate list item click listener
        lvSelection.onItemClickListener = object : AdapterView.OnItemClickListener {
            // Handles picks from the inline governorate list: it records the id, shows the name in
            // the current language and reloads the areas for that governorate.
            override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                val governorate = governorateAdapter.getItem(position) as Governorate
                governorateAdapter.lastSelectedPosition = "${governorate.id}"
                val textview = tvSelectGovernorate
                if (AppConstants.isEnglishLang) textview.text = governorate.name
                else textview.text = governorate.nameAr
                lvSelectionArea.visibility = View.VISIBLE
                lvSelection.visibility = View.GONE
                setAreaList()
            }
        }
        lvSelectionArea.onItemClickListener = object : AdapterView.OnItemClickListener {
            // Handles picks from the inline area list: it records the id, shows the name in the
            // current language and hides the list.
            override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                val area = areaAdapter.getItem(position) as Area
                areaAdapter.lastSelectedPosition = "${area.id}"
                val textview = tvSelectArea
                if (AppConstants.isEnglishLang) textview.text = area.areaname
                else textview.text = area.areanameAr
                tvSelectArea.visibility = View.VISIBLE
                lvSelectionArea.visibility = View.GONE
            }
        }
    }

    /**
     * Copies the row whose ID equals addressId into the form, including the names, the block,
     * street and avenue, and whichever field group its houseType uses; with no matching row the
     * form is left as it is.
     */
    private fun setAddressInformationEdit() {
        customerAddresses = addressTable!!.selectData(AddressTable.ID + "='" + addressId + "'")
        if (customerAddresses.size > 0) {
            tvSelectGovernorate.text =
                if (AppConstants.isEnglishLang) customerAddresses[0].governorateName else customerAddresses[0].governorateNameAr
            tvSelectGovernorate.visibility = View.VISIBLE
            lvSelection.visibility = View.GONE
            tvSelectArea.text =
                if (AppConstants.isEnglishLang) customerAddresses[0].areaName else customerAddresses[0].areaNameAr
            lvSelectionArea.visibility = View.GONE
            edtAddName.setText(customerAddresses[0].addressName)
            edtGoogleBlock.setText(customerAddresses[0].block)
            edtGoogleStreet.setText(customerAddresses[0].street)
            edtGoogleAvenue.setText(customerAddresses[0].avenue)
            // houseType "1" puts the stored building value into the house field; any other value
            // fills building, floor and flat. Setting these texts runs the field watchers, which
            // switch the active group to match.
            if (TextUtils.equals(customerAddresses[0].houseType, "1")) {
                houseType = "1"
                edtHouseNameNumber.setText(customerAddresses[0].building)
            } else {
                houseType = "2"
                edtBuildingNameNumber.setText(customerAddresses[0].building)
                edtBuildingFloor.setText(customerAddresses[0].floor)
                edtOfficeAppartoffice.setText(customerAddresses[0].judda)
            }
            // Recording the stored ids lets setSaveChanges pass its governorate and area checks
            // without the user picking again.
            areaAdapter.lastSelectedPosition = customerAddresses[0].areaId
            governorateAdapter.lastSelectedPosition = customerAddresses[0].governorateId
            if (TextUtils.equals(houseType, "1")) {
                disableThreeEditText()
            } else {
                enableThreeEditText()
            }
        }
    }

    /**
     * Switches to the building group. It sets houseType "2" and colours the building, floor and
     * flat underlines and titles with the primary colour and the house ones grey. Neither this
     * method nor its inverse changes whether a field can be edited; only the colours and houseType
     * change.
     */
    private fun enableThreeEditText() {
        houseType = "2"
        viewBuildingNameNumber.setBackgroundColor(
            ContextCompat.getColor(
                this@SignupAddAddressActivity,
                R.color.colorPrimary
            )
        )
        viewBuildingFloor.setBackgroundColor(
            ContextCompat.getColor(
                this@SignupAddAddressActivity,
                R.color.colorPrimary
            )
        )
        viewOfficeAppartoffice.setBackgroundColor(
            ContextCompat.getColor(
                this@SignupAddAddressActivity,
                R.color.colorPrimary
            )
        )
        tvBuildingTitle.setTextColor(
            ContextCompat.getColor(
                this@SignupAddAddressActivity,
                R.color.colorPrimary
            )
        )
        tvFloorTitle.setTextColor(
            ContextCompat.getColor(
                this@SignupAddAddressActivity,
                R.color.colorPrimary
            )
        )
        tvFlatTitle.setTextColor(
            ContextCompat.getColor(
                this@SignupAddAddressActivity,
                R.color.colorPrimary
            )
        )
        viewHouseNameNumber.setBackgroundColor(
            ContextCompat.getColor(
                this@SignupAddAddressActivity,
                R.color.gray_new
            )
        )
        tvHouseTitle.setTextColor(
            ContextCompat.getColor(
                this@SignupAddAddressActivity,
                R.color.gray_new
            )
        )
    }

    /**
     * Exact inverse of enableThreeEditText: it sets houseType "1" and highlights the house
     * underline and title.
     */
    private fun disableThreeEditText() {
        houseType = "1"
        viewBuildingNameNumber.setBackgroundColor(
            ContextCompat.getColor(
                this@SignupAddAddressActivity,
                R.color.gray_new
            )
        )
        viewBuildingFloor.setBackgroundColor(
            ContextCompat.getColor(
                this@SignupAddAddressActivity,
                R.color.gray_new
            )
        )
        viewOfficeAppartoffice.setBackgroundColor(
            ContextCompat.getColor(
                this@SignupAddAddressActivity,
                R.color.gray_new
            )
        )
        tvBuildingTitle.setTextColor(
            ContextCompat.getColor(
                this@SignupAddAddressActivity,
                R.color.gray_new
            )
        )
        tvFloorTitle.setTextColor(
            ContextCompat.getColor(
                this@SignupAddAddressActivity,
                R.color.gray_new
            )
        )
        tvFlatTitle.setTextColor(
            ContextCompat.getColor(
                this@SignupAddAddressActivity,
                R.color.gray_new
            )
        )
        viewHouseNameNumber.setBackgroundColor(
            ContextCompat.getColor(
                this@SignupAddAddressActivity,
                R.color.colorPrimary
            )
        )
        tvHouseTitle.setTextColor(
            ContextCompat.getColor(
                this@SignupAddAddressActivity,
                R.color.colorPrimary
            )
        )
    }

    /**
     * Downloads governorates from the server only when the local table is empty; otherwise the
     * table is reloaded and sorted.
     */
    private fun addNewAddress() {
        if (governorates.size <= 0) getGovernoratesList()
        else setGovernatesList()
    }

    /**
     * Builds a CustomerAddress from the form and the two selections, then stores it. A new address
     * is inserted and either submitted with sign-up or handed back to the opening screen; an edit
     * updates its row. Governorate and area names come from their tables by the selected ids, and
     * an id with no matching row falls back to the shown text, with an empty Arabic name and id.
     */
    private fun setAddressModelValues() {
        val customerAddress = CustomerAddress()
        customerAddress.id = addressId
        val areaId = areaAdapter.lastSelectedPosition
        val governorateId = governorateAdapter.lastSelectedPosition
        val areaList = areaTable!!.selectData(AreaTable.ID + "='" + areaId + "'")
        val governoratesList =
            governorateTable!!.selectData(GovernorateTable.ID + "='" + governorateId + "'")
        if (areaList.size <= 0) {
            // Example: an area lastSelectedPosition of "-1" finds no row, so the stored name is
            // whatever tvSelectArea shows and areaId is empty.
            customerAddress.areaName = tvSelectArea.text.toString().trim { it <= ' ' }
            customerAddress.areaNameAr = ""
            customerAddress.areaId = ""
        } else {
            customerAddress.areaName = "${areaList[0].areaname}"
            customerAddress.areaNameAr = "${areaList[0].areanameAr}"
            customerAddress.areaId = "${areaList[0].id}"
        }
        if (governoratesList.size <= 0) {
            customerAddress.governorateName =
                tvSelectGovernorate.text.toString().trim { it <= ' ' }
            customerAddress.governorateNameAr = ""
            customerAddress.governorateId = ""
        } else {
            customerAddress.governorateName = "${governoratesList[0].name}"
            customerAddress.governorateNameAr = "${governoratesList[0].nameAr}"
            customerAddress.governorateId = "${governoratesList[0].id}"
        }
        // trim { it <= ' ' } drops spaces and control characters from both ends.
        customerAddress.addressName = edtAddName.text.toString().trim { it <= ' ' }
        customerAddress.block = edtGoogleBlock.text.toString().trim { it <= ' ' }
        customerAddress.street = edtGoogleStreet.text.toString().trim { it <= ' ' }
        customerAddress.avenue = edtGoogleAvenue.text.toString().trim { it <= ' ' }
        customerAddress.houseType = houseType
        // Only the active group's fields are stored: a house keeps floor and judda empty even if
        // text remains in those fields.
        if (TextUtils.equals(houseType, "1")) {
            customerAddress.building = edtHouseNameNumber.text.toString().trim { it <= ' ' }
            customerAddress.floor = ""
            customerAddress.judda = ""
        } else {
            customerAddress.building = edtBuildingNameNumber.text.toString().trim { it <= ' ' }
            customerAddress.floor = edtBuildingFloor.text.toString().trim { it <= ' ' }
            customerAddress.judda =
                edtOfficeAppartoffice.text.toString().trim { it <= ' ' }
        }
        // When editing an existing row, the stored office, comments and customer id are kept, and
        // so are its coordinates unless a pin (latitude above zero) was picked on the map.
        if (!isAddAddress) {
            if (customerAddresses.size > 0) {
                customerAddress.customerId = customerAddresses[0].customerId
                customerAddress.office = customerAddresses[0].office
                customerAddress.comments = customerAddresses[0].comments
                // Example: a pin at latitude 12.5 stores "12.5"; no pin, or a pin at latitude 0.0,
                // keeps the stored row's coordinates.
                val pin = selectedCurrentLocation?.takeIf { it.latitude > 0 }
                customerAddress.latitude = pin?.latitude?.toString() ?: customerAddresses[0].latitude
                customerAddress.longitude = pin?.longitude?.toString() ?: customerAddresses[0].longitude
            } else {
                // Editing with no stored row found is handled like a new address for coordinates
                // and the other fields, but keeps addressId as the id.
                customerAddress.customerId = ""
                customerAddress.office = ""
                customerAddress.comments = ""
                // latLong is "1" only with a pin whose latitude is above zero; otherwise both
                // coordinates are empty and latLong is "0".
                if (selectedCurrentLocation != null) {
                    if (selectedCurrentLocation!!.latitude > 0) {
                        customerAddress.latitude = selectedCurrentLocation!!.latitude.toString()
                        customerAddress.longitude = selectedCurrentLocation!!.longitude.toString()
                        customerAddress.latLong = "1"
                    } else {
                        customerAddress.latitude = ""
                        customerAddress.longitude = ""
                        customerAddress.latLong = "0"
                    }
                } else {
                    customerAddress.latitude = ""
                    customerAddress.longitude = ""
                    customerAddress.latLong = "0"
                }
            }
        } else {
            // Cleared even when an addressId extra was passed, since adding never targets an
            // existing row.
            customerAddress.id = ""
            customerAddress.customerId = ""
            customerAddress.office = ""
            customerAddress.comments = ""
            if (selectedCurrentLocation != null) {
                if (selectedCurrentLocation!!.latitude > 0) {
                    customerAddress.latitude = selectedCurrentLocation!!.latitude.toString()
                    customerAddress.longitude = selectedCurrentLocation!!.longitude.toString()
                    customerAddress.latLong = "1"
                } else {
                    customerAddress.latitude = ""
                    customerAddress.longitude = ""
                    customerAddress.latLong = "0"
                }
            } else {
                customerAddress.latitude = ""
                customerAddress.longitude = ""
                customerAddress.latLong = "0"
            }
        }
        // Only a new address from the sign-up form (isFromRegister) goes on to signup; from the
        // other screens it is saved for them. It must carry a latitude string longer than two
        // characters, so the empty string left by a missing or non-positive pin shows the map
        // alert instead.
        if (isAddAddress) {
            // Example: a pin at 12.5 gives "12.5", four characters, so the row is saved; no pin
            // gives "" and the map alert appears instead.
            if (customerAddress.latitude != null && customerAddress.latitude!!.length > 2) {
                addressTable!!.insert(customerAddress)
                // The row is inserted before signup is posted, so the request built from the table
                // carries it.
                if (intent.getBooleanExtra("isFromRegister", false)) setSubmitRegister() else setAddressSaved()
            } else {
                showAlertForLatLonValidation()
            }
        } else {
            // Editing only updates the local row; the screen that opened this one submits it.
            addressTable!!.update(customerAddress, AddressTable.ID + "='" + addressId + "'")
            setAddressSaved()
        }
    }

    /**
     * Opened from the profile, the address choice or the cart, this screen is their address
     * editor: they send the local address list to the server when they resume with
     * isAddressAdded set.
     */
    private fun setAddressSaved() {
        // Set before finish, so the flag is already true when the opening screen resumes.
        AppConstants.isAddressAdded = true
        finish()
    }


    /**
     * Checks the form in a fixed order and shows only the first failure: governorate, then area,
     * block and street, then either the house field or building, floor and flat. Example: with
     * governorate and area chosen, block "4" and street empty, the enter_street message is shown.
     * When every check passes, a sign-up first empties the address table, and the address is then
     * built and saved.
     */
    private fun setSaveChanges() {
        var isFinalValidated = false
        var errorMessage = ""
        // "-1" is the no-selection value that showGovernate and the map matcher write.
        if (TextUtils.equals(governorateAdapter.lastSelectedPosition, "-1")) {
            errorMessage = if (AppConstants.isEnglishLang) {
                getString(R.string.select_governorate)
            } else {
                getString(R.string.select_governorate)
            }
            isFinalValidated = true
        } else if (!TextUtils.equals(areaAdapter.lastSelectedPosition, "-1")) {
            if (edtGoogleBlock.text.toString().trim { it <= ' ' }.length == 0) {
                errorMessage = if (AppConstants.isEnglishLang) {
                    getString(R.string.enter_block)
                } else {
                    getString(R.string.enter_block)
                }
                isFinalValidated = true
            } else if (edtGoogleStreet.text.toString().trim { it <= ' ' }.length == 0) {
                errorMessage = if (AppConstants.isEnglishLang) {
                    getString(R.string.enter_street)
                } else {
                    getString(R.string.enter_street)
                }
                isFinalValidated = true
            } else if (edtHouseNameNumber.text.toString().trim { it <= ' ' }.length == 0) {
                if (edtBuildingNameNumber.text.toString().trim { it <= ' ' }.length == 0) {
                    errorMessage =
                        if (AppConstants.isEnglishLang) getString(R.string.enter_building_or_house) else {
                            getString(R.string.enter_building_or_house)
                        }
                    isFinalValidated = true
                } else if (edtBuildingFloor.text.toString().trim().length == 0) {
                    errorMessage = getString(R.string.enter_floor)
                    isFinalValidated = true
                } else if (edtOfficeAppartoffice.text.toString().trim().length == 0) {
                    errorMessage = getString(R.string.enter_flat)
                    isFinalValidated = true
                }
            } else if (edtBuildingNameNumber.text.toString().trim { it <= ' ' }.length == 0 || edtBuildingFloor.text.toString()
                    .trim { it <= ' ' }.length == 0 || edtOfficeAppartoffice.text.toString()
                    .trim { it <= ' ' }.length == 0) {
                if (edtHouseNameNumber.text.toString().trim { it <= ' ' }.length == 0) {
                    errorMessage =
                        if (AppConstants.isEnglishLang) getString(R.string.enter_building_or_house) else getString(
                            R.string.enter_building_or_house
                        )
                    isFinalValidated = true
                }
            }
        } else {
            errorMessage = if (AppConstants.isEnglishLang) {
                getString(R.string.select_area_new)
            } else {
                getString(R.string.select_area_new)
            }
            isFinalValidated = true
        }
        if (isFinalValidated) {
            showDailog(errorMessage)
        } else {
            setLog("isBackToShoppingBag : $isBackToShoppingBag")
            // For sign-up every stored address is removed before saving, so the signup request built
            // from this table only ever carries the address being saved now.
            if (intent.getBooleanExtra("isFromRegister", false)) addressTable!!.deleteAll()
            // Builds the address from the form, then either stores it and submits signup (or hands
            // it back to the screen that opened this one), or asks for a map pin.
            setAddressModelValues()
        }
    }

    /**
     * Replaces areas with the rows of the selected governorate and rebuilds the area adapter for
     * them. With no rows, the inline list is left without an adapter and showArea lists nothing.
     * Either way the inline list ends hidden and the area text view shown.
     */
    private fun setAreaList() {

        areas = areaTable!!.selectData(
            AreaTable.GOVERNORATES_ID + "='" + governorateAdapter.lastSelectedPosition + "'"
        )

        // Detached first, so an empty result does not leave the previous governorate's areas in
        // the inline list.
        lvSelectionArea.adapter = null
        if (areas != null) {
            if (areas.size > 0) {
                areaAdapter = AreaAdapter(BaseActivity.mActivity!!, areas, totalComanArea)
                lvSelectionArea.adapter = areaAdapter

                setListViewHeightBasedOnChildren(lvSelectionArea)

                setLog("Request focus")
            }
        }

        lvSelectionArea.visibility = View.GONE
        tvSelectArea.visibility = View.VISIBLE
    }

    /**
     * Reloads and sorts the governorates and shows the selector; the adapter is not rebuilt here.
     */
    private fun setGovernatesList() {

        governorates = governorateTable!!.selectData()
        if (governorates.size > 1)
            governorates.sortBy { it.name }
        tvSelectGovernorate.visibility = View.VISIBLE
    }

    /**
     * Shows the governorates as a single-choice dialog in the current language, with the entry
     * whose English or Arabic name equals the shown text checked, or none (-1) when nothing
     * matches. A pick records the name and id, clears the area and its id, then clicks the area
     * selector, which reloads the areas and opens their dialog straight away.
     */
    fun showGovernate(arr: ArrayList<Governorate>) {
        val fruitsList = ArrayList<String>()
        val tvSelectGovernorates = tvSelectGovernorate.text.toString()
        //Create sequence of items
        var selectedPosition = -1
        for (i in arr.indices) {
            val governorate = arr[i]
            if (AppConstants.isEnglishLang) fruitsList.add("${governorate.name}")
            else fruitsList.add("${governorate.nameAr}")
            if (tvSelectGovernorates == governorate.name || tvSelectGovernorates == governorate.nameAr) {
                selectedPosition = i
            }
        }
        //Convert to array
        val fruits = fruitsList.toTypedArray<CharSequence>();
        val builder = AlertDialog.Builder(this, R.style.CustomDialogTheme)
        builder.setTitle(getString(R.string.select_governorate))
        // which indexes both fruitsList and arr, because the labels were added in arr's order.
        builder.setSingleChoiceItems(fruits, selectedPosition, DialogInterface.OnClickListener { dialog, which ->
            tvSelectGovernorate.text = fruitsList[which]
            governorateAdapter.lastSelectedPosition = "${arr[which].id}"
            tvSelectArea.text = ""
            areaAdapter.lastSelectedPosition = "-1"
            tvSelectArea.performClick()
            dialog.dismiss()
        })
        builder.setNeutralButton(getString(R.string.cancel), DialogInterface.OnClickListener { dialog, _ ->
            dialog.dismiss()
        })
        val alert: AlertDialog = builder.create()
        alert.show();
    }

    /**
     * Same single-choice dialog for the given areas; a pick records only the area's name and id
     * and leaves the governorate as it is.
     */
    fun showArea(arr: ArrayList<Area>) {
        val fruitsList = ArrayList<String>()
        val tvSelectAreas = tvSelectArea.text.toString()
        //Create sequence of items
        var selectedPosition = -1
        for (i in arr.indices) {
            val area = arr[i]
            if (AppConstants.isEnglishLang) fruitsList.add("${area.areaname}")
            else fruitsList.add("${area.areanameAr}")
            if (tvSelectAreas == area.areaname || tvSelectAreas == area.areanameAr) {
                selectedPosition = i
            }
        }
        //Convert to array
        val fruits = fruitsList.toTypedArray<CharSequence>();
        val builder = AlertDialog.Builder(this, R.style.CustomDialogTheme)
        builder.setTitle(getString(R.string.select_area))
        builder.setSingleChoiceItems(fruits, selectedPosition, DialogInterface.OnClickListener { dialog, which ->
            tvSelectArea.text = fruitsList[which]
            areaAdapter.lastSelectedPosition = "${arr[which].id}"
            dialog.dismiss()
        })
        builder.setNeutralButton(getString(R.string.cancel), DialogInterface.OnClickListener { dialog, _ ->
            dialog.dismiss()
        })
        val alert: AlertDialog = builder.create()
        alert.show();
    }

    /**
     * Downloads the governorates with their areas, plus the saved addresses, and replaces the
     * three local tables with them. Without a network nothing is requested and the lists stay as
     * they are. Retrofit delivers the reply on the main thread, so the adapter can be refreshed
     * directly.
     */
    fun getGovernoratesList() {
        if (isNetworkAvailable()) {
            // Carries the API token, device type, device id, the stored user id (empty when there
            // is none), two fixed values and the selected language.
            val reqModel = GovernorateRequestModel(
                AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN,
                AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE,
                getSecureId(applicationContext),
                SharedPreferenceUtil.getPreference(applicationContext, SharedPreferenceUtil.userId, ""),
                107,
                "6.2",
                AppConstants.selectedLanguage
            )
            val governorateRequest: GovernorateRequest = GovernorateRequest(
                reqModel,
                AppConstants.get_governorates_v5
            )
            val restClient: RestClient = ToffahaApplication.restClient!!

            // The endpoint URL is passed with each call rather than taken from the client.
            val call: Call<GovernorateModel> = restClient.getRestServices()
                .getGovernorate(
                    governorateRequest,
                    "https://store.example/admin/rest/server/"
                )

            call.enqueue(object : Callback<GovernorateModel> {
                override fun onResponse(
                    call: Call<GovernorateModel>,
                    response: retrofit2.Response<GovernorateModel>
                ) {

                    // A reply without a body, such as an HTTP error, is ignored without any
                    // message.
                    val modelResponse: GovernorateModel? = response.body()
                    if (modelResponse == null) return

                    try {
                        if (isValidResponse(applicationContext, modelResponse, false)) {
                            val sqlGovernorateModel = GovernorateTable(this@SignupAddAddressActivity)
                            val savedAddressTable =
                                SavedAddressTable(this@SignupAddAddressActivity)
                            val areaTable = AreaTable(this@SignupAddAddressActivity)
                            // Only status "0" touches the tables; any other status leaves the
                            // existing rows in place.
                            if (modelResponse.status!!.equals("0", true)) {
                                val sqlGovernorateCount =
                                    sqlGovernorateModel.selectData().size
                                val sqlAreaCount = areaTable.selectData().size
                                val sqlSavedAddressCount =
                                    savedAddressTable.selectData().size

                                // Cleared first so the inserted rows replace the old ones rather
                                // than adding to them.
                                if (sqlGovernorateCount > 0) sqlGovernorateModel.deleteAll();
                                if (sqlAreaCount > 0) areaTable.deleteAll();
                                if (sqlSavedAddressCount > 0) savedAddressTable.deleteAll();

                                // for saved address list
                                val savedAddresses = modelResponse.savedAddresses!!
                                for (temp in savedAddresses.indices) {
                                    savedAddressTable.insert(modelResponse.savedAddresses!!.get(temp)!!)
                                }

                                // Sql insert
                                val lengthGovernorates: Int = modelResponse.data!!.size
                                // Each data entry carries one governorate and its areas, and each
                                // goes into its own table.
                                for (i in 0 until lengthGovernorates) {

                                    val table_Governorate = modelResponse.data!!.get(i)
                                        .governorate!!
                                    sqlGovernorateModel.insert(
                                        table_Governorate
                                    )
                                    val lengthArea: Int = modelResponse.data!!.get(i)
                                        .area!!.size
                                    for (k in 0 until lengthArea) {
                                        val table_area =
                                            modelResponse.data!!.get(i).area!!.get(k)
                                        areaTable.insert(table_area)
                                    }
                                }

                                // The list the adapter was built from is refilled with the newly
                                // inserted rows.
                                governorates.clear()
                                governorates.addAll(sqlGovernorateModel.selectData())
                                governorates.sortBy { it.name }
                                // areas is set back to every area, not only the selected
                                // governorate's, until setAreaList narrows it again.
                                areas = areaTable.selectData()
                                governorateAdapter.notifyDataSetChanged()
                                setListViewHeightBasedOnChildren(lvSelection)
                            }
                        }

                    } catch (e: Exception) {
                        // Any parse or database error is only printed; the form keeps the lists it
                        // had.
                        e.printStackTrace()
                    }

                }

                override fun onFailure(call: Call<GovernorateModel>?, t: Throwable) {

                    // A transport failure shows its message as a toast, or the text "null" when
                    // the throwable has no message.
                    showToast(t.message + "");
                }
            })
        }
    }

    /**
     * Sets the list's height to the sum of its rows' measured heights plus the dividers, so the
     * whole list shows without scrolling inside its parent. Example: three rows of 48 px with a 2
     * px divider give 144 + 2 × 2 = 148 px. With no adapter it returns without changing anything.
     */
    private fun setListViewHeightBasedOnChildren(listView: ListView) {
        val listAdapter: ListAdapter? = listView.adapter ?: // pre-condition
            return

        var totalHeight = 0
        val desiredWidth = View.MeasureSpec.makeMeasureSpec(
            listView.width,
            View.MeasureSpec.UNSPECIFIED
        )
        var view: View? = null
        for (i in 0 until listAdapter!!.count) {
            // The previous row view is passed back as the convert view, so the adapter may reuse
            // one view to measure every row.
            view = listAdapter.getView(i, view, listView)
            // Only the first view gets explicit layout params; a reused view keeps them for the
            // rows after it.
            if (i == 0) view!!.layoutParams = ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
            view!!.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED)
            totalHeight += view.measuredHeight
        }

        val params: ViewGroup.LayoutParams = listView.layoutParams
        params.height = totalHeight + (listView.dividerHeight * (listAdapter.count - 1))
        listView.layoutParams = params
        listView.requestLayout()
    }
}
