/*
 * Groups the login response: customer, business rule and an address list that may be null.
 */
package com.valvalio.toffaha.mobileapp.model.login

import com.google.gson.annotations.SerializedName

data class LoginData(

    @SerializedName("Customer")
    val customer: Customer,
    @SerializedName("businessrule")
    val businessrule: Businessrule,
    @SerializedName("CustomerAddress")
    val customerAddressList: List<CustomerAddress>? = null
)
