package com.valvalio.toffaha.mobileapp.googlemap.tracker

/**
 * Events a LocationPickerTracker is told about. Nothing in the app registers a tracker or reports
 * an event, so no value is declared yet.
 */
enum class TrackEvents
