/*
 * Attached to a BottomNavigationView inside a CoordinatorLayout, the behavior moves the bar by the
 * same number of pixels as each nested scroll step. It keeps no state besides the bar's own
 * translationY.
 */
package com.valvalio.toffaha.mobileapp.custom

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.ViewCompat
import com.google.android.material.bottomnavigation.BottomNavigationView

/**
 * Slides the bottom bar out of sight while the content is scrolled down and back while it is
 * scrolled up, following the scroll distance.
 */
class CustomBottomNavigationBehavior(context: Context, attrs: AttributeSet? = null) :
    CoordinatorLayout.Behavior<BottomNavigationView>(context, attrs) {

    override fun onStartNestedScroll(
        coordinatorLayout: CoordinatorLayout,
        child: BottomNavigationView,
        directTargetChild: View,
        target: View,
        axes: Int,
        type: Int
    ): Boolean {
        // Only vertical scrolls are followed. Horizontal ones return false and never reach
        // onNestedPreScroll.
        return axes == ViewCompat.SCROLL_AXIS_VERTICAL
    }

    /**
     * consumed is left untouched, so the content still scrolls the full dy. For example, with a 56
     * px bar at translationY 50 and dy 20, the result is min(56, 70) = 56; dy -80 then gives
     * max(0, -24) = 0.
     */
    override fun onNestedPreScroll(
        coordinatorLayout: CoordinatorLayout,
        child: BottomNavigationView,
        target: View,
        dx: Int,
        dy: Int,
        consumed: IntArray,
        type: Int
    ) {
        // Between 0 (fully shown) and the bar's height (fully hidden).
        child.translationY = Math.max(0f, Math.min(child.height.toFloat(), child.translationY + dy))
    }
}
