/*
 * Removes an item from the cart through a Retrofit call and reloads the cart when the server
 * reports success. It also fills a RecyclerView with delivery time slots, styled by their checked
 * state, and turns payment-dialog choices into a payment method code. Both dialog listeners write
 * the shared strCurrentPaymentMethod field before moving on to callNextLogic or
 * setMinOrderCheckout. The deletion runs asynchronously, so the cart refresh happens later, on the
 * callback, and only after a successful response.
 */
package com.valvalio.toffaha.mobileapp.util

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.toolbox.ImageLoader
import com.valvalio.toffaha.mobileapp.BaseActivity
import com.valvalio.toffaha.mobileapp.R
import com.valvalio.toffaha.mobileapp.app.ToffahaApplication
import com.valvalio.toffaha.mobileapp.custom.TextViewPlus
import com.valvalio.toffaha.mobileapp.customDialog.PaymentMethodSelectionDialog
import com.valvalio.toffaha.mobileapp.customDialog.PaymentSelectionDialog
import com.valvalio.toffaha.mobileapp.fragment.BaseFragment
import com.valvalio.toffaha.mobileapp.interfaces.OnDialogClickResponse
import com.valvalio.toffaha.mobileapp.model.cart.CartDeleteRequest
import com.valvalio.toffaha.mobileapp.model.cart.CartDeleteRequestModel
import com.valvalio.toffaha.mobileapp.model.cart.CartDeleteResponse
import com.valvalio.toffaha.mobileapp.model.cart.CartDeleteResponseModel
import com.valvalio.toffaha.mobileapp.model.cart.CartDetailsItem
import com.valvalio.toffaha.mobileapp.model.timeslot.SlotItem
import com.valvalio.toffaha.mobileapp.model.timeslot.TimeSlotOrderSlot
import java.util.ArrayList
import kotlinx.android.synthetic.main.item_timeslot.view.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class test : BaseFragment(), View.OnClickListener, OnDialogClickResponse {

    companion object

    private lateinit var listShoppedProductVo: ArrayList<CartDetailsItem>
    internal lateinit var mActivity: Activity
 


    // this api used to delete item from cart
    fun setDeleteCartAPI(cartDetailsItem: CartDetailsItem){

        // Without a network the method returns at once: no request is sent and nothing is shown to
        // the user.
        if(BaseActivity.isNetworkAvailable()) {

            val model: CartDeleteRequestModel

                // A logged-in user is identified by the stored user id. A guest uses the secure
                // device id in that first position, so the secure id appears twice in a guest
                // request.
                if (BaseActivity.isLogined()) {

                    model = CartDeleteRequestModel(
                        SharedPreferenceUtil.getPreference(BaseActivity.mActivity!!, SharedPreferenceUtil.userId, ""),
                        AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN,
                        AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE,
                        cartDetailsItem.id,
                        BaseActivity.getSecureId(BaseActivity.mActivity!!))

                } else {
                    model = CartDeleteRequestModel(
                        BaseActivity.getSecureId(BaseActivity.mActivity!!),
                        AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN,
                        AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE,
                        cartDetailsItem.id,
                        BaseActivity.getSecureId(BaseActivity.mActivity!!))

                }

                var deleteRequest = CartDeleteRequest(AppConstants.delete_cart,model)

                // enqueue returns at once; the server's answer is handled later in onResponse or
                // onFailure.
                ToffahaApplication.restClient!!.getRestServices().deleteItemFromCart(deleteRequest,"https://store.example/admin/rest/server/").enqueue(object : Callback<CartDeleteResponse> {

                    override fun onResponse(
                        call: Call<CartDeleteResponse>,
                        response: Response<CartDeleteResponse>
                    ) {
                        // If the response has no body, the callback ends here and the cart is not
                        // refreshed.
                        val mResponse = response.body() ?: return
                        try {
                            if(BaseActivity.isValidResponse(BaseActivity.mActivity!!, mResponse,true)) {
                                val data: CartDeleteResponseModel? = mResponse.data
                                // The cart is reloaded only when the data is present and success
                                // is true. Any other outcome leaves the displayed cart unchanged.
                                if (data != null && data.success) {
                                    getCartDetails(true)
                                }
                            }
                        } catch (e: Exception) {
                            // Any exception thrown while checking the response or reloading the
                            // cart is only printed, so the callback never crashes.
                            e.printStackTrace()
                        }
                    }

                    // Transport failures are ignored, so a failed delete leaves the cart as it was
                    // and gives no message.
                    override fun onFailure(call: Call<CartDeleteResponse>, t: Throwable) {

                    }
                })


            }
    }

    /**
     * Shows one row per SlotItem using its orderSlot. A tap on a row passes that TimeSlotOrderSlot
     * to listener, and the caller decides what selection means.
     */
    class SlotAdapter(private val slotList: List<SlotItem>, private val listener:(TimeSlotOrderSlot)->Unit) :
            RecyclerView.Adapter<SlotAdapter.SlotHolder>(){

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int):SlotHolder {
            val inflatedView = LayoutInflater.from(parent.context).inflate(R.layout.item_timeslot, parent, false)
            return SlotHolder(inflatedView)
        }

        override fun getItemCount(): Int {
            return slotList.size
        }

        override fun onBindViewHolder(holder: SlotHolder, position: Int) {
            holder.bind(slotList.get(position).orderSlot,listener)
        }

        class SlotHolder(articleView: View) : RecyclerView.ViewHolder(articleView) {
            fun bind(slotObject: TimeSlotOrderSlot,listener:(TimeSlotOrderSlot)->Unit)= with(itemView) {

                // Inside with(itemView), position resolves to the holder's own position, so each
                // slot records the row it was last bound to. For example, binding the third row
                // stores 2.
                slotObject.position = position
                tvTitle.text = slotObject.slot
                // The English label is written first and then replaced by slotAr whenever the app
                // language is not English.
                if(!AppConstants.isEnglishLang) {
                    tvTitle.text = slotObject.slotAr
                }
                // Checked slots get the primary border with white text; unchecked slots get the
                // dark-gray border with primary-colored text. Both branches set both properties,
                // so a recycled view never keeps the previous row's style.
                if(slotObject.isChecked){
                    tvTitle.setBackgroundResource(R.drawable.shape_roundedcorder_primary_border)
                    tvTitle.setTextColor(BaseActivity.mActivity!!.resources.getColor(R.color.white))
                }else{
                    tvTitle.setBackgroundResource(R.drawable.shape_roundedcorder_darkgray_border)
                    tvTitle.setTextColor(BaseActivity.mActivity!!.resources.getColor(R.color.colorPrimary))
                }
                // The click listener is set again on every bind, so a recycled row always reports
                // the slot it currently shows.
                setOnClickListener(object: View.OnClickListener {
                    override fun onClick(v: View?){
                        listener.invoke(slotObject)
                    }
                })

            }
        }
    }

    private var paymentMethodSelectionDialog: PaymentMethodSelectionDialog? =null
    private var paymentSelectionDialog: PaymentSelectionDialog? =null
    /**
     * "0" is also the code assigned when the payment dialog returns action 0.
     */
    var strCurrentPaymentMethod = "0"

    inner class ShoppingAdapter(var context: Context, var listShoppedProductVo: List<CartDetailsItem>) : RecyclerView.Adapter<ShoppingAdapter.MyViewHolder>() {

        var mImageLoader: ImageLoader? = ToffahaApplication.mImageLoader
        var inflater: LayoutInflater

        init {

            // The inflater comes from the constructor context, while onCreateViewHolder inflates
            // item_shopped_product through the parent's context.
            inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
            val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_shopped_product, parent, false)
            return MyViewHolder(itemView)
        }

    }

    /**
     * Maps dialog actions to method codes: 1 gives "5" after cashClicked, 3 gives "4" after
     * knetClicked, 4 gives "7" after creditCardClicked, 0 gives "0". Action 2 sets no code and
     * simulates a tap on the add-wallet view.
     */
    inner class DialogResponse(val checkOut: test)
        : PaymentSelectionDialog.OnDialogItemClickListener {

        override fun onItemClick(clickAction: Int) {
            // The dialog is cancelled before any action is handled, so every choice closes it,
            // including actions not listed below.
            paymentSelectionDialog!!.cancel()

            if (clickAction == 1) {
                cashClicked()
                strCurrentPaymentMethod = "5"
                callNextLogic()
            }
            else if (clickAction == 3) {
                knetClicked()
                strCurrentPaymentMethod = "4"
                callNextLogic()
            }
            else if (clickAction == 4) {
                creditCardClicked()
                strCurrentPaymentMethod = "7"
                callNextLogic()
            }
            else if (clickAction == 2) {
                // view!! requires the fragment's view to exist when the dialog answers.
                view!!.findViewById<TextViewPlus>(R.id.img_AddWallet).performClick()
            }else if (clickAction == 0) {
                cashClicked()
                strCurrentPaymentMethod = "0"
                view!!.findViewById<LinearLayout>(R.id.linWalletNoNew).performClick()
                // The wallet row is selected by performing a click on it, and then its text and
                // image are passed to changePaymentSelection.
                changePaymentSelection(view!!.findViewById<TextViewPlus>(R.id.tvWalletNoNew) as TextView,view!!.findViewById<ImageView>(R.id.imgWalletNoNew))


                paymentSelectionDialog!!.cancel()

            }

        }

    }

    inner class PaymentMethodSelectionDialogRequst(val checkOut: test)
        : PaymentMethodSelectionDialog.OnDialogItemClickListener {

        override fun onItemClick(clickAction: Int, paymentMethod: String) {
            // Only a non-zero action adopts the dialog's paymentMethod string and continues to
            // setMinOrderCheckout. With action 0 the current method stays as it was.
            if (clickAction != 0) {
                strCurrentPaymentMethod = paymentMethod
                setMinOrderCheckout()
            }
            // The dialog is dismissed in every case, after any checkout logic has run.
            paymentMethodSelectionDialog!!.dismiss()
        }

    }


}
