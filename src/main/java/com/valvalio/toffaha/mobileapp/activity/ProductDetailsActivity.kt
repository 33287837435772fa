/*
 * Shows one product in a single-item RecyclerView and sends add-to-cart requests for a chosen sale
 * type. The product is shared through the static AppConstants.productDataItem. If that field is
 * already set, it is rendered at once. Otherwise it is fetched using the "id" intent extra, stored
 * there, and then rendered. add2Cart picks the user id or the device secure id as the cart owner,
 * and on success clears the shared item and closes the screen. The shared field is also cleared on
 * close and in onDestroy, so a later opening does not show a stale product.
 */
package com.valvalio.toffaha.mobileapp.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valvalio.toffaha.mobileapp.BaseActivity
import com.valvalio.toffaha.mobileapp.R
import com.valvalio.toffaha.mobileapp.app.ToffahaApplication
import com.valvalio.toffaha.mobileapp.custom.TextViewPlus
import com.valvalio.toffaha.mobileapp.googleanalytics.TrackerName
import com.valvalio.toffaha.mobileapp.interfaces.OnDialogClickResponse
import com.valvalio.toffaha.mobileapp.model.addtocart.AddToCartRequest
import com.valvalio.toffaha.mobileapp.model.addtocart.AddToCartRequestModel
import com.valvalio.toffaha.mobileapp.model.addtocart.AddToCartResponse
import com.valvalio.toffaha.mobileapp.model.product.Product
import com.valvalio.toffaha.mobileapp.model.product.ProductDataItem
import com.valvalio.toffaha.mobileapp.model.product.ProductRequest
import com.valvalio.toffaha.mobileapp.model.product.ProductRequestModel
import com.valvalio.toffaha.mobileapp.model.product.ProductResponse
import com.valvalio.toffaha.mobileapp.model.product.ProductSaleTypeItem
import com.valvalio.toffaha.mobileapp.util.AppConstants
import com.valvalio.toffaha.mobileapp.util.SharedPreferenceUtil
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.ArrayList
import java.util.TimeZone

class ProductDetailsActivity : BaseActivity(), OnDialogClickResponse {
    var product: Product? = null
    var productDataItem: ProductDataItem? = null
    override fun onStart() {
        super.onStart()
        // Registration in onStart is paired with unregistration in onStop, so bus events arrive
        // only while the screen is started; EventBus throws if the same subscriber is registered
        // twice without unregistering.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    /**
     * ThreadMode.MAIN delivers on the main thread, and any String posted to the default bus
     * reaches this method, with null and empty strings filtered out before the comparison.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(liveFeed: String?) {
        if (liveFeed!=null && liveFeed.length>0){
            if (liveFeed.equals(AppConstants.PRODUCT_ADDTOCART)){

            }
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_product_details)
        ToffahaApplication.mInstance!!.setTrackScreenView(this, TrackerName.TrackerScreenView.productDetailsActivity)
        // This changes the default time zone for the whole process, so every later date formatting
        // in the app uses it, not just this screen.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kuwait"))
        init()
    }


    private fun init() {
        findViewById<RelativeLayout>(R.id.rlCartLayout_ActionBarLayout).setOnClickListener {
            // The cart count is stored as a string preference that defaults to "0"; toInt throws
            // NumberFormatException on non-numeric text, and a count of 0 makes the tap do
            // nothing.
            if ( SharedPreferenceUtil.getPreference(mActivity!!, SharedPreferenceUtil.cart_count, "0").toInt() > 0) {
                startActivity(Intent(mActivity!!, ShoppingBagActivity::class.java))
                setActivityCalled()
            }
        }
        findViewById<ImageView>(R.id.imgClose).setOnClickListener {
            // Clearing the shared item before finishing makes the next opening fetch the product
            // again instead of reusing this one.
            AppConstants.productDataItem=null
            hideKeyBoard()
            setActivityFinished()
        }

        findViewById<TextViewPlus>(R.id.tvScreenTitle).setText(getString(R.string.app_name))
        // A null shared item leads to an asynchronous network fetch that renders later; a non-null
        // one renders immediately with no request.
        if (AppConstants.productDataItem ==null){
            getProductDetails()
        }else{
            setProductDetails()
        }
            findViewById<View>(R.id.line).visibility=View.GONE
            findViewById<RelativeLayout>(R.id.relItem).visibility=View.GONE
        // In the cached branch the adapter is attached before this line, but RecyclerView lays out
        // nothing until a layout manager exists, so both are in place before the first layout
        // pass.
        findViewById<RecyclerView>(R.id.rvProducts).layoutManager=LinearLayoutManager(applicationContext!!)

    }
    /**
     * Requires a string "id" extra and a non-null getUserID result, because each !! throws
     * otherwise; without a network the list simply stays empty.
     */
    fun getProductDetails(){
        if (isNetworkAvailable()) {
            val productRequestModel = ProductRequestModel(AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN,
                    AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE,
                    getSecureId(mActivity!!),
                   intent!!.getStringExtra("id")!!,
                    getUserID()!!)
            val productRequest = ProductRequest(AppConstants.get_product_details_v2, productRequestModel)
            // enqueue runs off the main thread, and Retrofit on Android delivers these callbacks
            // on the main thread, so setProductDetails can touch views directly.
            ToffahaApplication.getRestClient()!!.getRestServices().getProductDetails(productRequest, "https://shop.example/admin/rest/server/").enqueue(object : Callback<ProductResponse> {
                override fun onFailure(call: Call<ProductResponse>, t: Throwable) {
                        t.printStackTrace()
                }

                override fun onResponse(call: Call<ProductResponse>, response: Response<ProductResponse>) {
                    // A missing body, for example on a non-2xx reply, ends the callback with
                    // nothing shown.
                    val mCategoryResponse = response.body() ?: return
                    try {

                        if (isValidResponse(mActivity!!, mCategoryResponse, true)) {
                            // Only the first element is used; an empty data list throws
                            // IndexOutOfBoundsException, which the catch below logs, leaving the
                            // list empty.
                            AppConstants.productDataItem=(mCategoryResponse.data as List<ProductDataItem>)[0]
                            setProductDetails()
                        }//end of success response
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }//end of try - catch block
                }//end of onResponse

            })
        }

    }
    /**
     * Wraps the shared item in a one-element list; !! throws if it is null, so it must be set
     * first, as both paths in init and getProductDetails do.
     */
    fun setProductDetails(){
        val products: ArrayList<ProductDataItem> = ArrayList()
        products.add(AppConstants.productDataItem!!)
        findViewById<RecyclerView>(R.id.rvProducts).adapter = ProductsAdapter(this, products, EventBus.getDefault(),
                this, false)
    }
    fun add2Cart(productScaleType: ProductSaleTypeItem,quentity:String) {
        if (isNetworkAvailable()) {
            var addToCartRequestModel: AddToCartRequestModel
            // A logged-in user sends the stored userId preference (default "") as the second
            // argument; a guest sends the secure id there as well as in the later slot.
            if (isLogined()){
                addToCartRequestModel = AddToCartRequestModel(quentity,
                        SharedPreferenceUtil.getPreference(mActivity!!, SharedPreferenceUtil.userId, ""),
                        AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN,
                        productScaleType.pId,
                        productScaleType.id,
                        AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE,
                        "0", getSecureId(mActivity!!), "")

            }else{
                addToCartRequestModel = AddToCartRequestModel(quentity,
                        getSecureId(mActivity!!),
                        AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN,
                        productScaleType.pId,
                        productScaleType.id,
                        AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE,
                        "0",
                        getSecureId(mActivity!!), "")
            }
            val addToCartRequest = AddToCartRequest(AppConstants.add_to_cart_v9, addToCartRequestModel)
            ToffahaApplication.getRestClient()!!.getRestServices().addToCart(addToCartRequest, "https://shop.example/admin/rest/server/").enqueue(object : Callback<AddToCartResponse> {
                override fun onFailure(call: Call<AddToCartResponse>, t: Throwable) {
                    t.printStackTrace()
                }

                override fun onResponse(call: Call<AddToCartResponse>, response: Response<AddToCartResponse>) {
                    val mResponse = response.body() ?: return
                    try {

                        if (isValidResponse(mActivity!!, mResponse, true)) {
                            val data = mResponse.data
                            // Both a non-null data object and a true success flag are required;
                            // otherwise the screen stays open with no further action.
                            if (data != null && data.success) {
                                AppConstants.productDataItem=null
                                setActivityFinished()
                            }
                        }//end of success response
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }//end of try - catch block
                }//end of onResponse
            })
        }

    }

    /**
     * Clearing both statics here also covers exits that bypass the close button, such as the
     * system back action.
     */
    override fun onDestroy() {
        super.onDestroy()
        AppConstants.productDataItem=null
        AppConstants.productId=""
    }
}//end of class
