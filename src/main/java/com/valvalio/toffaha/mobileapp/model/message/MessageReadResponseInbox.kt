/*
 * One inbox entry from the read reply, carrying its id and the hadread value.
 */
package com.valvalio.toffaha.mobileapp.model.message

import com.google.gson.annotations.SerializedName

data class MessageReadResponseInbox(
    @SerializedName("hadread")
    val hadread: Int = 0,
    @SerializedName("id")
    val id: String = ""
)
