/*
 * Builds and submits a checkout order from a fragment, choosing between a server POST and a
 * payment web view according to the payment method code in strCurrentPaymentMethod.
 * confirmOrderProcess reads the fragment's cart state (subtotal, delivery charges, discount,
 * address, time slot, promo code, express flag) plus the device id, stored user id and wallet
 * balance, and derives total, remaining and wallet amounts for the chosen method. Codes "4" and
 * "7" put those values into a query string, start a web view activity and return; every other code
 * packs them into a JSON payload posted through Volley. The response handler then shows a blocking
 * dialog, records the placed order in shared preferences and opens a thank-you screen, or shows
 * the server's message. The fields must be set before the call, since the method only reads them,
 * apart from the amount and label fields it overwrites.
 */
package com.valvalio.toffaha.mobileapp.util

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
import com.valvalio.toffaha.mobileapp.BaseActivity.Companion.callActivity
import com.valvalio.toffaha.mobileapp.BaseActivity.Companion.setActivityCalled
import com.valvalio.toffaha.mobileapp.BaseActivity.Companion.setLog
import com.valvalio.toffaha.mobileapp.BaseActivity.Companion.setToast
import com.valvalio.toffaha.mobileapp.R
import com.valvalio.toffaha.mobileapp.activity.CardPaymentWebviewActivity
import com.valvalio.toffaha.mobileapp.activity.KnetPaymentWebviewActivity
import com.valvalio.toffaha.mobileapp.activity.ThankYouActivity
import com.valvalio.toffaha.mobileapp.app.ToffahaApplication
import com.valvalio.toffaha.mobileapp.custom.EditTextPlus
import com.valvalio.toffaha.mobileapp.fragment.BaseFragment
import com.valvalio.toffaha.mobileapp.interfaces.OnDialogClickResponse
import com.valvalio.toffaha.mobileapp.model.checkout.CheckOutResponse
import com.valvalio.toffaha.mobileapp.model.login.LoginData
import com.valvalio.toffaha.mobileapp.model.promocode.PromoCode
import com.valvalio.toffaha.mobileapp.model.timeslot.TimeSlotOrderSlot
import com.google.gson.Gson
import org.json.JSONObject

/**
 * Checkout fragment that also acts as click listener and dialog-response callback; its mutable
 * fields hold the order being confirmed and are read by confirmOrderProcess. The
 * BlockedOrderClickListener created in the response handler receives this fragment instance.
 */
class test : BaseFragment(), View.OnClickListener, OnDialogClickResponse {

    companion object

    /**
     * Host activity used for every call below that needs a context; confirmOrderProcess
     * dereferences it with !!, so it must be assigned before the method runs.
     */
    var mActivity: Activity?=null
    /**
     * Address id sent as address_id in the JSON payload and in both web view query strings;
     * StringBuilder.append turns a null here into the text "null".
     */
    private var savedddressId:String?=null
    /**
     * Discount as decimal text; every branch parses it with toFloat, so a null or non-numeric
     * value throws inside the try, and the order is abandoned after the loader is dismissed.
     */
    var cart_discount:String?="0"
    /**
     * Cart subtotal before delivery charges and discount; each amount calculation starts from it.
     */
    var mTotalCartAmount = 0.0f
    /**
     * Payment method code, compared case-insensitively against "1" COD, "2" KNET, "3" wallet, "4"
     * wallet plus KNET, "5" wallet plus COD and "7" wallet plus card, per the branch comments; the
     * default "0" matches none of them.
     */
    var strCurrentPaymentMethod: String? = "0"
    /**
     * Compared with PICKUP_SELECTED (2): only when they are equal is the chosen slot sent as a
     * pickup slot. Otherwise it goes out as a delivery slot, which is what happens with the
     * initial 0.
     */
    private var PICKUP_SELECTED_DELIVERY_OPTION=0
    /**
     * Only its id is used: a non-empty id is sent as promo_code_id, and anything else sends that
     * parameter empty.
     */
    private var selectedPromoCode: PromoCode?=null
    private var PICKUP_SELECTED=2
    /**
     * Starts as an empty slot object rather than null, so the slot checks below depend on its id
     * being non-empty, not just on the object existing.
     */
    private var selectedTimeSlot: TimeSlotOrderSlot? = TimeSlotOrderSlot()
    /**
     * Read only in the wallet-plus-card branch, where login!!.customer!!.email supplies
     * customer_receipt_email; a null there throws and is caught by the outer handler.
     */
    private var login: LoginData?=null
    /**
     * Sent as express_delivery "1" or "0" in the JSON payload and in both query strings.
     */
    private var isExpressDelivery:Boolean=false;
    /**
     * Amount still to be paid outside the wallet; every matching branch resets it to zero and then
     * recomputes it.
     */
    private var floatRemainingAmount: Float = 0.0f
    /**
     * Wallet portion of the order: zero for COD and KNET, the whole discounted total for wallet
     * only, and the stored wallet balance for the split methods.
     */
    private var floatWalletAmount: Float = 0.0f
    /**
     * Label of the chosen method, used only in the checkout log line; cleared to empty at the
     * start of each attempt.
     */
    private var checkoutvalue:String?="0"
    /**
     * Delivery fee as decimal text, added to mTotalCartAmount in every branch and also sent on its
     * own as delivery_charges.
     */
    private var deliveryCharges:String?="0"

    /**
     * Places the order with the selected payment method: KNET and card payments with wallet
     * open the payment web view, all other methods post the checkout request to the server.
     */
    fun confirmOrderProcess(isProgressDialog: Boolean) {
        setLog("Dialog : $isProgressDialog")

        // The connectivity check sits outside the try, so a null mActivity here throws straight to
        // the caller instead of reaching the catch that dismisses the loader.
        if (AppCommonUtil.isInternetAvailable(mActivity!!)) {

            //Show Loader
            if (isProgressDialog) {
                // The loader is optional, so callers can submit without it. dismissDialog still
                // runs on the error path, on the exception path and for a non-null response,
                // whether or not the loader was shown.
                showDialog()
            }

            setLog("strCurrentPaymentMethod::$strCurrentPaymentMethod")
            checkoutvalue=""
            try {

                //JSON Creation
                val mainJsonObject = JSONObject()
                // The inner object holds the order parameters; mainJsonObject later wraps it under
                // AppConstants.para, next to the request name.
                val jsonObject = JSONObject()

                jsonObject.put(AppConstants.api_token, AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN)
                // The Settings.Secure android_id value identifies the device; the same value is
                // appended to the web view URLs as device_id.
                jsonObject.put(
                    AppConstants.WS_REQUEST_PARAM_DEVICEID,
                    Settings.Secure.getString(mActivity!!.contentResolver, "android_id").toString()
                )
                // Device type is the fixed string "2" here and in both query strings.
                jsonObject.put(AppConstants.WS_REQUEST_PARAM_DEVICETYPE, "2")

                jsonObject.put(
                    "user_id",
                    SharedPreferenceUtil.getPreference(mActivity!!, "UserId", "")
                )
                jsonObject.put(AppConstants.WS_REQUEST_PARAM_ADDRESSID, savedddressId)
                jsonObject.put(AppConstants.WS_REQUEST_PARAM_PAYMENTMETHOD, strCurrentPaymentMethod)
                // requireView throws if the fragment has no view yet; that happens inside the try,
                // so it ends in the outer catch.
                jsonObject.put(
                    AppConstants.WS_REQUEST_PARAM_COMMENT,
                  BaseActivity.getEditTextValue(requireView().findViewById<EditTextPlus>(R.id.edtComment))
                )


                // Stays "0" unless a split-wallet branch reads the stored balance; it is never put
                // into the payload itself.
                var strWalletAmount: String? = "0"

                // COD
                if (strCurrentPaymentMethod.equals("1",true)) {


                    checkoutvalue="COD"
                    var totalAmount=mTotalCartAmount+deliveryCharges!!.toFloat();

                    floatRemainingAmount=0.0f
                    floatRemainingAmount=  totalAmount-cart_discount!!.toFloat()

                    floatWalletAmount=0.0f


                    jsonObject.put(AppConstants.WS_REQUEST_PARAM_TOTALAMOUNT,BaseActivity.getEnglishValueStringFormat(totalAmount))
                    jsonObject.put(AppConstants.WS_REQUEST_PARAM_REMAININGAMOUNT, BaseActivity.getEnglishValueStringFormat(floatRemainingAmount))
                    jsonObject.put(AppConstants.WS_REQUEST_PARAM_WALLETAMOUNT, BaseActivity.getEnglishValueStringFormat(floatWalletAmount))

                }
                // Knet
                else if (strCurrentPaymentMethod.equals("2",true)) {
                    checkoutvalue="KNET"
                    var totalAmount=mTotalCartAmount+deliveryCharges!!.toFloat();
                    floatWalletAmount=0.0f
                    floatRemainingAmount=0.0f

                    floatRemainingAmount=  totalAmount-cart_discount!!.toFloat()

                    jsonObject.put(AppConstants.WS_REQUEST_PARAM_TOTALAMOUNT,BaseActivity.getEnglishValueStringFormat(totalAmount))
                    jsonObject.put(AppConstants.WS_REQUEST_PARAM_REMAININGAMOUNT, BaseActivity.getEnglishValueStringFormat(floatRemainingAmount))
                    jsonObject.put(AppConstants.WS_REQUEST_PARAM_WALLETAMOUNT, BaseActivity.getEnglishValueStringFormat(floatWalletAmount))
                }
                // Wallet
                else if (strCurrentPaymentMethod.equals("3",true)) {

                checkoutvalue="WALLET"
                var totalAmount=mTotalCartAmount+deliveryCharges!!.toFloat();

                floatRemainingAmount=0.0f
                floatWalletAmount=0.0f
                floatWalletAmount=  totalAmount-cart_discount!!.toFloat()


                jsonObject.put(AppConstants.WS_REQUEST_PARAM_TOTALAMOUNT,BaseActivity.getEnglishValueStringFormat(totalAmount))
                jsonObject.put(AppConstants.WS_REQUEST_PARAM_REMAININGAMOUNT, BaseActivity.getEnglishValueStringFormat(floatRemainingAmount))
                jsonObject.put(AppConstants.WS_REQUEST_PARAM_WALLETAMOUNT, BaseActivity.getEnglishValueStringFormat(floatWalletAmount))
                }

                // Wallet + COD
                else if (strCurrentPaymentMethod.equals("5",true)) {


                checkoutvalue="WALLET & COD"
                strWalletAmount= SharedPreferenceUtil.getPreference(
                    mActivity!!,
                    AppConstants.WS_REQUEST_PARAM_WALLETAMOUNT,
                    "0"
                    )

                floatWalletAmount=0.0f
                // A non-numeric stored balance makes toFloat throw; the outer catch dismisses the
                // loader and no request is sent.
                floatWalletAmount= strWalletAmount.toFloat()
                var totalAmount=mTotalCartAmount+deliveryCharges!!.toFloat();
                totalAmount=totalAmount-cart_discount!!.toFloat()
                floatRemainingAmount=0.0f
                floatRemainingAmount=  totalAmount-floatWalletAmount


                jsonObject.put(AppConstants.WS_REQUEST_PARAM_TOTALAMOUNT,BaseActivity.getEnglishValueStringFormat(totalAmount))
                jsonObject.put(AppConstants.WS_REQUEST_PARAM_REMAININGAMOUNT, BaseActivity.getEnglishValueStringFormat(floatRemainingAmount))
                jsonObject.put(AppConstants.WS_REQUEST_PARAM_WALLETAMOUNT, BaseActivity.getEnglishValueStringFormat(floatWalletAmount))


                } // Wallet + KNET
                else if (strCurrentPaymentMethod.equals("4",true)) {

                checkoutvalue="WALLET & KNET"
                strWalletAmount= SharedPreferenceUtil.getPreference(
                    mActivity!!,
                    AppConstants.WS_REQUEST_PARAM_WALLETAMOUNT,
                    "0"
                    )

                floatWalletAmount=0.0f
                floatWalletAmount= strWalletAmount.toFloat()
                var totalAmount=mTotalCartAmount+deliveryCharges!!.toFloat();
                totalAmount=totalAmount-cart_discount!!.toFloat()
                floatRemainingAmount=0.0f
                floatRemainingAmount=  totalAmount-floatWalletAmount

                var request: StringBuilder? = null
                var knetUrl: String = ""
                // The parameters are appended directly after this base URL; no separator is added
                // here.
                knetUrl = AppConstants.KNET_URL_LIVE

                request = StringBuilder()
                request.append(knetUrl)
                    .append("customer_id=")
                    .append(SharedPreferenceUtil.getPreference(mActivity!!, "UserId", ""))


                request.append("&").append("device_type=").append("2")
                request.append("&").append("device_id=")
                    .append(
                        Settings.Secure.getString(
                            mActivity!!.contentResolver,
                            "android_id"
                        )
                    )
                request.append("&").append("address_id=").append(savedddressId)
                request.append("&").append("payment_method=").append(strCurrentPaymentMethod)
                // total_amount is appended as the raw Float text (9.5 in the worked example),
                // while the other amounts pass through getEnglishValueStringFormat.
                request.append("&").append("total_amount=").append(totalAmount)
                request.append("&").append("remaining_amount=").append(BaseActivity.getEnglishValueStringFormat(floatRemainingAmount))
                request.append("&").append("wallet_amount=").append(BaseActivity.getEnglishValueStringFormat(floatWalletAmount))
                request.append("&").append("delivery_charges=").append(BaseActivity.getEnglishValueStringFormat(deliveryCharges!!.toFloat()))
                request.append("&").append("cart_discount=").append(BaseActivity.getEnglishValueStringFormat(cart_discount!!.toFloat()))

                // The language follows the app-wide AppConstants.isEnglishLang flag: "en" when it
                // is set, "ar" otherwise.
                val c: String = if (AppConstants.isEnglishLang) "en" else "ar"
                request.append("&").append("language=").append(c)
                request.append("&").append("express_delivery=")
                if (isExpressDelivery) {
                    request.append("1");
                } else {
                    request.append("0");
                }
                // Slot rule shared by all three request builders. With a non-empty slot id,
                // exactly one pair of slot parameters carries the id and date: the pickup pair
                // when PICKUP_SELECTED_DELIVERY_OPTION equals PICKUP_SELECTED, the delivery pair
                // otherwise. The other pair is sent empty, and without an id all four are empty.
                if (selectedTimeSlot != null && selectedTimeSlot?.id != null && selectedTimeSlot?.id!!.length > 0) {

                    if (PICKUP_SELECTED_DELIVERY_OPTION == PICKUP_SELECTED) {
                        request.append("&").append("order_slot_id=").append("");
                        request.append("&").append("slot_delivery_date=").append("");
                        request.append("&").append("pickup_order_slot_id=").append(selectedTimeSlot!!.id);
                        request.append("&").append("slot_pickup_date=").append(selectedTimeSlot!!.date);
                    } else {
                        request.append("&").append("order_slot_id=").append(selectedTimeSlot!!.id);
                        request.append("&").append("slot_delivery_date=").append(selectedTimeSlot!!.date);
                        request.append("&").append("pickup_order_slot_id=").append("");
                        request.append("&").append("slot_pickup_date=").append("");
                    }
                } else {
                    request.append("&").append("order_slot_id=").append("");
                    request.append("&").append("slot_delivery_date=").append("");
                    request.append("&").append("pickup_order_slot_id=").append("");
                    request.append("&").append("slot_pickup_date=").append("");
                }

                // The promo code id is sent only when present and non-empty; otherwise the
                // parameter is still included, with an empty value.
                if (selectedPromoCode != null && selectedPromoCode?.id != null && selectedPromoCode?.id!!.length > 0) {
                    request.append("&").append("promo_code_id=").append(selectedPromoCode?.id);
                } else {
                    request.append("&").append("promo_code_id=").append("");
                }
                // Only the comment passes through getEncodedString; the mobile number and all
                // other values are appended as they are. customer!! throws if the stored user
                // object has no customer, and the outer catch handles that.
                request.append("&").append("mobile=").append(getUserObject(mActivity!!).customer!!.mobilePhone).append("&").append(AppConstants.WS_REQUEST_PARAM_COMMENT).append("=").append(getEncodedString(
                    BaseActivity.getEditTextValue(requireView().findViewById<EditTextPlus>(R.id.edtComment))
                ))

                // Hands the built URL, the current date and the discounted total, as text, to the
                // web view activity; no server request is made from this method for this code.
                val intent = Intent(mActivity!!, KnetPaymentWebviewActivity::class.java)
                intent.putExtra("KNET_URL", request.toString())
                intent.putExtra("date_time", DateTime.getDate().toString())
                intent.putExtra(AppConstants.WS_REQUEST_PARAM_TOTALAMOUNT, totalAmount.toString())
                startActivity(intent)
                setActivityCalled()
                    // Returning here keeps the shared JSON request below from being built or sent
                    // for this payment method.
                    return

                }
                // Wallet + Credit Card
                else if (strCurrentPaymentMethod.equals("7",true)) {


                    checkoutvalue="'WALLET & CREDIT CARD"
                    // This local declaration shadows the strWalletAmount declared before the
                    // branches, so the outer variable stays "0" here.
                    var strWalletAmount: String
                    var totalAmount=0.0f;

                    strWalletAmount= SharedPreferenceUtil.getPreference(
                        mActivity!!,
                        AppConstants.WS_REQUEST_PARAM_WALLETAMOUNT,
                        "0"
                    )

                    floatWalletAmount=0.0f
                    floatWalletAmount= strWalletAmount.toFloat()
                     totalAmount=mTotalCartAmount+deliveryCharges!!.toFloat();
                    totalAmount=totalAmount-cart_discount!!.toFloat()
                    floatRemainingAmount=0.0f
                    floatRemainingAmount=  totalAmount-floatWalletAmount


                    // The builder is named StringBuilder, so later uses of that name in this
                    // branch refer to this instance, not the class.
                    var StringBuilder=StringBuilder();
                    StringBuilder.append(AppConstants.CARD_URL_LIVE)

                    StringBuilder
                        .append("customer_id=")
                        .append(SharedPreferenceUtil.getPreference(mActivity!!,"UserId",""))


                    StringBuilder.append("&").append("device_type=").append("2")
                    StringBuilder.append("&").append("customer_receipt_email=").append(login!!.customer!!.email)
                    StringBuilder.append("&").append("device_id=")
                        .append(
                            Settings.Secure.getString(
                                mActivity!!.contentResolver,
                                "android_id"
                            )
                        )
                    StringBuilder.append("&").append("address_id=").append(savedddressId)
                    // order_currency is fixed inside the literal, and payment_method follows it in
                    // the same append.
                    StringBuilder.append("&").append("order_currency=KWD&payment_method=").append(strCurrentPaymentMethod)
                    StringBuilder.append("&").append("order_amount=").append(BaseActivity.getEnglishValueStringFormat(totalAmount))
                    StringBuilder.append("&").append("remaining_amount=").append(BaseActivity.getEnglishValueStringFormat(floatRemainingAmount))
                    StringBuilder.append("&").append("wallet_amount=").append(BaseActivity.getEnglishValueStringFormat(floatWalletAmount))
                    StringBuilder.append("&").append("delivery_charges=").append(BaseActivity.getEnglishValueStringFormat(deliveryCharges!!.toFloat()))



                    if (selectedTimeSlot != null && selectedTimeSlot?.id != null && selectedTimeSlot?.id!!.length > 0) {

                        if (PICKUP_SELECTED_DELIVERY_OPTION == PICKUP_SELECTED) {
                            StringBuilder.append("&").append("order_slot_id=").append("");
                            StringBuilder.append("&").append("slot_delivery_date=").append("");

                            StringBuilder.append("&").append("pickup_order_slot_id=")
                                .append(selectedTimeSlot!!.id);

                            StringBuilder.append("&").append("slot_pickup_date=")
                                .append(selectedTimeSlot!!.date);
                        } else {
                            StringBuilder.append("&").append("order_slot_id=")
                                .append(selectedTimeSlot!!.id);
                            StringBuilder.append("&").append("slot_delivery_date=")
                                .append(selectedTimeSlot!!.date);

                            StringBuilder.append("&").append("pickup_order_slot_id=").append("");
                            StringBuilder.append("&").append("slot_pickup_date=").append("");
                        }
                    } else {
                        StringBuilder.append("&").append("order_slot_id=").append("");
                        StringBuilder.append("&").append("slot_delivery_date=").append("");

                        StringBuilder.append("&").append("pickup_order_slot_id=").append("");
                        StringBuilder.append("&").append("slot_pickup_date=").append("");
                    }

                    if (selectedPromoCode != null && selectedPromoCode?.id != null && selectedPromoCode?.id!!.length > 0) {
                        StringBuilder.append("&").append("promo_code_id=").append(selectedPromoCode?.id);
                    } else {
                        StringBuilder.append("&").append("promo_code_id=").append("");
                    }
                    StringBuilder.append("&").append("express_delivery=")
                    if (isExpressDelivery) {
                        StringBuilder.append("1");
                    } else {
                        StringBuilder.append("0");
                    }

                    // Unlike in the KNET URL, cart_discount and language come last here, followed
                    // by the encoded comment.
                    StringBuilder.append("&").append("cart_discount=").append(BaseActivity.getEnglishValueStringFormat(cart_discount!!.toFloat()))
                    val c: String = if (AppConstants.isEnglishLang) "en" else "ar"
                    StringBuilder.append("&language=").append(c).append("&").append(
                        AppConstants.WS_REQUEST_PARAM_COMMENT).append("=").append(getEncodedString(BaseActivity.getEditTextValue(requireView().findViewById<EditTextPlus>(
                        R.id.edtComment))))

                    setLog("CARD_URL_LIVE : "+StringBuilder.toString())



                    // CardPaymentWebviewActivity receives its URL under the same "KNET_URL" extra
                    // key used in the KNET branch, plus the same date_time and total extras.
                    val intent = Intent(mActivity!!, CardPaymentWebviewActivity::class.java)
                    intent.putExtra("KNET_URL", StringBuilder.toString())
                    intent.putExtra("date_time", DateTime.getDate().toString())
                    intent.putExtra(AppConstants.WS_REQUEST_PARAM_TOTALAMOUNT, totalAmount.toString())
                    startActivity(intent)
                    // Same exit as the KNET branch: the activity is started, and the JSON request
                    // below is never built.
                    setActivityCalled()
                    return

                }



                // Only codes other than "4" and "7" get this far; a code outside the handled set
                // arrives with no total, remaining or wallet amount in the payload.
                jsonObject.put("delivery_charges", BaseActivity.getEnglishValueStringFormat(deliveryCharges!!.toFloat()))
                jsonObject.put("cart_discount", BaseActivity.getEnglishValueStringFormat(cart_discount!!.toFloat()))
                // transaction_id and card_name are always sent empty on this path.
                jsonObject.put("transaction_id", "")
                jsonObject.put("card_name", "")

                var language: String? = null
                language = if (AppConstants.isEnglishLang) {
                    "en"
                } else {
                    "ar"
                }

                jsonObject.put("language", language);

                if (isExpressDelivery) {
                    jsonObject.put("express_delivery", "1");
                } else {
                    jsonObject.put("express_delivery", "0");
                }
                if (selectedPromoCode != null && selectedPromoCode?.id != null && selectedPromoCode?.id!!.length > 0) {
                    jsonObject.put("promo_code_id", selectedPromoCode?.id);
                } else {
                    jsonObject.put("promo_code_id", "");
                }

                if (selectedTimeSlot != null && selectedTimeSlot?.id != null && selectedTimeSlot?.id!!.length > 0) {

                    if (PICKUP_SELECTED_DELIVERY_OPTION == PICKUP_SELECTED) {
                        jsonObject.put("pickup_order_slot_id", selectedTimeSlot!!.id);
                        jsonObject.put("slot_pickup_date", selectedTimeSlot!!.date);
                        jsonObject.put("order_slot_id", "");
                        jsonObject.put("slot_delivery_date", "");
                    } else {
                        jsonObject.put("order_slot_id", selectedTimeSlot!!.id);
                        jsonObject.put("slot_delivery_date", selectedTimeSlot!!.date);

                        jsonObject.put("pickup_order_slot_id", "");
                        jsonObject.put("slot_pickup_date", "");
                    }
                } else {
                    jsonObject.put("order_slot_id", "");
                    jsonObject.put("slot_delivery_date", "");

                    jsonObject.put("pickup_order_slot_id", "");
                    jsonObject.put("slot_pickup_date", "");
                }
                // The payload has the shape {para: {order fields}, request: checkout_order_v10},
                // using the key names held in AppConstants.
                mainJsonObject.put(AppConstants.para, jsonObject)
                mainJsonObject.put("request", AppConstants.checkout_order_v10)

                // Strip backslashes from the serialized request
                var str_request =  mainJsonObject.toString()
                // The pattern matches a single backslash, so every backslash is removed from the
                // serialized text before it is parsed back into a JSONObject; an escaped slash \/,
                // for example, becomes /. A parse failure on the altered text is caught by the
                // outer handler.
                str_request = str_request.replace("\\\\".toRegex(), "")

                // checkoutvalue appears only here, tagging the logged request with the method
                // label.
                setLog("Checkout:"+checkoutvalue+":Request::"+str_request)
                setLog("Wallet_amount...."+str_request)

                //Request Processing
                val jsonObjectRequest = object : JsonObjectRequest(
                    Request.Method.POST,
                    AppConstants.WS_SERVER_URL,
                    JSONObject(str_request),
                    Response.Listener { response ->
                        if (response != null) {
                            // The loader is dismissed only for a non-null response; Gson then maps
                            // the response text onto CheckOutResponse.
                            try {
                                dismissDialog()

                                val serverResponse =
                                    Gson().fromJson(response.toString(), CheckOutResponse::class.java) as CheckOutResponse

                                if (serverResponse != null) {
                                    try {

                                        //Status
                                        val status = serverResponse.status
                                        val message = serverResponse.message
                                        val messageAr = serverResponse.messageAr

                                        // isBlocked "2" takes priority over status. A
                                        // non-cancelable alert shows the localized message with
                                        // the tvBlock action visible and linearLayout2 hidden, and
                                        // its click goes to BlockedOrderClickListener with this
                                        // fragment and the dialog.
                                        if (serverResponse.isBlocked.equals("2",true)) {
                                            val dialog = Dialog(mActivity!!)
                                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                                            dialog.setContentView(R.layout.layout_dialog_alert)
                                            dialog.setCancelable(false)
                                            dialog.setCanceledOnTouchOutside(false)

                                            val window = dialog.window!!
                                            window.attributes.windowAnimations = R.style.AnimationOutIn

                                            val colorDrawable = ColorDrawable(Color.TRANSPARENT)
                                            window.setBackgroundDrawable(colorDrawable)

                                            val layoutParams = WindowManager.LayoutParams()
                                            // Copies the current window attributes, including the
                                            // animation style set above, so that only width and
                                            // height change when they are reassigned.
                                            layoutParams.copyFrom(dialog.window!!.attributes)
                                            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
                                            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
                                            window.setGravity(Gravity.CENTER)
                                            window.attributes = layoutParams

                                            val tv_msg = dialog.findViewById<View>(R.id.tvAlertMessage_AlertDialog) as TextView
                                            val tv_block = dialog.findViewById<View>(R.id.tvBlock) as TextView
                                            val LinearLayout2 = dialog.findViewById<View>(R.id.linearLayout2) as LinearLayout
                                            LinearLayout2.visibility=View.GONE

                                            tv_block.visibility=View.VISIBLE;


                                            if (AppConstants.isEnglishLang) {
                                                tv_msg.text = message
                                            } else {
                                                tv_msg.text = messageAr
                                            }

                                            tv_block.setOnClickListener(BlockedOrderClickListener(this@test, dialog))
                                            dialog.show()
                                        }
                                        else if (status.equals("0",true)) {

                                            // Status "0" means success: a toast confirms the
                                            // order, and local state is updated for the placed
                                            // order.
                                            setToast(getString(R.string.your_order_has_been_placed))

                                            val orderData = serverResponse.data


                                            // Resets the stored cart count to "0" after a
                                            // successful order.
                                            SharedPreferenceUtil.setPreference(
                                                mActivity!!,
                                                SharedPreferenceUtil.cart_count,
                                                "0"
                                            )

                                            // Copies the server-reported user type (default "1")
                                            // into the user_type preference. A value of "2" then
                                            // leads to the guest flag check; any other value
                                            // clears the three verification flags.
                                            val server_user_type = SharedPreferenceUtil.getPreference(
                                                mActivity!!,
                                                SharedPreferenceUtil.server_user_type,
                                                "1"
                                            )
                                            SharedPreferenceUtil.setPreference(
                                                mActivity!!,
                                                SharedPreferenceUtil.user_type,
                                                server_user_type
                                            )
                                            if (server_user_type.equals("2",true)) {
                                                // Reads the literal key "user_type" rather than the
                                                // SharedPreferenceUtil.user_type constant written
                                                // above; only when it holds "2" is
                                                // isLoginAsAGuestForRegularUser set to true.
                                                val user_type = SharedPreferenceUtil.getPreference(
                                                    mActivity!!,
                                                    "user_type",
                                                    "1"
                                                )
                                                if (user_type.equals("2",true)) {
                                                    SharedPreferenceUtil.setPreference(
                                                        mActivity!!,
                                                        "isLoginAsAGuestForRegularUser",
                                                        java.lang.Boolean.valueOf(true)
                                                    )
                                                }
                                            } else {
                                                SharedPreferenceUtil.setPreference(
                                                    mActivity!!,
                                                    "isPhoneVerification",
                                                    false
                                                )
                                                SharedPreferenceUtil.setPreference(
                                                    mActivity!!,
                                                    "isEditProfileUpdated",
                                                    false
                                                )
                                                SharedPreferenceUtil.setPreference(
                                                    mActivity!!,
                                                    "isPhoneVerificationWithSignupOrEditProfile",
                                                    false
                                                )
                                            }

                                            // ThankYouActivity opens only when the order data has
                                            // a non-empty PDF link. orderData!! throws on missing
                                            // data, which the inner catch only logs, after the
                                            // toast and preference writes have already happened.
                                            if (orderData!!.orderPdfLink != null && !orderData!!.orderPdfLink.equals("",true)) {

                                                val data = Bundle()
                                                // The Arabic message is stored first and is replaced
                                                // by the English one when the app language is
                                                // English.
                                                data.putString("msg", messageAr)
                                                if (AppConstants.isEnglishLang) {
                                                    data.putString("msg", message)
                                                }

                                                callActivity(ThankYouActivity::class.java, data)

                                            }

                                        } else {
                                            // Any other status shows the server message. message!!
                                            // and messageAr!! throw on a null, the inner catch
                                            // swallows the exception, and in that case no alert
                                            // appears.
                                            showAlert(
                                                message!!,
                                                messageAr!!,
                                                getString(R.string.ok),
                                                getString(R.string.ok),
                                                AppConstants.ALERTDIALOG_ACTIONCHOICE_NOACTION
                                            )

                                        }

                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }

                        }



                    },
                    Response.ErrorListener { error ->
                        dismissDialog()
                        // On a network or HTTP failure the loader is dismissed, the error is
                        // logged and a generic internal-error alert is shown, with the same text
                        // in both language slots.
                        setLog(error.message)
                        showAlert(
                            getString(R.string.error_internalerror),
                            getString(R.string.error_internalerror),
                            getString(R.string.ok),
                            getString(R.string.ok),
                            AppConstants.ALERTDIALOG_ACTIONCHOICE_NOACTION
                        )
                    }) {
                    // Declares JSON for both the request body and the expected response.
                    @Throws(AuthFailureError::class)
                    override fun getHeaders(): Map<String, String> {
                        val headers = HashMap<String, String>()
                        headers["Accept"] = "application/json"
                        headers["Content-Type"] = "application/json"
                        return headers
                    }

                    // JsonObjectRequest sends the JSON body, so this empty map adds nothing to the
                    // request.
                    override fun getParams(): Map<String, String> {
                        val parameters = HashMap<String, String>()
                        return parameters
                    }
                }
                // With zero retries the request is sent once and fails after
                // AppConstants.INT_SOCKET_TIME_OUT milliseconds, so a timed-out order is not
                // posted a second time.
                jsonObjectRequest.retryPolicy = DefaultRetryPolicy(
                    AppConstants.INT_SOCKET_TIME_OUT,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULTIPLIER
                )
                // Queued on the application-wide request queue under the tag "json_obj_req111";
                // mInstance!! throws if the application instance is unset, and the catch below
                // handles that.
                ToffahaApplication.mInstance!!.addToRequestQueue(jsonObjectRequest, "json_obj_req111")
            } catch (e: Exception) {
                // Any exception while building or queuing, including the parse, null and
                // number-format failures above, ends here: the loader is dismissed and no request
                // is queued.
                dismissDialog()
                e.printStackTrace()
            }



        }
        else
        {
            // Without connectivity no request is built; this alert passes action choice 1000
            // instead of the no-action constant used elsewhere.
            showAlert(
                getString(R.string.no_internet_connection),
                getString(R.string.no_internet_connection),
                getString(R.string.ok),
                getString(R.string.ok),
                1000
            )
        }
    }
}
