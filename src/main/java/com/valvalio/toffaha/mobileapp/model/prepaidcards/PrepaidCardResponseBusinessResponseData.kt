/*
 * Wraps the single JSON object under the key "Businessrule", spelled with that exact
 * capitalization.
 */
package com.valvalio.toffaha.mobileapp.model.prepaidcards

import com.google.gson.annotations.SerializedName

data class PrepaidCardResponseBusinessResponseData(
    @SerializedName("Businessrule") val businessrule: PrepaidCardResponseBusinessrule,
)
