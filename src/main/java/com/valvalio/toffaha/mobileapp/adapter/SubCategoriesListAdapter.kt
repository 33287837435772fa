/*
 * Drives a ListView of sub-category rows. Each row shows either one product (name, price,
 * add-to-cart button) or a category teaser with a "show all" area, depending on the category's
 * oneProduct flag. Tapping a multi-product row opens ProductActivity for that category. The
 * add-to-cart button opens a dialog bound to the product's first sale type, and its confirm area
 * calls add2Cart, which enqueues a Retrofit request. Around that request the adapter posts
 * SHOW_DIALOG, HIDE_DIALOG and CART_COUNT on the shared EventBus. The dialog's quantity lives in
 * productQnt, while the dialog's product list shares intPositionSelectionProduct and totalHeight
 * with the outer adapter.
 */
package com.valvalio.toffaha.mobileapp.adapter

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.InputType
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.android.volley.toolbox.ImageLoader
import com.android.volley.toolbox.NetworkImageView
import com.valvalio.toffaha.mobileapp.BaseActivity
import com.valvalio.toffaha.mobileapp.R
import com.valvalio.toffaha.mobileapp.activity.ProductActivity
import com.valvalio.toffaha.mobileapp.app.ToffahaApplication
import com.valvalio.toffaha.mobileapp.custom.EditTextPlus
import com.valvalio.toffaha.mobileapp.custom.TextViewPlus
import com.valvalio.toffaha.mobileapp.googleanalytics.TrackerName
import com.valvalio.toffaha.mobileapp.model.addtocart.AddToCartRequest
import com.valvalio.toffaha.mobileapp.model.addtocart.AddToCartRequestModel
import com.valvalio.toffaha.mobileapp.model.addtocart.AddToCartResponse
import com.valvalio.toffaha.mobileapp.model.category.SubCategory
import com.valvalio.toffaha.mobileapp.model.category.SubCategoryResponseDataItem
import com.valvalio.toffaha.mobileapp.model.product.ProductDataItem
import com.valvalio.toffaha.mobileapp.model.product.ProductSaleTypeItem
import com.valvalio.toffaha.mobileapp.util.AppConstants
import com.valvalio.toffaha.mobileapp.util.SharedPreferenceUtil
import com.valvalio.toffaha.mobileapp.util.Utility

import org.greenrobot.eventbus.EventBus

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * mCategoriesList defaults to null, and every accessor dereferences it with !!, so a list must be
 * passed here or through update() before the ListView asks for its count; otherwise a
 * NullPointerException is thrown.
 */
class SubCategoriesListAdapter(private val mActivity: Activity, private var mCategoriesList: List<SubCategoryResponseDataItem>? = null, var eventBus: EventBus) : BaseAdapter() {
    /**
     * Taken once from the application-wide singleton at construction; the !! throws if
     * ToffahaApplication has not set its loader yet.
     */
    private val mImageLoader: ImageLoader = ToffahaApplication.mImageLoader!!
    /**
     * Only ever added to in this class, by AdapterProductList.getView (each title's height), and
     * then handed to Utility.setListViewHeightBasedOnChildren when the dialog's product list is
     * shown.
     */
    var totalHeight = 0
    /**
     * Index last picked in the dialog's product list; it outlives each dialog, so the next list
     * scrolls to and highlights the same position.
     */
    var intPositionSelectionProduct: Int = 0
    private var etProductQtyTEMP: EditText? = null
    /**
     * Quantity currently shown in the dialog; set to 1 each time the dialog is bound, then changed
     * by the plus and minus buttons and by focus loss.
     */
    var productQnt = 0

    /**
     * listSize, data and list all expose the same reference held in mCategoriesList.
     */
    val listSize: Int
        get() = mCategoriesList!!.size

    val data: List<SubCategoryResponseDataItem>
        get() = mCategoriesList!!

    override fun getCount(): Int {
        return mCategoriesList!!.size
    }

    override fun getItem(position: Int): SubCategoryResponseDataItem {
        return mCategoriesList!![position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Replaces the reference without copying it; notifyDataSetChanged makes the ListView request
     * its rows again from getView.
     */
    fun update(list: List<SubCategoryResponseDataItem>) {
        mCategoriesList = list
        notifyDataSetChanged()
    }

    /**
     * The cast throws when mCategoriesList is null, just like the !! getters above.
     */
    val list:List<SubCategoryResponseDataItem>
        get() = mCategoriesList as List<SubCategoryResponseDataItem>

    /**
     * Uses the ViewHolder stored in the view's tag to avoid repeated findViewById calls. Both
     * branches set all four visibility flags, so a recycled row never keeps the layout of the
     * other row type.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val holder: ViewHolder
        val view: View
        if (convertView == null) {
            val vi = mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            // Inflating with a null parent means the layout's root layout params are not applied.
            view = vi.inflate(R.layout.item_category, null)
            holder = ViewHolder()
            holder.tvCategoryName = view.findViewById(R.id.tvCategoryName)
            holder.tvProductDetails = view.findViewById(R.id.tvProductDetails)
            holder.tvProductPrice = view.findViewById(R.id.tvProductPrice)
            holder.tvCategoryDescription = view.findViewById(R.id.tvCategoryDescription)
            holder.linProductDetails = view.findViewById(R.id.linProductDetails)
            holder.linAddtoCart = view.findViewById(R.id.linAddtoCart)
            holder.linShowAll = view.findViewById(R.id.linShowAll)
            holder.imgCategory = view.findViewById(R.id.imgCategory)
            holder.relItem = view.findViewById(R.id.relItem)
            view.tag = holder
        } else {
            view = convertView
            holder = convertView.tag as ViewHolder
        }
        val category = getItem(position).productCategory

        // Only the string "1", compared ignoring case, selects the single-product layout; any
        // other value gets the category layout.
        if (category.oneProduct.equals("1", ignoreCase = true)) {
            // Only the first product and its first sale type are used; an empty productData or
            // productSaleType list throws IndexOutOfBoundsException here.
            val listProductDataItem = category.productData!![0]!!
            val data = listProductDataItem.product
            val listProductSaletype = listProductDataItem.productSaleType!![0]
            holder.tvCategoryName!!.text = if (AppConstants.isEnglishLang()) data!!.pNameEn else data!!.pName

            holder.linShowAll!!.visibility = View.GONE
            holder.tvCategoryDescription!!.visibility = View.GONE
            holder.linAddtoCart!!.visibility = View.VISIBLE
            holder.linProductDetails!!.visibility = View.VISIBLE

            // Builds the price text as the localized currency string, a space, then the price,
            // e.g. "<kd> 1.250".
            holder.tvProductPrice!!.text = holder.linAddtoCart!!.context.resources.getString(R.string.kd) + " " + listProductSaletype.price!!
            // The else branch binds before the + operations, so English shows only unitType, while
            // other languages show unitTypeAr, a space and the description, e.g. "X" and "Y"
            // become "X Y".
            holder.tvProductDetails!!.text = if (AppConstants.isEnglishLang()) listProductSaletype.unitType else listProductSaletype.unitTypeAr + " " + listProductSaletype.description


        } else {
            // Multi-product categories show the tips text and the "show all" area, and hide the
            // price and cart views.
            holder.linShowAll!!.visibility = View.VISIBLE
            holder.linProductDetails!!.visibility = View.GONE
            holder.tvCategoryDescription!!.visibility = View.VISIBLE
            holder.linAddtoCart!!.visibility = View.GONE

            holder.tvCategoryDescription!!.text = if (AppConstants.isEnglishLang()) category.catTipsEn else category.catTipsAr
            holder.tvCategoryName!!.text = if (AppConstants.isEnglishLang()) category.catNameEn else category.catName

        }

        // New listeners are attached on every bind, so a recycled view always opens the category
        // it currently shows.
        holder.relItem!!.setOnClickListener(CategoryItemClickEventListener(category))
        holder.tvCategoryName!!.setOnClickListener(CategoryItemClickEventListener(category))
        holder.imgCategory!!.setOnClickListener(CategoryItemClickEventListener(category))


        // newDesign is used as the image URL in both language branches; only non-empty values are
        // loaded through the shared ImageLoader.
        val imagename = category.newDesign

        if (AppConstants.isEnglishLang()) {
            if (imagename != null && imagename.length > 0) {
                holder.imgCategory!!.setImageUrl(imagename, mImageLoader)
            }
        } else {
            if (imagename != null && imagename.length > 0) {
                holder.imgCategory!!.setImageUrl(imagename, mImageLoader)
            }
        }

        // The button is visible only in single-product rows, which is where productData[0] exists.
        // The dialog opens only while BaseActivity reports pickup or delivery as available.
        holder.linAddtoCart!!.setOnClickListener {
            if (BaseActivity.isPickUpOrDeliveryAvailable())
                addToCartDialog(category.productData!![0]!!)
        }
        return view
    }


    /**
     * Builds a new Dialog on every call, wires its views to the product's first sale type, and
     * shows it; confirming hands the typed quantity to add2Cart.
     */
    private fun addToCartDialog(productDataItem: ProductDataItem) {

        val dialog = Dialog(mActivity)
        // requestWindowFeature has to run before setContentView, or Android throws when the
        // content is added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.layout_add_product_alert)
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        val window = dialog.window

        window!!.attributes.windowAnimations = R.style.AnimationOutIn

        // A transparent window background lets the layout's own background show. The copied
        // attributes are then widened to full width with wrapped height and applied through
        // window.attributes.
        val drawable = ColorDrawable(Color.TRANSPARENT)
        window.setBackgroundDrawable(drawable)
        val wlp = WindowManager.LayoutParams()
        wlp.copyFrom(dialog.window!!.attributes)
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT
        window.setGravity(Gravity.CENTER)
        window.attributes = wlp


        val imgProduct = dialog.findViewById<NetworkImageView>(R.id.imgProduct_ProductDetailsViewPagerAdapter)
        val tvProductName = dialog.findViewById<TextView>(R.id.tvProductName_ProductDetailsViewPagerAdapter)
        val tvUnitType = dialog.findViewById<TextView>(R.id.tvProductDetails)
        val tvProductPrice = dialog.findViewById<TextView>(R.id.tvProductPrice_ProductDetailsViewPagerAdapter)
        val txtAddToCart = dialog.findViewById<TextView>(R.id.txtAddToCart)
        val etComment = dialog.findViewById<EditTextPlus>(R.id.etComment)
        val relSaleType = dialog.findViewById<RelativeLayout>(R.id.relSaleType)
        val llQnt = dialog.findViewById<LinearLayout>(R.id.llQnt_ProductSaleTypeDetailsLayout)
        val etProductQty = dialog.findViewById<EditText>(R.id.etProductQty_ProductSaleTypeDetailsLayout)
        val ivAddQnt = dialog.findViewById<ImageView>(R.id.ivAddQnt_ProductSaleTypeDetailsLayout)
        val ivRemoveQnt = dialog.findViewById<ImageView>(R.id.ivRemoveQnt_ProductSaleTypeDetailsLayout)
        val ivDownArrow = dialog.findViewById<ImageView>(R.id.ivDownArrow_ProductDetails)
        val lvProductList = dialog.findViewById<ListView>(R.id.lvProductList)
        val llProductDetailList = dialog.findViewById<LinearLayout>(R.id.llProductDetailList)


        val mImageLoader = ToffahaApplication.mImageLoader
        val productData = productDataItem.product
        // The placeholder is shown while the image loads and again if loading fails.
        imgProduct.setDefaultImageResId(R.mipmap.ic_placeholder)
        imgProduct.setErrorImageResId(R.mipmap.ic_placeholder)
        imgProduct.setImageUrl(productData!!.pImage, mImageLoader)



        // Only the first sale type is bound to the dialog views and listeners, matching the
        // price shown in the row.
        // dialog.show() is called on the same Dialog each time.
        for (productScaleType in productDataItem.productSaleType!!.take(1)) {

            if (productDataItem.productSaleType.size > 0) {
                tvProductName.text = if (AppConstants.isEnglishLang()) productData.pNameEn else productData.pName
                tvUnitType.text = if (AppConstants.isEnglishLang()) productScaleType.unitType else productScaleType.unitTypeAr + " " + productScaleType.description
                // Tapping the detail area fills lvProductList with an AdapterProductList, sizes it
                // using totalHeight, and scrolls to the last picked index.
                llProductDetailList.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        val listProductName = ArrayList<String>()

                        val adapterProductList = AdapterProductList(listProductName)
                        lvProductList.adapter = adapterProductList
                        Utility.setListViewHeightBasedOnChildren(lvProductList, totalHeight)
                        lvProductList.setSelection(intPositionSelectionProduct)

                        lvProductList.onItemClickListener = object : AdapterView.OnItemClickListener {
                            override fun onItemClick(parent: AdapterView<*>, view: View, pos: Int, id: Long) {
                                // Picking a row stores its index for the highlight, shows the
                                // picked name, restores this sale type's price text, and hides the
                                // list.
                                intPositionSelectionProduct = pos
                                tvProductName.visibility = View.VISIBLE
                                tvProductName.text = adapterProductList.getItem(intPositionSelectionProduct)
                                tvProductPrice.text = "KD " + productScaleType.price!!
                                lvProductList.visibility = View.GONE
                            }
                        }
                    }
                })

            } else
                tvProductName.text = if (AppConstants.isEnglishLang()) productData.pNameEn else productData.pName
            // Runs in both branches, so the unit text always reflects the bound sale type.
            tvUnitType.text = if (AppConstants.isEnglishLang()) productScaleType.unitType else productScaleType.unitTypeAr + " " + productScaleType.description
            tvProductPrice.text = "KD " + productScaleType.price!!

            // TYPE_NULL keeps the soft keyboard from editing the field; the quantity is changed
            // through the plus and minus buttons.
            etProductQty.inputType = InputType.TYPE_NULL
            etProductQtyTEMP = etProductQty

            productQnt = 1
            etProductQty.setText(productQnt.toString())

            // The Done action clears focus and hides the keyboard; returning true consumes the
            // event.
            etProductQty.setOnEditorActionListener { v, actionId, event ->
                var handled = false
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    etProductQty.clearFocus()
                    BaseActivity.hideKeyBoard()
                    handled = true
                }
                handled

            }

            // An empty field is first refilled from productQnt so that parseInt does not receive
            // "". The value is then capped at the sale type's quantity: with a cap of "3", a field
            // of 2 becomes 3, while 3 stays 3. A non-numeric quantity makes parseInt throw
            // NumberFormatException.
            ivAddQnt.setOnClickListener {
                if (etProductQty.text.toString() == "") {
                    etProductQty.setText(productQnt.toString())
                }
                productQnt = Integer.parseInt(etProductQty.text.toString())
                if (productQnt < Integer.parseInt(productScaleType.quantity!!)) {
                    productQnt++
                }
                etProductQty.setText(productQnt.toString())
            }

            // Same refill-then-parse steps as the plus button, but with a floor of 1: a field of 4
            // becomes 3, while 1 stays 1.
            ivRemoveQnt.setOnClickListener {
                if (etProductQty.text.toString() == "") {
                    etProductQty.setText(productQnt.toString())
                }
                productQnt = Integer.parseInt(etProductQty.text.toString())
                if (productQnt > 1) {
                    productQnt--
                }
                etProductQty.setText(productQnt.toString())
            }
            etProductQty.onFocusChangeListener = object : View.OnFocusChangeListener {
                override fun onFocusChange(view: View, hasFocus: Boolean) {
                    if (!hasFocus) {
                        val text = (view as EditText).text.toString()
                        if (text.trim().isNotEmpty())
                            // When focus leaves the field, any non-blank numeric text is kept as
                            // the current amount. The plus button's cap stays the sale type's
                            // quantity.
                            text.trim().toIntOrNull()?.let { productQnt = it }
                    }
                }
            }

            // Acts as the confirm button. A field of "0" is reset to 1, with the cursor moved to
            // the end, and nothing is added. A blank field does nothing. Otherwise the keyboard is
            // hidden, the dialog is dismissed, and the trimmed field text (not productQnt) is sent
            // to add2Cart with the comment.
            relSaleType.setOnClickListener(View.OnClickListener {
                var selectedQty = etProductQty.text.toString()
                selectedQty = selectedQty.trim { it <= ' ' }
                if (selectedQty == "0") {
                    productQnt = 1
                    etProductQty.setText(productQnt.toString())
                    etProductQty.setSelection(etProductQty.text.toString().trim { it <= ' ' }.length)
                    return@OnClickListener
                }

                selectedQty = etProductQty.text.toString().trim { it <= ' ' }
                if (selectedQty.isEmpty()) {
                    return@OnClickListener
                } else {
                    BaseActivity.hideKeyBoard()
                    dialog.dismiss()
                    add2Cart(productScaleType, etProductQty.text.toString().trim(), BaseActivity.getEditTextValue(etComment))


                }

            })

            // The OK view cancels the dialog without adding anything.
            val tvOk = dialog.findViewById<TextView>(R.id.tvOk)
            tvOk.setOnClickListener { dialog.cancel() }

            dialog.show()
        }
    }

    /**
     * Does nothing, and posts no event, when BaseActivity reports no network. Otherwise it posts
     * SHOW_DIALOG, and both Retrofit callbacks post HIDE_DIALOG, so subscribers always receive
     * them as a pair.
     */
    fun add2Cart(productScaleType: ProductSaleTypeItem, quentity: String, comment: String) {

        if (BaseActivity.isNetworkAvailable()) {
            eventBus.post(AppConstants.SHOW_DIALOG)
            var addToCartRequestModel: AddToCartRequestModel
            // Logged-in users send their stored userId, while guests send the device's secure id
            // as userId. Both requests carry the secure id as deviceid, promotionId "0" and an
            // empty pagename.
            if (BaseActivity.isLogined()) {
                addToCartRequestModel = AddToCartRequestModel(quantity = quentity,
                    userId = SharedPreferenceUtil.getPreference(BaseActivity.mActivity!!, SharedPreferenceUtil.userId, ""),
                    apiToken = AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN,
                    productId = productScaleType.pId,
                    productUnitId = productScaleType.id,
                    deviceType = AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE,
                    promotionId = "0",
                    deviceid = BaseActivity.getSecureId(BaseActivity.mActivity!!),
                    pagename = "",
                    comment = comment)
            } else {

                addToCartRequestModel = AddToCartRequestModel(quantity = quentity,
                    userId = BaseActivity.getSecureId(BaseActivity.mActivity!!),
                    apiToken = AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN,
                    productId = productScaleType.pId,
                    productUnitId = productScaleType.id,
                    deviceType = AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE,
                    promotionId = "0",
                    deviceid = BaseActivity.getSecureId(BaseActivity.mActivity!!),
                    pagename = "",
                    comment = comment)

            }

            // Wraps the model together with the add_to_cart_v9 method constant.
            val productListRequest = AddToCartRequest(AppConstants.add_to_cart_v9,addToCartRequestModel)
            val restClient = ToffahaApplication.restClient!!
            // enqueue runs the call asynchronously; on Android, Retrofit delivers these callbacks
            // on the main thread, which lets them post UI events directly.
            restClient.restServices.addToCart(productListRequest,"https://shop-api.example/admin/rest/server/").enqueue(object : Callback<AddToCartResponse> {
                override fun onFailure(call: Call<AddToCartResponse>, t: Throwable) {
                    eventBus.post(AppConstants.HIDE_DIALOG)
                    t.printStackTrace()
                }

                override fun onResponse(call: Call<AddToCartResponse>, response: Response<AddToCartResponse>) {
                    eventBus.post(AppConstants.HIDE_DIALOG)

                    // A null body, as with a non-successful HTTP response, ends here after the
                    // progress dialog is hidden, without a cart-count update.
                    val getViewCartResponseModel = response.body() ?: return

                    try {
                        // CART_COUNT is posted only when the response passes isValidResponse and
                        // data.success is true. Exceptions thrown during this check are only
                        // printed.
                        if (BaseActivity.isValidResponse(BaseActivity.mActivity!!, getViewCartResponseModel, true)) {
                            val data = getViewCartResponseModel.data
                            if (data != null) {
                                if (data.success) {
                                    eventBus.post(AppConstants.CART_COUNT)
                                }
                            }

                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            })


        }

    }


    /**
     * Handles taps on the row, the name and the image. It acts only when oneProduct is not "1", so
     * single-product rows ignore these taps. The !! throws if oneProduct is null.
     */
    private inner class CategoryItemClickEventListener internal constructor(private val mCategoryItem: SubCategory) : View.OnClickListener {

        override fun onClick(v: View) {
            val oneProduct = mCategoryItem.oneProduct
            if (!oneProduct!!.equals("1", ignoreCase = true)) {

                // Records the tracking event with catName in every language.
                ToffahaApplication.mInstance!!.setTrackEventView(TrackerName.TrackerEvent.categoryName, mCategoryItem.catName.toString(), "")
                val intent = Intent(mActivity, ProductActivity::class.java)
                // ProductActivity receives the category id under "id" and the localized category
                // name under "title".
                intent.putExtra("id", mCategoryItem.catId)
                if (AppConstants.isEnglishLang())
                    intent.putExtra("title", mCategoryItem.catNameEn)
                else
                    intent.putExtra("title", mCategoryItem.catName)

                mActivity.startActivity(intent)

                // The transition direction is mirrored by language: English slides in from the
                // right, other languages from the left. It is applied to BaseActivity.mActivity
                // rather than to mActivity.
                if (AppConstants.isEnglishLang()) {
                    BaseActivity.mActivity!!.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
                } else {
                    BaseActivity.mActivity!!.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
                }
            }
        }
    }

    /**
     * Caches the row views found when a row is first inflated; the fields stay null until getView
     * fills them.
     */
    private inner class ViewHolder {
        var tvCategoryName: TextViewPlus? = null
        var tvProductDetails: TextViewPlus? = null
        var tvProductPrice: TextViewPlus? = null
        var tvCategoryDescription: TextViewPlus? = null
        var linAddtoCart: LinearLayout? = null
        var linProductDetails: LinearLayout? = null
        var linShowAll: LinearLayout? = null
        var imgCategory: NetworkImageView? = null
        var relItem: RelativeLayout? = null

    }

    /**
     * Adapter for the dialog's product-name list. The entry at intPositionSelectionProduct is
     * highlighted with colorPrimaryDark and the others use gray_new, and every bind adds the
     * title's height to the outer totalHeight.
     */
    inner class AdapterProductList(private val listProduct: ArrayList<String>) : BaseAdapter() {

        override fun getCount(): Int {
            return listProduct.size
        }

        override fun getItem(position: Int): String {
            return listProduct[position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getView(position: Int, v: View?, parent: ViewGroup): View {
            val holder: ViewHolder
            var convertView = v
            if (convertView == null) {
                // Inflated with a null parent, like the outer rows.
                convertView = mActivity.layoutInflater.inflate(R.layout.item_product_detail, null)
                holder = ViewHolder()
                holder.tvTitle = convertView!!.findViewById(R.id.tvTitleName_ItemCategory)


                convertView!!.tag = holder
            } else {
                holder = convertView!!.tag as ViewHolder
            }
            if (AppConstants.isEnglishLang()) {
                holder.tvTitle!!.text = listProduct.get(position)
            } else {
                holder.tvTitle!!.text = listProduct.get(position)
            }
            // Added on every bind, including when a row is rebound, because totalHeight is never
            // reduced here.
            totalHeight += holder.tvTitle!!.height
            if (intPositionSelectionProduct == position) {
                holder.tvTitle!!.setTextColor(ContextCompat.getColor(mActivity, R.color.colorPrimaryDark))
            } else {
                holder.tvTitle!!.setTextColor(ContextCompat.getColor(mActivity, R.color.gray_new))
            }
            return convertView!!

        }

        /**
         * This ViewHolder shadows the outer ViewHolder inside AdapterProductList and holds only
         * the title view.
         */
        private inner class ViewHolder {
            var tvTitle: TextView? = null
        }
    }
}
