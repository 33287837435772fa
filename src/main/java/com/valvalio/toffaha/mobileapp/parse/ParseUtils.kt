/*
 * Sends the user's notification settings to OneSignal as tags and links or unlinks the device with
 * a customer id. changeParseBuddySettings reads four boolean preferences, each defaulting to true,
 * and turns each into 1 or 0. It sends them, with the customer id and language, as one tag object
 * and then sets customerId as the external user id. logout removes that external id.
 */
package com.valvalio.toffaha.mobileapp.parse

import android.content.Context
import android.util.Log
import com.valvalio.toffaha.mobileapp.util.SharedPreferenceUtil
import com.onesignal.OneSignal
import org.json.JSONException
import org.json.JSONObject

object ParseUtils {

    val TAG = "ParseUtils"
    val PUSH_TYPE = "gcm"

    fun logout() {
        OneSignal.removeExternalUserId()
    }

    fun changeParseBuddySettings(customerId: String, language: String, context: Context) {

        val product = SharedPreferenceUtil.getPreference(context, SharedPreferenceUtil.new_product, true);
        val offer = SharedPreferenceUtil.getPreference(context, SharedPreferenceUtil.product_offer, true);
        val general = SharedPreferenceUtil.getPreference(context, SharedPreferenceUtil.general, true);
        val prepaidCard = SharedPreferenceUtil.getPreference(context, SharedPreferenceUtil.prepaid_card_noti, true);

        // Each flag is sent as an int, e.g. a preference that was never saved defaults to true and
        // is sent as 1.
        val value_product = if (product) 1 else 0
        val value_offer = if (offer) 1 else 0
        val value_general = if (general) 1 else 0
        val value_prepaid = if (prepaidCard) 1 else 0

        Log.e(TAG, "setting up toffaha parse buddy setting")

        val data = JSONObject()//Creating a json object to send

        // If a put fails, the exception is printed and the partly filled object is still sent
        // below.
        try {
            data.put("customer_id", customerId)
            data.put("language", language)
            data.put(SharedPreferenceUtil.new_product, value_product)
            data.put(SharedPreferenceUtil.product_offer, value_offer)
            data.put(SharedPreferenceUtil.general, value_general)
            // The prepaid flag is read under key prepaid_card_noti but sent under the tag key
            // prepaid_card.
            data.put(SharedPreferenceUtil.prepaid_card, value_prepaid)

        } catch (e: JSONException) {
            e.printStackTrace()
        }

        OneSignal.sendTags(data)

        OneSignal.setExternalUserId(customerId)
    }

    fun registerParse(context: Context) {
    }
}
