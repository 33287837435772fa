package com.valvalio.toffaha.mobileapp.fragment

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.valvalio.toffaha.mobileapp.BaseActivity
import com.valvalio.toffaha.mobileapp.R
import com.valvalio.toffaha.mobileapp.app.ToffahaApplication
import com.valvalio.toffaha.mobileapp.custom.SIRadioButton
import com.valvalio.toffaha.mobileapp.interfaces.OnDialogClickResponse
import com.valvalio.toffaha.mobileapp.model.CommonResponseModel
import com.valvalio.toffaha.mobileapp.model.ReleaseSlotExpressDeliveryModel
import com.valvalio.toffaha.mobileapp.model.ReleaseSlotExpressDeliveryRequest
import com.valvalio.toffaha.mobileapp.model.ReleaseSlotModel
import com.valvalio.toffaha.mobileapp.model.ReleaseSlotRequest
import com.valvalio.toffaha.mobileapp.model.promocode.PromoCode
import com.valvalio.toffaha.mobileapp.model.timeslot.TimeSlotOrderSlot
import com.valvalio.toffaha.mobileapp.util.AppConstants
import com.valvalio.toffaha.mobileapp.util.SharedPreferenceUtil
import org.greenrobot.eventbus.EventBus
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MyOrderFragment : BaseFragment(), View.OnClickListener,
    OnDialogClickResponse {
    var strCurrentPaymentMethod = BaseActivity.PAY_METHOD_NONE
    private var selectedTimeSlot: TimeSlotOrderSlot? = null
    var selectedPromoCode: PromoCode? = null
    var mActivity : Activity? = null


    /**
     * change selection radio button of Cash on Delivery
     */
    private fun cashClicked() {
        // The method string is set before the views change, so it is already current when
        // setWalletAmount runs.
        strCurrentPaymentMethod =
            BaseActivity.PAY_METHOD_COD
        requireView().findViewById<SIRadioButton>(R.id.rbtnCashOnDelivery_CheckoutFragment).isChecked = true


        // Both the old and the new layout rows are marked, since either one may be on screen.
        changePaymentSelection(
            requireView().findViewById(R.id.txtCash),
            requireView().findViewById<ImageView>(R.id.imgCash)
        )
        changePaymentSelection(
            requireView().findViewById(R.id.tvCashNew),
            requireView().findViewById<ImageView>(R.id.imgCashNew)
        )

        // Only this path guards the parse; a stored value that is not a number is printed and
        // ignored, leaving the wallet amount as it was.
        try{
            //removeWallet wallet selection.
             setWalletAmount(
                 SharedPreferenceUtil.getPreference(
                     mActivity!!, AppConstants.WS_REQUEST_PARAM_WALLETAMOUNT, "0"
                 ).toString().toFloat(), false
            )
        }catch(e : Exception){
            e.printStackTrace()
        }
    }

    private fun amexClicked() {
        strCurrentPaymentMethod =
            BaseActivity.PAY_METHOD_AMEX
        requireView().findViewById<SIRadioButton>(R.id.rbtn_Amex).isChecked = true


        changePaymentSelection(
            requireView().findViewById(R.id.tvAmex),
            requireView().findViewById<ImageView>(R.id.imgAmexLogo)
        )
        // Choosing a non-wallet method passes false so the wallet amount is shown without being
        // applied to this payment.
        setWalletAmount(
            SharedPreferenceUtil.getPreference(
                mActivity!!, AppConstants.WS_REQUEST_PARAM_WALLETAMOUNT, "0"
            ).toFloat(), false
        )
    }

    /**
     * change selection radio button of Knet.
     */
    private fun knetClicked() {
        strCurrentPaymentMethod = BaseActivity.PAY_METHOD_KNET
        requireView().findViewById<SIRadioButton>(R.id.rbtnViaKnet_CheckoutFragment).isChecked = true



        changePaymentSelection(
            requireView().findViewById(R.id.txtKnet),
            requireView().findViewById<ImageView>(R.id.imgKnet)
        )
        changePaymentSelection(
            requireView().findViewById(R.id.tvKNETNew),
            requireView().findViewById<ImageView>(R.id.imgKNETNew)
        )
        setWalletAmount(
            SharedPreferenceUtil.getPreference(
                mActivity!!, AppConstants.WS_REQUEST_PARAM_WALLETAMOUNT, "0"
            ).toFloat(), false
        )
    }

    /**
     * change selection radio button of credit card.
     */
    private fun creditCardClicked() {
        strCurrentPaymentMethod =
            BaseActivity.PAY_METHOD_CC
        requireView().findViewById<SIRadioButton>(R.id.rbtnCashOnDelivery_Card).isChecked = true



        changePaymentSelection(
            requireView().findViewById(R.id.tvCardNew),
            requireView().findViewById<ImageView>(R.id.imgCardLogo)
        )
        setWalletAmount(
            SharedPreferenceUtil.getPreference(
                mActivity!!, AppConstants.WS_REQUEST_PARAM_WALLETAMOUNT, "0"
            ).toFloat(), false
        )
    }

    private fun walletClicked() {
        // Wallet can only become the payment method when the stored balance is above zero; a
        // missing preference reads as "0" and leaves the method unchanged.
        if (SharedPreferenceUtil.getPreference(
                mActivity!!, AppConstants.WS_REQUEST_PARAM_WALLETAMOUNT, "0"
            ).toFloat() > 0
        ) {
            strCurrentPaymentMethod =
                BaseActivity.PAY_METHOD_WALLET


            changePaymentSelection(
                requireView().findViewById(R.id.txtWallet),
                requireView().findViewById<ImageView>(R.id.imgWallet)
            )
            changePaymentSelection(
                requireView().findViewById(R.id.tvWalletYesNew),
                requireView().findViewById<ImageView>(R.id.imgWalletYesNew)
            )
            requireView().findViewById<ImageView>(R.id.imgWalletYesNew).setImageResource(R.drawable.ic_radio_select)
            requireView().findViewById<ImageView>(R.id.imgWalletYesNew).visibility = View.VISIBLE
        }
        // This runs even when the balance check failed, so the wallet amount view is refreshed in
        // wallet mode either way.
        setWalletAmount(
            SharedPreferenceUtil.getPreference(
                mActivity!!, AppConstants.WS_REQUEST_PARAM_WALLETAMOUNT, "0"
            ).toFloat(), true
        )
    }

    /**
     * Differs from walletClickedNo by also resetting the Yes image to unselected and showing the
     * promo code layout, without recomputing the wallet amount.
     */
    fun walletNoForLayout(){
        strCurrentPaymentMethod = BaseActivity.PAY_METHOD_NONE
        requireView().findViewById<SIRadioButton>(R.id.rbtn_Wallet).isChecked = false
        changePaymentSelection(
            requireView().findViewById(R.id.txtWallet),
            requireView().findViewById<ImageView>(R.id.imgWallet)
        )
        changePaymentSelection(
            requireView().findViewById(R.id.tvWalletNoNew),
            requireView().findViewById<ImageView>(R.id.imgWalletNoNew)
        )
        requireView().findViewById<ImageView>(R.id.imgWalletNoNew).setImageResource(R.drawable.ic_radio_select)
        requireView().findViewById<ImageView>(R.id.imgWalletYesNew).setImageResource(R.drawable.ic_radio_unselect_white)
        requireView().findViewById<ImageView>(R.id.imgWalletNoNew).visibility = View.VISIBLE
        showPromoCodeLayoutOnClickWallet()
    }
    /**
     * change selection to not use wallet.
     */
    private fun walletClickedNo() {
        // Clears the method to none so no card or cash option stays selected once the wallet is
        // declined.
        strCurrentPaymentMethod = BaseActivity.PAY_METHOD_NONE
        requireView().findViewById<SIRadioButton>(R.id.rbtn_Wallet).isChecked = false
        changePaymentSelection(
            requireView().findViewById(R.id.txtWallet),
            requireView().findViewById<ImageView>(R.id.imgWallet)
        )
        changePaymentSelection(
            requireView().findViewById(R.id.tvWalletNoNew),
            requireView().findViewById<ImageView>(R.id.imgWalletNoNew)
        )
        // Unlike walletNoForLayout, the Yes image is not reset here.
        requireView().findViewById<ImageView>(R.id.imgWalletNoNew).setImageResource(R.drawable.ic_radio_select)

        requireView().findViewById<ImageView>(R.id.imgWalletNoNew).visibility = View.VISIBLE
        setWalletAmount(
            SharedPreferenceUtil.getPreference(
                mActivity!!, AppConstants.WS_REQUEST_PARAM_WALLETAMOUNT, "0"
            ).toFloat(), true
        )
    }

    private fun walletClickedYes() {
        // Same balance rule as walletClicked: a zero or missing balance leaves the current method
        // and radio buttons untouched.
        if (SharedPreferenceUtil.getPreference(
                mActivity!!, AppConstants.WS_REQUEST_PARAM_WALLETAMOUNT, "0"
            ).toFloat() > 0
        ) {
            strCurrentPaymentMethod = BaseActivity.PAY_METHOD_WALLET
            requireView().findViewById<SIRadioButton>(R.id.rbtn_Wallet).isChecked = true


            changePaymentSelection(
                requireView().findViewById(R.id.txtWallet),
                requireView().findViewById<ImageView>(R.id.imgWallet)
            )
            changePaymentSelection(
                requireView().findViewById(R.id.tvWalletYesNew),
                requireView().findViewById<ImageView>(R.id.imgWalletYesNew)
            )
            requireView().findViewById<ImageView>(R.id.imgWalletYesNew).setImageResource(R.drawable.ic_radio_select)
            requireView().findViewById<ImageView>(R.id.imgWalletYesNew).visibility = View.VISIBLE
        }
        setWalletAmount(
            SharedPreferenceUtil.getPreference(
                mActivity!!, AppConstants.WS_REQUEST_PARAM_WALLETAMOUNT, "0"
            ).toFloat(), true
        )
    }

    /**
     * release the booked slot, as express delivery or, when isNormal, as normal delivery
     */
    fun releaseSlotForExpressDelivery(isNormal: Boolean) {
        // Without a network nothing happens at all: no dialog, no release and no popup.
        if (BaseActivity.isNetworkAvailable) {
            showDialog()
            if (selectedTimeSlot != null) {
                val reqDeleteSlot = ReleaseSlotExpressDeliveryRequest(
                    AppConstants.release_slot_for_express_delivery,
                    ReleaseSlotExpressDeliveryModel(
                        AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN,
                        AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE, BaseActivity.getSecureId(
                            BaseActivity.mActivity!!
                        ),
                        selectedTimeSlot!!.id,
                        selectedTimeSlot!!.date,
                        SharedPreferenceUtil.getPreference(
                            BaseActivity.mActivity!!,
                            SharedPreferenceUtil.userId,
                            ""
                        )
                    )
                )
                // Retrofit sends nothing until enqueue, so when isNormal replaces this call below,
                // only the normal slot release reaches the server.
                var acr = ToffahaApplication.restClient!!.restServices.release_slot_for_express_delivery(
                    reqDeleteSlot,
                    "https://shop.example/admin/rest/server/"
                )
                if (isNormal) {
                    val req = ReleaseSlotRequest(
                        AppConstants.delete_pre_delivery_slot_by_user_id,
                        ReleaseSlotModel(
                            AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN,
                            AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE, BaseActivity.getSecureId(
                                BaseActivity.mActivity!!
                            ),
                            selectedTimeSlot!!.id,
                            selectedTimeSlot!!.date,
                            SharedPreferenceUtil.getPreference(
                                BaseActivity.mActivity!!,
                                SharedPreferenceUtil.userId,
                                ""
                            )
                        )
                    )
                    acr = ToffahaApplication.restClient!!.restServices.release_slot_delivery(
                        req,
                        "https://shop.example/admin/rest/server/"
                    )
                }
                // Only one call is ever enqueued: the express release, or the normal release when
                // isNormal is true.
                acr.enqueue(object : Callback<CommonResponseModel> {
                    override fun onResponse(
                        call: Call<CommonResponseModel>,
                        response: Response<CommonResponseModel>
                    ) {
                        dismissDialog()
                        // A response with no body returns here with no further change; the dialog
                        // is already dismissed, so the slot stays shown as booked.
                        val res = response.body() ?: return
                        try {
                            // Slot state is cleared only for a response that passes
                            // isValidResponse; a failed or rejected release leaves the local
                            // selection in place.
                            if (BaseActivity.isValidResponse(BaseActivity.mActivity!!, res, false)) {
                                // The normal release also refreshes the address list and posts
                                // SLOT_POPUP so a new slot can be picked; the express release only
                                // hides the pre-booked slot row.
                                if (isNormal) {
                                    clearSlots()
                                    renderAllAvailableAddresses()
                                    EventBus.getDefault().post(AppConstants.SLOT_POPUP)
                                }
                                clearSlots()
                                requireView().findViewById<LinearLayout>(R.id.linPreBookedSlot).visibility =
                                    View.GONE
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                    override fun onFailure(call: Call<CommonResponseModel>, t: Throwable) {
                        dismissDialog()
                    }
                })
            } else {
                // With no slot selected there is nothing to release on the server, so this goes
                // straight to the address list and the slot popup.
                renderAllAvailableAddresses()
                EventBus.getDefault().post(AppConstants.SLOT_POPUP)
            }
        }
    }

    /**
     * Resets every copy of the slot selection, both this fragment's and the shared ones in
     * AppConstants and BaseActivity, so the next release or booking cannot pick up a stale slot id
     * or date.
     */
    fun clearSlots() {
        selectedTimeSlot = null
        AppConstants.selectedTimeSlot = null
        // The temporary slot is reset to an empty instance rather than null.
        BaseActivity.selectedTimeSlotTemp = TimeSlotOrderSlot()
        BaseActivity.previousOrderSlotId = ""
        BaseActivity.previousSlotDeliveryDate = ""
    }

    companion object {
    }

}
