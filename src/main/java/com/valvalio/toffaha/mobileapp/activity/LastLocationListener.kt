/*
 * Singleton completion listener for a last-location request. A successful task with a non-null
 * location is stored through AppConstants.setCurrentLocation; otherwise the stored location stays
 * and a warning with the task's exception is logged.
 */
package com.valvalio.toffaha.mobileapp.activity

import android.location.Location
import android.util.Log

import com.valvalio.toffaha.mobileapp.util.AppConstants
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

object LastLocationListener : OnCompleteListener<Location> {

    override fun onComplete(task: Task<Location>) {
        if (task.isSuccessful && task.result != null) {
            val mLastLocation: Location? = task.result
            AppConstants.setCurrentLocation(mLastLocation)
        } else {
            Log.w("TAG", "getLastLocation:exception", task.exception)
        }
    }
}
