package com.valvalio.toffaha.mobileapp.model

/**
 * A country and its dialling code for the country-code picker, e.g. ("Kuwait", "965"); not the
 * IP-geolocation reply in model.countrycode.
 */
data class CountryCodeModel(var strCountryNames: String, var strCountryCode: String)
