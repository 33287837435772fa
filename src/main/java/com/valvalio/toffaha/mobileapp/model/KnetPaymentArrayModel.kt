/*
 * Gson model of a KNET payment response. It has top-level status and message fields, and a list of
 * per-order Data entries, each of which may hold a nested Transaction.
 */
package com.valvalio.toffaha.mobileapp.model

import com.google.gson.annotations.SerializedName

/**
 * Repeats the status and message fields itself rather than extending CommonResponseModel.
 */
class KnetPaymentArrayModel {
    /**
     * Stays null when the response has no "data" key.
     */
    @SerializedName("data")
    var data: List<Data>? = null

    @SerializedName("is_blocked")
    var isBlocked: String? = null

    @SerializedName("message")
    var message: String? = null

    @SerializedName("message_ar")
    var messageAr: String? = null

    @SerializedName("status")
    var status: String? = null

    /**
     * Declared inner, so each Data instance is tied to an enclosing KnetPaymentArrayModel.
     */
    inner class Data {
        @SerializedName("customer_id")
        var customerId: String? = null

        @SerializedName("order_id")
        var orderId: String? = null

        @SerializedName("order_pdf_link")
        var orderPdfLink: String? = null

        @SerializedName("transaction")
        var transaction: Transaction? = null

        inner class Transaction {
            @SerializedName("Auth")
            var auth: String? = null

            @SerializedName("PaymentID")
            var paymentID: String? = null

            @SerializedName("PostDate")
            var postDate: String? = null

            @SerializedName("Ref")
            var ref: String? = null

            @SerializedName("Result")
            var result: String? = null

            @SerializedName("TrackID")
            var trackID: String? = null

            @SerializedName("TranID")
            var tranID: String? = null
        }
    }
}
