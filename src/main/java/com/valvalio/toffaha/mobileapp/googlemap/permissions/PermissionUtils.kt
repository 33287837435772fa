/*
 * Checks and requests location access for the map screens. The check looks at fine location alone,
 * while the request asks for fine and coarse together. A user who grants only approximate location
 * is therefore still reported as not granted and is asked again.
 */
package com.valvalio.toffaha.mobileapp.googlemap.permissions

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

object PermissionUtils {

    /**
     * Any request code serves: the screens that ask handle every permission result alike.
     */
    private const val LOCATION_PERMISSION_REQUEST_CODE = 101

    private val LOCATION_PERMISSIONS = arrayOf(
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION
    )

    /**
     * True while fine location is not granted, so the caller still has to ask for it.
     */
    fun shouldRequestLocationStoragePermission(context: Context): Boolean {
        return !isLocationPermissionGranted(context)
    }

    fun isLocationPermissionGranted(context: Context): Boolean {
        // Coarse location alone does not count as granted here.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED
    }

    /**
     * Shows the system prompt; the answer arrives in the activity's onRequestPermissionsResult.
     */
    fun requestLocationPermission(activity: Activity?) {
        // A null activity is skipped silently, so no prompt appears and no result callback
        // follows.
        if (activity != null) {
            ActivityCompat.requestPermissions(activity, LOCATION_PERMISSIONS, LOCATION_PERMISSION_REQUEST_CODE)
        }
    }
}
