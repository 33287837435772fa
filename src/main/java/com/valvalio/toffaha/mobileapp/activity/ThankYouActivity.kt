/*
 * init runs once, from onCreate. It tracks the screen, blanks the title and swaps in the success
 * image. It then hides the payment rows and the reason, sets the message if one was passed, and
 * turns the checkout button into a way home.
 */
package com.valvalio.toffaha.mobileapp.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.valvalio.toffaha.mobileapp.BaseActivity
import com.valvalio.toffaha.mobileapp.R
import com.valvalio.toffaha.mobileapp.app.ToffahaApplication
import com.valvalio.toffaha.mobileapp.custom.TextViewPlus
import com.valvalio.toffaha.mobileapp.googleanalytics.TrackerName

/**
 * Shown after a cash or wallet order: the server's message, passed by the checkout screens under
 * "msg" in the language of the app, and a button back to the dashboard. It reuses the payment
 * result layout, whose payment detail fields have nothing to show here.
 */
class ThankYouActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_error)

        init()
    }

    private fun init() {
        // The screen view is recorded before any view is touched, through the application
        // instance, which is asserted non-null.
        ToffahaApplication.mInstance!!.setTrackScreenView(this, TrackerName.TrackerScreenView.thankYouActivity)

        findViewById<TextViewPlus>(R.id.tvScreenTitle).text = ""
        findViewById<ImageView>(R.id.imgAlert).setImageResource(R.drawable.transaction_success)
        // Each payment value goes with its whole row, the label beside it too.
        for (id in intArrayOf(R.id.txtAmount, R.id.txtDate, R.id.txtPaymentId,
                R.id.txtReferenceId, R.id.txtResult, R.id.txtTrackId)) {
            (findViewById<View>(id).parent as View).visibility = View.GONE
        }
        // Only txtReason itself is hidden, not its parent, so other views that share its parent
        // stay visible.
        findViewById<View>(R.id.txtReason).visibility = View.GONE

        // Without the extra the layout's own text stays.
        val msg = intent.extras?.getString("msg")
        if (msg != null) {
            findViewById<TextViewPlus>(R.id.txtMessage).text = msg
        }

        // The layout's back-to-checkout button is reused here and relabelled as back to home.
        val btnBackToHome = findViewById<TextViewPlus>(R.id.btnBackToCheckOut)
        btnBackToHome.text = getString(R.string.back_to_home)
        btnBackToHome.setOnClickListener {
            // An empty Bundle is passed, so the dashboard starts with no extras from this screen.
            callActivity(DashboardActivity::class.java, Bundle())
            // The order screens stay behind this one; clearing the task keeps back from returning
            // to them.
            BaseActivity.setActivityfinishAffinity()
        }
        // The close icon runs the button's own click handler, so both ways out leave the order
        // flow identically.
        findViewById<ImageView>(R.id.imgClose).setOnClickListener { btnBackToHome.performClick() }
    }
}
