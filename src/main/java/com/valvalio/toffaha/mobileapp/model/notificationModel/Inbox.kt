/*
 * Wraps one inbox entry whose payload sits under the capitalized JSON key Inbox, parsed as Inbox_.
 */
package com.valvalio.toffaha.mobileapp.model.notificationModel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class Inbox : Serializable {

    @SerializedName("Inbox")
    @Expose
    var inbox: Inbox_? = null

    companion object {

        private const val serialVersionUID = 8796576112816944564L
    }

}
