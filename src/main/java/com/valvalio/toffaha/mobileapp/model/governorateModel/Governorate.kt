/*
 * Each of id, name and nameAr maps to the JSON key named in its @SerializedName and stays null
 * when that key is absent. @Expose matters only to a Gson built with
 * excludeFieldsWithoutExposeAnnotation.
 */
package com.valvalio.toffaha.mobileapp.model.governorateModel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Gson model of one governorate, also the row GovernorateTable stores and reads back, which is why
 * the fields are mutable.
 */
class Governorate {
        @SerializedName("id")
        @Expose
        var id: String? = null
        @SerializedName("name")
        @Expose
        var name: String? = null
        @SerializedName("name_ar")
        @Expose
        var nameAr: String? = null

}
