/*
 * Pairs a label with an image resource id, both defaulted.
 */
package com.valvalio.toffaha.mobileapp.model

data class MoreSettingModel(var name:String="",var imgResource:Int=0)
