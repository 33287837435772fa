/*
 * Backs a ViewPager with one page per CategoryItem, showing each category's name and image in the
 * current language. instantiateItem inflates item_home_category, hides the product-only widgets of
 * that layout, and attaches a click listener that opens HomePageActivity with the category's ids,
 * title and image url. getCount and instantiateItem both read categoriesList, which can be
 * replaced through its setter. The inflated view is also the page key, so destroyItem and
 * isViewFromObject depend on it being that same LinearLayout.
 */
package com.valvalio.toffaha.mobileapp.adapter

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.viewpager.widget.PagerAdapter
import com.android.volley.toolbox.ImageLoader
import com.android.volley.toolbox.NetworkImageView
import com.valvalio.toffaha.mobileapp.BaseActivity
import com.valvalio.toffaha.mobileapp.R
import com.valvalio.toffaha.mobileapp.activity.HomePageActivity
import com.valvalio.toffaha.mobileapp.app.ToffahaApplication
import com.valvalio.toffaha.mobileapp.custom.TextViewPlus
import com.valvalio.toffaha.mobileapp.model.category.CategoryItem
import com.valvalio.toffaha.mobileapp.util.AppConstants
import org.greenrobot.eventbus.EventBus

class HomeCategoryAdapter(private val mActivity: Activity, private var mCategoriesList: List<CategoryItem>? = null, var eventBus: EventBus) : PagerAdapter() {

    /**
     * Read once when the adapter is built, so a loader assigned to the application later is not
     * seen here.
     */
    private var mImageLoader: ImageLoader? = ToffahaApplication.mImageLoader

    /**
     * The setter only stores the list and does not notify the pager, so the caller must call
     * notifyDataSetChanged after replacing it.
     */
    var categoriesList: List<CategoryItem>? = mCategoriesList
        set(categoriesList) {
            field = categoriesList
        }

    /**
     * Each listener captures one item, so a click always sends that page's category, whichever
     * view was tapped.
     */
    private inner class CategoryItemClickEventListener(private val mCategoryItem: CategoryItem) : View.OnClickListener {
        override fun onClick(v: View) {
            val intent = Intent(mActivity, HomePageActivity::class.java)
            // The "key" extra is always sent, and a null masterCatId throws here before the
            // activity starts.
            intent.putExtra("key", mCategoryItem.masterCatId!!.toString())
            // The sub-category key is passed unless the item is flagged as a master category

            if (mCategoryItem.hasMasterCategory != null) {
                // For example, hasMasterCategory "1" sends no subkey, while "0" or a null flag
                // sends catId as subkey.
                if (!mCategoryItem.hasMasterCategory!!.equals("1")) {
                    intent.putExtra("subkey", mCategoryItem.catId!!.toString())
                }
            } else {
                intent.putExtra("subkey", mCategoryItem.catId!!.toString())
            }

            // The language decides both the title and the image url, so the next screen matches
            // this page.
            if ( AppConstants.isEnglishLang()) {
                intent.putExtra("title", mCategoryItem.catNameEn)
                intent.putExtra("url", mCategoryItem.catImageEn)
            } else {
                intent.putExtra("title", mCategoryItem.catName)
                intent.putExtra("url", mCategoryItem.catImageAr)
            }
            mActivity.startActivity(intent)
            // The transition is applied through the static BaseActivity.mActivity, which must be
            // non-null at click time; English slides in from the right, and the other language
            // mirrors this.
            if (AppConstants.isEnglishLang() ) {
                BaseActivity.mActivity!!.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
            } else {
                BaseActivity.mActivity!!.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
            }
        }
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val layoutInflater = LayoutInflater.from(mActivity)
        // Inflated without a parent, so the view is attached only by container.addView below.
        val view = layoutInflater.inflate(R.layout.item_home_category, null)

        val tvProductUpdatedPrice = view.findViewById<TextViewPlus>(R.id.tvProductUpdatedPrice)
        val tvCategoryName = view.findViewById<TextViewPlus>(R.id.tvCategoryName)
        val tvOrigin = view.findViewById<TextViewPlus>(R.id.tvOrigin)
        val tvCategoryDescription = view.findViewById<TextViewPlus>(R.id.tvCategoryDescription)
        val tvProductDetails = view.findViewById<TextViewPlus>(R.id.tvProductDetails)
        val tvTimer = view.findViewById<TextViewPlus>(R.id.tvTimer)
        val tvProductPrice = view.findViewById<TextViewPlus>(R.id.tvProductPrice)
        val linProductDetails = view.findViewById<LinearLayout>(R.id.linProductDetails)
        val linAddtoCart = view.findViewById<LinearLayout>(R.id.linAddtoCart)
        val linShowAll = view.findViewById<LinearLayout>(R.id.linShowAll)
        val linOrigin = view.findViewById<LinearLayout>(R.id.linOrigin)
        val linWeight = view.findViewById<LinearLayout>(R.id.linWeight)
        val relItem = view.findViewById<LinearLayout>(R.id.relItem)
        val imgCategory = view.findViewById<NetworkImageView>(R.id.imgCategory)
        val linTimer = view.findViewById<LinearLayout>(R.id.linTimer)

        // Pages are built from categoriesList, the same list getCount reads.
        val item = categoriesList!![position]

        // Set Default Image For Category ImageView
        imgCategory.setDefaultImageResId(R.mipmap.ic_placeholder)
        imgCategory.setErrorImageResId(R.mipmap.ic_placeholder)
        // The layout is shared with product pages, so the timer, cart, origin and weight parts are
        // switched off for a category page.
        tvTimer.gone()
        linShowAll.visible()
        linProductDetails.invisible()
        tvCategoryDescription.visible()
        linAddtoCart.gone()
        linOrigin.gone()
        linWeight.gone()

        var productTips: String? = null
        productTips = if ( AppConstants.isEnglishLang()) item.catTipsEn else item.catTipsAr
        tvCategoryDescription.gone()
        var catName: String? = null

        catName = if ( AppConstants.isEnglishLang()) item.catNameEn else item.catName

        // Throws if the name for the current language is null.
        tvCategoryName.text = catName!!.toString()

        if ( AppConstants.isEnglishLang()) {
            // A null or empty url skips setImageUrl, so the placeholder set above stays.
            if (item.catImageEn != null && item.catImageEn!!.isNotEmpty()) {
                imgCategory.setImageUrl(item.catImageEn, mImageLoader)
            }
        } else {
            if (item.catImageAr != null && item.catImageAr!!.isNotEmpty()) {
                imgCategory.setImageUrl(item.catImageAr, mImageLoader)
            }
        }

        // Three views get their own listener for the same item, so tapping any of them opens the
        // same category.
        relItem.setOnClickListener(CategoryItemClickEventListener(item))
        tvCategoryName.setOnClickListener(CategoryItemClickEventListener(item))
        imgCategory.setOnClickListener(CategoryItemClickEventListener(item))
        // The returned view is the key that isViewFromObject compares by identity.
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, view: Any) {
        // The cast assumes the layout root is a LinearLayout; any other root type throws
        // ClassCastException.
        container.removeView(view as LinearLayout)
    }

    override fun getCount(): Int {
        // Throws if no list was given and none has been set.
        return categoriesList!!.size
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view === `object` as LinearLayout
    }
}

// The page's visibility shorthands, used above only.
private fun View.gone() { visibility = View.GONE }
private fun View.visible() { visibility = View.VISIBLE }
/**
 * INVISIBLE hides the view but keeps its space in the layout, unlike GONE.
 */
private fun View.invisible() { visibility = View.INVISIBLE }
