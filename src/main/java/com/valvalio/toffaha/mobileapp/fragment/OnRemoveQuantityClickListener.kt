/*
 * Handles the minus control on a MyOrderFragment row. The field's text, or productQnt when the
 * field is empty, is parsed without its KG unit. It is lowered by one to no less than 1, saved
 * back to productQnt and passed to add2Cart as text.
 */
package com.valvalio.toffaha.mobileapp.fragment

import android.view.View
import com.valvalio.toffaha.mobileapp.model.cart.CartDetailsItem

class OnRemoveQuantityClickListener(private val adapter: MyOrderFragment.ShoppingAdapter,
                                    private val holder: MyOrderFragment.ShoppingAdapter.MyViewHolder,
                                    private val product: CartDetailsItem) :
  View.OnClickListener {

  override fun onClick(view: View?) {
    val fragment = adapter.fragment
    val etProductTotalQuantity = holder.etProductTotalQuantity!!
    // An empty field falls back to productQnt before parsing.
    if (etProductTotalQuantity.text.toString() == "") {
      etProductTotalQuantity.setText(fragment.productQnt.toString())
    }
    var sqnt = etProductTotalQuantity.text.toString().trim()
    // Everything from "KG" on is dropped, so "3 KG" parses as 3.
    if (sqnt.indexOf("KG") >= 0) {
      sqnt = sqnt.substring(0, sqnt.indexOf("KG"))
    }
    // Text that is not numeric, such as "KG" alone cut to "", makes toInt throw
    // NumberFormatException.
    fragment.productQnt = sqnt.trim().toInt()
    // The quantity never goes below 1. At 1 the same quantity is still sent to add2Cart.
    if (fragment.productQnt > 1) {
      // For example, 3 becomes 2. A value of 0 or below is not above 1, so it is sent unchanged.
      fragment.productQnt = fragment.productQnt - 1
    }

    fragment.add2Cart(product, fragment.productQnt.toString())
  }
}
