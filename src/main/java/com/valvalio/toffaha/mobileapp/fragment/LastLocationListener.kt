/*
 * Completion listener for a last-location task that stores a successful, non-null result in
 * AppConstants.currentLocation.
 */
package com.valvalio.toffaha.mobileapp.fragment

import android.location.Location
import android.util.Log
import com.valvalio.toffaha.mobileapp.util.AppConstants
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

object LastLocationListener : OnCompleteListener<Location?> {
    override fun onComplete(task: Task<Location?>) {
        if (task.isSuccessful && task.result != null) {
            AppConstants.currentLocation = task.result
        } else {
            Log.w("TAG", "getLastLocation:exception", task.exception)
        }
    }
}
