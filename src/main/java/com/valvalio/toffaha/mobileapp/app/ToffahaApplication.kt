/*
 * Sets up process-wide services at app start: Parse, Firebase analytics, crash and performance
 * collection, the Facebook SDK, OneSignal push, a Retrofit client, a Volley queue with a
 * bitmap-cache image loader, and Universal Image Loader. Results are kept in companion fields, so
 * other code reaches them statically, and they stay null until onCreate has run. It also saves the
 * current fragment id and, when none is saved, a country code read from the SIM or network. Tapped
 * push notifications go through an inner handler that picks an activity from the notification's
 * extra data.
 */
package com.valvalio.toffaha.mobileapp.app

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.Location
import android.os.Build
import android.os.Bundle
import android.os.StrictMode
import android.telephony.TelephonyManager
import android.text.TextUtils
import androidx.multidex.MultiDexApplication
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.toolbox.ImageLoader
import com.android.volley.toolbox.Volley
import com.valvalio.toffaha.mobileapp.activity.DashboardActivity
import com.valvalio.toffaha.mobileapp.activity.MessageDetailActivity
import com.valvalio.toffaha.mobileapp.activity.SplashActivity
import com.valvalio.toffaha.mobileapp.api.RestClient
import com.valvalio.toffaha.mobileapp.parse.ParseUtils
import com.valvalio.toffaha.mobileapp.util.AppConstants
import com.valvalio.toffaha.mobileapp.util.LruBitmapCache
import com.valvalio.toffaha.mobileapp.util.SharedPreferenceUtil
import com.valvalio.toffaha.mobileapp.util.StaticStrings
import com.facebook.FacebookSdk
import com.facebook.LoggingBehavior
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.perf.FirebasePerformance
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration
import com.nostra13.universalimageloader.core.assist.QueueProcessingType
import com.onesignal.OSNotificationOpenedResult
import com.onesignal.OneSignal
import java.util.Locale

class ToffahaApplication : MultiDexApplication() {
    private val TAG = "#ToffahaApplication#"
    var DEVELOPER_MODE: Boolean = false
    var mFirebaseAnalytics: FirebaseAnalytics? = null

    override fun onCreate() {

        // StrictMode is set before super.onCreate() so its checks already cover the rest of
        // startup; with penaltyDeath any VM policy violation ends the process.
        if (DEVELOPER_MODE && Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.setThreadPolicy(
                StrictMode.ThreadPolicy.Builder()
                    .detectAll()
                    .penaltyDialog()
                    .build()
            )
            StrictMode.setVmPolicy(
                StrictMode.VmPolicy.Builder()
                    .detectAll()
                    .penaltyDeath()
                    .build()
            )
        }
        super.onCreate()


        ParseUtils.registerParse(this);
        FirebaseApp.initializeApp(this)
        FacebookSdk.setAutoInitEnabled(true)
        FacebookSdk.fullyInitialize()
        FacebookSdk.setIsDebugEnabled(true)
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS)

        toffahaLocation.setLatitude(29.3218274)
        toffahaLocation.setLongitude(47.9306889)


        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this)
        mFirebaseAnalytics!!.setAnalyticsCollectionEnabled(true)
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true)
        // mInstance is set only here, so getMInstance() returns null until onCreate reaches this
        // line.
        mInstance = this

        FacebookSdk.setAutoInitEnabled(true)
        FacebookSdk.fullyInitialize()

        val trace = FirebasePerformance.getInstance()
        trace.setPerformanceCollectionEnabled(true)


        // One RestClient per process; its constructor builds the OkHttp client and Retrofit
        // service.
        restClient = RestClient()
        val context = applicationContext
        initImageLoader(context)
        mRequestQueue = Volley.newRequestQueue(context)
        // The requestQueue getter returns the queue created on the line above, so the image loader
        // shares it.
        mImageLoader = ImageLoader(this.requestQueue, LruBitmapCache())

        SharedPreferenceUtil.setPreference(
            this,
            SharedPreferenceUtil.currentfragment_id,
            AppConstants.CURRENTFRAGMENT_ID
        )
        val country = SharedPreferenceUtil.getPreference(
            this, SharedPreferenceUtil.GetUserCountry, ""
        )
        // Country is looked up only when the saved value is null or empty. An empty result (no
        // usable SIM or network code) is saved and retried on the next launch, while the text
        // "null" returned on an exception is non-empty and so stays saved.
        if (country == null || country.length <= 0) {
            val countryCode = getUserCountry(context)
            SharedPreferenceUtil.setPreference(
                this,
                SharedPreferenceUtil.GetUserCountry,
                countryCode
            )
        }

        // OneSignal Initialization
        OneSignal.initWithContext(this)
        // The handler is registered once here and is invoked for every notification the user taps.
        OneSignal.setNotificationOpenedHandler(ToffahaNotificationOpenedHandler())
        OneSignal.unsubscribeWhenNotificationsAreDisabled(false)
        OneSignal.setAppId("YOUR_ONESIGNAL_APP_ID")
        OneSignal.setLocationShared(true)
        OneSignal.setLogLevel(OneSignal.LOG_LEVEL.VERBOSE, OneSignal.LOG_LEVEL.NONE)

    }


    val requestQueue: RequestQueue
        get() {
            // Lazily recreates the queue if the companion field is still null, so callers never
            // receive null.
            if (mRequestQueue == null) {
                mRequestQueue = Volley.newRequestQueue(applicationContext)
            }

            return mRequestQueue!!
        }

    fun <T> addToRequestQueue(req: Request<T>, tag: String) {
        // An empty tag falls back to TAG, so every queued request carries a tag that
        // RequestQueue.cancelAll can match.
        req.tag = if (TextUtils.isEmpty(tag)) TAG else tag
        req.url
        requestQueue.add(req)
    }

    /**
     * Prefers the SIM country, then the network country unless the phone is CDMA. Example: SIM
     * "kw" gives "KW"; no SIM code on a GSM phone with network "us" gives "US"; a CDMA phone
     * without a SIM code gives "".
     */
    fun getUserCountry(context: Context): String {
        try {
            val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            val simCountry = tm.simCountryIso
            val country = if (simCountry != null && simCountry.length == 2) { // SIM country code is available
                simCountry.lowercase(Locale.US)
            } else if (tm.phoneType != TelephonyManager.PHONE_TYPE_CDMA) { // not a CDMA phone
                val networkCountry = tm.networkCountryIso
                if (networkCountry != null && networkCountry.length == 2) { // network country code is available
                    networkCountry.lowercase(Locale.US)
                } else {
                    ""
                }
            } else {
                ""
            }
            // Both branches lowercase, and the final uppercase means the result is either two
            // uppercase letters or empty.
            return country.uppercase(Locale.US)
        } catch (e: Exception) {
            e.printStackTrace()
            return "null"
        }
    }



    /**
     * Any exception, including the NullPointerException thrown while analytics is not yet
     * initialised, is printed and swallowed.
     */
    fun setTrackScreenView(activity: Activity, screenName: String) {
        try {
            mFirebaseAnalytics!!.setCurrentScreen(activity, screenName, null /* class override */)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Logs one event named by category with a single string parameter: ("cart", "item", "shoes")
     * logs event "cart" with item=shoes. Unlike setTrackScreenView, a null mFirebaseAnalytics
     * throws here.
     */
    fun setTrackEventView(category: String, action: String, label: String) {

        val bundle: Bundle? = Bundle()
        bundle!!.putString(action, label)
        mFirebaseAnalytics!!.logEvent(category, bundle)
    }

    /**
     * Thread priority NORM_PRIORITY - 2 is 3; LIFO makes the most recently requested image load
     * first, and disk cache files are named by MD5 hash of the image URI.
     */
    fun initImageLoader(context: Context) {
        val config = ImageLoaderConfiguration.Builder(context)
            .threadPriority(Thread.NORM_PRIORITY - 2)
            .denyCacheImageMultipleSizesInMemory()
            .diskCacheFileNameGenerator(Md5FileNameGenerator())
            .diskCacheSize(50 * 1024 * 1024) // 50 Mb
            .tasksProcessingOrder(QueueProcessingType.LIFO)
            .writeDebugLogs()
            .build()
        // Initialize ImageLoader with configuration.
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(config)
    }
    /**
     * Static holders filled in onCreate; mImageLoader can be assigned only from inside this class.
     */
    companion object {
        var restClient: RestClient?=null
        var mRequestQueue: RequestQueue? = null
        var mImageLoader: ImageLoader? = null
            private set
        var mInstance: ToffahaApplication?=null;
        /**
         * Gets its coordinates in onCreate; before that it holds Location defaults.
         */
        var toffahaLocation = Location("")

        // Callers read both companion vars through these function forms too (the vars own the JVM names).
        @JvmName("restClientOf") fun getRestClient(): RestClient? = restClient
        @JvmName("instanceOf") fun getMInstance(): ToffahaApplication? = mInstance
    }

    /**
     * Inner so it can use the application's applicationContext and startActivity.
     */
    private inner class ToffahaNotificationOpenedHandler : OneSignal.OSNotificationOpenedHandler {

        // This fires when a notification is opened by tapping on it.
        override fun notificationOpened(result: OSNotificationOpenedResult?) {

            val data = result!!.action
            data.type
            val notification = result.notification

            val notificationdata = notification.additionalData
            println("Notification Data=$notificationdata")

            var open_activity: Intent? = null

            var msgId: String? = ""
            var custId: String? = ""

            // With extra data, the screen key picks the route: values 1 and 6 to 8 store ids in
            // AppConstants and open DashboardActivity, 2 to 4 add a "to" extra, and 5 captures
            // message and customer ids for the check below. An unknown screen value still opens
            // DashboardActivity with nothing stored.
            if (notificationdata != null) {

                AppConstants.notificationRedirectionCalled = true
                var screenredirection: String? = null

                screenredirection = notificationdata.optString("screen", null)

                if (screenredirection != null) {
                    open_activity = Intent(applicationContext, DashboardActivity::class.java)
                    if (screenredirection.equals("1")) {//product detail
                        AppConstants.productId = notificationdata.optString("product_id", null)
                    } else if (screenredirection.equals("2")) {
                        open_activity.putExtra("to", "p")
                    } else if (screenredirection.equals("3")) {
                        open_activity.putExtra("to", "w")
                    } else if (screenredirection.equals("4")) {
                        open_activity.putExtra("to", "s")
                    } else if (screenredirection.equals("5")) {//message
                        msgId = notificationdata.optString("message_id", null)
                        custId = notificationdata.optString("customer_id", null)
                    } else if (screenredirection.equals("6")) { //category
                        AppConstants.categoryId = notificationdata.optString("category_id", null)
                    } else if (screenredirection.equals("7")) { //subcategory
                        AppConstants.categoryId = notificationdata.optString("category_id", null)
                        AppConstants.subcategoryId = notificationdata.optString("subcategory_id", null)
                    } else if (screenredirection.equals("8")) {
                        AppConstants.masterCategoryId = notificationdata.optString("master_category_id", null)
                    }
                }
            }

            // A message id opens MessageDetailActivity only when the saved userId equals the
            // notification's customer_id, otherwise DashboardActivity. Example: screen "5",
            // message_id "12", customer_id "7" with stored userId "7" opens message 12.
            if (msgId != null && msgId.isNotEmpty() && msgId.length > 0) {


                if (TextUtils.equals(
                        SharedPreferenceUtil.getPreference(
                            applicationContext,
                            SharedPreferenceUtil.userId,
                            ""
                        ), custId
                    )
                ) {
                    open_activity = Intent(applicationContext, MessageDetailActivity::class.java)
                    open_activity.putExtra(StaticStrings.KEY_MESSAGE_ID, msgId)
                } else {
                    open_activity = Intent(applicationContext, DashboardActivity::class.java)

                }
            }

            // Reached when there is no extra data or no screen key, so the app starts from
            // SplashActivity.
            if (open_activity == null)
                open_activity = Intent(applicationContext, SplashActivity::class.java)

            // The action is set to the current time in milliseconds, so each tapped notification
            // produces an Intent with a different action.
            open_activity.action = "" + System.currentTimeMillis()
            // NEW_TASK is required because the activity is started from the application context,
            // not an Activity; CLEAR_TOP removes activities above the target if it is already in
            // the task.
            open_activity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            open_activity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(open_activity)

        }
    }
}
