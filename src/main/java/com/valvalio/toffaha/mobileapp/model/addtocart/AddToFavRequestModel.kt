/*
 * Parameters for adding a product to favourites, written by Gson under snake_case keys; every
 * field is a mutable string that defaults to empty.
 */
package com.valvalio.toffaha.mobileapp.model.addtocart

import com.google.gson.annotations.SerializedName

data class AddToFavRequestModel(
    @SerializedName("api_token")
    var apiToken: String = "",
    @SerializedName("deviceid")
    var deviceid: String = "",
    @SerializedName("device_type")
    var deviceType: String = "",
    @SerializedName("user_id")
    var userId: String = "",
    @SerializedName("product_id")
    var productId: String = "",
)
