/*
 * Shows a screen that lists promotions fetched from a web service. onCreate inflates the layout,
 * runs init to record the screen view, set the title, wire the close button and give the list a
 * linear layout manager, then calls getPromotions. getPromotions does nothing without a network;
 * otherwise it shows a progress dialog and sends the request asynchronously. The callback
 * dismisses the dialog on both success and failure, and attaches a PromotionAdapter only when the
 * body passes the base validity check and holds at least one item.
 */
package com.valvalio.toffaha.mobileapp.activity

import android.os.Bundle
import android.widget.ImageView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.valvalio.toffaha.mobileapp.BaseActivity
import com.valvalio.toffaha.mobileapp.R
import com.valvalio.toffaha.mobileapp.adapter.PromotionAdapter
import com.valvalio.toffaha.mobileapp.app.ToffahaApplication
import com.valvalio.toffaha.mobileapp.custom.TextViewPlus
import com.valvalio.toffaha.mobileapp.googleanalytics.TrackerName
import com.valvalio.toffaha.mobileapp.model.category.CategoryRequest
import com.valvalio.toffaha.mobileapp.model.category.CategoryRequestModel
import com.valvalio.toffaha.mobileapp.model.promotion.PromotionResponse
import com.valvalio.toffaha.mobileapp.util.AppConstants

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PromotionActivity : BaseActivity() {

    override
    fun onCreate(savedInstanceState : Bundle ?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_promotion)
        // init must run first so the RecyclerView already has its layout manager when the adapter
        // arrives.
        init()
        getPromotions()
    }

    private
    fun init() {
        ToffahaApplication.mInstance!!.setTrackScreenView(this , TrackerName.TrackerScreenView.promotionActivity)
        findViewById<TextViewPlus>(R.id.tvScreenTitle).setText(getString(R.string.promotions))
        // Closing hides the keyboard before finishing the screen through the shared BaseActivity
        // helpers.
        findViewById<ImageView>(R.id.imgClose).setOnClickListener {
            BaseActivity.hideKeyBoard()
            BaseActivity.setActivityFinished()
        }
        // Set layout for RecyclerView
        val layoutManagerFilterByRating = LinearLayoutManager(applicationContext)
        val rvPromotionList: RecyclerView = findViewById(R.id.rvPromotionList)
        rvPromotionList.setLayoutManager(layoutManagerFilterByRating)
    }

    // Call WebService
    fun getPromotions() {
        // Only call the service when a network is available
        if (isNetworkAvailable()) {
            // Show a progress dialog
            BaseActivity.showDialog()
            // Create the request parameters
            val model = CategoryRequestModel(AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN
                , AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE
                , BaseActivity.getSecureId(mActivity!!))
            // Call  RestClient
            val service = ToffahaApplication.restClient!!.getRestServices()
            val request = CategoryRequest(AppConstants.get_promotions , model)
            // The action name travels inside the CategoryRequest body, while the endpoint address
            // is passed as a separate argument.
            val call = service.getPromotions(request , "https://shop-api.example/admin/rest/server/")
            // Retrofit on Android delivers these callbacks on the main thread, so the views can be
            // touched directly inside them.
            call.enqueue(object : Callback<PromotionResponse> {

                override
                fun onResponse(call : Call<PromotionResponse> , response : Response<PromotionResponse>) { // Dismiss the progress dialog once the response has arrived.
                    BaseActivity.dismissDialog()
                    // A missing body, as with an HTTP error status, returns early and leaves the
                    // list without an adapter.
                    val rs = response.body() ?: return
                    try {
                        if (BaseActivity.isValidResponse(mActivity!! , rs , true)) {
                            rs.data ?: return
                            // An empty list also sets no adapter, so the screen simply stays
                            // blank.
                            if (rs.data!!.size > 0) {
                                // Set the data to recyclerView
                                val promotionAdapter = PromotionAdapter(mActivity!! , rs.data !!)
                                val rvPromotionList: RecyclerView = findViewById(R.id.rvPromotionList)
                                rvPromotionList.setAdapter(promotionAdapter)
                            }
                        }
                    } catch (e : Exception) {
                        // Failures while validating or building the adapter are only logged; the
                        // user sees no message.
                        e.printStackTrace()
                    }
                }

                override
                fun onFailure(call : Call<PromotionResponse> , t : Throwable) {
                    // A network failure only closes the dialog, with no retry and nothing shown.
                    BaseActivity.dismissDialog()
                }
            })
        }
    }
}
