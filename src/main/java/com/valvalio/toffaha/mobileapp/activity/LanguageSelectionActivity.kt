/*
 * Lets the user choose Arabic or English and then opens DashboardActivity. Tapping a row sets the
 * shared AppConstants.isEnglishLang flag, swaps the radio icons and sends the matching "en"/"ar"
 * code to ParseUtils. Confirm saves the flag to shared preferences, clears the first-time
 * selection flag, reloads the flag and starts the dashboard. The "from" extra read in onCreate
 * decides whether the close button shows and whether confirm also calls changeLanguage and
 * finishAffinity. onCreate also starts an asynchronous business-rule request whose response caches
 * the rules and sets the maintenance and master-category behaviour.
 */
package com.valvalio.toffaha.mobileapp.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.valvalio.toffaha.mobileapp.BaseActivity
import com.valvalio.toffaha.mobileapp.R
import com.valvalio.toffaha.mobileapp.app.ToffahaApplication
import com.valvalio.toffaha.mobileapp.custom.TextViewPlus
import com.valvalio.toffaha.mobileapp.model.business.BusinessRuleRequest
import com.valvalio.toffaha.mobileapp.model.business.BusinessRuleRequestModel
import com.valvalio.toffaha.mobileapp.model.business.BusinessRuleResponse
import com.valvalio.toffaha.mobileapp.model.login.Businessrule
import com.valvalio.toffaha.mobileapp.parse.ParseUtils
import com.valvalio.toffaha.mobileapp.util.AppConstants
import com.valvalio.toffaha.mobileapp.util.SharedPreferenceUtil

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LanguageSelectionActivity : BaseActivity(), View.OnClickListener {

    /**
     * Assigned to this in onCreate. Every context!! below relies on onCreate having run first.
     */
    var context: AppCompatActivity? = null

    /**
     * Read from the boolean "from" extra, which defaults to false. It picks the confirm branch and
     * the close button's visibility.
     */
    var isFromSetting = false

    /**
     * Each case compares the clicked view by identity with the view looked up by id. A view that
     * matches none of the three ids does nothing.
     */
    override fun onClick(view: View?) {
        when {
            // The flag is set before the language code is built, so this branch always sends "ar"
            // and the English branch always sends "en".
            view === findViewById<View>(R.id.llArabic) -> {
                AppConstants.isEnglishLang = false
                findViewById<ImageView>(R.id.ivArabic).setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.ic_radio_select))
                findViewById<ImageView>(R.id.ivEnglish).setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.ic_radio_unselect_white))
                // The user id comes from preferences, with "" when none is stored.
                ParseUtils.changeParseBuddySettings(SharedPreferenceUtil.getPreference(context!!, SharedPreferenceUtil.userId, ""),
                        if (AppConstants.isEnglishLang) "en" else "ar",
                        applicationContext!!)
            }
            view === findViewById<View>(R.id.llEnglish) -> {
                AppConstants.isEnglishLang = true
                findViewById<ImageView>(R.id.ivArabic).setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.ic_radio_unselect_white))
                findViewById<ImageView>(R.id.ivEnglish).setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.ic_radio_select))
                ParseUtils.changeParseBuddySettings(SharedPreferenceUtil.getPreference(context!!, SharedPreferenceUtil.userId, ""),
                        if (AppConstants.isEnglishLang) "en" else "ar",
                        applicationContext!!)
            }
            // Uses the flag as last set by a row tap, or as loaded from preferences in onCreate if
            // no row was tapped.
            view === findViewById<View>(R.id.txtConfirm) -> {

                if (AppConstants.isEnglishLang) {

                    AppConstants.isEnglishLang = true
                    SharedPreferenceUtil.setPreference(context!!, SharedPreferenceUtil.SP_LanguageEnglish, true)
                    // After this write the first-time language selection is marked done, whichever
                    // language was chosen.
                    SharedPreferenceUtil.setPreference(context!!, SharedPreferenceUtil.isFirstTimeLanguageSelection, false)
                    ParseUtils.changeParseBuddySettings(SharedPreferenceUtil.getPreference(context!!, SharedPreferenceUtil.userId, ""),
                            if (AppConstants.isEnglishLang) "en" else "ar",
                            applicationContext!!)


                } else {
                    AppConstants.isEnglishLang = false
                    SharedPreferenceUtil.setPreference(context!!, SharedPreferenceUtil.SP_LanguageEnglish, false)
                    SharedPreferenceUtil.setPreference(context!!, SharedPreferenceUtil.isFirstTimeLanguageSelection, false)
                    ParseUtils.changeParseBuddySettings(SharedPreferenceUtil.getPreference(context!!, SharedPreferenceUtil.userId, ""),
                            if (AppConstants.isEnglishLang) "en" else "ar",
                            applicationContext!!)
                }
                // Reloads the value that was just written, with English as the default if the read
                // finds nothing.
                AppConstants.isEnglishLang = SharedPreferenceUtil.getPreference(applicationContext, SharedPreferenceUtil.SP_LanguageEnglish, true)
                // From settings, the language is applied and finishAffinity closes this screen
                // along with the activities beneath it in the task. Otherwise only the
                // BaseActivity helpers run after the dashboard starts.
                if(isFromSetting){
                    changeLanguage()
                    setLanguageTypeParse()
                    // Clears the cached location before the dashboard is opened again.
                    AppConstants.currentLocation  =  null
                    startActivity(Intent(context,DashboardActivity::class.java))
                    overridePendingTransition(0 ,0)
                    BaseActivity.setActivityCalled()
                    BaseActivity.setActFinish()
                    finishAffinity()
                }else {
                    AppConstants.currentLocation  =  null
                    startActivity(Intent(context, DashboardActivity::class.java))
                    overridePendingTransition(0, 0)
                    BaseActivity.setActivityCalled()
                    BaseActivity.setActFinish()

                }
            }


        }

    }

    /**
     * Does nothing when BaseActivity reports no network. The request is queued with Retrofit's
     * enqueue, and its result only changes state inside onResponse.
     */
    fun getBusinessRules() {
        if (BaseActivity.isNetworkAvailable()) {


            // Holds the API token, the device type, the secure id of BaseActivity.mActivity, the
            // stored user id (or "") and the fixed value "107".
            val loginRequestModel = BusinessRuleRequestModel(AppConstants.ws_REQUEST_PARAM_VALUE_APITOKEN,
                    AppConstants.ws_REQUEST_PARAM_VALUE_DEVICETYPE,
                    getSecureId(BaseActivity.mActivity!!),
                    SharedPreferenceUtil.getPreference(BaseActivity.mActivity!!, SharedPreferenceUtil.userId, ""),
                    107.toString())


            val businessRuleRequest = BusinessRuleRequest(AppConstants.get_business_rules_v10, loginRequestModel)

            ToffahaApplication.getRestClient()!!.getRestServices().getBusinessRule(businessRuleRequest, "https://shop-backend.example/admin/rest/server/").enqueue(object : Callback<BusinessRuleResponse> {
                override fun onResponse(call: Call<BusinessRuleResponse>, response: Response<BusinessRuleResponse>) {
                    // A response with no body returns early, so nothing is cached and no flags
                    // change.
                    val responseModel: BusinessRuleResponse = response.body() ?: return

                    try {
                        if (isValidResponse(BaseActivity.mActivity!!, responseModel, false)) {
                            val businessRuleModel: Businessrule? = responseModel.data

                            // The rules are cached before the flags are checked. If data is null,
                            // businessRuleModel!! throws, and the catch below logs the exception.
                            SharedPreferenceUtil.setCustomObject(applicationContext!!, SharedPreferenceUtil.business_rule, businessRuleModel!!)
                            // Only the exact string "1" triggers the maintenance screen. In that
                            // case isMasterCategoryShow keeps its previous value.
                            if (businessRuleModel.isShowMaintenanceScreen.equals("1")) {
                                BaseActivity.callServerMaintenanceScreen()
                            } else {
                                // String equality that is null-safe, so a null or any value other
                                // than "1" sets the flag to false.
                                if (businessRuleModel.isMasterCategoryShow.equals("1")) {
                                    AppConstants.isMasterCategoryShow = true
                                } else
                                    AppConstants.isMasterCategoryShow = false
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }

                // Network failures are ignored, so the flags keep whatever values they already
                // had.
                override fun onFailure(call: Call<BusinessRuleResponse>, t: Throwable) {
                }
            })

        }
    }

    /**
     * Called only from the settings branch of confirm, after changeLanguage.
     */
    public fun  setLanguageTypeParse(){
        if (isNetworkAvailable()) {
            AppConstants.isEnglishLang
        }
    }


    /**
     * requestWindowFeature has to run before setContentView, so the title-bar removal and
     * full-screen flags are applied first.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Remove notification bar
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        setContentView(R.layout.activity_language_selection)

        context = this
        val intent = intent
        isFromSetting  =  intent.getBooleanExtra("from", false)
        // Starts the business-rule request before the views are wired up. The callback runs later,
        // once a response or failure arrives.
        getBusinessRules()
        val imgClose: ImageView = findViewById<View>(R.id.imgClose) as ImageView
        // The close button is hidden unless the screen was opened from settings. Tapping it calls
        // BaseActivity.setActivityFinished.
        imgClose.setVisibility(View.GONE)
        if(isFromSetting){
            findViewById<ImageView>(R.id.imgClose).setVisibility(View.VISIBLE)
        }
        findViewById<ImageView>(R.id.imgClose).setOnClickListener {
            BaseActivity.setActivityFinished()
        }

        // Reloads the saved language, defaulting to English, so the highlighted label matches the
        // stored choice.
        AppConstants.isEnglishLang = SharedPreferenceUtil.getPreference(applicationContext, SharedPreferenceUtil.SP_LanguageEnglish, true)

        if (AppConstants.isEnglishLang) {
            findViewById<TextViewPlus>(R.id.txtEnglish).setBackgroundResource(R.drawable.button_theme_pressed)
            findViewById<TextViewPlus>(R.id.txtEnglish).setTextColor(resources.getColor(R.color.color_white))
            findViewById<TextViewPlus>(R.id.txtArabic).setBackgroundResource(R.drawable.button_theme)
            findViewById<TextViewPlus>(R.id.txtArabic).setTextColor(resources.getColor(R.color.colorPrimary))
        } else {
            findViewById<TextViewPlus>(R.id.txtArabic).setBackgroundResource(R.drawable.button_theme_pressed)
            findViewById<TextViewPlus>(R.id.txtArabic).setTextColor(resources.getColor(R.color.color_white))
            findViewById<TextViewPlus>(R.id.txtEnglish).setBackgroundResource(R.drawable.button_theme)
            findViewById<TextViewPlus>(R.id.txtEnglish).setTextColor(resources.getColor(R.color.colorPrimary))
        }

        // The rows and Confirm share this activity's onClick, which tells them apart by view
        // identity.
        findViewById<LinearLayout>(R.id.llArabic).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llEnglish).setOnClickListener(this)
        findViewById<TextViewPlus>(R.id.txtConfirm).setOnClickListener(this)

        // Tapping a label clicks its row and then Confirm, so a single tap both selects and
        // commits the language.
        findViewById<TextViewPlus>(R.id.txtEnglish).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                findViewById<LinearLayout>(R.id.llEnglish).performClick()
                findViewById<TextViewPlus>(R.id.txtConfirm).performClick()
            }
        })
        findViewById<TextViewPlus>(R.id.txtArabic).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                findViewById<LinearLayout>(R.id.llArabic).performClick()
                findViewById<TextViewPlus>(R.id.txtConfirm).performClick()
            }
        })
    }
}
