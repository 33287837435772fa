/*
 * Timer response with no SerializedName, so its two string properties match the JSON keys
 * show_timer and timer_expiry by their own names.
 */
package com.valvalio.toffaha.mobileapp.model

data class TimerResponseModel(
    val show_timer: String,
    val timer_expiry: String
):CommonResponseModel()
