/*
 * Shows a product's sale-type slots as selectable items and drives the price, image and quantity
 * controls of the product card held in productMainViewHolder. Construction calls setValue on the
 * first slot. setValue writes the prices, resets the quantity to 1 and wires the plus and minus
 * buttons. Tapping a slot marks it as checked, calls setValue again and rebinds every item. The
 * card's add-to-cart button sends the checked slot with the current productQnt through an enqueued
 * Retrofit call, posting dialog show and hide and cart-count events on eventBus. productQnt is the
 * state shared by the quantity buttons, the request and the reset after success.
 */
package com.valvalio.toffaha.mobileapp.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.toolbox.NetworkImageView
import com.valvalio.toffaha.mobileapp.BaseActivity
import com.valvalio.toffaha.mobileapp.R
import com.valvalio.toffaha.mobileapp.activity.ProductsAdapter
import com.valvalio.toffaha.mobileapp.app.ToffahaApplication
import com.valvalio.toffaha.mobileapp.custom.TextViewPlus
import com.valvalio.toffaha.mobileapp.interfaces.OnDialogClickResponse
import com.valvalio.toffaha.mobileapp.model.addtocart.AddToCartRequest
import com.valvalio.toffaha.mobileapp.model.addtocart.AddToCartRequestModel
import com.valvalio.toffaha.mobileapp.model.addtocart.AddToCartResponse
import com.valvalio.toffaha.mobileapp.model.product.Product
import com.valvalio.toffaha.mobileapp.model.product.ProductDataItem
import com.valvalio.toffaha.mobileapp.model.product.ProductSaleTypeItem
import com.valvalio.toffaha.mobileapp.util.AppConstants
import com.valvalio.toffaha.mobileapp.util.SharedPreferenceUtil
import org.greenrobot.eventbus.EventBus
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * slotList must hold at least one item, because init reads index 0. The card views below are read
 * from productMainViewHolder once, at construction.
 */
class WeightFilterAdapter(
    var context: Context,
    var slotList: List<ProductSaleTypeItem>,
    productDataItem: ProductDataItem,
    productMainViewHolder: ProductsAdapter.MyViewHolder,
    eventBus: EventBus,
    onDialogClickResponse: OnDialogClickResponse
) : RecyclerView.Adapter<WeightFilterAdapter.SlotHolder>() {
    var eventBus: EventBus = eventBus
    var onDialogClickResponse: OnDialogClickResponse = onDialogClickResponse
    var productDataItem: ProductDataItem? = productDataItem
    var productMainViewHolder: ProductsAdapter.MyViewHolder? = productMainViewHolder

    /**
     * These views of the enclosing card are where setValue writes prices. They are captured here,
     * so they stay tied to the holder passed in.
     */
    var tvProductPrice: TextViewPlus? = productMainViewHolder.tvProductPrice
    var tvProductUpdatedPrice: TextViewPlus? = productMainViewHolder.tvProductUpdatedPrice
    var product: Product? = productDataItem.product
    /**
     * The quantity for the selected slot. setValue and a successful add reset it to 1, the plus
     * button caps it at the slot's quantity and the minus button keeps it at 1 or more.
     */
    private var productQnt: Int = 0
    var imgCategory: NetworkImageView? = productMainViewHolder.imgCategory

    init {
        // Shows the first slot's prices and quantity controls before any tap. It does not mark
        // slotList[0] as checked, which is why the add-to-cart listener falls back to slotList[0]
        // when no slot is checked.
        setValue(slotList[0])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SlotHolder {
        val inflater = LayoutInflater.from(context)
        val v: View = inflater.inflate(R.layout.item_weight_slot, parent, false)

        return SlotHolder(v)
    }

    override fun onBindViewHolder(holder: SlotHolder, position: Int) {
        val slotObject = slotList[position]

        holder.tvTitle!!.text = slotObject.description
        // Every item gets the selected state. The checked look comes only from the background and
        // text colour set below.
        holder.tvTitle!!.isSelected = true

        // Both branches set the background and the colour, because a recycled holder otherwise
        // keeps the look of the item it showed before.
        if (slotObject.isChecked) {
            holder.tvTitle!!.setBackgroundResource(R.drawable.weight_selected)

            holder.tvTitle!!.setTextColor(BaseActivity.mActivity!!.resources.getColor(R.color.colorPrimary))
        } else {
            holder.tvTitle!!.setBackgroundResource(R.drawable.weight_normal)

            holder.tvTitle!!.setTextColor(BaseActivity.mActivity!!.resources.getColor(R.color.navigation_normal))
        }

        // This listener is reassigned on every bind; it sends the checked slot, the one whose
        // price and quantity the card shows, not the slot bound last.
        productMainViewHolder!!.linAddtoCart!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Records this adapter's product in the shared constants before the pickup or
                // delivery check runs.
                AppConstants.selectedProductDataItem = productDataItem
                if (BaseActivity.isPickUpOrDeliveryAvailable()) {
                    addToCartDialog(slotList.firstOrNull { it.isChecked } ?: slotList[0])
                }
            }
        })

        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Selection goes by description. Each slot whose description equals the tapped one
                // becomes checked and all others are unchecked. For example, tapping the second of
                // three slots with distinct descriptions leaves only that slot checked.
                val selectable: ProductSaleTypeItem = slotObject
                for (it in slotList) {
                    if (selectable.description.equals(it.description)) {
                        it.isChecked = true
                    } else {
                        it.isChecked = false
                    }
                }
                // setValue updates the card and resets the quantity to 1. notifyDataSetChanged
                // then rebinds every item, so the slot checked before loses its highlight.
                setValue(slotObject)
                notifyDataSetChanged()
            }
        })
    }

    /**
     * Does nothing without network. Otherwise it shows the loading dialog, builds a request for
     * productScaleType with the current productQnt and the trimmed card comment, and enqueues it.
     * The response and the failure callbacks both hide the dialog first.
     */
    private fun addToCartDialog(productScaleType: ProductSaleTypeItem?) {
        if (BaseActivity.isNetworkAvailable()) {
            eventBus.post(AppConstants.SHOW_DIALOG)

            var addToCartRequestModel: AddToCartRequestModel? = null
            // Logged-in users send their stored user id. Guests send the device's secure id as
            // userId instead. Both branches send the secure id as deviceid and "0" as promotionId.
            if (BaseActivity.isLogined()) {
                addToCartRequestModel = AddToCartRequestModel(
                    quantity = productQnt.toString(),
                    userId = SharedPreferenceUtil.getPreference(
                        BaseActivity.mActivity!!,
                        SharedPreferenceUtil.userId, ""
                    ),
                    apiToken = AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN,
                    productId = productScaleType!!.pId,
                    productUnitId = productScaleType.id,
                    deviceType = AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE,
                    promotionId = "0",
                    deviceid = BaseActivity.getSecureId(BaseActivity.mActivity!!),
                    comment = productMainViewHolder!!.etComment!!.text.toString().trim(),
                    pagename = ""
                )
            } else {
                addToCartRequestModel = AddToCartRequestModel(
                    quantity = productQnt.toString(),
                    userId = BaseActivity.getSecureId(BaseActivity.mActivity!!),
                    apiToken = AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN,
                    productId = productScaleType!!.pId,
                    productUnitId = productScaleType.id,
                    deviceType = AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE,
                    promotionId = "0",
                    deviceid = BaseActivity.getSecureId(BaseActivity.mActivity!!),
                    comment = productMainViewHolder!!.etComment!!.text.toString().trim(),
                    pagename = ""
                )
            }

            // Wraps the model together with the add_to_cart_v9 action constant.
            val addToCartRequest =
                AddToCartRequest(
                    AppConstants.add_to_cart_v9,
                    addToCartRequestModel
                )

            val call: Call<AddToCartResponse> =
                ToffahaApplication.restClient!!.restServices.addToCart(
                    addToCartRequest, "https://shop-api.example/admin/rest/server/"
                )

            // enqueue runs the call in the background. On Android, Retrofit delivers the callbacks
            // on the main thread, so they can update the card views.
            call.enqueue(object : Callback<AddToCartResponse> {
                override fun onResponse(
                    call: Call<AddToCartResponse>,
                    response: Response<AddToCartResponse>
                ) {
                    eventBus.post(AppConstants.HIDE_DIALOG)

                    // A null body, as for an unsuccessful status, ends handling here after the
                    // dialog is hidden, and no message is shown.
                    val commonResponseModel = response.body()
                    if (commonResponseModel == null)
                        return

                    try {
                        // Only when isValidResponse returns true is the data's success flag
                        // checked. It is passed true and the dialog listener.
                        if (BaseActivity.isValidResponse(
                                BaseActivity.mActivity!!,
                                commonResponseModel,
                                true,
                                onDialogClickResponse
                            )
                        ) {
                            if (commonResponseModel.data != null) {
                                // On success, the code asks for a cart-count refresh and shows
                                // message or messageAr, depending on isEnglishLang. It then clears
                                // the comment and sets both the quantity field and productQnt back
                                // to 1.
                                if (commonResponseModel.data != null && commonResponseModel.data!!.success) {
                                    eventBus.post(AppConstants.CART_COUNT)
                                    var msg = java.lang.String.valueOf(commonResponseModel.message)
                                    if (!AppConstants.isEnglishLang())
                                        msg =
                                            java.lang.String.valueOf(commonResponseModel.messageAr)
                                    BaseActivity.setSnackBar(msg)
                                    productMainViewHolder!!.etComment!!.setText("")
                                    productMainViewHolder!!.etProductQty!!.setText("1")
                                    productQnt = 1
                                }
                            }
                        }
                    } catch (e: Exception) {
                        // Exceptions while handling the body are only printed, so the user gets no
                        // message for them.
                        e.printStackTrace()
                    }
                }

                // Failure covers network and conversion errors. It only hides the dialog and
                // prints the error.
                override fun onFailure(call: Call<AddToCartResponse>, t: Throwable) {
                    eventBus.post(AppConstants.HIDE_DIALOG)

                    t.printStackTrace()
                }
            })
        }
    }

    /**
     * Writes the slot's image, prices and quantity into the card. The image is replaced only when
     * the slot has a non-empty image.
     */
    fun setValue(productScale: ProductSaleTypeItem) {
        if (productScale.image != null && productScale.image!!.length > 0) {
            imgCategory!!.setImageUrl(productScale.image, ToffahaApplication.mImageLoader)
        }

        // The discount switch reads the product's discountApply, not the slot's. With "0", the
        // background reset removes a strike line left from an earlier discounted slot, and the
        // updated price is cleared.
        if (product!!.discountApply.equals("0")) {
            tvProductPrice!!.background = null
            tvProductUpdatedPrice!!.text = ""
            tvProductPrice!!.setTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.navigation_grey
                )
            )
        } else {
            // With a discount, netPrice plus the kd string becomes the updated price, and the
            // original price gets the discount colour and a strike line.
            tvProductUpdatedPrice!!.text =
                productScale.netPrice!! + " " + context.resources.getString(
                    R.string.kd
                )
            tvProductPrice!!.setTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.discount_textColor
                )
            )
            tvProductPrice!!.setBackgroundResource(R.drawable.strike_line)
        }

        // The original price text is set in both cases.
        tvProductPrice!!.text =
            productScale.price!! + " " + context.resources.getString(R.string.kd)

        productQnt = 1

        productMainViewHolder!!.etProductQty!!.setText(productQnt.toString())

        // The listeners are replaced on each setValue, so they capture the current slot's quantity
        // limit. For example, with quantity "3", taps take the count 1, 2, 3 and then it stays at
        // 3.
        productMainViewHolder!!.ivAddQnt!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                if (productQnt < productScale.quantity!!.toInt()) {
                    productQnt++
                }

                productMainViewHolder!!.etProductQty!!.setText(productQnt.toString())
            }
        })

        productMainViewHolder!!.ivRemoveQnt!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                // The floor is 1. The field is rewritten even when the count is unchanged, which
                // replaces any value typed into it.
                if (productQnt > 1) {
                    productQnt--
                }

                productMainViewHolder!!.etProductQty!!.setText(productQnt.toString())
            }
        })
    }

    override fun getItemCount(): Int {
        return slotList.size
    }

    /**
     * Holds only the title view. Binding styles it, and the whole itemView takes the selection
     * click.
     */
    inner class SlotHolder(v: View) : RecyclerView.ViewHolder(v) {
        var tvTitle: TextViewPlus? = v.findViewById(R.id.tvTitle)
    }
}
