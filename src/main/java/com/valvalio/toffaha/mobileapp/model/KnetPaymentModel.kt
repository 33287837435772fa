/*
 * Gson fills this class from a payment response: a top-level status with English and Arabic
 * messages, and an order block that nests the transaction record. Any key missing from the JSON
 * leaves its field null.
 */
package com.valvalio.toffaha.mobileapp.model

import com.google.gson.annotations.SerializedName

class KnetPaymentModel {
    @SerializedName("data")
    var data: Data? = null

    /**
     * This flag, like every other field here, is kept as a String, so callers must parse any flag
     * or amount themselves.
     */
    @SerializedName("is_blocked")
    var isBlocked: String? = null

    @SerializedName("message")
    var message: String? = null

    @SerializedName("message_ar")
    var messageAr: String? = null

    @SerializedName("status")
    var status: String? = null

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
            @SerializedName("amt")
            var amt: String? = null

            /**
             * Gson matches keys case-sensitively, so these capitalized names must match the
             * transaction JSON exactly or the field stays null.
             */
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
