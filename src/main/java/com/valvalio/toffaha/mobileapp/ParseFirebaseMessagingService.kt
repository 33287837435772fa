/*
 * Receives push messages and reads the push_id, time, data and channel entries from each message's
 * data map, parsing the data entry as a JSON object when it is present.
 */
package com.valvalio.toffaha.mobileapp

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

import org.json.JSONException
import org.json.JSONObject

class ParseFirebaseMessagingService : FirebaseMessagingService() {

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)

        val pushId = remoteMessage.data["push_id"]
        val time = remoteMessage.data["time"]
        val data = remoteMessage.data["data"]
        val channel = remoteMessage.data["channel"]
        var dataJo: JSONObject? = null
        if (data != null) {
            // Malformed JSON is caught, which leaves dataJo null.
            try {
                dataJo = JSONObject(data)
            } catch (e: JSONException) {
            }

        }
    }

    companion object {
        val TAG = "ParseFCM"

        private val PUSH_TYPE = "gcm"
    }
}
