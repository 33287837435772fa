/*
 * Marks the tapped cart item as mCurrentProductForRemove and asks the user to confirm through the
 * activity's showAlert. No item is removed here; this listener only sets the pending item and
 * opens the prompt.
 */
package com.valvalio.toffaha.mobileapp.activity

import android.view.View
import com.valvalio.toffaha.mobileapp.R
import com.valvalio.toffaha.mobileapp.model.cart.CartDetailsItem
import com.valvalio.toffaha.mobileapp.util.AppConstants

internal class ShoppingBagActivityShoppedProductsListAdapterGetView3(
    private val adapter: ShoppingBagActivity.ShoppedProductsListAdapter,
    private val shoppedProductVo: CartDetailsItem
) : View.OnClickListener {
    override fun onClick(v: View) {
        adapter.activity.mCurrentProductForRemove = CartDetailsItem()
        // The item is kept on the activity so that the alert's response can tell which item the
        // prompt refers to.
        adapter.activity.mCurrentProductForRemove = shoppedProductVo
        // AppConstants.ALERTDIALOG_ACTIONCHOICE_REMOVEPRODUCT identifies this prompt's purpose to
        // the activity's alert handling.
        adapter.activity.showAlert(adapter.activity.getString(R.string.are_sure_remove),
            adapter.activity.getString(R.string.are_sure_remove),
            adapter.activity.getString(R.string.yes),
            adapter.activity.getString(R.string.yes),
            AppConstants.ALERTDIALOG_ACTIONCHOICE_REMOVEPRODUCT)

    }
}
