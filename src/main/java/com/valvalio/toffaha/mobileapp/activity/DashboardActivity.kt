/*
 * Runs the app's main screen: a bottom navigation bar whose tabs swap fragments into one
 * container, an action bar with search, cart and edit controls, and badges for cart count, inbox
 * count and loyalty points. onCreate reads the stored language and business rules, wires the
 * views, routes deep-link extras and starts the version check, timer and rating setup. onResume
 * then refreshes loyalty points, business rules and the cart and inbox counts through asynchronous
 * Retrofit calls whose callbacks update badges and shared preferences. String events on EventBus,
 * received only between onStart and onStop, let fragments change the title, open login, refresh
 * counts or start the location and slot flows. Much of the state lives in AppConstants and
 * SharedPreferenceUtil and is shared with other screens, so the order of reads and writes across
 * onCreate, onResume and the callbacks matters.
 */
package com.valvalio.toffaha.mobileapp.activity

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.location.Location
import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.agrawalsuneet.dotsloader.loaders.LazyLoader
import com.valvalio.toffaha.mobileapp.BaseActivity
import com.valvalio.toffaha.mobileapp.R
import com.valvalio.toffaha.mobileapp.app.ToffahaApplication
import com.valvalio.toffaha.mobileapp.custom.BottomNavigationViewHelper
import com.valvalio.toffaha.mobileapp.custom.CustomBottomNavigationBehavior
import com.valvalio.toffaha.mobileapp.custom.CustomRunnableForTimer
import com.valvalio.toffaha.mobileapp.custom.GpsUtils
import com.valvalio.toffaha.mobileapp.custom.TextViewPlus
import com.valvalio.toffaha.mobileapp.customDialog.BottomSheetDialogCustomFragment
import com.valvalio.toffaha.mobileapp.fragment.AboutUsFragment
import com.valvalio.toffaha.mobileapp.fragment.HomeMasterCategoryFragment
import com.valvalio.toffaha.mobileapp.fragment.HomeSuperMasterFragment
import com.valvalio.toffaha.mobileapp.fragment.MoreFragment
import com.valvalio.toffaha.mobileapp.fragment.MyCartFragment
import com.valvalio.toffaha.mobileapp.fragment.MyOrderFragment
import com.valvalio.toffaha.mobileapp.fragment.PrepaidWalletFragment
import com.valvalio.toffaha.mobileapp.fragment.RedeemTableFragment
import com.valvalio.toffaha.mobileapp.fragment.TermsAndConditionsFragment
import com.valvalio.toffaha.mobileapp.fragment.WalletFragment
import com.valvalio.toffaha.mobileapp.googlemap.permissions.PermissionUtils
import com.valvalio.toffaha.mobileapp.interfaces.OnDialogClickResponse
import com.valvalio.toffaha.mobileapp.model.TimerResponseModel
import com.valvalio.toffaha.mobileapp.model.advertisement.FullPageAdvertisementRequest
import com.valvalio.toffaha.mobileapp.model.advertisement.FullPageAdvertisementRequestModel
import com.valvalio.toffaha.mobileapp.model.advertisement.FullPageAdvertisementResponse
import com.valvalio.toffaha.mobileapp.model.business.BusinessRuleRequest
import com.valvalio.toffaha.mobileapp.model.business.BusinessRuleRequestModel
import com.valvalio.toffaha.mobileapp.model.business.BusinessRuleResponse
import com.valvalio.toffaha.mobileapp.model.cart.CartCountRequest
import com.valvalio.toffaha.mobileapp.model.cart.CartCountRequestModel
import com.valvalio.toffaha.mobileapp.model.cart.CartCountResponse
import com.valvalio.toffaha.mobileapp.model.checkversion.CheckVersionRequest
import com.valvalio.toffaha.mobileapp.model.checkversion.CheckVersionRequestModel
import com.valvalio.toffaha.mobileapp.model.language.UpdateLanguageRequest
import com.valvalio.toffaha.mobileapp.model.language.UpdateLanguageRequestModel
import com.valvalio.toffaha.mobileapp.model.login.Businessrule
import com.valvalio.toffaha.mobileapp.model.loyalty.LoyaltyRedeemResponse
import com.valvalio.toffaha.mobileapp.model.notification.count.NotificationCountRequest
import com.valvalio.toffaha.mobileapp.model.notification.count.NotificationCountRequestModel
import com.valvalio.toffaha.mobileapp.model.notification.count.NotificationCountResponse
import com.valvalio.toffaha.mobileapp.model.timeslot.TimeSlotOrderSlot
import com.valvalio.toffaha.mobileapp.parse.ParseUtils
import com.valvalio.toffaha.mobileapp.showcaseviewlib.GuideView
import com.valvalio.toffaha.mobileapp.showcaseviewlib.config.DismissType
import com.valvalio.toffaha.mobileapp.util.AppConstants
import com.valvalio.toffaha.mobileapp.util.GetLastLocationListener
import com.valvalio.toffaha.mobileapp.util.SharedPreferenceUtil
import com.bumptech.glide.Glide
import com.bumptech.glide.request.Request
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SizeReadyCallback
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.material.bottomnavigation.BottomNavigationItemView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.kobakei.ratethisapp.RateThisApp

import kotlinx.android.synthetic.main.layout_dashboard.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Acts as the click listener for the menu rows handled in onClick, as the GpsUtils listener that
 * hears whether GPS was switched on, and as an OnDialogClickResponse whose onContinueClick does
 * nothing.
 */
class DashboardActivity : BaseActivity(), View.OnClickListener, GpsUtils.onGpsListener,OnDialogClickResponse {
    /**
     * GpsUtils calls this back with the GPS state. Reading lastLocation afterwards starts a new
     * fused-location request whatever the flag says, and the result goes to
     * GetLastLocationListener rather than to this activity.
     */
    override fun gpsStatus(isGPSEnable: Boolean) {
        this.isGPSisOn = isGPSEnable
        lastLocation
    }
    /**
     * Created in onCreate before the first read of lastLocation. Every location path (gpsStatus,
     * checkLocationPermission, onRequestPermissionsResult) dereferences it with !!, so it must be
     * set before any of them runs.
     */
    private var mFusedLocationClient: FusedLocationProviderClient? = null
    /**
     * Countdown runnable for the timer banner, used together with handler. getTimer removes the
     * old one from the old handler before building a new pair.
     */
    var customRunnable: CustomRunnableForTimer? = null
    /**
     * Edit mode of the cart or order list. tvEditCart toggles it, and onCreate and callCartRelated
     * reset it to false. isRemoveVisible always follows the same value.
     */
    var bIsEdit: Boolean = false
    /**
     * Set from the stored business rule's isMaintainanceShow == "1" in
     * getPreviusRecordForBusinessRule. While it is true, getBusinessRules skips its maintenance
     * message dialog.
     */
    var isMaintainShowDisalbe: Boolean = false
    var isRemoveVisible: Boolean = false
    var isGPSisOn: Boolean = false
    var onDialogClickResponse:OnDialogClickResponse? = null
    /**
     * Posts customRunnable. getTimer sets it back to null when the server turns the timer off, so
     * null means no countdown is running.
     */
    var handler: android.os.Handler? = null
    private var itemCurrent: Int = 0
    private var itemPrev: Int = 0
    /**
     * Request codes that onRequestPermissionsResult uses to tell the storage and camera prompts
     * apart. Any other code only runs the location follow-up there.
     */
    private val STORAGE_PERMISSION_CODE: Int = 24
    private val CAMERA_PERMISSION_CODE: Int = 23
    /**
     * Checked in getBusinessRules: while true, the pre-delivery slot fetch is skipped even when
     * pickup or delivery is available.
     */
    var update_available = false
    /**
     * Guards the "dialog" event in onEvent, so the location permission and GPS flow runs at most
     * once for each instance of this activity.
     */
    var isFirstTime: Boolean = true

    /**
     * Last business rule loaded from preferences by getPreviusRecordForBusinessRule. onCreate uses
     * it to decide whether to request the full-page ad two seconds later.
     */
    final var businessData: Businessrule? = null

    /**
     * Represents a geographical location.
     */
    protected var mLastLocation: Location? = null

    /**
     * This property is read only for its side effect. Each access asks the fused location client
     * for the last known location and hands the finished task to GetLastLocationListener. It
     * yields Unit, so statements that merely name it exist only to start that request.
     */
    private val lastLocation: Unit
        get() {
            // The cast to Activity selects the activity-scoped addOnCompleteListener overload of
            // the Tasks API, which removes the listener when the activity stops.
            mFusedLocationClient!!.lastLocation
                .addOnCompleteListener(this as Activity, GetLastLocationListener)

        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Read before changeLanguage and setContentView so that both see the stored choice. The
        // default true, meaning English, applies when nothing was saved.
        AppConstants.isEnglishLang = SharedPreferenceUtil.getPreference(
            applicationContext,
            SharedPreferenceUtil.SP_LanguageEnglish,
            true
        )
        // Resets the stored slot area to an empty string each time the dashboard is created.
        SharedPreferenceUtil.setPreference(
            BaseActivity.mActivity!!,
            SharedPreferenceUtil.Selected_Area_For_Slot,
            ""
        )



        changeLanguage()

        setContentView(R.layout.layout_dashboard)
        // A fresh TimeSlotOrderSlot replaces any slot picked earlier, before any tab or slot flow
        // can read it.
        AppConstants.selectedTimeSlot = TimeSlotOrderSlot()
        onDialogClickResponse = this
        AppConstants.selectedTimeSlot = TimeSlotOrderSlot()
        // Loads the stored business rules first, so businessData, isMaintainShowDisalbe and
        // AppConstants.isMasterCategoryShow are set before the ad check and before the home tab is
        // selected below.
        getPreviusRecordForBusinessRule()
        if (this.businessData != null) {
            // The ad request waits 2000 ms. A Handler made without a looper argument uses the
            // current thread's looper, which in onCreate is the main one, so getAdvertisement runs
            // on the UI thread.
            if (businessData!!.isFullPageAdvertisementShow == "1") {
                Handler().postDelayed(object : Runnable {
                    override fun run() {
                        getAdvertisement()
                    }
                }, 2000)
            }
        }
        // The listener is attached before selectedItemId is assigned further down, so that
        // assignment passes through the listener just like a tap.
        val navigation = findViewById(R.id.navigation) as BottomNavigationView
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener)
        BottomNavigationViewHelper.disableShiftMode(navigation)


        // Must exist before the lastLocation read below, which dereferences it with !!.
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this)

        val bottomNavigationView = navigation

        // The cast assumes the navigation bar's parent is a CoordinatorLayout. The custom behavior
        // is installed through these layout params.
        val layoutParams = bottomNavigationView.layoutParams as CoordinatorLayout.LayoutParams

        layoutParams.behavior = CustomBottomNavigationBehavior(applicationContext)

        // First location request of the session. Its result goes to GetLastLocationListener.
        lastLocation
        val relMain = findViewById<View>(R.id.linBlackSpace)
        relMain.visibility = View.VISIBLE

        AppConstants.isEnglishLang = SharedPreferenceUtil.getPreference(
            applicationContext,
            SharedPreferenceUtil.SP_LanguageEnglish,
            true
        )
        // Toggles edit mode and tells the list fragment through EventBus. Entering edit mode posts
        // MYORDER_EDIT_DONE and leaving it posts MYORDER_EDIT_VIEW, while the label shows the
        // action the next tap will take: "done" while editing, "edit" otherwise.
        tvEditCart.setOnClickListener{
            if (bIsEdit) {
                bIsEdit = false
                tvEditCart.setText(R.string.edit)
                isRemoveVisible = false
                EventBus.getDefault().post(AppConstants.MYORDER_EDIT_VIEW)
            } else {
                bIsEdit = true
                tvEditCart.setText(R.string.done)
                isRemoveVisible = true
                EventBus.getDefault().post(AppConstants.MYORDER_EDIT_DONE)
            }
        }
         bIsEdit = false
        // An inputType of 0 (TYPE_NULL) makes the field non-editable, so it opens no keyboard.
        // Taps on it or on its container open SearchActivity instead.
        edtSearch.inputType = 0
        linSearch.setOnClickListener{
               callActivity(SearchActivity::class.java,Bundle())
        }
        edtSearch.setOnClickListener{
            callActivity(SearchActivity::class.java,Bundle())

        }
        // Selecting home through selectedItemId goes through the navigation listener, so the first
        // screen loads the same way a user tap would load it.
        navigation.selectedItemId = R.id.navigation_home
               ivSliderMenu_ActionBarLayout.visibility = View.GONE

        ivSliderMenu_ActionBarLayout.setOnClickListener{

            val intent = Intent(mActivity!!, SearchActivity::class.java)
            this@DashboardActivity.startActivity(intent)
            BaseActivity.setActivityCalled()

        }

        // For a signed-in user, the Parse settings get the stored language as "en" or "ar", and
        // updateLanguage sends it to the server as "1" or "2".
        if (isLogined) {

            ParseUtils.changeParseBuddySettings(
                SharedPreferenceUtil.getPreference(
                    BaseActivity.mActivity!!,
                    SharedPreferenceUtil.userId,
                    ""
                ), if (AppConstants.isEnglishLang) "en" else "ar", applicationContext
            )
            updateLanguage()
        }

        rlCartLayout_ActionBarLayout.visibility = View.VISIBLE
        ivCart_ActionBarLayout.visibility = View.VISIBLE

        rlCartLayout_ActionBarLayout.setOnClickListener{
            // The cart icon opens ShoppingBagActivity only when the stored cart_count parses to a
            // value above 0. At 0 a tap does nothing. getCartCount and callCartScreen keep that
            // value current.
            if (Integer.parseInt(SharedPreferenceUtil.getPreference(BaseActivity.mActivity!!, SharedPreferenceUtil.cart_count, "0")) > 0) {
                val mActivity = BaseActivity.mActivity
                val i = Intent(mActivity!!, ShoppingBagActivity::class.java)
                this@DashboardActivity.startActivity(i)
                BaseActivity.setActivityCalled()
            }

        }
        // Deep-link routing by the "to" extra. "p" saves the "id" extra in
        // AppConstants.widgetPrepaidId and opens PrepaidCardActivity. "w" selects the inbox tab
        // and "s" the settings tab. "o" opens ProductActivity with the "id" and "title" extras. A
        // missing or empty extra, or any other value, changes nothing.
        val i = intent
        val s = i.getStringExtra("to")
        if (s != null && s.length > 0) {
            if (s == "p") {
                try {
                    AppConstants.widgetPrepaidId = getIntent().getStringExtra("id")

                } catch (e: Exception) {
                    e.printStackTrace()
                }

                callActivity(PrepaidCardActivity::class.java,Bundle())
            } else if (s == "w") {
                navigation.setSelectedItemId(R.id.navigation_inbox)
            } else if (s == "s") {
                navigation.setSelectedItemId(R.id.navigation_setting)
            }else if (s == "o") {
                val bundle = Bundle()
                try {

                    bundle.putString("id",getIntent().getStringExtra("id"))
                    bundle.putString("title",getIntent().getStringExtra("title"))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                callActivity(
                    ProductActivity::class.java,
                    bundle
                )
            }
        }

        // A "url" extra is opened in the browser, on top of any routing done above.
        val url = getIntent().getStringExtra("url")
        if (url != null && url.length > 0) {
            BaseActivity.callBrowser(this@DashboardActivity, url)
        }
        // The rating setup always runs. The version check and the timer request are each skipped
        // when isNetworkAvailable is false.
        callRatingDialog()
        getCheckVersion()
        getTimer()

        // Shows a loyalty badge of "0" until getLoyaltyRedeemResponse, called from onResume,
        // replaces it. This call also fills profileView, which setViewer needs.
        showLoyalatyPoints(applicationContext, navigation, R.id.navigation_profile, "0")


    }


    /**
     * Fetches the full-page advertisement. When isValidResponse accepts the body, it shows the ad
     * as a FullBottomSheetDialogFragmentAds with the tag "dialogAds". With no network, a null body
     * or a failed call, nothing is shown.
     */
    fun getAdvertisement() {
        if (BaseActivity.isNetworkAvailable()) {
            val requestParamByValue = FullPageAdvertisementRequestModel(
                AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN,
                AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE,
                getSecureId(BaseActivity.mActivity!!)
            )

            val request = FullPageAdvertisementRequest(
                AppConstants.Get_full_page_advertisement_v2,
                requestParamByValue
            )
            val call = ToffahaApplication.getRestClient()!!.getRestServices().getFullPageAdvertisement(request, "https://api.fruitshop.example/admin/rest/server/")
            call.enqueue(object : Callback<FullPageAdvertisementResponse> {
                override fun onResponse(
                    call: Call<FullPageAdvertisementResponse>,
                    response: Response<FullPageAdvertisementResponse>
                ) {
                    response.body()?.let {
                        try {
                            // Any exception while validating or showing the sheet is printed and
                            // swallowed, so the dashboard keeps running without the ad.
                            if (BaseActivity.isValidResponse(BaseActivity.mActivity!!, response.body()!! as FullPageAdvertisementResponse, false)) {

                                val ads: FullBottomSheetDialogFragmentAds = FullBottomSheetDialogFragmentAds(this@DashboardActivity, response.body()!! as FullPageAdvertisementResponse)
                                ads.show(BaseActivity.mActivity!!.supportFragmentManager, "dialogAds")
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }

                override fun onFailure(
                    call: Call<FullPageAdvertisementResponse>,
                    t: Throwable
                ) {
                }
            })
        }
    }

    /**
     * Either asks for the location permission, whose answer comes back in
     * onRequestPermissionsResult, or, when PermissionUtils says no request is needed, requests the
     * last location and asks GpsUtils to turn GPS on. GpsUtils then reports back through
     * gpsStatus.
     */
    private fun checkLocationPermission() {
                if (PermissionUtils.shouldRequestLocationStoragePermission(applicationContext)) {
                    PermissionUtils.requestLocationPermission(this@DashboardActivity as Activity?)
                }else{
                    lastLocation
                    val gpsUtils = GpsUtils(this)
                    gpsUtils.turnGPSOn(this)
                }
    }

    /**
     * Sends a version check with the device type, AppConstants.CHECK_VERSION_ALERT_NO and the
     * value stored under "UserId". CheckVersionCallback receives this activity and handles the
     * reply.
     */
    fun getCheckVersion() {
        if (BaseActivity.isNetworkAvailable()) {
            // The same constant string is also sent as the last field of the business-rule request
            // in getBusinessRules.
            AppConstants.CHECK_VERSION_ALERT_NO=107.toString()
            val restRequestBody = CheckVersionRequestModel(
                AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE,
                AppConstants.CHECK_VERSION_ALERT_NO,
                SharedPreferenceUtil.getPreference(BaseActivity.mActivity!!, "UserId","")

            )

            val request = CheckVersionRequest(AppConstants.Check_version_v8, restRequestBody)
            val call = ToffahaApplication.getRestClient()!!.getRestServices().checkVersion(request, "https://api.fruitshop.example/admin/rest/server/")
            call.enqueue(CheckVersionCallback(this@DashboardActivity))
        }
    }

    /*
     * Sets up when the rate-this-app dialog may be shown
     * */
    fun callRatingDialog() {
        // show after 30 days from install and at least 1 launch
        val timeWait = 30
        // RateThisApp.Config takes the days since install and the launch count. init only sets
        // these criteria; nothing in this method shows the dialog.
        RateThisApp.init(RateThisApp.Config(timeWait, 1))

    }

    /**
     * hideActionbar and showActionbar switch between two header states. One has the tab row and
     * divider visible with the search bar hidden; the other is the reverse.
     */
    fun hideActionbar() {
        this@DashboardActivity.relTab.visibility = View.GONE
        this@DashboardActivity.linDivider.visibility = View.GONE


        this@DashboardActivity.linSearch.visibility = View.VISIBLE
    }

    fun showActionbar() {
        this@DashboardActivity.relTab.visibility = View.VISIBLE
        this@DashboardActivity.linSearch.visibility = View.GONE
        this@DashboardActivity.linDivider.visibility = View.VISIBLE
    }

    /**
     * Inflates a count badge and adds it as a new child of the navigation item. It never removes
     * an existing badge, so callers run removeBadge first to keep badges from stacking.
     */
    fun showBadge(
        context: Context,
        bottomNavigationView: BottomNavigationView,
        itemId: Int,
        value: String
    ) {
        // The cast expects itemId to be the id of a menu item in this navigation view.
        val itemView = bottomNavigationView.findViewById(itemId) as BottomNavigationItemView
        val badge =
            LayoutInflater.from(context).inflate(
                R.layout.item_navigationbar_count,
                bottomNavigationView,
                false
            )
        val text = badge.findViewById(R.id.tvCartQnt_ActionBarLayout) as TextViewPlus
        text.text = value
        itemView.addView(badge)
    }

    /**
     * The profile item view found by the latest showLoyalatyPoints call. setViewer anchors its
     * GuideView on it, so it is null until the first loyalty badge has been shown.
     */
    var profileView: BottomNavigationItemView? = null
    /**
     * Works like showBadge but with the loyalty layout. It stores the item view in profileView,
     * hides the "new" tag, formats the value with getFormatedNumber and marks the text view as
     * selected.
     */
    fun showLoyalatyPoints(
        context: Context,
        bottomNavigationView: BottomNavigationView,
        itemId: Int,
        value: String
    ) {

        val itemView = bottomNavigationView.findViewById(itemId) as BottomNavigationItemView
        profileView = itemView
        val badge =
            LayoutInflater.from(context).inflate(
                R.layout.item_navigationbar_apple,
                bottomNavigationView,
                false
            )
        val text = badge.findViewById(R.id.tvCartQnt_ActionBarLayout) as TextViewPlus
        val tag = badge.findViewById(R.id.tvNewTag) as TextViewPlus
        tag.visibility = View.GONE

        text.text = getFormatedNumber(value)
        text.isSelected = true
        itemView.addView(badge)
    }

    /**
     * Removes the child at index 2 only when the item has exactly three children, that is, one
     * badge added after the item's own two children. With any other child count nothing is
     * removed. For example, after onCreate's "0" loyalty badge the profile item has three
     * children, so the call made before a refresh removes it.
     */
    fun removeBadge(bottomNavigationView: BottomNavigationView, itemId: Int) {
        val itemView = bottomNavigationView.findViewById(itemId) as BottomNavigationItemView
        if (itemView.childCount == 3) {
            itemView.removeViewAt(2)
        }
    }

    /**
     * Reloads the business rule saved by getBusinessRules, with a new Businessrule as the
     * fallback. It derives AppConstants.isMasterCategoryShow, which changeFragment uses to pick
     * the home fragment, and isMaintainShowDisalbe. Any exception, such as a failed cast, is
     * printed and leaves the earlier values in place.
     */
    fun getPreviusRecordForBusinessRule(){
        try {
            businessData = SharedPreferenceUtil.getCustomObject(
                applicationContext!!,
                SharedPreferenceUtil.business_rule, Businessrule()
            ) as Businessrule
            if (businessData != null) {
                // Only the exact string "1" turns the flag on. "0", null or any other value turns
                // it off.
                if (businessData!!.isMasterCategoryShow=="1"){
                    AppConstants.isMasterCategoryShow=true
                }else{
                    AppConstants.isMasterCategoryShow=false
                }
                // The flag is reset before the check. A stored "1" gives true; a stored "0" or
                // null gives false.
                isMaintainShowDisalbe = false
                if (businessData!!.isMaintainanceShow == "1"){
                    isMaintainShowDisalbe = true
                }

            }
        }catch (ex: java.lang.Exception){
            ex.printStackTrace()
        }
    }

    /**
     * callCartScreen runs this after storing a fresh count. With a positive cart_count it leaves
     * edit mode, shows the tab header, expands the app bar, shows the edit button and loads the
     * cart or order fragment. Otherwise it shows a snackbar, switches the header to the search bar
     * and, 500 ms later, moves the bottom bar back to home.
     */
    fun callCartRelated(){
        if (Integer.parseInt(SharedPreferenceUtil.getPreference(BaseActivity.mActivity!!, SharedPreferenceUtil.cart_count, "0")) > 0) {
            bIsEdit = false
            tvEditCart.setText(R.string.edit)
            isRemoveVisible = false
            showActionbar()
            appbar.setExpanded(true)
            tvEditCart.visibility = View.VISIBLE

            changeFragment(AppConstants.FRAGMENT_TRACKORDERS)
        } else {
            BaseActivity.setSnackBar(
                navigation,
                getString(R.string.you_dont_have_any)
            )
            hideActionbar()
            Handler().postDelayed(object : Runnable {
                override fun run() {
                    // Assigning the home item goes through the navigation listener, so it undoes
                    // the tab the user had picked.
                    navigation.selectedItemId = R.id.navigation_home
                }
            }, 500)
        }
    }

    fun showCart() {
        this@DashboardActivity.rlCartLayout_ActionBarLayout.visibility = View.VISIBLE

        this@DashboardActivity.ivCart_ActionBarLayout.visibility = View.VISIBLE
    }

    fun hideCart() {
        this@DashboardActivity.rlCartLayout_ActionBarLayout.visibility = View.GONE

        this@DashboardActivity.ivCart_ActionBarLayout.visibility = View.GONE
    }

    /**
     * closeDrawer and openDrawer both only hide the keyboard. changeFragment calls closeDrawer
     * after every switch.
     */
    fun closeDrawer() {
        BaseActivity.hideKeyBoard()

    }

    fun openDrawer() {
        BaseActivity.hideKeyBoard()

    }

    /**
     * Restarts the dashboard. It reapplies the language, starts a new DashboardActivity, finishes
     * every activity of this task with finishAffinity and passes 0, 0 so the switch has no
     * transition animation.
     */
    private fun setSelftActivityCalled() {
        changeLanguage()
        startActivity(Intent(applicationContext, DashboardActivity::class.java))
        finishAffinity()
        overridePendingTransition(0, 0)
    }

    /**
     * Handles menu row clicks by view id. The orders, notifications and prepaid rows need login; a
     * guest goes to LoginActivity with the bottom-bar item to return to. Ids not listed are
     * ignored, and a null view throws at the !!.
     */
    override fun onClick(view: View?) {
        when (view!!.id) {
                R.id.rltTrackOrEditorder -> {
                    if (isLogined)
                        changeFragment(AppConstants.FRAGMENT_TRACKORDERS)
                    else{
                        openLoginActivity(R.id.navigation_order)
                    }
                }
                R.id.rl_Notification -> {
                    if (isLogined)
                        changeFragment(AppConstants.FRAGMENT_TRANSACTIONS)
                    else{
                        openLoginActivity(R.id.navigation_inbox)
                    }
                }
                // For a guest, the prepaid row passes the inbox item as the return target, like
                // the notification row.
                R.id.rl_PrepaidCard -> {
                    if (isLogined)
                        changeFragment(AppConstants.FRAGMENT_PREPAID_CARD)
                    else{
                        openLoginActivity(R.id.navigation_inbox)
                    }
                }
                R.id.rltAboutUs -> changeFragment(AppConstants.FRAGMENT_ABOUTUS)
                R.id.rltHome -> changeFragment(AppConstants.FRAGMENT_CATEGORY)
                R.id.rltTellAFriends -> changeFragment(AppConstants.FRAGMENT_TELL_A_FRIEND)
                R.id.rltTermsAndConditions -> changeFragment(AppConstants.FRAGMENT_TNC)
                // The account row shows the tab header and expands the app bar before asking for
                // the profile screen, which for a guest turns into a login prompt inside
                // changeFragment.
                R.id.rltMyAccount -> {
                    showActionbar()
                    appbar.setExpanded(true)
                    changeFragment(AppConstants.FRAGMENT_USERPROFILE_FRAGMENT)
                }

                R.id.rlSearchMenu -> {
                    val i = Intent(BaseActivity.mActivity!!, SearchActivity::class.java)
                    this@DashboardActivity.startActivity(i)
                    BaseActivity.setActivityCalled()
                    closeDrawer()
                }

            else -> {
            }
        }
    }
    /**
     * Opens LoginActivity with the "index" extra set to the bottom-bar item id to return to, and
     * resets AppConstants.selectedMenuIndex to 0. After 500 ms it selects home, so the bar behind
     * the login screen falls back to home. onResume later turns a selectedMenuIndex of 3, 4 or 5
     * into the orders, profile or settings item.
     */
    fun openLoginActivity(selectedIndex: Int) {
        AppConstants.selectedMenuIndex=0
        val bundle = Bundle()
        bundle.putInt("index",selectedIndex)
        callActivity(LoginActivity::class.java,bundle)
        overridePendingTransition(0, 0)
        Handler().postDelayed(object : Runnable {
            override fun run() {
                navigation.selectedItemId = R.id.navigation_home
            }
        }, 500)
    }
    /**
     * Maps a fragment constant to a fragment and a title, then replaces the content container. The
     * cart icon is hidden first for every constant. The activity's intent extras, or an empty
     * Bundle, become the fragment's arguments, so deep-link extras such as "to" and "id" reach
     * whichever fragment is shown.
     */
    fun changeFragment(position: Int) {

        hideCart()
        var fragment: Fragment? = null
        val bundle = intent.extras ?: Bundle()
        if (position == AppConstants.FRAGMENT_ABOUTUS) {
            fragment = AboutUsFragment()
            tvScreenTitle.text =getString(R.string.about_us)
        }
        else if (position == AppConstants.FRAGMENT_SETTING) {
            fragment = MoreFragment()
            tvScreenTitle.text =getString(R.string.action_more)
        } else if (position == AppConstants.FRAGMENT_CATEGORY) {
            // The business rule isMasterCategoryShow chooses the home: the master-category list
            // when it holds, the super-master grid otherwise.
            fragment = if (AppConstants.isMasterCategoryShow) {
                HomeMasterCategoryFragment()
            } else {
                HomeSuperMasterFragment()
            }
            tvScreenTitle.text =getString(R.string.category)
        } else if (position == AppConstants.FRAGMENT_TNC) {
            fragment = TermsAndConditionsFragment()
            tvScreenTitle.text =getString(R.string.terms_and_condition)
        } else if (position == AppConstants.FRAGMENT_TRACKORDERS) {
            // A signed-in user sees the order list and a guest sees the local cart. Both use the
            // my_cart title.
            fragment = if (BaseActivity.isLogined)
                MyOrderFragment()
            else
                MyCartFragment()
            tvScreenTitle.text =getString(R.string.my_cart)
        } else if (position == AppConstants.FRAGMENT_PREPAID_CARD) {
            fragment = PrepaidWalletFragment()
            tvScreenTitle.text =getString(R.string.wallet)
        }  else if (position == AppConstants.FRAGMENT_TRANSACTIONS) {
            fragment = WalletFragment()
            tvScreenTitle.text =getString(R.string.wallet)
        }  else if (position == AppConstants.FRAGMENT_USERPROFILE_FRAGMENT) {
            // For a guest no fragment is made. Posting PROFILETAB reaches onEvent, which opens
            // login with the profile item as the target, and the current fragment stays on screen.
            if (isLogined) {
                fragment = RedeemTableFragment()
                tvScreenTitle.text =getString(R.string.loyatly_program)
            }else{
                EventBus.getDefault().post(AppConstants.PROFILETAB)
            }
        } else if (position == AppConstants.FRAGMENT_TELL_A_FRIEND) {

            // Tell-a-friend also makes no fragment. It opens the system share chooser with a fixed
            // plain-text message in two languages, and the current screen remains.
            var shareBody: String? = ""

            shareBody = ("لتحميل تطبيق تفاحة يرجى الضغط على الرابط:"
                    + "\nTo download Toffaha application please click below link:"
                    + "\n\n" + "http://www.fruitshop.example")

            val sharingIntent = Intent(Intent.ACTION_SEND)
            sharingIntent.type = "text/plain"
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Toffaha App")
            sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody)
            startActivity(Intent.createChooser(sharingIntent, getString(R.string.share)))
        }

        // commitAllowingStateLoss lets the swap happen even after onSaveInstanceState, for example
        // when a late network callback leads here. The cost is that the change can be lost if the
        // state is restored. The fragment tag is its class's simple name.
        if (fragment != null) {
            fragment.arguments = bundle
            supportFragmentManager.beginTransaction()
                .replace(
                    R.id.flFragmentViewerLayout_DashboardFragment,
                    fragment,
                    fragment.javaClass.simpleName
                ).commitAllowingStateLoss()
        }
        closeDrawer()
    }

    /**
     * Refreshes everything that can change while another screen is on top: the loyalty badge, the
     * stored and the remote business rules, the cart count and, for signed-in users, the inbox
     * count and the inbox tab's visibility.
     */
    override fun onResume() {
        super.onResume()
  
        System.out.println("Langluage=" + AppConstants.isEnglishLang)
        getLoyaltyRedeemResponse()
        // The stored rules are read before the fetch, so isMaintainShowDisalbe reflects the
        // previous response when getBusinessRules compares the new one against it.
        getPreviusRecordForBusinessRule()
        getBusinessRules(false)

        getCartCount()
        if (isLogined) {
            getInboxCount()
            navigation.menu.findItem(R.id.navigation_inbox).isVisible=true
        }else{
            navigation.menu.findItem(R.id.navigation_inbox).isVisible=false
        }
        // A non-empty AppConstants.productId opens ProductDetailsActivity with it as the "id"
        // extra. productDataItem is cleared first and productId is emptied afterwards, so the jump
        // happens once and the productDataItem block below is skipped.
        if (!AppConstants.productId.isNullOrEmpty() && AppConstants.productId!!.length > 0) {
            AppConstants.productDataItem = null
            val i = Intent(this, ProductDetailsActivity::class.java)

            i.putExtra("id",AppConstants.productId)
            this@DashboardActivity.startActivity(i)
            BaseActivity.setActivityCalled()
            AppConstants.productId = ""
        } else if (AppConstants.categoryId != null && AppConstants.categoryId!!.length > 0) {

        }

        // When no productId was pending, a non-null productDataItem, such as one set by a type 1
        // ad, opens the details screen with an empty bundle.
        if (AppConstants.productDataItem != null) {
            val i = Intent(this, ProductDetailsActivity::class.java)
            i.putExtras(Bundle())
            this@DashboardActivity.startActivity(i)
            BaseActivity.setActivityCalled()
        }
        // selectedMenuIndex is used once: 3 selects orders, 4 selects profile and 5 selects
        // settings, and then it is reset to 0, so any other value selects nothing.
        if (AppConstants.selectedMenuIndex==3){
            navigation.selectedItemId = R.id.navigation_order
        }else if (AppConstants.selectedMenuIndex==4){
            navigation.selectedItemId = R.id.navigation_profile
        }else if (AppConstants.selectedMenuIndex==5){
            navigation.selectedItemId=R.id.navigation_setting
        }
        AppConstants.selectedMenuIndex=0

        // A pending login request opens login with the profile item as the target, and the flag is
        // then cleared so it fires only once.
        if (AppConstants.isLoginRequired){
            openLoginActivity(R.id.navigation_profile)

            AppConstants.isLoginRequired=false
        }

    }


    /**
     * Requests the loyalty product list with a CartCountRequestModel whose first field is the user
     * id when signed in and the secure device id for a guest. The reply's loyaltyPoints replace
     * the profile badge, with "0" when they are null or empty. A failed call leaves the badge as
     * it was.
     */
    fun getLoyaltyRedeemResponse() {
        if (BaseActivity.isNetworkAvailable()) {
            val requestParamByValue: CartCountRequestModel
            if (BaseActivity.isLogined) {
                requestParamByValue = CartCountRequestModel(
                    SharedPreferenceUtil.getPreference(BaseActivity.mActivity!!, SharedPreferenceUtil.userId, ""),
                    AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN,
                    AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE,
                    BaseActivity.getSecureId(BaseActivity.mActivity!!)
                )
            } else {
                requestParamByValue = CartCountRequestModel(
                    BaseActivity.getSecureId(BaseActivity.mActivity!!),
                    AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN,
                    AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE,
                    BaseActivity.getSecureId(BaseActivity.mActivity!!)
                )
            }
            val request = CartCountRequest(
                AppConstants.Loyalty_product_list,
                requestParamByValue
            )
            val call = ToffahaApplication.getRestClient()!!.getRestServices().getloyaltyProductList (request, "https://api.fruitshop.example/admin/rest/server/")
            call.enqueue(object : Callback<LoyaltyRedeemResponse> {
                override fun onResponse(
                    call: Call<LoyaltyRedeemResponse>,
                    response: Response<LoyaltyRedeemResponse>
                ) {
                    response.body()?.let {
                        try {

                            // Removing before adding keeps a single loyalty badge on the profile
                            // item across repeated onResume calls.
                            removeBadge(navigation, R.id.navigation_profile)
                            if (it.loyaltyPoints != null && it.loyaltyPoints!!.length > 0) {
                                showLoyalatyPoints(
                                    applicationContext,
                                    navigation,
                                    R.id.navigation_profile,
                                    it.loyaltyPoints!!
                                )
                            } else {
                                showLoyalatyPoints(
                                    applicationContext,
                                    navigation,
                                    R.id.navigation_profile,
                                    "0"
                                )
                            }

                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }

                override fun onFailure(
                    call: Call<LoyaltyRedeemResponse>,
                    t: Throwable
                ) {
                }
            })
        }
    }
    /**
     * The subscription lasts from onStart to onStop, so events posted while another activity is in
     * front are not delivered to this one.
     */
    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    /**
     * The single EventBus entry point, keyed by string. Comparisons ignore case except for the
     * literal "dialog". ThreadMode.MAIN runs every branch on the UI thread, so views can be
     * touched directly. A null or unknown string is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(liveFeed: String?) {
        if (liveFeed != null) {
            if (liveFeed.equals(AppConstants.SHOW_DIALOG, ignoreCase = true)) {
                BaseActivity.showDialog()
            } else if (liveFeed.equals(AppConstants.HIDE_DIALOG, ignoreCase = true)) {
                BaseActivity.dismissDialog()
            }
            else if (liveFeed.equals(AppConstants.WALLET, ignoreCase = true)) {
                tvScreenTitle.text =  getString(R.string.wallet)
            }  else if (liveFeed.equals(AppConstants.PREPAID, ignoreCase = true)) {
                tvScreenTitle.text =  getString(R.string.prepaid_card)
            }else if (liveFeed.equals(AppConstants.INBOX, ignoreCase = true)) {
                tvScreenTitle.text =  getString(R.string.inbox)
            } else if (liveFeed.equals(AppConstants.NOTIFICATION, ignoreCase = true)) {
                tvScreenTitle.text =  getString(R.string.feedback)
            }
            else if (liveFeed.equals(AppConstants.HOMETAB, ignoreCase = true)) {
                // Returns to home, expands the app bar, slides the bottom bar back to a
                // translation of 0 and refreshes the cart badge.
                navigation.selectedItemId = R.id.navigation_home
                appbar.setExpanded(true)
                navigation.animate().translationY(0f)

                getCartCount()
            }
            else if (liveFeed.equals(AppConstants.CART_COUNT, ignoreCase = true)) {
                getCartCount()
            }

            else if (liveFeed.equals(AppConstants.CARTTAB, ignoreCase = true)) {
                // CARTTAB and PROFILETAB send a guest to login with the matching bottom-bar item
                // as the return target.
                openLoginActivity(R.id.navigation_order)
            }else if (liveFeed.equals(AppConstants.PROFILETAB, ignoreCase = true)) {
                openLoginActivity(R.id.navigation_profile)
            }else if (liveFeed.equals(AppConstants.CALLCARTSCREEN, ignoreCase = true)) {
                callCartScreen()
            }else if (liveFeed .equals( "dialog")){

                // Only the first "dialog" event starts the location permission and GPS flow; later
                // ones are ignored because isFirstTime stays false.
                if (isFirstTime){
                    isFirstTime = false
                    checkLocationPermission()

                }

            } else if (liveFeed.equals(AppConstants.MYORDER_EDIT_HIDE, ignoreCase = true)) {
                // INVISIBLE hides the edit button but keeps its space in the header, unlike GONE.
                tvEditCart.visibility = View.INVISIBLE

            } else if (liveFeed.equals(AppConstants.MYORDER_EDIT_SHOW, ignoreCase = true)) {
                tvEditCart.visibility = View.VISIBLE

            }
            else if (liveFeed.equals(AppConstants.LOGOUT, ignoreCase = true)) {
                logoutFromApp()
            }
            else if (liveFeed.equals(AppConstants.TIMER_OUT, ignoreCase = true)) {
                // When the countdown runs out, the timer state and the business rules are both
                // fetched again.
                getTimer ()
                getBusinessRules(false)

            }
            else if (liveFeed.equals(AppConstants.SLOT_POPUP, ignoreCase = true)) {
                // Re-arms isPopupAsked and requests the rules with needToShow true, which is
                // passed to getPreDeliverySlot if the slot branch is reached.
                isPopupAsked=true
                getBusinessRules(true)
            }

        }
    }

    /**
     * Back never calls super and never finishes directly. It always opens the exit confirmation.
     */
    override fun onBackPressed() {

        showExitDialog()

    }

    /**
     * Starts true, so the first business-rule response may run the slot flow. getBusinessRules
     * sets it false on entering that branch, and SLOT_POPUP sets it true again.
     */
    var isPopupAsked=true

    /**
     * Builds a title-less dialog that cannot be cancelled and spans the full width, so the only
     * ways out are its two buttons. "Yes" cancels it and finishes the activity; "no" is handled by
     * ExitDialogCancelListener.
     */
    private fun showExitDialog() {
        val mDialog = Dialog(this)
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        mDialog.setContentView(R.layout.layout_dialog_alert)
        mDialog.setCancelable(false)
        mDialog.setCanceledOnTouchOutside(false)
        val window = mDialog.window!!
        window.attributes.windowAnimations = R.style.AnimationOutIn
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // The window attributes are copied, changed and assigned back, because layout changes take
        // effect only when set through window.attributes.
        val wlp = WindowManager.LayoutParams()
        wlp.copyFrom(mDialog.window!!.attributes)
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT
        window.setGravity(Gravity.CENTER)
        window.attributes = wlp
        val tvAlertMessage = mDialog.findViewById(R.id.tvAlertMessage_AlertDialog) as TextView
        tvAlertMessage.text =  getString(R.string.are_you_sure_you_want_to_exit)
        val tvAction1 = mDialog.findViewById(R.id.tvAction1_AlertDialog) as TextView
        val tvAction2 = mDialog.findViewById(R.id.tvAction2_AlertDialog) as TextView
        tvAction2.text = if (AppConstants.isEnglishLang) getString(R.string.yes) else getString(R.string.yes)
        tvAction1.text = if (AppConstants.isEnglishLang) getString(R.string.no) else getString(R.string.no)
        tvAction1.visibility = View.VISIBLE
        tvAction2.visibility = View.VISIBLE
        tvAction2.setOnClickListener {
            mDialog.cancel()
            finish()
        }
        tvAction1.setOnClickListener(ExitDialogCancelListener(mDialog))
        mDialog.show()
    }
    /**
     * Fetches the cart count, using the user id when signed in and the secure id for a guest, and
     * syncs the stored cart_count string with the badge on the orders item. For example, "3" is
     * stored and shown as a badge, while null, empty or "0" stores "0" and leaves no badge.
     */
    fun getCartCount() {
        if (BaseActivity.isNetworkAvailable()) {
            val requestParamByValue: CartCountRequestModel
            if (BaseActivity.isLogined) {
                requestParamByValue = CartCountRequestModel(
                    SharedPreferenceUtil.getPreference(BaseActivity.mActivity!!, SharedPreferenceUtil.userId, ""),
                    AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN,
                    AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE,
                    BaseActivity.getSecureId(BaseActivity.mActivity!!)
                )
            } else {
                requestParamByValue = CartCountRequestModel(
                    BaseActivity.getSecureId(BaseActivity.mActivity!!),
                    AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN,
                    AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE,
                    BaseActivity.getSecureId(BaseActivity.mActivity!!)
                )
            }
            val request = CartCountRequest(
                AppConstants.Get_cart_count,
                requestParamByValue
            )
            val call = ToffahaApplication.getRestClient()!!.getRestServices().getCartCount (request, "https://api.fruitshop.example/admin/rest/server/")
            call.enqueue(object : Callback<CartCountResponse> {
                override fun onResponse(
                    call: Call<CartCountResponse>,
                    response: Response<CartCountResponse>
                ) {
                    response.body()?.let {
                        try {

                            // The old badge is removed before validation, so a rejected response
                            // leaves the item without a badge while cart_count keeps its earlier
                            // value.
                            removeBadge(navigation, R.id.navigation_order)
                            if (BaseActivity.isValidResponse(BaseActivity.mActivity!!, response.body()!!,false)) {
                                val responseModel = response.body()!!.data
                                if (responseModel != null && responseModel!!.cartCount != null && responseModel!!.cartCount!!.length > 0 && responseModel!!.cartCount != "0") {
                                    SharedPreferenceUtil.setPreference(BaseActivity.mActivity!!, SharedPreferenceUtil.cart_count, responseModel!!.cartCount!!)



                                    showBadge(applicationContext, navigation, R.id.navigation_order, responseModel!!.cartCount!!)


                                } else {
                                    SharedPreferenceUtil.setPreference(
                                        BaseActivity.mActivity!!,
                                        SharedPreferenceUtil.cart_count,
                                        "0"
                                    )
                                    removeBadge(navigation, R.id.navigation_order)

                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }

                override fun onFailure(
                    call: Call<CartCountResponse>,
                    t: Throwable
                ) {
                }
            })
        }
    }

    /**
     * Sends the same request as getCartCount but shows the progress dialog, also updates the
     * action-bar quantity text, and on a valid response runs callCartRelated to open or refuse the
     * cart screen. The dialog is dismissed on both reply and failure. With no network nothing
     * happens and no dialog appears.
     */
    fun callCartScreen() {
        if (BaseActivity.isNetworkAvailable()) {
            BaseActivity.showDialog()
            val requestParamByValue: CartCountRequestModel
            if (BaseActivity.isLogined) {
                requestParamByValue = CartCountRequestModel(
                    SharedPreferenceUtil.getPreference(BaseActivity.mActivity!!, SharedPreferenceUtil.userId, ""),
                    AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN,
                    AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE,
                    BaseActivity.getSecureId(BaseActivity.mActivity!!)
                )
            } else {
                requestParamByValue = CartCountRequestModel(
                    BaseActivity.getSecureId(BaseActivity.mActivity!!),
                    AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN,
                    AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE,
                    BaseActivity.getSecureId(BaseActivity.mActivity!!)
                )
            }
            val request = CartCountRequest(
                AppConstants.Get_cart_count,
                requestParamByValue
            )
            val call = ToffahaApplication.getRestClient()!!.getRestServices().getCartCount(request, "https://api.fruitshop.example/admin/rest/server/")
            call.enqueue(object : Callback<CartCountResponse> {
                override fun onResponse(
                    call: Call<CartCountResponse>,
                    response: Response<CartCountResponse>
                ) {
                    // Dismissed before the body is read, so a null body or an exception cannot
                    // leave the progress dialog on screen.
                    BaseActivity.dismissDialog()
                    response.body()?.let {
                        try {

                            removeBadge(navigation, R.id.navigation_order)
                            if (BaseActivity.isValidResponse(BaseActivity.mActivity!!, response.body()!!,false)) {
                                val responseModel = response.body()!!.data
                                if (responseModel != null && responseModel!!.cartCount != null && responseModel!!.cartCount!!.length > 0 && responseModel!!.cartCount != "0") {
                                    SharedPreferenceUtil.setPreference(BaseActivity.mActivity!!, SharedPreferenceUtil.cart_count, responseModel!!.cartCount!!)
                                    tvCartQnt_ActionBarLayout.text =responseModel!!.cartCount!!
                                    tvCartQnt_ActionBarLayout.visibility = View.VISIBLE


                                    showBadge(applicationContext, navigation, R.id.navigation_order, responseModel!!.cartCount!!)


                                } else {
                                    SharedPreferenceUtil.setPreference(
                                        BaseActivity.mActivity!!,
                                        SharedPreferenceUtil.cart_count,
                                        "0"
                                    )
                                    removeBadge(navigation, R.id.navigation_order)

                                }
                                // Runs after cart_count is written, because callCartRelated
                                // decides from the stored value.
                                callCartRelated()
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }

                override fun onFailure(
                    call: Call<CartCountResponse>,
                    t: Throwable
                ) {
                    BaseActivity.dismissDialog()
                }
            })
        }
    }


    /**
     * Sends the language code "1" for English and "2" otherwise, together with the user id.
     * DashboardActivityUpdateLanguageCallback handles the reply. onCreate calls this only for a
     * signed-in user.
     */
    fun updateLanguage() {
        if (BaseActivity.isNetworkAvailable()) {
            val language: String
            if (AppConstants.isEnglishLang) {
                language = "1"
            } else {
                language = "2"
            }
            val request = UpdateLanguageRequest(
                AppConstants.Update_language,
                UpdateLanguageRequestModel(
                    SharedPreferenceUtil.getPreference(BaseActivity.mActivity!!, SharedPreferenceUtil.userId, ""),
                    language,
                    AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN,
                    AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE,
                    getSecureId(mActivity!!)
                )
            )
            val call = ToffahaApplication.getRestClient()!!.getRestServices().updateLanguage(
                request,
                "https://api.fruitshop.example/admin/rest/server/"
            )
            call.enqueue(
                DashboardActivityUpdateLanguageCallback()
            )
        }
    }

    /**
     * Requests the message count for the signed-in user; onResume calls it only in that case. The
     * request carries the user id and the secure id, and the reply drives the badge on the
     * settings item.
     */
    fun getInboxCount() {
        if (BaseActivity.isNetworkAvailable()) {

            val requestParamByValue = NotificationCountRequestModel(
                AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN,
                AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE,
                SharedPreferenceUtil.getPreference(BaseActivity.mActivity!!, SharedPreferenceUtil.userId, ""),
                BaseActivity.getSecureId(mActivity!!)
            )
            val request = NotificationCountRequest(
                AppConstants.Get_cart_count,
                requestParamByValue
            )

            val call =
                ToffahaApplication.getRestClient()!!.getRestServices().getMessageCount (request, "https://api.fruitshop.example/admin/rest/server/")
            call.enqueue(object : Callback<NotificationCountResponse> {
                override fun onResponse(
                    call: Call<NotificationCountResponse>,
                    response: Response<NotificationCountResponse>
                ) {
                    response.body()?.let {
                        try {

                            removeBadge(navigation, R.id.navigation_setting)
                            if (BaseActivity.isValidResponse(BaseActivity.mActivity!!, response.body()!!,false)) {
                                val responseModel = response.body()!!.data
                                // The inbox count is numeric, so anything at or below zero takes
                                // the else branch. A positive count is shown as a badge on the
                                // settings item, not the inbox item, and the old settings badge is
                                // removed first. It is not stored: the cart_count key holds the
                                // cart's count as text, which the cart icons parse.
                                if (responseModel >0 && responseModel != 0) {


                                    // The count is an integer here, so it is turned into text for
                                    // the badge.
                                    showBadge(applicationContext, navigation, R.id.navigation_setting, responseModel.toString())


                                } else {
                                    removeBadge(navigation, R.id.navigation_setting)

                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }

                override fun onFailure(
                    call: Call<NotificationCountResponse>,
                    t: Throwable
                ) {
                }
            })
        }
    }

    /**
     * Asks for CAMERA. The answer comes back to onRequestPermissionsResult under
     * CAMERA_PERMISSION_CODE.
     */
    private fun requestCameraPermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(
                this,
                Manifest.permission.CAMERA
            )
        ) {}
        //And finally ask for the permission
        ActivityCompat.requestPermissions(
            this,
            arrayOf(Manifest.permission.CAMERA),
            CAMERA_PERMISSION_CODE
        )
    }

    /**
     * Asks for WRITE_EXTERNAL_STORAGE. The answer comes back to onRequestPermissionsResult under
     * STORAGE_PERMISSION_CODE.
     */
    private fun requestStoragePermission() {
        //Then check previous permission request
        // This method returns true only if the app has requested this
        // permission previously and the user denied the request.
        if (ActivityCompat.shouldShowRequestPermissionRationale(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        ) {

        }
        //And finally ask for the permission
        ActivityCompat.requestPermissions(
            this,
            arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
            STORAGE_PERMISSION_CODE
        )
    }

    private fun isCameraAllowed(): Boolean {
        return ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.CAMERA
        ) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Checks WRITE_EXTERNAL_STORAGE, the same permission that requestStoragePermission asks for.
     */
    private fun isReadStorageAllowed(): Boolean {
        //Getting the permission status
        val result = ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )

        //If permission is granted returning true
        return result == PackageManager.PERMISSION_GRANTED
    }

    /**
     * For any request code, if location permission is now granted, GpsUtils is asked to turn GPS
     * on and the last location is requested. The storage and camera codes then chain: once one is
     * granted, the other is requested if it is missing, and the settings fragment opens only when
     * both are held. A denial shows a toast.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>,
        grantResults: IntArray
    ) {
        if (PermissionUtils.isLocationPermissionGranted(applicationContext)) {
            val gpsUtils = GpsUtils(this)
            gpsUtils.turnGPSOn(this)
            lastLocation
        }

        // Example: storage is granted while the camera is missing, so the camera is requested.
        // When that answer comes back granted and storage is still held, FRAGMENT_SETTING opens.
        if (requestCode == STORAGE_PERMISSION_CODE) {
            //If permission is granted
            if (ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                if (isCameraAllowed()) {
                    if (isCameraAllowed()) {
                        if (isReadStorageAllowed()) {
                            changeFragment(AppConstants.FRAGMENT_SETTING)
                        } else {
                            requestStoragePermission()
                        }
                    } else {
                        requestCameraPermission()
                    }
                } else {
                    requestCameraPermission()
                }

            } else {
                //Displaying a toast if permission is not granted
                Toast.makeText(this, "Oops you just denied the permission", Toast.LENGTH_LONG).show()
            }
        } else if (requestCode == CAMERA_PERMISSION_CODE) {
            //If permission is granted
            if (ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.CAMERA
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                if (isReadStorageAllowed()) {
                    if (isCameraAllowed()) {
                        if (isReadStorageAllowed()) {
                            changeFragment(AppConstants.FRAGMENT_SETTING)
                        } else {
                            requestStoragePermission()
                        }
                    } else {
                        requestCameraPermission()
                    }
                } else {
                    requestStoragePermission()
                }


            } else {
                //Displaying a toast if permission is not granted
                Toast.makeText(this, "Oops you just denied the permission", Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Shows the progress dialog and sends BaseActivity.logoutRequest; LogoutCallback handles the
     * reply. With no network nothing happens and no dialog appears.
     */
    fun logoutFromApp() {

        if (BaseActivity.isNetworkAvailable()) {
            BaseActivity.showDialog()
            val call =
                ToffahaApplication.getRestClient()!!.getRestServices().getLogOut(BaseActivity.logoutRequest, "https://api.fruitshop.example/admin/rest/server/")
            call.enqueue(
                LogoutCallback()
            )
        }
    }
    /**
     * Fetches the business rules, stores them for getPreviusRecordForBusinessRule, and leads to
     * one of three outcomes: the full maintenance screen, a maintenance message dialog, or the
     * pickup and delivery slot flow. needToShow is passed only to getPreDeliverySlot.
     */
    fun getBusinessRules(needToShow: Boolean) {

        if (BaseActivity.isNetworkAvailable()) {
            val restRequestBody = BusinessRuleRequestModel(
                AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN,
                AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE,
                BaseActivity.getSecureId(mActivity!!),
                SharedPreferenceUtil.getPreference(BaseActivity.mActivity!!, SharedPreferenceUtil.userId, ""),
                107.toString()
            )

            val request = BusinessRuleRequest(
                AppConstants.Get_business_rules_v10,
                restRequestBody
            )
            val call = ToffahaApplication.getRestClient()!!.getRestServices().getBusinessRule(
                request,
                "https://api.fruitshop.example/admin/rest/server/"
            )
            call.enqueue(object : Callback<BusinessRuleResponse> {
                override fun onResponse(
                    call: Call<BusinessRuleResponse>,
                    response: Response<BusinessRuleResponse>
                ) {
                    response.body()?.let {
                        try {
                            if (BaseActivity.isValidResponse(BaseActivity.mActivity!!, response.body()!!,false)) {
                                val responseModel = response.body()!!.data
                                // Saved before any decision is made, so the recompute at the end,
                                // and any later onResume, read this response.
                                SharedPreferenceUtil.setCustomObject(
                                    applicationContext!!,
                                    SharedPreferenceUtil.business_rule,
                                    responseModel!!
                                )

                                var isShowServerMaintenance = 0
                                // isShowMaintenanceScreen "1" opens the maintenance screen and
                                // keeps the local flag at 0, so the message dialog is not shown as
                                // well.
                                if (responseModel!!.isShowMaintenanceScreen == "1") {
                                    BaseActivity.callServerMaintenanceScreen()
                                    isShowServerMaintenance = 0

                                } else {
                                    if (responseModel.isMaintainanceShow == "1")
                                        isShowServerMaintenance = 1
                                    else{
                                        // When neither maintenance flag is set, IS_CONTINUE is
                                        // cleared in memory and in preferences, which lets the
                                        // slot branch below run while isPopupAsked is still true.
                                        AppConstants.IS_CONTINUE=false
                                        SharedPreferenceUtil.setPreference(BaseActivity.mActivity!!, SharedPreferenceUtil.is_continue,false)

                                        isShowServerMaintenance = 0
                                    }
                                }

                                // The message dialog appears when the new rules have
                                // isMaintainanceShow "1", the previously stored rules did not, and
                                // the call did not come from an order flow. Example: stored "0"
                                // and fetched "1" shows it, then the recompute at the end sets
                                // isMaintainShowDisalbe true, so the next fetch with "1" stays
                                // silent.
                                if (isShowServerMaintenance != 0 && !isMaintainShowDisalbe && !AppConstants.isFromOrder) {
                                    AppConstants.IS_CONTINUE=false
                                    val serverDownMessage = if (AppConstants.isEnglishLang) responseModel.stopOrderMsgEn else responseModel.stopOrderMsgAr
                                    BaseActivity.showDailogWithClose(serverDownMessage, this@DashboardActivity)
                                } else if (isPopupAsked && !AppConstants.IS_CONTINUE){
                                    isPopupAsked=false
                                    if (responseModel!!.isPickupOrderSlotsShow == "1") {
                                        BaseActivity.isPickUpAvailable = true
                                    }
                                    if (responseModel!!.isDeliveryOrder == "1") {
                                        BaseActivity.isDeliveryAvailable = true
                                    }

                                    if ((BaseActivity.isPickUpAvailable || BaseActivity.isDeliveryAvailable) && !update_available) {
                                        BaseActivity.getPreDeliverySlot(needToShow)
                                    }
                                }
                                // isFromOrder is used only once: the first rules response after it
                                // is set clears it, whichever branch ran.
                                if (AppConstants.isFromOrder) {
                                    AppConstants.isFromOrder = false
                                }
                                getPreviusRecordForBusinessRule()

                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }

                override fun onFailure(
                    call: Call<BusinessRuleResponse>,
                    t: Throwable
                ) {
                }
            })
        }
    }

    /**
     * Sets the NEW_TAG preference to false and shows a GuideView anchored on profileView, with the
     * news title and the font loaded from assets on each call. It is dismissed by a touch outside,
     * and GuideDismissListener receives needToShow. profileView must already have been set by
     * showLoyalatyPoints.
     */
    fun setViewer(needToShow: Boolean) {
        SharedPreferenceUtil.setPreference(applicationContext, SharedPreferenceUtil.NEW_TAG, false)

        val targetImageView = profileView

        val targetView = targetImageView

        GuideView.Builder(BaseActivity.mActivity!!)
            .setTitle(resources.getString(R.string.news))
            .setTargetView(targetView)
            .setTitleTypeFace(Typeface.createFromAsset(assets, "Avenir-Black.ttf"))
            .setDismissType(DismissType.outside)
            .setGuideListener(GuideDismissListener(needToShow)).build().show()

    }

    /**
     * Requests the app-open timer state. When show_timer is exactly "1", the banner is shown and a
     * new CustomRunnableForTimer starts from the time left until timer_expiry, first posting after
     * 100 ms. Otherwise the banner is hidden and the handler and runnable are dropped.
     */
    fun getTimer() {
        if (BaseActivity.isNetworkAvailable()) {
            val requestParamByValue: CartCountRequestModel
            if (BaseActivity.isLogined) {
                requestParamByValue = CartCountRequestModel(
                    SharedPreferenceUtil.getPreference(BaseActivity.mActivity!!, SharedPreferenceUtil.userId, ""),
                    AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN,
                    AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE,
                    BaseActivity.getSecureId(BaseActivity.mActivity!!)
                )
            } else {
                requestParamByValue = CartCountRequestModel(
                    BaseActivity.getSecureId(BaseActivity.mActivity!!),
                    AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN,
                    AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE,
                    BaseActivity.getSecureId(BaseActivity.mActivity!!)
                )
            }
            val request = CartCountRequest(
                AppConstants.App_open_timer,
                requestParamByValue
            )
            val call =
                ToffahaApplication.getRestClient()!!.getRestServices().getAppOpenTimer (request, "https://api.fruitshop.example/admin/rest/server/")
            call.enqueue(object : Callback<TimerResponseModel> {
                override fun onResponse(
                    call: Call<TimerResponseModel>,
                    response: Response<TimerResponseModel>
                ) {
                    response.body()?.let {
                        try {
                            if (BaseActivity.isValidResponse(BaseActivity.mActivity!!, response.body()!!,false)) {
                                val responseModel = response.body()!!.show_timer
                                if (responseModel != null && responseModel!!.length > 0 && responseModel == "1") {
                                    this@DashboardActivity.linTimer.visibility = View.VISIBLE

                                    // Removing the old callbacks before replacing the handler
                                    // keeps a repeated call, such as the one after TIMER_OUT, from
                                    // running two countdowns at once.
                                    if (handler != null) {
                                        handler!!.removeCallbacks(customRunnable!!)
                                    }
                                    handler = android.os.Handler()
                                    customRunnable =
                                        CustomRunnableForTimer (handler!!, this@DashboardActivity.tvTimerBundle, this@DashboardActivity.linTimer, 10000)
                                    customRunnable!!.setTimerTextView(this@DashboardActivity.tvTimerBundle)
                                    customRunnable!!.setLinTimer(this@DashboardActivity.linTimer)
                                    // The remaining milliseconds come from the BaseActivity helper
                                    // applied to timer_expiry. A null expiry throws at the !! and
                                    // is caught below.
                                    customRunnable!!.setMillisUntilFinished(BaseActivity.getDifferenceInTimeMillsWithKuwaitTimeZone(response.body()!!.timer_expiry!!))
                                    handler!!.postDelayed(customRunnable!!, 100)
                                } else {
                                    this@DashboardActivity.linTimer.visibility = View.GONE

                                    if (handler != null) {
                                        handler!!.removeCallbacks(customRunnable!!)
                                        handler = null
                                        customRunnable = null
                                    }
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }

                override fun onFailure(
                    call: Call<TimerResponseModel>,
                    t: Throwable
                ) {
                }
            })
        }
    }

    /**
     * Tab selection is handed to NavigationItemListener, which receives this activity. The
     * property is created with the instance, before onCreate attaches it.
     */
    private val mOnNavigationItemSelectedListener: BottomNavigationView.OnNavigationItemSelectedListener
            = NavigationItemListener(this@DashboardActivity)

    /**
     * Bottom-sheet fragment that shows the full-page ad. It keeps the response and the activity
     * passed to its constructor and reads both in onCreateDialog.
     */
    class FullBottomSheetDialogFragmentAds(activity: Activity, fullPageAdvertisement: FullPageAdvertisementResponse) : BottomSheetDialogCustomFragment() {

        var objectResponse: FullPageAdvertisementResponse? = fullPageAdvertisement
        var mActivity: Activity? = activity

        // Builds the sheet fully expanded, loads the ad image with a loader visible, routes image
        // taps by adType, and closes itself on skip or after 10000 ms.
        override fun onCreateDialog(savedInstanceState: Bundle?): BottomSheetDialog {

            var dialog: BottomSheetDialog? = super.onCreateDialog(savedInstanceState) as BottomSheetDialog
            val view = View.inflate(context, R.layout.popup_bottomsheet_advertisement, null)
            dialog!!.setContentView(view)
            val parent = view.parent as View
            val bottomSheetBehavior = BottomSheetBehavior.from<View>(parent)
            // A peek height of 0 with STATE_EXPANDED opens the sheet at full height right away and
            // leaves no collapsed strip.
            bottomSheetBehavior.peekHeight = 0
            bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
            val view_loader = view.findViewById<LazyLoader>(R.id.view_loader)
            val iv_dialog_advertisement = view.findViewById<ImageView>(R.id.iv_dialog_show_advertisement)
            val tvSkip = view.findViewById(R.id.tvSkipBottomSheet) as LinearLayout
            val objectData = objectResponse!!.data
            // Only the English image field is loaded, whatever the current language.
            val imagePath = objectData!!.fullPageImgEn

            try {
                val options = RequestOptions().placeholder(R.drawable.app_icon).error(R.drawable.app_icon)
                view_loader.visibility = View.VISIBLE
                Glide.with(this)
                    .applyDefaultRequestOptions(options)
                    .asBitmap()
                    .load(imagePath)
                    .into(object : Target<Bitmap> {
                        override fun getRequest(): Request? {
                            return null
                        }

                        override fun setRequest(request: Request?) {

                        }

                        override fun onLoadStarted(placeholder: Drawable?) {

                        }

                        override fun onLoadFailed(errorDrawable: Drawable?) {
                            view_loader.visibility = View.GONE
                            iv_dialog_advertisement.setImageResource(R.drawable.app_icon)
                        }

                        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                            view_loader.visibility = View.GONE
                            iv_dialog_advertisement.setImageBitmap(resource)
                        }

                        override fun onLoadCleared(placeholder: Drawable?) {

                        }

                        override fun getSize(cb: SizeReadyCallback) {
                            cb.onSizeReady(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                        }

                        override fun onStop() {

                        }

                        override fun onDestroy() {

                        }

                        override fun onStart() {

                        }

                        override fun removeCallback(cb: SizeReadyCallback) {

                        }

                    })

            } catch (e: Exception) {
                e.printStackTrace()
            }

            // The sheet is closed before routing. adType 3 opens PrepaidCardActivity; 2 opens
            // externalLink in the browser when it is not empty; 1 stores the first pData entry as
            // AppConstants.productDataItem and opens ProductDetailsActivity. Any other type only
            // closes the sheet.
            iv_dialog_advertisement!!.setOnClickListener {
                dialog!!.hide()
                dialog!!.cancel()
                dialog!!.dismiss()
                if (objectData!!.adType == 3)
                    BaseActivity.callActivity( PrepaidCardActivity::class.java,Bundle())
                else if (objectData!!.adType == 2) {
                    val link = objectData!!.externalLink.toString()
                    if (link.length > 0) {
                        BaseActivity.callBrowser(activity!!, link)
                    }
                } else if (objectData!!.adType == 1) {
                    AppConstants.productDataItem = objectResponse!!.pData!!.get(0)
                    if (AppConstants.productDataItem != null) {
                        val i = Intent(this@FullBottomSheetDialogFragmentAds.requireContext(), ProductDetailsActivity::class.java)
                        i.putExtras(Bundle())
                        this@FullBottomSheetDialogFragmentAds.startActivity(i)
                        BaseActivity.setActivityCalled()
                    }
                }

            }

            // Skip and the delayed runnable both receive the dialog, so either can close the
            // sheet; DismissAdsRunnable runs 10000 ms after the sheet is built.
            tvSkip.setOnClickListener(DismissAdsClickListener(dialog))

            Handler().postDelayed(DismissAdsRunnable(dialog), 10000)
            return dialog!!
        }

        override fun onStart() {
            super.onStart()
        }
    }

    /**
     * Required by OnDialogClickResponse; it does nothing on this screen.
     */
    override fun onContinueClick() {

    }


}
