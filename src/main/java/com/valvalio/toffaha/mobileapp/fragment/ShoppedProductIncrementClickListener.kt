/*
 * Handles the plus button of a shopping-bag row. It reads the quantity typed in that row, raises
 * it by one, and sends the new value for the row's cart item through the fragment's add2Cart. The
 * working value is the fragment's productQnt, which all rows of the adapter share.
 */
package com.valvalio.toffaha.mobileapp.fragment

import android.view.View

import com.valvalio.toffaha.mobileapp.model.cart.CartDetailsItem

class ShoppedProductIncrementClickListener(private val adapter: ShoppingBagFragment.ShoppedProductsListAdapter,
                                           private val viewHolder: ShoppingBagFragment.ShoppedProductsListAdapter.ViewHolder,
                                           private val shoppedProductVo: CartDetailsItem) : View.OnClickListener {

    override fun onClick(v: View?) {
        // When the field is empty, the current productQnt is written into it, so parsing starts
        // from a number.
        if (viewHolder.etProductTotalQuantity!!.text.toString() == "") {
            viewHolder.etProductTotalQuantity!!.setText(adapter.fragment.productQnt.toString())
        }
        val strValue = viewHolder.etProductTotalQuantity!!.text.toString()

        var filterText = strValue
        // Text after "KG" is dropped, so "3 KG" becomes "3" before parsing; a non-numeric
        // remainder keeps the fragment's last known quantity.
        if (strValue.contains("KG")) {
            val kgIndex = strValue.indexOf("KG")
            filterText = strValue.substring(0, kgIndex)
        }

        adapter.fragment.productQnt = filterText.trim { it <= ' ' }.toIntOrNull() ?: adapter.fragment.productQnt
        // The ceiling is 100: 99 becomes 100, and 100 stays 100 while add2Cart is still called
        // with "100".
        if (adapter.fragment.productQnt < 100) {
            adapter.fragment.productQnt += 1
        }
        adapter.fragment.add2Cart(shoppedProductVo, adapter.fragment.productQnt.toString())
    }
}
