/*
 * Holds one wallet transaction record that Gson fills from JSON, with each key bound to a property
 * by SerializedName.
 */
package com.valvalio.toffaha.mobileapp.model.wallet

import com.google.gson.annotations.SerializedName

/**
 * Amounts and dates stay raw strings. Every parameter has a default, so Kotlin emits a no-arg
 * constructor, and keys missing from the JSON leave empty strings.
 */
data class TransactionWalletHistoryResponseWalletSummery(
    @SerializedName("method")
    val method: String = "",
    @SerializedName("user_id")
    val userId: String = "",
    @SerializedName("remaining_balance")
    val remainingBalance: String = "",
    @SerializedName("created")
    val created: String = "",
    @SerializedName("PaymentId")
    val paymentId: String = "",
    @SerializedName("base_ammount")
    val baseAmmount: String = "",
    @SerializedName("description")
    val description: String = "",
    @SerializedName("description_ar")
    val descriptionAr: String = "",
    @SerializedName("account_flag")
    val accountFlag: String = "",
    @SerializedName("id")
    val id: String = "",
    @SerializedName("customer_id")
    val customerId: String = "",
    @SerializedName("TransId")
    val transId: String = "",
    @SerializedName("wallet_amount")
    val walletAmount: String = ""
)
