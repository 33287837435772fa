/*
 * Hosts AddressSelectionFragment in the shared fragment-container layout under the address title
 * and logs a screen view when created; the close icon hides the keyboard before finishing.
 */
package com.valvalio.toffaha.mobileapp.activity

import android.os.Bundle
import com.valvalio.toffaha.mobileapp.BaseActivity
import com.valvalio.toffaha.mobileapp.R
import com.valvalio.toffaha.mobileapp.app.ToffahaApplication
import com.valvalio.toffaha.mobileapp.fragment.AddressSelectionFragment
import com.valvalio.toffaha.mobileapp.googleanalytics.TrackerName
import kotlinx.android.synthetic.main.activity_fragment_view.*

class AddressSelectionActivity: BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fragment_view)

        init()
    }

    private fun init() {
        // The !! means ToffahaApplication.mInstance must already be set when this activity is
        // created, or this line throws.
        ToffahaApplication.mInstance!!.setTrackScreenView(this, TrackerName.TrackerScreenView.myRedeemPointActivity)

        tvScreenTitle.setText(R.string.address)

        imgClose.setOnClickListener {
            hideKeyBoard()
            setActivityFinished()
        }

        // replace discards any fragment already in frameLayout, so only this one is shown.
        supportFragmentManager.beginTransaction()
            .replace(R.id.frameLayout, AddressSelectionFragment(), AddressSelectionFragment().javaClass.simpleName)
            .commit()
    }
}
