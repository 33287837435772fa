/*
 * Shopping bag screen logic that adds a line item to the cart over the network and then reloads
 * the whole cart to redraw the list and the totals. add2Cart builds an add-to-cart request, shows
 * a progress dialog, and on a successful reply shows the server message and calls
 * getCartDetails(true). getCartDetails fetches the cart, refills the shared listShoppedProductVo,
 * rebuilds the adapter, writes subtotal, total and payment labels, and posts EventBus events. The
 * fields mTotalCartAmount, deliveryCharges and itsFirstTimeCalled are shared between the request
 * and its asynchronous callback. Both calls do nothing at all when no network is available.
 */
package com.valvalio.toffaha.mobileapp.util

import android.app.Activity
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.valvalio.toffaha.mobileapp.BaseActivity
import com.valvalio.toffaha.mobileapp.R
import com.valvalio.toffaha.mobileapp.app.ToffahaApplication
import com.valvalio.toffaha.mobileapp.custom.SIRadioButton
import com.valvalio.toffaha.mobileapp.custom.TextViewPlus
import com.valvalio.toffaha.mobileapp.fragment.BaseFragment
import com.valvalio.toffaha.mobileapp.interfaces.OnDialogClickResponse
import com.valvalio.toffaha.mobileapp.model.addtocart.AddToCartRequest
import com.valvalio.toffaha.mobileapp.model.addtocart.AddToCartRequestModel
import com.valvalio.toffaha.mobileapp.model.addtocart.AddToCartResponse
import com.valvalio.toffaha.mobileapp.model.cart.CartCountRequest
import com.valvalio.toffaha.mobileapp.model.cart.CartCountRequestModel
import com.valvalio.toffaha.mobileapp.model.cart.CartDetailsItem
import com.valvalio.toffaha.mobileapp.model.cart.CartDetailsResponse
import org.greenrobot.eventbus.EventBus
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Fragment holding the cart state between refreshes; the network callbacks below write into its
 * fields and read its view through requireView.
 */
class test : BaseFragment(), View.OnClickListener, OnDialogClickResponse {

    companion object

    /**
     * Must be set before add2Cart or getCartDetails runs, because both dereference it with !! when
     * building requests or the adapter.
     */
    var mActivity: Activity? = null
    /**
     * One list object kept across refreshes; when it already holds items it is cleared and
     * refilled rather than replaced, so the adapter built from it sees the same instance.
     */
    private var listShoppedProductVo: ArrayList<CartDetailsItem>? = null
    private var mShoppedProductsListAdapter: ShoppingAdapter? = null

    /**
     * Cart subtotal taken from the server's totalAmount; the displayed total is this plus
     * deliveryCharges.
     */
    var mTotalCartAmount = 0.0f

    /**
     * Raised to true at the start of each cart-details response and lowered only once
     * isValidResponse accepts it, so it stays true after a rejected response or one that throws
     * during validation.
     */
    var isAppUnderMaintanance = false
    private var isRemoveVisible = false
    private var onDialogClickResponse: OnDialogClickResponse? = null
    /**
     * Kept as text and parsed with toFloat when the total is computed; "0" makes the total equal
     * the subtotal.
     */
    private var deliveryCharges = "0"
    /**
     * Limits the shimmer placeholder to the first cart load; cleared only once a first response
     * with a body has been handled.
     */
    private var itsFirstTimeCalled = true

    /**
     * Sends one add-to-cart request for the given item and quantity; the result only reaches the
     * screen through the callback, which reloads the cart on success.
     */
    fun add2Cart(productScaleType: CartDetailsItem, quentity: String) {

        if (BaseActivity.isNetworkAvailable()) {

            showDialog()

            val mResAddToCartRequest: AddToCartRequest
            val mAddToCartRequestParams: AddToCartRequestModel

            // A null or empty comment is sent as an empty string, so the request never carries
            // null here.
            val userComment = if (!productScaleType.comment.isNullOrEmpty()) productScaleType.comment!! else ""

            val bundleId = productScaleType.bundleId

            // A non-empty bundleId selects the bundle form: empty strings take the product and
            // unit positions and bundleId is passed as an extra argument. Otherwise productId and
            // productUnitId are sent and no bundle is given.
            if (bundleId != null && bundleId.isNotEmpty()) {

                // Logged-in users are identified by the user id stored in preferences; guests send
                // the secure id in that same position. The secure id is also sent in a later
                // position in both cases.
                mAddToCartRequestParams = if (BaseActivity.isLogined()) {


                    AddToCartRequestModel(
                        quentity,
                        SharedPreferenceUtil.getPreference(mActivity!!, SharedPreferenceUtil.userId, ""),
                        AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN,
                        "",
                        "",
                        AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE,
                        "0", BaseActivity.getSecureId(mActivity!!),
                        "checkout",
                        userComment,
                        bundleId
                    )
                } else {

                    AddToCartRequestModel(
                        quentity,
                        BaseActivity.getSecureId(mActivity!!),
                        AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN,
                        "",
                        "",
                        AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE,
                        "0", BaseActivity.getSecureId(mActivity!!),
                        "checkout",
                        userComment,
                        bundleId
                    )
                }

            } else {
                // Same logged-in versus guest choice as the bundle branch, now carrying the item's
                // own product and unit ids.
                mAddToCartRequestParams = if (BaseActivity.isLogined()) {

                    AddToCartRequestModel(
                        quentity,
                        SharedPreferenceUtil.getPreference(mActivity!!, SharedPreferenceUtil.userId, ""),
                        AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN,
                        productScaleType.productId,
                        productScaleType.productUnitId,
                        AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE,
                        "0",
                        BaseActivity.getSecureId(mActivity!!),
                        "checkout",
                        userComment
                    )
                } else {

                    AddToCartRequestModel(
                        quentity,
                        BaseActivity.getSecureId(mActivity!!),
                        AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN,
                        productScaleType.productId,
                        productScaleType.productUnitId,
                        AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE,
                        "0",
                        BaseActivity.getSecureId(mActivity!!),
                        "checkout",
                        userComment
                    )
                }
            }

            val action = AppConstants.add_to_cart_v9
            mResAddToCartRequest = AddToCartRequest(action, mAddToCartRequestParams)

            // The call is queued and answered later; the dialog shown above is dismissed in both
            // onFailure and onResponse, so it never stays open after the call ends.
            ToffahaApplication.restClient!!.restServices.addToCart(mResAddToCartRequest, "https://shop.example/admin/rest/server/")
                .enqueue(object : Callback<AddToCartResponse> {

                    override fun onFailure(call: Call<AddToCartResponse>, t: Throwable) {
                        dismissDialog()
                    }

                    override fun onResponse(
                        call: Call<AddToCartResponse>,
                        response: Response<AddToCartResponse>
                    ) {


                        dismissDialog()

                        val mResProductListByCategory: AddToCartResponse
                        var message: String

                        // With no body (for example an HTTP error status) the callback stops here
                        // after dismissing the dialog, without showing any message.
                        val resultResponse = response.body() ?: return

                        try {

                            if (BaseActivity.isValidResponse(BaseActivity.mActivity!!, resultResponse, true)) {

                                mResProductListByCategory = resultResponse

                                message = mResProductListByCategory.message.toString() + ""

                                // When the app language is not English, the Arabic message
                                // replaces the English one before it is shown.
                                if (!AppConstants.isEnglishLang) {
                                    message = mResProductListByCategory.messageAr.toString() + ""
                                }

                                // The snack bar and cart reload happen only when data is present
                                // and success is true; any other reply shows nothing.
                                if (mResProductListByCategory.data != null
                                    && mResProductListByCategory.data!!.success
                                ) {

                                    BaseActivity.setSnackBar(requireView().findViewById<RecyclerView>(R.id.lvShoppingBagListView_ShoppingBagDetailsFragment), message)

                                    getCartDetails(true)
                                }
                            }


                        } catch (e: Exception) {
                            // Exceptions here, including the IllegalStateException that
                            // requireView throws when the fragment has no view, are printed and
                            // swallowed.
                            e.printStackTrace()
                        }

                    }
                })
        }

    }


    /**
     * Reloads the whole cart. The flag passed in controls whether the progress dialog is shown and
     * later dismissed, so both ends stay matched.
     */
    fun getCartDetails(setProgressDialogShow: Boolean) {

        if (BaseActivity.isNetworkAvailable()) {

            if (setProgressDialogShow)
                showDialog()

            if (itsFirstTimeCalled)
                showShrimmer()

            val mResCartDetailsRequest: CartCountRequest
            val mCartDetailsRequestParams: CartCountRequestModel

            // Same identity choice as in add2Cart, but the context comes from
            // BaseActivity.mActivity rather than this fragment's mActivity.
            mCartDetailsRequestParams = if (BaseActivity.isLogined()) {

                CartCountRequestModel(
                    SharedPreferenceUtil.getPreference(
                        BaseActivity.mActivity!!, SharedPreferenceUtil.userId,
                        ""
                    ),
                    AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN,
                    AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE,
                    BaseActivity.getSecureId(BaseActivity.mActivity!!)
                )
            } else {

                CartCountRequestModel(
                    BaseActivity.getSecureId(BaseActivity.mActivity!!),
                    AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN,
                    AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE,
                    BaseActivity.getSecureId(BaseActivity.mActivity!!)
                )
            }

            val action = AppConstants.get_cart_details_v9
            mResCartDetailsRequest = CartCountRequest(action, mCartDetailsRequestParams)

            // Creating the call does not send it; the request goes out only when enqueue is called
            // below.
            val cartDetails = ToffahaApplication.restClient!!.restServices.getCartDetails(mResCartDetailsRequest, "https://shop.example/admin/rest/server/")

            println("Test 111 " + mTotalCartAmount)

            cartDetails.enqueue(object : Callback<CartDetailsResponse> {

                    // On failure the dialog and shimmer are closed, but itsFirstTimeCalled stays
                    // true, so the next call shows the shimmer again.
                    override fun onFailure(call: Call<CartDetailsResponse>, t: Throwable) {

                        if (setProgressDialogShow)
                            dismissDialog()

                        if (itsFirstTimeCalled)
                            dismissShrimmer()

                    }

                    override fun onResponse(
                        call: Call<CartDetailsResponse>,
                        response: Response<CartDetailsResponse>
                    ) {

                        if (setProgressDialogShow)
                            dismissDialog()


                        // Returning here skips the first-load block at the end, so the shimmer
                        // stays visible and itsFirstTimeCalled stays true.
                        val resultResponse = response.body() ?: return

                        try {

                            isAppUnderMaintanance = true

                            // The dialog-click listener returned by getOnDialogClickResponse is
                            // handed to the validator and must be non-null, or the !! throws into
                            // the catch below.
                            if (BaseActivity.isValidResponse(
                                    BaseActivity.mActivity!!,
                                    resultResponse,
                                    true,
                                    getOnDialogClickResponse()!!
                                )
                            ) {

                                isAppUnderMaintanance = false

                                resultResponse.data?.let { data ->

                                    val shoppedProductsArrayList = data.cartDetails

                                    mTotalCartAmount = data.totalAmount.toFloat()

                                    println("Test 222 " + mTotalCartAmount)

                                    // A null or empty cart list skips all list and label updates
                                    // and posts HOMETAB instead, leaving the previous totals on
                                    // screen.
                                    if (shoppedProductsArrayList?.isNotEmpty() == true) {

                                        if (listShoppedProductVo != null && listShoppedProductVo!!.size > 0) {

                                            listShoppedProductVo!!.clear()

                                        } else {
                                            listShoppedProductVo = ArrayList()
                                        }

                                        SharedPreferenceUtil.setPreference(
                                            BaseActivity.mActivity!!,
                                            SharedPreferenceUtil.payment_methods,
                                            data.paymentMethods
                                        )

                                        // The cart-count event is posted before the list is
                                        // refilled, so subscribers are notified once per non-empty
                                        // reload.
                                        EventBus.getDefault().post(AppConstants.CART_COUNT)

                                        try {

                                            listShoppedProductVo!!.addAll(shoppedProductsArrayList)
                                            // A new adapter is built on every reload, wrapping the
                                            // same list object, and attached to the RecyclerView.
                                            // A failure here is caught locally, so the labels
                                            // below are still updated.
                                            mShoppedProductsListAdapter = ShoppingAdapter(mActivity!!, listShoppedProductVo!!)

                                            val recyclerSlider =
                                                requireView().findViewById<RecyclerView>(
                                                    R.id.lvShoppingBagListView_ShoppingBagDetailsFragment
                                                )

                                            with(recyclerSlider) {
                                                adapter = mShoppedProductsListAdapter
                                            }


                                        } catch (e: Exception) {
                                            e.printStackTrace()
                                        }

                                        requireView().findViewById<TextViewPlus>(R.id.txt_Checkout_SubTotal).text =
                                            "" + BaseActivity.getDecimalFormat(mTotalCartAmount)

                                        // Example: a subtotal of 45.5 and deliveryCharges "10"
                                        // give 55.5, which is written to both the total and the
                                        // payment amount labels, while the subtotal label shows
                                        // 45.5.
                                        val total = mTotalCartAmount + deliveryCharges.toFloat()

                                        requireView().findViewById<TextViewPlus>(R.id.txt_Checkout_Total).text =
                                            "" + BaseActivity.getDecimalFormat(total.toDouble())

                                        requireView().findViewById<TextViewPlus>(R.id.tvConfirm_PaymentAmount).text =
                                            "" + BaseActivity.getDecimalFormat(
                                                total.toDouble()
                                            )

                                        try {
                                            // The stored wallet amount (default "0") and the
                                            // wallet radio's checked state are passed on. Its own
                                            // try keeps a bad stored value from stopping the rest
                                            // of this update.
                                            setWalletAmount(
                                                SharedPreferenceUtil.getPreference(
                                                    BaseActivity.mActivity!!,
                                                    SharedPreferenceUtil.wallet_amount,
                                                    "0"
                                                ).toFloat(),
                                                requireView().findViewById<SIRadioButton>(R.id.rbtn_Wallet).isChecked
                                            )
                                        } catch (e: Exception) {
                                            e.printStackTrace()
                                        }


                                        if (listShoppedProductVo != null && listShoppedProductVo!!.size == 0) {
                                            mShoppedProductsListAdapter!!.notifyDataSetChanged()

                                            if (getBIsEdit()) {
                                                isRemoveVisible = false
                                                mShoppedProductsListAdapter!!.notifyDataSetChanged()
                                            } else {
                                                isRemoveVisible = true
                                                mShoppedProductsListAdapter!!.notifyDataSetChanged()
                                            }


                                            setBIsCartEmpty(true)

                                        }
                                    } else {
                                        EventBus.getDefault().post(AppConstants.HOMETAB)
                                    }
                                }

                            }


                        } catch (e: Exception) {
                            e.printStackTrace()
                        }


                        // Runs after a handled body whether or not validation passed, because
                        // earlier exceptions are caught above. The flag is cleared both locally
                        // and through setItsFirstTimeCalled.
                        if (itsFirstTimeCalled) {
                            dismissShrimmer()
                            itsFirstTimeCalled = false
                            setItsFirstTimeCalled(false)
                        }


                    }
                })
        }

    }

    /**
     * Only makes the view visible, with no animation; slideToLeft_Ar below does exactly the same.
     */
    fun slideToLeft(view: View) {
        view.visibility = View.VISIBLE
    }

    fun slideToLeft_Ar(view: View) {
        view.visibility = View.VISIBLE
    }

    /**
     * Only hides the view with GONE, so it also stops taking layout space; slideToRight_Ar below
     * is identical.
     */
    fun slideToRight(view: View) {
        view.visibility = View.GONE
    }

    fun slideToRight_Ar(view: View) {
        view.visibility = View.GONE
    }

}
