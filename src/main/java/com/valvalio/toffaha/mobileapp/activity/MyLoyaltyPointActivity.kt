/*
 * Hosts the loyalty points screen. After recording the screen view and setting the title, it
 * places a MyLoyaltyPointsFragment in the shared frame layout; the close icon hides the keyboard
 * and finishes.
 */
package com.valvalio.toffaha.mobileapp.activity

import android.os.Bundle
import android.widget.ImageView
import com.valvalio.toffaha.mobileapp.BaseActivity
import com.valvalio.toffaha.mobileapp.R
import com.valvalio.toffaha.mobileapp.app.ToffahaApplication
import com.valvalio.toffaha.mobileapp.custom.TextViewPlus
import com.valvalio.toffaha.mobileapp.fragment.MyLoyaltyPointsFragment
import com.valvalio.toffaha.mobileapp.googleanalytics.TrackerName

class MyLoyaltyPointActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fragment_view)
        init()
    }

    private fun init() {
        ToffahaApplication.mInstance!!.setTrackScreenView(this, TrackerName.TrackerScreenView.cardActivity)
        findViewById<TextViewPlus>(R.id.tvScreenTitle).text = getString(R.string.loyatly_program)
        findViewById<ImageView>(R.id.imgClose).setOnClickListener {
            hideKeyBoard()
            setActivityFinished()
        }
        // The fragment is tagged with its simple class name. Because the replace runs on every
        // onCreate, after recreation the restored fragment in frameLayout is swapped for a fresh
        // one.
        supportFragmentManager.beginTransaction().replace(R.id.frameLayout, MyLoyaltyPointsFragment(), MyLoyaltyPointsFragment().javaClass.simpleName).commit()
    }
}
