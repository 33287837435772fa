/*
 * Discount reply that extends CommonResponseModel and adds the discount payload read from the
 * "data" key.
 */
package com.valvalio.toffaha.mobileapp.model.cartdiscount

import com.valvalio.toffaha.mobileapp.model.CommonResponseModel
import com.google.gson.annotations.SerializedName

data class CartDiscountResponse(
    @SerializedName("data")
    val data: CartDiscountResponseData
) : CommonResponseModel()
