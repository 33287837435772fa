/*
 * Single-method callback interface; implementers decide what onContinueClick does when called.
 */
package com.valvalio.toffaha.mobileapp.interfaces

interface OnDialogClickResponse {
    fun onContinueClick()
}
