/*
 * Routes bottom-navigation taps on the dashboard to fragment changes, login prompts or the cart
 * screen, calling back into DashboardActivity for each action. The order tab reads shared flags in
 * AppConstants and BaseActivity. When ordering is stopped, it shows a message and schedules
 * NavigationHomeRunnable, which reselects the home tab and so enters this listener again.
 */
package com.valvalio.toffaha.mobileapp.activity

import android.os.Handler
import android.view.MenuItem
import android.view.View

import com.valvalio.toffaha.mobileapp.BaseActivity
import com.valvalio.toffaha.mobileapp.R
import com.valvalio.toffaha.mobileapp.custom.TextViewPlus
import com.valvalio.toffaha.mobileapp.model.timeslot.TimeSlotOrderSlot
import com.valvalio.toffaha.mobileapp.util.AppConstants
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.bottomnavigation.BottomNavigationView

class NavigationItemListener(val activity: DashboardActivity) : BottomNavigationView.OnNavigationItemSelectedListener {

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // The edit-cart label is hidden before every tab switch, including ids that match no
        // branch.
        activity.findViewById<TextViewPlus>(R.id.tvEditCart).setVisibility(View.GONE)
        when (item.itemId) {
            R.id.navigation_home -> {
                activity.getPreviusRecordForBusinessRule()
                activity.getBusinessRules(false)
                activity.hideActionbar()
                activity.changeFragment(AppConstants.FRAGMENT_CATEGORY)
                return true
            }
            R.id.navigation_inbox -> {
                if (BaseActivity.isLogined) {
                    activity.showActionbar()
                    activity.findViewById<AppBarLayout>(R.id.appbar).setExpanded(true)
                    activity.changeFragment(AppConstants.FRAGMENT_TRANSACTIONS)
                } else {
                    activity.openLoginActivity(R.id.navigation_inbox)
                }
                return true
            }
            R.id.navigation_order -> {
                // With express delivery chosen, any previously picked time slot is dropped and the
                // temporary slot is reset to an empty TimeSlotOrderSlot.
                if (AppConstants.isExpressDeliverySelect) {
                    AppConstants.selectedTimeSlot = null
                    BaseActivity.selectedTimeSlotTemp = TimeSlotOrderSlot()
                }
                activity.getBusinessRules(false)
                if (AppConstants.IS_CONTINUE) {
                    // Starts as an empty string, so with no business data loaded the dialog shows
                    // an empty message; msg!! throws only if the chosen stored message is null.
                    var msg: String? = ""
                    if (activity.businessData != null) {
                        msg = activity.businessData!!.stopOrderMsgAr
                        if (AppConstants.isEnglishLang) {
                            msg = activity.businessData!!.stopOrderMsgEn
                        }
                    }
                    activity.showDailog(msg!!)
                    // Switch back to the home tab shortly after the message is shown
                    Handler().postDelayed(NavigationHomeRunnable(this), 500)
                } else {
                    // When neither pickup nor delivery is available, the cart opens only for
                    // express delivery, which also records that the choice came from home.
                    // Otherwise nothing opens, but the tab still reports as selected.
                    if (BaseActivity.isPickUpOrDeliveryAvailable()) {
                        activity.callCartScreen()
                    } else {
                        if (AppConstants.isExpressDeliverySelect) {
                            AppConstants.expressDeliverySelectFromHome = true
                            activity.callCartScreen()
                        }
                    }
                }
                return true
            }
            R.id.navigation_profile -> {
                activity.showActionbar()
                activity.findViewById<AppBarLayout>(R.id.appbar).setExpanded(true)
                activity.changeFragment(AppConstants.FRAGMENT_USERPROFILE_FRAGMENT)
                return true
            }
            R.id.navigation_setting -> {
                activity.showActionbar()
                activity.changeFragment(AppConstants.FRAGMENT_SETTING)
                return true
            }
        }
        // Returning false for an unknown id leaves the current selection unchanged.
        return false
    }
}
