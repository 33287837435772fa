/*
 * Shows the user's prepaid cards in a load-more list backed by a CardAdapter, and fills it from
 * the backend with asynchronous Retrofit calls. On view creation the fragment binds the adapter to
 * a shared list and requests the cards. The card response picks one of two paths. A blocked
 * account ("2") gets a non-cancelable dialog whose block button logs the user out. Status "0"
 * appends the cards and, for logged-in users, fetches wallet data that switches payment-option
 * flags on the adapter. Logout clears the stored login state, starts the dashboard and finishes
 * the task's activities.
 */
package com.valvalio.toffaha.mobileapp.fragment

import android.app.Dialog
import android.content.Context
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

import com.valvalio.toffaha.mobileapp.BaseActivity.Companion.getSecureId
import com.valvalio.toffaha.mobileapp.BaseActivity.Companion.isLogined
import com.valvalio.toffaha.mobileapp.BaseActivity.Companion.isNetworkAvailable
import com.valvalio.toffaha.mobileapp.BaseActivity.Companion.isValidResponse
import com.valvalio.toffaha.mobileapp.BaseActivity.Companion.logoutRequest
import com.valvalio.toffaha.mobileapp.BaseActivity.Companion.mActivity
import com.valvalio.toffaha.mobileapp.BaseActivity.Companion.setActivityFinished
import com.valvalio.toffaha.mobileapp.R
import com.valvalio.toffaha.mobileapp.activity.DashboardActivity
import com.valvalio.toffaha.mobileapp.adapter.CardAdapter
import com.valvalio.toffaha.mobileapp.app.ToffahaApplication
import com.valvalio.toffaha.mobileapp.custom.LoadMoreListView
import com.valvalio.toffaha.mobileapp.googleanalytics.TrackerName
import com.valvalio.toffaha.mobileapp.model.CommonResponseModel
import com.valvalio.toffaha.mobileapp.model.card.CardRequest
import com.valvalio.toffaha.mobileapp.model.card.CardRequestModel
import com.valvalio.toffaha.mobileapp.model.card.CardResponse
import com.valvalio.toffaha.mobileapp.model.card.CardResponseDataItem
import com.valvalio.toffaha.mobileapp.model.logout.LogoutRequest
import com.valvalio.toffaha.mobileapp.model.logout.LogoutRequestModel
import com.valvalio.toffaha.mobileapp.model.walletamount.WalletAmountResponse
import com.valvalio.toffaha.mobileapp.util.AppConstants
import com.valvalio.toffaha.mobileapp.util.AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN
import com.valvalio.toffaha.mobileapp.util.AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE
import com.valvalio.toffaha.mobileapp.util.SharedPreferenceUtil

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CardFragment : BaseFragment() {
    /**
     * The adapter holds this same list instance, so getTrackOrderContent can append to it and then
     * notify the adapter. It is replaced with a fresh empty list each time the view is created.
     */
    private var listMyOrdersVo: ArrayList<CardResponseDataItem>? = null
    /**
     * Set in onViewCreated; the card callback notifies it and the wallet callback writes its
     * isKnetShow, isCreditCardShow and isAmexShow flags.
     */
    private var trackOrderAdaper: CardAdapter? = null
    var eventBus: EventBus? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_card, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Logs a screen view for this screen; mInstance must already be set by the application, or
        // the !! throws.
        ToffahaApplication.mInstance!!.setTrackScreenView(this.requireActivity(), TrackerName.TrackerScreenView.transactionFragment);

        listMyOrdersVo = ArrayList()
        eventBus = EventBus.getDefault()

        // The list and the bus must exist before this line because the adapter receives both
        // through its constructor.
        trackOrderAdaper = CardAdapter(this.requireActivity(), listMyOrdersVo!!, eventBus!!)
        // getView() is non-null here because onCreateView has already returned the inflated
        // layout.
        val listView = getView()!!.findViewById<LoadMoreListView>(R.id.listView_Transaction);
        listView!!.adapter = trackOrderAdaper
        // Runs on every view creation, and because the list was just recreated, each load starts
        // from an empty list.
        getTrackOrderContent()
    }
    fun getTrackOrderContent() {
        if (isNetworkAvailable()) {
            showDialog()
            // activity!! throws if the fragment is no longer attached when this runs.
            val model = CardRequestModel(WS_REQUEST_PARAM_VALUE_APITOKEN, WS_REQUEST_PARAM_VALUE_DEVICETYPE, getSecureId(activity!!))
            val request = CardRequest(AppConstants.getPrepaidCard, model)
            // enqueue sends the request off the main thread; on Android, Retrofit delivers
            // onResponse and onFailure on the main thread, so the callbacks can touch views.
            ToffahaApplication.restClient!!.restServices.getPrepaidCard(request, "https://shop-backend.example/admin/rest/server/")
                .enqueue(object : Callback<CardResponse> {
                    override fun onResponse(call: Call<CardResponse>, response: Response<CardResponse>) {
                        dismissDialog()
                        // A null body, for example on a non-2xx response, ends the callback after
                        // the progress dialog has already been dismissed.
                        val mobileRegVo = response.body() ?: return
                        try {
                                val status = mobileRegVo.status
                                val message = mobileRegVo.message
                                val messageAr = mobileRegVo.messageAr
                            // Blocked account: show the message and only allow logging out
                            if (mobileRegVo.isBlocked.equals("2", ignoreCase = true)) {
                                val dialog = Dialog(mActivity!! as Context)
                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                                dialog.setContentView(R.layout.layout_dialog_alert)
                                dialog.setCancelable(false)
                                dialog.setCanceledOnTouchOutside(false)
                                val window = dialog.window!!
                                window.attributes.windowAnimations = R.style.AnimationOutIn
                                window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                                val layoutParams = WindowManager.LayoutParams()
                                layoutParams.copyFrom(dialog.window!!.attributes)
                                layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
                                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
                                window.setGravity(Gravity.CENTER)
                                window.attributes = layoutParams
                                val dialogTextView = dialog.findViewById<TextView>(R.id.tvAlertMessage_AlertDialog)
                                val tvBlock = dialog.findViewById<TextView>(R.id.tvBlock)
                                val llButtons = dialog.findViewById<LinearLayout>(R.id.linearLayout2)

                                // Hiding the usual buttons and showing tvBlock leaves that view as
                                // the only action, since the dialog cannot be cancelled by back
                                // press or outside touch.
                                llButtons.visibility = View.GONE
                                tvBlock.visibility = View.VISIBLE

                                // Chooses the English or Arabic server message based on the
                                // app-wide language flag.
                                if (AppConstants.isEnglishLang) {
                                    dialogTextView.text = message
                                } else {
                                    dialogTextView.text = messageAr
                                }
                                tvBlock.setOnClickListener {

                                    // The dialog is dismissed first, so only logout's own progress
                                    // dialog shows while the request runs.
                                    dialog.dismiss()
                                    logout()
                                }
                                dialog.show()
                            } else if (status.equals("0", ignoreCase = true)) {
                                // If data is null, the !! throws and the catch below swallows it:
                                // the list stays unchanged and no wallet request is made.
                                listMyOrdersVo!!.addAll(mobileRegVo.data!!)
                                if (null != trackOrderAdaper) {
                                    trackOrderAdaper?.notifyDataSetChanged()
                                }

                                // The wallet request is made only after a successful card load, so
                                // the adapter's payment flags are set after the cards are in the
                                // list.
                                if (isLogined()) {
                                    getUserWalletAmount()
                                }
                            }
                        } catch (e: Exception) {
                            // Any exception thrown while handling the response is printed and the
                            // callback ends quietly.
                            e.printStackTrace()
                        }
                    }

                    override fun onFailure(call: Call<CardResponse>, t: Throwable) {
                        // On a network failure only the progress dialog is closed; the list keeps
                        // whatever it held.
                        dismissDialog()
                    }
                })
        }
    }
    /**
     * Sends the shared logoutRequest from BaseActivity. Nothing is sent when there is no network,
     * and the blocked dialog has already been dismissed by then.
     */
    fun logout() {
        if (isNetworkAvailable()) {
            showDialog()
            ToffahaApplication.restClient!!.restServices.getLogOut(logoutRequest,
                "https://shop-backend.example/admin/rest/server/").enqueue(object : Callback<CommonResponseModel> {
                override fun onResponse(call: Call<CommonResponseModel>, response: Response<CommonResponseModel>) {
                    dismissDialog()
                    val commonResponse = response.body() ?: return
                    try {
                        // Local state is cleared only when isValidResponse accepts the reply;
                        // otherwise the user stays logged in.
                        if (isValidResponse(mActivity!!, commonResponse, true)) {

                            // Resets the logged-in flag, clears userId and the stored login
                            // object, and records isBlockedByLogout as true.
                            SharedPreferenceUtil.setPreference(mActivity!!, SharedPreferenceUtil.SP_UserLoggedInStatus, false)
                            SharedPreferenceUtil.setPreference(mActivity!!, SharedPreferenceUtil.userId, "")
                            SharedPreferenceUtil.setCustomObject(mActivity!!, SharedPreferenceUtil.loginData, "")
                            SharedPreferenceUtil.setPreference(mActivity!!, "isBlockedByLogout", true)

                            val intent = Intent(mActivity!!, DashboardActivity::class.java)
                            // Starts the dashboard, then finishAffinity closes this activity and
                            // the ones below it in the task, so back cannot return to the
                            // logged-in screens.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            startActivity(intent)
                            setActivityFinished()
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
     * Reuses LogoutRequestModel to carry the stored userId with the wallet-amount action. No
     * progress dialog is shown for this call.
     */
    fun getUserWalletAmount() {
        if (isNetworkAvailable()) {
            val userId = SharedPreferenceUtil.getPreference(mActivity!!, SharedPreferenceUtil.userId, "")
            val model = LogoutRequestModel(userId, WS_REQUEST_PARAM_VALUE_APITOKEN, WS_REQUEST_PARAM_VALUE_DEVICETYPE, getSecureId(mActivity!!))
            val request = LogoutRequest(AppConstants.get_wallet_amount, model)
            ToffahaApplication.restClient!!.restServices.getWalletAmount(request, "https://shop-backend.example/admin/rest/server/")
                .enqueue(object : Callback<WalletAmountResponse> {
                    override fun onResponse(call: Call<WalletAmountResponse>, response: Response<WalletAmountResponse>) {
                        val commonResponse = response.body() ?: return
                        try {
                            if (isValidResponse(mActivity!!, commonResponse, true)) {

                                // Each flag becomes true only when its value is exactly "1". A
                                // null, "0" or any other value sets it to false; for example,
                                // isKnetShow = "0" gives false.
                                if (commonResponse.data.isKnetShow != null && commonResponse.data.isKnetShow.equals("1")) {
                                    trackOrderAdaper!!.isKnetShow = true
                                } else {
                                    trackOrderAdaper!!.isKnetShow = false
                                }

                                if (commonResponse.data.isCreditCardShow != null && commonResponse.data.isCreditCardShow.equals("1")) {
                                    trackOrderAdaper!!.isCreditCardShow = true
                                } else {
                                    trackOrderAdaper!!.isCreditCardShow = false
                                }

                                if (commonResponse.data.isAmexShow != null && commonResponse.data.isAmexShow.equals("1")) {
                                    trackOrderAdaper!!.isAmexShow = true
                                } else {
                                    trackOrderAdaper!!.isAmexShow = false
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                    // Failures are ignored, so the adapter flags keep whatever values they already
                    // had.
                    override fun onFailure(call: Call<WalletAmountResponse>, t: Throwable) {

                    }
                })
        }
    }


    /**
     * Sends the same wallet request as getUserWalletAmount. On a valid reply it builds the amount
     * followed by a space and the R.string.kd text; for example, 5.5 becomes "5.5 " plus that
     * text.
     */
    fun getWallet() {
        if (isNetworkAvailable()) {
            val userId = SharedPreferenceUtil.getPreference(mActivity!!, SharedPreferenceUtil.userId, "")
            val model = LogoutRequestModel(userId, WS_REQUEST_PARAM_VALUE_APITOKEN, WS_REQUEST_PARAM_VALUE_DEVICETYPE, getSecureId(mActivity!!))
            val request = LogoutRequest(AppConstants.get_wallet_amount, model)
            ToffahaApplication.restClient!!.restServices.getWalletAmount(request, "https://shop-backend.example/admin/rest/server/")
                .enqueue(object : Callback<WalletAmountResponse> {
                    override fun onResponse(call: Call<WalletAmountResponse>, response: Response<WalletAmountResponse>) {
                        val commonResponse = response.body() ?: return
                        try {
                            if (isValidResponse(mActivity!!, commonResponse, true)) {
                                val walletAmount=commonResponse.data.walletAmount.toString() + " " + getString(R.string.kd)

                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                    override fun onFailure(call: Call<WalletAmountResponse>, t: Throwable) {

                    }
                })
        }
    }

    /**
     * EventBus delivers String events to this method on the main thread, as long as this object is
     * registered with the bus.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(liveFeed: String) {

    }

}
