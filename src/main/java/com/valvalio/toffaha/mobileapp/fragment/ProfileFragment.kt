/*
 * Builds the profile tab from fragment_profile, where three rows lead to the user profile, orders
 * and loyalty points screens. The loyalty row shows only when the cached business rule's
 * isLoyaltyShow flag is "1". Each row checks login when tapped: logged-in users get the matching
 * activity through BaseActivity.callActivity, and everyone else triggers callScreen, which posts
 * AppConstants.PROFILETAB on the default EventBus.
 */
package com.valvalio.toffaha.mobileapp.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import com.valvalio.toffaha.mobileapp.BaseActivity
import com.valvalio.toffaha.mobileapp.R
import com.valvalio.toffaha.mobileapp.activity.MyLoyaltyPointActivity
import com.valvalio.toffaha.mobileapp.activity.MyOrdersActivity
import com.valvalio.toffaha.mobileapp.activity.UserProfileActivity
import com.valvalio.toffaha.mobileapp.model.login.Businessrule
import com.valvalio.toffaha.mobileapp.util.AppConstants
import com.valvalio.toffaha.mobileapp.util.SharedPreferenceUtil

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ProfileFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_profile, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        try {
            val businessrule = SharedPreferenceUtil.getCustomObject(activity!!,
                    SharedPreferenceUtil.business_rule, Businessrule()) as Businessrule
            // Hiding the row first means only an exact "1" reveals it. Values such as "0", "true"
            // or null leave it gone.
            requireView().findViewById<LinearLayout>(R.id.linLoyaltyPoint).visibility = View.GONE
            if (businessrule != null && businessrule.isLoyaltyShow == "1") {
                requireView().findViewById<LinearLayout>(R.id.linLoyaltyPoint).visibility = View.VISIBLE
            }
        } catch (exception: Exception) {
            exception.printStackTrace()
        }


        // Login is checked on each tap rather than once at setup, so a login made after the view
        // was built still counts.
        requireView().findViewById<LinearLayout>(R.id.linMyProfile).setOnClickListener {
            if (BaseActivity.isLogined()) {
                BaseActivity.callActivity(UserProfileActivity::class.java, Bundle())
            } else {
                callScreen()
            }
        }

        requireView().findViewById<LinearLayout>(R.id.linMyOrder).setOnClickListener {
            if (BaseActivity.isLogined()) {
                BaseActivity.callActivity(MyOrdersActivity::class.java, Bundle())
            } else {
                callScreen()
            }
        }

        requireView().findViewById<LinearLayout>(R.id.linLoyaltyPoint).setOnClickListener {
            if (BaseActivity.isLogined()) {
                BaseActivity.callActivity(MyLoyaltyPointActivity::class.java, Bundle())
            } else {
                callScreen()
            }
        }

    }

    /**
     * Guest taps from all three rows end here. They post a String constant rather than opening any
     * activity.
     */
    fun callScreen() {
        EventBus.getDefault().post(AppConstants.PROFILETAB)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(liveFeed: String) {

    }
}
