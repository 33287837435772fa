/*
 * Shows the master category list on the home screen and can jump straight to a category,
 * subcategory or product page when a notification asked for one. After the view is created, a
 * screen view is tracked and one Retrofit call fetches the master categories. The answer becomes a
 * map of row index to a list holding the category followed by its subcategories, which is handed
 * to HomeMasterCategoryAdapter. Redirection reads and clears shared AppConstants state
 * (notificationRedirectionCalled, masterCategoryId, categoryId, subcategoryId), so it runs once
 * per notification. A failed or empty answer shows the retry layout, and a RETRY string event
 * fetches again.
 */
package com.valvalio.toffaha.mobileapp.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valvalio.toffaha.mobileapp.BaseActivity
import com.valvalio.toffaha.mobileapp.R
import com.valvalio.toffaha.mobileapp.activity.HomePageActivity
import com.valvalio.toffaha.mobileapp.activity.ProductActivity
import com.valvalio.toffaha.mobileapp.adapter.HomeMasterCategoryAdapter
import com.valvalio.toffaha.mobileapp.app.ToffahaApplication
import com.valvalio.toffaha.mobileapp.custom.TextViewPlus
import com.valvalio.toffaha.mobileapp.googleanalytics.TrackerName
import com.valvalio.toffaha.mobileapp.model.aboutus.AboutUsNewRequest
import com.valvalio.toffaha.mobileapp.model.aboutus.AboutUsNewRequestModel
import com.valvalio.toffaha.mobileapp.model.category.CategoryItem
import com.valvalio.toffaha.mobileapp.model.category.CategoryResponse
import com.valvalio.toffaha.mobileapp.util.AppConstants
import com.valvalio.toffaha.mobileapp.util.AppConstants.RETRY
import com.valvalio.toffaha.mobileapp.util.AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN
import com.valvalio.toffaha.mobileapp.util.AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE
import com.valvalio.toffaha.mobileapp.util.AppConstants.categoryId
import com.valvalio.toffaha.mobileapp.util.AppConstants.get_master_cateogries_v4
import com.valvalio.toffaha.mobileapp.util.AppConstants.masterCategoryId
import com.valvalio.toffaha.mobileapp.util.AppConstants.notificationRedirectionCalled
import com.valvalio.toffaha.mobileapp.util.AppConstants.selectedArrayProductList
import com.valvalio.toffaha.mobileapp.util.AppConstants.subcategoryId
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class HomeMasterCategoryFragment : BaseFragment() {

    /**
     * Replaced by a new adapter on every accepted response, so it only holds the list from the
     * last load.
     */
    var subCategoriesListAdapter: HomeMasterCategoryAdapter? = null
    var layoutManager: LinearLayoutManager? = null
    internal var position: Int = 0
    /**
     * Argument key under which create stores the page number string.
     */
    private val ARG_PAGE_NUMBER = "pageNumber" //this is the key to get the page number

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_home_category_main, container, false)
    }

    /**
     * Builds a SubCategoryFragment whose arguments carry pageNumber under ARG_PAGE_NUMBER; it is
     * an instance method, so it needs an instance of this fragment to be called.
     */
    fun create(pageNumber: String): SubCategoryFragment {
        val fragment = SubCategoryFragment()
        val args = Bundle()
        args.putString(ARG_PAGE_NUMBER, pageNumber)
        fragment.setArguments(args)
        return fragment
    }

    /**
     * Tracking runs first, then the fetch; both need the fragment attached to its activity.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
        getSubCategory()
    }

    /**
     * Without a network nothing is shown: no progress dialog, no error layout and no request.
     */
    fun getSubCategory() {
        if (BaseActivity.isNetworkAvailable()) {
            showDialog()
            val wsRequestParamValueApitoken = WS_REQUEST_PARAM_VALUE_APITOKEN
            val wsRequestParamValueDevicetype = WS_REQUEST_PARAM_VALUE_DEVICETYPE
            val secureId = BaseActivity.getSecureId(requireActivity())
            // The request body carries the API token, device type and this device's secure id, and
            // is wrapped with the get_master_cateogries_v4 method name.
            val aboutUsRequestModel = AboutUsNewRequestModel(wsRequestParamValueApitoken, wsRequestParamValueDevicetype
                    , secureId)
            val modelApi = get_master_cateogries_v4
            val request = AboutUsNewRequest(aboutUsRequestModel, modelApi)
            // The !! throws if the application has no rest client yet, before any request is made.
            val headerCall = ToffahaApplication.getRestClient()!!;
            val responseCall = headerCall.restServices.getMasterCateogries(request, "https://shop-backend.example/admin/rest/server/")

            // The request runs asynchronously; Retrofit on Android delivers these callbacks on the
            // main thread, so views can be touched directly.
            responseCall.enqueue(object : Callback<CategoryResponse> {
                override fun onResponse(call: Call<CategoryResponse>, response: Response<CategoryResponse>) {
                    // Dismissed before any branch so the dialog closes whether the body is usable
                    // or not.
                    dismissDialog()
                    val restCallBack = response.body()
                    // Retrofit gives a null body for non-success status codes, so those also end
                    // here with the retry layout and no list.
                    if (restCallBack == null) {
                        try {
                            setSomeThingWentWrongLayout(requireView().findViewById<View>(R.id.linSomeThingWentWrong) as RelativeLayout, requireView().findViewById<View>(R.id.btnRetry) as TextViewPlus, requireView().findViewById<View>(R.id.linCall) as LinearLayout)
                        } catch (e: java.lang.Exception) {
                            e.printStackTrace()
                        }
                        return
                    }
                    // Any exception while building the list or redirecting (a destroyed view, a
                    // failed !!) is printed, and the screen keeps whatever it showed before.
                    try {
                        (requireView().findViewById<View>(R.id.linSomeThingWentWrong) as RelativeLayout).visibility = View.GONE

                        // Only an answer that isValidResponse accepts is turned into rows;
                        // otherwise the error layout stays hidden and the list is not replaced.
                        if (BaseActivity.isValidResponse(activity!!, restCallBack, false)) {
                            // The answer also carries Ad rows (the super-master home shows them);
                            // this list shows categories only.
                            val data = restCallBack.data?.filter { it.category != null }

                            // A new layout manager is set on each load, replacing the one from any
                            // earlier load.
                            layoutManager = LinearLayoutManager(activity!!)
                            (requireView().findViewById<View>(R.id.rvSubCategory) as RecyclerView).setLayoutManager(layoutManager)
                            // Reused for each subcategory in turn; they only carry values from the
                            // subcategory into the new CategoryItem.
                            var catImageArHome: String?
                            var catImageEnHome: String?
                            var catNameHome: String?
                            var catNameEnHome: String?


                            val chieldProductSubcategoryMap = LinkedHashMap<Int, List<CategoryItem>>()
                            // Row key; because the map is a LinkedHashMap, keys 0, 1, 2 come out
                            // in response order.
                            var i3 = 0
                            // The !! throws when the answer has no data, which the surrounding
                            // catch absorbs.
                            for (categoryData in data!!) {
                                val subCategoryItemArrayList = ArrayList<CategoryItem>()
                                // The category itself always comes first in its row's list.
                                // Example: A with subcategories a1 and a2, then B with none, gives
                                // {0: [A, a1, a2], 1: [B]}.
                                subCategoryItemArrayList.add(categoryData.category!!)
                                // A category with a null subCategory list is handled by the null
                                // check below and still gets its own row.
                                val childData = categoryData.category!!.subCategory

                                // A null or empty subcategory list leaves the row holding only its
                                // category.
                                if (childData != null && childData.size > 0) {
                                    for (subCategory in childData) {
                                        // A fresh CategoryItem gets just tips, names, images,
                                        // master id and id from the subcategory; its other fields
                                        // keep their defaults.
                                        val subCategoryItem = CategoryItem()

                                        catImageArHome = subCategory.cat_image_ar
                                        catImageEnHome = subCategory.cat_image_en
                                        catNameHome = subCategory.cat_name
                                        catNameEnHome = subCategory.cat_name_en


                                        subCategoryItem.catTipsEn = subCategory.cat_tips_en
                                        subCategoryItem.catTipsAr = subCategory.cat_tips_ar
                                        subCategoryItem.catNameEn = catNameEnHome
                                        subCategoryItem.catName = catNameHome
                                        subCategoryItem.catImageEn = catImageEnHome
                                        subCategoryItem.catImageAr = catImageArHome
                                        subCategoryItem.masterCatId = subCategory.master_cat_id
                                        subCategoryItem.catId = subCategory.cat_id

                                        subCategoryItemArrayList.add(subCategoryItem)

                                    }
                                }
                                chieldProductSubcategoryMap.put(i3, subCategoryItemArrayList)
                                i3++
                            }

                            // The adapter receives the default EventBus alongside the row map.
                            subCategoriesListAdapter = HomeMasterCategoryAdapter(requireActivity() as Activity, chieldProductSubcategoryMap, EventBus.getDefault())
                            //Set adapter to recyclerView.
                            (requireView().findViewById<View>(R.id.rvSubCategory) as RecyclerView).adapter = subCategoriesListAdapter
                            // The flag is cleared before the ids are checked, so a notification is
                            // acted on at most once, even if no id matches.
                            if (notificationRedirectionCalled) {
                                notificationRedirectionCalled = false
                                // Redirection needs a non-empty categoryId or masterCategoryId; a
                                // subcategoryId alone does nothing.
                                if ((categoryId != null && 0 < categoryId?.length ?: 0) || (masterCategoryId != null && 0 < masterCategoryId?.length ?: 0)) {
                                    // A non-empty subcategoryId wins over both other ids and opens
                                    // the product list for it directly, with the shared product
                                    // selection reset first.
                                    if (subcategoryId?.length ?: 0 > 0) {
                                        selectedArrayProductList = java.util.ArrayList()
                                        val intentProduct = Intent(requireActivity(), ProductActivity::class.java)
                                        intentProduct.putExtra("id",
                                            subcategoryId
                                        )
                                        intentProduct.putExtra("title", resources.getString(R.string.app_name))
                                        startActivity(intentProduct)
                                        // The slide direction follows the language: English slides
                                        // in from the right, any other language slides the
                                        // opposite way.
                                        if (AppConstants.isEnglishLang()) {
                                            BaseActivity.mActivity!!.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
                                        } else {
                                            BaseActivity.mActivity!!.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
                                        }
                                        // Only these two ids are reset here; masterCategoryId
                                        // keeps its value on this path.
                                        categoryId = ""
                                        subcategoryId = ""


                                    } else {
                                        // true: the id names a master category, otherwise it is searched among the subcategories
                                        var shouldContinue = false
                                        // masterCategoryId takes precedence: with master "5" and
                                        // category "9", the hit id is "5" and rows are matched by
                                        // their own catId; with master empty, "9" is searched
                                        // among each row's subcategories.
                                        var categoryHitId:String=""

                                        if (masterCategoryId?.length ?: 0 > 0) {
                                            categoryHitId=masterCategoryId!!
                                            shouldContinue=true
                                        } else if (categoryId?.length ?: 0 > 0) {
                                            categoryHitId=categoryId!!
                                        }

                                        for (categoryData in data) {
                                            val subcategoriesData=categoryData.category!!.subCategory
                                            if(shouldContinue){
                                                // In master mode the id is compared with each
                                                // top-level row's catId, not with its subcategories.
                                                if(categoryHitId.equals(categoryData.category!!.catId)){
                                                    val intentHome = Intent(requireActivity(), HomePageActivity::class.java)
                                                    // The home page gets the row's masterCatId as "key";
                                                    // "subkey" is added unless hasMasterCategory is "1",
                                                    // and a null hasMasterCategory counts as not "1".
                                                    intentHome.putExtra("key",
                                                        categoryData.category!!.masterCatId!!.toString()
                                                    )
                                                    if(categoryData.category!!.hasMasterCategory!=null){
                                                        if(!categoryData.category!!.hasMasterCategory.equals("1")){
                                                            intentHome.putExtra("subkey",categoryData.category!!.catId!!.toString())
                                                        }
                                                    }
                                                    else{
                                                        intentHome.putExtra("subkey",categoryData.category!!.catId!!.toString())
                                                    }

                                                    // Title and image URL come from the matched category
                                                    // in the current language.
                                                    if (AppConstants.isEnglishLang()) {
                                                        intentHome.putExtra(
                                                            "title",
                                                            categoryData.category!!.catNameEn
                                                        )
                                                        intentHome.putExtra(
                                                            "url",
                                                            categoryData.category!!.catImageEn
                                                        )
                                                    } else {
                                                        intentHome.putExtra(
                                                            "title",
                                                            categoryData.category!!.catName
                                                        )
                                                        intentHome.putExtra(
                                                            "url",
                                                            categoryData.category!!.catImageAr
                                                        )
                                                    }
                                                    requireActivity().startActivity(intentHome)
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

                                                    // Only masterCategoryId is cleared after the match.
                                                    masterCategoryId = ""
                                                }
                                            }
                                            else{
                                                for (subCategoryData in subcategoriesData!!) {
                                                    // In category mode the match is a subcategory's
                                                    // cat_id; "key" is the parent row's masterCatId,
                                                    // while title and image come from the subcategory,
                                                    // and no "subkey" is passed.
                                                    if(subCategoryData.cat_id.equals(categoryHitId)){
                                                        val intentHome = Intent(requireActivity(), HomePageActivity::class.java)
                                                        intentHome.putExtra("key",
                                                            categoryData.category!!.masterCatId!!.toString()
                                                        )
                                                        if (AppConstants.isEnglishLang()) {
                                                            intentHome.putExtra(
                                                                "title",
                                                                subCategoryData.cat_name_en
                                                            )
                                                            intentHome.putExtra(
                                                                "url",
                                                                subCategoryData.cat_image_en
                                                            )
                                                        } else {
                                                            intentHome.putExtra(
                                                                "title",
                                                                subCategoryData.cat_name
                                                            )
                                                            intentHome.putExtra(
                                                                "url",
                                                                subCategoryData.cat_image_ar
                                                            )
                                                        }
                                                        requireActivity().startActivity(intentHome)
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
                                                        // The break leaves only the subcategory loop; the
                                                        // outer loop goes on to the remaining rows.
                                                        break



                                                    }
                                                }


                                            }

                                        }

                                    }
                                }
                            }
                        }
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }
                }

                // Called when no HTTP response arrives or the body cannot be converted; the retry
                // layout is shown before the dialog is dismissed.
                override fun onFailure(call: Call<CategoryResponse>, t: Throwable) {
                    try {
                        setSomeThingWentWrongLayout(requireView().findViewById<View>(R.id.linSomeThingWentWrong) as RelativeLayout, requireView().findViewById<View>(R.id.btnRetry) as TextViewPlus, requireView().findViewById<View>(R.id.linCall) as LinearLayout)
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }
                    dismissDialog()
                }
            })
        }
    }

    private fun init() {
        // Records a main-category screen view with the activity; the !! throws if the fragment is
        // not attached.
        ToffahaApplication.mInstance!!.setTrackScreenView(activity!! as Activity, TrackerName.TrackerScreenView.mainCategory)
    }

    /**
     * A RETRY string posted on the bus repeats the whole fetch on the main thread; any other
     * string or null is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(liveFeed: String?) {
        if (liveFeed != null && liveFeed == RETRY) {
            getSubCategory()
        }
    }


    override fun onResume() {
        super.onResume()
    }


}
