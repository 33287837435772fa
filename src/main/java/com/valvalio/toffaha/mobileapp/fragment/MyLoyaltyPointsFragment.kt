/*
 * Shows the user's loyalty point balance and history in three tabs: all entries, earned ones and
 * redeemed ones. When the view is created, and again on resume when AppConstants.needToUpdate is
 * set, getLoyaltyPointHistory posts a request. It writes the balance to tvPoints, splits the
 * returned entries into three shared AppConstants lists, then builds a pager of
 * MyLoyaltyPointsTableFragment pages, each told by its title which list to read. The shared lists
 * must be filled before the pager is built, because each page picks up its list when its view is
 * created. The shimmer placeholder covers the redeem view only during the first load.
 */
package com.valvalio.toffaha.mobileapp.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.viewpager.widget.ViewPager
import com.valvalio.toffaha.mobileapp.BaseActivity
import com.valvalio.toffaha.mobileapp.R
import com.valvalio.toffaha.mobileapp.app.ToffahaApplication
import com.valvalio.toffaha.mobileapp.custom.TextViewPlus
import com.valvalio.toffaha.mobileapp.googleanalytics.TrackerName
import com.valvalio.toffaha.mobileapp.model.CommonResponseModel
import com.valvalio.toffaha.mobileapp.model.cart.CartCountRequest
import com.valvalio.toffaha.mobileapp.model.cart.CartCountRequestModel
import com.valvalio.toffaha.mobileapp.model.loyalty.LoyaltyPointsData
import com.valvalio.toffaha.mobileapp.model.loyalty.LoyaltyPointsResponse
import com.valvalio.toffaha.mobileapp.util.AppConstants
import com.valvalio.toffaha.mobileapp.util.SharedPreferenceUtil
import com.ogaclejapan.smarttablayout.SmartTabLayout
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MyLoyaltyPointsFragment : BaseFragment() {

    /**
     * Inflates fragment_loyaltypoints, which holds every view this class later looks up by id: the
     * balance text, the shimmer placeholder, the redeem view, and the tab strip with its pager.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstance: Bundle?): View? {
        return inflater.inflate(com.valvalio.toffaha.mobileapp.R.layout.fragment_loyaltypoints, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Reports this screen to the analytics tracker under the loyalty point screen name; each
        // table page reports the same name when its own view is created.
        ToffahaApplication.mInstance!!.setTrackScreenView(requireActivity(), TrackerName.TrackerScreenView.loyaltyPointFragment)

        // Tapping tvRedeem only finishes the host activity; it opens nothing and sends no request.
        view.findViewById<TextViewPlus>(R.id.tvRedeem).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                requireActivity().finish()
            }

        })

        // The first load passes true so the shimmer shows; reloads from onResume pass false and
        // update the screen in place without hiding it.
        getLoyaltyPointHistory(true)

    }

    /**
     * Hides the redeem view behind the shimmer placeholder and starts its animation. Any
     * exception, such as requireView throwing when the fragment has no view, is printed and
     * otherwise ignored.
     */
    fun showShrimmer() {
        try {
            requireView().findViewById<LinearLayout>(R.id.linShrimmer).visibility =
                View.VISIBLE

            requireView().findViewById<LinearLayout>(R.id.linRedeemView).visibility =
                View.GONE

            requireView().findViewById<com.facebook.shimmer.ShimmerFrameLayout>(R.id.shimmer_cart_view_container).startShimmer()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Undoes showShrimmer: hides the placeholder, shows the redeem view again and stops the
     * animation, with the same print-and-ignore handling of exceptions.
     */
    fun dismissShrimmer() {
        try {
            requireView().findViewById<LinearLayout>(R.id.linShrimmer).visibility =
                View.GONE

            requireView().findViewById<LinearLayout>(R.id.linRedeemView).visibility =
                View.VISIBLE

            requireView().findViewById<com.facebook.shimmer.ShimmerFrameLayout>(R.id.shimmer_cart_view_container).stopShimmer()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onResume() {
        super.onResume()
        // Clearing the flag before reloading means each setting of it yields exactly one silent
        // reload, without the shimmer, the next time this fragment resumes.
        if (AppConstants.needToUpdate) {
            AppConstants.needToUpdate = false
            getLoyaltyPointHistory(false)
        }
    }

    /**
     * Loads the point history and rebuilds the three tabs from it. When isNeedToShow is true the
     * shimmer placeholder replaces the redeem view until the response arrives. Nothing happens
     * when the network is unavailable, and a failed call only dismisses a shimmer shown here,
     * leaving the rest of the screen as it was.
     */
    fun getLoyaltyPointHistory(isNeedToShow: Boolean) {
        // Offline, the method returns at once; the shimmer is never shown in that case, so nothing
        // is left to dismiss.
        if (BaseActivity.isNetworkAvailable()) {
            if (isNeedToShow)
                showShrimmer()
            var model: CartCountRequestModel
            // Logged-in users send their stored userId as the first field. Both branches send the
            // device secure id as the last field.
            model = if (BaseActivity.isLogined()) {
                CartCountRequestModel(SharedPreferenceUtil.getPreference(
                    BaseActivity.mActivity!!,
                    SharedPreferenceUtil.userId, ""
                ),
                    AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN,
                    AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE,
                    BaseActivity.getSecureId(BaseActivity.mActivity!!)
                )
            } else {
                // Guests are identified by the device's secure id
                CartCountRequestModel(BaseActivity.getSecureId(BaseActivity.mActivity!!),
                    AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN,
                    AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE,
                    BaseActivity.getSecureId(BaseActivity.mActivity!!)
                )

            }


            // Pairs the request model with the AppConstants.get_loyalty_point_history value in a
            // single CartCountRequest body.
            val request = CartCountRequest(AppConstants.get_loyalty_point_history, model)



            // enqueue runs the call in the background, and Retrofit on Android delivers the
            // callbacks on the main thread, so they can change views directly.
            ToffahaApplication.restClient!!.restServices.getLoyaltyPointHistory(
                request,
                "https://shop-backend.example/admin/rest/server/"
            )
                .enqueue(object : Callback<LoyaltyPointsResponse> {
                    override fun onFailure(call: Call<LoyaltyPointsResponse>, t: Throwable) {
                        if (isNeedToShow)
                            dismissShrimmer()
                    }

                    override fun onResponse(
                        call: Call<LoyaltyPointsResponse>,
                        response: Response<LoyaltyPointsResponse>
                    ) {
                        // The shimmer is dismissed before the body is checked, so even an empty or
                        // rejected response brings the redeem view back.
                        if (isNeedToShow)
                            dismissShrimmer()

                        // A null body, which Retrofit gives for a non-2xx response, ends the
                        // callback here and leaves the balance and tabs unchanged.
                        val model = response!!.body() ?: return

                        try {
                            // The balance is written before isValidResponse is checked, so it is
                            // shown even when the response is then rejected. view!! throws once
                            // the fragment has lost its view; the catch below prints the error and
                            // skips the rest.
                            view!!.findViewById<TextViewPlus>(com.valvalio.toffaha.mobileapp.R.id.tvPoints).text =
                                model.loyaltyPoints
                            // Only a response accepted by isValidResponse replaces the lists and
                            // rebuilds the tabs.
                            if (BaseActivity.isValidResponse(
                                    BaseActivity.mActivity!!,
                                    model as CommonResponseModel,
                                    false
                                )
                            ) {

                                val list = model.data

                                // Fresh lists replace the previous ones on every accepted load, so
                                // entries from an earlier load never mix with new ones. The table
                                // pages read these fields with !!, so they must be set before the
                                // pages below are created.
                                AppConstants.arrAllRedeem = ArrayList<LoyaltyPointsData>()
                                AppConstants.arrEarnedRedeem = ArrayList<LoyaltyPointsData>()
                                AppConstants.arrRedeem = ArrayList<LoyaltyPointsData>()

                                // The all list holds every entry; the loop below adds each entry
                                // to exactly one of earned or redeemed. For example, flags "0",
                                // "1", "0" give two earned entries, one redeemed entry and three
                                // in all.
                                AppConstants.arrAllRedeem!!.addAll(list)

                                // Flag "0" marks earned points, anything else redeemed ones
                                for (i in list.indices) {
                                    val model = list[i]
                                    if (model.loyaltyPoints.lFlag.equals("0")) {
                                        AppConstants.arrEarnedRedeem!!.add(model)
                                    } else {
                                        AppConstants.arrRedeem!!.add(model)
                                    }
                                }


                                val adapter: FragmentPagerItemAdapter
                                // Each page's "list" argument is the same localized title as its
                                // tab. The table page compares that argument against the same
                                // string resources to choose its list.
                                val pages = FragmentPagerItems.with(requireActivity())
                                if (AppConstants.isEnglishLang) {
                                    pages.add(
                                        getString(com.valvalio.toffaha.mobileapp.R.string.all),
                                        com.valvalio.toffaha.mobileapp.fragment.MyLoyaltyPointsTableFragment::class.java,
                                        Bundle().apply {
                                            putString("list", getString(com.valvalio.toffaha.mobileapp.R.string.all))
                                        })

                                    pages.add(
                                        getString(com.valvalio.toffaha.mobileapp.R.string.earned),
                                        com.valvalio.toffaha.mobileapp.fragment.MyLoyaltyPointsTableFragment::class.java,
                                        Bundle().apply {
                                            putString(
                                                "list",
                                                getString(com.valvalio.toffaha.mobileapp.R.string.earned)
                                            )
                                        })

                                    pages.add(
                                        getString(com.valvalio.toffaha.mobileapp.R.string.redeem),
                                        com.valvalio.toffaha.mobileapp.fragment.MyLoyaltyPointsTableFragment::class.java,
                                        Bundle().apply {
                                            putString(
                                                "list",
                                                getString(com.valvalio.toffaha.mobileapp.R.string.redeem)
                                            )
                                        })
                                    // A new adapter on childFragmentManager replaces any earlier
                                    // one, so a reload rebuilds all three pages; setViewPager then
                                    // binds the tab strip to this pager.
                                    adapter = FragmentPagerItemAdapter(childFragmentManager, pages.create())
                                    requireView().findViewById<ViewPager>(R.id.viewPagerLoyalty).adapter = adapter
                                    requireView().findViewById<SmartTabLayout>(R.id.smartTabLoyalty).setViewPager(requireView().findViewById<ViewPager>(R.id.viewPagerLoyalty))
                                } else {
                                    // Reversed tab order for right-to-left layout, starting on "all"
                                    pages.add(
                                        getString(com.valvalio.toffaha.mobileapp.R.string.redeem),
                                        com.valvalio.toffaha.mobileapp.fragment.MyLoyaltyPointsTableFragment::class.java,
                                        Bundle().apply {
                                            putString(
                                                "list",
                                                getString(com.valvalio.toffaha.mobileapp.R.string.redeem)
                                            )
                                        })

                                    pages.add(
                                        getString(com.valvalio.toffaha.mobileapp.R.string.earned),
                                        com.valvalio.toffaha.mobileapp.fragment.MyLoyaltyPointsTableFragment::class.java,
                                        Bundle().apply {
                                            putString(
                                                "list",
                                                getString(com.valvalio.toffaha.mobileapp.R.string.earned)
                                            )
                                        })
                                    pages.add(
                                        getString(com.valvalio.toffaha.mobileapp.R.string.all),
                                        com.valvalio.toffaha.mobileapp.fragment.MyLoyaltyPointsTableFragment::class.java,
                                        Bundle().apply {
                                            putString("list", getString(com.valvalio.toffaha.mobileapp.R.string.all))
                                        })


                                    adapter = FragmentPagerItemAdapter(childFragmentManager, pages.create())
                                    requireView().findViewById<ViewPager>(R.id.viewPagerLoyalty).adapter = adapter
                                    requireView().findViewById<SmartTabLayout>(R.id.smartTabLoyalty).setViewPager(requireView().findViewById<ViewPager>(R.id.viewPagerLoyalty))
                                    // Index 2 is the last page added, "all"; passing false
                                    // switches to it without a scroll animation.
                                    requireView().findViewById<ViewPager>(R.id.viewPagerLoyalty)
                                        .setCurrentItem(2, false)

                                }

                            }

                        } catch (e: Exception) {
                            // Any exception during the update, including a missing view, is
                            // printed and ends the remaining steps. The shimmer has already been
                            // dismissed above, so the redeem view is visible whatever happens
                            // here.
                            e.printStackTrace()
                        }
                    }
                })


        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(liveFeed: String) {
    }

}
