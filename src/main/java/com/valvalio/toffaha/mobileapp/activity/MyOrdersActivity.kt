/*
 * Uses the same fragment host shell, showing TrackOrderFragment under the "my orders" title; the
 * close icon hides the keyboard before finishing the screen.
 */
package com.valvalio.toffaha.mobileapp.activity

import android.os.Bundle
import android.widget.ImageView
import com.valvalio.toffaha.mobileapp.BaseActivity
import com.valvalio.toffaha.mobileapp.R
import com.valvalio.toffaha.mobileapp.app.ToffahaApplication
import com.valvalio.toffaha.mobileapp.custom.TextViewPlus
import com.valvalio.toffaha.mobileapp.fragment.TrackOrderFragment
import com.valvalio.toffaha.mobileapp.googleanalytics.TrackerName

class MyOrdersActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fragment_view)
        init()
    }

    private fun init() {
        ToffahaApplication.mInstance!!.setTrackScreenView(this, TrackerName.TrackerScreenView.cardActivity)
        findViewById<TextViewPlus>(R.id.tvScreenTitle).text = getString(R.string.my_orders)
        findViewById<ImageView>(R.id.imgClose).setOnClickListener {
            hideKeyBoard()
            setActivityFinished()
        }
        // The tag is the fragment's simple class name. Each onCreate, including after recreation,
        // replaces whatever frameLayout currently holds with a new instance.
        supportFragmentManager.beginTransaction().replace(R.id.frameLayout, TrackOrderFragment(), TrackOrderFragment().javaClass.simpleName).commit()
    }
}
