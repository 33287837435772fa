/*
 * Builds the list factory for the prepaid widget. It reads the stored CardResponse under the
 * prepaid key, copies its data items into a list, and passes that list, the context and the intent
 * to PrepaidRemoteViewsFactory.
 */
package com.valvalio.toffaha.mobileapp.activity.AppWidget

import android.content.Intent
import android.widget.RemoteViewsService

import com.valvalio.toffaha.mobileapp.model.card.CardResponse
import com.valvalio.toffaha.mobileapp.model.card.CardResponseDataItem
import com.valvalio.toffaha.mobileapp.util.SharedPreferenceUtil

class PrepaidWidgetService : RemoteViewsService() {
    override fun onGetViewFactory(intent: Intent): RemoteViewsFactory {
        val orderHistoryResponseDataItemAL = ArrayList<CardResponseDataItem>()
        var cardResponse: CardResponse? = null
        // If the stored data list is null, or the read or cast throws, the error is printed and
        // the factory gets an empty list.
        try {
            cardResponse = SharedPreferenceUtil.getCustomObject(applicationContext!!, SharedPreferenceUtil.prepaid, CardResponse()) as CardResponse
            orderHistoryResponseDataItemAL.addAll(cardResponse.data!!)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return PrepaidRemoteViewsFactory(applicationContext, intent, orderHistoryResponseDataItemAL)
    }
}
