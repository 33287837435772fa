package com.valvalio.toffaha.mobileapp.fragment

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView
import com.valvalio.toffaha.mobileapp.BaseActivity
import com.valvalio.toffaha.mobileapp.R
import com.valvalio.toffaha.mobileapp.activity.DashboardActivity
import com.valvalio.toffaha.mobileapp.app.ToffahaApplication
import com.valvalio.toffaha.mobileapp.interfaces.OnDialogClickResponse
import com.valvalio.toffaha.mobileapp.model.CommonResponseModel
import com.valvalio.toffaha.mobileapp.model.addtocart.AddToCartRequest
import com.valvalio.toffaha.mobileapp.model.addtocart.AddToCartRequestModel
import com.valvalio.toffaha.mobileapp.model.addtocart.AddToCartResponse
import com.valvalio.toffaha.mobileapp.model.addtocart.AddToCartResponseModel
import com.valvalio.toffaha.mobileapp.model.cart.CartDetailsItem
import com.valvalio.toffaha.mobileapp.util.AppConstants
import com.valvalio.toffaha.mobileapp.util.SharedPreferenceUtil
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MyOrderFragment : BaseFragment(), View.OnClickListener, OnDialogClickResponse
 {

    var isAppUnderMaintanance: Boolean = false
    internal var mActivity: Activity? = null



    // Shows a non-cancellable notice that the offer is unavailable. It closes only through the
    // tvBlock button.
    fun showCardAlertDialog() {

        // This requires mActivity to be set first, or it throws.
        val dialog = Dialog(mActivity!!)

        with(dialog)
        {
            // The title feature must be removed before setContentView, or the window rejects the
            // change.
            this.requestWindowFeature(Window.FEATURE_NO_TITLE)
            this.setContentView(R.layout.dialog_delivercharges)
            // Back press and outside taps are both disabled, so tvBlock is the only exit.
            this.setCancelable(false)
            this.setCanceledOnTouchOutside(false)

            val window = window!!
            window.attributes.windowAnimations = R.style.AnimationOutIn
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            // Copies the current attributes so that the animation set above is kept, then widens
            // the dialog to full width with height fitted to its content.
            val lp = WindowManager.LayoutParams()
            lp.copyFrom(window!!.attributes)
            lp.width = WindowManager.LayoutParams.MATCH_PARENT
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT
            window.setGravity(Gravity.CENTER)
            window.attributes = lp

            var tvAlertTitle: TextView? = findViewById<TextView>(R.id.tvAlertTitle_AlertDialog)
            var tvAlertMessage = findViewById<TextView>(R.id.tvAlertMessage_AlertDialog)
            var tvBlock: TextView? = findViewById<TextView>(R.id.tvBlock)
            tvAlertTitle!!.text = resources.getString(R.string.message)
            tvBlock!!.visibility = View.VISIBLE

            tvAlertMessage!!.text = if (AppConstants.isEnglishLang())
                getString(R.string.offer_not_available)
            else
                getString(R.string.offer_not_available)

            tvBlock.setOnClickListener {
                dialog.dismiss()
            }

            show()

        }
    }

    companion object {

    }

    // Ends the session on the server, wipes local login data and restarts at the dashboard as a
    // fresh task.
    fun logout() {

        // Without a network, logout does nothing and gives no feedback.
        if (BaseActivity.isNetworkAvailable()) {
            showDialog()
            var v1ToffahaApiServices = ToffahaApplication.getRestClient()!!.getRestServices()
            var quentityID = BaseActivity.getLogoutRequest()

            v1ToffahaApiServices.getLogOut(quentityID, "https://shop.example/admin/rest/server/").enqueue(object : Callback<CommonResponseModel> {
                override fun onFailure(call: Call<CommonResponseModel?>, t: Throwable) {
                    dismissDialog()
                }

                override fun onResponse(call: Call<CommonResponseModel?>, response: Response<CommonResponseModel?>) {
                    dismissDialog()
                    // A null body, such as an HTTP error, silently ends the call after the
                    // progress dialog is closed.
                    val responseItem = response.body() ?: return
                    try {
                        // The session is cleared only when the server accepts the logout. A
                        // rejected or failed call leaves the user logged in.
                        if (BaseActivity.isValidResponse(BaseActivity.getMActivity()!!, responseItem, true)) {

                            // Logout clears login status, user id, stored login data and area, so
                            // nothing from the old session leaks into the fresh dashboard.
                            SharedPreferenceUtil.setPreference(
                                    BaseActivity.getMActivity()!!,
                                    SharedPreferenceUtil.sP_UserLoggedInStatus,
                                    false
                            )

                            SharedPreferenceUtil.setPreference(
                                    BaseActivity.getMActivity()!!,
                                    SharedPreferenceUtil.userId,
                                    ""
                            )

                            SharedPreferenceUtil.setCustomObject(
                                    BaseActivity.getMActivity()!!,
                                    SharedPreferenceUtil.loginData,
                                    ""
                            )

                            SharedPreferenceUtil.setCustomObject(
                                    BaseActivity.getMActivity()!!,
                                    SharedPreferenceUtil.aREA,
                                    ""
                            )

                            // Once session data is cleared, these flags are set to true so that
                            // the dashboard launched next can read them.
                            SharedPreferenceUtil.setPreference(
                                    BaseActivity.getMActivity()!!,
                                    "isBlockedByLogout",
                                    true
                            )

                            SharedPreferenceUtil.setPreference(
                                    BaseActivity.getMActivity()!!,
                                    "isLanguangeChanged",
                                    true
                            )

                            var intent = Intent(BaseActivity.getMActivity()!!, DashboardActivity::class.java)
                            BaseActivity.getMActivity()!!.startActivity(intent)
                            // Start the dashboard before finishing the task's activities.
                            // Reversing the order would leave no activity to launch from and close
                            // the app.
                            BaseActivity.setActivityfinishAffinity()

                        }


                    } catch (e: Exception) {
                        // Errors while writing preferences or starting the activity are only
                        // logged, so a partial logout can happen without notice.
                        e.printStackTrace()
                    }

                }
            })
        }

    }

    // Sends one cart line, either a bundle or a product, with the given quantity as a string. It
    // uses the stored user id when logged in and the device id otherwise.
    fun add2Cart(productScaleType: CartDetailsItem, quentity: String) {

        // Offline, the add is dropped without a dialog or message.
        if (BaseActivity.isNetworkAvailable()) {
            showDialog()
            var addToCartRequestModel: AddToCartRequestModel? = null

            // A null or empty comment is sent as an empty string, so the request never carries
            // null.
            val productComment: String = if (!productScaleType.comment.isNullOrEmpty()) {
                productScaleType.comment
            } else {
                ""
            }


            // A non-empty bundleId means the whole bundle is added by its id, so product and unit
            // ids are sent empty. Otherwise the single product is identified by productId plus
            // productUnitId, and no bundle id is passed.
            if (!productScaleType.bundleId.isNullOrEmpty()) {
                if (BaseActivity.isLogined()) {
                    addToCartRequestModel = AddToCartRequestModel(
                            quentity,
                            SharedPreferenceUtil.getPreference(mActivity!!, SharedPreferenceUtil.userId, ""),
                            AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN,
                            "",
                            "",
                            AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE,
                            "0",
                            BaseActivity.getSecureId(mActivity!!),
                            "checkout",
                            productComment,
                            productScaleType.bundleId
                    )
                } else {

                    // A guest has no user id, so the device's secure id goes in the user-id slot
                    // as well as its own slot. That lets the server tie the cart to this device
                    // until login.
                    addToCartRequestModel = AddToCartRequestModel(
                            quentity,
                            BaseActivity.getSecureId(mActivity!!),
                            AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN,
                            "",
                            "",
                            AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE,
                            "0",
                            BaseActivity.getSecureId(mActivity!!),
                            "checkout",
                            productComment,
                            productScaleType.bundleId
                    )
                }

            } else {
                if (BaseActivity.isLogined()) {
                    addToCartRequestModel = AddToCartRequestModel(
                            quentity,
                            SharedPreferenceUtil.getPreference(mActivity!!, SharedPreferenceUtil.userId, ""),
                            AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN,
                            productScaleType.productId,
                            productScaleType.productUnitId,
                            AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE,
                            "0",
                            BaseActivity.getSecureId(mActivity!!),
                            "checkout",
                            productComment
                    )
                } else {

                    addToCartRequestModel = AddToCartRequestModel(
                            quentity,
                            BaseActivity.getSecureId(mActivity!!),
                            AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN,
                            productScaleType.productId,
                            productScaleType.productUnitId,
                            AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE,
                            "0",
                            BaseActivity.getSecureId(mActivity!!),
                            "checkout",
                            productComment
                    )
                }
            }
            // Wraps the model with the add_to_cart_v9 method name that the endpoint dispatches on.
            var addToCartRequest = AddToCartRequest(AppConstants.add_to_cart_v9, addToCartRequestModel)
            var v1ToffahaApiServices = ToffahaApplication.getRestClient()!!.getRestServices()
            // making api call using retrofit
            v1ToffahaApiServices.addToCart(addToCartRequest, "https://shop.example/admin/rest/server/").enqueue(object : Callback<AddToCartResponse> {
                override fun onFailure(call: Call<AddToCartResponse?>, t: Throwable) {
                    dismissDialog()
                }

                override fun onResponse(call: Call<AddToCartResponse>, response: Response<AddToCartResponse>) {
                    dismissDialog()
                    // A null body ends the flow quietly, and the cart is not refreshed.
                    val addToCartResponse = response.body() ?: return
                    try {
                        if (BaseActivity.isValidResponse(BaseActivity.getMActivity()!!, addToCartResponse, true)) {

                            var addToCartResponseModel: AddToCartResponseModel? = addToCartResponse.data
                            // The snackbar and cart refresh run only when the response carries
                            // data that reports success. A valid envelope with success false does
                            // nothing visible.
                            if (addToCartResponseModel != null && addToCartResponseModel.getSuccess()) {
                                var msg = addToCartResponse.message.toString()
                                // The Arabic message is used for any non-English language. English
                                // shows the plain message.
                                var m = if (!AppConstants.isEnglishLang()) {
                                    addToCartResponse.messageAr.toString()
                                } else {
                                    msg
                                }

                                // This needs the fragment's view and its shopping bag list. If the
                                // view is gone, the resulting exception is caught below and only
                                // logged.
                                BaseActivity.setSnackBar(view!!.findViewById<RecyclerView>(R.id.lvShoppingBagListView_ShoppingBagDetailsFragment), m
                                )

                                // Reloads the cart so the list matches the server after the add.
                                getCartDetails(true)
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }
            })
        }
    }

}
