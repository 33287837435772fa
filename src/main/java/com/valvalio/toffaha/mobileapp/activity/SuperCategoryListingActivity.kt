/*
 * Shows the sub-categories of one master category in a two-column grid, under a horizontal strip
 * of master categories that reloads the grid when an item is tapped. init reads the required
 * "title" and "mid" extras, wires the views, then calls getCategoriesList, which shows a shimmer,
 * enqueues the request and binds the grid in the callback. The shared category list in
 * AppConstants receives only entries with a non-null category, while the grid adapter and its span
 * lookup use the full response list. A missing body leaves the views as they were, and a failure,
 * exception or invalid response hides the grid behind the empty view.
 */
package com.valvalio.toffaha.mobileapp.activity

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.valvalio.toffaha.mobileapp.BaseActivity
import com.valvalio.toffaha.mobileapp.R
import com.valvalio.toffaha.mobileapp.adapter.HomeSuperMasterCategoryAdapter
import com.valvalio.toffaha.mobileapp.adapter.HomeSuperMasterHorizontalAdapter
import com.valvalio.toffaha.mobileapp.app.ToffahaApplication
import com.valvalio.toffaha.mobileapp.custom.RtlGridLayoutManager
import com.valvalio.toffaha.mobileapp.googleanalytics.TrackerName
import com.valvalio.toffaha.mobileapp.model.category.CategoryData
import com.valvalio.toffaha.mobileapp.model.category.CategoryResponse
import com.valvalio.toffaha.mobileapp.model.category.HomeCategoryRequestWitoutAdModel
import com.valvalio.toffaha.mobileapp.model.category.HomeCategoryWithoutAdRequest
import com.valvalio.toffaha.mobileapp.util.AppConstants
import com.valvalio.toffaha.mobileapp.util.SharedPreferenceUtil
import kotlinx.android.synthetic.main.activity_super_product_list.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SuperCategoryListingActivity : BaseActivity() {

    /**
     * Master category id from the launching intent, used for the first load only; taps on the
     * strip load other ids without changing this field.
     */
    var mid = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_super_product_list)
        init()
    }

    fun init() {
        ToffahaApplication.mInstance!!.setTrackScreenView(this, TrackerName.TrackerScreenView.categoriesFragment)

        // The "title" extra is required: if it is absent the !! throws during onCreate.
        tvScreenTitle.setText(intent.getStringExtra("title")!!)

        imgClose.setOnClickListener {
            BaseActivity.hideKeyBoard()
            BaseActivity.setActivityFinished()
        }
        tvSubTitle.setText(getString(R.string.categories))

        tvMainTitle.setText(getString(R.string.master_categories))
        // An input type of 0 makes the field non-editable, so a tap reaches the click listener
        // below and opens SearchActivity instead of accepting typing.
        edtSearch.inputType = 0

        linSeachView.setOnClickListener {
            callActivity(SearchActivity::class.java, Bundle())
        }
        edtSearch.setOnClickListener {
            callActivity(SearchActivity::class.java, Bundle())
        }
        // Also required: a missing "mid" extra throws before any request is sent.
        mid = intent.getStringExtra("mid")!!


        // Each tap on a strip item reloads the grid for that item's masterCatId and retitles the
        // screen with the name for the current language.
        horizontalRV.adapter = HomeSuperMasterHorizontalAdapter(applicationContext, AppConstants.getMasterCategoryData(), { item ->
            getCategoriesList(item.masterCatId)

            tvScreenTitle.setText(
                if (AppConstants.isEnglishLang) item.catNameEn else item.catName
            )

        })
        horizontalRV.layoutManager = LinearLayoutManager(applicationContext, LinearLayoutManager.HORIZONTAL, false)

        // For non-English the strip is rebuilt with reverseLayout set to true, so it fills from
        // the right; this replaces the manager assigned just above.
        if (!AppConstants.isEnglishLang) {
            horizontalRV.layoutManager = LinearLayoutManager(applicationContext, LinearLayoutManager.HORIZONTAL, true)
        }



        // Provisional manager; a successful response swaps in a grid manager before the adapter is
        // set.
        rvProduct.layoutManager = LinearLayoutManager(applicationContext)
        getCategoriesList(mid)
    }

    fun getCategoriesList(mId: String) {
        // When offline nothing happens: no shimmer, no request, and the current grid or empty view
        // stays on screen.
        if (BaseActivity.isNetworkAvailable()) {
            showShrimmer()
            val categoryRequestModel = HomeCategoryRequestWitoutAdModel(
                AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN, AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE,
                BaseActivity.getSecureId(this),
                mId, SharedPreferenceUtil.getPreference(BaseActivity.mActivity!!, "UserId", "")
            )
            val updateAvailableRequest =
                HomeCategoryWithoutAdRequest(AppConstants.get_cateogries_v7, categoryRequestModel)
            // The call runs asynchronously, and Retrofit on Android delivers onResponse and
            // onFailure on the main thread, so the callbacks can touch views directly.
            val responseCall = ToffahaApplication.restClient!!.restServices.getCategoriesList(
                updateAvailableRequest,
                "https://shop-backend.example/admin/rest/server/"
            )
            responseCall!!.enqueue(object : Callback<CategoryResponse> {
                override fun onResponse(call: Call<CategoryResponse>, response: Response<CategoryResponse>) {
                    dismissShrimmer()
                    // The shimmer is already dismissed at this point, so a null body leaves
                    // whatever the grid or empty view last showed.
                    if (response.body() == null)
                        return
                    try {
                        if (BaseActivity.isValidResponse(BaseActivity.mActivity!!, response.body()!!, false)) {
                            val responseModel = response.body()
                            val data = responseModel!!.data!!
                            // The shared list is replaced rather than appended to, so repeated
                            // loads from strip taps do not accumulate entries.
                            AppConstants.setCategoryData(ArrayList<CategoryData>())
                            for (d1 in data) {
                                if (d1 != null && d1.category != null)
                                    AppConstants.getCategoryData()!!.add(d1)
                            }

                            rvProduct.visibility = View.VISIBLE
                            linEmptyView.visibility = View.GONE

                            var gridLayoutManager: GridLayoutManager =
                                GridLayoutManager(BaseActivity.mActivity!!, 2)
                            if (!AppConstants.isEnglishLang) {
                                gridLayoutManager = RtlGridLayoutManager(BaseActivity.mActivity!!, 2)
                            }
                            rvProduct.layoutManager = gridLayoutManager

                            // Ad entries span both columns and all others span one. For example,
                            // data [category, ad, category, category] gives spans 1, 2, 1, 1,
                            // which puts the ad on a row of its own.
                            gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                                override fun getSpanSize(position: Int): Int {
                                    val item = data.get(position) //Find the item
                                    var count = 1 // Normal count is 1
                                    if (item != null && item.ad != null) {
                                        count = 2 // Ad items take the whole width
                                    }
                                    return count
                                }
                            }

                            rvProduct.adapter = HomeSuperMasterCategoryAdapter(BaseActivity.mActivity!!,
                                data, { item ->
                                    val bundle = Bundle()
                                    // ProductActivity receives the tapped item's ids plus a title
                                    // chosen by the current language, the same way the strip sets
                                    // the screen title.
                                    bundle.putString("cid", item.catId)
                                    bundle.putString("mid", item.masterCatId)
                                    bundle.putString(
                                        "title",
                                        if (AppConstants.isEnglishLang) item.catNameEn else item.catName
                                    )
                                    Unit.toString()
                                    BaseActivity.callActivity(ProductActivity::class.java, bundle)

                                    // The slide direction follows the reading direction: English
                                    // enters from the right, and other languages enter from the
                                    // left.
                                    if (AppConstants.isEnglishLang)
                                        BaseActivity.mActivity!!.overridePendingTransition(
                                            R.anim.slide_in_right,
                                            R.anim.slide_out_left
                                        )
                                    else
                                        BaseActivity.mActivity!!.overridePendingTransition(
                                            R.anim.slide_in_left,
                                            R.anim.slide_out_right
                                        )
                                })
                        } else {
                            rvProduct.visibility = View.GONE
                            linEmptyView.visibility = View.VISIBLE
                        }
                    } catch (e: Exception) {
                        // Any exception thrown while handling the body, such as a null data list
                        // hitting !!, ends in the same empty state as an invalid response.
                        e.printStackTrace()
                        rvProduct.visibility = View.GONE
                        linEmptyView.visibility = View.VISIBLE
                    }
                }

                // Network or parsing failures stop the shimmer and show the empty view, with no
                // retry.
                override fun onFailure(call: Call<CategoryResponse>, t: Throwable) {
                    dismissShrimmer()
                    linEmptyView.visibility = View.VISIBLE
                    rvProduct.visibility = View.GONE

                }
            })
        }
    }

    override fun onBackPressed() {
        // Back press goes through the close button's handler, so the keyboard is hidden and the
        // activity finishes the same way as a tap on close.
        imgClose.performClick()
    }
    /**
     * View access is wrapped so that a shimmer problem is only logged and never interrupts
     * loading; dismissShrimmer below follows the same pattern.
     */
    fun showShrimmer() {
        try {
            linShrimmerCategory.visibility = View.VISIBLE
            shimmer_view_container.startShimmer()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun dismissShrimmer() {
        try {
            linShrimmerCategory.visibility = View.GONE
            shimmer_view_container.stopShimmer()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
