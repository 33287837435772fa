/*
 * Supplies a list view of search results, inflating item_search rows and filling each one with a
 * title and a network image. getView reuses rows through a ViewHolder kept in the row's tag. It
 * then picks the name and the image by the item's type string, "category" or "product", and by
 * AppConstants.isEnglishLang(). Every image is loaded through the one ImageLoader read when the
 * adapter is built.
 */
package com.valvalio.toffaha.mobileapp.adapter

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import com.android.volley.toolbox.ImageLoader
import com.android.volley.toolbox.NetworkImageView
import com.valvalio.toffaha.mobileapp.R
import com.valvalio.toffaha.mobileapp.app.ToffahaApplication
import com.valvalio.toffaha.mobileapp.custom.TextViewPlus
import com.valvalio.toffaha.mobileapp.model.search.SearchResponseDataItem
import com.valvalio.toffaha.mobileapp.util.AppConstants

class SearchAdapter(val activity: Activity, val listSeachVo: List<SearchResponseDataItem>) :
        BaseAdapter() {
    /**
     * Read once at construction, so this instance keeps whatever loader ToffahaApplication held at
     * that moment.
     */
    private var mImageLoader: ImageLoader? = ToffahaApplication.mImageLoader

    override fun getCount(): Int {
        return listSeachVo.size
    }

    override fun getItem(position: Int): SearchResponseDataItem {
        return listSeachVo[position]
    }

    /**
     * The id is just the row position, so it follows the position rather than the item.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Holds the row's two child views so a reused row skips the findViewById lookups.
     */
    private inner class ViewHolder {
        var imgCategory: NetworkImageView? = null
        var tvTitle: TextViewPlus? = null
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var rowView: View? = convertView
        val holder: ViewHolder
        // A null convertView means there is no row to reuse, so a new one is inflated and its
        // holder is stored in the tag. Otherwise the holder saved earlier is read back from the
        // tag.
        if (convertView == null) {
            rowView = activity.layoutInflater.inflate(R.layout.item_search, null)
            holder = ViewHolder()
            holder.tvTitle = rowView!!.findViewById<View>(R.id.tvTitle) as TextViewPlus
            holder.imgCategory = rowView.findViewById<View>(R.id.imgCategory) as NetworkImageView

            rowView.tag = holder
        } else {
            holder = convertView.tag as ViewHolder
        }
        val objAtPos = getItem(position)
        // Stays empty when the type is neither "category" nor "product" (case ignored). In that
        // case the image is also left as the reused row last showed it.
        var title = ""
        if (objAtPos.type.equals("category", ignoreCase = true)) {
            val category = objAtPos.category
            // When the type is "category", category must be non-null, or the !! throws. English
            // gives catNameEn, and any other language gives catName.
            title = if (AppConstants.isEnglishLang()) {
                category!!.catNameEn
            } else {
                category!!.catName
            }
            // category is known non-null here after the !! above, so no second check is needed.
            holder.imgCategory!!.setImageUrl(category.newDesign,
                    mImageLoader)
        } else if (objAtPos.type.equals("product", ignoreCase = true)) {
            val product = objAtPos.product
            title = if (AppConstants.isEnglishLang()) {
                product!!.pNameEn
            } else {
                product!!.pName
            }
            holder.imgCategory!!.setImageUrl(product.pImage, mImageLoader)
        }
        holder.tvTitle!!.setText(title)
        return rowView!!
    }
}
