/*
 * Holds the Gson-mapped wallet balance as a Double defaulting to 0.0, plus a mobile-verification
 * string defaulting to empty.
 */
package com.valvalio.toffaha.mobileapp.model.wallet_amount_model

import com.google.gson.annotations.SerializedName

class Data{

	@SerializedName("wallet_amount")
	var walletAmount : Double =0.0

	@SerializedName("mobile_verified")
	var mobileVerified : String=""

	override fun toString(): String {
		return "Data{" +
				"wallet_amount = '" + walletAmount + '\''.toString() +
				"}"
	}
}
