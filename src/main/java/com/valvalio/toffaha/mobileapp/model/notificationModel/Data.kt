/*
 * Holds one page of notification inbox entries parsed by Gson, with both page counters kept as
 * strings.
 */
package com.valvalio.toffaha.mobileapp.model.notificationModel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class Data : Serializable {


    @SerializedName("current_page")
    @Expose
    var currentPage: String? = null
    @SerializedName("total_pages")
    @Expose
    var totalPages: String? = null
    @SerializedName("inbox")
    @Expose
    var inbox: List<Inbox>? = null

    companion object {

        /**
         * A fixed serialVersionUID lets Java serialization read saved copies back after compatible
         * class changes.
         */
        private const val serialVersionUID = 6501756149746557768L
    }

}
