/*
 * Declares the request envelope sent to the server: a `request` string beside a `para` payload of
 * device credentials.
 */
package com.valvalio.toffaha.mobileapp.model.product

import com.google.gson.annotations.SerializedName

data class OfferProductRequest(@SerializedName("request")
                               val request: String = "",

                               @SerializedName("para")
                               val para: OfferProductRequestModel)
