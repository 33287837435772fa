/*
 * Shows a full-page advertisement fetched from the server before moving on to DashboardActivity.
 * The getAdvertisement callback stores the response and posts runnable2, which hands it to
 * callAdvertisement or, with nothing to show, sets callNext and posts runnable at once. setImage
 * loads the picture with Glide and, whether the load succeeds or fails, schedules runnable five
 * seconds later. Taps on the image or the skip control cancel that pending step and navigate
 * themselves. callNext is the shared gate: runnable opens the dashboard only while it is true, and
 * clears it.
 */
package com.valvalio.toffaha.mobileapp.activity

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.view.View
import com.valvalio.toffaha.mobileapp.BaseActivity
import com.valvalio.toffaha.mobileapp.R
import com.valvalio.toffaha.mobileapp.app.ToffahaApplication
import com.valvalio.toffaha.mobileapp.googleanalytics.TrackerName
import com.valvalio.toffaha.mobileapp.model.advertisement.FullPageAdvertisementRequest
import com.valvalio.toffaha.mobileapp.model.advertisement.FullPageAdvertisementRequestModel
import com.valvalio.toffaha.mobileapp.model.advertisement.FullPageAdvertisementResponse
import com.valvalio.toffaha.mobileapp.util.AppConstants
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import kotlinx.android.synthetic.main.activity_advertisement.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AdvertisementActivity: BaseActivity() {

    var handler: Handler? = null
    var runnable: Runnable? = null
    /**
     * Set only once there is a reason to leave (image loaded or failed, or no advertisement);
     * runnable ignores posts while it is false.
     */
    var callNext: Boolean = false

    var handler2: Handler? = null
    var runnable2: Runnable? = null

    /**
     * Stays null until a valid response arrives, and runnable2 branches on it.
     */
    var fullPageAdvertisementResponse: FullPageAdvertisementResponse? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_advertisement)

        init()
        fullPageAdvertisementResponse = null
        lazyLoader.visibility = View.VISIBLE
        // The request is asynchronous and Retrofit delivers its callback on the main thread later,
        // so the handlers created below exist before onResponse uses them.
        getAdvertisement()
        handler = Handler()
        runnable = Runnable {
            if(callNext) {
                callNext = false
                // Clearing callNext and removing other queued copies of this runnable keeps the
                // dashboard from being opened twice when the runnable was posted more than once.
                handler!!.removeCallbacks(runnable!!)
                val intent = Intent(applicationContext, DashboardActivity::class.java)
                startActivity(intent)
                setActivityCalled()
                // finishAffinity closes this activity and the ones below it in the task that share
                // its affinity, not just this one.
                finishAffinity()
            }
        }

        handler2 = Handler()
        // Shows the loaded advertisement, or goes straight on to the dashboard when there is none
        runnable2 = Runnable {
            if(fullPageAdvertisementResponse != null) {
                callAdvertisement(fullPageAdvertisementResponse!!)
            } else {
                callNext = true
                handler!!.postDelayed(runnable!!, 0)
            }
        }
    }

    private fun init() {
        ToffahaApplication.mInstance!!.setTrackScreenView(this, TrackerName.TrackerScreenView.thankYouActivity)
    }

    /**
     * Cancels the queued auto-advance first, so the dashboard is not started again after skipping.
     */
    fun onClickSkip(view: View) {
        handler!!.removeCallbacks(runnable!!)
        startActivity(Intent(applicationContext, DashboardActivity::class.java))
        setActivityCalled()
        finishAffinity()
    }

    fun setImage(url: String) {
        try {
            val options = RequestOptions()
            options.placeholder(R.drawable.app_icon)
            options.error(R.drawable.app_icon)
            lazyLoader.visibility = View.VISIBLE
            Glide.with(this)
                .applyDefaultRequestOptions(options)
                .asBitmap()
                .load(url)
                .into(object: CustomTarget<Bitmap>() {
                    override fun onResourceReady(
                        resource: Bitmap,
                        transition: Transition<in Bitmap>?
                    ) {
                        lazyLoader.visibility = View.GONE
                        ivAdvertiseImage.setImageBitmap(resource)
                        callNext = true
                        // Example: the bitmap arrives and is shown, and the dashboard opens about
                        // 5000 ms later unless the image or skip is tapped first.
                        handler!!.postDelayed(runnable!!, 5000)
                    }

                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        lazyLoader.visibility = View.GONE
                        callNext = true
                        // A failed load still advances after the same 5000 ms delay.
                        handler!!.postDelayed(runnable!!, 5000)
                    }

                    override fun onLoadCleared(placeholder: Drawable?) {

                    }
                })
        } catch(e: Exception) {
            e.printStackTrace()
        }
    }

    fun removeCallBack() {
        handler!!.removeCallbacks(runnable!!)
        handler2!!.removeCallbacks(runnable2!!)
    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            Glide.with(applicationContext).onDestroy()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }



    fun getAdvertisement() {
        // Without a network nothing is requested and nothing is posted, so the screen stays until
        // onClickSkip.
        if (isNetworkAvailable()) {
            lazyLoader.visibility = View.VISIBLE
            val requestModel = FullPageAdvertisementRequestModel(
                AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN, AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE,
                getSecureId(mActivity!!)
            )

            val request = FullPageAdvertisementRequest(AppConstants.get_full_page_advertisement_v2, requestModel)

            val restClient = ToffahaApplication.restClient!!
            restClient.restServices.getFullPageAdvertisement(request, "https://store.example/admin/rest/server/").enqueue(object: Callback<FullPageAdvertisementResponse> {
                override fun onFailure(call: Call<FullPageAdvertisementResponse>, t: Throwable) {
                    // A failed call only hides the loader; like a null body below, it posts
                    // neither runnable.
                    lazyLoader.visibility = View.GONE
                }

                override fun onResponse(
                    call: Call<FullPageAdvertisementResponse>,
                    response: Response<FullPageAdvertisementResponse>
                ) {
                    lazyLoader.visibility = View.GONE
                    val objectResponse = response.body()?:return
                    try {
                        if(isValidResponse(mActivity!!, objectResponse,false)) {
                            objectResponse.data
                            fullPageAdvertisementResponse = objectResponse
                            handler2!!.postDelayed(runnable2!!, 0)
                        } else {
                            // An invalid response leaves fullPageAdvertisementResponse null, so
                            // runnable2 takes its else branch and the dashboard opens without
                            // delay.
                            removeCallBack()
                            handler2!!.postDelayed(runnable2!!, 0)
                        }
                    } catch(e: Exception){
                        e.printStackTrace()
                    }
                }
            })
        }
    }

    fun callAdvertisement(
        objectResponse: FullPageAdvertisementResponse
    ) {
        val productResponse = objectResponse.data

        setImage(productResponse.fullPageImgEn)
        ivAdvertiseImage!!.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                // A tap cancels the pending auto-advance, and the adType branches below then
                // decide where to go.
                handler!!.removeCallbacks(runnable!!)
                if (productResponse.adType == 3) {
                    val intent = Intent(this@AdvertisementActivity, DashboardActivity::class.java)
                    intent.putExtra("to", "p")
                    startActivity(intent)
                    setActivityFinished()
                } else if (productResponse.adType == 2){
                    val url = productResponse.externalLink.toString()
                    // When the link is empty nothing starts, and because the auto-advance was just
                    // cancelled the screen stays until it is skipped.
                    if (url != null && url.length > 0) {
                        val intent = Intent(this@AdvertisementActivity, DashboardActivity::class.java)
                        intent.putExtra("url", url)
                        startActivity(intent)
                        setActivityFinished()
                    }
                } else if (productResponse.adType == 1){
                    val intent = Intent(this@AdvertisementActivity, DashboardActivity::class.java)
                    val bundle = Bundle()
                    productResponse.productId.toString()

                    // The product is handed over through the shared AppConstants.productDataItem,
                    // not through the intent; pData must be non-null and non-empty or this throws.
                    AppConstants.productDataItem = objectResponse.pData!![0]

                    intent.putExtras(bundle)
                    startActivity(intent)
                    setActivityFinished()
                } else {
                    // Other types fall back to runnable, which navigates only if callNext is
                    // already true, that is, once the image has loaded or failed; a tap before
                    // then does nothing, and the later 5000 ms post from setImage still advances.
                    handler!!.postDelayed(runnable!!, 0)
                }
            }
        })
    }
}
