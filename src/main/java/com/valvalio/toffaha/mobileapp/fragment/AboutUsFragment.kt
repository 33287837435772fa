/*
 * Shows an about page that loads a Google map and fetches its content over the network at the same
 * time, each finishing in either order. The map callback and the network callback share googleMap,
 * latitude and longitude. The marker is placed by whichever of the two runs second: onMapReady
 * checks for non-zero coordinates, and the response handler checks for a non-null map. The
 * response fills the English or Arabic text fields, depending on the app language, and wires taps
 * on phone, WhatsApp and email to outside apps.
 */
package com.valvalio.toffaha.mobileapp.fragment

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import com.valvalio.toffaha.mobileapp.BaseActivity
import com.valvalio.toffaha.mobileapp.R
import com.valvalio.toffaha.mobileapp.app.ToffahaApplication
import com.valvalio.toffaha.mobileapp.custom.TextViewPlus
import com.valvalio.toffaha.mobileapp.googleanalytics.TrackerName
import com.valvalio.toffaha.mobileapp.model.aboutus.AboutUsNewRequest
import com.valvalio.toffaha.mobileapp.model.aboutus.AboutUsNewRequestModel
import com.valvalio.toffaha.mobileapp.model.aboutus.AboutUsNewResponse
import com.valvalio.toffaha.mobileapp.model.aboutus.AboutUsNewResponseData
import com.valvalio.toffaha.mobileapp.util.AppConstants
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions

import androidx.core.widget.NestedScrollView

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AboutUsFragment : BaseFragment(), OnMapReadyCallback {
    /**
     * Kept from onViewCreated; only used to request the map asynchronously.
     */
    var mapFragment: SupportMapFragment? = null
    /**
     * Stays null until onMapReady runs; the response handler checks it to decide whether it can
     * place the marker itself.
     */
    var googleMap: GoogleMap? = null
    /**
     * Stays 0.0 until a response is parsed, and onMapReady reads 0.0 as "no coordinates yet".
     */
    internal var latitude = 0.0
    internal var longitude = 0.0


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_aboutus, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // mInstance is force-unwrapped, so this throws if the application instance has not been
        // set.
        ToffahaApplication.mInstance!!.setTrackScreenView(
            requireActivity(), TrackerName.TrackerScreenView.aboutUsFragment
        )
        // The map is a child fragment declared in this layout, so it is looked up through
        // childFragmentManager; the cast throws if R.id.map is missing or of another type.
        val fragment = childFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
        mapFragment = fragment
        // onMapReady may run before or after the network response arrives.
        mapFragment!!.getMapAsync(this)
        getAboutUsContent()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(liveFeed: String) {
    }


    /**
     * Both arguments are force-unwrapped, and googleMap must already be set. The camera zooms to
     * level 12 on the point.
     */
    fun setMarker(lat: Double?, lng: Double?) {
        val icon = BitmapDescriptorFactory.fromResource(R.drawable.marker_new)
        googleMap!!.addMarker(MarkerOptions().position(LatLng(lat!!, lng!!)).icon(icon))
        googleMap!!.animateCamera(CameraUpdateFactory.newLatLngZoom(LatLng(lat, lng), 12f))
    }

    override fun onMapReady(googleMap: GoogleMap) {
        this.googleMap = googleMap
        // If the response came first, the coordinates are already set. Otherwise the response
        // handler calls setMarker later. A coordinate of exactly 0.0 on either axis skips the
        // marker here.
        if (latitude != 0.0 && longitude != 0.0) {
            setMarker(latitude, longitude)
        }
    }

    fun getAboutUsContent() {
        // With no network, nothing is shown and no request is made.
        if (BaseActivity.isNetworkAvailable()) {

            // Posts the show event; both onResponse and onFailure post the hide event.
            showDialog()

            val model =
                AboutUsNewRequestModel(
                    AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN,
                    AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE,
                    BaseActivity.getSecureId(requireActivity())
                )

            val request = AboutUsNewRequest(
                model, AppConstants.get_about_us_page
            )
            val mCall: Call<AboutUsNewResponse> =
                ToffahaApplication.restClient!!.restServices.getAboutUsNew(
                    request, "https://portal.example/admin/rest/server/"
                )

            // Retrofit on Android delivers these callbacks on the main thread, so views can be
            // touched directly.
            mCall.enqueue(object : Callback<AboutUsNewResponse?> {
                override fun onResponse(call: Call<AboutUsNewResponse?>, response: Response<AboutUsNewResponse?>) {
                    dismissDialog()
                    // A null body, such as on a non-2xx reply, ends here with only the dialog
                    // dismissed.
                    val model = response.body() ?: return
                    try {
                        if (BaseActivity.isValidResponse(requireActivity(),model, true)) {

                            val aboutUSData: AboutUsNewResponseData = model.data!!
                            // A non-numeric string throws NumberFormatException, which the outer
                            // catch takes, so the coordinates stay unchanged.
                            latitude = aboutUSData.latitude.toDouble()
                            longitude = aboutUSData.longitude.toDouble()
                            if (AppConstants.isEnglishLang()) {
                                requireView().findViewById<TextViewPlus>(R.id.tvAboutUs).setText(aboutUSData.contentEn)
                                requireView().findViewById<TextViewPlus>(R.id.tvEmail).setText(
                                    aboutUSData.emailEn
                                )
                                requireView().findViewById<TextViewPlus>(R.id.tvAdress).setText(aboutUSData.addressEn)
                            } else {
                                requireView().findViewById<TextViewPlus>(R.id.tvAboutUs).setText(aboutUSData.contentAr)
                                requireView().findViewById<TextViewPlus>(R.id.tvEmail).setText(
                                    aboutUSData.emailAr
                                )
                                requireView().findViewById<TextViewPlus>(R.id.tvAdress).setText(aboutUSData.addressAr)
                            }
                            requireView().findViewById<TextViewPlus>(R.id.tvPhone).setOnClickListener {
                                try {
                                    // Line breaks become spaces and the first token is dialled.
                                    // For example, "111\r\n222" becomes "111 222", which splits to
                                    // ["111","222"] and dials "111". \r\n is tried first, so a
                                    // CRLF gives one space.
                                    var phone = aboutUSData.phoneEn.replace("\\r\\n|\\r|\\n".toRegex(), " ")
                                        .split(" ")
                                    if (!AppConstants.isEnglishLang()) phone =
                                        aboutUSData.phoneAr.replace("\\r\\n|\\r|\\n".toRegex(), " ").split(" ");
                                    BaseActivity.callFromDailer(requireActivity(),phone[0]);
                                } catch (e: Exception) {
                                    e.printStackTrace();
                                }
                            }
                            requireView().findViewById<TextViewPlus>(R.id.tvWhatsApp).setOnClickListener {
                                try {
                                    var whatsapp = aboutUSData.whatsappEn
                                    if (!AppConstants.isEnglishLang()) whatsapp = aboutUSData.whatsappAr;
                                    // A null WhatsApp value throws here and is only printed.
                                    BaseActivity.callBrowser(requireActivity(),whatsapp!!);
                                } catch (e: java.lang.Exception) {
                                    e.printStackTrace()
                                }
                            }

                            // Add a marker
                            if (googleMap != null) {

                                // Stops the scroll view from taking touch events while the map is
                                // dragged; the idle listener hands them back. These listeners are
                                // only set on this path, not when onMapReady runs after the
                                // response.
                                googleMap?.setOnCameraMoveStartedListener {
                                    requireView().findViewById<NestedScrollView>(R.id.nestedScrollView)
                                        .requestDisallowInterceptTouchEvent(true)
                                };
                                googleMap?.setOnCameraIdleListener {
                                    requireView().findViewById<NestedScrollView>(R.id.nestedScrollView)
                                        .requestDisallowInterceptTouchEvent(false)
                                };
                                setMarker(latitude, longitude);
                            }

                            requireView().findViewById<TextViewPlus>(R.id.tvEmail).setOnClickListener {
                                // Reads the address shown at tap time, which is the language
                                // variant set above.
                                val tvEmail = requireView().findViewById<TextViewPlus>(R.id.tvEmail)
                                val emailIntent = Intent(
                                    Intent.ACTION_SENDTO,
                                    Uri.fromParts("mailto", tvEmail!!.text.toString(), null)
                                )
                                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "")
                                emailIntent.putExtra(Intent.EXTRA_TEXT, "")
                                try {
                                    // Without a chooser target, ActivityNotFoundException is
                                    // caught and a toast is shown.
                                    startActivity(Intent.createChooser(emailIntent, "Send mail..."))
                                } catch (ex: ActivityNotFoundException) {
                                    Toast.makeText(
                                        requireActivity(), "There are no email clients installed.",
                                        Toast.LENGTH_SHORT
                                    ).show()
                                }
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                override fun onFailure(call: Call<AboutUsNewResponse?>, t: Throwable) {
                    // A failed request only hides the dialog; the page shows no error.
                    dismissDialog()
                }
            })
        }
    }
}
