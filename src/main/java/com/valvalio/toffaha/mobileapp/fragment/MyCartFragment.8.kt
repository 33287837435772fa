package com.valvalio.toffaha.mobileapp.fragment

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.valvalio.toffaha.mobileapp.BaseActivity
import com.valvalio.toffaha.mobileapp.BaseActivity.Companion.getDecimalFormat
import com.valvalio.toffaha.mobileapp.BaseActivity.Companion.getSecureId
import com.valvalio.toffaha.mobileapp.BaseActivity.Companion.isLogined
import com.valvalio.toffaha.mobileapp.BaseActivity.Companion.isNetworkAvailable
import com.valvalio.toffaha.mobileapp.BaseActivity.Companion.isValidResponse
import com.valvalio.toffaha.mobileapp.BaseActivity.Companion.logoutRequest
import com.valvalio.toffaha.mobileapp.BaseActivity.Companion.setActivityfinishAffinity
import com.valvalio.toffaha.mobileapp.BaseActivity.Companion.setSnackBar
import com.valvalio.toffaha.mobileapp.R
import com.valvalio.toffaha.mobileapp.activity.DashboardActivity
import com.valvalio.toffaha.mobileapp.app.ToffahaApplication
import com.valvalio.toffaha.mobileapp.custom.SIRadioButton
import com.valvalio.toffaha.mobileapp.custom.TextViewPlus
import com.valvalio.toffaha.mobileapp.model.CommonResponseModel
import com.valvalio.toffaha.mobileapp.model.addtocart.AddToCartRequest
import com.valvalio.toffaha.mobileapp.model.addtocart.AddToCartRequestModel
import com.valvalio.toffaha.mobileapp.model.addtocart.AddToCartResponse
import com.valvalio.toffaha.mobileapp.model.cart.CartCountRequest
import com.valvalio.toffaha.mobileapp.model.cart.CartCountRequestModel
import com.valvalio.toffaha.mobileapp.model.cart.CartDetailsItem
import com.valvalio.toffaha.mobileapp.model.cart.CartDetailsResponse
import com.valvalio.toffaha.mobileapp.util.AppConstants.CART_COUNT
import com.valvalio.toffaha.mobileapp.util.AppConstants.HOMETAB
import com.valvalio.toffaha.mobileapp.util.AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN
import com.valvalio.toffaha.mobileapp.util.AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE
import com.valvalio.toffaha.mobileapp.util.AppConstants.add_to_cart_v9
import com.valvalio.toffaha.mobileapp.util.AppConstants.get_cart_details_v9
import com.valvalio.toffaha.mobileapp.util.AppConstants.isEnglishLang
import com.valvalio.toffaha.mobileapp.util.SharedPreferenceUtil
import org.greenrobot.eventbus.EventBus
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MyCartFragment : BaseFragment(), View.OnClickListener {
    var mTotalCartAmount = 0f
    private var listShoppedProductVo: ArrayList<CartDetailsItem>? = null
    private var isRemoveVisible = false
    private var deliveryCharges = "0"
    var mActivity: Activity? = null
    private var mShoppedProductsListAdapter: ShoppingAdapter? = null

    companion object

    fun logout() {
        if (isNetworkAvailable()) {
            //Show Progress bar
            showDialog()
            ToffahaApplication.restClient!!.restServices.getLogOut(
                logoutRequest,
                "https://store-api.example/admin/rest/server/"
            ).enqueue(object : Callback<CommonResponseModel?> {
                override fun onFailure(
                    call: Call<CommonResponseModel?>,
                    t: Throwable
                ) {
                    dismissDialog()
                }

                override fun onResponse(
                    call: Call<CommonResponseModel?>,
                    response: Response<CommonResponseModel?>
                ) {
                    dismissDialog()
                    // With a null body the user stays logged in; local state is cleared only after
                    // the server confirms the logout.
                    val loginResponse = response.body() ?: return
                    try {
                        if (isValidResponse(BaseActivity.mActivity!!, loginResponse, true)) {
                            // Login status, user id, login data and area are reset before
                            // isBlockedByLogout is set and the dashboard restarts, so the new
                            // activity starts as a guest.
                            SharedPreferenceUtil.setPreference(
                                BaseActivity.mActivity!!,
                                SharedPreferenceUtil.SP_UserLoggedInStatus,
                                false
                            )
                            SharedPreferenceUtil.setPreference(
                                BaseActivity.mActivity!!,
                                SharedPreferenceUtil.userId,
                                ""
                            )
                            SharedPreferenceUtil.setCustomObject(
                                BaseActivity.mActivity!!,
                                SharedPreferenceUtil.loginData,
                                ""
                            )
                            SharedPreferenceUtil.setCustomObject(
                                BaseActivity.mActivity!!,
                                SharedPreferenceUtil.AREA,
                                ""
                            )
                            SharedPreferenceUtil.setPreference(
                                BaseActivity.mActivity!!,
                                "isBlockedByLogout",
                                true
                            )
                            // DashboardActivity is started before setActivityfinishAffinity runs,
                            // so the app always has an activity open during the switch.
                            val intent = Intent(BaseActivity.mActivity!!, DashboardActivity::class.java)
                            BaseActivity.mActivity!!.startActivity(intent)
                            setActivityfinishAffinity()
                        }
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                }
            })
        }

        }

    /**
     * quentity is passed through as a string unchanged; this method neither parses nor checks it.
     */
    fun add2Cart(productScaleType: CartDetailsItem, quentity: String) {
        if (isNetworkAvailable()) {
            showDialog()
            val mAddToCartRequestModel: AddToCartRequestModel
            var comment = productScaleType.comment
            // A null or empty comment is normalised to "" so the request model always receives a
            // non-null string.
            if (comment == null || comment.isEmpty()) {
                comment = ""
            }
            val bundleId = productScaleType.bundleId
            // A non-empty bundleId sends the bundle with empty product and unit ids; otherwise the
            // single product id and unit id are sent and no bundle id is passed.
            if (bundleId != null && !bundleId.isEmpty()) {
                mAddToCartRequestModel = if (isLogined) {
                    AddToCartRequestModel(
                        quentity, SharedPreferenceUtil.getPreference(
                            mActivity!!,
                            SharedPreferenceUtil.userId,
                            ""
                        ),
                        WS_REQUEST_PARAM_VALUE_APITOKEN, "", "", WS_REQUEST_PARAM_VALUE_DEVICETYPE,
                        "0",
                        getSecureId(mActivity!!),
                        "checkout",
                        comment,
                        bundleId)
                } else {
                    // A guest has no stored user id, so the device secure id fills the user slot
                    // as well as the secure-id slot.
                    val guestGeneratedId = getSecureId(mActivity!!)
                    AddToCartRequestModel(
                        quentity,
                        guestGeneratedId,
                        WS_REQUEST_PARAM_VALUE_APITOKEN,
                        "",
                        "", WS_REQUEST_PARAM_VALUE_DEVICETYPE,
                        "0",
                        getSecureId(
                            mActivity!!
                        ),
                        "checkout",
                        comment,
                        bundleId)
                }
            } else {
                mAddToCartRequestModel = if (isLogined) {
                    AddToCartRequestModel(
                        quentity, SharedPreferenceUtil.getPreference(
                            mActivity!!,
                            SharedPreferenceUtil.userId,
                            ""
                        ),
                        WS_REQUEST_PARAM_VALUE_APITOKEN,
                        productScaleType.productId,
                        productScaleType.productUnitId,
                        WS_REQUEST_PARAM_VALUE_DEVICETYPE,
                        "0",
                        getSecureId(mActivity!!),
                        "checkout",
                        comment)
                } else {
                    val guestGeneratedId = getSecureId(mActivity!!)

                    AddToCartRequestModel(
                        quentity,
                        guestGeneratedId,
                        WS_REQUEST_PARAM_VALUE_APITOKEN,
                        productScaleType.productId,
                        productScaleType.productUnitId, WS_REQUEST_PARAM_VALUE_DEVICETYPE,
                        "0",
                        getSecureId(mActivity!!),
                        "checkout",
                        comment)
                }
            }
            val addToCartRequest = AddToCartRequest(
                add_to_cart_v9, mAddToCartRequestModel
            )
            ToffahaApplication.restClient!!.restServices.addToCart(addToCartRequest, "https://store-api.example/admin/rest/server/")
                .enqueue(object : Callback<AddToCartResponse?> {
                    override fun onFailure(call: Call<AddToCartResponse?>, t: Throwable) {
                        dismissDialog()
                    }

                    override fun onResponse(
                        call: Call<AddToCartResponse?>,
                        response: Response<AddToCartResponse?>
                    ) {
                        dismissDialog()
                        // The dialog is dismissed before the body check, so an empty body still
                        // closes it and then returns without feedback.
                        val listingResponse = response.body() ?: return
                        try {
                            if (isValidResponse(mActivity!!, listingResponse, true)) {
                                val data = listingResponse.data
                                // A response that passes isValidResponse but has null data or
                                // success false does nothing: no snackbar and no cart reload.
                                if (data != null && data.success) {
                                    val message = listingResponse.message
                                        .toString()
                                    // The Arabic message is shown whenever the app language is not
                                    // English; toString() turns a null message into the text
                                    // "null" rather than throwing.
                                    val msg = if (!isEnglishLang()) listingResponse.messageAr.toString() else message
                                    setSnackBar(
                                        requireView().findViewById<RecyclerView>(R.id.lvShoppingBagListView_ShoppingBagDetailsFragment),
                                        msg
                                    )
                                    // The cart is reloaded from the server after a successful
                                    // update, with a progress dialog, instead of patching the
                                    // local list.
                                    getCartDetails(true)
                                }
                            }
                        } catch (ex: Exception) {
                            ex.printStackTrace()
                        }
                    }
                })
        }
    }

    fun getCartDetails(setProgressDialogShow: Boolean) {
        if (isNetworkAvailable()) {
            if (setProgressDialogShow) {
                showDialog()
            }
            // Logged-in users send their stored user id and guests send the secure id in the same
            // slot; both also send the secure id as the last field.
            val mCartCountRequestModel: CartCountRequestModel = if (isLogined) {
               CartCountRequestModel(
                   SharedPreferenceUtil.getPreference(
                        mActivity!!,
                        SharedPreferenceUtil.userId, ""
                    ),
                    WS_REQUEST_PARAM_VALUE_APITOKEN,
                    WS_REQUEST_PARAM_VALUE_DEVICETYPE,
                    getSecureId(mActivity!!)
                )
            } else {
                val guestGeneratedId = getSecureId(mActivity!!)
                CartCountRequestModel(
                    guestGeneratedId,
                    WS_REQUEST_PARAM_VALUE_APITOKEN,
                    WS_REQUEST_PARAM_VALUE_DEVICETYPE,
                    getSecureId(mActivity!!)

                )
            }
            ToffahaApplication.restClient!!.restServices.getCartDetails(
                CartCountRequest(get_cart_details_v9, mCartCountRequestModel),
                "https://store-api.example/admin/rest/server/"
            ).enqueue(object : Callback<CartDetailsResponse?> {
                override fun onFailure(call: Call<CartDetailsResponse?>, t: Throwable) {
                    if (setProgressDialogShow) {
                        dismissDialog()
                    }
                }

                override fun onResponse(
                    call: Call<CartDetailsResponse?>,
                    response: Response<CartDetailsResponse?>
                ) {
                    // The dialog is dismissed only when this call showed it, so a silent refresh
                    // never closes a dialog opened by add2Cart or logout.
                    if (setProgressDialogShow) {
                        dismissDialog()
                    }
                    val listingResponse = response.body() ?: return
                    try {
                        // The third argument is false here and true for logout and add-to-cart;
                        // this background refresh passes a different flag to isValidResponse than
                        // the user-triggered calls.
                        if (isValidResponse(mActivity!!, listingResponse, false)) {
                            val mCartData = listingResponse.data
                            if (mCartData != null) {
                              val  mCartResponse = mCartData.cartDetails
                                if (mCartResponse != null && mCartResponse.size > 0) {
                                    // The list is cleared only once a non-empty cart has arrived,
                                    // so a failed call, an invalid response or a null data block
                                    // leaves the previous items and totals on screen.
                                    listShoppedProductVo!!.clear()
                                    SharedPreferenceUtil.setPreference(
                                        mActivity!!,
                                        SharedPreferenceUtil.payment_methods,
                                        mCartData.paymentMethods
                                    )
                                    // CART_COUNT is posted before the list and adapter are
                                    // refreshed, so any subscriber that reads this fragment's list
                                    // synchronously sees the old items.
                                    EventBus.getDefault().post(CART_COUNT)
                                    listShoppedProductVo!!.addAll(mCartResponse)
                                    mShoppedProductsListAdapter!!.notifyDataSetChanged()

                                    // totalAmount is parsed with toFloat(), so a non-numeric value
                                    // throws NumberFormatException; the catch below swallows it
                                    // after the list has already been replaced, leaving the old
                                    // totals beside the new items.
                                    mTotalCartAmount = mCartData.totalAmount.toFloat()
                                    requireView().findViewById<TextViewPlus>(R.id.txt_Checkout_SubTotal)
                                        .setText("" + getDecimalFormat(mTotalCartAmount.toDouble()))
                                    // The grand total is the cart subtotal plus deliveryCharges,
                                    // which stays "0" throughout the code shown, so both labels
                                    // show the same figure, e.g. 12.5 + 0 = 12.5.
                                    val mGrandTotalAmount =
                                        mTotalCartAmount + deliveryCharges.toFloat()
                                    requireView().findViewById<TextViewPlus>(R.id.txt_Checkout_Total)
                                        .setText(
                                            "" + getDecimalFormat(
                                                mGrandTotalAmount.toDouble()
                                            )
                                        )
                                    // The wallet balance is stored as a string and defaults to "0"
                                    // when unset, so a missing preference means a zero balance
                                    // rather than an error.
                                    val mUserWalletTotalAmount =
                                        SharedPreferenceUtil.getPreference(
                                            mActivity!!,
                                            SharedPreferenceUtil.wallet_amount,
                                            "0"
                                        ).toFloat()
                                    // The wallet radio button's current state is read on every
                                    // refresh, so a changed cart total is applied to the wallet
                                    // choice the user already made.
                                    val bWallet_Clicked =
                                        requireView().findViewById<SIRadioButton>(R.id.rbtn_Wallet).isChecked
                                    setWalletAmount(mUserWalletTotalAmount, bWallet_Clicked)
                                    // Never true at this point: the list was just filled from a
                                    // non-empty cartDetails, so the empty-cart flags below are
                                    // only reached if the server sends an empty list, which the
                                    // branch above already excludes.
                                    if (listShoppedProductVo != null && listShoppedProductVo!!.size == 0) {
                                        mShoppedProductsListAdapter!!.notifyDataSetChanged()
                                        if (bIsEdit) {
                                            isRemoveVisible = false
                                            mShoppedProductsListAdapter!!.notifyDataSetChanged()
                                        } else {
                                            isRemoveVisible = true
                                            mShoppedProductsListAdapter!!.notifyDataSetChanged()
                                        }
                                        bIsCartEmpty = true
                                    }
                                } else {
                                    // An empty or missing cartDetails list never clears the local
                                    // list or totals; it only posts HOMETAB on the event bus so
                                    // another listener can leave the cart view.
                                    EventBus.getDefault().post(HOMETAB)
                                }
                            }
                        }
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                }
            })
        }
    }

}
