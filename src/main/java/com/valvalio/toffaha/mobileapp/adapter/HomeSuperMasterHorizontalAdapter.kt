/*
 * Shows a row of category slots from a list of CategoryData entries. getItemViewType returns
 * layoutOne for every position, so each row is inflated and bound as a SlotHolder. A tap hands
 * that slot's CategoryItem to the caller's listener.
 */
package com.valvalio.toffaha.mobileapp.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.valvalio.toffaha.mobileapp.R
import com.valvalio.toffaha.mobileapp.app.ToffahaApplication
import com.valvalio.toffaha.mobileapp.model.category.CategoryData
import com.valvalio.toffaha.mobileapp.model.category.CategoryItem
import com.valvalio.toffaha.mobileapp.util.AppConstants
import kotlinx.android.synthetic.main.item_super_master_item.view.*

class HomeSuperMasterHorizontalAdapter(
    var context: Context,
    var categoryList: List<CategoryData>,
    val mListener: (CategoryItem) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var layoutOne = 1
    var layoutTwo = 2
    // With every type equal to layoutOne, the SlotHolder cast always holds. Every entry must have
    // a non-null category, or the !! throws.
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (getItemViewType(position) == layoutOne)
            (holder as SlotHolder).bind(categoryList[position].category!!, mListener)
        else
            (holder as HomeSuperMasterHorizontalAdapter.AdsHolder).bind(position)
    }

    // Position is ignored, so entries that carry an ad are still shown as category slots.
    override fun getItemViewType(position: Int): Int {
        return layoutOne
    }

    override fun getItemCount(): Int {
        return categoryList.size
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == layoutOne) {
            SlotHolder(
                LayoutInflater.from(context).inflate(
                    R.layout.item_super_master_item,
                    parent, false
                )
            )
        } else {
            AdsHolder(
                LayoutInflater.from(context).inflate(
                    R.layout.layout_ads_item,
                    parent, false
                )
            )
        }
    }


    class SlotHolder(articleView: View) : RecyclerView.ViewHolder(articleView) {

        fun bind(
            mCategoryItem: CategoryItem,
            mListener: (CategoryItem) -> Unit
        ) {
            itemView.imgCategory.setDefaultImageResId(R.drawable.app_icon)
            itemView.imgCategory.setDefaultImageResId(R.mipmap.ic_placeholder)
            itemView.imgCategory.setErrorImageResId(R.mipmap.ic_placeholder)
            // The image URL follows the app language. When that URL is null or empty, no call is
            // made, so a recycled holder keeps the image from its previous bind.
            if (AppConstants.isEnglishLang()) {
                if (mCategoryItem.catImageEn != null && mCategoryItem.catImageEn.isNotEmpty())
                    itemView.imgCategory.setImageUrl(
                        mCategoryItem.catImageEn,
                        ToffahaApplication.mImageLoader
                    )
            } else {
                if (mCategoryItem.catImageAr != null && mCategoryItem.catImageAr.isNotEmpty())
                    itemView.imgCategory.setImageUrl(
                        mCategoryItem.catImageAr,
                        ToffahaApplication.mImageLoader
                    )
            }
            // Selecting the TextView lets marquee ellipsizing scroll a long name.
            itemView.tvCategoryName.isSelected = true
            // Uses the English name or catName to match the language. A null name throws at the
            // !!.
            itemView.tvCategoryName.text =
                (if (AppConstants.isEnglishLang()) mCategoryItem.catNameEn else mCategoryItem.catName)!!.toString()
            // The listener is reassigned on each bind, so a recycled slot reports the item it
            // currently shows.
            itemView.setOnClickListener { mListener.invoke(mCategoryItem) }
        }

    }

    private inner class AdsHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var imgAds: ImageView = itemView.findViewById(R.id.imgAds)
        fun bind(pos: Int) {
            val categoryData = categoryList[pos]
        }

    }
}
