/*
 * Fragment that shows a list of categories and, when promotions exist, a promotion banner that
 * opens the promotion screen. Once its view exists it records a screen view and hides the banner.
 * It then makes an image tap open PromotionActivity with a slide animation that depends on the
 * language, and starts two separate network calls. The category call sends the "key" argument and
 * shows a progress dialog; its reply fills the nested list with a new adapter. The promotion call
 * shows no dialog, and its reply only decides whether the banner becomes visible.
 */
package com.valvalio.toffaha.mobileapp.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import com.valvalio.toffaha.mobileapp.BaseActivity
import com.valvalio.toffaha.mobileapp.R
import com.valvalio.toffaha.mobileapp.activity.PromotionActivity
import com.valvalio.toffaha.mobileapp.adapter.CategoriesListAdapter
import com.valvalio.toffaha.mobileapp.app.ToffahaApplication
import com.valvalio.toffaha.mobileapp.custom.NestedListView
import com.valvalio.toffaha.mobileapp.googleanalytics.TrackerName
import com.valvalio.toffaha.mobileapp.model.category.CategoryData
import com.valvalio.toffaha.mobileapp.model.category.CategoryRequest
import com.valvalio.toffaha.mobileapp.model.category.CategoryRequestModel
import com.valvalio.toffaha.mobileapp.model.category.CategoryResponse
import com.valvalio.toffaha.mobileapp.model.category.HomeCategoryRequest
import com.valvalio.toffaha.mobileapp.model.category.HomeCategoryRequestModel
import com.valvalio.toffaha.mobileapp.model.promotion.PromotionItem
import com.valvalio.toffaha.mobileapp.model.promotion.PromotionResponse
import com.valvalio.toffaha.mobileapp.util.AppConstants

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CategoryFragment : BaseFragment() {
    /**
     * Null until a valid category reply arrives. It is then replaced with a new adapter on every
     * later reply.
     */
    var mCategoriesListAdapter: CategoriesListAdapter? = null
    /**
     * Set in onAttach from the fragment arguments; stays null when no Bundle was supplied.
     */
    private var mLastSelectedCategoryDetails: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_categorieslist, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ToffahaApplication.mInstance!!.setTrackScreenView(activity!! as Activity, TrackerName.TrackerScreenView.categoriesFragment)
        val ll_promotion = requireView().findViewById(R.id.ll_promotion) as LinearLayout
        // The banner starts hidden, and only getPromotions can reveal it, so a failed, empty or
        // skipped promotion call keeps it hidden.
        ll_promotion.visibility = View.GONE
        (requireView().findViewById(R.id.iv_promotion) as ImageView).setOnClickListener{
            val intent = Intent(activity as Context, PromotionActivity::class.java)
            startActivity(intent)
            // English slides the new screen in from the right; every other language uses the
            // mirrored pair of animations.
            if(AppConstants.isEnglishLang()){
                activity!!.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }else {
                activity!!.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }
        }

        // Both requests run at the same time and may finish in either order; neither uses the
        // other's result.
        getCategoriesList()
        getPromotions()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            if (arguments != null) {
                mLastSelectedCategoryDetails = (arguments!!.getString("LastSelectedCategoryDetails"))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onResume() {
        super.onResume()
    }

    fun getCategoriesList() {
        // With no network the method returns without a dialog or a request, so the list stays
        // empty.
        if (BaseActivity.isNetworkAvailable()) {
            showDialog()
            // Precondition: the arguments must hold a non-null "key" string, because both are
            // unwrapped with !!.
            val body = HomeCategoryRequest(
                    AppConstants.get_cateogries_v7,
                    HomeCategoryRequestModel(AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN,
                            AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE,
                            BaseActivity.getSecureId(activity!!),
                            arguments!!.getString("key")!!, AppConstants.IS_WITH_ADS)
            )
            ToffahaApplication.getRestClient()!!.getRestServices().getCategoriesList(body, "https://store.example/admin/rest/server/")
                    .enqueue(object : Callback<CategoryResponse> {

                        override fun onFailure(call: Call<CategoryResponse>, t: Throwable) {
                            // Closes the dialog opened above so that a failed call does not leave
                            // it on screen.
                            dismissDialog()
                        }

                        override fun onResponse(call: Call<CategoryResponse>, response: Response<CategoryResponse>) {
                            // The dialog is dismissed before any check, so every reply closes it,
                            // even one with a null body.
                            dismissDialog()
                            val commonResponseModel: CategoryResponse? = response.body()
                            // Retrofit gives a null body for unsuccessful HTTP replies, and
                            // handling ends there with the list unchanged.
                            if (commonResponseModel == null) {
                                return
                            }
                            try {
                                if (BaseActivity.isValidResponse(activity!!, commonResponseModel, true)) {
                                    val result_CategoriesList: List<CategoryData> = commonResponseModel.data!!
                                    // Each valid reply builds a fresh adapter from the returned
                                    // data and sets it on the list view.
                                    mCategoriesListAdapter = CategoriesListAdapter(activity!!, result_CategoriesList)
                                    (requireView().findViewById(R.id.lvCategoriesList_CategoriesListFragment)
                                            as NestedListView).setAdapter(mCategoriesListAdapter)
                                }
                            } catch (e: Exception) {
                                // Covers cases such as the view already being destroyed, where
                                // requireView throws; the reply is then dropped after the stack
                                // trace is printed.
                                e.printStackTrace()
                            }
                        }
                    })
        }
    }

    fun getPromotions() {
        if (BaseActivity.isNetworkAvailable()) {
            val body = CategoryRequest(
                    AppConstants.get_promotions,
                    CategoryRequestModel(AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN,
                            AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE,
                            BaseActivity.getSecureId(activity!!))
            )
            // Unlike the category call, this one opens no progress dialog, so the user gets no
            // loading feedback.
            ToffahaApplication.getRestClient()!!.getRestServices().getPromotions(body, "https://store.example/admin/rest/server/")
                    .enqueue(object : Callback<PromotionResponse> {

                        // Failure is ignored, and the banner stays hidden.
                        override fun onFailure(call: Call<PromotionResponse>, t: Throwable) {
                        }

                        override fun onResponse(call: Call<PromotionResponse>, response: Response<PromotionResponse>) {
                            val commonResponseModel: PromotionResponse? = response.body()
                            if (commonResponseModel == null) {
                                return
                            }
                            try {
                                // Passes false where the category call passes true; what that flag
                                // changes is handled inside BaseActivity.isValidResponse.
                                if (BaseActivity.isValidResponse(activity!!, commonResponseModel, false)) {
                                    val data: List<PromotionItem>? = commonResponseModel.data
                                    // For example, null data or zero items keep the banner hidden,
                                    // while three items make it visible. The items themselves are
                                    // never shown here.
                                    if(data != null && data.size > 0){
                                        val ll_promotion = requireView().findViewById(R.id.ll_promotion) as LinearLayout
                                        ll_promotion.visibility = View.VISIBLE
                                    }
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    })
        }
    }

    /**
     * EventBus calls this on the main thread for posted String events, but only while this object
     * is registered with the bus.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(liveFeed: String) {
    }
}
