/*
 * Handles the remove button of a shopping-bag row. It records that row's cart item on the
 * fragment's mCurrentProductForRemove and then asks the fragment to show a confirmation alert.
 */
package com.valvalio.toffaha.mobileapp.fragment

import android.view.View

import com.valvalio.toffaha.mobileapp.R
import com.valvalio.toffaha.mobileapp.model.cart.CartDetailsItem
import com.valvalio.toffaha.mobileapp.util.AppConstants

class ShoppedProductRemoveClickListener(private val adapter: ShoppingBagFragment.ShoppedProductsListAdapter,
                                        private val shoppedProductVo: CartDetailsItem) : View.OnClickListener {
    override fun onClick(v: View?) {
        adapter.fragment.mCurrentProductForRemove = CartDetailsItem()
        adapter.fragment.mCurrentProductForRemove = shoppedProductVo
        // showAlert gets the confirmation text as its first two arguments, the yes text as the
        // next two, and the remove-product action constant last.
        adapter.fragment.showAlert(adapter.fragment.getString(R.string.are_sure_remove),
                adapter.fragment.getString(R.string.are_sure_remove),
                adapter.fragment.getString(R.string.yes),
                adapter.fragment.getString(R.string.yes), AppConstants.ALERTDIALOG_ACTIONCHOICE_REMOVEPRODUCT)
    }
}
