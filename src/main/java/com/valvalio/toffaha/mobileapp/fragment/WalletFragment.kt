/*
 * Shows the user's wallet by chaining two network requests and turning the results into tabs. When
 * the view is created, getTrackOrderContent shows a shimmer placeholder and requests the
 * transaction history. On a reply it hides the placeholder, starts getWallet for the balance,
 * sorts the history into the shared AppConstants lists (all, earned, redeem) and builds a
 * three-tab ViewPager bound to a SmartTabLayout. Either response can carry a blocked flag of "2",
 * which opens a dialog that cannot be cancelled; its button calls logout, which clears the stored
 * login and restarts at DashboardActivity. onResume repeats the history request only when
 * AppConstants.needToUpdate is set.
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

import androidx.viewpager.widget.ViewPager

import com.valvalio.toffaha.mobileapp.BaseActivity
import com.valvalio.toffaha.mobileapp.R
import com.valvalio.toffaha.mobileapp.activity.DashboardActivity
import com.valvalio.toffaha.mobileapp.activity.PrepaidCardActivity
import com.valvalio.toffaha.mobileapp.app.ToffahaApplication
import com.valvalio.toffaha.mobileapp.custom.TextViewPlus
import com.valvalio.toffaha.mobileapp.googleanalytics.TrackerName
import com.valvalio.toffaha.mobileapp.model.CommonResponseModel
import com.valvalio.toffaha.mobileapp.model.logout.LogoutRequest
import com.valvalio.toffaha.mobileapp.model.logout.LogoutRequestModel
import com.valvalio.toffaha.mobileapp.model.wallet.TransactionWalletHistoryRequest
import com.valvalio.toffaha.mobileapp.model.wallet.TransactionWalletHistoryRequestModel
import com.valvalio.toffaha.mobileapp.model.wallet.TransactionWalletHistoryResponse
import com.valvalio.toffaha.mobileapp.model.wallet.TransactionWalletHistoryResponseDataItem
import com.valvalio.toffaha.mobileapp.model.walletamount.WalletAmountResponse
import com.valvalio.toffaha.mobileapp.util.AppConstants
import com.valvalio.toffaha.mobileapp.util.SharedPreferenceUtil
import com.facebook.shimmer.ShimmerFrameLayout
import com.ogaclejapan.smarttablayout.SmartTabLayout
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Fragment that holds no data fields of its own; everything it loads is pushed into views or into
 * static AppConstants lists, so results outlive the fragment instance.
 */
class WalletFragment : BaseFragment() {
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view itself;
        // container only supplies layout params.
        return inflater.inflate(R.layout.fragment_wallet, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Reports the screen under the loyaltyPointFragment tracker name; activity!! throws if the
        // fragment is already detached.
        ToffahaApplication.mInstance!!.setTrackScreenView(
            activity!!,
            TrackerName.TrackerScreenView.loyaltyPointFragment
        )

        // Tapping the button opens PrepaidCardActivity through BaseActivity.callActivity with an
        // empty Bundle, so no extras are passed.
        requireView().findViewById<TextViewPlus>(R.id.tvRedeem)
            .setOnClickListener {
                BaseActivity.callActivity(
                    PrepaidCardActivity::class.java,
                    Bundle()
                )
            }

        // Overwrites whatever text the layout gives tvRedeem, so the button always reads as the
        // top-up label.
        requireView().findViewById<TextViewPlus>(R.id.tvRedeem)
            .setText(resources.getString(R.string.top_up_your_wallet))

        // First load of the history and, through it, the balance; later reloads come only from
        // onResume when the update flag is set.
        getTrackOrderContent()
    }

    /**
     * Swaps the content area for the shimmer placeholder; the try/catch covers requireView, which
     * throws IllegalStateException once the view is destroyed, e.g. when a late callback arrives.
     */
    fun showShrimmer() {
        try {
            requireView().findViewById<LinearLayout>(R.id.linShrimmer).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.linRedeemView).visibility = View.GONE
            requireView().findViewById<ShimmerFrameLayout>(R.id.shimmer_cart_view_container).startShimmer()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Reverse of showShrimmer: hides the placeholder, shows linRedeemView and stops the animation,
     * with the same guard against a missing view.
     */
    fun dismissShrimmer() {
        try {
            requireView().findViewById<LinearLayout>(R.id.linShrimmer).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.linRedeemView).visibility = View.VISIBLE
            requireView().findViewById<ShimmerFrameLayout>(R.id.shimmer_cart_view_container).stopShimmer()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onResume() {
        super.onResume()
        // The flag is cleared before the reload so that a second resume without a new flag does
        // not request again.
        if (AppConstants.needToUpdate) {
            AppConstants.needToUpdate = false
            getTrackOrderContent()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(liveFeed: String) {
    }

    fun getTrackOrderContent() {
        // When offline nothing happens at all: no shimmer, no message and no change to the
        // existing tabs.
        if (BaseActivity.isNetworkAvailable) {
            showShrimmer()
            val REQUEST_PARAM_VALUE_APITOKEN = AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN
            val REQUEST_PARAM_VALUE_DEVICETYPE = AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE
            // Falls back to an empty user id when none is stored; the request is still sent with
            // it.
            val userId = SharedPreferenceUtil.getPreference(activity!!, SharedPreferenceUtil.userId, "")
            val secureId = BaseActivity.getSecureId(activity!!)
            val wsTrackOrderListRequestModel = TransactionWalletHistoryRequestModel(
                REQUEST_PARAM_VALUE_APITOKEN, REQUEST_PARAM_VALUE_DEVICETYPE, userId, secureId
            )

            val get_wallet_histroy = AppConstants.GET_WALLET_HISTORY

            val wsTrackOrderListRequest = TransactionWalletHistoryRequest(
                get_wallet_histroy, wsTrackOrderListRequestModel
            )

            // The endpoint URL is passed with each call. Retrofit on Android delivers these
            // callbacks on the main thread, which is why views are touched directly inside them.
            ToffahaApplication.restClient!!.restServices.getWalletHistory(
                wsTrackOrderListRequest, "https://store.example/admin/rest/server/"
            )
                .enqueue(object : Callback<TransactionWalletHistoryResponse> {
                    override fun onFailure(
                        call: Call<TransactionWalletHistoryResponse>,
                        t: Throwable
                    ) {
                        // On failure only the placeholder is removed; the tabs and balance keep
                        // whatever they showed before, or stay empty on the first load.
                        dismissShrimmer()
                    }

                    override fun onResponse(
                        call: Call<TransactionWalletHistoryResponse>,
                        response: Response<TransactionWalletHistoryResponse>
                    ) {
                        try {
                            // The placeholder is hidden and the balance request started before the
                            // body is checked, so the balance loads even when the history body
                            // turns out to be null.
                            dismissShrimmer()

                            getWallet()

                            // The balance row becomes visible here, before any parsing that might
                            // throw below.
                            requireView().findViewById<LinearLayout>(R.id.linBalance).visibility = View.VISIBLE

                            val responseModel = response.body()
                            // Retrofit gives a null body for non-2xx replies; the method then
                            // returns, leaving the previous tabs and lists untouched.
                            if (responseModel == null) {
                                return
                            }

                            val status = responseModel.status
                            val message = responseModel.message
                            val messageAr = responseModel.messageAr

                            // Stays null unless the account is not blocked and status is "0"; in
                            // every other case the lists below end up empty.
                            var arrTransactionList: List<TransactionWalletHistoryResponseDataItem?>? = null

                            // Both comparisons ignore case. The blocked check takes priority over
                            // status, and unlike getWallet there is no return, so the empty tabs
                            // are still rebuilt behind the dialog.
                            if (responseModel.isBlocked.equals("2", true)) {
                                // BLOCKED CONDITION

                                val builderSingle = Dialog(BaseActivity.mActivity!!)
                                builderSingle.requestWindowFeature(Window.FEATURE_NO_TITLE)
                                builderSingle.setContentView(R.layout.layout_dialog_alert)
                                builderSingle.setCancelable(false)
                                builderSingle.setCanceledOnTouchOutside(false)
                                // The dialog window's attributes are adjusted below.
                                val window = builderSingle.window!!
                                window.attributes.windowAnimations = R.style.AnimationOutIn
                                window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                                val wlp = WindowManager.LayoutParams()

                                // Starts from the window's current attributes so the animation set
                                // above is kept, then widens the dialog to full width with height
                                // fitted to its content.
                                wlp.copyFrom(window.attributes)
                                wlp.width = ViewGroup.LayoutParams.MATCH_PARENT
                                wlp.height = ViewGroup.LayoutParams.WRAP_CONTENT

                                window.setGravity(Gravity.CENTER)
                                window.attributes = wlp

                                val tvAlertMessage_AlertDialog = builderSingle.findViewById<TextView>(R.id.tvAlertMessage_AlertDialog)
                                val tvOk_AlertDialog = builderSingle.findViewById<TextView>(R.id.tvBlock)
                                // Hides linearLayout2 and shows tvBlock, so tvBlock is the only
                                // action shown in this alert.
                                builderSingle.findViewById<LinearLayout>(R.id.linearLayout2).visibility = View.GONE
                                tvOk_AlertDialog.visibility = View.VISIBLE

                                // Picks the English or Arabic server message according to the app
                                // language flag.
                                if (AppConstants.isEnglishLang) tvAlertMessage_AlertDialog.text = message
                                else tvAlertMessage_AlertDialog.text = messageAr

                                // The dialog is dismissed before logout, which shows its own
                                // progress dialog while the request runs.
                                tvOk_AlertDialog.setOnClickListener { view: View? ->
                                    builderSingle.dismiss()
                                    logout()
                                }

                                builderSingle.show()
                            } else if (status.equals("0", true)) {
                                arrTransactionList = responseModel.data
                            }

                            // Fresh lists replace the old ones on every reply, so entries from an
                            // earlier load never carry over, even when the new list is empty.
                            AppConstants.arrAllTransaction = ArrayList()
                            AppConstants.arrEarnedTransaction = ArrayList()
                            AppConstants.arrRedeemTransaction = ArrayList()

                            if (arrTransactionList != null && arrTransactionList.isNotEmpty()) {
                                // The all list skips null items, but the loop below needs every
                                // item and its walletSummery to be non-null; otherwise the
                                // exception is caught below and the pager is not rebuilt.
                                AppConstants.arrAllTransaction!!.addAll(arrTransactionList.filterNotNull())

                                for (i in arrTransactionList.indices) {
                                    // accountFlag "0" goes to the earned list and any other value,
                                    // including null, to the redeem list. Example: flags
                                    // "0","1","0" give 2 earned, 1 redeem and 3 in all.
                                    if (arrTransactionList[i]!!.walletSummery!!.accountFlag == "0")
                                        AppConstants.arrEarnedTransaction!!.add(arrTransactionList[i]!!)
                                    else AppConstants.arrRedeemTransaction!!.add(arrTransactionList[i]!!)
                                }
                            }

                            val adapter: FragmentPagerItemAdapter
                            // Every tab uses the same TransactionWalletHistoryFragment class; a
                            // tab differs only by the "list" argument, which holds the localized
                            // tab title.
                            val pages = FragmentPagerItems.with(
                                activity!!
                            )

                            val bundle = Bundle()

                            // English order is All, Debit, Credit, with a new Bundle for each page
                            // so their arguments stay separate.
                            if (AppConstants.isEnglishLang) {
                                bundle.putString("list", getString(R.string.all))
                                pages.add(
                                    getString(R.string.all),
                                    TransactionWalletHistoryFragment::class.java,
                                    bundle
                                )
                                val bundle1 = Bundle()
                                bundle1.putString("list", getString(R.string.debit))
                                pages.add(
                                    getString(R.string.debit),
                                    TransactionWalletHistoryFragment::class.java,
                                    bundle1
                                )
                                val bundle2 = Bundle()
                                bundle2.putString("list", getString(R.string.credit))
                                pages.add(
                                    getString(R.string.credit),
                                    TransactionWalletHistoryFragment::class.java,
                                    bundle2
                                )

                            } else {
                                // Tabs in reverse order for right-to-left layout
                                val bundle1 = Bundle()
                                // Same three pages as the English branch, added as Credit, Debit,
                                // All.
                                bundle1.putString("list", getString(R.string.credit))
                                pages.add(
                                    getString(R.string.credit),
                                    TransactionWalletHistoryFragment::class.java,
                                    bundle1
                                )
                                val bundle2 = Bundle()
                                bundle2.putString("list", getString(R.string.debit))
                                pages.add(
                                    getString(R.string.debit),
                                    TransactionWalletHistoryFragment::class.java,
                                    bundle2
                                )
                                val bundle3 = Bundle()
                                bundle3.putString("list", getString(R.string.all))
                                pages.add(
                                    getString(R.string.all),
                                    TransactionWalletHistoryFragment::class.java,
                                    bundle3
                                )
                            }

                            // childFragmentManager is used because the tab pages are nested inside
                            // this fragment; a new adapter replaces any earlier one on each
                            // reload.
                            adapter = FragmentPagerItemAdapter(childFragmentManager, pages.create())
                            requireView().findViewById<ViewPager>(R.id.viewPagerLoyalty).adapter = adapter
                            // The tab strip reads its titles from the pager's adapter, so it must
                            // be bound after the adapter is set.
                            requireView().findViewById<SmartTabLayout>(R.id.smartTabLoyalty).setViewPager(
                                requireView().findViewById(R.id.viewPagerLoyalty)
                            )
                            // In the reversed order index 2 is the All tab, so Arabic opens on All
                            // just as English opens on index 0; false skips the scroll animation.
                            if (!AppConstants.isEnglishLang) requireView().findViewById<ViewPager>(R.id.viewPagerLoyalty).setCurrentItem(2, false)
                        } catch (e: Exception) {
                            // Any error here, including a view that no longer exists, is only
                            // printed; the screen keeps whatever state it had reached.
                            e.printStackTrace()
                        }
                    }
                })
        }
    }

    // WALLET API
    fun getWallet() {
        // Offline, the balance text is left as it is.
        if (BaseActivity.isNetworkAvailable) {
            // Uses the static BaseActivity.mActivity rather than this fragment's activity, so it
            // does not depend on the fragment still being attached.
            val userId = SharedPreferenceUtil.getPreference(BaseActivity.mActivity!!, SharedPreferenceUtil.userId, "")
            val apiToken = AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN
            val deviceType = AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE
            val secureId = BaseActivity.getSecureId(BaseActivity.mActivity!!)

            val logoutRequestModel = LogoutRequestModel(
                userId, apiToken, deviceType, secureId
            )

            // The balance call reuses the logout request types, with get_wallet_amount as the
            // action and the same user, token, device and secure id fields.
            ToffahaApplication.restClient!!.restServices.getWalletAmount(
                LogoutRequest(
                    AppConstants.get_wallet_amount,
                    logoutRequestModel
                ), "https://store.example/admin/rest/server/"
            ).enqueue(object : Callback<WalletAmountResponse> {
                override fun onResponse(
                    call: Call<WalletAmountResponse>,
                    response: Response<WalletAmountResponse>
                ) {
                    val walletAmountResponse = response.body()
                    // A null body, such as an error reply, leaves tvPoints unchanged.
                    if (walletAmountResponse == null) {
                        return
                    }

                    try {
                        val status = walletAmountResponse.status
                        val message = walletAmountResponse.message
                        val messageAr = walletAmountResponse.messageAr

                        // A blocked account gets the same logout dialog as the history call, then
                        // returns so no balance is shown.
                        if (walletAmountResponse.isBlocked.equals("2", true)) {
                            // BLOCKED CONDITION

                            val builderSingle = Dialog(BaseActivity.mActivity!!)
                            builderSingle.requestWindowFeature(Window.FEATURE_NO_TITLE)
                            builderSingle.setContentView(R.layout.layout_dialog_alert)
                            builderSingle.setCancelable(false)
                            builderSingle.setCanceledOnTouchOutside(false)
                            val window = builderSingle.window!!
                            window.attributes.windowAnimations = R.style.AnimationOutIn
                            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                            val wlp = WindowManager.LayoutParams()

                            wlp.copyFrom(window.attributes)
                            wlp.width = ViewGroup.LayoutParams.MATCH_PARENT
                            wlp.height = ViewGroup.LayoutParams.WRAP_CONTENT

                            window.setGravity(Gravity.CENTER)
                            window.attributes = wlp

                            val tvAlertMessage_AlertDialog = builderSingle.findViewById<TextView>(R.id.tvAlertMessage_AlertDialog)
                            val tvOk_AlertDialog = builderSingle.findViewById<TextView>(R.id.tvBlock)
                            builderSingle.findViewById<LinearLayout>(R.id.linearLayout2).visibility = View.GONE
                            tvOk_AlertDialog.visibility = View.VISIBLE

                            if (AppConstants.isEnglishLang) tvAlertMessage_AlertDialog.text = message
                            else tvAlertMessage_AlertDialog.text = messageAr

                            tvOk_AlertDialog.setOnClickListener { view: View? ->
                                builderSingle.dismiss()
                                logout()
                            }

                            builderSingle.show()

                            return
                        }

                        // The cast means WalletAmountResponse must be a CommonResponseModel; the
                        // balance is written only when BaseActivity.isValidResponse accepts the
                        // reply.
                        if (BaseActivity.isValidResponse(
                                BaseActivity.mActivity!!,
                                walletAmountResponse as CommonResponseModel,
                                true
                            )
                        ) {
                            // Appends a space and the R.string.kd text to the server amount; for
                            // example an amount of 12.5 becomes "12.5 " followed by that text.
                            val walletamount = walletAmountResponse.data.walletAmount.toString() + " " + getString(
                                R.string.kd
                            )

                            requireView().findViewById<TextViewPlus>(R.id.tvPoints).text = walletamount.toString()
                        }

                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                // Failures are ignored, so the balance keeps its previous text with no error
                // shown.
                override fun onFailure(call: Call<WalletAmountResponse>, t: Throwable) {
                }
            })
        }
    }

    // LOGOUT USER
    fun logout() {
        // Logout needs the network; offline the tap on the block button only closes the dialog.
        if (BaseActivity.isNetworkAvailable) {
            // The progress dialog from BaseFragment is dismissed first in both callbacks, before
            // any result is checked.
            showDialog()
            // Sends the prebuilt BaseActivity.logoutRequest rather than building a request here.
            ToffahaApplication.restClient!!.restServices.getLogOut(BaseActivity.logoutRequest, "https://store.example/admin/rest/server/").enqueue(object : Callback<CommonResponseModel> {
                override fun onFailure(call: Call<CommonResponseModel>, t: Throwable) {
                    dismissDialog()
                }

                override fun onResponse(call: Call<CommonResponseModel>, response: Response<CommonResponseModel>) {
                    dismissDialog()
                    val commonResponseModel = response.body()
                    if (commonResponseModel == null) return
                    try {
                        // Stored session data is cleared only when the server reply is accepted.
                        // The logged-in flag becomes false, the user id and login data are
                        // emptied, and isBlockedByLogout is set to true.
                        if (BaseActivity.isValidResponse(BaseActivity.mActivity!!, commonResponseModel, true)) {
                            SharedPreferenceUtil.setPreference(BaseActivity.mActivity!!, SharedPreferenceUtil.SP_UserLoggedInStatus, false)
                            SharedPreferenceUtil.setPreference(BaseActivity.mActivity!!, SharedPreferenceUtil.userId, "")
                            SharedPreferenceUtil.setCustomObject(BaseActivity.mActivity!!, SharedPreferenceUtil.loginData, "")

                            SharedPreferenceUtil.setPreference(BaseActivity.mActivity!!, "isBlockedByLogout", true)

                            val i = Intent(BaseActivity.mActivity!!, DashboardActivity::class.java)
                            // Starts DashboardActivity with CLEAR_TOP first, then finishes this
                            // activity and the ones below it in the task that share its affinity.
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            startActivity(i)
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
}
