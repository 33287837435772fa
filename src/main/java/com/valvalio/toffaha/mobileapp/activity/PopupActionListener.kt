/*
 * Handles the update popup's action button by dismissing it, opening the reply's link with an
 * ACTION_VIEW intent, then marking the dashboard RESULT_OK and finishing it. If starting the
 * intent throws, the exception is printed and the dashboard stays open.
 */
package com.valvalio.toffaha.mobileapp.activity

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.view.View

import com.valvalio.toffaha.mobileapp.model.checkversion.CheckVersionResponseData

class PopupActionListener(
    private val callback: CheckVersionCallback,
    private val dialog: Dialog,
    private val cartData: CheckVersionResponseData
) : View.OnClickListener {

    override fun onClick(v: View?) {
        dialog.dismiss()
        try {
            callback.activity.startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(cartData.link)
                )
            )
            callback.activity.setResult(Activity.RESULT_OK)
            callback.activity.finish()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
