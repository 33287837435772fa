/*
 * Extends the common response with the governorate-and-area entries under "data" and a mutable
 * list of saved addresses; either stays null when its key is missing.
 */
package com.valvalio.toffaha.mobileapp.model.governorateModel

import com.valvalio.toffaha.mobileapp.model.CommonResponseModel
import com.google.gson.annotations.SerializedName

class  GovernorateModel (
    @SerializedName("data")
    var data: List<Datum>? = null ,
    @SerializedName("saved_addresses")
    var savedAddresses: MutableList<SavedAddressModel>? = null) : CommonResponseModel() {
}
