/*
 * Builder writes the start point and a time-zone flag into the Intent. onCreate reads them back
 * and builds the whole screen in code: a map when Play services allow it, a centred pin and a
 * confirm bar stacked in a FrameLayout. A camera-idle listener keeps latitude and longitude in
 * step with the map centre. Confirm reverse-geocodes that point and returns it. The MapView only
 * works if every activity lifecycle callback is forwarded to it and its state is saved under
 * MAP_VIEW_STATE.
 */
package com.valvalio.toffaha.mobileapp.googlemap

import android.content.Context
import android.content.Intent
import android.location.Address
import android.location.Geocoder
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.valvalio.toffaha.mobileapp.BaseActivity
import com.valvalio.toffaha.mobileapp.R
import com.valvalio.toffaha.mobileapp.activity.ADDRESS
import com.valvalio.toffaha.mobileapp.activity.BLOCK
import com.valvalio.toffaha.mobileapp.activity.CITY
import com.valvalio.toffaha.mobileapp.activity.GOVT
import com.valvalio.toffaha.mobileapp.activity.LATITUDE
import com.valvalio.toffaha.mobileapp.activity.LOCATION_ADDRESS
import com.valvalio.toffaha.mobileapp.activity.LONGITUDE
import com.valvalio.toffaha.mobileapp.activity.STREET
import com.valvalio.toffaha.mobileapp.activity.TIME_ZONE_DISPLAY_NAME
import com.valvalio.toffaha.mobileapp.activity.TRANSITION_BUNDLE
import com.valvalio.toffaha.mobileapp.activity.ZIPCODE
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.LatLng
import java.util.Locale
import java.util.TimeZone

/**
 * Lets the user pick a point for an address: a map with a fixed pin in its centre and a confirm
 * button. It answers RESULT_OK with the centre's latitude and longitude and the address found
 * there, under the option names of activity/EditOrAddAddressActivity.kt, plus the caller's own
 * extras back under TRANSITION_BUNDLE. Start it with an Intent from LocationPickerActivity.Builder.
 * Without Play services there is no map and the answer is the start point.
 */
class LocationPickerActivity : BaseActivity() {

    /**
     * This is null when Play services are missing. Every lifecycle forward uses ?., so the picker
     * without a map skips them.
     */
    private var mapView: MapView? = null
    /**
     * latitude and longitude hold the point to answer with: first the start point from the Intent,
     * then the last camera target once the map settles.
     */
    private var latitude = 0.0
    private var longitude = 0.0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra gives 0.0, so a caller that never called withLocation starts at 0, 0.
        latitude = intent.getDoubleExtra(LATITUDE, 0.0)
        longitude = intent.getDoubleExtra(LONGITUDE, 0.0)

        // Children stack in the order they are added: the map underneath, the pin over it and the
        // confirm bar on top along the bottom edge.
        val root = FrameLayout(this)
        if (isMapAvailable()) {
            val map = MapView(this)
            root.addView(map, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            // MapView needs its own onCreate before any other call. It gets the bundle
            // onSaveInstanceState stored, or null on a first start.
            map.onCreate(savedInstanceState?.getBundle(MAP_VIEW_STATE))
            // The map arrives asynchronously. Until it does, or if the user never moves it, the
            // start values remain the answer.
            map.getMapAsync { googleMap ->
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(latitude, longitude), DEFAULT_ZOOM))
                // The pin stays in the centre while the map moves under it, so the chosen point is
                // wherever the camera comes to rest.
                googleMap.setOnCameraIdleListener {
                    latitude = googleMap.cameraPosition.target.latitude
                    longitude = googleMap.cameraPosition.target.longitude
                }
            }
            mapView = map
        }

        val pin = ImageView(this)
        pin.setImageResource(R.drawable.marker_new)
        // The pin's tip, at the bottom of the image, marks the centre.
        root.addView(pin, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        // post runs after layout, when the height is known. Lifting the pin by half its height
        // puts the image's bottom edge on the centre; for example, a 96 px pin moves up 48 px.
        pin.post { pin.translationY = -pin.height / 2f }

        val confirm = TextView(this)
        confirm.text = getString(R.string.confirm)
        confirm.gravity = Gravity.CENTER
        confirm.setTextColor(ContextCompat.getColor(this, R.color.white))
        confirm.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary))
        val padding = convertDpToPixel(16f)
        confirm.setPadding(padding, padding, padding, padding)
        root.addView(confirm, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))
        // Confirm is the only way to answer. Leaving with back sends no data, and the activity's
        // result stays RESULT_CANCELED.
        confirm.setOnClickListener { answerChosenPoint() }

        setContentView(root)
    }

    /**
     * The map needs Play services; where they are missing, or the manifest lacks their version
     * tag (the check then throws), the picker works without a map.
     */
    private fun isMapAvailable(): Boolean {
        // Only SUCCESS counts. States such as SERVICE_VERSION_UPDATE_REQUIRED leave the picker
        // without a map.
        return try {
            GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS
        } catch (e: IllegalStateException) {
            false
        }
    }

    /**
     * The lookup runs synchronously inside the click, so the result is set only after the geocoder
     * returns.
     */
    private fun answerChosenPoint() {
        val data = Intent()
        data.putExtra(LATITUDE, latitude)
        data.putExtra(LONGITUDE, longitude)
        // The saved point is used, not the camera's live target, so a tap while the map is still
        // moving answers with the last settled position.
        val address = findAddress(latitude, longitude)
        // Without an address, the answer carries only the coordinates, the optional zone name and
        // the caller's extras. The address keys are absent.
        if (address != null) {
            data.putExtra(ADDRESS, address)
            // getAddressLine(0) is the first formatted line. Fields such as thoroughfare or
            // postalCode may be null and are passed on as null.
            data.putExtra(LOCATION_ADDRESS, address.getAddressLine(0))
            data.putExtra(STREET, address.thoroughfare)
            data.putExtra(BLOCK, address.subLocality)
            // The caller matches these against its governorate and area names.
            data.putExtra(CITY, address.locality)
            data.putExtra(GOVT, address.adminArea)
            data.putExtra(ZIPCODE, address.postalCode)
        }
        if (intent.getBooleanExtra(OPTION_TIME_ZONE, false)) {
            // The device's zone stands for the point's: both are local in this app.
            data.putExtra(TIME_ZONE_DISPLAY_NAME, TimeZone.getDefault().displayName)
        }
        // intent.extras also holds the LATITUDE, LONGITUDE and OPTION_TIME_ZONE entries Builder
        // wrote, so the returned bundle includes the start point next to the caller's extras.
        data.putExtra(TRANSITION_BUNDLE, intent.extras ?: Bundle())
        setResult(RESULT_OK, data)
        finish()
    }

    /**
     * The address the platform geocoder gives for the point, or null when it has none or cannot
     * be reached.
     */
    @Suppress("DEPRECATION")
    private fun findAddress(latitude: Double, longitude: Double): Address? {
        // When the device has no geocoder backend, no lookup is tried and the answer carries only
        // coordinates.
        if (!Geocoder.isPresent()) {
            return null
        }
        return try {
            // Names are requested in English whatever the app language. Only one result is asked
            // for, and a null or empty list gives null.
            Geocoder(this, Locale.ENGLISH).getFromLocation(latitude, longitude, 1)?.firstOrNull()
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * MapView does not follow the activity's lifecycle on its own. Start and resume are forwarded
     * after super; pause, stop and destroy are forwarded before it.
     */
    override fun onStart() {
        super.onStart()
        mapView?.onStart()
    }

    override fun onResume() {
        super.onResume()
        mapView?.onResume()
    }

    override fun onPause() {
        mapView?.onPause()
        super.onPause()
    }

    override fun onStop() {
        mapView?.onStop()
        super.onStop()
    }

    override fun onDestroy() {
        mapView?.onDestroy()
        super.onDestroy()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        mapView?.onLowMemory()
    }

    /**
     * The map's state goes into its own bundle under MAP_VIEW_STATE, which onCreate hands back to
     * MapView.onCreate after recreation.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        if (mapView != null) {
            val mapState = Bundle()
            mapView!!.onSaveInstanceState(mapState)
            outState.putBundle(MAP_VIEW_STATE, mapState)
        }
    }

    /**
     * Options for the picker's Intent. Place search is not part of this picker, so the Places
     * and search-zone options are accepted and change nothing.
     */
    class Builder {
        /**
         * These defaults of 0.0 are sent when withLocation is never called.
         */
        private var latitude = 0.0
        private var longitude = 0.0
        private var googleTimeZoneEnabled = false

        fun withGooglePlacesEnabled(): Builder {
            return this
        }

        fun withDefaultLocaleSearchZone(): Builder {
            return this
        }

        /**
         * The answer then also carries TIME_ZONE_DISPLAY_NAME.
         */
        fun withGoogleTimeZoneEnabled(): Builder {
            googleTimeZoneEnabled = true
            return this
        }

        /**
         * The point the map starts at, and the answer if the user does not move the map.
         */
        fun withLocation(latitude: Double, longitude: Double): Builder {
            this.latitude = latitude
            this.longitude = longitude
            return this
        }

        /**
         * The Intent carries the start point and the time-zone flag, which onCreate and
         * answerChosenPoint read back under the same keys.
         */
        fun build(context: Context): Intent {
            val intent = Intent(context, LocationPickerActivity::class.java)
            intent.putExtra(LATITUDE, latitude)
            intent.putExtra(LONGITUDE, longitude)
            intent.putExtra(OPTION_TIME_ZONE, googleTimeZoneEnabled)
            return intent
        }
    }

    companion object {
        /**
         * This key is private: only Builder writes it and only answerChosenPoint reads it, so a
         * time-zone name requires starting through Builder.
         */
        private const val OPTION_TIME_ZONE = "enable_google_time_zone"
        private const val MAP_VIEW_STATE = "map_view_state"
        /**
         * A street-level view, as the address screens use.
         */
        private const val DEFAULT_ZOOM = 18f
    }
}
