/*
 * Holds a single image string under the JSON key "image".
 */
package com.valvalio.toffaha.mobileapp.model.feedback

import com.google.gson.annotations.SerializedName

data class FeedbackRequestImageModel(
    @SerializedName("image")
    var image: String = ""
)
