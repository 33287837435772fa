/*
 * Shows sub-categories as RecyclerView rows and lets the user open a category's products or add a
 * product to the cart. A row is either a category card or, for a single-product category, an
 * embedded ProductsAdapter list. Tapping a card stores offer products in
 * AppConstants.selectedArrayProductList and starts ProductActivity, and a flag that resets after
 * three seconds ignores repeat taps. Adding to the cart goes from the row button or callAddToCart,
 * through a quantity dialog, to add2Cart. add2Cart posts SHOW_DIALOG, HIDE_DIALOG and CART_COUNT
 * on the shared EventBus around the network call.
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
import android.widget.BaseAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.volley.toolbox.ImageLoader
import com.android.volley.toolbox.NetworkImageView
import com.valvalio.toffaha.mobileapp.BaseActivity
import com.valvalio.toffaha.mobileapp.R
import com.valvalio.toffaha.mobileapp.app.ToffahaApplication
import com.valvalio.toffaha.mobileapp.custom.CustomRunnable
import com.valvalio.toffaha.mobileapp.custom.EditTextPlus
import com.valvalio.toffaha.mobileapp.custom.TextViewPlus
import com.valvalio.toffaha.mobileapp.googleanalytics.TrackerName
import com.valvalio.toffaha.mobileapp.interfaces.OnDialogClickResponse
import com.valvalio.toffaha.mobileapp.model.addtocart.AddToCartRequest
import com.valvalio.toffaha.mobileapp.model.addtocart.AddToCartRequestModel
import com.valvalio.toffaha.mobileapp.model.addtocart.AddToCartResponse
import com.valvalio.toffaha.mobileapp.model.addtocart.AddToCartResponseModel
import com.valvalio.toffaha.mobileapp.model.category.SubCategory
import com.valvalio.toffaha.mobileapp.model.category.SubCategoryResponseDataItem
import com.valvalio.toffaha.mobileapp.model.product.ProductDataItem
import com.valvalio.toffaha.mobileapp.model.product.ProductSaleTypeItem
import com.valvalio.toffaha.mobileapp.util.AppConstants
import com.valvalio.toffaha.mobileapp.util.SharedPreferenceUtil

import java.util.Calendar

import org.greenrobot.eventbus.EventBus

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The list may start as null, and getItemCount, listSize and data all dereference it with !!.
 * Until update assigns a list, a count request throws. The dialog response handler is passed down
 * to every ProductsAdapter and to response validation.
 */
class SubCategoryRecyclerViewAdapter(private val mActivity: Activity, private var mCategoriesList: List<SubCategoryResponseDataItem>? = null, var eventBus: EventBus, onDialogClickResponse: OnDialogClickResponse) : RecyclerView.Adapter<SubCategoryRecyclerViewAdapter.MyViewHolder>() {
    /**
     * Set by update. The click listener compares it case-sensitively with "1" to decide whether to
     * copy the category's products into the shared selection list.
     */
    private var mIsOffer = "0"
    /**
     * Moved one hour ahead in init, so it holds construction time plus one hour;
     * differenceInTimeMills measures against it.
     */
    var cal = Calendar.getInstance()
    var mOnDialogClickResponse: OnDialogClickResponse? = onDialogClickResponse
    /**
     * Holds the quantity field of the most recently opened add-to-cart dialog; each new dialog
     * overwrites it.
     */
    private var etProductQtyTEMP: EditText? = null
    /**
     * Quantity shared by the listeners of the open dialog. It is reset to 1 every time
     * addToCartDialog runs.
     */
    private var productQnt: Int = 0
    /**
     * AdapterProductList draws the row at this position in colorPrimaryDark and every other row in
     * gray_new.
     */
    private var intPositionSelectionProduct: Int = 0
    private var totalHeight: Int = 0
    /**
     * Read once from the application when the adapter is built and reused for every row image.
     */
    private var mImageLoader: ImageLoader? = ToffahaApplication.mImageLoader

    /**
     * Created in init on the constructing thread; every view holder hands it to its
     * CustomRunnable.
     */
    private var handler: Handler
    /**
     * Click gate for CategoryItemClickEventListener. It starts true, an accepted click sets it
     * false, and a delayed post sets it back to true.
     */
    var isClicked: Boolean = false

    val listSize: Int
        get() = mCategoriesList!!.size

    val data: List<SubCategoryResponseDataItem>
        get() = mCategoriesList!!


    /**
     * mOnDialogClickResponse is assigned here again with the same value the property initializer
     * already gave it.
     */
    init {
        this.mOnDialogClickResponse = onDialogClickResponse
        // Calendar is lenient by default, so 14:20 becomes 15:20 and 23:40 rolls over to 00:40 of
        // the next day.
        cal.set(Calendar.HOUR_OF_DAY, cal.get(Calendar.HOUR_OF_DAY) + 1)
        handler = Handler()
        this.isClicked = true
    }

    /**
     * Needs AppConstants.selectedProductDataItem to be set first, for example by a row's
     * add-to-cart click; a null value throws at the !!.
     */
    fun callAddToCart() {
        val productDataItem: ProductDataItem? = AppConstants.selectedProductDataItem
        addToCartDialog(productDataItem!!)
    }

    /**
     * A null or empty list is replaced by a new empty ArrayList, so getItemCount then returns 0
     * instead of throwing. notifyDataSetChanged redraws every row whether or not the data changed.
     */
    fun update(categoriesList: List<SubCategoryResponseDataItem>? = null, isOffer: String, onDialogClickResponse: OnDialogClickResponse) {
        this.mOnDialogClickResponse = onDialogClickResponse
        if (categoriesList != null && categoriesList.size > 0) {
            mCategoriesList = categoriesList
        } else {
            mCategoriesList = ArrayList()
        }
        mIsOffer = isOffer
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SubCategoryRecyclerViewAdapter.MyViewHolder {
        // Inflated against the parent for layout params but not attached; the RecyclerView
        // attaches the view itself.
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_category, parent, false)
        return MyViewHolder(itemView)
    }

    /**
     * Milliseconds left until the calendar time. If the adapter is built at 10:00 and this is read
     * at 10:15, cal is 11:00 and the result is 2,700,000; it turns negative once that time passes.
     */
    val differenceInTimeMills: Long
        get() = cal.timeInMillis - System.currentTimeMillis()


    /**
     * Holders are reused, so each bind first resets the timer and product list visibility before
     * choosing which layout to show.
     */
    override fun onBindViewHolder(viewHolder: SubCategoryRecyclerViewAdapter.MyViewHolder, position: Int) {

        // Every row must have a productCategory; a null one throws here.
        val mCategory = mCategoriesList?.get(position)?.productCategory!!
        viewHolder.imgCategory!!.setDefaultImageResId(R.mipmap.ic_placeholder)
        viewHolder.imgCategory!!.setErrorImageResId(R.mipmap.ic_placeholder)

        viewHolder.tvTimer!!.visibility = View.GONE
        viewHolder.rvProducts!!.visibility = View.GONE


        // A oneProduct value of "1", in any case, replaces the card with a vertical list of the
        // category's non-null products.
        if (mCategory.oneProduct != null && mCategory.oneProduct.equals("1", ignoreCase = true)) {
            viewHolder.relItem!!.visibility = View.GONE
            viewHolder.rvProducts!!.visibility = View.VISIBLE
            // Each bind creates a new layout manager and a ProductsAdapter over a fresh copy of
            // the products, so a recycled holder shows nothing from its previous row.
            viewHolder.rvProducts!!.layoutManager = LinearLayoutManager(mActivity)
            viewHolder.rvProducts!!.adapter = ProductsAdapter(mActivity, ArrayList(mCategory.productData!!.filterNotNull()), eventBus, mOnDialogClickResponse!!, false)
        } else {

            // Card branch: the card and the show-all area are shown, while product details,
            // add-to-cart, origin and weight stay hidden.
            viewHolder.relItem!!.visibility = View.VISIBLE
            viewHolder.linShowAll!!.visibility = View.VISIBLE
            viewHolder.linProductDetails!!.visibility = View.INVISIBLE
            viewHolder.tvCategoryDescription!!.visibility = View.VISIBLE
            viewHolder.linAddtoCart!!.visibility = View.GONE
            viewHolder.linOrigin!!.visibility = View.GONE
            viewHolder.linWeight!!.visibility = View.GONE
            // The tip is chosen by app language, and the description is shown only when that
            // language's tip is not null.
            var priceTips: String? = if (AppConstants.isEnglishLang()) mCategory.catTipsEn else mCategory.catTipsAr
            viewHolder.tvCategoryDescription!!.visibility = View.GONE
            if (priceTips != null) {
                viewHolder.tvCategoryDescription!!.visibility = View.VISIBLE
                viewHolder.tvCategoryDescription!!.text = priceTips
            }

            // The category name is picked by language, and the chosen field must not be null.
            viewHolder.tvCategoryName!!.text = if (AppConstants.isEnglishLang()) mCategory.catNameEn!!.toString() else mCategory.catName!!.toString()

            // Both language branches load the same newDesign URL through the shared ImageLoader,
            // and only when it is non-empty.
            if (AppConstants.isEnglishLang()) {
                if (mCategory.newDesign != null && mCategory.newDesign.length > 0) {
                    viewHolder.imgCategory!!.setImageUrl(mCategory.newDesign, mImageLoader)
                }
            } else {
                if (mCategory.newDesign != null && mCategory.newDesign.length > 0) {
                    viewHolder.imgCategory!!.setImageUrl(mCategory.newDesign, mImageLoader)
                }
            }
        }
        // The same listener goes on the card, the name and the image in both branches. For
        // single-product categories it returns without acting.
        viewHolder.relItem!!.setOnClickListener(CategoryItemClickEventListener(mCategory))
        viewHolder.tvCategoryName!!.setOnClickListener(CategoryItemClickEventListener(mCategory))
        viewHolder.imgCategory!!.setOnClickListener(CategoryItemClickEventListener(mCategory))

        // The first product is stored globally before the availability check, so callAddToCart can
        // open it later even when the dialog is not shown now. The first product must be non-null
        // for the dialog to open.
        viewHolder.linAddtoCart!!.setOnClickListener {
            AppConstants.selectedProductDataItem = mCategory.productData!![0]
            if (BaseActivity.isPickUpOrDeliveryAvailable()) {
                addToCartDialog(mCategory.productData!![0]!!)
            }
        }

    }


    override fun getItemCount(): Int {
        return mCategoriesList!!.size
    }

    /**
     * Builds a full-width, centered, untitled dialog with a login prompt. "Yes" closes it and
     * opens LoginActivity with an empty Bundle, and "No" only closes it.
     */
    private fun showLoginDialog(mActivity: Activity) {
        val dialog = Dialog(mActivity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.layout_dialog_alert)
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        val window = dialog.window
        window!!.attributes.windowAnimations = R.style.AnimationOutIn
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val params = WindowManager.LayoutParams()
        // The current window attributes are copied so that only width and height change when the
        // params are assigned back to the window.
        params.copyFrom(dialog.window!!.attributes)
        params.width = WindowManager.LayoutParams.MATCH_PARENT
        params.height = WindowManager.LayoutParams.WRAP_CONTENT
        window.setGravity(Gravity.CENTER_HORIZONTAL.or(Gravity.CENTER_VERTICAL))
        window.attributes = params
        val tvAlertMessage = dialog.findViewById<View>(R.id.tvAlertMessage_AlertDialog) as TextView
        tvAlertMessage.text = mActivity.resources.getString(R.string.loginalert)
        val tvAction1 = dialog.findViewById<View>(R.id.tvAction1_AlertDialog) as TextView
        val tvAction2 = dialog.findViewById<View>(R.id.tvAction2_AlertDialog) as TextView
        tvAction2.text = if (AppConstants.isEnglishLang()) mActivity.resources.getString(R.string.yes) else mActivity.resources.getString(R.string.yes)
        tvAction1.text = if (AppConstants.isEnglishLang()) mActivity.resources.getString(R.string.no) else mActivity.resources.getString(R.string.no)
        tvAction1.visibility = View.VISIBLE
        tvAction2.visibility = View.VISIBLE
        tvAction2.setOnClickListener {
            dialog.cancel()
            BaseActivity.callActivity(LoginActivity::class.java, Bundle())
        }
        tvAction1.setOnClickListener { dialog.cancel() }
        dialog.show()
    }


    /**
     * Opens a full-width dialog for one product that shows its image, name, price, unit and
     * origin, and lets the user choose a quantity. Only the product's first sale type is used, for
     * display, for the upper quantity limit and for the cart request.
     */
    private fun addToCartDialog(mProduct: ProductDataItem) {
        // Create custom dialog object
        val dialog = Dialog(mActivity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.layout_add_product_alert)
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        val window = dialog.window
        window!!.attributes.windowAnimations = R.style.AnimationOutIn
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val params = WindowManager.LayoutParams()
        params.copyFrom(dialog.window!!.attributes)
        params.width = WindowManager.LayoutParams.MATCH_PARENT
        params.height = WindowManager.LayoutParams.WRAP_CONTENT
        window.setGravity(Gravity.CENTER_HORIZONTAL.or(Gravity.CENTER_VERTICAL))
        window.attributes = params
        // set values for custom dialog components - text, image and button
        val imgProduct = dialog.findViewById<View>(R.id.imgProduct) as NetworkImageView
        val tvProductName = dialog.findViewById<View>(R.id.tvProductName_ProductDetailsViewPagerAdapter) as TextView
        val tvUnitType = dialog.findViewById<View>(R.id.tvUnitType) as TextView
        val tvProductPrice = dialog.findViewById<View>(R.id.tvProductPrice_ProductDetailsViewPagerAdapter) as TextView
        val txtAddToCart = dialog.findViewById<View>(R.id.txtAddToCart) as TextView
        val etComment = dialog.findViewById<View>(R.id.etComment) as EditTextPlus
        val relAddToCart = dialog.findViewById<View>(R.id.relAddToCart) as RelativeLayout
        val llQnt = dialog.findViewById<View>(R.id.llQnt_ProductSaleTypeDetailsLayout) as LinearLayout
        val etProductQty = dialog.findViewById<View>(R.id.etProductQty_ProductSaleTypeDetailsLayout) as EditText
        val ivAddQnt = dialog.findViewById<View>(R.id.ivAddQnt_ProductSaleTypeDetailsLayout) as ImageView
        val ivRemoveQnt = dialog.findViewById<View>(R.id.ivRemoveQnt_ProductSaleTypeDetailsLayout) as ImageView
        val ivDownArrow = dialog.findViewById<View>(R.id.ivDownArrow_ProductDetails) as ImageView
        val lvProductList = dialog.findViewById<View>(R.id.lvProductList) as ListView
        val llProductDetailList = dialog.findViewById<View>(R.id.llProductDetailList) as LinearLayout
        val llOrigin = dialog.findViewById<View>(R.id.llOrigin) as LinearLayout
        val tvOrigin = dialog.findViewById<View>(R.id.tvOrigin) as TextView
        val mImageLoader = ToffahaApplication.mImageLoader

        val productWrapperObject = mProduct!!.product
        imgProduct.setDefaultImageResId(R.mipmap.ic_placeholder)
        imgProduct.setErrorImageResId(R.mipmap.ic_placeholder)
        imgProduct.setImageUrl(productWrapperObject!!.pImage, mImageLoader)
        val productsaletypeArray = mProduct.productSaleType
        // The product's first sale type drives everything below; an empty sale type array throws.
        val mProductSaleTypeObj = productsaletypeArray!![0]


        var unitName = ""
        var originName: String? = null
        // The price and the localized currency string are joined by one space, for example "2.500"
        // becomes "2.500 " plus the kd string. When discountApply is anything other than "0",
        // netPrice replaces price.
        var mPrice = mProductSaleTypeObj!!.price!! + " " + tvProductPrice.context.resources.getString(R.string.kd)

        if (!productWrapperObject.discountApply.equals("0")) {
            mPrice = mProductSaleTypeObj.netPrice!! + " " + tvProductPrice.context.resources.getString(R.string.kd)
        }
        val isEnglish = AppConstants.isEnglishLang()
        if (isEnglish) {
            // The unit text is the localized unit type, two spaces, then the sale type
            // description.
            unitName = mProductSaleTypeObj.unitType + "  " + mProductSaleTypeObj.description
            originName = productWrapperObject.originEn
            tvProductName.text = productWrapperObject.pNameEn!!.toString()
        } else {
            unitName = mProductSaleTypeObj.unitTypeAr + "  " + mProductSaleTypeObj.description
            originName = productWrapperObject.originAr
            tvProductName.text = productWrapperObject.pName!!.toString()
        }

        val sCount = if (mProductSaleTypeObj.description != null) mProductSaleTypeObj.description.length else 0


        tvProductPrice.text = mPrice
        tvUnitType.text = unitName

        // The origin row is hidden first and shown only when the localized origin is non-empty.
        llOrigin.visibility = View.GONE
        if (originName != null && originName.length > 0) {
            tvOrigin.text = originName
            llOrigin.visibility = View.VISIBLE
        }

        // TYPE_NULL stops the soft keyboard from typing into the field, so the quantity changes
        // through the plus and minus buttons.
        etProductQty.inputType = InputType.TYPE_NULL
        etProductQtyTEMP = etProductQty

        //******************* Product Quantity Start ***********************

        productQnt = 1
        // Every dialog opens with a quantity of 1, whatever the previous dialog held.
        etProductQty.setText(productQnt.toString())

        // Pressing Done clears focus, which fires the focus listener below so the typed value
        // becomes productQnt.
        etProductQty.setOnEditorActionListener(TextView.OnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                etProductQty.clearFocus()
                BaseActivity.hideKeyBoard()
                return@OnEditorActionListener true
            }
            false
        })
        // An empty field is refilled from productQnt before parsing. The count then rises by one
        // only while it is below the sale type's quantity: with a limit of "5", a field of "3"
        // becomes 4 and a field of "5" stays 5.
        ivAddQnt.setOnClickListener {
            if (etProductQty.text.toString() == "") {
                etProductQty.setText(productQnt.toString())
            }
            productQnt = etProductQty.text.toString().toInt()
            if (productQnt < mProductSaleTypeObj.quantity!!.toInt()) {
                productQnt += 1
            }
            etProductQty.setText(productQnt.toString())
        }

        // The count goes down by one but never below 1: a field of "4" becomes 3 and a field of
        // "1" stays 1.
        ivRemoveQnt.setOnClickListener {
            if (etProductQty.text.toString() == "") {
                etProductQty.setText(productQnt.toString())
            }
            productQnt = etProductQty.text.toString().toInt()
            if (productQnt > 1) {
                productQnt -= 1
            }
            etProductQty.setText(productQnt.toString())
        }

        // When the field loses focus, non-blank text is kept as the current quantity. The sale
        // type's quantity stays the plus button's upper bound.
        etProductQty.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            if (!hasFocus) {
                var str = (v as EditText).text.toString()
                if (str.trim { it <= ' ' }.length > 0) {
                    // Characters up to and including space are trimmed from both ends. Text that
                    // is not a whole number makes toInt throw NumberFormatException.
                    productQnt = str.trim { it <= ' ' }.toInt()
                }
            }
        }

        // A trimmed "0" is reset to 1 with the cursor at the end, and the dialog stays open. Any
        // other non-blank text closes the dialog and sends the trimmed text as the quantity. Blank
        // text does nothing.
        relAddToCart.setOnClickListener {
            if (etProductQty.text.toString().trim { it <= ' ' }.equals("0", true)) {
                productQnt = 1
                etProductQty.setText(productQnt.toString())
                etProductQty.setSelection(etProductQty.text.toString().trim { it <= ' ' }.length)
            } else if (etProductQty.text.toString().trim { it <= ' ' }.length > 0) {
                BaseActivity.hideKeyBoard()
                dialog.dismiss()
                add2Cart(mProductSaleTypeObj, etProductQty.text.toString().trim { it <= ' ' }, BaseActivity.getEditTextValue(etComment))
            }
        }
        // now that the dialog is set up, it's time to show it
        val tvOk = dialog.findViewById<View>(R.id.tvOk) as TextView
        // OK only cancels the dialog and adds nothing to the cart.
        tvOk.setOnClickListener { dialog.cancel() }
        dialog.show()
    }

    /**
     * Sends one cart line for the given sale type. When no network is available it returns without
     * posting any event. Otherwise SHOW_DIALOG is posted first, and both the response and the
     * failure callback post HIDE_DIALOG.
     */
    fun add2Cart(productScaleType: ProductSaleTypeItem, quentity: String, comment: String) {

        if (BaseActivity.isNetworkAvailable()) {
            eventBus.post(AppConstants.SHOW_DIALOG)
            var modelObj: AddToCartRequestModel
            // Logged-in users send the stored user id in the second field, and guests send the
            // device secure id there. Both pass the secure id again, a fixed "0" and an empty
            // string.
            if (BaseActivity.isLogined()) {
                modelObj = AddToCartRequestModel(
                        quentity,
                        SharedPreferenceUtil.getPreference(BaseActivity.mActivity!!, SharedPreferenceUtil.userId, ""),
                        AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN,
                        productScaleType.pId,
                        productScaleType.id,
                        AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE,
                        "0",
                        BaseActivity.getSecureId(BaseActivity.mActivity!!),
                        "", comment)
            } else {
                modelObj = AddToCartRequestModel(
                        quentity,
                        BaseActivity.getSecureId(BaseActivity.mActivity!!),
                        AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN,
                        productScaleType.pId,
                        productScaleType.id,
                        AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE,
                        "0",
                        BaseActivity.getSecureId(BaseActivity.mActivity!!),
                        "", comment)
            }

            // The request pairs the add_to_cart_v9 action with the model built above.
            val requestObj = AddToCartRequest(AppConstants.add_to_cart_v9, modelObj)
            // The call is queued asynchronously, and the callbacks run later, after this method
            // has already returned.
            ToffahaApplication.restClient!!.getRestServices().addToCart(requestObj, "https://shop.example/admin/rest/server/").enqueue(object : Callback<AddToCartResponse> {
                override fun onResponse(loginCall: Call<AddToCartResponse>, response: Response<AddToCartResponse>) {
                    eventBus.post(AppConstants.HIDE_DIALOG)
                    // A response with no body returns right after the progress dialog is hidden.
                    val mResponse: AddToCartResponse = response.body() ?: return
                    try {
                        // Only a response that passes validation and carries data with success
                        // true refreshes the cart count and shows a snackbar in the app language.
                        // Any exception in this handling is printed and not rethrown.
                        if (BaseActivity.isValidResponse(BaseActivity.mActivity!!, mResponse, true, mOnDialogClickResponse!!)) {
                            val data: AddToCartResponseModel? = mResponse.data
                            if (data != null && data.success) {
                                eventBus.post(AppConstants.CART_COUNT)
                                val responseMessage = "${mResponse.message}"
                                BaseActivity.setSnackBar(if (AppConstants.isEnglishLang()) responseMessage else "${mResponse.messageAr}")
                            }
                        }
                    } catch (xx: java.lang.Exception) {
                        xx.printStackTrace()
                    }

                }

                // A failed call hides the progress dialog and prints the error; the user sees no
                // message.
                override fun onFailure(call: Call<AddToCartResponse>, t: Throwable) {
                    eventBus.post(AppConstants.HIDE_DIALOG)
                    t.printStackTrace()
                }
            })
        }
    }


    /**
     * Looks up every row view once per holder, so binding only changes visibility, text and
     * listeners.
     */
    inner class MyViewHolder(v: View) : RecyclerView.ViewHolder(v) {

        var tvTimer: TextViewPlus? = null
        var linTimer: LinearLayout? = null
        var tvProductUpdatedPrice: TextViewPlus? = null
        var tvCategoryName: TextViewPlus? = null
        var tvCategoryDescription: TextViewPlus? = null
        var tvProductDetails: TextViewPlus? = null
        var tvProductPrice: TextViewPlus? = null
        var linProductDetails: LinearLayout? = null
        var linAddtoCart: LinearLayout? = null
        var linOrigin: LinearLayout? = null
        var linWeight: LinearLayout? = null
        var linShowAll: LinearLayout? = null
        var relItem: RelativeLayout? = null
        var tvOrigin: TextViewPlus? = null
        var customRunnable: CustomRunnable? = null
        var imgCategory: com.android.volley.toolbox.NetworkImageView? = null
        var rvProducts: RecyclerView? = null

        init {
            tvTimer = v.findViewById(R.id.tvTimer)
            linTimer = v.findViewById(R.id.linTimer)
            tvProductUpdatedPrice = v.findViewById(R.id.tvProductUpdatedPrice)
            tvCategoryName = v.findViewById(R.id.tvCategoryName)
            tvCategoryDescription = v.findViewById(R.id.tvCategoryDescription)
            tvProductDetails = v.findViewById(R.id.tvProductDetails)
            tvProductPrice = v.findViewById(R.id.tvProductPrice)
            linProductDetails = v.findViewById(R.id.linProductDetails)
            linAddtoCart = v.findViewById(R.id.linAddtoCart)
            linOrigin = v.findViewById(R.id.linOrigin)
            linWeight = v.findViewById(R.id.linWeight)
            linShowAll = v.findViewById(R.id.linShowAll)
            relItem = v.findViewById(R.id.relItem)
            tvOrigin = v.findViewById(R.id.tvOrigin)
            imgCategory = v.findViewById(R.id.imgCategory)
            rvProducts = v.findViewById(R.id.rvProducts)
            // Each holder gets its own CustomRunnable built on the adapter's shared handler and
            // this row's timer views. The casts throw if either view is missing from
            // item_category.
            customRunnable = CustomRunnable(handler, tvTimer as TextViewPlus, linTimer as LinearLayout, 10000)
        }
    }

    /**
     * Opens the product screen for one category. Single-product categories are ignored because
     * their products are already listed inline.
     */
    inner class CategoryItemClickEventListener(private val mCategoryItem: SubCategory) : View.OnClickListener {
        override fun onClick(v: View) {
            if (mCategoryItem.oneProduct != null && mCategoryItem.oneProduct!!.equals("1", true))
                return

            // Every tap schedules isClicked to become true 3000 ms later, even a tap that is
            // ignored. Taps at 0 s and 1 s open the screen once, and a tap after 3 s opens it
            // again.
            Handler().postDelayed({ isClicked = true }, 3 * 1000.toLong())
            if (isClicked) {
                isClicked = false
                // In offer mode the category's non-null products are copied into the shared list.
                // Otherwise the shared list is emptied, so products from an earlier offer click do
                // not remain.
                if (mIsOffer.equals("1", ignoreCase = false)) {
                    AppConstants.selectedArrayProductList = ArrayList()
                    AppConstants.selectedArrayProductList.addAll(mCategoryItem.productData!!.filterNotNull())
                } else {
                    AppConstants.selectedArrayProductList = ArrayList()
                }


                // The event always sends catName, whatever the app language.
                ToffahaApplication.mInstance!!.setTrackEventView(TrackerName.TrackerEvent.categoryName, mCategoryItem.catName.toString(), "")


                // ProductActivity receives the category id as "id" and the localized name as
                // "title".
                val intent = Intent(mActivity, ProductActivity::class.java)
                intent.putExtra("id", mCategoryItem.catId)
                if (AppConstants.isEnglishLang())
                    intent.putExtra("title", mCategoryItem.catNameEn)
                else
                    intent.putExtra("title", mCategoryItem.catName)

                mActivity.startActivity(intent)
                // The slide direction follows the app language: English slides in from the right,
                // and other languages slide in from the left. The transition is applied to
                // BaseActivity.mActivity, not to mActivity.
                if (AppConstants.isEnglishLang()) {
                    BaseActivity.mActivity!!.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
                } else {
                    BaseActivity.mActivity!!.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
                }
            }
        }
    }

    /**
     * A ListView adapter over plain strings, where each item's id is simply its position.
     */
    private inner class AdapterProductList(private val listProduct: ArrayList<String>) : BaseAdapter() {

        override fun getCount(): Int {
            return listProduct.size
        }

        override fun getItem(position: Int): String {
            return listProduct[position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View? {
            var convertView = convertView
            val holder: ViewHolder
            // A new view is inflated only when none is recycled; its holder is kept in the view's
            // tag so a reused view skips findViewById.
            if (convertView == null) {
                convertView = mActivity.layoutInflater.inflate(R.layout.item_product_detail, null)
                holder = ViewHolder()
                holder.tvTitle = convertView.findViewById<View>(R.id.tvTitle) as TextView
                convertView.tag = holder
            } else {
                holder = convertView.tag as ViewHolder
            }

            if (AppConstants.isEnglishLang()) {
                holder.tvTitle!!.text = listProduct[position]
            } else {
                holder.tvTitle!!.text = listProduct[position]
            }
            totalHeight += holder.tvTitle!!.height
            // The row at intPositionSelectionProduct is colored colorPrimaryDark and every other
            // row gray_new. Both colors are set on each call because views are reused.
            if (intPositionSelectionProduct == position) {
                (holder.tvTitle as TextView).setTextColor(ContextCompat.getColor(mActivity, R.color.colorPrimaryDark))
            } else {
                (holder.tvTitle as TextView).setTextColor(ContextCompat.getColor(mActivity, R.color.gray_new))
            }

            return convertView
        }

        private inner class ViewHolder {
            var tvTitle: TextView? = null
        }
    }
}
