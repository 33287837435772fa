/*
 * Runnable that sets the shared edit flag true, re-arming the slot popup click that
 * SlotPopupClickListener delays.
 */
package com.valvalio.toffaha.mobileapp.fragment

import kotlin.jvm.internal.Ref

internal class SlotEditRunnable(private val isEditClicked: Ref.BooleanRef) : Runnable {
    override fun run() {
        isEditClicked.element = true
    }
}
