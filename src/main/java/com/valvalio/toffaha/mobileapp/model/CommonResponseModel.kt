/*
 * Open Gson model of the status and message fields shared by responses, so other models can extend
 * it.
 */
package com.valvalio.toffaha.mobileapp.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

open class CommonResponseModel(
        @Expose @SerializedName("status")
        var status: String? = null,

        @Expose @SerializedName("message")
        var message: String? = "",

        @Expose @SerializedName("message_ar")
        var messageAr: String? = "",

        @Expose @SerializedName("is_blocked")
        var isBlocked: String? = "",

        @Expose @SerializedName("is_close")
        var isClose: String? = ""
        )
