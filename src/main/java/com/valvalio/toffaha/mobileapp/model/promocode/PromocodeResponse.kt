package com.valvalio.toffaha.mobileapp.model.promocode

import com.valvalio.toffaha.mobileapp.model.CommonResponseModel
import com.google.gson.annotations.SerializedName

/**
 * Reply of apply_promo_code. The slot checks (check_selected_slot_valid_for_area and the
 * time-slot expiry calls) answer in the same type and read only the CommonResponseModel part.
 */
data class PromocodeResponse(
    @SerializedName("data")
    val data: PromoCodeData = PromoCodeData()
) : CommonResponseModel()
