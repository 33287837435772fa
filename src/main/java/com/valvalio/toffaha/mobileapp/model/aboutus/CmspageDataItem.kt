/*
 * Wraps one content page found under the capitalized JSON key Cmspage.
 */
package com.valvalio.toffaha.mobileapp.model.aboutus

import com.google.gson.annotations.SerializedName

data class CmspageDataItem(

	@SerializedName("Cmspage")
	val cmspage: Cmspage

)
