/*
 * Carries the order and customer identifiers and the order PDF link from the checkout reply, which
 * Gson reads from snake_case keys.
 */
package com.valvalio.toffaha.mobileapp.model.checkout

import com.google.gson.annotations.SerializedName

data class CheckOutResponseData(
    @SerializedName("order_pdf_link")
    val orderPdfLink: String = "",
    @SerializedName("customer_id")
    val customerId: String = "",
    @SerializedName("order_id")
    val orderId: String = ""
)
