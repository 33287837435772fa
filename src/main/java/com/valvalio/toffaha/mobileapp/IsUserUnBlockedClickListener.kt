/*
 * Closes the shared unblock dialog on click, then logs the user out.
 */
package com.valvalio.toffaha.mobileapp

import android.view.View

object IsUserUnBlockedClickListener : View.OnClickListener {



    override fun onClick(v: View?) {
        BaseActivity.dialogUnBlock!!.dismiss()
        BaseActivity.logoutFromApp()

    }
}
