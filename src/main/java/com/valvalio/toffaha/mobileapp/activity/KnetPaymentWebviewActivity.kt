/*
 * Hosts a payment page in a WebView and turns the final page's content into app navigation. init
 * reads the intent extras, configures the WebView, registers MyJavaScriptInterface under the name
 * "HtmlViewer" and loads the given URL. After every finished page, WebViewClt injects JavaScript
 * that hands the page's html back to showHTML. showHTML strips the markup, parses the remaining
 * text as JSON with Gson, and branches on its status: prepaid dialogs, SuccessActivity or
 * ErrorActivity with a bundle of transaction fields, or a details dialog. The wallet and cart
 * requests go through the shared Retrofit client and pair showDialog with dismissDialog.
 */
package com.valvalio.toffaha.mobileapp.activity

import android.app.Dialog
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.http.SslError
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.webkit.CookieManager
import android.webkit.JavascriptInterface
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.valvalio.toffaha.mobileapp.BaseActivity
import com.valvalio.toffaha.mobileapp.R
import com.valvalio.toffaha.mobileapp.app.ToffahaApplication
import com.valvalio.toffaha.mobileapp.custom.TextViewPlus
import com.valvalio.toffaha.mobileapp.database.AddressTable
import com.valvalio.toffaha.mobileapp.googleanalytics.TrackerName
import com.valvalio.toffaha.mobileapp.model.KnetPaymentArrayModel
import com.valvalio.toffaha.mobileapp.model.KnetPaymentModel
import com.valvalio.toffaha.mobileapp.model.cart.CartCountRequest
import com.valvalio.toffaha.mobileapp.model.cart.CartCountRequestModel
import com.valvalio.toffaha.mobileapp.model.cart.CartDetailsResponse
import com.valvalio.toffaha.mobileapp.model.logout.LogoutRequest
import com.valvalio.toffaha.mobileapp.model.logout.LogoutRequestModel
import com.valvalio.toffaha.mobileapp.model.walletamount.WalletAmountResponse
import com.valvalio.toffaha.mobileapp.util.AppConstants
import com.valvalio.toffaha.mobileapp.util.SharedPreferenceUtil
import com.valvalio.toffaha.mobileapp.util.Utility
import com.google.gson.Gson
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.lang.StringBuffer

/**
 * Fields are filled once in init and read later from the JavaScript callback, so init must run
 * before any page can finish loading. Every request and dialog here goes through mActivity!!, so
 * it must be set before any of them runs.
 */
class KnetPaymentWebviewActivity : BaseActivity() {

    /**
     * The presence check in init uses the literal "total_amount", while the read uses this key, so
     * the two must stay equal for the amount to be picked up.
     */
    private val KEY_TOTAL_AMOUNT = "total_amount"
    /**
     * Holds the amount passed in until a status "0" captured or non-prepaid status "1" result
     * arrives; it is then replaced by the transaction's amt before going into the result bundle.
     */
    private var totalAmount: String? = ""
    private val KEY_DATE_TIME = "date_time"
    /**
     * Stays empty when the extra is absent and is copied unchanged into the result bundle.
     */
    private var dateTime = ""
    /**
     * Filled in init with getStringExtra on the literal "KNET_URL", not on KEY_KNET_URL; a missing
     * extra makes the !! in init throw.
     */
    private var KNET_URL: String? = ""
    private val KEY_KNET_URL=  "KNET_URL"
    /**
     * When true, status "0" and "1" both go to showDailogForPayment instead of launching a result
     * screen.
     */
    private var isPrepaid = false

    /**
     * The layout must be set before init, because init looks up every view by id.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Layout from activity_knet_payment_webview; it must hold tvScreenTitle, imgClose,
        // webviewKnet and progressBar, or the lookups in init fail.
        setContentView(R.layout.activity_knet_payment_webview)
        changeLanguage()
        init()
    }

    /**
     * Posts AppConstants.reset_cart_items_flag with the stored user id through getCartDetails.
     * Both callbacks only call dismissDialog, pairing the showDialog call before the request. When
     * isNetworkAvailable is false, no dialog is shown and no request is sent. It is called from
     * onDestroy, so it runs each time this activity is destroyed, whatever the payment outcome.
     */
    fun cancelPayment() {
        if (isNetworkAvailable()) {
            showDialog()
            // Falls back to an empty string when no user id is stored; the request is still sent
            // with it.
            val strUserId = SharedPreferenceUtil.getPreference(mActivity!!, SharedPreferenceUtil.userId, "")

            val logoutRequestModel = CartCountRequestModel(
                strUserId,
                AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN,
                AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE,
                getSecureId(mActivity!!)
            )

            val request = CartCountRequest(AppConstants.reset_cart_items_flag, logoutRequestModel)
            // enqueue is asynchronous; Retrofit on Android delivers both callbacks on the main
            // thread, which is where dismissDialog runs.
            ToffahaApplication.restClient!!.getRestServices()!!.getCartDetails(
                request,
                "https://api.shop.example/admin/rest/server/")!!.enqueue(object : Callback<CartDetailsResponse?> {
                override fun onResponse(
                    call: Call<CartDetailsResponse?>,
                    response: Response<CartDetailsResponse?>
                ) {

                    // The body is read into a local, but nothing in this callback looks at it.
                    val cartDetailsResponse: CartDetailsResponse? = response.body()

                    dismissDialog()



                }

                override fun onFailure(call: Call<CartDetailsResponse?>, t: Throwable) {

                    dismissDialog()


                }
            })
        }
    }

    /**
     * The WebView client and the JavaScript interface are attached before loadUrl, so the first
     * page load already reports to WebViewClt and can call back into showHTML.
     */
    private fun init() {
        // intent.extras!! throws when the activity is started without any extras. When the extra
        // is missing, totalAmount keeps its empty default.
        if (intent.extras!!.getString("total_amount") != null) {
            totalAmount = intent.extras!!.getString(KEY_TOTAL_AMOUNT,"")
        }
        // Same pattern for the date: it is only overwritten when the extra exists.
        if (intent.extras!!.getString(KEY_DATE_TIME) != null) {
            dateTime = intent.extras!!.getString(KEY_DATE_TIME,"")
        }
        ToffahaApplication.mInstance!!.setTrackScreenView(
            this,
            TrackerName.TrackerScreenView.knetPaymentWebviewActivity
        )
        (findViewById<View>(R.id.tvScreenTitle) as TextViewPlus).text = getString(R.string.knet)
        // The close icon hides the keyboard before setActivityFinished, so no soft keyboard stays
        // up over the next screen.
        findViewById<ImageView>(R.id.imgClose).setOnClickListener {
            hideKeyBoard()
            setActivityFinished()
        }

        // The URL comes straight from the intent; init does nothing else to check or rewrite it.
        KNET_URL = this@KnetPaymentWebviewActivity.intent.getStringExtra("KNET_URL")
        println("KNET-" + KNET_URL)
        // When the URL contains that substring, the title changes from the knet string to the amex
        // string; otherwise it keeps the knet title set above.
        if (KNET_URL!!.contains("amex")){
            (findViewById<View>(R.id.tvScreenTitle) as TextViewPlus).text =
                getString(R.string.amex)
        }

        // Defaults to false, which selects the non-prepaid result screens in showHTML.
        isPrepaid = this@KnetPaymentWebviewActivity.intent.getBooleanExtra("isPrepaid",false)



        // Each findViewById call returns the same WebView, so this settings object and the chained
        // calls below change one shared configuration.
        val webSettings = findViewById<WebView>(R.id.webviewKnet).settings


        // Zoom controls with overview mode and a wide viewport let a desktop-sized payment page
        // fit the screen and be zoomed.
        findViewById<WebView>(R.id.webviewKnet).settings.builtInZoomControls = true
        findViewById<WebView>(R.id.webviewKnet).settings.setLoadWithOverviewMode(true)
        findViewById<WebView>(R.id.webviewKnet).settings.setUseWideViewPort(true)
        findViewById<WebView>(R.id.webviewKnet).scrollBarStyle =
            View.SCROLLBARS_OUTSIDE_OVERLAY
        findViewById<WebView>(R.id.webviewKnet).isScrollbarFadingEnabled = false

        webSettings.useWideViewPort = true
        // Enable JavaScript
        webSettings.javaScriptEnabled = true



        // Multiple windows and automatic window opening let the page's scripts try to open popups;
        // WebViewClt does not override onCreateWindow.
        webSettings.setSupportMultipleWindows(true)
        webSettings.javaScriptCanOpenWindowsAutomatically = true
        webSettings.loadsImagesAutomatically = true
        webSettings.lightTouchEnabled = true
        // DOM storage is turned on so page scripts can use localStorage and sessionStorage.
        webSettings.domStorageEnabled = true


        webSettings.loadWithOverviewMode = true

        // Every request from this WebView goes out with this fixed user agent instead of the
        // device default.
        webSettings.userAgentString = "Mozilla/5.0 (Linux; U; Android 2.0; en-us; Droid Build/ESD20) AppleWebKit/530.17 (KHTML, like Gecko) Version/4.0 Mobile Safari/530.17"


        // Clearing all cookies before the first load means the payment page never sees cookies
        // from an earlier session in this app's WebView.
        val cookieManager = CookieManager.getInstance()
        cookieManager.removeAllCookie()

        webSettings.setAppCacheEnabled(true)

        // Set web view client
        findViewById<WebView>(R.id.webviewKnet).setWebViewClient(WebViewClt())

        // The name "HtmlViewer" must match the object used in the JavaScript injected from
        // onPageFinished.
        findViewById<WebView>(R.id.webviewKnet).addJavascriptInterface(
            MyJavaScriptInterface(this@KnetPaymentWebviewActivity),
            "HtmlViewer"
        )
        // Load the webpage
        findViewById<WebView>(R.id.webviewKnet).loadUrl(
            KNET_URL!!
        )
        // The progress bar is hidden, and showDialog stands in for it until the first
        // onPageFinished calls dismissDialog.
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
        showDialog()
    }

    /**
     * Builds a dialog that cannot be cancelled by back or an outside touch, so only tvBlock closes
     * it. isFinish true resets to the dashboard through setResetActivity; false finishes only this
     * activity.
     */
    fun openDeliveryTimeAlert(deliveryMessage: String, isFinish: Boolean) {
        val dialog = Dialog(mActivity!!)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_delivercharges)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        val window = dialog.window
        // The window is made transparent and its attributes are copied before width and height
        // change, so the animation and other existing attributes survive when wlp is assigned
        // back.
        window!!.attributes.windowAnimations = R.style.AnimationOutIn
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        var wlp = WindowManager.LayoutParams()
        wlp.copyFrom(window.attributes)
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT
        window.setGravity(Gravity.CENTER)
        window.attributes = wlp
        val tvAlertTitle_AlertDialog = dialog.findViewById(R.id.tvAlertTitle_AlertDialog) as TextView
        val tvAlertMessage_AlertDialog =
            dialog.findViewById(R.id.tvAlertMessage_AlertDialog) as TextView
        val tvBlock = dialog.findViewById(R.id.tvBlock) as TextView

        tvAlertTitle_AlertDialog.text = resources.getString(R.string.message)
        tvAlertMessage_AlertDialog.text = deliveryMessage
        // The chosen navigation runs before dismiss, so the dialog is dismissed while the activity
        // is already finishing.
        tvBlock.setOnClickListener {
            if (isFinish) {
                setResetActivity()
            } else {
                finish()
            }
            dialog.dismiss()
        }

        dialog.show()

    }

    /**
     * Fetches the wallet amount without showDialog, so neither callback calls dismissDialog. A
     * null body returns early, a failure is ignored, and a valid response is stored under
     * "wallet_amount" as the text form of data.walletAmount. It is started right before navigating
     * to SuccessActivity, so the preference can be written after this screen has already finished.
     */
    fun getUserWalletAmount() {
        if (isNetworkAvailable()) {
            val strUserId = SharedPreferenceUtil.getPreference(mActivity!!, SharedPreferenceUtil.userId, "")

            val logoutRequestModel = LogoutRequestModel(
                strUserId,
                AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN,
                AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE,
                getSecureId(mActivity!!)
            )

            val request = LogoutRequest(AppConstants.get_wallet_amount, logoutRequestModel)
            ToffahaApplication.restClient!!.getRestServices()!!.getWalletAmount(
                request,
                "https://api.shop.example/admin/rest/server/"
            )!!.enqueue(object : Callback<WalletAmountResponse?> {
                override fun onResponse(
                    call: Call<WalletAmountResponse?>,
                    response: Response<WalletAmountResponse?>
                ) {

                    // The elvis return leaves the callback quietly when the body is null, such as
                    // on a non-2xx response.
                    val userWalletAmountResponse: WalletAmountResponse =
                        response.body() ?: return
                    // Any exception while validating or storing, such as a null data object, is
                    // printed and swallowed.
                    try {
                        // The third argument to isValidResponse is true here and in
                        // getTotalWalletAmount.
                        if (isValidResponse(
                                mActivity!!,
                                userWalletAmountResponse,
                                true
                            )
                        ) {


                            SharedPreferenceUtil.setPreference(
                                mActivity!!, "wallet_amount",
                                userWalletAmountResponse.data.walletAmount.toString()
                            )


                        }


                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }


                }

                override fun onFailure(call: Call<WalletAmountResponse?>, t: Throwable) {
                }
            })
        }
    }


    /**
     * Turns on the drawing cache of the whole window's root view and returns that cache; the cache
     * stays enabled after the call.
     */
    protected fun takeScreenshot(): Bitmap {
        val rootView = findViewById<View>(android.R.id.content).rootView
        rootView.isDrawingCacheEnabled = true
        return rootView.drawingCache
    }

    /**
     * Opens DashboardActivity with an empty bundle, then finishAffinity closes this activity and
     * those below it in the task that share its affinity, so the dashboard is the screen left.
     */
    private fun setResetActivity() {


        callActivity(DashboardActivity::class.java, Bundle())
        setActivityMoveOverPenTrans()
        finishAffinity()


    }


    /**
     * Unlike getUserWalletAmount, this shows the dialog and turns the valid response into a
     * thank-you alert. Choosing OK in that alert resets to the dashboard.
     */
    fun getTotalWalletAmount() {
        if (isNetworkAvailable()) {
            showDialog()
            val strUserId = SharedPreferenceUtil.getPreference(mActivity!!, SharedPreferenceUtil.userId, "")

            val logoutRequestModel = LogoutRequestModel(
                strUserId,
                AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN,
                AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE,
                getSecureId(mActivity!!)
            )

            val request = LogoutRequest(AppConstants.get_wallet_amount, logoutRequestModel)
            ToffahaApplication.restClient!!.getRestServices()!!.getWalletAmount(
                request,
                "https://api.shop.example/admin/rest/server/"
            )!!.enqueue(object : Callback<WalletAmountResponse?> {
                override fun onResponse(
                    call: Call<WalletAmountResponse?>,
                    response: Response<WalletAmountResponse?>
                ) {
                    // dismissDialog comes before the null-body return, so the dialog is cleared
                    // even when there is nothing to show.
                    dismissDialog()
                    val userWalletAmountResponse: WalletAmountResponse =
                        response.body() ?: return
                    try {
                        if (isValidResponse(
                                mActivity!!,
                                userWalletAmountResponse,
                                true
                            )
                        ) {
                            // The text is thank_you_for_purchase, a space, walletAmount's text and
                            // the kd string. For a walletAmount of 5.5 it reads as the thank-you
                            // text, then "5.5", then the kd text.
                            var thankmsg = (getString(R.string.thank_you_for_purchase) + " "
                                    + userWalletAmountResponse.data.walletAmount.toString() + " "
                                    + getString(R.string.kd))
                            // The same string is passed as both the English and Arabic message, so
                            // the alert shows identical text in either language.
                            showAlertMessageWithClose(thankmsg, thankmsg)


                        }


                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }


                }

                // A failed request only clears the dialog; no alert and no retry.
                override fun onFailure(call: Call<WalletAmountResponse?>, t: Throwable) {
                    dismissDialog()
                }
            })
        }
    }
    /**
     * changeLanguage and the flag print run after super.onDestroy. cancelPayment then queues the
     * cart reset request after this screen is already destroyed, and that request outlives the
     * activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        changeLanguage()
        println("Langluage=" + AppConstants.isEnglishLang)
        cancelPayment()
    }

    /**
     * Shows the invalid-certificate alert with "continue" and "cancel" labels. Either button
     * dismisses the dialog and calls handler.cancel, so the load that hit the certificate error
     * stops whichever one is pressed. Closing the dialog by back or an outside touch leaves the
     * handler without a call.
     */
    fun sslHandler(handler: SslErrorHandler) {
        val dialog = Dialog(mActivity!!)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.layout_dialog_alert)
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        val window = dialog.window
        window!!.attributes.windowAnimations = R.style.AnimationOutIn
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val wlp = WindowManager.LayoutParams()
        wlp.copyFrom(window.attributes)
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT
        window.setGravity(Gravity.CENTER)
        window.attributes = wlp
        val tvAlertMessage_AlertDialog =
            dialog.findViewById(R.id.tvAlertMessage_AlertDialog) as TextView
        val tvAction1_AlertDialog = dialog.findViewById(R.id.tvAction1_AlertDialog) as TextView
        val tvAction2_AlertDialog = dialog.findViewById(R.id.tvAction2_AlertDialog) as TextView
        // The second action is hidden in the shared layout_dialog_alert layout by default, so it
        // is made visible here. showAlertMessageWithClose hides it.
        tvAction2_AlertDialog.visibility = View.VISIBLE
        tvAlertMessage_AlertDialog.text =
            getString(R.string.notification_error_ssl_cert_invalid)
        tvAction1_AlertDialog.text = getString(R.string.continue_)
        tvAction2_AlertDialog.text = getString(R.string.cancel)

        tvAction1_AlertDialog.setOnClickListener {
            dialog.dismiss()
            handler.cancel()
        }

        tvAction2_AlertDialog.setOnClickListener {
            dialog.dismiss()
            handler.cancel()
        }
        dialog.show()
    }

    /**
     * Brackets every page load with showDialog in onPageStarted and dismissDialog in
     * onPageFinished. After each finished page it injects the script that sends the page html to
     * showHTML.
     */
    inner class WebViewClt : WebViewClient() {

        override fun shouldOverrideUrlLoading(
            view: WebView?,
            request: WebResourceRequest?
        ): Boolean {
            // Returning the superclass result lets the WebView load each navigation itself, so
            // redirects in the payment flow stay inside this WebView.
            return super.shouldOverrideUrlLoading(view, request)
        }


        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)

            dismissDialog()


            // The script wraps the html element's innerHTML in html tags and passes it to
            // HtmlViewer.showHTML. Every finished page is sent, and showHTML decides by content
            // whether it holds a result.
            findViewById<WebView>(R.id.webviewKnet).loadUrl(
                "javascript:HtmlViewer.showHTML" +
                        "('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');"
            )
        }

        /**
         * The handler!! assumes the platform always supplies a handler; the dialog then decides
         * the outcome through it.
         */
        override fun onReceivedSslError(
            view: WebView?,
            handler: SslErrorHandler?,
            error: SslError?
        ) {
            sslHandler(handler!!)
        }

        /**
         * super is not called; the only effect is showDialog, which the next onPageFinished
         * dismisses.
         */
        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {

            showDialog()
        }

        /**
         * Load errors get no handling here; the flow relies only on onPageFinished and the content
         * passed to showHTML.
         */
        override fun onReceivedError(
            view: WebView,
            request: WebResourceRequest,
            error: WebResourceError
        ) {

        }
    }

    /* An instance of this class will be registered as a JavaScript interface */
    internal inner class MyJavaScriptInterface(val ctx: Context) {


        // The WebView calls this on its own bridge thread; the result shows toasts, dialogs and screens, which
        // need the main thread.
        @JavascriptInterface
        fun showHTML(
            html: String,
        ) = runOnUiThread {
            // Html.fromHtml drops tags and decodes entities, so a page whose body is a JSON text
            // becomes that JSON string. For example, <html><body>{"status":"1"}</body></html>
            // becomes {"status":"1"}.
            val htmlString = Html.fromHtml(html).toString()
            println("KNET HTML Response--" + htmlString)
            try {

                // Pages whose text does not contain "status" fall through with no action, so
                // intermediate pages of the payment flow are ignored.
                if (Utility.hasContains(htmlString, "status")) {


                    try {
                        // Parses the text as a single-object KnetPaymentModel. A JSON syntax
                        // error, or any later exception in this block such as a null data or
                        // transaction reaching a !!, goes to the catch that retries with
                        // KnetPaymentArrayModel.
                        val knetModel =
                            Gson().fromJson(
                                htmlString,
                                KnetPaymentModel::class.java
                            )


                        // status is compared as a string. "0" takes the success path and "1" the
                        // failure path; anything else, null included, shows the internal error
                        // toast.
                        val responseCode = knetModel.status

                        var message: String? = ""
                        // The message follows the app language and may be null; it is passed on to
                        // dialogs and logs as is.
                        if (AppConstants.isEnglishLang) {
                            message = knetModel.message
                        } else {
                            message = knetModel.messageAr
                        }

                        // TextUtils.equals treats two nulls as equal, but a null status against
                        // "0" is false, so a missing status never counts as success.
                        if (TextUtils.equals(responseCode, "0")) {
                            // Prepaid success shows the cc_success image with the flags false and
                            // true, which the failure dialog below reverses.
                            if (isPrepaid){
                                showDailogForPayment(message,R.drawable.cc_success,false,true)
                            }else {
                                // The result must equal "captured" ignoring case. Any other
                                // result, for example "Captured " with a trailing space, takes the
                                // details dialog instead of the success screen.
                                if (knetModel.data!!.transaction!!.result.equals(
                                        "captured",
                                        true
                                    )
                                ) {


                                    // Queued asynchronously; its preference write can land after
                                    // SuccessActivity has opened.
                                    getUserWalletAmount()

                                    // The toast text comes from AppConstants.getAlertMessage
                                    // applied to the whole response text.
                                    setToast(AppConstants.getAlertMessage(htmlString))
                                    //------------------------Set User Account Settings---------


                                    var responceUserType = SharedPreferenceUtil.getPreference(
                                        mActivity!!, "server_user_type",
                                        "1"
                                    )


                                    // Copies the server user type into AppConstants.user_type,
                                    // defaulting to "1" when none was stored. The guest check
                                    // below reads this value back.
                                    SharedPreferenceUtil.setPreference(
                                        mActivity!!, AppConstants.user_type, responceUserType
                                    )

                                    // Any user type except "2", compared ignoring case, is a
                                    // registered user: only the guest, phone verification and
                                    // profile update flags are cleared.
                                    if (!responceUserType.equals("2", true)) {
                                        SharedPreferenceUtil.setPreference(
                                            mActivity!!,
                                            "isLoginAsAGuest",
                                            false
                                        )
                                        SharedPreferenceUtil.setPreference(
                                            mActivity!!,
                                            "isPhoneVerification",
                                            false
                                        )
                                        SharedPreferenceUtil.setPreference(
                                            mActivity!!,
                                            "isEditProfileUpdated",
                                            false
                                        )
                                        SharedPreferenceUtil.setPreference(
                                            mActivity!!,
                                            "isPhoneVerificationWithSignupOrEditProfile",
                                            false
                                        )
                                    } else {
                                        // for Guest User
                                        if (SharedPreferenceUtil.getPreference(
                                                mActivity!!,
                                                AppConstants.user_type,
                                                "1"
                                            )!!
                                                .equals("2")
                                        ) {

                                            // Guest path: logs the guest out and marks
                                            // isLoginAsAGuestForRegularUser, then blanks the
                                            // stored profile fields, area, alerts and wallet
                                            // amount, and sets cart_count to "0".
                                            SharedPreferenceUtil.setPreference(
                                                mActivity!!,
                                                "SP_UserLoggedInStatus",
                                                false
                                            )

                                            SharedPreferenceUtil.setPreference(
                                                mActivity!!,
                                                "isLoginAsAGuest",
                                                false
                                            )
                                            SharedPreferenceUtil.setPreference(
                                                mActivity!!,
                                                "isPhoneVerification",
                                                false
                                            )
                                            SharedPreferenceUtil.setPreference(
                                                mActivity!!,
                                                "isEditProfileUpdated",
                                                false
                                            )

                                            SharedPreferenceUtil.setPreference(
                                                mActivity!!,
                                                "isLoginAsAGuestForRegularUser",
                                                true
                                            )

                                            SharedPreferenceUtil.setPreference(
                                                mActivity!!,
                                                "UserName",
                                                ""
                                            )

                                            SharedPreferenceUtil.setPreference(mActivity!!, "UserEmail", "")
                                            SharedPreferenceUtil.setPreference(mActivity!!,
                                                AppConstants.f_name, "")
                                            SharedPreferenceUtil.setPreference(mActivity!!,
                                                AppConstants.l_name, "")

                                            SharedPreferenceUtil.setPreference(
                                                mActivity!!,
                                                AppConstants.WS_REQUEST_PARAM_DOB, ""
                                            )
                                            SharedPreferenceUtil.setPreference(
                                                mActivity!!,
                                                AppConstants.WS_REQUEST_PARAM_GENDER, ""
                                            )

                                            SharedPreferenceUtil.setPreference(
                                                mActivity!!,
                                                "mobile_phone",
                                                ""
                                            )

                                            SharedPreferenceUtil.setPreference(mActivity!!, "email", "")
                                            SharedPreferenceUtil.setPreference(mActivity!!, "profile", "")
                                            SharedPreferenceUtil.setPreference(
                                                mActivity!!,
                                                AddressTable.AREA_ID,
                                                ""
                                            )

                                            SharedPreferenceUtil.setPreference(mActivity!!, "verified", "")
                                            SharedPreferenceUtil.setPreference(
                                                mActivity!!,
                                                "email_alerts",
                                                ""
                                            )

                                            SharedPreferenceUtil.setPreference(mActivity!!, "push_alerts", "")
                                            SharedPreferenceUtil.setPreference(
                                                mActivity!!,
                                                AppConstants.WS_REQUEST_PARAM_WALLETAMOUNT,
                                                ""
                                            )
                                            SharedPreferenceUtil.setPreference(mActivity!!, "cart_count", "0")
                                        }
                                    }

                                    val knetId = knetModel.data!!.transaction!!.paymentID

                                    var onLineInfo = StringBuffer()
                                    onLineInfo.append(dateTime + "\n")
                                        .append(totalAmount + "\n")
                                        .append(knetModel.data!!.transaction!!.result + "\n")
                                        .append(knetModel.data!!.transaction!!.trackID + "\n")
                                        .append(knetId + "\n")
                                        .append(knetModel.data!!.transaction!!.ref + "\n")
                                        .append(responseCode + "\n")
                                    // The gateway's amt replaces the amount passed in, so the
                                    // result bundle carries what the transaction reports.
                                    totalAmount = knetModel.data!!.transaction!!.amt

                                    // The success and non-prepaid status "1" paths build the same
                                    // keys: dateTime, totalAmount, result, trackID, paymentId, ref
                                    // and status.
                                    val bundle = Bundle()
                                    bundle.putString("dateTime", dateTime)
                                    bundle.putString("totalAmount", totalAmount)
                                    bundle.putString("result", knetModel.data!!.transaction!!.result)
                                    bundle.putString("trackID", knetModel.data!!.transaction!!.trackID)
                                    bundle.putString("paymentId", knetId)
                                    bundle.putString("ref", knetModel.data!!.transaction!!.ref)
                                    bundle.putString("status", responseCode)




                                    // The success screen gets the bundle, and
                                    // callAndFinishActivity is used so this payment screen does
                                    // not stay behind it.
                                    callAndFinishActivity(SuccessActivity::class.java, bundle)
                                } else {

                                    // showHTML already runs its body through runOnUiThread, and
                                    // Activity.runOnUiThread runs at once when called on the UI
                                    // thread, so this block runs right away and not later.
                                    runOnUiThread {

                                        try {


                                            // A full-screen dialog that cannot be cancelled lists
                                            // the transaction fields and message. Only its OK
                                            // button, which finishes this activity, closes it.
                                            val logoutdialog = Dialog(mActivity!!)
                                            logoutdialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                                            logoutdialog.setContentView(R.layout.view_move_add_remove)
                                            logoutdialog.setCancelable(false)
                                            logoutdialog.setCanceledOnTouchOutside(false)
                                            val window = logoutdialog.window
                                            window!!.attributes.windowAnimations =
                                                R.style.AnimationOutIn
                                            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                                            val wlp = WindowManager.LayoutParams()
                                            wlp.copyFrom(window.attributes)
                                            wlp.width = WindowManager.LayoutParams.MATCH_PARENT
                                            wlp.height = WindowManager.LayoutParams.MATCH_PARENT
                                            window.setGravity(Gravity.CENTER)
                                            window.attributes = wlp


                                            takeScreenshot()


                                            val tvMessage = logoutdialog.findViewById(
                                                R.id.tvMessage
                                            ) as TextView
                                            val tvLogout = logoutdialog.findViewById(
                                                R.id.tvLogout
                                            ) as TextView

                                            val tvCancel = logoutdialog.findViewById(
                                                R.id.tvCancel
                                            ) as TextView
                                            tvCancel.setVisibility(View.VISIBLE)

                                            // Each field gets a fixed label; a null field shows as
                                            // the text "null", for example "Ref :: null".
                                            val paymentID = "PaymentID :: " + knetModel.data!!.transaction!!.paymentID
                                            val trackID = "TranID :: " + knetModel.data!!.transaction!!.trackID
                                            val result = "Result :: " + knetModel.data!!.transaction!!.result
                                            val ref = "Ref :: " + knetModel.data!!.transaction!!.ref

                                            val message: String?

                                            if (AppConstants.isEnglishLang) {
                                                message = knetModel.message
                                            } else {
                                                message = knetModel.messageAr
                                            }
                                            // tvLogout is relabelled OK and is the only button
                                            // given a click listener here.
                                            tvLogout.setText(R.string.ok)


                                            tvMessage.setText(
                                                paymentID + "\n"
                                                        + trackID + "\n"
                                                        + result + "\n"
                                                        + ref + "\n"
                                                        + message
                                            )

                                            tvLogout.setOnClickListener {
                                                logoutdialog.dismiss()
                                                finish()
                                            }
                                            logoutdialog.show()


                                        } catch (e: java.lang.Exception) {
                                            e.printStackTrace()
                                        }

                                    }

                                }
                            }
                        } else if (TextUtils.equals(responseCode, "1")) {
                            // Prepaid failure uses the payment_failure image with the flags true
                            // and false.
                            if (isPrepaid){
                                showDailogForPayment(message,R.drawable.payment_failure,true,false)
                            }else {
                                // The non-prepaid failure sends the same bundle layout as the
                                // success path, but to ErrorActivity.
                                val knetId = knetModel.data!!.transaction!!.paymentID

                                var onLineInfo = StringBuffer()
                                onLineInfo.append(dateTime + "\n")
                                    .append(totalAmount + "\n")
                                    .append(knetModel.data!!.transaction!!.result + "\n")
                                    .append(knetModel.data!!.transaction!!.trackID + "\n")
                                    .append(knetId + "\n")
                                    .append(knetModel.data!!.transaction!!.ref + "\n")
                                    .append(responseCode + "\n")
                                totalAmount = knetModel.data!!.transaction!!.amt

                                val bundle = Bundle()
                                bundle.putString("dateTime", dateTime)
                                bundle.putString("totalAmount", totalAmount)
                                bundle.putString("result", knetModel.data!!.transaction!!.result)
                                bundle.putString("trackID", knetModel.data!!.transaction!!.trackID)
                                bundle.putString("paymentId", knetId)
                                bundle.putString("ref", knetModel.data!!.transaction!!.ref)
                                bundle.putString("status", responseCode)
                                callAndFinishActivity(ErrorActivity::class.java, bundle)
                            }
                        } else {
                            // Unknown status: a generic error toast is shown and the chosen
                            // message goes only to the log.
                            val errorMessage = getString(R.string.error_internalerror)
                            setToast(errorMessage)

                            setLog("Error : $message")
                        }
                    } catch (ex: Exception) {
                        // Fallback reached on any exception from the first attempt. It parses the
                        // same text as KnetPaymentArrayModel and keys on status again.
                        if (Utility.hasContains(htmlString, "status")) {


                            try {
                                val knetModel =
                                    Gson().fromJson(
                                        htmlString,
                                        KnetPaymentArrayModel::class.java
                                    )


                                val responseCode = knetModel.status

                                var message: String? = ""
                                if (AppConstants.isEnglishLang) {
                                    message = knetModel.message
                                } else {
                                    message = knetModel.messageAr
                                }

                                // In this fallback, a status "0" response that is not prepaid
                                // shows nothing and does not navigate.
                                if (TextUtils.equals(responseCode, "0")) {
                                    if (isPrepaid){
                                        showDailogForPayment(message,R.drawable.cc_success,false,true)
                                    }
                                } else if (TextUtils.equals(responseCode, "1")) {
                                    // Status "1" shows the same failure dialog whether or not the
                                    // payment is prepaid. Only the non-prepaid call is wrapped so
                                    // its exceptions are printed.
                                    if (isPrepaid){
                                        showDailogForPayment(message,R.drawable.payment_failure,true,false)
                                    }else{
                                        try {
                                            showDailogForPayment(message,R.drawable.payment_failure,true,false)
                                        } catch (exx: java.lang.Exception) {
                                            exx.printStackTrace()

                                        }

                                    }
                                } else {
                                    // Any other status matches the first attempt: an error toast
                                    // and a log line.
                                    val errorMessage = getString(R.string.error_internalerror)
                                    setToast(errorMessage)

                                    setLog("Error : $message")
                                }
                            } catch (ex: java.lang.Exception) {
                                // When the array parse also fails, the exception is printed and
                                // the page stays as it is.
                                try {
                                    ex.printStackTrace()
                                } catch (ex: java.lang.Exception) {
                                    setLog("Error : $ex")
                                    ex.printStackTrace()
                                }
                            }

                        }



                    }
                }
            } catch (ex: java.lang.Exception) {
              // Catches failures outside the inner blocks, for example in fromHtml or the status
              // check, so a bad page never crashes the bridge callback.
              setLog("Error : $ex")
                ex.printStackTrace()
            }


        }
    }

    /**
     * Shows the layout_dialog_alert layout with only the first action visible. The message follows
     * the app language, and OK resets to the dashboard through setResetActivity. The dialog can be
     * cancelled by back or an outside touch, which only closes it and leaves this screen open.
     */
    fun showAlertMessageWithClose(message_en: String, message_ar: String) {
        val mAlertDialog = Dialog(mActivity!!)
        mAlertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        mAlertDialog.setContentView(R.layout.layout_dialog_alert)
        mAlertDialog.setCancelable(true)
        mAlertDialog.setCanceledOnTouchOutside(true)
        val window = mAlertDialog.window
        window!!.attributes.windowAnimations = R.style.AnimationOutIn
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val wlp = WindowManager.LayoutParams()
        wlp.copyFrom(window.attributes)
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT
        window.setGravity(Gravity.CENTER)
        window.attributes = wlp
        val tvAlertMessage_AlertDialog =
            mAlertDialog.findViewById(R.id.tvAlertMessage_AlertDialog) as TextView
        val tvAction1_AlertDialog =
            mAlertDialog.findViewById(R.id.tvAction1_AlertDialog) as TextView
        val tvAction2_AlertDialog =
            mAlertDialog.findViewById(R.id.tvAction2_AlertDialog) as TextView
        // Hiding the second action leaves OK as the only visible button.
        tvAction2_AlertDialog.visibility = View.GONE

        if (AppConstants.isEnglishLang) {
            tvAlertMessage_AlertDialog.text = message_en
            tvAction1_AlertDialog.text = getString(R.string.ok)
        } else {
            tvAlertMessage_AlertDialog.text = message_ar
            tvAction1_AlertDialog.text = getString(R.string.ok)
        }
        tvAction1_AlertDialog.setOnClickListener {
            mAlertDialog.dismiss()
            setResetActivity()

        }
        tvAction2_AlertDialog.setOnClickListener { mAlertDialog.dismiss() }

        mAlertDialog.show()
    }
}
