/*
 * Carries the wallet balance with flags for mobile verification, order slots and payment options,
 * all as plain strings.
 */
package com.valvalio.toffaha.mobileapp.model.walletamount

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin emits a no-arg constructor, and a key missing from the
 * JSON leaves that field empty.
 */
data class WalletAmountResponseData(

    @SerializedName("wallet_amount")
    var walletAmount: String = "",

    @SerializedName("mobile_verified")
    var mobileVerified: String = "",

    @SerializedName("is_mobile_verified")
    var isMobileVerifieds: String = "",

    @SerializedName("is_order_slots_show")
    var isOrderSlotsShow: String = "",

    @SerializedName("is_knet_show")
    var isKnetShow: String = "",

    @SerializedName("is_credit_card_show")
    var isCreditCardShow: String = "",

    @SerializedName("is_amex_show")
    var isAmexShow: String = "",

    @SerializedName("is_cod_show")
    var isCODShow: String = ""
)
