/*
 * Gson wrapper that reads the ad object found under the capitalised JSON key "Ad".
 */
package com.valvalio.toffaha.mobileapp.model

import com.google.gson.annotations.SerializedName

data class AdsModel(

    @SerializedName("Ad")
    var ad: Ad
)
