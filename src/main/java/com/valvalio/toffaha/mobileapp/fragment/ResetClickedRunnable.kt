/*
 * Sets the promo listener's fragment isClicked flag back to true when run.
 */
package com.valvalio.toffaha.mobileapp.fragment

class ResetClickedRunnable(private val listener: PromoCodeClickListener) : Runnable {

  override fun run() {
    listener.fragment.isClicked = true
  }
}
