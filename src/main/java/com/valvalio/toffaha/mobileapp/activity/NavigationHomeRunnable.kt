/*
 * Sets the bottom navigation's selected item to home, which runs the home branch of
 * NavigationItemListener again.
 */
package com.valvalio.toffaha.mobileapp.activity

import com.valvalio.toffaha.mobileapp.R
import com.google.android.material.bottomnavigation.BottomNavigationView

class NavigationHomeRunnable(
    private val listener: NavigationItemListener
) : Runnable {

    override fun run() {
        listener.activity.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId =
            R.id.navigation_home
    }
}
