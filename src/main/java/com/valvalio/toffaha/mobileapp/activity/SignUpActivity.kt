/*
 * Collects a new user's registration details and hands them, as intent extras, to
 * SignupAddAddressActivity. On create, the form is filled from stored preferences and intent
 * extras. Required-field labels are built as HTML, and a server call may hide the mobile section.
 * Every resume rebuilds the saved-address list from AddressTable, and each row opens the address
 * screen for editing. Submission checks the fields in a fixed order and stops at the first failure
 * with a toast. Date of birth comes from a managed date dialog, whose choice is kept in the
 * day/month/year fields and the shared calendar.
 */
package com.valvalio.toffaha.mobileapp.activity

import android.app.DatePickerDialog
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Html
import android.text.InputType
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.valvalio.toffaha.mobileapp.BaseActivity
import com.valvalio.toffaha.mobileapp.R
import com.valvalio.toffaha.mobileapp.app.ToffahaApplication
import com.valvalio.toffaha.mobileapp.custom.EditTextPlus
import com.valvalio.toffaha.mobileapp.custom.TextViewPlus
import com.valvalio.toffaha.mobileapp.database.AddressTable
import com.valvalio.toffaha.mobileapp.googleanalytics.TrackerName
import com.valvalio.toffaha.mobileapp.model.CommonResponseModel
import com.valvalio.toffaha.mobileapp.model.aboutus.AboutUsNewRequest
import com.valvalio.toffaha.mobileapp.model.aboutus.AboutUsNewRequestModel
import com.valvalio.toffaha.mobileapp.model.login.CustomerAddress
import com.valvalio.toffaha.mobileapp.model.otp.OTPVerifiedFlagResponseModel
import com.valvalio.toffaha.mobileapp.util.AppCommonUtil
import com.valvalio.toffaha.mobileapp.util.AppConstants
import com.valvalio.toffaha.mobileapp.util.SharedPreferenceUtil

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import kotlinx.android.synthetic.main.activity_sign_up.*

import org.json.JSONArray

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SignUpActivity : BaseActivity(), View.OnClickListener {

    /**
     * Seeded with today's date in init and overwritten by datePickerListener; month is zero-based,
     * as Calendar.MONTH returns it.
     */
    private var day: Int = 0
    private var month: Int = 0
    private var year: Int = 0
    /**
     * Stays null until init runs; datePickerListener dereferences it with !!, so it relies on init
     * having run first.
     */
    private var calendar: Calendar? = null
    /**
     * Male and female each keep their own flag; the click handlers in init keep at most one of
     * them true.
     */
    private var isGenderMaleSelect = false
    private var isGenderFemaleSelect = false
    /**
     * Sent as the "gender" extra on submit; init sets it to GENDER_OTHER before any tap.
     */
    private var getGenderValue = ""

    /**
     * Locale.US keeps the formatted digits the same whatever the device locale is; the output is
     * then turned into dd/MM/yyyy by replacing dashes.
     */
    private val enFormate = SimpleDateFormat("dd-MM-yyyy", Locale.US)


    private var jsonArrayAddress: JSONArray? = null
    private var customerAddresses: ArrayList<CustomerAddress>? = null

    /**
     * Holds "0" or "1" as a string, flipped together with isCheckedSubs by the subscription row's
     * click handler.
     */
    private var getCbSubscription = ""
    /**
     * Read from the "user_type" preference, defaulting to "1"; "2" hides the password block, and
     * setSubmit requires a password only for "1".
     */
    private var user_type_register = ""
    private var isCheckedSubs = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_up)
        // init runs before the extras are read, so a mobile number passed in the intent replaces
        // the one init copied from preferences.
        init()
        getMobileVerifiedFlags()

        val extras = intent.extras
        if (extras != null) {
            val mobile = extras.getString("mobile")
            val email = extras.getString("email")
            val fname = extras.getString("fname")
            val lname = extras.getString("lname")

            // An email extra prefills and locks email, first and last name: each is disabled and
            // set to TYPE_NULL, so no keyboard opens for it.
            if (email != null && email.isNotEmpty()) {
                etUserEmail.setText(email)
                etUserFirstName.setText(fname)
                etUserLastName.setText(lname)
                etUserEmail.isEnabled = false
                etUserEmail.inputType = InputType.TYPE_NULL
                etUserFirstName.isEnabled = false
                etUserFirstName.inputType = InputType.TYPE_NULL
                etUserLastName.isEnabled = false
                etUserLastName.inputType = InputType.TYPE_NULL
            }
            // A mobile extra locks the field with the passed number, overriding the stored
            // phoneNumber that init wrote.
            if (mobile != null && mobile.isNotEmpty()) {
                findViewById<EditTextPlus>(R.id.etMobile).isEnabled = false
                findViewById<EditTextPlus>(R.id.etMobile).setText(mobile)
            }


        }

    }

    /**
     * Sets up the screen: labels, date defaults, user-type handling, click listeners and the
     * subscription and gender toggles. onCreate calls it once, before the extras are applied.
     */
    private fun init() {

        ToffahaApplication.getMInstance()!!.setTrackScreenView(
            this,
            TrackerName.TrackerScreenView.registerActivity
        )

        tvScreenTitle.text = getString(R.string.register)
        // The user type decides both the password layout's visibility here and the password rule
        // in setSubmit.
        user_type_register =
            SharedPreferenceUtil.getPreference(getMActivity()!!, "user_type", "1")

        // Defaults to an empty string, so the mobile field starts empty when no number was stored.
        val mobileNumber =
            SharedPreferenceUtil.getPreference(getMActivity()!!, "phoneNumber", "")
        setLog("mobileNumber::$mobileNumber")

        etMobile.setText(mobileNumber)


        // In English the star marker is placed before the label text; in the other branch it is
        // appended after it.
        if (AppConstants.isEnglishLang) {

            val strGoMethod = "<font color=" + ContextCompat.getColor(
                this,
                R.color.color_red
            ) + ">" + star + getString(R.string.first_name)

            tvtUserFirstNameTitle.setText(
                Html.fromHtml(strGoMethod),
                TextView.BufferType.SPANNABLE
            )

            val strGoMethod1 =
                "</font><font color='red'>*</font><font color=" + ContextCompat.getColor(
                    this,
                    R.color.color_red
                ) + ">" + star + getString(R.string.last_name)

            tvUserLastNameTitle.setText(
                Html.fromHtml(strGoMethod1),
                TextView.BufferType.SPANNABLE
            )

            val strGoMethod2 = "<font color=" + ContextCompat.getColor(
                this,
                R.color.color_red
            ) + ">" + star + getString(R.string.email_title_only)

            tvUserEmail_lbl.setText(
                Html.fromHtml(strGoMethod2),
                TextView.BufferType.SPANNABLE
            )

            val strGoMethod3 = "<font color=" + ContextCompat.getColor(
                this,
                R.color.color_red
            ) + ">" + star + getString(R.string.date_of_birth)

            tvBirthdateTitle.setText(
                Html.fromHtml(strGoMethod3),
                TextView.BufferType.SPANNABLE
            )

            val strGoMethod4 = "</font><font color='red'>*</font><font color=" + ContextCompat.getColor(
                this,
                R.color.color_red
            ) + ">" + star + getString(R.string.password)

            tvPasswordTitle.setText(
                Html.fromHtml(strGoMethod4),
                TextView.BufferType.SPANNABLE
            )

            val strGoMethod5 = "</font><font color='red'>*</font><font color=" + ContextCompat.getColor(
                this,
                R.color.color_red
            ) + ">" + star + getString(R.string.contact_star)

            tvMobileTitle.setText(
                Html.fromHtml(strGoMethod5),
                TextView.BufferType.SPANNABLE
            )


            val strGoMethod6 = ContextCompat.getColor(this, R.color.edittext_text)

            val strMobiNo_Title1 = getString(R.string.register_note1)

            val strMobiNo_Title2 = ContextCompat.getColor(
                this,
                R.color.colorPrimary
            )

            val strMobiNo_Title3 = ContextCompat.getColor(this, R.color.edittext_text)

            val strMobiNo_Title4 = getString(R.string.register_note2)

        } else {

            val strGoMethod = "<font color=" + ContextCompat.getColor(
                this,
                R.color.colorPrimary
            ) + ">" + getString(R.string.first_name) + star

            tvtUserFirstNameTitle.setText(
                Html.fromHtml(strGoMethod),
                TextView.BufferType.SPANNABLE
            )

            val strGoMethod1 = "<font color=" + ContextCompat.getColor(
                this,
                R.color.color_red
            ) + ">" + getString(R.string.last_name) + star

            tvUserLastNameTitle.setText(
                Html.fromHtml(strGoMethod1),
                TextView.BufferType.SPANNABLE
            )

            val strGoMethod2 = "<font color=" + ContextCompat.getColor(
                this,
                R.color.color_red
            ) + ">" + getString(R.string.email_title_only)

            tvUserEmail_lbl.setText(
                Html.fromHtml(strGoMethod2),
                TextView.BufferType.SPANNABLE
            )

            val strGoMethod3 = "<font color=" + ContextCompat.getColor(
                this,
                R.color.color_red
            ) + ">" + getString(R.string.date_of_birth)

            tvBirthdateTitle.setText(
                Html.fromHtml(strGoMethod3),
                TextView.BufferType.SPANNABLE
            )

            val strGoMethod4 = "<font color=" + ContextCompat.getColor(
                this,
                R.color.color_red
            ) + ">" + getString(R.string.password) + star

            tvPasswordTitle.setText(
                Html.fromHtml(strGoMethod4),
                TextView.BufferType.SPANNABLE
            )

            val strGoMethod5 = "<font color=" + ContextCompat.getColor(
                this,
                R.color.color_red
            ) + ">" + getString(R.string.mobile_number) + star

            tvMobileTitle.setText(
                Html.fromHtml(strGoMethod5),
                TextView.BufferType.SPANNABLE
            )

            val strGoMethod6 = ContextCompat.getColor(this, R.color.edittext_text)

            val strMobiNo_Title1 = getString(R.string.register_note1)

            val strMobiNo_Title2 = ContextCompat.getColor(
                this,
                R.color.colorPrimary
            )

            val strMobiNo_Title3 = ContextCompat.getColor(this, R.color.edittext_text)

            val strMobiNo_Title4 = getString(R.string.register_note2)

        }


        // Today's date becomes the picker's starting point until the user picks one.
        calendar = Calendar.getInstance()
        year = calendar!!.get(Calendar.YEAR)
        month = calendar!!.get(Calendar.MONTH)
        day = calendar!!.get(Calendar.DAY_OF_MONTH)

        // Only the exact value "2" (any case) hides the password section; every other value leaves
        // it shown.
        if (user_type_register.equals("2", ignoreCase = true)) {
            llPasswordLayout.visibility = View.GONE
        }


        // These four views route to this activity's onClick, which dispatches on view id.
        imgClose.setOnClickListener(this)
        tvAddInforMore.setOnClickListener(this)
        tvSubmit.setOnClickListener(this)
        tvDob.setOnClickListener(this)


        //******Check box subscription event*******//
        val rlCheckBoxLayout = findViewById<View>(R.id.rlCheckBoxLayout) as RelativeLayout
        // The subscription row starts hidden, with isCheckedSubs false and getCbSubscription "1".
        rlCheckBoxLayout.visibility = View.GONE
        isCheckedSubs = false
        getCbSubscription = "1"
        val ivSubs = findViewById<View>(R.id.ivSubs) as ImageView
        ivSubs.setImageResource(R.drawable.ic_radio_unselect_white)

        // Each tap swaps between two states. In one, getCbSubscription is "0", isCheckedSubs is
        // true and the icon is unselected. In the other, getCbSubscription is "1", isCheckedSubs
        // is false and the icon is selected. From the initial state, the first tap gives "0".
        rlCheckBoxLayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (!isCheckedSubs) {
                    getCbSubscription = "0"
                    isCheckedSubs = true
                    ivSubs.setImageResource(R.drawable.ic_radio_unselect_white)
                } else {
                    getCbSubscription = "1"
                    isCheckedSubs = false
                    ivSubs.setImageResource(R.drawable.ic_radio_select)
                }
            }
        })
        //*********Gender Selected**********//

        getGenderValue = AppConstants.GENDER_OTHER
        // Male and female each keep their own flag, and picking one clears the other's flag, so
        // only a tap on the lit option clears the gender to GENDER_OTHER.
        llMaleRadio.setOnClickListener {
            if (isGenderMaleSelect) {
                isGenderMaleSelect = false
                getGenderValue = AppConstants.GENDER_OTHER
                ivMale.setImageResource(R.drawable.ic_radio_unselect_white)
            } else {
                isGenderMaleSelect = true
                isGenderFemaleSelect = false
                getGenderValue = AppConstants.GENDER_MALE
                ivMale.setImageResource(R.drawable.ic_radio_select)
                // Both icons are set on every selection, so only the chosen option shows the
                // selected image.
                ivFemale.setImageResource(R.drawable.ic_radio_unselect_white)
            }
        }

        llFemaleRadio.setOnClickListener {
            if (isGenderFemaleSelect) {
                isGenderFemaleSelect = false
                getGenderValue = AppConstants.GENDER_OTHER
                ivFemale.setImageResource(R.drawable.ic_radio_unselect_white)
            } else {
                isGenderFemaleSelect = true
                isGenderMaleSelect = false
                getGenderValue = AppConstants.GENDER_FEMALE
                ivMale.setImageResource(R.drawable.ic_radio_unselect_white)
                ivFemale.setImageResource(R.drawable.ic_radio_select)
            }
        }


    }

    /**
     * Holds the server's register flag as a string; it is empty until the response arrives and may
     * become null if the server omits it.
     */
    var isRegisterMobileVerified: String? = ""
    /**
     * Asks the server which flows need mobile verification, and hides the mobile section when
     * registration doesn't. Nothing is sent without a network connection, and the section then
     * stays visible. The progress dialog shown here is dismissed in both callbacks.
     */
    fun getMobileVerifiedFlags() {

        if (BaseActivity.isNetworkAvailable()) {
            BaseActivity.showDialog()
            // The request carries the API token, the device type and this device's secure id,
            // wrapped with the action name get_mobile_verified_flags.
            val request_param = AboutUsNewRequestModel(
                AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN,
                AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE, getSecureId(getMActivity()!!)
            )

            val request = AboutUsNewRequest(
                request_param,
                AppConstants.get_mobile_verified_flags
            )

            val restClient = ToffahaApplication.getRestClient()
            // The endpoint base is passed with each call rather than coming from the client's
            // configuration.
            val getaboutus = restClient!!.restServices.getMobileVerifiedFlags(
                request,
                "https://shop.example/admin/rest/server/"
            )

            // enqueue runs the call off the main thread; Retrofit on Android delivers these
            // callbacks on the main thread, so they can touch views directly.
            getaboutus.enqueue(object : Callback<OTPVerifiedFlagResponseModel> {

                override fun onResponse(
                    call: Call<OTPVerifiedFlagResponseModel>,
                    response: Response<OTPVerifiedFlagResponseModel>
                ) {

                    // Dismissing before the null check ensures an empty body still clears the
                    // progress dialog.
                    BaseActivity.dismissDialog()
                    // A missing body, for example on a non-success HTTP status, ends the callback
                    // silently and leaves the form unchanged.
                    val responseModel = response.body() ?: return

                    try {
                        // The cast to CommonResponseModel is inside the try, so a mismatch is
                        // caught below rather than crashing the screen.
                        if (isValidResponse(
                                getMActivity()!!,
                                responseModel as CommonResponseModel,
                                true
                            )
                        ) {

                            val responseDataModulesList =
                                responseModel.data

                            isRegisterMobileVerified =
                                responseDataModulesList.isRegisterMobileVerified
                            responseDataModulesList.isForgotMobileVerified
                            responseDataModulesList.isProfileMobileVerified
                            responseDataModulesList.isMobileVerified

                            // Kotlin's equals on a nullable String returns false for null, so a
                            // missing flag keeps the mobile section visible.
                            if (isRegisterMobileVerified.equals("1")) {
                                linMobile.visibility = View.GONE
                            }

                        }
                    } catch (e: Exception) {
                        // Any exception while reading the data is only printed, leaving the mobile
                        // section as it was.
                        e.printStackTrace()
                    }

                }

                // A network failure only clears the dialog; no message is shown and the mobile
                // section stays visible.
                override fun onFailure(call: Call<OTPVerifiedFlagResponseModel>, t: Throwable) {
                    BaseActivity.dismissDialog()
                }
            })


        }


    }

    /**
     * Runs on every return to this screen, including coming back from SignupAddAddressActivity, so
     * added or edited addresses appear. runOnUiThread runs the block immediately when it is
     * already on the main thread.
     */
    override fun onResume() {
        super.onResume()
        getMActivity()!!.runOnUiThread(object : Runnable {
            override fun run() {

                val addressTable = AddressTable(this@SignUpActivity)
                val jsonArAddressDetails = addressTable.selectData()

                // Both branches set the same label; the empty case only differs in that the
                // container isn't touched.
                if (jsonArAddressDetails.size == 0) {
                    tvAddInforMore.text = if (AppConstants.isEnglishLang) getString(R.string.add_new) else getString(
                            R.string.add_new
                    )
                } else {
                    // Clearing the container before re-adding keeps repeated resumes from stacking
                    // duplicate rows.
                    tvAddInforMore.text = if (AppConstants.isEnglishLang) getString(R.string.add_new) else getString(
                            R.string.add_new
                    )

                    //set layout add more data
                    linAddInforMoreView.removeAllViews()
                    if (jsonArAddressDetails.size > 0) {
                        for (customerAddress in jsonArAddressDetails) {
                            setAddressMoreJSON(customerAddress)
                        }
                    }
                }
            }
        })
    }

    /**
     * Handles the views registered in init; ids not listed here are ignored.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.tvSubmit -> setSubmit()
            // Starts the address screen in add mode: isAddAddress true and an empty addressId.
            // This is unlike the edit path in setAddressMoreJSON, which sends false and the row's
            // id.
            R.id.tvAddInforMore -> {
                val moveAddress =
                    Intent(getMActivity()!!, SignupAddAddressActivity::class.java)
                try {
                    moveAddress.putExtra("isAddAddress", true)
                    moveAddress.putExtra("addressId", "")
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                startActivity(moveAddress)
                BaseActivity.setActivityCalled()
            }

            R.id.imgClose -> setActivityFinished()

            R.id.tvDob -> setDatePickerDialog()
        }

    }

    /**
     * Uses the managed dialog mechanism, which calls onCreateDialog with DATE_PICKER_ID; after the
     * first time, Android reuses the same dialog instance.
     */
    private fun setDatePickerDialog() {
        hideKeyBoard()
        showDialog(DATE_PICKER_ID)
    }


    /**
     * Validates the form and, when every check passes, forwards the values to
     * SignupAddAddressActivity. The checks run in this order: first name, last name, email format,
     * password (user type "1" only), mobile present, mobile valid. Each failure shows a toast,
     * focuses that field and stops.
     */
    private fun setSubmit() {
        customerAddresses = ArrayList()
        val database = AddressTable(
            this@SignUpActivity
        )

        //check Email
        var valid = true
        // Email is optional. An empty field leaves valid true, and only a non-empty value, trimmed
        // of leading and trailing spaces and control characters, must match EMAIL_ADDRESS_PATTERN.
        if (AppCommonUtil.isValidEdittext(etUserEmail)) {

            val pattern = AppConstants.EMAIL_ADDRESS_PATTERN
            val s = etUserEmail.text.toString()
            val emailFlag = pattern.matcher(s.trim { it <= ' ' })
            valid = emailFlag.matches()
        }

        if (!AppCommonUtil.isValidEdittext(etUserFirstName)) {
            val msgString = getString(R.string.enter_first_name)
            showToast(msgString)
            etUserFirstName.requestFocus()
        } else if (!AppCommonUtil.isValidEdittext(etUserLastName)) {
            val msgString = getString(R.string.enter_last_name)
            showToast(msgString)
            etUserLastName.requestFocus()
        } else if (!valid) {
            val msgString = getString(R.string.alert_invalidemailformat)
            showToast(msgString)
            etUserEmail.requestFocus()
        } else if (!AppCommonUtil.isValidEdittext(etPassword) && user_type_register.equals("1", ignoreCase = true)
        ) {
            val msgString = getString(R.string.enter_password)
            showToast(msgString)
            etPassword.requestFocus()
        } else if (!AppCommonUtil.isValidEdittext(etMobile)) {
            val msgString = getString(R.string.enter_mobile_number)
            showToast(msgString)
            etMobile.requestFocus()
        } else if (!AppCommonUtil.isValidMobile(etMobile.text.toString())) {
            val msgString = getString(R.string.plz_valid_mobile)
            showToast(msgString)
            etMobile.requestFocus()
        } else {
            hideKeyBoard()
            val moveAddress = Intent(
                getMActivity()!!,
                SignupAddAddressActivity::class.java
            )
            // isFromRegister tells the address screen these extras describe a new account. The
            // password goes along even when hidden, and dob is whatever tvDob shows, which is
            // dd/MM/yyyy once a date is picked.
            moveAddress.putExtra("isFromRegister", true)
            moveAddress.putExtra("fname", getEditTextValue(etUserFirstName))
            moveAddress.putExtra("lname", getEditTextValue(etUserLastName))
            moveAddress.putExtra("mobile", getEditTextValue(etMobile))
            moveAddress.putExtra("email", getEditTextValue(etUserEmail))
            moveAddress.putExtra("password", getEditTextValue(etPassword))
            moveAddress.putExtra("gender", getGenderValue)
            moveAddress.putExtra("dob", tvDob.text.toString())
            startActivity(moveAddress)
            BaseActivity.setActivityCalled()

        }
    }

    /**
     * Builds the date dialog only for DATE_PICKER_ID and returns null for any other id. It starts
     * at the stored year, month and day.
     */
    override fun onCreateDialog(id: Int): Dialog? {
        if (id == DATE_PICKER_ID) {
            // Open the datepicker dialog
            val dateDialog =
                DatePickerDialog(this, R.style.CustomDialogTheme, datePickerListener,
                    year, month, day)

            val dp = dateDialog.datePicker
            // Capping at the current time blocks birth dates in the future.
            dp.maxDate = System.currentTimeMillis()


            return dateDialog
        } else {
            return null
        }
    }

    /**
     * Inflates one address row and appends it to linAddInforMoreView, with the text built from the
     * address fields. For area A, block 5, street 12, houseType "1" and building 7, the text reads
     * "A, <block> 5, <st> 12, <house> 7" in grey. Here <block>, <st> and <house> are the resource
     * labels.
     */
    private fun setAddressMoreJSON(customerAddressList: CustomerAddress) {
        try {
            val Item = getMActivity()!!.layoutInflater.inflate(R.layout.item_address, null)

            val tvAddressList = Item.findViewById<View>(R.id.tvAddressList) as TextViewPlus
            val txt_Item_Address_Title = Item.findViewById<View>(R.id.txt_Item_Address_Title) as TextView
            val llEditAddress = Item.findViewById<View>(R.id.llEditAddress) as LinearLayout


            var strGoMethod: String
            var customer_address: String?

            customer_address = if (AppConstants.isEnglishLang) {
                customerAddressList.areaName
            } else {
                customerAddressList.areaNameAr
            }

            strGoMethod =
                    (if (AppConstants.isEnglishLang) customer_address else customer_address
                            ) + ", " + (if (AppConstants.isEnglishLang) getString(R.string.block) else getString(
                            R.string.block
                    )
                            ) + " " + customerAddressList.block + ", " + (if (AppConstants.isEnglishLang) getString(
                            R.string.st
                    ) else getString(
                            R.string.st
                    )
                            ) + " " + customerAddressList.street

            // Only houseType "1" uses the house label; any other value, including null, which
            // TextUtils.equals accepts, uses the building label.
            if (TextUtils.equals(customerAddressList.houseType, "1")) {
                strGoMethod =
                    strGoMethod + ", " + (if (AppConstants.isEnglishLang) getString(R.string.house) else getString(
                            R.string.house
                    )
                            ) + " " + customerAddressList.building

            } else {
                strGoMethod =
                    strGoMethod + ", " + (if (AppConstants.isEnglishLang) getString(R.string.building) else getString(
                            R.string.building
                    )
                            ) + " " + customerAddressList.building

            }

            // The whole line is wrapped in a grey font tag and later parsed by Html.fromHtml.
            strGoMethod = "<font color=" + ContextCompat.getColor(
                    this,
                    R.color.navigation_grey
            ) + ">" + strGoMethod + "</font>"

            //Address title name
            val addressName = customerAddressList.addressName
            // The title shows only when the name has non-whitespace text; otherwise INVISIBLE
            // hides it but keeps its space in the row.
            if (!TextUtils.isEmpty(addressName) && addressName != null && addressName.trim().length != 0) {
                txt_Item_Address_Title.visibility = View.VISIBLE
                txt_Item_Address_Title.text = customerAddressList.addressName + ":"
            } else {
                txt_Item_Address_Title.visibility = View.INVISIBLE

            }

            tvAddressList.setText(
                    Html.fromHtml(strGoMethod), TextView.BufferType.SPANNABLE)

            // Opens the address screen in edit mode for this row, passing isAddAddress false and
            // the address id.
            llEditAddress.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    setLog("Edit address call")
                    val moveAddress = Intent(
                            getMActivity()!!,
                            SignupAddAddressActivity::class.java
                    )
                    try {
                        moveAddress.putExtra("isAddAddress", false)
                        moveAddress.putExtra("addressId", customerAddressList.id)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    startActivity(moveAddress)

                }
            })


            // The item was inflated with a null parent, so it is attached here without the layout
            // params a parent would have supplied.
            val linearLayout = findViewById<LinearLayout>(R.id.linAddInforMoreView)
            linearLayout!!.addView(Item)
        } catch (e: Exception) {
            setLog("Error in custom view")
            e.printStackTrace()
        }
    }

    /**
     * Picks the English or Arabic message and button label by AppConstants.isEnglishLang, then
     * shows them through showAlertMessage with the same result code.
     */
    private fun showAlert(
            p_msg_en: String,
            p_msg_ar: String,
            p_btn_en: String,
            p_btn_ar: String,
            p_resCode: Int
    ) {
        if (AppConstants.isEnglishLang) {
            showAlertMessage(
                    p_msg_en,
                    p_resCode,
                    p_btn_en
            )
        } else {
            showAlertMessage(
                    p_msg_ar,
                    p_resCode,
                    p_btn_ar
            )
        }
    }


    /**
     * Shows a one-button alert that dismisses on its button, on back or on a touch outside. The
     * window is centered at full width with a transparent background, so only the layout's own
     * background is drawn.
     */
    fun showAlertMessage(
        p_message: String,
        p_actionChoice: Int,
        p_actionButton1_lbl: String
    ) {

        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.layout_dialog_alert)
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        val window = dialog.window
        window!!.attributes.windowAnimations = R.style.AnimationOutIn
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // Copies the current window attributes, overrides only width and height, then assigns them
        // back so the other attributes are kept.
        val layoutParams = WindowManager.LayoutParams()
        layoutParams.copyFrom(dialog.window!!.attributes)
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        window.setGravity(Gravity.CENTER)
        window.attributes = layoutParams

        val tvAlertMessage = dialog.findViewById<View>(R.id.tvAlertMessage_AlertDialog) as TextView
        val tvAction1 = dialog.findViewById<View>(R.id.tvAction1_AlertDialog) as TextView
        val tvAction2 = dialog.findViewById<View>(R.id.tvAction2_AlertDialog) as TextView

        tvAlertMessage.text = p_message
        tvAction1.text = p_actionButton1_lbl
        // The second button is hidden, so only tvAction1 is usable even though both dismiss the
        // dialog.
        tvAction2.visibility = View.GONE

        tvAction1.setOnClickListener {
            dialog.dismiss()
        }

        tvAction2.setOnClickListener {
            dialog.dismiss()
        }

        dialog.show()
    }

    private fun setChooseArea() {
    }


    /**
     * Stores the picked date and shows it in tvDob. For 5 March 1990 the listener gets 1990, 2, 5
     * (month zero-based), which formats to "05-03-1990" and displays as "05/03/1990".
     */
    private val datePickerListener = DatePickerDialog.OnDateSetListener { view, selectedYear, selectedMonth, selectedDay ->

        year = selectedYear
        month = selectedMonth
        day = selectedDay

        calendar!!.set(Calendar.YEAR, year)
        calendar!!.set(Calendar.MONTH, month)
        calendar!!.set(Calendar.DAY_OF_MONTH, day)

        // Show selected date
        val calanderDate = enFormate.format(calendar!!.time)
        tvDob!!.setText(calanderDate.replace('-', '/'))
    }

    private var mobileNumber = ""
    internal var mMessage_En = ""
    internal var mMessage_Ar = ""
    /**
     * Marks required fields in the labels built by init. Property initializers run at
     * construction, before onCreate, so it is set by the time init reads it.
     */
    var star = "*"


    companion object {
        /**
         * Shared by setDatePickerDialog and onCreateDialog; any value works as long as both use
         * the same one.
         */
        private val DATE_PICKER_ID = 1111
    }

}
