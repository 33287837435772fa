/*
 * Unwraps the reply's "data" object, whose capitalised "Inbox" key holds one inbox entry.
 */
package com.valvalio.toffaha.mobileapp.model.message

import com.google.gson.annotations.SerializedName

data class MessageReadResponseData(
    @SerializedName("Inbox")
    val inbox: MessageReadResponseInbox
)
