/*
 * Holds top-level keys and settings for the address screen's geolocation and map: bundle and
 * option key strings, debounce and minimum-query values, two zoom levels, request codes and
 * unnamed-road prefixes. The private ones are visible only inside this file, while the rest are
 * shared across the module. Two mutable globals, bundle and isNeedToUpdate, are process-wide state
 * shared by every caller.
 */
package com.valvalio.toffaha.mobileapp.activity

import android.os.Bundle

// Geoloc Parameters Decolarations
const val ENABLE_GOOGLE_PLACES = "enable_google_places"
const val ENABLE_LOCATION_PERMISSION_REQUEST = "enable_location_permission_request"
private const val DEBOUNCE_TIME = 400
private const val MIN_CHARACTERS = 2
private const val OPTIONS_HIDE_STREET = "street"
private const val OPTIONS_HIDE_CITY = "city"
private const val OPTIONS_HIDE_ZIPCODE = "zipcode"
private const val LAST_LOCATION_QUERY = "last_location_query"
const val TIME_ZONE_DISPLAY_NAME = "time_zone_display_name"
private const val GEOLOC_API_KEY = "geoloc_api_key"
private const val LOCATION_KEY = "location_key"
const val UNNAMED_ROAD_VISIBILITY = "unnamed_road_visibility"
private const val DEFAULT_ZOOM = 18
private const val WIDER_ZOOM = 4

const val ADDRESS = "address"
const val BLOCK = "block"
const val STREET = "street"
const val CITY = "city"
const val ZIPCODE = "zipcode"
const val GOVT = "govt"
private const val CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000
/**
 * A single Bundle is created once for the whole process, so values put by one caller stay visible
 * to every later reader until they are removed.
 */
val bundle = Bundle()
/**
 * Starts true and is a public top-level var, so any code in the app can flip it and every reader
 * sees the change.
 */
var isNeedToUpdate = true


const val LATITUDE = "latitude"
const val LONGITUDE = "longitude"
private const val REQUEST_PLACE_PICKER = 6655
const val LOCATION_ADDRESS = "location_address"
const val POIS_LIST = "pois_list"
private const val UNNAMED_ROAD_WITH_COMMA = "Unnamed Road, "
private const val UNNAMED_ROAD_WITH_HYPHEN = "Unnamed Road - "
const val TRANSITION_BUNDLE = "transition_bundle"
