/*
 * Searches the server for products as the user types and lists the matches. init wires the close
 * button, the result list and a text watcher. The watcher schedules the shared runnable on
 * handler, and that runnable calls setSearchResult once typing has paused. setSearchResult sends
 * the query asynchronously and, when the reply is valid, puts a newly built adapter on the list.
 * listSeachVo and searchAdapter hold the results on screen and are replaced, not changed in place,
 * each time those results change.
 */
package com.valvalio.toffaha.mobileapp.activity

import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.valvalio.toffaha.mobileapp.BaseActivity
import com.valvalio.toffaha.mobileapp.R
import com.valvalio.toffaha.mobileapp.app.ToffahaApplication
import com.valvalio.toffaha.mobileapp.custom.EditTextPlus
import com.valvalio.toffaha.mobileapp.custom.TextViewPlus
import com.valvalio.toffaha.mobileapp.googleanalytics.TrackerName
import com.valvalio.toffaha.mobileapp.model.product.ProductDataItem
import com.valvalio.toffaha.mobileapp.model.product.ProductResponse
import com.valvalio.toffaha.mobileapp.model.search.SearchRequest
import com.valvalio.toffaha.mobileapp.model.search.SearchRequestModel
import com.valvalio.toffaha.mobileapp.util.AppConstants
import com.rallatro.kshitijacademy.adapters.SearchRecyclerViewAdapter

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SearchActivity : BaseActivity() {

    /**
     * A new adapter is built and set on the RecyclerView each time the results change.
     */
    var searchAdapter: SearchRecyclerViewAdapter? = null
    /**
     * Starts as an empty list in init. It is later swapped for the server's data list or for a new
     * empty list.
     */
    var listSeachVo: List<ProductDataItem>? = null

    /**
     * One runnable is reused for every scheduled search, so removeCallbacks can cancel whichever
     * search is still pending.
     */
    var runnable: Runnable? = null
    /**
     * Created when the activity is constructed and bound to that thread's looper, so the runnable
     * runs on the thread that may touch views.
     */
    var handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_search)

        // init looks up views from activity_search, so it must run after setContentView.
        init()
    }

    fun init() {
        ToffahaApplication.mInstance!!.setTrackScreenView(this, TrackerName.TrackerScreenView.searchActivity)
        //screen title
        (findViewById<View>(R.id.tvScreenTitle) as TextViewPlus).text = getString(R.string.search)

        //imgClose
        findViewById<View>(R.id.imgClose).setOnClickListener {
            hideKeyBoard()
            setActivityFinished()
        }

        // Must be assigned before the text watcher fires, because the watcher dereferences it with
        // !!.
        runnable = Runnable { setSearchResult() }

        val rvNews = findViewById<View>(R.id.lvSeach) as RecyclerView
        rvNews.layoutManager = LinearLayoutManager(applicationContext)
        // The list shows nothing until a search returns.
        listSeachVo = ArrayList()
        searchAdapter = SearchRecyclerViewAdapter(mActivity!!, listSeachVo!!)
        (findViewById<View>(R.id.lvSeach) as RecyclerView).adapter = searchAdapter

        (findViewById<View>(R.id.edtSearch) as EditTextPlus).addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(searchValue: CharSequence, start: Int, before: Int, count: Int) {
                val s = searchValue.toString()
                // The length is checked after trimming, so input of only spaces clears the results
                // instead of searching.
                if (s.trim().length > 0) {
                    try {
                        // debounce: search only after typing pauses
                        handler.removeCallbacks(runnable!!)
                        // Example: if "app" is typed quickly, each keystroke cancels the previous
                        // post. Only one search runs, 1500 ms after the last "p".
                        handler.postDelayed(runnable!!, 1500)
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }

                } else {
                    // Cancels any search still waiting, so clearing the field does not trigger a
                    // delayed request.
                    handler.removeCallbacks(runnable!!)
                    listSeachVo = ArrayList()
                    searchAdapter = SearchRecyclerViewAdapter(mActivity!!, listSeachVo!!)
                    (findViewById<View>(R.id.lvSeach) as RecyclerView).adapter = searchAdapter
                }
            }

            override fun afterTextChanged(s: Editable) {

            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }
        })
    }

    fun setSearchResult() {
        // With no network nothing happens: the progress bar stays hidden and no request is sent.
        if (isNetworkAvailable) {
            findViewById<View>(R.id.progressBar).visibility = View.VISIBLE
            //search request model
            var productRequestModel =
                SearchRequestModel(AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN,
                    AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE,
                    getSecureId(mActivity!!),
                    getEditTextValue(findViewById<View>(R.id.edtSearch) as EditTextPlus),
                    getSecureId(mActivity!!))
            // A logged-in user sends getUserID() in the last field instead of the device id, and
            // the guest model built above is discarded.
            if (isLogined) {
                productRequestModel = SearchRequestModel(AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN,
                    AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE,
                    getSecureId(mActivity!!),
                    getEditTextValue(findViewById<View>(R.id.edtSearch) as EditTextPlus),
                    getUserID())
            }
            //search request
            val productRequest = SearchRequest(AppConstants.get_search_v2, productRequestModel)

            //call
            val call = ToffahaApplication.restClient!!.getRestServices()
                .getSearch(productRequest, "https://shop.example/admin/rest/server/")

            // Retrofit on Android runs the call in the background and delivers these callbacks on
            // the main thread, so they can update views directly.
            call.enqueue(object : Callback<ProductResponse?> {
                override fun onResponse(call: Call<ProductResponse?>, response: Response<ProductResponse?>) {
                    findViewById<View>(R.id.progressBar).visibility = View.GONE
                    // A null body returns right after the progress bar is hidden, and the current
                    // list stays in place.
                    val responseModel = response.body()
                            ?: return
                    try {
                        // If the response is not valid, the list shown stays unchanged.
                        if (isValidResponse(mActivity!!, responseModel, true)) {
                            val listProduct = (responseModel as ProductResponse).data
                            //if data is available
                            if (listProduct != null && listProduct.size > 0) {
                                // Non-empty data replaces the shown results, while null or empty
                                // data clears them in the else branch.
                                listSeachVo = listProduct
                                searchAdapter = SearchRecyclerViewAdapter(mActivity!!, listSeachVo!!)
                                (findViewById<View>(R.id.lvSeach) as RecyclerView).adapter = searchAdapter
                            } else {
                                listSeachVo = ArrayList()
                                searchAdapter = SearchRecyclerViewAdapter(mActivity!!, listSeachVo!!)
                                (findViewById<View>(R.id.lvSeach) as RecyclerView).adapter = searchAdapter
                            }
                        }
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                }

                // On failure only the progress bar is hidden, and the earlier results stay on
                // screen.
                override fun onFailure(call: Call<ProductResponse?>, t: Throwable) {
                    findViewById<View>(R.id.progressBar).visibility = View.GONE
                }
            })
        }
    }

}
