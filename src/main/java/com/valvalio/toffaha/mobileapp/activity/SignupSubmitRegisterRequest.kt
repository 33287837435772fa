/*
 * Builds a Volley JSON request, passing the method, URL, body and listeners straight to
 * JsonObjectRequest. It overrides the headers to ask for and declare UTF-8 JSON.
 */
package com.valvalio.toffaha.mobileapp.activity

import com.android.volley.AuthFailureError
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest

import java.util.HashMap

import org.json.JSONObject

class SignupSubmitRegisterRequest(
    private val activity: SignupAddAddressActivity,
    private val request: String,
    method: Int,
    url: String,
    jsonRequest: JSONObject?,
    listener: Response.Listener<JSONObject>,
    errorListener: Response.ErrorListener
) : JsonObjectRequest(method, url, jsonRequest, listener, errorListener) {

    /**
     * Each call returns a new map holding only these two headers.
     */
    @Throws(AuthFailureError::class)
    override fun getHeaders(): Map<String, String> {
        val headers: MutableMap<String, String> = HashMap()
        headers["Accept"] = "application/json"
        headers["Content-Type"] = "application/json; charset=UTF-8"
        return headers
    }

    /**
     * Returns an empty map, so no form parameters are added; the body is the JSONObject given to
     * the constructor.
     */
    override fun getParams(): Map<String, String> {
        return HashMap()
    }
}
