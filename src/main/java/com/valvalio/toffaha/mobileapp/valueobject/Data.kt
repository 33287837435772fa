/*
 * Holds the JSON payload that Gson fills by the snake_case key on each field: a message, an OK
 * label and a cancel label, each in Arabic and English, plus a link and two flags.
 */
package com.valvalio.toffaha.mobileapp.valueobject

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so a key missing from the JSON leaves an empty string or false.
 */
data class Data
(
        @SerializedName("message_ar")
    val messageAr: String="",
        @SerializedName("cancel_ar")
    val cancelAr: String="",
        @SerializedName("ok_en")
    val okEn: String="",
        @SerializedName("link")
    val link: String="",
        @SerializedName("message_en")
    val messageEn: String="",
        @SerializedName("cancel_en")
    val cancelEn: String="",
        @SerializedName("ok_ar")
    val okAr: String="",
        @SerializedName("only_ok")
    val onlyOk: Boolean = false,
        @SerializedName("update_available")
    val updateAvailable: Boolean = false
)
