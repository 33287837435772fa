/*
 * Carries one content page parsed by Gson, with English and Arabic titles and descriptions; since
 * every field has a default, a key missing from the JSON leaves an empty string, not null.
 */
package com.valvalio.toffaha.mobileapp.model.aboutus

import com.google.gson.annotations.SerializedName

data class Cmspage(

	@field:SerializedName("title_ar")
	val titleAr: String = "",

	@field:SerializedName("description")
	val description: String = "",

	@field:SerializedName("id")
	val id: String = "",

	@field:SerializedName("created_date")
	val createdDate: String = "",

	@field:SerializedName("title")
	val title: String = "",

	@field:SerializedName("modified_date")
	val modifiedDate: String = "",

	@field:SerializedName("description_ar")
	val descriptionAr: String = "",

	@field:SerializedName("status")
	val status: String = ""
)
