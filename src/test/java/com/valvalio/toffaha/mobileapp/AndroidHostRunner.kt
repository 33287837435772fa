/*
 * Names the VM "Dalvik" from the companion's static initialiser, which runs once when this runner
 * class is first loaded, before any test it runs starts, and stays set for the rest of the JVM.
 */
package com.valvalio.toffaha.mobileapp

import org.robolectric.RobolectricTestRunner

/**
 * Robolectric with the VM reported as Android's ("Dalvik"), as on a device: libraries that pick their
 * Android behaviour by it then behave as they do there (Retrofit delivers callbacks on the main thread).
 */
class AndroidHostRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
    companion object {
        init {
            System.setProperty("java.vm.name", "Dalvik")
        }
    }
}
