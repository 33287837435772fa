/*
 * Combines the saved-address fields with the area fields id, areaname and areanameAr in one
 * record; without @SerializedName, Gson would match the property names exactly as written.
 */
package com.valvalio.toffaha.mobileapp.model.governorateModel

data class SearchAreaModel (
        var minimumOrder: String = "" ,
        var addressAr: String = "" ,
        var address: String = "" ,
        var customerAddressId: String = "" ,
        var deliveryCharges: String = "" ,
        var governoratesId: String = "" ,
        var areaId: String = "",
        var id: String? = null,
        var areaname: String? = null,
        var areanameAr: String? = null)
