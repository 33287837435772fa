/*
 * Shows the shopping cart as a list of line items, with a footer that holds the subtotal, delivery
 * charge, total, a radio list of saved delivery addresses and the checkout buttons. On each resume
 * the fragment fetches customer details, which rewrite the local AddressTable and rebuild the
 * address rows. It also fetches the cart, which refills the list the inner adapter reads and
 * updates the footer totals. Quantity changes and removals call the add-to-cart or delete-cart
 * service and then reload the cart, so every amount on screen comes from the server. The chosen
 * address travels between screens through the fields selectedCustomerAddress, deliveryCharges and
 * mTotalBagAmount and through shared preference flags read when addresses are rendered.
 */
package com.valvalio.toffaha.mobileapp.fragment

import android.annotation.SuppressLint
import android.app.Activity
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
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.android.volley.toolbox.ImageLoader
import com.android.volley.toolbox.NetworkImageView
import com.valvalio.toffaha.mobileapp.BaseActivity
import com.valvalio.toffaha.mobileapp.BaseActivity.Companion.getAreaObject
import com.valvalio.toffaha.mobileapp.BaseActivity.Companion.getDecimalFormat
import com.valvalio.toffaha.mobileapp.BaseActivity.Companion.getDecimalFormatText
import com.valvalio.toffaha.mobileapp.BaseActivity.Companion.getSecureId
import com.valvalio.toffaha.mobileapp.BaseActivity.Companion.isLogined
import com.valvalio.toffaha.mobileapp.BaseActivity.Companion.isNetworkAvailable
import com.valvalio.toffaha.mobileapp.BaseActivity.Companion.isValidResponse
import com.valvalio.toffaha.mobileapp.BaseActivity.Companion.setActivityCalled
import com.valvalio.toffaha.mobileapp.BaseActivity.Companion.setLog
import com.valvalio.toffaha.mobileapp.R
import com.valvalio.toffaha.mobileapp.activity.CheckoutActivity
import com.valvalio.toffaha.mobileapp.activity.SignupAddAddressActivity
import com.valvalio.toffaha.mobileapp.activity.LoginActivity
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
import com.valvalio.toffaha.mobileapp.model.login.Customer
import com.valvalio.toffaha.mobileapp.model.login.CustomerAddress
import com.valvalio.toffaha.mobileapp.model.login.LoginResponse
import com.valvalio.toffaha.mobileapp.util.AppConstants
import com.valvalio.toffaha.mobileapp.util.GRadioGroup
import com.valvalio.toffaha.mobileapp.util.SharedPreferenceUtil
import com.valvalio.toffaha.mobileapp.util.SharedPreferenceUtil.CartAmount
import com.valvalio.toffaha.mobileapp.util.SharedPreferenceUtil.cart_count
import com.valvalio.toffaha.mobileapp.util.SharedPreferenceUtil.MoveOnCheckoutActivity
import com.valvalio.toffaha.mobileapp.util.SharedPreferenceUtil.payment_methods
import com.valvalio.toffaha.mobileapp.util.SharedPreferenceUtil.SP_AreaId
import com.valvalio.toffaha.mobileapp.util.SharedPreferenceUtil.SP_BackFromEditProfileToCheckout
import com.valvalio.toffaha.mobileapp.util.SharedPreferenceUtil.SP_LastSelectedAddressId
import com.valvalio.toffaha.mobileapp.util.SharedPreferenceUtil.SP_UserLoggedInStatus
import com.valvalio.toffaha.mobileapp.util.SharedPreferenceUtil.SelectedAreaId
import com.valvalio.toffaha.mobileapp.util.SharedPreferenceUtil.Selected_Area
import com.valvalio.toffaha.mobileapp.util.SharedPreferenceUtil.setAddress
import com.valvalio.toffaha.mobileapp.util.SharedPreferenceUtil.userId
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Calls must follow this order: onViewCreated stores the remembered area, init builds the footer
 * and the adapter, then onResume starts both network loads. Any method that touches footer views
 * needs setListFooterView to have run first, or its !! calls on those views throw.
 */
class ShoppingBagFragment : BaseFragment() {

    /**
     * Address text views and title views of the rendered rows, kept in row order, so entry i
     * belongs to address i and to the radio button whose id is i when a selection is recolored.
     */
    private var txtAddressViews: MutableList<TextView>? = null
    private var txtAddressTitleViews: MutableList<TextView>? = null
    /**
     * Adapter for the list; it holds the same ArrayList instance as listShoppedProductVo below, so
     * changes to that list show after notifyDataSetChanged.
     */
    private var mShoppedProductsListAdapter: ShoppedProductsListAdapter? = null
    /**
     * Backing list shared with the adapter. getCartDetails clears and refills this instance in
     * place; assigning a new list here would leave the adapter showing the old items.
     */
    private var listShoppedProductVo: ArrayList<CartDetailsItem>? = null
    private var footerView: View? = null
    private var inflater: LayoutInflater? = null
    /**
     * Item picked for deletion. The delete icon sets it before the confirm dialog opens, and the
     * confirm button reads it with !!, so it must be set before showAlertMessage can delete
     * anything.
     */
    internal var mCurrentProductForRemove: CartDetailsItem? = null
    private var tvCheckout_ShoppingBagDetailsFragment: TextView? = null
    private var ll_Footer_AddNewAddress: LinearLayout? = null
    private var tvContinueShopping: TextView? = null
    private var txt_Footer_SubTotal: TextView? = null
    private var txt_Footer_DeliveryCharges: TextView? = null
    private var txt_Footer_Total: TextView? = null
    private var rgUserAvailableAddressesListContainerLayout_CheckoutFragment: RadioGroup? = null
    /**
     * Address checkout will use. renderAllAvailableAddresses resets it to an empty
     * CustomerAddress, then to the first saved address, then to whichever row the selection rules
     * or a tap pick. The checkout button requires its areaId to be non-empty.
     */
    private var selectedCustomerAddress: CustomerAddress? = null
    /**
     * Cart subtotal from the server as a float; footer totals add deliveryCharges to it.
     */
    var mTotalBagAmount = 0f
    /**
     * Rebuilt on every address render. Its activeButtonIndex is saved as the last selected row
     * position before leaving for checkout or for address entry.
     */
    var mGRadioGroup: GRadioGroup? = null
    /**
     * Read by the checkout button to refuse an empty cart with a toast.
     */
    var bIsCartEmpty = false
    /**
     * Edit flag set from the EventBus events in onEvent; getCartDetails reads it to pick the Edit
     * or Done label.
     */
    var bIsEdit = false
    var mOptionsContainerLayoutParamInOuterLayout: LinearLayout.LayoutParams? = null
    var etProductTotalQuantityTemp: EditText? = null
    /**
     * Five percent of the device width in integer pixels, e.g. a width of 1080 gives 54.
     */
    var mOuterLayoutInternalMargin: Int = 0
    private var strSelectedProducts = ""
    private var strSelectedProductsPrice = ""
    var mActivity: Activity? = null
    private val NO_OF_CONTROLS = 1
    /**
     * Delivery charge kept as text from the selected address and parsed with toFloat whenever
     * totals are computed, so it must hold a number. It starts at "0", so totals equal the
     * subtotal until an address is loaded.
     */
    private var deliveryCharges = "0"
    /**
     * Minimum order value parsed in setListFooterView from the area table or "0".
     */
    var fMinimumOrder = 0f
    var productQnt = 1
    /**
     * Every radio button of the current address rows, used to uncheck all rows before the tapped
     * one is checked.
     */
    internal var radios: MutableList<SIRadioButton> = ArrayList();
    /**
     * Customer address id taken from the stored area object when the view is created.
     */
    var selectedAddressId = ""

    /**
     * Edit mode switch: when true, rows show their delete icon and showAlert opens its dialog;
     * when false, delete icons are hidden and removal dialogs are ignored.
     */
    private var isRemoveVisible = false;
    /**
     * Copy of the Selected_Area preference read during address rendering to decide which row
     * starts selected.
     */
    private var isLastAreaSelected = false

    /**
     * Inflates the cart layout without attaching it; init and setListFooterView find the list view
     * inside it later.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.fragment_shoppingbag, container, false)

    /**
     * Captures the activity and, when getAreaObject returns an area tied to a customer address,
     * stores that area id and raises the Selected_Area flag so renderAllAvailableAddresses
     * preselects the address in that area.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        mActivity = activity!!
        getAreaObject(mActivity!!)?.apply {
            // Only a non-null, non-empty customer address id sets the flags; otherwise the
            // preferences keep their previous values.
            if (customerAddressId != null && customerAddressId.isNotEmpty()) {
                selectedAddressId = customerAddressId
                SharedPreferenceUtil.setPreference(mActivity!!, SP_AreaId, areaId)
                SharedPreferenceUtil.setPreference(mActivity!!, Selected_Area, true)
            }
        }

        // Must run after mActivity is assigned, since init and the footer setup dereference it
        // with !!.
        init()
    }

    /**
     * Shows the view at once by visibility; no animation runs. Called for delete icons in
     * left-to-right layouts.
     */
    fun slideToLeft(view: View) {
        view.visibility = View.VISIBLE
    }

    /**
     * Same as slideToLeft, used when the language is not English.
     */
    fun slideToLeft_Ar(view: View) {
        view.visibility = View.VISIBLE
    }

    /**
     * Hides the view at once with GONE, so the row gives up the icon's space.
     */
    fun slideToRight(view: View) {
        view.visibility = View.GONE
    }

    /**
     * Same as slideToRight, used when the language is not English.
     */
    fun slideToRight_Ar(view: View) {
        view.visibility = View.GONE
    }


    /**
     * Builds the footer, layout parameters and list adapter once per view. It reads the view with
     * !!, so it may only run after onCreateView has returned a view.
     */
    fun init() {
        // Records a screen view for analytics under the shopping bag screen name.
        ToffahaApplication.mInstance!!.setTrackScreenView(activity!!, TrackerName.TrackerScreenView.shoppingBagActivity)
        // Clears setAddress when the view is built, so address rendering falls back to the first
        // row unless the add-address or checkout path sets it again.
        SharedPreferenceUtil.setPreference(mActivity!!, setAddress, false)

        // Kept in a field because renderAllAvailableAddresses inflates address rows with it later.
        val li = mActivity!!.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater = li

        // The footer must exist before the adapter is attached and before any address rows or
        // totals are written into it.
        setListFooterView()
        // Integer arithmetic. With a width of 1080 the side and top margins are 54, and the bottom
        // margin below is 1080 * 70 / 100 = 756.
        mOuterLayoutInternalMargin = AppConstants.DEVICE_WIDTH * 5 / 100
        mOptionsContainerLayoutParamInOuterLayout = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        mOptionsContainerLayoutParamInOuterLayout!!.setMargins(mOuterLayoutInternalMargin, mOuterLayoutInternalMargin, mOuterLayoutInternalMargin, AppConstants.DEVICE_WIDTH * 70 / 100)

        var tvSignin: TextView? = null
        // Sign-in link in the main layout, which opens the login screen with no extra flags.
        tvSignin = view!!.findViewById<View>(R.id.tvSignin_ShoppingBagDetailsFragment) as TextViewPlus
        tvSignin.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val intent = Intent(mActivity!!, LoginActivity::class.java)
                startActivity(intent)
                setActivityCalled()
            }
        })
        // The footer was added in setListFooterView before this adapter is attached, the order
        // older platform versions require for addFooterView.
        listShoppedProductVo = ArrayList()
        mShoppedProductsListAdapter = ShoppedProductsListAdapter(listShoppedProductVo!!)
        view!!.findViewById<ListView>(R.id.lvShoppingBagListView_ShoppingBagDetailsFragment).adapter = mShoppedProductsListAdapter
    }

    /**
     * Both loads start together and may finish in any order. If customer details arrive first, the
     * footer total uses the previous mTotalBagAmount until the cart response calls
     * setCurrentTotalAmount with the new subtotal and the current deliveryCharges.
     */
    override fun onResume() {
        super.onResume()

        getCustomerDetail()
        // Shows the progress dialog and does not open checkout.
        getCartDetails(true, false)
    }

    /**
     * Receives String events posted on the default EventBus, delivered on the main thread while
     * this instance is registered; a null event is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(liveFeed: String?) {
        if (liveFeed != null) {

            // MYORDER_EDIT_VIEW hides delete icons and MYORDER_EDIT_DONE shows them. Refreshing
            // the adapter rebinds each visible row, so its delete icon follows isRemoveVisible.
            // The comparison ignores letter case.
            if (liveFeed.equals(AppConstants.MYORDER_EDIT_VIEW, ignoreCase = true)) {
                bIsEdit = false
                isRemoveVisible = false;
                mShoppedProductsListAdapter!!.notifyDataSetChanged()

            } else if (liveFeed.equals(AppConstants.MYORDER_EDIT_DONE, ignoreCase = true)) {
                bIsEdit = true
                isRemoveVisible = true;
                mShoppedProductsListAdapter!!.notifyDataSetChanged()
            }
        }
    }

    /**
     * Inflates the list footer, caches its views, wires the checkout, continue shopping and
     * add-address actions, computes fMinimumOrder and attaches the footer to the list.
     */
    private fun setListFooterView() {
            // Inflated with a null parent; the ListView supplies the layout parameters once the
            // view is added as a footer.
            footerView = mActivity!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE).let {it as LayoutInflater}.inflate(R.layout.footer_shopping, null, false)
            /*************************************** Button Checkout ********************************************/
            tvCheckout_ShoppingBagDetailsFragment = footerView!!.findViewById<View>(R.id.tvCheckout_ShoppingBagDetailsFragment) as TextViewPlus
            tvContinueShopping = footerView!!.findViewById<View>(R.id.tvContinue_Shopping) as TextViewPlus
            txt_Footer_DeliveryCharges = footerView!!.findViewById<View>(R.id.txt_Footer_DeliveryCharges) as TextViewPlus
            txt_Footer_SubTotal = footerView!!.findViewById<View>(R.id.txt_Footer_SubTotal) as TextViewPlus
            txt_Footer_Total = footerView!!.findViewById<View>(R.id.txt_Footer_Total) as TextViewPlus
            ll_Footer_AddNewAddress = footerView!!.findViewById<View>(R.id.ll_Footer_AddNewAddress) as LinearLayout
            rgUserAvailableAddressesListContainerLayout_CheckoutFragment = footerView!!.findViewById<View>(R.id.rgUserAvailableAddressesListContainerLayout_CheckoutFragment) as RadioGroup
            // Checkout flow: a guest goes to login. A logged-in user with an empty cart gets a
            // toast. A user without saved addresses goes to address entry. Otherwise the cart is
            // reloaded and checkout opens from the response.
            tvCheckout_ShoppingBagDetailsFragment!!.setOnClickListener {
                if (SharedPreferenceUtil.getPreference(mActivity!!, SP_UserLoggedInStatus, false)) {
                    if (bIsCartEmpty) {
                        BaseActivity.setToast(getString(R.string.cart_is_empty))
                    } else {
                        // The count comes from the local AddressTable, which getCustomerDetail
                        // fills from the server.
                        if (AddressTable(mActivity!!).selectData().size > 0) {
                            // An address counts as chosen only if its areaId is non-null and
                            // non-empty; the empty CustomerAddress set at the start of rendering
                            // fails this test.
                            if (selectedCustomerAddress != null && selectedCustomerAddress!!.areaId != null && selectedCustomerAddress!!.areaId!!.isNotEmpty()) {
                                // Reloads the cart so checkout gets current product names, prices
                                // and amount; the true second argument makes the response open
                                // CheckoutActivity.
                                getCartDetails(true, true)
                            } else {
                                BaseActivity.setToast(getString(R.string.select_delivery_add))
                            }

                        } else {
                            // No saved address yet: opens address entry in add mode with an empty
                            // address id and a flag to return to the shopping bag.
                            BaseActivity.setToast(getString(R.string.one_address))
                            val intent = Intent(mActivity!!, SignupAddAddressActivity::class.java)
                            intent.putExtra("backToShoppingBag", true)
                            intent.putExtra("isAddAddress", true)
                            intent.putExtra("addressId", "")
                            startActivity(intent)
                            BaseActivity.setActivityCalled()
                        }
                    }
                } else {
                    // Guest path: records that checkout was requested and stores the cart amount
                    // as text, e.g. 12.5f becomes "12.5", then opens login.
                    SharedPreferenceUtil.setPreference(mActivity!!, MoveOnCheckoutActivity, true)
                    SharedPreferenceUtil.setPreference(mActivity!!, CartAmount, "" + mTotalBagAmount)
                    val intent = Intent(mActivity!!, LoginActivity::class.java)
                    startActivity(intent)
                    BaseActivity.setActivityCalled()
                }
            }

            // Posts the same HOMETAB event that getCartDetails posts for an empty cart.
            tvContinueShopping!!.setOnClickListener { EventBus.getDefault().post(AppConstants.HOMETAB) }

            ll_Footer_AddNewAddress!!.setOnClickListener {
                // Logged-in users get setAddress and SP_BackFromEditProfileToCheckout raised
                // before address entry opens; guests only get the latter cleared.
                if (SharedPreferenceUtil.getPreference(mActivity!!, SP_UserLoggedInStatus, false)) {
                    SharedPreferenceUtil.setPreference(mActivity!!, setAddress, true)
                    SharedPreferenceUtil.setPreference(mActivity!!, SP_BackFromEditProfileToCheckout, true)
                    mGRadioGroup?.apply {
                        // The saved row position lets renderAllAvailableAddresses reselect this
                        // row on return, because setAddress is now true. It is skipped when no
                        // address group was rendered.
                        SharedPreferenceUtil.setPreference(mActivity!!, SP_LastSelectedAddressId, activeButtonIndex)
                    }
                } else SharedPreferenceUtil.setPreference(mActivity!!, SP_BackFromEditProfileToCheckout, false)
                // Opens address entry in add mode for both users and guests.
                val intent = Intent(mActivity!!, SignupAddAddressActivity::class.java)
                intent.putExtra("backToShoppingBag", true)
                intent.putExtra("isAddAddress", true)
                intent.putExtra("addressId", "")
                startActivity(intent)
                BaseActivity.setActivityCalled()
            }

            // SelectedAreaId reads as "-1" when nothing is stored. The area table is queried only
            // when the stored value equals "-1"; any other value gives a minimum order of "0".
            val selectedArea = SharedPreferenceUtil.getPreference(mActivity!!, SelectedAreaId, "-1")
            val minimumOrder = if (TextUtils.equals(selectedArea, "-1")) {
                // The where clause is built by joining the ID column with the stored value. It
                // takes minimumOrder from the first matching row, or "0" when no row matches.
                AreaTable(mActivity!!).selectData(AreaTable.ID + "='" + selectedArea + "'").let {
                    if (it.size > 0) it[0].minimumOrder else "0"
                }
            } else "0"

            // Float.valueOf throws NumberFormatException on non-numeric text, and the !! throws if
            // the row's minimumOrder is null. Neither is caught here, so either would abort the
            // view setup.
            fMinimumOrder = java.lang.Float.valueOf(minimumOrder!!)

            BaseActivity.setLog("Min Order : $minimumOrder Float : $fMinimumOrder")

        // Adds the footer as the last list item, so it scrolls with the products.
        view!!.findViewById<ListView>(R.id.lvShoppingBagListView_ShoppingBagDetailsFragment).addFooterView(footerView)
    }

    /**
     * Loads the cart from the server into the shared list, builds the product and price summaries,
     * and updates the totals. With moveOnNextScreen it then saves the selection flags and opens
     * CheckoutActivity with those summaries.
     */
    fun getCartDetails(setProgressDialogShow: Boolean, moveOnNextScreen: Boolean) {

        // Without a network connection nothing happens: no dialog and no reload.
        if (isNetworkAvailable()) {
            if (setProgressDialogShow) {
                showDialog()
            }

            // A logged-in user is identified by the stored userId; a guest sends the secure id as
            // both the customer id and the device id.
            val ca = if (isLogined()) {
                CartCountRequestModel(SharedPreferenceUtil.getPreference(mActivity!!, userId, ""),
                        AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN, AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE, getSecureId(mActivity!!))
            } else {
                CartCountRequestModel(getSecureId(mActivity!!),
                        AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN, AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE, getSecureId(mActivity!!))
            }

            // Wraps the request model with the cart-details method name expected by the REST
            // service.
            val request = CartCountRequest(AppConstants.get_cart_details_v9, ca)
            ToffahaApplication.restClient!!.getRestServices()!!.getCartDetails(request, "https://shop.example/admin/rest/server/").enqueue(object : Callback<CartDetailsResponse> {
                override fun onResponse(call: Call<CartDetailsResponse>, response: Response<CartDetailsResponse>) {
                    // The dialog is dismissed only when this call showed it, matching showDialog
                    // above.
                    if (setProgressDialogShow) {
                        dismissDialog()
                    }
                    val responseData = response.body()
                    try {
                        // A null body or a response that isValidResponse rejects leaves the list
                        // and the totals untouched.
                        if (responseData != null && isValidResponse(mActivity!!, responseData, false)) {
                            responseData.data?.apply {
                                val cartItemsList = cartDetails
                                // A non-empty cart replaces the list contents; an empty or missing
                                // list posts HOMETAB instead.
                                if (cartItemsList != null && cartItemsList.size > 0) {
                                    listShoppedProductVo!!.clear()


                                    // Payment methods from the response are saved to preferences
                                    // for later screens.
                                    SharedPreferenceUtil.setPreference(mActivity!!, payment_methods, paymentMethods)


                                    listShoppedProductVo!!.addAll(cartItemsList)

                                    // Builds line-separated summaries with no trailing newline.
                                    // For items A with subtotal "3" and B with "4.5" this gives
                                    // "A\nB" and "KD 3\nKD 4.5". The product name follows the
                                    // current language.
                                    strSelectedProducts = ""
                                    strSelectedProductsPrice = ""
                                    for (i in 0 until listShoppedProductVo!!.size) {
                                        if (i == listShoppedProductVo!!.size - 1) {
                                            if (AppConstants.isEnglishLang)
                                                strSelectedProducts += listShoppedProductVo!![i].productName
                                            else
                                                strSelectedProducts += listShoppedProductVo!![i].productNameAr

                                            strSelectedProductsPrice += "KD " + listShoppedProductVo!![i].subTotal!!
                                        } else {
                                            if (AppConstants.isEnglishLang)
                                                strSelectedProducts += listShoppedProductVo!![i].productName!! + "\n"
                                            else
                                                strSelectedProducts += listShoppedProductVo!![i].productNameAr!! + "\n"

                                            strSelectedProductsPrice += "KD " + listShoppedProductVo!![i].subTotal + "\n"
                                        }
                                    }
                                    mShoppedProductsListAdapter!!.notifyDataSetChanged()
                                    // totalAmount is text; a non-numeric value throws, the catch
                                    // below swallows it, and the list stays updated while the
                                    // totals do not.
                                    mTotalBagAmount = totalAmount.toFloat()
                                    // Redraws subtotal and total in the footer from the new amount
                                    // and the current deliveryCharges.
                                    setCurrentTotalAmount()
                                    // Only the checkout button passes true, after it has checked
                                    // that an address with an area is selected.
                                    if (moveOnNextScreen && listShoppedProductVo!!.size > 0) {

                                        SharedPreferenceUtil.setPreference(mActivity!!, SP_BackFromEditProfileToCheckout, false)
                                        // Needs renderAllAvailableAddresses to have built
                                        // mGRadioGroup; if it has not, the !! throws inside the
                                        // try and checkout does not open.
                                        SharedPreferenceUtil.setPreference(mActivity!!, SP_LastSelectedAddressId, mGRadioGroup!!.activeButtonIndex)
                                        SharedPreferenceUtil.setPreference(mActivity!!, setAddress, true)
                                        setLog("Address id : " + selectedCustomerAddress!!.id)
                                        // The bundle carries both summaries, the selected address
                                        // id and the cart amount as a float.
                                        val checkOutIntent = Intent(mActivity!!, CheckoutActivity::class.java)
                                        val extra1 = Bundle()
                                        extra1.putString("selectedProducts", strSelectedProducts)
                                        extra1.putString("selectedProductsPrice", strSelectedProductsPrice)
                                        extra1.putString("AddressId", selectedCustomerAddress!!.id)
                                        extra1.putFloat("cartAmount", mTotalBagAmount)
                                        setLog("All values \nselectedProducts : $strSelectedProducts\nselectedProductsPrice : $strSelectedProductsPrice\nAddressId : ${selectedCustomerAddress!!.id}\ncartAmount : $mTotalBagAmount")
                                        checkOutIntent.putExtras(extra1)
                                        startActivity(checkOutIntent)
                                        setActivityCalled()
                                    }
                                    if (listShoppedProductVo != null) {
                                        if (listShoppedProductVo!!.size == 0) {
                                            mShoppedProductsListAdapter!!.notifyDataSetChanged()
                                            if (bIsEdit) {
                                                view!!.findViewById<TextViewPlus>(R.id.tvEditCart).setText(R.string.edit)
                                                isRemoveVisible = false;
                                                mShoppedProductsListAdapter!!.notifyDataSetChanged()
                                            } else {
                                                view!!.findViewById<TextViewPlus>(R.id.tvEditCart).setText(R.string.done)
                                                isRemoveVisible = true;
                                                mShoppedProductsListAdapter!!.notifyDataSetChanged()
                                            }
                                            bIsCartEmpty = true
                                        }
                                    }
                                } else {
                                    // The server cart is empty, so the app is sent to the home
                                    // tab.
                                    EventBus.getDefault().post(AppConstants.HOMETAB)
                                }
                            }
                        }
                    } catch (e: Exception) {
                        // Any exception, including a null hit by !!, is printed and dropped, so
                        // the screen keeps what it showed before.
                        e.printStackTrace()
                    }

                }

                // On a network failure only the dialog is closed; the list and totals stay as they
                // were.
                override fun onFailure(call: Call<CartDetailsResponse>, t: Throwable) {
                    if (setProgressDialogShow) {
                        dismissDialog()
                    }
                }
            })
        }
    }

    /**
     * Opens the confirm dialog only in edit mode (isRemoveVisible). It passes the English or
     * Arabic message and button label that match the current language.
     */
    internal fun showAlert(p_msg_en: String, p_msg_ar: String, p_btn_en: String, p_btn_ar: String, p_resCode: Int) {
        if (isRemoveVisible){
            if (AppConstants.isEnglishLang == true) {
                showAlertMessage(p_msg_en, p_resCode, p_btn_en)
            } else {
                showAlertMessage(p_msg_ar, p_resCode, p_btn_ar)
            }
        }

    }

    /**
     * Builds a full-width, centered, untitled dialog that can be cancelled by back or an outside
     * tap. The first button deletes mCurrentProductForRemove and the second only closes the
     * dialog.
     */
    private fun showAlertMessage(p_message: String, p_actionChoice: Int, p_actionButton1_lbl: String) {
        val dialog = Dialog(mActivity!!)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.layout_dialog_alert)
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        // The transparent window background leaves only the dialog layout's own drawing visible,
        // and the animation style applies to showing and hiding.
        val window = dialog.window!!
        window.attributes.windowAnimations = R.style.AnimationOutIn
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Copies the current window attributes, then overrides the size so the dialog fills the
        // width and wraps its height.
        val wlp = WindowManager.LayoutParams()
        wlp.copyFrom(dialog.window!!.attributes)
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT
        window.setGravity(Gravity.CENTER)
        window.attributes = wlp
        val tvAlertMessageForPopup = dialog.findViewById<View>(R.id.tvAlertMessage_AlertDialog) as TextView
        val tvAction1ForPopup = dialog.findViewById<View>(R.id.tvAction1_AlertDialog) as TextView
        val tvAction2ForPopup = dialog.findViewById<View>(R.id.tvAction2_AlertDialog) as TextView

        tvAlertMessageForPopup.text = p_message
        tvAction1ForPopup.text = p_actionButton1_lbl

        // FINISHAPP, LOGOUT and REMOVEPRODUCT show a second button labelled no; NOACTION and other
        // values leave it as the layout defines.
        if (p_actionChoice != AppConstants.ALERTDIALOG_ACTIONCHOICE_NOACTION) {
            if (AppConstants.ALERTDIALOG_ACTIONCHOICE_FINISHAPP == p_actionChoice) {
                tvAction2ForPopup.text = getString(R.string.no)
                tvAction2ForPopup.visibility = View.VISIBLE
            } else if (AppConstants.ALERTDIALOG_ACTIONCHOICE_LOGOUT == p_actionChoice) {
                tvAction2ForPopup.text = getString(R.string.no)
                tvAction2ForPopup.visibility = View.VISIBLE
            } else if (AppConstants.ALERTDIALOG_ACTIONCHOICE_REMOVEPRODUCT == p_actionChoice) {
                tvAction2ForPopup.text = getString(R.string.no)
                tvAction2ForPopup.visibility = View.VISIBLE
            }
        }


        // The first button always deletes the current product, whichever action choice was passed.
        tvAction1ForPopup.setOnClickListener {
            dialog.dismiss()
            setDeleteCartAPI(mCurrentProductForRemove!!)
        }

        // The second button only closes the dialog, so nothing is deleted.
        tvAction2ForPopup.setOnClickListener { dialog.dismiss() }

        dialog.show()
    }

    /**
     * Asks the server to remove one cart line by its id, using the same user or guest identity
     * rules as getCartDetails.
     */
    fun setDeleteCartAPI(cartDetailsItem: CartDetailsItem) {
        if (isNetworkAvailable()) {

            // A logged-in user sends the stored userId, a guest sends the secure id; both also
            // send the secure id as the device id.
            val ca = if (isLogined()) {
                CartDeleteRequestModel(SharedPreferenceUtil.getPreference(mActivity!!, userId, ""),
                        AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN, AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE, cartDetailsItem.id,
                        getSecureId(mActivity!!))
            } else {
                CartDeleteRequestModel(getSecureId(mActivity!!),
                        AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN, AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE, cartDetailsItem.id,
                        getSecureId(mActivity!!))
            }

            // Wraps the model with the delete method name expected by the REST service.
            val request = CartDeleteRequest(AppConstants.delete_cart, ca)
            ToffahaApplication.restClient!!.getRestServices()!!.deleteItemFromCart(request, "https://shop.example/admin/rest/server/").enqueue(object : Callback<CartDeleteResponse> {
                override fun onResponse(call: Call<CartDeleteResponse>, response: Response<CartDeleteResponse>) {

                    val responseData = response.body()
                    try {
                        if (responseData != null && isValidResponse(mActivity!!, responseData, true)) {
                            responseData.data?.apply {
                                // On success the footer updates at once from the returned
                                // cartAmount and the stored cart count changes, while the cart
                                // reload refreshes the list.
                                if (success) {
                                    getCartDetails(true, false)
                                    mTotalBagAmount = cartAmount.toFloat()
                                    setCurrentTotalAmount()
                                   // The stored cart count is updated for other screens that read
                                   // it from preferences.
                                   SharedPreferenceUtil.setPreference(mActivity!!,cart_count,cartCount)
                                    getCartDetails(false, false)
                                }
                            }

                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }

                // Failures are ignored; no dialog was shown for this call, so none needs closing.
                override fun onFailure(call: Call<CartDeleteResponse>, t: Throwable) {
                }
            })
        }
    }

    /**
     * Writes the subtotal and the total into the footer. For example, a subtotal of 12.5 with
     * deliveryCharges "1" shows 12.5 and 13.5, formatted by getDecimalFormat.
     */
    private fun setCurrentTotalAmount() {
        txt_Footer_SubTotal!!.text = getDecimalFormat(mTotalBagAmount.toDouble())

        // Throws NumberFormatException if deliveryCharges is not numeric.
        val totalAmount = mTotalBagAmount + deliveryCharges.toFloat()
        txt_Footer_Total!!.text = getDecimalFormat(totalAmount.toDouble())

    }

    /**
     * List adapter over the shared cart list. Each row shows name, unit, quantity, line subtotal
     * and image, with add, remove and delete actions that call back into the fragment.
     */
    inner class ShoppedProductsListAdapter(cartItemsList: ArrayList<CartDetailsItem>) : BaseAdapter() {
        val fragment: ShoppingBagFragment get() = this@ShoppingBagFragment
        /**
         * Same list instance the fragment refills, so counts follow its clear and addAll after
         * notifyDataSetChanged.
         */
        var listShoppedProductVo: ArrayList<CartDetailsItem> = cartItemsList

        /**
         * Shared image loader from the application, used by each row's NetworkImageView.
         */
        var mImageLoader: ImageLoader? = ToffahaApplication.mImageLoader

        override fun getCount(): Int = listShoppedProductVo.size

        override fun getItem(position: Int): CartDetailsItem = listShoppedProductVo[position]

        override fun getItemId(position: Int): Long = position.toLong()

        /**
         * Reuses recycled rows through the ViewHolder kept in the view tag and rebinds every field
         * and listener on each call, so a recycled row never keeps another item's data or actions.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View? {
            val viewHolder: ViewHolder?
            val finalView: View?
            if (convertView == null) {
                // A new row is inflated and its child views are cached once, so later binds skip
                // findViewById.
                viewHolder = ViewHolder()
                val li = mActivity!!.getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                // Inflated with a null parent; the ListView applies its own layout parameters.
                finalView = li.inflate(R.layout.item_shopped_product, null)
                viewHolder.ivDeleteProduct = finalView!!.findViewById<View>(R.id.ivDeleteProduct) as ImageView
                viewHolder.ivAddQnt = finalView.findViewById<View>(R.id.ivAddQnt_ProductSaleTypeDetailsLayout) as ImageView
                viewHolder.ivRemoveQnt = finalView.findViewById<View>(R.id.ivRemoveQnt_ProductSaleTypeDetailsLayout) as ImageView
                viewHolder.imgProduct = (finalView.findViewById<View>(R.id.img_ProductIcon) as NetworkImageView)
                viewHolder.tvProductNameTitle = finalView.findViewById<View>(R.id.tvProductNameTitle_ShoppedProductsListAdapter) as TextView
                viewHolder.etProductTotalQuantity = finalView.findViewById<View>(R.id.etProductTotalQuantity_ShoppedProductsListAdapter) as EditText
                //disable keyboard on edit text
                viewHolder.etProductTotalQuantity!!.inputType = InputType.TYPE_NULL
                viewHolder.tvProductTotalPrice = finalView.findViewById<View>(R.id.tvProductTotalPrice_ShoppedProductsListAdapter) as TextView
                viewHolder.tvProductDetails = finalView.findViewById<View>(R.id.tvProductDetails) as TextView
                // Keeps a reference to the quantity field of the most recently inflated row.
                etProductTotalQuantityTemp = viewHolder.etProductTotalQuantity

                // The holder is stored in the tag so a recycled convertView can be bound without
                // lookups.
                finalView.tag = viewHolder
            } else {
                finalView = convertView
                viewHolder = finalView.tag as ViewHolder
            }



            // Product name and unit text follow the current language.
            val spv = getItem(position)
            if (AppConstants.isEnglishLang) {
                viewHolder!!.tvProductNameTitle!!.text = spv.productName
            } else {
                viewHolder!!.tvProductNameTitle!!.text = spv.productNameAr
            }

            // The quantity text set here is the value the plus and minus buttons read back.
            viewHolder.etProductTotalQuantity!!.setText(spv.quantity)
            var productTotalNetAmount: Float
            // A missing or non-numeric subtotal shows as zero instead of stopping the row from
            // binding.
            try {
                productTotalNetAmount = spv.subTotal!!.toFloat()
            } catch (e: Exception) {
                e.printStackTrace()
                productTotalNetAmount = 0f
            }

            // The formatted amount gets " KD" appended.
            viewHolder.tvProductTotalPrice!!.text = getDecimalFormatText(productTotalNetAmount) + " KD"
            viewHolder.tvProductDetails!!.text = if (AppConstants.isEnglishLang) spv.unit else spv.unitAr
                // NetworkImageView loads the URL through the shared loader; giving a recycled row
                // the new URL replaces the previous item's image.
                if (TextUtils.isEmpty(spv.productImage)){
                    viewHolder.imgProduct!!.setImageUrl(spv.productImage, mImageLoader)
                }else{
                    viewHolder.imgProduct!!.setImageUrl(spv.productImage, mImageLoader)
                }
            // Sends the new absolute quantity. The text "3" becomes 4 and sends "4"; "2.5"
            // truncates to 2 and sends "3"; empty or non-numeric text counts as 0 and sends "1".
            viewHolder.ivAddQnt!!.setOnClickListener {
                val quantity = viewHolder.etProductTotalQuantity!!.text.toString().toFloatOrNull()?.toInt() ?: 0
                add2Cart(spv, (quantity + 1).toString())
            }
            // Decreasing stops at 1: "2" sends "1", while "1", "0" or unreadable text sends
            // nothing.
            viewHolder.ivRemoveQnt!!.setOnClickListener {
                val quantity = viewHolder.etProductTotalQuantity!!.text.toString().toFloatOrNull()?.toInt() ?: 0
                if (quantity > 1) {
                    add2Cart(spv, (quantity - 1).toString())
                }
            }

            DeleteCartListener(spv)
            // The closure captures this position's item, so after recycling the icon always
            // targets the item just bound.
            viewHolder.ivDeleteProduct!!.setOnClickListener {
                // The item is stored in the fragment field that the confirm button reads.
                mCurrentProductForRemove = CartDetailsItem()
                mCurrentProductForRemove = spv
                showAlert(getString(R.string.are_sure_remove), getString(R.string.are_sure_remove), getString(R.string.yes), getString(R.string.yes), AppConstants.ALERTDIALOG_ACTIONCHOICE_REMOVEPRODUCT)
            }
            // The delete icon follows isRemoveVisible and is changed only when its current
            // visibility differs, choosing the English or Arabic helper by language.
            if (isRemoveVisible) {
                if (viewHolder.ivDeleteProduct!!.visibility == View.GONE) {
                    if (AppConstants.isEnglishLang) {
                        slideToLeft(viewHolder.ivDeleteProduct!!)
                    } else {
                        slideToLeft_Ar(viewHolder.ivDeleteProduct!!);
                    }
                }
            } else {
                if (viewHolder.ivDeleteProduct!!.visibility == View.VISIBLE) {
                    if (AppConstants.isEnglishLang) {
                        slideToRight(viewHolder.ivDeleteProduct!!)
                    } else {
                        slideToRight_Ar(viewHolder.ivDeleteProduct!!);
                    }
                }
            }
            // Promotion items hide their quantity controls with INVISIBLE, which keeps the row's
            // spacing; other items restore them, since a recycled row may have hidden them.
            if (spv.isPromotion == 1) {
                viewHolder.ivAddQnt!!.setVisibility(View.INVISIBLE)
                viewHolder.ivRemoveQnt!!.setVisibility(View.INVISIBLE)
                viewHolder.etProductTotalQuantity!!.setVisibility(View.INVISIBLE)
            } else {
                viewHolder.ivAddQnt!!.setVisibility(View.VISIBLE)
                viewHolder.ivRemoveQnt!!.setVisibility(View.VISIBLE)
                viewHolder.etProductTotalQuantity!!.setVisibility(View.VISIBLE)
            }
            return finalView
        }

        /**
         * Child views of one row, cached in the row's tag so getView can rebind without lookups.
         */
        inner class ViewHolder {


            var ivDeleteProduct: ImageView? = null
            var ivAddQnt: ImageView? = null
            var ivRemoveQnt: ImageView? = null
            var imgProduct: NetworkImageView? = null
            var tvProductNameTitle: TextView? = null
            var etProductTotalQuantity: EditText? = null
            var tvProductTotalPrice: TextView? = null
            var tvProductDetails: TextView? = null
        }

    }

    /**
     * Click listener bound to one cart item that records it for removal and opens the
     * confirmation, the same steps the inline delete listener in getView takes.
     */
    private inner class DeleteCartListener(private val shoppedProductVo: CartDetailsItem) : View.OnClickListener {

        /**
         * showAlert does nothing unless edit mode is on, so the click has no effect outside it.
         */
        override fun onClick(v: View) {
            mCurrentProductForRemove =  CartDetailsItem()
            mCurrentProductForRemove = shoppedProductVo
            showAlert(getString(R.string.are_sure_remove),getString(R.string.are_sure_remove),getString(R.string.yes),getString(R.string.yes),AppConstants.ALERTDIALOG_ACTIONCHOICE_REMOVEPRODUCT)

        }
    }

    /**
     * Sets one cart line to the given absolute quantity text through the add-to-cart service, then
     * reloads the cart on success so the list and totals show the server's figures.
     */
    fun add2Cart(productScaleType: CartDetailsItem, quentity: String) {

        if (isNetworkAvailable()) {
            // The dialog opens before the request and both callbacks close it, so it never stays
            // open after the call ends.
            showDialog()

            // The line is identified by productId and productUnitId; the constant "0" and
            // "checkout" arguments are passed as they stand.
            val ca = if (isLogined()) {
                AddToCartRequestModel(quentity, SharedPreferenceUtil.getPreference(mActivity!!, userId, ""),
                        AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN, productScaleType.productId, productScaleType.productUnitId,
                        AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE, "0", getSecureId(mActivity!!), "checkout")
            } else {
                AddToCartRequestModel(quentity, getSecureId(mActivity!!),
                        AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN, productScaleType.productId, productScaleType.productUnitId,
                        AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE, "0", getSecureId(mActivity!!), "checkout")
            }

            // Wraps the model with the add-to-cart method name expected by the REST service.
            val request = AddToCartRequest(AppConstants.add_to_cart_v9, ca)
            ToffahaApplication.restClient!!.getRestServices()!!.addToCart(request, "https://shop.example/admin/rest/server/").enqueue(object : Callback<AddToCartResponse> {

                override fun onFailure(call: Call<AddToCartResponse>, t: Throwable) {
                    dismissDialog()
                }

                // Closes the dialog first, so it closes whether or not the body is valid.
                override fun onResponse(call: Call<AddToCartResponse>, response: Response<AddToCartResponse>) {
                    dismissDialog()
                    val responseData = response.body()
                    try {
                        if (responseData != null && isValidResponse(mActivity!!, responseData, true)) {
                            responseData.data?.apply {
                                // The reload shows its own dialog and replaces the whole list.
                                if (success) {
                                    getCartDetails(true,false)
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
     * Fetches the customer, stores the wallet amount, mirrors the server address list into the
     * local AddressTable and re-renders the address rows. No progress dialog is shown.
     */
    fun getCustomerDetail() {
        if (isNetworkAvailable()) {
            // A guest is identified by the secure id in place of the userId.
            val ca = if (isLogined()) {
                CustomerDetailsRequestModel(SharedPreferenceUtil.getPreference(mActivity!!, userId, ""),
                        AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN, AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE)
            } else CustomerDetailsRequestModel(getSecureId(mActivity!!),
                    AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN, AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE)

            // Wraps the model with the customer-detail method name expected by the REST service.
            val request = CustomerDetailsRequest(AppConstants.get_customer_detail, ca)
            ToffahaApplication.restClient!!.getRestServices()!!.getCustomerDetail(request, "https://shop.example/admin/rest/server/").enqueue(object : Callback<LoginResponse> {
                override fun onResponse(call: Call<LoginResponse>, response: Response<LoginResponse>) {
                    // A null body, an invalid response or a null data block leaves the stored
                    // addresses and the rows unchanged.
                    val responseData = response.body()
                    try {
                        if (responseData != null && isValidResponse(mActivity!!, responseData, true)) {
                            responseData.data?.apply {
                                var customerDetail: Customer? = null
                                var customerAddressList: List<CustomerAddress>? = null
                                customerDetail = customer
                                customerAddressList = this.customerAddressList
                                /** customer wallet amount**/
                                SharedPreferenceUtil.setPreference(mActivity!!, SharedPreferenceUtil.isCheckoutEditProfileAddUpdate, false)
                                // walletAmount is text parsed to a float and stored back as text,
                                // e.g. "5" is stored as "5.0". A null customer or wallet throws,
                                // and the catch below drops it.
                                val walletAmount = customerDetail!!.walletAmount!!.toFloat()
                                SharedPreferenceUtil.setPreference(mActivity!!, SharedPreferenceUtil.wallet_amount, walletAmount.toString())

                                /** customer address object **/
                                if (customerAddressList != null) {
                                    // Only a non-empty server list replaces local addresses; an
                                    // empty or null list keeps the old table and the old rows.
                                    if (customerAddressList!!.size > 0) {
                                        val addressTable = AddressTable(mActivity!!)
                                        // All local rows are deleted, then the server rows are
                                        // inserted in server order, so row positions match the
                                        // server list for this render.
                                        if (addressTable.selectData().size > 0) {
                                            addressTable.deleteAll()
                                        }
                                        for (address in customerAddressList) {
                                            addressTable.insert(address)
                                        }
                                        // Rebuilds the rows from the table just written.
                                        renderAllAvailableAddresses()
                                    }
                                }
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }

                // Failures are ignored, leaving the previous addresses on screen.
                override fun onFailure(call: Call<LoginResponse>, t: Throwable) {
                }
            })
        }
    }

    /**
     * Rebuilds the footer's address rows from AddressTable, chooses the starting selection, sets
     * deliveryCharges and the footer totals, and wires tap handlers that change the selected
     * address and recolor the rows.
     */
    @SuppressLint("InflateParams")
    private fun renderAllAvailableAddresses() {

        // Starts from an empty address so that, with no saved rows, the checkout button sees no
        // areaId and refuses to continue.
        selectedCustomerAddress = CustomerAddress()
        val customerAddresses = AddressTable(mActivity!!).selectData()
        // With saved rows the first address becomes the default, and its delivery charge feeds the
        // footer before any selection rule runs.
        if (customerAddresses.size > 0){
            selectedCustomerAddress = customerAddresses[0]
            // Throws if the first address has a null deliveryCharges; the exception reaches the
            // catch in getCustomerDetail.
            deliveryCharges = customerAddresses[0].deliveryCharges!!

            if (AppConstants.isEnglishLang) {
                txt_Footer_DeliveryCharges!!.text = getDecimalFormat(java.lang.Float.valueOf(deliveryCharges).toDouble())
            } else {
                txt_Footer_DeliveryCharges!!.text = getDecimalFormat(java.lang.Float.valueOf(deliveryCharges).toDouble())
            }

            // The total uses the current subtotal, which may still be the old one if the cart
            // response has not arrived.
            val totalAmount = mTotalBagAmount + deliveryCharges.toFloat()
            if (AppConstants.isEnglishLang) {
                txt_Footer_Total!!.text = getDecimalFormat(totalAmount.toDouble())
            } else {
                txt_Footer_Total!!.text = getDecimalFormat(totalAmount.toDouble())
            }
        }

        // With no saved addresses the old rows, the group and the radio list are left as they are.
        if (customerAddresses.size > 0) {
            txtAddressViews = ArrayList()
            txtAddressTitleViews = ArrayList()
            // Clears the previous rows so repeated renders on each resume do not duplicate them.
            rgUserAvailableAddressesListContainerLayout_CheckoutFragment!!.removeAllViews()

            // A fresh group and a fresh radio list are built so they hold only this render's
            // buttons.
            mGRadioGroup = GRadioGroup()
            radios = ArrayList()

            // The loop index is the address position; tap handlers use it to find the address
            // again.
            for (i in customerAddresses.indices) {
                val addressVo = customerAddresses[i]

                // Uses the inflater stored by init, which must have run before this.
                val childView = inflater!!.inflate(R.layout.item_useraddress, null, false)
                childView.tag = i
                val rbtnIsDeliveryAddress = childView.findViewById<View>(R.id.rbtnAddressSelectedStatus_UserAvailableAddressesListAdapter) as SIRadioButton
                val tvAddress = childView.findViewById<View>(R.id.tvAddress_UserAvailableAddressesListAdapter) as TextView
                val txt_Address_Title = childView.findViewById<View>(R.id.txt_Address_Title) as TextView

                // Ids derive from the row index with NO_OF_CONTROLS equal to 1: row 0 gets radio
                // 0, address text 2 and title 3; row 1 gets radio 1, address text 3 and title 4.
                rbtnIsDeliveryAddress.id = i
                tvAddress.id = NO_OF_CONTROLS * i + 2
                txt_Address_Title.id = NO_OF_CONTROLS * i + 3

                // Only the area name changes with the language; block and street labels come from
                // string resources in both branches.
                if (AppConstants.isEnglishLang) {
                    tvAddress.text = addressVo.areaName + ", " + getString(R.string.block) + " " + addressVo.block + ", " + getString(R.string.st) + " " + addressVo.street
                    // A houseType of "1" labels the building number as a house; any other value
                    // labels it as a building.
                    if (TextUtils.equals(addressVo.houseType, "1")) {
                        tvAddress.append(", " + getString(R.string.house) + " " + addressVo.building)
                    } else {
                        tvAddress.append(", " + getString(R.string.building) + " " + addressVo.building)
                    }
                } else {
                    tvAddress.text = addressVo.areaNameAr + ", " + getString(R.string.block) + " " + addressVo.block + ", " + getString(R.string.st) + " " + addressVo.street
                    if (TextUtils.equals(addressVo.houseType, "1")) {
                        tvAddress.append(", " + getString(R.string.house) + " " + addressVo.building)
                    } else {
                        tvAddress.append(", " + getString(R.string.building) + " " + addressVo.building)
                    }
                }

                // The title gets " :" appended and is set only for a non-blank name; otherwise the
                // layout's text stays.
                if (!TextUtils.isEmpty(addressVo.addressName) && addressVo.addressName!!.trim().length > 0) {
                    txt_Address_Title.text = addressVo.addressName + " :"
                }

                // The button is registered in the group and in radios so it can be selected and
                // unchecked together with the others.
                mGRadioGroup!!.addRadioButton(rbtnIsDeliveryAddress)
                radios.add(rbtnIsDeliveryAddress)

                // The selection preferences are read again for every row, so a flag cleared by an
                // earlier row affects the rows after it.
                val selectedArea = SharedPreferenceUtil.getPreference(mActivity!!, SP_AreaId, "")
                isLastAreaSelected = SharedPreferenceUtil.getPreference(mActivity!!, Selected_Area, false)
                val lastSelectedPosition = SharedPreferenceUtil.getPreference(mActivity!!, SP_LastSelectedAddressId, 0)
                val setAddress = SharedPreferenceUtil.getPreference(mActivity!!, SharedPreferenceUtil.setAddress, false)

                // Selection order: first a remembered area whose areaId matches ignoring case,
                // then a remembered row position when setAddress is true, otherwise the first row.
                if (isLastAreaSelected) {
                    if (addressVo.areaId.equals(selectedArea, ignoreCase = true)) {
                        // Clears the flags under the keys "Selected_Area" and "setAddress" once a
                        // row matches.
                        SharedPreferenceUtil.setPreference(mActivity!!, "Selected_Area", false)
                        SharedPreferenceUtil.setPreference(mActivity!!, "setAddress", false)
                        rbtnIsDeliveryAddress.isChecked = true
                        mGRadioGroup!!.selectAddress(rbtnIsDeliveryAddress)
                        tvAddress.setTextColor(ContextCompat.getColor(mActivity!!, R.color.navigation_grey))
                        txt_Address_Title.setTextColor(ContextCompat.getColor(mActivity!!, R.color.colorPrimary))

                        selectedCustomerAddress = addressVo
                    } else {
                        tvAddress.setTextColor(ContextCompat.getColor(mActivity!!, R.color.navigation_grey))
                        txt_Address_Title.setTextColor(ContextCompat.getColor(mActivity!!, R.color.navigation_grey))
                    }
                } else {
                    // setAddress is true after add-address or checkout saved the row position in
                    // SP_LastSelectedAddressId.
                    if (setAddress) {
                        // The stored position defaults to 0, so a missing value selects the first
                        // row.
                        if (i == lastSelectedPosition) {
                            SharedPreferenceUtil.setPreference(mActivity!!, "setAddress", false)
                            rbtnIsDeliveryAddress.isChecked = true
                            mGRadioGroup!!.selectAddress(rbtnIsDeliveryAddress)
                            tvAddress.setTextColor(ContextCompat.getColor(mActivity!!, R.color.navigation_grey))
                            txt_Address_Title.setTextColor(ContextCompat.getColor(mActivity!!, R.color.colorPrimary))

                            selectedCustomerAddress = addressVo
                        } else {
                            tvAddress.setTextColor(ContextCompat.getColor(mActivity!!, R.color.gray_new))
                            txt_Address_Title.setTextColor(ContextCompat.getColor(mActivity!!, R.color.gray_new))
                        }
                    } else {
                        // Default: row 0 is checked and selectedCustomerAddress stays the first
                        // address set above.
                        if (i == 0) {
                            rbtnIsDeliveryAddress.isChecked = true
                            mGRadioGroup!!.selectAddress(rbtnIsDeliveryAddress)
                            mGRadioGroup!!.selectAddress(rbtnIsDeliveryAddress)
                            tvAddress.setTextColor(ContextCompat.getColor(mActivity!!, R.color.navigation_grey))
                            txt_Address_Title.setTextColor(ContextCompat.getColor(mActivity!!, R.color.colorPrimary))
                        } else {
                            tvAddress.setTextColor(ContextCompat.getColor(mActivity!!, R.color.gray_new))
                            txt_Address_Title.setTextColor(ContextCompat.getColor(mActivity!!, R.color.gray_new))
                        }

                    }
                }

                // The view lists are filled in row order, matching the ids the tap handlers
                // compare against.
                txtAddressViews!!.add(tvAddress)
                txtAddressTitleViews!!.add(txt_Address_Title)
                // Radio tap: the button id equals the row index, so it picks the address, updates
                // the charge and totals, unchecks every radio and then checks and colors only this
                // row.
                rbtnIsDeliveryAddress.setOnClickListener {
                    val childViewId = it.id
                    setLog("ID : $childViewId")
                    // Set for global
                    selectedCustomerAddress = customerAddresses[childViewId]
                    // Throws if the tapped address has a null deliveryCharges.
                    deliveryCharges = selectedCustomerAddress!!.deliveryCharges!!
                    txt_Footer_DeliveryCharges!!.text = getDecimalFormat(java.lang.Float.valueOf(deliveryCharges).toDouble())
                    // Recomputes subtotal and total with the new charge.
                    setCurrentTotalAmount()

                    var index = 0
                    // A radio inside a RadioGroup is cleared through its group; any other radio is
                    // unchecked directly.
                    for (radio in radios) {
                        val radioViewParent = radio.parent
                        if (radioViewParent.javaClass == RadioGroup::class.java) {
                            (radioViewParent as RadioGroup).clearCheck()
                        } else {
                            radio.isChecked = false
                        }
                    }
                    (it as SIRadioButton).isChecked = true
                    // Marks the tapped button as active in the group, which sets the index later
                    // saved as the last selected position.
                    mGRadioGroup!!.selectAddress(it)

                    // Rows whose list index equals the tapped id get the highlight colors; the
                    // others are greyed out.
                    val selectedId = it.id
                    index = 0
                    for (tv in txtAddressViews!!) {
                        if (index == selectedId) {
                            tv.setTextColor(ContextCompat.getColor(mActivity!!, R.color.navigation_grey))
                        } else {
                            tv.setTextColor(ContextCompat.getColor(mActivity!!, R.color.gray_new))
                        }
                        index++
                    }

                    index = 0
                    for (tv in txtAddressTitleViews!!) {
                        if (index == selectedId) {
                            tv.setTextColor(ContextCompat.getColor(mActivity!!, R.color.colorPrimary))
                        } else {
                            tv.setTextColor(ContextCompat.getColor(mActivity!!, R.color.gray_new))
                        }
                        index++
                    }
                }

                // Address text tap: the address is found from the text view id minus 2, e.g. id 3
                // with NO_OF_CONTROLS 1 gives index 1.
                tvAddress.setOnClickListener {
                    val childViewId = it.id
                    // Logs the address index derived from the text view id.
                    setLog("Address id : " + (childViewId * NO_OF_CONTROLS - 2))
                    // Set for global
                    selectedCustomerAddress = customerAddresses[childViewId * NO_OF_CONTROLS - 2]

                    // The tapped row is found by view identity, and its index is reused to color
                    // the matching title.
                    val tView = it as TextView
                    var index = 0
                    var matchIndex = 0
                    for (textv in txtAddressViews!!) {
                        var bMatch = false
                        if (textv == tView) {
                            matchIndex = index
                            bMatch = true
                            textv.setTextColor(ContextCompat.getColor(mActivity!!, R.color.navigation_grey))
                        }
                        if (!bMatch) {
                            textv.setTextColor(ContextCompat.getColor(mActivity!!, R.color.gray_new))
                        }
                        index++
                    }

                    // The title at matchIndex is highlighted and every other title is greyed out.
                    index = 0
                    for (tv in txtAddressTitleViews!!) {
                        if (index == matchIndex) {
                            tv.setTextColor(ContextCompat.getColor(mActivity!!, R.color.colorPrimary))
                        } else {
                            tv.setTextColor(ContextCompat.getColor(mActivity!!, R.color.gray_new))
                        }
                        index++
                    }

                    // Index of the radio button to select inside the address row
                    var containerIdentity = 0
                    // Throws if the address has a null deliveryCharges.
                    deliveryCharges = selectedCustomerAddress!!.deliveryCharges!!
                    // English rows use child 1 of the row container and others use child 0, so
                    // this depends on where the row layout puts the radio button for each
                    // language.
                    if (AppConstants.isEnglishLang) {
                        txt_Footer_DeliveryCharges!!.text = getDecimalFormat(java.lang.Float.valueOf(selectedCustomerAddress!!.deliveryCharges).toDouble())
                        containerIdentity = 1
                    } else {
                        txt_Footer_DeliveryCharges!!.text = getDecimalFormat(java.lang.Float.valueOf(selectedCustomerAddress!!.deliveryCharges).toDouble())
                    }

                    // Recomputes the total from the new charge and the current subtotal; the
                    // subtotal text is left as it was.
                    val totalAmount = mTotalBagAmount + deliveryCharges.toFloat()
                    if (AppConstants.isEnglishLang) {
                        txt_Footer_Total!!.text = getDecimalFormat(totalAmount.toDouble())
                    } else {
                        txt_Footer_Total!!.text = getDecimalFormat(totalAmount.toDouble())
                    }

                    // The tapped text's parent must be a LinearLayout whose chosen child is an
                    // SIRadioButton, otherwise the casts throw ClassCastException.
                    val cContainer = (it.parent) as LinearLayout
                    val cChild = cContainer.getChildAt(containerIdentity)
                    // Only the group's selection is updated here; other rows' radios are not
                    // unchecked the way the radio tap handler does.
                    mGRadioGroup!!.selectAddress(cChild as SIRadioButton)
                }

                // Rows are added in index order, so the visible order matches the table order.
                rgUserAvailableAddressesListContainerLayout_CheckoutFragment!!.addView(childView)
            }

        }

    }
}
