/*
 * Holds the checkout parameters that Gson writes under snake_case JSON keys through
 * @SerializedName, so renaming a Kotlin property does not change the key sent.
 */
package com.valvalio.toffaha.mobileapp.model.checkout

import com.google.gson.annotations.SerializedName

/**
 * Every field, including the amounts and identifiers, is a String, so Gson writes each one as a
 * JSON string rather than a number. Any field not passed at construction takes its declared
 * default.
 */
data class CheckOutRequestModel(
    @SerializedName("transaction_id")
    val transactionId: String = "",
    @SerializedName("api_token")
    val apiToken: String = "",
    @SerializedName("remaining_amount")
    val remainingAmount: String = "",
    @SerializedName("cart_discount")
    val cartDiscount: String = "",
    @SerializedName("address_id")
    val addressId: String = "",
    @SerializedName("device_type")
    val deviceType: String = "",
    @SerializedName("language")
    val language: String = "",
    @SerializedName("deviceid")
    val deviceid: String = "",
    @SerializedName("delivery_charges")
    val deliveryCharges: String = "",
    @SerializedName("user_id")
    val userId: String = "",
    @SerializedName("total_amount")
    val totalAmount: String = "",
    @SerializedName("card_name")
    val cardName: String = "",
    @SerializedName("comment")
    val comment: String = "",
    @SerializedName("payment_method")
    val paymentMethod: String = "",
    @SerializedName("wallet_amount")
    val walletAmount: String = ""
)
