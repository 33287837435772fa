/*
 * Holds one page of tracked orders, with the paging counters kept as strings.
 */
package com.valvalio.toffaha.mobileapp.model.trackorder

import com.google.gson.annotations.SerializedName

/**
 * order is nullable, so callers must handle a reply that has no order list.
 */
data class TrackOrderResponseData(
    @SerializedName("total_pages")
    var totalPages: String = "",

    @SerializedName("date_offset")
    var dateOffset: String = "",

    @SerializedName("current_page")
    var currentPage: String = "",

    @SerializedName("order")
    var order: List<TrackOrderItem>?
)
