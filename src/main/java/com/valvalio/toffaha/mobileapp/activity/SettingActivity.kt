/*
 * Hosts SettingFragment in the shared fragment-container layout: init reports the screen view to
 * analytics, sets the settings title, wires the close button and places the fragment in
 * frameLayout.
 */
package com.valvalio.toffaha.mobileapp.activity

import android.os.Bundle
import android.widget.ImageView
import com.valvalio.toffaha.mobileapp.BaseActivity
import com.valvalio.toffaha.mobileapp.R
import com.valvalio.toffaha.mobileapp.app.ToffahaApplication
import com.valvalio.toffaha.mobileapp.custom.TextViewPlus
import com.valvalio.toffaha.mobileapp.fragment.SettingFragment
import com.valvalio.toffaha.mobileapp.googleanalytics.TrackerName

class SettingActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fragment_view)
        init()
    }

    private fun init() {
        ToffahaApplication.mInstance!!
            .setTrackScreenView(this, TrackerName.TrackerScreenView.settingFragment)
        findViewById<TextViewPlus>(R.id.tvScreenTitle).text = getString(R.string.action_settings)
        // Closing hides the keyboard before finishing, so it does not stay up over the previous
        // screen.
        findViewById<ImageView>(R.id.imgClose).setOnClickListener {
            hideKeyBoard()
            setActivityFinished()
        }
        // replace swaps out whatever fragment frameLayout already holds; the tag is the fragment's
        // simple class name.
        supportFragmentManager.beginTransaction()
            .replace(R.id.frameLayout, SettingFragment(), SettingFragment().javaClass.simpleName)
            .commit()
    }
}
