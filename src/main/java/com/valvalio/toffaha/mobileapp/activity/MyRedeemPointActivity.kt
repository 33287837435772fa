/*
 * Shows the redeem screen by loading a RedeemTableFragment into the shared fragment host layout,
 * after recording a screen view and setting the title text. onCreate sets the layout before init
 * because init finds its views by id in it. The close button hides the keyboard and finishes
 * through BaseActivity helpers.
 */
package com.valvalio.toffaha.mobileapp.activity

import android.os.Bundle
import android.widget.ImageView
import com.valvalio.toffaha.mobileapp.BaseActivity
import com.valvalio.toffaha.mobileapp.R
import com.valvalio.toffaha.mobileapp.app.ToffahaApplication
import com.valvalio.toffaha.mobileapp.custom.TextViewPlus
import com.valvalio.toffaha.mobileapp.fragment.RedeemTableFragment
import com.valvalio.toffaha.mobileapp.googleanalytics.TrackerName

class MyRedeemPointActivity : BaseActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fragment_view)
        init()
    }

    private fun init()
    {
        ToffahaApplication.mInstance!!.setTrackScreenView(this,
                TrackerName.TrackerScreenView.myRedeemPointActivity)
        findViewById<TextViewPlus>(R.id.tvScreenTitle).setText(R.string.redeem_)

        findViewById<ImageView>(R.id.imgClose).setOnClickListener {
            BaseActivity.hideKeyBoard()
            setActivityFinished()
        }

        // replace removes any fragment already in frameLayout. The tag is the fragment's simple
        // class name, read from a second instance. The first instance is the one added.
        supportFragmentManager.beginTransaction().replace(R.id.frameLayout, RedeemTableFragment(), RedeemTableFragment().javaClass.simpleName).commit()
    }


}
