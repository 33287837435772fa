/*
 * A delete tap only records which cart item the pending alert refers to and opens that alert,
 * tagged with the remove-product action. The fragment's handling of the confirm button does the
 * rest.
 */
package com.valvalio.toffaha.mobileapp.fragment

import android.view.View
import com.valvalio.toffaha.mobileapp.R
import com.valvalio.toffaha.mobileapp.model.cart.CartDetailsItem
import com.valvalio.toffaha.mobileapp.util.AppConstants

/**
 * Removal only happens after the user confirms the alert.
 */
internal class DeleteProductClickListener(
    private val adapter: MyCartFragment.ShoppingAdapter,
    private val shoppedProductVo: CartDetailsItem
) : View.OnClickListener {

    /**
     * Each tap replaces mCurrentProductForRemove. If a second row's delete is tapped before
     * confirming, the alert acts on the item tapped last.
     */
    override fun onClick(v: View?) {
        adapter.fragment.mCurrentProductForRemove = CartDetailsItem()
        // The fragment keeps this item so the confirm action knows which product to remove.
        adapter.fragment.mCurrentProductForRemove = shoppedProductVo
        // The remove action constant tells the alert's confirm button what to do.
        adapter.fragment.showAlertForDelete(
            adapter.fragment.getString(R.string.are_sure_remove),
            adapter.fragment.getString(R.string.are_sure_remove),
            adapter.fragment.getString(R.string.yes),
            adapter.fragment.getString(R.string.yes),
            AppConstants.ALERTDIALOG_ACTIONCHOICE_REMOVEPRODUCT
        )
    }
}
