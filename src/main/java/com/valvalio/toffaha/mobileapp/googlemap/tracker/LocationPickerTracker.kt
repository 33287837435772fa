/*
 * Callback interface through which implementers receive each TrackEvents value passed to
 * onEventTracked.
 */
package com.valvalio.toffaha.mobileapp.googlemap.tracker

interface LocationPickerTracker {
    fun onEventTracked(event: TrackEvents)
}
