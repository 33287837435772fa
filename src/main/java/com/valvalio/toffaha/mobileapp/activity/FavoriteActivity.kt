/*
 * Shows the user's favourite products in a list loaded from a REST service, reusing the search
 * screen layout with its search box hidden. onCreate sets the dialog listener, then init starts
 * the first load with a shimmer placeholder. getFavoritesList builds a request keyed by user id or
 * device secure id and, in the async callback, shows either the list or the empty view. Between
 * onStart and onStop the activity listens on the default EventBus, and a FAV_UPDATE string
 * triggers a reload that skips the shimmer.
 */
package com.valvalio.toffaha.mobileapp.activity

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.valvalio.toffaha.mobileapp.BaseActivity
import com.valvalio.toffaha.mobileapp.R
import com.valvalio.toffaha.mobileapp.adapter.FavoriteListingAdapter
import com.valvalio.toffaha.mobileapp.app.ToffahaApplication
import com.valvalio.toffaha.mobileapp.googleanalytics.TrackerName
import com.valvalio.toffaha.mobileapp.interfaces.OnDialogClickResponse
import com.valvalio.toffaha.mobileapp.model.cart.CartCountRequest
import com.valvalio.toffaha.mobileapp.model.cart.CartCountRequestModel
import com.valvalio.toffaha.mobileapp.model.category.SubCategoryProductResponse
import com.valvalio.toffaha.mobileapp.util.AppConstants
import com.valvalio.toffaha.mobileapp.util.SharedPreferenceUtil

import kotlinx.android.synthetic.main.activity_search_area.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class FavoriteActivity : BaseActivity(), OnDialogClickResponse {

    /**
     * Set to this activity in onCreate before init runs, so it is non-null when a response later
     * hands it to the adapter with !!.
     */
    var onDialogClickResponse: OnDialogClickResponse? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_area)
        onDialogClickResponse = this
        init()
        // Runs after init so the shared empty view shows the favourites wording.
        tvNodata!!.text = resources.getString(R.string.no_fav_available)
    }

    fun init() {
        ToffahaApplication.mInstance!!.setTrackScreenView(this, TrackerName.TrackerScreenView.searchAreaActivity)
        tvScreenTitle.text = getString(R.string.favourite)
        linSeachViewFav!!.visibility = View.GONE


        imgClose.setOnClickListener { setActivityFinished() }
        lvSeach.layoutManager = LinearLayoutManager(applicationContext!!)
        getFavoritesList(true)
    }

    /**
     * Exceptions are printed and swallowed, so a failure to toggle the placeholder does not stop
     * the load.
     */
    fun showShrimmer() {
        try {
            linShrimmerFav!!.visibility = View.VISIBLE
            shimmer_view_container!!.showShimmer(true)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    fun dismissShrimmer() {
        try {
            linShrimmerFav!!.visibility = View.GONE
            shimmer_view_container!!.hideShimmer()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * true on first load hides the list behind the shimmer; false on an event refresh keeps the
     * current list visible until the response replaces it. With no network nothing is requested
     * and the views stay as they are.
     */
    fun getFavoritesList(isShimmerNeedToShow: Boolean) {
        if (BaseActivity.isNetworkAvailable()) {
            if (isShimmerNeedToShow) {
                showShrimmer()
                lvSeach.visibility = View.GONE
            }
            linEmptyViewFav.visibility = View.GONE

            var model: CartCountRequestModel
            // Logged-in users send their stored userId as the first field; the secure id is sent
            // as the fourth field in both branches.
            if (BaseActivity.isLogined()) {
                model = CartCountRequestModel(SharedPreferenceUtil.getPreference(mActivity!!, SharedPreferenceUtil.userId, ""), AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN, AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE, BaseActivity.getSecureId(mActivity!!))
            } else {
                // Guests are identified by the device's secure id
                model = CartCountRequestModel(BaseActivity.getSecureId(mActivity!!), AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN, AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE, BaseActivity.getSecureId(mActivity!!))
            }

            // Wraps the model with the get_favorite_products operation name.
            val requestModel = CartCountRequest(AppConstants.get_favorite_products, model)
            // enqueue is asynchronous; Retrofit on Android delivers these callbacks on the main
            // thread, so they can touch views directly.
            ToffahaApplication.restClient!!.restServices.getFavoritesList(requestModel, "https://shop.example/admin/rest/server/").enqueue(object : Callback<SubCategoryProductResponse> {
                // A network failure shows the empty view rather than a stale or blank list.
                override fun onFailure(call: Call<SubCategoryProductResponse>, t: Throwable) {
                    if (isShimmerNeedToShow) {
                        dismissShrimmer()
                    }
                    linEmptyViewFav.visibility = View.VISIBLE
                    lvSeach.visibility = View.GONE
                }

                override fun onResponse(call: Call<SubCategoryProductResponse>, response: Response<SubCategoryProductResponse>) {
                    // The shimmer is hidden only if this call showed it.
                    if (isShimmerNeedToShow) {
                        dismissShrimmer()
                    }
                    // A null body returns here after the shimmer is hidden, leaving the list and
                    // empty view unchanged.
                    val responseBody = response.body() ?: return
                    try {

                        if (BaseActivity.isValidResponse(mActivity!!, responseBody, true)) {
                            val data = responseBody.data
                            // A valid response with no items shows the empty view in place of the
                            // list.
                            if (data != null && data.size > 0) {
                                lvSeach.visibility = View.VISIBLE
                                linEmptyViewFav.visibility = View.GONE
                                // A new adapter is built on each successful load, replacing the
                                // previous one.
                                lvSeach.adapter = FavoriteListingAdapter(mActivity!!, data, EventBus.getDefault(), onDialogClickResponse!!)
                            } else {
                                linEmptyViewFav.visibility = View.VISIBLE
                                lvSeach.visibility = View.GONE
                            }
                        } else {
                            linEmptyViewFav.visibility = View.VISIBLE
                            lvSeach.visibility = View.GONE
                        }

                    } catch (ex: Exception) {
                        ex.printStackTrace()
                        linEmptyViewFav.visibility = View.VISIBLE
                        lvSeach.visibility = View.GONE
                    }
                }
            })
        }
    }

    override fun onBackPressed() {
        // Back goes through the close button so both exits take the same finish path.
        imgClose.performClick()
    }

    override fun onStart() {
        super.onStart()
        // Registration is paired with unregister in onStop, so FAV_UPDATE is handled only while
        // the activity is started.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Receives every String posted on the default bus; only a case-insensitive match with
     * FAV_UPDATE causes a reload.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(liveFeed: String?) {
        if (liveFeed != null && liveFeed.equals(AppConstants.FAV_UPDATE, true)) {
            getFavoritesList(false)
        }
    }
}
