/*
 * Shows the subcategories of one category in a list. The category id and title come from the
 * starting intent's "id" and "title" extras. onCreate sets up the screen and then reads the
 * subCategory property, whose getter fetches the list over Retrofit and attaches an adapter. The
 * activity is registered on the default EventBus only between onStart and onStop. Reading
 * cartCount queries the cart size, stores it in shared preferences and updates the action bar
 * badge. A global needToUpdate flag makes the activity close itself on resume.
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
import com.valvalio.toffaha.mobileapp.model.cart.CartCountRequest
import com.valvalio.toffaha.mobileapp.model.cart.CartCountRequestModel
import com.valvalio.toffaha.mobileapp.model.cart.CartCountResponse
import com.valvalio.toffaha.mobileapp.model.cart.CartCountResponseModel
import com.valvalio.toffaha.mobileapp.model.category.SubCategoryProductResponse
import com.valvalio.toffaha.mobileapp.model.category.SubCategoryRequest
import com.valvalio.toffaha.mobileapp.model.category.SubCategoryRequestModel
import com.valvalio.toffaha.mobileapp.model.category.SubCategoryResponseDataItem
import com.valvalio.toffaha.mobileapp.util.AppConstants
import com.valvalio.toffaha.mobileapp.util.SharedPreferenceUtil

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Implements OnDialogClickResponse so adapter dialogs can call back into this screen.
 */
class SubCategoryActivity : BaseActivity(), OnDialogClickResponse {
    /**
     * Set to this in onCreate and passed to the list adapter; it must be set before the fetch
     * response arrives, or the !! in onResponse throws.
     */
    var onDialogClickResponse: OnDialogClickResponse? = null
    /**
     * Opens the dashboard and then finishes every activity below this one in the task, so Back
     * does not return to this stack.
     */
    override fun onContinueClick() {
        callActivity(DashboardActivity::class.java, Bundle())
        finishAffinity()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_subcategory)
        onDialogClickResponse = this
        init()
        // The cart layout and the cart icon are both hidden on this screen.
        val rlCartLayout_ActionBarLayout = findViewById<View>(R.id.rlCartLayout_ActionBarLayout) as RelativeLayout
        rlCartLayout_ActionBarLayout.visibility = View.GONE
        val ivCart_ActionBarLayout = findViewById<View>(R.id.ivCart_ActionBarLayout) as ImageView
        ivCart_ActionBarLayout.visibility = View.GONE
        findViewById<View>(R.id.rlCartLayout_ActionBarLayout).setOnClickListener {
            // The shopping bag opens only when the stored count, read as text and defaulting to
            // "0", parses to more than zero. A stored value such as "3" opens it; "0" does
            // nothing.
            if (SharedPreferenceUtil.getPreference(mActivity!!, SharedPreferenceUtil.cart_count, "0").toInt() > 0) {
                val intent = Intent(mActivity!!, ShoppingBagActivity::class.java)
                startActivity(intent)
                setActivityCalled()
            }
        }
        val rvSubCategoryActivity = findViewById<View>(R.id.rvSubCategoryActivity) as RecyclerView
        rvSubCategoryActivity.layoutManager = LinearLayoutManager(this)
        // Reading this property starts the network fetch; the value itself is Unit.
        subCategory
    }

    private fun init() {
        // Records a screen view under the subcategories tracker name.
        ToffahaApplication.mInstance!!.setTrackScreenView(this, TrackerName.TrackerScreenView.subCategoriesActivity)
        val tvScreenTitle = findViewById<View>(R.id.tvScreenTitle) as TextViewPlus
        val intent = intent
        val strTitle = intent.getStringExtra("title")
        // A missing "title" extra gives null here, which leaves the title empty.
        tvScreenTitle.text = strTitle
        val imgClose = findViewById<View>(R.id.imgClose) as ImageView
        imgClose.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Hides the keyboard before finishing, so it is not left open over the previous
                // screen.
                hideKeyBoard()
                setActivityFinished()
            }
        })
    }

    /**
     * Each read sends a new request and shows a progress dialog. With no network, nothing is shown
     * and no request is sent.
     */
    val subCategory: Unit
        get() {
            if (isNetworkAvailable) {
                showDialog()
                val intent = intent
                // A missing "id" extra throws here, after the progress dialog is already showing.
                val strCatId = intent.getStringExtra("id")!!
                val subCategoryRequest = SubCategoryRequest(AppConstants.get_subcateogries_v8,
                        SubCategoryRequestModel(AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN,
                                AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE, getSecureId(mActivity!!), strCatId))
                val call = ToffahaApplication.restClient!!.getRestServices()?.getSubCategoriesList(subCategoryRequest,
                        "https://store.example/admin/rest/server/")
                call!!.enqueue(object : Callback<SubCategoryProductResponse?> {
                    override fun onResponse(call: Call<SubCategoryProductResponse?>,
                                            response: Response<SubCategoryProductResponse?>) {
                        // The dialog is dismissed first, so it also closes when the body is null
                        // and the method returns early.
                        dismissDialog()
                        val responseModel = response.body() ?: return
                        try {
                            if (isValidResponse(mActivity!!, responseModel, true)) {
                                val subCategoryDataList: List<SubCategoryResponseDataItem>? = responseModel.data
                                // A null or empty list leaves the RecyclerView without an adapter,
                                // so the screen stays blank.
                                if (subCategoryDataList != null && subCategoryDataList.size > 0) {
                                    val subCategoryRecyclerViewAdapter = SubCategoryRecyclerViewAdapter(mActivity!!, subCategoryDataList, EventBus.getDefault(), onDialogClickResponse!!)
                                    val rvSubCategoryActivity = findViewById<View>(R.id.rvSubCategoryActivity) as RecyclerView
                                    rvSubCategoryActivity.adapter = subCategoryRecyclerViewAdapter
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                    override fun onFailure(call: Call<SubCategoryProductResponse?>, t: Throwable) {
                        // A failed call only closes the progress dialog; the user sees no message.
                        dismissDialog()
                    }
                })
            }
        }

    override fun onResume() {
        super.onResume()
        // The flag is cleared before finishing, so only the first activity that resumes and sees
        // it closes. A null flag throws.
        if (AppConstants.needToUpdate!!) {
            AppConstants.needToUpdate = false
            finish()
        }
    }

    override fun onStart() {
        super.onStart()
        // Register and unregister are paired across onStart and onStop, because EventBus rejects a
        // second registration of the same subscriber.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(liveFeed: String?) {
    }

    /**
     * Each read sends a cart count request when the network is available. It shows no progress
     * dialog.
     */
    val cartCount: Unit
        get() {
            if (isNetworkAvailable) {
                // Logged-in users send their stored userId as the first field; guests send the
                // device secure id there as well as in the last field.
                val cartCountRequestModel =
                        if (isLogined) {
                            CartCountRequestModel(SharedPreferenceUtil.getPreference(mActivity!!, SharedPreferenceUtil.userId, ""), AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN, AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE, getSecureId(mActivity!!))
                        } else {
                            CartCountRequestModel(getSecureId(mActivity!!), AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN, AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE, getSecureId(mActivity!!))
                        }
                val cartCountRequest = CartCountRequest(AppConstants.get_cart_count,
                        cartCountRequestModel)
                val call = ToffahaApplication.restClient!!.getRestServices()!!.getCartCount(cartCountRequest, "https://store.example/admin/rest/server/")
                call.enqueue(object : Callback<CartCountResponse?> {
                    override fun onResponse(call: Call<CartCountResponse?>, response: Response<CartCountResponse?>) {
                        val cartResponse = response.body() ?: return
                        try {
                            if (isValidResponse(mActivity!!, cartResponse, false)) {
                                val cartCountResponse: CartCountResponseModel? = cartResponse.data
                                // The count is stored and shown only when it is non-null,
                                // non-empty and not exactly "0". For example, "3" stores "3" and
                                // shows the badge. "0" or "" only hides the badge and leaves the
                                // stored cart_count unchanged.
                                if (cartCountResponse != null && cartCountResponse.cartCount != null && cartCountResponse.cartCount!!.length > 0 && !cartCountResponse.cartCount!!.equals("0", ignoreCase = false)) {
                                    SharedPreferenceUtil.setPreference(mActivity!!, SharedPreferenceUtil.cart_count, cartCountResponse.cartCount)
                                    val tvCartQnt_ActionBarLayout = findViewById<View>(R.id.tvCartQnt_ActionBarLayout) as TextViewPlus
                                    tvCartQnt_ActionBarLayout.text = cartCountResponse.cartCount
                                    tvCartQnt_ActionBarLayout.visibility = View.VISIBLE
                                } else {
                                    val tvCartQnt_ActionBarLayout = findViewById<View>(R.id.tvCartQnt_ActionBarLayout) as TextViewPlus
                                    // INVISIBLE hides the badge but keeps its space in the action
                                    // bar layout.
                                    tvCartQnt_ActionBarLayout.visibility = View.INVISIBLE
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                    // A failed call leaves both the badge and the stored count unchanged.
                    override fun onFailure(call: Call<CartCountResponse?>, t: Throwable) {}
                })
            }
        }
}
