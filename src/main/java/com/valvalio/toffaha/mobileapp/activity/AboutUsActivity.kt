/*
 * Shows AboutUsFragment inside the shared fragment-container layout under the about-us title. It
 * records an analytics screen view on creation, and the close icon hides the keyboard and finishes
 * the activity.
 */
package com.valvalio.toffaha.mobileapp.activity

import android.os.Bundle
import com.valvalio.toffaha.mobileapp.BaseActivity
import com.valvalio.toffaha.mobileapp.R
import com.valvalio.toffaha.mobileapp.app.ToffahaApplication
import com.valvalio.toffaha.mobileapp.fragment.AboutUsFragment
import com.valvalio.toffaha.mobileapp.googleanalytics.TrackerName
import kotlinx.android.synthetic.main.activity_fragment_view.*

class AboutUsActivity: BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fragment_view)

        // init must run after setContentView, because the synthetic tvScreenTitle and imgClose
        // references resolve only from the inflated layout.
        init()
    }

    private fun init() {
        ToffahaApplication.mInstance!!.setTrackScreenView(this, TrackerName.TrackerScreenView.aboutUsFragment)

        tvScreenTitle.text = getString(R.string.about_us)

        imgClose.setOnClickListener {
            hideKeyBoard()
            setActivityFinished()
        }

        supportFragmentManager.beginTransaction()
            .replace(R.id.frameLayout, AboutUsFragment(), AboutUsFragment().javaClass.simpleName)
            .commit()
    }
}
