/*
 * Rotates a view about its vertical axis from flat to edge-on (0 to 90 degrees) over 1.5 seconds,
 * keeping the final frame. The pivot edge and turn direction follow the language flag read at
 * construction, and initialize must run before applyTransformation because it creates the camera.
 */
package com.valvalio.toffaha.mobileapp.util

import android.graphics.Camera
import android.graphics.Matrix
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.Animation
import android.view.animation.Transformation

class FlipAnimation(private val fromView: View) : Animation() {

    private var camera: Camera? = null
    private var forward: Boolean = false
    private var centerX: Float = 0.toFloat()
    private var centerY: Float = 0.toFloat()

    init {
        val isAr = AppConstants.isEnglishLang
        forward = !isAr

        // This animation is 1.5 seconds long
        duration = 1500
        fillAfter = true
        interpolator = AccelerateDecelerateInterpolator()
    }

    override fun initialize(width: Int, height: Int, parentWidth: Int, parentHeight: Int) {
        super.initialize(width, height, parentWidth, parentHeight)
        // Forward pivots on the right edge, otherwise the left; a height of 101 gives centerY 50
        // by integer division.
        centerX = if (forward) width.toFloat() else 0f
        centerY = (height / 2).toFloat()
        camera = Camera()
    }

    override fun applyTransformation(interpolatedTime: Float, transformation: Transformation) {
        // Angle around the y-axis of the rotation at the given time.
        // calculated both in radians and degrees.
        val radians = Math.PI * interpolatedTime.toDouble()
        // Pi cancels out, so degrees equals 90 times interpolatedTime: 0.5 gives 45.
        var degrees = 90.0 * radians / Math.PI
        degrees = if (forward) -degrees else degrees

        val matrix = transformation.matrix
        camera!!.save()
        camera!!.rotateY(degrees.toFloat())
        camera!!.getMatrix(matrix)
        camera!!.restore()
        // Shifting the pivot to the origin and back makes the camera rotation turn about the
        // chosen edge instead of the top-left corner.
        matrix.preTranslate(-centerX, -centerY)
        matrix.postTranslate(centerX, centerY)

    }

}
