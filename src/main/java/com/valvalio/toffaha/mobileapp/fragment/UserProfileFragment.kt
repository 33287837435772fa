/*
 * Shows and edits the signed-in customer's profile (names, e-mail, mobile, gender, birth date,
 * subscription) and lists the addresses stored in the local AddressTable as cards. On view
 * creation, init fills the form either from the LoginData saved in shared preferences, when the
 * arguments contain "isApiCall", or from the server through getUserDetails, and it also asks the
 * server for the mobile verification flags. All taps go through onClick, which flips gender and
 * subscription state held in fields; setSubmit later reads that state. setSubmit validates the
 * form, turns every local address row into JSON, posts the update, then saves the returned
 * LoginData and rebuilds the local address table from the server's list. onResume redraws the
 * address cards and, depending on shared AppConstants flags, refetches the details or resubmits.
 */
package com.valvalio.toffaha.mobileapp.fragment

import android.app.DatePickerDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.DatePicker
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.valvalio.toffaha.mobileapp.BaseActivity
import com.valvalio.toffaha.mobileapp.R
import com.valvalio.toffaha.mobileapp.activity.ChangePasswordActivity
import com.valvalio.toffaha.mobileapp.activity.DashboardActivity
import com.valvalio.toffaha.mobileapp.activity.SignupAddAddressActivity
import com.valvalio.toffaha.mobileapp.activity.OTPActivity
import com.valvalio.toffaha.mobileapp.activity.OTPVerificationActivity
import com.valvalio.toffaha.mobileapp.app.ToffahaApplication
import com.valvalio.toffaha.mobileapp.custom.EditTextPlus
import com.valvalio.toffaha.mobileapp.custom.TextViewPlus
import com.valvalio.toffaha.mobileapp.database.AddressTable
import com.valvalio.toffaha.mobileapp.googleanalytics.TrackerName
import com.valvalio.toffaha.mobileapp.model.CommonResponseModel
import com.valvalio.toffaha.mobileapp.model.aboutus.AboutUsNewRequest
import com.valvalio.toffaha.mobileapp.model.aboutus.AboutUsNewRequestModel
import com.valvalio.toffaha.mobileapp.model.customer.CustomerDetailsRequest
import com.valvalio.toffaha.mobileapp.model.customer.CustomerDetailsRequestModel
import com.valvalio.toffaha.mobileapp.model.login.Businessrule
import com.valvalio.toffaha.mobileapp.model.login.Customer
import com.valvalio.toffaha.mobileapp.model.login.CustomerAddress
import com.valvalio.toffaha.mobileapp.model.login.LoginData
import com.valvalio.toffaha.mobileapp.model.login.LoginResponse
import com.valvalio.toffaha.mobileapp.model.otp.OTPRequestModel
import com.valvalio.toffaha.mobileapp.model.otp.OTPRequestModelData
import com.valvalio.toffaha.mobileapp.model.otp.OTPResponseModel
import com.valvalio.toffaha.mobileapp.model.otp.OTPResponseModelData
import com.valvalio.toffaha.mobileapp.model.otp.OTPVerifiedFlagResponse
import com.valvalio.toffaha.mobileapp.model.otp.OTPVerifiedFlagResponseModel
import com.valvalio.toffaha.mobileapp.model.updateprofile.UpdateProfileRequest
import com.valvalio.toffaha.mobileapp.model.updateprofile.UpdateProfileRequestAddressItem
import com.valvalio.toffaha.mobileapp.model.updateprofile.UpdateProfileRequestPara
import com.valvalio.toffaha.mobileapp.parse.ParseUtils
import com.valvalio.toffaha.mobileapp.util.AppCommonUtil
import com.valvalio.toffaha.mobileapp.util.AppConstants
import com.valvalio.toffaha.mobileapp.util.SharedPreferenceUtil
import com.valvalio.toffaha.mobileapp.util.Utility
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.lang.reflect.Type
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * The fragment is its own click listener: init registers `this` on most form views, and onClick
 * tells them apart by view id.
 */
class UserProfileFragment : BaseFragment(), View.OnClickListener {
    companion object {
        private const val DATE_PICKER_ID = 1111
    }

    /**
     * These two flags mirror which gender radio is drawn as selected. After setGender or onClick,
     * at most one of them is true, and both false goes with getGenderValue being GENDER_OTHER.
     */
    private var isGenderMaleSelect = false
    private var isGenderFemaleSelect = false
    /**
     * year, month and day are the date the picker opens on. month is zero-based as in Calendar, so
     * March is 2. init seeds them with today, and each picker selection overwrites them, so
     * reopening the picker shows the last date chosen.
     */
    private var year = 0
    private var month = 0
    private var day = 0
    /**
     * Writes the picked date into calendar, formats it with enFormat and shows it with slashes.
     * For example, 5 March 1990 arrives as selectedMonth 2, is formatted as "05-03-1990" and is
     * displayed as "05/03/1990". setSubmit turns the slashes back into dashes before sending.
     */
    private val datePickerListener = object : DatePickerDialog.OnDateSetListener {
        override fun onDateSet(
            picker: DatePicker?,
            selectedYear: Int,
            selectedMonth: Int,
            selectedDay: Int,
        ) {
            // The chosen values are kept in the fields so that the next DatePickerDialog built in
            // onClick opens on this date rather than on today.
            year = selectedYear
            month = selectedMonth
            day = selectedDay

            // set selected date into Textview
            calendar!!.set(Calendar.YEAR, year)
            // calendar is created in init, which runs from onViewCreated, so it exists before any
            // click can open the picker; the !! relies on that order. Calendar.DATE is the same
            // field as DAY_OF_MONTH.
            calendar!!.set(Calendar.MONTH, month)
            calendar!!.set(Calendar.DATE, day)
            // view!! assumes the picker still belongs to a live fragment view; if it is detached
            // when the date is set, this throws.
            val date = enFormat.format(calendar!!.time)
            view!!.findViewById<TextViewPlus>(R.id.etUserDOB_UserProfileFragment)
                .setText(date.replace('-', '/'))
        }

    }

    /**
     * Assigned in init and then reused by datePickerListener; it is only used to turn the picked
     * year, month and day into a formatted date string.
     */
    private var calendar: Calendar? = null
    /**
     * Locale.US keeps the formatted digits in ASCII whatever the device language is, so the birth
     * date sent to the server has the same form in both English and Arabic sessions.
     */
    private val enFormat: SimpleDateFormat = SimpleDateFormat("dd-MM-yyyy", Locale.US)
    /**
     * Set in init and true only when the arguments contain the key "isApiCall", whatever its
     * value. When true, the form is filled from the stored customer without a network call; when
     * false, getUserDetails asks the server.
     */
    private var isApiCall = false
    /**
     * Gates the Update button in onClick: true submits at once through setSubmit, and false first
     * shows the confirmation dialog that leads to getOTP. It is public, so code outside this class
     * can change it.
     */
    var isVerifiedMobile = false
    /**
     * Snapshot of the stored LoginData taken in init through getUserObject. setSubmit reads the
     * customer id and, when the phone is already verified, the mobile number from it.
     */
    var login: LoginData? = null
    private val phoneNumberFinal = ""
    private val isCheckoutEditProfileAddUpdate = false
    private val ivSubs: ImageView? = null
    /**
     * isCheckedSubs and getCbSubscription always change together with opposite meaning.
     * isCheckedSubs true pairs with getCbSubscription "0" (not subscribed), and false pairs with
     * "1". getCbSubscription is the value setSubmit sends.
     */
    var isCheckedSubs = true
    /**
     * The gender string sent by setSubmit. It starts as GENDER_OTHER, is set by setGender from the
     * loaded customer, and is changed by the two radio rows in onClick.
     */
    private var getGenderValue = AppConstants.GENDER_OTHER
    var getCbSubscription = ""
    /**
     * Both verification flags are filled from the server reply in getMobileVerifiedFlags. Only
     * isProfileMobileVerified is checked in this class: "1" reveals the change-number link.
     */
    var isProfileMobileVerified: String? = ""
    var isMobileVerified: String? = ""
    /**
     * Read in init from SP_LastSelectedAddressId, with "" when nothing has been stored.
     */
    private var savedddressId: String? = null
    var star = "*"

    /**
     * Shows the shimmer placeholder while the customer details load. Any exception is caught and
     * printed, including the NullPointerException from view!! once the view is gone, so a late
     * call cannot crash the screen.
     */
    fun showShrimmer() {
        try {
            view!!.findViewById<LinearLayout>(R.id.linShrimmer).visibility = View.VISIBLE
            view!!.findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container).startShimmer()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Counterpart of showShrimmer: hides the placeholder row and stops the animation, with the
     * same catch-and-print guard.
     */
    fun dismissShrimmer() {
        try {
            view!!.findViewById<LinearLayout>(R.id.linShrimmer).visibility = View.GONE
            view!!.findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container).stopShimmer()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Marked as an EventBus subscriber for String events, delivered on the main thread; it takes
     * no action on them.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(liveFeed: String?) {
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_userprofile, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // init runs after super.onViewCreated, when getView() already returns this view; every
        // view!! call in init depends on that.
        init()
    }

    /**
     * Fetches the mobile verification flags and shows the change number option
     * when the profile mobile is verified.
     */
    fun getMobileVerifiedFlags() {
        // When there is no network, nothing happens: no dialog is shown, and both flags keep their
        // previous values (empty at first), so the change-number link stays hidden.
        if (BaseActivity.isNetworkAvailable()) {

            showDialog()

            // The request carries the api token, the device type and the device's secure id, and
            // it is wrapped with the get_mobile_verified_flags method name below.
            val model = AboutUsNewRequestModel(AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN,
                AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE,
                BaseActivity.getSecureId(requireActivity()))
            val jsonResponseClass = ToffahaApplication.restClient!!.restServices.getMobileVerifiedFlags(AboutUsNewRequest(model, AppConstants.get_mobile_verified_flags), "https://server.example/admin/rest/server/")
            jsonResponseClass.enqueue(object : Callback<OTPVerifiedFlagResponseModel> {
                override fun onResponse(call: Call<OTPVerifiedFlagResponseModel>,
                                        response: Response<OTPVerifiedFlagResponseModel>,
                ) {
                    // The progress dialog is dismissed before any other check, so it closes for
                    // every reply, including one with no body.
                    dismissDialog()
                    // A reply without a body, for example from a non-2xx HTTP status, is ignored
                    // silently and the flags stay unchanged.
                    if (response.body() == null) return
                    val commonResponse: OTPVerifiedFlagResponseModel = response.body()!!
                    try {
                        // Only a reply that BaseActivity.isValidResponse accepts updates the
                        // flags.
                        if (BaseActivity.isValidResponse(requireActivity(), commonResponse, true)) {
                            val data: OTPVerifiedFlagResponse = commonResponse.data
                            isProfileMobileVerified = data.isProfileMobileVerified
                            isMobileVerified = data.isMobileVerified

                            // This only ever shows the link; init hid it before making the
                            // request, so a value other than "1" leaves it hidden.
                            if (isProfileMobileVerified == "1") {
                                view!!.findViewById<TextViewPlus>(R.id.tvChangeNumber).visibility = View.VISIBLE
                            }
                        }
                    } catch (e: Exception) {
                        // Exceptions here, such as requireActivity throwing IllegalStateException
                        // when the fragment was detached before the reply arrived, are printed and
                        // the reply is dropped.
                        e.printStackTrace()
                    }
                }

                // On a transport failure only the dialog closes, and the flags keep their old
                // values.
                override fun onFailure(call: Call<OTPVerifiedFlagResponseModel>, t: Throwable) {
                    dismissDialog()
                }
            })
        }
    }

    private fun init() {

        // getUserObject falls back to an empty LoginData, so login is never null here, although
        // its customer fields may be.
        login = getUserObject(requireActivity())

        ToffahaApplication.mInstance!!.setTrackScreenView(requireActivity(),
            TrackerName.TrackerScreenView.viewUserProfileFragment)

        // The call is asynchronous; tvChangeNumber is hidden further down in init and can be shown
        // again only by this call's callback when the flag is "1".
        getMobileVerifiedFlags()

        savedddressId = SharedPreferenceUtil.getPreference(requireActivity(),
            SharedPreferenceUtil.SP_LastSelectedAddressId,
            "")

        // Only whether the key "isApiCall" is present matters; a Bundle holding isApiCall=false
        // still sets the flag to true.
        if (arguments != null) {
            if (arguments!!.containsKey("isApiCall")) {
                isApiCall = true
            } else {
                isApiCall = false
            }
        } else {
            isApiCall = false
        }

        // Seeds the picker with today's date, so a user with no stored birth date starts the
        // picker on the current day.
        calendar = Calendar.getInstance()
        year = calendar!!.get(Calendar.YEAR)
        month = calendar!!.get(Calendar.MONTH)
        day = calendar!!.get(Calendar.DAY_OF_MONTH)

        // Hidden by default; getMobileVerifiedFlags makes it visible once the server reports
        // isProfileMobileVerified "1".
        view!!.findViewById<TextViewPlus>(R.id.tvChangeNumber).visibility = View.GONE
        view!!.findViewById<TextViewPlus>(R.id.tvChangeNumber)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // Opens OTPActivity for a number change, passing the selected country code,
                    // the mobile stored in preferences (not the one typed in the field) and the
                    // CHANGENUMBER type. A stored customer without mobilePhone makes the !! throw.
                    val OTPIntent = Intent(requireActivity(), OTPActivity::class.java)
                    OTPIntent.putExtra("code",
                        AppConstants.selectedCountryCodeAndMobile)
                    OTPIntent.putExtra("mobile",
                        getUserObject(requireActivity()).customer!!.mobilePhone!!.toString())
                    OTPIntent.putExtra("type", AppConstants.CHANGENUMBER)
                    startActivity(OTPIntent)
                    BaseActivity.setActivityCalled()
                }
            })
        view!!.findViewById<TextViewPlus>(R.id.tvAddressInfoTitle).setText(
            getString(R.string.address_info))

        // Local fill path: every value comes from the customer saved in preferences, so no server
        // request is made for the form.
        if (isApiCall) {
            SharedPreferenceUtil.getPreference(requireActivity(),
                SharedPreferenceUtil.server_user_type,
                "")

            // customer!! throws if the stored LoginData has no customer; getUserObject's fallback
            // does supply an empty Customer, whose fields may be null.
            val loginModelClass = getUserObject(requireActivity())
            val customer: Customer = loginModelClass.customer!!
            val fName: String? = customer.fName
            val lName: String? = customer.lName
            val email: String? = customer.email
            val contact: String? = customer.mobilePhone
            val gender: String? = customer.gender
            val dob: String? = customer.dob
            val isSubscription: String? = customer.isSubscription

            view!!.findViewById<EditTextPlus>(R.id.etUserFullName_FirstName).setText(
                fName)
            view!!.findViewById<EditTextPlus>(R.id.etUserFullName_LastName).setText(
                lName)
            view!!.findViewById<EditTextPlus>(R.id.etUserEmail_UserProfileFragment).setText(
                email)
            view!!.findViewById<EditTextPlus>(R.id.etUserContact_UserProfileFragment).setText(
                contact)

            // setGender treats null the same as any unrecognised value, which selects female.
            setGender(gender)

            // A missing birth date, or one containing "0000" (for example "0000-00-00"), is shown
            // as an empty field, so setSubmit then sends "".
            if (dob.isNullOrEmpty() || dob.contains("0000")) {
                view!!.findViewById<TextViewPlus>(R.id.etUserDOB_UserProfileFragment).setText(
                    "")
            } else {
                setDateOfBirth(dob)
            }

            // The String? equals extension returns false for null, so a missing isSubscription
            // falls into the unsubscribed branch.
            if (isSubscription.equals("1", ignoreCase = true)) {
                getCbSubscription = "1"
                isCheckedSubs = false
                view!!.findViewById<ImageView>(R.id.img_IsSubScribe).setImageResource(R.drawable.ic_radio_select)
            } else {
                // Unsubscribed state: getCbSubscription "0" with isCheckedSubs true, the same pair
                // the subscription row's onClick toggle produces.
                getCbSubscription = "0"
                isCheckedSubs = true
                view!!.findViewById<ImageView>(R.id.img_IsSubScribe).setImageResource(R.drawable.ic_radio_unselect_white)

            }
        } else {
            // Server fill path; getUserDetails shows the shimmer while the request is running.
            getUserDetails()
        }

        // The preference defaults to "1" when unset; only a stored user_type of "2" hides the
        // change-password link.
        if (SharedPreferenceUtil.getPreference(requireActivity(),
                "user_type",
                "1").equals("2", ignoreCase = true)) {
            view!!.findViewById<TextViewPlus>(R.id.tvChangePassword_UserProfileFragment).visibility =
                View.GONE
        }
        // The listeners are registered after the data is loaded, on both paths, so every click
        // lands in onClick.
        view!!.findViewById<TextViewPlus>(R.id.tvEditUserProfile_UserProfileFragment).setOnClickListener(
            this)
        view!!.findViewById<TextViewPlus>(R.id.tvLogout_UserProfileFragment).setOnClickListener(
            this)
        view!!.findViewById<TextViewPlus>(R.id.tvAddInforMore).setOnClickListener(
            this)
        view!!.findViewById<LinearLayout>(R.id.llEditMobileNumber).setOnClickListener(
            this)
        view!!.findViewById<LinearLayout>(R.id.llMaleRadio).setOnClickListener(this)
        view!!.findViewById<LinearLayout>(R.id.llFemaleRadio).setOnClickListener(this)
        view!!.findViewById<RelativeLayout>(R.id.ll_Profile_IsSubscribe).setOnClickListener(
            this)
        view!!.findViewById<TextViewPlus>(R.id.etUserDOB_UserProfileFragment).setOnClickListener(
            this)
        view!!.findViewById<TextViewPlus>(R.id.tvChangePassword_UserProfileFragment).setOnClickListener(
            this)
        // All form fields are enabled here, so the screen opens already in edit mode, and the
        // button below is labelled update.
        view!!.findViewById<EditTextPlus>(R.id.etUserFullName_FirstName).setEnabled(
            true)
        view!!.findViewById<EditTextPlus>(R.id.etUserFullName_LastName).setEnabled(
            true)
        view!!.findViewById<EditTextPlus>(R.id.etUserEmail_UserProfileFragment).setEnabled(
            true)
        view!!.findViewById<EditTextPlus>(R.id.etUserContact_UserProfileFragment).setEnabled(
            true)
        view!!.findViewById<TextViewPlus>(R.id.etUserDOB_UserProfileFragment).setEnabled(
            true)

        view!!.findViewById<TextViewPlus>(R.id.tvEditUserProfile_UserProfileFragment).setText(
            resources.getString(R.string.update))

        ContextCompat.getColor(requireActivity(), R.color.edittext_text)
        val str1: String = if (AppConstants.isEnglishLang) {
            getString(R.string.register_note1)
        } else {
            getString(R.string.register_note1)
        }
        ContextCompat.getColor(requireActivity(), R.color.edittext_text)
        val str3: String = if (AppConstants.isEnglishLang) {
            getString(R.string.register_note2)
        } else {
            getString(R.string.register_note2)
        }
    }


    /**
     * Shows a stored birth date after reformatting it with Utility.changeDateFormat. Whatever text
     * ends up in the field is what setSubmit sends, with any slashes turned into dashes.
     */
    fun setDateOfBirth(dob: String?) {
        view!!.findViewById<TextViewPlus>(R.id.etUserDOB_UserProfileFragment)
            .setText(Utility.changeDateFormat(dob,
                "dd-mm-yyyy",
                "dd/mm/yyyy"))
    }

    /**
     * Maps a gender string to the radio images and to the three state fields, ignoring case. "" or
     * GENDER_OTHER clears both radios, and GENDER_MALE selects male. Any other value, including
     * null, selects female.
     */
    fun setGender(genderValue: String?) {
        if (genderValue.equals("", ignoreCase = true)
            || genderValue.equals(AppConstants.GENDER_OTHER,
                ignoreCase = true)
        ) {
            view!!.findViewById<ImageView>(R.id.ivMale).setImageResource(R.drawable.ic_radio_unselect_white)
            view!!.findViewById<ImageView>(R.id.ivFemale).setImageResource(R.drawable.ic_radio_unselect_white)
            getGenderValue = AppConstants.GENDER_OTHER
            isGenderMaleSelect = false
            isGenderFemaleSelect = false
        } else if (genderValue.equals(AppConstants.GENDER_MALE, ignoreCase = true)) {
            getGenderValue = AppConstants.GENDER_MALE
            isGenderMaleSelect = true
            isGenderFemaleSelect = false
            view!!.findViewById<ImageView>(R.id.ivMale).setImageResource(R.drawable.ic_radio_select)
            view!!.findViewById<ImageView>(R.id.ivFemale).setImageResource(R.drawable.ic_radio_unselect_white)
        } else {
            getGenderValue = AppConstants.GENDER_FEMALE
            isGenderMaleSelect = false
            isGenderFemaleSelect = true
            view!!.findViewById<ImageView>(R.id.ivMale).setImageResource(R.drawable.ic_radio_unselect_white)
            view!!.findViewById<ImageView>(R.id.ivFemale).setImageResource(R.drawable.ic_radio_select)
        }
    }

    /**
     * Handles every click registered in init, matched by view id; ids with no branch are ignored.
     */
    override fun onClick(v: View) {
        when (v.id) {
            // Opens ChangePasswordActivity without extras; this link is hidden in init when
            // user_type is "2".
            R.id.tvChangePassword_UserProfileFragment -> {
                val changePasswordActivity = Intent(requireActivity(), ChangePasswordActivity::class.java)
                startActivity(changePasswordActivity)
            }

            // A verified mobile submits at once. Otherwise a Yes/No dialog asks about the mobile
            // number, and Yes requests an OTP for the number typed in the contact field.
            R.id.tvEditUserProfile_UserProfileFragment -> {
                if (isVerifiedMobile) {
                    setSubmit()
                } else {
                    // The dialog is built on BaseActivity.mActivity rather than this fragment's
                    // activity, so that static must be set when the button is tapped.
                    val dialogAlert = Dialog(BaseActivity.mActivity!!)
                    // The dialog has no title and cannot be cancelled by back or by an outside
                    // touch, so only the two buttons close it.
                    dialogAlert.requestWindowFeature(Window.FEATURE_NO_TITLE)
                    dialogAlert.setContentView(R.layout.layout_dialog_alert)
                    dialogAlert.setCancelable(false)
                    dialogAlert.setCanceledOnTouchOutside(false)

                    val window = dialogAlert.window!!
                    window.attributes.windowAnimations = R.style.AnimationOutIn
                    window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                    // The window's attributes are copied, widened to full width with wrap-content
                    // height, and assigned back, because changing a copy has no effect until it is
                    // set on the window.
                    val lpWindow = WindowManager.LayoutParams()
                    lpWindow.copyFrom(dialogAlert.window!!.attributes)
                    lpWindow.width = WindowManager.LayoutParams.MATCH_PARENT
                    lpWindow.height = WindowManager.LayoutParams.WRAP_CONTENT

                    window.setGravity(Gravity.CENTER)
                    window.attributes = lpWindow

                    val tvAlertMessage =
                        dialogAlert.findViewById<View>(R.id.tvAlertMessage_AlertDialog) as TextView

                    val tvBlock = dialogAlert.findViewById<View>(R.id.tvBlock) as TextView
                    val tvAction1 =
                        dialogAlert.findViewById<View>(R.id.tvAction1_AlertDialog) as TextView
                    val tvAction2 =
                        dialogAlert.findViewById<View>(R.id.tvAction2_AlertDialog) as TextView
                    val linearLayout2 =
                        dialogAlert.findViewById<View>(R.id.linearLayout2) as LinearLayout
                    // Shows the two-button row and hides tvBlock, so that this shared alert layout
                    // shows the No/Yes pair.
                    linearLayout2.visibility = View.VISIBLE

                    tvBlock.visibility = View.GONE

                    tvAction1.text = getString(R.string.no)
                    tvAction2.text = getString(R.string.yes)
                    tvAlertMessage.text = getString(R.string.your_mobile_number)
                    // Yes closes the dialog first and then sends the contact field's current text,
                    // which may differ from the stored mobile, to getOTP.
                    tvAction2.setOnClickListener {
                        dialogAlert.dismiss()
                        getOTP(BaseActivity.getEditTextValue(
                            view!!.findViewById<EditTextPlus>(R.id.etUserContact_UserProfileFragment)))
                    }

                    tvAction1.setOnClickListener { dialogAlert.dismiss() }

                    dialogAlert.show()
                }
            }

            R.id.llEditMobileNumber -> {
            }

            R.id.tvAddInforMore -> {
                // Opens the address screen in add mode with an empty addressId; onResume calls
                // reloadAddress when the user returns, which redraws the cards.
                val address = Intent(requireActivity(), SignupAddAddressActivity::class.java)
                address.putExtra("backToShoppingBag", false)
                address.putExtra("isAddAddress", true)
                address.putExtra("addressId", "")
                startActivity(address)
            }
            // Logout first asks for confirmation; setDialogLogout's confirm button is what calls
            // logout.
            R.id.tvLogout_UserProfileFragment -> {
                setDialogLogout()
            }
            // Acts like a toggle: tapping a selected male clears it back to GENDER_OTHER, and
            // tapping an unselected male selects it and clears female. Selected female plus a male
            // tap gives male selected and female cleared.
            R.id.llMaleRadio -> {
                if (isGenderMaleSelect) {
                    view!!.findViewById<ImageView>(R.id.ivMale).setImageResource(R.drawable.ic_radio_unselect_white)
                    getGenderValue = AppConstants.GENDER_OTHER
                    isGenderMaleSelect = false
                } else {
                    isGenderMaleSelect = true
                    getGenderValue = AppConstants.GENDER_MALE
                    view!!.findViewById<ImageView>(R.id.ivMale).setImageResource(R.drawable.ic_radio_select)
                    view!!.findViewById<ImageView>(R.id.ivFemale).setImageResource(R.drawable.ic_radio_unselect_white)
                    isGenderFemaleSelect = false
                }
            }
            // Mirror of the male branch: tapping a selected female returns to GENDER_OTHER, and
            // otherwise female is selected and male cleared.
            R.id.llFemaleRadio -> {

                if (isGenderFemaleSelect) {
                    isGenderFemaleSelect = false
                    view!!.findViewById<ImageView>(R.id.ivFemale).setImageResource(R.drawable.ic_radio_unselect_white)
                    getGenderValue = AppConstants.GENDER_OTHER
                } else {
                    isGenderFemaleSelect = true
                    getGenderValue = AppConstants.GENDER_FEMALE
                    view!!.findViewById<ImageView>(R.id.ivMale).setImageResource(R.drawable.ic_radio_unselect_white)
                    view!!.findViewById<ImageView>(R.id.ivFemale).setImageResource(R.drawable.ic_radio_select)
                    isGenderMaleSelect = false
                }
            }

            // Flips the subscription pair. Starting from isCheckedSubs true ("0"), one tap gives
            // false with "1" and the selected image; a second tap returns to true with "0".
            R.id.ll_Profile_IsSubscribe -> if (isCheckedSubs) {
                isCheckedSubs = false
                getCbSubscription = "1"
                view!!.findViewById<ImageView>(R.id.img_IsSubScribe)
                    .setImageResource(R.drawable.ic_radio_select)
            } else {
                isCheckedSubs = true
                getCbSubscription = "0"
                view!!.findViewById<ImageView>(R.id.img_IsSubScribe)
                    .setImageResource(R.drawable.ic_radio_unselect_white)
            }

            // Hides the keyboard and opens the picker on the last chosen or seeded date. The
            // result arrives in datePickerListener.
            R.id.etUserDOB_UserProfileFragment -> {
                BaseActivity.hideKeyBoard()
                val dialogDatePicker = DatePickerDialog(
                    requireActivity(),
                    R.style.CustomDialogTheme,
                    datePickerListener,
                    year,
                    month,
                    day
                )
                val datePicker: DatePicker = dialogDatePicker.datePicker
                // maxDate is the current moment, so future birth dates cannot be picked.
                datePicker.maxDate = System.currentTimeMillis()
                dialogDatePicker.show()
            }
        }
    }

    /**
     * Asks the server to send an OTP to the given number. With no network nothing happens. On an
     * accepted reply, OTPVerificationActivity opens with the returned requestId, the country code,
     * the raw number and the CHECKOUTOTP type.
     */
    fun getOTP(mobile: String) {

        if (BaseActivity.isNetworkAvailable()) {

            showDialog()
            val jsonResponseClass: Call<OTPResponseModel>
            // The phone sent is the selected country code joined directly to the typed number with
            // no separator. The !! throws if no country code has been selected.
            val model = OTPRequestModel(
                AppConstants.request_otp,
                OTPRequestModelData(
                    AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN,
                    AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE,
                    BaseActivity.getSecureId(requireActivity()),
                    (AppConstants.selectedCountryCodeAndMobile!! + mobile)
                )
            )

            // The request is sent asynchronously; the progress dialog opened above is closed in
            // both callbacks.
            jsonResponseClass = ToffahaApplication.restClient!!.restServices.getOTP(model, "https://server.example/admin/rest/server/")
            jsonResponseClass.enqueue(object : Callback<OTPResponseModel> {
                override fun onResponse(
                    call: Call<OTPResponseModel>,
                    response: Response<OTPResponseModel>,
                ) {

                    dismissDialog()
                    // A reply with no body closes the dialog and does nothing more, so the user
                    // stays on this screen.
                    if (response.body() == null) return
                    val commonResponse: OTPResponseModel = response.body()!!
                    try {
                        if (BaseActivity.isValidResponse(requireActivity(), commonResponse, true)) {
                            val data: OTPResponseModelData? = commonResponse.data
                            val otpActivity = Intent(requireActivity(), OTPVerificationActivity::class.java)
                            // data!! throws when an accepted reply has no data; the catch below
                            // prints the exception and no verification screen opens.
                            otpActivity.putExtra("requestId", data!!.requestId)
                            otpActivity.putExtra("code",
                                AppConstants.selectedCountryCodeAndMobile)
                            otpActivity.putExtra("mobile", mobile)
                            otpActivity.putExtra("type", AppConstants.CHECKOUTOTP)
                            startActivity(otpActivity)
                            BaseActivity.setActivityCalled()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                // On a transport failure only the dialog closes; no message is shown here.
                override fun onFailure(call: Call<OTPResponseModel>, t: Throwable) {
                    dismissDialog()
                }
            })
        }
    }

    /**
     * Runs on every return to the screen, for example after adding or editing an address, so the
     * cards always reflect the current AddressTable.
     */
    override fun onResume() {
        super.onResume()
        reloadAddress()

        // isLoginRequired is consumed once: it is reset before the refetch, so later resumes do
        // not refetch again.
        if (AppConstants.isLoginRequired) {
            AppConstants.isLoginRequired = false
            getUserDetails()
        }
        // isAddressAdded is not cleared here. setSubmit clears it only in its success path, so if
        // validation stops setSubmit or the request fails, the next resume submits again.
        if (AppConstants.isAddressAdded) {
            setSubmit()
        }
    }

    /**
     * Redraws the address area from AddressTable. With no rows, only the add link's label changes.
     * Otherwise the label becomes add_new, the container is emptied, and one card per row is added
     * through setAddressMoreJSON.
     */
    fun reloadAddress() {

        val isAddressAvailable = AddressTable(BaseActivity.mActivity!!).selectData()
        // selectData is read as a list; a size of zero is the only case that keeps the add_address
        // label.
        if (isAddressAvailable.size == 0) {
            view!!.findViewById<TextViewPlus>(R.id.tvAddInforMore).setText(getString(R.string.add_address))
        } else {

            view!!.findViewById<TextViewPlus>(R.id.tvAddInforMore).setText(getString(R.string.add_more_plus))
            view!!.findViewById<TextViewPlus>(R.id.tvAddInforMore).text =
                getString(R.string.add_new)
            // The container is cleared before adding cards, so repeated calls from onResume or
            // from a delete do not stack duplicate cards.
            view!!.findViewById<LinearLayout>(R.id.linAddInforMoreView).removeAllViews()

            // Collects governorate names only so their count can be logged below.
            val isAddress = ArrayList<String?>()
            for (customerAddress: CustomerAddress in isAddressAvailable) {
                customerAddress.id!!.trim().length
                setAddressMoreJSON(customerAddress)
                isAddress.add(customerAddress.governorateName)
            }
            Log.e("", "onResume: ==" + isAddress.size)
        }
    }

    /**
     * Loads the customer from the server behind a shimmer placeholder; with no network the form
     * stays as init left it. A logged-in user is identified by the stored userId, and anyone else
     * by the device's secure id.
     */
    fun getUserDetails() {
        if (BaseActivity.isNetworkAvailable()) {
            showShrimmer()
            val customerDetailsRequestModel: CustomerDetailsRequestModel?
            if (BaseActivity.isLogined()) {
                val customerId = SharedPreferenceUtil.getPreference(BaseActivity.mActivity!!,
                    SharedPreferenceUtil.userId, "")
                customerDetailsRequestModel = CustomerDetailsRequestModel(customerId,
                    AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN,
                    AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE
                )
            } else {
                customerDetailsRequestModel = CustomerDetailsRequestModel(BaseActivity.getSecureId(
                    BaseActivity.mActivity!!),
                    AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN,
                    AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE
                )
            }
            val jsonResponseClass = ToffahaApplication.restClient!!.restServices.getCustomerDetail(CustomerDetailsRequest(AppConstants.get_customer_detail, customerDetailsRequestModel), "https://server.example/admin/rest/server/")
            // UserDetailsCallback fills the form (names, e-mail, mobile, gender, birth date, subscription),
            // the mobile-verified flag that Update checks, and the address cards.
            jsonResponseClass.enqueue(UserDetailsCallback(this))
        }
    }

    /**
     * Signs out on the server. On an accepted reply it resets Parse settings with an empty first
     * value and the current language code, clears all shared preferences, empties AddressTable,
     * logs out of Parse, opens DashboardActivity and finishes the task's activities. With no
     * network nothing happens.
     */
    fun logout() {
        if (BaseActivity.isNetworkAvailable()) {
            showDialog()

            val jsonResponseClass = ToffahaApplication.restClient!!.restServices.getLogOut(
                BaseActivity.getLogoutRequest(), "https://server.example/admin/rest/server/")
            jsonResponseClass.enqueue(object : Callback<CommonResponseModel?> {
                override fun onResponse(
                    call: Call<CommonResponseModel?>,
                    response: Response<CommonResponseModel?>

                ) {
                    dismissDialog()
                    // An empty body means none of the local clean-up runs, so the user stays
                    // signed in locally.
                    if (response.body() == null) return
                    val commonResponse: CommonResponseModel = response.body()!!
                    try {
                        if (BaseActivity.isValidResponse(BaseActivity.mActivity!!, commonResponse, true)) {
                            // The Parse settings are reset before the preferences are cleared,
                            // while requireActivity is still attached.
                            ParseUtils.changeParseBuddySettings("",
                                if (AppConstants.isEnglishLang) "en" else "ar",
                                requireActivity())
                            // Preferences and the local address table are wiped before
                            // DashboardActivity starts, so the new screen sees a signed-out state.
                            SharedPreferenceUtil.clear(requireActivity())
                            val sqLiteHelper = AddressTable(BaseActivity.mActivity!!)
                            sqLiteHelper.deleteAll()
                            ParseUtils.logout()
                            val intent = Intent(BaseActivity.mActivity!!, DashboardActivity::class.java)
                            BaseActivity.mActivity!!.startActivity(intent)
                            BaseActivity.setActivityfinishAffinity()
                            SharedPreferenceUtil.getPreference(BaseActivity.mActivity!!,
                                SharedPreferenceUtil.NEW_TAG,
                                false)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                // A transport failure only closes the dialog; local data is kept, even though
                // setDialogLogout already showed the logged-out toast.
                override fun onFailure(call: Call<CommonResponseModel?>, t: Throwable) {
                    dismissDialog()
                }

            })
        }
    }

    /**
     * Shows a cancellable alert with the message and a first button label. For the FINISHAPP,
     * LOGOUT or REMOVEPRODUCT choices, a second button labelled no is made visible; other choices,
     * including NOACTION, leave it as the layout defines. Both buttons only dismiss.
     */
    private fun showAlertMessage(
        p_message: String,
        p_actionChoice: Int,
        p_actionButton1_lbl: String,
    ) {

        val dialogAlert = Dialog(requireActivity())
        dialogAlert.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialogAlert.setContentView(R.layout.layout_dialog_alert)
        dialogAlert.setCancelable(true)
        dialogAlert.setCanceledOnTouchOutside(true)

        val window = dialogAlert.window!!
        window.attributes.windowAnimations = R.style.AnimationOutIn
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val lpWindow = WindowManager.LayoutParams()
        lpWindow.copyFrom(dialogAlert.window!!.attributes)
        lpWindow.width = WindowManager.LayoutParams.MATCH_PARENT
        lpWindow.height = WindowManager.LayoutParams.WRAP_CONTENT

        window.setGravity(Gravity.CENTER)
        window.attributes = lpWindow

        val tvAlertMessage =
            dialogAlert.findViewById<View>(R.id.tvAlertMessage_AlertDialog) as TextView

        val tvAction1 = dialogAlert.findViewById<View>(R.id.tvAction1_AlertDialog) as TextView
        val tvAction2 = dialogAlert.findViewById<View>(R.id.tvAction2_AlertDialog) as TextView

        tvAlertMessage.text = p_message
        tvAction1.text = p_actionButton1_lbl

        // The three choices set the same text and visibility; they are kept apart only by the
        // value passed in.
        if (p_actionChoice != AppConstants.ALERTDIALOG_ACTIONCHOICE_NOACTION) {
            if (p_actionChoice == AppConstants.ALERTDIALOG_ACTIONCHOICE_FINISHAPP) {
                tvAction2.text = getString(R.string.no)
                tvAction2.visibility = View.VISIBLE
            } else if (p_actionChoice == AppConstants.ALERTDIALOG_ACTIONCHOICE_LOGOUT) {
                tvAction2.text = getString(R.string.no)
                tvAction2.visibility = View.VISIBLE
            } else if (p_actionChoice == AppConstants.ALERTDIALOG_ACTIONCHOICE_REMOVEPRODUCT) {

                tvAction2.text = getString(R.string.no)
                tvAction2.visibility = View.VISIBLE
            }
        }

        // Neither button runs an action for any choice: each one only closes the dialog.
        tvAction1.setOnClickListener { dialogAlert.dismiss() }

        tvAction2.setOnClickListener { dialogAlert.dismiss() }

        dialogAlert.show()
    }

    /**
     * Picks the English or Arabic message and button label from AppConstants.isEnglishLang and
     * forwards the code as the action choice.
     */
    fun showAlert(p_msg_en: String, p_msg_ar: String, p_btn_en: String, p_btn_ar: String, code: Int) {

        if (AppConstants.isEnglishLang) {
            showAlertMessage(p_msg_en, code, p_btn_en)
        } else {
            showAlertMessage(p_msg_ar, code, p_btn_ar)
        }
    }

    /**
     * Builds the logout confirmation from view_dialog_logout, with the same full-width, centred
     * window setup as the other dialogs. tvLogout confirms and tvCancle closes.
     */
    private fun setDialogLogout() {
        val dialogAlert = Dialog(requireActivity())
        dialogAlert.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialogAlert.setContentView(R.layout.view_dialog_logout)
        dialogAlert.setCancelable(true)
        dialogAlert.setCanceledOnTouchOutside(true)

        val window = dialogAlert.window!!
        window.attributes.windowAnimations = R.style.AnimationOutIn
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val lpWindow = WindowManager.LayoutParams()
        lpWindow.copyFrom(dialogAlert.window!!.attributes)
        lpWindow.width = WindowManager.LayoutParams.MATCH_PARENT
        lpWindow.height = WindowManager.LayoutParams.WRAP_CONTENT

        window.setGravity(Gravity.CENTER)
        window.attributes = lpWindow

        val tvAlertMessage =
            dialogAlert.findViewById<View>(R.id.tvLogout) as TextView

        val tvAction2 = dialogAlert.findViewById<View>(R.id.tvCancle) as TextView

        // The logged-out toast appears as soon as the option is tapped; the actual sign-out and
        // the redirect happen only when the server accepts logout's request.
        tvAlertMessage.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                BaseActivity.setToast(getString(R.string.your_are_suc_logout))
                logout()
                dialogAlert.dismiss()
            }
        })
        tvAction2.setOnClickListener { dialogAlert.dismiss() }

        dialogAlert.show()
    }

    /**
     * Inflates one address card and appends it to linAddInforMoreView. The card shows the area
     * name in the current language, a coloured one-line street address and an edit action. Any
     * failure, such as a detached fragment, is printed and no card is added.
     */
    fun setAddressMoreJSON(customerAddress: CustomerAddress) {

        try {
            // The card is inflated with no parent and then added to the container by addView at
            // the end of this method.
            val view = requireActivity().layoutInflater.inflate(R.layout.item_address, null)

            val tvItemAddress = view.findViewById<View>(R.id.tvAddressList) as TextViewPlus
            val txtItemAddressTitle =
                view.findViewById<View>(R.id.txt_Item_Address_Title) as TextView
            val llEditAddress = view.findViewById<View>(R.id.llEditAddress) as LinearLayout
            val ivIsSelected = view.findViewById<View>(R.id.imgIsSelected) as ImageView
            // The delete icon is set up but left INVISIBLE. If shown, a tap removes the row by id
            // from AddressTable and redraws the list with reloadAddress.
            ivIsSelected.visibility = View.INVISIBLE
            ivIsSelected.setImageResource(R.drawable.delete)

            ivIsSelected.setOnClickListener {
                AddressTable(requireActivity())
                    .delete("id=" + customerAddress.id)
                reloadAddress()
            }

            // Builds the label from localised words. For block "3", street "10", an empty avenue,
            // houseType "1" and building "7", the result is "<block> 3, <st> 10, <house> 7", where
            // the bracketed words are the string resources.
            var address =
                (if (AppConstants.isEnglishLang) getString(R.string.block) else getString(R.string.block)) + " " + customerAddress.block + ", " + (if (AppConstants.isEnglishLang) getString(
                    R.string.st) else getString(R.string.st)) + " " + customerAddress.street

            // The avenue part is added only when it is non-null and non-empty.
            if (customerAddress.avenue != null && customerAddress.avenue!!.length > 0)
                address = address + ", " + (if (AppConstants.isEnglishLang) getString(
                    R.string.avenues) else getString(
                    R.string.avenues)) + " " + customerAddress.avenue

            // houseType "1" labels the building number with the house word; any other value,
            // including null, uses the building word.
            if (TextUtils.equals(customerAddress.houseType, "1"))
                address = address + ", " + (if (AppConstants.isEnglishLang) getString(
                    R.string.house) else getString(R.string.house)) + " " + customerAddress.building
            else
                address = address + ", " + (if (AppConstants.isEnglishLang) getString(
                    R.string.building) else getString(R.string.building)) + " " + customerAddress.building

            // The title view is made visible only for addresses with a non-blank addressName. It
            // is then filled with the formatted street address below, not with the name.
            if (!TextUtils.isEmpty(customerAddress.addressName) && customerAddress.addressName!!.trim()
                    .isNotEmpty()
            ) {
                txtItemAddressTitle.visibility = View.VISIBLE
            }

            // The colour is inserted as the integer returned by ContextCompat.getColor inside a
            // font tag, so Html.fromHtml renders the address as a coloured span.
            val htmlAddress = "<font color=" + ContextCompat.getColor(requireActivity(), R.color.colorPrimary) + ">" + address + "</font>"

            // The main line is the area name in the current language, and the formatted street
            // address goes into the title view below.
            tvItemAddress.text =
                if (AppConstants.isEnglishLang) customerAddress.areaName else customerAddress.areaNameAr

            txtItemAddressTitle.setText(Html.fromHtml(htmlAddress),
                TextView.BufferType.SPANNABLE)

            // Opens the address screen in edit mode for this row's id; onResume redraws the cards
            // when the user comes back.
            llEditAddress.setOnClickListener {
                val editIntent = Intent(requireActivity(), SignupAddAddressActivity::class.java)

                try {
                    editIntent.putExtra("isAddAddress", false)
                    editIntent.putExtra("addressId", customerAddress.id)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                startActivity(editIntent)
            }

            // The qualified this is needed because the local `view` (the card) hides the
            // fragment's view property inside this method.
            this@UserProfileFragment.view!!.findViewById<LinearLayout>(R.id.linAddInforMoreView).addView(
                view)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Returns the LoginData stored under SharedPreferenceUtil.loginData. If nothing is stored, the
     * read fails or the cast throws, an empty LoginData with a blank Customer and Businessrule is
     * returned, so the result is never null, though its fields can be.
     */
    fun getUserObject(mContext: Context): LoginData {
        return try {
            SharedPreferenceUtil.getCustomObject(mContext,
                SharedPreferenceUtil.loginData,
                LoginData(Customer(), Businessrule(), null)) as LoginData
        } catch (e: Exception) {
            e.printStackTrace()
            LoginData(Customer(), Businessrule(), null)
        }

    }

    /**
     * The reified T is captured in an anonymous TypeToken subclass, so Gson receives the full
     * generic type such as ArrayList<UpdateProfileRequestAddressItem> instead of a raw list.
     */
    inline fun <reified T> genericType(): Type = object : TypeToken<T>() {}.type

    /**
     * Validates and submits the profile in this order: the e-mail format (only when the field is
     * not blank), the first name, the last name, and at least one local address. Each failure
     * shows a dialog, focuses the field where there is one, and returns before any request is
     * made.
     */
    private fun setSubmit() {
        var strDob = ""

        // This preference decides which mobile is sent: true sends the number stored in login,
        // ignoring edits to the field, and false sends the field's text.
        val isPhoneVerifiedEditProfile = SharedPreferenceUtil.getPreference(
            requireActivity(), "isPhoneVerificationEditProfile", false)

        // trim { it <= ' ' } strips spaces and control characters, so an e-mail field holding only
        // whitespace counts as blank and skips the format check.
        if (view!!.findViewById<EditTextPlus>(R.id.etUserEmail_UserProfileFragment).text.toString()
                .trim { it <= ' ' }.length > 0) {
            if (!AppConstants.EMAIL_ADDRESS_PATTERN
                    .matcher(view!!.findViewById<EditTextPlus>(R.id.etUserEmail_UserProfileFragment).text.toString()
                        .trim { it <= ' ' })
                    .matches()
            ) {
                BaseActivity.showDailog(getString(R.string.alert_invalidemailformat))
                view!!.findViewById<EditTextPlus>(R.id.etUserEmail_UserProfileFragment).requestFocus()
                return
            }
        }
        // The first and last names are checked by AppCommonUtil.isValidEdittext; the first failing
        // field stops the submit.
        if (!AppCommonUtil.isValidEdittext(view!!.findViewById<EditTextPlus>(R.id.etUserFullName_FirstName))) {

            BaseActivity.showDailog(getString(R.string.enter_first_name))
            view!!.findViewById<EditTextPlus>(R.id.etUserFullName_FirstName).requestFocus()
            return
        }

        if (!AppCommonUtil.isValidEdittext(view!!.findViewById<EditTextPlus>(R.id.etUserFullName_LastName))) {
            BaseActivity.showDailog(getString(R.string.enter_last_name))
            view!!.findViewById<EditTextPlus>(R.id.etUserFullName_LastName).requestFocus()
            return
        }

        // The same AddressTable instance is read again further down to build the address list that
        // is sent.
        val addressTable = AddressTable(requireActivity())
        if (addressTable.selectData().size == 0) {
            BaseActivity.showDailog(getString(R.string.one_address))
            return
        }

        // With no internet, nothing is sent and no message is shown from here.
        BaseActivity.hideKeyBoard()
        if (AppCommonUtil.isInternetAvailable(requireActivity())) {
            val updateProfileRequest: UpdateProfileRequest

            val customerAddressList = ArrayList<UpdateProfileRequestAddressItem>()
            val updateProfileRequestPara: UpdateProfileRequestPara
            updateProfileRequestPara = UpdateProfileRequestPara()
            // An exception while building the request, for example a null login customer, is
            // printed and nothing is sent.
            try {
                updateProfileRequestPara.apiToken = AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN
                updateProfileRequestPara.deviceid = BaseActivity.getSecureId(
                    requireActivity())
                updateProfileRequestPara.deviceType = AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE
                updateProfileRequestPara.fNaMe = BaseActivity.getEditTextValue(
                    view!!.findViewById<EditTextPlus>(R.id.etUserFullName_FirstName))
                updateProfileRequestPara.lName = BaseActivity.getEditTextValue(
                    view!!.findViewById<EditTextPlus>(R.id.etUserFullName_LastName))

                // A blank field sends an empty dob. Otherwise slashes become dashes, so
                // "05/03/1990" is sent as "05-03-1990".
                if (!view!!.findViewById<TextViewPlus>(R.id.etUserDOB_UserProfileFragment).text.toString()
                        .trim { it <= ' ' }
                        .equals("", ignoreCase = true)
                ) {
                    strDob = view!!.findViewById<TextViewPlus>(R.id.etUserDOB_UserProfileFragment).text.toString()
                        .trim { it <= ' ' }
                    if (strDob.contains("/")) {
                        strDob = strDob.replace("/", "-")
                    }
                }

                updateProfileRequestPara.dob = strDob
                updateProfileRequestPara.gender = getGenderValue
                updateProfileRequestPara.subscription = getCbSubscription


                // login is the snapshot taken in init, so a verified phone sends the mobile that
                // was stored when the screen opened.
                if (isPhoneVerifiedEditProfile) {
                    updateProfileRequestPara.mobile = login!!.customer!!.mobilePhone
                } else {
                    updateProfileRequestPara.mobile = BaseActivity.getEditTextValue(
                        view!!.findViewById<EditTextPlus>(R.id.etUserContact_UserProfileFragment))
                }
                // toString on a null id yields the text "null", which would then be sent as
                // userId.
                updateProfileRequestPara.userId = login!!.customer!!.id.toString()

                updateProfileRequestPara.email = BaseActivity.getEditTextValue(
                    view!!.findViewById<EditTextPlus>(R.id.etUserEmail_UserProfileFragment))

                // Each local row becomes one request item with the same fields. cod is always "1",
                // and customer_address_id is always empty. area and area_id both get areaId, and
                // id is the local row id.
                val alEditAddress = addressTable.selectData()
                if (alEditAddress.size > 0) {
                    for (i in alEditAddress.indices) {
                        val updateProfileRequest = UpdateProfileRequestAddressItem()
                        val objectAddress = JSONObject()

                        updateProfileRequest.area_name = alEditAddress[i].areaName
                        updateProfileRequest.area_name_ar = alEditAddress[i].areaNameAr
                        updateProfileRequest.governorate_name = alEditAddress[i].governorateName
                        updateProfileRequest.governorate_name_ar = alEditAddress[i].governorateNameAr
                        updateProfileRequest.cod = "1"

                        updateProfileRequest.governorate_id = alEditAddress[i].governorateId


                        updateProfileRequest.latitude = alEditAddress[i].latitude
                        updateProfileRequest.longitude = alEditAddress[i].longitude
                        updateProfileRequest.customer_id = updateProfileRequestPara.userId
                        updateProfileRequest.addressName = alEditAddress[i].addressName
                        updateProfileRequest.customer_address_id = ""
                        updateProfileRequest.block = alEditAddress[i].block
                        updateProfileRequest.street = alEditAddress[i].street
                        updateProfileRequest.avenue = alEditAddress[i].avenue
                        updateProfileRequest.floor = alEditAddress[i].floor
                        updateProfileRequest.judda = alEditAddress[i].judda
                        updateProfileRequest.comments = alEditAddress[i].comments
                        updateProfileRequest.area = alEditAddress[i].areaId
                        updateProfileRequest.area_id = alEditAddress[i].areaId
                        updateProfileRequest.office = alEditAddress[i].office

                        updateProfileRequest.houseType = alEditAddress[i].houseType
                        updateProfileRequest.building = alEditAddress[i].building
                        // latLong flags whether coordinates exist: "1" for a non-empty latitude,
                        // and "0" for a null or empty one.
                        if (updateProfileRequest.latitude != null && updateProfileRequest.latitude!!.length > 0) {
                            updateProfileRequest.latLong = "1"
                        } else {
                            updateProfileRequest.latLong = "0"
                        }

                        updateProfileRequest.id = alEditAddress[i].id

                        customerAddressList.add(updateProfileRequest)
                    }


                }
                // The address list is serialised to a JSON string and stored in the address field,
                // so the list travels as one string value inside the request rather than as a
                // nested object.
                val gson = Gson()
                val userListType = genericType<ArrayList<UpdateProfileRequestAddressItem>>()
                val arr = gson.toJson(customerAddressList, userListType)
                updateProfileRequestPara.address = arr

                // The progress dialog opens only after all checks pass and the request is built,
                // so a validation failure never leaves it showing.
                showDialog()

                // The request uses the update_profile_v3 method name and returns a LoginResponse,
                // whose data replaces the stored LoginData.
                updateProfileRequest = UpdateProfileRequest(AppConstants.update_profile_v3, updateProfileRequestPara)
                val jsonResponseClass = ToffahaApplication.restClient!!.restServices.updateProfile(updateProfileRequest, "https://server.example/admin/rest/server/")
                jsonResponseClass.enqueue(object : Callback<LoginResponse> {
                    override fun onResponse(call: Call<LoginResponse>, response: Response<LoginResponse>) {
                        // The dialog closes on every reply; an empty body then stops with nothing
                        // saved.
                        dismissDialog()
                        if (response.body() == null) return
                        val commonResponse: LoginResponse = response.body()!!
                        try {

                            // On an accepted reply, the logged-in status, the user id and the
                            // whole returned LoginData are saved, so later getUserObject calls see
                            // the updated profile.
                            if (BaseActivity.isValidResponse(requireActivity(), commonResponse, true)) {

                                val data: LoginData = commonResponse.data!!

                                val customer: Customer = data.customer!!
                                SharedPreferenceUtil.setPreference(
                                    requireActivity(),
                                    SharedPreferenceUtil.SP_UserLoggedInStatus, true
                                )
                                SharedPreferenceUtil.setPreference(
                                    requireActivity(),
                                    SharedPreferenceUtil.userId,
                                    customer.id
                                )


                                SharedPreferenceUtil.setCustomObject(
                                    requireActivity(),
                                    SharedPreferenceUtil.loginData, data
                                )

                                // The local table is replaced by the server's list: every row is
                                // deleted first and then each returned address is inserted. If
                                // customerAddressList is null, the !! throws after the delete,
                                // leaving the table empty.
                                val dbHelper =
                                    AddressTable(requireActivity())
                                if (dbHelper.selectData().size > 0)
                                    dbHelper.deleteAll()

                                for (i in 0 until data.customerAddressList!!.size) {
                                    dbHelper.insert(data.customerAddressList!![i])
                                }
                                val isAddressAvailable =
                                    dbHelper.selectData()
                                // The cards are redrawn only when the table read back holds at
                                // least one address, and the add link ends up labelled add_new.
                                if (isAddressAvailable != null && isAddressAvailable.size > 0) {

                                    view!!.findViewById<LinearLayout>(R.id.linAddInforMoreView).removeAllViews()

                                    val sqLiteHelper =
                                        AddressTable(requireActivity())
                                    if (sqLiteHelper.selectData().size > 0) {
                                        sqLiteHelper.deleteAll()
                                    }

                                    for (i in isAddressAvailable.indices) {
                                        sqLiteHelper.insert(isAddressAvailable[i])
                                    }


                                    if (isAddressAvailable.size == 0) {
                                        view!!.findViewById<TextViewPlus>(R.id.tvAddInforMore).setText(
                                            getString(R.string.add_address)
                                        )
                                    } else {

                                        view!!.findViewById<TextViewPlus>(R.id.tvAddInforMore).setText(
                                            getString(R.string.add_more_plus)
                                        )
                                    }

                                    view!!.findViewById<TextViewPlus>(R.id.tvAddInforMore).text =
                                        getString(R.string.add_new)
                                    // The cards are rebuilt from a fresh read of the table, so
                                    // they match what was stored from the server reply.
                                    for (customerAddress in AddressTable(
                                        BaseActivity.mActivity!!
                                    ).selectData()) {
                                        setAddressMoreJSON(customerAddress)
                                    }
                                }
                                // A normal submit shows the server message in the current
                                // language. A resubmit triggered by onResume (isAddressAdded true)
                                // shows no toast and clears the flag, so later resumes do not
                                // submit again.
                                if (!AppConstants.isAddressAdded) {
                                    if (AppConstants.isEnglishLang) {
                                        BaseActivity.showToast(commonResponse.message
                                            .toString())
                                    } else {
                                        BaseActivity.showToast(commonResponse.messageAr
                                            .toString())
                                    }
                                } else {
                                    AppConstants.isAddressAdded = false
                                }



                            }

                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                    // A transport failure only closes the dialog. The form keeps its edits, and
                    // isAddressAdded stays set for the next resume.
                    override fun onFailure(call: Call<LoginResponse>, t: Throwable) {
                        dismissDialog()
                    }
                })

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
