/*
 * Lets the user switch four notification preferences stored through SharedPreferenceUtil: general,
 * product offer, new product and prepaid card. init reads each stored value to draw its radio
 * icon, then gives each row a click handler that inverts the stored value, saves it and redraws.
 * General acts as a master: toggling it copies its new value to the other three and shows or hides
 * linAllNoti. Turning off the last of product offer and new product clicks the general row. Each
 * icon update also pushes settings through ParseUtils.
 */
package com.valvalio.toffaha.mobileapp.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import com.valvalio.toffaha.mobileapp.BaseActivity
import com.valvalio.toffaha.mobileapp.R
import com.valvalio.toffaha.mobileapp.app.ToffahaApplication
import com.valvalio.toffaha.mobileapp.custom.TextViewPlus
import com.valvalio.toffaha.mobileapp.googleanalytics.TrackerName
import com.valvalio.toffaha.mobileapp.parse.ParseUtils
import com.valvalio.toffaha.mobileapp.util.AppConstants
import com.valvalio.toffaha.mobileapp.util.SharedPreferenceUtil

class NotificationActivity : BaseActivity() {
    var activity:AppCompatActivity? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_notification)
        findViewById<TextViewPlus>(R.id.tvScreenTitle).text=getString(R.string.notificationsettings)
        activity=this

        init()
    }

    fun init() {
        ToffahaApplication.mInstance!!.setTrackScreenView(this,
                TrackerName.TrackerScreenView.notificationActivity)


        findViewById<ImageView>(R.id.imgClose).setOnClickListener { v ->
            BaseActivity.hideKeyBoard()
            setActivityFinished()
        }

        // Unset preferences default to true, so before any choice is saved every option is drawn
        // as on.
        val prepaidNotification = SharedPreferenceUtil.getPreference(applicationContext, SharedPreferenceUtil.prepaid_card_noti, true)

        setImageResources(findViewById(R.id.imgPrepaidCard), prepaidNotification)

        findViewById<RelativeLayout>(R.id.relPrepaidOffer).setOnClickListener {
            // The value is read again from preferences instead of from a local, so a value the
            // general handler has since overwritten is the one inverted.
            val changeChoice = !SharedPreferenceUtil.getPreference(applicationContext, SharedPreferenceUtil.prepaid_card_noti, true)

            SharedPreferenceUtil.setPreference(applicationContext, SharedPreferenceUtil.prepaid_card_noti, changeChoice)
            setImageResources(findViewById(R.id.imgPrepaidCard), changeChoice)

        }


        val GeneralNotification = SharedPreferenceUtil.getPreference(
            applicationContext, SharedPreferenceUtil.general, true)
        setImageResources(findViewById(R.id.imgGeneral), GeneralNotification)

        // linAllNoti is visible only while general is on, both at start and after each general
        // toggle.
        if(GeneralNotification){
            findViewById<LinearLayout>(R.id.linAllNoti).visibility=View.VISIBLE
        }
        else{
            findViewById<LinearLayout>(R.id.linAllNoti).visibility=View.GONE
        }

        // After this click all four preferences hold the same value. For example, general true
        // becomes false, false is written to product offer, new product and prepaid card, and
        // linAllNoti is hidden.
        findViewById<RelativeLayout>(R.id.relGeneral).setOnClickListener { v ->
            val changeChoice = !SharedPreferenceUtil.getPreference(applicationContext, SharedPreferenceUtil.general, true)

            SharedPreferenceUtil.setPreference(applicationContext, SharedPreferenceUtil.general, changeChoice)
            setImageResources(findViewById(R.id.imgGeneral), changeChoice)

            if(changeChoice){
                findViewById<LinearLayout>(R.id.linAllNoti).visibility=View.VISIBLE
            }
            else{
                findViewById<LinearLayout>(R.id.linAllNoti).visibility=View.GONE
            }
            SharedPreferenceUtil.setPreference(applicationContext, SharedPreferenceUtil.product_offer, changeChoice)
            setImageResources(findViewById(R.id.imgProductOffer), changeChoice)

            SharedPreferenceUtil.setPreference(applicationContext, SharedPreferenceUtil.new_product, changeChoice)
            setImageResources(findViewById(R.id.imgNewProduct), changeChoice)

            // The prepaid setting is also forced to the new choice, and its icon follows it.
            SharedPreferenceUtil.setPreference(applicationContext, SharedPreferenceUtil.prepaid_card_noti, changeChoice)
            setImageResources(findViewById(R.id.imgPrepaidCard), changeChoice)
        }

        val productOfferNotification = SharedPreferenceUtil.getPreference(
            applicationContext, SharedPreferenceUtil.product_offer, true)

        setImageResources(findViewById<View>(R.id.imgProductOffer) as ImageView, productOfferNotification)

        findViewById<View>(R.id.relProductOffer).setOnClickListener { v ->
            val changeChoice = !SharedPreferenceUtil.getPreference(applicationContext, SharedPreferenceUtil.product_offer, true)

            SharedPreferenceUtil.setPreference(applicationContext, SharedPreferenceUtil.product_offer, changeChoice)
            setImageResources(findViewById<View>(R.id.imgProductOffer) as ImageView, changeChoice)
            val newProduct = SharedPreferenceUtil.getPreference(applicationContext, SharedPreferenceUtil.new_product, true)
            // This fires only when this click turns product offer off while new product is already
            // off. performClick runs the general handler, which inverts general. If general was
            // true, it becomes false and false is written to all four preferences.
            if (!changeChoice && !newProduct) {
                findViewById<View>(R.id.relGeneral).performClick()
            }
        }

        val newProductNotification = SharedPreferenceUtil.getPreference(applicationContext, SharedPreferenceUtil.new_product, true)
        setImageResources(findViewById<View>(R.id.imgNewProduct) as ImageView, newProductNotification)

        findViewById<View>(R.id.relNewProduct).setOnClickListener { v ->
            val changeChoice = !SharedPreferenceUtil.getPreference(applicationContext, SharedPreferenceUtil.new_product, true)

            SharedPreferenceUtil.setPreference(applicationContext, SharedPreferenceUtil.new_product, changeChoice)
            setImageResources(findViewById(R.id.imgNewProduct), changeChoice)
            val productOffer = SharedPreferenceUtil.getPreference(applicationContext, SharedPreferenceUtil.product_offer, true)
            // As for product offer: once both are off, general is toggled through its click handler.
            if (!changeChoice && !productOffer) {
                findViewById<RelativeLayout>(R.id.relGeneral).performClick()
            }
        }
    }

    /**
     * Picks radio_on or radio_off from isSelected. It then calls
     * ParseUtils.changeParseBuddySettings with the stored userId ("" if unset) and "en" or "ar"
     * from AppConstants.isEnglishLang(). init makes four such calls, and each general toggle makes
     * four more.
     */
    fun setImageResources(imgView: ImageView, isSelected: Boolean) {
        if (isSelected) {
            imgView.setImageResource(R.drawable.radio_on)
        } else {
            imgView.setImageResource(R.drawable.radio_off)
        }
        ParseUtils.changeParseBuddySettings(SharedPreferenceUtil.getPreference(applicationContext, SharedPreferenceUtil.userId, ""), if (AppConstants.isEnglishLang()) "en" else "ar", applicationContext)
    }
}
