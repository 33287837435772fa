/*
 * Completion listener for a last-location request. A successful, non-null result is stored through
 * AppConstants.setCurrentLocation, while a failure or null location only logs a warning with the
 * task's exception.
 */
package com.valvalio.toffaha.mobileapp.util

import android.location.Location
import android.util.Log
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

object GetLastLocationListener: OnCompleteListener<Location?> {

    override fun onComplete(task: Task<Location?>) {
        if (task.isSuccessful && task.result != null) {
            AppConstants.setCurrentLocation(task.result)
        } else {
            Log.w("TAG", "getLastLocation:exception", task.exception)
        }
    }

}
