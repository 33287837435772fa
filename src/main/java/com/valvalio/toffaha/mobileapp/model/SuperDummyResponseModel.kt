/*
 * Holds one integer type from a response, which stays 0 when the class is built without arguments.
 */
package com.valvalio.toffaha.mobileapp.model

data class SuperDummyResponseModel(
    var type:Int = 0
)
