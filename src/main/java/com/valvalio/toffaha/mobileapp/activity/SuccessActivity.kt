/*
 * Shows the result of a successful payment using the error layout, with the reason row hidden and
 * a success image. onCreate sets up the listeners, fills the labels from the launching intent's
 * extras, then schedules an automatic close; onStop cancels that close. Closing, whether tapped or
 * timed, clicks the back button, which opens DashboardActivity and calls
 * setActivityfinishAffinity.
 */
package com.valvalio.toffaha.mobileapp.activity

import android.os.Bundle
import android.os.Handler
import android.view.View
import com.valvalio.toffaha.mobileapp.BaseActivity
import com.valvalio.toffaha.mobileapp.R
import com.valvalio.toffaha.mobileapp.app.ToffahaApplication
import com.valvalio.toffaha.mobileapp.googleanalytics.TrackerName
import com.valvalio.toffaha.mobileapp.model.timeslot.TimeSlotOrderSlot
import com.valvalio.toffaha.mobileapp.util.AppConstants
import kotlinx.android.synthetic.main.activity_error.*

class SuccessActivity: BaseActivity() {

    // Both are set in onCreate; startHandler and stopHandler use `!!`, so they throw if called
    // before onCreate.
    var handler:Handler? = null
    var  runnable:Runnable? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_error)

        handler = Handler()
        // Closes the screen automatically once the delay has passed
        runnable = Runnable { imgClose.performClick() }
        init()
        getBundleData()
        // The reason text is still filled in getBundleData, but this row stays hidden on this
        // screen.
        txtReason.visibility = View.GONE
        imgAlert.setImageResource(R.drawable.transaction_success)
        // Posted only here; once onStop removes it nothing posts it again, so the screen then
        // waits for a tap.
        startHandler()
    }

    fun startHandler() {
        // Delay is 3000 ms, so the screen closes itself three seconds after creation.
        handler!!.postDelayed(runnable!!, 3000);
    }

    fun stopHandler() {
        handler!!.removeCallbacks(runnable!!);
    }

    override fun onStop() {
        super.onStop()
        stopHandler()
    }

    private fun init(){
        ToffahaApplication.mInstance!!.setTrackScreenView(this, TrackerName.TrackerScreenView.errorActivity)
        tvScreenTitle.text =""

        imgClose.setOnClickListener {
            BaseActivity.hideKeyBoard()
            // Delegating to the back button keeps tap and timer on the same navigation path.
            btnBackToCheckOut.performClick()
        }

        // Both stored time slots are reset, so the next order starts with no slot chosen.
        BaseActivity.selectedTimeSlotTemp = TimeSlotOrderSlot()
        AppConstants.selectedTimeSlot = TimeSlotOrderSlot()
        btnBackToCheckOut.setOnClickListener {
            callActivity(DashboardActivity::class.java, Bundle())
            BaseActivity.setActivityfinishAffinity()
        }

    }

    private fun getBundleData(){
        val extras: Bundle? = intent.extras
        // With no extras every label keeps its layout text; a missing key gives null, which
        // concatenates as "null" in the amount and reason lines.
        if (extras != null) {
            val dateTime = extras.getString("dateTime")
            val totalAmount = extras.getString("totalAmount")
            val result = extras.getString("result")
            val trackId = extras.getString("trackID")
            val paymentId = extras.getString("paymentId")
            val ref = extras.getString("ref")
            val status = extras.getString("status")

            txtAmount.text =   totalAmount + " " +getString(R.string.kd)
            txtDate.text = dateTime
            txtPaymentId.text = paymentId
            txtReason.text = getString(R.string.reason) + " "+ result
            txtReferenceId.text = ref
            txtResult.text = result
            txtTrackId.text = trackId
            txtMessage.text = if (AppConstants.isEnglishLang()) getString(R.string.transaction_has_been_done)

            else  getString(R.string.transaction_has_been_done)

            txtMessage.setTextColor(resources.getColor(R.color.navigation_green))

            btnBackToCheckOut.text = if (AppConstants.isEnglishLang()) getString(R.string.continue_shopping)
            else  getString(R.string.continue_shopping)


        }
    }
}
