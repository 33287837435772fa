/*
 * One page of notifications; the page counters arrive as strings, and inbox is nullable, so
 * callers must handle null.
 */
package com.valvalio.toffaha.mobileapp.model.notification

import com.google.gson.annotations.SerializedName

data class NotificationResponseData(
    @SerializedName("total_pages")
    val totalPages: String="",
    @SerializedName("inbox")
    val inbox: List<NotificationResponseInboxItem>?,
    @SerializedName("current_page")
    val currentPage: String=""
)
