/*
 * Shows the home screen's category groups as a vertical list in which each row is a swipeable
 * pager of category cards. The adapter keeps a LinkedHashMap from row number to a list of
 * CategoryItem. onBindViewHolder looks up the list for a row and hands it, with the shared
 * EventBus, to a new HomeScreenPagerAdapter that builds the cards, and a CircleIndicator on the
 * same row follows that pager. update swaps in a new map and redraws every row.
 */
package com.valvalio.toffaha.mobileapp.adapter

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.android.volley.toolbox.ImageLoader
import com.valvalio.toffaha.mobileapp.BaseActivity
import com.valvalio.toffaha.mobileapp.R
import com.valvalio.toffaha.mobileapp.activity.HomePageActivity
import com.valvalio.toffaha.mobileapp.app.ToffahaApplication
import com.valvalio.toffaha.mobileapp.custom.ViewPagerStack
import com.valvalio.toffaha.mobileapp.model.category.CategoryItem
import com.valvalio.toffaha.mobileapp.util.AppConstants

import java.util.Calendar
import java.util.LinkedHashMap

import org.greenrobot.eventbus.EventBus

import pers.medusa.circleindicator.widget.CircleIndicator

class HomeMasterCategoryAdapter(private val mActivity: Activity,
                                private var mCategoriesList: LinkedHashMap<Int, List<CategoryItem>>? = null,var eventBus: EventBus)
    : RecyclerView.Adapter<HomeMasterCategoryAdapter.MyViewHolder>() {
    /**
     * Passed to ViewPagerStack for every row's page transformer.
     */
    var type : Float = 30F
    var cal = Calendar.getInstance()
    /**
     * Reads the map with !!, so it throws if the adapter was built with the default null map and
     * update has not run yet; getItemCount and data read it the same way.
     */
    val listSize: Int
        get() = mCategoriesList!!.size

    private var mImageLoader: ImageLoader = ToffahaApplication.mImageLoader!!
    private var handler: Handler = Handler()

    val data: LinkedHashMap<Int, List<CategoryItem>>
        get() = mCategoriesList!!

    init {
        // Moves cal one hour past construction time, so 10:15 becomes 11:15; a lenient Calendar
        // rolls a 23:xx start into the next day.
        cal.set(Calendar.HOUR_OF_DAY,cal.get(Calendar.HOUR_OF_DAY)+1)
    }
    /**
     * A null or empty argument installs a fresh empty map rather than null, so the !! reads stay
     * valid afterwards; a non-empty map is stored as the same reference.
     */
    fun update(categoriesList: LinkedHashMap<Int, List<CategoryItem>>? = null) {
        if (categoriesList != null && categoriesList.size > 0) {
            mCategoriesList = categoriesList
        } else {
            mCategoriesList = LinkedHashMap()
        }
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_home_category_main, parent, false)
        return MyViewHolder(v)
    }

    /**
     * Milliseconds left until cal: about 3,600,000 right after construction, falling toward zero
     * and turning negative once that hour has passed.
     */
    val differenceInTimeMills : Long
        get() =   cal.timeInMillis-System.currentTimeMillis()
    override fun onBindViewHolder(viewHolder: MyViewHolder, position: Int) {

        // The position is used as a map key, not an index, so rows resolve only when the keys run
        // from 0 to size-1; a missing key gives null, and catItem!! below then throws.
        val catItem = mCategoriesList!![position]

        val rvHomeCatMain = viewHolder.rvHomeCatMain!!
        // Passing true makes the pager draw its pages from last to first.
        rvHomeCatMain.setPageTransformer(true, ViewPagerStack(type))
        // Keeps three pages on each side of the current one alive, so the transformer has built
        // neighbours to show.
        rvHomeCatMain.offscreenPageLimit =3
        // A new pager adapter is made on every bind, so a recycled row never keeps the previous
        // row's cards.
        val adapter = HomeScreenPagerAdapter(mActivity, catItem!!,eventBus)
        rvHomeCatMain.adapter = adapter
        val indicator = viewHolder.indicator!!
        indicator.setViewPager(viewHolder.rvHomeCatMain)


    }

    override fun getItemCount(): Int {
        return mCategoriesList!!.size
    }

    inner class MyViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        var rvHomeCatMain: ViewPager? = v.findViewById(R.id.rvHomeCatMain)
        var indicator : CircleIndicator? = v.findViewById(R.id.indicator)
    }

    /**
     * Opens HomePageActivity for the item's master category, with the title in the current
     * language. English slides the new screen in from the right and the other language from the
     * left, applied through BaseActivity.mActivity, which must not be null.
     */
    private inner class CategoryItemClickEventListener(private val mCategoryItem: CategoryItem) : View.OnClickListener {

        override fun onClick(v: View) {
            val i = Intent(mActivity, HomePageActivity::class.java)
            i.putExtra("key", mCategoryItem.masterCatId.toString())
            if (AppConstants.isEnglishLang) {
                i.putExtra("title", mCategoryItem.catNameEn)
            } else {
                i.putExtra("title", mCategoryItem.catName)
            }
            mActivity.startActivity(i)
            if (AppConstants.isEnglishLang) {
                BaseActivity.mActivity!!.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
            } else {
                BaseActivity.mActivity!!.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
            }
        }
    }
}
