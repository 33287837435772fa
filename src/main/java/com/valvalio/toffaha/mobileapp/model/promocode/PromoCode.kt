package com.valvalio.toffaha.mobileapp.model.promocode

import com.google.gson.annotations.SerializedName

/**
 * A promo code the server accepted; its id is sent back with the order as promo_code_id.
 */
data class PromoCode(
    @SerializedName("id")
    val id: String? = null
)
