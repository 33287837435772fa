/*
 * Opens the terms and conditions as a full screen. onCreate sets the shared fragment layout, then
 * init sets the title, wires the close button and adds the fragment.
 */
package com.valvalio.toffaha.mobileapp.activity

import android.os.Bundle
import com.valvalio.toffaha.mobileapp.BaseActivity
import com.valvalio.toffaha.mobileapp.R
import com.valvalio.toffaha.mobileapp.fragment.TermsAndConditionsFragment
import kotlinx.android.synthetic.main.activity_fragment_view.*

class TermsAndConditionActivity: BaseActivity() {
    // The screen hosts TermsAndConditionsFragment in R.id.frameLayout, under a title bar with a
    // close button; the fragment tracks the screen view itself.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fragment_view)

        init()
    }

    private fun init() {
        tvScreenTitle.text = getString(R.string.terms_and_condition)

        // Closing hides the keyboard first, so it does not stay open over the screen underneath.
        imgClose.setOnClickListener {
            hideKeyBoard()
            setActivityFinished()
        }

        // replace rather than add keeps a single fragment in frameLayout. The tag is the
        // fragment's simple class name, read from a second instance that is created only for that.
        supportFragmentManager.beginTransaction()
            .replace(R.id.frameLayout, TermsAndConditionsFragment(), TermsAndConditionsFragment().javaClass.simpleName)
            .commit()
    }
}
