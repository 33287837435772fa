package com.valvalio.toffaha.mobileapp.fragment

import android.app.Activity
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.valvalio.toffaha.mobileapp.BaseActivity
import com.valvalio.toffaha.mobileapp.R
import com.valvalio.toffaha.mobileapp.app.ToffahaApplication
import com.valvalio.toffaha.mobileapp.custom.SIRadioButton
import com.valvalio.toffaha.mobileapp.custom.TextViewPlus
import com.valvalio.toffaha.mobileapp.interfaces.OnDialogClickResponse
import com.valvalio.toffaha.mobileapp.model.cart.CartCountRequest
import com.valvalio.toffaha.mobileapp.model.cart.CartCountRequestModel
import com.valvalio.toffaha.mobileapp.model.cart.CartDeleteRequest
import com.valvalio.toffaha.mobileapp.model.cart.CartDeleteRequestModel
import com.valvalio.toffaha.mobileapp.model.cart.CartDeleteResponse
import com.valvalio.toffaha.mobileapp.model.cart.CartDetailsItem
import com.valvalio.toffaha.mobileapp.model.cart.CartDetailsResponse
import com.valvalio.toffaha.mobileapp.util.AppConstants
import com.valvalio.toffaha.mobileapp.util.SharedPreferenceUtil
import org.greenrobot.eventbus.EventBus
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

// This excerpt of MyOrderFragment covers loading the cart from the server, updating
// the totals and list on screen, the slide visibility helpers, and deleting a cart item.
// Members declared in other parts that this part uses:
//   fun setBIsCartEmpty(bIsCartEmpty: Boolean)
//   var bIsEdit: Boolean
//   fun showShrimmer()
//   fun dismissShrimmer()
//   private fun setWalletAmount(mUserWalletTotalAmount: Float, isWalletClicked: Boolean): Boolean
//   fun setAppUnderMaintanance(isAppUnderMaintanance: Boolean)
//   class ShoppingAdapter : RecyclerView.Adapter<ShoppingAdapter.MyViewHolder>
class MyOrderFragment : BaseFragment(), View.OnClickListener, OnDialogClickResponse {
    private var isRemoveVisible = false
    private var listShoppedProductVo: ArrayList<CartDetailsItem>? = null
    var mActivity: Activity? = null
    private var mShoppedProductsListAdapter: ShoppingAdapter? = null
    var mTotalCartAmount = 0.0f
    var onDialogClickResponse: OnDialogClickResponse? = null

    private var deliveryCharges = "0"
    var itsFirstTimeCalled = true

    companion object {
    }

    // Loads the cart from the server and refreshes the list and totals.
    fun getCartDetails(setProgressDialogShow: Boolean) {
        if (BaseActivity.isNetworkAvailable()) {
            if (setProgressDialogShow) {
                showDialog()
            }
            // The shimmer is tied to the first call only; later refreshes, such as the one after a
            // delete, rely on the progress dialog alone.
            if (itsFirstTimeCalled) {
                showShrimmer()
            }
            // The first id is the stored user id when logged in, otherwise the secure device id;
            // the last field always carries the secure device id.
            val getCartItems = CartCountRequestModel(
                if (BaseActivity.isLogined()) SharedPreferenceUtil.getPreference(BaseActivity.mActivity!!, SharedPreferenceUtil.userId, "") else BaseActivity.getSecureId(
                    BaseActivity.mActivity!!
                ),
                AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN,
                AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE,
                BaseActivity.getSecureId(BaseActivity.mActivity!!)
            )
            val getCartCount = CartCountRequest(AppConstants.get_cart_details_v9, getCartItems)

            val Api = ToffahaApplication.getRestClient()!!.restServices
            val call = Api.getCartDetails(
                getCartCount,
                "https://store.example/admin/rest/server/"
            )

            println("Test 111 $mTotalCartAmount")
            call.enqueue(object : Callback<CartDetailsResponse> {
                override fun onFailure(call: Call<CartDetailsResponse>, t: Throwable) {
                    if (setProgressDialogShow) {
                        dismissDialog()
                    }
                    if (itsFirstTimeCalled) {
                        dismissShrimmer()
                    }
                }

                override fun onResponse(
                    call: Call<CartDetailsResponse>,
                    response: Response<CartDetailsResponse>
                ) {
                    if (setProgressDialogShow) {
                        dismissDialog()
                    }
                    // A missing body (non-2xx or empty reply) returns here without dismissing the
                    // shimmer or clearing itsFirstTimeCalled, so the next call shows the shimmer
                    // again.
                    val getCategoryApiresponse = response.body() ?: return

                    try {
                        // Maintenance mode is set first and only cleared once isValidResponse
                        // accepts the reply, so any rejected or throwing response leaves it set.
                        setAppUnderMaintanance(true)
                        if (BaseActivity.isValidResponse(
                                BaseActivity.mActivity!!,
                                getCategoryApiresponse,
                                true,
                                onDialogClickResponse!!
                            )
                        ) {
                            setAppUnderMaintanance(false)
                            val responseData = getCategoryApiresponse.data
                            if (responseData != null) {
                                val listCartData: List<CartDetailsItem>? = responseData.cartDetails
                                mTotalCartAmount = responseData.totalAmount.toFloat()
                                println("Test 222 $mTotalCartAmount")

                                if (listCartData != null && listCartData.isNotEmpty()) {
                                    // The existing list is cleared and reused when it has items;
                                    // otherwise a fresh list replaces it.
                                    if (listShoppedProductVo != null && listShoppedProductVo!!.size > 0) {
                                        listShoppedProductVo!!.clear()
                                    } else {
                                        listShoppedProductVo = ArrayList()
                                    }

                                    SharedPreferenceUtil.setPreference(
                                        BaseActivity.mActivity!!,
                                        SharedPreferenceUtil.payment_methods,
                                        responseData.paymentMethods
                                    )
                                    // Posting CART_COUNT lets subscribers refresh the cart badge
                                    // after a non-empty load.
                                    EventBus.getDefault().post(AppConstants.CART_COUNT)
                                    try {
                                        listShoppedProductVo!!.addAll(listCartData)
                                        // A new adapter is built on every successful load instead
                                        // of notifying the old one, so the RecyclerView always
                                        // shows the fresh list.
                                        mShoppedProductsListAdapter =
                                            ShoppingAdapter(
                                                mActivity!!,
                                                listShoppedProductVo!!
                                            )
                                        (requireView().findViewById(R.id.lvShoppingBagListView_ShoppingBagDetailsFragment) as RecyclerView).adapter =
                                            mShoppedProductsListAdapter
                                    } catch (error: Exception) {
                                        error.printStackTrace()
                                    }
                                    (requireView().findViewById(R.id.txt_Checkout_SubTotal) as TextViewPlus).setText(
                                        "" + BaseActivity.getDecimalFormat(mTotalCartAmount)
                                    )
                                    // The total adds deliveryCharges, a numeric string; a
                                    // non-numeric value would throw here and be caught by the
                                    // outer handler, leaving the totals partly written. With 12.5
                                    // in the cart and "0" charges the total is 12.5.
                                    val total = mTotalCartAmount.toFloat() + deliveryCharges.toFloat()

                                    (requireView().findViewById(R.id.txt_Checkout_Total) as TextViewPlus).setText(
                                        "" + BaseActivity.getDecimalFormat(                        total.toDouble()
                                        ))
                                    (requireView().findViewById(R.id.txt_Checkout_TotalDummy) as TextViewPlus).setText(
                                        "" + BaseActivity.getDecimalFormat(                        total.toDouble()
                                        ))
                                    (requireView().findViewById(R.id.tvConfirm_PaymentAmount) as TextViewPlus).setText("" + BaseActivity.getDecimalFormat(total.toDouble()))

                                    try {
                                        // Wallet amount is read as a string preference defaulting
                                        // to "0" and parsed to Float; a parse failure is caught so
                                        // the rest of the update still runs.
                                        setWalletAmount(SharedPreferenceUtil.getPreference(BaseActivity.mActivity!!,SharedPreferenceUtil.wallet_amount,"0").toFloat(),
                                            (requireView().findViewById(R.id.rbtn_Wallet) as SIRadioButton).isChecked)
                                    } catch (error: Exception) {
                                        error.printStackTrace()
                                    }
                                   // This branch cannot run as written, because it is only reached
                                   // after a non-empty listCartData was added to the list.
                                   if (listShoppedProductVo != null && listShoppedProductVo!!.size == 0) {
                                        mShoppedProductsListAdapter!!.notifyDataSetChanged()
                                        if (bIsEdit) {
                                            isRemoveVisible = false

                                            mShoppedProductsListAdapter!!.notifyDataSetChanged()
                                        } else {
                                            isRemoveVisible = true
                                            mShoppedProductsListAdapter!!.notifyDataSetChanged()
                                        }

                                        setBIsCartEmpty(true)
                                    }
                                }
                                else {
                                    // An empty or missing cart list posts HOMETAB on the event bus
                                    // instead of updating the screen; the previous list and totals
                                    // stay as they were.
                                    EventBus.getDefault().post(AppConstants.HOMETAB)
                                }

                            }
                        }
                    } catch (error: Exception) {
                        error.printStackTrace()
                    }
                    // Runs after the try block, so the first-load shimmer is dismissed even when
                    // parsing throws; only a missing body skips it.
                    if (itsFirstTimeCalled) {
                        dismissShrimmer()
                        itsFirstTimeCalled = false
                    }
                }
            })
        }
    }

    /**
     * The slide helpers only toggle visibility; no animation is applied, and the _Ar variants
     * behave the same as the others.
     */
    fun slideToLeft(view: View) {
        view.visibility = View.VISIBLE
    }

    fun slideToLeft_Ar(view: View) {
        view.visibility = View.VISIBLE
    }

    fun slideToRight(view: View) {
        view.visibility = View.GONE
    }

    fun slideToRight_Ar(view: View) {
        view.visibility = View.GONE
    }

    /**
     * Removes one cart item by its id, then reloads the whole cart with a progress dialog on
     * success.
     */
    fun setDeleteCartAPI(cartDetailsItem: CartDetailsItem) {
        if (BaseActivity.isNetworkAvailable()) {
            val getDeleteCartItems = CartDeleteRequestModel(
                if (BaseActivity.isLogined()) SharedPreferenceUtil.getPreference(BaseActivity.mActivity!!, SharedPreferenceUtil.userId, "")
                else BaseActivity.getSecureId(BaseActivity.mActivity!!), AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN,
                AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE,
                cartDetailsItem.id, BaseActivity.getSecureId(BaseActivity.mActivity!!)
            )

            val getDeleteCartCount = CartDeleteRequest(AppConstants.delete_cart, getDeleteCartItems)

            val Api = ToffahaApplication.getRestClient()!!.restServices
            val call = Api.deleteItemFromCart(
                getDeleteCartCount,
                "https://store.example/admin/rest/server/"
            )

            call.enqueue(object : Callback<CartDeleteResponse> {
                // A failed delete is ignored silently; the item stays in the list until the next
                // reload.
                override fun onFailure(call: Call<CartDeleteResponse>, t: Throwable) {
                }

                override fun onResponse(
                    call: Call<CartDeleteResponse>,
                    response: Response<CartDeleteResponse>
                ) {
                    val getCategoryApiresponse = response.body() ?: return
                    try {
                        // This isValidResponse overload takes no dialog callback, unlike the one
                        // used for cart details.
                        if (BaseActivity.isValidResponse(BaseActivity.mActivity!!, getCategoryApiresponse, true)) {
                            val responseData = getCategoryApiresponse.data
                            // The reload only happens when the server reports success, so a
                            // rejected delete leaves the screen unchanged.
                            if (responseData != null && responseData.success) {
                                getCartDetails(true)
                            }
                        }
                    } catch (error: Exception) {
                        error.printStackTrace()
                    }
                }
            }
            )
        }
    }


}
