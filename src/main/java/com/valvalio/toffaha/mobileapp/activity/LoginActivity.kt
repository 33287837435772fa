/*
 * Runs the sign-in screen: email or mobile plus password, Facebook and Google sign-in,
 * registration hand-off, a forgot-password dialog and a bottom navigation bar that closes this
 * screen to switch tabs. onCreate first requests the mobile-verification flags, then wires views
 * and both social SDKs in init. Every path that signs a user in ends in setApiLogin. A social
 * login first goes through checkEmailExists, which either logs in or sends the user to
 * registration. The two String flags filled by getMobileVerifiedFlags decide whether registration
 * and password recovery go through OTP screens, so their value at click time picks the branch.
 */
package com.valvalio.toffaha.mobileapp.activity

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.InputType
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.coordinatorlayout.widget.CoordinatorLayout

import com.valvalio.toffaha.mobileapp.BaseActivity
import com.valvalio.toffaha.mobileapp.R
import com.valvalio.toffaha.mobileapp.app.ToffahaApplication
import com.valvalio.toffaha.mobileapp.custom.BottomNavigationViewHelper
import com.valvalio.toffaha.mobileapp.custom.CustomBottomNavigationBehavior
import com.valvalio.toffaha.mobileapp.custom.EditTextPlus
import com.valvalio.toffaha.mobileapp.custom.TextViewPlus
import com.valvalio.toffaha.mobileapp.database.AddressTable
import com.valvalio.toffaha.mobileapp.googleanalytics.TrackerName
import com.valvalio.toffaha.mobileapp.model.CommonResponseModel
import com.valvalio.toffaha.mobileapp.model.aboutus.AboutUsNewRequest
import com.valvalio.toffaha.mobileapp.model.aboutus.AboutUsNewRequestModel
import com.valvalio.toffaha.mobileapp.model.checkemail.CheckEmailExistRequest
import com.valvalio.toffaha.mobileapp.model.checkemail.CheckEmailExistRequestModel
import com.valvalio.toffaha.mobileapp.model.forgot.ForgotRequest
import com.valvalio.toffaha.mobileapp.model.forgot.ForgotRequestModel
import com.valvalio.toffaha.mobileapp.model.login.LoginRequest
import com.valvalio.toffaha.mobileapp.model.login.LoginRequestModel
import com.valvalio.toffaha.mobileapp.model.login.LoginResponse
import com.valvalio.toffaha.mobileapp.model.otp.OTPRequestModel
import com.valvalio.toffaha.mobileapp.model.otp.OTPRequestModelData
import com.valvalio.toffaha.mobileapp.model.otp.OTPResponseModel
import com.valvalio.toffaha.mobileapp.model.otp.OTPVerifiedFlagResponseModel
import com.valvalio.toffaha.mobileapp.parse.ParseUtils
import com.valvalio.toffaha.mobileapp.util.AppCommonUtil
import com.valvalio.toffaha.mobileapp.util.AppConstants
import com.valvalio.toffaha.mobileapp.util.SharedPreferenceUtil
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.material.bottomnavigation.BottomNavigationItemView
import com.google.android.material.bottomnavigation.BottomNavigationView

import kotlinx.android.synthetic.main.activity_userlogin.*

import org.json.JSONException

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Serves as its own click listener and as the GoogleApiClient connection listener, so onClick,
 * onConnected, onConnectionSuspended and onConnectionFailed here are the callbacks those
 * registrations call.
 */
@Suppress("NAME_SHADOWING")
class LoginActivity : BaseActivity(), View.OnClickListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * Created in init and shared by both Facebook callbacks; onActivityResult must forward every
     * result to it, or Facebook logins never report back.
     */
    var callbackManager: CallbackManager? = null
    /**
     * Built in init with enableAutoManage, so it connects and disconnects with this activity's
     * lifecycle; signIn and onConnected dereference it with !!, so both rely on init having run.
     */
    private var mGoogleApiClient: GoogleApiClient? = null

    /**
     * Set to this in onCreate before any network call, because the request builders and response
     * handlers use activity!! for the secure id and for intents.
     */
    var activity: AppCompatActivity? = null
    /**
     * Request code given to the Google sign-in intent; onActivityResult compares against it to
     * tell the Google result apart from others.
     */
    private var REQUEST_CODE_SIGN_IN = 0x222

    // IS FROM SLOT PAGE
    var isFromSlot = false
    // END

    // OTP REDIRECT FLAG
    var isRegisterMobileVerified:String = ""
    /**
     * Both flags start empty and are only filled when the flags response arrives. Branches test
     * for "1" or "0", so an empty value matches neither. Registration then opens SignUpActivity,
     * and the forgot dialog keeps its layout input type and uses the email/mobile branch.
     */
    var isForgotMobileVerified:String = ""
    /**
     * Held in a field, not a local, so setForgotAPI can dismiss the same dialog when its request
     * succeeds.
     */
    var dialogForgotPassword: Dialog? = null
    // END

    override fun onConnected(connectionHint: Bundle?) {
        // Each time the auto-managed client connects, any Google account and Facebook session left
        // from before is signed out, so the next social sign-in starts without a cached account.
        // Failures are only printed.
        try {
            Auth.GoogleSignInApi.signOut(mGoogleApiClient!!)
            LoginManager.getInstance().logOut()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Order matters here. The flags request starts before views are wired, and the initial tab is
     * selected before the selection listener is attached. Because of that, restoring the index
     * does not run the listener's finish() call.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_userlogin)
        activity = this
        // Asynchronous; until its response lands, the flags stay empty (see their field comment).
        getMobileVerifiedFlags()
        // Cleared on arrival, so whatever set it is treated as handled once this screen shows.
        AppConstants.loginRequired =false
        // Applied before setOnNavigationItemSelectedListener below, so this selection triggers no
        // tab switch; a missing extra passes 0.
        navigationLogin.selectedItemId= intent.getIntExtra("index",0)
        tvScreenTitle.text = getString(R.string.login)

        // show badge
        var itemCount = SharedPreferenceUtil.getPreference(mActivity!!, SharedPreferenceUtil.cart_count, "");
        // A badge appears only for a non-empty count other than "0"; for example "3" adds a badge
        // reading 3, while "" or "0" adds none.
        if(itemCount!=null && itemCount.length>0&& itemCount!="0") {
             showBadge(applicationContext, navigationLogin, R.id.navigation_order,itemCount)
        }

        // Navigation
        navigationLogin.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener)
        BottomNavigationViewHelper.disableShiftMode(navigationLogin)
        // The cast assumes the bar's parent is a CoordinatorLayout; the custom behavior replaces
        // whatever behavior the layout declared.
        var layoutParams = navigationLogin.layoutParams as CoordinatorLayout.LayoutParams
        layoutParams.behavior = CustomBottomNavigationBehavior(applicationContext)
        navigationLogin.menu.findItem(R.id.navigation_inbox).isVisible = false
        navigationLogin.visibility = View.VISIBLE


        // FROM SLOT
        isFromSlot = intent.getBooleanExtra("fromSlot",false)
        if(isFromSlot){
            // Opened from the slot flow, the screen hides the bottom bar, and onBackPressed just
            // finishes instead of asking to exit.
            navigationLogin.visibility = View.GONE
        }
        // END
        showLoyalatyPoints(applicationContext, navigationLogin, R.id.navigation_profile, "0")

        init()
    }

    /**
     * Each handled tab stores its index in AppConstants.selectedMenuIndex and finishes with no
     * transition. The index is written before finish, so the screen shown next can read it to pick
     * its tab.
     */
    private val mOnNavigationItemSelectedListener = BottomNavigationView.OnNavigationItemSelectedListener { item ->

        when (item.itemId) {
            R.id.navigation_home -> {
                AppConstants.selectedMenuIndex= 1
                finish()
                overridePendingTransition(0, 0)
                return@OnNavigationItemSelectedListener true
            }

            // Hidden in onCreate, so in practice not tapped; it falls through to the trailing true
            // like the order tab.
            R.id.navigation_inbox -> {
                // inbox is hidden on this screen
            }
            // No explicit return here, so it reaches the final true below and the tab is shown as
            // selected.
            R.id.navigation_order -> {
                AppConstants.selectedMenuIndex= 3
                finish()
                overridePendingTransition(0, 0)
            }
            R.id.navigation_profile -> {
                AppConstants.selectedMenuIndex= 4
                finish()
                overridePendingTransition(0, 0)
                return@OnNavigationItemSelectedListener true
            }
            R.id.navigation_setting -> {
                AppConstants.selectedMenuIndex= 5
                finish()
                overridePendingTransition(0, 0)
                return@OnNavigationItemSelectedListener true
            }
            else -> return@OnNavigationItemSelectedListener false
        }
        // Reached only by the inbox and order branches; true tells the bar to show the item as
        // selected.
        true
    }


    /**
     * Inflates the count layout without attaching it, writes value into its text view and adds it
     * as a child of the menu item's view. The cast requires itemId to be an item of this bar.
     */
    fun showBadge(context: Context, bottomNavigationView: BottomNavigationView, itemId: Int, value: String) {
        val itemView = bottomNavigationView.findViewById<View>(itemId) as BottomNavigationItemView
        val badge = LayoutInflater.from(context)
                .inflate(R.layout.item_navigationbar_count, bottomNavigationView, false)
        val text = badge.findViewById<View>(R.id.tvCartQnt_ActionBarLayout) as TextViewPlus
        text.text = value;
        itemView.addView(badge)
    }

    /**
     * Same approach as showBadge with a different layout, and the value is passed through
     * BaseActivity.getFormatedNumber first. The text view is marked selected, which a TextView
     * needs for marquee scrolling when its layout asks for it.
     */
    fun showLoyalatyPoints(context: Context, bottomNavigationView: BottomNavigationView, itemId: Int, value: String) {
        val itemView = bottomNavigationView.findViewById<View>(itemId) as BottomNavigationItemView
        val badge = LayoutInflater.from(context)
                .inflate(R.layout.item_navigationbar_apple, bottomNavigationView, false)
        val text = badge.findViewById<View>(R.id.tvCartQnt_ActionBarLayout) as TextViewPlus
        text.text = BaseActivity.getFormatedNumber(value);
        text.isSelected = true;
        itemView.addView(badge)
    }

    /**
     * Registers screen tracking, keyboard actions, click targets, the Facebook callbacks and the
     * Google client. onCreate calls it once after the bar is set up.
     */
    fun init() {
        ToffahaApplication.mInstance!!.setTrackScreenView(this, TrackerName.TrackerScreenView.loginView)

        etUserEmail_UserLoginFragment.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView, actionId: Int,
                                        event: KeyEvent?): Boolean {
                // Returning false leaves the email field's editor actions to the default handling,
                // such as moving focus on Next.
                return false
            }

        })
        etPassword_UserLoginFragment.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView, actionId: Int,
                                        event: KeyEvent?): Boolean {
                var returnValue: Boolean;
                returnValue = false;
                // Either a hardware or soft Enter key event, or the IME Done action, starts
                // validation and login. The listener still returns false, so the keyboard also
                // performs its usual action.
                if ((event != null && event.keyCode == KeyEvent.KEYCODE_ENTER)
                        || actionId == EditorInfo.IME_ACTION_DONE) {
                    userLoginProcess()
                    returnValue = false;
                }
                return returnValue
            }

        })

        // The guest option is hidden here, so its click branch in onClick is only reachable if
        // something makes it visible.
        tvLoginAsAGuest.visibility=View.GONE

        tvNewRegistration_UserLoginFragment.setOnClickListener(this)
        tvForgotPassword_UserLoginFragment.setOnClickListener(this)
        tvSigninDone_UserLoginFragment.setOnClickListener(this)
        tvSigninFaceBook_UserLoginFragment.setOnClickListener(this)
        tvSigninGoogle_UserLoginFragment.setOnClickListener(this)
        linSignInGoogle.setOnClickListener(this)
        linSignInFB.setOnClickListener(this)
        tvSigninGoogle_UserLoginFragment.setOnClickListener(this)
        tvLoginAsAGuest.setOnClickListener(this)

        // Must exist before the two registerCallback calls below, which both attach to this same
        // manager.
        callbackManager = CallbackManager.Factory.create()
        // The LoginManager callback and the login button callback both hand a success to
        // setFacebookData. Cancel is ignored and errors are only printed.
        LoginManager.getInstance().registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
            override fun onSuccess(loginResult: LoginResult) {
                setFacebookData(loginResult)
            }

            override fun onCancel() {
            }

            override fun onError(exception: FacebookException) {
                exception.printStackTrace()
            }
        })


        // facebook button click
        loginButton.setReadPermissions("email")
        // loginButton is driven by onClick's Facebook branch through performClick, so the visible
        // Facebook views reach this callback.
        loginButton.registerCallback(callbackManager!!, object : FacebookCallback<LoginResult> {
            override fun onSuccess(loginResult: LoginResult) {
                setFacebookData(loginResult)
            }


            override fun onCancel() {

            }

            override fun onError(exception: FacebookException) {
                exception.printStackTrace()
            }
        })
        // end facebook click


        // google button click
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken("YOUR_GOOGLE_SERVER_CLIENT_ID.apps.googleusercontent.com")
                .requestEmail()
                .build()

        // enableAutoManage needs this FragmentActivity and this failure listener. It connects the
        // client with the activity, and a successful connection calls onConnected, which signs out
        // old sessions.
        val builder = GoogleApiClient.Builder(this)
        mGoogleApiClient = builder
                .enableAutoManage(this /* FragmentActivity */, this /* OnConnectionFailedListener */)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build()

        // A third Google entry point besides the text and layout clicks; all of them end in
        // signIn.
        sign_in_button.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                signIn()
            }
        })

        //end google button click
    }

    /**
     * Launches Google's account picker; the result comes back in onActivityResult under
     * REQUEST_CODE_SIGN_IN.
     */
    private fun signIn() {
        val signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient!!)
        startActivityForResult(signInIntent, REQUEST_CODE_SIGN_IN)
    }

    /**
     * Asks the Graph API for the signed-in user's id, email and names. On the asynchronous
     * callback it pulls the email and both names and passes them to checkEmailExists. A null
     * response body or a missing field throws inside the try, and the user gets a generic error
     * toast instead.
     */
    private fun setFacebookData(loginResult: LoginResult) {
        val request = GraphRequest.newMeRequest(
                loginResult.accessToken,
                GraphRequest.GraphJSONObjectCallback { `object`, response ->
                    try {
                        Log.i("Response", response.toString())


                        val email = response!!.jsonObject!!.getString("email")
                        val firstName = response.jsonObject!!.getString("first_name")
                        val lastName = response.jsonObject!!.getString("last_name")
                        checkEmailExists(email,firstName,lastName);

                    } catch (e: Exception) {
                        Toast.makeText(applicationContext, R.string.som_went_wrong, Toast.LENGTH_SHORT).show()
                    }
                })

        // The fields parameter limits the me request to these four values; email, first_name and
        // last_name are the ones read back above.
        val parameters = Bundle()
        parameters.putString("fields", "id,email,first_name,last_name")
        request.parameters = parameters
        request.executeAsync()
    }

    /**
     * Shared by Facebook and Google sign-in. The server says whether this email already has an
     * account. Status "1" logs in as a social user, and any other non-null status sends the user
     * to registration with the email and names prefilled. With no network, nothing happens and no
     * dialog is shown.
     */
    fun checkEmailExists(email: String,firstName: String,lastName: String) {
        if (isNetworkAvailable()) {
            showDialog();
            val requestModel = CheckEmailExistRequestModel(AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN
                    , AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE
                    , getSecureId(activity!!)
                    , email)

            val methodName = AppConstants.check_email_exist
            val requestModelJson = CheckEmailExistRequest(methodName, requestModel)

            val restClient = ToffahaApplication.restClient!!

            val serviceCallApi = restClient.restServices.checkEmailExist(requestModelJson, "https://api.example/admin/rest/server/")
            serviceCallApi.enqueue(object : Callback<CommonResponseModel> {
                override fun onResponse(call: Call<CommonResponseModel>, response: Response<CommonResponseModel>) {
                    dismissDialog()
                    // A response without a body, such as an HTTP error, only dismisses the
                    // progress dialog.
                    val responseModel = response.body() ?: return
                    try {
                        if(responseModel.status!=null) {
                            // Example: status "1" calls setApiLogin(true, email). Status "0" with
                            // isRegisterMobileVerified "1" opens OTPActivity with email, fname and
                            // lname extras. A null status does nothing.
                            if(responseModel.status.equals("1")) {
                                setApiLogin(true, email)
                            }else{
                                // SignUpActivity is the default; the OTP screen replaces it only
                                // when registration needs mobile verification.
                                var intent = Intent(activity, SignUpActivity::class.java)
                                if(isRegisterMobileVerified.equals("1")){
                                    intent = Intent(activity, OTPActivity::class.java)
                                }
                                intent.putExtra("email",email)
                                intent.putExtra("fname",firstName)
                                intent.putExtra("lname",lastName)
                                startActivity(intent);
                                setActivityCalled()
                                setActFinish()
                            }
                        }
                    }catch (e: Exception){
                        e.printStackTrace();
                    }

                }

                override fun onFailure(call: Call<CommonResponseModel>, t: Throwable) {
                    dismissDialog()
                }
            })

        }
    }

    /**
     * Dispatches every registered click. The wrapper layouts and text views forward to each other
     * through performClick, so each provider has a single entry path: the Facebook views reach the
     * hidden login button, and the Google views reach signIn.
     */
    override fun onClick(view: View?) {
        when (view!!.id) {

            R.id.tvNewRegistration_UserLoginFragment -> {
                // Marks the user type as "1" and sets AppConstants.fromRegister before leaving, so
                // screens opened next can read both. This screen stays open.
                SharedPreferenceUtil.setPreference(activity!!, SharedPreferenceUtil.user_type, "1")
                AppConstants.fromRegister = true
                val loginIntent = Intent(activity, SignUpActivity::class.java)
                startActivity(if (isRegisterMobileVerified.equals("1")) Intent(activity, OTPActivity::class.java) else loginIntent)
                setActivityCalled()
            }

            R.id.tvLoginAsAGuest -> {
                // Only records user type "2"; no screen is opened from this branch.
                SharedPreferenceUtil.setPreference(activity!!, SharedPreferenceUtil.user_type, "2")
            }

            R.id.tvSigninDone_UserLoginFragment -> {
                userLoginProcess()
            }
            R.id.tvSigninFaceBook_UserLoginFragment -> {
                loginButton.performClick()
            }
            R.id.linSignInFB -> {
                tvSigninFaceBook_UserLoginFragment.performClick()
            }
            R.id.tvSigninGoogle_UserLoginFragment -> {
                signIn()
            }
            R.id.linSignInGoogle -> {
                tvSigninGoogle_UserLoginFragment.performClick()
            }

            R.id.tvForgotPassword_UserLoginFragment -> {
                // An empty prefill means the dialog opens with its field blank; onResume passes a
                // number instead.
                callForgotPassword("");
            }


        }
    }

    /**
     * From the slot flow, back just closes this screen. Otherwise it asks before leaving, because
     * "yes" closes the whole task.
     */
    override fun onBackPressed() {
        if(isFromSlot){
            finish()
        }
        else {
            showExitDialog();
        }
    }


    // exit dialog
    private fun showExitDialog() {

        val context = this
        val dialog = Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.layout_dialog_alert)
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false)
        val window = dialog.window
        window!!.attributes.windowAnimations = R.style.AnimationOutIn
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val alertLayoutParams = WindowManager.LayoutParams()
        // Copies the window's current attributes first so the animation style set above survives;
        // only width and height are then overridden before the whole set is written back.
        alertLayoutParams.copyFrom(dialog.window!!.attributes)
        alertLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        alertLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        window.setGravity(Gravity.CENTER)
        window!!.attributes = alertLayoutParams
        (dialog.findViewById<View>(R.id.tvAlertMessage_AlertDialog) as TextView).text = this@LoginActivity.getString(R.string.are_you_sure_you_want_to_exit)
        val alertAction1 = dialog.findViewById<View>(R.id.tvAction1_AlertDialog) as TextView
        val alertAction2 = dialog.findViewById<View>(R.id.tvAction2_AlertDialog) as TextView

        // Both branches resolve the same string resource, so the language flag does not change
        // these labels; the resource's own localization does.
        alertAction2.text = if (AppConstants.isEnglishLang) getString(R.string.yes) else getString(R.string.yes)
        alertAction1.text = if (AppConstants.isEnglishLang) getString(R.string.no) else getString(R.string.no)
        alertAction1.visibility = View.VISIBLE
        alertAction2.visibility = View.VISIBLE

        alertAction2.setOnClickListener(object : View.OnClickListener {

            override fun onClick(arg0: View) {
                dialog.cancel()
                finishAffinity()
            }
        })
        alertAction1.setOnClickListener(object : View.OnClickListener {
            override fun onClick(arg0: View) {
                dialog.cancel()
            }
        })

        dialog.show()

    }

    // forgot password dialog
    fun callForgotPassword(mobileNumber:String){
        this.dialogForgotPassword = Dialog(mActivity!!);
        dialogForgotPassword!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialogForgotPassword!!.setContentView(R.layout.layout_dialog_forgot_password)
        dialogForgotPassword!!.setCancelable(false);
        dialogForgotPassword!!.setCanceledOnTouchOutside(false)
        val window = dialogForgotPassword!!.window
        window!!.attributes.windowAnimations = R.style.AnimationOutIn
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val alertLayoutParams = WindowManager.LayoutParams()
        alertLayoutParams.copyFrom(dialogForgotPassword!!.window!!.attributes)
        alertLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        alertLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        window.setGravity(Gravity.CENTER)
        window!!.attributes = alertLayoutParams
        val etUserEmail = dialogForgotPassword!!.findViewById<View>(R.id.etUserEmail_UserLoginFragment) as EditTextPlus
        val alertAction1 = dialogForgotPassword!!.findViewById<View>(R.id.tvAction1_AlertDialog) as TextViewPlus
        val alertAction2 = dialogForgotPassword!!.findViewById<View>(R.id.tvAction2_AlertDialog) as TextViewPlus


        // Example: onResume passes a stored number such as "12345", which appears in the field;
        // the empty string from onClick leaves it blank.
        if(mobileNumber.length>0){
            etUserEmail.setText(mobileNumber);
        }

        // Only an explicit "0" switches the field to email input with the email-or-phone hint; "1"
        // or an empty flag keep the layout's settings.
        if(isForgotMobileVerified.equals("0")){
            etUserEmail.inputType = InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
            etUserEmail.hint = getString(R.string.email_phone_number)
        }

        alertAction1!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(arg0: View) {
                dialogForgotPassword!!.dismiss()
            }
        })

        alertAction2.setOnClickListener(object : View.OnClickListener {
            override fun onClick(arg0: View) {

                // In OTP mode the dialog is dismissed before the network call, so a failed check
                // leaves no dialog open; the email path dismisses it only on success.
                if(isForgotMobileVerified.equals("1")){
                    if(!AppCommonUtil.isValidMobile(etUserEmail.text.toString().trim())){
                        showToast(getString(R.string.plz_valid_mobile))
                        etUserEmail.requestFocus()
                    }else{
                        dialogForgotPassword!!.dismiss()
                        callCheckMobileExist(BaseActivity.getEditTextValue(etUserEmail))
                    }
                }else {


                    if (TextUtils.isDigitsOnly(etUserEmail.text.toString().trim()) && !AppCommonUtil.checkEntryForEmptyString(etUserEmail.text.toString().trim())) {
                        setForgotAPI(BaseActivity.getEditTextValue(etUserEmail))
                    } else if (AppCommonUtil.checkEntryForEmptyString(etUserEmail.text.toString().trim())) {
                        showToast(getString(R.string.plz_enter_valid_email_mobile))
                        etUserEmail.requestFocus()
                    } else if (!AppCommonUtil.isValidMail(etUserEmail.text.toString().trim())) {
                        showToast(getString(R.string.plz_enter_valid_email))
                        etUserEmail.requestFocus()
                    } else {
                        setForgotAPI(BaseActivity.getEditTextValue(etUserEmail))
                    }
                }

            }
        })


        dialogForgotPassword!!.show()

    }

    /**
     * Final step of OTP-based recovery, reached from callCheckMobileExist. It requests a code for
     * the number prefixed with AppConstants.selectedCountryCodeAndMobile. On a valid response it
     * opens OTPVerificationActivity with the returned requestId, the prefix, the bare number and
     * the FORGOTOTP type.
     */
    fun getOTP(mobile:String) {
        if (isNetworkAvailable()) {
            showDialog()
            // The !! on the prefix means a null selectedCountryCodeAndMobile throws here, before
            // the request is sent; the dialog shown just above would not be dismissed.
            val requestModel = OTPRequestModelData(AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN, AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE,
                    getSecureId(activity!!), AppConstants.selectedCountryCodeAndMobile!!+mobile)

            val commonRequestModel = OTPRequestModel(AppConstants.request_otp, requestModel)

            val restClient = ToffahaApplication.restClient!!

            val serviceCallApi = restClient.restServices.getOTP(commonRequestModel, "https://api.example/admin/rest/server/")
            serviceCallApi.enqueue(object : Callback<OTPResponseModel> {
                override fun onResponse(call: Call<OTPResponseModel>, response: Response<OTPResponseModel>) {
                    dismissDialog()
                    val responseModel = response.body() ?: return
                    try {
                        if (isValidResponse(activity!!, responseModel, true)) {
                            val data = responseModel.data
                            val intent = Intent(activity, OTPVerificationActivity::class.java)
                            intent.putExtra("requestId", data!!.requestId)
                            intent.putExtra("code", AppConstants.selectedCountryCodeAndMobile);
                            intent.putExtra("mobile", mobile)
                            intent.putExtra("type", AppConstants.FORGOTOTP)
                            startActivity(intent);
                            setActivityCalled()
                        }
                    }catch (e: Exception){
                        e.printStackTrace();
                    }

                }

                override fun onFailure(call: Call<OTPResponseModel>, t: Throwable) {
                    dismissDialog()
                }
            })

        }
    }
    /**
     * Runs after onCreate and on every return to this screen. A non-empty
     * AppConstants.FORGOTMOBILE reopens the recovery dialog prefilled with it, and the value is
     * then cleared so the next resume does not open it again.
     */
    override fun onResume() {
        super.onResume()
        if(AppConstants.FORGOTMOBILE != null && AppConstants.FORGOTMOBILE.length>0) {
            callForgotPassword(AppConstants.FORGOTMOBILE);
            AppConstants.FORGOTMOBILE = "";
        }
    }

    /**
     * Fetches the server flags that choose between direct and OTP-based registration and recovery.
     * Only the register and forgot flags are kept in fields. A failure, an invalid response or no
     * network leave both flags empty.
     */
    fun getMobileVerifiedFlags() {
        if (isNetworkAvailable()) {
            showDialog();
            val requestModel = AboutUsNewRequestModel(AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN
                    , AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE
                    , getSecureId(activity!!))

            val methodName = AppConstants.get_mobile_verified_flags
            // Reuses the about-us request wrapper; here its arguments are the request model
            // followed by the method name.
            val requestModelJson = AboutUsNewRequest(requestModel, methodName);

            val restClient = ToffahaApplication.restClient!!

            val serviceCallApi = restClient.restServices.getMobileVerifiedFlags(requestModelJson, "https://api.example/admin/rest/server/")
            serviceCallApi.enqueue(object : Callback<OTPVerifiedFlagResponseModel> {
                override fun onResponse(call: Call<OTPVerifiedFlagResponseModel>, response: Response<OTPVerifiedFlagResponseModel>) {
                    dismissDialog()
                    val responseModel = response.body() ?: return
                    try {
                        if (isValidResponse(activity!!, responseModel, true)) {
                            val data = responseModel.data
                            isRegisterMobileVerified = data.isRegisterMobileVerified
                            isForgotMobileVerified = data.isForgotMobileVerified
                            val isProfileMobileVerified = data.isProfileMobileVerified
                            val isMobileVerified = data.isMobileVerified

                        }
                    }catch (e: Exception){
                        e.printStackTrace();
                    }

                }

                override fun onFailure(call: Call<OTPVerifiedFlagResponseModel>, t: Throwable) {
                    dismissDialog()
                }
            })

        }
    }

    /**
     * Every result goes to the Facebook callback manager first, then to the superclass, and only a
     * matching request code is read as a Google result. A cancelled Google picker can deliver null
     * data, which throws on data!! and is caught below.
     */
    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        try {
            callbackManager!!.onActivityResult(requestCode, resultCode, data)
            super.onActivityResult(requestCode, resultCode, data)

            if (requestCode == REQUEST_CODE_SIGN_IN) {

                val result = Auth.GoogleSignInApi.getSignInResultFromIntent(data!!)
                // On success, missing given or family names become empty strings, but the email is
                // required (!!). A failed result only logs its status.
                if (result!!.isSuccess) {
                    val acct = result.signInAccount
                    val email = acct!!.email
                    val firstname = acct.givenName
                    val lastname = acct.familyName

                    checkEmailExists(email!!,firstname ?: "",lastname ?: "");


                } else {
                    setLog(result.status.toString());
                }
            }
        }catch (e: Exception){
            e.printStackTrace();
        }
    }

    /**
     * Asks the server whether the recovery number belongs to an account. A valid response
     * continues to getOTP. Otherwise the server's message is shown, using message for English and
     * messageAr for Arabic according to AppConstants.isEnglishLang.
     */
    fun callCheckMobileExist(mobile:String) {
        if (isNetworkAvailable()) {
            showDialog()
            val requestModel = OTPRequestModelData(AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN, AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE,
                    getSecureId(activity!!), mobile)

            val commonRequestModel = OTPRequestModel(AppConstants.check_mobile_exist, requestModel)

            val restClient = ToffahaApplication.restClient!!

            val serviceCallApi = restClient.restServices.checkMobileExist(commonRequestModel, "https://api.example/admin/rest/server/")
            serviceCallApi.enqueue(object : Callback<CommonResponseModel> {
                override fun onResponse(call: Call<CommonResponseModel>, response: Response<CommonResponseModel>) {
                    dismissDialog()
                    val responseModel = response.body() ?: return
                    try {
                        if (isValidResponse(activity!!, responseModel, false)) {

                            getOTP(mobile)
                        } else {
                            if (AppConstants.isEnglishLang)
                                BaseActivity.showToast(responseModel.message.toString())
                            else
                                BaseActivity.showToast(responseModel.messageAr.toString())
                        }
                    }catch (e: Exception){
                        e.printStackTrace()
                    }

                }

                override fun onFailure(call: Call<CommonResponseModel>, t: Throwable) {

                    val str = t.message
                    dismissDialog()
                }
            })

        }
    }

    /**
     * Sends the typed email or number to the forgot-password method. Unlike the other requests it
     * carries no secure id. On a valid response it shows the localized server message and closes
     * the dialog stored in dialogForgotPassword, so it must only be called while that dialog
     * exists.
     */
    fun setForgotAPI(email: String) {
        if (isNetworkAvailable()) {
            showDialog()
            val requestModel = ForgotRequestModel(AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN
                    , AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE
                    , email)
            val requestModel1 = ForgotRequest(requestModel, AppConstants.forgot_password)
            val restClient = ToffahaApplication.restClient!!
            val serviceCallApi = restClient.restServices.getForgot(requestModel1, "https://api.example/admin/rest/server/")
            serviceCallApi.enqueue(object : Callback<CommonResponseModel> {
                override fun onResponse(call: Call<CommonResponseModel>, response: Response<CommonResponseModel>) {
                    dismissDialog()
                    val responseModel = response.body() ?: return
                    try {
                        if (isValidResponse(activity!!, responseModel, true)) {
                            val msg = if (AppConstants.isEnglishLang) responseModel.message.toString() else responseModel.messageAr.toString()
                            setToast(msg)

                            dialogForgotPassword!!.dismiss();
                        }
                    }catch (e: Exception){
                        e.printStackTrace();
                    }

                }

                override fun onFailure(call: Call<CommonResponseModel>, t: Throwable) {
                    dismissDialog()
                }
            })

        }
    }

    // login api call
    fun userLoginProcess() {

        if(TextUtils.isDigitsOnly(etUserEmail_UserLoginFragment.text.toString().trim()) && !AppCommonUtil.checkEntryForEmptyString(etUserEmail_UserLoginFragment.text.toString().trim())) {
            if(!AppCommonUtil.isValidMobile(etUserEmail_UserLoginFragment.text.toString().trim())){
                showToast(getString(R.string.plz_enter_valid_email_mobile))
                etUserEmail_UserLoginFragment!!.requestFocus()
            }
            else if(!AppCommonUtil.isValidMobile(etUserEmail_UserLoginFragment.text.toString().trim())){
                showToast(getString(R.string.plz_enter_valid_email_mobile))
                etUserEmail_UserLoginFragment!!.requestFocus()
            } else if (AppCommonUtil.checkEntryForEmptyString(etPassword_UserLoginFragment!!.text.toString().trim())) {
                showToast(getString(R.string.enter_password))
                etPassword_UserLoginFragment!!.requestFocus()
            } else {
                setApiLogin(false, "")
            }
        } else if (AppCommonUtil.checkEntryForEmptyString(etUserEmail_UserLoginFragment.text.toString().trim())) {
            showToast(getString(R.string.plz_enter_valid_email_mobile))
            etUserEmail_UserLoginFragment!!.requestFocus()

        }
        else if (!AppCommonUtil.isValidMail(etUserEmail_UserLoginFragment.text.toString().trim())) {
            showToast(getString(R.string.plz_enter_valid_email_mobile))
            etUserEmail_UserLoginFragment.requestFocus()
        } else if (AppCommonUtil.checkEntryForEmptyString(etPassword_UserLoginFragment.text.toString().trim())) {
            showToast(getString(R.string.enter_password))
            etPassword_UserLoginFragment.requestFocus()
        } else {
            setApiLogin(false, "")
        }
    }

    /**
     * Builds the login request from the email field and password field. A social login instead
     * sends the given email, an empty password and the "1" flag, with the same fixed trailing
     * values. On a valid response it stores the session, refreshes local addresses, then opens the
     * dashboard and clears the task so back cannot return here.
     */
    fun setApiLogin(isSocialLogin: Boolean, email: String) {
        if (isNetworkAvailable()) {
            showDialog()
            var userLoginRequestModel: LoginRequestModel? = null
            userLoginRequestModel = LoginRequestModel(getEditTextValue(etUserEmail_UserLoginFragment),
                    AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN,
                    getEditTextValue(etPassword_UserLoginFragment),
                    AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE,
                    getSecureId(activity!!), "", "",107, "6.2")
            // The field-based model is always built first and then replaced for social logins, so
            // the typed fields are ignored in that case.
            if (isSocialLogin) {
                userLoginRequestModel = LoginRequestModel(email,
                        AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN,
                        "",
                        AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE,
                        getSecureId(activity!!), "1", "",107, "6.2")
            }
            val userLoginRequest = LoginRequest(AppConstants.login_v9, userLoginRequestModel)
            val restClient = ToffahaApplication.restClient!!
            val serviceCallApi = restClient.restServices.getLogin(userLoginRequest, "https://api.example/admin/rest/server/")
            serviceCallApi.enqueue(object : Callback<LoginResponse> {
                override fun onResponse(call: Call<LoginResponse>, response: Response<LoginResponse>) {
                    dismissDialog()
                    val userLoginResponse = response.body() ?: return
                    try {
                        if (isValidResponse(activity!!, userLoginResponse, true)) {
                            val usrLoginData = userLoginResponse.data.customer
                            // The logged-in flag, user id and whole response data are stored
                            // before navigation, so the dashboard can read them on start.
                            SharedPreferenceUtil.setPreference(activity!!, SharedPreferenceUtil.SP_UserLoggedInStatus, true)
                            SharedPreferenceUtil.setPreference(activity!!, SharedPreferenceUtil.userId, usrLoginData.id)
                            SharedPreferenceUtil.setCustomObject(activity!!, SharedPreferenceUtil.loginData, userLoginResponse.data)



                            // Passes the customer id and a two-letter language code, "en" or "ar",
                            // chosen from the current language flag.
                            ParseUtils.changeParseBuddySettings(usrLoginData.id, if (AppConstants.isEnglishLang) "en" else "ar", applicationContext)


                            // The local address table is emptied and refilled from the server
                            // list, so addresses left from a previous account do not carry over.
                            val addressTable = AddressTable(this@LoginActivity);
                            val addresses = addressTable.selectData();
                            if(addresses.size >0){
                                addressTable.deleteAll();
                            }
                            for (i in 0 until userLoginResponse.data!!.customerAddressList!!.size) {
                                val customerAddress = userLoginResponse.data!!.customerAddressList!!.get(i);
                                addressTable.insert(customerAddress);

                            }

                            // finishAffinity clears this screen and those beneath it, leaving the
                            // dashboard as the task's root.
                            val intents = Intent(activity, DashboardActivity::class.java)
                            startActivity(intents)
                            finishAffinity()
                        }
                    }catch (e: Exception){
                        e.printStackTrace();
                    }

                }

                override fun onFailure(call: Call<LoginResponse>, t: Throwable) {
                    dismissDialog()
                }
            })

        }

    }

    /**
     * Required by ConnectionCallbacks; a suspended Google connection is ignored.
     */
    override fun onConnectionSuspended(p0: Int) {
    }

    /**
     * Required by OnConnectionFailedListener and also passed to enableAutoManage; failures are
     * ignored, so signIn still runs against an unconnected client.
     */
    override fun onConnectionFailed(p0: ConnectionResult) {
    }

}
