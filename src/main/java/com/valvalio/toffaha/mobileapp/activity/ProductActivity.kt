/*
 * Shows a list of products, picking its source from the launching intent: a non-empty "mid" extra
 * asks the server for products by ids, and a non-empty "cid" extra asks for a category's
 * sub-categories. With neither, a list left in AppConstants.selectedArrayProductList is shown, and
 * failing that, products for the "id" extra are requested. Each request shows the shimmer
 * placeholder, is enqueued through Retrofit, hides the shimmer when it answers, and puts a valid
 * body into an adapter on rvProductList. Between onStart and onStop the activity listens on the
 * default EventBus, so an add-to-cart string event reaches productAdapter. onResume closes the
 * screen when the shared needToUpdate flag is set.
 */
package com.valvalio.toffaha.mobileapp.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valvalio.toffaha.mobileapp.BaseActivity
import com.valvalio.toffaha.mobileapp.R
import com.valvalio.toffaha.mobileapp.app.ToffahaApplication
import com.valvalio.toffaha.mobileapp.custom.TextViewPlus
import com.valvalio.toffaha.mobileapp.googleanalytics.TrackerName
import com.valvalio.toffaha.mobileapp.interfaces.OnDialogClickResponse
import com.valvalio.toffaha.mobileapp.model.category.ProductCategoryRequest
import com.valvalio.toffaha.mobileapp.model.category.ProductCategoryRequestModel
import com.valvalio.toffaha.mobileapp.model.category.ProductMultipleRequest
import com.valvalio.toffaha.mobileapp.model.category.ProductMultipleRequestModel
import com.valvalio.toffaha.mobileapp.model.category.SubCategoryProductResponse
import com.valvalio.toffaha.mobileapp.model.category.SubCategoryRequest
import com.valvalio.toffaha.mobileapp.model.category.SubCategoryRequestModel
import com.valvalio.toffaha.mobileapp.model.product.ProductDataItem
import com.valvalio.toffaha.mobileapp.model.product.ProductResponse
import com.valvalio.toffaha.mobileapp.util.AppConstants
import com.valvalio.toffaha.mobileapp.util.SharedPreferenceUtil
import com.facebook.shimmer.ShimmerFrameLayout
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ProductActivity : BaseActivity(), OnDialogClickResponse {

    /**
     * Assigned only in callProductList; the sub-category path builds a ProductListingAdapter
     * instead and leaves this field untouched.
     */
    var productAdapter: ProductsAdapter? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_productslist)
        init()

        // The action-bar cart container and its icon are both hidden on this screen.
        val rlCartLayout = findViewById<View>(R.id.rlCartLayout_ActionBarLayout) as RelativeLayout
        rlCartLayout.visibility = View.GONE

        val ivCart = findViewById<View>(R.id.ivCart_ActionBarLayout) as ImageView
        ivCart.visibility = View.GONE

        // Opens the shopping bag only when the stored cart count, parsed as an integer, is above
        // zero; a missing preference reads as "0", so nothing opens.
        findViewById<RelativeLayout>(R.id.rlCartLayout_ActionBarLayout).setOnClickListener {
            if (SharedPreferenceUtil.getPreference(mActivity!!, SharedPreferenceUtil.cart_count, "0").toInt() > 0) {
                val intent = Intent(mActivity!!, ShoppingBagActivity::class.java)
                startActivity(intent)
                setActivityCalled()
            }
        }

        // Falls back to the plain product list unless a multiple-ids or sub-category request was started
        var isCallProduct = true
        try {
            // A non-empty "mid" extra starts the request for products by ids and turns off the
            // fallback below.
            if (intent.getStringExtra("mid") != null && intent.getStringExtra("mid")!!.isNotEmpty()) {
                getMultipleProducts()
                isCallProduct = false
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        try {
            // If this block throws, the flag is set back to true even when the "mid" request has
            // already gone out, so the fallback runs as well. If both extras are present, both
            // requests are sent, and whichever answer arrives last sets the list's adapter.
            if (intent.getStringExtra("cid") != null && intent.getStringExtra("cid")!!.isNotEmpty()) {
                getSubCategory(intent.getStringExtra("cid")!!)
                isCallProduct = false
            }
        } catch (e: Exception) {
            e.printStackTrace()
            isCallProduct = true
        }

        if (isCallProduct) {
            // A non-empty handed-over list is shown without any network call. When that list is
            // null or empty, products are fetched for the "id" extra instead.
            if (AppConstants.selectedArrayProductList != null && AppConstants.selectedArrayProductList!!.size > 0) {
                val arrProduct: ArrayList<ProductDataItem> = AppConstants.selectedArrayProductList!!
                // Handed over once: a product screen opened another way later (search, widget, ad)
                // must not show this list again.
                AppConstants.selectedArrayProductList = ArrayList()
                callProductList(arrProduct)
            } else {
                getProducts()
            }
        }

    }


    /**
     * findViewById on a layout without these views yields null, and the resulting exception is
     * caught and logged so the screen keeps working.
     */
    fun showShrimmer() {
        try {
            findViewById<LinearLayout>(R.id.linShrimmer).visibility = View.VISIBLE
            findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container).startShimmer()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Hides the placeholder and stops its animation. Every response handler calls it, but
     * getSubCategory's failure handler does not.
     */
    fun dismissShrimmer() {
        try {
            findViewById<LinearLayout>(R.id.linShrimmer).visibility = View.GONE
            findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container).stopShimmer()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Records the screen view with the analytics tracker. The title comes from the "title" extra
     * and may later be replaced by the first product's category name.
     */
    private fun init() {
        ToffahaApplication.mInstance!!.setTrackScreenView(this, TrackerName.TrackerScreenView.productActivity)
        findViewById<TextViewPlus>(R.id.tvScreenTitle).text = intent!!.getStringExtra("title")
        findViewById<ImageView>(R.id.imgClose).setOnClickListener {
            hideKeyBoard()
            setActivityFinished()
        }
    }


    /**
     * Does nothing at all when offline: no shimmer, no request and no empty view.
     */
    fun getProducts() {
        if (isNetworkAvailable()) {
            showShrimmer()
            val lang: String = if (AppConstants.isEnglishLang()) {
                "en"
            } else {
                "ar"
            }
            // A guest sends the device's secure id in the last field. Once isLogined is true the
            // model is rebuilt with getUserID() there; the other fields stay the same.
            var productCategoryRequestModel = ProductCategoryRequestModel(
                    AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN,
                    AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE,
                    getSecureId(mActivity!!),
                    intent!!.getStringExtra("id")!!,
                    AppConstants.SORTING_DEFAULT,
                    lang,
                    getSecureId(mActivity!!))
            if (isLogined) {
                productCategoryRequestModel = ProductCategoryRequestModel(
                        AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN,
                        AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE,
                        getSecureId(mActivity!!),
                        intent!!.getStringExtra("id")!!,
                        AppConstants.SORTING_DEFAULT,
                        lang,
                        getUserID())
            }
            val productCategoryRequest = ProductCategoryRequest(
                    AppConstants.get_products_v4,
                    productCategoryRequestModel)

            // The server base URL is passed with each call rather than fixed in the client.
            val responseCall = ToffahaApplication.restClient!!.restServices.getProducts(productCategoryRequest, "https://store.example/admin/rest/server/")
            responseCall.enqueue(object : Callback<ProductResponse> {
                override fun onResponse(call: Call<ProductResponse>, response: Response<ProductResponse>) {
                    // The shimmer is dismissed before the body is checked, so a null body, for
                    // example from an HTTP error, leaves an empty list with no message.
                    dismissShrimmer()
                    val commonObjectResponse = response.body()
                    if (commonObjectResponse == null) {
                        return
                    }
                    try {
                        // A null data list throws on !!, and the surrounding catch only logs it,
                        // so the list stays empty.
                        if (isValidResponse(mActivity!!, commonObjectResponse, true)) {
                            callProductList(commonObjectResponse.data!!)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                // Network failure only hides the placeholder; no error or empty view is shown.
                override fun onFailure(call: Call<ProductResponse>, t: Throwable) {
                    dismissShrimmer()
                }
            })
        }
    }


    /**
     * Same flow as getProducts, but the "mid" string goes to the server as one value, and the
     * request action is get_product_list_by_ids.
     */
    fun getMultipleProducts() {
        if (isNetworkAvailable()) {
            showShrimmer()

            var productRequestModel = ProductMultipleRequestModel(
                    AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN,
                    AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE,
                    getSecureId(mActivity!!),
                    intent!!.getStringExtra("mid")!!,
                    getSecureId(mActivity!!))
            if (isLogined) {
                productRequestModel = ProductMultipleRequestModel(
                        AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN,
                        AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE,
                        getSecureId(mActivity!!),
                        intent!!.getStringExtra("mid")!!,
                        getUserID())
            }

            val productMultipleRequest = ProductMultipleRequest(
                    AppConstants.get_product_list_by_ids,
                    productRequestModel)

            val responseCall = ToffahaApplication.restClient!!.restServices.getMultipleProducts(productMultipleRequest, "https://store.example/admin/rest/server/")
            responseCall.enqueue(object : Callback<ProductResponse> {
                override fun onResponse(call: Call<ProductResponse>, response: Response<ProductResponse>) {
                    dismissShrimmer()
                    val commonObjectResponse = response.body()
                    if (commonObjectResponse == null) {
                        return
                    }
                    try {
                        if (isValidResponse(mActivity!!, commonObjectResponse, true)) {
                            callProductList(commonObjectResponse.data!!)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                override fun onFailure(call: Call<ProductResponse>, t: Throwable) {
                    dismissShrimmer()
                }
            })
        }
    }

    /**
     * An empty list changes nothing: the title from the intent stays and no adapter is set. Each
     * non-empty call installs a new layout manager and adapter, replacing whatever the list showed
     * before.
     */
    fun callProductList(promoData: ArrayList<ProductDataItem>) {
        if (promoData.size > 0) {

            // The title is taken from the first item's category, in English or Arabic. If that
            // category is null the exception is caught and the intent title remains.
            try {
                findViewById<TextViewPlus>(R.id.tvScreenTitle).text =
                        if (AppConstants.isEnglishLang()) {
                            promoData[0].productCategory!!.catNameEn
                        } else {
                            promoData[0].productCategory!!.catName
                        }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            findViewById<RecyclerView>(R.id.rvProductList).layoutManager = LinearLayoutManager(this)
            // The adapter gets the default EventBus and this activity as its dialog listener; the
            // last argument is passed as false here.
            productAdapter = ProductsAdapter(this, promoData, EventBus.getDefault(), this, false)
            findViewById<RecyclerView>(R.id.rvProductList).adapter = productAdapter

        }
    }

    /**
     * Opens the dashboard, then finishAffinity closes this activity and those below it in the same
     * task.
     */
    override fun onContinueClick() {
        callActivity(DashboardActivity::class.java, Bundle())
        finishAffinity()
    }

    override fun onResume() {
        super.onResume()
        // Throws if needToUpdate is null. The flag is cleared before finishing, so one set of it
        // closes this screen once and later resumes keep it open.
        if (AppConstants.needToUpdate!!) {
            AppConstants.needToUpdate = false
            finish()
        }
    }

    /**
     * Like the other fetches, this does nothing when offline.
     */
    fun getSubCategory(cID: String) {
        if (isNetworkAvailable()) {
            showShrimmer()

            // The fifth field is always sent as an empty string. For logged-in users the last
            // field is read straight from the userId preference, which defaults to "".
            var subCategoryRequestModel = SubCategoryRequestModel(AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN,
                    AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE,
                    getSecureId(mActivity!!),
                    cID, "",
                    getSecureId(mActivity!!))
            if (isLogined) {
                subCategoryRequestModel = SubCategoryRequestModel(AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN,
                        AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE,
                        getSecureId(mActivity!!),
                        cID, "",
                        SharedPreferenceUtil.getPreference(mActivity!!, SharedPreferenceUtil.userId, ""))
            }

            val subCategoryRequest = SubCategoryRequest(
                    AppConstants.get_subcateogries_v8,
                    subCategoryRequestModel)

            val responseCall = ToffahaApplication.restClient!!.restServices.getSubCategoriesList(subCategoryRequest, "https://store.example/admin/rest/server/")
            responseCall.enqueue(object : Callback<SubCategoryProductResponse> {
                override fun onResponse(call: Call<SubCategoryProductResponse>, response: Response<SubCategoryProductResponse>) {
                    dismissShrimmer()
                    val commonObjectResponse = response.body()
                    if (commonObjectResponse == null) {
                        return
                    }
                    try {
                        if (isValidResponse(mActivity!!, commonObjectResponse, true)) {
                            // An empty or null data list leaves the screen without an adapter; the
                            // shimmer was already dismissed above.
                            if (commonObjectResponse.data != null && commonObjectResponse.data!!.size > 0) {

                                try {
                                    findViewById<TextViewPlus>(R.id.tvScreenTitle).text =
                                            if (AppConstants.isEnglishLang()) {
                                                commonObjectResponse.data!![0].productCategory!!.catNameEn
                                            } else {
                                                commonObjectResponse.data!![0].productCategory!!.catName
                                            }
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }

                                findViewById<RecyclerView>(R.id.rvProductList).layoutManager = LinearLayoutManager(mActivity)
                                // Sub-category data goes to ProductListingAdapter together with
                                // the response's isOffers value, so productAdapter stays unset on
                                // this path.
                                findViewById<RecyclerView>(R.id.rvProductList).adapter = ProductListingAdapter(mActivity!!, commonObjectResponse.data!!, EventBus.getDefault(), this@ProductActivity,commonObjectResponse.isOffers
                                )
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }

                // On failure, the empty-state view is shown and the view with id rvProduct is
                // hidden; the shimmer is not dismissed here.
                override fun onFailure(call: Call<SubCategoryProductResponse>, t: Throwable) {
                    findViewById<LinearLayout>(R.id.linEmptyView).visibility = View.VISIBLE
                    findViewById<RecyclerView>(R.id.rvProduct).visibility = View.GONE
                }
            })
        }
    }

    override fun onStart() {
        super.onStart()
        // Registration is paired with the unregister in onStop, so events arrive only while the
        // activity is started. EventBus rejects registering the same subscriber twice, and this
        // pairing keeps that from happening.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }


    /**
     * MAIN thread mode delivers the event on the UI thread, so the adapter may touch views. Only a
     * string equal to PRODUCT_ADDTOCART triggers it, and productAdapter must already be set by
     * callProductList, otherwise the !! throws.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(liveFeed: String?) {
        if (liveFeed != null && liveFeed.isNotEmpty() && liveFeed == AppConstants.PRODUCT_ADDTOCART) {
            productAdapter!!.callAddToCart()
        }
    }

}
