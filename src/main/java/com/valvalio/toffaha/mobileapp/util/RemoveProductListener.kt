/*
 * Click handler for a cart row's remove button. It records the row's item as the owner's
 * mCurrentProductForRemove and then asks the owner to show a delete confirmation tagged with
 * ALERTDIALOG_ACTIONCHOICE_REMOVEPRODUCT.
 */
package com.valvalio.toffaha.mobileapp.util

import android.view.View
import com.valvalio.toffaha.mobileapp.R
import com.valvalio.toffaha.mobileapp.model.cart.CartDetailsItem

internal class RemoveProductListener(private val adapter: test.ShoppingAdapter, private val shoppedProductVo: CartDetailsItem) : View.OnClickListener {
    override fun onClick(view: View?) {

        adapter.owner.mCurrentProductForRemove = CartDetailsItem()
        adapter.owner.mCurrentProductForRemove = shoppedProductVo
        adapter.owner.showAlertForDelete(adapter.owner.getString(R.string.are_sure_remove), adapter.owner.getString(R.string.are_sure_remove), adapter.owner.getString(R.string.yes), adapter.owner.getString(R.string.yes), AppConstants.ALERTDIALOG_ACTIONCHOICE_REMOVEPRODUCT)
    }
}
