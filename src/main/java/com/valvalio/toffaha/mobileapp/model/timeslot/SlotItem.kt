/*
 * Wraps one "OrderSlot" JSON object so Gson can map each slot list entry.
 */
package com.valvalio.toffaha.mobileapp.model.timeslot

import com.google.gson.annotations.SerializedName

data class SlotItem(
	@SerializedName("OrderSlot")
	val orderSlot: TimeSlotOrderSlot
)
