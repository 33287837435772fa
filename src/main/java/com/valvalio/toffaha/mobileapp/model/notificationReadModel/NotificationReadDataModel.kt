/*
 * Maps the JSON key Inbox to a NotificationReadInboxModel; it stays null if absent.
 */
package com.valvalio.toffaha.mobileapp.model.notificationReadModel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class NotificationReadDataModel {

    @SerializedName("Inbox")
    @Expose
    var inbox: NotificationReadInboxModel? = null

}
