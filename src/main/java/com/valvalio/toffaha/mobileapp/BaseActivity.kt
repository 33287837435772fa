/*
 * Base screen plus a static helper set. Each screen built on this class records itself in the
 * companion's mActivity in onCreate and onResume, and the companion's alerts, navigation,
 * preference lookups and server calls all act on that stored screen. Each static alert builder
 * keeps one holder per alert kind and returns early while that kind is showing. One shared
 * non-cancelable progress dialog wraps most server calls. The delivery or pickup slot picker is a
 * bottom sheet whose views live in static fields: opening it chooses a mode, fetches that mode's
 * slots and draws one grid per day, and Choose saves the pending slot both on the server and in
 * AppConstants.selectedTimeSlot. Server answers pass through isValidResponse, which turns block
 * and forced-close answers into alerts.
 */
package com.valvalio.toffaha.mobileapp

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.Spannable
import android.text.style.StrikethroughSpan
import android.text.style.TextAppearanceSpan
import android.util.DisplayMetrics
import android.util.Log
import android.util.Patterns
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.valvalio.toffaha.mobileapp.activity.DashboardActivity
import com.valvalio.toffaha.mobileapp.activity.SignupAddAddressActivity
import com.valvalio.toffaha.mobileapp.activity.ServerMaintananceActivity
import com.valvalio.toffaha.mobileapp.adapter.SlotAdapter
import com.valvalio.toffaha.mobileapp.app.ToffahaApplication
import com.valvalio.toffaha.mobileapp.custom.EditTextPlus
import com.valvalio.toffaha.mobileapp.custom.RtlGridLayoutManager
import com.valvalio.toffaha.mobileapp.custom.TextViewPlus
import com.valvalio.toffaha.mobileapp.customDialog.BottomSheetDialogCustomFragment
import com.valvalio.toffaha.mobileapp.interfaces.OnDialogClickResponse
import com.valvalio.toffaha.mobileapp.model.CommonResponseModel
import com.valvalio.toffaha.mobileapp.model.business.BusinessRuleRequest
import com.valvalio.toffaha.mobileapp.model.business.BusinessRuleRequestModel
import com.valvalio.toffaha.mobileapp.model.business.BusinessRuleResponse
import com.valvalio.toffaha.mobileapp.model.cart.CartCountRequest
import com.valvalio.toffaha.mobileapp.model.cart.CartCountRequestModel
import com.valvalio.toffaha.mobileapp.model.governorateModel.SearchAreaModel
import com.valvalio.toffaha.mobileapp.model.login.Businessrule
import com.valvalio.toffaha.mobileapp.model.login.Customer
import com.valvalio.toffaha.mobileapp.model.login.CustomerAddress
import com.valvalio.toffaha.mobileapp.model.login.LoginData
import com.valvalio.toffaha.mobileapp.model.logout.LogoutNewRequest
import com.valvalio.toffaha.mobileapp.model.logout.LogoutNewRequestModel
import com.valvalio.toffaha.mobileapp.model.timeslot.SavePickUpSlotModel
import com.valvalio.toffaha.mobileapp.model.timeslot.SavePickUpSlotRequest
import com.valvalio.toffaha.mobileapp.model.timeslot.SaveSlotData
import com.valvalio.toffaha.mobileapp.model.timeslot.SaveSlotResponse
import com.valvalio.toffaha.mobileapp.model.timeslot.SlotRequest
import com.valvalio.toffaha.mobileapp.model.timeslot.SlotRequestModel
import com.valvalio.toffaha.mobileapp.model.timeslot.TimeSlotDataItem
import com.valvalio.toffaha.mobileapp.model.timeslot.TimeSlotOrderSlot
import com.valvalio.toffaha.mobileapp.model.timeslot.TimeSlotResponse
import com.valvalio.toffaha.mobileapp.util.AppConstants
import com.valvalio.toffaha.mobileapp.util.SharedPreferenceUtil
import com.valvalio.toffaha.mobileapp.util.Utility
import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.snackbar.Snackbar
import com.makeramen.roundedimageview.RoundedImageView

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.regex.Pattern

import org.greenrobot.eventbus.EventBus
import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Screens extend this class so that onCreate can record them as the current screen. As an
 * OnDialogClickResponse it is also the default listener, mDailogListner, for forced-close alerts
 * raised through the three-argument isValidResponse.
 */
open class BaseActivity : AppCompatActivity(),OnDialogClickResponse {

    /**
     * Request code passed to requestPermissions in verifyStoragePermissions. The system hands it
     * back with the permission result, so the screen can tell which request was answered.
     */
    val REQUEST_EXTERNAL_STORAGE = 1
    val PERMISSIONS_STORAGE = arrayOf(
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )

    /**
     * Runs when Continue is tapped in an alert that uses this screen as its listener. It opens the
     * dashboard, then finishAffinity closes this screen and those below it in the task, so Back
     * cannot return to them.
     */
    override fun onContinueClick() {
        callActivity(DashboardActivity::class.java, Bundle())
        finishAffinity()
    }

    /**
     * Formats with %.3f under Locale.ENGLISH, so the result always has three decimals and a dot
     * whatever the device language: 2.5f gives "2.500" and 0.1234f gives "0.123".
     */
    fun getEnglishValueStringFormat(floatValueCalculate: Float): String {
        return String.format(
            Locale.ENGLISH,
            FORMAT_DECIMAL_VALUE_THREE,
            floatValueCalculate
        )
    }

    /**
     * Scans the DialingCountryCode array for the entry whose second part equals contryId
     * upper-cased, and returns that entry's first part. The first match wins, and null comes back
     * when nothing matches.
     */
    fun getCountryDialCode(contryId: String, mContext: Context): String? {
        val dialCode: String? = null
        val countryIdUpper = contryId.uppercase(Locale.getDefault())
        val arrContryCode = mContext.getResources().getStringArray(R.array.DialingCountryCode)
        for (i in arrContryCode.indices) {
            // each entry is "dialCode,countryId"
            val arrDial = arrContryCode[i].split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            // Only contryId is upper-cased, so the array must store upper-case ids. An entry with
            // no comma leaves arrDial one element long, and this index then throws.
            if (arrDial[1].trim { it <= ' ' } == countryIdUpper.trim { it <= ' ' }) {
                return arrDial[0]
            }
        }
        return dialCode
    }

    /**
     * DecimalFormat "0.000" with US symbols always gives at least one integer digit and exactly
     * three decimals, with a dot as separator: 1.5 gives "1.500" and 0.1 gives "0.100".
     */
    fun getDecimalFormat(amount: Double): String {
        val dec = DecimalFormat("0.000", DecimalFormatSymbols(Locale.US))
        return dec.format(amount)
    }

    fun getDecimalFormat(amount: Float): String {
        val dec = DecimalFormat("0.000", DecimalFormatSymbols(Locale.US))
        return dec.format(amount)
    }

    fun getDecimalFormat(amount: String): String {
        val dec = DecimalFormat("0.000", DecimalFormatSymbols(Locale.US))
        return dec.format(amount.toDouble())
    }

    /**
     * Picks Arabic unless AppConstants.isEnglishLang is set, and rewrites the resource
     * configuration of mActivity rather than of this instance. Views that are already inflated
     * keep their old text until they are rebuilt.
     */
    fun changeLanguage() {
        var locale = Locale("ar")
        if (AppConstants.isEnglishLang) {
            locale = Locale("en")
        }
        val res: Resources = mActivity!!.getResources()
        val dm: DisplayMetrics = res.getDisplayMetrics()
        val conf: Configuration = res.getConfiguration()
        // setLocale exists from API 17, and below that the public locale field is set instead. The
        // check is > 17, so API 17 itself also takes the field path.
        if (Build.VERSION.SDK_INT > 17) {
            conf.setLocale(locale)
        } else {
            conf.locale = locale
        }
        res.updateConfiguration(conf, dm)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // mActivity must be set before anything below runs: the preference call and initDialog
        // both read it through mActivity!!, and initDialog builds the shared progress dialog on
        // it.
        mActivity = this
        // This screen becomes the listener that the three-argument isValidResponse passes to
        // isForceClose, so Continue in a forced-close alert reaches this screen's onContinueClick.
        mDailogListner = this
        setHeaderColor(ContextCompat.getColor(applicationContext, R.color.colorPrimaryDark))
        // A stored isBlockedByLogout flag is cleared as soon as any screen is created.
        if (SharedPreferenceUtil.getPreference(mActivity!!, SharedPreferenceUtil.isBlockedByLogout, false)) {
            SharedPreferenceUtil.setPreference(mActivity!!, SharedPreferenceUtil.isBlockedByLogout, false)
        }
        // Each new screen rebuilds the shared progress dialog. The dialog therefore belongs to the
        // screen created last, which may not be the screen resumed last.
        initDialog()
    }

    /**
     * The status-bar colour is set only from API 21. There the window must be told that it draws
     * the system bar backgrounds before statusBarColor takes effect. On older versions this method
     * does nothing.
     */
    protected fun setHeaderColor(color: Int) {
        if (Build.VERSION.SDK_INT >= 21) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = color
        }
    }

    /**
     * Only the write permission is checked, but read and write are requested together. False means
     * a request dialog was raised; the answer arrives later in onRequestPermissionsResult with
     * REQUEST_EXTERNAL_STORAGE.
     */
    fun verifyStoragePermissions(activity: AppCompatActivity): Boolean {
        if (ActivityCompat.checkSelfPermission(
                applicationContext,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE)
            return false
        }
        return true
    }

    override fun onResume() {
        super.onResume()
        // Set again on every resume, so when Back returns to this screen the companion helpers
        // draw on it again rather than on the screen that was just closed.
        mActivity = this
    }

    override fun onStop() {
        super.onStop()
        // Hides the shared progress dialog when the screen leaves the foreground. That dialog is
        // whichever screen last built it, and a null dialog is caught inside dismissDialog.
        dismissDialog()
    }

    override fun onDestroy() {
        super.onDestroy()
        dismissDialog()
    }

    /**
     * densityDpi / 160 is the scale factor. At 480 dpi it is 3, so 10 dp gives 30 px. toInt
     * truncates, so 10.5 dp at 160 dpi gives 10.
     */
    fun convertDpToPixel(dp: Float): Int {
        val displayMetrics = resources.displayMetrics
        return (dp * (displayMetrics.densityDpi / 160f)).toInt()
    }

    /**
     * The inverse of convertDpToPixel with the same truncation: 31 px at 480 dpi is 10.33 dp and
     * returns 10.
     */
    fun convertPixelToDp(px: Float): Int {
        val displayMetrics = resources.displayMetrics
        return (px / (displayMetrics.densityDpi / 160f)).toInt()
    }

    /**
     * Starts the screen with no extra flags. setActivityCalled then applies the forward slide,
     * which takes effect only when it is called right after startActivity.
     */
    fun callActivity(mClass: Class<*>, mBundle: Bundle) {
        val intent = Intent(this, mClass)
        intent.putExtras(mBundle)
        startActivity(intent)
        setActivityCalled()
    }

    /**
     * Reads the key "UserId" from mActivity's preferences and returns "" when it is absent.
     */
    fun getUserID(): String {
        return SharedPreferenceUtil.getPreference(mActivity!!, "UserId", "")!!
    }

    /**
     * Unlike callActivity, this finishes the current screen and applies no slide, so the system's
     * default animation plays.
     */
    fun callAndFinishActivity(mClass: Class<*>, mBundle: Bundle) {
        val intent = Intent(this, mClass)
        intent.putExtras(mBundle)
        startActivity(intent)
        finish()
    }

    /**
     * Text made only of whitespace counts as empty. The overload below also shows errMsg in the
     * alert when the check fails.
     */
    fun isEditTextValid(mEditText: EditTextPlus): Boolean {
        return mEditText.text.toString().trim().length > 0
    }

    fun isEditTextValid(mEditText: EditTextPlus, errMsg: String): Boolean {
        if (mEditText.text.toString().trim().length > 0) {
            return true
        }
        showToast(errMsg)
        return false
    }

    /**
     * The same blank check for read-only text views; the overload below also shows errMsg.
     */
    fun isTextViewValid(mEditText: TextViewPlus): Boolean {
        return mEditText.text.toString().trim().length > 0
    }

    fun isTextViewValid(mEditText: TextViewPlus, errMsg: String): Boolean {
        if (mEditText.text.toString().trim().length > 0) {
            return true
        }
        showToast(errMsg)
        return false
    }

    /**
     * Returns the text untrimmed, unlike getEditTextValue, which trims.
     */
    fun getTextValue(mTextView: TextViewPlus): String {
        return mTextView.text.toString()
    }

    fun getEditTextValue(mTextView: EditTextPlus): String {
        return mTextView.text.toString().trim()
    }

    /**
     * The trimmed text must match Patterns.EMAIL_ADDRESS in full. On failure errMsg is shown in
     * the alert.
     */
    fun isValidEmail(mEditText: EditTextPlus, errMsg: String): Boolean {
        val email = getEditTextValue(mEditText)
        if (Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            return true
        }
        showToast(errMsg)
        return false
    }

    /**
     * The whole string must be an optional leading + followed by 6 to 15 digits. "+1234567"
     * passes, while "12345" (five digits) and "123 4567" (a space) fail. No trimming happens here,
     * unlike the EditTextPlus overloads.
     */
    fun isValidMobile(phone: String): Boolean {
        return Pattern.matches("\\+?[0-9]{6,15}", phone)
    }

    /**
     * The same pattern applied to the field's trimmed text. The three-argument form below also
     * shows msg when the check fails.
     */
    fun isValidMobile(phone: EditTextPlus): Boolean {
        return Pattern.matches("\\+?[0-9]{6,15}", phone.text.toString().trim())
    }

    fun isValidMobile(phone: EditTextPlus, msg: String): Boolean {
        if (Pattern.matches("\\+?[0-9]{6,15}", getEditTextValue(phone))) {
            return true
        }
        showToast(msg)
        return false
    }

    /**
     * Shows msg in the alert dialog, not as a Toast. Any exception while building the alert is
     * printed and swallowed, so validation callers still get their false.
     */
    fun showToast(msg: String) {
        try {
            showDailog(msg)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Builds a new dialog on mActivity on every call with no single-instance check, unlike the
     * companion's showDailog, so repeated calls stack alerts.
     */
    fun showDailog(msg: String) {
        val dialog = Dialog(mActivity!!)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.layout_dialog_alert)
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        // The transparent window lets the layout's own background show. Width MATCH_PARENT with
        // height WRAP_CONTENT makes the alert span the screen width and fit its text. The
        // companion's alert builders repeat this same window setup.
        val window = dialog.window!!
        window.attributes.windowAnimations = R.style.AnimationOutIn
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val lp = WindowManager.LayoutParams()
        lp.copyFrom(dialog.window!!.attributes)
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        window.setGravity(Gravity.CENTER)
        window.attributes = lp

        val tvTitle = dialog.findViewById(R.id.tvAlertTitle_AlertDialog) as TextView
        val tvMessage = dialog.findViewById(R.id.tvAlertMessage_AlertDialog) as TextView
        val tvBlock = dialog.findViewById(R.id.tvBlock) as TextView
        (dialog.findViewById(R.id.linearLayout2) as LinearLayout).visibility = View.GONE

        // With the linearLayout2 row hidden, tvBlock is the one visible control, and tapping it
        // only dismisses the alert.
        tvBlock.visibility = View.VISIBLE

        tvTitle.text = getString(R.string.app_name)
        tvMessage.text = msg

        tvBlock.setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    /**
     * The same as showDailog(msg), but with a title from the caller instead of the app name.
     */
    fun showDailog(msg: String, title: String) {
        val dialog = Dialog(mActivity!!)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.layout_dialog_alert)
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        val window = dialog.window!!
        window.attributes.windowAnimations = R.style.AnimationOutIn
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val lp = WindowManager.LayoutParams()
        lp.copyFrom(dialog.window!!.attributes)
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        window.setGravity(Gravity.CENTER)
        window.attributes = lp

        val tvTitle = dialog.findViewById(R.id.tvAlertTitle_AlertDialog) as TextView
        val tvMessage = dialog.findViewById(R.id.tvAlertMessage_AlertDialog) as TextView
        val tvBlock = dialog.findViewById(R.id.tvBlock) as TextView
        (dialog.findViewById(R.id.linearLayout2) as LinearLayout).visibility = View.GONE

        tvBlock.visibility = View.VISIBLE

        tvTitle.text = title
        tvMessage.text = msg

        tvBlock.setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    /**
     * Returns true as soon as any network reports CONNECTED. Otherwise it shows the no-internet
     * alert and returns false, so callers can simply stop when the check fails.
     */
    fun isNetworkAvailable(): Boolean {
        val connectivityManager =
            applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        if (connectivityManager != null) {
            val info = connectivityManager.allNetworkInfo
            if (info != null)
                for (anInfo in info)
                    if (anInfo.state == NetworkInfo.State.CONNECTED) {
                        return true
                    }

        }
        // Goes through this instance's showToast, which builds a new alert on every call.
        showToast(resources.getString(R.string.no_internet_connection))
        return false
    }

    fun AlertForCloseActivity(mActivity: Activity) {
    }

    fun closeAllActivity(activity: Activity) {
    }

    fun setLog(logMessage: String?) {
    }

    /**
     * Static state shared by every screen: the current screen, the progress dialog, one holder per
     * alert kind, and the views and selections of the slot picker sheet. The helpers here act on
     * mActivity, so each one that dereferences it throws NullPointerException until some
     * BaseActivity has run onCreate.
     */
    companion object {

        /**
         * Behaviour of the open slot sheet. It is set in onCreateDialog and used in onStart to
         * expand the sheet.
         */
        var mBehavior: BottomSheetBehavior<*>? = null
        private var child: View? = null
        /**
         * The single progress dialog. initDialog builds it, and it is shown and hidden around
         * server calls.
         */
        private var alertDialog: Dialog? = null
        /**
         * Holders for the alert kinds. Each builder returns early while its own holder is showing,
         * so the same kind is never stacked, although different kinds can be.
         */
        var dialogMsg: Dialog? = null
        var dialogMsgForPayment: Dialog? = null
        var dialogUnBlock: Dialog? = null
        var dialogMsgWithGravity: Dialog? = null
        var dialogMsgAnother: Dialog? = null
        var dialogAlertClose: Dialog? = null
        var bottomSheetDialog: BottomSheetDialog? = null
        var mDailogListner: OnDialogClickResponse? = null
        /**
         * The three picker modes for deliveryOrPickup(Int): 0 highlights neither option and
         * fetches nothing, 1 selects delivery and 2 selects pickup.
         */
        var PICKUP_DELIVERY_OPTION = 0
        var PICKUP_DELIVERY_SELECTED = 1
        var PICKUP_SELECTED = 2

        /**
         * The slot picked in the sheet but not yet saved. Choose copies it to
         * AppConstants.selectedTimeSlot, and the grid marks a slot checked by matching its id and
         * day against it.
         */
        var selectedTimeSlotTemp: TimeSlotOrderSlot = TimeSlotOrderSlot()
        /**
         * Sent unchanged with every save request, next to the newly chosen slot.
         */
        var previousOrderSlotId = ""
        var previousSlotDeliveryDate = ""

        /**
         * Views of the slot sheet, bound by initDailogPickupslotss. deliveryOrPickup and
         * callTimeSlotWithRecyclerView dereference them, so those methods work only after the
         * sheet has been built.
         */
        var tvChoose: TextViewPlus? = null
        var tvNotNow: TextViewPlus? = null
        var tvDelivery: TextViewPlus? = null
        var tvPickup: TextViewPlus? = null
        var tvDeliveryLbl: TextViewPlus? = null
        var linPickUpOrDelivery: LinearLayout? = null
        var linPickUp: LinearLayout? = null
        var linDelivery: LinearLayout? = null
        var linTimeSlotMain: LinearLayout? = null
        var imgPickUpLogo: ImageView? = null
        var imgDeliveryLogo: ImageView? = null
        var views: View? = null
        /**
         * The last slot list returned by getDeliverySlots. The grid is redrawn from it after each
         * tap.
         */
        var timeSlotdata: List<TimeSlotDataItem>? = null

        /*Order delivery option*/
        var isDeliveryAvailable: Boolean = false
        /**
         * Together with isDeliveryAvailable, this decides which options the sheet offers and
         * whether isPickUpOrDeliveryAvailable opens the sheet at all.
         */
        var isPickUpAvailable: Boolean = false
        /**
         * The current mode (0, 1 or 2). getDeliverySlots reads it to choose between the pickup and
         * the delivery request.
         */
        var PICKUP_SELECTED_DELIVERY_OPTION = 0
        var isShowed = false

        /**
         * Payment method codes are strings, so compare them as text, not as numbers.
         */
        val PAY_METHOD_NONE = "0"
        val PAY_METHOD_COD = "1"
        val PAY_METHOD_KNET = "2"
        val PAY_METHOD_WALLET = "3"
        val PAY_METHOD_WALLETANDKNET = "4"

        val PAY_METHOD_WALLETANDCOD = "5"
        val PAY_METHOD_CC = "6"
        val PAY_METHOD_WALLETANDCC = "7"
        val PAY_METHOD_AMEX = "8"

        val PAY_METHOD_WALLETANDAMEX = "9"
        /**
         * The pattern used by both getEnglishValueStringFormat methods.
         */
        val FORMAT_DECIMAL_VALUE_THREE = "%.3f"
        /**
         * The current screen, set in onCreate and onResume of each BaseActivity. Every helper that
         * uses it acts on whichever screen was created or resumed last.
         */
        var mActivity: AppCompatActivity? = null

        /**
         * Removes every * from the current hint and then puts the mandatory symbol string in
         * front. A hint of "Name *" therefore becomes that symbol followed by "Name ".
         */
        fun addPlaceHolderSign(context: Context, editText: EditText) {
            val star = context.resources.getString(R.string.mandodary_symbol)
            var hint = editText.hint.toString()
            hint = hint.replace("*", "", true)
            editText.hint = star + hint
        }

        /**
         * Inflates the progress layout into a non-cancelable dialog without a title, built on
         * mActivity. ColorDrawable(0) is fully transparent, so only the layout's content shows.
         * Back cannot close it, so every show needs a matching dismissDialog.
         */
        fun initDialog() {
            child = mActivity!!.layoutInflater.inflate(R.layout.custom_progress_bar, null)
            val contextThemeWrapper = ContextThemeWrapper(mActivity!!, R.style.AlertDialogCustom)
            alertDialog = Dialog(contextThemeWrapper)
            alertDialog!!.setCancelable(false)
            alertDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
            alertDialog!!.setContentView(child!!)
            alertDialog!!.window!!.setBackgroundDrawable(ColorDrawable(0))
        }

        /**
         * When no dialog exists yet, one is built first. Otherwise it is hidden and dismissed
         * before show, so a call while it is showing restarts it instead of failing. Exceptions
         * are printed and swallowed.
         */
        fun showDialog() {
            try {
                if (alertDialog == null) {
                    initDialog()
                } else {
                    alertDialog!!.hide()
                    alertDialog!!.dismiss()
                }
                alertDialog!!.show()
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

        /**
         * Dismisses and then cancels. A null dialog throws inside the try and is only printed, so
         * the call is harmless when nothing was ever built.
         */
        fun dismissDialog() {
            try {
                alertDialog!!.dismiss()
                alertDialog!!.cancel()
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }


        /**
         * An extension usable inside the companion. colorRes is a colour resource id, resolved
         * through the view's context and applied as a single-colour tint list.
         */
        fun ImageView.setTint(colorRes: Int) {
            ImageViewCompat.setImageTintList(
                this,
                ColorStateList.valueOf(ContextCompat.getColor(context, colorRes))
            )
        }

        /**
         * Stores the mode first, then restyles both option buttons. The chosen option gets the
         * pressed background with white text and icon, and the other gets the normal background in
         * the primary colour. Mode 0 resets both buttons and fetches nothing; modes 1 and 2 set
         * the matching label and load that mode's slots. Any other value is only stored.
         */
        fun deliveryOrPickup(optionToSelect: Int) {
            PICKUP_SELECTED_DELIVERY_OPTION = optionToSelect
            if (optionToSelect == PICKUP_DELIVERY_OPTION) {
                linDelivery!!.setBackgroundResource(R.drawable.button_theme)
                tvDelivery!!.setTextColor(mActivity!!.resources.getColor(R.color.colorPrimary))
                imgDeliveryLogo!!.setTint(R.color.colorPrimary)

                linPickUp!!.setBackgroundResource(R.drawable.button_theme)
                tvPickup!!.setTextColor(mActivity!!.resources.getColor(R.color.colorPrimary))
                imgPickUpLogo!!.setTint(R.color.colorPrimary)

                tvDeliveryLbl!!.text =
                    mActivity!!.resources.getString(R.string.select) + " " + mActivity!!.resources.getString(
                        R.string.delivery_time
                    )

            } else {
                if (optionToSelect == PICKUP_DELIVERY_SELECTED) {
                    linDelivery!!.setBackgroundResource(R.drawable.button_theme_pressed)
                    tvDelivery!!.setTextColor(mActivity!!.resources.getColor(R.color.white))
                    imgDeliveryLogo!!.setTint(R.color.white)

                    linPickUp!!.setBackgroundResource(R.drawable.button_theme)
                    tvPickup!!.setTextColor(mActivity!!.resources.getColor(R.color.colorPrimary))
                    imgPickUpLogo!!.setTint(R.color.colorPrimary)

                    tvDeliveryLbl!!.text =
                        mActivity!!.resources.getString(R.string.select) + " " + mActivity!!.resources.getString(
                            R.string.delivery_time
                        )

                    // getDeliverySlots reads PICKUP_SELECTED_DELIVERY_OPTION, so the mode must be
                    // stored at the top before this call.
                    getDeliverySlots()
                } else if (optionToSelect == PICKUP_SELECTED) {
                    linDelivery!!.setBackgroundResource(R.drawable.button_theme)
                    tvDelivery!!.setTextColor(mActivity!!.resources.getColor(R.color.colorPrimary))
                    imgDeliveryLogo!!.setTint(R.color.colorPrimary)

                    linPickUp!!.setBackgroundResource(R.drawable.button_theme_pressed)
                    tvPickup!!.setTextColor(mActivity!!.resources.getColor(R.color.white))
                    imgPickUpLogo!!.setTint(R.color.white)

                    tvDeliveryLbl!!.text =
                        mActivity!!.resources.getString(R.string.select) + " " + mActivity!!.resources.getString(
                            R.string.pickup_time
                        )

                    getDeliverySlots()
                }
            }


        }


        private fun setupFullHeight(bottomSheetDialog: BottomSheetDialog) {
            val bottomSheet =
                bottomSheetDialog.findViewById(R.id.llRoot) as LinearLayout?
            val behavior: BottomSheetBehavior<*> = BottomSheetBehavior.from(bottomSheet!!)
            val layoutParams: ViewGroup.LayoutParams = bottomSheet.getLayoutParams()

            val windowHeight: Int = getWindowHeight()
            if (layoutParams != null) {
                layoutParams.height = 5000;
            }


            bottomSheet.setLayoutParams(layoutParams)
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }

        private fun getWindowHeight(): Int {
            // Calculate window height for fullscreen use
            val displayMetrics = DisplayMetrics()
            (mActivity!!.getWindowManager().getDefaultDisplay()).getMetrics(displayMetrics)
            return displayMetrics.heightPixels
        }

        /**
         * Shows the slot sheet through mActivity's fragment manager under the tag "dialog". Any
         * exception while showing it is printed.
         */
        fun initDailogPickupslot() {
            try {
                val bottomSheetFragment = FullBottomSheetDialogFragment()
                bottomSheetFragment.show(mActivity!!.supportFragmentManager, "dialog")
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }


        /**
         * The sheet builds its content in onCreateDialog and publishes it through the companion
         * fields, so the static picker code can reach it without holding the fragment.
         */
        class FullBottomSheetDialogFragment : BottomSheetDialogCustomFragment() {

            override fun onCreateDialog(savedInstanceState: Bundle?): BottomSheetDialog {
                // Kept in the companion so that Not now and the save callback can dismiss it.
                bottomSheetDialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog

                views = View.inflate(context, R.layout.filter_bottom_sheet, null)
                bottomSheetDialog!!.setContentView(views!!)

                // The behaviour belongs to the container that the content was placed in, which is
                // why the content view's parent is used.
                mBehavior = BottomSheetBehavior.from(views!!.parent as View)
                initDailogPickupslotss()
                return bottomSheetDialog!!
            }

            /**
             * Expanding on start opens the sheet at full height instead of its peek height.
             */
            override fun onStart() {
                super.onStart()
                mBehavior!!.setState(BottomSheetBehavior.STATE_EXPANDED)
            }
        }


        /**
         * Binds the sheet's views into the companion fields, wires the two buttons, and finally
         * selects the starting mode, which may start a slot fetch.
         */
        fun initDailogPickupslotss() {
            linTimeSlotMain = views!!.findViewById(R.id.linTimeSlotMain)
            linPickUpOrDelivery = views!!.findViewById(R.id.linPickUpOrDelivery)
            linPickUp = views!!.findViewById(R.id.linPickUp)
            tvDelivery = views!!.findViewById(R.id.tvDelivery)
            tvPickup = views!!.findViewById(R.id.tvPickup)
            tvDeliveryLbl = views!!.findViewById(R.id.tvDeliveryLbl)
            linDelivery = views!!.findViewById(R.id.linDelivery)
            imgPickUpLogo = views!!.findViewById(R.id.imgPickUpLogo)
            imgDeliveryLogo = views!!.findViewById(R.id.imgDeliveryLogo)
            tvNotNow = views!!.findViewById(R.id.tvNotNow)
            tvChoose = views!!.findViewById(R.id.tvChoose)

            bottomSheetDialog!!.setContentView(views!!)
            // Taps outside the sheet do not close it.
            bottomSheetDialog!!.setCanceledOnTouchOutside(false)

            tvChoose!!.setOnClickListener {
                // Choose does nothing until a slot with a non-empty id is picked. The pick is
                // copied into AppConstants.selectedTimeSlot first, because
                // SavePickUpSlotRequestAPI reads the id and date from there.
                if (selectedTimeSlotTemp.id != null && selectedTimeSlotTemp.id!!.length > 0) {
                    AppConstants.selectedTimeSlot = selectedTimeSlotTemp
                    SavePickUpSlotRequestAPI()
                }
            }
            tvNotNow!!.setOnClickListener {
                bottomSheetDialog!!.dismiss()
            }

            deliveryOrPickup()
        }

        /**
         * Both option buttons start hidden and are shown only when both modes exist. With one
         * mode, that mode is selected while its button stays hidden. With neither, no mode is set
         * and no slots load. Delivery is the default whenever it exists.
         */
        fun deliveryOrPickup() {

            linPickUp!!.visibility = View.GONE
            linDelivery!!.visibility = View.GONE


            // The option switcher, with both its options, is shown only when the user has a real
            // choice between the two.
            if (isPickUpAvailable && isDeliveryAvailable) {
                linPickUpOrDelivery!!.visibility = View.VISIBLE
                linPickUp!!.visibility = View.VISIBLE
                linDelivery!!.visibility = View.VISIBLE
                deliveryOrPickup(PICKUP_DELIVERY_SELECTED)
            } else {
                if (isDeliveryAvailable) {
                    deliveryOrPickup(PICKUP_DELIVERY_SELECTED)
                } else {
                    if (isPickUpAvailable) {
                        deliveryOrPickup(PICKUP_SELECTED)
                    }
                }

            }


            linPickUp!!.setOnClickListener { deliveryOrPickup(PICKUP_SELECTED) }
            linDelivery!!.setOnClickListener { deliveryOrPickup(PICKUP_DELIVERY_SELECTED) }
        }

        /**
         * apples must parse as an Int. Below 1000 the digits come back unchanged; otherwise exp is
         * the power of 1000, and the value is scaled and given the suffix letter at exp - 1. 1500
         * gives exp 1 and "1.5k"; 2000 gives "2.0k", which the replace turns into "2k"; 1250000
         * gives exp 2 and "1.3M".
         */
        fun getFormatedNumber(apples:String):String {
            val count = apples.toInt()
            if (count < 1000)
                return "" + count

            // An Int stops near 2.1 billion, so exp is at most 3, and the three replace calls
            // below cover every suffix that can occur.
            val exp = (Math.log(count.toDouble()) / Math.log(1000.0)).toInt()
            // This format call uses the device's default locale, unlike the English-locale
            // formatters elsewhere in this class.
            return String.format(
                "%.1f%c",
                count / Math.pow(1000.0, exp.toDouble()),
                "kMGTPE"[exp - 1]
            )
                .replace(".0k", "k", false)
                .replace(".0M", "M", false)
                .replace(".0G", "G", false)
        }


        /**
         * Saves AppConstants.selectedTimeSlot on the server, so that slot must be set before the
         * call. A guest is identified by the device's secure id in place of the user id; every
         * other field is the same for both.
         */
        fun SavePickUpSlotRequestAPI() {
            // When offline, isNetworkAvailable shows the no-internet alert and nothing is sent.
            if (isNetworkAvailable()) {
                showDialog()

                val model: SavePickUpSlotModel

                if (isLogined()) {
                    model = SavePickUpSlotModel(
                        AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN,
                        AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE, getSecureId(mActivity!!),
                        AppConstants.selectedTimeSlot!!.id,
                        AppConstants.selectedTimeSlot!!.date,
                        SharedPreferenceUtil.getPreference(
                            mActivity!!,
                            SharedPreferenceUtil.userId,
                            ""
                        ),
                        previousOrderSlotId, previousSlotDeliveryDate,getAreaIsExpress(mActivity!!)!!)
                } else {
                    model = SavePickUpSlotModel(
                        AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN,
                        AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE, getSecureId(mActivity!!),
                        AppConstants.selectedTimeSlot!!.id,
                        AppConstants.selectedTimeSlot!!.date,
                        getSecureId(mActivity!!),
                        previousOrderSlotId, previousSlotDeliveryDate,getAreaIsExpress(mActivity!!)!!
                    )
                }

                val request =
                    SavePickUpSlotRequest(model, AppConstants.save_pre_delivery_slot_v4)

                val call =
                    ToffahaApplication.getRestClient()!!.restServices.savePreDeliverySlot(
                        request,
                        "https://api.example/admin/rest/server/"
                    )
                // Retrofit on Android runs these callbacks on the main thread, so they can touch
                // dialogs and views directly.
                call.enqueue(object : Callback<SaveSlotResponse> {
                    override fun onResponse(call: Call<SaveSlotResponse>, response: Response<SaveSlotResponse>) {
                        dismissDialog()
                        val data = response.body()?.data
                        // The sheet closes only when the server returns slot data. Otherwise it
                        // stays open so the user can choose again. An open order screen then
                        // reloads the slot it shows and checks.
                        if (data != null) {
                            setTimeSlotValue(data)
                            bottomSheetDialog?.dismiss()
                            EventBus.getDefault().post(AppConstants.UPDATE_SLOT)
                        }
                    }

                    // On failure only the spinner is removed. The sheet stays open and nothing is
                    // stored.
                    override fun onFailure(call: Call<SaveSlotResponse>, t: Throwable) {
                        dismissDialog()
                    }
                })
            }
        }

        /**
         * ACTION_DIAL opens the dialer with the number filled in, without placing the call.
         * NEW_TASK lets a context that is not an activity start it. When no app handles the
         * intent, startActivity throws and the fixed toast is shown.
         */
        fun callFromDailer(mContext: Context, number: String) {
            try {
                val intent = Intent(Intent.ACTION_DIAL).apply {
                    data = Uri.parse("tel:$number")
                    setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                mContext.startActivity(intent)

            } catch (e: Exception) {
                e.printStackTrace()
                Toast.makeText(
                    mContext, "No SIM Found",
                    Toast.LENGTH_LONG
                ).show()
            }
        }

        /**
         * Loads a slot booked earlier. With `needToShow` the picker sheet opens, over a held slot
         * too (Edit): that slot is kept as the previous one, which the new choice replaces.
         */
        fun getPreDeliverySlot(needToShow: Boolean) {
            // No progress dialog is shown here. The request carries the user id, or the device's
            // secure id for a guest, plus the secure id again as the device id.
            if (isNetworkAvailable()) {
                val model: CartCountRequestModel

                if (isLogined()) {
                    model = CartCountRequestModel(
                        SharedPreferenceUtil.getPreference(
                            mActivity!!,
                            SharedPreferenceUtil.userId,
                            ""
                        ), AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN,
                        AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE, getSecureId(mActivity!!)
                    )
                } else {
                    model = CartCountRequestModel(
                        getSecureId(mActivity!!),
                        AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN,
                        AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE, getSecureId(mActivity!!)
                    )
                }

                val request = CartCountRequest(AppConstants.get_pre_booked_slot, model)

                val call = ToffahaApplication.getRestClient()!!.restServices.getPreDeliverySlot(
                    request,
                    "https://api.example/admin/rest/server/"
                )
                // Without needToShow, the answer is stored silently when it has data. Failures and
                // empty answers leave the current slot as it is.
                call.enqueue(if (needToShow) PreDeliverySlotCallback(true) else object : Callback<SaveSlotResponse> {
                    override fun onResponse(call: Call<SaveSlotResponse>, response: Response<SaveSlotResponse>) {
                        val data = response.body()?.data
                        if (data != null) {
                            setTimeSlotValue(data)
                        }
                    }

                    override fun onFailure(call: Call<SaveSlotResponse>, t: Throwable) {
                        t.printStackTrace()
                    }
                })
            }
        }

        /**
         * Builds a fresh slot from the server's answer and makes it both the saved slot and the
         * pending slot. slotName takes the day because the grid checks a slot only when both its
         * id and its day match the pending one.
         */
        fun setTimeSlotValue(timeSlot: SaveSlotData) {
            AppConstants.selectedTimeSlot = TimeSlotOrderSlot()
            AppConstants.selectedTimeSlot!!.booking_type = timeSlot.bookingType
            AppConstants.selectedTimeSlot!!.id = timeSlot.slotId
            AppConstants.selectedTimeSlot!!.date = timeSlot.date
            AppConstants.selectedTimeSlot!!.pre_slot_id = timeSlot.preSlotId
            AppConstants.selectedTimeSlot!!.startTime = timeSlot.startTime
            AppConstants.selectedTimeSlot!!.endTime = timeSlot.endTime
            AppConstants.selectedTimeSlot!!.slot = timeSlot.slot
            AppConstants.selectedTimeSlot!!.slotAr = timeSlot.slotAr
            AppConstants.selectedTimeSlot!!.day = timeSlot.day
            AppConstants.selectedTimeSlot!!.slotName = timeSlot.day
            AppConstants.selectedTimeSlot!!.day_ar = timeSlot.day_ar
            AppConstants.selectedTimeSlot!!.expressDelivery = timeSlot.expressDelivery


            // Both fields now point to the same object, so the reopened sheet shows this slot
            // checked.
            selectedTimeSlotTemp = AppConstants.selectedTimeSlot!!
        }

        /**
         * Loads the slots for the current mode behind the progress dialog. It sends the stored
         * user id (empty when there is none) and the area from getAreaId.
         */
        fun getDeliverySlots() {
            if (isNetworkAvailable()) {
                showDialog()

                val model = SlotRequestModel(
                    SharedPreferenceUtil.getPreference(
                        mActivity!!,
                        SharedPreferenceUtil.userId,
                        ""
                    ), AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN,
                    AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE, getSecureId(mActivity!!), "1",getAreaId(mActivity!!)!!
                )

                var request = SlotRequest(AppConstants.get_delivery_slots_v4, model)
                // Pickup mode changes only the request name; the model is the same for both modes.
                if (PICKUP_SELECTED_DELIVERY_OPTION == PICKUP_SELECTED) {
                    request = SlotRequest(AppConstants.get_pickup_slots, model)
                }

                val call = ToffahaApplication.getRestClient()!!.restServices.getDeliverySlots(
                    request,
                    "https://api.example/admin/rest/server/"
                )
                call.enqueue(object : Callback<TimeSlotResponse> {
                    override fun onResponse(call: Call<TimeSlotResponse>, response: Response<TimeSlotResponse>) {
                        dismissDialog()
                        // A body without data sets the list to null and skips the redraw, so any
                        // rows already drawn stay on screen.
                        timeSlotdata = response.body()?.data
                        if (timeSlotdata != null) {
                            callTimeSlotWithRecyclerView()
                        }
                    }

                    override fun onFailure(call: Call<TimeSlotResponse>, t: Throwable) {
                        dismissDialog()
                    }
                })
            }
        }

        /**
         * Screen width in dp divided by the column width, rounded to the nearest whole number.
         * 1080 px at density 3 is 360 dp, and 360 / 135 = 2.67, plus 0.5 makes 3.17, so 3 columns.
         * A screen narrower than half a column gives 0, which GridLayoutManager rejects.
         */
        fun calculateNoOfColumns(context: Context, columnWidthDp: Float): Int { // For example columnWidthdp=180
            val displayMetrics = context.resources.displayMetrics
            val screenWidthDp = displayMetrics.widthPixels / displayMetrics.density
            return (screenWidthDp / columnWidthDp + 0.5).toInt() // +0.5 for correct rounding to int.
        }

        /**
         * The same rounding over 70 % of the width: 360 dp becomes 252 dp, and 252 / 135 + 0.5 =
         * 2.37 gives 2 columns.
         */
        fun calculateNoOfColumnsForPrice(context: Context, columnWidthDp: Float): Int { // For example columnWidthdp=180
            val displayMetrics = context.resources.displayMetrics
            val screenWidthDp = (displayMetrics.widthPixels / displayMetrics.density * 0.70)
            return (screenWidthDp / columnWidthDp + 0.5).toInt() // +0.5 for correct rounding to int.
        }

        /**
         * Rebuilds the whole picker grid from timeSlotdata: one inflated row per day, in server
         * order, each holding a grid of that day's slots. A tap on any slot stores it as pending
         * and calls this method again, so the check mark moves by redrawing every row.
         */
        fun callTimeSlotWithRecyclerView() {
            try {
                // A missing container means the sheet was never built. The catch then posts
                // HOMETAB on the event bus.
                linTimeSlotMain!!.removeAllViews()
            } catch (e: Exception) {
                EventBus.getDefault().post(AppConstants.HOMETAB)
            }

            var i = 0
            for (data in timeSlotdata!!) {
                val day = data.day
                // day keeps the English name for matching. strDay is only the label shown, and it
                // is Arabic when the app is not in English.
                var strDay = data.day
                if (AppConstants.isEnglishLang) {
                    strDay = data.day
                } else {
                    strDay = data.dayAr
                }

                val inflater = mActivity!!.layoutInflater
                val view: View = inflater.inflate(R.layout.item_timeslot_parent, null)

                val tvSlotName = view.findViewById<TextView>(R.id.tvSlotName)
                val rvTimeSlot = view.findViewById<RecyclerView>(R.id.rvTimeSlot)

                tvSlotName.text = strDay

                if (AppConstants.isEnglishLang) {
                    rvTimeSlot.layoutManager = GridLayoutManager(
                        mActivity!!.applicationContext,
                        calculateNoOfColumns(mActivity!!, 135f)
                    )
                } else {

                    // Arabic uses RtlGridLayoutManager with the same column count.
                    rvTimeSlot.layoutManager = RtlGridLayoutManager(
                        mActivity!!.applicationContext,
                        calculateNoOfColumns(mActivity!!, 135f)
                    )
                }

                // Each slot's slotName is set to the English day before comparing, so a slot with
                // the same id on another day is not checked. Matching ignores case, and with no
                // pending id every slot is unchecked.
                for (slotItem in data.slot!!) {
                    slotItem.orderSlot.slotName = day
                    // check and match with previously selected slot
                    if (selectedTimeSlotTemp != null && selectedTimeSlotTemp.id != null) {
                        if (selectedTimeSlotTemp.id.equals(
                                slotItem.orderSlot.id,
                                true
                            )
                        ) {
                            if (selectedTimeSlotTemp.slotName.equals(
                                    slotItem.orderSlot.slotName,
                                    true
                                )
                            ) {
                                slotItem.orderSlot.isChecked = true
                            } else {
                                slotItem.orderSlot.isChecked = false
                            }
                        } else {
                            slotItem.orderSlot.isChecked = false
                        }
                    } else {
                        slotItem.orderSlot.isChecked = false
                    }

                }

                // The click callback replaces the pending slot and redraws. Nothing is saved until
                // Choose.
                val adapter = SlotAdapter(data.slot!!) { orderSlot: TimeSlotOrderSlot ->
                    selectedTimeSlotTemp = orderSlot
                    callTimeSlotWithRecyclerView()
                }
                rvTimeSlot.adapter = adapter

                if (selectedTimeSlotTemp != null && selectedTimeSlotTemp.id != null && selectedTimeSlotTemp.id!!.length > 0) {
                    if (AppConstants.selectedTimeSlot != null && AppConstants.selectedTimeSlot!!.slotName.equals(
                            day
                        )
                    ) {

                    }
                }

                // The index i keeps the rows in the order the server sent the days.
                linTimeSlotMain!!.addView(view, i)
                i++
            }
        }

        /**
         * Runs once for each time the flag is raised: the flag is cleared before navigating, so a
         * second call does not open the screen again. The maintenance screen starts with NEW_TASK
         * and CLEAR_TOP, and then every screen of this affinity is finished.
         */
        fun callServerMaintenanceScreen() {
            if (AppConstants.SERVER_MAINTANANCE_FLAG) {
                AppConstants.SERVER_MAINTANANCE_FLAG = false
                callActivity(ServerMaintananceActivity::class.java, Bundle())
                setActivityfinishAffinity()
            }
        }

        /**
         * The answer is only logged, and failures are printed.
         */
        fun getBusinessRules() {
            if (isNetworkAvailable()) {

                val model = BusinessRuleRequestModel(
                    AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN,
                    AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE, getSecureId(mActivity!!),
                    SharedPreferenceUtil.getPreference(
                        mActivity!!, SharedPreferenceUtil.userId, ""
                    ), 107.toString()
                )

                val request = BusinessRuleRequest(AppConstants.get_business_rules_v10, model)
                val call = ToffahaApplication.getRestClient()!!.restServices.getBusinessRule(
                    request,
                    "https://api.example/admin/rest/server/"
                )
                call.enqueue(object : Callback<BusinessRuleResponse> {
                    override fun onResponse(call: Call<BusinessRuleResponse>, response: Response<BusinessRuleResponse>) {
                        setLog(response.message())
                    }

                    override fun onFailure(call: Call<BusinessRuleResponse>, t: Throwable) {
                        t.printStackTrace()
                    }
                })
            }
        }

        /**
         * True only for a non-null slot with a non-empty id, so an empty slot object counts as
         * none.
         */
        fun isSlotSelected(): Boolean {
            if (AppConstants.selectedTimeSlot != null && AppConstants.selectedTimeSlot!!.id != null
                && AppConstants.selectedTimeSlot!!.id!!.length > 0
            ) {
                return true
            }
            return false
        }

        /**
         * True lets the caller go on, because either neither mode exists or a slot is already
         * chosen. Otherwise it opens the picker sheet and returns false, and the caller should
         * stop and wait for the user.
         */
        fun isPickUpOrDeliveryAvailable(): Boolean {

            if (!isDeliveryAvailable && !isPickUpAvailable) {
                return true
            } else {
                if (!isSlotSelected()) {
                    initDailogPickupslot()
                    return false
                }
            }

            return true
        }


        /**
         * The current slot id and date are sent only when a slot is selected. Otherwise both are
         * empty strings.
         */
        // Some callers read it as a property; the function keeps the JVM name getLogoutRequest.
        @get:JvmName("logoutRequestProperty")
        val logoutRequest: LogoutNewRequest get() = getLogoutRequest()

        // Subclasses read the current screen through this function form too.
        @JvmName("currentActivity") fun getMActivity(): AppCompatActivity? = mActivity

        /**
         * The user id is read from preferences and is empty for a guest. The request is named
         * AppConstants.logout and uses the device's secure id as the device id.
         */
        fun getLogoutRequest(): LogoutNewRequest {

            var orderSlotId: String = ""
            var orderSlotDeliveryDate: String = ""

            if (isSlotSelected()) {
                orderSlotId = AppConstants.selectedTimeSlot!!.id/*Order slot id*/
                orderSlotDeliveryDate =
                    AppConstants.selectedTimeSlot!!.date/*Order slot Date*/
            }

            val model = LogoutNewRequestModel(
                SharedPreferenceUtil.getPreference(
                    mActivity!!,
                    SharedPreferenceUtil.userId,
                    ""
                ), AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN,
                AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE, getSecureId(mActivity!!),
                orderSlotId, orderSlotDeliveryDate
            )
            return LogoutNewRequest(AppConstants.logout, model)
        }

        /**
         * Reports whether the response is free of a block. isBlocked equal to "2" (case-sensitive)
         * shows the server message in an alert that cannot be cancelled and returns false. While
         * that alert is already showing, another block also returns false without a second alert.
         */
        fun isUserUnBlocked(commonResponse: CommonResponseModel): Boolean {
            if (commonResponse.isBlocked != null && commonResponse.isBlocked.equals(
                    "2",
                    false
                )
            ) {
                if (dialogUnBlock != null && dialogUnBlock!!.isShowing) {
                    return false
                }
                dialogUnBlock = Dialog(mActivity!!)
                dialogUnBlock!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
                dialogUnBlock!!.setContentView(R.layout.layout_dialog_alert)
                dialogUnBlock!!.setCancelable(false)
                dialogUnBlock!!.setCanceledOnTouchOutside(false)
                val window = dialogUnBlock!!.window!!
                window.attributes.windowAnimations = R.style.AnimationOutIn
                window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                val lp = WindowManager.LayoutParams()
                lp.copyFrom(dialogUnBlock!!.window!!.attributes)
                lp.width = WindowManager.LayoutParams.MATCH_PARENT
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT
                window.setGravity(Gravity.CENTER)
                window.attributes = lp

                val tvMessage = dialogUnBlock!!.findViewById(R.id.tvAlertMessage_AlertDialog) as TextView
                val tvBlock = dialogUnBlock!!.findViewById(R.id.tvBlock) as TextView
                dialogUnBlock!!.findViewById<LinearLayout>(R.id.linearLayout2).visibility = View.GONE

                tvBlock.visibility = View.VISIBLE

                if (AppConstants.isEnglishLang) {
                    tvMessage.text = commonResponse.message
                } else {
                    tvMessage.text = commonResponse.message
                }

                tvBlock.setOnClickListener {
                    dialogUnBlock!!.dismiss()
                }

                dialogUnBlock!!.show()
                return false
            }
            return true
        }

        /**
         * isClose equal to "1" shows the close-or-continue alert with the message in the app's
         * language and returns false. The chosen message must not be null, or the !! throws. Any
         * other value returns true.
         */
        fun isForceClose(
            commonResponse: CommonResponseModel,
            onDailogClickInterface: OnDialogClickResponse
        ): Boolean {
            if (commonResponse.isClose != null && commonResponse.isClose.equals(
                    "1",
                    false
                )
            ) {
                var message = commonResponse.messageAr

                if (AppConstants.isEnglishLang) {
                    message = commonResponse.message
                }

                showDailogWithClose(message!!, onDailogClickInterface)
                return false
            }
            return true
        }

        /**
         * Tells the server about the logout with the current slot attached. The answer is only
         * logged, and nothing on the device is cleared here.
         */
        fun logoutFromApp() {
            val call = ToffahaApplication.getRestClient()!!.restServices.getLogOut(
                getLogoutRequest(),
                "https://api.example/admin/rest/server/"
            )
            call.enqueue(object : Callback<CommonResponseModel> {
                override fun onResponse(call: Call<CommonResponseModel>, response: Response<CommonResponseModel>) {
                    setLog(response.message())
                }

                override fun onFailure(call: Call<CommonResponseModel>, t: Throwable) {
                    t.printStackTrace()
                }
            })
        }


        /**
         * Milliseconds from now until the given time, read in the Asia/Kuwait zone. The result is
         * positive while that time is ahead and negative once it has passed; a time one hour ahead
         * gives about 3,600,000. The zone set on c does not affect c.time, which is the current
         * instant. Text that does not fit the pattern makes parse throw ParseException.
         */
        fun getDifferenceInTimeMillsWithKuwaitTimeZone(time: String): Long {
            val date: Date
            val formatter: SimpleDateFormat

            formatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)
            formatter.timeZone = TimeZone.getTimeZone("Asia/Kuwait")
            date = formatter.parse(time)!!
            val c: Calendar = Calendar.getInstance(Locale.ENGLISH)
            c.timeZone = TimeZone.getTimeZone("Asia/Kuwait")

            return date.time - c.time.time
        }

        @Throws(ParseException::class)
        fun getDifferenceInTimeMillsWithKuwaitTimeZoneForceClose(time: String): Long {
            val date: Date
            val formatter: SimpleDateFormat

            // Only the time of day is parsed, in the device's default zone, placed on today's
            // date, and the result is compared with the current instant.
            formatter = SimpleDateFormat("HH:mm a", Locale.ENGLISH)
            date = formatter.parse(time)!!
            val c: Calendar = Calendar.getInstance(Locale.ENGLISH)
            val t: Calendar = Calendar.getInstance(Locale.ENGLISH)
            t.time = date
            // set(year, month, day) moves the parsed time onto today and keeps the parsed hour and
            // minute, so the result turns negative once that time has passed today.
            t.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH))

            return t.timeInMillis - c.time.time
        }


        /**
         * The same check as the instance method, but the error goes through the companion's
         * single-instance alert.
         */
        fun isEditTextValid(mEditText: EditTextPlus, errMsg: String): Boolean {
            val text = mEditText.text.toString().trim()
            when {
                text.isNotEmpty() -> return true
                else -> showToast(errMsg)
            }
            return false
        }

        /**
         * A companion copy of the instance formatter that can be used without a screen; 1f gives
         * "1.000".
         */
        fun getEnglishValueStringFormat(floatValueCalculate: Float): String {
            return String.format(
                Locale.ENGLISH,
                FORMAT_DECIMAL_VALUE_THREE,
                floatValueCalculate
            )
        }

        /**
         * Null messages are skipped, and the others go to the error log under one fixed tag.
         */
        fun setLog(logMessage: String?) {
            if (logMessage != null) {
                Log.e("#Toffaha#", logMessage)
            }

        }

        /**
         * Glide is bound to mActivity's lifecycle, so the load stops if that screen is destroyed.
         */
        fun setImage(url: String, myImageView: RoundedImageView) {
            Glide.with(mActivity!!).load(url).into(myImageView)
        }

        /**
         * Unlike the instance callActivity, this adds NEW_TASK and CLEAR_TOP. When the target is
         * already in the task, the screens above it are finished and it comes to the front. The
         * forward slide follows.
         */
        fun callActivity(mClass: Class<*>, mBundle: Bundle) {
            val intent = Intent(mActivity!!, mClass)
            intent.putExtras(mBundle)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            mActivity!!.startActivity(intent)
            setActivityCalled()
        }

        /**
         * Both overloads trim, so surrounding spaces never reach validation or requests.
         */
        fun getEditTextValue(mTextView: EditTextPlus): String {
            return mTextView.text.toString().trim()
        }

        fun getEditTextValue(mTextView: TextViewPlus): String {
            return mTextView.text.toString().trim()
        }

        /**
         * Reads the key "SP_UserLoggedInStatus" on mActivity and returns false when it is unset.
         * removeUserDetails writes SharedPreferenceUtil.SP_UserLoggedInStatus, so a logout shows
         * here only when that constant holds this same string.
         */
        fun isLogined(): Boolean {
            return SharedPreferenceUtil.getPreference(
                mActivity!!,
                "SP_UserLoggedInStatus",
                false
            )
        }

        // Some callers read it as a property; the function keeps the JVM name isLogined.
        @get:JvmName("isLoginedProperty")
        val isLogined: Boolean get() = isLogined()

        /**
         * Clears the stored session as the logout screens do: the login status, the user id and
         * the login data.
         */
        fun removeUserDetails(mContext: Context) {
            // Writes through mContext, so it works without a current screen.
            SharedPreferenceUtil.setPreference(mContext, SharedPreferenceUtil.SP_UserLoggedInStatus, false)
            // The user id becomes empty, which is what the lookups here also return for a guest.
            SharedPreferenceUtil.setPreference(mContext, SharedPreferenceUtil.userId, "")
            SharedPreferenceUtil.setCustomObject(mContext, SharedPreferenceUtil.loginData, "")
        }

        /**
         * Returns the stored login data. When nothing is stored, or the stored value cannot be
         * cast to LoginData, it returns an empty one instead: a blank customer, blank rules and
         * null third part.
         */
        fun getUserObject(mContext: Context): LoginData {
            try {
                return SharedPreferenceUtil.getCustomObject(
                    mContext,
                    SharedPreferenceUtil.loginData, LoginData(
                        Customer(),
                        Businessrule(),
                        null
                    )
                ) as LoginData
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return LoginData(Customer(), Businessrule(), null)
        }
        
        /**
         * With exactly one saved address, that address's area is used and remembered under
         * Selected_Area_For_Slot. With none or several, the remembered area is used, or "" when
         * none is remembered. Any exception leaves the result as "". It reads through mContext but
         * writes through mActivity.
         */
        fun getAreaId(mContext: Context): String? {
            var areaId: String? = ""
            try {
                val data = SharedPreferenceUtil.getCustomObject(
                    mContext,
                    SharedPreferenceUtil.loginData, LoginData(
                        Customer(),
                        Businessrule(),
                        null
                    )
                ) as LoginData
                if(data.customerAddressList!=null && data.customerAddressList!!.size==1){
                    areaId = data.customerAddressList!![0]!!.areaId
                    SharedPreferenceUtil.setPreference(
                        mActivity!!,
                        SharedPreferenceUtil.Selected_Area_For_Slot,
                        areaId
                    )
                }else{
                    areaId= SharedPreferenceUtil.getPreference(
                        mActivity!!,
                        SharedPreferenceUtil.Selected_Area_For_Slot,
                        ""
                    )
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }
            return areaId
        }

        /**
         * Takes availableSlot from the last selected address when that address has both an area id
         * and an area name, and remembers it. Otherwise it uses the remembered value. A null or
         * empty result becomes "0", but an exception while reading returns "" instead.
         */
        fun getAreaIsExpress(mContext: Context): String? {
            var isExpressArea: String? = "0"
            try {
                val data = SharedPreferenceUtil.getCustomObject(
                    mContext,
                    SharedPreferenceUtil.lastSelectedAddress, CustomerAddress()
                ) as CustomerAddress
                if(data.areaId!=null && data.areaName!=null){
                    isExpressArea = data.availableSlot
                    try {
                        SharedPreferenceUtil.setPreference(
                            mActivity!!,
                            SharedPreferenceUtil.Selected_Area_For_Slot_Express,
                            isExpressArea
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                        return isExpressArea
                    }
                }else{
                    isExpressArea= SharedPreferenceUtil.getPreference(
                        mActivity!!,
                        SharedPreferenceUtil.Selected_Area_For_Slot_Express,
                        ""
                    )
                }

            } catch (e: Exception) {
                e.printStackTrace()
                return ""
            }
            try {
                if(isExpressArea==null || isExpressArea.equals("")){
                    isExpressArea="0"
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return isExpressArea
        }

        /**
         * Returns the stored area, or an empty SearchAreaModel when none is stored or reading
         * fails; the exception is discarded without a trace.
         */
        fun getAreaObject(mContext: Context): SearchAreaModel {
            try {
                return SharedPreferenceUtil.getCustomObject(
                    mContext,
                    SharedPreferenceUtil.AREA, SearchAreaModel()
                ) as SearchAreaModel
            } catch (e: Exception) {
            }
            return SearchAreaModel()
        }


        /**
         * Blank messages, made only of spaces or control characters, are skipped. Others show as a
         * long toast in the middle of the screen.
         */
        fun setToast(message: String) {
            if (message.trim { it <= ' ' }.isNotEmpty()) {
                val toast = Toast.makeText(mActivity, message, Toast.LENGTH_LONG)
                toast.setGravity(Gravity.CENTER, 0, 0)
                toast.show()
            }
        }

        /**
         * A short snackbar on the given view; blank messages are skipped.
         */
        fun setSnackBar(view: View, message: String) {
            if (message.trim { it <= ' ' }.isNotEmpty()) {
                val snackbar = Snackbar.make(view, message, Snackbar.LENGTH_SHORT)
                snackbar.show()
            }
        }

        /**
         * Attaches to the content root of mActivity, so the snackbar shows on the current screen.
         */
        fun setSnackBar(message: String) {
            if (message.trim { it <= ' ' }.isNotEmpty()) {
                val view = mActivity!!.findViewById<View>(android.R.id.content)
                val snackbar = Snackbar.make(view, message, Snackbar.LENGTH_SHORT)
                snackbar.show()
            }
        }

        /**
         * Same check as the instance version, but it goes through `mActivity`, so it needs a
         * current screen.
         */
        // Some callers read it as a property; the function keeps the JVM name isNetworkAvailable.
        @get:JvmName("isNetworkAvailableProperty")
        val isNetworkAvailable: Boolean get() = isNetworkAvailable()

        fun isNetworkAvailable(): Boolean {
            val connectivityManager =
                mActivity!!.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            if (connectivityManager != null) {
                val info = connectivityManager.allNetworkInfo
                if (info != null)
                    for (anInfo in info)
                        if (anInfo.state == NetworkInfo.State.CONNECTED) {
                            return true
                        }

            }
            // Uses the companion showToast, so the no-internet alert is not stacked when several
            // calls fail together.
            showToast(mActivity!!.resources.getString(R.string.no_internet_connection))
            return false
        }

        fun isNetworkAvailableWithoutError(): Boolean {
            // The application's context: every server call checks here, the widget's too when no screen is open.
            val connectivityManager =
                ToffahaApplication.mInstance!!.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            if (connectivityManager != null) {
                val info = connectivityManager.allNetworkInfo
                if (info != null)
                    for (anInfo in info)
                        if (anInfo.state == NetworkInfo.State.CONNECTED) {
                            return true
                        }

            }
            return false
        }

        /**
         * Routes to the companion's showDailog, so a message that arrives while that alert is open
         * is dropped, not queued. Unlike the instance form, there is no try here.
         */
        fun showToast(msg: String) {
            showDailog(msg)
        }


        /**
         * An address alert with two actions. Close only dismisses; the other action dismisses and
         * opens the add-address screen through the companion callActivity.
         */
        fun showDailogWithGravity(msg: String) {
            if (dialogMsgWithGravity != null && dialogMsgWithGravity!!.isShowing) {
                return
            }
            dialogMsgWithGravity = Dialog(mActivity!!)
            dialogMsgWithGravity!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialogMsgWithGravity!!.setContentView(R.layout.layout_dialog_alert_address)
            dialogMsgWithGravity!!.setCancelable(true)
            dialogMsgWithGravity!!.setCanceledOnTouchOutside(true)
            val window = dialogMsgWithGravity!!.window!!
            window.attributes.windowAnimations = R.style.AnimationOutIn
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            val lp = WindowManager.LayoutParams()
            lp.copyFrom(dialogMsgWithGravity!!.window!!.attributes)
            lp.width = WindowManager.LayoutParams.MATCH_PARENT
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT
            window.setGravity(Gravity.CENTER)
            window.attributes = lp

            val tvTitle = dialogMsgWithGravity!!.findViewById(R.id.tvAlertTitle_AlertDialog) as TextView
            val tvMessage = dialogMsgWithGravity!!.findViewById(R.id.tvAlertMessage_AlertDialog) as TextView
            // Right alignment is the default, and English switches it to left.
            tvMessage.gravity = Gravity.RIGHT // For Arabic
            if (AppConstants.isEnglishLang) {
                tvMessage.gravity = Gravity.LEFT
            }
            val tvBlock = dialogMsgWithGravity!!.findViewById(R.id.tvBlock) as TextView

            val tvAction1_AlertDialog = dialogMsgWithGravity!!.findViewById(R.id.tvAction1_AlertDialog) as TextViewPlus
            val tvAction2_AlertDialog = dialogMsgWithGravity!!.findViewById(R.id.tvAction2_AlertDialog) as TextViewPlus

            tvBlock.visibility = View.GONE

            tvTitle.text = mActivity!!.getString(R.string.app_name)
            tvMessage.text = msg
            tvAction1_AlertDialog.text = mActivity!!.resources.getString(R.string.close)
            tvAction2_AlertDialog.text =
                mActivity!!.resources.getString(R.string.add_a_new_address)

            tvAction1_AlertDialog.setOnClickListener {
                dialogMsgWithGravity!!.dismiss()
            }
            tvAction2_AlertDialog.setOnClickListener {
                dialogMsgWithGravity!!.dismiss()
                callActivity(SignupAddAddressActivity::class.java, Bundle())
            }

            dialogMsgWithGravity!!.show()
        }


        /**
         * While an alert of this kind is showing, further messages are dropped, so only the first
         * of several quick errors is seen.
         */
        fun showDailog(msg: String) {
            if (dialogMsg != null && dialogMsg!!.isShowing) {
                return
            }
            dialogMsg = Dialog(mActivity!!)
            dialogMsg!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialogMsg!!.setContentView(R.layout.layout_dialog_alert)
            dialogMsg!!.setCancelable(true)
            dialogMsg!!.setCanceledOnTouchOutside(true)
            val window = dialogMsg!!.window!!
            window.attributes.windowAnimations = R.style.AnimationOutIn
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            val lp = WindowManager.LayoutParams()
            lp.copyFrom(dialogMsg!!.window!!.attributes)
            lp.width = WindowManager.LayoutParams.MATCH_PARENT
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT
            window.setGravity(Gravity.CENTER)
            window.attributes = lp

            val tvTitle = dialogMsg!!.findViewById(R.id.tvAlertTitle_AlertDialog) as TextView
            val tvMessage = dialogMsg!!.findViewById(R.id.tvAlertMessage_AlertDialog) as TextView
            val tvBlock = dialogMsg!!.findViewById(R.id.tvBlock) as TextView
            dialogMsg!!.findViewById<LinearLayout>(R.id.linearLayout2).visibility = View.GONE

            tvBlock.visibility = View.VISIBLE

            tvTitle.text = mActivity!!.getString(R.string.app_name)
            tvMessage.text = msg

            tvBlock.setOnClickListener {
                dialogMsg!!.dismiss()
            }
            dialogMsg!!.show()
        }

        /**
         * imgId is a drawable resource for the icon, and a null msg shows as empty text. The
         * button always dismisses. When needToClose and restartApp are both true, it also hides
         * the keyboard, opens the dashboard and finishes mActivity with the screens below it of
         * the same affinity.
         */
        fun showDailogForPayment(msg: String?, imgId: Int, needToClose: Boolean, restartApp: Boolean) {
            if (dialogMsgForPayment != null && dialogMsgForPayment!!.isShowing) {
                return
            }
            dialogMsgForPayment = Dialog(mActivity!!)
            dialogMsgForPayment!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialogMsgForPayment!!.setContentView(R.layout.layout_dialog_alert_msg_payment)
            dialogMsgForPayment!!.setCancelable(true)
            dialogMsgForPayment!!.setCanceledOnTouchOutside(true)
            val window = dialogMsgForPayment!!.window!!
            window.attributes.windowAnimations = R.style.AnimationOutIn
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            val lp = WindowManager.LayoutParams()
            lp.copyFrom(dialogMsgForPayment!!.window!!.attributes)
            lp.width = WindowManager.LayoutParams.MATCH_PARENT
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT
            window.setGravity(Gravity.CENTER)
            window.attributes = lp

            val tvMessage = dialogMsgForPayment!!.findViewById(R.id.tvAlertMessage_AlertDialog) as TextView
            val imgLogo = dialogMsgForPayment!!.findViewById(R.id.imgLogo) as ImageView

            imgLogo.setImageResource(imgId)
            val tvBlock = dialogMsgForPayment!!.findViewById(R.id.tvBlock) as TextView
            dialogMsgForPayment!!.findViewById<LinearLayout>(R.id.linearLayout2).visibility = View.GONE

            tvBlock.visibility = View.VISIBLE

            tvMessage.text = msg

            tvBlock.setOnClickListener {
                if (needToClose) {
                    dialogMsgForPayment!!.dismiss()
                    if (restartApp) {
                        Utility.hideKeyBoard(mActivity!!)
                        callActivity(DashboardActivity::class.java, Bundle())
                        mActivity!!.finishAffinity()
                    }
                } else {
                    dialogMsgForPayment!!.dismiss()
                }
            }
            dialogMsgForPayment!!.show()
        }

        /**
         * After dismissing, the optional listener's onContinueClick runs. For a BaseActivity that
         * keeps the base onContinueClick, that opens the dashboard and calls finishAffinity.
         */
        fun showDailogAnother(msg: String, onDailogClickInterface: OnDialogClickResponse?) {
            if (dialogMsgAnother != null && dialogMsgAnother!!.isShowing) {
                return
            }
            dialogMsgAnother = Dialog(mActivity!!)
            dialogMsgAnother!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialogMsgAnother!!.setContentView(R.layout.layout_dialog_alert)
            dialogMsgAnother!!.setCancelable(true)
            dialogMsgAnother!!.setCanceledOnTouchOutside(true)
            val window = dialogMsgAnother!!.window!!
            window.attributes.windowAnimations = R.style.AnimationOutIn
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            val lp = WindowManager.LayoutParams()
            lp.copyFrom(dialogMsgAnother!!.window!!.attributes)
            lp.width = WindowManager.LayoutParams.MATCH_PARENT
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT
            window.setGravity(Gravity.CENTER)
            window.attributes = lp

            val tvTitle = dialogMsgAnother!!.findViewById(R.id.tvAlertTitle_AlertDialog) as TextView
            val tvMessage = dialogMsgAnother!!.findViewById(R.id.tvAlertMessage_AlertDialog) as TextView
            val tvBlock = dialogMsgAnother!!.findViewById(R.id.tvBlock) as TextView
            dialogMsgAnother!!.findViewById<LinearLayout>(R.id.linearLayout2).visibility = View.GONE

            tvBlock.visibility = View.VISIBLE

            tvTitle.text = mActivity!!.getString(R.string.app_name)
            tvMessage.text = msg

            tvBlock.setOnClickListener {
                dialogMsgAnother!!.dismiss()
                onDailogClickInterface?.onContinueClick()
            }

            dialogMsgAnother!!.show()
        }


        /**
         * Cannot be cancelled, so the user must pick one. Close opens the dashboard and finishes
         * mActivity with the screens below it; Continue hands over to the listener.
         */
        fun showDailogWithClose(msg: String, onDailogClickInterface: OnDialogClickResponse) {
            if (dialogAlertClose != null && dialogAlertClose!!.isShowing) {
                return
            }
            dialogAlertClose = Dialog(mActivity!!)
            dialogAlertClose!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialogAlertClose!!.setContentView(R.layout.layout_dialog_alert)
            dialogAlertClose!!.setCancelable(false)
            dialogAlertClose!!.setCanceledOnTouchOutside(false)
            val window = dialogAlertClose!!.window!!
            window.attributes.windowAnimations = R.style.AnimationOutIn
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            val lp = WindowManager.LayoutParams()
            lp.copyFrom(dialogAlertClose!!.window!!.attributes)
            lp.width = WindowManager.LayoutParams.MATCH_PARENT
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT
            window.setGravity(Gravity.CENTER)
            window.attributes = lp

            val tvTitle = dialogAlertClose!!.findViewById(R.id.tvAlertTitle_AlertDialog) as TextView
            val tvMessage = dialogAlertClose!!.findViewById(R.id.tvAlertMessage_AlertDialog) as TextView
            val tvClose = dialogAlertClose!!.findViewById(R.id.tvAction1_AlertDialog) as TextView
            val tvContinue = dialogAlertClose!!.findViewById(R.id.tvAction2_AlertDialog) as TextView

            tvClose.text = mActivity!!.resources.getString(R.string.close)
            tvContinue.text = mActivity!!.resources.getString(R.string.continue_)

            // Only tvClose is made visible here; tvContinue keeps the visibility the layout gives
            // it.
            tvClose.visibility = View.VISIBLE

            tvTitle.text = mActivity!!.getString(R.string.app_name)
            tvMessage.text = msg

            tvClose.setOnClickListener {
                dialogAlertClose!!.dismiss()
                Utility.hideKeyBoard(mActivity!!)
                callActivity(DashboardActivity::class.java, Bundle())
                mActivity!!.finishAffinity()
            }
            tvContinue.setOnClickListener {
                dialogAlertClose!!.dismiss()
                onDailogClickInterface.onContinueClick()
            }
            // With AppConstants.IS_CONTINUE set, the alert is built but never shown, so the next
            // call builds it again.
            if (!AppConstants.IS_CONTINUE) {
                dialogAlertClose!!.show()
            }
        }

        /**
         * Status "0" in any case means success and returns true. Anything else returns false after
         * at most one alert: the block alert, the forced-close alert with mDailogListner, or, with
         * showMessage, the server message in the app's language.
         */
        fun isValidResponse(context: Context, commonResponse: CommonResponseModel, showMessage: Boolean): Boolean {
            if (commonResponse.status.equals("0", true)) {
                return true
            } else if (isUserUnBlocked(commonResponse)) {
                // mDailogListner is the BaseActivity created last, so Continue reaches that
                // screen's onContinueClick.
                if (isForceClose(commonResponse, mDailogListner!!)) {
                    if (showMessage) {
                        if (AppConstants.isEnglishLang) {
                            showToast(commonResponse.message.toString())
                        } else {
                            showToast(commonResponse.messageAr.toString())
                        }
                    }
                }
            }
            return false
        }

        /**
         * Same order and results as the form above, but the forced-close alert uses the given
         * listener. && skips isForceClose when the block alert was raised.
         */
        fun isValidResponse(
            context: Context,
            commonResponse: CommonResponseModel,
            showMessage: Boolean,
            onDailogClickInterface: OnDialogClickResponse
        ): Boolean {
            if (commonResponse.status.equals("0", true)) {
                return true
            } else if (isUserUnBlocked(commonResponse) && isForceClose(
                    commonResponse,
                    onDailogClickInterface
                )
            ) {
                if (showMessage) {
                    if (AppConstants.isEnglishLang) {
                        showToast(commonResponse.message.toString())
                    } else {
                        showToast(commonResponse.messageAr.toString())
                    }
                }
            }
            return false
        }


        /**
         * The forward slide for a newly started screen, mirrored for Arabic.
         * overridePendingTransition takes effect only right after startActivity or finish, which
         * is why the callers call this straight after starting a screen.
         */
        fun setActivityCalled() {
            if (AppConstants.isEnglishLang) {
                mActivity!!.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
            } else {
                mActivity!!.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
            }
        }

        fun hideKeyBoard() {
            Utility.hideKeyBoard(mActivity!!)
        }

        /**
         * Hides the keyboard before finishing and plays the backward slide, the mirror of
         * setActivityCalled.
         */
        fun setActivityFinished() {
            hideKeyBoard()
            setActFinish()
            if (AppConstants.isEnglishLang) {
                mActivity!!.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
            } else {
                mActivity!!.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
            }
        }

        /**
         * finishAffinity closes mActivity and every screen below it in the task with the same
         * affinity, and then the backward slide plays.
         */
        fun setActivityfinishAffinity() {
            hideKeyBoard()
            mActivity!!.finishAffinity()
            if (AppConstants.isEnglishLang) {
                mActivity!!.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
            } else {
                mActivity!!.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
            }
        }

        fun setActivityMoveOverPenTrans() {
            if (AppConstants.isEnglishLang) {
                mActivity!!.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
            } else {
                mActivity!!.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
            }
        }

        fun setActFinish() {
            mActivity!!.finish()
        }

        /**
         * Passing zero for both animations turns the transition off.
         */
        fun setActFinishWithOverridePendingTransitionNone() {
            mActivity!!.finish()
            mActivity!!.overridePendingTransition(0, 0)
        }

        /**
         * ANDROID_ID serves as the device id in the requests here, and as the user id for guests.
         */
        fun getSecureId(context: Context): String {
            return Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID).toString()
        }

        /**
         * Puts the parameters under the key AppConstants.para next to the API name under
         * AppConstants.request. Despite the name, it returns a JSONObject.
         */
        @Throws(JSONException::class)
        fun getJsonRequestHashMap(apiName: String, jsonParameter: JSONObject): JSONObject {
            val hashMap = JSONObject()
            hashMap.put(AppConstants.request, apiName)
            hashMap.put(AppConstants.para, jsonParameter)
            return hashMap
        }

        /**
         * The strike covers all but the last three characters, so for "abcdefgh" only "abcde" is
         * struck. The text must have at least three characters, or setSpan gets a negative end and
         * throws. color is applied over the whole text as a text appearance style resource.
         */
        fun multiLineStrikeThrough(
            description: TextViewPlus,
            textContent: String,
            color: Int
        ) {
            description.setText(textContent, TextView.BufferType.SPANNABLE)
            val spannable = description.text as Spannable
            spannable.setSpan(
                StrikethroughSpan(),
                0,
                textContent.length - 3,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
            spannable.setSpan(
                TextAppearanceSpan(description.context, color),
                0,
                textContent.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }

        fun snackBarAlert(view: View, msg: String) {
            // A long snackbar on the given view, without the blank check that setSnackBar makes.
            Snackbar.make(view, msg, Snackbar.LENGTH_LONG).show()
        }

        fun finishActivity(context: Activity) {
            context.finish()
        }

        /**
         * The same three-decimal US format as getDecimalFormat.
         */
        fun getDecimalFormatText(amount: Float): String {
            val dec = DecimalFormat("0.000", DecimalFormatSymbols(Locale.US))
            return dec.format(amount)
        }

        fun getDecimalFormatText(amount: String): String {
            val dec = DecimalFormat("0.000", DecimalFormatSymbols(Locale.US))
            return dec.format(amount.toDouble())
        }

        /**
         * The same as the instance getDecimalFormat overloads, but callable without a screen.
         */
        fun getDecimalFormat(amount: Double): String {
            val dec = DecimalFormat("0.000", DecimalFormatSymbols(Locale.US))
            return dec.format(amount)
        }

        fun getDecimalFormat(amount: Float): String {
            val dec = DecimalFormat("0.000", DecimalFormatSymbols(Locale.US))
            return dec.format(amount)
        }

        fun getDecimalFormat(amount: String): String {
            val dec = DecimalFormat("0.000", DecimalFormatSymbols(Locale.US))
            return dec.format(amount.toDouble())
        }

        /**
         * Opens mUrl in whatever app handles ACTION_VIEW. With no such app, startActivity throws,
         * and there is no catch here, unlike callFromDailer.
         */
        fun callBrowser(
            context: Context,
            mUrl: String
        ) {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(mUrl))
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        }

        fun logOutAlert(mContext: Activity) {
        }

    }


}
