/*
 * Hosts HomeFragment below a search header whose title comes from the "title" intent extra. The
 * "key" and "subkey" extras are passed to the fragment as arguments. Tapping the search row or its
 * field opens SearchActivity. Between onStart and onStop the activity is registered on the default
 * EventBus, and any String event containing "http" is loaded as the search logo through the app's
 * image loader.
 */
package com.valvalio.toffaha.mobileapp.activity

import android.os.Bundle
import android.text.InputType
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import com.android.volley.toolbox.NetworkImageView
import com.valvalio.toffaha.mobileapp.BaseActivity
import com.valvalio.toffaha.mobileapp.R
import com.valvalio.toffaha.mobileapp.app.ToffahaApplication
import com.valvalio.toffaha.mobileapp.custom.EditTextPlus
import com.valvalio.toffaha.mobileapp.custom.TextViewPlus
import com.valvalio.toffaha.mobileapp.fragment.HomeFragment
import com.valvalio.toffaha.mobileapp.googleanalytics.TrackerName
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class HomePageActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home_view)
        init()
    }

    /**
     * Receives every String posted to the default bus while this activity is started, on the main
     * thread because it touches views; null values and text without "http" are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(liveFeed: String?) {
        if (liveFeed != null && liveFeed.contains("http")) {
            // Placeholder and error images are set before each load, so app_icon shows both while
            // loading and on failure.
            findViewById<NetworkImageView>(R.id.searchLogo).setDefaultImageResId(R.drawable.app_icon)
            findViewById<NetworkImageView>(R.id.searchLogo).setErrorImageResId(R.drawable.app_icon)
            findViewById<NetworkImageView>(R.id.searchLogo).setImageUrl(liveFeed, ToffahaApplication.mImageLoader)
        }
    }

    override fun onStart() {
        super.onStart()
        // Paired with unregister in onStop; EventBus throws if a subscriber registers twice, so
        // the two calls must stay balanced.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    private fun init() {
        ToffahaApplication.mInstance!!.setTrackScreenView(
            this,
            TrackerName.TrackerScreenView.categoriesFragment
        )
        findViewById<TextViewPlus>(R.id.tvScreenTitle).setText(intent.getStringExtra("title"))
        findViewById<ImageView>(R.id.imgClose).setOnClickListener {
            hideKeyBoard()
            setActivityFinished()
        }
        val searchLogo = findViewById<NetworkImageView>(R.id.searchLogo)
        searchLogo.visibility = View.VISIBLE
        // TYPE_NULL keeps the soft keyboard from opening, so the field acts only as a tap target
        // that leads to SearchActivity.
        findViewById<EditTextPlus>(R.id.edtSearch).inputType = InputType.TYPE_NULL

        try {
            intent.getStringExtra("url")
        } catch (e: Exception) {
            e.printStackTrace()
        }

        searchLogo.setDefaultImageResId(R.drawable.app_icon)
        searchLogo.setErrorImageResId(R.drawable.app_icon)
        // The search row and the field both start SearchActivity with an empty bundle.
        findViewById<RelativeLayout>(R.id.linSeachView).setOnClickListener { callActivity(SearchActivity::class.java, Bundle()) }
        findViewById<EditTextPlus>(R.id.edtSearch).setOnClickListener {
            val bundle = Bundle()
            callActivity(SearchActivity::class.java, bundle)
        }
        var homeFragment: Fragment = HomeFragment()
        val bundle = Bundle()
        // getStringExtra returns null for a missing extra, and that null is stored under "key" for
        // HomeFragment to read.
        bundle.putString("key", intent.getStringExtra("key"))

        try {
            bundle.putString("subkey", intent.getStringExtra("subkey"))
        } catch (e: Exception) {
            e.printStackTrace()
        }

        homeFragment.arguments = bundle
        // The fragment is tagged with its class simple name, "HomeFragment", so it can be found by
        // that tag later.
        supportFragmentManager.beginTransaction()
                .replace(R.id.frameLayout, homeFragment, homeFragment.javaClass.simpleName)
                .commit()
    }
}
