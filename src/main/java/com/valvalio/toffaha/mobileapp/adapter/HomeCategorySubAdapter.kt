/*
 * Shows a list of category items as home-screen cards and opens HomePageActivity when a card is
 * tapped. The adapter keeps one list that update replaces and onBindViewHolder reads by position.
 * Each bind resets the card's visibility, picks English or Arabic text through
 * AppConstants.isEnglishLang, and loads the newDesign image through the shared Volley ImageLoader.
 * Each view holder builds a CustomRunnable over the shared handler and its timer views, though
 * binding keeps the timer hidden. Each bind attaches click listeners that put the category ids and
 * title into the intent and play a slide transition whose direction depends on the language.
 */
package com.valvalio.toffaha.mobileapp.adapter

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.toolbox.ImageLoader
import com.android.volley.toolbox.NetworkImageView
import com.valvalio.toffaha.mobileapp.BaseActivity
import com.valvalio.toffaha.mobileapp.R
import com.valvalio.toffaha.mobileapp.activity.HomePageActivity
import com.valvalio.toffaha.mobileapp.app.ToffahaApplication
import com.valvalio.toffaha.mobileapp.custom.CustomRunnable
import com.valvalio.toffaha.mobileapp.custom.TextViewPlus
import com.valvalio.toffaha.mobileapp.model.category.CategoryItem
import com.valvalio.toffaha.mobileapp.util.AppConstants
import java.util.Calendar
import org.greenrobot.eventbus.EventBus

class HomeCategorySubAdapter(private val mActivity: Activity, private var mCategoriesList: List<CategoryItem>? = null, var eventBus: EventBus) : RecyclerView.Adapter<HomeCategorySubAdapter.MyViewHolder>() {
    // Volley ImageLoader object
    private var mImageLoader: ImageLoader? = ToffahaApplication.mImageLoader
    /**
     * Assigned in init with the no-argument Handler(), which binds to the constructing thread's
     * Looper, so the adapter must be built on a thread that has one, such as the main thread.
     */
    private var handler: Handler? = null
    /**
     * Moved one hour ahead in init: built at 14:20, it holds 15:20, and a lenient Calendar rolls
     * 23:xx into 00:xx of the next day.
     */
    var cal = Calendar.getInstance()

    /**
     * Throws if the list is still null, because the constructor default is null and only update
     * guarantees a non-null list.
     */
    fun getListSize(): Int {
        return mCategoriesList!!.size
    }

    fun getData(): List<CategoryItem> {
        return (mCategoriesList!!)
    }

    /**
     * A null or empty argument becomes a fresh empty list, so after any update the list is
     * non-null and getItemCount returns 0 instead of throwing.
     */
    fun update(categoriesList: List<CategoryItem>? = null) {
        if (categoriesList != null && categoriesList.size > 0) {
            this.mCategoriesList = categoriesList
        } else {
            this.mCategoriesList = ArrayList<CategoryItem>()
        }

        notifyDataSetChanged()
    }

    init {
        handler = Handler()
        cal.set(Calendar.HOUR_OF_DAY, cal.get(Calendar.HOUR_OF_DAY) + 1)

    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_home_category, parent, false)

        return MyViewHolder(v)
    }

    inner class MyViewHolder(v: View) : RecyclerView.ViewHolder(v) {

        var tvTimer = v.findViewById<View>(R.id.tvTimer) as TextViewPlus?
        var linTimer = v.findViewById<View>(R.id.linTimer) as LinearLayout?
        var tvProductUpdatedPrice = v.findViewById<View>(R.id.tvProductUpdatedPrice) as TextViewPlus?
        var tvCategoryName = v.findViewById<View>(R.id.tvCategoryName) as TextViewPlus?
        var tvCategoryDescription = v.findViewById<View>(R.id.tvCategoryDescription) as TextViewPlus?
        var tvProductDetails = v.findViewById<View>(R.id.tvProductDetails) as TextViewPlus?
        var tvProductPrice = v.findViewById<View>(R.id.tvProductPrice) as TextViewPlus?
        var linProductDetails = v.findViewById<View>(R.id.linProductDetails) as LinearLayout?
        var linAddtoCart = v.findViewById<View>(R.id.linAddtoCart) as LinearLayout?
        var linOrigin = v.findViewById<View>(R.id.linOrigin) as LinearLayout?
        var linWeight = v.findViewById<View>(R.id.linWeight) as LinearLayout?
        var linShowAll = v.findViewById<View>(R.id.linShowAll) as LinearLayout?
        var relItem = v.findViewById<View>(R.id.relItem) as RelativeLayout?
        var tvOrigin = v.findViewById<View>(R.id.tvOrigin) as TextViewPlus?
        var imgCategory = v.findViewById<View>(R.id.imgCategory) as NetworkImageView?
        var customRunnable: CustomRunnable?

        init {
            // Throws during holder creation if item_home_category lacks tvTimer or linTimer.
            customRunnable = CustomRunnable(handler, tvTimer!!, linTimer!!, 10000)
        }
    }

    /**
     * Positive before the target time and negative after it. For example, with cal at 15:20 and
     * the clock at 14:50, it returns 1,800,000 ms.
     */
    fun getDifferenceInTimeMills(): Long {
        var differenceInMills = cal.timeInMillis - System.currentTimeMillis()

        return differenceInMills
    }

    override fun onBindViewHolder(viewHolder: MyViewHolder, position: Int) {
        val item = mCategoriesList!![position]

        viewHolder.imgCategory!!.setDefaultImageResId(R.mipmap.ic_placeholder)
        viewHolder.imgCategory!!.setErrorImageResId(R.mipmap.ic_placeholder)
        //===== show /hide counter
        viewHolder.tvTimer!!.visibility = View.GONE
        viewHolder.linShowAll!!.visibility = View.VISIBLE
        viewHolder.linProductDetails!!.visibility = View.INVISIBLE

        viewHolder.tvCategoryDescription!!.visibility = View.VISIBLE
        viewHolder.linAddtoCart!!.visibility = View.GONE
        viewHolder.linOrigin!!.visibility = View.GONE
        viewHolder.linWeight!!.visibility = View.GONE

        val catTips: String?

        if (AppConstants.isEnglishLang())
            catTips = item.catTipsEn
        else
            catTips = item.catTipsAr


        //===== description
        viewHolder.tvCategoryDescription!!.visibility = View.GONE

        if (catTips != null) {
            viewHolder.tvCategoryDescription!!.visibility = View.VISIBLE
            viewHolder.tvCategoryDescription!!.text = catTips
        }
        //Set category name
        viewHolder.tvCategoryName!!.text = (if (AppConstants.isEnglishLang()) item.catNameEn else item.catName)!!.toString()

        // display image
        if (AppConstants.isEnglishLang()) {
            // Both language branches load the same newDesign URL. The placeholder set above covers
            // loading and errors.
            if (item.newDesign != null && (item.newDesign!!.isNotEmpty())) {
                viewHolder.imgCategory!!.setImageUrl(item.newDesign, mImageLoader)
            }
        } else {
            if (item.newDesign != null && (item.newDesign!!.isNotEmpty())) {
                viewHolder.imgCategory!!.setImageUrl(item.newDesign, mImageLoader)
            }

        }


        // A new listener is made on each bind so that a recycled holder opens the item now bound
        // to it. The card, the name and the image all share this behaviour.
        viewHolder.relItem!!.setOnClickListener(CategoryItemClickEventListener(item))

        viewHolder.tvCategoryName!!.setOnClickListener(CategoryItemClickEventListener(item))
        viewHolder.imgCategory!!.setOnClickListener(CategoryItemClickEventListener(item))

    }

    override fun getItemCount(): Int {
        return mCategoriesList!!.size
    }

    private inner class CategoryItemClickEventListener(private val mCategoryItem: CategoryItem) : View.OnClickListener {

        override fun onClick(v: View) {
            val gotoNextScreen = Intent(mActivity, HomePageActivity::class.java)
            gotoNextScreen.putExtra("key", mCategoryItem.masterCatId.toString())
            // subkey is added when hasMasterCategory is null or anything other than "1". For
            // example, "0" sends key and subkey, while "1" sends only key.
            if (mCategoryItem.hasMasterCategory != null) {
                if (!mCategoryItem.hasMasterCategory.equals("1")) {
                    gotoNextScreen.putExtra("subkey", mCategoryItem.catId.toString())
                }
            } else {
                gotoNextScreen.putExtra("subkey", mCategoryItem.catId.toString())
            }
            if (AppConstants.isEnglishLang()) {
                gotoNextScreen.putExtra("title", mCategoryItem.catNameEn)
            } else {
                gotoNextScreen.putExtra("title", mCategoryItem.catName)

            }

            mActivity.startActivity(gotoNextScreen)

            if (AppConstants.isEnglishLang())
                // The transition runs on BaseActivity.mActivity rather than mActivity, and throws
                // if that is null. Arabic mirrors the slide direction.
                BaseActivity.mActivity!!.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
            else
                BaseActivity.mActivity!!.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
        }
    }
}
