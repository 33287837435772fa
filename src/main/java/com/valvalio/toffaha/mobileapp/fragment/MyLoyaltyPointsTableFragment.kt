/*
 * Shows one loyalty point list in a RecyclerView as one page of the tabbed pager built by
 * MyLoyaltyPointsFragment. The page's "list" argument holds its localized tab title, and that
 * title picks which shared AppConstants list goes to the LoyaltyAdapter. Those lists must
 * therefore be filled before this page's view is created. The class also holds a logout call: on a
 * valid response it clears the stored login state and restarts at DashboardActivity, finishing the
 * task's other activities.
 */
package com.valvalio.toffaha.mobileapp.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valvalio.toffaha.mobileapp.BaseActivity
import com.valvalio.toffaha.mobileapp.R
import com.valvalio.toffaha.mobileapp.activity.DashboardActivity
import com.valvalio.toffaha.mobileapp.adapter.LoyaltyAdapter
import com.valvalio.toffaha.mobileapp.app.ToffahaApplication
import com.valvalio.toffaha.mobileapp.googleanalytics.TrackerName
import com.valvalio.toffaha.mobileapp.model.CommonResponseModel
import com.valvalio.toffaha.mobileapp.util.AppConstants
import com.valvalio.toffaha.mobileapp.util.SharedPreferenceUtil
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MyLoyaltyPointsTableFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstance: Bundle?): View? {
        return inflater.inflate(com.valvalio.toffaha.mobileapp.R.layout.fragment_loyaltypoints_table, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ToffahaApplication.mInstance!!.setTrackScreenView(requireActivity(), TrackerName.TrackerScreenView.loyaltyPointFragment)

        requireView().findViewById<RecyclerView>(R.id.rvPoints).layoutManager = LinearLayoutManager(requireActivity())
        // The tab title passed in "list" selects which point list to show
        val filterType = arguments!!.getString("list")
        // A value matching neither the all nor the earned title falls to the redeemed list. This
        // includes a missing value, because a null String's equals returns false.
        if (filterType.equals(resources.getString(com.valvalio.toffaha.mobileapp.R.string.all))) {
            // Each branch uses !! on its shared list, so the list must already have been set by
            // the parent's history load, or this throws.
            view.findViewById<RecyclerView>(R.id.rvPoints).adapter = LoyaltyAdapter(AppConstants.arrAllRedeem!!)
        } else if (filterType.equals(resources.getString(com.valvalio.toffaha.mobileapp.R.string.earned))) {
            view.findViewById<RecyclerView>(R.id.rvPoints).adapter = LoyaltyAdapter(AppConstants.arrEarnedRedeem!!)
        } else {
            view.findViewById<RecyclerView>(R.id.rvPoints).adapter = LoyaltyAdapter(AppConstants.arrRedeem!!)
        }

    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(liveFeed: String) {
    }

    /**
     * The progress dialog stays up for the length of the call and is dismissed on both failure and
     * response. Offline, nothing happens at all.
     */
    fun logout() {
        if (BaseActivity.isNetworkAvailable()) {
            showDialog()
            ToffahaApplication.restClient!!.restServices.getLogOut(
                BaseActivity.getLogoutRequest(),
                "https://shop-backend.example/admin/rest/server/"
            )
                .enqueue(object : Callback<CommonResponseModel> {
                    override fun onFailure(call: Call<CommonResponseModel>, t: Throwable) {
                        dismissDialog()
                    }

                    override fun onResponse(
                        call: Call<CommonResponseModel>,
                        response: Response<CommonResponseModel>
                    ) {
                        dismissDialog()
                        // A null body stops here after the dialog is gone, leaving the stored
                        // login state untouched.
                        val model = response!!.body() ?: return

                        try {
                            // Only a response accepted by isValidResponse clears the stored login;
                            // any other response keeps the user logged in.
                            if (BaseActivity.isValidResponse(
                                    BaseActivity.mActivity!!,
                                    model, true
                                )
                            ) {

                                // Login status, userId and saved login data are cleared, and then
                                // isBlockedByLogout is set, all before the dashboard is started.
                                SharedPreferenceUtil.setPreference(
                                    BaseActivity.mActivity!!,
                                    SharedPreferenceUtil.SP_UserLoggedInStatus, false
                                )
                                SharedPreferenceUtil.setPreference(
                                    BaseActivity.mActivity!!,
                                    SharedPreferenceUtil.userId, ""
                                )
                                SharedPreferenceUtil.setCustomObject(
                                    BaseActivity.mActivity!!,
                                    SharedPreferenceUtil.loginData, ""
                                )
                                SharedPreferenceUtil.setPreference(
                                    BaseActivity.mActivity!!, "isBlockedByLogout",
                                    true
                                )
                                val introIntent =
                                    Intent(BaseActivity.mActivity!!, DashboardActivity::class.java)
                                // CLEAR_TOP removes any activities above an existing dashboard.
                                // finishAffinity then finishes this activity and those below it in
                                // the task that share its affinity.
                                introIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                startActivity(introIntent)
                                BaseActivity.setActivityFinished()
                                requireActivity().finishAffinity()

                            }

                        } catch (e: Exception) {
                            // An exception here is printed and ends the remaining steps. Any
                            // preferences already written before it stay cleared.
                            e.printStackTrace()
                        }
                    }
                })

        }
    }

}
