/*
 * Holds shared string constants: key strings, a dashboard value, and the SQLite database name,
 * version, table names and column names for addresses, governorates and areas.
 */
package com.valvalio.toffaha.mobileapp.util

object StaticStrings {




    val KEY_MESSAGE_ID = "messageId"
    val KEY_MESSAGE_ID_COMES_FROM = "comesFrom"

    val KEY_DISPLAY_FRAGMENT = "displayFragment"

    /**
     * Uses the same text as SharedPreferenceUtil.prepaid_card, and KEY_SELECTED_AREA_ID matches
     * SharedPreferenceUtil.SelectedAreaId.
     */
    val KEY_IS_PREPAID_VISIBLE = "prepaid_card"
    val KEY_IS_WALLET_VISIBLE = "wallet_card"
    val KEY_SELECTED_AREA_ID = "SelectedAreaId"
    val KEY_FORGOT_PASSWORD_MOBILE = "MobileNumber"

    val PROMOTION_STATUS="promotion"

    val VALUE_DASHBOARD = "dashboard"

    val dbName = "ToffahaV7.db"
    /**
     * dbVersion and the V7 suffix in dbName and the table names are separate values, so changing
     * one leaves the other unchanged.
     */
    val dbVersion = 10

    val addressTable = "AddressTblV7"
    val governorateTable = "GovernorateTableV7"
    val areaTable = "AreaTableV7"
    val savedAddressTable = "SavedAddressTableV7"


    /*Column for the SQLite Database*/

    val BLOCK = "block"
    /**
     * AREA_ID maps to a column named "area", not "area_id".
     */
    val STREET = "street"
    val FLOOR = "floor"
    val JUDDA = "judda"
    val COMMENTS = "comments"
    val ADDRESS_NAME = "address_name"
    val AREA_ID = "area"
    val OFFICE = "office"
    val HOUSE_TYPE = "house_type"
    val BUILDING = "building"
    val LONGITUTE = "longitude"
    val LATITUDE = "latitude"
    val IS_LAT_LONG = "is_lat_long"
    val ID = "id"

}
