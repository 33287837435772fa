package com.valvalio.toffaha.mobileapp.fragment

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import com.valvalio.toffaha.mobileapp.BaseActivity
import com.valvalio.toffaha.mobileapp.R
import com.valvalio.toffaha.mobileapp.app.ToffahaApplication
import com.valvalio.toffaha.mobileapp.custom.SIRadioButton
import com.valvalio.toffaha.mobileapp.custom.TextViewPlus
import com.valvalio.toffaha.mobileapp.customDialog.PaymentSelectionDialog
import com.valvalio.toffaha.mobileapp.interfaces.OnDialogClickResponse
import com.valvalio.toffaha.mobileapp.model.cartdiscount.CartDiscountRequest
import com.valvalio.toffaha.mobileapp.model.cartdiscount.CartDiscountRequestModel
import com.valvalio.toffaha.mobileapp.model.login.CustomerAddress
import com.valvalio.toffaha.mobileapp.util.AppConstants
import com.valvalio.toffaha.mobileapp.util.SharedPreferenceUtil
import com.valvalio.toffaha.mobileapp.util.Utility

/**
 * Checkout fragment that checks the order against the selected address's minimum order, asks the
 * server for a cart discount and opens the payment selection dialog.
 */
class MyOrderFragment : BaseFragment(), View.OnClickListener, OnDialogClickResponse {

    /**
     * Must be set before any method below runs, because they all dereference it with !!.
     */
    var mActivity: Activity? = null
    private var paymentSelectionDialog: PaymentSelectionDialog? = null
    /**
     * Cart total compared against the address minimum and sent as the discount request amount.
     */
    var mTotalCartAmount = 0f
    private var selectedCustomerAddress: CustomerAddress? = null

    private var isCreditCardShow: Boolean = false
    private var isKnetShow: Boolean = false
    private var isAmexShow: Boolean = false

    private var mediumFont: String = "Avenir-Medium.ttf"
    private var boldFont: String = "Avenir-Black.ttf"



    /**
     * Requires a selected address with a non-empty id, otherwise only a toast is shown. A total
     * below that address's minimum opens an explanatory dialog, and any other total goes on to the
     * cart discount request.
     */
    private fun setMinOrderCheckout()
    {
        if(selectedCustomerAddress != null && selectedCustomerAddress!!.id.isNotEmpty()){

            val mMinOrderAmount: Float = selectedCustomerAddress!!.minimumOrder.toFloat()
            val minOrderTxt: String =  BaseActivity.getDecimalFormat(mMinOrderAmount)
            BaseActivity.setLog("Min Order : $mMinOrderAmount")

            val totalAmount =mTotalCartAmount

            BaseActivity.setLog("1. totalAmount $totalAmount <= $mMinOrderAmount")
            // The comparison is strict, so a total equal to the minimum goes through. With a
            // minimum of 5 a total of 4.5 shows the dialog, while a total of 5 proceeds.
            if(totalAmount < mMinOrderAmount){
                // Only ssb is displayed; mCommonStringBuilder is written to the log and nothing
                // else.
                val ssb = SpannableStringBuilder()
                val mCommonStringBuilder: StringBuilder = StringBuilder()

                val s1  = getString(R.string.y_m_h_o) + " "
                mCommonStringBuilder.append(s1)
                val spanForYMHO = SpannableString(s1)
                spanForYMHO.setSpan(ForegroundColorSpan(resources.getColor(R.color.navigation_normal)), 0, s1.length, 0)
                ssb.append(spanForYMHO)


                val s2 = getString(R.string.minimum)
                mCommonStringBuilder.append(s2)
                val spanForMinimum = SpannableString(s2)
                spanForMinimum.setSpan(ForegroundColorSpan(resources.getColor(R.color.colorPrimary)), 0, s2.length, 0)
                ssb.append(spanForMinimum)


                val s3:String =" " + getString(R.string.of) + " "

                mCommonStringBuilder.append(s3)
                val spanForOf = SpannableString(s3)
                spanForOf.setSpan(ForegroundColorSpan(resources.getColor(R.color.navigation_normal)), 0, s3.length, 0)
                ssb.append(spanForOf)

                val s4 = minOrderTxt + " " +getString(R.string.kd)+ " "
                mCommonStringBuilder.append(s4)
                val spanForMinOrderTxt = SpannableString(s4)
                spanForMinOrderTxt.setSpan(ForegroundColorSpan(resources.getColor(R.color.colorPrimary)), 0, s4.length, 0)
                ssb.append(spanForMinOrderTxt)

                val s5 = getString(R.string.to_place_your_order)+ " "
                mCommonStringBuilder.append(mMinOrderAmount)
                val spanForMinAmount = SpannableString(s5)
                spanForMinAmount.setSpan(ForegroundColorSpan(resources.getColor(R.color.navigation_normal)), 0, s5.length, 0)
                ssb.append(spanForMinAmount)

                val s6: String = "\n\n"+ getString(R.string.your_order_id) + " "
                mCommonStringBuilder.append(s6)
                val spanForYourCartAmount = SpannableString(s6)
                spanForYourCartAmount.setSpan(ForegroundColorSpan(resources.getColor(R.color.navigation_normal)), 0, s6.length, 0)
                ssb.append(spanForYourCartAmount)

                val s7 =BaseActivity.getDecimalFormat(totalAmount)+ " "
                mCommonStringBuilder.append(s7)
                val spanForMRP = SpannableString(s7)
                spanForMRP.setSpan(ForegroundColorSpan(resources.getColor(R.color.colorPrimary)), 0, s7.length, 0)
                ssb.append(spanForMRP)

                val s8 = getString(R.string.kd)+ ". "
                mCommonStringBuilder.append(s8)
                val spanForPeriod = SpannableString(s8)
                spanForPeriod.setSpan(ForegroundColorSpan(resources.getColor(R.color.colorPrimary)), 0, s8.length, 0)
                ssb.append(spanForPeriod)

                val mediumFontTypeFace = Typeface.createFromAsset( mActivity!!.getAssets(), mediumFont)
                val boldFontTypeFace = Typeface.createFromAsset( mActivity!!.getAssets(), boldFont)

                val typeface1 = Typeface.createFromAsset( mActivity!!.getAssets(), mediumFont)
                val typeface2 = Typeface.createFromAsset( mActivity!!.getAssets(), boldFont)
                val typeface3 = Typeface.createFromAsset( mActivity!!.getAssets(), mediumFont)
                val typeface4 = Typeface.createFromAsset( mActivity!!.getAssets(), boldFont)
                val typeface5 = Typeface.createFromAsset( mActivity!!.getAssets(), boldFont)

                val custom_font : Typeface = Typeface.createFromAsset( mActivity!!.getAssets(), boldFont)
                BaseActivity.setLog("Comman String = $mCommonStringBuilder")

                val spanForCustomFont1 = Utility.CustomTypefaceSpan("", mediumFontTypeFace)
                val spanForCustomFont2 = Utility.CustomTypefaceSpan("", boldFontTypeFace)
                val spanForCustomFont3= Utility.CustomTypefaceSpan("", typeface1)
                val spanForCustomFont4 = Utility.CustomTypefaceSpan("", typeface2)
                val spanForCustomFont5 = Utility.CustomTypefaceSpan("", typeface3)
                val spanForCustomFont6 = Utility.CustomTypefaceSpan("", typeface4)
                val spanForCustomFont7 = Utility.CustomTypefaceSpan("", typeface5)
                val spanForCustomFont8 = Utility.CustomTypefaceSpan("", typeface5)

                // Each font span covers the next text segment, in the order they were appended
                ssb.setSpan(spanForCustomFont1, 0, s1.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                // count is the running start offset of each segment inside ssb. It is only correct
                // while ssb holds exactly s1 to s8 appended in this order. If s1 is 10 characters
                // and s2 is 7, the s2 font span covers 10 to 17 and the s3 span starts at 17.
                // Reordering the appends or changing a segment without changing these lines shifts
                // every later font span.
                var count :Int = s1.length
                BaseActivity.setLog("0 To y_m_h_o= To ${s1.length}")
                ssb.setSpan(spanForCustomFont2, count, count + s2.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                count +=s2.length
                ssb.setSpan(spanForCustomFont3, count, count + s3.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                count +=s3.length
                ssb.setSpan(spanForCustomFont4, count, count + s4.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                count +=s4.length
                ssb.setSpan(spanForCustomFont5, count, count + s5.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                count +=s5.length
                ssb.setSpan(spanForCustomFont6, count, count + s6.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                count +=s6.length
                ssb.setSpan(spanForCustomFont7, count, count + s7.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                count +=s7.length
                ssb.setSpan(spanForCustomFont8, count, count + s8.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)

                // The dialog is tied to mActivity, so it is only valid while that activity's
                // window exists.
                val dialog = Dialog( mActivity!!)
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                dialog.setContentView(R.layout.layout_dialog_alert)
                dialog.setCancelable(true)
                dialog.setCanceledOnTouchOutside(true)

                val window = dialog.window!!
                window.attributes.windowAnimations = R.style.AnimationOutIn
                window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

                // The current attributes are copied first so that only width and height are
                // overridden. This makes the dialog fill the screen width and keeps the animation
                // and other settings.
                val wlp = WindowManager.LayoutParams()
                wlp.copyFrom(dialog.window!!.attributes)
                wlp.width = WindowManager.LayoutParams.MATCH_PARENT
                wlp.height = WindowManager.LayoutParams.WRAP_CONTENT
                window.setGravity(Gravity.CENTER)
                window.attributes = wlp

                val tvTitle = dialog.findViewById(R.id.tvAlertTitle_AlertDialog) as TextView
                val tvMessage = dialog.findViewById(R.id.tvAlertMessage_AlertDialog) as TextView
                val tvYes = dialog.findViewById(R.id.tvBlock) as TextView
                val ll = dialog.findViewById(R.id.linearLayout2) as LinearLayout

                ll.setVisibility(View.GONE)
                tvYes.setVisibility(View.VISIBLE)

                tvTitle.text = getString(R.string.minimum_order)
                tvMessage.setText(ssb, TextView.BufferType.SPANNABLE)

                tvYes.setOnClickListener(MinOrderCheckoutClickListener(dialog))


                // Showing a dialog on a finishing activity can fail because its window is going
                // away, so the dialog is skipped then.
                if (!mActivity!!.isFinishing) {
                    dialog.show()
                }
            }else{

                // The wallet amount is stored as a string with "0" as the default. toFloat()
                // throws if the stored text is not a number.
                val walletWalletAmount  = SharedPreferenceUtil.getPreference(mActivity!!, AppConstants.WS_REQUEST_PARAM_WALLETAMOUNT, "0").toFloat()
                val mWalletCheck = requireView().findViewById<SIRadioButton>(R.id.rbtn_Wallet).isChecked
                val mCOD = requireView().findViewById<SIRadioButton>(R.id.rbtnCashOnDelivery_CheckoutFragment).isChecked
                val mKnetCheck = requireView().findViewById<SIRadioButton>(R.id.rbtnViaKnet_CheckoutFragment).isChecked
                val mCreditCheck = requireView().findViewById<SIRadioButton>(R.id.rbtnCashOnDelivery_Card).isChecked

                // Every branch below ends in getCartDiscount(), so the wallet and payment
                // selections do not change what happens next here.
                if(mWalletCheck && (mCOD || mKnetCheck || mCreditCheck)) {
                    getCartDiscount()
                }else if(mWalletCheck && (!mCOD || !mKnetCheck || !mCreditCheck)) {
                    if(totalAmount >= walletWalletAmount)
                    {
                        getCartDiscount()
                    }else{
                        //Wallet Amount Greater than Total Amount
                        getCartDiscount()
                    }
                }else{
                    getCartDiscount()
                }
            }
        }else{
            BaseActivity.showToast(getString(R.string.validation_address))
        }

    }


    /**
     * Does nothing and shows no message when there is no network. The progress dialog is shown
     * before the request is queued. The amount goes out as Float.toString(), so 12.5f is sent as
     * "12.5".
     */
    fun getCartDiscount()
    {
        if(BaseActivity.isNetworkAvailable())
        {
            showDialog()
            val mUserId: String = SharedPreferenceUtil.getPreference(mActivity!!, SharedPreferenceUtil.userId, "")
            val mAmount = mTotalCartAmount.toString()
            val mAPITokken = AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN
            val modelobj = CartDiscountRequestModel(
                mUserId,
                mAmount,
                mAPITokken,
                AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE,
                BaseActivity.getSecureId(mActivity!!)
            )

            val api = AppConstants.get_cart_discount_v3
            val request = CartDiscountRequest(api, modelobj)

            // restClient is dereferenced with !!, so the application client must already be built
            // when this runs.
            val restServices = ToffahaApplication.restClient!!.restServices
            val call = restServices.cartDiscount(request, "https://shop.example/admin/rest/server/")
            call.enqueue(CartDiscountCallback(this))
        }

    }


    /**
     * Reads the wallet balance again each time the dialog is opened, so the message matches the
     * balance stored at that moment.
     */
    private fun showPaymentSelectionDialog()
    {
        val walletWalletAmount  = SharedPreferenceUtil.getPreference(mActivity!!, AppConstants.WS_REQUEST_PARAM_WALLETAMOUNT, "0").toFloat()
        var walletMessage = getString(R.string.your_wallet_has_insufficient_balance)
        // Any positive balance counts as sufficient here. A zero or negative balance switches to
        // the zero-balance text.
        val isSufficientWalletBalance = walletWalletAmount > 0

        if(!isSufficientWalletBalance)
        {
            walletMessage = getString(R.string.your_wallet_balance_0)
        }


        // Cash on delivery visibility is computed per call, while the Knet, card and Amex flags
        // are whatever the fields hold right now.
        val isCashOnDeliveryVisibleOrNot = setCashVisibleOrNot()

        // Prevents a second payment dialog from stacking on one that is already showing. Reaching
        // the else branch replaces the stored reference with a new dialog.
        if (paymentSelectionDialog != null && paymentSelectionDialog!!.isShowing) {
        } else {
            paymentSelectionDialog = PaymentSelectionDialog( mActivity,getString(R.string.app_name),
                walletMessage,
                DialogResponse(this),isCashOnDeliveryVisibleOrNot,isKnetShow,isCreditCardShow,isAmexShow)
            paymentSelectionDialog!!.show()
        }


    }


    /**
     * Reuses the confirm button's click handling by simulating a tap. requireView() throws if the
     * fragment's view has not been created or has been destroyed.
     */
    fun callNextLogic()
    {
        requireView().findViewById<TextViewPlus>(R.id.tvConfirm_CheckoutFragment).performClick()
    }

}
