package com.valvalio.toffaha.mobileapp.fragment

import android.content.Context
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.toolbox.ImageLoader
import com.android.volley.toolbox.NetworkImageView
import com.valvalio.toffaha.mobileapp.BaseActivity
import com.valvalio.toffaha.mobileapp.R
import com.valvalio.toffaha.mobileapp.app.ToffahaApplication
import com.valvalio.toffaha.mobileapp.custom.TextViewPlus
import com.valvalio.toffaha.mobileapp.customDialog.PaymentMethodSelectionDialog
import com.valvalio.toffaha.mobileapp.customDialog.PaymentSelectionDialog
import com.valvalio.toffaha.mobileapp.interfaces.OnDialogClickResponse
import com.valvalio.toffaha.mobileapp.model.cart.CartDetailsItem
import com.valvalio.toffaha.mobileapp.util.AppConstants
import java.util.ArrayList

class MyOrderFragment : BaseFragment(), View.OnClickListener, OnDialogClickResponse{

    private var paymentSelectionDialog: PaymentSelectionDialog? = null
    /**
     * Starts as none until a selection dialog sets a method.
     */
    var strCurrentPaymentMethod: String = BaseActivity.PAY_METHOD_NONE
    private var paymentMethodSelectionDialog: PaymentMethodSelectionDialog? = null

    inner class DialogResponse(val checkOut:MyOrderFragment) : PaymentSelectionDialog.OnDialogItemClickListener{
        override fun onItemClick(clickAction: Int) {
            // The dialog is closed before any branch runs, so every choice, including add balance,
            // dismisses it first.
            paymentSelectionDialog!!.cancel()
            // Codes 1, 3, 4 and 9 each pair wallet balance with another method; any code not
            // listed falls through with no change.
            if (clickAction==1){//cash
                cashClicked()
                strCurrentPaymentMethod = BaseActivity.PAY_METHOD_WALLETANDCOD
                callNextLogic()
            }else if (clickAction==3){//knet
                knetClicked()
                strCurrentPaymentMethod = BaseActivity.PAY_METHOD_WALLETANDKNET
                callNextLogic()
            }else if (clickAction==4){//credit card
                creditCardClicked()
                strCurrentPaymentMethod = BaseActivity.PAY_METHOD_WALLETANDCC
                callNextLogic()
            }else if (clickAction==9){//amex card
                amexClicked()
                strCurrentPaymentMethod = BaseActivity.PAY_METHOD_WALLETANDAMEX
                callNextLogic()
            }else if (clickAction==2){//add balance
                // Add balance reuses the wallet button's own click handler rather than duplicating
                // its logic; no payment method is changed here.
                requireView().findViewById<TextViewPlus>(R.id. img_AddWallet).performClick()
            }else if (clickAction==0){//cancel
                // Cancel resets the method to none and re-selects the plain wallet option so the
                // on-screen selection matches the reset state.
                cashClicked()
                strCurrentPaymentMethod = BaseActivity.PAY_METHOD_NONE
                requireView().findViewById<LinearLayout>(R.id.linWalletNoNew).performClick()
                changePaymentSelection(requireView().findViewById(R.id.tvWalletNoNew),requireView().findViewById(R.id.imgWalletNoNew))
                // This second cancel follows the one above; the dialog has already been cancelled
                // by the time this branch runs.
                paymentSelectionDialog!!.cancel()
            }
        }
    }

    inner class PaymentMethodSelectionDialogRequst(val checkOut:MyOrderFragment) : PaymentMethodSelectionDialog.OnDialogItemClickListener{

        override fun onItemClick(clickAction: Int, paymentMethod: String) {
            // Code 0 means the dialog was dismissed without a choice, so the current method and
            // minimum-order check stay as they were.
            if (clickAction!=0){
                strCurrentPaymentMethod = paymentMethod
                setMinOrderCheckout()
            }
            // The dialog is dismissed for every code, whether or not a method was picked.
            paymentMethodSelectionDialog!!.dismiss()
        }

    }

    inner class ShoppingAdapter(var context: Context, var listShoppedProductVo: List<CartDetailsItem>) : RecyclerView.Adapter<ShoppingAdapter.MyViewHolder>() {
        var mImageLoader: ImageLoader?
        var inflater: LayoutInflater
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
            // create a new view
            val itemView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_shopped_product, parent, false)
            return MyViewHolder(itemView)
        }

        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
            val itemShoppedProcutsVo = listShoppedProductVo[position]
            if (AppConstants.isEnglishLang()) {
                holder.tvProductNameTitle.setText(itemShoppedProcutsVo.productName)
            } else {
                holder.tvProductNameTitle.setText(itemShoppedProcutsVo.productNameAr)
            }
            holder.etProductTotalQuantity.setText(itemShoppedProcutsVo.quantity)
            var totalPrice = 0f
            try {
                // A missing or non-numeric subTotal leaves the price at 0 and shows "0 KD" instead
                // of failing the bind.
                totalPrice = java.lang.Float.valueOf(itemShoppedProcutsVo.subTotal!!)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Price is formatted by the shared decimal helper and always given the " KD" suffix.
            holder.tvProductTotalPrice.setText(BaseActivity.getDecimalFormatText(totalPrice) + " KD")
            var productUnit = ""
            var productDetails = ""
            if (AppConstants.isEnglishLang()) {
                productUnit = itemShoppedProcutsVo.unit
                // The origin is shown above the unit only when it is non-empty; otherwise the
                // details show the unit alone, e.g. "Spain\n1 kg" versus "1 kg".
                if (itemShoppedProcutsVo.originEn != null && itemShoppedProcutsVo.originEn!!.length > 0) {
                    productDetails += itemShoppedProcutsVo.originEn + "\n" + productUnit
                } else {
                    productDetails += productUnit
                }
            } else {
                productUnit = itemShoppedProcutsVo.unitAr
                if (itemShoppedProcutsVo.originAr != null && itemShoppedProcutsVo.originAr!!.length > 0) {
                    productDetails += itemShoppedProcutsVo.originAr + "\n" + productUnit
                } else {
                    productDetails += productUnit
                }
            }
            holder.tvProductDetails.setText(productDetails)

            holder.imgProduct.setDefaultImageResId(R.mipmap.ic_placeholder)
            holder.imgProduct.setErrorImageResId(R.mipmap.ic_placeholder)
            // Placeholder is set for both the loading and error states before the URL, so a
            // recycled view never shows the previous row's image.
            holder.imgProduct.setImageUrl(itemShoppedProcutsVo.productImage, mImageLoader)
            holder.ivAddQnt.setOnClickListener(OnAddQuantityClickListener(this, holder, itemShoppedProcutsVo))
            holder.ivRemoveQnt.setOnClickListener(OnRemoveQuantityClickListener(this, holder, itemShoppedProcutsVo))
            holder.ivDeleteProduct.setOnClickListener(OnDeleteProductClickListener(this, itemShoppedProcutsVo))
            // The slide animation runs only when the delete icon's current visibility differs from
            // the wanted state, so rebinding a row already in that state does not animate it
            // again.
            if (isRemoveVisible) {
                if (holder.ivDeleteProduct.visibility == View.GONE) {
                    if (AppConstants.isEnglishLang()) {
                        slideToLeft(holder.ivDeleteProduct)
                    } else {
                        slideToLeft_Ar(holder.ivDeleteProduct)
                    }
                }
            } else {
                if (holder.ivDeleteProduct.visibility == View.VISIBLE) {
                    if (AppConstants.isEnglishLang()) {
                        slideToRight(holder.ivDeleteProduct)
                    } else {
                        slideToRight_Ar(holder.ivDeleteProduct)
                    }
                }
            }
            // Promotion rows hide the quantity controls; nothing here makes them visible again, so
            // a recycled holder that once showed a promotion item keeps them hidden for later
            // rows.
            if (itemShoppedProcutsVo.isPromotion() == 1) {
                holder.ivAddQnt.visibility = View.INVISIBLE
                holder.ivRemoveQnt.visibility = View.INVISIBLE
                holder.etProductTotalQuantity.visibility = View.INVISIBLE
            }
        }

        override fun getItemCount(): Int {
            return listShoppedProductVo.size
        }

        // create a ViewHolder
        inner class MyViewHolder(convertView: View) : RecyclerView.ViewHolder(convertView) {
            var ivDeleteProduct: ImageView
            var ivAddQnt: ImageView
            var ivRemoveQnt: ImageView
            var imgProduct: NetworkImageView
            var tvProductNameTitle: TextView
            var etProductTotalQuantity: EditText
            var tvProductTotalPrice: TextView
            var tvProductDetails: TextView

            init {
                ivDeleteProduct = convertView.findViewById<View>(R.id.ivDeleteProduct) as ImageView
                ivAddQnt = convertView.findViewById<View>(R.id.ivAddQnt_ProductSaleTypeDetailsLayout) as ImageView
                ivRemoveQnt = convertView.findViewById<View>(R.id.ivRemoveQnt_ProductSaleTypeDetailsLayout) as ImageView
                imgProduct = convertView.findViewById<View>(R.id.img_ProductIcon) as NetworkImageView
                tvProductNameTitle = convertView.findViewById<View>(R.id.tvProductNameTitle_ShoppedProductsListAdapter) as TextView
                etProductTotalQuantity = convertView.findViewById<View>(R.id.etProductTotalQuantity_ShoppedProductsListAdapter) as EditText
                // TYPE_NULL stops the soft keyboard, so quantity changes only through the add and
                // remove buttons.
                etProductTotalQuantity.setInputType(InputType.TYPE_NULL)
                tvProductTotalPrice = convertView.findViewById<View>(R.id.tvProductTotalPrice_ShoppedProductsListAdapter) as TextView
                tvProductDetails = convertView.findViewById<View>(R.id.tvProductDetails_ShoppedProductsListAdapter) as TextView
            }
        }

        init {
            // The adapter uses the application-wide image loader, so all rows share one cache.
            mImageLoader = ToffahaApplication.mImageLoader
            inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        }
    }


    private var listShoppedProductVo: ArrayList<CartDetailsItem>? = null
    private var isRemoveVisible = false

    companion object

}
