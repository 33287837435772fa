/*
 * Update-check payload with message, ok and cancel texts in Arabic and English, a link, stop-order
 * messages and three boolean flags.
 */
package com.valvalio.toffaha.mobileapp.model.checkversion

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin emits a no-arg constructor and Gson keeps these
 * defaults for absent keys.
 */
data class CheckVersionResponseData(
    @SerializedName("message_ar")
    val messageAr: String = "",
    @SerializedName("cancel_ar")
    val cancelAr: String = "",
    @SerializedName("ok_en")
    val okEn: String = "",
    @SerializedName("link")
    val link: String = "",
    @SerializedName("message_en")
    val messageEn: String = "",
    @SerializedName("cancel_en")
    val cancelEn: String = "",
    @SerializedName("ok_ar")
    val okAr: String = "",
    @SerializedName("only_ok")
    val onlyOk: Boolean = false,
    @SerializedName("update_available")
    val updateAvailable: Boolean = false,
    @SerializedName("stop_order_msg_en")
    val stopOrderMsgEn: String = "",
    @SerializedName("stop_order_msg_ar")
    val stopOrderMsgAr: String = "",
    @SerializedName("stop_order")
    val stopOrder: Boolean = false
)
