/*
 * Shows a home-screen list that mixes category rows and ad banners, both taken from one list of
 * CategoryData entries. getItemViewType decides for each position which of the two holders
 * onCreateViewHolder inflates, and onBindViewHolder casts to that holder, so the three methods
 * must agree on the type codes. Category rows pass the tapped CategoryItem to the caller's
 * listener. Ad rows start a product screen themselves, using the adapter's context. update swaps
 * in a new list and redraws every row.
 */
package com.valvalio.toffaha.mobileapp.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.android.volley.toolbox.NetworkImageView
import com.valvalio.toffaha.mobileapp.BaseActivity
import com.valvalio.toffaha.mobileapp.R
import com.valvalio.toffaha.mobileapp.activity.ProductActivity
import com.valvalio.toffaha.mobileapp.activity.ProductDetailsActivity
import com.valvalio.toffaha.mobileapp.app.ToffahaApplication
import com.valvalio.toffaha.mobileapp.model.Ad
import com.valvalio.toffaha.mobileapp.model.category.CategoryData
import com.valvalio.toffaha.mobileapp.model.category.CategoryItem
import com.valvalio.toffaha.mobileapp.util.AppConstants
import kotlinx.android.synthetic.main.item_home_category_super_item.view.*

class HomeSuperMasterCategoryAdapter(
    var context: Context,
    var categoryData: List<CategoryData>,
    val mListener: (CategoryItem) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    // View-type codes shared by getItemViewType, onCreateViewHolder and onBindViewHolder. Changing
    // one without the others breaks the holder casts.
    var layoutCategory = 1
    var layoutAds = 2
    // The cast succeeds only because the holder was created for the same view type. A category row
    // needs a non-null category, and an ad row needs a non-null ad, or the !! throws.
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (getItemViewType(position) == layoutCategory)
            (holder as CategoryHolder).bind(categoryData[position].category!!, mListener)
        else
            (holder as AdsHolder).bind(categoryData[position].ad!!)
    }

    // An entry with a non-null ad becomes an ad row, even when it also has a category. Any other
    // entry, including one with both fields null, becomes a category row.
    override fun getItemViewType(position: Int): Int {
        return if (categoryData[position] != null && categoryData[position].ad != null)
            layoutAds else layoutCategory
    }

    override fun getItemCount(): Int {
        return categoryData.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == layoutCategory) {
            CategoryHolder(
                LayoutInflater.from(context).inflate(
                    R.layout.item_home_category_super_item,
                    parent, false
                )
            )
        } else {
            AdsHolder(LayoutInflater.from(context).inflate(R.layout.layout_ads_item, parent, false))
        }
    }

    // The list reference is replaced rather than copied. notifyDataSetChanged rebinds all rows,
    // because no per-item change is computed.
    fun update(categoryData: List<CategoryData>) {
        this.categoryData = categoryData
        notifyDataSetChanged()
    }

    // A nested class with no access to the adapter, so the listener is passed into bind on every
    // call.
    class CategoryHolder(articleView: View) : RecyclerView.ViewHolder(articleView) {

        fun bind(
            mCategoryItem: CategoryItem,
            mListener: (CategoryItem) -> Unit
        ) {
            itemView.imgCategory.setDefaultImageResId(R.drawable.app_icon)
            itemView.imgCategory.setDefaultImageResId(R.mipmap.ic_placeholder)
            // The error image is the same placeholder, so a failed load looks the same as a
            // missing URL.
            itemView.imgCategory.setErrorImageResId(R.mipmap.ic_placeholder)
            // The image follows the app language; when that language's URL is null or empty, the
            // URL is cleared so the row shows the placeholder.
            if (AppConstants.isEnglishLang()) {
                if (mCategoryItem.catImageEn != null && mCategoryItem.catImageEn.isNotEmpty())
                    itemView.imgCategory.setImageUrl(
                        mCategoryItem.catImageEn,
                        ToffahaApplication.mImageLoader
                    )
                else
                    itemView.imgCategory.setImageUrl(null, ToffahaApplication.mImageLoader)
            } else {
                if (mCategoryItem.catImageAr != null && mCategoryItem.catImageAr.isNotEmpty())
                    itemView.imgCategory.setImageUrl(
                        mCategoryItem.catImageAr,
                        ToffahaApplication.mImageLoader
                    )
                else
                    itemView.imgCategory.setImageUrl(null, ToffahaApplication.mImageLoader)
            }
            // A TextView must be selected for marquee ellipsizing to scroll text that is too long.
            itemView.tvCategoryName.isSelected = true
            // Picks the English name or catName to match the image language. A null value for the
            // chosen name throws at the !!.
            itemView.tvCategoryName.text =
                (if (AppConstants.isEnglishLang()) mCategoryItem.catNameEn else mCategoryItem.catName)!!.toString()
            // The listener is reset on every bind, so a recycled view reports the item it
            // currently shows, not an earlier one.
            itemView.setOnClickListener { mListener.invoke(mCategoryItem) }
        }

    }

    // Declared inner so the click handler can use the adapter's context to start activities.
    inner class AdsHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        /**
         * Looked up once when the holder is created and reused across binds.
         */
        var imgAds: NetworkImageView = itemView.findViewById(R.id.imgAds)
        fun bind(model: Ad) {
            imgAds.setDefaultImageResId(R.mipmap.ic_placeholder)
            imgAds.setErrorImageResId(R.mipmap.ic_placeholder)
            // A null or empty adImage leaves the placeholder showing.
            imgAds.setImageUrl(
                model.adImage,
                ToffahaApplication.mImageLoader
            )
            // ad_type: "1" category, "2" subcategory, "3" single product, "4" product list
            imgAds.setOnClickListener {
                // An ad_type outside "1" to "4" makes the banner tap do nothing.
                when (model.ad_type) {
                    "1" -> {
                        context.startActivity(Intent(context, ProductActivity::class.java).apply {
                            // The category id goes under the "cid" key. ProductActivity is opened
                            // with a different key for each ad type.
                            putExtra("cid", model.category_id)
                        })
                        if (AppConstants.isEnglishLang()) {
                            // The transition must follow startActivity immediately to apply to it.
                            // English slides the new screen in from the right, and the other
                            // language slides it in from the left. A null BaseActivity.mActivity
                            // throws here.
                            BaseActivity.mActivity!!.overridePendingTransition(
                                R.anim.slide_in_right,
                                R.anim.slide_out_left
                            )
                        } else {
                            BaseActivity.mActivity!!.overridePendingTransition(
                                R.anim.slide_in_left,
                                R.anim.slide_out_right
                            )
                        }
                    }
                    "2" -> {
                        context.startActivity(Intent(context, ProductActivity::class.java).apply {
                            // The subcategory id goes under "id", the same key used for the
                            // product id in ProductDetailsActivity.
                            putExtra("id", model.subcategory_id)
                        })
                        if (AppConstants.isEnglishLang()) {
                            BaseActivity.mActivity!!.overridePendingTransition(
                                R.anim.slide_in_right,
                                R.anim.slide_out_left
                            )
                        } else {
                            BaseActivity.mActivity!!.overridePendingTransition(
                                R.anim.slide_in_left,
                                R.anim.slide_out_right
                            )
                        }
                    }
                    "3" -> {
                        context.startActivity(
                            Intent(
                                context,
                                ProductDetailsActivity::class.java
                            ).apply {
                                // Only a single product opens the details screen. The other three
                                // types open ProductActivity.
                                putExtra("id", model.productId)
                            })
                        if (AppConstants.isEnglishLang()) {
                            BaseActivity.mActivity!!.overridePendingTransition(
                                R.anim.slide_in_right,
                                R.anim.slide_out_left
                            )
                        } else {
                            BaseActivity.mActivity!!.overridePendingTransition(
                                R.anim.slide_in_left,
                                R.anim.slide_out_right
                            )
                        }
                    }
                    "4" -> {
                        context.startActivity(Intent(context, ProductActivity::class.java).apply {
                            // The product_ids value goes under "mid" for the product-list ad.
                            putExtra("mid", model.product_ids)
                        })
                        if (AppConstants.isEnglishLang()) {
                            BaseActivity.mActivity!!.overridePendingTransition(
                                R.anim.slide_in_right,
                                R.anim.slide_out_left
                            )
                        } else {
                            BaseActivity.mActivity!!.overridePendingTransition(
                                R.anim.slide_in_left,
                                R.anim.slide_out_right
                            )
                        }
                    }
                }
            }
        }
    }
}
