package com.valvalio.toffaha.mobileapp.fragment

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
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
import com.android.volley.RetryPolicy
import com.android.volley.toolbox.JsonObjectRequest
import com.valvalio.toffaha.mobileapp.BaseActivity
import com.valvalio.toffaha.mobileapp.BaseActivity.Companion.callActivity
import com.valvalio.toffaha.mobileapp.BaseActivity.Companion.getEnglishValueStringFormat
import com.valvalio.toffaha.mobileapp.BaseActivity.Companion.setActivityCalled
import com.valvalio.toffaha.mobileapp.BaseActivity.Companion.setLog
import com.valvalio.toffaha.mobileapp.BaseActivity.Companion.setToast
import com.valvalio.toffaha.mobileapp.BaseActivity.Companion.showDailogForPayment
import com.valvalio.toffaha.mobileapp.R
import com.valvalio.toffaha.mobileapp.activity.CardPaymentWebviewActivity
import com.valvalio.toffaha.mobileapp.activity.KnetPaymentWebviewActivity
import com.valvalio.toffaha.mobileapp.activity.ThankYouActivity
import com.valvalio.toffaha.mobileapp.app.ToffahaApplication
import com.valvalio.toffaha.mobileapp.custom.EditTextPlus
import com.valvalio.toffaha.mobileapp.interfaces.OnDialogClickResponse
import com.valvalio.toffaha.mobileapp.model.checkout.CheckOutResponse
import com.valvalio.toffaha.mobileapp.model.login.LoginData
import com.valvalio.toffaha.mobileapp.model.promocode.PromoCode
import com.valvalio.toffaha.mobileapp.model.timeslot.TimeSlotOrderSlot
import com.valvalio.toffaha.mobileapp.util.AppCommonUtil
import com.valvalio.toffaha.mobileapp.util.AppConstants
import com.valvalio.toffaha.mobileapp.util.DateTime
import com.valvalio.toffaha.mobileapp.util.SharedPreferenceUtil
import com.google.gson.Gson
import org.json.JSONObject

class MyOrderFragment : BaseFragment(), View.OnClickListener, OnDialogClickResponse {		
	var mActivity: Activity?=null
	var strCurrentPaymentMethod: String? = BaseActivity.PAY_METHOD_NONE
	var mTotalCartAmount = 0.0f
	private var isExpressDelivery=false
	private var login: LoginData? = null	
	private var savedddressId:String?=null
	private var selectedPromoCode: PromoCode? = null
	private var selectedTimeSlot: TimeSlotOrderSlot? = null
	private var deliveryCharges = "0"
	var cart_discount = "0"
	private var floatWalletAmount = 0.0f
	private var floatRemainingAmount=0.0f
	private var checkoutvalue = "0"
	private var PICKUP_SELECTED_DELIVERY_OPTION=0
	private var PICKUP_SELECTED=2

		
	//Net Amount Value Finalize on which payment method user has selected
	//Calculate and finalize the value and call WS for CheckOut process
	//if payment method is wallet with KNET, AMEX or card then open webview for card activity or KNET Activity
	//isProgressDialog = if true then show the progress dialog
	fun confirmOrderProcess(isProgressDialog:Boolean) {
		setLog("Dialog : $isProgressDialog")
		if(AppCommonUtil.isInternetAvailable(mActivity!!)) {
			if(isProgressDialog) {
				showDialog()
			}
			setLog("strCurrentPaymentMethod::$strCurrentPaymentMethod")
			checkoutvalue=""
				try {
					var netTotalAmount = ""
					var requestString=""
					val requestContainer = JSONObject()
					val requestParams = JSONObject()
					requestParams.put(AppConstants.api_token,AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN)
					requestParams.put(AppConstants.WS_REQUEST_PARAM_DEVICEID, Settings.Secure.getString(mActivity!!.contentResolver,Settings.Secure.ANDROID_ID).toString())
					requestParams.put(AppConstants.WS_REQUEST_PARAM_DEVICETYPE,"2")
					requestParams.put("user_id", SharedPreferenceUtil.getPreference(mActivity!!,"UserId",""))
					requestParams.put(AppConstants.WS_REQUEST_PARAM_ADDRESSID,savedddressId)
					requestParams.put(AppConstants.WS_REQUEST_PARAM_PAYMENTMETHOD,strCurrentPaymentMethod)
					requestParams.put(AppConstants.WS_REQUEST_PARAM_COMMENT,BaseActivity.getEditTextValue(requireView().findViewById<EditTextPlus>(R.id.edtComment)))

					//if payment type is COD(cash on delivery)
					if (strCurrentPaymentMethod.equals(BaseActivity.PAY_METHOD_COD,true)) {
						checkoutvalue = "COD"
						// deliveryCharges and cart_discount are held as strings, so a value that
						// is not a plain number throws NumberFormatException here and the order is
						// silently abandoned by the outer catch.
						netTotalAmount = (mTotalCartAmount + deliveryCharges.toFloat()).toString()
						floatRemainingAmount=0.0f
						// For cash on delivery the full net amount is left as remaining and the
						// wallet share is forced to zero, for example 10.000 plus 1.000 minus
						// 2.000 gives remaining 9.000.
						floatRemainingAmount = (netTotalAmount.toFloat() - cart_discount.toFloat()).toFloat()
						floatWalletAmount=0.0f
						requestParams.put(AppConstants.WS_REQUEST_PARAM_TOTALAMOUNT, getEnglishValueStringFormat(netTotalAmount.toFloat()))
						requestParams.put(AppConstants.WS_REQUEST_PARAM_REMAININGAMOUNT, getEnglishValueStringFormat(floatRemainingAmount))
						requestParams.put(AppConstants.WS_REQUEST_PARAM_WALLETAMOUNT, getEnglishValueStringFormat(floatWalletAmount))
					}
					else if (strCurrentPaymentMethod.equals(BaseActivity.PAY_METHOD_KNET,true)||strCurrentPaymentMethod.equals(BaseActivity.PAY_METHOD_AMEX,true)) {
						checkoutvalue = "KNET"
                        if (strCurrentPaymentMethod.equals(BaseActivity.PAY_METHOD_AMEX,true)) {
                            checkoutvalue = "AMEX"
                        }
						netTotalAmount = (mTotalCartAmount + deliveryCharges.toFloat()).toString()
						floatWalletAmount = 0.0f
						floatRemainingAmount=0.0f
						floatRemainingAmount = (netTotalAmount.toFloat() - cart_discount.toFloat()).toFloat()
						requestParams.put(AppConstants.WS_REQUEST_PARAM_TOTALAMOUNT, getEnglishValueStringFormat(netTotalAmount.toFloat()))
						requestParams.put(AppConstants.WS_REQUEST_PARAM_REMAININGAMOUNT, getEnglishValueStringFormat(floatRemainingAmount))
						requestParams.put(AppConstants.WS_REQUEST_PARAM_WALLETAMOUNT, getEnglishValueStringFormat(floatWalletAmount))
					}
					else if (strCurrentPaymentMethod.equals(BaseActivity.PAY_METHOD_WALLET,true)) {
						checkoutvalue = "WALLET"
						netTotalAmount = (mTotalCartAmount + deliveryCharges.toFloat()).toString()
						floatRemainingAmount=0.0f
						floatWalletAmount = 0.0f
						// A wallet-only order puts the whole net amount in wallet_amount and
						// leaves remaining at zero, for example 10.000 plus 1.000 minus 2.000
						// gives wallet 9.000.
						floatWalletAmount = (netTotalAmount.toFloat() - cart_discount.toFloat()).toFloat()
						requestParams.put(AppConstants.WS_REQUEST_PARAM_TOTALAMOUNT, getEnglishValueStringFormat(netTotalAmount.toFloat()))
						requestParams.put(AppConstants.WS_REQUEST_PARAM_REMAININGAMOUNT, getEnglishValueStringFormat(floatRemainingAmount))
						requestParams.put(AppConstants.WS_REQUEST_PARAM_WALLETAMOUNT, getEnglishValueStringFormat(floatWalletAmount))
					}
					else if (strCurrentPaymentMethod.equals(BaseActivity.PAY_METHOD_WALLETANDCOD,true)) {
						checkoutvalue = "WALLET & COD"
						// The wallet balance is read from a preference keyed by the request param
						// name and defaults to "0", so an empty or non-numeric stored value makes
						// toFloat throw and the outer catch only dismisses the dialog.
						val mWalletAmount = SharedPreferenceUtil.getPreference(mActivity!!, AppConstants.WS_REQUEST_PARAM_WALLETAMOUNT, "0")
						floatWalletAmount = 0.0f
						floatWalletAmount = mWalletAmount.toFloat()
						// In the split wallet methods the discount is taken off before the total
						// is sent, so total_amount here is already net, while in COD, KNET, AMEX
						// and WALLET total_amount is gross and the discount only appears in the
						// remaining or wallet amount.
						netTotalAmount = (mTotalCartAmount + deliveryCharges.toFloat() - cart_discount.toFloat()).toString()
						floatRemainingAmount=0.0f
						// Remaining is what the second method must cover, for example cart 10.000,
						// delivery 1.000, discount 2.000 and a stored wallet of 5.000 give total
						// 9.000 and remaining 4.000; nothing here stops it going negative when the
						// stored wallet exceeds the total.
						floatRemainingAmount = (netTotalAmount.toFloat() - floatWalletAmount).toFloat()
						requestParams.put(AppConstants.WS_REQUEST_PARAM_TOTALAMOUNT, getEnglishValueStringFormat(netTotalAmount.toFloat()))
						requestParams.put(AppConstants.WS_REQUEST_PARAM_REMAININGAMOUNT, getEnglishValueStringFormat(floatRemainingAmount))
						requestParams.put(AppConstants.WS_REQUEST_PARAM_WALLETAMOUNT, getEnglishValueStringFormat(floatWalletAmount))
					}
					else if (strCurrentPaymentMethod.equals(BaseActivity.PAY_METHOD_WALLETANDKNET,true)||strCurrentPaymentMethod.equals(BaseActivity.PAY_METHOD_WALLETANDAMEX,true)) {
						checkoutvalue = "WALLET & KNET"
						val mWalletAmount = SharedPreferenceUtil.getPreference(mActivity!!, AppConstants.WS_REQUEST_PARAM_WALLETAMOUNT, "0")
						floatWalletAmount = 0.0f
						floatWalletAmount = mWalletAmount.toFloat()
						netTotalAmount = (mTotalCartAmount + deliveryCharges.toFloat() - cart_discount.toFloat()).toString()
						floatRemainingAmount=0.0f
						floatRemainingAmount = (netTotalAmount.toFloat() - floatWalletAmount).toFloat()
						val builder = StringBuilder()
						// The same URL builder serves KNET and AMEX; only the base URL and the
						// checkoutvalue log label differ, and both open the KNET webview screen.
						builder.append(if (strCurrentPaymentMethod.equals(BaseActivity.PAY_METHOD_WALLETANDAMEX,true)){
							checkoutvalue = "WALLET & AMEX"
							AppConstants.AMEX_URL_LIVE
						}else{
							AppConstants.KNET_URL_LIVE
						})
						builder.append("customer_id=")
						builder.append(SharedPreferenceUtil.getPreference(mActivity!!, "UserId", ""))
						builder.append("&device_type=")
						builder.append("2")
						builder.append("&device_id=")
						builder.append(Settings.Secure.getString(mActivity!!.contentResolver, Settings.Secure.ANDROID_ID))
						builder.append("&address_id=")
						builder.append(savedddressId)
						builder.append("&payment_method=")
						builder.append(strCurrentPaymentMethod)
						builder.append("&total_amount=")
						// Unlike the other amounts, total_amount goes in as the raw Float.toString
						// form rather than through getEnglishValueStringFormat, so its digits and
						// decimals can differ from remaining and wallet.
						builder.append(netTotalAmount)
						builder.append("&remaining_amount=")
						builder.append(getEnglishValueStringFormat(floatRemainingAmount.toFloat()))
						builder.append("&wallet_amount=")
						builder.append(getEnglishValueStringFormat(floatWalletAmount.toFloat()))
						builder.append("&delivery_charges=")
						builder.append(getEnglishValueStringFormat(deliveryCharges.toFloat()))
						builder.append("&cart_discount=")
						builder.append(getEnglishValueStringFormat(cart_discount.toFloat()))
						builder.append("&language=")
						builder.append(if (AppConstants.isEnglishLang) "en" else "ar")

						builder.append("&express_delivery=")
						if(isExpressDelivery){
							builder.append("1")
						}else{
							builder.append("0")
						}

						// Express delivery or a missing or empty slot id sends all four slot
						// params empty and releases any held slot, so an express order never
						// carries a slot even if one was picked.
						if ((selectedTimeSlot == null || selectedTimeSlot!!.id == null || !(selectedTimeSlot!!.id!!.length > 0)) || isExpressDelivery) {
							builder.append("&order_slot_id=")
							builder.append("&slot_delivery_date=")
							builder.append("&pickup_order_slot_id=")
							builder.append("&slot_pickup_date=")
							releaseSlotForExpressDelivery(false)
						}
						else {
                            // A pickup order puts the chosen slot in the pickup fields and blanks
                            // the delivery fields; any other option does the reverse, so exactly
                            // one pair is ever filled.
                            if(PICKUP_SELECTED_DELIVERY_OPTION==PICKUP_SELECTED){
                                builder.append("&order_slot_id=")
                                builder.append("&slot_delivery_date=")
                                builder.append("&pickup_order_slot_id=")
                                builder.append(selectedTimeSlot!!.id)
                                builder.append("&slot_pickup_date=")
                                builder.append(selectedTimeSlot!!.date)
                            }else {
                                builder.append("&order_slot_id=")
                                builder.append(selectedTimeSlot!!.id)
                                builder.append("&slot_delivery_date=")
                                builder.append(selectedTimeSlot!!.date)
                                builder.append("&pickup_order_slot_id=")
                                builder.append("&slot_pickup_date=")
                            }
						}
						if (selectedPromoCode == null || selectedPromoCode!!.id == null || !(selectedPromoCode!!.id!!.length > 0)) {
							builder.append("&promo_code_id=")
							builder.append("")
						}
						else {
							builder.append("&promo_code_id=")
							builder.append(selectedPromoCode!!.id)
						}
						builder.append("&mobile=")
						// Only the comment is URL-encoded; the other values are appended raw, so a
						// mobile number or id with '&' or '=' would split into extra query params.
						builder.append(getUserObject(mActivity!!).customer!!.mobilePhone).append("&").append(AppConstants.WS_REQUEST_PARAM_COMMENT).append("=").append(getEncodedString(BaseActivity.getEditTextValue(requireView().findViewById<EditTextPlus>(R.id.edtComment))))

						// The webview screens take over the rest of checkout, so this path returns
						// before the checkout web service request is built and never sends it.
						dialogClosedWithDelay()
						val intent = Intent(mActivity!!, KnetPaymentWebviewActivity::class.java)
						intent.putExtra("KNET_URL", builder.toString())
						intent.putExtra("date_time", DateTime.date.toString())
						intent.putExtra(AppConstants.WS_REQUEST_PARAM_TOTALAMOUNT, netTotalAmount.toString())
						startActivity(intent)
						setActivityCalled()
						return
					}
					else if (strCurrentPaymentMethod.equals(BaseActivity.PAY_METHOD_WALLETANDCC,true)) {
						// The leading quote in this label only affects the log line written for
						// this checkout.
						checkoutvalue = "'WALLET & CREDIT CARD"
						val mWalletAmount = SharedPreferenceUtil.getPreference(mActivity!!, AppConstants.WS_REQUEST_PARAM_WALLETAMOUNT, "0")
						floatWalletAmount = 0.0f
						floatWalletAmount = mWalletAmount.toFloat()
						netTotalAmount = (mTotalCartAmount + deliveryCharges.toFloat() - cart_discount.toFloat()).toString()
						floatRemainingAmount=0.0f
						floatRemainingAmount = (netTotalAmount.toFloat() - floatWalletAmount).toFloat()
						val builder = StringBuilder()
						builder.append(AppConstants.CARD_URL_LIVE)
						builder.append("customer_id=")
						builder.append(SharedPreferenceUtil.getPreference(mActivity!!, "UserId", ""))
						builder.append("&device_type=")
						builder.append("2")
						builder.append("&customer_receipt_email=")
						// The receipt email comes from login, which must already be set for this
						// method or the non-null assertion throws and is swallowed by the outer
						// catch.
						builder.append(login!!.customer!!.email)
						builder.append("&device_id=")
						builder.append(Settings.Secure.getString(mActivity!!.contentResolver, Settings.Secure.ANDROID_ID))
						builder.append("&address_id=")
						builder.append(savedddressId)
						// Currency is fixed to KWD in the card URL, and the amount goes as
						// order_amount, not total_amount as in the KNET URL.
						builder.append("&order_currency=KWD&payment_method=")
						builder.append(strCurrentPaymentMethod)
						builder.append("&order_amount=")
						builder.append(getEnglishValueStringFormat(netTotalAmount.toFloat()))
						builder.append("&remaining_amount=")
						builder.append(getEnglishValueStringFormat(floatRemainingAmount.toFloat()))
						builder.append("&wallet_amount=")
						builder.append(getEnglishValueStringFormat(floatWalletAmount.toFloat()))
						builder.append("&delivery_charges=")
						builder.append(getEnglishValueStringFormat(deliveryCharges.toFloat()))

						if ((selectedTimeSlot == null || selectedTimeSlot!!.id == null || !(selectedTimeSlot!!.id!!.length > 0)) || isExpressDelivery) {
							builder.append("&order_slot_id=")
							builder.append("&slot_delivery_date=")
							builder.append("&pickup_order_slot_id=")
							builder.append("&slot_pickup_date=")
							releaseSlotForExpressDelivery(false)
						}
						//NORMAL OR PICKUP USERCASE, BOTH HAVE TIMESLOTS
						else {
                            if(PICKUP_SELECTED_DELIVERY_OPTION==PICKUP_SELECTED){
                                builder.append("&order_slot_id=")
                                builder.append("&slot_delivery_date=")
                                builder.append("&pickup_order_slot_id=")
                                builder.append(selectedTimeSlot!!.id)
                                builder.append("&slot_pickup_date=")
                                builder.append(selectedTimeSlot!!.date)
                            }else {
                                builder.append("&order_slot_id=")
                                builder.append(selectedTimeSlot!!.id)
                                builder.append("&slot_delivery_date=")
                                builder.append(selectedTimeSlot!!.date)
                                builder.append("&pickup_order_slot_id=")
                                builder.append("&slot_pickup_date=")
                            }
						}
						if (selectedPromoCode == null || selectedPromoCode!!.id == null || !(selectedPromoCode!!.id!!.length > 0)) {
							builder.append("&promo_code_id=")
							builder.append("")
						}
						else {
							builder.append("&promo_code_id=")
							builder.append(selectedPromoCode!!.id)
						}
						builder.append("&express_delivery=")
						if(isExpressDelivery){
							builder.append("1")
						}else{
							builder.append("0")
						}
						builder.append("&cart_discount=")
						builder.append(getEnglishValueStringFormat(cart_discount.toFloat()))
						val languageCode = if (AppConstants.isEnglishLang) "en" else "ar"
						builder.append("&language=")
						builder.append(languageCode)
						builder.append("&").append(AppConstants.WS_REQUEST_PARAM_COMMENT).append("=").append(getEncodedString(BaseActivity.getEditTextValue(requireView().findViewById<EditTextPlus>(R.id.edtComment))))
						val urlString = builder.toString()
						setLog("CARD_URL_LIVE : " + urlString)
						dialogClosedWithDelay()
						val intent = Intent(mActivity!!, CardPaymentWebviewActivity::class.java)
						intent.putExtra("KNET_URL", builder.toString())
						intent.putExtra("date_time", DateTime.date.toString())
						intent.putExtra(AppConstants.WS_REQUEST_PARAM_TOTALAMOUNT, netTotalAmount.toString())
						startActivity(intent)
						setActivityCalled()
						return
					}
					// Only COD, KNET, AMEX, WALLET and unrecognized methods reach this point; an
					// unrecognized or none method still posts with no amount params at all.
					requestParams.put("delivery_charges", getEnglishValueStringFormat(deliveryCharges.toFloat()))
					requestParams.put("cart_discount", getEnglishValueStringFormat(cart_discount.toFloat()))
					requestParams.put("transaction_id", "")
					requestParams.put("card_name", "")
					if (AppConstants.isEnglishLang) {
						requestParams.put("language", "en")
					}
					else {
						requestParams.put("language", "ar")
					}
					requestParams.put("express_delivery", if (isExpressDelivery) "1" else "0")
					if (selectedPromoCode == null || selectedPromoCode!!.id == null || !(selectedPromoCode!!.id!!.length > 0)) {
						requestParams.put("promo_code_id", "")
					}
					else {
						requestParams.put("promo_code_id", selectedPromoCode!!.id)
					}
					if ((selectedTimeSlot == null || selectedTimeSlot!!.id == null || !(selectedTimeSlot!!.id!!.length > 0)) || isExpressDelivery) {
						requestParams.put("order_slot_id", "")
						requestParams.put("slot_delivery_date", "")
						requestParams.put("pickup_order_slot_id", "")
						requestParams.put("slot_pickup_date", "")
						releaseSlotForExpressDelivery(false)
					}
					else {
                        if(PICKUP_SELECTED_DELIVERY_OPTION==PICKUP_SELECTED){
                            requestParams.put("pickup_order_slot_id", selectedTimeSlot!!.id)
                            requestParams.put("slot_pickup_date", selectedTimeSlot!!.date)
                            requestParams.put("order_slot_id", "")
                            requestParams.put("slot_delivery_date","")
                        }else {
                            requestParams.put("order_slot_id", selectedTimeSlot!!.id)
                            requestParams.put("slot_delivery_date", selectedTimeSlot!!.date)
                            requestParams.put("pickup_order_slot_id", "")
                            requestParams.put("slot_pickup_date", "")
                        }
					}
					// The server expects the params nested under AppConstants.para, with the
					// operation name beside them under "request".
					requestContainer.put(AppConstants.para, requestParams)
					requestContainer.put("request", AppConstants.checkout_order_v10)
					requestString = requestContainer.toString()
					// Backslashes are stripped from the serialized JSON before it is reparsed, so
					// any backslash the user typed in the comment is lost, and a comment with a
					// quote followed by a backslash can make the reparse below throw into the
					// outer catch.
					requestString=requestString.replace("\\","")
					setLog("Checkout:$checkoutvalue:Request::$requestString")
					setLog("Wallet_amount....$requestString")
					val mJsonObj = JSONObject(requestString)
					val jsonObjReq = object : JsonObjectRequest(
						Method.POST,
						AppConstants.WS_SERVER_URL,
						mJsonObj,
						{ response ->
							if (response != null) {
							try {
								println("Response=$response")
								dismissDialog()
								// The cast is unchecked by Gson, so a body that does not map gives
								// a model with null fields and the equals checks below fall
								// through to the failure dialog.
								val checkOutResponseModel: CheckOutResponse? = Gson().fromJson(response.toString(),CheckOutResponse::class.java) as CheckOutResponse
								if (checkOutResponseModel != null) {
									try {
										val status: String? = checkOutResponseModel.status
										val message: String?= checkOutResponseModel.message
										val messageAr: String?= checkOutResponseModel.messageAr
										// isBlocked "2" is checked before status, so a blocked
										// account sees the block dialog even when status would
										// mean success.
										if (checkOutResponseModel.isBlocked.equals("2",true)) {
											val dialog = Dialog(mActivity!!)
											dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
											dialog.setContentView(R.layout.layout_dialog_alert)
											dialog.setCancelable(false)
											dialog.setCanceledOnTouchOutside(false)
											val window = dialog.window
											window!!.attributes.windowAnimations = R.style.AnimationOutIn
											window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT) as Drawable)
											val wmlp = WindowManager.LayoutParams()
											wmlp.copyFrom(dialog.window!!.attributes)
											wmlp.width = WindowManager.LayoutParams.MATCH_PARENT
											wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT
											window.setGravity(Gravity.CENTER)
											window.attributes = wmlp
											val tv_message = dialog.findViewById<TextView>(R.id.tvAlertMessage_AlertDialog)
											val tv_block = dialog.findViewById<TextView>(R.id.tvBlock)
											val llayout = dialog.findViewById<LinearLayout>(R.id.linearLayout2)
											// The normal button row is hidden and only the block
											// button is shown, and the dialog cannot be cancelled
											// by touch or back, so that button is the only way
											// out.
											llayout.visibility = View.GONE
											tv_block.visibility = View.VISIBLE
											if (AppConstants.isEnglishLang) {
												tv_message.text = message
											}
											else {
												tv_message.text = messageAr
											}
											tv_block.setOnClickListener {
												dialog.dismiss()
											}
											dialog.show()
										}
										else if (status.equals("0",true)) {
											setToast(getString(R.string.your_order_has_been_placed))
											val checkoutResponseData=checkOutResponseModel.data

											SharedPreferenceUtil.setPreference(mActivity!!,SharedPreferenceUtil.cart_count,"0")

											val server_utype=SharedPreferenceUtil.getPreference(mActivity!!,SharedPreferenceUtil.server_user_type,"1")
											// The user type the server last reported replaces the
											// local one, and the type is then read back to choose
											// guest or regular cleanup.
											SharedPreferenceUtil.setPreference(mActivity!!,SharedPreferenceUtil.user_type,server_utype)
											if(server_utype!!.equals("2",true)){
											    val utype=SharedPreferenceUtil.getPreference(mActivity!!,"user_type","1")
                                                if(utype!!.equals("2",true)){
                                                    //GUEST USER
                                                    SharedPreferenceUtil.setPreference(mActivity!!,"isLoginAsAGuestForRegularUser",true)
                                                }
                                            }else{
                                                //REGULAR USER
                                                SharedPreferenceUtil.setPreference(mActivity!!,"isPhoneVerification",false)
                                                SharedPreferenceUtil.setPreference(mActivity!!,"isEditProfileUpdated",false)
                                                SharedPreferenceUtil.setPreference(mActivity!!,"isPhoneVerificationWithSignupOrEditProfile",false)
                                            }

                                            // The thank-you screen only opens when the response
                                            // carries a non-empty PDF link; otherwise the user
                                            // gets only the toast.
                                            if (checkoutResponseData.orderPdfLink != null && !checkoutResponseData.orderPdfLink.equals("",true)) {
												val bundle = Bundle()
												// The Arabic message is stored first and replaced by
												// English when the app language is English.
												bundle.putString("msg", messageAr)
												if (AppConstants.isEnglishLang) {
													bundle.putString("msg", message)
												}
												callActivity(ThankYouActivity::class.java, bundle)
											}
										}
										else {
											// The cast to Any lets a null Arabic message become
											// the text "null" instead of throwing, while a null
											// English message does throw.
											var msgToShow = (messageAr as Any).toString()
											if (AppConstants.isEnglishLang) {
												msgToShow = message!!.toString()
											}
											showDailogForPayment(msgToShow, R.drawable.payment_failure, false, false)
										}
									}
									catch (e: Exception) {
										e.printStackTrace()
									}
								}
							}
							catch (e: Exception) {
								e.printStackTrace()
							}
							}
						},
						{ error ->
							dismissDialog()
							setLog("Error while checkout-" + error.message)
							// Any network or server error shows the same internal-error alert; the
							// order state is not checked, so the user cannot tell whether it was
							// placed.
							showAlert(getString(R.string.error_internalerror),getString(R.string.error_internalerror),getString(R.string.ok),getString(R.string.ok),AppConstants.ALERTDIALOG_ACTIONCHOICE_NOACTION)
						}
					)
					{
						@Throws(AuthFailureError::class)
						override fun getHeaders(): Map<String, String> {
							val headers: MutableMap<String, String> = HashMap()
							headers["Accept"] = "application/json"
							headers["Content-Type"] = "application/json"
							return headers
						}
						// An empty params map keeps the request body to the JSON object only.
						override fun getParams(): Map<String, String> {
							val params = HashMap<String, String>()
							return params
						}
					}
					val socketTimeout = AppConstants.INT_SOCKET_TIME_OUT
					// Zero retries stops a timed-out checkout POST from being resent, since a
					// resend could place the order twice.
					val policy: RetryPolicy = DefaultRetryPolicy(
						socketTimeout,
						0,
						DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
					)
					jsonObjReq.retryPolicy = policy
					// The queue tag lets this request be found or cancelled separately from other
					// JSON requests.
					ToffahaApplication.mInstance!!.addToRequestQueue(jsonObjReq, "json_obj_req111")
				}
				catch (e: Exception) {
					dismissDialog()
					e.printStackTrace()
				}
		}
		else {
			// No request is sent without a connection; the progress dialog was never shown on this
			// path, so nothing needs dismissing.
			showAlert(getString(R.string.no_internet_connection),getString(R.string.no_internet_connection),getString(R.string.ok),getString(R.string.ok),1000)
		}
	}

	companion object
}
