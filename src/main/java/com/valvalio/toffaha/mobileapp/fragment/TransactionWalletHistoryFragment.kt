/*
 * Shows the wallet transaction list chosen by the "list" argument and issues three network calls:
 * wallet history (answered by TrackOrderContentCallback), wallet amount (answered by
 * WalletAmountCallback) and logout. onViewCreated hides the prepaid, header and balance sections
 * and creates listMyOrdersVo; the callbacks later reveal the balance and prepaid sections and
 * append to listMyOrdersVo. showShrimmer and dismissShrimmer bracket the history call. logout is
 * triggered from the blocked-account dialogs that both callbacks can show, and it clears the
 * stored login and restarts at DashboardActivity.
 */
package com.valvalio.toffaha.mobileapp.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.valvalio.toffaha.mobileapp.BaseActivity
import com.valvalio.toffaha.mobileapp.R
import com.valvalio.toffaha.mobileapp.activity.DashboardActivity
import com.valvalio.toffaha.mobileapp.adapter.TransactionAdapter
import com.valvalio.toffaha.mobileapp.app.ToffahaApplication
import com.valvalio.toffaha.mobileapp.custom.LoadMoreListView
import com.valvalio.toffaha.mobileapp.googleanalytics.TrackerName
import com.valvalio.toffaha.mobileapp.model.CommonResponseModel
import com.valvalio.toffaha.mobileapp.model.logout.LogoutRequest
import com.valvalio.toffaha.mobileapp.model.logout.LogoutRequestModel
import com.valvalio.toffaha.mobileapp.model.wallet.TransactionWalletHistoryRequest
import com.valvalio.toffaha.mobileapp.model.wallet.TransactionWalletHistoryRequestModel
import com.valvalio.toffaha.mobileapp.model.wallet.TransactionWalletHistoryResponseDataItem
import com.valvalio.toffaha.mobileapp.util.AppConstants
import com.valvalio.toffaha.mobileapp.util.SharedPreferenceUtil
import com.facebook.shimmer.ShimmerFrameLayout
import java.util.ArrayList
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TransactionWalletHistoryFragment : BaseFragment() {

    /**
     * Holds the items TrackOrderContentCallback appends on a status "0" reply. It is null until
     * onViewCreated creates it empty.
     */
    internal var listMyOrdersVo: ArrayList<TransactionWalletHistoryResponseDataItem>? = null
    /**
     * TrackOrderContentCallback calls notifyDataSetChanged on this only when it is non-null.
     */
    internal var trackOrderAdaper: TransactionAdapter? = null


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        return inflater.inflate(R.layout.fragment_transaction, container, false)
    }

    /**
     * Both shimmer methods use requireView, which throws once the view is destroyed. The catch
     * turns that into a printed stack trace, so a callback arriving after the view is gone only
     * logs.
     */
    fun showShrimmer() {
        try {
            val linShrimmer: LinearLayout = requireView().findViewById(R.id.linShrimmer)
            linShrimmer.visibility = View.VISIBLE
            val shimmerViewContainer: ShimmerFrameLayout = requireView().findViewById(R.id.shimmer_view_container)
            shimmerViewContainer.startShimmer()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Reverses showShrimmer by hiding the container and stopping the animation; calling it twice
     * just hides and stops again.
     */
    fun dismissShrimmer() {
        try {
            val linShrimmer: LinearLayout = requireView().findViewById(R.id.linShrimmer)
            linShrimmer.visibility = View.GONE
            val shimmerViewContainer: ShimmerFrameLayout = requireView().findViewById(R.id.shimmer_view_container)
            shimmerViewContainer.stopShimmer()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // activity!! requires the fragment to be attached when the screen view is reported.
        ToffahaApplication.mInstance!!.setTrackScreenView(activity!!,
            TrackerName.TrackerScreenView.transactionFragment)

        // These three sections start hidden. linBalance is shown again by
        // TrackOrderContentCallback, and linPrepaid by WalletAmountCallback when the amount is
        // below 5.
        val linPrepaid: LinearLayout = requireView().findViewById(R.id.linPrepaid)
        linPrepaid.visibility = View.GONE
        val linHeader: LinearLayout = requireView().findViewById(R.id.linHeaderTransaction)
        linHeader.visibility = View.GONE
        val linBalance: LinearLayout = requireView().findViewById(R.id.linBalance)
        linBalance.visibility = View.GONE

        listMyOrdersVo = ArrayList()
        // The fragment must be created with arguments, because arguments!! throws outside the try
        // below. The "list" value is compared with the localized R.string.all and R.string.debit,
        // so the caller has to pass those same resource strings.
        val args = arguments!!
        val bundleData = args.getString("list")

        try {
            // Any other value, including a missing "list" key (null), selects the earned
            // transactions; for example, passing getString(R.string.debit) shows
            // arrRedeemTransaction. A null AppConstants list throws and is caught, which leaves
            // the list view without an adapter.
            if (bundleData == resources.getString(R.string.all)) {
                val listView :LoadMoreListView = requireView().findViewById(R.id.listView_Transaction)
                listView.adapter = TransactionAdapter(activity!!, AppConstants.arrAllTransaction!!)
            } else if (bundleData == resources.getString(R.string.debit)) {
                val listView :LoadMoreListView = requireView().findViewById(R.id.listView_Transaction)
                listView.adapter = TransactionAdapter(activity!!, AppConstants.arrRedeemTransaction!!)
            }else{
                val listView :LoadMoreListView = requireView().findViewById(R.id.listView_Transaction)
                listView.adapter = TransactionAdapter(activity!!, AppConstants.arrEarnedTransaction!!)
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    fun getTrackOrderContent() {
        // When offline, nothing is requested and the shimmer is not started.
        if (BaseActivity.isNetworkAvailable()) {

            // The shimmer starts before enqueue, and TrackOrderContentCallback stops it on both
            // response and failure.
            showShrimmer()

            // The user id is read from preferences with an empty default, so a request is still
            // sent when no id is stored.
            val trackOrderRequestModel = TransactionWalletHistoryRequestModel(AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN, AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE,
                    SharedPreferenceUtil.getPreference(activity!!, SharedPreferenceUtil.userId, ""),  BaseActivity.getSecureId(activity!!))
            val trackOrderRequest = TransactionWalletHistoryRequest(AppConstants.GET_WALLET_HISTORY,
                    trackOrderRequestModel)
            // enqueue runs the call asynchronously, and Retrofit on Android delivers the callback
            // on the main thread, where the callback's view updates run.
            ToffahaApplication.restClient!!.restServices
                    .getWalletHistory(trackOrderRequest, "https://shop.example/admin/rest/server/")
                    .enqueue(TrackOrderContentCallback(this))
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(liveFeed: String) {

    }

    /**
     * Called from the OK button of either callback's blocked-account dialog. When offline, it does
     * nothing and the stored login stays in place.
     */
    fun logout() {
        if (BaseActivity.isNetworkAvailable()) {

            // dismissDialog is the first step of both onResponse and onFailure, so this dialog
            // closes however the call ends.
            showDialog()
            ToffahaApplication.restClient!!.restServices
                    .getLogOut(BaseActivity.logoutRequest, "https://shop.example/admin/rest/server/")
                    .enqueue(object : Callback<CommonResponseModel> {
                        override fun onResponse(call: Call<CommonResponseModel>, response: Response<CommonResponseModel>) {
                            dismissDialog()
                            // A null body returns without clearing anything, so the stored session
                            // remains.
                            val logoutResponse = response.body() ?: return
                            try {
                                // Session data is cleared only when isValidResponse accepts the
                                // reply. The logged-in flag, user id and login data are reset, and
                                // isBlockedByLogout is set, all before navigating.
                                if (BaseActivity.isValidResponse(BaseActivity.mActivity!!, logoutResponse, true)) {
                                    SharedPreferenceUtil.setPreference(BaseActivity.mActivity!!, SharedPreferenceUtil.SP_UserLoggedInStatus, false)
                                    SharedPreferenceUtil.setPreference(BaseActivity.mActivity!!, SharedPreferenceUtil.userId, "")
                                    SharedPreferenceUtil.setCustomObject(BaseActivity.mActivity!!, SharedPreferenceUtil.loginData, "")
                                    SharedPreferenceUtil.setPreference(BaseActivity.mActivity!!, "isBlockedByLogout", true)

                                    val intent = Intent(BaseActivity.mActivity!!, DashboardActivity::class.java)
                                    // DashboardActivity is started before finishAffinity, which
                                    // then finishes this activity and the ones below it in the
                                    // task that share its affinity.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                    startActivity(intent)

                                    BaseActivity.setActivityFinished()
                                    activity!!.finishAffinity()
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }

                        }

                        override fun onFailure(call: Call<CommonResponseModel>, t: Throwable) {
                            dismissDialog()
                        }
                    })

        }
    }

    /**
     * Reads the stored user id and requests the wallet amount; WalletAmountCallback then fills
     * txt_TotalAmount and may show the prepaid section. Nothing is sent when offline, and no
     * shimmer is shown for this call.
     */
    fun getWallet() {
        if (BaseActivity.isNetworkAvailable()) {

            val userId = SharedPreferenceUtil.getPreference(BaseActivity.mActivity!!, SharedPreferenceUtil.userId, "")
            val request = LogoutRequest(AppConstants.get_wallet_amount, LogoutRequestModel(userId, AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN, AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE, BaseActivity.getSecureId(BaseActivity.mActivity!!)))
            ToffahaApplication.restClient!!.restServices
                    .getWalletAmount(request, "https://shop.example/admin/rest/server/")
                    .enqueue(WalletAmountCallback(this))
        }
    }


}
