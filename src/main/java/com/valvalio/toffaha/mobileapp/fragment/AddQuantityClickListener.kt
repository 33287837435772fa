/*
 * Handles the plus control on a MyCartFragment row. The row's text, or the fragment's productQnt
 * when the text is empty, is parsed after the KG unit is cut off. The value is raised by one up to
 * the cap, saved to productQnt and sent to add2Cart as text.
 */
package com.valvalio.toffaha.mobileapp.fragment

import android.view.View
import com.valvalio.toffaha.mobileapp.model.cart.CartDetailsItem

/**
 * Caps the cart line's quantity at 100 and sends the new value to the cart, even when the cap
 * leaves it unchanged.
 */
internal class AddQuantityClickListener(
    private val adapter: MyCartFragment.ShoppingAdapter,
    private val viewHolder: MyCartFragment.ShoppingAdapter.MyViewHolder,
    private val shoppedProductVo: CartDetailsItem
) : View.OnClickListener {

    /**
     * etProductTotalQuantity must be bound on the holder; each !! throws when it is null.
     */
    override fun onClick(v: View?) {
        // An empty field is refilled with the fragment's current quantity so the parse below has a
        // number.
        if (viewHolder.etProductTotalQuantity!!.text.toString() == "")
            viewHolder.etProductTotalQuantity!!.setText(adapter.fragment.productQnt.toString())

        var totalOrderKG = viewHolder.etProductTotalQuantity!!.text.toString()
        // Keeps only the text before "KG", so "3 KG" becomes "3 ", which trims to 3.
        if (totalOrderKG.contains("KG")) totalOrderKG = totalOrderKG.substring(0, totalOrderKG.indexOf("KG"))

        // Non-numeric text makes parseInt throw NumberFormatException.
        adapter.fragment.productQnt =
            Integer.parseInt(totalOrderKG.trim({ it <= ' ' }))
        // 99 becomes 100; 100 stays 100.
        if (adapter.fragment.productQnt < 100)
            // productQnt is shared on the fragment, so the value sent here is also the fallback
            // the next empty field will show.
            adapter.fragment.productQnt++

        adapter.fragment.add2Cart(shoppedProductVo, adapter.fragment.productQnt.toString())
    }
}
