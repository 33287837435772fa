/*
 * Handles the reply to an express-delivery check for the owner screen. After closing the progress
 * dialog, it checks the reply. If the reply is valid and the owner's rule has
 * isExpressDeliveryShow equal to "1", it shows the express section, sets its message in the
 * current language and wires its button to the confirmation dialog. If the reply is invalid or the
 * flag has any other value, it turns express delivery off, re-renders the addresses and hides the
 * section. Either way, when isCheckOutCall is true it then calls setMinOrderCheckout.
 */
package com.valvalio.toffaha.mobileapp.util

import android.view.View
import com.valvalio.toffaha.mobileapp.BaseActivity
import com.valvalio.toffaha.mobileapp.R
import com.valvalio.toffaha.mobileapp.custom.TextViewPlus
import com.valvalio.toffaha.mobileapp.model.CommonResponseModel
import android.widget.LinearLayout
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class  ExpressDeliveryCallback(private val owner: test,private val isCheckOutCall:Boolean) :
    Callback<CommonResponseModel> {

    override fun onFailure(call: Call<CommonResponseModel>, t: Throwable) {
        owner.dismissDialog()
    }

    override fun onResponse(
        call: Call<CommonResponseModel>,
        response: Response<CommonResponseModel>
    ) {
        owner.dismissDialog()
        // A null body stops here, so neither branch runs and setMinOrderCheckout is skipped even
        // when isCheckOutCall is true.
        val commonResponse = response.body() ?: return
        try {
            if (BaseActivity.isValidResponse(
                    BaseActivity.mActivity!!,
                    commonResponse,
                    false
                )
            ) {
                //isExpressDeliveryShow - if 1 then show linExpressDelivery
                if(owner.businessExpressDeliveryRule!!.isExpressDeliveryShow!!.equals("1")){
                    // The show flag comes from the owner's businessExpressDeliveryRule, not from
                    // this reply, which only decides validity through isValidResponse.
                    owner.view!!.findViewById<LinearLayout>(R.id.linExpressDelivery).visibility = View.VISIBLE
                    if (AppConstants.isEnglishLang()) {
                        owner.view!!.findViewById<TextViewPlus>(R.id.tvMsgExpressDelivery).text = owner.businessExpressDeliveryArea!!.expressDeliveryTimeMsgEn
                    } else {
                        owner.view!!.findViewById<TextViewPlus>(R.id.tvMsgExpressDelivery).text = owner.businessExpressDeliveryArea!!.expressDeliveryTimeMsgAr
                    }
                    // A new click listener replaces any earlier one on tvExpressDelivery, so
                    // repeated replies do not stack confirmation dialogs.
                    owner.view!!.findViewById<TextViewPlus>(R.id.tvExpressDelivery).setOnClickListener{
                        owner.showExpressDeliveryConfirmationDialog()
                    }
                    if (isCheckOutCall){
                        owner.setMinOrderCheckout()
                    }
                }else{
                    owner.setExpressDelivery(false)
                   owner.renderAllAvailableAddresses()
                    owner.view!!.findViewById<LinearLayout>(R.id.linExpressDelivery).visibility=View.GONE
                    if (isCheckOutCall){
                        owner.setMinOrderCheckout()
                    }
                }

            }
            else{
                owner.setExpressDelivery(false)
                owner.renderAllAvailableAddresses()
                owner.view!!.findViewById<LinearLayout>(R.id.linExpressDelivery).visibility=View.GONE
                if (isCheckOutCall){
                    owner.setMinOrderCheckout()
                }
            }

        } catch (e: Exception) {
            // A null owner field reached through !! throws here and is only printed; if it happens
            // before setMinOrderCheckout, that call is skipped.
            e.printStackTrace()
        }

    }


}
