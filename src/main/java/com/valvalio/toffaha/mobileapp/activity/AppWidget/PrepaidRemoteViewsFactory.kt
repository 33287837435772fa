/*
 * Supplies the rows of the prepaid card list shown in the widget. Each row downloads its card
 * image synchronously, shows the title in the current language, and attaches a fill-in intent. The
 * TOAST_ACTION template set in updateAppWidget1 turns that intent into a click broadcast. The rows
 * come from the CardResponse that PrepaidAppWidget.getPrepaidCard stored under
 * SharedPreferenceUtil.prepaid.
 */
package com.valvalio.toffaha.mobileapp.activity.AppWidget

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.widget.RemoteViews
import android.widget.RemoteViewsService

import com.valvalio.toffaha.mobileapp.R
import com.valvalio.toffaha.mobileapp.model.card.CardResponse
import com.valvalio.toffaha.mobileapp.model.card.CardResponseDataItem
import com.valvalio.toffaha.mobileapp.util.AppConstants
import com.valvalio.toffaha.mobileapp.util.SharedPreferenceUtil
import com.squareup.picasso.Picasso

/**
 * Serves a copy of the given card list to the widget's list view, read again from the stored cards
 * on each data change.
 */
class PrepaidRemoteViewsFactory(
    applicationContext: Context, intent: Intent?,
    mOfferLists: List<CardResponseDataItem>
) :
    RemoteViewsService.RemoteViewsFactory {

    /**
     * Backing list for getCount and getViewAt. It is a private copy, so later changes to the
     * constructor's list do not show here.
     */
    private var offerLists =
        ArrayList<CardResponseDataItem>()

    private var mContext: Context = applicationContext

    var ids: Int

    init {
        // The !! throws for a null intent; a missing extra leaves ids at 0.
        ids = intent!!.getIntExtra(
            "AppWidgetManager.EXTRA_APPWIDGET_ID",
            0
        )
        offerLists.addAll(mOfferLists)
    }

    override fun onCreate() {
    }


    override fun onDestroy() {
        offerLists.clear()
    }

    override fun getCount(): Int {

        return offerLists.size
    }

    override fun getViewAt(position: Int): RemoteViews {
        val remoteView =
            RemoteViews(
                mContext.packageName, R.layout.widget_item
            )
        val item: CardResponseDataItem = offerLists[position]

        try {
            // A blocking download, which the host allows because it calls getViewAt off the main
            // thread. The English image field is used whatever the language, and any failure is
            // caught so the row still shows its title.
            val mBitmap: Bitmap = Picasso.get()
                .load(item.prepaidCard!!.catImageEn)
                .get()
            remoteView.setImageViewBitmap(
                R.id.imgOffer,
                mBitmap
            )

        } catch (e: Exception) {
            e.printStackTrace()
        }

        var strName : String?


        if (AppConstants.isEnglishLang()) {
            strName = item.prepaidCard!!.title

        } else {
            strName = item.prepaidCard!!.titleAr

        }
        remoteView.setTextViewText(R.id.txtOffername, strName)

        // Set the click intent so that the widget provider can handle it
        val extras = Bundle()
        // The position and the whole card travel in the fill-in extras; onReceive reads
        // "currentData" to get the card id.
        extras.putInt(PrepaidAppWidget.EXTRA_ITEM, position)
        val fillInIntent = Intent()
        fillInIntent.putExtra("currentData", item)

        fillInIntent.putExtras(extras)
        // Only the image is clickable; the title text has no fill-in intent.
        remoteView.setOnClickFillInIntent(
            R.id.imgOffer,
            fillInIntent
        )

        return remoteView
    }

    override fun getLoadingView(): RemoteViews? {
        // Returning null lets the host show its default loading view.
        return null
    }

    override fun getViewTypeCount(): Int {
        return 1
    }

    override fun getItemId(position: Int): Long {
        // Ids are list positions; for example, the third card has id 2.
        return position
            .toLong()
    }

    override fun hasStableIds(): Boolean {
        return true
    }

    /**
     * Android calls this after notifyAppWidgetViewDataChanged: the cards stored last are read again.
     */
    override fun onDataSetChanged() {
        // Cleared first, so if the read or the !! on data throws, for example when nothing is
        // stored or data is null, the list ends up empty and getCount returns 0.
        offerLists.clear()
        try {
            offerLists.addAll((SharedPreferenceUtil.getCustomObject(mContext, SharedPreferenceUtil.prepaid, CardResponse()) as CardResponse).data!!)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


}
