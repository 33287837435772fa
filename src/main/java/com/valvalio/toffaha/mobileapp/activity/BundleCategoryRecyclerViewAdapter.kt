/*
 * Binds a list of BundleData entries to item_category cards: each card shows the bundle name and
 * description in the current language, its image, and an optional countdown timer. All cards share
 * one Handler, and each view holder owns one CustomRunnable that the bind step points at its timer
 * views and schedules on that Handler. Tapping a card stores the bundle in AppConstants and opens
 * BundleProductListingActivity. add2Cart sends an add-to-cart request through Retrofit and reports
 * progress and results only as EventBus posts (SHOW_DIALOG, HIDE_DIALOG, CART_COUNT). The list may
 * start as null, so update must run before the count or data getters are used.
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

import androidx.cardview.widget.CardView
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
import com.valvalio.toffaha.mobileapp.model.addtocart.AddToCartRequest
import com.valvalio.toffaha.mobileapp.model.addtocart.AddToCartRequestModel
import com.valvalio.toffaha.mobileapp.model.addtocart.AddToCartResponse
import com.valvalio.toffaha.mobileapp.model.category.BundleData
import com.valvalio.toffaha.mobileapp.model.category.BundleObj
import com.valvalio.toffaha.mobileapp.model.product.ProductSaleTypeItem
import com.valvalio.toffaha.mobileapp.util.AppConstants
import com.valvalio.toffaha.mobileapp.util.SharedPreferenceUtil

import java.util.ArrayList
import java.util.Calendar

import org.greenrobot.eventbus.EventBus

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class BundleCategoryRecyclerViewAdapter(private val mActivity: Activity,
                                        private var mCategoriesList: List<BundleData>? = null, var eventBus: EventBus
) : RecyclerView.Adapter<BundleCategoryRecyclerViewAdapter.MyViewHolder>() {

    /**
     * Replaced on every update call.
     */
    var mOnDialogClickResponse: OnDialogClickResponse? = null

    private var mIsOffer = "0"
    /**
     * One Handler for every row's timer, so clearAll can cancel all timers with one call.
     */
    private var handler = Handler()
    var cal = Calendar.getInstance()
    /**
     * Application-wide Volley loader that each NetworkImageView uses to fetch bundle images.
     */
    private val mImageLoader = ToffahaApplication.mImageLoader

    init {
        // one hour ahead of the current time
        cal.set(Calendar.HOUR_OF_DAY, cal.get(Calendar.HOUR_OF_DAY) + 1)
    }

    /**
     * Passing null removes every pending callback and message on the shared handler, which stops
     * all row timers. Call it when the list goes away so no runnable keeps touching detached
     * views.
     */
    fun clearAll() {
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * Throws if the list is still null, which happens when the constructor got no list and update
     * has not run yet.
     */
    fun getListSize(): Int {
        return mCategoriesList!!.size
    }

    fun getData(): List<BundleData> {
        return mCategoriesList!!
    }

    /**
     * A null or empty list becomes a fresh empty ArrayList, so after any update the list is never
     * null and getItemCount returns 0 instead of throwing. notifyDataSetChanged then rebinds every
     * visible row.
     */
    fun update(categoriesList: List<BundleData>? = null, isOffer: String, onDialogClickResponse: OnDialogClickResponse) {
        mOnDialogClickResponse = onDialogClickResponse
        if (categoriesList != null && categoriesList.isNotEmpty()) {
            mCategoriesList = categoriesList
        } else {
            mCategoriesList = ArrayList()
        }
        mIsOffer = isOffer
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_category, parent, false)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: MyViewHolder, position: Int) {
        // The !! on bundle makes a row whose BundleData has no bundle object throw here.
        val data = mCategoriesList!![position]
        val bundle = data?.bundle!!

        // The card starts hidden on every bind, so a recycled holder does not keep an earlier
        // visibility. Only the isTimerShow "0" branch makes it visible in this method.
        viewHolder.cv!!.visibility = View.GONE

        // "0" means no countdown: the card is shown and both timer views are hidden.
        if(bundle.isTimerShow == "0")
        {
            viewHolder.cv!!.visibility = View.VISIBLE
            viewHolder.tvTimerBundle!!.visibility = View.GONE
            viewHolder.linTimer!!.visibility = View.GONE
        }
        else if(bundle.isTimerShow == "1" && bundle.bundleExpiry != null)
        {
            viewHolder.linTimer!!.visibility = View.VISIBLE
            viewHolder.tvTimerBundle!!.visibility = View.VISIBLE

            // Holders are recycled, so this holder's runnable may still be queued from an earlier
            // row. Removing it first keeps the same runnable from being queued twice before it is
            // retargeted.
            handler.removeCallbacks(viewHolder.customRunnable!!)
            viewHolder.customRunnable!!.setTimerTextView(viewHolder.tvTimerBundle!!)
            viewHolder.customRunnable!!.setLinTimer(viewHolder.linTimer!!)
            // The remaining time comes from the BaseActivity helper, applied to the bundle's
            // expiry value.
            viewHolder.customRunnable!!.setMillisUntilFinished(BaseActivity.getDifferenceInTimeMillsWithKuwaitTimeZone(bundle.bundleExpiry!!))

            // The first tick runs 100 ms after the bind.
            handler.postDelayed(viewHolder.customRunnable!!, 100)
        }

        // The placeholder shows while the image loads and also when loading fails.
        viewHolder.imgCategory!!.setDefaultImageResId(R.mipmap.ic_placeholder)
        viewHolder.imgCategory!!.setErrorImageResId(R.mipmap.ic_placeholder)

        // Every bind resets these sections: show-all and the description stay visible, and the
        // product details, add-to-cart, origin and weight parts are hidden.
        viewHolder.linShowAll!!.visibility = View.VISIBLE
        viewHolder.linProductDetails!!.visibility = View.INVISIBLE
        viewHolder.tvCategoryDescription!!.visibility = View.VISIBLE
        viewHolder.linAddtoCart!!.visibility = View.GONE
        viewHolder.linOrigin!!.visibility = View.GONE
        viewHolder.linWeight!!.visibility = View.GONE
        viewHolder.tvCategoryDescription!!.visibility = View.VISIBLE

        // The language flag picks the English or Arabic field. The !! throws if the chosen field
        // is null, even when the other language has a value.
        viewHolder.tvCategoryName!!.text = (if (AppConstants.isEnglishLang()) bundle?.bundleNameEn!! else bundle?.bundleNameAr!!).toString()
        viewHolder.tvCategoryDescription!!.text = (if (AppConstants.isEnglishLang()) bundle?.bundleDescriptionEn!! else bundle?.bundleDescriptionAr!!).toString()

        // A null or empty image string leaves the image URL unset for this bind.
        if (bundle?.bundleImage != null && bundle?.bundleImage?.length!! > 0) {
            viewHolder.imgCategory!!.setImageUrl(bundle?.bundleImage, mImageLoader)
        }

        // The card body, the name and the image each get their own listener, but all three hold
        // the same row data and open the same screen.
        viewHolder.relItem!!.setOnClickListener(CategoryItemClickEventListener(data))
        viewHolder.tvCategoryName!!.setOnClickListener(CategoryItemClickEventListener(data))
        viewHolder.imgCategory!!.setOnClickListener(CategoryItemClickEventListener(data))
        // tapping add-to-cart does nothing here
        viewHolder.linAddtoCart!!.setOnClickListener {
        }
    }

    override fun getItemCount(): Int {
        return mCategoriesList!!.size
    }

    /**
     * Looks up its views once at creation. Its single CustomRunnable is first tied to tvTimer and
     * linTimer, and onBindViewHolder later points it at tvTimerBundle.
     */
    inner class MyViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        var relImage: RelativeLayout? = null
        var tvTimer: TextViewPlus? = null
        var linTimer: LinearLayout? = null
        var cv: CardView? = null
        var tvTimerBundle: TextViewPlus? = null
        var tvProductUpdatedPrice: TextViewPlus? = null
        var tvCategoryName: TextViewPlus? = null
        var tvCategoryDescription: TextViewPlus? = null
        var tvProductDetails: TextViewPlus? = null
        var tvProductPrice: TextViewPlus? = null
        var linProductDetails: LinearLayout? = null
        var linAddtoCart: LinearLayout? = null
        var linOrigin: LinearLayout? = null
        var linWeight: LinearLayout? = null
        var linShowAll: LinearLayout? = null
        var relItem: RelativeLayout? = null
        var tvOrigin: TextViewPlus? = null
        var imgCategory: NetworkImageView? = null
        var customRunnable: CustomRunnable? = null

        init {
            // A missing id gives null here. The runnable construction below then throws on
            // tvTimer!! or linTimer!!.
            relImage = v.findViewById(R.id.relImage) as RelativeLayout?
            tvTimer = v.findViewById(R.id.tvTimer) as TextViewPlus?
            linTimer = v.findViewById(R.id.linTimer) as LinearLayout?
            cv = v.findViewById(R.id.cv) as CardView?

            tvTimerBundle = v.findViewById(R.id.tvTimerBundle) as TextViewPlus?
            tvProductUpdatedPrice = v.findViewById(R.id.tvProductUpdatedPrice) as TextViewPlus?
            tvCategoryName = v.findViewById(R.id.tvCategoryName) as TextViewPlus?
            tvCategoryDescription = v.findViewById(R.id.tvCategoryDescription) as TextViewPlus?
            tvProductDetails = v.findViewById(R.id.tvProductDetails) as TextViewPlus?
            tvProductPrice = v.findViewById(R.id.tvProductPrice) as TextViewPlus?
            linProductDetails = v.findViewById(R.id.linProductDetails) as LinearLayout?
            linAddtoCart = v.findViewById(R.id.linAddtoCart) as LinearLayout?
            linOrigin = v.findViewById(R.id.linOrigin) as LinearLayout?
            linWeight = v.findViewById(R.id.linWeight) as LinearLayout?
            linShowAll = v.findViewById(R.id.linShowAll) as LinearLayout?
            relItem = v.findViewById(R.id.relItem) as RelativeLayout?
            tvOrigin = v.findViewById(R.id.tvOrigin) as TextViewPlus?
            imgCategory = v.findViewById(R.id.imgCategory) as NetworkImageView?

            customRunnable = CustomRunnable(handler, tvTimer!!, linTimer!!, 10000)
        }
    }

    /**
     * Holds the bound row's BundleData and opens that bundle's product listing when tapped.
     */
    private inner class CategoryItemClickEventListener(private val bundle: BundleData) : View.OnClickListener {

        override fun onClick(v: View) {

            val bundle: BundleObj = this.bundle.bundle

            // The analytics event always uses the English bundle name, whatever the display
            // language.
            ToffahaApplication.mInstance!!.setTrackEventView(TrackerName.TrackerEvent.categoryName, bundle.bundleNameEn.toString(), "")

            // Only the title travels in the Intent. The full BundleData is stored in AppConstants
            // before the activity starts.
            AppConstants.setBundleObj(this.bundle)
            val intent = Intent(mActivity, BundleProductListingActivity::class.java)
            if (AppConstants.isEnglishLang()) {
                intent.putExtra("title", bundle.bundleNameEn.toString())
            } else {
                intent.putExtra("title", bundle.bundleNameAr.toString())
            }
            mActivity.startActivity(intent)

            // The slide direction is mirrored between English and Arabic. The transition goes
            // through BaseActivity.mActivity, not through the adapter's mActivity.
            if (AppConstants.isEnglishLang()) {
                BaseActivity.mActivity!!.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
            } else {
                BaseActivity.mActivity!!.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
            }
        }
    }

    /**
     * Does nothing at all when there is no network. A logged-in user's request carries the stored
     * userId as its second argument, while a guest's carries the secure id there. Both forms also
     * pass the secure id further along.
     */
    fun add2Cart(productScaleType: ProductSaleTypeItem, quentity: String, comment: String) {

        if (BaseActivity.isNetworkAvailable()) {
            // The dialog shown here is closed by HIDE_DIALOG in both onResponse and onFailure, so
            // each finished call closes it.
            eventBus.post(AppConstants.SHOW_DIALOG)

            var model: AddToCartRequestModel
            if (BaseActivity.isLogined()) {
                model = AddToCartRequestModel(quentity, SharedPreferenceUtil.getPreference(BaseActivity.mActivity!!, SharedPreferenceUtil.userId, ""), AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN, productScaleType.pId, productScaleType.id, AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE, "0", BaseActivity.getSecureId(BaseActivity.mActivity!!), "", comment)
            } else {
                model = AddToCartRequestModel(quentity, BaseActivity.getSecureId(BaseActivity.mActivity!!), AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN, productScaleType.pId, productScaleType.id, AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE, "0", BaseActivity.getSecureId(BaseActivity.mActivity!!), "", comment)
            }
            // Wraps the model with the add_to_cart_v9 action constant.
            var request = AddToCartRequest(AppConstants.add_to_cart_v9, model)
            ToffahaApplication.restClient!!.getRestServices().addToCart(request, "https://store.example/admin/rest/server/").enqueue(object : Callback<AddToCartResponse> {

                override fun onResponse(call: Call<AddToCartResponse>, response: Response<AddToCartResponse>) {
                    eventBus.post(AppConstants.HIDE_DIALOG)
                    // A missing body returns early. By then HIDE_DIALOG has already been posted,
                    // so the dialog still closes.
                    var responseModel = response.body() as? AddToCartResponse ?: return
                    try {
                        if (BaseActivity.isValidResponse(BaseActivity.mActivity!!, responseModel, true)) {
                            val dataResponse = responseModel.data
                            // CART_COUNT is posted only when the response passes validation and
                            // its data reports success. Any other outcome posts nothing further.
                            if (dataResponse != null && dataResponse.success) {
                                eventBus.post(AppConstants.CART_COUNT)
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                override fun onFailure(call: Call<AddToCartResponse>, t: Throwable) {
                    // A network failure only closes the dialog and prints the error. Nothing else
                    // is posted.
                    eventBus.post(AppConstants.HIDE_DIALOG)
                    t.printStackTrace()
                }
            })
        }
    }
}
