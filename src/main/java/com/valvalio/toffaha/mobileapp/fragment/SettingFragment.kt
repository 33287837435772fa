/*
 * Builds a settings screen whose rows each open another activity, an external web page or a share
 * chooser, with all click listeners wired once in onViewCreated. The orders, profile and wallet
 * rows check isLogined first and send a logged-out user to LoginActivity instead. The feedback row
 * needs two runtime permissions, camera then storage, requested one at a time.
 * onRequestPermissionsResult re-checks both and either asks for the one still missing or opens
 * FeedbackActivity. On each onResume, while the user is logged in, an asynchronous request fetches
 * a count that is shown as a badge only when it is positive.
 */
package com.valvalio.toffaha.mobileapp.fragment

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.valvalio.toffaha.mobileapp.BaseActivity.Companion.callActivity
import com.valvalio.toffaha.mobileapp.BaseActivity.Companion.callBrowser
import com.valvalio.toffaha.mobileapp.BaseActivity.Companion.getSecureId
import com.valvalio.toffaha.mobileapp.BaseActivity.Companion.isLogined
import com.valvalio.toffaha.mobileapp.BaseActivity.Companion.isNetworkAvailable
import com.valvalio.toffaha.mobileapp.BaseActivity.Companion.isValidResponse
import com.valvalio.toffaha.mobileapp.R
import com.valvalio.toffaha.mobileapp.activity.AboutUsActivity
import com.valvalio.toffaha.mobileapp.activity.FeedbackActivity
import com.valvalio.toffaha.mobileapp.activity.LanguageSelectionActivity
import com.valvalio.toffaha.mobileapp.activity.LoginActivity
import com.valvalio.toffaha.mobileapp.activity.MyOrdersActivity
import com.valvalio.toffaha.mobileapp.activity.NotificationActivity
import com.valvalio.toffaha.mobileapp.activity.PrepaidCardActivity
import com.valvalio.toffaha.mobileapp.activity.TermsAndConditionActivity
import com.valvalio.toffaha.mobileapp.activity.UserProfileActivity
import com.valvalio.toffaha.mobileapp.activity.WalletActivity
import com.valvalio.toffaha.mobileapp.api.RestClient
import com.valvalio.toffaha.mobileapp.app.ToffahaApplication
import com.valvalio.toffaha.mobileapp.custom.TextViewPlus
import com.valvalio.toffaha.mobileapp.googleanalytics.TrackerName
import com.valvalio.toffaha.mobileapp.model.notification.count.NotificationCountRequest
import com.valvalio.toffaha.mobileapp.model.notification.count.NotificationCountRequestModel
import com.valvalio.toffaha.mobileapp.model.notification.count.NotificationCountResponse
import com.valvalio.toffaha.mobileapp.util.AppConstants
import com.valvalio.toffaha.mobileapp.util.SharedPreferenceUtil

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SettingFragment : BaseFragment() {
    /**
     * The two request codes let onRequestPermissionsResult tell which dialog answered. They must
     * differ, and each request method passes its own.
     */
    private val STORAGE_PERMISSION_CODE = 24
    private val CAMERA_PERMISSION_CODE = 23
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflates without attaching (false), because the fragment manager adds the returned view
        // to the container itself.
        val view = inflater.inflate(R.layout.fragment_setting, container, false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Reports this screen to the analytics tracker each time the view is created. The !!
        // throws if the application instance has not been set yet.
        ToffahaApplication.mInstance!!.setTrackScreenView(requireActivity(), TrackerName.TrackerScreenView.settingFragment)

        // requireView() is usable here because onViewCreated only runs after onCreateView has
        // returned a non-null view.
        requireView().findViewById<View>(R.id.linWallet).setOnClickListener {


            // Wallet sends a logged-out user to LoginActivity, as My Orders and My Profile do
            // through callScreen.
            if (isLogined()) {
                callActivity(WalletActivity::class.java, Bundle())
            } else {
                callActivity(LoginActivity::class.java, Bundle())
            }
        }
        // Prepaid, notification, terms and about-us rows open their screens with an empty Bundle
        // and no login check.
        requireView().findViewById<View>(R.id.linPrepaid).setOnClickListener { callActivity(PrepaidCardActivity::class.java, Bundle()) }
        requireView().findViewById<View>(R.id.linNotification).setOnClickListener { callActivity(NotificationActivity::class.java, Bundle()) }
        requireView().findViewById<View>(R.id.linTellaFriend).setOnClickListener {

            val shareBody = "لتحميل تطبيق تفاحة يرجى الضغط على الرابط:" + "\n" + "To download Toffaha application please click below link:" + "\n\n" +
                    "http://www.samplestore.example"
            // A plain-text ACTION_SEND intent is wrapped in a chooser, so the user picks the
            // receiving app on each share instead of a saved default.
            val shareIntent = Intent(Intent.ACTION_SEND)
            shareIntent.type = "text/plain"
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Toffaha App")
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody)
            requireActivity().startActivity(Intent.createChooser(shareIntent, getString(R.string.share)))
        }
        requireView().findViewById<View>(R.id.linLanguage).setOnClickListener {
            val languageBundle = Bundle()
            // The "from" flag, set to true, is the only extra passed to LanguageSelectionActivity.
            // What it changes is decided by that activity.
            languageBundle.putBoolean("from", true)
            callActivity(LanguageSelectionActivity::class.java, languageBundle)
        }
        requireView().findViewById<View>(R.id.linTandC).setOnClickListener { callActivity(TermsAndConditionActivity::class.java, Bundle()) }
        requireView().findViewById<View>(R.id.linMyOrder).setOnClickListener {
            if (isLogined()) {
                callActivity(MyOrdersActivity::class.java, Bundle())
            } else {
                callScreen()
            }
        }
        requireView().findViewById<View>(R.id.linMyProfile).setOnClickListener {
            if (isLogined()) {
                callActivity(UserProfileActivity::class.java, Bundle())
            } else {
                callScreen()
            }
        }
        // Camera is checked before storage, so a user missing both is asked for camera first. The
        // storage request then follows from onRequestPermissionsResult once camera is granted.
        requireView().findViewById<View>(R.id.linFeedBack).setOnClickListener {
            if (isCameraAllowed()) {
                if (isReadStorageAllowed()) {
                    callFeedBackActivity()

                } else {
                    requestStoragePermission()
                }
            } else {
                requestCameraPermission()
            }

        }
        requireView().findViewById<View>(R.id.linAboutUs).setOnClickListener { callActivity(AboutUsActivity::class.java, Bundle()) }
        // These rows and the social icons hand a fixed web address to callBrowser, with the
        // hosting activity as the context.
        requireView().findViewById<View>(R.id.linSI).setOnClickListener { callBrowser(requireActivity(), "http://www.sampledev.example/") }
        requireView().findViewById<View>(R.id.imgYouTube).setOnClickListener { callBrowser(requireActivity(), "https://www.youtube.com/channel/SAMPLE_CHANNEL_ID") }
        requireView().findViewById<View>(R.id.imgFacebook).setOnClickListener { callBrowser(requireActivity(), "https://www.facebook.com/profile.php?id=000000000000000") }
        requireView().findViewById<View>(R.id.imgInstagram).setOnClickListener { callBrowser(requireActivity(), "https://www.instagram.com/samplestore/") }
        requireView().findViewById<View>(R.id.imgTwitter).setOnClickListener { callBrowser(requireActivity(), "https://twitter.com/SampleStore") }
    }

    /**
     * Opens the feedback screen. It is reached from the feedback row and from both branches of
     * onRequestPermissionsResult once both permissions are held.
     */
    fun callFeedBackActivity() {
        callActivity(FeedbackActivity::class.java, Bundle())

    }

    /**
     * Sends a logged-out user to LoginActivity, as the Wallet row does: the Dashboard, which would
     * take a PROFILETAB event, has unregistered from the EventBus while this screen covers it.
     */
    fun callScreen() {
        callActivity(LoginActivity::class.java, Bundle())
    }

    /**
     * Asks only for CAMERA under CAMERA_PERMISSION_CODE. The user's answer arrives later in
     * onRequestPermissionsResult, not as a return value.
     */
    private fun requestCameraPermission() {
        ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(), Manifest.permission.CAMERA)
        //And finally ask for the permission
        requestPermissions(arrayOf(Manifest.permission.CAMERA), CAMERA_PERMISSION_CODE)
    }

    /**
     * Asks only for WRITE_EXTERNAL_STORAGE under STORAGE_PERMISSION_CODE. Its answer is handled in
     * the first branch of onRequestPermissionsResult.
     */
    private fun requestStoragePermission() {
        ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
        //And finally ask for the permission
        requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), STORAGE_PERMISSION_CODE)
    }

    private fun isCameraAllowed(): Boolean {
        val result = ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.CAMERA)
        return result == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Checks WRITE_EXTERNAL_STORAGE, the same permission requestStoragePermission asks for, so a
     * grant from that request makes this return true.
     */
    private fun isReadStorageAllowed(): Boolean {

        val result = ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
        return result == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Each branch reads the current state with checkSelfPermission instead of reading
     * grantResults. For example, if camera is granted while storage is missing, storage is
     * requested next; when that is granted too, both checks pass and FeedbackActivity opens.
     * Denying either one shows a toast and ends the chain until the row is tapped again.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String?>, grantResults: IntArray) {
        //Checking the request code of our request
        if (requestCode == STORAGE_PERMISSION_CODE) {
            //If permission is granted
            if (ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                // With storage now granted, camera decides the outcome: if it is held, feedback
                // opens; if not, camera is requested.
                if (isCameraAllowed()) {
                    if (isCameraAllowed()) {
                        if (isReadStorageAllowed()) {
                            callFeedBackActivity()

                        } else {
                            requestStoragePermission()
                        }
                    } else {
                        requestCameraPermission()
                    }
                } else {
                    requestCameraPermission()
                }
            } else {
                //Displaying another toast if permission is not granted
                Toast.makeText(activity, "Oops you just denied the permission",  Toast.LENGTH_LONG).show()
            }
        }
        if (requestCode == CAMERA_PERMISSION_CODE) {
            //If permission is granted
            if (ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                // With camera now granted, storage decides the outcome: if it is held, feedback
                // opens; if not, storage is requested.
                if (isReadStorageAllowed()) {
                    if (isCameraAllowed()) {
                        if (isReadStorageAllowed()) {
                            callFeedBackActivity()

                        } else {
                            requestStoragePermission()
                        }
                    } else {
                        requestCameraPermission()
                    }
                } else {
                    requestStoragePermission()
                }
            } else {
                //Displaying another toast if permission is not granted
                Toast.makeText(activity, "Oops you just denied the permission",  Toast.LENGTH_LONG).show()
            }
        }
    }


    /**
     * Runs on the main thread for any String posted to an EventBus this fragment is registered
     * with. It does nothing with the value.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(liveFeed: String?) {
    }

    override fun onResume() {
        super.onResume()

        // The count is fetched again on every resume, including returns from the activities opened
        // here. A logged-out user sends no request, and the badge keeps its last state.
        dismissDialog()
        if (isLogined()) {
            getInboxCount()
        }
    }

    fun getInboxCount() {
        if (isNetworkAvailable()) {
            // The request carries the API token, the device type, the stored userId (an empty
            // string when none is saved) and the secure id.
            val param_value = NotificationCountRequestModel(AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN, AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE, SharedPreferenceUtil.getPreference(requireActivity(), SharedPreferenceUtil.userId, ""), getSecureId(requireActivity()))
            val request = NotificationCountRequest(AppConstants.get_cart_count, param_value)
            val restClient: RestClient = ToffahaApplication.getRestClient()!!
            val call: Call<NotificationCountResponse> = restClient.getRestServices().getMessageCount(request, "https://samplestore.example/admin/rest/server/")
            // Retrofit's enqueue runs the call off the main thread and delivers the callbacks on
            // Android's main thread, so the view can be updated inside them.
            call.enqueue(object : Callback<NotificationCountResponse> {
                override fun onResponse(call: Call<NotificationCountResponse>, response: Response<NotificationCountResponse>) {
                    // A response without a body, which includes any non-2xx reply, is dropped
                    // silently and the badge stays as it was.
                    val getCartCountResponse = response.body() ?: return
                    // The answer can arrive after the fragment's view or activity is gone.
                    // requireView() or requireActivity() then throws IllegalStateException, which
                    // the catch absorbs, so the late reply is ignored.
                    try {
                        // Hiding the badge first means an invalid response, or a count of zero or
                        // less, leaves it hidden. For example, data 3 shows "3", and data 0 keeps
                        // it hidden.
                        requireView().findViewById<TextViewPlus>(R.id.tvInboxQnt).visibility = View.GONE

                        if (isValidResponse(requireActivity(), getCartCountResponse, false)) {


                            // Only a positive count is shown; zero or a negative value keeps the
                            // badge hidden. It is not stored: the cart_count key holds the cart's
                            // count as text, which the cart icons parse.
                            if (getCartCountResponse.data > 0) {

                                if (getCartCountResponse.data != 0) {
                                    requireView().findViewById<TextViewPlus>(R.id.tvInboxQnt).setText(getCartCountResponse.data.toString())
                                    requireView().findViewById<TextViewPlus>(R.id.tvInboxQnt).visibility = View.VISIBLE
                                } else {
                                    requireView().findViewById<TextViewPlus>(R.id.tvInboxQnt).visibility = View.GONE
                                }

                            } else {
                                requireView().findViewById<TextViewPlus>(R.id.tvInboxQnt).visibility = View.GONE
                            }
                        }
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                }

                // Network failures are ignored, so the badge keeps whatever state it already had.
                override fun onFailure(call: Call<NotificationCountResponse>, t: Throwable) {}
            })
        }
    }
}
