/*
 * Gson-mapped holder for one product image string, read from the p_image key.
 */
package com.valvalio.toffaha.mobileapp.model.advertisement

import com.google.gson.annotations.SerializedName

data class FullPageAdvertisementResponseProduct(
        @SerializedName("p_image")
        val pImage: String = ""
)
