/*
 * Holds the prepaid-card home banner settings read from the "Businessrule" JSON object.
 */
package com.valvalio.toffaha.mobileapp.model.prepaidcards

import com.google.gson.annotations.SerializedName

/**
 * Because every parameter has a default, Kotlin gives a no-argument constructor, so missing keys
 * keep "" or 0. The banner flag is a String, and productId is matched by its own field name.
 */
data class PrepaidCardResponseBusinessrule(
    @SerializedName("prepaid_card_home_banner_image") var prepaidCardHomeBannerImage: String = "",
    @SerializedName("prepaid_card_home_banner_message") var prepaidCardHomeBannerMessage: String = "",
    @SerializedName("prepaid_card_home_banner_message_arabic") var prepaidCardHomeBannerMessageArabic: String = "",
    @SerializedName("is_prepaid_card_home_banner") var isPrepaidCardHomeBanner: String = "",
    var productId: Int = 0
)
