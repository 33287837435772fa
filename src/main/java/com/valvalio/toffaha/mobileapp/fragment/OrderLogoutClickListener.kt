/*
 * Binds a dialog to MyOrderFragment, so that one tap ends both the dialog and the session through
 * the fragment's logout.
 */
package com.valvalio.toffaha.mobileapp.fragment

import android.app.Dialog
import android.view.View

/**
 * Click handler for a dialog's logout button. It closes the dialog, then logs out.
 */
class OrderLogoutClickListener(private val fragment: MyOrderFragment, private val dialog: Dialog) :
  View.OnClickListener {
  override fun onClick(v: View?) {
    dialog.dismiss()
    fragment.logout()
  }
}
