/*
 * Wraps one PrepaidCard read from the capitalised JSON key PrepaidCard; the field stays null when
 * that key is absent.
 */
package com.valvalio.toffaha.mobileapp.model.prepaidcard_model

import com.google.gson.annotations.SerializedName

class DataItem {

    @SerializedName("PrepaidCard")
    var prepaidCard: PrepaidCard? = null

    override fun toString(): String {
        return "DataItem{" +
                "prepaidCard = '" + prepaidCard + '\'' +
                "}"
    }
}
