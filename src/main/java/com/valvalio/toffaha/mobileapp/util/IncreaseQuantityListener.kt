/*
 * Click handler for a cart row's plus button. It reads the quantity field, stores that number as
 * the owner's productQnt, raises it by one up to a cap of 100, and sends the result through
 * add2Cart.
 */
package com.valvalio.toffaha.mobileapp.util

import android.view.View
import com.valvalio.toffaha.mobileapp.model.cart.CartDetailsItem

internal class IncreaseQuantityListener(
    private val adapter: test.ShoppingAdapter,
    private val viewHolder: test.ShoppingAdapter.MyViewHolder?,
    private val shoppedProductVo: CartDetailsItem
) : View.OnClickListener {

    override fun onClick(view: View?) {
        // An empty field is refilled from the owner's current productQnt, so the parse below
        // always has text to read.
        if (viewHolder!!.etProductTotalQuantity!!.text.toString() == "") {
            viewHolder.etProductTotalQuantity!!.setText(adapter.owner.productQnt.toString())
        }
        var strEnterdQnt = viewHolder.etProductTotalQuantity!!.text.toString()
        // drop the unit suffix before parsing the number
        if (strEnterdQnt.contains("KG")) {
            var length = strEnterdQnt.indexOf("KG")
            strEnterdQnt = strEnterdQnt.substring(0, length)
        }
        // The text before "KG" must be a whole number once trimmed, so "5 KG" gives 5 and then 6,
        // while 100 stays 100 and is still sent to add2Cart.
        adapter.owner.productQnt =Integer.parseInt(strEnterdQnt.trim { it <= ' ' })
        if (adapter.owner.productQnt < 100) {
            adapter.owner.productQnt = adapter.owner.productQnt + 1
        }
        adapter.owner.add2Cart(shoppedProductVo, adapter.owner.productQnt.toString())
    }


}
