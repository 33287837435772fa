/*
 * Shows the result of a payment transaction. onCreate sets the layout and runs init, which
 * registers screen tracking, clears the title and wires the close and back buttons. It then runs
 * getBundleData, which fills the detail fields from intent extras. An exact status of "0" shows
 * the thank-you text with a back-to-home label, and any other status shows the denied text. Both
 * buttons only end the screen, whatever their label says.
 */
package com.valvalio.toffaha.mobileapp.activity

import android.os.Bundle
import android.text.TextUtils
import android.widget.ImageView
import com.valvalio.toffaha.mobileapp.BaseActivity
import com.valvalio.toffaha.mobileapp.R
import com.valvalio.toffaha.mobileapp.app.ToffahaApplication
import com.valvalio.toffaha.mobileapp.custom.TextViewPlus
import com.valvalio.toffaha.mobileapp.googleanalytics.TrackerName
import com.valvalio.toffaha.mobileapp.util.AppConstants

class ErrorActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_error)

        // Both steps look up views, so they must run after setContentView.
        init()
        getBundleData()
    }

    private fun init() {
        // The !! throws if the application instance has not been set yet.
        ToffahaApplication.mInstance!!.setTrackScreenView(this, TrackerName.TrackerScreenView.errorActivity)

        findViewById<TextViewPlus>(R.id.tvScreenTitle).text = ""
        findViewById<ImageView>(R.id.imgClose).setOnClickListener(ErrorActivityCloseClickListener)

        val btnBackToCheckOut = findViewById<TextViewPlus>(R.id.btnBackToCheckOut)
        btnBackToCheckOut.setOnClickListener(ErrorActivityBackToCheckoutClickListener)
    }

    private fun getBundleData() {
        val intent = intent
        val bundle = intent.extras

        // Without extras, every field keeps the text from its layout.
        if (bundle != null) {
            val dateTime = bundle.getString("dateTime")
            val totalAmount = bundle.getString("totalAmount")
            val result = bundle.getString("result")
            val trackID = bundle.getString("trackID")
            val paymentId = bundle.getString("paymentId")
            val ref = bundle.getString("ref")
            val status = bundle.getString("status")

            // A missing amount becomes the text "null" here, because Kotlin string concatenation
            // renders null that way; "12.500" becomes "12.500", a space, then the kd string.
            findViewById<TextViewPlus>(R.id.txtAmount).text = totalAmount + " " + getString(R.string.kd)
            findViewById<TextViewPlus>(R.id.txtDate).text = dateTime
            findViewById<TextViewPlus>(R.id.txtPaymentId).text = paymentId
            findViewById<TextViewPlus>(R.id.txtReason).text = getString(R.string.reason) + " " + result
            findViewById<TextViewPlus>(R.id.txtReferenceId).text = ref
            findViewById<TextViewPlus>(R.id.txtResult).text = result
            findViewById<TextViewPlus>(R.id.txtTrackId).text = trackID

            // Only the exact string "0" counts as success; a missing status is null and falls to
            // the denied branch.
            if (TextUtils.equals(status, "0")) {
                findViewById<TextViewPlus>(R.id.txtMessage).text = if (AppConstants.isEnglishLang()) getString(R.string.thank_you_message) else getString(R.string.thank_you_message)

                // Only the label changes here; the button's listener still just ends the screen.
                findViewById<TextViewPlus>(R.id.btnBackToCheckOut).text = getString(R.string.back_to_home)
            } else {
                findViewById<TextViewPlus>(R.id.txtMessage).text = if (AppConstants.isEnglishLang()) getString(R.string.transaction_denied) else getString(R.string.transaction_denied)

                findViewById<TextViewPlus>(R.id.btnBackToCheckOut).text = if (AppConstants.isEnglishLang()) getString(R.string.back_to_checkout) else getString(R.string.back_to_checkout)
            }
        }
    }
}
