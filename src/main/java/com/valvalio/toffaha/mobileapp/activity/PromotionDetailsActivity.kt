/*
 * Shows one promotion's title, image and description, lets the user add it to the cart, and keeps
 * the action-bar cart badge current. onCreate calls init, which takes the promotion object from
 * AppConstants and the id, title and image from the launching intent's extras, fills the views and
 * sets the click listeners. add2Cart and getCartCount each build a request, using the stored user
 * id when logged in and the secure device id otherwise, and send it asynchronously through the
 * shared REST client. Their Retrofit callbacks update the UI and the stored cart count, and
 * onResume asks for a fresh count each time the screen comes back.
 */
package com.valvalio.toffaha.mobileapp.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import com.android.volley.toolbox.ImageLoader
import com.android.volley.toolbox.NetworkImageView
import com.valvalio.toffaha.mobileapp.BaseActivity
import com.valvalio.toffaha.mobileapp.R
import com.valvalio.toffaha.mobileapp.app.ToffahaApplication
import com.valvalio.toffaha.mobileapp.custom.TextViewPlus
import com.valvalio.toffaha.mobileapp.googleanalytics.TrackerName
import com.valvalio.toffaha.mobileapp.model.addtocart.AddToCartRequest
import com.valvalio.toffaha.mobileapp.model.addtocart.AddToCartRequestModel
import com.valvalio.toffaha.mobileapp.model.addtocart.AddToCartResponse
import com.valvalio.toffaha.mobileapp.model.cart.CartCountRequest
import com.valvalio.toffaha.mobileapp.model.cart.CartCountRequestModel
import com.valvalio.toffaha.mobileapp.model.cart.CartCountResponse
import com.valvalio.toffaha.mobileapp.model.promotion.PromotionItem
import com.valvalio.toffaha.mobileapp.util.AppConstants
import com.valvalio.toffaha.mobileapp.util.SharedPreferenceUtil

import retrofit2.Call
import retrofit2.Callback

class PromotionDetailsActivity : BaseActivity() {
    /**
     * Shared Volley loader from the application, handed to the NetworkImageView in init so it can
     * fetch the promotion image.
     */
    private var imageLoader: ImageLoader? = null
    private var mTotalProductsInBag: String = ""
    /**
     * Read from AppConstants in init; its title or titleAr becomes the header text.
     */
    var promotionVo: PromotionItem? = null
    /**
     * Filled from the promotion_id extra; add2Cart sends it in every request and asserts it
     * non-null, so a launch without that extra throws on the first add-to-cart tap.
     */
    private var strPromotionId: String? = ""
    private var strPromotionImage: String? = ""
    private var strPromotionTitle: String? = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_promotion_detail)
        init()
    }

    private fun init() {
        imageLoader = ToffahaApplication.mImageLoader
        val toffahaApplication = ToffahaApplication.mInstance
        // The application instance is asserted non-null before the screen view is tracked.
        toffahaApplication!!.setTrackScreenView(this, TrackerName.TrackerScreenView.productActivity)

        findViewById<RelativeLayout>(R.id.rlCartLayout_ActionBarLayout).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // The stored count is a string that defaults to "0". The bag opens only when it
                // parses above zero, so with an empty cart the tap does nothing, and a non-numeric
                // stored value throws NumberFormatException.
                if (Integer.parseInt(
                                SharedPreferenceUtil.getPreference(BaseActivity.mActivity!!, SharedPreferenceUtil.cart_count, "0")) > 0) {
                    val intent = Intent(BaseActivity.mActivity!!, ShoppingBagActivity::class.java)
                    startActivity(intent)
                    BaseActivity.setActivityCalled()
                }
            }
        })

        findViewById<ImageView>(R.id.imgClose).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                BaseActivity.hideKeyBoard()
                BaseActivity.setActivityFinished()
            }
        })


        // The promotion comes from shared state, not from the intent, so it must be set before
        // this screen starts; if it is null, the title lookup below throws.
        promotionVo = AppConstants.getPromotionItem()

        val intent = intent
        // Extras are asserted present, and each getString below yields null when its key is
        // missing.
        val bundle = intent.extras!!
        strPromotionId = bundle.getString("promotion_id")
        strPromotionTitle = bundle.getString("promotion_title")
        strPromotionImage = bundle.getString("promotion_image")

        // The English title is used when English is the current language and the Arabic title
        // otherwise; a null in the chosen field throws.
        var title: String = if (AppConstants.isEnglishLang) {
            promotionVo!!.title!!
        } else {
            promotionVo!!.titleAr!!
        }
        // Show only the part of the title before the first dash
        if (title.contains("-")) {
            // For example, "Summer Sale-50%" becomes "Summer Sale", and a title that starts with a
            // dash becomes empty.
            title = title.substring(0, title.indexOf("-"))
        }
        findViewById<TextViewPlus>(R.id.tvScreenTitle).text = title

        findViewById<TextViewPlus>(R.id.tv_promotion_name).visibility = View.GONE

        if (AppConstants.isEnglishLang) {
            // Both language branches set the same image URL and description; the description comes
            // from the promotion_title extra, not from promotionVo.
            findViewById<NetworkImageView>(R.id.ivCategoryImage_ProductDetailsViewPagerAdapter).setImageUrl(strPromotionImage, imageLoader)

            findViewById<TextViewPlus>(R.id.tv_promotion_description).text = strPromotionTitle
        } else {
            findViewById<NetworkImageView>(R.id.ivCategoryImage_ProductDetailsViewPagerAdapter).setImageUrl(strPromotionImage, imageLoader)
            findViewById<TextViewPlus>(R.id.tv_promotion_description).text = strPromotionTitle
        }

        findViewById<LinearLayout>(R.id.llAddToCartPromotion).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Sends the request for the current strPromotionId; the promotion passed in is not
                // read inside add2Cart.
                add2Cart(promotionVo!!)
            }
        })
    }

    fun add2Cart(promotionVo: PromotionItem) {
        // When offline, nothing is sent and no message is shown.
        if (BaseActivity.isNetworkAvailable) {
            val addToCartRequestModel: AddToCartRequestModel
            if (BaseActivity.isLogined) {
                // Logged-in users are identified by their stored userId; the guest branch below
                // puts the secure device id in that same slot.
                addToCartRequestModel = AddToCartRequestModel("", SharedPreferenceUtil.getPreference(BaseActivity.mActivity!!, SharedPreferenceUtil.userId, ""), AppConstants.ws_REQUEST_PARAM_VALUE_APITOKEN, "", "", AppConstants.ws_REQUEST_PARAM_VALUE_DEVICETYPE, strPromotionId!!, BaseActivity.getSecureId(BaseActivity.mActivity!!), "")
            } else {
                addToCartRequestModel = AddToCartRequestModel("", BaseActivity.getSecureId(BaseActivity.mActivity!!), AppConstants.ws_REQUEST_PARAM_VALUE_APITOKEN, "", "", AppConstants.ws_REQUEST_PARAM_VALUE_DEVICETYPE, strPromotionId!!, BaseActivity.getSecureId(BaseActivity.mActivity!!), "")
            }

            val addToCartRequest = AddToCartRequest(AppConstants.add_to_cart_v9, addToCartRequestModel)
            // enqueue runs the call off the main thread, and Retrofit on Android delivers the
            // callbacks on the main thread, so they can touch views directly.
            ToffahaApplication.restClient!!.getRestServices().addToCart(addToCartRequest, "https://store.example/admin/rest/server/").enqueue(object : Callback<AddToCartResponse> {
                override fun onFailure(call: Call<AddToCartResponse>, t: Throwable) {
                    // A network failure is only logged, and the user sees no message.
                    t.printStackTrace()
                }

                override fun onResponse(call: Call<AddToCartResponse>, response: retrofit2.Response<AddToCartResponse>) {
                    // A missing body, as with an unsuccessful HTTP status, ends the callback
                    // silently.
                    val addToCartResponse = response.body() ?: return
                    try {
                        if (BaseActivity.isValidResponse(BaseActivity.mActivity!!, addToCartResponse, true)) {
                            val addToCartResponseModel = addToCartResponse.data
                            // A confirmation appears only when data is present and reports
                            // success; the badge is not refreshed here and waits for the next
                            // getCartCount.
                            if (addToCartResponseModel != null && addToCartResponseModel.success) {
                                var strMessage = addToCartResponse.message.toString()

                                if (!AppConstants.isEnglishLang) {
                                    // Non-English users get messageAr; toString turns a null
                                    // message into the text "null".
                                    strMessage = addToCartResponse.messageAr.toString()
                                }
                                // The snack bar is anchored to the description view.
                                BaseActivity.setSnackBar(findViewById<TextViewPlus>(R.id.tv_promotion_description), strMessage)
                            }
                        }
                    } catch (exception: Exception) {
                        exception.printStackTrace()
                    }

                }
            })
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the badge catches up after returning from the shopping bag.
        getCartCount()
    }

    fun getCartCount() {
        // The cart layout and icon are made visible before the network check, so they show even
        // when offline.
        findViewById<RelativeLayout>(R.id.rlCartLayout_ActionBarLayout).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.ivCart_ActionBarLayout).visibility = View.VISIBLE
        if (BaseActivity.isNetworkAvailable) {
            val request: CartCountRequestModel
            if (BaseActivity.isLogined) {
                request = CartCountRequestModel(SharedPreferenceUtil.getPreference(BaseActivity.mActivity!!, SharedPreferenceUtil.userId, ""), AppConstants.ws_REQUEST_PARAM_VALUE_APITOKEN, AppConstants.ws_REQUEST_PARAM_VALUE_DEVICETYPE, BaseActivity.getSecureId(BaseActivity.mActivity!!))
            } else {
                request = CartCountRequestModel(BaseActivity.getSecureId(BaseActivity.mActivity!!), AppConstants.ws_REQUEST_PARAM_VALUE_APITOKEN, AppConstants.ws_REQUEST_PARAM_VALUE_DEVICETYPE, BaseActivity.getSecureId(BaseActivity.mActivity!!))
            }

            val cartCountRequest = CartCountRequest(AppConstants.get_cart_count, request)
            ToffahaApplication.restClient!!.getRestServices().getCartCount(cartCountRequest, "https://store.example/admin/rest/server/").enqueue(
                    object : Callback<CartCountResponse> {
                        override fun onResponse(call: Call<CartCountResponse>, response: retrofit2.Response<CartCountResponse>) {
                            val cartCountResponse = response.body() ?: return
                            try {
                                if (BaseActivity.isValidResponse(BaseActivity.mActivity!!, cartCountResponse, false)) {
                                    val cartCountResponseModel = cartCountResponse.data
                                    // A count such as "3" is saved to preferences and shown on the
                                    // badge. A null, empty or "0" count only hides the badge and
                                    // leaves the stored count unchanged, so the cart click still
                                    // reads the older value.
                                    if (cartCountResponseModel != null && cartCountResponseModel.cartCount != null && cartCountResponseModel.cartCount.length > 0 && !cartCountResponseModel.cartCount.equals("0")) {
                                        SharedPreferenceUtil.setPreference(BaseActivity.mActivity!!, SharedPreferenceUtil.cart_count, cartCountResponseModel.cartCount)

                                        findViewById<TextViewPlus>(R.id.tvCartQnt_ActionBarLayout).text = cartCountResponseModel.cartCount
                                        findViewById<TextViewPlus>(R.id.tvCartQnt_ActionBarLayout).visibility = View.VISIBLE
                                    } else {
                                        findViewById<TextViewPlus>(R.id.tvCartQnt_ActionBarLayout).visibility = View.INVISIBLE
                                    }
                                }
                            } catch (exception: Exception) {
                                exception.printStackTrace()
                            }

                        }

                        // Failures are ignored, and the badge keeps whatever state it had.
                        override fun onFailure(call: Call<CartCountResponse>, t: Throwable) {
                        }
                    })
        }
    }
}
