/*
 * Holds the mobile-verification flags read from a response; each flag arrives as a string rather
 * than a boolean.
 */
package com.valvalio.toffaha.mobileapp.model.otp

import com.google.gson.annotations.SerializedName

/**
 * Since every parameter has a default, Kotlin also generates a no-argument constructor for this
 * class.
 */
data class OTPVerifiedFlagResponse (

        @SerializedName("is_register_mobile_verified") val isRegisterMobileVerified : String = "",
        @SerializedName("is_forgot_mobile_verified") val isForgotMobileVerified : String= "",
        @SerializedName("is_profile_mobile_verified") val isProfileMobileVerified : String= "",
        @SerializedName("is_mobile_verified") val isMobileVerified : String = ""
)
