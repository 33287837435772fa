/*
 * Loads the terms and conditions page from the backend and shows it in the `tvAboutUs` text view
 * in the current app language. When the view is created, the fragment logs a screen view and then
 * calls `getAboutUsContent`. That method shows a progress dialog, builds a request and enqueues
 * it. The callback closes the dialog and, if `BaseActivity.isValidResponse` accepts the reply,
 * sets the English or Arabic content. Offline, nothing is requested.
 */
package com.valvalio.toffaha.mobileapp.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.valvalio.toffaha.mobileapp.BaseActivity
import com.valvalio.toffaha.mobileapp.R
import com.valvalio.toffaha.mobileapp.app.ToffahaApplication
import com.valvalio.toffaha.mobileapp.googleanalytics.TrackerName
import com.valvalio.toffaha.mobileapp.model.aboutus.AboutUsNewRequest
import com.valvalio.toffaha.mobileapp.model.aboutus.AboutUsNewRequestModel
import com.valvalio.toffaha.mobileapp.model.aboutus.AboutUsNewResponse
import com.valvalio.toffaha.mobileapp.util.AppConstants
import kotlinx.android.synthetic.main.fragment_tos.view.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TermsAndConditionsFragment : BaseFragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_tos, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Track Fragments
        ToffahaApplication.mInstance!!
            .setTrackScreenView(
                activity!!,
                TrackerName.TrackerScreenView.aboutUsFragment
            )
        // Runs on every view creation, after `super`, so the view exists by the time the callback
        // reaches `requireView()`.
        getAboutUsContent()
    }

    fun getAboutUsContent() {
        if (BaseActivity.isNetworkAvailable()) {
            // Every callback path calls `dismissDialog` first, so the dialog closes on failure and
            // on an empty body as well as on success.
            showDialog()
            val mApiToken: String =
                AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN
            val mLangId: String =
                AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE
            val mAboutusModel = AboutUsNewRequestModel(
                mApiToken,
                mLangId, BaseActivity.getSecureId(activity!!)
            )
            // The page key picks which content page the shared about-us endpoint returns; here it
            // is the terms page.
            val mAboutUsRequest =
                AboutUsNewRequest(
                    mAboutusModel,
                    AppConstants.get_terms_and_conditions_page
                )
            ToffahaApplication.getRestClient()!!.getRestServices().getAboutUsNew(
                mAboutUsRequest,
                "https://backend.example/admin/rest/server/"
            )
                .enqueue(object : Callback<AboutUsNewResponse> {
                    override fun onFailure(
                        call: Call<AboutUsNewResponse>,
                        t: Throwable
                    ) {
                        dismissDialog()
                    }

                    override fun onResponse(
                        call: Call<AboutUsNewResponse>,
                        response: Response<AboutUsNewResponse>
                    ) {
                        dismissDialog()
                        // Retrofit gives a null body for unsuccessful HTTP replies; the callback
                        // then returns with the text left as it was.
                        val aboutUsResponse = response.body() ?: return
                        // If `requireView()` throws because the view is gone, or `data` is null
                        // under `!!`, the exception is printed and the text stays unchanged.
                        try {
                            if (BaseActivity.isValidResponse(
                                    activity!!,
                                    aboutUsResponse, true
                                )
                            ) {
                                val aboutUsResponseData = aboutUsResponse.data
                                // The language flag is read when the response arrives, not when
                                // the request was sent.
                                if (AppConstants.isEnglishLang) {
                                    requireView().tvAboutUs.text =
                                        aboutUsResponseData!!.contentEn
                                } else {
                                    requireView().tvAboutUs.text =
                                        aboutUsResponseData!!.contentAr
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
     * EventBus delivers `String` events here on the main thread; the empty body receives them and
     * does nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(liveFeed: String) {
    }
}
