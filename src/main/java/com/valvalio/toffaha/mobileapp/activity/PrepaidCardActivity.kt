/*
 * Shows the prepaid card screen by hosting a CardFragment inside this activity's frameLayout
 * container. onCreate sets the shared fragment layout, then init records the screen view, sets the
 * title, wires the close button and places the fragment.
 */
package com.valvalio.toffaha.mobileapp.activity

import android.os.Bundle
import android.widget.ImageView
import com.valvalio.toffaha.mobileapp.BaseActivity
import com.valvalio.toffaha.mobileapp.R
import com.valvalio.toffaha.mobileapp.app.ToffahaApplication
import com.valvalio.toffaha.mobileapp.custom.TextViewPlus
import com.valvalio.toffaha.mobileapp.fragment.CardFragment
import com.valvalio.toffaha.mobileapp.googleanalytics.TrackerName

class PrepaidCardActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fragment_view)
        init()
    }

    private fun init() {

        // The !! throws a NullPointerException if the application instance has not been set yet,
        // so this needs the application object to exist before any activity opens.
        ToffahaApplication.mInstance!!.setTrackScreenView(this, TrackerName.TrackerScreenView.cardActivity)

        findViewById<TextViewPlus>(R.id.tvScreenTitle).setText(getString(R.string.prepaid_card))
        findViewById<ImageView>(R.id.imgClose).setOnClickListener {
            hideKeyBoard()
            setActivityFinished()

        }
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        // replace removes whatever fragment already sits in frameLayout before adding a new one,
        // so when onCreate runs again only one CardFragment remains; the class simple name is used
        // as its tag.
        fragmentTransaction.replace(R.id.frameLayout, CardFragment(),CardFragment::class.java.simpleName).commit()

    }

}
