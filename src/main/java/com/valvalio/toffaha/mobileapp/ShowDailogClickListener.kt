/*
 * Closes the shared message dialog and clears its reference on click.
 */
package com.valvalio.toffaha.mobileapp

import android.view.View

object ShowDailogClickListener : View.OnClickListener {

    override fun onClick(v: View?) {
        BaseActivity.dialogMsg!!.dismiss()
        BaseActivity.dialogMsg = null
    }
}
