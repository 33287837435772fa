/*
 * Renders the category inside each CategoryData entry as a cell with an image and a name in the
 * current language, and turns taps into navigation. Images load through the application's shared
 * Volley ImageLoader, which is taken once at construction. Taps on the row, the name or the image
 * all go to the same kind of listener. That listener logs an analytics event, opens
 * SubCategoryActivity or ProductActivity with id and title extras, then plays a slide transition
 * whose direction follows the language.
 */
package com.valvalio.toffaha.mobileapp.adapter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.RelativeLayout
import android.widget.TextView

import com.android.volley.toolbox.ImageLoader
import com.android.volley.toolbox.NetworkImageView
import com.valvalio.toffaha.mobileapp.BaseActivity
import com.valvalio.toffaha.mobileapp.R
import com.valvalio.toffaha.mobileapp.activity.ProductActivity
import com.valvalio.toffaha.mobileapp.activity.SubCategoryActivity
import com.valvalio.toffaha.mobileapp.app.ToffahaApplication
import com.valvalio.toffaha.mobileapp.googleanalytics.TrackerName
import com.valvalio.toffaha.mobileapp.model.category.CategoryData
import com.valvalio.toffaha.mobileapp.model.category.CategoryItem
import com.valvalio.toffaha.mobileapp.util.AppConstants

/**
 * This class handles rendering category items inside category screen
 */
class CategoriesListAdapter(private val mActivity: Activity, private var mCategoriesList: List<CategoryData>? = null) : BaseAdapter() {
    /**
     * Assigned in init from ToffahaApplication.mImageLoader, so construction throws if that loader
     * is still null.
     */
    private var mImageLoader: ImageLoader

    /**
     * This method, getData, getCount and getItem all assume a list was supplied. With the default
     * null list, each of them throws.
     */
    fun getListSize(): Int {
        return mCategoriesList!!.size
    }

    fun getData(): List<CategoryData> {
        return mCategoriesList!!
    }

    override fun getCount(): Int {
        return mCategoriesList!!.size
    }

    /**
     * Returns the nested CategoryItem rather than the CategoryData wrapper, and getView and the
     * listener work on that item.
     */
    override fun getItem(i: Int): CategoryItem {
        return mCategoriesList!![i].category
    }

    override fun getItemId(i: Int): Long {
        return i.toLong()
    }

    /**
     * A new cell is inflated and its views are cached in a ViewHolder tag. A recycled cell reuses
     * the holder it already carries.
     */
    override fun getView(i: Int, view: View?, parent: ViewGroup): View {
        var view = view
        val holder: ViewHolder
        if (view == null) {
            val vi = mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            view = vi.inflate(R.layout.item_category, null)
            holder = ViewHolder()

            holder.tvCategoryNameAtBottom = view!!.findViewById(R.id.tvCategoryNameAtBottom_CategoryAdapter)
            holder.tvCategoryNameDescriptionAtBottom_CategoryAdapter = view.findViewById(R.id.tvCategoryNameDescriptionAtBottom_CategoryAdapter)
            holder.imgCategory = view.findViewById(R.id.imgCategory_CategoryAdapter)
            holder.relItem = view.findViewById(R.id.rel_item_CategoryAdapter)

            view.tag = holder
        } else {
            holder = view.tag as ViewHolder
        }
        val categoryData = getItem(i)

        // The URL is only set when it is non-empty. Otherwise the image view is cleared on
        // this bind.
        if (AppConstants.isEnglishLang) {
            if (categoryData.catImageEn != null && categoryData.catImageEn!!.length > 0) {
                holder.imgCategory!!.setImageUrl(categoryData.catImageEn, mImageLoader)
            } else {
                holder.imgCategory!!.setImageUrl(null, mImageLoader)
            }
        } else {
            if (categoryData.catImageAr != null && categoryData.catImageAr!!.length > 0) {
                holder.imgCategory!!.setImageUrl(categoryData.catImageAr, mImageLoader)
            } else {
                holder.imgCategory!!.setImageUrl(null, mImageLoader)
            }
        }
        holder.tvCategoryNameAtBottom!!.text = if (AppConstants.isEnglishLang) categoryData.catNameEn else categoryData.catNameAr
        // New listeners are attached on every bind, so a recycled cell always navigates to the
        // category it now shows.
        holder.relItem!!.setOnClickListener(CategoryItemClickEventListener(categoryData))
        holder.tvCategoryNameAtBottom!!.setOnClickListener(CategoryItemClickEventListener(categoryData))
        holder.imgCategory!!.setOnClickListener(CategoryItemClickEventListener(categoryData))

        return view
    }

    internal inner class CategoryItemClickEventListener(private val mCategoryItem: CategoryItem) : View.OnClickListener {
        override fun onClick(view: View) {
            // The event label is always the English name, whatever the display language.
            ToffahaApplication.mInstance!!.setTrackEventView(TrackerName.TrackerEvent.categoryName, mCategoryItem.catNameEn.toString(), "")
            val intent: Intent
            // hasSubcategory must be non-null. "1" in any letter case selects SubCategoryActivity,
            // and any other value selects ProductActivity.
            if ((mCategoryItem.hasSubcategory)!!.equals("1", ignoreCase = true)) {
                intent = Intent(mActivity, SubCategoryActivity::class.java)
            } else {
                intent = Intent(mActivity, ProductActivity::class.java)
            }
            intent.putExtra("id", mCategoryItem.catId)

            if (AppConstants.isEnglishLang)
                intent.putExtra("title", mCategoryItem.catNameEn)
            else
                intent.putExtra("title", mCategoryItem.catNameAr)
            mActivity.startActivity(intent)
            // The transition is applied to BaseActivity.mActivity rather than mActivity. In
            // English the new screen slides in from the right; otherwise it slides in from the
            // left.
            if (AppConstants.isEnglishLang)
                BaseActivity.mActivity!!.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
            else
                BaseActivity.mActivity!!.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
        }
    }

    private class ViewHolder {
        internal var relItem: RelativeLayout? = null

        internal var imgCategory: NetworkImageView? = null
        internal var tvCategoryNameAtBottom: TextView? = null
        internal var tvCategoryNameDescriptionAtBottom_CategoryAdapter: TextView? = null
    }

    init {
        mImageLoader = ToffahaApplication.mImageLoader!!
    }
}
