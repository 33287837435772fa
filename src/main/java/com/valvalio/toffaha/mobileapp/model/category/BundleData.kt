/*
 * Pairs one bundle record with its product links, read by Gson from the "Bundle" and
 * "BundleProduct" keys.
 */
package com.valvalio.toffaha.mobileapp.model.category

import com.google.gson.annotations.SerializedName

data class BundleData(

	@field:SerializedName("Bundle")
	var bundle: BundleObj,

	@field:SerializedName("BundleProduct")
	var bundleProduct: List<BundleProduct?>
)
