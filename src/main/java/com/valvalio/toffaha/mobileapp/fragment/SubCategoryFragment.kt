/*
 * Shows a sub-category list and a bundle list as two vertical RecyclerViews in one layout.
 * onViewCreated calls init, which creates both adapters over empty lists. Their content arrives
 * later through updateListView, so that method must not run before the view exists. Between
 * onStart and onStop the fragment listens on the default EventBus and passes add-to-cart events to
 * the sub-category adapter. The fragment is also the dialog listener it hands to that adapter.
 */
package com.valvalio.toffaha.mobileapp.fragment

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.valvalio.toffaha.mobileapp.BaseActivity
import com.valvalio.toffaha.mobileapp.R
import com.valvalio.toffaha.mobileapp.activity.BundleCategoryRecyclerViewAdapter
import com.valvalio.toffaha.mobileapp.activity.DashboardActivity
import com.valvalio.toffaha.mobileapp.activity.SubCategoryRecyclerViewAdapter
import com.valvalio.toffaha.mobileapp.app.ToffahaApplication
import com.valvalio.toffaha.mobileapp.googleanalytics.TrackerName
import com.valvalio.toffaha.mobileapp.interfaces.OnDialogClickResponse
import com.valvalio.toffaha.mobileapp.model.category.BundleData
import com.valvalio.toffaha.mobileapp.model.category.SubCategoryProductResponse
import com.valvalio.toffaha.mobileapp.model.category.SubCategoryResponseDataItem
import com.valvalio.toffaha.mobileapp.util.AppConstants

import java.util.ArrayList
import java.util.TimeZone

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SubCategoryFragment : Fragment() , OnDialogClickResponse {
    /**
     * The create method stores the page number under this key, but nothing in this class reads it
     * back.
     */
    private val ARG_PAGE_NUMBER = "pageNumber"
    internal var position: Int = 0
    var subCategoriesListAdapter: SubCategoryRecyclerViewAdapter? = null
    var bundleListAdapter: BundleCategoryRecyclerViewAdapter? = null
    var onDialogClickResponse: OnDialogClickResponse? = null

    /**
     * Reads and writes go straight to position, so tags and position are always the same value.
     */
    var tags: Int
        get() = position
        set(position) {
            this.position = position
        }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_subcategory_with_bundle, container, false)
    }

    /**
     * Starts DashboardActivity with an empty Bundle and then finishes this activity together with
     * the activities below it that share its affinity. This throws if the fragment is no longer
     * attached.
     */
    override fun onContinueClick() {
        BaseActivity.callActivity(DashboardActivity::class.java, Bundle())
        activity!!.finishAffinity()
    }

    /**
     * This is an instance method, so the caller needs an existing fragment. It returns a new,
     * separate fragment that carries pageNumber in its arguments.
     */
    fun create(pageNumber: String): SubCategoryFragment {
        val fragment = SubCategoryFragment()
        val args = Bundle()
        args.putString(ARG_PAGE_NUMBER, pageNumber)
        fragment.arguments = args
        return fragment
    }

    /**
     * Both adapters are dereferenced with !!, so this throws unless init has run. Both lists
     * receive the same isOffer and listener.
     */
    fun updateListView(subCatData: SubCategoryProductResponse, isOffer: String,onDialogClickResponse: OnDialogClickResponse) {
        subCategoriesListAdapter!!.update(subCatData.data,isOffer,onDialogClickResponse)
        bundleListAdapter!!.update(subCatData.bundleData,isOffer,onDialogClickResponse)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
    }

    private fun init() {

        onDialogClickResponse = this
        // The !! throws if the application instance has not been set yet.
        val application = ToffahaApplication.mInstance!!
        application.setTrackScreenView(activity!!, TrackerName.TrackerScreenView.subCategoriesActivity)

        // The adapters start with these empty lists. Rows appear only after updateListView.
        var lstSubCategory: MutableList<SubCategoryResponseDataItem> =
            ArrayList()
        var lstBundleCategory: MutableList<BundleData> =
            ArrayList()

        // This changes the default time zone for the whole process, not just this fragment. Any
        // later date formatting in the app uses Asia/Kuwait.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kuwait"))

        // getView is non-null here because init runs only from onViewCreated.
        var rvLye = this.getView()!!
                .findViewById(R.id.rvSubCategory) as RecyclerView
        rvLye.layoutManager = LinearLayoutManager(activity!!)
        var bundleRvLye = this.getView()!!
            .findViewById(R.id.rvSubBundle) as RecyclerView
        bundleRvLye.layoutManager = LinearLayoutManager(activity!!)

        subCategoriesListAdapter = SubCategoryRecyclerViewAdapter(activity!! as Activity, lstSubCategory, EventBus.getDefault(),onDialogClickResponse!!)
        bundleListAdapter = BundleCategoryRecyclerViewAdapter(activity!! as Activity, lstBundleCategory, EventBus.getDefault())

        this.getView()!!.findViewById<RecyclerView>(R.id.rvSubCategory).adapter = subCategoriesListAdapter
        this.getView()!!.findViewById<RecyclerView>(R.id.rvSubBundle).adapter = bundleListAdapter

    }

    /**
     * Only calls super. The bus registration is tied to onStart and onStop.
     */
    override fun onResume() {
        super.onResume()
    }

    override fun onStart() {
        super.onStart()
        // Registration here is paired with unregister in onStop, so events are delivered only
        // while the fragment is started.
        EventBus.getDefault().register(this)
    }


    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Runs on the main thread for any String posted on the default bus while the fragment is
     * started. Null or empty strings are ignored, and only PRODUCT_ADDTOCART triggers
     * callAddToCart. The ?. call does nothing if init has not yet created the adapter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(liveFeed: String?) {

        if (liveFeed != null && liveFeed.length > 0) {
            if (liveFeed == AppConstants.PRODUCT_ADDTOCART) {
                subCategoriesListAdapter?.callAddToCart()
            }
        }
    }
}
