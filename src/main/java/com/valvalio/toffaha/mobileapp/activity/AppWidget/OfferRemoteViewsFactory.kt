/*
 * Turns the stored offer list into one widget row per offer. The service constructs it with a
 * starting list; Android then calls getCount to size the collection and getViewAt for each index,
 * and after a data change it calls onDataSetChanged to refill the list. getViewAt loads the image
 * through Picasso, fills the name, unit, price and origin texts, and attaches the tapped offer as
 * a click extra. offerLists is the one piece of state these calls share.
 */
package com.valvalio.toffaha.mobileapp.activity.AppWidget

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.RemoteViews
import android.widget.RemoteViewsService
import com.valvalio.toffaha.mobileapp.R
import com.valvalio.toffaha.mobileapp.model.product.ProductDataItem
import com.valvalio.toffaha.mobileapp.model.product.ProductResponse
import com.valvalio.toffaha.mobileapp.util.AppConstants
import com.valvalio.toffaha.mobileapp.util.SharedPreferenceUtil
import com.squareup.picasso.Picasso

/**
 * Feeds widget rows from a copy of the offer list taken at construction, read again from the stored
 * offers on each data change.
 */
class OfferRemoteViewsFactory(
    applicationContext: Context,
    intent: Intent?,
    mOfferLists: List<ProductDataItem>,
) :
    RemoteViewsService.RemoteViewsFactory {

    private var mContext = applicationContext
    private var offerLists = ArrayList<ProductDataItem>()
    var ids: Int = 0

    init {
        offerLists.addAll(mOfferLists)
        // intent!! throws if the service passed null; a missing extra under this key yields 0.
        ids = intent!!.getIntExtra(
            "AppWidgetManager.EXTRA_APPWIDGET_ID",
            0
        )
    }

    override fun onCreate() {
        // No implementation required

    }

    /**
     * Android calls this after notifyAppWidgetViewDataChanged: the offers stored last are read again.
     */
    override fun onDataSetChanged() {
        // Cleared first, so a failed read or null data leaves the list empty and getCount returns
        // 0 instead of keeping the old offers.
        offerLists.clear()
        try {
            offerLists.addAll((SharedPreferenceUtil.getCustomObject(mContext, SharedPreferenceUtil.offerList, ProductResponse()) as ProductResponse).data!!)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onDestroy() {
        offerLists.clear()
    }

    /**
     * Ids are plain positions (see getItemId), so after a reload a different offer at the same
     * index keeps the same id.
     */
    override fun hasStableIds(): Boolean {
        return true
    }

    /**
     * Every row inflates the same widget_offeritem_layout.
     */
    override fun getViewTypeCount(): Int {
        return 1
    }

    override fun getCount(): Int {
        return offerLists.size
    }

    override fun getViewAt(position: Int): RemoteViews {

        // position will always range from 0 to getCount() - 1.
        var offerViews = RemoteViews(mContext.packageName, R.layout.widget_offeritem_layout)

        var offerItem = offerLists[position]

        try {
            // Blocks until Picasso returns the bitmap; any failure, a null product included, is
            // caught and the row is still built without an image.
            val bitmap =
                Picasso.get().load(offerItem.product!!.pImage)
                    .get()
            offerViews.setImageViewBitmap(R.id.imgOfferWidget, bitmap)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // productSaleType must be non-null or this throws outside any catch; each entry writes the
        // same view ids, so the texts and prices of the last entry are the ones shown.
        for (item in offerItem.productSaleType!!) {

            if (offerItem.productSaleType.size > 0) {

                offerViews.setTextViewText(
                    R.id.productName,
                    if (AppConstants.isEnglishLang()) offerItem.product!!.pNameEn else offerItem.product!!.pName
                )
                offerViews.setTextViewText(
                    R.id.productOrigin,
                    if (AppConstants.isEnglishLang()) "${item.unitType} / ${item.description}" else "${item.unitTypeAr} / ${item.description}"
                )
            } else {
                offerViews.setTextViewText(
                    R.id.productName,
                    if (AppConstants.isEnglishLang()) offerItem.product!!.pNameEn else offerItem.product!!.pName
                )
            }

            // Joins the price text, a space and the kd string, e.g. "1.250" becomes "1.250 "
            // followed by that string.
            val productPrice =
                item.price + " " + mContext.resources.getString(R.string.kd)
            val unitType_desc =
                if (AppConstants.isEnglishLang()) {
                    "${item.unitType} / ${item.description}"
                } else {
                    "${item.unitTypeAr} / ${item.description}"
                }

            val origin_en =
                if (AppConstants.isEnglishLang()) {
                    offerItem.product!!.originEn
                } else {
                    offerItem.product!!.originAr
                }
            offerViews.setTextViewText(R.id.productOrigin, unitType_desc)
            offerViews.setTextViewText(R.id.productPrice, productPrice)

            // The origin row is made visible only when the localized origin is non-null and
            // non-empty.
            if (origin_en != null) {
                if (origin_en.isNotEmpty()) {
                    offerViews.setTextViewText(R.id.productCountry, origin_en)
                    offerViews.setViewVisibility(R.id.productCountry_lay, View.VISIBLE)
                }
            }

            // With discountApply "0" only the grey price shows; any other value strikes through
            // productPrice and puts netPrice in productBarPrice, e.g. 2.000 struck beside 1.500.
            if (offerItem.product!!.discountApply == "0") {
                offerViews.setTextViewText(R.id.productBarPrice, "")
                offerViews.setTextColor(
                    R.id.productPrice,
                    mContext.resources.getColor(R.color.navigation_grey)
                )
                // Resource 0 removes the background, so no strike line is drawn.
                offerViews.setInt(R.id.productPrice, "setBackgroundResource", 0)
            } else {
                val productPrice = item.netPrice + " " + mContext.resources.getString(
                    R.string.kd
                )
                offerViews.setTextViewText(R.id.productBarPrice, productPrice)
                offerViews.setTextColor(
                    R.id.productPrice,
                    mContext.resources.getColor(R.color.discount_textColor)
                )
                offerViews.setInt(R.id.productPrice, "setBackgroundResource", R.drawable.strike_line);

            }
        }

        val fillInIntent = Intent()
        // This putExtra overload needs ProductDataItem to be Parcelable or Serializable; on a tap
        // the extras are merged into the collection's pending-intent template.
        fillInIntent.putExtra("offerData", offerItem)

        offerViews.setOnClickFillInIntent(R.id.imgOfferWidget, fillInIntent)

        return offerViews
    }

    override fun getLoadingView(): RemoteViews? {
        // Null lets the host show its default loading view while rows are built.
        return null
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

}
