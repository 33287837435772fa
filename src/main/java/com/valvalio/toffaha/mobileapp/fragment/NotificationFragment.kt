/*
 * Shows the user's notification inbox as a paged list and opens a message's details when an item
 * is tapped. onViewCreated resets the paging state, binds the adapter to a new list and requests
 * page 1. After that, the list's load-more callback calls getTrackOrderContent for each further
 * page until the counter passes the total page count the server reported. Each successful response
 * appends its items to that same list and moves the counter forward. A response flagged as blocked
 * shows an alert whose button calls logout, which clears the stored login and restarts at the
 * dashboard.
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
import android.widget.ProgressBar
import android.widget.TextView
import com.valvalio.toffaha.mobileapp.BaseActivity
import com.valvalio.toffaha.mobileapp.R
import com.valvalio.toffaha.mobileapp.activity.DashboardActivity
import com.valvalio.toffaha.mobileapp.activity.MessageDetailActivity
import com.valvalio.toffaha.mobileapp.adapter.NotificationAdapter
import com.valvalio.toffaha.mobileapp.app.ToffahaApplication
import com.valvalio.toffaha.mobileapp.custom.LoadMoreListView
import com.valvalio.toffaha.mobileapp.googleanalytics.TrackerName
import com.valvalio.toffaha.mobileapp.model.CommonResponseModel
import com.valvalio.toffaha.mobileapp.model.notification.NotificationRequest
import com.valvalio.toffaha.mobileapp.model.notification.NotificationRequestModel
import com.valvalio.toffaha.mobileapp.model.notification.NotificationResponse
import com.valvalio.toffaha.mobileapp.model.notification.NotificationResponseInboxItem
import com.valvalio.toffaha.mobileapp.util.AppConstants
import com.valvalio.toffaha.mobileapp.util.SharedPreferenceUtil
import com.valvalio.toffaha.mobileapp.util.StaticStrings
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class NotificationFragment : BaseFragment() {
    /**
     * Number of the next page to request, starting at 1. It moves forward only after a successful
     * "0" status response.
     */
    private var intCurrentPage: Int = 0
    /**
     * Total pages from the last successful response. It stays 0 until the first page arrives, so a
     * load-more fired before then only completes.
     */
    private var intTotalCountPage: Int = 0
    /**
     * Backing list for the adapter. New pages are appended to this list, never replaced, before
     * notifyDataSetChanged is called.
     */
    internal var listMyOrdersVo: ArrayList<NotificationResponseInboxItem>? = null
    internal var trackOrderAdaper: NotificationAdapter? = null
    /**
     * True until the first successful page hides the first-load placeholder.
     */
    private var isFirstTime  = true


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_notification, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        ToffahaApplication.mInstance!!.setTrackScreenView(activity!!,
                TrackerName.TrackerScreenView.notificationFragment)
        // Every time the view is created, paging restarts from an empty list and page 1, whatever
        // was loaded before.
        listMyOrdersVo = ArrayList()
        intCurrentPage = 0
        intTotalCountPage = 0
        isFirstTime = true

        trackOrderAdaper = NotificationAdapter(activity!!, listMyOrdersVo!!)
        requireView().findViewById<LoadMoreListView>(R.id.lst_Notification_NotificationList).adapter = trackOrderAdaper

        // Moves the counter from 0 to 1, so the first request is for page 1.
        intCurrentPage++
        getTrackOrderContent()

        requireView().findViewById<LoadMoreListView>(R.id.lst_Notification_NotificationList).setOnLoadMoreListener(object : LoadMoreListView.OnLoadMoreListener {
            override fun onLoadMore() {
                // Example: with 3 total pages, the counter reaches 4 after page 3 loads. Then 4 <=
                // 3 fails and the list only stops its loading indicator.
                if (intCurrentPage <= intTotalCountPage) {
                    getTrackOrderContent()
                } else {
                    requireView().findViewById<LoadMoreListView>(R.id.lst_Notification_NotificationList).onLoadMoreComplete()
                }
            }
        })
        requireView().findViewById<LoadMoreListView>(R.id.lst_Notification_NotificationList).setOnItemClickListener { adapterView, view, i, l ->
            val intent: Intent
            intent = Intent(activity, MessageDetailActivity::class.java)
            val bundle = Bundle()
            // The tapped position indexes listMyOrdersVo directly, and the item's id is passed to
            // MessageDetailActivity.
            bundle.putString(StaticStrings.KEY_MESSAGE_ID, listMyOrdersVo!![i].id)

            intent.putExtras(bundle)
            startActivity(intent)
        }

    }

    /**
     * Requests page intCurrentPage, asking for 10 items per page. On success it appends the items
     * and moves the page counter forward. When offline it only marks the list's load-more state
     * as complete.
     */
    fun getTrackOrderContent() {
        // When offline, no request is made and the counter is left unchanged.
        if (BaseActivity.isNetworkAvailable()) {
            showDialog()
            val notificationRequestModel: NotificationRequestModel
            // Asks for 10 items of page intCurrentPage for the stored user id, which defaults to
            // an empty string when none is saved.
            notificationRequestModel = NotificationRequestModel(
                    AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN, "10",
                    AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE, intCurrentPage.toString(), SharedPreferenceUtil.getPreference(activity!!, SharedPreferenceUtil.userId, ""), BaseActivity.getSecureId(activity!!))

            val notificationRequest: NotificationRequest
            notificationRequest = NotificationRequest(AppConstants.get_messages_v2, notificationRequestModel)

            val responseCall = ToffahaApplication.getRestClient()!!.getRestServices().getMessages(notificationRequest, "https://shop-backend.example/admin/rest/server/")
            responseCall.enqueue(object : Callback<NotificationResponse> {
                override fun onResponse(call: Call<NotificationResponse>, response: Response<NotificationResponse>) {
                    dismissDialog()
                    // An empty body closes the progress dialog, ends the loading state and returns
                    // without touching the page counter. The same page is then asked for again on
                    // the next load-more.
                    val commonResponseModel = response.body() ?: run {
                        view?.findViewById<LoadMoreListView>(R.id.lst_Notification_NotificationList)?.onLoadMoreComplete()
                        return
                    }
                    // Any exception here, such as a null data or inbox hitting !! or a non-numeric
                    // totalPages, is only printed. The rest of the branch is then skipped.
                    try {
                        val status = commonResponseModel.status
                        val message = commonResponseModel.message
                        val messageAr = commonResponseModel.messageAr
                        // Blocked account: show a non-cancelable alert whose button logs the user out
                        if (commonResponseModel.isBlocked.equals("2", ignoreCase = true)) {

                            val dialog = Dialog(BaseActivity.mActivity!!)
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                            dialog.setContentView(R.layout.layout_dialog_alert)
                            dialog.setCancelable(false)
                            dialog.setCanceledOnTouchOutside(false)
                            val window = dialog.window!!
                            window.attributes.windowAnimations = R.style.AnimationOutIn
                            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

                            // Scale Dialog
                            val lp = WindowManager.LayoutParams()
                            // The copied attributes are widened to full screen width with wrapped
                            // height, then applied to the window after centering.
                            lp.copyFrom(dialog.window!!.attributes)
                            lp.width = ViewGroup.LayoutParams.MATCH_PARENT
                            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT

                            window.setGravity(Gravity.CENTER)
                            window.attributes = lp
                            val tvAlertMessage = dialog.findViewById<View>(R.id.tvAlertMessage_AlertDialog) as TextView
                            val tvBlockMessage = dialog.findViewById<View>(R.id.tvBlock) as TextView
                            val linearlayout = dialog.findViewById<View>(R.id.linearLayout2) as LinearLayout
                            // Hides the usual button row and shows tvBlock instead, which is the
                            // only way out because the dialog cannot be cancelled.
                            linearlayout.setVisibility(View.GONE)
                            tvBlockMessage.setVisibility(View.VISIBLE)
                            // Picks the server's English or Arabic message based on the app
                            // language flag.
                            if (AppConstants.isEnglishLang)
                                tvAlertMessage.text = message
                            else
                                tvAlertMessage.text = messageAr
                            tvBlockMessage.setOnClickListener(object : View.OnClickListener {
                                override fun onClick(view: View) {
                                    dialog.dismiss()
                                    logout()
                                }
                            })
                            dialog.show()
                        } else if (status.equals("0", ignoreCase = true)) {
                            listMyOrdersVo!!.addAll(commonResponseModel.data!!.inbox!!)
                            // totalPages comes as text and is refreshed on every successful page,
                            // so a changed total on the server changes where paging stops.
                            intTotalCountPage = commonResponseModel.data!!.totalPages.toInt()
                            if (trackOrderAdaper != null)
                                trackOrderAdaper!!.notifyDataSetChanged()
                            requireView().findViewById<LoadMoreListView>(R.id.lst_Notification_NotificationList).onLoadMoreComplete()


                            // Only the first successful page hides the first-load overlay and
                            // progress bar.
                            if(isFirstTime){
                                requireView().findViewById<View>(R.id.viewLoadFirstTime).visibility = View.GONE
                                requireView().findViewById<ProgressBar>(R.id.load_more_progressBar).visibility = View.GONE
                                isFirstTime = false
                            }
                            // On the last page the counter is still moved forward, so on the next
                            // load-more the <= check fails and no further request is made.
                            if (intCurrentPage >= intTotalCountPage) {

                                requireView().findViewById<View>(R.id.viewLoadFirstTime).visibility = View.GONE
                                requireView().findViewById<ProgressBar>(R.id.load_more_progressBar).visibility = View.GONE

                                requireView().findViewById<ProgressBar>(R.id.load_more_progressBar).visibility = View.GONE
                                requireView().findViewById<LoadMoreListView>(R.id.lst_Notification_NotificationList).onLoadMoreComplete()
                                intCurrentPage++
                            } else {
                                intCurrentPage++
                            }
                        } else {
                            // Any status other than "0" leaves the list and counter as they are,
                            // so a later load-more asks for the same page again.
                            requireView().findViewById<LoadMoreListView>(R.id.lst_Notification_NotificationList).onLoadMoreComplete()
                        }

                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }

                // On a network failure the dialog is closed and loading is marked complete. The
                // page counter stays the same, so the next load-more retries the same page.
                override fun onFailure(call: Call<NotificationResponse>, t: Throwable) {

                    dismissDialog()
                    view?.findViewById<LoadMoreListView>(R.id.lst_Notification_NotificationList)?.onLoadMoreComplete()
                }
            })

        } else {
            // Offline: only ends the loading state, so a later load-more retries the same page.
            view?.findViewById<LoadMoreListView>(R.id.lst_Notification_NotificationList)?.onLoadMoreComplete()
        }
    }

    /**
     * Sends the logout request. When the response is accepted, it clears the saved login state and
     * relaunches the dashboard as the only screen. Offline, nothing happens.
     */
    fun logout() {
        if (BaseActivity.isNetworkAvailable()) {


            showDialog()

            val responseCall = ToffahaApplication.getRestClient()!!.getRestServices().getLogOut(
                    BaseActivity.getLogoutRequest(), "https://shop-backend.example/admin/rest/server/")
            responseCall.enqueue(object : Callback<CommonResponseModel> {
                override fun onResponse(call: Call<CommonResponseModel>, response: Response<CommonResponseModel>) {
                    dismissDialog()
                    // An empty body only closes the progress dialog, and the user stays logged in.
                    val commonResponseModel = response.body() ?: return
                    try {
                        // Local login data is cleared only when isValidResponse accepts the body.
                        if (BaseActivity.isValidResponse(BaseActivity.mActivity!!, commonResponseModel, true)) {

                            SharedPreferenceUtil.setPreference(BaseActivity.mActivity!!, SharedPreferenceUtil.SP_UserLoggedInStatus, false)
                            SharedPreferenceUtil.setPreference(BaseActivity.mActivity!!, SharedPreferenceUtil.userId, "")
                            SharedPreferenceUtil.setCustomObject(BaseActivity.mActivity!!, SharedPreferenceUtil.loginData, "")

                            // Records that this logout came from a blocked account.
                            SharedPreferenceUtil.setPreference(BaseActivity.mActivity!!, "isBlockedByLogout", true)

                            val intent = Intent(BaseActivity.mActivity!!, DashboardActivity::class.java)
                            // CLEAR_TOP together with finishAffinity removes this task's
                            // activities, so Back cannot return to logged-in screens.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            startActivity(intent)
                            BaseActivity.setActivityFinished()
                            activity!!.finishAffinity()

                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }

                // On failure only the progress dialog closes. The blocked alert is already
                // dismissed, and the stored login stays in place.
                override fun onFailure(call: Call<CommonResponseModel>, t: Throwable) {

                    dismissDialog()
                }
            })

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(liveFeed: String) {

    }
}
