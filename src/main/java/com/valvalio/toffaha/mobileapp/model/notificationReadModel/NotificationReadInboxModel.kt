/*
 * A read-state reply that holds only the message id and hadread, which is an Int here, not a
 * Boolean as in the inbox list models.
 */
package com.valvalio.toffaha.mobileapp.model.notificationReadModel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The message a read call answers with, under NotificationReadDataModel's "Inbox" key.
 */
class NotificationReadInboxModel {

    @SerializedName("id")
    @Expose
    var id: String? = null
    @SerializedName("hadread")
    @Expose
    var hadread: Int? = null

}
