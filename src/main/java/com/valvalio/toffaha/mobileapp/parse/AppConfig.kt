/*
 * Holds the Parse application id, client key, server URL and channel name as fixed strings.
 */
package com.valvalio.toffaha.mobileapp.parse

object AppConfig {

    val PARSE_APPLICATION_ID = "YOUR_PARSE_APPLICATION_ID"
    val PARSE_CLIENT_KEY = "YOUR_PARSE_CLIENT_KEY"
    val PARSE_SERVER_URL = "https://parse.buddy.com/parse"

    val PARSE_CHANNEL = "Toffaha"

}
