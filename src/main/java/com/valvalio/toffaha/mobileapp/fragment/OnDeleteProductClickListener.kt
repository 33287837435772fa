/*
 * A tap on a MyOrderFragment row's delete control records the row's product on the fragment and
 * raises the confirmation alert. Nothing is removed here.
 */
package com.valvalio.toffaha.mobileapp.fragment

import android.view.View
import com.valvalio.toffaha.mobileapp.R
import com.valvalio.toffaha.mobileapp.model.cart.CartDetailsItem
import com.valvalio.toffaha.mobileapp.util.AppConstants

class OnDeleteProductClickListener(private val adapter: MyOrderFragment.ShoppingAdapter,
                                 private val product: CartDetailsItem) : View.OnClickListener {

  /**
   * A tap on another row before confirming replaces the stored product, so the alert acts on the
   * last product tapped.
   */
  override fun onClick(view: View?) {
      adapter.fragment.mCurrentProductForRemove = CartDetailsItem()

      // The product stays on the fragment while the delete alert is open. The alert itself only
      // receives the REMOVEPRODUCT action code.
      adapter.fragment.mCurrentProductForRemove = product

      // are_sure_remove is passed as both of the first two arguments, and yes as both of the next
      // two.
      adapter.fragment.showAlertForDelete(adapter.fragment.getString(R.string.are_sure_remove),
            adapter.fragment.getString(R.string.are_sure_remove),
            adapter.fragment.getString(R.string.yes),
            adapter.fragment.getString(R.string.yes),
            AppConstants.ALERTDIALOG_ACTIONCHOICE_REMOVEPRODUCT)
  }
}
