/*
 * Volley JSON request for submitting an address. It passes method, URL, JSON body and both
 * listeners straight to JsonObjectRequest, and it keeps the activity and request string as fields.
 * Every call gets fixed JSON headers and an empty parameter map.
 */
package com.valvalio.toffaha.mobileapp.activity

import com.android.volley.AuthFailureError
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import org.json.JSONObject

// address submit request
internal class EditOrAddAddressSubmitRegisterRequest(
        private val activity: SignupAddAddressActivity,
        private val request: String,
        method: Int,
        url: String,
        json: JSONObject?,
        listener: Response.Listener<JSONObject>,
        errorListener: Response.ErrorListener) : JsonObjectRequest(
        method,
        url,
        json,
        listener,
        errorListener) {

    @Throws(AuthFailureError::class)
    override fun getHeaders(): MutableMap<String, String> {
        // A new map is built on each call and replaces Volley's default headers, so the result
        // holds only these two entries.
        val headers = HashMap<String, String>()
        headers["Accept"] = "application/json"
        headers["Content-Type"] = "application/json; charset=UTF-8"
        return headers
    }

    /**
     * Empty because the payload travels as the JSON body given to the constructor.
     */
    override fun getParams(): MutableMap<String, String> {
        return HashMap()
    }
}
