/*
 * Holds one order row from a track-order reply, which Gson maps from JSON through the
 * SerializedName keys.
 */
package com.valvalio.toffaha.mobileapp.model.trackorder

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin emits a no-arg constructor and any key missing from the
 * JSON keeps its empty string.
 */
data class TrackOrderItem(
    @SerializedName("order_date")
    var orderDate: String = "",

    @SerializedName("receipt_no")
    var receiptNo: String = "",

    @SerializedName("payment_method_ar")
    var paymentMethodAr: String = "",

    @SerializedName("total_amount")
    var totalAmount: String = "",

    @SerializedName("status_ar")
    var statusAr: String = "",

    @SerializedName("id")
    var id: String = "",

    @SerializedName("order_pdf_file")
    var orderPdfFile: String = "",

    @SerializedName("payment_method")
    var paymentMethod: String = "",

    @SerializedName("status")
    var status: String = ""
)
