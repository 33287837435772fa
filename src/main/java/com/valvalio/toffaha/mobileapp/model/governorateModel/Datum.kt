/*
 * Pairs one governorate with its list of areas, both read by Gson and left null when their keys
 * are absent.
 */
package com.valvalio.toffaha.mobileapp.model.governorateModel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Datum {

        @SerializedName("Governorate")
        @Expose
        var governorate: Governorate? = null
        @SerializedName("Area")
        @Expose
        var area: List<Area>? = null

}
