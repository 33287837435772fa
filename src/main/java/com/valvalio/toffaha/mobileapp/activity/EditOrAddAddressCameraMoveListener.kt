/*
 * Map camera-start listener that sets a shared Ref.BooleanRef to true only when the move comes
 * from a user gesture; the other reasons are only logged.
 */
package com.valvalio.toffaha.mobileapp.activity

import android.util.Log
import com.google.android.gms.maps.GoogleMap
import kotlin.jvm.internal.Ref

// google map functions
internal class EditOrAddAddressCameraMoveListener(private val isCameraMove: Ref.BooleanRef) : GoogleMap.OnCameraMoveStartedListener {
    override fun onCameraMoveStarted(i: Int) {
        when (i) {
            GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE -> {
                // Only ever set to true here and never reset in this class, so it stays true after
                // the first gesture.
                isCameraMove.element = true
                Log.d("camera", "The user gestured on the map.")
            }
            GoogleMap.OnCameraMoveStartedListener.REASON_API_ANIMATION -> Log.d("camera", "The user tapped something on the map.")
            GoogleMap.OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION -> Log.d("camera", "The app moved the camera.")
        }
    }

}
