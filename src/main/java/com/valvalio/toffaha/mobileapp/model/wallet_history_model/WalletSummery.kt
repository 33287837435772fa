/*
 * Maps one wallet transaction record from JSON through Gson, keeping every value, amounts and ids
 * included, as a nullable string. The toString lists all twelve fields in declaration order.
 */
package com.valvalio.toffaha.mobileapp.model.wallet_history_model

import com.google.gson.annotations.SerializedName

class WalletSummery{

	@SerializedName("user_id")
	var userId : String? = null

	@SerializedName("remaining_balance")
	var remainingBalance : String? = null

	@SerializedName("created")
	var created : String? = null

	@SerializedName("description")
	var description : String? = null

	@SerializedName("account_flag")
	var accountFlag : String? = null

	@SerializedName("id")
	var id : String? = null

	@SerializedName("customer_id")
	var customerId : String? = null

	@SerializedName("wallet_amount")
	var walletAmount : String? = null

	/**
	 * "TransId" and "PaymentId" are capitalized, unlike the snake_case keys around them, and Gson
	 * matches keys case-sensitively.
	 */
	@SerializedName("TransId")
	var transId : String? = null

	@SerializedName("PaymentId")
	var paymentId : String? = null

	/**
	 * The annotation must match the server's key spelling exactly, even though the Kotlin property
	 * name differs from it.
	 */
	@SerializedName("base_ammount")
	var baseAmount : String? = null

	@SerializedName("method")
	var method : String? = null

	/**
	 * A null field prints as the text null, because string concatenation turns null into "null".
	 */
	override fun toString(): String {
		return "WalletSummery{" +
				"userId='" + userId + '\''.toString() +
				", remainingBalance='" + remainingBalance + '\''.toString() +
				", created='" + created + '\''.toString() +
				", description='" + description + '\''.toString() +
				", accountFlag='" + accountFlag + '\''.toString() +
				", id='" + id + '\''.toString() +
				", customerId='" + customerId + '\''.toString() +
				", walletAmount='" + walletAmount + '\''.toString() +
				", transId='" + transId + '\''.toString() +
				", paymentId='" + paymentId + '\''.toString() +
				", baseAmount='" + baseAmount + '\''.toString() +
				", method='" + method + '\''.toString() +
				"}"
	}
}
