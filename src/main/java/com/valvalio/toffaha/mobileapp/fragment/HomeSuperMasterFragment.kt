/*
 * Loads a home screen with one featured category card on top and a two-column grid of master
 * categories below it, using two independent Retrofit calls started when the view is created. Both
 * calls build the same kind of request model from the login state and differ only in the action
 * constant and the response type. They share one shimmer placeholder: each call shows it and each
 * callback hides it, so the first callback to arrive hides it for both. Tapping the card or a grid
 * item opens SuperCategoryListingActivity with ids and a title in the current language, and the
 * slide animation follows the reading direction. A valid master response also refills the static
 * AppConstants.masterCategoryData list.
 */
package com.valvalio.toffaha.mobileapp.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.volley.toolbox.NetworkImageView
import com.valvalio.toffaha.mobileapp.BaseActivity
import com.valvalio.toffaha.mobileapp.R
import com.valvalio.toffaha.mobileapp.activity.SuperCategoryListingActivity
import com.valvalio.toffaha.mobileapp.adapter.HomeSuperMasterCategoryAdapter
import com.valvalio.toffaha.mobileapp.api.RestClient
import com.valvalio.toffaha.mobileapp.app.ToffahaApplication
import com.valvalio.toffaha.mobileapp.custom.RtlGridLayoutManager
import com.valvalio.toffaha.mobileapp.custom.TextViewPlus
import com.valvalio.toffaha.mobileapp.model.SuperCategoryResponse
import com.valvalio.toffaha.mobileapp.model.cart.CartCountRequest
import com.valvalio.toffaha.mobileapp.model.cart.CartCountRequestModel
import com.valvalio.toffaha.mobileapp.model.category.CategoryData
import com.valvalio.toffaha.mobileapp.model.category.CategoryResponse
import com.valvalio.toffaha.mobileapp.util.AppConstants
import com.valvalio.toffaha.mobileapp.util.SharedPreferenceUtil
import com.facebook.shimmer.ShimmerFrameLayout

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class HomeSuperMasterFragment : BaseFragment() {
    /**
     * Replaced with a new adapter on every valid master-category response and stays null until the
     * first one arrives.
     */
    var homeSuperCategoryAdapter: HomeSuperMasterCategoryAdapter? = null
    /**
     * Starts as an empty list and is swapped for the response list. The span lookup and the
     * adapter both read it, so a grid position is an index into this list.
     */
    var categoryData: List<CategoryData> = ArrayList()

    /**
     * EventBus delivers String events here on the main thread, and a null payload returns at once.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(liveFeed: String?) {
        val value = liveFeed ?: return
        run {
            value.equals(AppConstants.RETRY)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_super_master, container, false)
    }

    /**
     * Both loads call requireView(), so they can only start here, once the view exists. Both start
     * in the same pass, before either callback can run.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        getSuperCategory()
        getMasterCategory()
    }

    /**
     * Any exception, such as a missing view, is only logged, so a call from a callback after the
     * view is gone does not crash.
     */
    fun showShrimmer() {
        try {
            requireView().findViewById<LinearLayout>(R.id.linShrimmer).visibility = View.VISIBLE
            requireView().findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container).startShimmer()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun dismissShrimmer() {
        try {
            requireView().findViewById<LinearLayout>(R.id.linShrimmer).visibility = View.GONE
            requireView().findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container).stopShimmer()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Does nothing when the network check fails, so no shimmer or grid appears offline. Otherwise
     * it posts the master-category request and, on a valid reply, builds the grid and its click
     * handling.
     */
    fun getMasterCategory() {
        if (BaseActivity.isNetworkAvailable()) {
            showShrimmer()
            // Retrofit on Android delivers callbacks later on the main thread. Because of that,
            // this hide runs before the featured-card callback can make the card visible again.
            requireView().findViewById<LinearLayout>(R.id.relSuperView).visibility= View.GONE
            var cartRequestModel: CartCountRequestModel? = null
            // A logged-in user sends the stored user id, or an empty string if none is stored. In
            // both branches the last field is the device secure id.
            if (BaseActivity.isLogined()) {
                cartRequestModel = CartCountRequestModel(
                    SharedPreferenceUtil.getPreference(
                        BaseActivity.mActivity!!,
                        SharedPreferenceUtil.userId,
                        ""
                    ),
                    AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN,
                    AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE,
                    BaseActivity.getSecureId(BaseActivity.mActivity!!)
                )
            } else {
                // Guests are identified by the device secure id
                cartRequestModel = CartCountRequestModel(
                    BaseActivity.getSecureId(BaseActivity.mActivity!!),
                    AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN,
                    AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE,
                    BaseActivity.getSecureId(BaseActivity.mActivity!!)
                )
            }
            // The action constant picks the master-category operation. The same request class is
            // reused with a different constant by getSuperCategory.
            val cartRequest =
                CartCountRequest(
                    AppConstants.get_master_cateogries_v4,
                    cartRequestModel
                )

            val restClient: RestClient? = ToffahaApplication.getRestClient()
            val cartcountresponse = restClient!!.getRestServices()
                .getCategoriesListForSuperPage(cartRequest, "https://shop.example/admin/rest/server/")
            // enqueue is asynchronous, so this method returns before any data arrives and the
            // callbacks below do the work.
            cartcountresponse.enqueue(object : Callback<CategoryResponse> {
                override fun onResponse(
                    call: Call<CategoryResponse?>,
                    response: Response<CategoryResponse?>
                ) {
                    // The shimmer is hidden before the body check, so it does not stay on screen
                    // when the body is null.
                    dismissShrimmer()
                    val categoryListResponse = response.body()
                    if (categoryListResponse == null) {
                        return
                    }
                    // Everything after validation sits inside this try. A !! on missing data, or a
                    // requireView() call after the view is destroyed, is logged instead of
                    // escaping the callback.
                    try {
                        // Only a response accepted by isValidResponse changes the screen.
                        // Otherwise the previous grid and the static list stay as they were.
                        if (BaseActivity.isValidResponse(
                                BaseActivity.mActivity!!,
                                categoryListResponse,
                                false
                            )
                        ) {
                            categoryData = categoryListResponse.data!!
                            // A fresh list on each valid response keeps repeated loads from piling
                            // up duplicates. Only entries with a non-null category are copied, so
                            // entries with just an ad stay out. For example, the list [cat, ad,
                            // cat] yields two entries.
                            AppConstants.masterCategoryData = ArrayList()

                            for (catData in categoryData) {
                                if (catData != null && catData.category != null) {
                                    AppConstants.masterCategoryData!!.add(catData)
                                }
                            }



                            // Two columns. In a non-English language the RTL subclass is used, so
                            // the first column sits on the right.
                            var gridLayoutManager =
                                GridLayoutManager(activity!!,2)
                            if(!AppConstants.isEnglishLang()){
                                gridLayoutManager =
                                    RtlGridLayoutManager(activity!!, 2)
                            }
                            requireView().findViewById<RecyclerView>(R.id.recyclerView)!!.layoutManager= gridLayoutManager

                            // Ad entries take the full row width
                            gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                                // An entry with an ad takes both columns and any other entry takes
                                // one. For [cat, ad, cat, cat], the ad does not fit beside the
                                // first cat, so it wraps, and the rows are [cat], [ad], [cat,
                                // cat].
                                override fun getSpanSize(position: Int): Int {
                                    val catData = categoryData[position]
                                    if(catData != null && catData.ad != null){
                                        return 2
                                    }
                                    return 1;
                                }
                            }
                            // The adapter gets the same unfiltered list, ads included, that the
                            // span lookup indexes. The lambda handles a tapped child category.
                            homeSuperCategoryAdapter =
                                HomeSuperMasterCategoryAdapter(
                                    requireContext(),
                                    categoryData
                                ) { childCat ->
                                    val bundle = Bundle()
                                    // Grid items pass the category id, the master id and a title,
                                    // while the featured card passes only the master id and a
                                    // title.
                                    bundle.putString(
                                        "cid",
                                        childCat.catId
                                    )
                                    bundle.putString(
                                        "mid",
                                        childCat.masterCatId
                                    )
                                    // The title follows the app language: the English name in
                                    // English and catName otherwise.
                                    val catName =
                                        if (AppConstants.isEnglishLang())
                                            childCat.catNameEn
                                        else
                                            childCat.catName
                                    bundle.putString(
                                        "title",
                                        catName
                                    )
                                    BaseActivity.callActivity(
                                        SuperCategoryListingActivity::class.java,
                                        bundle
                                    )
                                    // In English the new screen slides in from the right. In any
                                    // other language it slides in from the left, matching the
                                    // reading direction.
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
                            requireView().findViewById<RecyclerView>(R.id.recyclerView)!!.adapter = homeSuperCategoryAdapter

                        }

                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }

                // A failed request only hides the shimmer. The grid is left as it was, and no
                // retry or message is issued here.
                override fun onFailure(call: Call<CategoryResponse?>, t: Throwable) {
                    dismissShrimmer()
                }
            })
        }
    }
    /**
     * Follows the same network guard and request-building steps as getMasterCategory, but fetches
     * the single featured category and fills the card above the grid.
     */
    fun getSuperCategory() {
        if (BaseActivity.isNetworkAvailable()) {
            showShrimmer()
            // The card stays hidden until a valid response arrives, so a failed or invalid call
            // leaves no empty card on screen.
            requireView().findViewById<LinearLayout>(R.id.relSuperView).visibility= View.GONE
            var cartRequestModel: CartCountRequestModel? = null
            if (BaseActivity.isLogined()) {
                cartRequestModel = CartCountRequestModel(
                    SharedPreferenceUtil.getPreference(
                        BaseActivity.mActivity!!,
                        SharedPreferenceUtil.userId,
                        ""
                    ),
                    AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN,
                    AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE,
                    BaseActivity.getSecureId(BaseActivity.mActivity!!)
                )
            } else {
                // Guests are identified by the device secure id
                cartRequestModel = CartCountRequestModel(
                    BaseActivity.getSecureId(BaseActivity.mActivity!!),
                    AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN,
                    AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE,
                    BaseActivity.getSecureId(BaseActivity.mActivity!!)
                )
            }
            // The only differences from the master request are the get_super_category action and
            // the SuperCategoryResponse type.
            val cartRequest =
                CartCountRequest(
                    AppConstants.get_super_category,
                    cartRequestModel
                )

            val restClient: RestClient? = ToffahaApplication.getRestClient()
            val cartcountresponse = restClient!!.getRestServices().getSuperCategory(cartRequest, "https://shop.example/admin/rest/server/")
            cartcountresponse.enqueue(object : Callback<SuperCategoryResponse> {
                override fun onResponse(
                    call: Call<SuperCategoryResponse?>,
                    response: Response<SuperCategoryResponse?>
                ) {
                    // This callback also hides the shared shimmer, even if the master request is
                    // still loading.
                    dismissShrimmer()
                    val response = response.body()
                    if (response == null) {
                        return
                    }
                    try {
                        if (BaseActivity.isValidResponse(
                                BaseActivity.mActivity!!,
                                response,
                                false
                            )
                        ) {
                            // The card is shown before its fields are filled. If filling fails
                            // inside the try, the card can stay visible with its layout defaults.
                            requireView().findViewById<LinearLayout>(R.id.relSuperView).visibility= View.VISIBLE
                            val category = response.data!!.category
                            // The name is picked by language and forced non-null with !!. A null
                            // name throws here and is caught below.
                            requireView().findViewById<TextViewPlus>(R.id.tvCategoryName).text=  (if (AppConstants.isEnglishLang()) category.catNameEn else category.catName)!!.toString()
                            if (AppConstants.isEnglishLang()) {
                                // An image URL is set only when the language's URL is non-null and
                                // non-empty. Otherwise the view keeps what it already showed.
                                if(category.catImageEn != null && category.catImageEn.length > 0) {
                                    requireView().findViewById<NetworkImageView>(R.id.imgCategory).setImageUrl(
                                        category.catImageEn,
                                        ToffahaApplication.mImageLoader
                                    )
                                }

                            } else {
                                if(category.catImageAr != null && category.catImageAr.length > 0) {
                                    requireView().findViewById<NetworkImageView>(R.id.imgCategory).setImageUrl(
                                        category.catImageAr,
                                        ToffahaApplication.mImageLoader
                                    )
                                }
                            }
                            // Each valid response installs a new listener in place of any earlier
                            // one, and the listener captures this response's category.
                            requireView().findViewById<RelativeLayout>(R.id.relCategoryItem).setOnClickListener(object : View.OnClickListener{
                                override fun onClick(view: View) {
                                    val bundle = Bundle()
                                    // The bundle carries only the master id and a title, with no
                                    // "cid" entry.
                                    bundle.putString(
                                        "mid",
                                        category.masterCatId
                                    )
                                    val catName =
                                        if (AppConstants.isEnglishLang())
                                            category.catNameEn
                                        else
                                            category.catName
                                    bundle.putString(
                                        "title",
                                        catName
                                    )
                                    BaseActivity.callActivity(
                                        SuperCategoryListingActivity::class.java,
                                        bundle
                                    )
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
                            })
                        }

                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }

                // As with the grid, a failure only hides the shimmer, and the card stays hidden
                // because it was hidden before the call.
                override fun onFailure(call: Call<SuperCategoryResponse?>, t: Throwable) {
                    dismissShrimmer()
                }
            })
        }
    }

}
