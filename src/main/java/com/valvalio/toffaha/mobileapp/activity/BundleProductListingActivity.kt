/*
 * Shows the contents of the bundle held in AppConstants.bundleObj as a column of display-only
 * product rows with the bundle price, and lets the user post the whole bundle to the cart through
 * a quantity-and-comment dialog. onCreate calls init, takes the first ProductDataItem of every
 * bundle product and hands them to setListing, which inflates one row per item. The bottom
 * add-to-cart button or a matching EventBus string opens addToCartDialog, whose confirm action
 * calls add2Cart, a Retrofit call that reports success in a snackbar. The rows, the dialog and the
 * inner adapter share the activity fields productQnt, intPositionSelectionProduct and totalHeight.
 * The EventBus subscription lives only between onStart and onStop.
 */
package com.valvalio.toffaha.mobileapp.activity

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.InputType
import android.view.Gravity
import android.view.KeyEvent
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

import com.android.volley.toolbox.NetworkImageView
import com.valvalio.toffaha.mobileapp.BaseActivity
import com.valvalio.toffaha.mobileapp.R
import com.valvalio.toffaha.mobileapp.api.RestClient
import com.valvalio.toffaha.mobileapp.app.ToffahaApplication
import com.valvalio.toffaha.mobileapp.custom.EditTextPlus
import com.valvalio.toffaha.mobileapp.custom.TextViewPlus
import com.valvalio.toffaha.mobileapp.googleanalytics.TrackerName
import com.valvalio.toffaha.mobileapp.model.addtocart.AddToCartRequest
import com.valvalio.toffaha.mobileapp.model.addtocart.AddToCartRequestModel
import com.valvalio.toffaha.mobileapp.model.addtocart.AddToCartResponse
import com.valvalio.toffaha.mobileapp.model.addtocart.AddToCartResponseModel
import com.valvalio.toffaha.mobileapp.model.cart.CartCountRequest
import com.valvalio.toffaha.mobileapp.model.cart.CartCountRequestModel
import com.valvalio.toffaha.mobileapp.model.cart.CartCountResponse
import com.valvalio.toffaha.mobileapp.model.cart.CartCountResponseModel
import com.valvalio.toffaha.mobileapp.model.category.BundleData
import com.valvalio.toffaha.mobileapp.model.category.BundleProduct
import com.valvalio.toffaha.mobileapp.model.product.ProductDataItem
import com.valvalio.toffaha.mobileapp.model.product.ProductSaleTypeItem
import com.valvalio.toffaha.mobileapp.util.AppConstants
import com.valvalio.toffaha.mobileapp.util.AppConstants.PRODUCT_ADDTOCART
import com.valvalio.toffaha.mobileapp.util.AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN
import com.valvalio.toffaha.mobileapp.util.AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE
import com.valvalio.toffaha.mobileapp.util.AppConstants.isEnglishLang
import com.valvalio.toffaha.mobileapp.util.SharedPreferenceUtil
import com.valvalio.toffaha.mobileapp.util.Utility

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Relies on BaseActivity for mActivity, the progress dialog, network and login checks, the secure
 * device id and response validation, which every request path below uses.
 */
class BundleProductListingActivity : BaseActivity() {
    /**
     * Index of the chosen entry in a row's detail list. The item click listener writes it and
     * AdapterProductList reads it to colour that entry, so it starts at 0 and the first entry is
     * highlighted.
     */
    var intPositionSelectionProduct: Int = 0
    /**
     * One quantity counter shared by every row and by the dialog. Setting up each row and opening
     * the dialog both reset it to 1, and the plus and minus handlers rewrite it from whichever
     * field was last touched.
     */
    var productQnt: Int = 0
    /**
     * Running sum that AdapterProductList.getView adds each bound title height to. It is passed to
     * Utility.setListViewHeightBasedOnChildren when a detail list is shown.
     */
    var totalHeight = 0
    /**
     * Holds the most recently prepared quantity field: the last row built by setListing, or the
     * field of the dialog opened most recently.
     */
    private var etProductQtyTEMP: EditText? = null

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bundlelisting)
        init()

        // The action-bar cart area and icon are hidden on this screen, but the click listener
        // below is still attached to the same layout.
        findViewById<RelativeLayout>(R.id.rlCartLayout_ActionBarLayout).visibility =
            View.GONE
        findViewById<ImageView>(R.id.ivCart_ActionBarLayout)
            .visibility = View.GONE


        findViewById<RelativeLayout>(R.id.rlCartLayout_ActionBarLayout)
            .setOnClickListener {
                // The shopping bag opens only when the stored cart count parses to more than zero.
                // A missing preference falls back to "0", so nothing happens. A stored value that
                // isn't an integer makes parseInt throw.
                if (Integer.parseInt(
                        SharedPreferenceUtil.getPreference(
                            mActivity!!,
                            SharedPreferenceUtil.cart_count,
                            "0"
                        )
                    ) > 0
                ) {
                    val intent = Intent(mActivity!!, ShoppingBagActivity::class.java)
                    startActivity(intent)
                    setActivityCalled()
                }
            }

        // Collects one ProductDataItem per bundle product. The !! on bundleObj and bundleProduct
        // means this screen must only be started after AppConstants.bundleObj has been filled.
        val promoData: MutableList<ProductDataItem> = ArrayList<ProductDataItem>()
        for (product: BundleProduct? in AppConstants.bundleObj!!.bundleProduct!!) {
            try {
                // A null product or an empty or null productData list throws here and is caught,
                // so that product is skipped. For example, with three bundle products where the
                // second has no data, promoData ends with two items.
                promoData.add(product!!.productData[0]!!)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        setListing(promoData)

        // Bundle price as the kd string, a space, then the price. For example, a price of "4.750"
        // shows as the kd text followed by " 4.750".
        findViewById<TextViewPlus>(R.id.tvProductPrice).text =
            getString(R.string.kd) + " " + AppConstants.bundleObj!!.bundle!!.price

        // INVISIBLE rather than GONE keeps the button's space in the layout while
        // AppConstants.IS_CONTINUE is set. The click listener is still attached below.
        if (AppConstants.IS_CONTINUE) {
            findViewById<LinearLayout>(R.id.llAddToCart).visibility = View.INVISIBLE
        } else {
            findViewById<LinearLayout>(R.id.llAddToCart).visibility =
                View.VISIBLE
        }
        findViewById<LinearLayout>(R.id.llAddToCart)
            .setOnClickListener {
                // The dialog opens only when BaseActivity's isPickUpOrDeliveryAvailable returns
                // true.
                if (isPickUpOrDeliveryAvailable()) {
                    addToCartDialog(AppConstants.bundleObj!!)
                }
            }
    }

    /**
     * Records a screen view with the application tracker, sets the title from the "title" intent
     * extra and wires the close button. If the extra is missing, getStringExtra gives null and the
     * title shows empty.
     */
    private fun init() {
        ToffahaApplication.mInstance!!.setTrackScreenView(
            this,
            TrackerName.TrackerScreenView.productActivity
        )
        findViewById<TextViewPlus>(R.id.tvScreenTitle).text =
            intent!!.getStringExtra("title")
        findViewById<ImageView>(R.id.imgClose).setOnClickListener {
            // The keyboard is hidden before finishing so it doesn't stay open over the next
            // screen.
            hideKeyBoard()
            setActivityFinished()
        }
    }

    /**
     * Rebuilds the product column from promoData, one inflated row per item, in list order. Each
     * row gets its name, image, unit details, origin and a local quantity stepper. An empty list
     * returns at once and leaves the old rows and the container's visibility untouched.
     */
    fun setListing(promoData: List<ProductDataItem>) {
        if (promoData.size > 0) {
            // Old rows are removed first, so calling this again replaces the column instead of
            // appending to it.
            findViewById<LinearLayout>(R.id.rlProductsListLayout).removeAllViews()
            findViewById<LinearLayout>(R.id.rlProductsListLayout).visibility = View.VISIBLE
            val mImageLoader = ToffahaApplication.mImageLoader
            var i = 0
            for (productTemp: ProductDataItem in promoData) {
                val product = productTemp.product!!
                val view = layoutInflater.inflate(R.layout.item_product_new, null)
                // Rows get ids 0, 1, 2… matching their position in promoData.
                view.id = i
                i++
                var productImage = view.findViewById<NetworkImageView>(R.id.ivProductImage_ProductDetailsViewPagerAdapter)
                var tvProductName = view.findViewById<TextView>(R.id.tvProductName_ProductDetailsViewPagerAdapter)
                var tvProductDetails = view.findViewById<TextView>(R.id.tvProductDetails)
                var tvProductPrice = view
                    .findViewById<TextView>(R.id.tvProductPrice_ProductDetailsViewPagerAdapter)
                var txtAddToCart = view.findViewById<TextView>(R.id.txtAddToCart)
                var llAddToCart = view.findViewById<LinearLayout>(R.id.llAddToCart_ProductSaleTypeDetailsLayout)
                var linPrice = view
                    .findViewById<LinearLayout>(R.id.linPrice)
                val llQnt = view
                    .findViewById<LinearLayout>(R.id.llQnt_ProductSaleTypeDetailsLayout)
                val etProductQty = view
                    .findViewById<EditText>(R.id.etProductQty_ProductSaleTypeDetailsLayout)
                val ivAddQnt = view
                    .findViewById<ImageView>(R.id.ivAddQnt_ProductSaleTypeDetailsLayout)
                val ivRemoveQnt = view
                    .findViewById<ImageView>(R.id.ivRemoveQnt_ProductSaleTypeDetailsLayout)
                val ivDownArrow = view
                    .findViewById<ImageView>(R.id.ivDownArrow_ProductDetails)
                var lvProductList = view.findViewById<ListView>(R.id.lvProductList)
                var llProductDetailList = view.findViewById<LinearLayout>(R.id.llProductDetailList)
                var llOrigin = view.findViewById<LinearLayout>(R.id.llOrigin)
                var tvOrigin = view.findViewById<TextView>(R.id.tvOrigin)
                // The placeholder is shown while the image URL loads through the shared Volley
                // image loader, and again if loading fails.
                productImage!!
                    .setDefaultImageResId(R.mipmap.ic_placeholder)
                productImage!!
                    .setErrorImageResId(R.mipmap.ic_placeholder)
                productImage!!
                    .setImageUrl(product.pImage, mImageLoader)
                txtAddToCart!!
                    .setText(R.string.addToCart)
                view.setOnClickListener {

                }
                // Each sale type rewrites the same row's name, details, price and stepper
                // listeners. When a product has several sale types, the row ends up showing the
                // last one.
                for (saleTypeTemp: ProductSaleTypeItem in productTemp.productSaleType!!) {
                    if (productTemp.productSaleType!!.size > 0) {
                        tvProductName!!.text =
                            if (isEnglishLang) product.pNameEn else product.pName
                        tvProductDetails!!.text =
                            if (isEnglishLang) saleTypeTemp.unitType + " / " + saleTypeTemp.description else saleTypeTemp.unitTypeAr + " / " + saleTypeTemp.description
                        // Opens the row's detail ListView: binds a fresh AdapterProductList, sizes
                        // the list through Utility with the current totalHeight, and scrolls to
                        // the remembered selection.
                        llProductDetailList!!
                            .setOnClickListener {
                                val list: ArrayList<String> =
                                    ArrayList<String>()
                                val productListViewAdapter =
                                    AdapterProductList(
                                        list
                                    )
                                lvProductList.setAdapter(productListViewAdapter)
                                Utility.setListViewHeightBasedOnChildren(
                                    lvProductList,
                                    totalHeight
                                )
                                lvProductList.setSelection(intPositionSelectionProduct)
                                // Picking an entry stores its index in the shared selection field,
                                // which also sets the highlight colour the next time the adapter
                                // binds. The name is replaced by that entry's text and the price
                                // by "KD " plus this sale type's price, then the list is hidden.
                                lvProductList.setOnItemClickListener { adapterView, view, i, l ->
                                    intPositionSelectionProduct = i
                                    tvProductName.visibility = View.VISIBLE
                                    tvProductName
                                        .text = productListViewAdapter.getItem(intPositionSelectionProduct)
                                    tvProductPrice
                                        .text =
                                        "KD " + saleTypeTemp.price!!
                                    lvProductList.visibility = View.GONE
                                }
                            }
                    } else {
                        tvProductName!!.text =
                            if (isEnglishLang) product.pNameEn else product.pName
                    }
                    // Row price format is price, space, kd string. For example, a price of "2.500"
                    // becomes "2.500 " followed by the kd text.
                    tvProductPrice!!
                        .text = saleTypeTemp.price!! + " " + tvProductDetails!!.context.resources.getString(R.string.kd)
                    tvProductDetails!!
                        .text = if (isEnglishLang) saleTypeTemp.unitType + " / " + saleTypeTemp.description else saleTypeTemp.unitTypeAr + " / " + saleTypeTemp.description
                    // The origin is picked by language, and its line is shown only when that
                    // origin is non-null and non-empty. It is set to GONE first so that an earlier
                    // sale type can't leave it showing.
                    var origin: String? = null
                    if (isEnglishLang) {
                        origin = product.originEn
                    } else {
                        origin = product.originAr
                    }
                    llOrigin.visibility = View.GONE
                    if (origin != null && origin.length > 0) {
                        tvOrigin.text = origin
                        llOrigin.visibility = View.VISIBLE
                    }
                    // TYPE_NULL tells the input method the field isn't ordinary editable text. The
                    // count is normally changed with the plus and minus buttons.
                    etProductQty.inputType = InputType.TYPE_NULL
                    // Every row resets the shared counter to 1 and overwrites etProductQtyTEMP.
                    // After the loop, both reflect only the last row built.
                    etProductQtyTEMP = etProductQty
                    productQnt = 1
                    etProductQty.setText(productQnt.toString())
                    // IME Done clears focus, which runs the focus listener below that copies the
                    // typed count into productQnt, and then hides the keyboard. Other actions
                    // return false so the default handling still runs.
                    etProductQty.setOnEditorActionListener(object :
                        TextView.OnEditorActionListener {
                        override fun onEditorAction(
                            textView: TextView,
                            actionId: Int,
                            event: KeyEvent?
                        ): Boolean {
                            var isEntered = false
                            if (actionId == EditorInfo.IME_ACTION_DONE) {
                                isEntered = true
                                etProductQty.clearFocus()
                                hideKeyBoard()
                            }
                            return isEntered
                        }
                    })
                    // Plus button. An empty field is first refilled from the shared counter so
                    // that toInt doesn't fail. The value in the field is the starting point. For
                    // example, with 3 shown and a sale-type quantity of 5, the field becomes 4.
                    // With 5 shown, it stays 5.
                    ivAddQnt.setOnClickListener {
                        if (etProductQty.text.toString() == "") {
                            etProductQty.setText(productQnt.toString())
                        }
                        productQnt = etProductQty.text.toString().toInt()

                        // the quantity is capped at the sale type's available quantity
                        if (productQnt < saleTypeTemp.quantity!!.toInt()) {
                            productQnt++
                        }
                        etProductQty!!.setText(productQnt.toString())
                    }
                    // Minus button with a floor of 1. For example, 2 becomes 1, and 1 stays 1. The
                    // empty-field refill works the same way as the plus button.
                    ivRemoveQnt.setOnClickListener {
                        if (etProductQty.text.toString() == "") {
                            etProductQty!!.setText(productQnt.toString())
                        }
                        productQnt = etProductQty.text.toString().toInt()
                        if (productQnt > 1) {
                            productQnt--
                        }
                        etProductQty!!.setText(productQnt.toString())
                    }

                    // On focus loss, a non-blank field is trimmed and parsed into the shared
                    // counter. A blank field leaves the counter as it was. Text that isn't a
                    // number makes toInt throw.
                    etProductQty.onFocusChangeListener =
                        View.OnFocusChangeListener { v, hasFocus ->
                            if (!hasFocus) {
                                val qnt: String = (v as EditText).text.toString()
                                if (qnt.trim { it <= ' ' }.length > 0) {
                                    // Losing focus keeps the typed value as the current count;
                                    // saleTypeTemp.quantity stays the add button's upper cap.
                                    productQnt = qnt.trim { it <= ' ' }.toInt()
                                }
                            }
                        }
                    // Rows are display-only. The per-row add-to-cart area is removed, and the
                    // price block is made INVISIBLE so it still takes up its space.
                    llAddToCart.setVisibility(LinearLayout.GONE)
                    linPrice!!
                        .setVisibility(LinearLayout.INVISIBLE)
                    llAddToCart
                        .setOnClickListener {
                        }
                }
                // The row is appended only after all its sale types are applied, so each product
                // adds exactly one view.
                findViewById<LinearLayout>(R.id.rlProductsListLayout).addView(view)
            }
        }
    }

    /**
     * Shows a centred, full-width yes/no prompt with the login alert text. Yes cancels the dialog
     * and opens LoginActivity through callActivity with an empty Bundle. No only cancels.
     */
    private fun showLoginDialog(mActivity: Activity) {
        val mDialog = Dialog(mActivity)
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        mDialog.setContentView(R.layout.layout_dialog_alert)
        mDialog.setCancelable(true)
        mDialog.setCanceledOnTouchOutside(true)
        val window = mDialog.window
        // The transparent window background lets the layout's own background show without the
        // default dialog frame.
        window!!.attributes!!.windowAnimations = R.style.AnimationOutIn
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // The current window attributes are copied so that the animation set above is kept. Only
        // width and height are overridden before they are written back.
        val WMLP = WindowManager.LayoutParams()
        WMLP.copyFrom(mDialog.window!!.attributes)
        WMLP.width = LinearLayout.LayoutParams.MATCH_PARENT
        WMLP.height = LinearLayout.LayoutParams.WRAP_CONTENT
        window.setGravity(Gravity.CENTER)
        window.attributes = WMLP
        val tvAlertMessage = mDialog.findViewById<TextView>(R.id.tvAlertMessage_AlertDialog)

        tvAlertMessage.text = mActivity.getString(R.string.loginalert)

        val tvAction1 = mDialog.findViewById<TextView>(R.id.tvAction1_AlertDialog)
        val tvAction2 = mDialog.findViewById<TextView>(R.id.tvAction2_AlertDialog)

        tvAction2.text =
            if (isEnglishLang) mActivity.getString(R.string.yes) else mActivity.getString(R.string.yes)
        tvAction1.text =
            if (isEnglishLang) mActivity.getString(R.string.no) else mActivity.getString(R.string.no)
        tvAction1.visibility = View.VISIBLE
        tvAction2.visibility = View.VISIBLE

        tvAction2.setOnClickListener(View.OnClickListener {

            mDialog.cancel()
            callActivity(
                LoginActivity::class
                    .java, Bundle()
            )
        })
        tvAction1.setOnClickListener(View.OnClickListener {
            mDialog.cancel()
        })
        mDialog.show()
    }

    /**
     * Posts the bundle to the cart. It builds an AddToCartRequestModel whose second field is the
     * stored user id when logged in and the secure device id otherwise, then sends it
     * asynchronously. Nothing happens and no message appears when there is no network.
     */
    fun add2Cart(
        bundleId: String,
        quentity: String,
        comment: String
    ) {
        if (isNetworkAvailable()) {
            // The progress dialog opened here is closed in both onFailure and onResponse, so every
            // completed call dismisses it.
            showDialog()
            var addToCartRequestModel: AddToCartRequestModel? = null
            if (isLogined()) {
                addToCartRequestModel = AddToCartRequestModel(
                    quentity,
                    SharedPreferenceUtil
                        .getPreference(mActivity!!, SharedPreferenceUtil.userId, ""),
                    WS_REQUEST_PARAM_VALUE_APITOKEN,
                    "",
                    "",
                    WS_REQUEST_PARAM_VALUE_DEVICETYPE,
                    "0",
                    getSecureId(mActivity!!),
                    "", comment, bundleId
                )
            } else {
                addToCartRequestModel = AddToCartRequestModel(
                    quentity,
                    getSecureId(mActivity!!),
                    WS_REQUEST_PARAM_VALUE_APITOKEN,
                    "",
                    "",
                    WS_REQUEST_PARAM_VALUE_DEVICETYPE,
                    "0",
                    getSecureId(mActivity!!),
                    "", comment, bundleId
                )
            }
            // The request wraps the model under the AppConstants.add_to_cart_v9 action name.
            val addCartRequest =
                AddToCartRequest(AppConstants.add_to_cart_v9, addToCartRequestModel)
            val client: RestClient? = ToffahaApplication.restClient
            client!!.restServices.addToCart(
                addCartRequest,
                "https://grocer.example/admin/rest/server/"
            ).enqueue(object : Callback<AddToCartResponse?> {
                override fun onFailure(
                    call: Call<AddToCartResponse?>,
                    t: Throwable
                ) {
                    // A failed call only closes the progress dialog and logs the error. The user
                    // sees no message.
                    dismissDialog()
                    t.printStackTrace()
                }

                override fun onResponse(
                    call: Call<AddToCartResponse?>,
                    response: Response<AddToCartResponse?>
                ) {
                    dismissDialog()
                    var msgResponse: AddToCartResponse? = null
                    // A null response body ends the callback here, after the dialog is already
                    // dismissed and without a snackbar.
                    msgResponse = response!!.body() ?: return
                    try {
                        if (isValidResponse(
                                mActivity!!,
                                msgResponse,
                                true
                            )
                        ) {
                            // The snackbar appears only when the response passes isValidResponse,
                            // has non-null data and that data's success flag is true. It shows the
                            // English or Arabic server message depending on isEnglishLang.
                            val addToCartResponseModel: AddToCartResponseModel? =
                                msgResponse.data
                            if (null == addToCartResponseModel) {
                                return
                            }
                            if (addToCartResponseModel!!.success) {
                                val message: String =
                                    "" + msgResponse.message
                                val messageAr: String =
                                    "" + msgResponse.messageAr
                                setSnackBar(
                                    findViewById<LinearLayout>(R.id.rlProductsListLayout),
                                    if (isEnglishLang) message else messageAr
                                )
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
     * When another screen has set AppConstants.needToUpdate, this screen closes as soon as it
     * returns to the foreground.
     */
    override fun onResume() {
        super.onResume()
        if (AppConstants.needToUpdate) {
            // The flag is cleared before finish so that it closes only one screen.
            AppConstants.needToUpdate = false
            finish()
        }
    }

    /**
     * Registration in onStart is paired with unregistration in onStop. EventBus throws if the same
     * subscriber is registered twice, so the two must stay balanced.
     */
    public override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)
    }

    public override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Delivered on the main thread, so the dialog can be built here. Only the exact
     * PRODUCT_ADDTOCART string opens it, and other strings are ignored. Unlike the bottom button,
     * this path doesn't check isPickUpOrDeliveryAvailable.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(liveFeed: String?) {
        if (liveFeed != null && liveFeed.equals(PRODUCT_ADDTOCART)) {
            addToCartDialog(AppConstants.bundleObj!!)
        }
    }

    /**
     * Fetches the cart count with the same logged-in or device-id choice as add2Cart, without a
     * progress dialog. A failure is ignored silently.
     */
    fun getCartCount() {
        if (isNetworkAvailable()) {
            var cartCountRequestModel: CartCountRequestModel? = null
            if (isLogined()) {
                cartCountRequestModel = CartCountRequestModel(
                    SharedPreferenceUtil
                        .getPreference(mActivity!!, SharedPreferenceUtil.userId, ""),
                    WS_REQUEST_PARAM_VALUE_APITOKEN,
                    WS_REQUEST_PARAM_VALUE_DEVICETYPE,
                    getSecureId(mActivity!!)
                )
            } else {
                cartCountRequestModel = CartCountRequestModel(
                    getSecureId(mActivity!!),
                    WS_REQUEST_PARAM_VALUE_APITOKEN,
                    WS_REQUEST_PARAM_VALUE_DEVICETYPE,
                    getSecureId(mActivity!!)
                )
            }
            val cartRequest =
                CartCountRequest(AppConstants.get_cart_count, cartCountRequestModel)
            val client: RestClient? = ToffahaApplication.restClient
            client!!.restServices.getCartCount(
                cartRequest,
                "https://grocer.example/admin/rest/server/"
            ).enqueue(object : Callback<CartCountResponse?> {
                override fun onFailure(
                    call: Call<CartCountResponse?>,
                    t: Throwable
                ) {
                }

                override fun onResponse(
                    call: Call<CartCountResponse?>,
                    response: Response<CartCountResponse?>
                ) {
                    var msgResponse: CartCountResponse? = null
                    // A null body returns without touching the badge or the stored count.
                    msgResponse = response!!.body() ?: return
                    try {
                        if (isValidResponse(
                                mActivity!!,
                                msgResponse, false
                            )
                        ) {
                            val cartResponseModel: CartCountResponseModel? =
                                msgResponse.data
                            // A non-empty count other than "0" is saved to the cart_count
                            // preference and shown on the action-bar badge. Null, empty or "0"
                            // only hides the badge, and the stored preference keeps its previous
                            // value.
                            if (null != cartResponseModel && null != cartResponseModel!!.cartCount && cartResponseModel!!.cartCount.length > 0 && !cartResponseModel!!.cartCount.equals(
                                    "0",
                                    ignoreCase = false
                                )
                            ) {
                                SharedPreferenceUtil
                                    .setPreference(
                                        mActivity!!,
                                        SharedPreferenceUtil.cart_count,
                                        cartResponseModel!!.cartCount!!
                                    )
                                findViewById<TextViewPlus>(R.id.tvCartQnt_ActionBarLayout).text =
                                    cartResponseModel!!.cartCount
                                findViewById<TextViewPlus>(R.id.tvCartQnt_ActionBarLayout).visibility =
                                    View.VISIBLE
                            } else {
                                findViewById<TextViewPlus>(R.id.tvCartQnt_ActionBarLayout).visibility =
                                    View.INVISIBLE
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
     * Builds and shows the add-to-cart dialog for a BundleData. It fills the image and the name by
     * language, sets up a quantity stepper starting at 1 and a comment field. Confirming calls
     * add2Cart with the bundle id, the trimmed quantity and the comment.
     */
    private fun addToCartDialog(saleTypeTemp: BundleData?) {
        val mDialog = Dialog(mActivity!!)
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        mDialog.setContentView(R.layout.layout_add_product_alert)
        mDialog.setCancelable(true)
        mDialog.setCanceledOnTouchOutside(true)
        val window = mDialog.window
        window!!.attributes!!.windowAnimations = R.style.AnimationOutIn
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Same window set-up as showLoginDialog: attributes are copied, then set to full width,
        // wrap height and centred.
        val WMLP = WindowManager.LayoutParams()
        WMLP.copyFrom(mDialog.window!!.attributes)
        WMLP.width = LinearLayout.LayoutParams.MATCH_PARENT
        WMLP.height = LinearLayout.LayoutParams.WRAP_CONTENT
        window.setGravity(Gravity.CENTER)
        window.attributes = WMLP
        var productImage = mDialog.findViewById<NetworkImageView>(R.id.ivProductImage_ProductDetailsViewPagerAdapter)
        var tvProductName = mDialog.findViewById<TextView>(R.id.tvProductName_ProductDetailsViewPagerAdapter)
        var tvProductDetails = mDialog.findViewById<TextView>(R.id.tvProductDetails)
        var tvProductPrice = mDialog
            .findViewById<TextView>(R.id.tvProductPrice_ProductDetailsViewPagerAdapter)
        var txtAddToCart = mDialog.findViewById<TextView>(R.id.txtAddToCart)
        var etComment = mDialog.findViewById<EditTextPlus>(R.id.etComment_ProductSaleTypeDetailsLayout)
        var rlAddToCart = mDialog.findViewById<RelativeLayout>(R.id.rlAddToCart_ProductSaleTypeDetailsLayout)
        var llProductDetailList = mDialog.findViewById<LinearLayout>(R.id.llProductDetailList)
        val llQnt = mDialog
            .findViewById<LinearLayout>(R.id.llQnt_ProductSaleTypeDetailsLayout)
        val etProductQty = mDialog
            .findViewById<EditText>(R.id.etProductQty_ProductSaleTypeDetailsLayout)
        val ivAddQnt = mDialog
            .findViewById<ImageView>(R.id.ivAddQnt_ProductSaleTypeDetailsLayout)
        val ivRemoveQnt = mDialog
            .findViewById<ImageView>(R.id.ivRemoveQnt_ProductSaleTypeDetailsLayout)
        val ivDownArrow = mDialog
            .findViewById<ImageView>(R.id.ivDownArrow_ProductDetails)
        var lvProductList = mDialog.findViewById<ListView>(R.id.lvProductList)
        var llOrigin = mDialog.findViewById<LinearLayout>(R.id.llOrigin)
        var tvOrigin = mDialog.findViewById<TextView>(R.id.tvOrigin)
        val mImageLoader = ToffahaApplication.mImageLoader
        // The !! on the argument, its bundle and the bundle price mean a BundleData without a
        // bundle or price throws before the dialog is shown.
        val product = saleTypeTemp!!.bundle
        productImage!!
            .setDefaultImageResId(R.mipmap.ic_placeholder)
        productImage!!
            .setErrorImageResId(R.mipmap.ic_placeholder)
        productImage!!
            .setImageUrl(product!!.bundleImage, mImageLoader)


        val price = product.price!!
        val kd = tvProductPrice!!.context.resources.getString(R.string.kd)
        if (AppConstants.isEnglishLang) {
            tvProductName!!
                .text = product.bundleNameEn
        } else {
            tvProductName!!
                .text = product.bundleNameAr
        }
        // Bundles have no origin, so the origin line is always hidden in this dialog.
        llOrigin.visibility = View.GONE
        tvProductName.maxLines = 2

        // Same TYPE_NULL set-up as the rows. Opening the dialog resets the shared counter to 1 and
        // makes etProductQtyTEMP point at this field.
        etProductQty.inputType = InputType.TYPE_NULL
        etProductQtyTEMP = etProductQty
        productQnt = 1
        etProductQty.setText(productQnt.toString())

        etProductQty.setOnEditorActionListener(object :
            TextView.OnEditorActionListener {
            override fun onEditorAction(
                textView: TextView,
                actionId: Int,
                event: KeyEvent?
            ): Boolean {
                var isEntered = false
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    isEntered = true
                    etProductQty.clearFocus()
                    hideKeyBoard()
                }
                return isEntered
            }
        })

        // Unlike the row stepper, the dialog's plus button has no upper cap. For example, 9
        // becomes 10.
        ivAddQnt.setOnClickListener {
            if (etProductQty.text.toString() == "") {
                etProductQty.setText(productQnt.toString())
            }
            productQnt = etProductQty.text.toString().toInt()

            productQnt++
            etProductQty.setText(productQnt.toString())
        }
        // The floor is 1, as in the rows. An empty field is refilled from the shared counter
        // before parsing.
        ivRemoveQnt.setOnClickListener {
            if (etProductQty.text.toString() == "") {
                etProductQty.setText(productQnt.toString())
            }
            productQnt = etProductQty.text.toString().toInt()
            if (productQnt > 1) {
                productQnt--
            }
            etProductQty.setText(productQnt.toString())
        }

        // Copies a non-blank typed value into the shared counter on focus loss. The blank check
        // uses trimmed text but the parse uses the untrimmed text.
        etProductQty.onFocusChangeListener =
            View.OnFocusChangeListener { v, hasFocus ->
                if (!hasFocus) {
                    val qnt: String = (v as EditText).text.toString()
                    if (qnt.trim { it <= ' ' }.length > 0) {
                        productQnt = qnt.toInt()
                    }
                }
            }
        // Confirm action. A field reading "0" is reset to 1 with the cursor moved to the end, and
        // nothing is sent. A blank field does nothing. Any other value hides the keyboard, closes
        // the dialog and sends the request.
        rlAddToCart
            .setOnClickListener {
                if (etProductQty!!.text.toString().trim { it <= ' ' }.equals("0", true)) {
                    productQnt = 1
                    etProductQty!!.setText(productQnt.toString())
                    etProductQty!!.setSelection(etProductQty!!.text.toString().trim { it <= ' ' }.length)
                } else {
                    // This local productQnt hides the activity field of the same name inside this
                    // branch. Only the trimmed field text is checked and sent.
                    val productQnt: String = etProductQty!!.text.toString().trim { it <= ' ' }
                    if (productQnt.length > 0) {
                        hideKeyBoard()
                        mDialog.dismiss()
                        // The quantity is sent as the trimmed field text. The comment comes from
                        // BaseActivity's getEditTextValue.
                        add2Cart(
                            saleTypeTemp!!.bundle!!.id,
                            etProductQty!!.text.toString().trim { it <= ' ' },
                            getEditTextValue(etComment)
                        )
                    }
                }
            }

        // OK only cancels the dialog, and nothing is sent.
        val tvOk = mDialog.findViewById<TextView>(R.id.tvOk)
        tvOk.setOnClickListener {

            mDialog.cancel()
        }
        mDialog.show()
    }

    /**
     * Inner class so it can read layoutInflater, intPositionSelectionProduct and totalHeight from
     * the activity. Each entry is one string shown in a title TextView.
     */
    inner class AdapterProductList(private val listProduct: ArrayList<String>) : BaseAdapter() {

        override fun getCount(): Int {
            return listProduct.size
        }

        /**
         * The position comes straight from the ListView, so it is within 0 until getCount.
         */
        override fun getItem(i: Int): String {
            return listProduct[i]
        }

        override fun getItemId(i: Int): Long {
            return i.toLong()
        }

        /**
         * Uses the view-holder pattern. A new row is inflated and tagged with its holder only when
         * convertView is null, and recycled rows reuse the tagged holder.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View? {
            var convertView = convertView
            val holder: ViewHolder
            if (convertView == null) {
                convertView =
                    layoutInflater.inflate(R.layout.item_product_detail, null)
                holder = ViewHolder()
                holder.tvTitle = convertView
                    .findViewById(R.id.tvTitle)
                convertView.tag = holder
            } else {
                holder = convertView!!.tag as ViewHolder
            }
            if (isEnglishLang) {
                holder.tvTitle!!.text = (listProduct[position]);
            } else {
                holder.tvTitle!!.text = (listProduct[position]);
            }
            // Adds the title's current height to the activity-wide sum on every bind. A view that
            // hasn't been laid out yet reports 0 here.
            totalHeight += holder.tvTitle!!.height
            // The colour is set in both branches because a recycled row keeps the colour of its
            // previous position. For example, if entry 2 is selected, only position 2 gets
            // colorPrimaryDark.
            if (intPositionSelectionProduct == position) {
                holder.tvTitle!!.setTextColor(
                    ContextCompat.getColor(
                        this@BundleProductListingActivity,
                        R.color.colorPrimaryDark
                    )
                )
            } else {
                holder.tvTitle!!.setTextColor(
                    ContextCompat.getColor(
                        this@BundleProductListingActivity,
                        R.color.gray_new
                    )
                )
            }
            return convertView
        }

        /**
         * Caches the title view so that recycled rows skip findViewById.
         */
        private inner class ViewHolder {
            var tvTitle: TextView? = null

        }
    }

}
