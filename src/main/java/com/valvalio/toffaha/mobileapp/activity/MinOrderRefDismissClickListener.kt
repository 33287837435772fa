/*
 * Reads the dialog from the shared reference at click time, so the dialog the reference holds then
 * is dismissed.
 */
package com.valvalio.toffaha.mobileapp.activity

import android.app.Dialog
import android.view.View

import kotlin.jvm.internal.Ref

internal class MinOrderRefDismissClickListener(private val ref: Ref.ObjectRef<Dialog>) : View.OnClickListener {

    override fun onClick(view: View?) {
        ref.element.dismiss()
    }
}
