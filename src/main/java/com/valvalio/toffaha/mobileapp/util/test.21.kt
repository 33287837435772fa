/*
 * Binds a list of cart items into RecyclerView rows from an inner adapter of this fragment. Each
 * row shows the product name, quantity, subtotal price, image and origin/unit details, and gets
 * add, remove and delete click listeners tied to that row's item. AppConstants.isEnglishLang()
 * picks English or Arabic fields and animation variants on every bind. The fragment's
 * isRemoveVisible flag is shared with the adapter and decides, per bind, whether a row's delete
 * button is slid in or out. The adapter's lateinit list must be assigned before the count or a row
 * is requested, or Kotlin throws on first access.
 */
package com.valvalio.toffaha.mobileapp.util

import android.text.InputType
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.toolbox.ImageLoader
import com.android.volley.toolbox.NetworkImageView
import com.valvalio.toffaha.mobileapp.BaseActivity
import com.valvalio.toffaha.mobileapp.R
import com.valvalio.toffaha.mobileapp.fragment.BaseFragment
import com.valvalio.toffaha.mobileapp.interfaces.OnDialogClickResponse
import com.valvalio.toffaha.mobileapp.model.cart.CartDetailsItem
import java.util.ArrayList

class test : BaseFragment(), View.OnClickListener, OnDialogClickResponse  {

    /**
     * Read on each bind, so a change only reaches rows as they are rebound.
     */
    private var isRemoveVisible = false

    private lateinit var listShoppedProductVo: ArrayList<CartDetailsItem>
    inner class ShoppingAdapter() : RecyclerView.Adapter<ShoppingAdapter.MyViewHolder>() {

        // Shadows the fragment's field of the same name; inside the adapter every use of
        // listShoppedProductVo reads this list.
        private lateinit var listShoppedProductVo: List<CartDetailsItem>

        // Taken from mAppController once, when the adapter is constructed; the !! throws if it is
        // null then.
        private var mImageLoader: ImageLoader = mAppController!!.imageLoader


        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
            val shoppedProductVo = listShoppedProductVo[position]

            //Product Name
            if(AppConstants.isEnglishLang())
                holder.tvProductNameTitle!!.text = shoppedProductVo.productName
            else
                holder.tvProductNameTitle!!.text = shoppedProductVo.productNameAr

            //total Quantity
            holder.etProductTotalQuantity!!.setText(shoppedProductVo.quantity)

            //Product Total Price
            var productTotalPrice = 0f
            // A null subTotal throws from !!, and the catch also takes that, so price stays 0f;
            // likewise "abc" gives 0f, while "2.5" gives 2.5f before formatting and the " KD"
            // suffix.
            try {
                productTotalPrice = java.lang.Float.parseFloat(shoppedProductVo.subTotal!!)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            holder.tvProductTotalPrice!!.text = BaseActivity.getDecimalFormatText(productTotalPrice) + " KD"

            //ProductDetails
            var unit: String?
            var originEn: String?

            if(AppConstants.isEnglishLang()){
                unit = shoppedProductVo.unit
                originEn = shoppedProductVo.originEn
            }else{
                unit = shoppedProductVo.unitAr
                originEn = shoppedProductVo.originAr
            }
            // Unit alone, or origin then unit on two lines when origin is non-empty, e.g. origin
            // "Spain" and unit "1 kg" give "Spain\n1 kg".
            var productDetails = unit
            if(originEn!= null && originEn.length > 0){
                productDetails = "$originEn\n$unit"
            }

            // Placeholder is set before the URL so it shows while the image loads and if loading
            // fails.
            holder.imgProduct!!.setDefaultImageResId(R.mipmap.ic_placeholder)
            holder.imgProduct!!.setErrorImageResId(R.mipmap.ic_placeholder)
            holder. imgProduct!!.setImageUrl(shoppedProductVo.productImage, mImageLoader)

            holder.tvProductDetails!!.text = productDetails

            //Add Quantity
            holder.ivAddQnt!!.setOnClickListener(  AddQuantityClickListener(this@ShoppingAdapter,holder, shoppedProductVo))


            holder.ivRemoveQnt!!.setOnClickListener(RemoveQuantityClickListener(this ,holder, shoppedProductVo))

            //Delete Product
            holder.ivDeleteProduct!!.setOnClickListener(  DeleteProductClickListener( this , shoppedProductVo))

            // Acts only when visibility disagrees with the flag, so rebinding a row already in the
            // matching state starts no animation; the _Ar variants are used for the non-English
            // layout.
            if(isRemoveVisible && holder.ivDeleteProduct!!.visibility == View.GONE){
                if(AppConstants.isEnglishLang())
                    slideToLeft(holder.ivDeleteProduct!!)
                else
                    slideToLeft_Ar(holder.ivDeleteProduct!!)
            }
            else if(!isRemoveVisible && holder.ivDeleteProduct!!.visibility == View.VISIBLE){
                if(AppConstants.isEnglishLang())
                    slideToRight(holder.ivDeleteProduct!!)
                else
                    slideToRight_Ar(holder.ivDeleteProduct!!)
            }

            // Promotion items hide the quantity controls; other items show them again, so a
            // recycled row that once held a promotion item does not keep them hidden.
            if (shoppedProductVo.isPromotion() == 1) {
                holder.ivAddQnt!!.visibility = View.INVISIBLE
                holder.ivRemoveQnt!!.visibility = View.INVISIBLE
                holder.etProductTotalQuantity!!.visibility = View.INVISIBLE
            } else {
                holder.ivAddQnt!!.visibility = View.VISIBLE
                holder.ivRemoveQnt!!.visibility = View.VISIBLE
                holder.etProductTotalQuantity!!.visibility = View.VISIBLE
            }

        }

        // Size of the adapter's own list, not the fragment's.
        override fun getItemCount(): Int {
            return listShoppedProductVo.size
        }

        // Looks up each row view once per inflated row; the casts throw if a view is missing or of
        // another type.
        inner class MyViewHolder(convertView: View) :
            RecyclerView.ViewHolder(convertView) {

            var ivDeleteProduct: ImageView?
            var ivAddQnt: ImageView?
            var ivRemoveQnt: ImageView?
            var imgProduct: NetworkImageView?
            var tvProductNameTitle: TextView?
            var etProductTotalQuantity: EditText?
            var tvProductTotalPrice: TextView?
            var tvProductDetails: TextView?

            init {

                ivDeleteProduct = convertView.findViewById<View>(R.id.ivDeleteProduct) as ImageView
                ivAddQnt = convertView.findViewById<View>(R.id.ivAddQnt_ProductSaleTypeDetailsLayout) as ImageView
                ivRemoveQnt = convertView.findViewById<View>(R.id.ivRemoveQnt_ProductSaleTypeDetailsLayout) as ImageView
                imgProduct = convertView.findViewById<View>(R.id.img_ProductIcon) as NetworkImageView
                tvProductNameTitle = convertView.findViewById<View>(R.id.tvProductNameTitle_ShoppedProductsListAdapter) as TextView
                etProductTotalQuantity = convertView.findViewById<View>(R.id.etProductTotalQuantity_ShoppedProductsListAdapter) as EditText

                // TYPE_NULL stops keyboard input into the field; the quantity here is set by
                // binding, and the add and remove buttons carry the quantity listeners.
                etProductTotalQuantity!!.inputType = InputType.TYPE_NULL

                tvProductTotalPrice = convertView.findViewById<View>(R.id.tvProductTotalPrice_ShoppedProductsListAdapter) as TextView
                tvProductDetails = convertView.findViewById<View>(R.id.tvProductDetails) as TextView
            }
        }



    }


    companion object {

    }



}
