package com.valvalio.toffaha.mobileapp.fragment

import android.app.Activity
import android.content.Context
import android.text.InputType
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.toolbox.ImageLoader
import com.android.volley.toolbox.NetworkImageView
import com.valvalio.toffaha.mobileapp.BaseActivity
import com.valvalio.toffaha.mobileapp.R
import com.valvalio.toffaha.mobileapp.app.ToffahaApplication
import com.valvalio.toffaha.mobileapp.customDialog.PaymentMethodSelectionDialog
import com.valvalio.toffaha.mobileapp.customDialog.PaymentSelectionDialog
import com.valvalio.toffaha.mobileapp.model.cart.CartDeleteRequest
import com.valvalio.toffaha.mobileapp.model.cart.CartDeleteRequestModel
import com.valvalio.toffaha.mobileapp.model.cart.CartDeleteResponse
import com.valvalio.toffaha.mobileapp.model.cart.CartDeleteResponseModel
import com.valvalio.toffaha.mobileapp.model.cart.CartDetailsItem
import com.valvalio.toffaha.mobileapp.util.AppConstants
import com.valvalio.toffaha.mobileapp.util.SharedPreferenceUtil
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MyCartFragment : BaseFragment(), View.OnClickListener {

    var mActivity: Activity? = null

    private var listShoppedProductVo: ArrayList<CartDetailsItem>? = null
    private var isRemoveVisible = false

    var strCurrentPaymentMethod = "0"

    private var paymentSelectionDialog: PaymentSelectionDialog? = null
    private var paymentMethodSelectionDialog: PaymentMethodSelectionDialog? = null

    // The slide helpers only toggle visibility; no animation is run.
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
     * Without a network connection the delete is skipped with no request and no message.
     */
    fun setDeleteCartAPI(cartDetailsItem: CartDetailsItem) {
        if (BaseActivity.isNetworkAvailable()) {

            // Both branches send the secure id as the last argument; only the first identifier
            // differs between a logged-in user and a guest.
            val cartDeleteRequestModel: CartDeleteRequestModel =
                if (BaseActivity.isLogined()) {
                    CartDeleteRequestModel(
                        SharedPreferenceUtil.getPreference(
                            mActivity!!,
                            SharedPreferenceUtil.getUserId(), ""
                        ),
                        AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN,
                        AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE,
                        cartDetailsItem.id,
                        BaseActivity.getSecureId(mActivity!!)
                    )
                } else {
                    // Guests are identified by the device's secure id instead of a user id
                    CartDeleteRequestModel(
                        BaseActivity.getSecureId(mActivity!!),
                        AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN,
                        AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE,
                        cartDetailsItem.id,
                        BaseActivity.getSecureId(mActivity!!)
                    )
                }
            val reqModel: CartDeleteRequest =
                CartDeleteRequest(AppConstants.delete_cart, cartDeleteRequestModel)
            ToffahaApplication.restClient!!.restServices.deleteItemFromCart(
                reqModel,
                "https://storefront.example/admin/rest/server/"
            ).enqueue(object : Callback<CartDeleteResponse> {
                override fun onResponse(
                    call: Call<CartDeleteResponse>,
                    response: Response<CartDeleteResponse>
                ) {
                    val cartDeleteResponse: CartDeleteResponse? = response.body()
                    // A missing body (error status or empty reply) is dropped silently, as is a
                    // network failure below, so the cart is left unchanged on screen.
                    if (cartDeleteResponse == null) return
                    try {
                        // Any exception while checking or handling the reply is caught and printed
                        // so a bad payload cannot crash the fragment from the callback thread.
                        if (BaseActivity.isValidResponse(mActivity!!, cartDeleteResponse, true)) {
                            val data: CartDeleteResponseModel? = cartDeleteResponse.data
                            if (data != null && data.success) {
                                // The cart is reloaded from the server after a successful delete
                                // rather than removing the row locally, so totals and promotion
                                // items stay consistent with the server.
                                getCartDetails(true)
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                override fun onFailure(call: Call<CartDeleteResponse>, t: Throwable) {}
            })
        }
    }

    inner class ShoppingAdapter(
        var context: Context,
        var listShoppedProductVo: List<CartDetailsItem>
    ) : RecyclerView.Adapter<ShoppingAdapter.MyViewHolder>() {
        var mImageLoader: ImageLoader? = null

        var inflater: LayoutInflater

        /**
         * Every view is looked up once per holder; the casts fail at creation if the item layout
         * lacks an id or uses a different view type.
         */
        inner class MyViewHolder(convertView: View) : RecyclerView.ViewHolder(convertView) {
            var ivDeleteProduct: ImageView? = null
            var ivAddQnt: ImageView? = null
            var ivRemoveQnt: ImageView? = null
            var imgProduct: NetworkImageView? = null
            var tvProductNameTitle: TextView? = null
            var etProductTotalQuantity: EditText? = null
            var tvProductTotalPrice: TextView? = null
            var tvProductDetails: TextView? = null

            init {
                ivDeleteProduct = convertView.findViewById<View>(R.id.ivDeleteProduct) as ImageView
                ivAddQnt =
                    convertView.findViewById<View>(R.id.ivAddQnt_ProductSaleTypeDetailsLayout) as ImageView
                ivRemoveQnt =
                    convertView.findViewById<View>(R.id.ivRemoveQnt_ProductSaleTypeDetailsLayout) as ImageView
                imgProduct =
                    convertView.findViewById<View>(R.id.img_ProductIcon) as NetworkImageView
                tvProductNameTitle =
                    convertView.findViewById<View>(R.id.tvProductNameTitle_ShoppedProductsListAdapter) as TextView
                etProductTotalQuantity =
                    convertView.findViewById<View>(R.id.etProductTotalQuantity_ShoppedProductsListAdapter) as EditText
                // Quantity is changed only through the add/remove buttons
                etProductTotalQuantity!!.inputType = InputType.TYPE_NULL
                tvProductTotalPrice =
                    convertView.findViewById<View>(R.id.tvProductTotalPrice_ShoppedProductsListAdapter) as TextView
                tvProductDetails = convertView.findViewById<View>(R.id.tvProductDetails) as TextView
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
            val view: View =
                LayoutInflater.from(parent.context).inflate(R.layout.item_shopped_product, parent, false)
            return MyViewHolder(view)
        }

        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
            val cartDetailsItem: CartDetailsItem = listShoppedProductVo[position]

            if (AppConstants.isEnglishLang()) {
                holder.tvProductNameTitle!!.text = cartDetailsItem.productName
            } else {
                holder.tvProductNameTitle!!.text = cartDetailsItem.productNameAr
            }
            holder.etProductTotalQuantity!!.setText(cartDetailsItem.quantity)
            var tvProductTotalPriceStr: Float
            try {
                // A null or non-numeric subtotal falls back to 0 and is shown as zero KD instead
                // of failing the bind.
                tvProductTotalPriceStr = cartDetailsItem.subTotal!!.toFloat()
            } catch (e: Exception) {
                tvProductTotalPriceStr = 0f
                e.printStackTrace()
            }
            holder.tvProductTotalPrice!!.text =
                BaseActivity.getDecimalFormatText(tvProductTotalPriceStr) + " KD"

            // The unit and origin are both taken from the current language, so an English screen
            // never mixes in Arabic text.
            var unit: String?=""
            var origin:String?=null
            if (AppConstants.isEnglishLang()) {
                unit = cartDetailsItem.unit
                origin = cartDetailsItem.originEn
            } else {
                unit = cartDetailsItem.unitAr
                origin= cartDetailsItem.originAr

            }

            // Origin, when present, is shown on its own line above the unit
            if (origin != null)
                // An empty origin string is treated like null, leaving only the unit; for example
                // origin "Chile" and unit "1 kg" give "Chile\n1 kg".
                if (origin.length > 0) unit = origin + "\n" + unit

            holder.tvProductDetails!!.setText(unit)

            // Both branches pass the same URL and loader, so an empty image path is handed to the
            // loader as it is.
            if (TextUtils.isEmpty(cartDetailsItem.productImage))
                holder.imgProduct!!.setImageUrl(cartDetailsItem.productImage, mImageLoader)
            else holder.imgProduct!!.setImageUrl(cartDetailsItem.productImage, mImageLoader)

            // Listeners are reassigned on every bind because holders are recycled and must act on
            // the item now at this position.
            holder.ivAddQnt!!.setOnClickListener(
                AddQuantityClickListener(
                    this,
                    holder,
                    cartDetailsItem
                )
            )
            holder.ivRemoveQnt!!.setOnClickListener(
                RemoveQuantityClickListener(
                    this,
                    holder,
                    cartDetailsItem
                )
            )

            holder.ivDeleteProduct!!.setOnClickListener(
                DeleteProductClickListener(
                    this,
                    cartDetailsItem
                )
            )

            // The delete icon is checked against its current visibility because a recycled holder
            // may keep the state set for a previous item.
            if (isRemoveVisible) {
                if (holder.ivDeleteProduct!!.getVisibility() == View.GONE) {
                    if (AppConstants.isEnglishLang()) {
                        slideToLeft(holder.ivDeleteProduct!!)
                    } else {
                        slideToLeft_Ar(holder.ivDeleteProduct!!)
                    }
                }
            } else {
                if (holder.ivDeleteProduct!!.getVisibility() == View.VISIBLE) {
                    if (AppConstants.isEnglishLang()) {
                        slideToRight(holder.ivDeleteProduct!!)
                    } else {
                        slideToRight_Ar(holder.ivDeleteProduct!!)
                    }
                }
            }
            // Promotion items have a fixed quantity
            if (cartDetailsItem.isPromotion == 1) {
                holder.ivAddQnt!!.visibility = View.INVISIBLE
                holder.ivRemoveQnt!!.visibility = View.INVISIBLE
                holder.etProductTotalQuantity!!.visibility = View.INVISIBLE
            } else {
                holder.ivAddQnt!!.visibility = View.VISIBLE
                holder.ivRemoveQnt!!.visibility = View.VISIBLE
                holder.etProductTotalQuantity!!.visibility = View.VISIBLE
            }
        }

        override fun getItemCount(): Int {
            return listShoppedProductVo.size
        }

        init {
            // The shared application image loader is used so images share one cache across rows.
            mImageLoader =
                ToffahaApplication.mImageLoader
            inflater =
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        }
    }

    inner class DialogResponse(val checkOut: MyCartFragment) :
        PaymentSelectionDialog.OnDialogItemClickListener {

        /**
         * Action 0 only closes the dialog; 1 opens the payment method chooser; 2 forwards to the
         * add-wallet button as if it were tapped.
         */
        override fun onItemClick(clickAction: Int) {

            when (clickAction) {
                0 -> {}
                1 -> {
                    showPaymentMethodSelectionDialog()
                }
                // This needs the fragment view to exist; calling it after the view is destroyed
                // throws.
                2 -> view!!.findViewById<ImageView>(R.id.img_AddWallet)
                    .performClick()
            }
            // The selection dialog is dismissed after every action, including after the method
            // chooser has been opened.
            paymentSelectionDialog!!.dismiss()
        }
    }

    inner class PaymentMethodSelectionDialogRequst(val checkOut: MyCartFragment) :
        PaymentMethodSelectionDialog.OnDialogItemClickListener {
        override fun onItemClick(clickAction: Int, paymentMethod: String) {
            when (clickAction) {
                0 -> {}
                else -> strCurrentPaymentMethod =
                    paymentMethod
            }
            // The method dialog must have been created before this callback; the forced unwrap
            // throws otherwise.
            paymentMethodSelectionDialog!!.dismiss()
        }
    }

    companion object
}
