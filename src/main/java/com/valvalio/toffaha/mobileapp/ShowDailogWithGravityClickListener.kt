/*
 * Closes the shared dialog with gravity and clears its reference on click.
 */
package com.valvalio.toffaha.mobileapp

import android.view.View

object ShowDailogWithGravityClickListener : View.OnClickListener {

    override fun onClick(v: View?) {
        BaseActivity.dialogMsgWithGravity!!.dismiss()
        BaseActivity.dialogMsgWithGravity = null
    }
}
