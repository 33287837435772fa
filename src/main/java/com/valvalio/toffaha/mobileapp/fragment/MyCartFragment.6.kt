package com.valvalio.toffaha.mobileapp.fragment

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.provider.Settings
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import com.android.volley.AuthFailureError
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.valvalio.toffaha.mobileapp.BaseActivity
import com.valvalio.toffaha.mobileapp.R
import com.valvalio.toffaha.mobileapp.activity.KnetPaymentWebviewActivity
import com.valvalio.toffaha.mobileapp.activity.SignInActivity
import com.valvalio.toffaha.mobileapp.activity.ThankYouActivity
import com.valvalio.toffaha.mobileapp.app.ToffahaApplication
import com.valvalio.toffaha.mobileapp.custom.EditTextPlus
import com.valvalio.toffaha.mobileapp.model.checkout.CheckOutResponse
import com.valvalio.toffaha.mobileapp.model.checkout.CheckOutResponseData
import com.valvalio.toffaha.mobileapp.util.AppCommonUtil
import com.valvalio.toffaha.mobileapp.util.AppConstants
import com.valvalio.toffaha.mobileapp.util.DateTime
import com.valvalio.toffaha.mobileapp.util.SharedPreferenceUtil
import com.google.gson.Gson
import org.json.JSONObject

class MyCartFragment : BaseFragment(), View.OnClickListener {

    internal var mActivity: Activity? = null
    internal var mTotalCartAmount: Float = 0.0f
    internal var cart_discount = "0"
    private var checkoutvalue = "0"
    private var deliveryCharges = "0"
    internal var strCurrentPaymentMethod = "0"
    private var floatRemainingAmount: Float = 0.toFloat()
    private var floatWalletAmount: Float = 0.toFloat()
    private var isExpressDelivery: Boolean = false

    companion object

    /**
     * Builds the checkout request from the selected payment method and either posts it or, for
     * Wallet & KNET, opens the KNET web view. Method strings are "1" COD, "2" KNET, "3" wallet,
     * "4" wallet & KNET and "5" wallet & COD; any other value sends the request with no amounts
     * set. Needs the fragment attached with its view created, because mActivity and view are
     * dereferenced with !!.
     */
    fun confirmOrderProcess(isProgressDialog: Boolean) {
        BaseActivity.setLog("Dialog : $isProgressDialog")
        if (AppCommonUtil.isInternetAvailable(mActivity!!)) {
            if (isProgressDialog)
                showDialog()

            // The amount strings deliveryCharges, cart_discount and the stored wallet are parsed
            // with toFloat(). Any non-numeric value throws inside the try, which drops the dialog
            // and sends nothing.
            BaseActivity.setLog("strCurrentPaymentMethod::$strCurrentPaymentMethod")
            // Reset before branching so the log line below never shows the previous attempt's
            // method label.
            checkoutvalue = ""
            try {
                var mJsonRequest = JSONObject()
                var mJsonRequestInnerObject = JSONObject()
                mJsonRequestInnerObject.put(AppConstants.api_token, AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN)
                mJsonRequestInnerObject.put(AppConstants.WS_REQUEST_PARAM_DEVICEID, Settings.Secure.getString(mActivity!!.getContentResolver(),
                        Settings.Secure.ANDROID_ID).toString())
                mJsonRequestInnerObject.put(AppConstants.WS_REQUEST_PARAM_DEVICETYPE, "2")
                mJsonRequestInnerObject.put("user_id", SharedPreferenceUtil.getPreference(mActivity!!, "UserId", ""))
                mJsonRequestInnerObject.put(AppConstants.WS_REQUEST_PARAM_ADDRESSID, 0f)
                mJsonRequestInnerObject.put(AppConstants.WS_REQUEST_PARAM_PAYMENTMETHOD, strCurrentPaymentMethod)
                mJsonRequestInnerObject.put(AppConstants.WS_REQUEST_PARAM_COMMENT, BaseActivity.getEditTextValue(view!!.findViewById<EditTextPlus>(R.id.edtComment)))
                if (strCurrentPaymentMethod.equals("1", ignoreCase = true)) {
                    checkoutvalue = "COD"
                    // For COD ("1") the total sent includes delivery but not the discount, while
                    // the remaining amount is net of the discount. Example: cart 10, delivery 1,
                    // discount 2 gives total 11 and remaining 9. In the wallet splits, total is
                    // already net of the discount.
                    var floatTotalAmount = mTotalCartAmount + deliveryCharges.toFloat()
                    floatRemainingAmount = 0f
                    floatRemainingAmount = floatTotalAmount - cart_discount.toFloat()
                    floatWalletAmount = 0f
                    // getEnglishValueStringFormat is applied to every amount so the server
                    // receives digits formatted for English even when the app runs in Arabic.
                    mJsonRequestInnerObject.put(AppConstants.WS_REQUEST_PARAM_TOTALAMOUNT, BaseActivity.getEnglishValueStringFormat(floatTotalAmount))
                    mJsonRequestInnerObject.put(AppConstants.WS_REQUEST_PARAM_REMAININGAMOUNT, BaseActivity.getEnglishValueStringFormat(floatRemainingAmount))
                    mJsonRequestInnerObject.put(AppConstants.WS_REQUEST_PARAM_WALLETAMOUNT, BaseActivity.getEnglishValueStringFormat(floatWalletAmount))
                } else if (strCurrentPaymentMethod.equals("2", ignoreCase = true)) {
                    checkoutvalue = "KNET"
                    val floatTotalAmount = mTotalCartAmount + deliveryCharges.toFloat()
                    floatRemainingAmount = 0f
                    floatWalletAmount = 0f
                    floatRemainingAmount = floatTotalAmount - cart_discount.toFloat()


                    mJsonRequestInnerObject.put(AppConstants.WS_REQUEST_PARAM_TOTALAMOUNT, BaseActivity.getEnglishValueStringFormat(floatTotalAmount))
                    mJsonRequestInnerObject.put(AppConstants.WS_REQUEST_PARAM_REMAININGAMOUNT, BaseActivity.getEnglishValueStringFormat(floatRemainingAmount))
                    mJsonRequestInnerObject.put(AppConstants.WS_REQUEST_PARAM_WALLETAMOUNT, BaseActivity.getEnglishValueStringFormat(floatWalletAmount))
                } else if (strCurrentPaymentMethod.equals("3", ignoreCase = true)) {
                    checkoutvalue = "WALLET"
                    val floatTotalAmount = mTotalCartAmount + deliveryCharges.toFloat()
                    floatRemainingAmount = 0f
                    floatWalletAmount = 0f
                    // Wallet only ("3"): the discounted total goes entirely to the wallet amount
                    // and nothing remains. Example: cart 10, delivery 1, discount 2 gives a wallet
                    // amount of 9.
                    floatWalletAmount = floatTotalAmount - cart_discount.toFloat()
                    mJsonRequestInnerObject.put(AppConstants.WS_REQUEST_PARAM_TOTALAMOUNT, BaseActivity.getEnglishValueStringFormat(floatTotalAmount))
                    mJsonRequestInnerObject.put(AppConstants.WS_REQUEST_PARAM_REMAININGAMOUNT, BaseActivity.getEnglishValueStringFormat(floatRemainingAmount))
                    mJsonRequestInnerObject.put(AppConstants.WS_REQUEST_PARAM_WALLETAMOUNT, BaseActivity.getEnglishValueStringFormat(floatWalletAmount))
                } else if (strCurrentPaymentMethod.equals("5", ignoreCase = true)) {
                    checkoutvalue = "WALLET & COD"
                    val floatTotalAmount: Float
                    val strWallet = SharedPreferenceUtil.getPreference(mActivity!!, AppConstants.WS_REQUEST_PARAM_WALLETAMOUNT, "0")
                    // For the wallet splits, the whole stored wallet balance is applied and the
                    // cash part is whatever is left. Example: cart 10, delivery 1, discount 2,
                    // wallet 5 gives total 9 and remaining 4. The remainder is not clamped, so a
                    // wallet larger than the total sends a negative remaining amount.
                    floatWalletAmount = 0f
                    floatWalletAmount = strWallet!!.toFloat()
                    floatTotalAmount = mTotalCartAmount + deliveryCharges.toFloat() - cart_discount.toFloat()
                    floatRemainingAmount = 0f
                    floatRemainingAmount = floatTotalAmount - floatWalletAmount
                    mJsonRequestInnerObject.put(AppConstants.WS_REQUEST_PARAM_TOTALAMOUNT, BaseActivity.getEnglishValueStringFormat(floatTotalAmount))
                    mJsonRequestInnerObject.put(AppConstants.WS_REQUEST_PARAM_REMAININGAMOUNT, BaseActivity.getEnglishValueStringFormat(floatRemainingAmount))
                    mJsonRequestInnerObject.put(AppConstants.WS_REQUEST_PARAM_WALLETAMOUNT, BaseActivity.getEnglishValueStringFormat(floatWalletAmount))
                } else if (strCurrentPaymentMethod.equals("4", ignoreCase = true)) {
                    checkoutvalue = "WALLET & KNET"
                    val floatTotalAmount: Float
                    val strWallet = SharedPreferenceUtil.getPreference(mActivity!!, AppConstants.WS_REQUEST_PARAM_WALLETAMOUNT, "0")
                    floatWalletAmount = 0f
                    floatWalletAmount = strWallet!!.toFloat()
                    floatTotalAmount = mTotalCartAmount + deliveryCharges.toFloat() - cart_discount.toFloat()
                    floatRemainingAmount = 0f
                    floatRemainingAmount = floatTotalAmount - floatWalletAmount
                    // Wallet & KNET (method "4") posts no checkout request from here; the order is
                    // placed by the payment web view, which is handed the whole request as query
                    // parameters on this URL and returns early. Only the comment is URL-encoded,
                    // so the other values must stay plain digits, letters and dots.
                    val strTotalAmt = AppConstants.KNET_URL_LIVE + "customer_id=" + SharedPreferenceUtil.getPreference(mActivity!!, "UserId", "") + "&device_type=" + "2" + "&device_id=" + Settings.Secure.getString(mActivity!!.getContentResolver(),
                            Settings.Secure.ANDROID_ID) + "&address_id=" + 0f + "&payment_method=" + strCurrentPaymentMethod + "&total_amount=" +
                            floatTotalAmount + "&remaining_amount=" + BaseActivity.getEnglishValueStringFormat(floatRemainingAmount) + "&wallet_amount=" +
                            BaseActivity.getEnglishValueStringFormat(floatWalletAmount) + "&delivery_charges=" + BaseActivity.getEnglishValueStringFormat(deliveryCharges.toFloat()) +
                            "&cart_discount=" + BaseActivity.getEnglishValueStringFormat(cart_discount.toFloat()) + "&language=" + (if (!AppConstants.isEnglishLang) "ar" else "en") + "&" + "express_delivery=" + (if (isExpressDelivery) "1" else "0") +
                            "&" + AppConstants.WS_REQUEST_PARAM_COMMENT + "=" +getEncodedString(BaseActivity.getEditTextValue(view!!.findViewById<EditTextPlus>(R.id.edtComment)))
                    val intent = Intent(mActivity!!, KnetPaymentWebviewActivity::class.java)
                    intent.putExtra("KNET_URL", strTotalAmt)
                    intent.putExtra("date_time", DateTime.getDate().toString() + "")
                    // Delivery charges are added a second time here, because floatTotalAmount
                    // already includes them. Example: cart 10, delivery 1, discount 2 gives
                    // floatTotalAmount 9 and an extra value of 10.
                    val floatTotalAmount1 = floatTotalAmount + deliveryCharges.toFloat()
                    intent.putExtra(AppConstants.WS_REQUEST_PARAM_TOTALAMOUNT, floatTotalAmount1.toString() + "")
                    startActivity(intent)
                    BaseActivity.setActivityCalled()
                    return
                }
                mJsonRequestInnerObject.put("delivery_charges", BaseActivity.getEnglishValueStringFormat(deliveryCharges.toFloat()))
                mJsonRequestInnerObject.put("cart_discount", BaseActivity.getEnglishValueStringFormat(cart_discount.toFloat()))
                mJsonRequestInnerObject.put("transaction_id", "")
                mJsonRequestInnerObject.put("card_name", "")
                if (AppConstants.isEnglishLang)
                    mJsonRequestInnerObject.put("language", "en")
                else
                    mJsonRequestInnerObject.put("language", "ar")
                if (isExpressDelivery)
                    mJsonRequestInnerObject.put("express_delivery", "1")
                else
                    mJsonRequestInnerObject.put("express_delivery", "0")
                mJsonRequest.put(AppConstants.para, mJsonRequestInnerObject)
                mJsonRequest.put("request", AppConstants.checkout_order_v10)
                // Strips every backslash from the serialized request. JSONObject escapes "/" as
                // "\/", so this undoes that escaping, but it also strips the backslashes that
                // escape quotes typed into the comment field. The JSONObject(...) rebuild below
                // then throws, and the outer catch only dismisses the dialog.
                val requestParamReplaceSlashes = mJsonRequest.toString().replace("\\\\".toRegex(), "")

                BaseActivity.setLog("Checkout:" + checkoutvalue + ":Request::" + requestParamReplaceSlashes)
                val postRequest = object : JsonObjectRequest(Request.Method.POST, AppConstants.WS_SERVER_URL,
                        JSONObject(requestParamReplaceSlashes), Response.Listener { response ->
                    if (response != null) {
                        try {
                            // The dialog is dismissed before parsing, so a malformed response
                            // still clears the spinner.
                            dismissDialog()
                            val checkOutResponse = Gson().fromJson<CheckOutResponse>(response.toString(), CheckOutResponse::class.java!!)
                            if (checkOutResponse != null) {
                                try {

                                    val status = checkOutResponse.status
                                    val displayMsg_en = checkOutResponse.message
                                    val displayMsg_ar = checkOutResponse.messageAr
                                    // isBlocked "2" takes priority over status. The user gets a
                                    // non-cancelable alert whose only exit logs them out.
                                    if (checkOutResponse.isBlocked.equals("2", ignoreCase = true)) {
                                        val mDialog = Dialog(mActivity!!)
                                        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                                        mDialog.setContentView(R.layout.layout_dialog_alert)
                                        mDialog.setCancelable(false)
                                        mDialog.setCanceledOnTouchOutside(false)
                                        val window = mDialog.window
                                        window!!.attributes.windowAnimations = R.style.AnimationOutIn
                                        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                                        val wlp = WindowManager.LayoutParams()
                                        wlp.copyFrom(mDialog.window!!.attributes)
                                        wlp.width = WindowManager.LayoutParams.MATCH_PARENT
                                        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT
                                        window.setGravity(Gravity.CENTER)
                                        window.attributes = wlp
                                        val txtMessage = mDialog.findViewById<View>(R.id.tvAlertMessage_AlertDialog) as TextView
                                        val txtBlock = mDialog.findViewById<View>(R.id.tvBlock) as TextView
                                        val layoutBlock = mDialog.findViewById<View>(R.id.linearLayout2) as LinearLayout
                                        layoutBlock.visibility = View.GONE
                                        txtBlock.visibility = View.VISIBLE

                                        if (AppConstants.isEnglishLang)
                                            txtMessage.text = displayMsg_en
                                        else
                                            txtMessage.text = displayMsg_ar
                                        // Logging out means wiping the stored identity, profile,
                                        // banner and wallet values back to guest defaults. Then
                                        // SignInActivity opens as a fresh task, so the back button
                                        // cannot return to the cart.
                                        txtBlock.setOnClickListener {
                                            BaseActivity.setLocale()
                                            SharedPreferenceUtil.setPreference(mActivity!!, AppConstants.WS_RESPONSE_PARAM_EMAIL, "")
                                            SharedPreferenceUtil.setPreference(mActivity!!, AppConstants.WS_RESPONSE_PARAM_PASSWORD, "")
                                            SharedPreferenceUtil.setPreference(mActivity!!, AppConstants.WS_RESPONSE_PARAM_USERID, "")
                                            SharedPreferenceUtil.setPreference(mActivity!!, AppConstants.WS_RESPONSE_PARAM_TOKEN, "")
                                            SharedPreferenceUtil.setPreference(mActivity!!, AppConstants.WS_RESPONSE_PARAM_FULLNAME, "")
                                            SharedPreferenceUtil.setPreference(mActivity!!, AppConstants.WS_RESPONSE_PARAM_DOB, "")
                                            SharedPreferenceUtil.setPreference(mActivity!!, AppConstants.WS_RESPONSE_PARAM_MOBILE, "")
                                            SharedPreferenceUtil.setPreference(mActivity!!, AppConstants.WS_RESPONSE_PARAM_REFERRALCODE, "")
                                            SharedPreferenceUtil.setPreference(mActivity!!, AppConstants.WS_RESPONSE_PARAM_WALLETAMOUNT, "0")
                                            SharedPreferenceUtil.setPreference(mActivity!!, AppConstants.WS_RESPONSE_PARAM_REFERREDBY, "")
                                            SharedPreferenceUtil.setPreference(mActivity!!, AppConstants.WS_RESPONSE_PARAM_USERNAME, "")

                                            SharedPreferenceUtil.setPreference(mActivity!!, "gender", "")
                                            SharedPreferenceUtil.setPreference(mActivity!!, "city", "")
                                            SharedPreferenceUtil.setPreference(mActivity!!, AppConstants.WS_RESPONSE_PARAM_EMAIL, "")
                                            SharedPreferenceUtil.setPreference(mActivity!!, "UserId", "")
                                            SharedPreferenceUtil.setPreference(mActivity!!, AppConstants.WS_RESPONSE_PARAM_USER_IMAGEURL, "")
                                            SharedPreferenceUtil.setPreference(mActivity!!, SharedPreferenceUtil.is_banner_user, "")
                                            SharedPreferenceUtil.setPreference(mActivity!!, SharedPreferenceUtil.banner_title_eng, "")
                                            SharedPreferenceUtil.setPreference(mActivity!!, SharedPreferenceUtil.banner_title_ar, "")
                                            SharedPreferenceUtil.setPreference(mActivity!!, SharedPreferenceUtil.banner_eng, "")
                                            SharedPreferenceUtil.setPreference(mActivity!!, SharedPreferenceUtil.banner_ar, "")

                                            SharedPreferenceUtil.setPreference(mActivity!!, "user_type", "1")
                                            SharedPreferenceUtil.setPreference(mActivity!!, "isLoginAsAGuestForRegularUser", false)
                                            SharedPreferenceUtil.setPreference(mActivity!!, "wallet_money", "0")

                                            val intent1 = Intent(mActivity, SignInActivity::class.java)
                                            intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                                            startActivity(intent1)


                                            mDialog.dismiss()
                                        }
                                        mDialog.show()
                                    } else {
                                        // A status of "0" means the order was placed. The cart
                                        // badge count is reset, and the user type that was
                                        // switched for checkout is restored from server_user_type.
                                        if (status.equals("0", ignoreCase = true)) {
                                            BaseActivity.setToast(getString(R.string.your_order_has_been_placed))
                                            val checkoutResponseData = checkOutResponse.data as CheckOutResponseData
                                            SharedPreferenceUtil.setPreference(mActivity!!, SharedPreferenceUtil.cart_count, "0")

                                            val server_user_type = SharedPreferenceUtil.getPreference(mActivity!!, SharedPreferenceUtil.server_user_type, "1")
                                            SharedPreferenceUtil.setPreference(mActivity!!, SharedPreferenceUtil.user_type, server_user_type)
                                            if (server_user_type.equals("2", ignoreCase = true)) {
                                                // This reads user_type just after it was set to
                                                // server_user_type, so inside this branch it is
                                                // always "2".
                                                if (SharedPreferenceUtil.getPreference(mActivity!!, "user_type", "1").equals("2", ignoreCase = true))
                                                    SharedPreferenceUtil.setPreference(mActivity!!, "isLoginAsAGuestForRegularUser", true)


                                            } else {
                                                SharedPreferenceUtil.setPreference(mActivity!!, "isPhoneVerification", false)
                                                SharedPreferenceUtil.setPreference(mActivity!!, "isEditProfileUpdated", false)
                                                SharedPreferenceUtil.setPreference(mActivity!!, "isPhoneVerificationWithSignupOrEditProfile", false)
                                            }
                                            val orderPdfLink = checkoutResponseData.orderPdfLink
                                            // The thank-you screen opens only when the server
                                            // returns a non-empty PDF link; otherwise the user
                                            // sees just the toast.
                                            if (orderPdfLink != null && !orderPdfLink.equals("", ignoreCase = true)) {
                                                val bundle = Bundle()
                                                // The Arabic message is the default and is
                                                // overwritten when the app language is English.
                                                bundle.putString("msg", displayMsg_ar)
                                                if (AppConstants.isEnglishLang)
                                                        bundle.putString("msg", displayMsg_en)
                                                BaseActivity.callActivity(ThankYouActivity::class.java, bundle)
                                            }




                                        } else {
                                            // The !! here throws on a missing message, and the
                                            // inner catch swallows that error, so no alert
                                            // appears.
                                            showAlert(displayMsg_en!!, displayMsg_ar!!, getString(R.string.ok), getString(R.string.ok), AppConstants.ALERTDIALOG_ACTIONCHOICE_NOACTION)
                                        }
                                    }
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }

                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }, Response.ErrorListener { error ->
                    BaseActivity.setLog(error.message)
                    // A network or HTTP error shows one generic alert in both languages. With zero
                    // retries set below, a timeout fails at once rather than being re-sent.
                    showAlert(getString(R.string.error_internalerror), getString(R.string.error_internalerror), getString(R.string.ok), getString(R.string.ok), AppConstants.ALERTDIALOG_ACTIONCHOICE_NOACTION) }) {

                    @Throws(AuthFailureError::class)
                    override fun getHeaders(): Map<String, String> {
                        val headers = HashMap<String, String>()
                        headers["Accept"] = "application/json"
                        headers["Content-Type"] = "application/json"
                        return headers
                    }

                    // The body is the JSON object passed to the constructor. Form params are empty
                    // because JsonObjectRequest does not send them.
                    override fun getParams(): Map<String, String> {
                        val params = HashMap<String, String>()
                        return params
                    }
                }

                // The retry count is 0 so a slow checkout is never submitted twice, which could
                // create a duplicate order.
                postRequest.setRetryPolicy(DefaultRetryPolicy(AppConstants.INT_SOCKET_TIME_OUT, 0, 1.0f))

                // Adding request to request queue
                ToffahaApplication.mInstance!!.addToRequestQueue(postRequest, "json_obj_req111")
            } catch (e: Exception) {
                dismissDialog()
                e.printStackTrace()
            }
        } else {
            // No request is made offline. 1000 is passed through as the alert's action code.
            showAlert(getString(R.string.no_internet_connection), getString(R.string.no_internet_connection), getString(R.string.ok), getString(R.string.ok), 1000)
        }

    }

}
