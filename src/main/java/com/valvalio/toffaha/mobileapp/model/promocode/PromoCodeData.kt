/*
 * Holds the accepted PromoCode under the reply's "PromoCode" key, or null.
 */
package com.valvalio.toffaha.mobileapp.model.promocode

import com.google.gson.annotations.SerializedName

data class PromoCodeData(
    @SerializedName("PromoCode")
    val promoCode: PromoCode? = null
)
