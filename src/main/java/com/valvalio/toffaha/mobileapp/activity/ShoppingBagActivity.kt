/*
 * Shows the user's cart as a list of items, with a footer that holds the totals and the delivery
 * address choices, and leads on to checkout. On each resume it asks the server for customer
 * details and for the cart. The customer details replace the local address table and rebuild the
 * address radio rows. The cart response refills the list behind the adapter and updates the footer
 * amounts. Quantity buttons and the delete confirmation call the add-to-cart and delete-cart
 * services, and each of them fetches the cart again on success. Shared preferences carry state
 * between this screen and the login, add-address and checkout screens, above all which address to
 * preselect when the user comes back.
 */
package com.valvalio.toffaha.mobileapp.activity

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.InputType
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.BaseAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.android.volley.toolbox.ImageLoader
import com.android.volley.toolbox.NetworkImageView
import com.valvalio.toffaha.mobileapp.BaseActivity
import com.valvalio.toffaha.mobileapp.R
import com.valvalio.toffaha.mobileapp.app.ToffahaApplication
import com.valvalio.toffaha.mobileapp.custom.SIRadioButton
import com.valvalio.toffaha.mobileapp.custom.TextViewPlus
import com.valvalio.toffaha.mobileapp.database.AddressTable
import com.valvalio.toffaha.mobileapp.database.AreaTable
import com.valvalio.toffaha.mobileapp.googleanalytics.TrackerName
import com.valvalio.toffaha.mobileapp.model.addtocart.AddToCartRequest
import com.valvalio.toffaha.mobileapp.model.addtocart.AddToCartRequestModel
import com.valvalio.toffaha.mobileapp.model.addtocart.AddToCartResponse
import com.valvalio.toffaha.mobileapp.model.cart.CartCountRequest
import com.valvalio.toffaha.mobileapp.model.cart.CartCountRequestModel
import com.valvalio.toffaha.mobileapp.model.cart.CartDeleteRequest
import com.valvalio.toffaha.mobileapp.model.cart.CartDeleteRequestModel
import com.valvalio.toffaha.mobileapp.model.cart.CartDeleteResponse
import com.valvalio.toffaha.mobileapp.model.cart.CartDetailsItem
import com.valvalio.toffaha.mobileapp.model.cart.CartDetailsResponse
import com.valvalio.toffaha.mobileapp.model.customer.CustomerDetailsRequest
import com.valvalio.toffaha.mobileapp.model.customer.CustomerDetailsRequestModel
import com.valvalio.toffaha.mobileapp.model.governorateModel.Area
import com.valvalio.toffaha.mobileapp.model.login.CustomerAddress
import com.valvalio.toffaha.mobileapp.model.login.LoginResponse
import com.valvalio.toffaha.mobileapp.util.AppConstants
import com.valvalio.toffaha.mobileapp.util.GRadioGroup
import com.valvalio.toffaha.mobileapp.util.SharedPreferenceUtil

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * This class is used for getting details of shopped products.
 *
 */
class ShoppingBagActivity : BaseActivity() {
    /**
     * Quantity last computed by a plus or minus tap in any row. All rows share it, and each tap
     * overwrites it just before passing it to add2Cart.
     */
    var productQnt: Int = 1
    /**
     * Item the delete confirmation acts on. It must be set before showAlert, because the dialog's
     * first button reads it with a non-null assertion.
     */
    internal var mCurrentProductForRemove: CartDetailsItem? = null
    private var tvContinueShopping: TextView? = null
    /**
     * Five percent of the device width in pixels, set in init with integer division.
     */
    var mOuterLayoutInternalMargin: Int = 0
    var mOptionsContainerLayoutParamInOuterLayout: LinearLayout.LayoutParams? = null
    private var footerView: View? = null
    private var inflater: LayoutInflater? = null
    /**
     * Cart amount before delivery, taken from the last cart details or delete response. The footer
     * total is this value plus deliveryCharges.
     */
    var mTotalBagAmount: Float = 0.toFloat()
    private var tvCheckout_ShoppingBagDetailsFragment: TextView? = null
    /**
     * Product names of the fetched cart, one per line in list order, passed to the checkout
     * screen.
     */
    private var strSelectedProducts: String = ""
    /**
     * Per-item subtotals prefixed with "KD", one per line, in the same order as
     * strSelectedProducts.
     */
    private var strSelectedProductsPrice: String = ""
    /**
     * Minimum order read from the local area table in setListFooterView. It stays 0 when no area
     * id is stored or no row matches.
     */
    var fMinimumOrder: Float = 0.toFloat()
    private var ll_Footer_AddNewAddress: LinearLayout? = null
    /**
     * Multiplier used in the view ids of address rows. With 1, the address text of row i gets id i
     * + 2, and the text click handler subtracts 2 to get the row back.
     */
    private val NO_OF_CONTROLS = 1
    /**
     * Delivery charge of the chosen address, kept as text and parsed with toFloat each time a
     * total is computed. It is "0" until addresses are rendered.
     */
    private var deliveryCharges = "0"
    /**
     * Every address radio button in row order, so the radio click handler can uncheck all of them
     * before checking the tapped one.
     */
    internal var radios: MutableList<SIRadioButton> = ArrayList()
    /**
     * Customer address id copied from the stored area object in onCreate.
     */
    var selectedAddressId: String = ""
    private var rgUserAvailableAddressesListContainerLayout_CheckoutFragment: RadioGroup? = null
    /**
     * Address whose id is sent to checkout. The checkout button requires it to be non-null with a
     * non-empty areaId.
     */
    private var selectedCustomerAddress: CustomerAddress? = null
    /**
     * Address text views in row order. A view's index in this list equals its row index, which the
     * click handlers use to recolor rows.
     */
    private var txtAddressViews: MutableList<TextView>? = null
    private var txtAddressTitleViews: MutableList<TextView>? = null

    /**
     * Group of address radio buttons, rebuilt on each render. Its activeButtonIndex is saved as
     * the last selected address index before leaving for add-address or checkout.
     */
    var mGRadioGroup: GRadioGroup? = null
    /**
     * Quantity field of the row inflated most recently. Rows that are rebound from a recycled view
     * do not update it.
     */
    var etProductTotalQuantityTemp: EditText? = null
    /**
     * When true, getView shows the delete icon on each row and showAlert may open the confirmation
     * dialog.
     */
    private var isRemoveVisible: Boolean = false
    private var mShoppedProductsListAdapter: ShoppedProductsListAdapter? = null
    /**
     * The same list instance is handed to the adapter in init. It is cleared and refilled in
     * place, so notifying the adapter is enough to show the new cart.
     */
    private var listShoppedProductVo: ArrayList<CartDetailsItem>? = null

    /**
     * Copy of the Selected_Area preference, read while rendering addresses.
     */
    private var isLastAreaSelected: Boolean = false

    /**
     * Read by the checkout button, which shows a toast instead of going on when this is true.
     */
    var bIsCartEmpty: Boolean = false

    /**
     * Edit mode flag, flipped by the edit label. It drives isRemoveVisible.
     */
    var bIsEdit: Boolean = false
    private var txt_Footer_SubTotal: TextView? = null
    private var txt_Footer_DeliveryCharges: TextView? = null
    private var txt_Footer_Total: TextView? = null

    /**
     * Method get called on creation of an Activity.
     * @param savedInstanceState information of activity's previous state.
     */

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shoppingbagdetails)
        // If the stored area object names a customer address, its area id and a Selected_Area flag
        // are saved. renderAllAvailableAddresses reads these later to preselect the address in
        // that area. A null or empty id leaves the preferences unchanged.
        val areaObject = BaseActivity.getAreaObject(BaseActivity.mActivity!!)
        if (areaObject != null) {
            if (areaObject.customerAddressId != null && areaObject.customerAddressId!!.isNotEmpty()) {
                selectedAddressId = areaObject.customerAddressId!!
                SharedPreferenceUtil.setPreference(BaseActivity.mActivity!!, SharedPreferenceUtil.SP_AreaId, areaObject.areaId)
                SharedPreferenceUtil.setPreference(BaseActivity.mActivity!!, SharedPreferenceUtil.Selected_Area, true)
            }

        }
        // Views and listeners are set up here. Data loads in onResume, which always runs after
        // onCreate.
        init()
    }

    /**
     * Method get called to slide View to left.
     */
    fun slideToLeft(view: View) {
        // No animation runs; this only makes the view visible.
        view.visibility = View.VISIBLE
    }

    /**
     * Same effect as slideToLeft; the Arabic layout path uses it.
     */
    fun slideToLeft_Ar(view: View) {
        view.visibility = View.VISIBLE
    }

    /**
     * Method get called to slide View to right.
     */
    fun slideToRight(view: View) {
        // GONE rather than INVISIBLE, so the row lays out as if the delete icon were absent.
        view.visibility = View.GONE

    }

    /**
     * Same effect as slideToRight, used on the Arabic layout path.
     */
    fun slideToRight_Ar(view: View) {
        view.visibility = View.GONE
    }

    /**
     * Initialize all the UI controls.
     */
    fun init() {

        // The action bar cart icon opens a new instance of this screen, but only when the stored
        // cart count, kept as text and parsed here, is above zero.
        findViewById<RelativeLayout>(R.id.rlCartLayout_ActionBarLayout).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                val mPreferenceManager=BaseActivity.mActivity!!
                val totalNumItems = (SharedPreferenceUtil.getPreference(mPreferenceManager, SharedPreferenceUtil.cart_count,"0")).toInt()
                if (totalNumItems > 0) {
                    val intent = Intent(BaseActivity.mActivity!!, ShoppingBagActivity::class.java)
                    startActivity(intent)
                    BaseActivity.setActivityCalled()
                }
            }
        })
        ToffahaApplication.mInstance!!.setTrackScreenView(this, TrackerName.TrackerScreenView.shoppingBagActivity)
        // Clears setAddress on every init. A fresh screen then preselects by area or by the first
        // row, unless the add-address footer sets the flag again before leaving.
        SharedPreferenceUtil.setPreference(BaseActivity.mActivity!!, SharedPreferenceUtil.setAddress, false)
        inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // setListFooterView also adds the footer to the list, so it runs before the adapter is
        // attached below. On older Android releases, ListView requires footers to be added before
        // setAdapter.
        setListFooterView()
        // Example: a width of 1080 gives a margin of 54 on three sides and a bottom margin of 756,
        // which is 70 percent.
        mOuterLayoutInternalMargin = AppConstants.DEVICE_WIDTH * 5 / 100
        mOptionsContainerLayoutParamInOuterLayout = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
        mOptionsContainerLayoutParamInOuterLayout!!.setMargins(mOuterLayoutInternalMargin, mOuterLayoutInternalMargin, mOuterLayoutInternalMargin, AppConstants.DEVICE_WIDTH * 70 / 100)
        findViewById<TextViewPlus>(R.id.tvEditCart).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.imgClose).setOnClickListener { BaseActivity.setActivityFinished() }
        // Switches the label between edit and done and sets isRemoveVisible to match.
        // notifyDataSetChanged then reruns getView so every row shows or hides its delete icon.
        findViewById<TextViewPlus>(R.id.tvEditCart).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (bIsEdit) {
                    bIsEdit = false
                    findViewById<TextViewPlus>(R.id.tvEditCart).setText(R.string.edit)
                    isRemoveVisible = false
                    mShoppedProductsListAdapter!!.notifyDataSetChanged()
                } else {
                    bIsEdit = true
                    findViewById<TextViewPlus>(R.id.tvEditCart).setText(R.string.done)
                    isRemoveVisible = true
                    mShoppedProductsListAdapter!!.notifyDataSetChanged()
                }
            }
        })
        // The sign-in link opens the login screen and records the transition with
        // setActivityCalled, as the other navigation paths here do.
        findViewById<TextViewPlus>(R.id.tvSignin_ShoppingBagDetailsFragment).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val intent = Intent(BaseActivity.mActivity!!, LoginActivity::class.java)
                startActivity(intent)
                BaseActivity.setActivityCalled()
            }
        })

        // Every init starts outside edit mode.
        bIsEdit = false

        val tvScreenTitle = findViewById<TextViewPlus>(R.id.tvScreenTitle)
        tvScreenTitle.text = getString(R.string.my_cart)
        // The adapter and this field share one list. getCartDetails changes its contents but never
        // replaces it.
        listShoppedProductVo = ArrayList()
        mShoppedProductsListAdapter = ShoppedProductsListAdapter(listShoppedProductVo!!)
        findViewById<ListView>(R.id.lvShoppingBagListView_ShoppingBagDetailsFragment).adapter = mShoppedProductsListAdapter
    }

    override fun onResume() {
        super.onResume()
        // Both requests run on every resume, so addresses and totals reflect changes made on the
        // login, add-address or checkout screens. They are enqueued separately, so their responses
        // may arrive in either order; each one updates the footer with the values known at that
        // moment.
        getCustomerDetail()
        getCartDetails(true, false)

    }

    /**
     * Method get called to set Footer of the product list.
     */
    private fun setListFooterView() {
        val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // The footer holds the checkout and continue buttons, the three amount fields and the
        // address container, so all of them scroll with the list.
        footerView = inflater.inflate(R.layout.footer_shopping, null, false)
        tvCheckout_ShoppingBagDetailsFragment = footerView!!.findViewById<TextViewPlus>(R.id.tvCheckout_ShoppingBagDetailsFragment)
        tvContinueShopping = footerView!!.findViewById<TextViewPlus>(R.id.tvContinueShopping)

        txt_Footer_DeliveryCharges = footerView!!.findViewById<TextViewPlus>(R.id.txt_Footer_DeliveryCharges)
        txt_Footer_SubTotal = footerView!!.findViewById<TextViewPlus>(R.id.txt_Footer_SubTotal)
        txt_Footer_Total = footerView!!.findViewById<TextViewPlus>(R.id.txt_Footer_Total)


        ll_Footer_AddNewAddress = footerView!!.findViewById(R.id.ll_Footer_AddNewAddress)
        rgUserAvailableAddressesListContainerLayout_CheckoutFragment = footerView!!.findViewById(R.id.rgUserAvailableAddressesListContainerLayout)
        // Checkout checks three cases in order. A guest is sent to login, with a flag to move on
        // to checkout afterwards and the cart amount stored. An empty cart shows a toast.
        // Otherwise a stored address must exist and be selected.
        tvCheckout_ShoppingBagDetailsFragment!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (!SharedPreferenceUtil.getPreference(BaseActivity.mActivity!!, SharedPreferenceUtil.SP_UserLoggedInStatus, false)) {
                    SharedPreferenceUtil.setPreference(BaseActivity.mActivity!!, SharedPreferenceUtil.MoveOnCheckoutActivity, true)
                    SharedPreferenceUtil.setPreference(BaseActivity.mActivity!!, SharedPreferenceUtil.CartAmount, mTotalBagAmount.toString())
                    val intent = Intent(BaseActivity.mActivity!!, LoginActivity::class.java)
                    startActivity(intent)
                    BaseActivity.setActivityCalled()
                } else if (bIsCartEmpty) {
                    setToast(getString(R.string.cart_is_empty))
                } else {
                    val addressTable = AddressTable(this@ShoppingBagActivity)
                    // Addresses come from the local table that getCustomerDetail refills. If it
                    // has no rows, the user is sent to add one.
                    if (addressTable.selectData().size > 0) {

                        if (selectedCustomerAddress != null && selectedCustomerAddress!!.areaId != null && selectedCustomerAddress!!.areaId!!.isNotEmpty()) {
                            // The cart is fetched again with moveOnNextScreen set, so checkout
                            // opens only after the response, with fresh totals and product
                            // strings.
                            getCartDetails(true, true)
                        } else {
                            setToast(getString(R.string.select_delivery_add))
                        }
                    } else {
                        setToast(getString(R.string.one_address))
                        val intent = Intent(BaseActivity.mActivity!!, SignupAddAddressActivity::class.java)
                        // The extras tell the add-address screen it was opened from this cart to
                        // add a new address, with no existing address id.
                        intent.putExtra("backToShoppingBag", true)
                        intent.putExtra("isAddAddress", true)
                        intent.putExtra("addressId", "")
                        startActivity(intent)
                        BaseActivity.setActivityCalled()
                    }

                }
            }
        })


        // Continue shopping just finishes this screen through the base activity helper.
        tvContinueShopping!!.setOnClickListener { BaseActivity.setActivityFinished() }
        // For a logged-in user, the setAddress and checkout-return flags and the active radio
        // index are saved, so that on return renderAllAvailableAddresses checks the same row
        // again. For a guest, only the checkout-return flag is cleared.
        ll_Footer_AddNewAddress!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (SharedPreferenceUtil.getPreference(BaseActivity.mActivity!!, SharedPreferenceUtil.SP_UserLoggedInStatus, false)) {
                    SharedPreferenceUtil.setPreference(BaseActivity.mActivity!!, SharedPreferenceUtil.setAddress, true)
                    SharedPreferenceUtil.setPreference(BaseActivity.mActivity!!, SharedPreferenceUtil.SP_BackFromEditProfileToCheckout, true)
                    // mGRadioGroup stays null until addresses have been rendered once. In that
                    // case no index is saved.
                    if (mGRadioGroup != null) {
                        SharedPreferenceUtil.setPreference(BaseActivity.mActivity!!, SharedPreferenceUtil.SP_LastSelectedAddressId, mGRadioGroup!!.activeButtonIndex)
                    }
                } else {
                    SharedPreferenceUtil.setPreference(BaseActivity.mActivity!!, SharedPreferenceUtil.SP_BackFromEditProfileToCheckout, false)
                }
                val intent = Intent(BaseActivity.mActivity!!, SignupAddAddressActivity::class.java)
                intent.putExtra("backToShoppingBag", true)
                intent.putExtra("isAddAddress", true)
                intent.putExtra("addressId", "")
                startActivity(intent)
                BaseActivity.setActivityCalled()
            }
        })

        // The minimum order is looked up by the area id stored in preferences. The default "-1"
        // means no area is stored, and minOrder stays "0".
        val selectedAreaId = SharedPreferenceUtil.getPreference(BaseActivity.mActivity!!, SharedPreferenceUtil.SelectedAreaId, "-1")
        var minOrder: String? = "0"
        if (selectedAreaId != "-1") {
            val areaTable = AreaTable(this)
            // Rows are filtered by a where clause on the area id column. Only the first match is
            // used.
            val areaList = areaTable.selectData(AreaTable.ID + "='" + selectedAreaId + "'")
            if (areaList.isNotEmpty()) {
                minOrder = (areaList[0] as Area).minimumOrder
            }
        }
        // The found area's minimumOrder must be numeric text, because toFloat throws otherwise.
        fMinimumOrder = minOrder!!.toFloat()
        setLog("Min Order : $minOrder Float : $fMinimumOrder")
        findViewById<ListView>(R.id.lvShoppingBagListView_ShoppingBagDetailsFragment).addFooterView(footerView)
    }

    /**
     * This Adapter is used as adapter of shopped product list.
     * @param listShoppedProductVo List of shopped products.
     */
    internal inner class ShoppedProductsListAdapter(var listShoppedProductVo: ArrayList<CartDetailsItem>) : BaseAdapter() {
        /**
         * Gives the enclosing activity to code that holds only the adapter.
         */
        val activity: ShoppingBagActivity get() = this@ShoppingBagActivity
        var mImageLoader: ImageLoader? = null

        init {
            // The application's shared Volley image loader, handed to each row's NetworkImageView.
            mImageLoader = ToffahaApplication.mImageLoader
        }

        override fun getCount(): Int {
            return listShoppedProductVo.size
        }

        override fun getItem(position: Int): CartDetailsItem {
            return listShoppedProductVo[position]
        }

        /**
         * Row ids are positions, so they do not follow an item when the list is refilled.
         */
        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        /**
         * Rows are recycled. A row is inflated only when convertView is null, and its child views
         * are cached in a ViewHolder stored as the tag. Every bound value and listener below is
         * set again on each call, so nothing carries over from a recycled row.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View? {
            var convertView = convertView
            val holder: ViewHolder
            if (convertView == null) {
                val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                convertView = inflater.inflate(R.layout.item_shopped_product, null)
                holder = ViewHolder()
                holder.ivDeleteProduct = convertView!!.findViewById(R.id.ivDeleteProduct)
                holder.ivAddQnt = convertView.findViewById(R.id.ivAddQnt_ProductSaleTypeDetailsLayout)
                holder.ivRemoveQnt = convertView.findViewById(R.id.ivRemoveQnt_ProductSaleTypeDetailsLayout)
                holder.imgProduct = convertView.findViewById(R.id.img_ProductIcon)
                holder.tvProductNameTitle = convertView.findViewById(R.id.tvProductNameTitle_ShoppedProductsListAdapter)
                holder.etProductTotalQuantity = convertView.findViewById(R.id.etProductTotalQuantity_ShoppedProductsListAdapter)
                // TYPE_NULL stops the keyboard from editing the quantity. It changes only after a
                // plus or minus request succeeds and the cart is fetched again.
                holder.etProductTotalQuantity!!.inputType=InputType.TYPE_NULL
                holder.tvProductTotalPrice = convertView.findViewById(R.id.tvProductTotalPrice_ShoppedProductsListAdapter)
                holder.tvProductDetails = convertView.findViewById(R.id.tvProductDetails_ShoppedProductsListAdapter)
                etProductTotalQuantityTemp = holder.etProductTotalQuantity
                convertView.tag = holder
            } else {
                holder = convertView.tag as ViewHolder
            }
            val cartDetailsItem: CartDetailsItem = getItem(position)
            // The name follows the app language; the unit line below does the same.
            if (AppConstants.isEnglishLang!!) {
                holder.tvProductNameTitle!!.text = cartDetailsItem.productName
            } else {
                holder.tvProductNameTitle!!.text = cartDetailsItem.productNameAr
            }
            // The plus and minus handlers read this text back and parse it as an Int.
            holder.etProductTotalQuantity!!.setText(cartDetailsItem.quantity)
            var productPrice = 0f
            // The subtotal arrives as text. A null or non-numeric value is caught and the row
            // shows 0. Example: "2.750" gives 2.75f before formatting.
            try {
                productPrice = cartDetailsItem.subTotal!!.toFloat()
            } catch (e: Exception) {
                e.printStackTrace()
            }

            holder.tvProductTotalPrice!!.text = getDecimalFormatText(productPrice) + " KD"
            holder.tvProductDetails!!.text = if (AppConstants.isEnglishLang!!) cartDetailsItem.unit else cartDetailsItem.unitAr

            if (TextUtils.isEmpty(cartDetailsItem.productImage)) {
                holder.imgProduct!!.setImageUrl(cartDetailsItem.productImage, mImageLoader)
            } else {
                holder.imgProduct!!.setImageUrl(cartDetailsItem.productImage, mImageLoader)
            }
            // Plus sends the shown quantity plus one; for example, text "3" sends "4". The row
            // changes only after the server accepts it and the cart is fetched again.
            holder.ivAddQnt!!.setOnClickListener {
                productQnt = holder.etProductTotalQuantity!!.text.toString().toInt() + 1
                add2Cart(cartDetailsItem, productQnt.toString())
            }
            // Minus never goes below 1. Text "2" sends "1", and text "1" sends nothing. Removing
            // an item goes through the delete icon instead.
            holder.ivRemoveQnt!!.setOnClickListener {
                productQnt = holder.etProductTotalQuantity!!.text.toString().toInt()
                if (productQnt > 1) {
                    productQnt--
                    add2Cart(cartDetailsItem, productQnt.toString())
                }
            }
            DeleteCartListener(cartDetailsItem)
            // The delete tap records the item and asks for confirmation. The request is sent only
            // when the dialog's first button is pressed.
            holder.ivDeleteProduct!!.setOnClickListener {
                mCurrentProductForRemove = cartDetailsItem
                showAlert(getString(R.string.are_sure_remove), getString(R.string.are_sure_remove), getString(R.string.yes), getString(R.string.yes), AppConstants.ALERTDIALOG_ACTIONCHOICE_REMOVEPRODUCT)
            }

            // Visibility is changed only when it differs from the wanted state, so recycled rows
            // follow isRemoveVisible whatever state they had before.
            if (isRemoveVisible) {
                if (holder.ivDeleteProduct!!.visibility == View.GONE) {
                    if (AppConstants.isEnglishLang!!) {
                        slideToLeft(holder.ivDeleteProduct!!)
                    } else {
                        slideToLeft_Ar(holder.ivDeleteProduct!!)
                    }
                }
            } else {
                if (holder.ivDeleteProduct!!.visibility == View.VISIBLE) {
                    if (AppConstants.isEnglishLang!!) {
                        slideToRight(holder.ivDeleteProduct!!)
                    } else {
                        slideToRight_Ar(holder.ivDeleteProduct!!)
                    }
                }
            }

            // Promotion items hide the quantity controls. Other items show them again, so a
            // recycled row gets the right state.
            if (cartDetailsItem.isPromotion == 1) {
                holder.ivAddQnt!!.visibility = View.INVISIBLE
                holder.ivRemoveQnt!!.visibility = View.INVISIBLE
                holder.etProductTotalQuantity!!.visibility = View.INVISIBLE
            } else {
                holder.ivAddQnt!!.visibility = View.VISIBLE
                holder.ivRemoveQnt!!.visibility = View.VISIBLE
                holder.etProductTotalQuantity!!.visibility = View.VISIBLE
            }
            return convertView
        }

        /**
         * Cached child views of one row, kept as the row's tag so getView looks them up only once
         * per inflated row.
         */
        internal inner class ViewHolder {
            var ivDeleteProduct: ImageView? = null
            var ivRemoveQnt: ImageView? = null
            var ivAddQnt: ImageView? = null
            var imgProduct: NetworkImageView? = null
            var etProductTotalQuantity: EditText? = null
            var tvProductNameTitle: TextView? = null
            var tvProductTotalPrice: TextView? = null
            var tvProductDetails: TextView? = null
        }

    }

    /**
     * Method is used to call API to get Cart Detail.
     */
    fun getCartDetails(setProgressDialogShow: Boolean, moveOnNextScreen: Boolean) {
        // Nothing is sent and no dialog is shown when the network is unavailable. A guest is
        // identified by the secure id and a logged-in user by the stored user id. The secure id is
        // sent as the last field in both cases.
        if (BaseActivity.isNetworkAvailable()) {
            if (setProgressDialogShow) {
                BaseActivity.showDialog()
            }
            val cartCountRequestModel: CartCountRequestModel
            if (!isLogined()) {
                cartCountRequestModel = CartCountRequestModel(getSecureId(BaseActivity.mActivity!!), AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN,
                        AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE, getSecureId(BaseActivity.mActivity!!))
            } else {
                cartCountRequestModel = CartCountRequestModel(SharedPreferenceUtil.getPreference(BaseActivity.mActivity!!, SharedPreferenceUtil.userId, ""),
                        AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN,
                        AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE, getSecureId(BaseActivity.mActivity!!))
            }
            val cartCountRequest = CartCountRequest(AppConstants.Get_cart_details_v9, cartCountRequestModel)
            val restClient = ToffahaApplication.restClient
            val call = restClient!!.getRestServices().getCartDetails(cartCountRequest, "https://shop.example/admin/rest/server/")
            call.enqueue(object : Callback<CartDetailsResponse> {
                override fun onResponse(call: Call<CartDetailsResponse>, response: Response<CartDetailsResponse>) {
                    // The dialog is dismissed before parsing, so it closes even when the body is
                    // null or parsing throws.
                    if (setProgressDialogShow)
                        BaseActivity.dismissDialog()
                    try {
                        // A response without a body ends handling and leaves the list as it was.
                        val responseMain = response.body() ?: return
                        if (BaseActivity.isValidResponse(BaseActivity.mActivity!!, responseMain, false)) {
                            val cartDetailsData = responseMain.data
                            if (cartDetailsData != null) {
                                val cartDetailsList = cartDetailsData.cartDetails
                                // A non-empty list replaces the list contents. A null or empty
                                // list closes the screen in the else branch below.
                                if (cartDetailsList!=null && cartDetailsList.size > 0) {
                                    listShoppedProductVo!!.clear()
                                    // Payment methods from this response are saved in preferences
                                    // for later screens.
                                    SharedPreferenceUtil.setPreference(BaseActivity.mActivity!!, SharedPreferenceUtil.payment_methods, cartDetailsData.paymentMethods)
                                    listShoppedProductVo!!.addAll(cartDetailsList)
                                    strSelectedProducts = ""
                                    strSelectedProductsPrice = ""
                                    // Builds two parallel strings where every item except the last
                                    // ends with a newline. Example: items A with subtotal "1.500"
                                    // and B with "2.000" give "A\nB" and "KD 1.500\nKD 2.000".
                                    for (i in listShoppedProductVo!!.indices) {

                                        if (i == listShoppedProductVo!!.size - 1) {
                                            if (AppConstants.isEnglishLang!!) {
                                                strSelectedProducts = strSelectedProducts + listShoppedProductVo!![i].productName
                                            } else {
                                                strSelectedProducts = strSelectedProducts + listShoppedProductVo!![i].productNameAr
                                            }
                                            strSelectedProductsPrice = strSelectedProductsPrice + "KD " + listShoppedProductVo!![i].subTotal!!
                                        } else {
                                            if (AppConstants.isEnglishLang!!) {
                                                strSelectedProducts = strSelectedProducts + listShoppedProductVo!![i].productName!! + "\n"
                                            } else {
                                                strSelectedProducts = strSelectedProducts + listShoppedProductVo!![i].productNameAr!! + "\n"
                                            }
                                            strSelectedProductsPrice = "$strSelectedProductsPrice${"KD " + listShoppedProductVo!![i].subTotal}\n"

                                        }
                                    }
                                    mShoppedProductsListAdapter!!.notifyDataSetChanged()
                                    // The total comes from the server as text.
                                    // setCurrentTotalAmount then redraws the footer with the
                                    // current deliveryCharges.
                                    mTotalBagAmount = cartDetailsData.totalAmount!!.toFloat()
                                    setCurrentTotalAmount()
                                    // Only the checkout button passes true. This path uses
                                    // mGRadioGroup and selectedCustomerAddress with non-null
                                    // assertions, and the button only calls it when a selected
                                    // address with an area id exists.
                                    if (moveOnNextScreen) {
                                        if (listShoppedProductVo!!.size > 0) {
                                            SharedPreferenceUtil.setPreference(BaseActivity.mActivity!!, SharedPreferenceUtil.SP_BackFromEditProfileToCheckout, false)
                                            // The active radio index and setAddress are saved so
                                            // the same address is preselected when the user comes
                                            // back from checkout.
                                            SharedPreferenceUtil.setPreference(BaseActivity.mActivity!!, SharedPreferenceUtil.SP_LastSelectedAddressId, mGRadioGroup!!.activeButtonIndex)
                                            SharedPreferenceUtil.setPreference(BaseActivity.mActivity!!, SharedPreferenceUtil.setAddress, true)

                                            setLog("Address id : " + selectedCustomerAddress!!.id)
                                            // Checkout receives the product and price strings, the
                                            // chosen address id and the cart amount without
                                            // delivery.
                                            val intent = Intent(BaseActivity.mActivity!!, CheckoutActivity::class.java)
                                            val bundle = Bundle()
                                            bundle.putString("selectedProducts", strSelectedProducts)
                                            bundle.putString("selectedProductsPrice", strSelectedProductsPrice)
                                            bundle.putString("AddressId", selectedCustomerAddress!!.id)
                                            bundle.putFloat("cartAmount", mTotalBagAmount)
                                            setLog("All values \n" + "selectedProducts : " + strSelectedProducts + "\nselectedProductsPrice : " + strSelectedProductsPrice + "\nAddressId : " + selectedCustomerAddress!!.id + "\ncartAmount : " + mTotalBagAmount)
                                            intent.putExtras(bundle)
                                            startActivity(intent)
                                            BaseActivity.setActivityCalled()
                                        }
                                    }

                                    if (listShoppedProductVo != null) {
                                        if (listShoppedProductVo!!.size == 0) {
                                            mShoppedProductsListAdapter!!.notifyDataSetChanged()
                                            if (bIsEdit) {
                                                findViewById<TextViewPlus>(R.id.tvEditCart).setText(R.string.edit)
                                                isRemoveVisible = false
                                                mShoppedProductsListAdapter!!.notifyDataSetChanged()

                                            } else {

                                                findViewById<TextViewPlus>(R.id.tvEditCart).setText(R.string.done)
                                                isRemoveVisible = true
                                                mShoppedProductsListAdapter!!.notifyDataSetChanged()
                                            }
                                            bIsCartEmpty = true
                                        }
                                    }
                                } else {
                                    // A missing or empty cart list closes this screen.
                                    BaseActivity.setActivityFinished()
                                }
                            }
                        }
                    } catch (e: Exception) {
                        // Any exception while reading the response is logged and swallowed. The
                        // list and totals keep their last values.
                        e.printStackTrace()
                    }
                }

                // On failure only the dialog is closed. The list and totals keep their last
                // values.
                override fun onFailure(call: Call<CartDetailsResponse>, t: Throwable) {
                    if (setProgressDialogShow) {
                        BaseActivity.dismissDialog()
                    }
                }
            })

        }
    }
    /**
     * This method is used to show remove alert
     * @param p_msg_en Message for english language
     * @param p_msg_ar Message for arabic language
     * @param p_btn_en Button text for english language
     * @param p_btn_ar Button text for arabic language
     * @param p_resCode Alert type
     */
    fun showAlert(p_msg_en: String, p_msg_ar: String, p_btn_en: String, p_btn_ar: String,
                  p_resCode: Int) {
        // The confirmation opens only in edit mode, when delete icons are visible. Otherwise the
        // call does nothing. The message and button text are chosen by the app language.
        if (isRemoveVisible) {
            if (AppConstants.isEnglishLang!!) {
                showAlertMessage(p_msg_en, p_resCode, p_btn_en)
            } else {
                showAlertMessage(p_msg_ar, p_resCode, p_btn_ar)
            }
        }
    }
    /**
     * This method is used to show Alert with text message and action buttons
     * @param p_message Message text
     * @param p_actionChoice Alert type
     * @param p_actionButton1_lbl Button text
     */
    private fun showAlertMessage(p_message: String, p_actionChoice: Int, p_actionButton1_lbl: String) {

        // A dialog without a title that closes on back or on an outside touch. Its window is made
        // full width and centered, with a transparent background so the layout's own shape shows.
        val mAlertDialog = Dialog(this)
        mAlertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        mAlertDialog.setContentView(R.layout.layout_dialog_alert)
        mAlertDialog.setCancelable(true)
        mAlertDialog.setCanceledOnTouchOutside(true)
        val window = mAlertDialog.window
        window!!.attributes.windowAnimations = R.style.AnimationOutIn
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val lp = WindowManager.LayoutParams()
        // The current attributes are copied first, so only the width and height change when they
        // are set back on the window.
        lp.copyFrom(mAlertDialog.window!!.attributes)
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        window.setGravity(Gravity.CENTER)
        window.attributes = lp
        val mTextViewMessage = mAlertDialog.findViewById<View>(R.id.tvAlertMessage_AlertDialog) as TextView
        val mTextViewActionButton1 = mAlertDialog.findViewById<View>(R.id.tvAction1_AlertDialog) as TextView
        val mTextViewActionButton2 = mAlertDialog.findViewById<View>(R.id.tvAction2_AlertDialog) as TextView
        mTextViewMessage.text = p_message
        mTextViewActionButton1.text = p_actionButton1_lbl

        // The second button, labeled no, is shown for the finish-app, logout and remove-product
        // choices. Other choices leave it as the layout defines it.
        if (p_actionChoice != AppConstants.ALERTDIALOG_ACTIONCHOICE_NOACTION) {
            if (p_actionChoice == AppConstants.ALERTDIALOG_ACTIONCHOICE_FINISHAPP
                    || p_actionChoice == AppConstants.ALERTDIALOG_ACTIONCHOICE_LOGOUT
                    || p_actionChoice == AppConstants.ALERTDIALOG_ACTIONCHOICE_REMOVEPRODUCT) {
                mTextViewActionButton2.text = getString(R.string.no)
                mTextViewActionButton2.visibility = View.VISIBLE
            }
        }
        // The first button always dismisses the dialog and deletes mCurrentProductForRemove,
        // whatever the action choice. The caller must therefore have set that item.
        mTextViewActionButton1.setOnClickListener { _ ->
            mAlertDialog.dismiss()
            setDeleteCartAPI(mCurrentProductForRemove!!)
        }
        // The second button only closes the dialog; the item stays in the cart.
        mTextViewActionButton2.setOnClickListener { mAlertDialog.dismiss() }
        mAlertDialog.show()
    }


    /**
     * Call API to delete the product from Cart.
     */
    fun setDeleteCartAPI(cartDetailsItem: CartDetailsItem) {
        // The request carries the item's cart row id and the same guest or user identity as
        // getCartDetails. Nothing is sent without a network.
        if (BaseActivity.isNetworkAvailable()) {
            val cartDeleteRequestModel: CartDeleteRequestModel
            if (!isLogined()) {
                cartDeleteRequestModel = CartDeleteRequestModel(getSecureId(BaseActivity.mActivity!!), AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN,
                        AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE, cartDetailsItem.id, getSecureId(BaseActivity.mActivity!!))
            } else {
                cartDeleteRequestModel = CartDeleteRequestModel(SharedPreferenceUtil.getPreference(BaseActivity.mActivity!!, SharedPreferenceUtil.userId, ""),
                        AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN,
                        AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE, cartDetailsItem.id, getSecureId(BaseActivity.mActivity!!))
            }
            val cartDeleteRequest = CartDeleteRequest(AppConstants.Delete_cart, cartDeleteRequestModel)
            val restClient = ToffahaApplication.restClient
            val call = restClient!!.getRestServices().deleteItemFromCart(cartDeleteRequest, "https://shop.example/admin/rest/server/")
            call.enqueue(object : Callback<CartDeleteResponse> {
                override fun onResponse(call: Call<CartDeleteResponse>, response: Response<CartDeleteResponse>) {
                    try {
                        val responseMain = response.body() ?: return
                        if (BaseActivity.isValidResponse(BaseActivity.mActivity!!, responseMain, true)) {
                            val cartDeleteResponse = responseMain.data
                            if (cartDeleteResponse != null) {
                                // On success the footer takes the cart amount from the delete
                                // response at once, and the stored cart count that the action bar
                                // icon checks is updated. The list itself is rebuilt from the
                                // fetched cart.
                                if (cartDeleteResponse.success) {
                                    getCartDetails(true, false)
                                    mTotalBagAmount = cartDeleteResponse.cartAmount!!.toFloat()
                                    setCurrentTotalAmount()
                                    SharedPreferenceUtil.setPreference(BaseActivity.mActivity!!, SharedPreferenceUtil.cart_count, cartDeleteResponse.cartCount)
                                    getCartDetails(false, false)
                                }
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }

                // Failures are ignored. The item stays listed and no dialog is open to close.
                override fun onFailure(call: Call<CartDeleteResponse>, t: Throwable) {

                }
            })
        }
    }

    private inner class DeleteCartListener(private val shoppedProductVo: CartDetailsItem) : View.OnClickListener {

        override fun onClick(v: View) {
            mCurrentProductForRemove = CartDetailsItem()
            mCurrentProductForRemove = shoppedProductVo
            showAlert(getString(R.string.are_sure_remove), getString(R.string.are_sure_remove), getString(R.string.yes), getString(R.string.yes), AppConstants.ALERTDIALOG_ACTIONCHOICE_REMOVEPRODUCT)
        }
    }

    /**
     * The subtotal shows the cart amount, and the total adds the delivery charge. Example: 12.5
     * and "1.5" give 14.0 before formatting.
     */
    private fun setCurrentTotalAmount() {
        txt_Footer_SubTotal!!.text = "" + getDecimalFormat(mTotalBagAmount.toDouble())
        val totalAmount = mTotalBagAmount + deliveryCharges.toFloat()
        txt_Footer_Total!!.text = "" + getDecimalFormat(totalAmount.toDouble())
    }

    fun add2Cart(productScaleType: CartDetailsItem, quentity: String) {
        // Sends the new absolute quantity of one product unit as text, with the product and unit
        // ids. The identity is the user id when logged in and the secure id otherwise.
        if (BaseActivity.isNetworkAvailable()) {
            BaseActivity.showDialog()
            val addToCartRequest = AddToCartRequest(AppConstants.Add_to_cart_v9, AddToCartRequestModel(quentity,
                    if (isLogined()) SharedPreferenceUtil.getPreference(BaseActivity.mActivity!!, SharedPreferenceUtil.userId, "") else getSecureId(BaseActivity.mActivity!!),
                    AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN,
                    productScaleType.productId, productScaleType.productUnitId,
                    AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE, "0",
                    getSecureId(BaseActivity.mActivity!!), "checkout"))

            val addToCartCall = ToffahaApplication.restClient!!.getRestServices().addToCart(addToCartRequest, "https://shop.example/admin/rest/server/")
            addToCartCall.enqueue(object : Callback<AddToCartResponse> {
                override fun onFailure(call: Call<AddToCartResponse>, t: Throwable) {
                    BaseActivity.dismissDialog()
                }

                override fun onResponse(call: Call<AddToCartResponse>, response: Response<AddToCartResponse>) {
                    // The dialog closes before parsing. On success the cart is fetched again,
                    // which opens its own dialog.
                    BaseActivity.dismissDialog()
                    try {
                        val addToCartResponse = response.body() ?: return
                        if (BaseActivity.isValidResponse(BaseActivity.mActivity!!, addToCartResponse, true)) {
                            val addToCartResponseModel =addToCartResponse.data
                            if (addToCartResponseModel != null) {
                                if (addToCartResponseModel.success) {
                                    getCartDetails(true, false)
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
     * Get loggedin customer details and addresses.
     */
    fun getCustomerDetail() {
        // Logged-in users are identified by the stored user id and guests by the secure id.
        // Nothing is requested without a network.
        if (BaseActivity.isNetworkAvailable()) {
            val customerDetailsRequestModel: CustomerDetailsRequestModel
            if (BaseActivity.isLogined()) {
                customerDetailsRequestModel = CustomerDetailsRequestModel(SharedPreferenceUtil.getPreference(BaseActivity.mActivity!!, SharedPreferenceUtil.userId, ""),
                        AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN,

                        AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE)
            } else {
                customerDetailsRequestModel = CustomerDetailsRequestModel(BaseActivity.getSecureId(BaseActivity.mActivity!!), AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN,
                        AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE)
            }
            val customerDetailsRequest = CustomerDetailsRequest(AppConstants.Get_customer_detail, customerDetailsRequestModel)

            val restClient = ToffahaApplication.restClient
            val getCustomerDetailCall = restClient!!.getRestServices().getCustomerDetail(customerDetailsRequest, "https://shop.example/admin/rest/server/")
            getCustomerDetailCall.enqueue(object : Callback<LoginResponse> {
                override fun onResponse(call: Call<LoginResponse>, response: Response<LoginResponse>) {
                    try {
                        val responseMain = response.body() ?: return
                        if (BaseActivity.isValidResponse(BaseActivity.mActivity!!, responseMain, true)) {
                            val loginData = responseMain.data
                            if (loginData != null) {

                                val customer = loginData.customer
                                val customerAddresses = loginData.customerAddressList

                                // Clears the checkout edit-profile flag each time fresh customer
                                // details arrive.
                                SharedPreferenceUtil.setPreference(BaseActivity.mActivity!!, SharedPreferenceUtil.isCheckoutEditProfileAddUpdate, false)
                                // The wallet amount is stored as the text of the parsed float. A
                                // null or non-numeric amount throws, is caught below, and skips
                                // the address update.
                                val walletAmount = customer.walletAmount!!.toFloat()
                                SharedPreferenceUtil.setPreference(BaseActivity.mActivity!!, SharedPreferenceUtil.wallet_amount, walletAmount.toString())

                                // Only a non-empty address list replaces the local table and
                                // redraws the rows. An empty or missing list keeps the stored
                                // addresses and the rows on screen.
                                if (customerAddresses != null && customerAddresses.size > 0) {
                                    val addressTable = AddressTable(this@ShoppingBagActivity)
                                    if (addressTable.selectData().size > 0) {
                                        // Old rows are deleted before the insert, so the table
                                        // holds exactly the addresses from this response.
                                        addressTable.deleteAll()
                                    }
                                    for (i in customerAddresses.indices) {
                                        addressTable.insert(customerAddresses[i])
                                    }
                                    renderAllAvailableAddresses()
                                }
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }

                override fun onFailure(call: Call<LoginResponse>, t: Throwable) {

                }
            })
        }
    }

    /**
     * Get All available addresses of customer and add in address list.
     */
    private fun renderAllAvailableAddresses() {
        // Replaced by the first stored address when one exists, so after this call the field is
        // never null.
        selectedCustomerAddress = CustomerAddress()
        val customerAddresses = AddressTable(this).selectData()
        if (customerAddresses.size > 0) {
            selectedCustomerAddress = customerAddresses[0] as CustomerAddress
            // The first address sets the delivery charge and footer total before any row is
            // chosen. The selection branches below may change selectedCustomerAddress, but they do
            // not change the charge.
            deliveryCharges = (customerAddresses[0] as CustomerAddress).deliveryCharges!!
            if (AppConstants.isEnglishLang!!) {
                txt_Footer_DeliveryCharges!!.text = "" + getDecimalFormat(deliveryCharges.toFloat().toDouble())

            } else {
                txt_Footer_DeliveryCharges!!.text = "" + getDecimalFormat(deliveryCharges.toFloat().toDouble())

            }
            val totalAmount = mTotalBagAmount + deliveryCharges.toFloat()
            if (AppConstants.isEnglishLang!!)
                txt_Footer_Total!!.text = "" + getDecimalFormat(totalAmount.toDouble())
            else
                txt_Footer_Total!!.text = "" + getDecimalFormat(totalAmount.toDouble())
        }

        if (customerAddresses.size > 0) {
            this.txtAddressViews = ArrayList()
            this.txtAddressTitleViews = ArrayList()
            // Old rows are removed and the group and lists rebuilt, so calling this again does not
            // duplicate rows.
            rgUserAvailableAddressesListContainerLayout_CheckoutFragment!!.removeAllViews()
            mGRadioGroup = GRadioGroup()
            radios = java.util.ArrayList()
            for (i in 0 until customerAddresses.size) {

                val customerAddress = customerAddresses[i] as CustomerAddress
                val outerLinearLayout = inflater!!.inflate(R.layout.item_useraddress, null, false)
                outerLinearLayout.tag = i
                val textview = outerLinearLayout.findViewById<View>(R.id.tvAddress_UserAvailableAddressesListAdapter) as TextView
                val txt_Address_Title: TextView = outerLinearLayout.findViewById<View>(R.id.txt_Address_Title) as TextView
                val radioButton = outerLinearLayout.findViewById<View>(R.id.rbtnAddressSelectedStatus_UserAvailableAddressesListAdapter) as SIRadioButton
                // The radio id is the row index. The radio handler uses it to index
                // customerAddresses and both text view lists.
                radioButton.id = i
                // Example: row 2 gets text id 4 and title id 5.
                textview.id = i * NO_OF_CONTROLS + 2
                txt_Address_Title.id = i * NO_OF_CONTROLS + 3
                if (AppConstants.isEnglishLang!!) {
                    textview.text = customerAddress.areaName + ", " + getString(R.string.block) + " " + customerAddress.block + ", " + getString(R.string.st) + " " + customerAddress.street
                    // houseType "1" labels the building number as a house; any other value labels
                    // it as a building.
                    if (TextUtils.equals(customerAddress.houseType, "1")) {
                        textview.append(", " + getString(R.string.house) + " " + customerAddress.building)
                    } else {
                        textview.append(", " + getString(R.string.building) + " " + customerAddress.building)
                    }
                } else {
                    textview.text = customerAddress.areaNameAr + ", " + getString(R.string.block) + " " + customerAddress.block + ", " + getString(R.string.st) + " " + customerAddress.street
                    if (TextUtils.equals(customerAddress.houseType, "1")) {
                        textview.append(", " + getString(R.string.house) + " " + customerAddress.building)
                    } else {
                        textview.append(", " + getString(R.string.building) + " " + customerAddress.building)
                    }
                }
                // The title is set only when the address name has non-blank text. Otherwise the
                // layout's default stays.
                if (!TextUtils.isEmpty(customerAddress.addressName) && customerAddress.addressName!!.trim { it <= ' ' }.isNotEmpty()) {
                    txt_Address_Title.text = customerAddress.addressName + " :"
                }

                mGRadioGroup!!.addRadioButton(radioButton)
                radios.add(radioButton)
                // Preferences are read again for each row, because a matching row clears flags
                // before the next row is handled.
                var isSelectedAreaId = SharedPreferenceUtil.getPreference(BaseActivity.mActivity!!, SharedPreferenceUtil.SP_AreaId, "")
                isLastAreaSelected = SharedPreferenceUtil.getPreference(BaseActivity.mActivity!!, SharedPreferenceUtil.Selected_Area, false)
                var lastSelectedAddressId = SharedPreferenceUtil.getPreference(BaseActivity.mActivity!!, SharedPreferenceUtil.SP_LastSelectedAddressId, 0)
                var mSetAddress = SharedPreferenceUtil.getPreference(BaseActivity.mActivity!!, SharedPreferenceUtil.setAddress, false)

                // Preselection order: first, an address whose area id matches the stored area id,
                // ignoring case, when Selected_Area is set; next, the row at the stored index when
                // setAddress is set; otherwise row 0. Example: setAddress true with a stored index
                // of 2 checks the third row.
                if (isLastAreaSelected) {
                    if (customerAddress.areaId.equals(isSelectedAreaId, ignoreCase = true)) {
                        SharedPreferenceUtil.setPreference(BaseActivity.mActivity!!, "Selected_Area", false)
                        SharedPreferenceUtil.setPreference(BaseActivity.mActivity!!, "setAddress", false)
                        radioButton.setChecked(true)
                        mGRadioGroup!!.selectAddress(radioButton)
                        textview.setTextColor(ContextCompat.getColor(BaseActivity.mActivity!!, R.color.navigation_grey))
                        txt_Address_Title.setTextColor(ContextCompat.getColor(BaseActivity.mActivity!!, R.color.colorPrimary))
                        selectedCustomerAddress = customerAddress
                    } else {
                        textview.setTextColor(ContextCompat.getColor(BaseActivity.mActivity!!, R.color.navigation_grey))
                        txt_Address_Title.setTextColor(ContextCompat.getColor(BaseActivity.mActivity!!, R.color.navigation_grey))
                    }
                } else if (mSetAddress) {
                    // The stored index is compared with the row index. An index past the last row
                    // checks nothing, and selectedCustomerAddress stays the first address.
                    if (i == lastSelectedAddressId) {
                        SharedPreferenceUtil.setPreference(BaseActivity.mActivity!!, "setAddress", false)
                        radioButton.setChecked(true)
                        mGRadioGroup!!.selectAddress(radioButton)
                        textview.setTextColor(ContextCompat.getColor(BaseActivity.mActivity!!, R.color.navigation_grey))
                        txt_Address_Title.setTextColor(ContextCompat.getColor(BaseActivity.mActivity!!, R.color.colorPrimary))
                        selectedCustomerAddress = customerAddress
                    } else {
                        textview.setTextColor(ContextCompat.getColor(BaseActivity.mActivity!!, R.color.gray_new))
                        txt_Address_Title.setTextColor(ContextCompat.getColor(BaseActivity.mActivity!!, R.color.gray_new))
                    }
                } else {
                    // The default branch leaves selectedCustomerAddress at the first address, set
                    // above.
                    if (i == 0) {
                        radioButton.setChecked(true)
                        mGRadioGroup!!.selectAddress(radioButton)
                        mGRadioGroup!!.selectAddress(radioButton)
                        textview.setTextColor(ContextCompat.getColor(BaseActivity.mActivity!!, R.color.navigation_grey))
                        txt_Address_Title.setTextColor(ContextCompat.getColor(BaseActivity.mActivity!!, R.color.colorPrimary))

                    } else {
                        textview.setTextColor(ContextCompat.getColor(BaseActivity.mActivity!!, R.color.gray_new))
                        txt_Address_Title.setTextColor(ContextCompat.getColor(BaseActivity.mActivity!!, R.color.gray_new))
                    }
                }

                txtAddressViews!!.add(textview)
                txtAddressTitleViews!!.add(txt_Address_Title)

                // Tapping a radio selects the address at index view.id and unchecks all radios. It
                // then recomputes the delivery charge and total and highlights only that row's
                // text and title.
                radioButton.setOnClickListener(
                        object : View.OnClickListener {
                            override fun onClick(view: View) {
                                setLog("ID : " + view.id)
                                selectedCustomerAddress = customerAddresses[view.id] as CustomerAddress
                                for (button in radios) {
                                    // A button whose parent is exactly a RadioGroup is cleared
                                    // through the group, and any other button directly. Because
                                    // the classes must match exactly, a RadioGroup subclass takes
                                    // the else branch.
                                    if (button.getParent().javaClass == RadioGroup::class.java) {
                                        (button.getParent() as RadioGroup).clearCheck()
                                    } else {
                                        button.setChecked(false)
                                    }
                                }
                                (view as SIRadioButton).isChecked = true
                                mGRadioGroup!!.selectAddress(view)
                                deliveryCharges = selectedCustomerAddress!!.deliveryCharges!!
                                txt_Footer_DeliveryCharges!!.text = "" + getDecimalFormat(deliveryCharges.toFloat().toDouble())
                                val totalAmount = mTotalBagAmount + deliveryCharges.toFloat()
                                txt_Footer_Total!!.text = "" + getDecimalFormat(totalAmount.toDouble())
                                val bViewId = view.id


                                var i = 0
                                for (txtView in txtAddressViews!!) {
                                    if (i == bViewId) {
                                        txtView.setTextColor(ContextCompat.getColor(BaseActivity.mActivity!!, R.color.navigation_grey))
                                    } else {

                                        txtView.setTextColor(ContextCompat.getColor(BaseActivity.mActivity!!, R.color.gray_new))
                                    }
                                    i++
                                }
                                var j = 0
                                for (txtView_Title in txtAddressTitleViews!!) {
                                    if (j == bViewId) {
                                        txtView_Title.setTextColor(ContextCompat.getColor(BaseActivity.mActivity!!, R.color.colorPrimary))
                                    } else {
                                        txtView_Title.setTextColor(ContextCompat.getColor(BaseActivity.mActivity!!, R.color.gray_new))

                                    }
                                    j++
                                }
                            }
                        }
                )
                textview.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        setLog("Address id : " + (view.id * NO_OF_CONTROLS - 2))
                        // Tapping the address text selects the same row: subtracting 2 from the id
                        // gives the index. Example: id 5 gives row 3.
                        selectedCustomerAddress = customerAddresses[view.id * NO_OF_CONTROLS - 2] as CustomerAddress
                        val clickedView = view as TextView
                        var radioButtonIndex = 0
                        var index = 0
                        var position = 0
                        // The tapped view is found by identity among the text views. Its position
                        // is then used to highlight the matching title.
                        for (txtView in txtAddressViews!!) {
                            if (txtView === clickedView) {
                                txtView.setTextColor(ContextCompat.getColor(BaseActivity.mActivity!!, R.color.navigation_grey))
                                position = index

                            } else {
                                txtView.setTextColor(ContextCompat.getColor(BaseActivity.mActivity!!, R.color.gray_new))
                            }
                            index++
                        }
                        var j = 0
                        for (txtView_Title in txtAddressTitleViews!!) {
                            if (position == j) {
                                txtView_Title.setTextColor(ContextCompat.getColor(BaseActivity.mActivity!!, R.color.colorPrimary))
                            } else {
                                txtView_Title.setTextColor(ContextCompat.getColor(BaseActivity.mActivity!!, R.color.gray_new))
                            }
                            j++
                        }
                        deliveryCharges = selectedCustomerAddress!!.deliveryCharges!!
                        if (AppConstants.isEnglishLang!!) {
                            txt_Footer_DeliveryCharges!!.text = "" + getDecimalFormat(selectedCustomerAddress!!.deliveryCharges!!.toFloat().toDouble())
                            // In English the radio is taken as child 1 of the text view's parent;
                            // otherwise it is child 0.
                            radioButtonIndex = 1

                        } else {
                            txt_Footer_DeliveryCharges!!.text = "" + getDecimalFormat(selectedCustomerAddress!!.deliveryCharges!!.toFloat().toDouble())

                        }
                        val totalAmount = mTotalBagAmount + deliveryCharges.toFloat()
                        if (AppConstants.isEnglishLang!!) {
                            txt_Footer_Total!!.text = "" + getDecimalFormat(totalAmount.toDouble())
                        } else {
                            txt_Footer_Total!!.text = "" + getDecimalFormat(totalAmount.toDouble())
                        }

                        // Only the group is told about the selection here. The radios' checked
                        // states are not changed by this handler.
                        mGRadioGroup!!.selectAddress((view.getParent() as LinearLayout).getChildAt(radioButtonIndex) as SIRadioButton)
                    }
                })

                // Each row is appended to the footer's address container in table order.
                rgUserAvailableAddressesListContainerLayout_CheckoutFragment!!.addView(outerLinearLayout)
            }

        }

    }

}
