/*
 * Shows a list of products as cards, each with its name, image, brand, origin, favourite toggle, a
 * grid of sale types and an optional discount countdown, and opens the product's details when the
 * card, name or image is tapped. The add-to-cart button keeps the tapped item in
 * AppConstants.selectedProductDataItem and opens a quantity dialog built from the item's first
 * sale type; confirming it sends the cart request through add2Cart. The favourite icon sends add
 * or remove requests through add2Fav and delete2Fav. mCategoriesList must be non-null before the
 * RecyclerView asks for a count, and update() makes sure of that. The favourite calls show
 * progress through BaseActivity's showDialog and dismissDialog, while the cart call posts
 * SHOW_DIALOG and HIDE_DIALOG on the event bus.
 */
package com.valvalio.toffaha.mobileapp.activity

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.text.InputType
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.volley.toolbox.ImageLoader
import com.android.volley.toolbox.NetworkImageView
import com.valvalio.toffaha.mobileapp.BaseActivity
import com.valvalio.toffaha.mobileapp.BaseActivity.Companion.callActivity
import com.valvalio.toffaha.mobileapp.BaseActivity.Companion.dismissDialog
import com.valvalio.toffaha.mobileapp.BaseActivity.Companion.getDifferenceInTimeMillsWithKuwaitTimeZone
import com.valvalio.toffaha.mobileapp.BaseActivity.Companion.getEditTextValue
import com.valvalio.toffaha.mobileapp.BaseActivity.Companion.getSecureId
import com.valvalio.toffaha.mobileapp.BaseActivity.Companion.hideKeyBoard
import com.valvalio.toffaha.mobileapp.BaseActivity.Companion.isLogined
import com.valvalio.toffaha.mobileapp.BaseActivity.Companion.isNetworkAvailable
import com.valvalio.toffaha.mobileapp.BaseActivity.Companion.isPickUpOrDeliveryAvailable
import com.valvalio.toffaha.mobileapp.BaseActivity.Companion.isValidResponse
import com.valvalio.toffaha.mobileapp.BaseActivity.Companion.showDialog
import com.valvalio.toffaha.mobileapp.R
import com.valvalio.toffaha.mobileapp.adapter.WeightFilterAdapter
import com.valvalio.toffaha.mobileapp.app.ToffahaApplication
import com.valvalio.toffaha.mobileapp.custom.CustomRunnable
import com.valvalio.toffaha.mobileapp.custom.EditTextPlus
import com.valvalio.toffaha.mobileapp.custom.RtlGridLayoutManager
import com.valvalio.toffaha.mobileapp.custom.TextViewPlus
import com.valvalio.toffaha.mobileapp.interfaces.OnDialogClickResponse
import com.valvalio.toffaha.mobileapp.model.addtocart.AddToCartRequest
import com.valvalio.toffaha.mobileapp.model.addtocart.AddToCartRequestModel
import com.valvalio.toffaha.mobileapp.model.addtocart.AddToCartResponse
import com.valvalio.toffaha.mobileapp.model.addtocart.AddToFavRequest
import com.valvalio.toffaha.mobileapp.model.addtocart.AddToFavRequestModel
import com.valvalio.toffaha.mobileapp.model.product.Product
import com.valvalio.toffaha.mobileapp.model.product.ProductDataItem
import com.valvalio.toffaha.mobileapp.model.product.ProductSaleTypeItem
import com.valvalio.toffaha.mobileapp.util.AppConstants
import com.valvalio.toffaha.mobileapp.util.AppConstants.CART_COUNT
import com.valvalio.toffaha.mobileapp.util.AppConstants.HIDE_DIALOG
import com.valvalio.toffaha.mobileapp.util.AppConstants.SHOW_DIALOG
import com.valvalio.toffaha.mobileapp.util.AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN
import com.valvalio.toffaha.mobileapp.util.AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE
import com.valvalio.toffaha.mobileapp.util.AppConstants.isEnglishLang
import com.valvalio.toffaha.mobileapp.util.SharedPreferenceUtil

import java.util.Calendar

import org.greenrobot.eventbus.EventBus

import retrofit2.Call

/**
 * mCategoriesList may start as null, but getItemCount, getListSize and data all force it with !!,
 * so update() or a non-null constructor argument must come before the first layout pass. isFav
 * chooses how a successful favourite removal is handled in delete2Fav.
 */
class ProductsAdapter(
    val mActivity: Activity,
    var mCategoriesList: ArrayList<ProductDataItem>? = null,
    var eventBus: EventBus,
    onDialogClickResponse: OnDialogClickResponse,
    var isFav: Boolean
) : RecyclerView.Adapter<ProductsAdapter.MyViewHolder>() {

    /**
     * Taken from the application at construction and used for every card image, so all rows share
     * one loader and its cache.
     */
    private var mImageLoader: ImageLoader?
    private var etProductQtyTEMP: EditText? = null
    /**
     * One count shared by the plus, minus and focus listeners of the open dialog; addToCartDialog
     * resets it to 1, so a second dialog does not carry the count over from the first.
     */
    private var productQnt: Int = 0
    /**
     * Created once for the adapter and handed to every holder's CustomRunnable, so all countdowns
     * post to the same queue; a timer runnable is removed from it before being posted again for a
     * recycled row.
     */
    private var handler: Handler
    /**
     * Set once at construction; since Calendar is lenient by default, adding one to hour 23 rolls
     * over to hour 0 of the next day.
     */
    var cal = Calendar.getInstance()
    /**
     * Replaced on each update() call, and passed to every WeightFilterAdapter and to the cart
     * response check, so those use whichever listener was set last.
     */
    var mOnDialogClickResponse: OnDialogClickResponse? = onDialogClickResponse
    var isClicked = true

    init {
        // Move the reference time one hour ahead
        cal.set(Calendar.HOUR_OF_DAY, cal.get(Calendar.HOUR_OF_DAY) + 1)
        // Handler() with no arguments binds to the Looper of the constructing thread, so the
        // adapter should be built on the main thread for the timers to update views.
        handler = Handler()
        mImageLoader = ToffahaApplication.mImageLoader
    }

    /**
     * Throws if mCategoriesList is still null; after update() it returns 0 for an empty result.
     */
    fun getListSize(): Int {
        return mCategoriesList!!.size
    }

    val data: List<ProductDataItem>
        get() = mCategoriesList!!

    /**
     * Reopens the quantity dialog for the item stored in AppConstants.selectedProductDataItem,
     * which the add-to-cart click sets before checking availability; that field must be non-null
     * here.
     */
    fun callAddToCart() {
        addToCartDialog(AppConstants.selectedProductDataItem!!)
    }

    /**
     * A null or empty list becomes a fresh empty ArrayList rather than null, so the !! reads
     * elsewhere stay valid, and the whole list is redrawn because no item-level change is
     * reported.
     */
    fun update(
        categoriesList: ArrayList<ProductDataItem>? = null, onDialogClickResponse: OnDialogClickResponse,
    ) {
        this.mOnDialogClickResponse = onDialogClickResponse
        if (categoriesList != null && categoriesList.size > 0) {
            this.mCategoriesList = categoriesList
        } else {
            this.mCategoriesList = ArrayList()
        }
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_category, parent, false)
        return MyViewHolder(itemView)
    }

    /**
     * Milliseconds from now until the reference time set in init; for example, an adapter built at
     * 14:20:00 and read at 14:50:00 gives 3,600,000 - 1,800,000 = 1,800,000.
     */
    val differenceInTimeMills: Long
        get() {
            return cal.timeInMillis - System.currentTimeMillis()
        }

    /**
     * Every view state that a recycled holder could carry over is reset first (timer hidden,
     * quantity, comment and item shown, weight grid hidden) and then set from the item at this
     * position.
     */
    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val productObject = mCategoriesList!![position]
        holder.imgCategory!!.setDefaultImageResId(R.mipmap.ic_placeholder)
        holder.imgCategory!!.setErrorImageResId(R.mipmap.ic_placeholder)
        holder.tvTimer!!.visibility = View.GONE
        holder.etComment!!.visibility = View.VISIBLE
        holder.linQuantity!!.visibility = View.VISIBLE
        holder.relItem!!.visibility = View.VISIBLE
        val product: Product = productObject.product!!
        holder.imgFavorite!!.visibility = View.VISIBLE
        // Only the string "0" counts as not a favourite; any other value shows the selected icon.
        if (product.favorite.equals("0"))
            holder.imgFavorite!!.setImageResource(R.drawable.ic_fav_normal)
        else
            holder.imgFavorite!!.setImageResource(R.drawable.ic_fav_selected)

        // The click reads the product's favorite flag when tapped, not when bound, so the toggle
        // direction follows the latest change made by add2Fav or delete2Fav; logged-out users are
        // sent to LoginActivity instead.
        holder.imgFavorite!!.setOnClickListener {
            if (isLogined()) {
                if (product.favorite.equals("0"))
                    add2Fav(position, holder.imgFavorite!!)
                else
                    delete2Fav(position, holder.imgFavorite!!)
            } else {
                callActivity(LoginActivity::class.java, Bundle())
            }
        }

        holder.linWeight!!.visibility = View.GONE
        if (productObject.productSaleType != null) {
            if (productObject.productSaleType!!.size > 0) {
                holder.linWeight!!.visibility = View.VISIBLE

                // Three columns of sale types, using the right-to-left variant when the language
                // is not English so the order mirrors.
                var manager = GridLayoutManager(mActivity.applicationContext, 3)
                if (!AppConstants.isEnglishLang()) {
                    manager =
                        RtlGridLayoutManager(mActivity.applicationContext, 3)
                }
                holder.rvSizes!!.layoutManager = manager
                // The first sale type is marked checked on every bind, so the weight grid always
                // starts on that option whichever was picked before the row was recycled.
                productObject.productSaleType!![0].isChecked = true
                holder.rvSizes!!.adapter = WeightFilterAdapter(
                    mActivity,
                    productObject.productSaleType!!, productObject, holder, eventBus, mOnDialogClickResponse!!
                )
            }
        }
        val productCatName: String? =
            if (AppConstants.isEnglishLang()) product.pNameEn else product.pName

        holder.tvCategoryName!!.text = productCatName
        holder.linShowAll!!.visibility = View.GONE
        holder.tvCategoryDescription!!.visibility = View.GONE
        // INVISIBLE keeps the button's space in the layout, so cards keep the same size whether or
        // not adding to cart is allowed.
        if (AppConstants.IS_CONTINUE)
            holder.linAddtoCart!!.visibility = View.INVISIBLE
        else
            holder.linAddtoCart!!.visibility = View.VISIBLE
        holder.linProductDetails!!.visibility = View.VISIBLE
        // Only "1" with a non-null discountExpiry shows the countdown; "0" or any other value
        // leaves the timer hidden as set at the top of this method.
        if (product.isTimerShow.equals("0")) {
            holder.tvTimer!!.visibility = View.GONE
        } else if (product.isTimerShow.equals("1"))
            if (product.discountExpiry != null) {
                holder.tvTimer!!.visibility = View.VISIBLE
                // A recycled holder may still have its runnable queued for an earlier product, so
                // it is removed before being pointed at this product's expiry and posted again 100
                // ms later.
                handler.removeCallbacks(holder.customRunnable!!)
                holder.customRunnable!!.setTimerTextView(holder.tvTimer!!)
                holder.customRunnable!!.setMillisUntilFinished(
                    getDifferenceInTimeMillsWithKuwaitTimeZone(product.discountExpiry!!)
                )
                handler.postDelayed(holder.customRunnable!!, 100)
            }

        val brand: String?
        val origin: String?

        if (AppConstants.isEnglishLang()) {
            brand = product.brandNameEn
            origin = product.originEn
        } else {
            brand = product.brandNameAr
            origin = product.originAr
        }


        // Cleared on every bind so no old product's details text stays on a reused card.
        holder.tvProductDetails!!.text = ""
        // The brand row is shown only when the text for the current language is non-null and
        // non-empty.
        if (brand != null && brand.isNotEmpty()) {
            holder.tvBrand!!.text = brand
            holder.linBrand!!.visibility = View.VISIBLE
        } else {
            holder.linBrand!!.visibility = View.GONE
        }

        // Hidden first and shown only for a non-empty origin, mirroring the brand row so no old
        // origin stays visible.
        holder.linOrigin!!.visibility=View.GONE
        if (origin != null && origin.isNotEmpty()) {
            holder.tvOrigin!!.text = origin
            holder.linOrigin!!.visibility = View.VISIBLE
        }

        val productImage: String? = product.pImage

        if (productImage != null && productImage.isNotEmpty()) {
            holder.imgCategory!!.setImageUrl(productImage, mImageLoader)
        }
        // A new listener instance holding this item is attached to each of the three views, so a
        // tap always opens the product now bound to the row.
        holder.relItem!!.setOnClickListener(CategoryItemClickEventListener(productObject))
        holder.tvCategoryName!!.setOnClickListener(CategoryItemClickEventListener(productObject))
        holder.imgCategory!!.setOnClickListener(CategoryItemClickEventListener(productObject))

        // The item is read from the list by the bound position and kept globally before the
        // availability check, so callAddToCart can still open the dialog for it if
        // isPickUpOrDeliveryAvailable returns false now.
        holder.linAddtoCart!!.setOnClickListener() {
            AppConstants.selectedProductDataItem = mCategoriesList!![position]
            if (isPickUpOrDeliveryAvailable()) addToCartDialog(productObject)
        }

    }

    override fun getItemCount(): Int {
        return mCategoriesList!!.size
    }

    /**
     * Looks up every child view once per inflated row; views absent from item_category come back
     * null, and tvTimer and linTimer must exist because customRunnable forces them with !!.
     */
    inner class MyViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        var linQuantity: LinearLayout? = v.findViewById(R.id.linQuantity)
        var ivRemoveQnt: ImageView? = v.findViewById(R.id.ivRemoveQnt)
        var ivAddQnt: ImageView? = v.findViewById(R.id.ivAddQnt)
        var etComment: EditTextPlus? = v.findViewById(R.id.etComment)
        var etProductQty: TextViewPlus? = v.findViewById(R.id.etProductQty)
        var imgFavorite: ImageView? = v.findViewById(R.id.imgFavorite)
        var rvSizes: RecyclerView? = v.findViewById(R.id.rvSizes)
        var linBrand: LinearLayout? = v.findViewById(R.id.linBrand)
        var tvBrand: TextViewPlus? = v.findViewById(R.id.tvBrand)
        var tvTimer: TextViewPlus? = v.findViewById(R.id.tvTimer)
        var linTimer: LinearLayout? = v.findViewById(R.id.linTimer)
        var tvProductUpdatedPrice: TextViewPlus? = v.findViewById(R.id.tvProductUpdatedPrice)
        var tvCategoryName: TextViewPlus? = v.findViewById(R.id.tvCategoryName)
        var tvCategoryDescription: TextViewPlus? = v.findViewById(R.id.tvCategoryDescription)
        var tvProductDetails: TextViewPlus? = v.findViewById(R.id.tvProductDetails)
        var tvProductPrice: TextViewPlus? = v.findViewById(R.id.tvProductPrice)
        var linProductDetails: LinearLayout? = v.findViewById(R.id.linProductDetails)
        var linAddtoCart: LinearLayout? = v.findViewById(R.id.linAddtoCart)
        var linOrigin: LinearLayout? = v.findViewById(R.id.linOrigin)
        var linWeight: LinearLayout? = v.findViewById(R.id.linWeight)
        var linShowAll: LinearLayout? = v.findViewById(R.id.linShowAll)
        var relItem: RelativeLayout? = v.findViewById(R.id.relItem)
        var tvOrigin: TextViewPlus? = v.findViewById(R.id.tvOrigin)
        var rvProducts: RecyclerView? = v.findViewById(R.id.rvProducts)
        var imgCategory: NetworkImageView? = v.findViewById(R.id.imgCategory)
        /**
         * Each holder gets its own countdown runnable bound to the shared handler, so
         * onBindViewHolder can cancel and restart exactly this row's timer.
         */
        var customRunnable: CustomRunnable? = CustomRunnable(handler, tvTimer!!, linTimer!!, 10000)
    }

    /**
     * Attached to the row, name and image: opens the product's details by its id, as the search list does.
     */
    private inner class CategoryItemClickEventListener(private val mCategoryItem: ProductDataItem) :
        View.OnClickListener {
        override fun onClick(v: View) {
            val intent = Intent(mActivity, ProductDetailsActivity::class.java)
            intent.putExtra("id", mCategoryItem.product!!.pId)
            mActivity.startActivity(intent)
            BaseActivity.setActivityCalled()
        }
    }

    /**
     * Builds a full-width, centred dialog with a transparent background that shows the product and
     * lets the user choose a quantity of its first sale type, bounded below by 1 and above by that
     * sale type's quantity, plus an optional comment. The add action closes the dialog and hands
     * the sale type, quantity text and comment to add2Cart.
     */
    private fun addToCartDialog(productDataItem: ProductDataItem) {
        val dialog = Dialog(mActivity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.layout_add_product_alert)
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        val window = dialog.window
        window!!.attributes.windowAnimations = R.style.AnimationOutIn
        val wlp = WindowManager.LayoutParams()
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // The dialog window's current attributes are copied first so that only width and height
        // change and the animation set above is kept.
        wlp.copyFrom(dialog.window!!.attributes)
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT
        window.setGravity(Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL)
        window.attributes = wlp


        val imgProduct: NetworkImageView = dialog.findViewById(R.id.imgProduct_ProductSaleTypeDetailsLayout)
        val tvProductName: TextView =
            dialog.findViewById(R.id.tvProductName_ProductDetailsViewPagerAdapter)
        val tvProductUnit: TextView = dialog.findViewById(R.id.tvProductUnit)
        val tvProductPrice: TextView =
            dialog.findViewById(R.id.tvProductPrice_ProductDetailsViewPagerAdapter)
        val txtAddToCart: TextView = dialog.findViewById(R.id.txtAddToCart)
        val etComment: EditTextPlus = dialog.findViewById(R.id.etComment)
        val relAddToCart: RelativeLayout = dialog.findViewById(R.id.relAddToCart)
        val llQnt: LinearLayout = dialog.findViewById(R.id.llQnt_ProductSaleTypeDetailsLayout)
        val etProductQty: EditText = dialog.findViewById(R.id.etProductQty_ProductSaleTypeDetailsLayout)
        val ivAddQnt: ImageView = dialog.findViewById(R.id.ivAddQnt_ProductSaleTypeDetailsLayout)
        val ivRemoveQnt: ImageView = dialog.findViewById(R.id.ivRemoveQnt_ProductSaleTypeDetailsLayout)
        val ivDownArrow: ImageView = dialog.findViewById(R.id.ivDownArrow_ProductDetails)
        val lvProductList: ListView = dialog.findViewById(R.id.lvProductList)
        val llProductDetailList: LinearLayout = dialog.findViewById(R.id.llProductDetailList)
        val linOrigin: LinearLayout = dialog.findViewById(R.id.linOrigin)
        val tvOrigin: TextView = dialog.findViewById(R.id.tvOrigin)

        val mImageLoader = ToffahaApplication.mImageLoader

        val product: Product = productDataItem.product!!
        var productPrice: String?
        var productUnit: String?
        var origin: String?

        imgProduct.setDefaultImageResId(R.mipmap.ic_placeholder)
        imgProduct.setErrorImageResId(R.mipmap.ic_placeholder)
        imgProduct.setImageUrl(product.pImage, mImageLoader)

        // Always the first sale type, so productSaleType must hold at least one entry or this
        // throws; its price, unit and quantity limit drive the whole dialog.
        var productScaleType: ProductSaleTypeItem = productDataItem.productSaleType!![0]
        // Any discountApply value other than "0" switches to netPrice; for example, price "2.500",
        // netPrice "2.000" and discountApply "1" show "2.000" followed by the currency string.
        productPrice = productScaleType.price!! + " " + tvProductPrice.context.resources.getString(R.string.kd)

        if (product.discountApply != "0") {
            productPrice = productScaleType.netPrice!! + " " + tvProductPrice.context.resources.getString(R.string.kd)
        }


        if (isEnglishLang()) {
            productUnit = productScaleType.unitType + "  " + productScaleType.description
            origin = product.originEn
            tvProductName.text = product.pNameEn!!.toString()
        } else {
            productUnit = productScaleType.unitTypeAr + "  " + productScaleType.description
            origin = product.originAr
            tvProductName.text = product.pName!!.toString()
        }

        if (productScaleType.description?.isNotEmpty() == true) {
        }

        tvProductPrice.text = productPrice
        tvProductUnit.text = productUnit

        linOrigin.visibility = View.GONE
        if (origin != null && origin.isNotEmpty()) {
            tvOrigin.text = origin
            linOrigin.visibility = View.VISIBLE
        }

        // TYPE_NULL stops the soft keyboard from opening for the field, so the count is normally
        // changed with the plus and minus icons.
        etProductQty.setInputType(InputType.TYPE_NULL)
        etProductQtyTEMP = etProductQty
        productQnt = 1
        etProductQty.setText("1")

        // Returns true only for the Done action, which clears focus and so triggers the focus
        // listener below to store the typed value.
        etProductQty.setOnEditorActionListener(TextView.OnEditorActionListener { v, actionId, event ->
            var handled = false
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                handled = true
                etProductQty.clearFocus()
                hideKeyBoard()
            }
            handled
        })

        ivAddQnt.setOnClickListener() {
            // An empty field is first refilled with the stored count so toInt() has a number to
            // parse; the text must otherwise be a whole number.
            if (etProductQty.text.toString().equals("")) etProductQty.setText("${productQnt}")
            productQnt = etProductQty.text.toString().toInt()
            // The upper limit is the sale type's quantity parsed as an integer; with a limit of 3
            // and a current count of 3, the count stays 3.
            if (productQnt < productScaleType.quantity!!.toInt()) productQnt++
            etProductQty.setText("${productQnt}")
        }

        ivRemoveQnt.setOnClickListener() {
            if (etProductQty.text.toString().equals("")) etProductQty.setText("${productQnt}")
            productQnt = etProductQty.text.toString().toInt()
            // The count never goes below 1; pressing minus at 1 rewrites "1".
            if (productQnt > 1) productQnt--
            etProductQty.setText("${productQnt}")
        }

        // The typed quantity is kept as the current count when the field loses focus
        etProductQty.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            if (!hasFocus) {
                // Only non-blank text updates the count; a blank field leaves the last count for
                // the plus and minus handlers to restore.
                val inputText = (v as EditText).text.toString()
                // The sale type's quantity stays the add button's upper limit.
                if (inputText.trim().length > 0) productQnt = inputText.trim().toInt()
            }
        }

        relAddToCart.setOnClickListener {
            // A quantity of "0" is not sent: it is reset to 1 with the cursor moved to the end and
            // the dialog stays open. Blank text does nothing, and any other text closes the dialog
            // and is sent as typed.
            if (etProductQty.getText().toString().trim { it <= ' ' }.equals("0", ignoreCase = true)) {
                productQnt = 1
                etProductQty.setText("${productQnt}")
                etProductQty.setSelection(etProductQty.getText().toString().trim { it <= ' ' }.length)
            } else if (etProductQty.getText().toString().trim { it <= ' ' }.length > 0) {
                hideKeyBoard()
                dialog.dismiss()
                // The trimmed text, not productQnt, is what reaches the server, so a value typed
                // but never committed by a focus change is still the one sent.
                add2Cart(productScaleType, etProductQty.getText().toString().trim(), getEditTextValue(etComment))
            }
        }


        // This button only cancels the dialog; nothing is sent.
        val tvOk = dialog.findViewById<TextView>(R.id.tvOk)
        tvOk.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                dialog.cancel()
            }
        })
        dialog.show()
    }

    /**
     * Marks the product at position as a favourite on the server and, after a valid reply, sets
     * its favorite flag to "1" and switches the icon. Without a network connection it returns
     * without doing anything.
     */
    fun add2Fav(
        position: Int,
        imgFavorite: ImageView,
    ) {
        if (isNetworkAvailable()) {
            showDialog()

            // A logged-in user is identified by the stored user id; otherwise the device's secure
            // id is used as the user id too.
            val model = if (isLogined()) {
                AddToFavRequestModel(
                    apiToken = WS_REQUEST_PARAM_VALUE_APITOKEN,
                    deviceid = getSecureId(BaseActivity.mActivity!!),
                    deviceType = WS_REQUEST_PARAM_VALUE_DEVICETYPE,
                    userId = SharedPreferenceUtil.getPreference(BaseActivity.mActivity!!, SharedPreferenceUtil.userId, ""),
                    productId = mCategoriesList!![position].product!!.pId
                )
            } else {
                AddToFavRequestModel(
                    apiToken = WS_REQUEST_PARAM_VALUE_APITOKEN,
                    deviceid = getSecureId(BaseActivity.mActivity!!),
                    deviceType = WS_REQUEST_PARAM_VALUE_DEVICETYPE,
                    userId = getSecureId(BaseActivity.mActivity!!),
                    productId = mCategoriesList!![position].product!!.pId
                )
            }

            val method = AppConstants.add_favorite_product

            // Sent to the same addToFav endpoint as delete2Fav; only the request method name tells
            // the server to add.
            val request = AddToFavRequest(request = method, para = model)
            ToffahaApplication.restClient!!.restServices.addToFav(request, "https://shop.example/admin/rest/server/")
                .enqueue(object : retrofit2.Callback<AddToCartResponse> {
                    override fun onFailure(call: Call<AddToCartResponse>, t: Throwable) {
                        t.printStackTrace()
                        dismissDialog()
                    }

                    override fun onResponse(
                        call: Call<AddToCartResponse>,
                        response: retrofit2.Response<AddToCartResponse>,
                    ) {
                        // The progress dialog is dismissed before the body check, so an empty body
                        // ends the call quietly with nothing changed.
                        dismissDialog()
                        val model = response.body() ?: return
                        try {
                            // The list entry and icon change only after the response passes
                            // isValidResponse, so a rejected request leaves the heart unselected.
                            if (isValidResponse(BaseActivity.mActivity!!, model, false)) {
                                mCategoriesList!![position].product!!.favorite = "1"
                                imgFavorite.setImageResource(R.drawable.ic_fav_selected)
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                })
        }
    }

    /**
     * Removes the product at position from the favourites on the server through the same endpoint
     * and request shape as add2Fav, differing only in the method name and in how success is
     * applied.
     */
    fun delete2Fav(
        position: Int,
        imgFavorite: ImageView,
    ) {
        if (isNetworkAvailable()) {
            showDialog()

            val model = if (isLogined()) {
                AddToFavRequestModel(
                    apiToken = WS_REQUEST_PARAM_VALUE_APITOKEN,
                    deviceid = getSecureId(BaseActivity.mActivity!!),
                    deviceType = WS_REQUEST_PARAM_VALUE_DEVICETYPE,
                    userId = SharedPreferenceUtil.getPreference(BaseActivity.mActivity!!, SharedPreferenceUtil.userId, ""),
                    productId = mCategoriesList!![position].product!!.pId
                )
            } else {
                AddToFavRequestModel(
                    apiToken = WS_REQUEST_PARAM_VALUE_APITOKEN,
                    deviceid = getSecureId(BaseActivity.mActivity!!),
                    deviceType = WS_REQUEST_PARAM_VALUE_DEVICETYPE,
                    userId = getSecureId(BaseActivity.mActivity!!),
                    productId = mCategoriesList!![position].product!!.pId
                )
            }

            // This method name is the only field that separates a removal from an add.
            val method = AppConstants.remove_favorite_product

            val request = AddToFavRequest(request = method, para = model)
            ToffahaApplication.restClient!!.restServices.addToFav(request, "https://shop.example/admin/rest/server/")
                .enqueue(object : retrofit2.Callback<AddToCartResponse> {
                    override fun onFailure(call: Call<AddToCartResponse>, t: Throwable) {
                        t.printStackTrace()
                        dismissDialog()
                    }

                    override fun onResponse(
                        call: Call<AddToCartResponse>,
                        response: retrofit2.Response<AddToCartResponse>,
                    ) {
                        dismissDialog()
                        val model = response.body() ?: return
                        try {
                            if (isValidResponse(BaseActivity.mActivity!!, model, false)) {
                                // On the favourites screen the event bus is told to refresh, so
                                // the list can be reloaded; elsewhere the row is updated in place
                                // to "0" with the normal icon.
                                if (isFav)
                                    eventBus.post(AppConstants.FAV_UPDATE)
                                else {
                                    mCategoriesList!![position].product!!.favorite = "0"
                                    imgFavorite.setImageResource(R.drawable.ic_fav_normal)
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
     * Sends the chosen sale type and quantity string with the comment as a cart request and, when
     * the server reports success, posts CART_COUNT and shows the server's message in the current
     * language. Progress is signalled through SHOW_DIALOG and HIDE_DIALOG events rather than
     * BaseActivity's dialog.
     */
    fun add2Cart(productScaleType: ProductSaleTypeItem, quentity: String, comment: String) {
        if (BaseActivity.isNetworkAvailable()) {
            eventBus.post(SHOW_DIALOG)
            // Logged-in users send the stored user id; others send the device's secure id as both
            // userId and deviceid, the same split as the favourite requests.
            val model = if (BaseActivity.isLogined()) {
                AddToCartRequestModel(
                    userId = SharedPreferenceUtil.getPreference(
                        BaseActivity.mActivity!!,
                        SharedPreferenceUtil.userId,
                        ""
                    ),
                    apiToken = AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN,
                    productId = productScaleType.pId,
                    productUnitId = productScaleType.id,
                    deviceType = AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE,
                    quantity = quentity,
                    deviceid = BaseActivity.getSecureId(BaseActivity.mActivity!!),
                    pagename = "",
                    promotionId = "0",
                    comment = comment
                )
            } else {
                AddToCartRequestModel(
                    userId = BaseActivity.getSecureId(BaseActivity.mActivity!!),
                    apiToken = AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN,
                    productId = productScaleType.pId,
                    productUnitId = productScaleType.id,
                    deviceType = AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE,
                    quantity =
                    quentity,
                    deviceid = BaseActivity.getSecureId(BaseActivity.mActivity!!),
                    pagename = "",
                    promotionId = "0",
                    comment = comment
                )
            }

            val method = AppConstants.add_to_cart_v9
            val request = AddToCartRequest(request = method, para = model)
            ToffahaApplication.restClient!!.restServices.addToCart(request, "https://shop.example/admin/rest/server/")
                .enqueue(object : retrofit2.Callback<AddToCartResponse> {
                    override fun onFailure(call: Call<AddToCartResponse>, t: Throwable) {
                        eventBus.post(HIDE_DIALOG)
                        t.printStackTrace()
                    }

                    override fun onResponse(
                        call: Call<AddToCartResponse>,
                        response: retrofit2.Response<AddToCartResponse>,
                    ) {
                        // HIDE_DIALOG is posted on both success and failure, so every SHOW_DIALOG
                        // posted above is matched.
                        eventBus.post(HIDE_DIALOG)
                        val model = response.body() ?: return
                        try {
                            // Unlike the favourite calls, this check passes true and the adapter's
                            // dialog listener, so the user can be shown a response through it.
                            if (BaseActivity.isValidResponse(
                                    BaseActivity.mActivity!!,
                                    model, true, mOnDialogClickResponse!!
                                )
                            ) {
                                val cartResultData = model.data
                                // Passing isValidResponse is not enough: the count refresh and
                                // message appear only when data is present and its success flag is
                                // true.
                                if (cartResultData != null && cartResultData.success) {
                                    eventBus.post(CART_COUNT)
                                    val mGreetingMsg: String = model.message.toString()
                                    val msg = if (isEnglishLang()) mGreetingMsg else model.messageAr.toString()
                                    BaseActivity.setSnackBar(msg)
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                })
        }
    }
}
