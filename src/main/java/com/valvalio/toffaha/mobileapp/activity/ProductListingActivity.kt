/*
 * Lists the products of one category, fetched from a server, and adds one inflated row per product
 * to rlProductsListLayout, with a timer, image, price, unit, origin and a quantity stepper in each
 * row. A row's add button opens a dialog built from the product's last sale type, and confirming
 * that dialog posts the typed quantity and comment through add2Cart, which finishes the screen on
 * success. All rows and the dialog share productQnt, etProductQtyTEMP, intPositionSelectionProduct
 * and totalHeight, so each new binding overwrites the previous values. The calls run in this
 * order: onCreate sets the layout, then init, then the asynchronous getProducts, whose callback
 * builds the rows; EventBus registration lasts from onStart to onStop.
 */
package com.valvalio.toffaha.mobileapp.activity

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.view.Gravity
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

import com.android.volley.toolbox.NetworkImageView
import com.valvalio.toffaha.mobileapp.BaseActivity
import com.valvalio.toffaha.mobileapp.R
import com.valvalio.toffaha.mobileapp.app.ToffahaApplication
import com.valvalio.toffaha.mobileapp.custom.CustomRunnable
import com.valvalio.toffaha.mobileapp.custom.EditTextPlus
import com.valvalio.toffaha.mobileapp.custom.TextViewPlus
import com.valvalio.toffaha.mobileapp.googleanalytics.TrackerName
import com.valvalio.toffaha.mobileapp.model.addtocart.AddToCartRequest
import com.valvalio.toffaha.mobileapp.model.addtocart.AddToCartRequestModel
import com.valvalio.toffaha.mobileapp.model.addtocart.AddToCartResponse
import com.valvalio.toffaha.mobileapp.model.cart.CartCountRequest
import com.valvalio.toffaha.mobileapp.model.cart.CartCountRequestModel
import com.valvalio.toffaha.mobileapp.model.cart.CartCountResponse
import com.valvalio.toffaha.mobileapp.model.category.ProductCategoryRequest
import com.valvalio.toffaha.mobileapp.model.category.ProductCategoryRequestModel
import com.valvalio.toffaha.mobileapp.model.product.ProductDataItem
import com.valvalio.toffaha.mobileapp.model.product.ProductResponse
import com.valvalio.toffaha.mobileapp.model.product.ProductSaleTypeItem
import com.valvalio.toffaha.mobileapp.util.AppConstants
import com.valvalio.toffaha.mobileapp.util.SharedPreferenceUtil
import com.valvalio.toffaha.mobileapp.util.Utility

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Every screen action here runs on the main thread: lifecycle methods, click listeners and the
 * Retrofit callbacks, which Retrofit on Android delivers on the main thread.
 */
class ProductListingActivity : BaseActivity() {
    /**
     * A running sum that AdapterProductList.getView adds each title's height to and that is handed
     * to Utility.setListViewHeightBasedOnChildren; nothing in this class resets it after it starts
     * at 0.
     */
    internal var totalHeight: Int = 0
    /**
     * The index of the chosen entry in lvProductList. It is one value for the whole screen rather
     * than one per row, and the adapter colours the entry at this index differently from the rest.
     */
    internal var intPositionSelectionProduct: Int = 0
    /**
     * Holds the quantity field bound most recently: each row's field in turn as the rows are
     * built, and the dialog's field once addToCartDialog runs.
     */
    internal var etProductQtyTEMP: EditText? = null
    /**
     * A single counter shared by every row and by the dialog. It is reset to 1 each time a row is
     * bound or the dialog opens. The plus and minus handlers re-read their own field before
     * changing it, so clicks on one row are not affected by another row's count. For example, if
     * row A shows 3 and you press plus on row B, which shows 1, the handler parses 1 and writes 2.
     */
    internal var productQnt: Int = 0
    /**
     * The add-to-cart dialog. While it is non-null and showing, addToCartDialog returns without
     * building another one. Confirming sets it to null; cancelling leaves the dismissed instance
     * in place.
     */
    var mDialog: Dialog? = null

    /**
     * setContentView must run before any findViewById. getProducts runs last, so that the title
     * and listeners are set before the asynchronous response arrives.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_productslist)
        init()
        // The cart layout is hidden, but the listener below is still attached; a view with GONE
        // visibility receives no clicks while it stays hidden.
        findViewById<RelativeLayout>(R.id.rlCartLayout_ActionBarLayout).visibility = View.GONE
        findViewById<ImageView>(R.id.ivCart_ActionBarLayout).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.rlCartLayout_ActionBarLayout).setOnClickListener {
            // The stored cart count defaults to "0", so with no stored value the click does
            // nothing. A stored value that is not a number makes parseInt throw
            // NumberFormatException.
            if (Integer.parseInt(SharedPreferenceUtil.getPreference(mActivity!!, SharedPreferenceUtil.cart_count, "0")) > 0) {
                val messageRead = Intent(mActivity!!, ShoppingBagActivity::class.java)
                startActivity(messageRead)
                // Called only after the bag screen is started, and only when the count is above
                // zero.
                BaseActivity.setActivityCalled()
            }
        }
        getProducts()
    }

    private fun init() {
        // Reports this screen to the analytics tracker each time the activity is created.
        ToffahaApplication.mInstance!!.setTrackScreenView(this, TrackerName.TrackerScreenView.productActivity)

        findViewById<TextViewPlus>(R.id.tvScreenTitle).text = intent.getStringExtra("title")
        // The keyboard is hidden before the activity finishes through setActivityFinished.
        findViewById<ImageView>(R.id.imgClose).setOnClickListener {
            hideKeyBoard()
            setActivityFinished()
        }
    }

    /**
     * Does nothing when no network is available; no message is shown in that case. Otherwise it
     * shows the shared progress dialog, builds the request with the language code, the category id
     * from the intent and the default sort, and enqueues it. Both callbacks dismiss the progress
     * dialog first.
     */
    fun getProducts() {
        if (BaseActivity.isNetworkAvailable()) {
            BaseActivity.showDialog()
            val lang: String
            // Sends "en" when the English flag is set; any other state sends "ar".
            if (AppConstants.isEnglishLang) {
                lang = "en"
            } else {
                lang = "ar"
            }
            val productCategoryRequestModel = ProductCategoryRequestModel(
                    AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN,
                    AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE,
                    getSecureId(mActivity!!),
                    intent.getStringExtra("id")!!,
                    AppConstants.SORTING_DEFAULT, lang)


            var mProductListRequest = ProductCategoryRequest(AppConstants.get_products_v4, productCategoryRequestModel)
            // Handler() binds to the looper of the calling thread, which is the main thread here.
            // Every row timer built in this response shares this one handler.
            val h = Handler()
            ToffahaApplication.restClient!!.getRestServices().getProducts(mProductListRequest, "https://shop-api.example/admin/rest/server/").enqueue(object : Callback<ProductResponse> {
                override fun onResponse(call: Call<ProductResponse>, response: Response<ProductResponse>) {
                    BaseActivity.dismissDialog()
                    // Retrofit returns a null body for an unsuccessful HTTP status or an empty
                    // reply; the callback then returns quietly, after the progress dialog is
                    // already gone.
                    val dataResponse = response.body() ?: return
                    // This try covers only the building of the rows. An exception stops the loop,
                    // rows added before it stay on screen, and the error is only printed.
                    try {
                        if (BaseActivity.isValidResponse(mActivity!!, dataResponse, true)) {
                            val productList = dataResponse.data
                            // A null or empty list leaves the container and any earlier rows
                            // exactly as they were.
                            if (productList != null && productList.size > 0) {
                                // The container is cleared before the rows are rebuilt, so a
                                // second successful response replaces the rows rather than adding
                                // copies.
                                findViewById<LinearLayout>(R.id.rlProductsListLayout).removeAllViews()
                                findViewById<LinearLayout>(R.id.rlProductsListLayout).visibility = View.VISIBLE
                                var mImageLoader = ToffahaApplication.mImageLoader
                                var i = 0
                                for (p in productList) {
                                    val product = p.product
                                    val mLayoutInflater = layoutInflater
                                    // Inflating with a null parent drops the layout_ attributes of
                                    // the item's root view, so the row takes its layout params
                                    // from addView.
                                    val mView = mLayoutInflater.inflate(R.layout.item_product_new, null)

                                    // Row ids count up from 0 in list order: the first product
                                    // gets 0, the second gets 1, and so on.
                                    mView.id = i++

                                    val ivProductImage_ProductDetailsViewPagerAdapter = mView.findViewById(R.id.ivProductImage_ProductDetailsViewPagerAdapter) as NetworkImageView
                                    val tvProductName_ProductDetailsViewPagerAdapter = mView.findViewById(R.id.tvProductName_ProductDetailsViewPagerAdapter) as TextView
                                    val tvProductUnit_ProductDetailsViewPagerAdapter = mView.findViewById(R.id.tvProductUnit_ProductDetailsViewPagerAdapter) as TextView
                                    val tvProductPrice_ProductDetailsViewPagerAdapter = mView.findViewById(R.id.tvProductPrice_ProductDetailsViewPagerAdapter) as TextView
                                    val txtAddToCart = mView.findViewById(R.id.txtAddToCart) as TextView
                                    val tvTimer = mView.findViewById(R.id.tvTimer) as TextView
                                    val llAddToCart_ProductSaleTypeDetailsLayout = mView.findViewById(R.id.llAddToCart_ProductSaleTypeDetailsLayout) as LinearLayout
                                    val llQnt_ProductSaleTypeDetailsLayout = mView.findViewById(R.id.llQnt_ProductSaleTypeDetailsLayout) as LinearLayout
                                    val etProductQty_ProductSaleTypeDetailsLayout = mView.findViewById(R.id.etProductQty_ProductSaleTypeDetailsLayout) as EditText
                                    val ivAddQnt_ProductSaleTypeDetailsLayout = mView.findViewById(R.id.ivAddQnt_ProductSaleTypeDetailsLayout) as ImageView
                                    val ivRemoveQnt_ProductSaleTypeDetailsLayout = mView.findViewById(R.id.ivRemoveQnt_ProductSaleTypeDetailsLayout) as ImageView
                                    val ivDownArrow_ProductDetails = mView.findViewById(R.id.ivDownArrow_ProductDetails) as ImageView
                                    val lvProductList = mView.findViewById(R.id.lvProductList) as ListView
                                    val llProductDetailList = mView.findViewById(R.id.llProductDetailList) as LinearLayout


                                    val llOutOfStock = mView.findViewById(R.id.llOutOfStock) as LinearLayout
                                    val tvItemsRemaining = mView.findViewById(R.id.tvItemsRemaining) as TextView

                                    // The timer appears only when isTimerShow is "1" and
                                    // discountExpiry is non-null. A value of "0" hides it, and any
                                    // other value leaves the layout's default visibility.
                                    if (product!!.isTimerShow == "0") {
                                        tvTimer.visibility = View.GONE
                                    } else if (product.isTimerShow == "1") {
                                        if (product.discountExpiry != null) {
                                            // Each timed row gets its own CustomRunnable, built
                                            // with the shared handler, the row's timer view, its
                                            // out-of-stock layout and 10000L.
                                            var mRunnable = CustomRunnable(h, tvTimer, llOutOfStock, 10000L)

                                            tvTimer.visibility = View.VISIBLE
                                            h.removeCallbacks(mRunnable)
                                            mRunnable.setTimerTextView(tvTimer)
                                            mRunnable.setMillisUntilFinished(getDifferenceInTimeMillsWithKuwaitTimeZone(product.discountExpiry))
                                            // The first run of the runnable is posted 100 ms after
                                            // binding; the time left comes from discountExpiry
                                            // through the inherited
                                            // getDifferenceInTimeMillsWithKuwaitTimeZone.
                                            h.postDelayed(mRunnable, 100)
                                        }
                                    }


                                    // The placeholder serves as both the loading image and the
                                    // error image. NetworkImageView shows the default image when
                                    // the URL is null or empty.
                                    ivProductImage_ProductDetailsViewPagerAdapter.setDefaultImageResId(R.mipmap.ic_placeholder)
                                    ivProductImage_ProductDetailsViewPagerAdapter.setErrorImageResId(R.mipmap.ic_placeholder)
                                    ivProductImage_ProductDetailsViewPagerAdapter.setImageUrl(product.pImage, mImageLoader)
                                    txtAddToCart.setText(R.string.addToCart)
                                    mView.setOnClickListener {
                                    }

                                    // A null sale-type list throws here, and the try above catches
                                    // it, ending the loop. An empty list skips the loop body, so
                                    // the row is still added at 284 but without name, unit, price
                                    // or listeners.
                                    val productSaleTypeList = p.productSaleType!!
                                    for (productScaleType in productSaleTypeList) {

                                        if (productSaleTypeList.size > 0) {
                                            tvProductName_ProductDetailsViewPagerAdapter.setText(if (AppConstants.isEnglishLang) product.pNameEn else product.pName)
                                            tvProductUnit_ProductDetailsViewPagerAdapter.setText(if (AppConstants.isEnglishLang) productScaleType.unitType + " / " + productScaleType.description else productScaleType.unitTypeAr + " / " + productScaleType.description)
                                            llProductDetailList.setOnClickListener {
                                                val pList = ArrayList<String>()

                                                val adapterProductList = AdapterProductList(pList)
                                                lvProductList.setAdapter(adapterProductList)
                                                Utility.setListViewHeightBasedOnChildren(lvProductList, totalHeight)
                                                lvProductList.setSelection(intPositionSelectionProduct)
                                                lvProductList.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
                                                    intPositionSelectionProduct = position
                                                    tvProductName_ProductDetailsViewPagerAdapter.setVisibility(View.VISIBLE)
                                                    tvProductName_ProductDetailsViewPagerAdapter.setText(adapterProductList.getItem(intPositionSelectionProduct))

                                                    val strProductPrice = productScaleType.price!!
                                                    tvProductPrice_ProductDetailsViewPagerAdapter.setText("KD " + strProductPrice)

                                                    lvProductList.setVisibility(View.GONE)
                                                }
                                            }
                                        } else {
                                            tvProductName_ProductDetailsViewPagerAdapter.setText(if (AppConstants.isEnglishLang) product.pNameEn else product.pName)
                                        }

                                        // Every pass of this loop writes to the same row views and
                                        // replaces the same listeners, so only the last sale type
                                        // remains. For example, with sale types [kg at 1.5, box at
                                        // 4], the row ends up showing box and 4.
                                        val strProductPrice = productScaleType.price!!

                                        val strProductUnit: String?
                                        val strOrigin: String?

                                        if (AppConstants.isEnglishLang) {
                                            // The unit text is unitType, " / ", then description;
                                            // "kg" and "500g" give "kg / 500g". Kotlin string
                                            // concatenation turns a null part into the text
                                            // "null".
                                            strProductUnit = productScaleType.unitType + " / " + productScaleType.description
                                            strOrigin = product.originEn
                                        } else {
                                            strProductUnit = productScaleType.unitTypeAr + " / " + productScaleType.description
                                            strOrigin = product.originAr
                                        }

                                        productScaleType.description?.length

                                        tvProductUnit_ProductDetailsViewPagerAdapter.setText(strProductUnit)
                                        // The out-of-stock layout is hidden first and shown again
                                        // only when the origin text is non-empty. Here it carries
                                        // the origin in tvItemsRemaining.
                                        llOutOfStock.visibility = View.GONE
                                        // The price text is the raw price string, a space, and
                                        // R.string.kd. The price !! above throws on null, which
                                        // the binding try catches.
                                        tvProductPrice_ProductDetailsViewPagerAdapter.setText(strProductPrice + " " + tvProductUnit_ProductDetailsViewPagerAdapter.getContext().getResources().getString(R.string.kd))

                                        if (strOrigin != null && strOrigin.length > 0) {
                                            tvItemsRemaining.setText(strOrigin)
                                            llOutOfStock.visibility = View.VISIBLE
                                        }

                                        // An inputType of 0 is TYPE_NULL, so the soft keyboard
                                        // does not type into this field; the plus and minus
                                        // buttons change the number.
                                        etProductQty_ProductSaleTypeDetailsLayout.inputType = 0

                                        etProductQtyTEMP = etProductQty_ProductSaleTypeDetailsLayout
                                        // Each row starts at 1, and the row bound last leaves the
                                        // shared counter at 1.
                                        productQnt = 1
                                        etProductQty_ProductSaleTypeDetailsLayout.setText(productQnt.toString())
                                        // The Done action clears focus, which also fires the focus
                                        // listener below, then hides the keyboard. It returns true
                                        // so the action counts as consumed.
                                        etProductQty_ProductSaleTypeDetailsLayout.setOnEditorActionListener { v, actionId, event ->
                                            var handled = false
                                            if (actionId == EditorInfo.IME_ACTION_DONE) {

                                                etProductQty_ProductSaleTypeDetailsLayout.clearFocus()
                                                BaseActivity.hideKeyBoard()
                                                handled = true
                                            }
                                            handled
                                        }
                                        // An empty field is first refilled from the shared counter
                                        // so that it can be parsed. The exception-catching block
                                        // around the binding does not cover this handler, because
                                        // it runs later on a click; non-numeric field text or a
                                        // non-numeric quantity throws from the click itself.
                                        ivAddQnt_ProductSaleTypeDetailsLayout.setOnClickListener { v ->

                                            if (etProductQty_ProductSaleTypeDetailsLayout.getText().toString().equals("")) {

                                                etProductQty_ProductSaleTypeDetailsLayout.setText(productQnt.toString())

                                            }
                                            productQnt = Integer.parseInt(etProductQty_ProductSaleTypeDetailsLayout.getText().toString())
                                            // The upper bound is this sale type's quantity. A
                                            // quantity of "5" stops the count at 5.
                                            if (productQnt < Integer.parseInt(productScaleType.quantity!!)) {
                                                productQnt++
                                            }
                                            etProductQty_ProductSaleTypeDetailsLayout.setText(productQnt.toString())

                                        }
                                        // The minus button's floor is 1: a field showing 2 becomes
                                        // 1, and a field showing 1 stays at 1. An empty field is
                                        // refilled from the shared counter before parsing, as with
                                        // plus.
                                        ivRemoveQnt_ProductSaleTypeDetailsLayout.setOnClickListener { v ->
                                            if (etProductQty_ProductSaleTypeDetailsLayout.getText().toString().equals("")) {
                                                etProductQty_ProductSaleTypeDetailsLayout.setText(productQnt.toString())
                                            }
                                            productQnt = Integer.parseInt(etProductQty_ProductSaleTypeDetailsLayout.getText().toString())
                                            if (productQnt > 1) {
                                                productQnt--
                                            }
                                            etProductQty_ProductSaleTypeDetailsLayout.setText(productQnt.toString())
                                        }
                                        // Leaving the field keeps its text as the current
                                        // quantity; the sale type's quantity stays the ceiling
                                        // for the plus button.
                                        etProductQty_ProductSaleTypeDetailsLayout.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
                                            if (!hasFocus) {
                                                val strProductQty = (v as EditText).text.toString()
                                                // Text that is blank after trimming leaves the
                                                // counter unchanged. Any other non-numeric text
                                                // makes toInt throw NumberFormatException.
                                                if (strProductQty.trim { it <= ' ' }.length > 0) {
                                                    productQnt = strProductQty.trim { it <= ' ' }.toInt()
                                                }
                                            }
                                        }
                                        // The row's current quantity is not passed along:
                                        // addToCartDialog resets the shared counter and its own
                                        // field to 1. Nothing opens when
                                        // isPickUpOrDeliveryAvailable returns false.
                                        llAddToCart_ProductSaleTypeDetailsLayout.setOnClickListener(View.OnClickListener {

                                            if (isPickUpOrDeliveryAvailable())
                                                // The dialog uses the last sale type of p, the one
                                                // this row displays.
                                                addToCartDialog(p)

                                        })
                                    }
                                    // Each row is added only after all of its bindings are done,
                                    // including rows whose sale-type list was empty.
                                    findViewById<LinearLayout>(R.id.rlProductsListLayout).addView(mView)
                                }


                            }
                        }
                    } catch (e: Exception) {
                        // Failures are only printed; the user sees no message, and the progress
                        // dialog was already dismissed at the start of onResponse.
                        e.printStackTrace()
                    }
                }

                override fun onFailure(call: Call<ProductResponse>, t: Throwable) {
                    // A transport failure only removes the progress dialog; there is no retry and
                    // no message.
                    BaseActivity.dismissDialog()
                }
            })
        }
    }

    private fun showLoginDialog(mActivity: Activity) {
        val mDialog = Dialog(mActivity)
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        mDialog.setContentView(R.layout.layout_dialog_alert)
        mDialog.setCancelable(true)
        mDialog.setCanceledOnTouchOutside(true)
        val window = mDialog.window!!
        window.attributes.windowAnimations = R.style.AnimationOutIn
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val layoutParams = WindowManager.LayoutParams()
        layoutParams.copyFrom(mDialog.window!!.attributes)
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        window.setGravity(Gravity.CENTER)
        window.attributes = layoutParams

        val message_ProgressDialog = mDialog.findViewById<TextView>(R.id.tvAlertMessage_AlertDialog)
        val tvAction1_AlertDialog = mDialog.findViewById<TextView>(R.id.tvAction1_AlertDialog)
        val tvAction2_AlertDialog = mDialog.findViewById<TextView>(R.id.tvAction2_AlertDialog)
        message_ProgressDialog.text = mActivity.resources.getString(R.string.loginalert)
        if (AppConstants.isEnglishLang) {
            tvAction2_AlertDialog.text = mActivity.resources.getString(R.string.yes)
        } else {
            tvAction2_AlertDialog.text = mActivity.resources.getString(R.string.yes)
        }
        if (AppConstants.isEnglishLang) {
            tvAction1_AlertDialog.text = mActivity.resources.getString(R.string.no)
        } else {
            tvAction1_AlertDialog.text = mActivity.resources.getString(R.string.no)
        }
        tvAction1_AlertDialog.visibility = View.VISIBLE
        tvAction2_AlertDialog.visibility = View.VISIBLE
        tvAction2_AlertDialog.setOnClickListener {
            mDialog.cancel()

            var bundle = Bundle()
            callActivity(LoginActivity::class.java, bundle)
        }
        tvAction1_AlertDialog.setOnClickListener { mDialog.cancel() }
        mDialog.show()
    }

    /**
     * A plain BaseAdapter over a list of strings; item ids are simply the positions.
     */
    internal inner class AdapterProductList(private val listProduct: ArrayList<String>) : BaseAdapter() {

        override fun getItem(position: Int): String {
            // A position outside the list throws IndexOutOfBoundsException, as ArrayList.get does.
            return listProduct.get(position)
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getCount(): Int {
            return listProduct.size
        }

        /**
         * Reuses a recycled row when one is offered and reads its cached holder from the tag;
         * otherwise it inflates a new row and stores a new holder in the tag.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var convertView = convertView
            val holder: ViewHolder
            if (convertView == null) {
                holder = ViewHolder()
                convertView = layoutInflater.inflate(R.layout.item_product_detail, null)
                holder.tvTitle = convertView!!.findViewById<TextView>(R.id.tvTitle_ProductDetailTypeItem)
                convertView.tag = holder
            } else {
                holder = convertView.tag as ViewHolder
            }
            if (AppConstants.isEnglishLang) {
                holder.tvTitle!!.setText(listProduct.get(position))
            } else {
                holder.tvTitle!!.setText(listProduct.get(position))
            }

            // Adds to the shared total on every call, including rebinds of recycled rows. A
            // freshly inflated view has not been laid out, so its height reads 0 at this point.
            totalHeight += holder.tvTitle!!.height
            // Only the entry at intPositionSelectionProduct gets colorPrimaryDark; every other
            // entry gets gray_new. Rows are recycled, so both branches must set a colour.
            if (intPositionSelectionProduct == position) {
                holder.tvTitle!!.setTextColor(ContextCompat.getColor(this@ProductListingActivity, R.color.colorPrimaryDark))
            } else {
                holder.tvTitle!!.setTextColor(ContextCompat.getColor(this@ProductListingActivity, R.color.gray_new))
            }
            return convertView
        }

        /**
         * Caches the title view in the row's tag, so recycled rows skip a second lookup.
         */
        private inner class ViewHolder {
            internal var tvTitle: TextView? = null
        }
    }

    /**
     * Does nothing without a network. Otherwise it shows the progress dialog and posts one
     * add-to-cart request for the given sale type, with the quantity and comment passed as
     * strings. Only a valid response whose data reports success finishes the activity; every other
     * outcome leaves the screen open.
     */
    fun add2Cart(productScaleType: ProductSaleTypeItem, quentity: String, comment: String) {
        if (isNetworkAvailable()) {
            showDialog()
            var addToCartRequestModel: AddToCartRequestModel
            // The two branches differ only in the second argument: the stored userId when logged
            // in, or the device's secure id for a guest. That argument falls back to "" if no
            // userId is stored.
            if (isLogined()) {
                addToCartRequestModel = AddToCartRequestModel(quentity, SharedPreferenceUtil.getPreference(mActivity!!, SharedPreferenceUtil.userId, ""), AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN,
                        productScaleType.pId, productScaleType.id, AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE, "0", BaseActivity.getSecureId(mActivity!!), "", comment)

            } else {
                addToCartRequestModel = AddToCartRequestModel(quentity, BaseActivity.getSecureId(mActivity!!), AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN,
                        productScaleType.pId, productScaleType.id, AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE, "0", BaseActivity.getSecureId(mActivity!!), "", comment)
            }
            // The request pairs the model with the add_to_cart_v9 action constant, in the same
            // wrapper shape used by getProducts.
            var mAddToCartRequest = AddToCartRequest(AppConstants.add_to_cart_v9, addToCartRequestModel)

            ToffahaApplication.restClient!!.getRestServices().addToCart(mAddToCartRequest, "https://shop-api.example/admin/rest/server/").enqueue(object : Callback<AddToCartResponse> {
                override fun onResponse(call: Call<AddToCartResponse>, response: Response<AddToCartResponse>) {
                    BaseActivity.dismissDialog()
                    val dataResponse = response.body()
                    // A null body, from a failed status or an empty reply, is ignored after the
                    // progress dialog is dismissed.
                    if (dataResponse != null) {
                        try {
                            if (BaseActivity.isValidResponse(mActivity!!, dataResponse, true)) {
                                val addToCartResponseModel = dataResponse.data
                                if (addToCartResponseModel != null && addToCartResponseModel.success) {

                                    // Success closes this listing through setActivityFinished.
                                    BaseActivity.setActivityFinished()
                                }
                            }
                        } catch (ex: Exception) {
                            ex.printStackTrace()
                        }

                    }
                }

                override fun onFailure(call: Call<AddToCartResponse>, t: Throwable) {
                    // A transport failure removes the progress dialog and prints the throwable; no
                    // message is shown.
                    BaseActivity.dismissDialog()
                    t.printStackTrace()
                }
            })
        }
    }

    override fun onResume() {
        super.onResume()
        // The flag is global and is cleared before finish, so only the first listing that resumes
        // while it is set closes itself.
        if (AppConstants.needToUpdate) {
            AppConstants.needToUpdate = false
            finish()
        }
    }

    override fun onStart() {
        super.onStart()
        // Registration here is paired with unregister in onStop; EventBus throws if the same
        // subscriber is registered twice.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Refreshes the cart badge silently, with no progress dialog. Guests are identified by the
     * secure id in place of a userId, just as in add2Cart.
     */
    fun getCartCount() {
        if (BaseActivity.isNetworkAvailable()) {

            var getCartCountCartDataModel: CartCountRequestModel
            if (BaseActivity.isLogined()) {
                getCartCountCartDataModel = CartCountRequestModel(SharedPreferenceUtil.getPreference(mActivity!!, SharedPreferenceUtil.userId, ""), AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN, AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE, getSecureId(mActivity!!))
            } else {
                getCartCountCartDataModel = CartCountRequestModel(getSecureId(mActivity!!), AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN, AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE, getSecureId(mActivity!!))
            }
            var mGetCartCountRequest = CartCountRequest(AppConstants.get_cart_count, getCartCountCartDataModel)
            ToffahaApplication.restClient!!.getRestServices().getCartCount(mGetCartCountRequest, "https://shop-api.example/admin/rest/server/").enqueue(object : Callback<CartCountResponse> {
                override fun onResponse(call: Call<CartCountResponse>, response: Response<CartCountResponse>) {
                    val dataResponse = response.body()
                    if (dataResponse != null) {
                        try {
                            // Unlike the other two responses, this one is checked with false as
                            // the last argument of isValidResponse.
                            if (BaseActivity.isValidResponse(mActivity!!, dataResponse, false)) {
                                val messagesResponseModel = dataResponse.data
                                // A non-empty count other than "0" is stored and shown; for
                                // example, "3" saves "3" and shows 3 on the badge. A null, empty
                                // or "0" count hides the badge but does not overwrite the stored
                                // count, which onCreate's cart click reads.
                                if (messagesResponseModel != null && messagesResponseModel.cartCount != null && messagesResponseModel.cartCount!!.length > 0 && !messagesResponseModel.cartCount!!.equals("0", false)) {
                                    SharedPreferenceUtil.setPreference(mActivity!!, SharedPreferenceUtil.cart_count, messagesResponseModel.cartCount!!)
                                    findViewById<TextViewPlus>(R.id.tvCartQnt_ActionBarLayout).setText(messagesResponseModel.cartCount)
                                    findViewById<TextViewPlus>(R.id.tvCartQnt_ActionBarLayout).visibility = View.VISIBLE
                                } else {
                                    findViewById<TextViewPlus>(R.id.tvCartQnt_ActionBarLayout).visibility = View.INVISIBLE
                                }
                            }
                        } catch (ex: Exception) {
                            ex.printStackTrace()
                        }

                    }
                }

                // Failures are ignored: the badge and the stored count stay as they were.
                override fun onFailure(call: Call<CartCountResponse>, t: Throwable) {
                }
            })
        }
    }

    /**
     * Add-to-cart confirmation for the last sale type of the product. It returns at once if a
     * dialog is already showing.
     */
    internal fun addToCartDialog(productDataItem: ProductDataItem) {

        // A dialog that was cancelled, by tvOk or a touch outside, is no longer showing, so the
        // next call builds a new one even though mDialog is still set.
        if (mDialog != null && mDialog!!.isShowing) {
            return
        }
        mDialog = Dialog(mActivity!!)
        mDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        mDialog!!.setContentView(R.layout.layout_add_product_alert)
        mDialog!!.setCancelable(true)
        mDialog!!.setCanceledOnTouchOutside(true)
        val window = mDialog!!.window!!
        window.attributes.windowAnimations = R.style.AnimationOutIn
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // The window's current attributes are copied, then widened to full width with wrapped
        // height, centred, and assigned back, which applies them.
        val layoutParams = WindowManager.LayoutParams()
        layoutParams.copyFrom(mDialog!!.window!!.attributes)
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        window.setGravity(Gravity.CENTER)
        window.attributes = layoutParams
        val ivProductImage_AddProductAlert = mDialog!!.findViewById<NetworkImageView>(R.id.ivProductImage_ProductDetailsViewPagerAdapter)
        val tvProductName_ProductDetailsViewPagerAdapter: TextView = mDialog!!.findViewById(R.id.tvProductName_ProductDetailsViewPagerAdapter)
        val tvProductUnit_ProductDetailsViewPagerAdapter: TextView = mDialog!!.findViewById(R.id.tvProductUnit_ProductDetailsViewPagerAdapter)
        val tvProductPrice_ProductDetailsViewPagerAdapter: TextView = mDialog!!.findViewById(R.id.tvProductPrice_ProductDetailsViewPagerAdapter)
        val txtAddToCart: TextView = mDialog!!.findViewById(R.id.txtAddToCart)
        val etComment: EditTextPlus = mDialog!!.findViewById(R.id.etProductComment_ProductSaleTypeDetailsLayout)
        // This view is looked up by its R.id constant.
        val llAddToCart_ProductSaleTypeDetailsLayout: RelativeLayout = mDialog!!.findViewById(R.id.rlAddToCart_ProductSaleTypeDetailsLayout)
        val llQnt_ProductSaleTypeDetailsLayout: LinearLayout = mDialog!!.findViewById(R.id.llQnt_ProductSaleTypeDetailsLayout)
        val etProductQty_ProductSaleTypeDetailsLayout: EditText = mDialog!!.findViewById(R.id.etProductQty_ProductSaleTypeDetailsLayout)
        val ivAddQnt_ProductSaleTypeDetailsLayout: ImageView = mDialog!!.findViewById(R.id.ivAddQnt_ProductSaleTypeDetailsLayout)
        val ivRemoveQnt_ProductSaleTypeDetailsLayout: ImageView = mDialog!!.findViewById(R.id.ivRemoveQnt_ProductSaleTypeDetailsLayout)
        val ivDownArrow_ProductDetails: ImageView = mDialog!!.findViewById(R.id.ivDownArrow_ProductDetails)
        val lvProductList: ListView = mDialog!!.findViewById(R.id.lvProductList)
        val llProductDetailList: LinearLayout = mDialog!!.findViewById(R.id.llProductDetailList)
        val llOutOfStock: LinearLayout = mDialog!!.findViewById(R.id.llOutOfStock)
        val tvItemsRemaining: TextView = mDialog!!.findViewById(R.id.tvItemsRemaining)

        var mImageLoader = ToffahaApplication.mImageLoader
        val product = productDataItem.product

        ivProductImage_AddProductAlert.setDefaultImageResId(R.mipmap.ic_placeholder)
        ivProductImage_AddProductAlert.setErrorImageResId(R.mipmap.ic_placeholder)
        ivProductImage_AddProductAlert.setImageUrl(product!!.pImage, mImageLoader)
        val productSaleTypeList = productDataItem.productSaleType
        // Always uses the last sale type: [a, b, c] gives c. A null list fails on !!, and an empty
        // list makes last() throw NoSuchElementException; neither case is caught, because this
        // runs from a click.
        val productScaleType: ProductSaleTypeItem = productSaleTypeList!!.last()
        val strProductPrice = productScaleType.price!!

        val strProductUnit: String?
        val strOrigin: String?

        if (AppConstants.isEnglishLang) {
            // The dialog joins unit and description with two spaces, not " / " as the rows do;
            // "kg" and "500g" give "kg  500g".
            strProductUnit = productScaleType.unitType + "  " + productScaleType.description
            strOrigin = product.originEn
            tvProductName_ProductDetailsViewPagerAdapter.setText(product.pNameEn)

        } else {
            strProductUnit = productScaleType.unitTypeAr + "  " + productScaleType.description
            strOrigin = product.originAr
            tvProductName_ProductDetailsViewPagerAdapter.setText(product.pName)
        }

        productScaleType.description?.length

        tvProductPrice_ProductDetailsViewPagerAdapter.setText(strProductPrice + " " + tvProductPrice_ProductDetailsViewPagerAdapter.getContext().getResources().getString(R.string.kd))
        tvProductUnit_ProductDetailsViewPagerAdapter.setText(strProductUnit)
        llOutOfStock.visibility = View.GONE
        // The name is limited to 2 lines only when there is no origin text to show.
        if (strOrigin != null && strOrigin.length > 0) {
            tvItemsRemaining.setText(strOrigin)
            llOutOfStock.visibility = View.VISIBLE

        } else {
            tvProductName_ProductDetailsViewPagerAdapter.setMaxLines(2)
        }

        // As in the rows, TYPE_NULL keeps the soft keyboard from typing, and the buttons change
        // the number.
        etProductQty_ProductSaleTypeDetailsLayout.inputType = 0

        etProductQtyTEMP = etProductQty_ProductSaleTypeDetailsLayout
        // The dialog always opens at 1, whatever quantity the row showed.
        productQnt = 1
        etProductQty_ProductSaleTypeDetailsLayout.setText(productQnt.toString())
        etProductQty_ProductSaleTypeDetailsLayout.setOnEditorActionListener { v, actionId, event ->
            var handled = false
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                etProductQty_ProductSaleTypeDetailsLayout.clearFocus()
                BaseActivity.hideKeyBoard()
                handled = true
            }
            handled
        }
        ivAddQnt_ProductSaleTypeDetailsLayout.setOnClickListener { v ->
            if (etProductQty_ProductSaleTypeDetailsLayout.getText().toString().equals("")) {
                etProductQty_ProductSaleTypeDetailsLayout.setText(productQnt.toString())
            }
            productQnt = Integer.parseInt(etProductQty_ProductSaleTypeDetailsLayout.getText().toString())
            // The same ceiling as in the rows applies: the count stops at this sale type's
            // quantity, and non-numeric text throws from the click.
            if (productQnt < Integer.parseInt(productScaleType.quantity!!)) {
                productQnt++
            }
            etProductQty_ProductSaleTypeDetailsLayout.setText(productQnt.toString())
        }
        ivRemoveQnt_ProductSaleTypeDetailsLayout.setOnClickListener { v ->
            if (etProductQty_ProductSaleTypeDetailsLayout.getText().toString().equals("")) {
                etProductQty_ProductSaleTypeDetailsLayout.setText(productQnt.toString())
            }
            productQnt = Integer.parseInt(etProductQty_ProductSaleTypeDetailsLayout.getText().toString())
            // The floor is 1, as in the rows.
            if (productQnt > 1) {
                productQnt--
            }
            etProductQty_ProductSaleTypeDetailsLayout.setText(productQnt.toString())
        }
        etProductQty_ProductSaleTypeDetailsLayout.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            if (!hasFocus) {
                val strProductQty = (v as EditText).text.toString()
                if (strProductQty.trim { it <= ' ' }.length > 0) {
                    // Non-numeric text throws from toInt; blank text keeps the earlier count.
                    productQnt = strProductQty.trim { it <= ' ' }.toInt()
                }
            }
        }
        // The field text is sent, not productQnt. Trimmed text of exactly "0" is reset to 1 with
        // the cursor at the end and nothing is added. Any other non-empty text, such as " 3 " sent
        // as "3", closes the dialog and calls add2Cart; blank text does nothing. Text such as "00"
        // is not caught by the "0" check and is sent as it is.
        llAddToCart_ProductSaleTypeDetailsLayout.setOnClickListener { v ->
            if (etProductQty_ProductSaleTypeDetailsLayout.getText().toString().trim { it <= ' ' }.equals("0", ignoreCase = true)) {
                productQnt = 1
                etProductQty_ProductSaleTypeDetailsLayout.setText(productQnt.toString())
                etProductQty_ProductSaleTypeDetailsLayout.setSelection(etProductQty_ProductSaleTypeDetailsLayout.getText().toString().trim { it <= ' ' }.length)
            } else if (etProductQty_ProductSaleTypeDetailsLayout.getText().toString().trim { it <= ' ' }.length > 0) {
                hideKeyBoard()
                // mDialog is cleared before add2Cart runs, so the guard at the top allows a new
                // dialog afterwards.
                mDialog!!.dismiss()
                mDialog = null

                // The comment comes from BaseActivity.getEditTextValue applied to the comment
                // field.
                add2Cart(productScaleType, etProductQty_ProductSaleTypeDetailsLayout.getText().toString().trim { it <= ' ' }, BaseActivity.getEditTextValue(etComment))


            }
        }
        // tvOk cancels without adding anything, and mDialog keeps the dismissed instance.
        mDialog!!.findViewById<TextView>(R.id.tvOk)!!.setOnClickListener { mDialog!!.cancel() }
        mDialog!!.show()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(liveFeed: String) {
    }
}
