/*
 * Sets a BottomNavigationView so every item looks and behaves the same whatever the item count. It
 * holds no state and can be applied to any bar after inflation.
 */
package com.valvalio.toffaha.mobileapp.custom

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.navigation.NavigationBarView

object BottomNavigationViewHelper {

    /**
     * Keeps every tab's label visible and the items fixed in place, instead of the shifting mode
     * the bar uses by default with more than three items.
     */
    fun disableShiftMode(view: BottomNavigationView) {
        view.labelVisibilityMode = NavigationBarView.LABEL_VISIBILITY_LABELED
        view.isItemHorizontalTranslationEnabled = false
    }
}
