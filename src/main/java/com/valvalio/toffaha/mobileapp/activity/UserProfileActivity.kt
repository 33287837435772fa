/*
 * Shows the profile screen: it reports a screen view under the cardActivity tracker name, sets the
 * title, wires the close button and puts a UserProfileFragment into frameLayout.
 */
package com.valvalio.toffaha.mobileapp.activity

import android.os.Bundle
import android.widget.ImageView
import com.valvalio.toffaha.mobileapp.BaseActivity
import com.valvalio.toffaha.mobileapp.R
import com.valvalio.toffaha.mobileapp.app.ToffahaApplication
import com.valvalio.toffaha.mobileapp.custom.TextViewPlus
import com.valvalio.toffaha.mobileapp.fragment.UserProfileFragment
import com.valvalio.toffaha.mobileapp.googleanalytics.TrackerName

class UserProfileActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fragment_view)
        init()
    }

    private fun init() {
        // mInstance!! throws if the application singleton has not been set.
        ToffahaApplication.mInstance!!.setTrackScreenView(
            this,
            TrackerName.TrackerScreenView.cardActivity
        )

        findViewById<TextViewPlus>(R.id.tvScreenTitle).text = getString(R.string.my_profile)

        findViewById<ImageView>(R.id.imgClose).setOnClickListener {
            BaseActivity.hideKeyBoard()
            BaseActivity.setActivityFinished()
        }
        // Runs on every onCreate, recreation included; the tag "UserProfileFragment" comes from a
        // second instance made only for its class name.
        supportFragmentManager.beginTransaction()
            .replace(
                R.id.frameLayout, UserProfileFragment(),
                UserProfileFragment().javaClass.simpleName
            )
            .commit()
    }

}
