/*
 * Gson fills these five nullable fields from the message JSON, and any key the reply leaves out
 * stays null. @Expose only matters to a Gson built to require it.
 */
package com.valvalio.toffaha.mobileapp.model.notificationModel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The message record wrapped by Inbox under its "Inbox" key. Serializable like Inbox, which holds
 * it.
 */
class Inbox_ : Serializable {

    @SerializedName("id")
    @Expose
    var id: String? = null
    @SerializedName("subject")
    @Expose
    var subject: String? = null
    @SerializedName("type")
    @Expose
    var type: String? = null
    @SerializedName("created")
    @Expose
    var created: String? = null
    /**
     * A nullable Boolean, so a missing hadread key gives null here, not false.
     */
    @SerializedName("hadread")
    @Expose
    var hadread: Boolean? = null

    companion object {

        private const val serialVersionUID = 1L
    }

}
