/*
 * Builds the swipeable category cards for one row of the home screen. Each page inflates
 * item_home_category and hides the timer, cart, origin, weight, details and description parts,
 * leaving the name, image and show-all area. It then fills the name and image from the
 * CategoryItem in the current language. Tapping the card background, its name or its image opens
 * HomePageActivity for that category. Pages are added to and removed from the ViewPager container
 * by hand, and the inflated view itself serves as the page key.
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

class HomeScreenPagerAdapter(private val mActivity: Activity,
                             private var mCategoriesList: List<CategoryItem>? = null,var eventBus: EventBus) : PagerAdapter() {

    private var mImageLoader: ImageLoader = ToffahaApplication.mImageLoader!!
    /**
     * Starts as the same list reference as mCategoriesList. getCount reads this property while
     * instantiateItem reads mCategoriesList, so reassigning it changes the page count without
     * changing the pages that get built.
     */
    var categoriesList : List<CategoryItem>? = mCategoriesList


    override fun instantiateItem(container: ViewGroup, position: Int): Any {

        // Inflated with no parent, so it is attached to the container by hand below, and the
        // root's layout attributes are not applied.
        val view  = LayoutInflater.from(mActivity).inflate(R.layout.item_home_category, null)
        val tvProductUpdatedPrice : TextViewPlus = view.findViewById(R.id.tvProductUpdatedPrice)
        val tvCategoryName  : TextViewPlus = view.findViewById(R.id.tvCategoryName)
        val tvOrigin  : TextViewPlus = view.findViewById(R.id.tvOrigin)
        val tvCategoryDescription  : TextViewPlus = view.findViewById(R.id.tvCategoryDescription)
        val tvProductDetails  : TextViewPlus = view.findViewById(R.id.tvProductDetails)
        val tvTimer  : TextViewPlus = view.findViewById(R.id.tvTimer)
        val tvProductPrice  : TextViewPlus = view.findViewById(R.id.tvProductPrice)
        val linProductDetails : LinearLayout = view.findViewById(R.id.linProductDetails)
        val linAddtoCart : LinearLayout = view.findViewById(R.id.linAddtoCart)
        val linShowAll : LinearLayout = view.findViewById(R.id.linShowAll)
        val linOrigin : LinearLayout = view.findViewById(R.id.linOrigin)
        val linWeight : LinearLayout = view.findViewById(R.id.linWeight)
        val relItem : LinearLayout = view.findViewById(R.id.relItem)
        val imgCategory : NetworkImageView = view.findViewById(R.id.imgCategory)
        val linTimer : LinearLayout = view.findViewById(R.id.linTimer)

        val category = mCategoriesList!![position]

        // The placeholder shows while a URL loads and when loading fails.
        imgCategory.setDefaultImageResId(R.mipmap.ic_placeholder)
        imgCategory.setErrorImageResId(R.mipmap.ic_placeholder)
        tvTimer.visibility = View.GONE


       linShowAll.visibility = View.VISIBLE
        // INVISIBLE rather than GONE, so the details area still reserves its space in the layout.
        linProductDetails.visibility = View.INVISIBLE
        tvCategoryDescription.visibility = View.VISIBLE
        linAddtoCart.visibility = View.GONE
        linOrigin.visibility = View.GONE
        linWeight.visibility = View.GONE

        val catTips : String?
        if(AppConstants.isEnglishLang)
        {
            catTips = category.catTipsEn
        }
        else
        {
            catTips= category.catTipsAr
        }
        // This overrides the VISIBLE set above, so the description ends up hidden.
        tvCategoryDescription.visibility = View.GONE

        val name : String?
        if(AppConstants.isEnglishLang)
        {
            name = category.catNameEn
        }
        else
        {
            name= category.catName
        }

        // name!! throws if the chosen language's name is null.
        tvCategoryName.text = name!!.toString()



        // A URL is set only when that language's image field is non-null and non-empty, so an item
        // without an image never starts a request.
        if (AppConstants.isEnglishLang) {
            if (category.catImageEn != null && category.catImageEn.isNotEmpty()) {
                imgCategory.setImageUrl(category.catImageEn, mImageLoader)
            }
        } else {
            if (category.catImageAr != null && category.catImageAr.isNotEmpty()) {
                imgCategory.setImageUrl(category.catImageAr, mImageLoader)
            }
        }
        // These are three listener instances for the same category, so a tap on the background,
        // the name or the image behaves the same.
        relItem.setOnClickListener(CategoryItemClickEventListener(category))
        tvCategoryName.setOnClickListener(CategoryItemClickEventListener(category))
        imgCategory.setOnClickListener(CategoryItemClickEventListener(category))

        // The page must be added to the container here. The returned view is the key that
        // isViewFromObject and destroyItem later receive.
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, view: Any) {
        // The cast requires the root of item_home_category to be a LinearLayout; any other root
        // throws ClassCastException.
        container.removeView(view as LinearLayout)
    }

    override fun getCount(): Int {
        return categoriesList!!.size
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        // An identity check is enough because instantiateItem returns the page view itself as the
        // key.
        return view === obj as LinearLayout
    }

    private inner class CategoryItemClickEventListener(private val mCategoryItem: CategoryItem) : View.OnClickListener {


        override fun onClick(v: View) {
            val i = Intent(mActivity, HomePageActivity::class.java)
            i.putExtra("key", mCategoryItem.masterCatId.toString())
            // subkey is added unless hasMasterCategory is exactly "1". For "1" only key is sent;
            // for "0", any other value or null, the catId also goes as subkey.
            if (mCategoryItem.hasMasterCategory != null) {
                if (!(mCategoryItem.hasMasterCategory == "1")) {
                    i.putExtra("subkey", mCategoryItem.catId.toString())
                }
            } else {
                i.putExtra("subkey", mCategoryItem.catId.toString())
            }
            if (AppConstants.isEnglishLang) {
                i.putExtra("title", mCategoryItem.catNameEn)
                // url carries the chosen language's image address, which may be null or empty.
                i.putExtra("url", mCategoryItem.catImageEn)
            } else {
                i.putExtra("title", mCategoryItem.catName)
                i.putExtra("url", mCategoryItem.catImageAr)
            }

            mActivity.startActivity(i)
            // English slides the new screen in from the right and the other language from the
            // left. The animation is set on BaseActivity.mActivity, so that must be non-null at
            // the time of the tap.
            if (AppConstants.isEnglishLang) {
                BaseActivity.mActivity!!.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
            } else {
                BaseActivity.mActivity!!.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
            }
        }
    }
}
