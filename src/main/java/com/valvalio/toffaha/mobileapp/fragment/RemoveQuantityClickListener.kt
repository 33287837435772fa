/*
 * Mirrors AddQuantityClickListener for the minus control on MyCartFragment rows. The row's text,
 * or productQnt when the text is empty, is parsed after KG is cut off. It is lowered by one but
 * not below 1, stored on productQnt and passed to add2Cart as text.
 */
package com.valvalio.toffaha.mobileapp.fragment

import android.view.View
import com.valvalio.toffaha.mobileapp.model.cart.CartDetailsItem

/**
 * Keeps the cart line's quantity at 1 or more and sends the new value to the cart, even when it
 * stays at 1.
 */
internal class RemoveQuantityClickListener(
    private val adapter: MyCartFragment.ShoppingAdapter,
    private val viewHolder: MyCartFragment.ShoppingAdapter.MyViewHolder,
    private val shoppedProductVo: CartDetailsItem
) : View.OnClickListener {

    /**
     * Only values above 1 are lowered, so 0 or a negative number typed into the field is sent as
     * it stands.
     */
    override fun onClick(v: View?) {
        // An empty field is refilled with the fragment's current quantity so the parse below has a
        // number.
        if (viewHolder.etProductTotalQuantity!!.text.toString() == "")
            viewHolder.etProductTotalQuantity!!.setText(adapter.fragment.productQnt.toString())

        // The field is read again after the refill, so an empty field now yields productQnt's
        // digits.
        var totalOrderKG = viewHolder.etProductTotalQuantity!!.text.toString()

        // "3 KG" is cut to "3 ", which trims to 3.
        if (totalOrderKG.contains("KG")) totalOrderKG = totalOrderKG.substring(0, totalOrderKG.indexOf("KG"))

        // Non-numeric text makes parseInt throw NumberFormatException.
        adapter.fragment.productQnt =
            Integer.parseInt(totalOrderKG.trim({ it <= ' ' }))
        // 2 becomes 1; 1 stays 1.
        if (adapter.fragment.productQnt > 1)
            adapter.fragment.productQnt--

        adapter.fragment.add2Cart(shoppedProductVo, adapter.fragment.productQnt.toString())
    }
}
