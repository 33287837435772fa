/*
 * Holds the about-us contact details and page content that Gson maps from JSON. Each value comes
 * in an Arabic and an English variant, along with map coordinates.
 */
package com.valvalio.toffaha.mobileapp.model.aboutus

import com.google.gson.annotations.SerializedName

/**
 * Every parameter defaults to an empty string, so Kotlin generates a no-argument constructor and
 * any key missing from the JSON stays empty. Latitude and longitude are kept as text, so callers
 * must parse them.
 */
data class AboutUsNewResponseData(

	@SerializedName("phone_ar")
    val phoneAr: String = "",

	@SerializedName("address_ar")
    val addressAr: String = "",

	@SerializedName("email_en")
    val emailEn: String = "",

	@SerializedName("content_ar")
    val contentAr: String = "",

	@SerializedName("latitude")
    val latitude: String = "",

	@SerializedName("phone_en")
    val phoneEn: String = "",

	@SerializedName("address_en")
    val addressEn: String = "",

	@SerializedName("email_ar")
    val emailAr: String = "",

	@SerializedName("content_en")
    val contentEn: String = "",

	@SerializedName("longitude")
    val longitude: String = "",

	@SerializedName("whatsapp_en")
    val whatsappEn: String = "",

	@SerializedName("whatsapp_ar")
    val whatsappAr: String = ""
)
