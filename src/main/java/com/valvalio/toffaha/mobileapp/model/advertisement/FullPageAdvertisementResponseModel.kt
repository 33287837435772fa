/*
 * One full-page ad's target product, English image, external link and numeric ad type, with empty
 * or zero defaults.
 */
package com.valvalio.toffaha.mobileapp.model.advertisement

import com.google.gson.annotations.SerializedName

data class FullPageAdvertisementResponseModel(
    @SerializedName("product_id")
    val productId: String = "",
    @SerializedName("full_page_img_en")
    val fullPageImgEn: String = "",
    @SerializedName("external_link")
    val externalLink: String = "",
    @SerializedName("ad_type")
    val adType:Int = 0
)
