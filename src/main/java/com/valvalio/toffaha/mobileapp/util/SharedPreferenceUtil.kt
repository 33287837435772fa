/*
 * Stores and reads app settings in the default SharedPreferences of the given Context, under
 * string keys kept as properties of one singleton. Typed overloads of getPreference and
 * setPreference choose the storage type from the Kotlin type of the default or value argument.
 * setCustomObject and getCustomObject store whole objects as Gson JSON strings and read them back.
 * Every write opens its own editor and calls commit, so the change reaches storage before the call
 * returns. clear wipes every key and then writes the two language entries again, so they survive
 * the wipe.
 */
package com.valvalio.toffaha.mobileapp.util

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import com.google.gson.Gson

/**
 * The properties hold key names only; the values live in SharedPreferences, so a key must be read
 * with the same typed overload that wrote it.
 */
object SharedPreferenceUtil {


    var business_rule: String = "Business_Rule"
    var prepaid: String = "Prepaid"

    var offerList: String = "offerList"
    var user_type: String = "user_type"
    var loginData: String = "LoginData"
    var server_user_type: String = "server_user_type"
    var SP_UserLoggedInStatus: String = "SP_UserLoggedInStatus"
    var any_new_requests: String = "any_new_requests"
    var currentfragment_id: String = "currentfragment_id"
    var isBlockedByLogout: String = "isBlockedByLogout"


    var GovernoratesPosition: String = "GovernoratesPosition"
    var SelectedAreaId: String = "SelectedAreaId"
    var SP_AreaId: String = "SP_AreaId"
    var Selected_Area: String = "Selected_Area"
    var Selected_Area_For_Slot: String = "Selected_Area_For_Slot"
    var Selected_Area_For_Slot_Express: String = "Selected_Area_For_Slot_Express"
    /**
     * clear writes this key again right after wiping, so the language setting is kept across a
     * clear.
     */
    var SP_LanguageEnglish: String = "SP_LanguageEnglish"
    var NEW_TAG: String = "NEW_TAG"
    var userId: String = "UserId"
    var GetUserCountry: String = "getUserCountry"


    var SP_BackFromEditProfileToCheckout: String = "SP_BackFromEditProfileToCheckout"
    var setAddress: String = "setAddress"
    var MoveOnCheckoutActivity: String = "moveOnCheckoutActivity"
    var CartAmount: String = "cartAmount"
    var SP_LastSelectedAddressId: String = "SP_LastSelectedAddressId"
    var lastSelectedAddress: String = "LastSelectedAddress"
    var cart_count: String = "cart_count"
    var isCheckoutEditProfileAddUpdate: String = "isCheckoutEditProfileAddUpdate"

    var wallet_amount: String = "wallet_amount"
    var payment_methods: String = "payment_methods"


    var isPhoneVerificationEditProfile : String = "isPhoneVerificationEditProfile"


    var SP_NotificationOn: String = "SP_NotificationOn"

    var AREA: String = "AREA"


    var new_product: String = "new_product"
    var product_offer: String = "product_offer"
    var general: String = "general"


    var prepaid_card_noti: String = "prepaid_card_noti"
    var prepaid_card: String = "prepaid_card"

    var is_continue: String = "is_continue"

    // The cart screen clears the home banner under these keys.
    var is_banner_user: String = "is_banner_user"
    var banner_title_eng: String = "banner_title_eng"
    var banner_title_ar: String = "banner_title_ar"
    var banner_eng: String = "banner_eng"
    var banner_ar: String = "banner_ar"


    /*
    * If flag is true, it means the language selection dialog has been by the user.
    * False means user has not yet selected the language
    * */
    var isFirstTimeLanguageSelection: String = "isFirstTimeLanguageSelection"

    /**
     * Serialises the object with Gson and stores the JSON text as a plain string under key;
     * getCustomObject with the same key reads it back.
     */
    fun setCustomObject(context: Context, key: String, `object`: Any) {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        val editor = prefs.edit()
        val gson = Gson()
        editor.putString(key, gson.toJson(`object`))
        editor.commit()
    }


    /**
     * The third argument is used only for its runtime class, which Gson takes as the target type.
     * For example, passing an empty instance of an address class returns a new instance filled
     * from the stored JSON, which the caller then casts.
     */
    fun getCustomObject(context: Context, key: String, `object`: Any): Any {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        val gson = Gson()
        val json = prefs.getString(key, "")
        val c = gson.fromJson(json, `object`.javaClass)
        return c
    }

    /**
     * Unlike the other getters, this one catches failures, such as a non-string value stored under
     * prefKey. It prints the stack trace and returns an empty string rather than defValue.
     */
    fun getPreference(context: Context, prefKey: String, defValue: String): String {
        try {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            return prefs.getString(prefKey, defValue) as String
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        return ""
    }

    fun setPreference(context: Context, prefKey: String, value: String) {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        val editor = prefs.edit()
        editor.putString(prefKey, value)
        editor.commit()
    }


    /**
     * Removes all keys in one committed edit, then restores two entries. The first-time language
     * flag is set to false, which the comment on that key reads as not yet selected. The language
     * key is written from AppConstants.isEnglishLang(). The order matters: writing these before
     * the clear would erase them.
     */
    fun clear(context: Context) {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        val editor = prefs.edit()
        editor.clear()
        editor.commit()
        // A literal false selects the Boolean overload, so this key is stored as a boolean and
        // must be read with the Boolean getter.
        setPreference(
            context,
            SharedPreferenceUtil.isFirstTimeLanguageSelection,
            false
        )
        setPreference(
            context,
            SharedPreferenceUtil.SP_LanguageEnglish,
            AppConstants.isEnglishLang()
        )

    }


    /**
     * The Boolean, Int and Long getters catch nothing, so a key stored with another type makes
     * them throw.
     */
    fun getPreference(context: Context, prefKey: String, defValue: Boolean): Boolean {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        return prefs.getBoolean(prefKey, defValue)
    }

    fun setPreference(context: Context, prefKey: String, value: Boolean) {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        val editor = prefs.edit()
        editor.putBoolean(prefKey, value)
        editor.commit()
    }


    fun getPreference(context: Context, prefKey: String, defValue: Int): Int {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        return prefs.getInt(prefKey, defValue)
    }

    /**
     * Int and Long are kept apart: a value written through the Int overload must be read with the
     * Int getter, because getLong on an int entry throws.
     */
    fun setPreference(context: Context, prefKey: String, value: Int) {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        val editor = prefs.edit()
        editor.putInt(prefKey, value)
        editor.commit()
    }


    fun getPreference(context: Context, prefKey: String, defValue: Long): Long {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        return prefs.getLong(prefKey, defValue)
    }

    fun setPreference(context: Context, prefKey: String, value: Long) {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        val editor = prefs.edit()
        editor.putLong(prefKey, value)
        editor.commit()
    }
}
