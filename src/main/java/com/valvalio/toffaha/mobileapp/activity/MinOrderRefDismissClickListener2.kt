/*
 * Reads the dialog from the shared reference on each click, so a dialog assigned to it later is
 * dismissed.
 */
package com.valvalio.toffaha.mobileapp.activity

import android.app.Dialog
import android.view.View

import kotlin.jvm.internal.Ref

internal class MinOrderRefDismissClickListener2(private val ref: Ref.ObjectRef<Dialog>) : View.OnClickListener {

    override fun onClick(view: View?) {
        ref.element.dismiss()
    }
}
