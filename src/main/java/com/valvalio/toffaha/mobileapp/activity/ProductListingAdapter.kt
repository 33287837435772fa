/*
 * Renders a list of product subcategories in a RecyclerView, each row being either an inline list
 * of that category's products or a category header that opens ProductActivity when tapped. update
 * swaps in new data and a new offer flag and rebinds every row. Tap handling reads that offer flag
 * and a single debounce flag shared by all rows. Before starting ProductActivity, a tap fills
 * AppConstants.selectedArrayProductList with the category's products in offer mode and empties it
 * otherwise.
 */
package com.valvalio.toffaha.mobileapp.activity

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.toolbox.ImageLoader
import com.android.volley.toolbox.NetworkImageView
import com.valvalio.toffaha.mobileapp.BaseActivity
import com.valvalio.toffaha.mobileapp.R
import com.valvalio.toffaha.mobileapp.app.ToffahaApplication
import com.valvalio.toffaha.mobileapp.custom.CustomRunnable
import com.valvalio.toffaha.mobileapp.custom.TextViewPlus
import com.valvalio.toffaha.mobileapp.googleanalytics.TrackerName
import com.valvalio.toffaha.mobileapp.interfaces.OnDialogClickResponse
import com.valvalio.toffaha.mobileapp.model.category.SubCategory
import com.valvalio.toffaha.mobileapp.model.category.SubCategoryResponseDataItem
import com.valvalio.toffaha.mobileapp.util.AppConstants
import org.greenrobot.eventbus.EventBus
import java.util.ArrayList
import java.util.Calendar

/**
 * The initial list may be null, but getItemCount and listSize dereference it with !!, so a list
 * must be in place (here or via update) before the RecyclerView queries the count.
 */
class ProductListingAdapter(
    private val mActivity: Activity,
    private var mCategoriesList: List<SubCategoryResponseDataItem>? = null,
    var eventBus: EventBus,
    onDialogClickResponse: OnDialogClickResponse,
    isOffer: String
) :
    RecyclerView.Adapter<ProductListingAdapter.MyViewHolder>() {
    /**
     * Offer mode is the exact string "1", matched case-sensitively at click time; init overwrites
     * this default with the constructor argument.
     */
    private var mIsOffer: String = "0"
    /**
     * init moves this one hour ahead; Calendar is lenient, so at 23:40 the hour becomes 24 and
     * rolls over to 00:40 the next day.
     */
    var cal = Calendar.getInstance()

    val listSize: Int
        get() = mCategoriesList!!.size

    /**
     * Returns the adapter's own list reference and throws if no list has been set.
     */
    fun getData(): List<SubCategoryResponseDataItem> {
        return mCategoriesList!!
    }

    /**
     * A null or empty input is replaced by a fresh empty ArrayList, so after any update the count
     * is 0 rather than a null dereference.
     */
    fun update(
        categoriesList: List<SubCategoryResponseDataItem>? = null,
        isOffer: String,
        onDialogClickResponse: OnDialogClickResponse
    ) {
        mOnDialogClickResponse = onDialogClickResponse
        if (categoriesList != null && categoriesList.isNotEmpty()) {
            mCategoriesList = categoriesList
        } else {
            mCategoriesList = ArrayList()
        }
        mIsOffer = isOffer
        notifyDataSetChanged()
    }

    /**
     * Property initializers and init blocks run in source order, so this null is assigned before
     * init runs; init must stay below it or the constructor's callback would be lost.
     */
    var mOnDialogClickResponse: OnDialogClickResponse? = null
    private var mImageLoader: ImageLoader? = ToffahaApplication.mImageLoader
    /**
     * Created on the constructing thread's looper and shared by every row's CustomRunnable.
     */
    private var handler = Handler()

    /**
     * One gate for all rows, so a tap on any row blocks taps on every other row until it is reset.
     */
    var isClicked = true

    init {
        // Timer target is one hour from now
        cal[Calendar.HOUR_OF_DAY] = cal[Calendar.HOUR_OF_DAY] + 1
        mOnDialogClickResponse = onDialogClickResponse
        mIsOffer = isOffer
    }

    /**
     * Inner so it can hand the adapter's shared handler to CustomRunnable; each view is looked up
     * once per inflated row.
     */
    inner class MyViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        var line: View? = v.findViewById(R.id.line)
        var linBrand: LinearLayout? = v.findViewById(R.id.linBrand)
        var tvBrand: TextViewPlus? = v.findViewById(R.id.tvBrand)
        var tvTimer: TextViewPlus? = v.findViewById(R.id.tvTimer)
        var linTimer: LinearLayout? = v.findViewById(R.id.linTimer)
        var tvProductUpdatedPrice: TextViewPlus? = v.findViewById(R.id.tvProductUpdatedPrice)
        var tvCategoryName: TextViewPlus? = v.findViewById(R.id.tvCategoryName)
        var tvCategoryDescription: TextViewPlus? = v.findViewById(R.id.tvCategoryDescription)
        var tvProductDetails: TextViewPlus? = v.findViewById(R.id.tvProductDetails)
        var tvProductPrice: TextViewPlus? = v.findViewById(R.id.tvProductPrice)
        var linProductDetails: LinearLayout? = v.findViewById(R.id.linProductDetails)
        var linAddtoCart: LinearLayout? = v.findViewById(R.id.linAddtoCart)
        var linOrigin: LinearLayout? = v.findViewById(R.id.linOrigin)
        var linWeight: LinearLayout? = v.findViewById(R.id.linWeight)
        var linShowAll: LinearLayout? = v.findViewById(R.id.linShowAll)
        var relItem: RelativeLayout? = v.findViewById(R.id.relItem)
        var tvOrigin: TextViewPlus? = v.findViewById(R.id.tvOrigin)
        var imgCategory: NetworkImageView? = v.findViewById(R.id.imgCategory)
        var rvSizes: RecyclerView? = v.findViewById(R.id.rvSizes)
        var rvProducts: RecyclerView? = v.findViewById(R.id.rvProducts)
        /**
         * Requires item_category to contain both tvTimer and linTimer, otherwise !! throws while
         * the holder is being built.
         */
        var customRunnable: CustomRunnable? =
            CustomRunnable(handler, tvTimer!!, linTimer!!, 10000L)

    }

    /**
     * attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
     * only so layout params resolve.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_category, parent, false)
        return MyViewHolder(itemView)
    }


    /**
     * Example: created at 14:20, cal reads 15:20, so at 14:50 this gives about 1,800,000 ms; it
     * goes negative once the hour has passed.
     */
    val differenceInTimeMills: Long
        get() = cal.timeInMillis - System.currentTimeMillis()

    /**
     * Rows are recycled, so each branch sets its own visibilities explicitly instead of relying on
     * the previous bind.
     */
    override fun onBindViewHolder(viewHolder: MyViewHolder, position: Int) {
        val currentItem = mCategoriesList!![position]
        val productCategory = currentItem.productCategory!!

        viewHolder.imgCategory!!.setDefaultImageResId(R.mipmap.ic_placeholder)
        viewHolder.imgCategory!!.setErrorImageResId(R.mipmap.ic_placeholder)



        viewHolder.tvTimer!!.visibility = View.GONE
        viewHolder.rvProducts!!.visibility = View.GONE
        // Compared ignoring case, so "1" selects the inline product list; null or any other value
        // shows the category header.
        if (productCategory.oneProduct != null && productCategory.oneProduct.equals("1", true)
        ) {
            viewHolder.relItem!!.visibility = View.GONE
            viewHolder.line!!.visibility = View.GONE
            viewHolder.rvProducts!!.visibility = View.VISIBLE
            viewHolder.rvProducts!!.layoutManager = LinearLayoutManager(mActivity)
            // A new layout manager and ProductsAdapter are built on every bind; null products are
            // dropped, but a null productData throws.
            viewHolder.rvProducts!!.adapter = ProductsAdapter(
                mActivity,
                ArrayList(productCategory.productData!!.filterNotNull()),
                eventBus,
                mOnDialogClickResponse!!,
                false
            )
        } else {
            viewHolder.line!!.visibility = View.VISIBLE
            viewHolder.relItem!!.visibility = View.VISIBLE
            viewHolder.linShowAll!!.visibility = View.VISIBLE
            viewHolder.linProductDetails!!.visibility = View.INVISIBLE
            viewHolder.tvCategoryDescription!!.visibility = View.VISIBLE
            viewHolder.linAddtoCart!!.visibility = View.GONE
            viewHolder.linOrigin!!.visibility = View.GONE
            viewHolder.linWeight!!.visibility = View.GONE
            // Chosen by language; a null result leaves the description GONE because of the reset
            // just below.
            val catTipsStr = if (AppConstants.isEnglishLang()) {
                productCategory.catTipsEn
            } else {
                productCategory.catTipsAr
            }
            viewHolder.tvCategoryDescription!!.visibility = View.GONE
            if (catTipsStr != null) {
                viewHolder.tvCategoryDescription!!.visibility = View.VISIBLE
                viewHolder.tvCategoryDescription!!.text = catTipsStr
            }

            val catNameStr = if (AppConstants.isEnglishLang()) {
                productCategory.catNameEn
            } else {
                productCategory.catName
            }
            // The localized name must be present, since !! throws on null.
            viewHolder.tvCategoryName!!.text = catNameStr!!.toString()
            if (AppConstants.isEnglishLang()) {
                // When newDesign is empty the image URL is cleared, so a recycled row shows the
                // placeholder rather than another category's image.
                if (productCategory.newDesign != null && productCategory.newDesign.isNotEmpty()) {
                    viewHolder.imgCategory!!.setImageUrl(
                        productCategory.newDesign,
                        mImageLoader
                    )
                } else {
                    viewHolder.imgCategory!!.setImageUrl(null, mImageLoader)
                }
            } else {
                if (productCategory.newDesign != null && productCategory.newDesign.isNotEmpty()) {
                    viewHolder.imgCategory!!.setImageUrl(
                        productCategory.newDesign,
                        mImageLoader
                    )
                } else {
                    viewHolder.imgCategory!!.setImageUrl(null, mImageLoader)
                }
            }
        }
        // Listeners are set in both branches; for inline rows the listener returns at once because
        // oneProduct is "1".
        viewHolder.relItem!!.setOnClickListener(CategoryItemClickEventListener(productCategory))
        viewHolder.tvCategoryName!!.setOnClickListener(CategoryItemClickEventListener(productCategory))
        viewHolder.imgCategory!!.setOnClickListener(CategoryItemClickEventListener(productCategory))
        // An empty listener makes the view clickable, so taps on it are taken by this view and not
        // passed to the row.
        viewHolder.linAddtoCart!!.setOnClickListener { }
    }

    override fun getItemCount(): Int {
        return mCategoriesList!!.size
    }

    fun callAddToCart() {
    }

    /**
     * Created per bind, so each listener holds the category of the row as it was last bound.
     */
    private inner class CategoryItemClickEventListener(private val mCategoryItem: SubCategory) :
        View.OnClickListener {
        override fun onClick(v: View) {

            if (mCategoryItem.oneProduct != null) {
                if (mCategoryItem.oneProduct!!.equals("1", true)) {
                    return
                }
            }
            // Re-enable clicks after a short delay to block repeated taps
            Handler().postDelayed({ isClicked = true }, 3000)
            // The reset is posted before this check on every tap. Example: a tap at 0 s opens the
            // screen, a tap at 1 s is ignored but posts another reset for 4 s, and the first reset
            // re-enables taps at 3 s.
            if (isClicked) {
                isClicked = false
                if (mIsOffer.equals("1", false)) {
                    // A fresh list is assigned rather than cleared in place, so any earlier
                    // reference to the old list keeps its contents.
                    AppConstants.selectedArrayProductList = ArrayList()
                    AppConstants.selectedArrayProductList.addAll(mCategoryItem.productData!!.filterNotNull())
                } else {
                    AppConstants.selectedArrayProductList = ArrayList()
                }

                // Logs the Arabic catName whatever the UI language; toString turns a null name
                // into the text "null".
                ToffahaApplication.mInstance!!.setTrackEventView(
                    TrackerName.TrackerEvent.categoryName,
                    mCategoryItem.catName.toString(),
                    ""
                )
                val intent = Intent(
                    mActivity,
                    ProductActivity::class.java
                )

                // ProductActivity receives the category id and a title chosen by the current
                // language.
                intent.putExtra("id", mCategoryItem.catId)
                if (AppConstants.isEnglishLang()) {
                    intent.putExtra("title", mCategoryItem.catNameEn)
                } else {
                    intent.putExtra("title", mCategoryItem.catName)
                }
                mActivity.startActivity(intent)
                if (AppConstants.isEnglishLang()) {
                    // The transition is applied to BaseActivity.mActivity rather than mActivity,
                    // and its slide direction is mirrored for the non-English layout.
                    BaseActivity.mActivity!!.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
                } else {
                    BaseActivity.mActivity!!.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
                }

            }
        }

    }
}
