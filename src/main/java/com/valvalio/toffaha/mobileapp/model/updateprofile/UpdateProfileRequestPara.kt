/*
 * Holds the fields Gson writes as the JSON body of a profile update. Every field is a mutable
 * string that defaults to empty, so any field a caller leaves unset is still sent as an empty
 * string.
 */
package com.valvalio.toffaha.mobileapp.model.updateprofile

import com.google.gson.annotations.SerializedName

data class UpdateProfileRequestPara(
    @SerializedName("address")
    var address: String = "",
    @SerializedName("gender")
    var gender: String = "",
    @SerializedName("user_id")
    var userId: String = "",
    @SerializedName("dob")
    var dob: String = "",
    @SerializedName("api_token")
    var apiToken: String = "",
    @SerializedName("l_name")
    var lName: String = "",
    @SerializedName("is_subscription")
    var isSubscription: String = "",
    @SerializedName("mobile")
    var mobile: String = "",
    @SerializedName("device_type")
    var deviceType: String = "",
    @SerializedName("deviceid")
    var deviceid: String = "",
    @SerializedName("f_name")
    var fNaMe: String = "",
    @SerializedName("email")
    var email: String = ""
) {
    // Callers set is_subscription under this name too; it has no field of its own.
    var subscription: String
        @JvmName("getSubscriptionAlias") get() = isSubscription
        /**
         * Both accessors are renamed because Kotlin already gives isSubscription a JVM setter
         * named setSubscription. This property has no backing field, so Gson never writes it.
         */
        @JvmName("setSubscriptionAlias") set(value) { isSubscription = value }
}
