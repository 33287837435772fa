/*
 * Pairs a request string with the checkout slot parameters held in para.
 */
package com.valvalio.toffaha.mobileapp.model.timeslot

data class CheckOutTimeSlotRequest(var request:String,var para:CheckOutTimeSlotData)
