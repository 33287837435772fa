package com.valvalio.toffaha.mobileapp.activity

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
import com.valvalio.toffaha.mobileapp.app.ToffahaApplication
import com.valvalio.toffaha.mobileapp.custom.EditTextPlus
import com.valvalio.toffaha.mobileapp.model.checkout.CheckOutResponse
import com.valvalio.toffaha.mobileapp.util.AppCommonUtil
import com.valvalio.toffaha.mobileapp.util.AppConstants
import com.valvalio.toffaha.mobileapp.util.DateTime
import com.valvalio.toffaha.mobileapp.util.SharedPreferenceUtil
import com.google.gson.Gson

import org.json.JSONObject

// This excerpt of CheckoutActivity holds the order confirmation flow: it builds the
// checkout request for the selected payment method, sends it, and handles the response.
// Members used here and declared in other parts of the class:
//   fun getEncodedString(text: String): String
//   private fun showAlert(pMsgEn: String, pMsgAr: String, pBtnEn: String, pBtnAr: String, pResCode: Int)
class CheckoutActivity : BaseActivity(), View.OnClickListener
{
    
    companion object
    
    var mTotalCartAmount: Float = 0f
    var cart_discount = "0"
    private var checkoutvalue = "0"
    private var deliveryCharges = "0"
    var strCurrentPaymentMethod = "0"
    
    private var addressId: String? = null
    private var floatRemainingAmount: Float = 0.toFloat()
    private var floatWalletAmount: Float = 0.toFloat()
    
    fun confirmOrderProcess(isProgressDialog: Boolean)
    {
        setLog("Dialog : $isProgressDialog")
        
        if (AppCommonUtil.isInternetAvailable(mActivity!!))
        {
            
            
            if (isProgressDialog)
                showDialog()
            setLog("strCurrentPaymentMethod::" + strCurrentPaymentMethod)
            // checkoutvalue only labels the log line. It stays empty when the payment code matches
            // no branch.
            checkoutvalue = ""
            try
            {
                val jsonObject_parameters = JSONObject()
                
                val jsonObject_Request_wrapper = JSONObject()
                
                
                
                
                jsonObject_Request_wrapper.put(AppConstants.api_token, AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN)
                jsonObject_Request_wrapper.put(AppConstants.WS_REQUEST_PARAM_DEVICEID, Settings.Secure.getString(mActivity!!.contentResolver,
                        Settings.Secure.ANDROID_ID).toString())
                // Every request and KNET URL here sends device type "2".
                jsonObject_Request_wrapper.put(AppConstants.WS_REQUEST_PARAM_DEVICETYPE, "2")
                
                jsonObject_Request_wrapper.put("user_id",
                        SharedPreferenceUtil.getPreference(mActivity!!, "UserId", ""))

                jsonObject_Request_wrapper.put(AppConstants.WS_REQUEST_PARAM_ADDRESSID, addressId)
                jsonObject_Request_wrapper.put(AppConstants.WS_REQUEST_PARAM_PAYMENTMETHOD, strCurrentPaymentMethod)
                jsonObject_Request_wrapper.put(AppConstants.WS_REQUEST_PARAM_COMMENT,
                        getEditTextValue(findViewById<EditTextPlus>(R.id.edtComment)))
                
                // Only the codes "1", "2", "3", "5" and "4" set amounts. Any other value still
                // sends the checkout request, but with no total, remaining or wallet fields.
                if (strCurrentPaymentMethod.equals("1", ignoreCase = true))
                {
                    checkoutvalue = "COD"
                    
                    // Methods 1 to 3 send the total before the discount and subtract the discount
                    // only from the paid share. For example, cart 10, delivery 1 and discount 2
                    // give total 11, remaining 9 and wallet 0.
                    val floatTotalOrderAmount = mTotalCartAmount + deliveryCharges.toFloat()
                    
                    floatRemainingAmount = floatTotalOrderAmount - cart_discount.toFloat()
                    floatWalletAmount = 0f
                    
                    
                    jsonObject_Request_wrapper.put(AppConstants.WS_REQUEST_PARAM_TOTALAMOUNT,
                            getEnglishValueStringFormat(floatTotalOrderAmount))
                    jsonObject_Request_wrapper.put(AppConstants.WS_REQUEST_PARAM_REMAININGAMOUNT,
                            getEnglishValueStringFormat(floatRemainingAmount))
                    jsonObject_Request_wrapper.put(AppConstants.WS_REQUEST_PARAM_WALLETAMOUNT,
                            getEnglishValueStringFormat(floatWalletAmount))
                } else if (strCurrentPaymentMethod.equals("2", ignoreCase = true))
                {
                    checkoutvalue = "KNET"
                    
                    val floatTotalOrderAmount = mTotalCartAmount + deliveryCharges.toFloat()
                    
                    floatWalletAmount = 0f
                    floatRemainingAmount = floatTotalOrderAmount - cart_discount.toFloat()
                    
                    
                    jsonObject_Request_wrapper.put(AppConstants.WS_REQUEST_PARAM_TOTALAMOUNT,
                            getEnglishValueStringFormat(floatTotalOrderAmount))
                    jsonObject_Request_wrapper.put(AppConstants.WS_REQUEST_PARAM_REMAININGAMOUNT,
                            getEnglishValueStringFormat(floatRemainingAmount))
                    jsonObject_Request_wrapper.put(AppConstants.WS_REQUEST_PARAM_WALLETAMOUNT,
                            getEnglishValueStringFormat(floatWalletAmount))
                } else if (strCurrentPaymentMethod.equals("3", ignoreCase = true))
                {
                    checkoutvalue = "WALLET"
                    
                    val floatTotalOrderAmount = mTotalCartAmount + deliveryCharges.toFloat()
                    
                    floatRemainingAmount = 0f
                    // The wallet covers the whole discounted amount. With the same figures, wallet
                    // is 9 and remaining is 0, while total stays 11.
                    floatWalletAmount = floatTotalOrderAmount - cart_discount.toFloat()
                    
                    
                    jsonObject_Request_wrapper.put(AppConstants.WS_REQUEST_PARAM_TOTALAMOUNT,
                            getEnglishValueStringFormat(floatTotalOrderAmount))
                    jsonObject_Request_wrapper.put(AppConstants.WS_REQUEST_PARAM_REMAININGAMOUNT,
                            getEnglishValueStringFormat(floatRemainingAmount))
                    jsonObject_Request_wrapper.put(AppConstants.WS_REQUEST_PARAM_WALLETAMOUNT,
                            getEnglishValueStringFormat(floatWalletAmount))
                } else if (strCurrentPaymentMethod.equals("5", ignoreCase = true))
                {
                    checkoutvalue = "WALLET & COD"
                    
                    val walletamount = SharedPreferenceUtil
                            .getPreference(mActivity!!, AppConstants.WS_REQUEST_PARAM_WALLETAMOUNT, "0")
                    // The stored wallet balance must parse as a number. Otherwise toFloat throws,
                    // the outer catch dismisses the dialog, and no request is sent. The same
                    // applies to deliveryCharges and cart_discount in every branch.
                    floatWalletAmount = walletamount.toFloat()
                    
                    // Methods 5 and 4 subtract the discount inside the total itself, unlike
                    // methods 1 to 3. For example, cart 10, delivery 1, discount 2 and a stored
                    // wallet of 5 give total 9 and remaining 4.
                    val floatTotalOrderAmount = mTotalCartAmount + deliveryCharges.toFloat() - cart_discount.toFloat()
                    floatRemainingAmount = floatTotalOrderAmount - floatWalletAmount
                    jsonObject_Request_wrapper.put(AppConstants.WS_REQUEST_PARAM_TOTALAMOUNT,
                            getEnglishValueStringFormat(floatTotalOrderAmount))
                    jsonObject_Request_wrapper.put(AppConstants.WS_REQUEST_PARAM_REMAININGAMOUNT,
                            getEnglishValueStringFormat(floatRemainingAmount))
                    jsonObject_Request_wrapper.put(AppConstants.WS_REQUEST_PARAM_WALLETAMOUNT,
                            getEnglishValueStringFormat(floatWalletAmount))
                } else if (strCurrentPaymentMethod.equals("4", ignoreCase = true))
                {
                    // This branch never builds the checkout request. It opens the KNET page with
                    // the amounts as query parameters and returns at once, so the code after the
                    // if chain runs only for the other methods.
                    checkoutvalue = "WALLET & KNET"
                    
                    val walletamount = SharedPreferenceUtil
                            .getPreference(mActivity!!, AppConstants.WS_REQUEST_PARAM_WALLETAMOUNT, "0")
                    floatWalletAmount = walletamount.toFloat()
                    
                    val floatTotalOrderAmount = mTotalCartAmount + deliveryCharges.toFloat() - cart_discount.toFloat()
                    floatRemainingAmount = floatTotalOrderAmount - floatWalletAmount
                    
                    // The wallet & KNET payment is completed in the KNET web view, not by the checkout request
                    val knetUrl = StringBuilder()
                    knetUrl.append(AppConstants.KNET_URL_LIVE).append("customer_id=")
                    knetUrl.append(SharedPreferenceUtil.getPreference(mActivity!!, "UserId", ""))
                    knetUrl.append("&device_type=").append("2")
                    knetUrl.append("&device_id=").append(Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID))
                    knetUrl.append("&address_id=").append(addressId)
                    knetUrl.append("&payment_method=").append(strCurrentPaymentMethod)
                    knetUrl.append("&total_amount=").append(floatTotalOrderAmount)
                    knetUrl.append("&remaining_amount=").append(getEnglishValueStringFormat(floatRemainingAmount))
                    knetUrl.append("&wallet_amount=").append(getEnglishValueStringFormat(floatWalletAmount))
                    knetUrl.append("&delivery_charges=").append(getEnglishValueStringFormat(deliveryCharges.toFloat()))
                    knetUrl.append("&cart_discount=").append(getEnglishValueStringFormat(cart_discount.toFloat()))
                    knetUrl.append("&language=")
                    val strLanguage = if (AppConstants.isEnglishLang) "en" else "ar"
                    knetUrl.append(strLanguage).append("&").append(AppConstants.WS_REQUEST_PARAM_COMMENT).append("=")
                    // Only the comment is URL-encoded. The other query values are appended as they
                    // are.
                    knetUrl.append(getEncodedString(getEditTextValue(findViewById<EditTextPlus>(R.id.edtComment)!!)))

                    val intent = Intent(mActivity!!, KnetPaymentWebviewActivity::class.java)
                    intent.putExtra("KNET_URL", knetUrl.toString())
                    intent.putExtra("date_time", DateTime.date.toString())
                    // The web view receives the order total plus the delivery charges again, as a
                    // string.
                    intent.putExtra(AppConstants.WS_REQUEST_PARAM_TOTALAMOUNT,
                            (floatTotalOrderAmount + deliveryCharges.toFloat()).toString())
                    startActivity(intent)
                    setActivityCalled()
                    return
                }
                
                
                jsonObject_Request_wrapper.put("delivery_charges", getEnglishValueStringFormat(deliveryCharges.toFloat()))
                jsonObject_Request_wrapper.put("cart_discount", getEnglishValueStringFormat(cart_discount.toFloat()))
                jsonObject_Request_wrapper.put("transaction_id", "")
                jsonObject_Request_wrapper.put("card_name", "")
                
                // The language code follows the app language setting, the same rule the KNET URL
                // uses.
                if (AppConstants.isEnglishLang)
                    jsonObject_Request_wrapper.put("language", "en")
                else
                    jsonObject_Request_wrapper.put("language", "ar")
                
                
                // The payload is nested under AppConstants.para, and the operation name travels
                // beside it under "request".
                jsonObject_parameters.put(AppConstants.para, jsonObject_Request_wrapper)
                
                jsonObject_parameters.put("request", AppConstants.checkout_order_v10)
                
                // Strip every backslash from the serialized request
                val request_wrapper = jsonObject_parameters.toString().replace(Regex("\\\\"), "")
                setLog("Checkout:$checkoutvalue:Request::$request_wrapper")
                val jsonObjReq = object : JsonObjectRequest(Request.Method.POST, AppConstants
                        .WS_SERVER_URL, JSONObject(request_wrapper), Response.Listener<JSONObject> { response ->
                    if (response != null)
                    {
                        try
                        {
                            // The progress dialog is dismissed before parsing, so it closes even
                            // if parsing later throws.
                            dismissDialog()
                            val gson = Gson()
                            val checkOutResponse = gson.fromJson(response.toString(), CheckOutResponse::class.java) as CheckOutResponse
                            if (checkOutResponse != null)
                            {
                                try
                                {
                                    val str_resstatus = checkOutResponse.status
                                    val messageEn = checkOutResponse.message
                                    val messageAr = checkOutResponse.messageAr
                                    // A blocked account ("2") is checked before the status, so a
                                    // blocked user never reaches the success path, whatever the
                                    // status.
                                    if (checkOutResponse.isBlocked.equals("2", ignoreCase = true))
                                    {
                                        val dialog = Dialog(mActivity!!)
                                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                                        dialog.setContentView(R.layout.layout_dialog_alert)
                                        // The dialog cannot be cancelled or dismissed by an
                                        // outside touch. The only way out is the button, which
                                        // logs the user out.
                                        dialog.setCancelable(false)
                                        dialog.setCanceledOnTouchOutside(false)
                                        val window = dialog.window
                                        window!!.attributes.windowAnimations = R.style.AnimationOutIn
                                        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                                        val wlp = WindowManager.LayoutParams()
                                        wlp.copyFrom(dialog.window!!.attributes)
                                        wlp.width = WindowManager.LayoutParams.MATCH_PARENT
                                        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT
                                        window.setGravity(Gravity.CENTER)
                                        window.attributes = wlp
                                        val tvAlertMessage = dialog.findViewById<View>(R.id.tvAlertMessage_AlertDialog) as TextView
                                        val tvOK = dialog.findViewById<View>(R.id.tvBlock) as TextView
                                        val linearLayout2 = dialog.findViewById<View>(R.id.linearLayout2) as LinearLayout
                                        linearLayout2.visibility = View.GONE
                                        tvOK.visibility = View.VISIBLE
                                        if (AppConstants.isEnglishLang)
                                            tvAlertMessage.text = messageEn
                                        else
                                            tvAlertMessage.text = messageAr
                                        tvOK.setOnClickListener {
                                            dialog.dismiss()
                                            // Clearing this editor wipes every key in Preference,
                                            // including the login state. The app then opens the
                                            // login screen, and finishAffinity closes the rest of
                                            // the task so the back button cannot return to
                                            // checkout.
                                            val editor = Preference!!.edit()
                                            editor.clear()
                                            editor.commit()
                                            callAndFinishActivity(LoginActivity::class.java)
                                            mActivity!!.finishAffinity()
                                        }
                                        dialog.show()
                                    } else if (str_resstatus.equals("0", ignoreCase = true))
                                    {
                                        setToast(getString(R.string.your_order_has_been_placed))
                                        val data = checkOutResponse.data
                                        // The cart badge count resets locally once the order is
                                        // accepted.
                                        SharedPreferenceUtil.setPreference(mActivity!!, SharedPreferenceUtil.cart_count, "0")
                                        // The user type stored by the server, defaulting to "1",
                                        // is copied into user_type before the branch below reads
                                        // it again.
                                        val user_type = SharedPreferenceUtil.getPreference(mActivity!!, SharedPreferenceUtil.server_user_type, "1")
                                        SharedPreferenceUtil.setPreference(mActivity!!, SharedPreferenceUtil.user_type, user_type)
                                        if (user_type.equals("2", ignoreCase = true))
                                        {
                                            // This reads back the value just stored at user_type,
                                            // so for this branch it is "2".
                                            val userType = SharedPreferenceUtil.getPreference(mActivity!!, "user_type", "1")

                                            if (userType.equals("2", ignoreCase = true))
                                            {
                                                SharedPreferenceUtil.setPreference(mActivity!!, "isLoginAsAGuestForRegularUser", true)
                                            }
                                        } else
                                        {
                                            // Non-guest users have their phone verification and
                                            // profile edit flags reset after ordering.
                                            SharedPreferenceUtil.setPreference(mActivity!!, "isPhoneVerification", false)
                                            SharedPreferenceUtil.setPreference(mActivity!!, "isEditProfileUpdated", false)
                                            SharedPreferenceUtil.setPreference(mActivity!!, "isPhoneVerificationWithSignupOrEditProfile", false)
                                        }
                                        val orderPdfLink = data.orderPdfLink
                                        // The thank-you screen opens only when the response
                                        // carries a non-empty PDF link. Otherwise the toast shows
                                        // and the user stays on checkout. A null data object
                                        // throws here and is caught below.
                                        if (orderPdfLink != null && !orderPdfLink
                                                        .equals("", ignoreCase = true))
                                        {
                                            val bundle = Bundle()
                                            // The Arabic message is stored first and replaced with
                                            // the English one when the app language is English.
                                            bundle.putString("msg", messageAr)
                                            if (AppConstants.isEnglishLang)
                                                bundle.putString("msg", messageEn)
                                            callAndFinishActivity(ThankYouActivity::class.java, bundle)
                                        }
                                    } else
                                    {
                                        // A missing English or Arabic message makes the !! throw.
                                        // The catch below then swallows it, and no alert appears.
                                        showAlert(messageEn!!, messageAr!!, getString(R.string.ok), getString(R.string.ok), AppConstants.ALERTDIALOG_ACTIONCHOICE_NOACTION)
                                    }
                                } catch (ex: Exception)
                                {
                                    ex.printStackTrace()
                                }

                            }
                        } catch (ex: Exception)
                        {
                            ex.printStackTrace()
                        }

                    }
                }, Response.ErrorListener { error ->
                    setLog(error.message)
                    // Any network or HTTP error shows the same generic internal-error alert in
                    // both languages.
                    showAlert(getString(R.string.error_internalerror), getString(R.string
                            .error_internalerror), getString(R.string.ok), getString(R.string.ok), AppConstants.ALERTDIALOG_ACTIONCHOICE_NOACTION)
                }) {

                    /**
                     * Passing some request headers
                     */
                    @Throws(AuthFailureError::class)
                    override fun getHeaders(): Map<String, String> {
                        val headers = HashMap<String, String>()
                        headers["Accept"] = "application/json"
                        headers["Content-Type"] = "application/json"
                        return headers
                    }

                    // No form parameters are sent. The whole body is the JSONObject passed to the
                    // constructor.
                    override fun getParams(): Map<String, String> {
                        val params = HashMap<String, String>()
                        return params
                    }
                }

                // Zero retries means a timed-out POST is never resent automatically, so one tap
                // cannot place the order twice from the retry policy.
                jsonObjReq.setRetryPolicy(DefaultRetryPolicy(AppConstants.INT_SOCKET_TIME_OUT, 0, 1.0f))
                // The request goes into the shared application queue under this tag.
                ToffahaApplication.mInstance!!.addToRequestQueue(jsonObjReq, "json_obj_req111")
            } catch (e: Exception) {
                dismissDialog()
                e.printStackTrace()
            }

        } else
            showAlert(getString(R.string.no_internet_connection), getString(R.string.no_internet_connection), getString(R.string.ok), getString(R.string.ok), 1000)
    }
}
