/*
 * Shows the signed-in user's orders in a list that loads further pages as the user scrolls. When
 * the view is created, the page counters are reset, an adapter is bound over `listMyOrdersVo`, and
 * page 1 is requested. After that, the `LoadMoreListView` listener asks for the next page while
 * `intCurrentPage` does not exceed `intTotalCountPage`. Each successful reply appends its orders,
 * updates the page total and moves the counter forward. If a reply marks the account with
 * `isBlocked` "2", a dialog that cannot be dismissed appears instead, and its button runs
 * `logout`. `logout` clears the stored login and restarts at `DashboardActivity`.
 */
package com.valvalio.toffaha.mobileapp.fragment

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import com.valvalio.toffaha.mobileapp.BaseActivity
import com.valvalio.toffaha.mobileapp.R
import com.valvalio.toffaha.mobileapp.activity.DashboardActivity
import com.valvalio.toffaha.mobileapp.adapter.TrackOrderAdaper
import com.valvalio.toffaha.mobileapp.app.ToffahaApplication
import com.valvalio.toffaha.mobileapp.custom.LoadMoreListView
import com.valvalio.toffaha.mobileapp.googleanalytics.TrackerName
import com.valvalio.toffaha.mobileapp.model.CommonResponseModel
import com.valvalio.toffaha.mobileapp.model.trackorder.TrackOrderItem
import com.valvalio.toffaha.mobileapp.model.trackorder.TrackOrderRequest
import com.valvalio.toffaha.mobileapp.model.trackorder.TrackOrderRequestModel
import com.valvalio.toffaha.mobileapp.model.trackorder.TrackOrderResponse
import com.valvalio.toffaha.mobileapp.util.AppConstants
import com.valvalio.toffaha.mobileapp.util.SharedPreferenceUtil
import kotlinx.android.synthetic.main.fragment_trackorder.view.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TrackOrderFragment : BaseFragment() {
    /**
     * This is the same list instance the adapter holds, so appending here and calling
     * `notifyDataSetChanged` is how new rows appear.
     */
    private var listMyOrdersVo: ArrayList<TrackOrderItem>? = null
    private var trackOrderAdaper: TrackOrderAdaper? = null
    /**
     * The 1-based number of the next page to request. It only moves forward after a successful
     * page.
     */
    private var intCurrentPage = 0
    /**
     * The total page count from the latest successful reply. It stays 0 until then, so a load-more
     * fired before that sees 1 <= 0 and only completes the footer.
     */
    private var intTotalCountPage = 0
    /**
     * Lets the initial loading views be hidden once, after the first successful page.
     */
    private var isFirstTime = true

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_trackorder, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Track Fragments
        ToffahaApplication.mInstance!!
            .setTrackScreenView(
                activity!!,
                TrackerName.TrackerScreenView.trackOrderFragment
            )
        // A new list and adapter are built every time the view is created; the page counters are
        // reset with them, so a recreated view starts again from the first page.
        intCurrentPage = 0
        intTotalCountPage = 0
        isFirstTime = true
        listMyOrdersVo = ArrayList()
        trackOrderAdaper = TrackOrderAdaper(
            activity!!, listMyOrdersVo!!
        )
        requireView().listViewMyOrders.setAdapter(trackOrderAdaper)
        // The counter goes from 0 to 1 before the first request, so the first request asks for
        // page 1.
        intCurrentPage += 1
        getTrackOrderContent()
        requireView().listViewMyOrders.setOnLoadMoreListener(object :
            LoadMoreListView.OnLoadMoreListener {
            override fun onLoadMore() {
                // Example: with `totalPages` 3, loading page 3 moves the counter to 4; then 4 <= 3
                // is false, so scrolling only completes the footer.
                if (intCurrentPage <= intTotalCountPage) {
                    getTrackOrderContent()
                } else requireView().listViewMyOrders.onLoadMoreComplete()
            }
        })
    }

    fun getTrackOrderContent() {
        if (BaseActivity.isNetworkAvailable()) {
            showDialog()
            // Falls back to "" when no user id is stored. `logout` writes the same "" value.
            val mUserId: String = SharedPreferenceUtil.getPreference(
                activity!!,
                SharedPreferenceUtil.userId, ""
            )
            val mApiToken: String =
                AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN
            val mLangId: String =
                AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE
            val mTrackOrderModel = TrackOrderRequestModel(
                mUserId,
                mApiToken,
                "10",
                mLangId,
                intCurrentPage.toString(),
                BaseActivity.getSecureId(
                    activity!!
                )
            )
            val mTrackOrderRequest =
                TrackOrderRequest(
                    AppConstants.get_myorders,
                    mTrackOrderModel
                )
            ToffahaApplication.getRestClient()!!.getRestServices().getTrackOrder(
                mTrackOrderRequest,
                "https://backend.example/admin/rest/server/"
            )
                .enqueue(object : Callback<TrackOrderResponse> {
                    override fun onFailure(
                        call: Call<TrackOrderResponse>,
                        t: Throwable
                    ) {
                        dismissDialog()
                        // The view may already be destroyed, so the call is null-safe. The counter
                        // is not changed, so the next load-more asks for the same page again.
                        view?.listViewMyOrders?.onLoadMoreComplete()
                    }

                    override fun onResponse(
                        call: Call<TrackOrderResponse>,
                        response: Response<TrackOrderResponse>
                    ) {
                        dismissDialog()
                        val mTrackOrderResponse = response.body() ?: return
                        try {
                            val status = mTrackOrderResponse.status
                            val message = mTrackOrderResponse.message
                            val messageAr = mTrackOrderResponse.messageAr
                            // The blocked check comes before the status check. A blocked reply
                            // shows the dialog and appends no orders, even if its status is "0".
                            if (mTrackOrderResponse.isBlocked.equals(
                                    "2",
                                    ignoreCase = true
                                )
                            ) {
                                val alertDialogBuilder =
                                    Dialog(BaseActivity.mActivity!!)
                                alertDialogBuilder.requestWindowFeature(
                                    Window.FEATURE_NO_TITLE
                                )
                                alertDialogBuilder.setContentView(R.layout.layout_dialog_alert)
                                // Back and outside touches cannot close it; only `tvBlock` does.
                                alertDialogBuilder.setCancelable(false)
                                alertDialogBuilder.setCanceledOnTouchOutside(false)
                                val window = alertDialogBuilder.window
                                window!!.attributes.windowAnimations =
                                    R.style.AnimationOutIn
                                window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                                // Starts from the window's current attributes and overrides only
                                // the size, so the dialog spans the screen width and is as tall as
                                // its content.
                                val layoutParams =
                                    WindowManager.LayoutParams()
                                layoutParams.copyFrom(alertDialogBuilder.window!!.attributes)
                                layoutParams.width =
                                    WindowManager.LayoutParams.MATCH_PARENT
                                layoutParams.height =
                                    WindowManager.LayoutParams.WRAP_CONTENT
                                window.setGravity(Gravity.CENTER)
                                window.attributes = layoutParams
                                val tvAlertMessage =
                                    alertDialogBuilder.findViewById<View>(R.id.tvAlertMessage_AlertDialog) as TextView
                                val tvBlock =
                                    alertDialogBuilder.findViewById<View>(R.id.tvBlock) as TextView
                                (alertDialogBuilder.findViewById<View>(R.id.linearLayout2) as LinearLayout).visibility =
                                    View.GONE
                                tvBlock.visibility = View.VISIBLE
                                if (AppConstants.isEnglishLang) {
                                    tvAlertMessage.text = message
                                } else {
                                    tvAlertMessage.text = messageAr
                                }
                                // The alert is dismissed before `logout` shows its own progress
                                // dialog.
                                tvBlock.setOnClickListener { view: View? ->
                                    alertDialogBuilder.dismiss()
                                    logout()
                                }
                                alertDialogBuilder.show()
                            } else if (status.equals("0", ignoreCase = true)) {
                                // A null `data` or `order` throws here, before the total is read.
                                // The catch below then leaves the list and counters unchanged.
                                listMyOrdersVo!!.addAll(mTrackOrderResponse.data!!.order!!)
                                // `totalPages` comes as a string and is parsed again on every
                                // page, so the stop limit follows the latest reply.
                                intTotalCountPage = mTrackOrderResponse.data!!.totalPages.toInt()
                                if (trackOrderAdaper != null) {
                                    trackOrderAdaper!!.notifyDataSetChanged()
                                }
                                requireView().listViewMyOrders.onLoadMoreComplete()
                                // After the first successful page, the placeholder and the
                                // progress bar are hidden, and never again for this view.
                                if (isFirstTime) {
                                    requireView().viewLoadFirstTime.visibility = View.GONE
                                    requireView().load_more_progressBar.visibility =
                                        View.GONE
                                    isFirstTime = false
                                }
                                // Example: with a total of 2 and page 2 just loaded, 2 >= 2 hides
                                // the loaders and completes the footer, and the counter becomes 3,
                                // which stops `onLoadMore`. Both branches increment the counter.
                                if (intCurrentPage >= intTotalCountPage) {
                                    requireView().viewLoadFirstTime.visibility = View.GONE
                                    requireView().load_more_progressBar.visibility =
                                        View.GONE
                                    requireView().load_more_progressBar.visibility =
                                        View.GONE
                                    requireView().listViewMyOrders.onLoadMoreComplete()
                                    intCurrentPage += 1
                                } else {
                                    intCurrentPage += 1
                                }
                            }
                        } catch (e: Exception) {
                            // Exceptions from parsing or from a missing view are printed and
                            // otherwise ignored.
                            e.printStackTrace()
                        }
                    }
                })
        }
    }

    /**
     * Called only from the blocked-account dialog. It sends `BaseActivity.logoutRequest` and
     * clears the local session only when `BaseActivity.isValidResponse` accepts the reply.
     * Offline, it sends nothing.
     */
    fun logout() {
        if (BaseActivity.isNetworkAvailable()) {
            showDialog()
            ToffahaApplication.getRestClient()!!.getRestServices().getLogOut(
                BaseActivity.logoutRequest,
                "https://backend.example/admin/rest/server/"
            )
                .enqueue(object : Callback<CommonResponseModel> {
                    override fun onFailure(
                        call: Call<CommonResponseModel>,
                        t: Throwable
                    ) {
                        dismissDialog()
                    }

                    override fun onResponse(
                        call: Call<CommonResponseModel>,
                        response: Response<CommonResponseModel>
                    ) {
                        dismissDialog()
                        val commonResponseModel = response.body() ?: return
                        try {
                            if (BaseActivity.isValidResponse(
                                    BaseActivity.mActivity!!,
                                    commonResponseModel, true
                                )
                            ) {
                                // Clears the logged-in flag, the user id and the stored login
                                // object, the values that signed-in requests such as
                                // `getTrackOrderContent` read.
                                SharedPreferenceUtil.setPreference(
                                    BaseActivity.mActivity!!,
                                    SharedPreferenceUtil.SP_UserLoggedInStatus,
                                    false
                                )
                                SharedPreferenceUtil.setPreference(
                                    BaseActivity.mActivity!!,
                                    SharedPreferenceUtil.userId, ""
                                )
                                SharedPreferenceUtil.setCustomObject(
                                    BaseActivity.mActivity!!,
                                    SharedPreferenceUtil.loginData, ""
                                )
                                // Records in preferences that this logout started from the
                                // blocked-account path.
                                SharedPreferenceUtil.setPreference(
                                    BaseActivity.mActivity!!,
                                    "isBlockedByLogout", true
                                )
                                val intent = Intent(
                                    BaseActivity.mActivity!!,
                                    DashboardActivity::class.java
                                )
                                // `FLAG_ACTIVITY_CLEAR_TOP` brings an existing `DashboardActivity`
                                // to the top. The activity is started before `finishAffinity`
                                // closes this activity and those below it that share its affinity.
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                startActivity(intent)
                                BaseActivity.setActivityFinished()
                                activity!!.finishAffinity()
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                })
        }
    }

    /**
     * EventBus delivers `String` events here on the main thread; the empty body ignores them.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(liveFeed: String) {
    }
}
