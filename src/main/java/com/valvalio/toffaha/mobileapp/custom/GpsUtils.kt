/*
 * turnGPSOn reports through onGpsListener, either at once or later from a Play services task
 * callback. When the system dialog is shown, the listener is not called at all, and the caller
 * must read the outcome in onActivityResult. context must be an Activity for the dialog to appear.
 */
package com.valvalio.toffaha.mobileapp.custom

import android.app.Activity
import android.content.Context
import android.content.IntentSender
import android.location.LocationManager
import android.util.Log
import com.valvalio.toffaha.mobileapp.util.AppConstants
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest

/**
 * Makes sure GPS is on before the location is read: reports true at once when it already is,
 * otherwise asks Play services for the location settings and, when they can be fixed, shows the
 * system dialog to turn GPS on (its answer comes back to the activity with GPS_REQUEST).
 */
class GpsUtils(private val context: Context) {

    interface onGpsListener {
        fun gpsStatus(isGPSEnable: Boolean)
    }

    /**
     * The listener may be null; then the only effect left is the dialog.
     */
    fun turnGPSOn(onGpsListener: onGpsListener?) {
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            onGpsListener?.gpsStatus(true)
            return
        }
        // High accuracy is requested so that the settings check needs GPS and is not satisfied by
        // network location alone.
        val locationRequest = LocationRequest.create().setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
        val settingsRequest = LocationSettingsRequest.Builder()
            .addLocationRequest(locationRequest)
            .setAlwaysShow(true)
            .build()
        LocationServices.getSettingsClient(context)
            .checkLocationSettings(settingsRequest)
            .addOnSuccessListener { onGpsListener?.gpsStatus(true) }
            .addOnFailureListener { e ->
                // Only an activity can show the dialog; otherwise GPS simply stays off.
                if (e is ResolvableApiException && context is Activity) {
                    try {
                        // The dialog's answer arrives in the activity's onActivityResult under
                        // GPS_REQUEST; no listener call is made on this path.
                        e.startResolutionForResult(context, AppConstants.GPS_REQUEST)
                    } catch (sendEx: IntentSender.SendIntentException) {
                        // If the dialog cannot be launched, only a log line is written and the
                        // listener is never called.
                        Log.i("GpsUtils", "PendingIntent unable to execute request.")
                    }
                } else {
                    // Reached for errors the dialog cannot fix, or when context is not an
                    // Activity.
                    onGpsListener?.gpsStatus(false)
                }
            }
    }
}
