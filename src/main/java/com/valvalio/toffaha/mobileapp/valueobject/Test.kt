/*
 * Models a JSON response for Gson, with text fields for message, message_ar, status and two
 * card-display settings plus a nested data object. Each field is mapped through its
 * @SerializedName key.
 */
package com.valvalio.toffaha.mobileapp.valueobject

import com.google.gson.annotations.SerializedName

data class Test (

	@SerializedName("message_ar") val messageAr : String = "",
	@SerializedName("data") val data : Data,
	@SerializedName("show_prepaid_card") val showPrepaidCard : String = "",
	@SerializedName("message") val message : String = "",
	@SerializedName("show_wallet_card") val showWalletCard : String = "",
	@SerializedName("status") val status : String = ""
)
