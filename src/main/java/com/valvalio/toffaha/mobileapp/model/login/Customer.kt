/*
 * Holds one customer account record that Gson fills from a JSON object, matching each property to
 * the snake_case key in its SerializedName annotation rather than to the Kotlin name. The class
 * has no behaviour of its own, so any checks or conversions happen wherever the object is read.
 */
package com.valvalio.toffaha.mobileapp.model.login

import com.google.gson.annotations.SerializedName

/**
 * Counts, amounts, ids and dates such as cart_count, wallet_amount and dob are kept as strings, so
 * callers must parse them before doing arithmetic or comparisons. Only verified, email_alerts,
 * activation_status and push_alerts are Booleans. As a data class, equality compares every field.
 */
data class Customer(
    @SerializedName("cart_count")
    val cartCount: String = "",
    @SerializedName("authenticate")
    val authenticate: String = "",
    @SerializedName("gender")
    val gender: String = "",
    @SerializedName("user_update")
    val userUpdate: String = "",
    @SerializedName("l_name")
    val lName: String = "",
    @SerializedName("is_subscription")
    val isSubscription: String = "",
    @SerializedName("area_id")
    val areaId: String = "",
    @SerializedName("forgot_hash")
    val forgotHash: String = "",
    @SerializedName("password")
    val password: String = "",
    @SerializedName("api_auth_token")
    val apiAuthToken: String = "",
    @SerializedName("user_type")
    val userType: String = "",
    @SerializedName("mobile_phone")
    val mobilePhone: String = "",
    @SerializedName("modified")
    val modified: String = "",
    @SerializedName("id")
    val id: String = "",
    @SerializedName("email")
    val email: String = "",
    @SerializedName("activation_hash")
    val activationHash: String = "",
    @SerializedName("created")
    val created: String = "",
    @SerializedName("profile")
    val profile: String = "",
    @SerializedName("verified")
    val verified: Boolean = false,
    @SerializedName("email_alerts")
    val emailAlerts: Boolean = false,
    @SerializedName("deviceid")
    val deviceid: String = "",
    @SerializedName("device_os")
    val deviceOs: String = "",
    @SerializedName("activation_status")
    val activationStatus: Boolean = false,
    @SerializedName("push_alerts")
    val pushAlerts: Boolean = false,
    @SerializedName("dob")
    val dob: String = "",
    @SerializedName("f_name")
    val fName: String = "",
    @SerializedName("username")
    val username: String = "",
    @SerializedName("mobile_verified")
    val mobileVerified: String = "",
    @SerializedName("wallet_amount")
    val walletAmount: String = "",
    @SerializedName("status")
    val status: String = ""
)
