/*
 * Wraps one Gson-read wallet history entry under the "WalletSummery" key, left null when that key
 * is absent.
 */
package com.valvalio.toffaha.mobileapp.model.wallet_history_model

import com.google.gson.annotations.SerializedName

class DataItem{

	@SerializedName("WalletSummery")
	var walletSummery : WalletSummery? = null

	override fun toString(): String {
		return "DataItem{" +
				"walletSummery = '" + walletSummery + '\''.toString() +
				"}"
	}
}
