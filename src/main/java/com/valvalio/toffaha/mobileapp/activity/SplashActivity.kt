/*
 * Runs the launch screen. It resets shared AppConstants flags, loads language and screen size,
 * checks location permission, then posts a 3-second delayed runnable that opens the next screen.
 * At the same time it fetches business rules from the backend, and their response can cancel that
 * runnable and show a maintenance screen or a closing-hours dialog, or else load governorates and
 * set the launcher icon. Navigation state lives in handler, runnable, isNavigationPending and
 * isCallNextFlag, which onStart, onStop, the dialog buttons and the EventBus timeout event all
 * adjust. startNewActivity picks the target: a prepared message intent, the language picker on
 * first run, or the dashboard.
 */
package com.valvalio.toffaha.mobileapp.activity

import android.app.Activity
import android.app.Dialog
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.text.TextUtils
import android.util.Base64
import android.util.DisplayMetrics
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import com.valvalio.toffaha.mobileapp.AppFlagIconLauncherAlias
import com.valvalio.toffaha.mobileapp.AppIconLauncherAlias
import com.valvalio.toffaha.mobileapp.BaseActivity
import com.valvalio.toffaha.mobileapp.R
import com.valvalio.toffaha.mobileapp.app.ToffahaApplication
import com.valvalio.toffaha.mobileapp.custom.CustomRunnableForTimerForceClose
import com.valvalio.toffaha.mobileapp.database.AreaTable
import com.valvalio.toffaha.mobileapp.database.GovernorateTable
import com.valvalio.toffaha.mobileapp.database.SavedAddressTable
import com.valvalio.toffaha.mobileapp.googlemap.geocoder.api.GoogleAddressModel
import com.valvalio.toffaha.mobileapp.googlemap.permissions.PermissionUtils
import com.valvalio.toffaha.mobileapp.interfaces.OnDialogClickResponse
import com.valvalio.toffaha.mobileapp.model.GovernorateRequest
import com.valvalio.toffaha.mobileapp.model.GovernorateRequestModel
import com.valvalio.toffaha.mobileapp.model.business.BusinessRuleRequest
import com.valvalio.toffaha.mobileapp.model.business.BusinessRuleRequestModel
import com.valvalio.toffaha.mobileapp.model.business.BusinessRuleResponse
import com.valvalio.toffaha.mobileapp.model.governorateModel.GovernorateModel
import com.valvalio.toffaha.mobileapp.model.login.Businessrule
import com.valvalio.toffaha.mobileapp.util.AppConstants
import com.valvalio.toffaha.mobileapp.util.SharedPreferenceUtil
import com.valvalio.toffaha.mobileapp.util.StaticStrings
import com.facebook.applinks.AppLinkData
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.OnCompleteListener
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.security.MessageDigest

/**
 * Implements OnDialogClickResponse so the closing-hours dialog can call back into onContinueClick,
 * which restarts the navigation delay.
 */
class SplashActivity : BaseActivity(), OnDialogClickResponse {

    /**
     * Created in onCreate and read in onResume through getLastLocation, which relies on that order
     * because it dereferences the client with !!.
     */
    private var mFusedLocationClient: FusedLocationProviderClient? = null
    protected var mLastLocation: Location? = null
    /**
     * When non-null, startNewActivity launches this intent before any other target; only
     * parsePushJson sets it.
     */
    var resultIntent: Intent? = null
    /**
     * Kept as a field so the id read by parsePushJson stays set after it returns; parsePushJson
     * treats an unset value as meaning there is no message to open.
     */
    var messageId: String = ""
    /**
     * Runs the navigation runnable; the same handler posts and cancels it, so removeCallbacks
     * finds the pending post.
     */
    var handler: Handler? = null
    /**
     * Separate handler for the countdown in the closing-hours dialog, replaced each time a timed
     * dialog is built.
     */
    var handlerTimer: Handler? = null
    private var businessData: Businessrule? = null

    var customRunnable: CustomRunnableForTimerForceClose? = null
    /**
     * Holds the closing-hours dialog; both buttons dismiss it and reset it to null, and onEvent
     * hides it when the timeout event arrives.
     */
    var dialogAlertCloseHome: Dialog? = null
    var runnable: Runnable? = null;

    /**
     * Set to false once business rules call for maintenance handling. callNextScreen then refuses
     * to post the navigation runnable, so a permission result arriving later cannot bypass the
     * maintenance screen or dialog.
     */
    var isCallNextFlag: Boolean = true
    /**
     * Guards onEvent so the timeout event triggers navigation at most once, even if the event is
     * delivered repeatedly.
     */
    var isCalledForceClose: Boolean = true
    /**
     * True while a navigation post is scheduled and has not yet run; onStop leaves it set so
     * onStart can re-post, and the runnable clears it when it fires.
     */
    private var isNavigationPending = false

    /**
     * Both paths end in callNextScreen: directly when no request is needed, or from
     * onRequestPermissionsResult after the system prompt closes.
     */
    private fun checkLocationPermission() {
        if (PermissionUtils.shouldRequestLocationStoragePermission(applicationContext)) {
            PermissionUtils.requestLocationPermission(this)
        } else {
            callNextScreen()
        }
    }

    /**
     * Builds a non-cancelable, centered dialog on layout_dialog_alert. The first action only
     * dismisses it, while the second opens this app's details page in system settings so location
     * can be granted there.
     */
    fun askLocationPermission() {
        val dialog = Dialog(mActivity!!)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.layout_dialog_alert)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)

        val window: Window = dialog.window!!
        window.attributes.windowAnimations = R.style.AnimationOutIn
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // copyFrom keeps the dialog's existing attributes, including the animation set above, and
        // only width and height are overridden before they are written back.
        val wlp = WindowManager.LayoutParams()
        wlp.copyFrom(dialog.window!!.attributes)
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT

        window.setGravity(Gravity.CENTER)
        window.attributes = wlp

        val tvAlertMessage_AlertDialog: TextView = dialog.findViewById(R.id.tvAlertMessage_AlertDialog)
        val tvAction1_AlertDialog: TextView = dialog.findViewById(R.id.tvAction1_AlertDialog)
        val tvAction2_AlertDialog: TextView = dialog.findViewById(R.id.tvAction2_AlertDialog)
        val linearLayout2: LinearLayout = dialog.findViewById(R.id.linearLayout2)

        tvAction1_AlertDialog.text = getString(R.string.no_thanks)
        tvAction2_AlertDialog.text = getString(R.string.go_to_setting)
        linearLayout2.visibility = View.VISIBLE
        tvAction1_AlertDialog.visibility = View.VISIBLE
        tvAction2_AlertDialog.visibility = View.VISIBLE
        tvAlertMessage_AlertDialog.text = mActivity!!.resources.getString(R.string.location_alert_msg)
        tvAction1_AlertDialog.setOnClickListener {
            dialog.dismiss()
        }
        tvAction2_AlertDialog.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                dialog.dismiss()
                startActivity(
                    Intent(
                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.parse("package:com.valvalio.toffaha.mobileapp")
                    )
                )
            }
        })
        dialog.show()
    }

    /**
     * Navigation continues whatever was granted or denied; the grant only affects later location
     * reads.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String?>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        callNextScreen()
    }

    /**
     * Stores the device's cached last known location in AppConstants.currentLocation for other
     * screens. No fresh fix is requested, and a failure or null result only logs and leaves the
     * previous value.
     */
    private fun getLastLocation() {
        mFusedLocationClient!!.lastLocation
            .addOnCompleteListener(this, OnCompleteListener<Location?> { task ->
                if (task.isSuccessful && task.result != null) {
                    AppConstants.currentLocation = task.result
                } else {
                    Log.w("TAG", "getLastLocation:exception", task.exception)
                }
            })
    }

    /**
     * Points to this activity once onCreate runs; startNewActivity and parsePushJson build intents
     * and read preferences through it.
     */
    var context: Activity? = null
    /**
     * Set just before leaving for the language picker or the dashboard.
     */
    var isNextActivityCalled = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_splash)
        // These statics outlive the activity, so each launch resets them; IS_CONTINUE false is
        // what lets showDailogWithHomeClose display its dialog again.
        AppConstants.isExpressDeliverySelect = false
        AppConstants.IS_CONTINUE = false
        AppConstants.SERVER_MAINTANANCE_FLAG = true
        handler = Handler()
        // Created before getBusinessRules and checkLocationPermission because both paths may post
        // or remove this exact runnable instance.
        runnable = Runnable {
            isNavigationPending = false
            startNewActivity()
        }
        // Asynchronous: it races the 3-second timer and can only block navigation if its response
        // lands before the runnable runs.
        getBusinessRules()
        mFusedLocationClient =
                LocationServices.getFusedLocationProviderClient(this)
        AppConstants.CHECK_VERSION_ALERT_NO = 107.toString()
        // AppConstants keeps the screen size for the life of the process, so the metrics are read
        // only while the stored width is still 0.
        if (AppConstants.DEVICE_WIDTH == 0) {
            val metrics = DisplayMetrics()
            windowManager.defaultDisplay.getMetrics(metrics)
            AppConstants.DEVICE_WIDTH = metrics.widthPixels
            AppConstants.DEVICE_HEIGHT = metrics.heightPixels
        }
        // Defaults to English when no preference was stored; selectedLanguage is the code sent
        // with governorate requests.
        AppConstants.isEnglishLang = SharedPreferenceUtil.getPreference(
            applicationContext,
            SharedPreferenceUtil.SP_LanguageEnglish,
            true
        )
        if (AppConstants.isEnglishLang) {
            AppConstants.selectedLanguage = "en"
        } else {
            AppConstants.selectedLanguage = "ar"
        }

        context = this
        // Applied before any later screen is opened, so those screens start in the stored
        // language.
        changeLanguage()
        checkLocationPermission()

        AppLinkData.fetchDeferredAppLinkData(this) { appLinkData ->
            appLinkData?.appLinkData
        }
    }

    /**
     * Example: called at t=0, startNewActivity runs at t=3000 ms unless stopHandler or onStop
     * removes the post first.
     */
    fun startHandler() {
        isNavigationPending = true
        handler!!.postDelayed(runnable!!,3000)
    }

    /**
     * Only cancels a post that is still waiting; once the runnable has run, navigation has already
     * happened and this cannot undo it.
     */
    fun stopHandler() {
        isNavigationPending = false
        handler!!.removeCallbacks(runnable!!)
    }



    /**
     * For each signing certificate, hashes its bytes with SHA and logs the Base64 text;
     * Base64.DEFAULT appends a line break to the encoded value.
     */
    fun getKeyHash() {
        try {
            val info = packageManager.getPackageInfo("com.valvalio.toffaha.mobileapp", PackageManager.GET_SIGNATURES)
            for (signature in info.signatures) {
                val md = MessageDigest.getInstance("SHA")
                md.update(signature.toByteArray())
                val key = Base64.encodeToString(md.digest(), Base64.DEFAULT)
                BaseActivity.setLog(key)
                Log.d("KeyHash:", key)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Checking isCallNextFlag lets a maintenance response win over a permission result that comes
     * later.
     */
    fun callNextScreen() {
        if (isCallNextFlag) {
            startHandler()
        }
    }

    override fun onStop() {
        super.onStop()
        // Removing the pending runnable here means leaving the splash before the 3 seconds pass
        // pauses navigation. A later onStart re-posts it.
        handler!!.removeCallbacks(runnable!!)
        EventBus.getDefault().unregister(this)
    }

    /**
     * Reverse-geocodes the coordinates through the REST client while a progress dialog shows; the
     * parsed parts are only logged and nothing is stored.
     */
    fun geGoogleAddress(lat: Double, lon: Double) {
        if (BaseActivity.isNetworkAvailable()) {
            BaseActivity.showDialog()
            ToffahaApplication.getRestClient()!!.getRestServices()
                .getGoogleAddress("https://maps.googleapis.com/maps/api/geocode/json?latlng=$lat,$lon&key=YOUR_GOOGLE_MAPS_API_KEY")
                .enqueue(object :
                    Callback<GoogleAddressModel> {
                    override fun onFailure(call: Call<GoogleAddressModel>, t: Throwable) {
                        BaseActivity.dismissDialog()
                    }

                    override fun onResponse(
                        call: Call<GoogleAddressModel>,
                        response: Response<GoogleAddressModel>
                    ) {
                        BaseActivity.dismissDialog()
                        // A null body ends the call quietly; the progress dialog has already been
                        // dismissed.
                        val model: GoogleAddressModel = response.body() ?: return
                        try {
                            if (model.status != null && model.status == "OK") {
                                var areaName = ""
                                var street = ""
                                var block = ""
                                var govName = ""
                                if (model.results != null && model.results.size > 0) {
                                    // Walks every component of every result. areaName and street
                                    // keep the first neighborhood and route found, while govName
                                    // and block are overwritten, so the last locality and
                                    // sublocality win. Example: sublocality A followed later by
                                    // sublocality B gives block B.
                                    model.results.forEach {
                                        it.addressComponents!!.forEach {
                                            if (it.types.contains("neighborhood") && areaName == "") {
                                                areaName = it.longName
                                            }
                                            if (it.types.contains("locality")) {
                                                govName = it.longName
                                            }
                                            if (it.types.contains("sublocality")) {
                                                block = it.longName
                                            }
                                            if (it.types.contains("route") && street == "") {
                                                street = it.longName
                                            }
                                        }
                                    }
                                }
                                Log.e("Google error", "$areaName,$street,$block,$govName")
                            } else {
                                Log.e("Google error", model.errorMessage)
                            }
                        } catch (e: java.lang.Exception) {
                            e.printStackTrace()
                        }
                    }
                })
        }
    }

    /**
     * Runs on every return to the foreground, so the shared location is refreshed each time the
     * splash resumes.
     */
    override fun onResume() {
        super.onResume()
        getLastLocation()
    }

    /**
     * Builds a fixed bundle of product, payment and phone values and clears productDataItem, then
     * opens SignupAddAddressActivity and closes every activity in the task.
     */
    fun test() {
        val bundle = Bundle()
        com.valvalio.toffaha.mobileapp.util.AppConstants.productDataItem = null
        com.valvalio.toffaha.mobileapp.util.AppConstants.productId = "1199"
        bundle.putString(
            "KNET_URL",
            "https://203.0.113.10/knet/buy.php?customer_id=100001&device_type=2&device_id=0123456789abcdef&address_id=100001&payment_method=2&total_amount=27.500&remaining_amount=27.500&wallet_amount=0.000&delivery_charges=0.500&cart_discount=0.000&comment=&language=en"
        )
        bundle.putString("code", "965")
        bundle.putString("mobile", "50000000")
        bundle.putString("requestId", "1234567890")
        callActivity(SignupAddAddressActivity::class.java, bundle)
        finishAffinity()
    }

    /**
     * Requests the governorate list with the stored user id and the selected language. An accepted
     * response replaces the local governorate, area and saved address tables.
     */
    fun getGovernoratesList() {
        if (isNetworkAvailable()) {

            val request = GovernorateRequestModel(
                AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN,
                AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE,
                BaseActivity.getSecureId(applicationContext),
                SharedPreferenceUtil.getPreference(
                    applicationContext,
                    SharedPreferenceUtil.userId, ""
                ),
                107,
                "6.2",
                AppConstants.selectedLanguage
            )
            val model =
                GovernorateRequest(request, AppConstants.get_governorates_v5)

            ToffahaApplication.getRestClient()!!.getRestServices()
                .getGovernorate(model, "https://shop-backend.example/admin/rest/server/")
                .enqueue(object :
                    Callback<GovernorateModel> {
                    override fun onFailure(call: Call<GovernorateModel>, t: Throwable) {
                        showToast(t.message.toString())
                    }

                    override fun onResponse(
                        call: Call<GovernorateModel>,
                        response: Response<GovernorateModel>
                    ) {
                        // governorateModel is stored before the status check, so any non-null body
                        // replaces it. The tables are only rewritten when status is "0", compared
                        // case-insensitively.
                        val model: GovernorateModel = response.body() ?: return
                        try {
                            AppConstants.governorateModel = model
                            val governorateTable =
                                GovernorateTable(this@SplashActivity)
                            val savedAddressTable =
                                SavedAddressTable(this@SplashActivity)
                            val areaTable =
                                AreaTable(this@SplashActivity)
                            if (model.status!!.equals(
                                    "0",
                                    true
                                )
                            ) {
                                // All three tables are cleared before any insert, so afterwards
                                // they hold only this response's rows. An exception during the
                                // inserts is caught and leaves the tables partly filled.
                                if (governorateTable.selectData().size > 0) {
                                    governorateTable.deleteAll()
                                }
                                if (areaTable.selectData().size > 0) {
                                    areaTable.deleteAll()
                                }
                                if (savedAddressTable.selectData().size > 0) {
                                    savedAddressTable.deleteAll()
                                }
                                for (i in 0 until model.savedAddresses!!.size) {
                                    savedAddressTable.insert(model.savedAddresses!![i]!!)
                                }
                                // Each governorate row is followed by its own areas, so areas are
                                // inserted in the same order as their governorates in the
                                // response.
                                for (i in 0 until model.data!!.size) {
                                    governorateTable.insert(model.data!![i].governorate!!)
                                    for (j in 0 until model.data!![i].area!!.size) {
                                        areaTable.insert(model.data!![i].area!![j])
                                    }
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                })
        }
    }

    /**
     * Clears the shared product selection list, then opens ProductActivity for a fixed id; the
     * slide direction is mirrored when the language is not English.
     */
    private fun callProductListing() {
        AppConstants.selectedArrayProductList = ArrayList()
        val intent = Intent(applicationContext, ProductActivity::class.java)
        intent.putExtra("id", "739")
        startActivity(intent)

        if (AppConstants.isEnglishLang) {
            mActivity!!.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
        } else {
            mActivity!!.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
        }
    }

    /**
     * Target priority is resultIntent first, then the language picker while
     * isFirstTimeLanguageSelection is still true (it defaults to true), otherwise the dashboard.
     * Only the resultIntent branch leaves the splash and its task in place; the others call
     * finishAffinity.
     */
    private fun startNewActivity() {
        val isFirstTime = SharedPreferenceUtil.getPreference(
            applicationContext,
            SharedPreferenceUtil.isFirstTimeLanguageSelection,
            true
        )

        if (resultIntent != null) {
            startActivity(resultIntent)
        } else if (isFirstTime) {
            isNextActivityCalled = true
            setLog("Open language activity")
            startActivity(Intent(context, LanguageSelectionActivity::class.java))
            overridePendingTransition(0, 0)
            BaseActivity.setActivityCalled()
            finishAffinity()
        } else {
            setLog("Open dashboard activity")
            //CALL ADS
            if (businessData != null) {
                callAds(businessData!!)
            } else {
                isNextActivityCalled = true
                startActivity(Intent(context, DashboardActivity::class.java))
                BaseActivity.setActivityCalled()
                finishAffinity()
            }
        }
    }

    /**
     * Called from the dialog's Continue button. startHandler does not check isCallNextFlag, so
     * navigation restarts with a full 3-second delay even though the flag stays false.
     */
    override fun onContinueClick() {
        startHandler()
    }

    fun getBusinessData(): Businessrule? {
        return businessData
    }

    fun setBusinessData(businessData: Businessrule?) {
        this.businessData = businessData
    }

    /**
     * Only runs when a network is available. Without one, or on failure, nothing blocks navigation
     * and the timer proceeds with businessData still null.
     */
    fun getBusinessRules() {
        if (BaseActivity.isNetworkAvailable()) {
            val businessRuleRequestModel = BusinessRuleRequestModel(
                AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN,
                AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE,
                BaseActivity.getSecureId(BaseActivity.mActivity!!),
                SharedPreferenceUtil.getPreference(BaseActivity.mActivity!!, SharedPreferenceUtil.userId, ""),
                107.toString()
            )
            val model = BusinessRuleRequest(AppConstants.get_business_rules_v10, businessRuleRequestModel)
            ToffahaApplication.getRestClient()!!.getRestServices().getBusinessRule(model, "https://shop-backend.example/admin/rest/server/").enqueue(object : Callback<BusinessRuleResponse> {
                override fun onResponse(call: Call<BusinessRuleResponse>, response: Response<BusinessRuleResponse>) {
                    val commonResponse = response.body() ?: return
                    try {
                        // Persisting the rules and the checks below run only for responses that
                        // isValidResponse accepts.
                        if (BaseActivity.isValidResponse(BaseActivity.mActivity!!, commonResponse, false, this@SplashActivity)) {
                            setBusinessData(commonResponse.data)
                            SharedPreferenceUtil.setCustomObject(applicationContext, SharedPreferenceUtil.business_rule, businessData!!)
                            if (businessData != null) {
                                // The full maintenance screen takes priority over the
                                // closing-hours check. Both cancel the pending navigation and set
                                // isCallNextFlag to false, then either hand over to
                                // callServerMaintenanceScreen or show the dialog.
                                if (businessData!!.isShowMaintenanceScreen.equals("1")) {
                                    stopHandler()
                                    isCallNextFlag = false
                                    BaseActivity.callServerMaintenanceScreen()
                                } else {
                                    if (businessData!!.isMaintainanceShow.equals("1")) {
                                        stopHandler()
                                        isCallNextFlag = false
                                        showDailogWithHomeClose(businessData!!, this@SplashActivity)
                                    } else {
                                        // Normal case: governorates load in the background while
                                        // the timer keeps running, so navigation does not wait for
                                        // them.
                                        getGovernoratesList()
                                        if (businessData!!.isMasterCategoryShow.equals("1")) {
                                            AppConstants.isMasterCategoryShow = true
                                        } else {
                                            AppConstants.isMasterCategoryShow = false
                                        }
                                        // The launcher alias is switched on every launch to match
                                        // the backend value.
                                        callAppIcon(businessData!!.alternative_icon)
                                    }
                                }
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                override fun onFailure(call: Call<BusinessRuleResponse>, t: Throwable) { }
            })
        }
    }

    /**
     * Registering here pairs with unregistering in onStop, so timeout events are only handled
     * while the splash is visible.
     */
    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)
        // The delay restarts in full rather than resuming: leaving at 2 s and returning gives
        // another 3 s wait. stopHandler clears the flag, and startHandler sets it again.
        if (isNavigationPending) {
            stopHandler()
            startHandler()
        }
    }

    /**
     * Delivered on the main thread, so it can touch the dialog and post to the handler directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(liveFeed: String?) {
        if (liveFeed != null && liveFeed.equals(AppConstants.TIMER_OUT_FORCECLOSE, true)) {
            dialogAlertCloseHome!!.hide()
            if (isCalledForceClose) {
                isCalledForceClose = false
                // Marked pending first so onStop and onStart treat this post like any other; a
                // zero delay runs startNewActivity on the next pass of the main loop.
                isNavigationPending = true
                handler!!.postDelayed(runnable!!, 0)
            }
        }
    }

    /**
     * Shows the closing-hours dialog with Close and Continue buttons. A null callback clears any
     * stored dialog and shows nothing, and an already visible dialog is kept rather than
     * duplicated.
     */
    fun showDailogWithHomeClose(data: Businessrule, onDailogClickInterface: OnDialogClickResponse?) {
        if (onDailogClickInterface == null) {
            dialogAlertCloseHome = null
            return
        }
        if (dialogAlertCloseHome != null && dialogAlertCloseHome!!.isShowing) {
            return
        }
        dialogAlertCloseHome = Dialog(BaseActivity.mActivity!!)
        dialogAlertCloseHome!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialogAlertCloseHome!!.setContentView(R.layout.layout_dialog_alert_force_close)
        dialogAlertCloseHome!!.setCancelable(false)
        dialogAlertCloseHome!!.setCanceledOnTouchOutside(false)

        val window: Window = dialogAlertCloseHome!!.window!!
        window.attributes.windowAnimations = R.style.AnimationOutIn
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val wlp = WindowManager.LayoutParams()
        wlp.copyFrom(dialogAlertCloseHome!!.window!!.attributes)
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT

        window.setGravity(Gravity.CENTER)
        window.attributes = wlp

        val tvAlertMessage_AlertDialog: TextView =
            dialogAlertCloseHome!!.findViewById(R.id.tvAlertMessage_AlertDialog)
        val tvAlertTitle_AlertDialog: TextView =
            dialogAlertCloseHome!!.findViewById(R.id.tvAlertTitle_AlertDialog)
        val tvAlertTime_AlertDialog: TextView =
            dialogAlertCloseHome!!.findViewById(R.id.tvAlertTime_AlertDialog)
        val tvAction1_AlertDialog: TextView =
            dialogAlertCloseHome!!.findViewById(R.id.tvAction1_AlertDialog)
        val tvAction2_AlertDialog: TextView =
            dialogAlertCloseHome!!.findViewById(R.id.tvAction2_AlertDialog)

        tvAction1_AlertDialog.text = BaseActivity.mActivity!!.resources.getString(R.string.close)
        tvAction2_AlertDialog.text = BaseActivity.mActivity!!.resources.getString(R.string.continue_)
        tvAction1_AlertDialog.visibility = View.VISIBLE

        // Only the visibility of the message depends on showStopOrderMessage; the message and time
        // texts are always set in the current language.
        if (data.showStopOrderMessage.equals("1")) {
            tvAlertMessage_AlertDialog.visibility = View.VISIBLE
        } else {
            tvAlertMessage_AlertDialog.visibility = View.GONE
        }

        if (AppConstants.isEnglishLang) {
            tvAlertMessage_AlertDialog.text = data.stopOrderMsgEn
            tvAlertTime_AlertDialog.text = data.startOrderTimeEn
        } else {
            tvAlertMessage_AlertDialog.text = data.stopOrderMsgAr
            tvAlertTime_AlertDialog.text = data.startOrderTimeAr
        }
        // The title defaults to the "open at" wording with a fixed time. With showTimer "1" it
        // switches to "open in", and a countdown drives the time text.
        tvAlertTitle_AlertDialog.text = resources.getString(R.string.we_will_open_at)
        if (data.showTimer.equals("1")) {
            tvAlertTitle_AlertDialog.text = resources.getString(R.string.we_will_open_in)
            // Any earlier countdown is removed before a new handler replaces it, so only one timer
            // updates the text.
            if (handlerTimer != null) {
                handlerTimer!!.removeCallbacks(customRunnable!!)
            }
            handlerTimer = Handler()
            customRunnable = CustomRunnableForTimerForceClose(handlerTimer!!, tvAlertTime_AlertDialog, 10000L)
            customRunnable!!.setTimerTextView(tvAlertTime_AlertDialog)
            // The remaining time comes from
            // BaseActivity.getDifferenceInTimeMillsWithKuwaitTimeZone applied to timerExpiry, and
            // the first tick is posted after 100 ms.
            customRunnable!!.setMillisUntilFinished(
                BaseActivity.getDifferenceInTimeMillsWithKuwaitTimeZone(
                    data.timerExpiry!!
                )
            )

            handlerTimer!!.postDelayed(customRunnable!!, (1 * 100).toLong())
        } else {
            // Without a timer, a leftover countdown from an earlier dialog is stopped and both
            // references are cleared.
            if (handlerTimer != null) {
                handlerTimer!!.removeCallbacks(customRunnable!!)
                handlerTimer = null
                customRunnable = null
            }
        }

        // Close stores is_continue as false and finishes every activity in the task, ending the
        // app from the splash.
        tvAction1_AlertDialog.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                AppConstants.IS_CONTINUE = false
                SharedPreferenceUtil.setPreference(
                    BaseActivity.mActivity!!,
                    SharedPreferenceUtil.is_continue,
                    AppConstants.IS_CONTINUE
                )
                dialogAlertCloseHome!!.dismiss()
                dialogAlertCloseHome = null
                BaseActivity.mActivity!!.finishAffinity()
            }
        })
        // Continue stores is_continue as true before calling back. While IS_CONTINUE stays true, a
        // later call to this method skips showing the dialog.
        tvAction2_AlertDialog.setOnClickListener {
            dialogAlertCloseHome!!.dismiss()
            dialogAlertCloseHome = null
            AppConstants.IS_CONTINUE = true
            SharedPreferenceUtil.setPreference(
                BaseActivity.mActivity!!,
                SharedPreferenceUtil.is_continue,
                AppConstants.IS_CONTINUE
            )
            onDailogClickInterface.onContinueClick()
        }
        // onCreate resets IS_CONTINUE to false, so this gate only hides the dialog after Continue
        // was chosen since the last splash creation.
        if (!AppConstants.IS_CONTINUE) {
            dialogAlertCloseHome!!.show()
        }
    }

    /**
     * Opens the dashboard and ends the task in the same way as startNewActivity's branch without
     * rules.
     */
    fun callAds(businessData: Businessrule) {
        isNextActivityCalled = true
        startActivity(Intent(context, DashboardActivity::class.java))
        BaseActivity.setActivityCalled()
        finishAffinity()
    }

    // Switches the launcher icon between the flag alias and the default alias
    fun callAppIcon(isFlagOff: Boolean) {
        // The new alias is enabled before the other is disabled, so the app is never left without
        // a launcher entry; DONT_KILL_APP keeps the running process alive during the switch.
        if (isFlagOff) {
            packageManager.setComponentEnabledSetting(
                ComponentName(this, AppFlagIconLauncherAlias::class.java),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP
            )
            packageManager.setComponentEnabledSetting(
                ComponentName(this, AppIconLauncherAlias::class.java),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP
            )
        } else {
            packageManager.setComponentEnabledSetting(
                ComponentName(this, AppIconLauncherAlias::class.java),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP
            )
            packageManager.setComponentEnabledSetting(
                ComponentName(this, AppFlagIconLauncherAlias::class.java),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP
            )
        }
    }

    /**
     * Reads "alert" first with getString, which throws when the key is absent. A payload without
     * it stops parsing before any preference or intent is set, and the JSONException is caught.
     */
    private fun parsePushJson(json: JSONObject) {
        Log.e("SplashScreen", "Parse:PushJson:: " + json.toString())
        try {
            val data = JSONObject(json.toString())
            val title = data.getString("alert")
            var customerId = ""
            if (data.has("message_id")) {
                messageId = data.getString("message_id")
            }
            if (data.has("customer_id")) {
                customerId = data.getString("customer_id")
            }
            // A flag of "1", compared case-insensitively, records that new requests exist,
            // independent of the message id.
            if (data.has("flag") && data.getString("flag").equals("1", true)) {
                SharedPreferenceUtil.setPreference(
                    context!!,
                    SharedPreferenceUtil.any_new_requests,
                    true
                )
            }
            // The message detail intent is built only when the payload's customer_id equals the
            // stored userId, so a message for another account does not open; CLEAR_TOP clears
            // activities above an existing MessageDetailActivity in the task.
            if (messageId != "") {
                val preUserId = SharedPreferenceUtil.getPreference(
                    context!!,
                    SharedPreferenceUtil.userId,
                    ""
                )
                if (TextUtils.equals(preUserId, customerId)) {
                    resultIntent = Intent(context, MessageDetailActivity::class.java)
                    resultIntent!!.putExtra(StaticStrings.KEY_MESSAGE_ID, messageId)
                    resultIntent!!.putExtra(
                        StaticStrings.KEY_MESSAGE_ID_COMES_FROM,
                        StaticStrings.VALUE_DASHBOARD
                    )
                    resultIntent!!.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                }
            }
            Log.d("NOTIFICATION", "Message Id : $messageId")
            Log.d("NOTIFICATION", "Message : $title")
        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }
}
