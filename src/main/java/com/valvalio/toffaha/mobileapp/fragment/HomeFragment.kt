/*
 * Shows the home screen as a row of category tabs over a ViewPager, with one SubCategoryFragment
 * per tab, built from a category list fetched over Retrofit. onViewCreated must run first: it
 * creates mPageReferenceMap, which the adapter and getFragment both use to share one fragment per
 * position, and it reads key, which is sent in the category request. When a page is selected, its
 * tab gets the bold font, its category image URL is posted on EventBus, and its sub-category data
 * comes either from the position-keyed caches hashMap and hashMapIsOffer or from a new
 * getSubCategory request that fills those caches. A shimmer placeholder is shown while a request
 * runs. A failed or empty category load shows a retry layout, and an EventBus string equal to
 * AppConstants.RETRY reloads the list.
 */
package com.valvalio.toffaha.mobileapp.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager

import com.valvalio.toffaha.mobileapp.BaseActivity
import com.valvalio.toffaha.mobileapp.R
import com.valvalio.toffaha.mobileapp.app.ToffahaApplication
import com.valvalio.toffaha.mobileapp.custom.TextViewPlus
import com.valvalio.toffaha.mobileapp.googleanalytics.TrackerName
import com.valvalio.toffaha.mobileapp.interfaces.OnDialogClickResponse
import com.valvalio.toffaha.mobileapp.model.cart.CartCountRequest
import com.valvalio.toffaha.mobileapp.model.cart.CartCountRequestModel
import com.valvalio.toffaha.mobileapp.model.category.CategoryData
import com.valvalio.toffaha.mobileapp.model.category.CategoryRequest
import com.valvalio.toffaha.mobileapp.model.category.CategoryRequestModel
import com.valvalio.toffaha.mobileapp.model.category.CategoryResponse
import com.valvalio.toffaha.mobileapp.model.category.HomeCategoryRequest
import com.valvalio.toffaha.mobileapp.model.category.HomeCategoryRequestModel
import com.valvalio.toffaha.mobileapp.model.category.SubCategoryProductResponse
import com.valvalio.toffaha.mobileapp.model.category.SubCategoryRequest
import com.valvalio.toffaha.mobileapp.model.category.SubCategoryRequestModel
import com.valvalio.toffaha.mobileapp.model.loyalty.LoyaltyRedeemResponse
import com.valvalio.toffaha.mobileapp.model.promotion.PromotionResponse
import com.valvalio.toffaha.mobileapp.util.AppConstants
import com.valvalio.toffaha.mobileapp.util.SharedPreferenceUtil
import com.facebook.shimmer.ShimmerFrameLayout
import com.ogaclejapan.smarttablayout.SmartTabLayout

import java.util.Collections

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class HomeFragment : BaseFragment(), OnDialogClickResponse {



    /**
     * Page position to SubCategoryFragment, shared by ViewPagerAdapter.getItem, destroyItem and
     * getFragment so that the pager and the page listener reach the same instance. It is null
     * until onViewCreated, so any of those calls made earlier throws on the !! dereference.
     */
    var mPageReferenceMap: HashMap<Int, SubCategoryFragment>? = null
    /**
     * Cache of sub-category responses keyed by page position, not by category id, and filled only
     * by getSubCategory. Positions refer to listCategory after any Arabic reversal, so a cached
     * entry belongs to whichever category sat at that index when it was loaded.
     */
    var hashMap: LinkedHashMap<Int, SubCategoryProductResponse> =  LinkedHashMap()
    /**
     * isOffers flag for the same positions as hashMap. Both maps are written together in
     * getSubCategory, which is why onPageSelected can use !! on this value whenever hashMap has
     * the entry.
     */
    var hashMapIsOffer: LinkedHashMap<Int, String> =  LinkedHashMap()
    /**
     * Category type sent with the category request. It stays empty when the "key" argument is
     * absent.
     */
    var key: String= ""
    /**
     * Set to this fragment in onViewCreated and handed to every SubCategoryFragment.updateListView
     * call, so dialog clicks inside a page come back to onContinueClick.
     */
    var mOnDialogClickResponse: OnDialogClickResponse? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    public override fun onAttach(context: Context) {
        super.onAttach(context)
    }
    override fun onResume() {
        super.onResume()
    }


    /**
     * Screen tracking, then map creation, then the key argument, then the request. The map must
     * exist before the category callback builds the adapter and calls getFragment.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ToffahaApplication.mInstance!!.setTrackScreenView(activity!!,TrackerName.TrackerScreenView.categoriesFragment)
        mPageReferenceMap =  HashMap()
        mOnDialogClickResponse = this
        // Missing arguments or a missing "key" throws here, and the empty catch leaves key as the
        // empty string.
        try {
            key = arguments!!.getString("key")!!
        }catch (e:Exception){
          }
         getCategoriesList()
     }

    /**
     * Builds the cart-count payload. A logged-in user sends the stored user id as the first field,
     * and a guest sends the device secure id there, so a guest's payload carries the secure id
     * twice. On a valid response it writes loyaltyPoints into tvPoints and makes linBalance
     * visible. Without network nothing is sent.
     */
    fun getLoyaltyRedeemResponse(){
        if (BaseActivity.isNetworkAvailable()) {
            var cartCountRequestData:CartCountRequestModel
            if (BaseActivity.isLogined()) {
                cartCountRequestData = CartCountRequestModel(
                    SharedPreferenceUtil
                        .getPreference(BaseActivity.mActivity!!, SharedPreferenceUtil.userId, ""),
                    AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN,
                    AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE,
                    BaseActivity.getSecureId(BaseActivity.mActivity!!)
                )
             } else {

                cartCountRequestData = CartCountRequestModel(
                    BaseActivity.getSecureId(BaseActivity.mActivity!!),
                    AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN,
                    AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE,
                    BaseActivity.getSecureId(BaseActivity.mActivity!!)
                )
            }
            // Pairs the loyalty_product_list action name with the payload.
            val cartCountRequest = CartCountRequest(AppConstants.loyalty_product_list, cartCountRequestData)

            ToffahaApplication.restClient!!.restServices.getloyaltyProductList(cartCountRequest, "https://backend.example/admin/rest/server/")
                .enqueue(object : Callback<LoyaltyRedeemResponse> {
                    override fun onResponse(
                        call: Call<LoyaltyRedeemResponse>,
                        response: retrofit2.Response<LoyaltyRedeemResponse>
                    ) {
                        // A missing body returns without touching the views, and onFailure is
                        // empty, so linBalance keeps whatever visibility it already had.
                        val responseModel = response.body() ?: return
                        try {
                            if (BaseActivity.isValidResponse(
                                    BaseActivity.mActivity!!,
                                    responseModel,
                                    false
                                )
                            ) {
                                // requireView throws if the view was destroyed before the response
                                // arrived. The catch below absorbs that.
                                val tvPoints:TextViewPlus  =   requireView().findViewById(R.id.tvPoints)
                                tvPoints.setText(responseModel.loyaltyPoints)
                                val linBalance: LinearLayout = requireView().findViewById(R.id.linBalance)
                                linBalance.visibility  = View.VISIBLE
                             }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    override fun onFailure(call: Call<LoyaltyRedeemResponse>, t: Throwable) {

                    }
                })
        }
    }

    /**
     * Makes the placeholder container visible and starts its animation. If the view is already
     * gone, the exception is only printed.
     */
    fun showShrimmer()
    {
        try {
            val linShrimmer: LinearLayout = requireView().findViewById(R.id.linShrimmer)
            linShrimmer.visibility  = View.VISIBLE
 
            var shimmerViewContainer: ShimmerFrameLayout = requireView().findViewById(R.id.shimmer_view_container)
            shimmerViewContainer.startShimmer();

        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    /**
     * Reverses showShrimmer. Every callback in this fragment except the loyalty one calls it
     * first, so the placeholder clears on success, failure and an empty body alike.
     */
    fun dismissShrimmer()
    {
        try {
            val linShrimmer: LinearLayout = requireView().findViewById(R.id.linShrimmer)
            linShrimmer.visibility  = View.GONE

            var shimmerViewContainer: ShimmerFrameLayout = requireView().findViewById(R.id.shimmer_view_container)
            shimmerViewContainer.stopShimmer();
        }catch (e:Exception){
            e.printStackTrace()
        }
    }


    /**
     * Loads the category tabs and selects the first page. Without network nothing happens: no
     * shimmer and no error layout.
     */
    fun getCategoriesList() {
        if (BaseActivity.isNetworkAvailable()) {
            showShrimmer()
            // The request carries the type key and the IS_WITH_ADS flag together with the token,
            // the device type and the secure id.
            val categoryRequestData = HomeCategoryRequestModel(
                AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN,
                AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE,
                BaseActivity.getSecureId(activity!!),
                key,
                AppConstants.IS_WITH_ADS
            )
            val categoryRequest = HomeCategoryRequest(AppConstants.get_cateogries_v7, categoryRequestData)

            val categoriesListCall = ToffahaApplication.restClient!!.restServices
                .getCategoriesList(categoryRequest, "https://backend.example/admin/rest/server/")
            categoriesListCall!!.enqueue(object : Callback<CategoryResponse> {
                override fun onResponse(
                    call: Call<CategoryResponse>,
                    response: Response<CategoryResponse>
                ) {
 
                    // Stopping the shimmer before checking the body keeps the placeholder from
                    // staying on when the body is null.
                    dismissShrimmer()
                        val responseData = response.body()
                        // A null body, for example an error status with no parsed content, sets up
                        // the error layout with its retry and call views, then stops.
                        if (responseData == null) {

                            try{
                                setSomeThingWentWrongLayout(
                                    requireView().findViewById(R.id.linSomeThingWentWrong),
                                    requireView().findViewById(R.id.btnRetry),
                                    requireView().findViewById(R.id.linCall),
                                )
                            }catch (e:Exception){
                                e.printStackTrace()
                            }
                            return
                        }

                        try {
                            // Hides an error layout left over from an earlier failure, which
                            // matters when this call is a retry.
                            requireView().findViewById<RelativeLayout>(R.id.linSomeThingWentWrong).visibility = View.GONE

                            if (BaseActivity.isValidResponse(activity!!, responseData, false)) {
                                // Asked with ads, the answer also carries Ad rows; the tabs are
                                // categories only.
                                var listCategory = responseData.data?.filter { it.category != null }
                                // In Arabic the list is reversed so the first category becomes the
                                // rightmost tab, and the pager is hidden until it has been moved
                                // to its start page. Example: server order A,B,C becomes C,B,A, so
                                // A sits at index 2, which is totalCount - 1.
                                if(!AppConstants.isEnglishLang) {
                                    Collections.reverse(listCategory)
                                    requireView().findViewById<ViewPager>(R.id.viewPager).visibility = View.INVISIBLE
                                }

                                // If data was null, listCategory is null and the !! throws. The
                                // outer catch then prints the error and no pager is built.
                                val mPagerAdapter = ViewPagerAdapter(childFragmentManager, listCategory!!)

                                // Captured once so the page listener can restyle every tab without
                                // reading the adapter again.
                                val totalCount = listCategory.size
                                requireView().findViewById<ViewPager>(R.id.viewPager).adapter = mPagerAdapter
                                // Runs after the adapter is set, because SmartTabLayout builds its
                                // tabs from the adapter's count and page titles.
                                requireView().findViewById<SmartTabLayout>(R.id.viewPagerTab).setViewPager(
                                    requireView().findViewById(R.id.viewPager)
                                )

                                requireView().findViewById<ViewPager>(R.id.viewPager).addOnPageChangeListener(object :
                                    ViewPager.OnPageChangeListener {
                                    // Restyles the tabs, posts the selected category's image URL
                                    // (Arabic by default, English when isEnglishLang is set), then
                                    // fills the page from the cache or fetches it. A failed image
                                    // lookup is printed and does not stop the data load.
                                    override fun onPageSelected(position: Int) {
                                        setTextStyle(position, totalCount)
                                        try {
                                            var imgUrl = listCategory!!.get(position).category?.catImageAr
                                            if(AppConstants.isEnglishLang){
                                                imgUrl = listCategory!!.get(position).category?.catImageEn
                                            }
                                            EventBus.getDefault().post(imgUrl)
                                         } catch (e: Exception) {
                                            e.printStackTrace()
                                        }
                                        // getFragment returns the mapped fragment for the pager's
                                        // current item, creating and registering one if the
                                        // adapter has not made it yet.
                                        val currentFragment: SubCategoryFragment =
                                            getFragment(requireView().findViewById<ViewPager>(R.id.viewPager).currentItem)
                                        val hashResponse = hashMap.get(position)
                                        val isOffers = hashMapIsOffer.get(position)
                                        // A cache hit redraws the page without a network call. A
                                        // miss requests it, and the reply is cached under this
                                        // position.
                                        if (hashResponse != null) {
                                            currentFragment.updateListView(hashResponse, isOffers!!,
                                                mOnDialogClickResponse!!
                                            )
                                        } else {
                                            getSubCategory(currentFragment,
                                                listCategory!!.get(position).category.catId!!, position
                                            )
                                        }
                                    }

                                    override fun onPageScrolled(
                                        position: Int,
                                        positionOffset: Float,
                                        positionOffsetPixels: Int
                                    ) {
                                    }

                                    override fun onPageScrollStateChanged(state: Int) {

                                    }
                                })
                                // Index of the first category whose catId equals the "subkey"
                                // argument. It stays -1 when the argument is missing, is not
                                // numeric, or matches nothing.
                                var isCatIDAvailable = -1;
                                try {
                                    var intent: String = arguments!!.getString("subkey")!!
                                    // throws for a non-numeric sub key, so no category gets preselected
                                    var icatid = intent!!.toInt()
                                    // return@forEachIndexed only skips the current element, so the
                                    // -1 guard is what keeps the first match. Example: subkey "12"
                                    // with ids "5","12","12" gives index 1.
                                    listCategory.forEachIndexed { index, s ->
                                        if (isCatIDAvailable == -1 && intent == s.category.catId) {
                                            isCatIDAvailable = index;
                                            return@forEachIndexed;
                                        }
                                    }
  
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }

                                if (isCatIDAvailable > -1) {
                                    // Index 0 is handled directly: it loads page 0's data, posts
                                    // its image, bolds tab 0, and in Arabic moves the pager to 0
                                    // and shows it.
                                    if(isCatIDAvailable == 0) {
                                        val currentFragment: SubCategoryFragment =
                                            getFragment(requireView().findViewById<ViewPager>(R.id.viewPager).currentItem)
                                        val selectedCatID = listCategory.get(0).category.catId
                                        var imgUrl = listCategory!!.get(0).category?.catImageAr
                                        if(AppConstants.isEnglishLang){
                                            imgUrl = listCategory!!.get(0).category?.catImageEn
                                        }
                                         try {
                                             EventBus.getDefault().post(imgUrl)
                                         } catch (e: java.lang.Exception) {
                                             e.printStackTrace()
                                         }
                                         getSubCategory(currentFragment, selectedCatID!!, 0)
                                        setTextStyle(0, totalCount);
                                        if(!AppConstants.isEnglishLang) {
                                            requireView().findViewById<ViewPager>(R.id.viewPager)
                                                .setCurrentItem(isCatIDAvailable, false);
                                            requireView().findViewById<ViewPager>(R.id.viewPager).visibility =
                                                View.VISIBLE
                                        }
                                    }else{
                                        // Any other matched index only moves the pager, and the
                                        // page-change listener then loads that page. Arabic also
                                        // makes the hidden pager visible again.
                                        if(!AppConstants.isEnglishLang) {
                                            requireView().findViewById<ViewPager>(R.id.viewPager)
                                                .setCurrentItem(isCatIDAvailable, false);
                                            requireView().findViewById<ViewPager>(R.id.viewPager).visibility =
                                                View.VISIBLE
                                        }else{
                                            requireView().findViewById<ViewPager>(R.id.viewPager)
                                                .setCurrentItem(isCatIDAvailable, false);
                                         }
                                    }
                                } else {
                                    // With no preselection, listCategory[0] is loaded for position
                                    // 0 and its tab is bolded. Arabic then jumps to the last
                                    // index, for example 2 of 3 tabs, which after the reversal
                                    // holds the server's first category, and shows the pager.
                                    val currentFragment: SubCategoryFragment =
                                        getFragment(requireView().findViewById<ViewPager>(R.id.viewPager).currentItem)
                                    val selectedCatID = listCategory.get(0).category.catId
                                    var imgUrl = listCategory!!.get(0).category?.catImageAr
                                    if(AppConstants.isEnglishLang){
                                        imgUrl = listCategory!!.get(0).category?.catImageEn
                                    }
                                    try {
                                        EventBus.getDefault().post(imgUrl)
                                    } catch (e: java.lang.Exception) {
                                        e.printStackTrace()
                                    }
                                    getSubCategory(currentFragment, selectedCatID!!, 0)
                                    setTextStyle(0, totalCount);
                                     if(!AppConstants.isEnglishLang) {
                                        requireView().findViewById<ViewPager>(R.id.viewPager)
                                            .setCurrentItem(totalCount - 1, false);
                                        requireView().findViewById<ViewPager>(R.id.viewPager).visibility =
                                            View.VISIBLE
                                    }

                                }

                                // AppConstants.categoryId is a global one-shot jump target. It
                                // only matters when it is non-empty.
                                var isQuickOrder =  AppConstants.categoryId
                                var scrollPos = -1
                                if (isQuickOrder != null && isQuickOrder!!.length > 0) {
                                    // Finds the first tab whose catId equals the target, using the
                                    // same first-match guard as the subkey search.
                                    listCategory!!.forEachIndexed { index, s ->
                                        if (scrollPos == -1 && s.category.catId == AppConstants.categoryId){
                                            scrollPos = index;
                                            return@forEachIndexed;
                                        }

                                    }
                                    // Moving to the page already shown is a no-op, so any
                                    // matched index can be applied.
                                    if (scrollPos > -1)
                                        requireView().findViewById<ViewPager>(R.id.viewPager).setCurrentItem(scrollPos, false);
                                    // Cleared even when nothing matched, so the jump is tried only
                                    // once.
                                    AppConstants.categoryId = ""
                                }
                             }
                        } catch (e: Exception) {

                            e.printStackTrace()
                         }
                }

                // A transport failure shows the same retry layout as an empty body.
                override fun onFailure(call: Call<CategoryResponse>, t: Throwable) {
                    dismissShrimmer()
                    try {

                        setSomeThingWentWrongLayout(
                            requireView().findViewById(R.id.linSomeThingWentWrong),
                            requireView().findViewById(R.id.btnRetry),
                            requireView().findViewById(R.id.linCall),
                        )
                    }catch (e:Exception){
                        e.printStackTrace()
                    }
                }
            })
         }
    }

    /**
     * Walks tabs 0 to totalCount - 1, giving the selected one the bold font and all others the
     * light font. A count of 0 gives an empty range. Each tab must contain a TextViewPlus with id
     * custom_text, or the cast throws.
     */
    fun setTextStyle(position: Int, totalCount: Int) {


        // Example: position 1 of 3 gives tabs 0 and 2 the light font and tab 1 the bold font.
        for (i in 0..totalCount-1) {

            val titlePosition = requireView().findViewById<SmartTabLayout>(R.id.viewPagerTab).getTabAt(i)

            val titlePosition1: TextViewPlus = titlePosition.findViewById(R.id.custom_text) as TextViewPlus
            if(i == position){
                titlePosition1.setCustomFont(activity!!, resources.getString(R.string.FrutigerLTStdBold))
            }else{
                titlePosition1.setCustomFont(activity!!, resources.getString(R.string.FrutigerLTStdLight))
            }
         }

    }


    /**
     * Fetches one category's sub-category data and, on a valid reply, caches it under
     * selectedPosition in both maps before drawing it into subCategoryfragment. On failure or an
     * empty body nothing is cached, so selecting that page again sends a new request.
     */
    fun getSubCategory(
        subCategoryfragment: SubCategoryFragment,
        catID: String,
        selectedPosition: Int
    ) {
        if (BaseActivity.isNetworkAvailable()) {
            showShrimmer()

            // Reads the "key" argument again rather than using the key field. It falls back to the
            // empty string when the argument is missing.
            val type = try {
                arguments!!.getString("key")!!
            }catch (e:Exception){
                ""
            }

            val subCategoryRequestData = SubCategoryRequestModel(
                AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN,
                AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE,
                BaseActivity.getSecureId(activity!!),
                catID,
                type
            )
            // Pairs the get_subcateogries_v8 action name with the token, device type, secure id,
            // category id and type.
            val subCategoryRequest = SubCategoryRequest(AppConstants.get_subcateogries_v8, subCategoryRequestData)

            ToffahaApplication.restClient!!.restServices.getSubCategoriesList(subCategoryRequest, "https://backend.example/admin/rest/server/")
                .enqueue(object : Callback<SubCategoryProductResponse> {
                    override fun onFailure(call: Call<SubCategoryProductResponse>, t: Throwable) {
                        dismissShrimmer()

                    }

                    override fun onResponse(
                        call: Call<SubCategoryProductResponse>,
                        response: retrofit2.Response<SubCategoryProductResponse>
                    ) {
                        dismissShrimmer()
                        // A missing body leaves both caches untouched.
                        val responseModel = response.body() ?: return
                        try {
                            if (BaseActivity.isValidResponse(
                                    activity!!,
                                    responseModel,
                                    false
                                )
                            ) {
                                val categoryList = responseModel.data

                                // Both caches are written before the fragment update, so a later
                                // selection of this position finds a complete pair even if the
                                // update throws.
                                hashMap.put(selectedPosition, responseModel)
                                hashMapIsOffer.put(selectedPosition, responseModel.isOffers)
                                subCategoryfragment.updateListView(
                                    responseModel,
                                    responseModel.isOffers,
                                    mOnDialogClickResponse!!
                                )
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                })
        }
    }

    /**
     * Sends the get_promotions action with only the token, device type and secure id. A response
     * dismisses the shimmer, and a missing body returns early. onFailure does nothing.
     */
    fun getPromotions() {
        if (BaseActivity.isNetworkAvailable()) {
            val categoryRequestData = CategoryRequestModel(AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN,
                AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE,
                BaseActivity.getSecureId(activity!!)
            )
              val categoryRequest = CategoryRequest(AppConstants.get_promotions, categoryRequestData)
            ToffahaApplication.restClient!!.restServices.getPromotions(categoryRequest, "https://backend.example/admin/rest/server/")
                .enqueue(object : Callback<PromotionResponse> {
                    override fun onResponse(call: Call<PromotionResponse>, response: Response<PromotionResponse>) {

                        dismissShrimmer()
                        val responseData = response.body() ?: return
                        try {
                            // On a valid reply only the size of the promotion list is read, and
                            // nothing on screen changes.
                            if (BaseActivity.isValidResponse(activity!!, responseData, false)) {
                                val result = responseData.data
                                 if (result != null) {
                                    var size = result!!.size
                                 }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                    override fun onFailure(call: Call<PromotionResponse>, t: Throwable) {
                      }
                })
        }
    }

    /**
     * State-saving pager adapter over the filtered category list. It creates pages through
     * mPageReferenceMap so that pages are shared with getFragment.
     */
    inner class ViewPagerAdapter(fm: FragmentManager, internal var mList: List<CategoryData>) :
        FragmentStatePagerAdapter(fm) {

        override fun getCount(): Int {
            return mList.size

        }

        /**
         * Chooses the English or Arabic category name from the current language flag.
         */
        override fun getPageTitle(position: Int): CharSequence? {
             val catNameEn = if (AppConstants.isEnglishLang) mList[position].category.catNameEn else mList[position].category.catNameAr

            return catNameEn as CharSequence
        }

        /**
         * Reuses a fragment that getFragment may have created earlier for this position. Otherwise
         * it creates one, tags it with its position and registers it.
         */
        override fun getItem(position: Int): Fragment {
            var fragment: SubCategoryFragment? = mPageReferenceMap!!.get(position)
            if (fragment == null) {
                fragment = SubCategoryFragment()
                fragment!!.tags = position
                mPageReferenceMap!!.put(position, fragment!!)
            }
            return fragment
        }

        /**
         * Removes the map entry after the base class destroys the page. The next getItem for that
         * position makes a new fragment, and its data is restored from hashMap when the page is
         * selected.
         */
        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            super.destroyItem(container, position, `object`)
            mPageReferenceMap!!.remove(position)
        }

        /**
         * A negative tag makes the pager drop and recreate the page. Otherwise the stored position
         * is returned. Tags set in this file are always page positions, so they are never negative
         * here.
         */
        override fun getItemPosition(`object`: Any): Int {
            val fragment = `object` as SubCategoryFragment
            val tag = fragment.tags
            if (tag < 0) {
                return POSITION_NONE
            } else {
                return tag
            }

        }

    }

    /**
     * Same lookup-or-create logic as getItem, used by the page listener and by the first-page
     * load. A fragment registered here is the one the adapter later returns for that position.
     */
    fun getFragment(position: Int): SubCategoryFragment {
        var fragment: SubCategoryFragment? = mPageReferenceMap!!.get(position)
        if (fragment == null) {
            fragment = SubCategoryFragment()
            fragment!!.tags = position
            mPageReferenceMap!!.put(position, fragment!!)
        }
        return fragment
    }


    /**
     * Dialog callback passed to every sub-category page. It finishes the hosting activity.
     */
    override fun onContinueClick() {
        activity!!.finish()
    }


    /**
     * Runs on the main thread for any String posted on the default bus while this fragment is
     * registered, including the image URLs this fragment posts itself. Only a string equal to
     * AppConstants.RETRY reloads the categories.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(liveFeed: String?) {
        if (liveFeed!=null && liveFeed == AppConstants.RETRY) {
            getCategoriesList()
        }
    }
}
