/*
 * Handles the Retrofit response for the user's details and fills the profile fragment's screen
 * with it. Both outcomes first hide the shimmer. A null body stops there. A blocked flag opens a
 * non-cancelable dialog whose only shown control logs out. Status "0" fills the form, stores the
 * business rule, replaces the local address table and renders its rows. Any other status shows an
 * alert. The callback shares state with the fragment by writing its isVerifiedMobile,
 * getCbSubscription and isCheckedSubs fields, and it needs the fragment's view to exist, since
 * requireView throws otherwise.
 */
package com.valvalio.toffaha.mobileapp.fragment

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.valvalio.toffaha.mobileapp.BaseActivity
import com.valvalio.toffaha.mobileapp.R
import com.valvalio.toffaha.mobileapp.custom.EditTextPlus
import com.valvalio.toffaha.mobileapp.custom.TextViewPlus
import com.valvalio.toffaha.mobileapp.database.AddressTable
import com.valvalio.toffaha.mobileapp.model.login.LoginResponse
import com.valvalio.toffaha.mobileapp.util.AppConstants
import com.valvalio.toffaha.mobileapp.util.SharedPreferenceUtil
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal class UserDetailsCallback(private val fragment: UserProfileFragment) :
    Callback<LoginResponse?> {
    /**
     * A transport failure only hides the shimmer, so the form keeps whatever it showed before and
     * no message appears.
     */
    override fun onFailure(call: Call<LoginResponse?>, t: Throwable) {
        fragment.dismissShrimmer()
    }

    override fun onResponse(
        call: Call<LoginResponse?>,
        response: Response<LoginResponse?>
    ) {
        fragment.dismissShrimmer()
        // Retrofit gives a null body for non-2xx replies, so those end here with only the shimmer
        // hidden.
        val registerResponse = response.body() ?: return
        try {
            val status = registerResponse.status
            val message = registerResponse.message
            val messageAr = registerResponse.messageAr
            val isBlocked = registerResponse.isBlocked
            // The blocked check runs before the status check, so a blocked account gets the dialog
            // even when status is "0".
            if (isBlocked.equals("2", ignoreCase = true)) {
                //blocked number dialog is displayed
                val dialog =
                    Dialog(BaseActivity.mActivity!!)
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                dialog.setContentView(R.layout.layout_dialog_alert)
                // Back press and outside touches cannot close the dialog, which leaves the block
                // text as the only way out.
                dialog.setCancelable(false)
                dialog.setCanceledOnTouchOutside(false)
                val window = dialog.window
                window!!.attributes.windowAnimations = R.style.AnimationOutIn
                window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                val lp = WindowManager.LayoutParams()

                // The copy starts from the window's current attributes so that only width and
                // height change: the dialog spans the screen width and wraps its content height.
                lp.copyFrom(dialog.window!!.attributes)
                lp.width = WindowManager.LayoutParams.MATCH_PARENT
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT
                dialog.window!!.setGravity(Gravity.CENTER)
                dialog.window!!.attributes = lp

                val tvAlertMessage =
                    dialog.findViewById(R.id.tvAlertMessage_AlertDialog) as TextView
                val tvBlock: TextView = dialog.findViewById(R.id.tvBlock) as TextView
                val llButtons: LinearLayout =
                    dialog.findViewById(R.id.linearLayout2) as LinearLayout

                // The regular button row is hidden and the block text shown, so the user sees one
                // action instead of the usual OK and cancel choices.
                llButtons.visibility = View.GONE
                tvBlock.visibility = View.VISIBLE

                if (AppConstants.isEnglishLang())
                    tvAlertMessage.text = message
                else
                    tvAlertMessage.text = messageAr
                // The dialog is dismissed before logout runs, so it does not stay attached to a
                // screen that the logout leaves.
                tvBlock.setOnClickListener {
                    dialog.dismiss()
                    fragment.logout()
                }
                dialog.show()
            } else {
                if (status.equals("0", ignoreCase = true)) {
                    // The business rule is saved only when present, so a reply without one keeps
                    // any value stored earlier.
                    val businessRule = registerResponse.data.businessrule
                    if (businessRule != null)
                        SharedPreferenceUtil.setCustomObject(
                            fragment.activity!!,
                            SharedPreferenceUtil.business_rule,
                            businessRule
                        )
                    val customer = registerResponse.data.customer
                    val userSubscription = customer.isSubscription
                    fragment.requireView().findViewById<EditTextPlus>(R.id.etUserFullName_FirstName)
                        .setText(
                            customer.fName
                        )
                    fragment.requireView().findViewById<EditTextPlus>(R.id.etUserFullName_LastName)
                        .setText(
                            customer.lName
                        )
                    fragment.requireView().findViewById<EditTextPlus>(R.id.etUserEmail_UserProfileFragment)
                        .setText(
                            customer.email
                        )
                    fragment.requireView().findViewById<EditTextPlus>(R.id.etUserContact_UserProfileFragment)
                        .setText(
                            customer.mobilePhone
                        )
                    // The mobile number is shown but cannot be edited here.
                    fragment.requireView().findViewById<EditTextPlus>(R.id.etUserContact_UserProfileFragment)
                        .setEnabled(false)
                    // Only the exact string "1" counts as verified; null, "0" or any other value
                    // sets the flag to false.
                    if (customer.mobileVerified != null && customer.mobileVerified.equals(
                            "1"
                        )
                    )
                        fragment.isVerifiedMobile = true
                    else
                        fragment.isVerifiedMobile = false
                    // The subscription value "1" stores "1" and shows the selected radio icon
                    // while isCheckedSubs becomes false; any other value stores "0", sets
                    // isCheckedSubs true and shows the unselected icon.
                    if (userSubscription.equals("1", ignoreCase = true)) {
                        fragment.getCbSubscription = "1"
                        fragment.isCheckedSubs = false
                        (fragment.requireView().findViewById<View>(R.id.img_IsSubScribe) as ImageView).setImageResource(
                            R.drawable.ic_radio_select
                        )
                    } else {
                        fragment.getCbSubscription = "0"
                        fragment.isCheckedSubs = true
                        (fragment.requireView().findViewById<View>(R.id.img_IsSubScribe) as ImageView).setImageResource(
                            R.drawable.ic_radio_unselect_white
                        )
                    }
                    fragment.setGender(registerResponse.data.customer.gender)
                    //user edit BirthDate( 0000-00-00 then hint set date of birth)
                    if (customer.dob.contains("0000")) {
                        // A date such as "0000-00-00" contains "0000", so the field is emptied and
                        // its hint shows; any other date goes to setDateOfBirth.
                        fragment.requireView().findViewById<TextViewPlus>(R.id.etUserDOB_UserProfileFragment)
                            .setText("")
                    } else
                        fragment.setDateOfBirth(customer.dob)
                    //getAddressList
                    try {
                        val customerAddressList = registerResponse.data.customerAddressList
                        // The address container is cleared before the size check, so a null or
                        // empty list leaves no old rows on screen.
                        fragment.requireView().findViewById<LinearLayout>(R.id.linAddInforMoreView)
                            .removeAllViews()
                        if (customerAddressList != null && customerAddressList.size > 0) {
                            fragment.requireView()
                                .findViewById<LinearLayout>(R.id.linAddInforMoreView).removeAllViews()
                            // The local table is emptied only when it holds rows, then every
                            // server address is inserted in list order, so the table mirrors the
                            // latest reply.
                            val addressTable = AddressTable(fragment.activity!!)
                            if (addressTable.selectData().size > 0) {
                                addressTable.deleteAll()
                            }
                            for (i in customerAddressList.indices) {
                                addressTable.insert(customerAddressList[i])
                            }
                            if (customerAddressList.size == 0) {
                                fragment.requireView().findViewById<TextViewPlus>(R.id.tvAddInforMore)
                                    .setText(
                                        fragment.getString(
                                            R.string.add_address
                                        )
                                    )
                            } else
                                fragment.requireView().findViewById<TextViewPlus>(R.id.tvAddInforMore)
                                    .setText(
                                        fragment.getString(
                                            R.string.add_more_plus
                                        )
                                    )

                            fragment.requireView().findViewById<TextViewPlus>(R.id.tvAddInforMore)
                                .setText(
                                    fragment.getString(
                                        R.string.add_new
                                    )
                                )
                            //Address render
                            val addrTable = AddressTable(BaseActivity.mActivity!!)
                            // Rows are read back from the table rather than taken from the reply,
                            // and setAddressMoreJSON is called once per row to add its view.
                            val addressList = addrTable.selectData()

                            if (addressList.size > 0) {
                                for (item in addressList) {
                                    fragment.setAddressMoreJSON(item)
                                }
                            }
                        }

                    } catch (e: Exception) {
                        // An address error is logged here, and the name, contact, subscription,
                        // gender and date values set above stay in place.
                        e.printStackTrace()
                    }
                } else {
                    // Any status other than "0" shows an alert with both language versions of the
                    // message and no follow-up action.
                    val txtOk = fragment.getString(R.string.ok)
                    val txtCancel = fragment.getString(R.string.ok)

                    fragment.showAlert(
                        message!!,
                        messageAr!!,
                        txtOk,
                        txtCancel,
                        AppConstants.ALERTDIALOG_ACTIONCHOICE_NOACTION
                    )
                }
            }
        } catch (e: Exception) {
            // Any other exception, including one from a null message in the alert branch or from
            // requireView on a detached fragment, is only logged and no error is shown.
            e.printStackTrace()
        }

    }
}
