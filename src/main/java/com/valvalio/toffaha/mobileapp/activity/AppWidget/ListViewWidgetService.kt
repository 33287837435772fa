/*
 * Hands the widget host a row factory seeded with the offer list that is read from shared
 * preferences each time a factory is requested.
 */
package com.valvalio.toffaha.mobileapp.activity.AppWidget

import android.content.Intent
import android.widget.RemoteViewsService
import com.valvalio.toffaha.mobileapp.model.product.ProductDataItem
import com.valvalio.toffaha.mobileapp.model.product.ProductResponse
import com.valvalio.toffaha.mobileapp.util.SharedPreferenceUtil

class ListViewWidgetService : RemoteViewsService() {


    override fun onGetViewFactory(intent: Intent): RemoteViewsFactory {
        val offerLists = ArrayList<ProductDataItem>()
        try {
            val getOfferListData =
                SharedPreferenceUtil.getCustomObject(
                    applicationContext!!,
                    SharedPreferenceUtil.offerList,
                    ProductResponse()
                )
            // A wrong stored type or null data throws into the catch, leaving the list empty, so
            // the widget shows zero rows until onDataSetChanged reloads.
            val getOfferObject = getOfferListData as ProductResponse

            offerLists.addAll(getOfferObject.data!!)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return OfferRemoteViewsFactory(this.applicationContext, intent, offerLists)

    }
}
