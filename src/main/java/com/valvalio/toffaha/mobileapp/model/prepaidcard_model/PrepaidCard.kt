/*
 * Mutable Gson model of a prepaid card; every field, amounts and dates included, is a nullable
 * String that stays null when its key is missing.
 */
package com.valvalio.toffaha.mobileapp.model.prepaidcard_model

import com.google.gson.annotations.SerializedName

class PrepaidCard {

    @SerializedName("title_ar")
    var titleAr: String? = null

    /**
     * Amounts are kept as text, so callers must parse them and handle null or non-numeric values.
     */
    @SerializedName("credit_amount")
    var creditAmount: String? = null

    @SerializedName("base_amount")
    var baseAmount: String? = null

    @SerializedName("id")
    var id: String? = null

    /**
     * Dates are stored as the raw strings received, without parsing.
     */
    @SerializedName("created_date")
    var createdDate: String? = null

    @SerializedName("title")
    var title: String? = null

    @SerializedName("modified_date")
    var modifiedDate: String? = null

    @SerializedName("cat_image_en")
    var catImageEn: String? = null

    @SerializedName("status")
    var status: String? = null

    /**
     * Labels use the JSON key names, and null fields print as null.
     */
    override fun toString(): String {
        return "PrepaidCard{" +
                "title_ar = '" + titleAr + '\'' +
                ",credit_amount = '" + creditAmount + '\'' +
                ",base_amount = '" + baseAmount + '\'' +
                ",id = '" + id + '\'' +
                ",created_date = '" + createdDate + '\'' +
                ",title = '" + title + '\'' +
                ",modified_date = '" + modifiedDate + '\'' +
                ",cat_image_en = '" + catImageEn + '\'' +
                ",status = '" + status + '\'' +
                "}"
    }
}
