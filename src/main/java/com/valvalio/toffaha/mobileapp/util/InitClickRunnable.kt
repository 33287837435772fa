/*
 * Runnable that sets clicked to true on the owner reached through the given Init4.
 */
package com.valvalio.toffaha.mobileapp.util

class InitClickRunnable(private val intermediate: Init4) : Runnable {

    override fun run() {
        intermediate.owner.clicked = true
    }
}
