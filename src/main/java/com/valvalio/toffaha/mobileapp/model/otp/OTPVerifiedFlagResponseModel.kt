/*
 * Puts OTPVerifiedFlagResponse under the JSON key data, alongside whatever CommonResponseModel
 * declares.
 */
package com.valvalio.toffaha.mobileapp.model.otp

import com.valvalio.toffaha.mobileapp.model.CommonResponseModel
import com.google.gson.annotations.SerializedName

data class OTPVerifiedFlagResponseModel (

        @SerializedName("data") val data : OTPVerifiedFlagResponse
): CommonResponseModel() {
}
