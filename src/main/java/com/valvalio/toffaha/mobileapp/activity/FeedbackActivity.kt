/*
 * Hosts FeedbackFragment inside the generic fragment container layout, setting the feedback title
 * and a close button that hides the keyboard before finishing.
 */
package com.valvalio.toffaha.mobileapp.activity

import android.os.Bundle

import com.valvalio.toffaha.mobileapp.BaseActivity
import com.valvalio.toffaha.mobileapp.R
import com.valvalio.toffaha.mobileapp.app.ToffahaApplication
import com.valvalio.toffaha.mobileapp.fragment.FeedbackFragment
import com.valvalio.toffaha.mobileapp.googleanalytics.TrackerName

import kotlinx.android.synthetic.main.activity_fragment_view.*

class FeedbackActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fragment_view)
        init()
    }

    private fun init() {
        ToffahaApplication.mInstance!!.setTrackScreenView(this, TrackerName.TrackerScreenView.feedbackFragment)

        tvScreenTitle.text = getString(R.string.feedback)
        imgClose.setOnClickListener {
            BaseActivity.hideKeyBoard()
            setActivityFinished()
        }
        // The fragment is tagged with its simple class name; the second FeedbackFragment instance
        // here only supplies that name.
        supportFragmentManager.beginTransaction().replace(R.id.frameLayout, FeedbackFragment(), FeedbackFragment().javaClass.simpleName).commit()

    }
}
