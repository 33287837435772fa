/*
 * Lowers a cart row's quantity by one, down to 1, and passes the result to add2Cart, using the
 * activity's shared productQnt as working storage.
 */
package com.valvalio.toffaha.mobileapp.activity

import android.view.View
import com.valvalio.toffaha.mobileapp.model.cart.CartDetailsItem

internal class ShoppingBagActivityShoppedProductsListAdapterGetView2(
    private val adapter: ShoppingBagActivity.ShoppedProductsListAdapter,
    private val viewHolder: ShoppingBagActivity.ShoppedProductsListAdapter.ViewHolder?,
    private val shoppedProductVo: CartDetailsItem
) : View.OnClickListener {
    override fun onClick(v: View) {
        // An empty field is refilled from the activity's last productQnt so that there is a number
        // to parse.
        if (viewHolder!!.etProductTotalQuantity!!.text.toString() == "") {
            viewHolder!!.etProductTotalQuantity!!.setText(adapter.activity.productQnt.toString())
        }
        var pQ = viewHolder!!.etProductTotalQuantity!!.text.toString()
        // For text such as "3 KG" only the part before "KG" is kept, then trimmed to give 3.
        if (pQ.contains("KG")) {
            pQ = pQ.substring(0, pQ.indexOf("KG"))
        }

        // Text that is not a number makes toInt throw NumberFormatException.
        adapter.activity.productQnt = pQ.trim { it <= ' ' }.toInt()

        // 2 becomes 1, but 1 stays 1, and add2Cart is still called.
        if (adapter.activity.productQnt > 1) {
            adapter.activity.productQnt = adapter.activity.productQnt - 1
        }
        adapter.activity.add2Cart(shoppedProductVo, adapter.activity.productQnt.toString())
    }
}
