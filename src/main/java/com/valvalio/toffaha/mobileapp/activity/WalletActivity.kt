/*
 * Shows the inbox screen: it reports a screen view under the notificationFragment tracker name,
 * sets the inbox title, wires the close button and puts a NotificationFragment into frameLayout.
 */
package com.valvalio.toffaha.mobileapp.activity

import android.os.Bundle
import android.widget.ImageView
import com.valvalio.toffaha.mobileapp.BaseActivity
import com.valvalio.toffaha.mobileapp.R
import com.valvalio.toffaha.mobileapp.app.ToffahaApplication
import com.valvalio.toffaha.mobileapp.custom.TextViewPlus
import com.valvalio.toffaha.mobileapp.fragment.NotificationFragment
import com.valvalio.toffaha.mobileapp.googleanalytics.TrackerName

class WalletActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fragment_view)
        init()
    }

    private fun init() {
        ToffahaApplication.mInstance!!.setTrackScreenView(
            this,
            TrackerName.TrackerScreenView.notificationFragment
        )

        findViewById<TextViewPlus>(R.id.tvScreenTitle).text = getString(R.string.inbox)

        // The close handler calls BaseActivity's static helpers instead of this activity's own
        // finish().
        findViewById<ImageView>(R.id.imgClose).setOnClickListener {
            BaseActivity.hideKeyBoard()
            BaseActivity.setActivityFinished()
        }
        // Runs on every onCreate, recreation included; the tag "NotificationFragment" comes from a
        // second instance made only for its class name.
        supportFragmentManager.beginTransaction()
            .replace(
                R.id.frameLayout, NotificationFragment(),
                NotificationFragment().javaClass.simpleName
            )
            .commit()
    }

}
