/*
 * Shows a card payment page inside a WebView and turns the page the gateway ends on into an app
 * outcome. init reads the amount, the time, the URL and the prepaid flag from the intent,
 * configures the WebView and loads the URL. After every page load, WebViewClt injects JavaScript
 * that hands the page's HTML to MyJavaScriptInterface.showHTML. showHTML parses the JSON status
 * and then opens SuccessActivity or ErrorActivity, or shows a dialog. The wallet and dialog
 * helpers finish the flow, and onDestroy always sends a cart reset request to the server.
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

/**
 * Holds its payment state in fields that init fills once. showHTML reads and updates those fields
 * later from the page results, so init must run before any page can report back.
 */
class CardPaymentWebviewActivity : BaseActivity() {
    /**
     * Decides the outcome style in showHTML: when true, results appear only as dialogs; when
     * false, results go to SuccessActivity or ErrorActivity carrying a bundle of transaction data.
     */
    private var isPrepaid = false

    // variables for intent data
    private val KEY_TOTAL_AMOUNT = "total_amount"
    /**
     * Intent extra keys; the sender must use the same strings, because a missing extra leaves the
     * matching field at its default.
     */
    private val KEY_DATE_TIME = "date_time"
    private val KEY_KNET_URL = "KNET_URL"

    // string variables
    private var totalAmount: String? = ""
    /**
     * Copied unchanged into the result bundle as "dateTime"; stays empty when the caller sent no
     * date extra.
     */
    private var dateTime = ""
    /**
     * Required: init dereferences it with !!, so starting the activity without this extra throws
     * before anything loads.
     */
    private var KNET_URL: String? = ""

    /**
     * setContentView must come before init, because init looks up the toolbar, the close button,
     * the WebView and the progress bar by id.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_knet_payment_webview)
        changeLanguage()

        // call init method
        init()
    } // onCreate

    /**
     * Runs once from onCreate and wires the whole flow: it reads the intent, sets up the WebView,
     * attaches the client and the JavaScript bridge, then starts the load with the progress dialog
     * showing.
     */
    private fun init() {
        // get intent data
        val extras = intent.extras
        // extras!! throws if the activity has no extras at all. Each value is only copied when its
        // key is present, so an absent key keeps the "" default.
        if (extras!!.getString(KEY_TOTAL_AMOUNT) != null) {
            totalAmount = extras.getString(KEY_TOTAL_AMOUNT, "")
        }
        if (extras.getString(KEY_DATE_TIME) != null) {
            dateTime = extras.getString(KEY_DATE_TIME, "")
        }
        // google Analytics
        ToffahaApplication.mInstance!!.setTrackScreenView(
                this,
                TrackerName.TrackerScreenView.knetPaymentWebviewActivity)

        // toolbar title
        val tvHeader: TextViewPlus = findViewById(R.id.tvScreenTitle)
        tvHeader.text = getString(R.string.card)

        // image close click handle
        val imgClose = findViewById<ImageView>(R.id.imgClose)
        // The close button only hides the keyboard and calls setActivityFinished; it never touches
        // the WebView or the payment state.
        imgClose.setOnClickListener {
            hideKeyBoard()
            setActivityFinished()
        }

        // get payment url
        KNET_URL = intent.getStringExtra(KEY_KNET_URL)!!
        // Absent means false, which selects the result-screen path rather than the dialog-only
        // path.
        isPrepaid = intent.getBooleanExtra("isPrepaid", false)

        // webview initialization
        val _webSettings = findViewById<WebView>(R.id.webviewKnet).settings
        // These calls configure the same settings object as _webSettings, because every
        // findViewById here returns the one WebView with id webviewKnet.
        findViewById<WebView>(R.id.webviewKnet).settings.setBuiltInZoomControls(true)
        findViewById<WebView>(R.id.webviewKnet).settings.setLoadWithOverviewMode(true)
        findViewById<WebView>(R.id.webviewKnet).settings.setUseWideViewPort(true)

        findViewById<WebView>(R.id.webviewKnet).setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY)
        findViewById<WebView>(R.id.webviewKnet).setScrollbarFadingEnabled(false)

        _webSettings!!.useWideViewPort = true
        // JavaScript must stay enabled; the javascript: URL injected in onPageFinished depends on
        // it to read the page and call the bridge.
        _webSettings.setJavaScriptEnabled(true)
        // Lets the loaded page open extra windows through script without a user gesture.
        _webSettings.setSupportMultipleWindows(true)
        _webSettings.javaScriptCanOpenWindowsAutomatically = true
        _webSettings.loadsImagesAutomatically = true
        _webSettings.lightTouchEnabled = true
        // DOM storage is turned on so pages that keep state in web storage can run inside the
        // WebView.
        _webSettings.domStorageEnabled = true
        _webSettings.loadWithOverviewMode = true

        // Every request from this WebView sends this fixed user agent string in place of the
        // device default.
        _webSettings.userAgentString = "Mozilla/5.0 (Linux; U; Android 2.0; en-us; Droid Build/ESD20) AppleWebKit/530.17 (KHTML, like Gecko) Version/4.0 Mobile Safari/530.17"
        // Clears every WebView cookie the app holds before the first load, so the payment page
        // never receives a session from earlier browsing.
        CookieManager.getInstance().removeAllCookie()
        _webSettings.setAppCacheEnabled(true)

        // add callback
        findViewById<WebView>(R.id.webviewKnet).webViewClient = WebViewClt()

        // add javascript interface
        findViewById<WebView>(R.id.webviewKnet).addJavascriptInterface(
                MyJavaScriptInterface(this),
                "HtmlViewer")

        // load url
        findViewById<WebView>(R.id.webviewKnet).loadUrl(KNET_URL!!)

        // The default progress bar
        val progressBar = findViewById<ProgressBar>(R.id.progressBar)
        // The layout's own progress bar stays hidden. Loading feedback comes from the showDialog
        // calls in init and onPageStarted, and the dismissDialog call in onPageFinished.
        progressBar.visibility = View.GONE

        // show progress dialog
        showDialog()
    } // init

    /**
     * Registered under the name "HtmlViewer". The script in onPageFinished calls
     * HtmlViewer.showHTML, so renaming the interface or the method breaks the result handling.
     */
    private inner class MyJavaScriptInterface(val ctx: Context) {
        // The WebView calls this on its own bridge thread; the result shows toasts, dialogs and screens, which
        // need the main thread.
        @JavascriptInterface
        fun showHTML(html: String) = runOnUiThread {
            // show response value
            val result = Html.fromHtml(html).toString()

            // main try block
            try {
                // verify webview result 1 fail ,0 success
                val hasContains = Utility.hasContains(result, "status")
                // Html.fromHtml strips the markup and leaves the page text, which should be the
                // gateway's JSON. Every finished page reaches this point, so text that fails the
                // "status" check is ignored and the flow waits for the next page.
                if (!hasContains) {
                    return@runOnUiThread
                } // if not

                // Any exception in this block moves to the catch below. That includes a Gson parse
                // failure and a null hit by !! on data, transaction or message. The catch re-reads
                // the same text as KnetPaymentArrayModel.
                try {
                    // get object mapping with gson
                    val knetPaymentModel = Gson().fromJson(
                            result,
                            KnetPaymentModel::class.java
                    )

                    // get status
                    val status = knetPaymentModel.status

                    // get message according to language
                    val message: String?
                    message = if (AppConstants.isEnglishLang()) {
                        // The message may be null; the message!! on the status "0" paths then
                        // throws and sends control to the catch.
                        knetPaymentModel.message
                    } else {
                        knetPaymentModel.messageAr
                    }

                    // verify response success ,fail
                    if (TextUtils.equals(status, "0")) {
                        // Status "0" means success. Prepaid payments stop at a dialog. Other
                        // payments still need transaction.result to equal "captured", compared
                        // without regard to case, so "CAPTURED" passes and any other value shows
                        // the dialog further down.
                        if (isPrepaid) {
                            // show payment dialog
                            // for prepaid transaction go back to wallet page
                            showDailogForPayment(message!!, R.drawable.cc_success, true, true)
                        } else {
                            // get transaction object
                            val transaction = knetPaymentModel.data!!.transaction!!

                            // verify payment captured ??
                            if (transaction.result.equals("captured", ignoreCase = true)) {
                                // get user wallet amount
                                getUserWalletAmount()

                                // save user type
                                val user_type = SharedPreferenceUtil.getPreference(mActivity!!, "server_user_type", "1")
                                // Copies the stored "server_user_type" (default "1") into the
                                // AppConstants.user_type preference. The branch below then takes
                                // one of two reset paths based on it.
                                SharedPreferenceUtil.setPreference(mActivity!!, AppConstants.user_type, user_type)
                                if (user_type.equals("2", ignoreCase = true)) {
                                    if (SharedPreferenceUtil.getPreference(mActivity!!, AppConstants.user_type, "1")
                                                    .equals("2")
                                    ) {
                                        // For user type "2" the stored login is discarded: status
                                        // flags go false, "isLoginAsAGuestForRegularUser" goes
                                        // true, profile, address-area and alert fields are
                                        // blanked, and "cart_count" is set to "0".
                                        SharedPreferenceUtil.setPreference(mActivity!!, "SP_UserLoggedInStatus", false)
                                        SharedPreferenceUtil.setPreference(mActivity!!, "isLoginAsAGuest", false)
                                        SharedPreferenceUtil.setPreference(mActivity!!, "isPhoneVerification", false)
                                        SharedPreferenceUtil.setPreference(mActivity!!, "isEditProfileUpdated", false)
                                        SharedPreferenceUtil.setPreference(mActivity!!, "isLoginAsAGuestForRegularUser", true)
                                        SharedPreferenceUtil.setPreference(mActivity!!, "UserName", "")
                                        SharedPreferenceUtil.setPreference(mActivity!!, "UserEmail", "")
                                        SharedPreferenceUtil.setPreference(mActivity!!, AppConstants.f_name, "")
                                        SharedPreferenceUtil.setPreference(mActivity!!, AppConstants.l_name, "")
                                        SharedPreferenceUtil.setPreference(mActivity!!, AppConstants.WS_REQUEST_PARAM_DOB, "")
                                        SharedPreferenceUtil.setPreference(mActivity!!, AppConstants.WS_REQUEST_PARAM_GENDER, "")
                                        SharedPreferenceUtil.setPreference(mActivity!!, "mobile_phone", "")
                                        SharedPreferenceUtil.setPreference(mActivity!!, "email", "")
                                        SharedPreferenceUtil.setPreference(mActivity!!, "profile", "")
                                        SharedPreferenceUtil.setPreference(mActivity!!, AddressTable.AREA_ID, "")
                                        SharedPreferenceUtil.setPreference(mActivity!!, "verified", "")
                                        SharedPreferenceUtil.setPreference(mActivity!!, "email_alerts", "")
                                        SharedPreferenceUtil.setPreference(mActivity!!, "push_alerts", "")
                                        SharedPreferenceUtil.setPreference(mActivity!!, AppConstants.WS_REQUEST_PARAM_WALLETAMOUNT, "")
                                        SharedPreferenceUtil.setPreference(mActivity!!, "cart_count", "0")
                                    }
                                } else {
                                    // For any other user type only the guest and phone or profile
                                    // verification flags are cleared, and the profile data stays.
                                    SharedPreferenceUtil.setPreference(mActivity!!, "isLoginAsAGuest", false)
                                    SharedPreferenceUtil.setPreference(mActivity!!, "isPhoneVerification", false)
                                    SharedPreferenceUtil.setPreference(mActivity!!, "isEditProfileUpdated", false)
                                    SharedPreferenceUtil.setPreference(
                                            mActivity!!,
                                            "isPhoneVerificationWithSignupOrEditProfile",
                                            false)
                                }

                                // get payment id
                                val paymentID = knetPaymentModel.data!!.transaction!!.paymentID

                                // get paid amount
                                totalAmount = knetPaymentModel.data!!.transaction!!.amt

                                // get message
                                val responseMassage = StringBuffer()
                                responseMassage.append(dateTime + "\n")
                                        .append(totalAmount + "\n")
                                        .append(knetPaymentModel.data!!.transaction!!.result + "\n")
                                        .append(knetPaymentModel.data!!.transaction!!.trackID + "\n")
                                        .append(paymentID + "\n")
                                        .append(knetPaymentModel.data!!.transaction!!.ref + "\n")
                                        .append(status + "\n")

                                // pass responsed data to next screen
                                val bmData = Bundle()
                                // Uses the same seven keys as the failure bundle below, so
                                // SuccessActivity and ErrorActivity receive the same data.
                                bmData.putString("dateTime", dateTime)
                                // Replaces the amount that came from the intent with the amount
                                // the transaction reports, so the bundle carries the gateway's
                                // figure.
                                bmData.putString("totalAmount", totalAmount)
                                bmData.putString("result", knetPaymentModel.data!!.transaction!!.result)
                                bmData.putString("trackID", knetPaymentModel.data!!.transaction!!.trackID)
                                bmData.putString("paymentId", paymentID)
                                bmData.putString("ref", knetPaymentModel.data!!.transaction!!.ref)
                                bmData.putString("status", status)

                                // success screen open
                                callAndFinishActivity(SuccessActivity::class.java, bmData)
                            } else {
                                // This code already runs on the main thread, so runOnUiThread
                                // executes the block at once. The local try keeps a dialog
                                // failure, such as a null message, from reaching the outer catch.
                                runOnUiThread {
                                    try {
                                        // show payment dialog
                                        showDailogForPayment(message!!, R.drawable.cc_success, true, false)
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                }
                            }
                        }
                    } else if (TextUtils.equals(status, "1")) {
                        // Status "1" means failure. Prepaid payments show the failure dialog; this
                        // path passes message without !!, so a null message does not throw here.
                        if (isPrepaid) {
                            // show payment dialog
                            showDailogForPayment(message, R.drawable.payment_failure, true, false)
                        } else {
                            // get payment id
                            val paymentID = knetPaymentModel.data!!.transaction!!.paymentID

                            // get paid amount
                            totalAmount = knetPaymentModel.data!!.transaction!!.amt

                            // get message
                            val responseMassage = StringBuffer()
                            responseMassage.append(dateTime + "\n")
                                    .append(totalAmount + "\n")
                                    .append(knetPaymentModel.data!!.transaction!!.result + "\n")
                                    .append(knetPaymentModel.data!!.transaction!!.trackID + "\n")
                                    .append(paymentID + "\n")
                                    .append(knetPaymentModel.data!!.transaction!!.ref + "\n")
                                    .append(status + "\n")

                            // pass responsed data to next screen
                            val bmData = Bundle()
                            // Same keys as the success bundle; for a failed transaction "status"
                            // carries "1".
                            bmData.putString("dateTime", dateTime)
                            bmData.putString("totalAmount", totalAmount)
                            bmData.putString("result", knetPaymentModel.data!!.transaction!!.result)
                            bmData.putString("trackID", knetPaymentModel.data!!.transaction!!.trackID)
                            bmData.putString("paymentId", paymentID)
                            bmData.putString("ref", knetPaymentModel.data!!.transaction!!.ref)
                            bmData.putString("status", status)

                            // failed screen open
                            callAndFinishActivity(ErrorActivity::class.java, bmData)
                        }
                    } else {
                        // 0 for success and 1 for failed
                        // show error message
                        setToast(getString(R.string.error_internalerror))
                        // Any status other than "0" or "1" shows only the generic internal-error
                        // toast, and the gateway's message goes to the log.
                        setLog("Error : $message")
                    }
                } catch (_ex: Exception) {
                    // verify webview result 1 fail ,0 success
                    if (!hasContains) {
                        return@runOnUiThread
                    } // if not

                    // error handle
                    var ex: Exception? = null

                    // Used at the bottom only when the array parse succeeds with status "1" and
                    // the payment is not prepaid. In that case it holds the localized message for
                    // the failure dialog.
                    var message: String? = ""

                    // try block
                    try {
                        // get object mapping with gson
                        val knetPaymentArrayModel = Gson().fromJson(
                                result,
                                KnetPaymentArrayModel::class.java
                        )

                        // get status
                        val status = knetPaymentArrayModel.status

                        // get message according to language
                        message = if (AppConstants.isEnglishLang()) {
                            knetPaymentArrayModel.message
                        } else {
                            knetPaymentArrayModel.messageAr
                        }

                        // verify response success ,fail
                        if (TextUtils.equals(status, "0")) {
                            // In array form, status "0" shows a dialog only for prepaid payments.
                            // Other payments return here with nothing shown, so the WebView stays
                            // on the page.
                            if (isPrepaid) {
                                // show payment dialog
                                // for prepaid transaction go back to wallet page
                                showDailogForPayment(
                                        message, R.drawable.cc_success,
                                        false, true)
                            }
                            return@runOnUiThread
                        } else if (TextUtils.equals(status, "1")) {
                            // Prepaid failures end here. A non-prepaid status "1" falls through to
                            // the failure dialog below, which takes ex == null.
                            if (isPrepaid) {
                                // show payment dialog
                                showDailogForPayment(message, R.drawable.payment_failure, true, false)
                                return@runOnUiThread
                            }
                        } else {
                            // 0 for success and 1 for failed
                            // show error message
                            setToast(getString(R.string.error_internalerror))
                            setLog("Error : $message")
                            return@runOnUiThread
                        }
                    } catch (e: Exception) {
                        // set exception
                        ex = e
                    }

                    // failed payment that is not prepaid, or parsing error
                    try {
                        // ex is set when the array parse or the code after it threw. That case is
                        // only logged, and the user stays on the WebView with no message.
                        if (ex == null) {
                            // show dialog message
                            showDailogForPayment(message, R.drawable.payment_failure, true, false)
                        } else {
                            // print stack trace
                            ex.printStackTrace()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            } catch (ex: Exception) {
                // set log for exception
                setLog("Error : $ex")
                // Last-resort handler for anything thrown outside the inner try blocks, such as
                // the preference or analytics calls. The failure is logged and no UI changes.
                ex.printStackTrace()
            } // catch
        } // showHTML
    }

    // WebviewClt
    inner class WebViewClt : WebViewClient() {
        /**
         * Defers to the default, which returns false, so every navigation and gateway redirect
         * loads inside this WebView and reaches onPageFinished.
         */
        override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
        ): Boolean {
            return super.shouldOverrideUrlLoading(view, request)
        } // shouldOverrideUrlLoading

        /**
         * Runs after every page in the flow. It closes the progress dialog and then wraps the
         * document's html element contents in <html> tags, passing the string to
         * HtmlViewer.showHTML on the bridge.
         */
        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)

            // dismiss progress dialog
            dismissDialog()

            // show output html page
            findViewById<WebView>(R.id.webviewKnet).loadUrl(
                    "javascript:HtmlViewer.showHTML" +
                            "('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');")
        } // onPageFinished

        /**
         * super is not called, so the WebView's default reaction to the certificate error is not
         * applied; the request waits until the dialog in sslHandler calls the handler.
         */
        override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
            // show disclaimer if ssl certificate error
            sslHandler(handler!!)
        } // onReceivedSslError

        /**
         * Shows the progress dialog for every page start, which pairs with the dismissDialog call
         * in onPageFinished.
         */
        override fun onPageStarted(
                view: WebView?,
                url: String?,
                favicon: Bitmap?
        ) {
            showDialog()
        } // onPageStarted

        override fun onReceivedError(
                view: WebView,
                request: WebResourceRequest,
                error: WebResourceError
        ) {
        } // onReceivedError
    } // WebviewClt

    // open deliver charge alert message
    fun openDeliveryTimeAlert(deliveryMessage: String, isFinish: Boolean) {
        // declare and initialize variables
        var title: String? = ""

        // dialog initialization
        val dialog = Dialog(mActivity!!)
        // No title and not cancellable, so the tvBlock button is the only way to close this
        // dialog.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_delivercharges)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        val window = dialog.window
        window!!.attributes.windowAnimations = R.style.AnimationOutIn
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Copies the current window attributes, then widens them to full screen width with
        // wrap-content height. With the transparent background, the layout's own card becomes the
        // visible dialog.
        val lp = WindowManager.LayoutParams()
        lp.copyFrom(dialog.window!!.attributes)
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        window.setGravity(Gravity.CENTER)
        dialog.window!!.attributes = lp
        val tvTitle: TextView = dialog.findViewById(R.id.tvAlertTitle_AlertDialog)
        val tvMessage: TextView = dialog.findViewById(R.id.tvAlertMessage_AlertDialog)
        val tvBlock = dialog.findViewById<TextView>(R.id.tvBlock)
        title = resources.getString(R.string.message)
        tvTitle.text = title
        tvMessage.text = deliveryMessage
        // isFinish true resets to the dashboard and clears the task. False closes only this
        // screen. Both then dismiss the dialog.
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

    // get user wallet amount
    fun getUserWalletAmount() {
        // verify network connection
        if (!isNetworkAvailable()) {
            // Offline means no request is made, and the stored "wallet_amount" keeps its old
            // value.
            return
        }

        // get user id
        val mUserId = SharedPreferenceUtil.getPreference(mActivity!!, SharedPreferenceUtil.userId, "")

        // Get request model
        val requestModel = LogoutRequestModel(
                mUserId,
                AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN,
                AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE,
                getSecureId(mActivity!!)
        )

        // Get request
        val request = LogoutRequest(
                AppConstants.get_wallet_amount,
                requestModel
        )

        // Access service using retrofit
        val restClient = ToffahaApplication.restClient
        // Builds a wallet-amount action from the user id, API token, device type and secure id,
        // wrapped in the shared LogoutRequest shape.
        val call = restClient!!.restServices
                .getWalletAmount(request, "https://store.example/admin/rest/server/")
        // enqueue runs the call in the background, and Retrofit on Android delivers these
        // callbacks on the main thread, after the success screen may already be open.
        call!!.enqueue(object : Callback<WalletAmountResponse?> {
            // A missing body, as with an HTTP error status, returns without saving anything.
            override fun onResponse(call: Call<WalletAmountResponse?>,
                                    response: Response<WalletAmountResponse?>) {

                // get response model
                val commonResponse = response.body() ?: return

                // try block
                try {
                    // validate response and process further
                    if (isValidResponse(mActivity!!, commonResponse, true)) {
                        // save wallet amount in shared preference
                        SharedPreferenceUtil.setPreference(
                                mActivity!!,
                                "wallet_amount",
                                commonResponse.data.walletAmount.toString())
                    }
                } catch (ex: Exception) {
                    ex.printStackTrace()
                } // catch
            }

            // Failure is ignored; this method never showed a progress dialog, so there is nothing
            // to close.
            override fun onFailure(call: Call<WalletAmountResponse?>,
                                   t: Throwable) {
                // no code here
            }
        })
    } // getUserWalletAmount

    // get image of the root view
    protected fun takeScreenshot(): Bitmap {
        val rootView: View = findViewById(android.R.id.content)
        // The content view's root is the window's top view, so the capture covers the toolbar and
        // the WebView together.
        val view = rootView.rootView

        // set drawing cache true
        view.isDrawingCacheEnabled = true
        // With the cache enabled, getDrawingCache builds the bitmap on demand; it can be null when
        // the view has no size yet.
        return view.drawingCache
    } // takeScreenshot

    // Start activity
    private fun setResetActivity() {
        val bundle = Bundle()
        // Opens DashboardActivity with an empty bundle.
        callActivity(DashboardActivity::class.java, bundle)
        setActivityMoveOverPenTrans()
        // Closes this activity and every activity below it in the task, so the dashboard is left
        // as the only screen.
        finishAffinity()
    } // setResetActivity

    // get complete wallet amount
    fun getTotalWalletAmount() {
        // verify network connection
        if (!isNetworkAvailable()) {
            // The network check comes before showDialog, so the offline path never leaves a
            // progress dialog open.
            return
        }
        showDialog()
        // get user id
        val mUserId = SharedPreferenceUtil.getPreference(mActivity!!, SharedPreferenceUtil.userId, "")

        // Get request model
        val requestModel = LogoutRequestModel(
                mUserId,
                AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN,
                AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE, getSecureId(mActivity!!)
        )

        // Get request
        val request = LogoutRequest(AppConstants.get_wallet_amount, requestModel)

        // Access service using retrofit
        val restClient = ToffahaApplication.restClient
        val call = restClient!!.restServices.getWalletAmount(request, "https://store.example/admin/rest/server/")
        call!!.enqueue(object : Callback<WalletAmountResponse?> {
            // The dialog is dismissed before the body check, so an empty response still closes it.
            override fun onResponse(
                    call: Call<WalletAmountResponse?>,
                    response: Response<WalletAmountResponse?>
            ) {
                // dismiss progress dialog
                dismissDialog()

                // get response model
                val commonResponse = response.body() ?: return

                // try block
                try {
                    // validate response and process further
                    if (isValidResponse(mActivity!!, commonResponse, true)) {
                        // For a walletAmount of 12.5, the text is the thank-you string, then "
                        // 12.5 ", then the currency string.
                        val message = getString(R.string.thank_you_for_purchase) + " " +
                                commonResponse.data.walletAmount.toString() + " " +
                                getString(R.string.kd)
                        // The text is already localized through getString, so the same string
                        // fills both language slots.
                        showAlertMessageWithClose(message, message)
                    }
                } catch (ex: Exception) {
                    ex.printStackTrace()
                } // catch
            }

            // A network failure only closes the progress dialog, and no message is shown.
            override fun onFailure(call: Call<WalletAmountResponse?>,
                                   t: Throwable) {
                // dismiss progress dialog
                dismissDialog()
            }
        })
    } // getTotalWalletAmount


    // ssl alert
    fun sslHandler(handler: SslErrorHandler) {
        // declare and initialize variables
        val dialog = Dialog(mActivity!!)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.layout_dialog_alert)
        // Cancelable with outside touch, so dismissing this way closes the dialog without calling
        // the handler.
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        val window = dialog.window
        window!!.attributes.windowAnimations = R.style.AnimationOutIn
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val lp = WindowManager.LayoutParams()
        lp.copyFrom(dialog.window!!.attributes)
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        window.setGravity(Gravity.CENTER)
        dialog.window!!.attributes = lp

        // init dialog objects
        val txtMsg: TextView = dialog.findViewById(R.id.tvAlertMessage_AlertDialog)
        val tvAction1 = dialog.findViewById<TextView>(R.id.tvAction1_AlertDialog)
        val tvAction2 = dialog.findViewById<TextView>(R.id.tvAction2_AlertDialog)
        tvAction2.visibility = View.VISIBLE

        // set title and message and other value
        txtMsg.text = getString(R.string.notification_error_ssl_cert_invalid)
        tvAction1.text = getString(R.string.continue_)
        tvAction2.text = getString(R.string.cancel)
        // The "continue" action dismisses the dialog and calls handler.cancel(), which stops the
        // load of the resource that failed the certificate check.
        tvAction1.setOnClickListener {
            dialog.dismiss()
            handler.cancel()
        }
        tvAction2.setOnClickListener {
            dialog.dismiss()
            handler.cancel()
        }

        // action 2 button replaces the listener above and only closes the dialog
        tvAction2.setOnClickListener { dialog.dismiss() }

        // show dialog
        dialog.show()
    } // sslHandler

    // on destory
    override fun onDestroy() {
        // Runs on every destroy, whatever the payment outcome, so a cart reset request goes out
        // even after a success or failure screen replaced this one.
        super.onDestroy()

        // set language according selection
        changeLanguage()

        // cancel payment on destroy
        cancelPayment()
    } // onDestroy

    // cancel payment on destroy
    fun cancelPayment() {
        // verify network connection
        if (!isNetworkAvailable()) {
            // When offline, no reset request is sent and no dialog is shown.
            return
        }
        showDialog()
        // get user id
        val mUserId = SharedPreferenceUtil.getPreference(mActivity!!, SharedPreferenceUtil.userId, "")

        // Get request model
        val requestModel = CartCountRequestModel(
                mUserId,
                AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN,
                AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE, getSecureId(mActivity!!)
        )

        // Get request
        val request = CartCountRequest(
                AppConstants.reset_cart_items_flag,
                requestModel
        )

        // Access service using retrofit
        val restClient = ToffahaApplication.restClient
        // Sends the reset_cart_items_flag action with the user's credentials through the
        // cart-details endpoint.
        val call = restClient!!.restServices.getCartDetails(request, "https://store.example/admin/rest/server/")
        call!!.enqueue(object : Callback<CartDetailsResponse?> {
            // Either callback only closes the progress dialog; the response does not change any
            // state here.
            override fun onResponse(
                    call: Call<CartDetailsResponse?>,
                    response: Response<CartDetailsResponse?>
            ) {
                // get response model
                val commonResponse = response.body()
                // dismiss progress dialog
                dismissDialog()
            }

            override fun onFailure(call: Call<CartDetailsResponse?>, t: Throwable) {
                // dismiss progress dialog
                dismissDialog()
            }
        })
    } // cancelPayment

    /**
     * Picks message_en or message_ar from the current language and shows a single OK action. OK
     * resets to the dashboard, while back or an outside touch only closes the dialog.
     */
    fun showAlertMessageWithClose(message_en: String, message_ar: String) {
        val alertDialog = Dialog(mActivity!!)
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        alertDialog.setContentView(R.layout.layout_dialog_alert)
        alertDialog.setCancelable(true)
        alertDialog.setCanceledOnTouchOutside(true)
        val window = alertDialog.window
        window!!.attributes.windowAnimations = R.style.AnimationOutIn
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val lp = WindowManager.LayoutParams()
        lp.copyFrom(alertDialog.window!!.attributes)
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        window.setGravity(Gravity.CENTER)
        alertDialog.window!!.attributes = lp
        val txtMsg: TextView? =
                alertDialog.findViewById(R.id.tvAlertMessage_AlertDialog)
        val tvAction1 = alertDialog.findViewById<TextView>(R.id.tvAction1_AlertDialog)
        val tvAction2 = alertDialog.findViewById<TextView>(R.id.tvAction2_AlertDialog)
        // The second button is hidden, so OK is the only visible action.
        tvAction2.visibility = View.GONE
        if (AppConstants.isEnglishLang()) {
            txtMsg!!.text = message_en
            tvAction1.text = getString(R.string.ok)
        } else {
            txtMsg!!.text = message_ar
            tvAction1.text = getString(R.string.ok)
        }
        // The dialog is dismissed before the reset, because finishAffinity then ends this
        // activity.
        tvAction1.setOnClickListener {
            alertDialog.dismiss()
            setResetActivity()
        }
        tvAction2.setOnClickListener { alertDialog.dismiss() }
        alertDialog.show()
    }
}
