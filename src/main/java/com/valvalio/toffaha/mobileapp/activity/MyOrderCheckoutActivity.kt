/*
 * Uses the same shell as the other fragment host screens, showing MyOrderFragment under the "my
 * orders" title; the close icon hides the keyboard before finishing.
 */
package com.valvalio.toffaha.mobileapp.activity

import android.os.Bundle
import android.widget.ImageView
import com.valvalio.toffaha.mobileapp.BaseActivity
import com.valvalio.toffaha.mobileapp.R
import com.valvalio.toffaha.mobileapp.app.ToffahaApplication
import com.valvalio.toffaha.mobileapp.custom.TextViewPlus
import com.valvalio.toffaha.mobileapp.fragment.MyOrderFragment
import com.valvalio.toffaha.mobileapp.googleanalytics.TrackerName

class MyOrderCheckoutActivity : BaseActivity() {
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
        // The fragment's simple class name is its tag. Each onCreate, including after recreation,
        // replaces whatever fragment frameLayout holds with a new instance.
        supportFragmentManager.beginTransaction().replace(R.id.frameLayout, MyOrderFragment(), MyOrderFragment().javaClass.simpleName).commit()
    }
}
