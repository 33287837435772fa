/*
 * Runs a three-step checkout screen: step 1 reviews the cart, step 2 picks a delivery address,
 * step 3 picks a payment method and places the order. onViewCreated starts getBusinessRules, and
 * its callback stores the rules and calls callViewAfterBusinessRules, which loads the held slot
 * and then runs init to wire every button. Network callbacks keep shared fields up to date, and
 * the rendering and checkout methods read them: currentStep, selectedCustomerAddress,
 * selectedTimeSlot, deliveryCharges, mTotalCartAmount, strCurrentPaymentMethod and the is*Show
 * flags. The order then goes one of two ways. KNET, AMEX and card style methods build a query
 * string and open a payment web view. Cash and wallet methods post a JSON request through Volley
 * in confirmOrderProcess. String events on the EventBus toggle edit mode, refresh the slot or
 * commit an address choice.
 */
package com.valvalio.toffaha.mobileapp.fragment

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.valvalio.toffaha.mobileapp.BaseActivity
import com.valvalio.toffaha.mobileapp.R
import com.valvalio.toffaha.mobileapp.customDialog.PaymentMethodSelectionDialog
import com.valvalio.toffaha.mobileapp.customDialog.PaymentSelectionDialog
import com.valvalio.toffaha.mobileapp.interfaces.OnDialogClickResponse
import com.valvalio.toffaha.mobileapp.model.cart.CartDetailsItem
import com.valvalio.toffaha.mobileapp.model.expressdelivery.ExpressDeliveryResponseArea
import com.valvalio.toffaha.mobileapp.model.expressdelivery.ExpressDeliveryResponseBusinessrule
import com.valvalio.toffaha.mobileapp.model.login.Businessrule
import com.valvalio.toffaha.mobileapp.model.login.CustomerAddress
import com.valvalio.toffaha.mobileapp.model.login.LoginData
import com.valvalio.toffaha.mobileapp.model.promocode.PromoCode
import com.valvalio.toffaha.mobileapp.model.timeslot.TimeSlotDataItem
import com.valvalio.toffaha.mobileapp.model.timeslot.TimeSlotOrderSlot
import com.valvalio.toffaha.mobileapp.util.AppConstants
import com.valvalio.toffaha.mobileapp.util.SharedPreferenceUtil
import com.google.android.gms.location.FusedLocationProviderClient
import java.util.ArrayList
import kotlinx.android.synthetic.main.fragment_my_order.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.valvalio.toffaha.mobileapp.custom.TextViewPlus
import org.greenrobot.eventbus.EventBus
import android.annotation.SuppressLint
import androidx.recyclerview.widget.GridLayoutManager
import com.valvalio.toffaha.mobileapp.adapter.SlotAdapter
import com.valvalio.toffaha.mobileapp.app.ToffahaApplication
import com.valvalio.toffaha.mobileapp.custom.RtlGridLayoutManager
import com.facebook.shimmer.ShimmerFrameLayout
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import android.os.Handler
import android.util.Base64
import com.valvalio.toffaha.mobileapp.model.cart.CartCountRequest
import com.valvalio.toffaha.mobileapp.model.cart.CartCountRequestModel
import com.valvalio.toffaha.mobileapp.model.timeslot.SaveSlotResponse
import com.valvalio.toffaha.mobileapp.model.timeslot.SlotRequest
import com.valvalio.toffaha.mobileapp.model.timeslot.SlotRequestModel
import com.valvalio.toffaha.mobileapp.model.timeslot.TimeSlotResponse
import com.google.android.gms.location.LocationServices
import java.nio.charset.Charset
import com.valvalio.toffaha.mobileapp.model.business.BusinessRuleRequest
import com.valvalio.toffaha.mobileapp.model.business.BusinessRuleRequestModel
import com.valvalio.toffaha.mobileapp.model.business.BusinessRuleResponse
import android.content.Context
import android.content.Intent
import android.text.Html
import android.text.InputFilter
import android.widget.RadioGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.valvalio.toffaha.mobileapp.activity.SignupAddAddressActivity
import com.valvalio.toffaha.mobileapp.custom.EditTextPlus
import com.valvalio.toffaha.mobileapp.database.AddressTable
import com.valvalio.toffaha.mobileapp.googleanalytics.TrackerName
import com.valvalio.toffaha.mobileapp.util.StaticStrings
import com.valvalio.toffaha.mobileapp.util.Utility
import android.text.TextUtils
import com.valvalio.toffaha.mobileapp.model.advertisement.FullPageAdvertisementRequest
import com.valvalio.toffaha.mobileapp.model.advertisement.FullPageAdvertisementRequestModel
import com.valvalio.toffaha.mobileapp.model.alert.AlertResponse
import com.valvalio.toffaha.mobileapp.model.alert.AlertResponseDataItem
import com.valvalio.toffaha.mobileapp.model.expressdelivery.ExpressDeliveryRequest
import com.valvalio.toffaha.mobileapp.model.expressdelivery.ExpressDeliveryRequestModel
import com.valvalio.toffaha.mobileapp.model.expressdelivery.ExpressDeliveryResponse
import com.valvalio.toffaha.mobileapp.util.DateTime
import java.util.Locale
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.Window
import android.view.WindowManager
import android.content.res.ColorStateList
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import com.valvalio.toffaha.mobileapp.activity.OTPActivity
import com.valvalio.toffaha.mobileapp.activity.OTPVerificationActivity
import com.valvalio.toffaha.mobileapp.activity.PrepaidCardActivity
import com.valvalio.toffaha.mobileapp.model.otp.OTPRequestModel
import com.valvalio.toffaha.mobileapp.model.otp.OTPRequestModelData
import com.valvalio.toffaha.mobileapp.model.otp.OTPResponseModel
import com.valvalio.toffaha.mobileapp.custom.SIRadioButton
import com.valvalio.toffaha.mobileapp.model.CommonResponseModel
import com.valvalio.toffaha.mobileapp.model.ReleaseSlotExpressDeliveryModel
import com.valvalio.toffaha.mobileapp.model.ReleaseSlotExpressDeliveryRequest
import com.valvalio.toffaha.mobileapp.model.ReleaseSlotModel
import com.valvalio.toffaha.mobileapp.model.ReleaseSlotRequest
import com.valvalio.toffaha.mobileapp.model.product.PromocodeRequest
import com.valvalio.toffaha.mobileapp.model.product.PromocodeRequestModel
import com.valvalio.toffaha.mobileapp.model.promocode.PromoCodeData
import com.valvalio.toffaha.mobileapp.model.promocode.PromocodeResponse
import com.valvalio.toffaha.mobileapp.model.timeslot.CheckAreaSlotData
import com.valvalio.toffaha.mobileapp.model.timeslot.CheckAreaSlotRequest
import com.valvalio.toffaha.mobileapp.model.customer.CustomerDetailsRequest
import com.valvalio.toffaha.mobileapp.model.customer.CustomerDetailsRequestModel
import com.valvalio.toffaha.mobileapp.model.login.LoginResponse
import com.valvalio.toffaha.mobileapp.model.login.Customer
import com.valvalio.toffaha.mobileapp.model.updateprofile.UpdateProfileRequest
import com.valvalio.toffaha.mobileapp.model.updateprofile.UpdateProfileRequestAddressItem
import com.valvalio.toffaha.mobileapp.model.updateprofile.UpdateProfileRequestPara
import com.valvalio.toffaha.mobileapp.util.AppCommonUtil
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import org.json.JSONObject
import java.lang.Float.parseFloat
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import com.valvalio.toffaha.mobileapp.model.cartdiscount.CartDiscountRequest
import com.valvalio.toffaha.mobileapp.model.cartdiscount.CartDiscountRequestModel
import android.provider.Settings
import com.valvalio.toffaha.mobileapp.activity.CardPaymentWebviewActivity
import com.valvalio.toffaha.mobileapp.activity.KnetPaymentWebviewActivity
import android.graphics.drawable.Drawable
import com.android.volley.AuthFailureError
import com.android.volley.DefaultRetryPolicy
import com.android.volley.RetryPolicy
import com.android.volley.toolbox.JsonObjectRequest
import com.valvalio.toffaha.mobileapp.BaseActivity.Companion.callActivity
import com.valvalio.toffaha.mobileapp.BaseActivity.Companion.getEnglishValueStringFormat
import com.valvalio.toffaha.mobileapp.BaseActivity.Companion.setActivityCalled
import com.valvalio.toffaha.mobileapp.BaseActivity.Companion.setLog
import com.valvalio.toffaha.mobileapp.BaseActivity.Companion.setToast
import com.valvalio.toffaha.mobileapp.BaseActivity.Companion.showDailogForPayment
import com.valvalio.toffaha.mobileapp.activity.ThankYouActivity
import com.valvalio.toffaha.mobileapp.model.checkout.CheckOutResponse
import android.view.View.OnClickListener
import com.valvalio.toffaha.mobileapp.model.logout.LogoutRequest
import com.valvalio.toffaha.mobileapp.model.logout.LogoutRequestModel
import com.valvalio.toffaha.mobileapp.model.walletamount.WalletAmountResponse
import android.widget.GridLayout
import com.valvalio.toffaha.mobileapp.api.RestClient
import com.valvalio.toffaha.mobileapp.model.checkversion.CheckVersionRequest
import com.valvalio.toffaha.mobileapp.model.checkversion.CheckVersionRequestModel
import com.valvalio.toffaha.mobileapp.model.checkversion.CheckVersionResponse
import com.valvalio.toffaha.mobileapp.activity.DashboardActivity
import com.valvalio.toffaha.mobileapp.model.addtocart.AddToCartRequest
import com.valvalio.toffaha.mobileapp.model.addtocart.AddToCartRequestModel
import com.valvalio.toffaha.mobileapp.model.addtocart.AddToCartResponse
import com.valvalio.toffaha.mobileapp.model.addtocart.AddToCartResponseModel
import com.valvalio.toffaha.mobileapp.model.cart.CartDeleteRequest
import com.valvalio.toffaha.mobileapp.model.cart.CartDeleteRequestModel
import com.valvalio.toffaha.mobileapp.model.cart.CartDeleteResponse
import com.valvalio.toffaha.mobileapp.model.cart.CartDetailsResponse
import android.text.InputType
import android.widget.EditText
import com.android.volley.toolbox.ImageLoader
import com.android.volley.toolbox.NetworkImageView

/**
 * Implements View.OnClickListener so that init can pass this one object to every payment tile and
 * the confirm button. Implements OnDialogClickResponse so that dialogs raised by
 * BaseActivity.isValidResponse or showDailogWithClose can call back into onContinueClick.
 */
class MyOrderFragment : BaseFragment(), View.OnClickListener, OnDialogClickResponse {

    /**
     * Set to this in onViewCreated. getDeliverySlots, getCartDetails and the maintenance branch of
     * getBusinessRules pass it with !!, so none of them may run before onViewCreated has assigned
     * it.
     */
    var onDialogClickResponse: OnDialogClickResponse? = null

    /**
     * A new adapter is created on each successful getCartDetails that has items. onEvent
     * dereferences it with !!, so edit-mode events must arrive only after the first cart load has
     * filled it.
     */
    private var mShoppedProductsListAdapter: ShoppingAdapter? = null
    /**
     * Backing list for the cart rows. getCartDetails clears it and refills it from the server
     * response before wrapping it in a new ShoppingAdapter.
     */
    private var listShoppedProductVo: ArrayList<CartDetailsItem>? = null
    /**
     * The cart row that showAlertMessageDelete removes when its confirm button is tapped. It must
     * be set before showAlertForDelete is called, because that click handler passes it to
     * setDeleteCartAPI with !!.
     */
    var mCurrentProductForRemove: CartDetailsItem? = null

    private var txtAddressTitleViews: MutableList<TextView?>? = null
    private var txtAddressViews: MutableList<TextView?>? = null

    /**
     * Code of the chosen payment method. PAY_METHOD_NONE means nothing is chosen, and
     * callNextLogicForCheckOut refuses to continue while it holds that value. The *Clicked methods
     * set a single method, DialogResponse then replaces it with a WALLETAND* combination, and
     * setOrderFromCheckout and confirmOrderProcess branch on it.
     */
    var strCurrentPaymentMethod: String =
        BaseActivity.PAY_METHOD_NONE
    /**
     * Edit flag for the cart list. onEvent sets it to false on MYORDER_EDIT_VIEW and to true on
     * MYORDER_EDIT_DONE, and getCartDetails reads it to decide isRemoveVisible.
     */
    var bIsEdit: Boolean = false
    /**
     * ShoppingAdapter.onBindViewHolder reads this flag to show or hide each row's delete icon, so
     * after changing it notifyDataSetChanged must run for the rows to redraw.
     */
    private var isRemoveVisible: Boolean = false

    private var mInflator: LayoutInflater? = null
    lateinit var mActivity: Activity

    /**
     * Cart total (delivery not included) taken from the totalAmount of get_cart_details.
     * getBusinessRules resets it to 0. Every displayed total adds deliveryCharges to it, and every
     * minimum-order check compares it with the address's minimumOrder.
     */
    var mTotalCartAmount: Float = 0.toFloat()

    /**
     * Set to true in getCartDetails when the refilled list is empty. Nothing in the code shown
     * resets it to false.
     */
    var bIsCartEmpty: Boolean = false

    /**
     * Cart discount as a numeric string. The checkout calculations parse it with toFloat, so it
     * must always hold a parseable number. The default "0" subtracts nothing from the remaining
     * amounts.
     */
    var cart_discount: String = "0"
    /**
     * Label for the chosen checkout branch in confirmOrderProcess. It is reset to "" at the start
     * of that method and appears only in the log line written before the request is sent.
     */
    private var checkoutvalue: String = "0"

    /**
     * Values of the pickup/delivery option: 0 means neither is chosen yet, 1 means delivery, 2
     * means pickup. PICKUP_SELECTED_DELIVERY_OPTION holds the current choice. They are vars but no
     * code here reassigns the three code values. getDeliverySlots and getDeliverySlotsForEdit read
     * BaseActivity's own PICKUP_SELECTED_DELIVERY_OPTION, not this field.
     */
    var PICKUP_DELIVERY_OPTION: Int = 0
    var PICKUP_SELECTED_DELIVERY_OPTION: Int = 0
    var PICKUP_DELIVERY_SELECTED: Int = 1
    var PICKUP_SELECTED = 2

    var productQnt = 1
    /**
     * Checkout step from 1 to 3, as passed to setSteps. Pickup skips the address step, so the back
     * and next handlers move two steps at a time when pickup is selected. For example, pickup goes
     * from 1 to 3 and back from 3 to 1.
     */
    var currentStep = 1
    /**
     * Payment and feature flags. getUserWalletAmount sets each one to true only when the server
     * value is exactly "1"; any other value, null included, sets it to false. getBusinessRules
     * also writes isCODShow.
     */
    private var isCODShow = false
    private var isOrderSlotsShow = false
    private var isKnetShow = false
    private var isAmexShow = false
    private var isCreditCardShow = false
    /**
     * isVerifiedMobile comes from the user's wallet response. isVerifiedMobileBusiness says
     * whether the business requires a verified number. callNextLogicForCheckOut shows the phone
     * confirmation dialog only when the second is true and the first is false.
     */
    private var isVerifiedMobile = false
    private var isVerifiedMobileBusiness = false
    /**
     * Availability comes from the business rules: callViewAfterBusinessRules sets these to true on
     * "1" and never sets them back to false. The toggle layout in deliveryOrPickup and setSteps
     * depends on which of the two are true.
     */
    private var isDeliveryAvailable = false
    private var isExpressDeliveryAvailable = false
    /**
     * isExpressDeliveryAvailable means the area allows express delivery. isExpressDelivery means
     * the customer accepted it in the confirmation dialog. Checkout treats the order as express
     * only when both are true, which skips the slot requirement and sends express_delivery=1.
     */
    private var isExpressDelivery = false
    private var isPickUpAvailable = false
    /**
     * Reset to false in init.
     */
    var isDiscountCart: Boolean = false

    /**
     * getCartDetails sets this to true before it validates the response and back to false only
     * when the response is valid. While it stays true, tvNext posts CALLCARTSCREEN instead of
     * advancing.
     */
    private var isAppUnderMaintanance = false
    /**
     * Loaded from shared preferences in callViewAfterBusinessRules. The pickup branches
     * dereference it with !! to build the pickup address, so they need the rules to be loaded
     * first.
     */
    private var businessRule: Businessrule? = null
    /**
     * The stored login data, read through getUserObject. setProfileUpdate and the card payment
     * URLs read customer fields from it with !!.
     */
    private var login: LoginData? = null
    /**
     * Created in callViewAfterBusinessRules.
     */
    private var mFusedLocationClient: FusedLocationProviderClient? = null

    /**
     * Payment methods string from preferences, with default "Both". getCartDetails stores the
     * server value, and init and getCheckVersion read it back.
     */
    private var payment_methods = ""

    /**
     * Day groups of slots received by getDeliverySlots. callTimeSlotWithRecyclerView iterates over
     * them with !!, so it must run only after a successful slot response.
     */
    private var timeSlotdata: List<TimeSlotDataItem>? = null
    private var setCod: Boolean = false
    /**
     * The slot that checkout will send. setSelectedSlots copies it from
     * AppConstants.selectedTimeSlot, a SlotAdapter tap replaces it, and clearSlots sets it to
     * null. Payment code treats it as absent unless its id is non-empty.
     */
    private var selectedTimeSlot: TimeSlotOrderSlot? = null
    /**
     * The address used for checkout. For pickup it is a synthetic CustomerAddress built from the
     * business rules, with only cod, id and minimumOrder filled. Its cod decides whether cash is
     * shown, minimumOrder drives the minimum-order checks, and deliveryCharges feeds the totals.
     */
    private var selectedCustomerAddress: CustomerAddress? = null
    /**
     * Set by a successful getPromoCode. hidePromoCodeLayoutOnClickWallet clears it, so a promo is
     * sent as promo_code_id only while the wallet has not cleared it.
     */
    private var selectedPromoCode: PromoCode? = null
    /**
     * The payment dialogs are kept in fields so that their click listeners (DialogResponse,
     * PaymentMethodSelectionDialogRequst) can cancel or dismiss them. showPaymentSelectionDialog
     * also uses the field to avoid opening a second dialog.
     */
    private var paymentSelectionDialog: PaymentSelectionDialog? = null
    private var paymentMethodSelectionDialog: PaymentMethodSelectionDialog? = null
    /**
     * getCartDetails shows the shimmer placeholder only while this is true and clears it after the
     * first response, so later reloads show no placeholder.
     */
    private var itsFirstTimeCalled = true
    /**
     * Asset file names that setMinOrderCheckout loads with Typeface.createFromAsset for the bold
     * and medium segments of its message.
     */
    private var boldFont: String = "Avenir-Black.ttf"
    private var mediumFont: String = "Avenir-Medium.ttf"
    /**
     * Wallet share and remaining share of the order, computed per payment method in
     * setOrderFromCheckout and confirmOrderProcess and written into the payment URLs, the request
     * JSON and the intent extras.
     */
    private var floatWalletAmount = 0.0f
    private var floatRemainingAmount = 0.0f
    /**
     * Wallet deduction as text, written by setWalletAmount: the amount applied, or "0.000" when
     * none applies.
     */
    private var walletAmount = ""
    /**
     * Wallet card visibility flag, "1" to show and "0" to hide. It is read from preferences in
     * init and refreshed by getCheckVersion, and setWalletAmount deducts the wallet only when it
     * is "1".
     */
    private var showWalletCard = ""
    /**
     * The first entries of the express delivery response's businessRule and area lists, or null
     * when a list is empty. checkExpressDelivery reads both.
     */
    private var businessExpressDeliveryRule: ExpressDeliveryResponseBusinessrule? = null
    private var businessExpressDeliveryArea: ExpressDeliveryResponseArea? = null
    /**
     * Delivery charge as a string. Each writer replaces a null or empty value with "0" or "0.000"
     * because every total parses it with toFloat. For example, "1.250" added to a cart of 10 gives
     * a total of 11.250.
     */
    private var deliveryCharges = "0"
    /**
     * setAddressMoreJSON triggers getAlertMessage(false) for the selected row only on the first
     * render, and only when order slots are hidden. This flag stops later re-renders from
     * repeating it.
     */
    private var firstTimeCalled = true
    /**
     * The address the user tapped last. setAddressMoreJSON sets it on every tap path, onEvent
     * promotes it on ADDRESS_SELECTION, and the next tap compares its availableSlot with the new
     * address.
     */
    private var tempSelectedAdd: CustomerAddress? = null
    /**
     * Mirror of the SP_LastSelectedAddressId preference. It is sent as address_id in the payment
     * URLs and in the checkout JSON, so every place that changes the selected address also writes
     * this value and the preference.
     */
    private var savedddressId: String? = null
    var isClicked = true
    /**
     * An address sent to SignupAddAddressActivity only to add a location. After setProfileUpdate
     * succeeds, the returned address with the same id becomes selected, but only if this copy has
     * a latitude. callNextLogicForAddress clears it.
     */
    private var selectedEditedCustomerAddress: CustomerAddress? = null
    /**
     * Alert text kept across calls. getDeliveryMessage overwrites it only when an item matches the
     * current time, so with no match the previous text stays.
     */
    private var alertMsg = ""

    /**
     * Sets the first state of the pickup/delivery toggle. When both options exist the toggle shows
     * with option 0, so the user must choose. When only pickup exists the toggle shows without the
     * delivery tile and nothing is chosen yet. When only delivery exists it is chosen at once.
     * When neither exists no option is set. The tile listeners are attached in every case.
     */
    fun deliveryOrPickup() {
        if (isPickUpAvailable && isDeliveryAvailable) {
            linPickUpOrDelivery!!.visibility = View.VISIBLE
            deliveryOrPickup(PICKUP_DELIVERY_OPTION)
        } else if (isPickUpAvailable) {
            // With pickup only, the user must still tap the pickup tile. tvNext shows
            // validation_select_delivery_option until PICKUP_SELECTED is set.
            linPickUpOrDelivery!!.visibility = View.VISIBLE
            linDelivery!!.visibility = View.GONE
        } else if (isDeliveryAvailable) {
            deliveryOrPickup(PICKUP_DELIVERY_SELECTED)
        }

        // The listeners are re-attached on each call. Each tap goes through deliveryOrPickup(Int),
        // which restyles both tiles and resets the address.
        linPickUp!!.setOnClickListener { deliveryOrPickup(PICKUP_SELECTED) }
        linDelivery!!.setOnClickListener { deliveryOrPickup(PICKUP_DELIVERY_SELECTED) }
    }

    /**
     * Records the chosen option, restyles both tiles (the chosen one gets the pressed background
     * and white text and icon) and resets the address to fit the option. Delivery and pickup also
     * call getUserWalletAmount, which re-reads the payment flags and, now that an option is
     * chosen, may load the slot list. The method ends with setCashVisibleOrNot so the cash tile
     * follows the new address's cod value.
     */
    fun deliveryOrPickup(optionToSelect: Int) {
        PICKUP_SELECTED_DELIVERY_OPTION = optionToSelect
        if (optionToSelect == PICKUP_DELIVERY_OPTION) {
            // With no option chosen the address is cleared in memory only. The saved preference id
            // stays as it was.
            selectedCustomerAddress = null
            linDelivery!!.setBackgroundResource(R.drawable.button_theme)
            tvDelivery!!.setTextColor(resources.getColor(R.color.colorPrimary))
            imgDeliveryLogo!!.setTint(R.color.colorPrimary)
            linPickUp!!.setBackgroundResource(R.drawable.button_theme)
            tvPickup!!.setTextColor(resources.getColor(R.color.colorPrimary))
            imgPickUpLogo!!.setTint(R.color.colorPrimary)
            tvDeliveryLbl!!.text = resources.getString(R.string.delivery_time)
        } else if (optionToSelect == PICKUP_DELIVERY_SELECTED) {
            // Delivery chosen: the delivery tile looks pressed and the pickup tile looks normal.
            linDelivery!!.setBackgroundResource(R.drawable.button_theme_pressed)
            tvDelivery!!.setTextColor(resources.getColor(R.color.white))
            imgDeliveryLogo!!.setTint(R.color.white)
            linPickUp!!.setBackgroundResource(R.drawable.button_theme)
            tvPickup!!.setTextColor(resources.getColor(R.color.colorPrimary))
            imgPickUpLogo!!.setTint(R.color.colorPrimary)
            // Delivery requires the user to pick an address in step 2, so both the in-memory
            // address and the saved id are cleared.
            selectedCustomerAddress = null
            savedddressId = ""
            SharedPreferenceUtil.setPreference(
                mActivity!!, SharedPreferenceUtil.SP_LastSelectedAddressId,
                savedddressId!!
            )
            // Refreshes the wallet and payment flags. Its callback also decides whether the slot
            // picker is shown for the new option.
            getUserWalletAmount()
            tvDeliveryLbl!!.text = resources.getString(R.string.delivery_time)
        } else if (optionToSelect == PICKUP_SELECTED) {
            linDelivery!!.setBackgroundResource(R.drawable.button_theme)
            tvDelivery!!.setTextColor(resources.getColor(R.color.colorPrimary))
            imgDeliveryLogo!!.setTint(R.color.colorPrimary)
            // Pickup chosen: the pickup tile looks pressed and the delivery tile looks normal.
            linPickUp!!.setBackgroundResource(R.drawable.button_theme_pressed)
            tvPickup!!.setTextColor(resources.getColor(R.color.white))
            imgPickUpLogo!!.setTint(R.color.white)
            selectedCustomerAddress = null
            // Pickup orders use a static address taken from the business rules
            selectedCustomerAddress = CustomerAddress()
            // Only these three fields are filled. areaId and deliveryCharges keep their
            // CustomerAddress defaults, so getExpressDelivery and the delivery charge code see
            // defaults for pickup.
            selectedCustomerAddress!!.cod = businessRule!!.pickupCOD
            selectedCustomerAddress!!.id = businessRule!!.pickUpStaticAddressId
            selectedCustomerAddress!!.minimumOrder = businessRule!!.pickupMinimumOrder

            // The pickup address id is saved so that address_id in the checkout request refers to
            // the static pickup address.
            savedddressId = selectedCustomerAddress!!.id
            SharedPreferenceUtil.setPreference(
                mActivity!!, SharedPreferenceUtil.SP_LastSelectedAddressId,
                savedddressId!!
            )
            getUserWalletAmount()
            // The label switches to pickup_time. The other two branches use delivery_time.
            tvDeliveryLbl!!.text = resources.getString(R.string.pickup_time)
        }
        // Runs after every branch, because each branch may have replaced the address whose cod
        // value decides the cash tile.
        setCashVisibleOrNot()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Only inflates the layout. The real setup starts in onViewCreated once the view exists.
        return inflater.inflate(R.layout.fragment_my_order, container, false)
    }

    companion object {
        /**
         * Used wherever a zero amount is shown and as the fallback delivery charge.
         * setOrderFromCheckout compares the checkout total text with this exact string to detect
         * an order the wallet pays in full.
         */
        val cart_discount_default_value = "0.000"
    }

    /**
     * Runs on the main thread, so the UI can be touched directly. Only String events are handled
     * and they are compared without regard to case. Events of any other type are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(obj: Any?) {
        if (obj is String) {
            // MYORDER_EDIT_VIEW turns the delete icons off. MYORDER_EDIT_DONE turns them on. Both
            // redraw every row.
            if (obj.equals(AppConstants.MYORDER_EDIT_VIEW, ignoreCase = true)) {
                bIsEdit = false
                isRemoveVisible = false
                mShoppedProductsListAdapter!!.notifyDataSetChanged()
            } else if (obj.equals(AppConstants.MYORDER_EDIT_DONE, ignoreCase = true)) {
                bIsEdit = true
                isRemoveVisible = true
                mShoppedProductsListAdapter!!.notifyDataSetChanged()
            } else if (obj.equals(AppConstants.MYORDER_EDIT_DONE, ignoreCase = true)) {
                bIsEdit = true
                isRemoveVisible = true
                mShoppedProductsListAdapter!!.notifyDataSetChanged()
            } else if (obj.equals("add_address", true)) {
                // Clicks the add-address link, whose listener set in init opens
                // SignupAddAddressActivity in add mode.
                tvAddInforMore!!.performClick()
            } else if (obj.equals(AppConstants.UPDATE_SLOT, true)) getPreDeliverySlot()
            else if (obj.equals(AppConstants.ADDRESS_SELECTION, true)) {
                // Starts the alert and express delivery chain without a progress dialog. The
                // request returns after the lines below have run, so getExpressDelivery reads the
                // newly selected address. tempSelectedAdd must be non-null here.
                getAlertMessage(false)
                // Commits the address tapped last, then persists its id so that later renders and
                // checkout use it.
                selectedCustomerAddress = tempSelectedAdd!!
                savedddressId = tempSelectedAdd!!.id
                SharedPreferenceUtil.setPreference(
                    mActivity!!, SharedPreferenceUtil.SP_LastSelectedAddressId,
                    savedddressId!!
                )
                // Re-lists the addresses with the selected one first and recomputes the delivery
                // charge and totals from it.
                renderAllAvailableAddresses()
                setCashVisibleOrNot()

            }
        }
    }

    /**
     * Updates the step indicators, labels and visible sections for the given
     * order step (1 = review order, 2 = delivery address, 3 = payment).
     */
    fun setSteps(position: Int) {
        // tvInfo is hidden at the start of every step. Each step below sets its text.
        val tvInfo: TextViewPlus = requireView().findViewById(R.id.tvInfo)
        tvInfo.visibility = View.GONE
        // Step 1 (review the cart): shows the cart list, the totals and the notes, and hides the
        // address, promo and payment sections.
        if (position == 1) {
            // The toggle is hidden first. It is shown again below only when no slot is held.
            val linPickUpOrDelivery: LinearLayout = requireView().findViewById(R.id.linPickUpOrDelivery)
            linPickUpOrDelivery.visibility = View.GONE
            // When a slot is already held, setSelectedSlots has already fixed the option from the
            // booking type, so the toggle stays hidden.
            if (BaseActivity.isSlotSelected()) {
                val linPreBookedSlot: LinearLayout = requireView().findViewById(R.id.linPreBookedSlot)
                linPreBookedSlot.visibility = View.GONE
            } else {
                // Same rule as deliveryOrPickup(): both options show the toggle, pickup only shows
                // the toggle without the delivery tile, and delivery only leaves it hidden.
                if (isPickUpAvailable && isDeliveryAvailable) {
                    val linPickUpOrDelivery: LinearLayout = requireView().findViewById(R.id.linPickUpOrDelivery)
                    linPickUpOrDelivery.visibility = View.VISIBLE
                } else if (isPickUpAvailable) {
                    val linPickUpOrDelivery: LinearLayout = requireView().findViewById(R.id.linPickUpOrDelivery)
                    linPickUpOrDelivery.visibility = View.VISIBLE
                    val linDelivery: LinearLayout = requireView().findViewById(R.id.linDelivery)
                    linDelivery.visibility = View.GONE
                }
            }
            // Tells subscribers that the cart edit control applies on this step. Steps 2 and 3
            // post MYORDER_EDIT_HIDE.
            EventBus.getDefault().post(AppConstants.MYORDER_EDIT_SHOW)
            tvInfo.text = getString(R.string.confirm_your_order)

                // Progress bar for step 1: the first connector takes the primary color and the
                // rest are grey. Only the first circle is filled.
                val l1: ImageView = requireView().findViewById(R.id.l1)
                l1.setBackgroundColor(resources.getColor(R.color.colorPrimary))
                val l2: ImageView = requireView().findViewById(R.id.l2)
                l2.setBackgroundColor(resources.getColor(R.color.grey))
                val l3: ImageView = requireView().findViewById(R.id.l3)
                l3.setBackgroundColor(resources.getColor(R.color.grey))

                val c1: ImageView = requireView().findViewById(R.id.c1)
                c1.setImageResource(R.drawable.circle_theme_filled)
                val c2: ImageView = requireView().findViewById(R.id.c2)
                c2.setImageResource(R.drawable.circle_theme_normal)
                val c3: ImageView = requireView().findViewById(R.id.c3)
                c3.setImageResource(R.drawable.circle_theme_normal)

                // The confirm button and checkout bar appear only on step 3. tvNext and
                // tvContinueShopping drive steps 1 and 2.
                val tvConfirm_CheckoutFragment: TextViewPlus = requireView().findViewById(R.id.tvConfirm_CheckoutFragment)
                tvConfirm_CheckoutFragment.visibility = View.GONE
                val relCheckOut: LinearLayout = requireView().findViewById(R.id.relCheckOut)
                relCheckOut.visibility = View.GONE
                val linNext: LinearLayout = requireView().findViewById(R.id.linNext)
                linNext.visibility = View.VISIBLE
                val tvContinueShopping: TextViewPlus = requireView().findViewById(R.id.tvContinueShopping)
                tvContinueShopping.visibility=View.VISIBLE
                val tvNext: TextViewPlus = requireView().findViewById(R.id.tvNext)
                tvNext.visibility=View.VISIBLE
                // On step 1 this button reads continue_shopping. Its listener in init posts
                // HOMETAB when currentStep is 1.
                val tvContinueShopping1: TextViewPlus = requireView().findViewById(R.id.tvContinueShopping)
                tvContinueShopping1.text = resources.getString(R.string.continue_shopping)
                val linTotalDetails: LinearLayout = requireView().findViewById(R.id.linTotalDetails)
                linTotalDetails.visibility = View.VISIBLE
                val linGeneralNotes: LinearLayout = requireView().findViewById(R.id.linGeneralNotes)
                linGeneralNotes.visibility = View.VISIBLE
                val linAddress: LinearLayout = requireView().findViewById(R.id.linAddress)
                linAddress.visibility = View.GONE
                val linPromotion: LinearLayout = requireView().findViewById(R.id.linPromotion)
                linPromotion.visibility = View.GONE
                val linPaymentLayout: LinearLayout = requireView().findViewById(R.id.linPaymentLayout)
                linPaymentLayout.visibility = View.GONE
                val lvShoppingBagListView_ShoppingBagDetailsFragment: RecyclerView = requireView().findViewById(R.id.lvShoppingBagListView_ShoppingBagDetailsFragment)
                lvShoppingBagListView_ShoppingBagDetailsFragment.visibility = View.VISIBLE
                val linMsg: LinearLayout = requireView().findViewById(R.id.linMsg)
                linMsg.visibility = View.GONE
            // Saves the current area id under Selected_Area_For_Slot, or "" when there is none.
            // checkSelectedSlotValidForArea later sends this value, so it must reflect the area on
            // screen.
            val areaId:String? = BaseActivity.getAreaId(requireActivity())
                if(areaId!=null && areaId.isNotEmpty()) {
                    SharedPreferenceUtil.setPreference(
                        BaseActivity.mActivity!!,
                        SharedPreferenceUtil.Selected_Area_For_Slot,
                        areaId
                    )
                }
                else{
                    SharedPreferenceUtil.setPreference(
                        BaseActivity.mActivity!!,
                        SharedPreferenceUtil.Selected_Area_For_Slot,
                        ""
                    )
                }


        } else if (position == 2) {
            // Step 2 (delivery address): only linAddress is shown. The cart, totals, promo and
            // payment sections are hidden.
            val linPickUpOrDelivery: LinearLayout = requireView().findViewById(R.id.linPickUpOrDelivery)
            linPickUpOrDelivery.visibility = View.GONE
            val linPreBookedSlot: LinearLayout = requireView().findViewById(R.id.linPreBookedSlot)
            linPreBookedSlot.visibility = View.GONE
            // The edit control does not apply outside step 1.
            EventBus.getDefault().post(AppConstants.MYORDER_EDIT_HIDE)
            tvInfo.text = getString(R.string.confirm_delivery_address)
            // Progress for step 2: the first two connectors and circles are filled, the third
            // stays grey.
            val l1: ImageView = requireView().findViewById(R.id.l1)
            l1.setBackgroundColor(resources.getColor(R.color.colorPrimary))
            val l2: ImageView = requireView().findViewById(R.id.l2)
            l2.setBackgroundColor(resources.getColor(R.color.colorPrimary))
            val l3: ImageView = requireView().findViewById(R.id.l3)
            l3.setBackgroundColor(resources.getColor(R.color.grey))

            val c1: ImageView = requireView().findViewById(R.id.c1)
            c1.setImageResource(R.drawable.circle_theme_filled)
            val c2: ImageView = requireView().findViewById(R.id.c2)
            c2.setImageResource(R.drawable.circle_theme_filled)
            val c3: ImageView = requireView().findViewById(R.id.c3)
            c3.setImageResource(R.drawable.circle_theme_normal)


            val tvConfirm_CheckoutFragment: TextViewPlus = requireView().findViewById(R.id.tvConfirm_CheckoutFragment)
            tvConfirm_CheckoutFragment.visibility = View.GONE
            val relCheckOut: LinearLayout = requireView().findViewById(R.id.relCheckOut)
            relCheckOut.visibility = View.GONE
            val tvContinueShopping: TextViewPlus = requireView().findViewById(R.id.tvContinueShopping)
            tvContinueShopping.visibility=View.VISIBLE
            // The same button acts as Back on steps 2 and 3. init's listener moves back one step,
            // or two for pickup.
            val tvContinueShopping1: TextViewPlus = requireView().findViewById(R.id.tvContinueShopping)
            tvContinueShopping1.text = resources.getString(R.string.back_lbl)
            val tvNext: TextViewPlus = requireView().findViewById(R.id.tvNext)
            tvNext.visibility=View.VISIBLE
            val linNext: LinearLayout = requireView().findViewById(R.id.linNext)
            linNext.visibility = View.VISIBLE
            val linTotalDetails: LinearLayout = requireView().findViewById(R.id.linTotalDetails)
            linTotalDetails.visibility = View.GONE
            val linGeneralNotes: LinearLayout = requireView().findViewById(R.id.linGeneralNotes)
            linGeneralNotes.visibility = View.GONE
            val linAddress: LinearLayout = requireView().findViewById(R.id.linAddress)
            linAddress.visibility = View.VISIBLE
            val linPaymentLayout: LinearLayout = requireView().findViewById(R.id.linPaymentLayout)
            linPaymentLayout.visibility = View.GONE
            val linPromotion: LinearLayout = requireView().findViewById(R.id.linPromotion)
            linPromotion.visibility = View.GONE
            val lvShoppingBagListView_ShoppingBagDetailsFragment: RecyclerView = requireView().findViewById(R.id.lvShoppingBagListView_ShoppingBagDetailsFragment)
            lvShoppingBagListView_ShoppingBagDetailsFragment.visibility = View.GONE

            val linMsg: LinearLayout = requireView().findViewById(R.id.linMsg)
            linMsg.visibility = View.GONE
        } else if (position == 3) {
            // Step 3 (payment) is laid out only when a slot is held. Otherwise the else branch
            // asks BaseActivity to book a slot and this layout is left unchanged.
            if (BaseActivity.isSlotSelected()) {
                val linPickUpOrDelivery: LinearLayout =
                    requireView().findViewById(R.id.linPickUpOrDelivery)
                linPickUpOrDelivery.visibility = View.GONE

                // Hidden and then shown again at once by the nested check below, which repeats the
                // outer condition. The section ends up visible on step 3.
                val linPreBookedSlot: LinearLayout =
                    requireView().findViewById(R.id.linPreBookedSlot)
                linPreBookedSlot.visibility = View.GONE

                if (BaseActivity.isSlotSelected()) {
                    val linPreBookedSlot: LinearLayout =
                        requireView().findViewById(R.id.linPreBookedSlot)
                    linPreBookedSlot.visibility = View.VISIBLE
                    // This call decides only whether tvPreBookEdit is shown: it is shown when the
                    // server still offers slots to change to.
                    getDeliverySlotsForEdit()
                }
            // Progress for step 3: all three connectors and circles take the filled style.
            EventBus.getDefault().post(AppConstants.MYORDER_EDIT_HIDE)
            tvInfo.text = getString(R.string.complete_your_payment)
                val l1: ImageView = requireView().findViewById(R.id.l1)
                l1.setBackgroundColor(resources.getColor(R.color.colorPrimary))
                val l2: ImageView = requireView().findViewById(R.id.l2)
                l2.setBackgroundColor(resources.getColor(R.color.colorPrimary))
                val l3: ImageView = requireView().findViewById(R.id.l3)
                l3.setBackgroundColor(resources.getColor(R.color.colorPrimary))

                val c1: ImageView = requireView().findViewById(R.id.c1)
                c1.setImageResource(R.drawable.circle_theme_filled)
                val c2: ImageView = requireView().findViewById(R.id.c2)
                c2.setImageResource(R.drawable.circle_theme_filled)
                val c3: ImageView = requireView().findViewById(R.id.c3)
                c3.setImageResource(R.drawable.circle_theme_filled)

            // The confirm button and checkout bar appear on this step only. tvNext and the
            // back-labelled button become INVISIBLE, so the row keeps its space.
            val tvConfirm_CheckoutFragment: TextViewPlus = requireView().findViewById(R.id.tvConfirm_CheckoutFragment)
            tvConfirm_CheckoutFragment.visibility = View.VISIBLE
                val relCheckOut: LinearLayout = requireView().findViewById(R.id.relCheckOut)
                relCheckOut.visibility = View.VISIBLE

            val tvNext: TextViewPlus = requireView().findViewById(R.id.tvNext)
            tvNext.visibility=View.INVISIBLE
             val tvContinueShopping: TextViewPlus = requireView().findViewById(R.id.tvContinueShopping)
                tvContinueShopping.visibility=View.INVISIBLE
                val tvContinueShopping1: TextViewPlus = requireView().findViewById(R.id.tvContinueShopping)
                tvContinueShopping1.text = resources.getString(R.string.back_lbl)

            // The express delivery message row is shown only when the area allows express
            // delivery, as last decided by checkExpressDelivery.
            if(isExpressDeliveryAvailable) {
                val linMsg: LinearLayout = requireView().findViewById(R.id.linMsg)
                linMsg.visibility = View.VISIBLE
            }
            else{
                val linMsg: LinearLayout = requireView().findViewById(R.id.linMsg)
                linMsg.visibility = View.GONE
            }

                // Copies the current total into the dummy views. This is a snapshot, so later
                // total changes must rewrite the dummies themselves, as the express dialog
                // handlers do.
                val tvConfirm_PaymentAmountDummy: TextViewPlus = requireView().findViewById(R.id.tvConfirm_PaymentAmountDummy)
                val txt_Checkout_Total: TextViewPlus = requireView().findViewById(R.id.txt_Checkout_Total)

            tvConfirm_PaymentAmountDummy
                    .setText(txt_Checkout_Total.text.toString())

                val txt_Checkout_TotalDummy: TextViewPlus = requireView().findViewById(R.id.txt_Checkout_TotalDummy)
                val txt_Checkout_Total1: TextViewPlus = requireView().findViewById(R.id.txt_Checkout_Total)
                txt_Checkout_TotalDummy
                    .text = txt_Checkout_Total1.text.toString()

            // Payment step: the address list is hidden, and the totals, promo and payment sections
            // are shown.
            val linAddress: LinearLayout = requireView().findViewById(R.id.linAddress)
            linAddress.visibility = View.GONE
                val linTotalDetails: LinearLayout = requireView().findViewById(R.id.linTotalDetails)
                linTotalDetails.visibility = View.VISIBLE
                val linGeneralNotes: LinearLayout = requireView().findViewById(R.id.linGeneralNotes)
                linGeneralNotes.visibility = View.GONE
                val linPromotion: LinearLayout = requireView().findViewById(R.id.linPromotion)
                linPromotion.visibility = View.VISIBLE
                val linPaymentLayout: LinearLayout = requireView().findViewById(R.id.linPaymentLayout)
                linPaymentLayout.visibility = View.VISIBLE

            val lvShoppingBagListView_ShoppingBagDetailsFragment: RecyclerView = requireView().findViewById(R.id.lvShoppingBagListView_ShoppingBagDetailsFragment)
            lvShoppingBagListView_ShoppingBagDetailsFragment.visibility = View.GONE
            } else {
                // No slot is held: asks BaseActivity to start slot booking instead of showing the
                // payment step. callStep2 and tvNext then undo their currentStep change.
                BaseActivity.getPreDeliverySlot(true)
            }


        }
    }

    /**
     * Loads the slot list for the picker. request_for is "1" here, while getDeliverySlotsForEdit
     * sends "2". The request uses get_pickup_slots when BaseActivity's option is pickup and
     * get_delivery_slots_v4 otherwise.
     */
    fun getDeliverySlots() {
        if (BaseActivity.isNetworkAvailable()) {
            // A progress dialog covers the request. Both the failure and the response paths
            // dismiss it.
            showDialog()
            val deliverySlotRequestModel = com.valvalio.toffaha.mobileapp.model.timeslot.SlotRequestModel(
                userId = SharedPreferenceUtil.getPreference(BaseActivity.mActivity!!, SharedPreferenceUtil.userId, ""),
                apiToken = AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN,
                deviceType = AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE,
                deviceid = BaseActivity.getSecureId(BaseActivity.mActivity!!),
                request_for = "1"
            )

            var deliverySlotRequest = com.valvalio.toffaha.mobileapp.model.timeslot.SlotRequest(
                request = AppConstants.get_delivery_slots_v4, para = deliverySlotRequestModel
            )

            // The check reads BaseActivity's option, not this fragment's
            // PICKUP_SELECTED_DELIVERY_OPTION, so BaseActivity must hold the same value for pickup
            // slots to be requested.
            if (BaseActivity.PICKUP_SELECTED_DELIVERY_OPTION == BaseActivity.PICKUP_SELECTED) {
                deliverySlotRequest = com.valvalio.toffaha.mobileapp.model.timeslot.SlotRequest(
                    request = AppConstants.get_pickup_slots, para = deliverySlotRequestModel
                )
            }
            val restClient = ToffahaApplication.restClient!!
            restClient.restServices.getDeliverySlots(deliverySlotRequest, "https://api.example/admin/rest/server/")
                .enqueue(object : Callback<com.valvalio.toffaha.mobileapp.model.timeslot.TimeSlotResponse> {

                    // On a network failure only the dialog is dismissed. The picker keeps whatever
                    // rows it had.
                    override fun onFailure(call: Call<com.valvalio.toffaha.mobileapp.model.timeslot.TimeSlotResponse>, t: Throwable) {
                        dismissDialog()
                    }

                    override fun onResponse(call: Call<com.valvalio.toffaha.mobileapp.model.timeslot.TimeSlotResponse>, response: Response<com.valvalio.toffaha.mobileapp.model.timeslot.TimeSlotResponse>) {
                        dismissDialog()
                        // A null body is ignored. isValidResponse with the true flag and this
                        // fragment as listener handles error responses, so only valid data reaches
                        // the picker.
                        if (response.body() != null) {
                            try {
                                if (BaseActivity.isValidResponse(BaseActivity.mActivity!!, response.body()!!, true, onDialogClickResponse!!)) {
                                    // Stores the day groups first, because
                                    // callTimeSlotWithRecyclerView reads timeSlotdata and not the
                                    // response.
                                    timeSlotdata = response.body()!!.data

                                    callTimeSlotWithRecyclerView()
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }
                })

        }
    }

    @SuppressLint("MissingPermission")
    private fun getLastLocation() {
        mFusedLocationClient!!.lastLocation.addOnCompleteListener(mActivity) { }
    }

    /**
     * Shows the cart placeholder and starts its shimmer animation. Exceptions, such as a missing
     * view, are caught and logged so a placeholder problem never stops the cart load.
     */
    fun showShrimmer() {
        try {
            (view!!.findViewById(R.id.linShrimmer) as LinearLayout).visibility = View.VISIBLE
            (view!!.findViewById(R.id.shimmer_cart_view_container) as ShimmerFrameLayout).startShimmer()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Reverses showShrimmer. The same catch-and-log applies.
     */
    fun dismissShrimmer() {
        try {
            (view!!.findViewById(R.id.linShrimmer) as LinearLayout).visibility = View.GONE
            (view!!.findViewById(R.id.shimmer_cart_view_container) as ShimmerFrameLayout).stopShimmer()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Rebuilds the whole slot picker: one inflated row per day from timeSlotdata, each with a grid
     * of slot cells. Selecting a slot calls this method again so the checked marks are redrawn
     * from selectedTimeSlot.
     */
    fun callTimeSlotWithRecyclerView() {
        // Clears the old rows first. If the view lookup fails, HOMETAB is posted to leave
        // checkout.
        try {
            (view!!.findViewById(R.id.linTimeSlotMain) as LinearLayout).removeAllViews()
        } catch (e: Exception) {
            EventBus.getDefault().post(AppConstants.HOMETAB)
        }
        // Insert position, so the day rows keep the server's order inside linTimeSlotMain.
        var index = 0
        for (orderSlots in timeSlotdata!!) {
            var slotName = orderSlots.day
            // Arabic day names are used when the language is not English. The same name is stored
            // on each slot below.
            if (!AppConstants.isEnglishLang())
                slotName = orderSlots.dayAr
            val itemView = mActivity!!.layoutInflater.inflate(
                R.layout.item_timeslot_parent,
                null
            )

            val tvSlotName = itemView.findViewById(R.id.tvSlotName) as TextView
            val rvTimeSlot = itemView.findViewById(R.id.rvTimeSlot) as RecyclerView
            tvSlotName.text = slotName
            // The column count is computed for cells of about 135 dp. The RTL layout manager is
            // used for Arabic so the cells run right to left.
            if (AppConstants.isEnglishLang()) {
                rvTimeSlot.layoutManager = GridLayoutManager(BaseActivity.mActivity!!.applicationContext, BaseActivity.calculateNoOfColumns(BaseActivity.mActivity!!, 135.0f))
            } else {
                rvTimeSlot.layoutManager = RtlGridLayoutManager(BaseActivity.mActivity!!.applicationContext, BaseActivity.calculateNoOfColumns(BaseActivity.mActivity!!, 135.0f))
            }
            for (orderSlot in orderSlots.slot!!) {
                // Each slot gets its day name so the selection test below can tell apart equal
                // slot ids on different days.
                orderSlot.orderSlot.slotName = slotName
                // A slot is checked only when both id and day name match the selection. For
                // example, slot id "7" selected on "Sunday" is not checked again under "Monday".
                if (selectedTimeSlot != null && selectedTimeSlot!!.id != null && selectedTimeSlot!!.id!!.length > 0 && selectedTimeSlot!!.id == orderSlot.orderSlot.id && selectedTimeSlot!!.slotName == orderSlot.orderSlot.slotName)
                    orderSlot.orderSlot.isChecked = true
                else
                    orderSlot.orderSlot.isChecked = false
            }
            // The tap callback stores the tapped slot and rebuilds the picker, which moves the
            // check mark to it.
            rvTimeSlot.adapter = SlotAdapter(orderSlots.slot!!) {
                selectedTimeSlot = it
                callTimeSlotWithRecyclerView()
            }
            (view!!.findViewById(R.id.linTimeSlotMain) as LinearLayout).addView(itemView, index)
            // Moves the insert position past the row just added.
            index++
        }

    }

    /**
     * Plain accessors. The setters only store the value and redraw nothing, so callers must run
     * deliveryOrPickup() or setSteps afterwards for the UI to follow.
     */
    fun getBusinessRule(): Businessrule? {
        return businessRule
    }

    fun setBusinessRule(businessRule: Businessrule?) {
        this.businessRule = businessRule
    }

    fun isPickUpAvailable(): Boolean {
        return isPickUpAvailable
    }

    fun setPickUpAvailable(isPickUpAvailable: Boolean) {
        this.isPickUpAvailable = isPickUpAvailable
    }

    fun isDeliveryAvailable(): Boolean {
        return isDeliveryAvailable
    }

    fun setDeliveryAvailable(isDeliveryAvailable: Boolean) {
        this.isDeliveryAvailable = isDeliveryAvailable
    }

    /**
     * Called by dialogs that received this fragment as their listener, such as the stop-order
     * message in getBusinessRules. It leaves checkout by posting HOMETAB.
     */
    override fun onContinueClick() {
        EventBus.getDefault().post(AppConstants.HOMETAB)
    }

    /**
     * Setup order matters. mActivity is set first because almost every method uses it. The dialog
     * listener is set before getBusinessRules, whose callbacks pass it with !!. Both slot sections
     * start hidden until getUserWalletAmount decides.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mActivity = requireActivity()
        // Reads the stored login so that setProfileUpdate and the payment URLs have customer
        // fields.
        login = getUserObject(mActivity)
        onDialogClickResponse = this
        (view!!.findViewById(R.id.linTimeSlot) as LinearLayout).visibility = View.GONE
        (view!!.findViewById(R.id.linPreBookedSlot) as LinearLayout).visibility = View.GONE
        // Everything else (addresses, slots, init) waits for this request. Its callback runs
        // callViewAfterBusinessRules only when ordering is not stopped.
        getBusinessRules()
    }

    /**
     * Fetches the slot this user or device has already booked and mirrors it into
     * AppConstants.selectedTimeSlot, then runs setSelectedSlots to apply it.
     */
    fun getPreDeliverySlot() {
        if (BaseActivity.isNetworkAvailable()) {
            // Logged-in users are identified by userId, guests by the device secure id, which is
            // also sent as the device id.
            var rostRequestModel = if (BaseActivity.isLogined())
                CartCountRequestModel(
                    SharedPreferenceUtil.getPreference(BaseActivity.mActivity!!, SharedPreferenceUtil.userId, ""),
                    AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN,
                    AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE,
                    BaseActivity.getSecureId(BaseActivity.mActivity!!))
            else
                CartCountRequestModel(
                    BaseActivity.getSecureId(BaseActivity.mActivity!!),
                    AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN,
                    AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE,
                    BaseActivity.getSecureId(BaseActivity.mActivity!!))

            var request =
                CartCountRequest(AppConstants.get_pre_booked_slot, rostRequestModel)
            val call: Call<SaveSlotResponse> =
                ToffahaApplication.getRestClient()!!.restServices.getPreDeliverySlot(
                    request,
                    "https://shop.example/admin/rest/server/"
                )

            call.enqueue(object : Callback<SaveSlotResponse> {
                override fun onResponse(
                    call: Call<SaveSlotResponse>,
                    response: Response<SaveSlotResponse>
                ) {
                    // Resets the global slot before reading the body, so a null body leaves an
                    // empty slot object instead of the old one.
                    AppConstants.selectedTimeSlot = TimeSlotOrderSlot()
                    val responses = response.body() ?: return
                    try {
                        // The false flag tells isValidResponse not to show its own dialog. An
                        // invalid response means no slot is held, which the else branch handles.
                        if (BaseActivity.isValidResponse(BaseActivity.mActivity!!, responses, false)) {
                            AppConstants.selectedTimeSlot = TimeSlotOrderSlot()
                            // Copies every field of the held slot. pre_slot_id and booking_type
                            // are needed later: booking_type decides pickup or delivery in
                            // setSelectedSlots.
                            AppConstants.selectedTimeSlot!!.booking_type =
                                responses.data.bookingType
                            AppConstants.selectedTimeSlot!!.id = responses.data.slotId
                            AppConstants.selectedTimeSlot!!.date = responses.data.date
                            AppConstants.selectedTimeSlot!!.pre_slot_id = responses.data.preSlotId
                            AppConstants.selectedTimeSlot!!.startTime = responses.data.startTime
                            AppConstants.selectedTimeSlot!!.endTime = responses.data.endTime
                            AppConstants.selectedTimeSlot!!.slot = responses.data.slot
                            AppConstants.selectedTimeSlot!!.slotAr = responses.data.slotAr
                            AppConstants.selectedTimeSlot!!.day = responses.data.day
                            // slotName is set to the day so that callTimeSlotWithRecyclerView can
                            // mark this slot as checked in the picker.
                            AppConstants.selectedTimeSlot!!.slotName = responses.data.day
                            AppConstants.selectedTimeSlot!!.day_ar = responses.data.day_ar
                            AppConstants.selectedTimeSlot!!.expressDelivery =
                                responses.data.expressDelivery
                        } else {
                            // No held slot while pickup or delivery is offered: checkout is left
                            // by posting HOMETAB, unless express delivery was chosen from home.
                            // Pickup availability is read from BaseActivity and delivery
                            // availability from this fragment.
                            if ((BaseActivity.isPickUpAvailable || isDeliveryAvailable()) && !AppConstants.isExpressDeliverySelectFromHome) {
                                EventBus.getDefault().post(AppConstants.HOMETAB)
                                Handler().postDelayed({ }, 1500)
                            }
                        }
                    } catch (exception: Exception) {
                        exception.printStackTrace()
                    }
                    // Runs after either branch. With no held slot, AppConstants.selectedTimeSlot
                    // is an empty object and isSlotSelected decides which path setSelectedSlots
                    // takes.
                    try {
                        setSelectedSlots()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                // Failures are ignored: the slot state stays as it was and setSelectedSlots is not
                // run.
                override fun onFailure(call: Call<SaveSlotResponse>, t: Throwable) {
                }
            })

        }
    }

    /**
     * Continues the setup once the business rules are stored. It reads back the saved address id
     * and the rules, sets the availability flags, loads the held slot when either option is
     * offered, creates the location client and finally runs init. init needs businessRule already
     * loaded for its pickup branch.
     */
    fun callViewAfterBusinessRules() {
        // Restores the address chosen in an earlier session. renderAllAvailableAddresses and the
        // checkout requests use this id.
        savedddressId = SharedPreferenceUtil.getPreference(
            mActivity!!,
            SharedPreferenceUtil.SP_LastSelectedAddressId,
            ""
        )
        // Reads back the rules that getBusinessRules just saved. If none are stored, the default
        // Businessrule() is returned.
        this.businessRule = SharedPreferenceUtil.getCustomObject(
            mActivity!!,
            SharedPreferenceUtil.business_rule, Businessrule()
        ) as Businessrule
        if (businessRule != null) {
            // Flags are only ever set to true here. A rule value other than "1" leaves the earlier
            // value unchanged.
            if (businessRule!!.isPickupOrderSlotsShow.equals("1")) {
                isPickUpAvailable = true
            }
            if (businessRule!!.isDeliveryOrder.equals("1")) {
                isDeliveryAvailable = true
            }

            // The held slot matters only when pickup or delivery slots exist, so its request is
            // skipped otherwise.
            if (isPickUpAvailable || isDeliveryAvailable) {
                getPreDeliverySlot()
            }
        }


        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(mActivity!!)

        // Wires the UI last, after the flags and rules above are in place.
        init()
    }

    /**
     * Applies the held slot. booking_type "1" means delivery; any other value, null included, is
     * treated as pickup and builds the pickup address at once. The slot becomes selectedTimeSlot,
     * its day and time are shown on two lines, and the edit link reopens the slot sheet. With no
     * held slot the toggle is reset through deliveryOrPickup().
     */
    fun setSelectedSlots() {
        if (BaseActivity.isSlotSelected()) {
            if (AppConstants.selectedTimeSlot!!.booking_type != null && AppConstants.selectedTimeSlot!!.booking_type.equals(
                    "1",
                    ignoreCase = true
                )
            ) {
                // For delivery only the option value is set. The tiles are not restyled, because
                // with a held slot the toggle stays hidden.
                PICKUP_SELECTED_DELIVERY_OPTION = PICKUP_DELIVERY_SELECTED
            } else {
                // Pickup skips the address step, so the pickup address is set here with the
                // option.
                deliveryOrPickup(PICKUP_SELECTED)
            }

            // The held slot becomes the checkout slot, so the payment URLs and the JSON send its
            // id and date.
            this.selectedTimeSlot = AppConstants.selectedTimeSlot!!


            // English shows day and slot, Arabic shows day_ar and slotAr, separated by a line
            // break.
            if (AppConstants.isEnglishLang) {
                requireView().findViewById<TextViewPlus>(R.id.tvPreBookedSlotDateAndTime).text =
                    AppConstants.selectedTimeSlot!!.day + "\n" + AppConstants.selectedTimeSlot!!.slot
            } else {
                requireView().findViewById<TextViewPlus>(R.id.tvPreBookedSlotDateAndTime).text =
                    AppConstants.selectedTimeSlot!!.day_ar + "\n" + AppConstants.selectedTimeSlot!!.slotAr
            }

            // Debounce state lives in these locals and is captured by the click lambda. Each
            // setSelectedSlots call creates a fresh set, and setting the listener again replaces
            // the old lambda.
            var isClickable = true
            var mHandler: Handler? = Handler()
            var runnableEdit: Runnable? = Runnable { isClickable = true }

            requireView().findViewById<TextViewPlus>(R.id.tvPreBookEdit)
                .setOnClickListener {
                    // Ignore repeated taps until the delayed runnable re-enables the button
                    if (isClickable) {
                        // Taps are blocked until the runnable below sets isClickable back to true
                        // one second later.
                        isClickable = false
                        // The Dashboard reopens the slot sheet over the held slot (SlotPopupClickListener's event)
                        EventBus.getDefault().post(AppConstants.SLOT_POPUP)
                        mHandler!!.postDelayed(runnableEdit!!, 1000)
                    }
                }
        } else {
            // No held slot: the toggle is rebuilt from the availability flags.
            deliveryOrPickup()
        }
    }

    /**
     * Asks the slot service with request_for "2" only to decide whether the Edit link on the held
     * slot should show. The link is hidden on a valid response and shown again when the list is
     * non-empty.
     */
    fun getDeliverySlotsForEdit() {
        if (BaseActivity.isNetworkAvailable()) {
            var rostRequestModel = SlotRequestModel(
                SharedPreferenceUtil.getPreference(
                    BaseActivity.mActivity!!,
                    SharedPreferenceUtil.userId,
                    ""
                ), AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN,
                AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE,
                BaseActivity.getSecureId(BaseActivity.mActivity!!),
                "2"
            )

            var request =
                SlotRequest(AppConstants.get_delivery_slots_v4, rostRequestModel)

            // Pickup users get pickup slots, read from BaseActivity's option as in
            // getDeliverySlots.
            if (BaseActivity.PICKUP_SELECTED_DELIVERY_OPTION == BaseActivity.PICKUP_SELECTED) {
                request = SlotRequest(AppConstants.get_pickup_slots, rostRequestModel)
            }
            val call: Call<TimeSlotResponse> =
                ToffahaApplication.getRestClient()!!.restServices.getDeliverySlots(
                    request,
                    "https://shop.example/admin/rest/server/"
                )
            call.enqueue(object : Callback<TimeSlotResponse> {
                override fun onResponse(
                    call: Call<TimeSlotResponse>,
                    response: Response<TimeSlotResponse>
                ) {
                    val responses = response.body() ?: return
                    try {
                        if (BaseActivity.isValidResponse(BaseActivity.mActivity!!, responses, true)) {
                            // Hidden first so that an empty or null data list leaves the link
                            // hidden. An invalid response leaves it unchanged.
                            requireView().findViewById<TextViewPlus>(R.id.tvPreBookEdit).visibility =
                                View.GONE
                            if (!responses.data.isNullOrEmpty()) {
                                requireView().findViewById<TextViewPlus>(R.id.tvPreBookEdit).visibility =
                                    View.VISIBLE
                            }
                        }
                    } catch (exception: Exception) {
                        exception.printStackTrace()
                    }
                }

                // Failures leave the link as it was.
                override fun onFailure(call: Call<TimeSlotResponse>, t: Throwable) {
                }
            })
        }
    }

    /**
     * Returns the Base64 form of the UTF-8 bytes of text. It is used for the comment parameter so
     * the free text survives inside a query string. On any exception it returns "". The DEFAULT
     * flag inserts line breaks in the output. For example, "ab" becomes "YWI=" followed by a
     * newline.
     */
    fun getEncodedString(text: String): String {
        var base64 = ""
        try {
            val charset = Charset.forName("UTF-8")
            // charset.encode returns a ByteBuffer whose limit marks the encoded length. Its
            // backing array may be larger, so only limit() bytes are copied.
            val encoder = charset.encode(text)
            val clearData = ByteArray(encoder.limit())
            // ByteBuffer.get(byte[]) copies exactly clearData.size bytes into the array.
            encoder[clearData]
            base64 = Base64.encodeToString(clearData, Base64.DEFAULT)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }

        return base64
    }

    /**
     * Advances from the current step. On step 2 it requires an address with a non-empty id, and it
     * moves to 3 only when a slot is held. Otherwise it stays on 2 and asks BaseActivity to book a
     * slot. On any other step it simply goes one step forward. For example, step 1 becomes 2 with
     * no checks.
     */
    fun callStep2() {
        if (currentStep == 2) {
            if (selectedCustomerAddress != null && selectedCustomerAddress!!.id.isNotEmpty()) {
                currentStep += 1
                // The payment step is laid out only once a slot exists. setSteps(3) does its own
                // check but does not reset currentStep, so the check happens here.
                if (BaseActivity.isSlotSelected()) {
                    setSteps(currentStep)
                } else {
                    // no delivery slot chosen yet: stay on this step and ask for one
                    currentStep -= 1
                    BaseActivity.getPreDeliverySlot(true)
                }
            } else {
                // No usable address: the user stays on step 2 and sees validation_address.
                BaseActivity.showToast(getString(R.string.validation_address))
            }

        } else {
            // Step 1 has no precondition here. The pickup jump is handled by tvNext before it
            // calls this method.
            currentStep += 1
            setSteps(currentStep)
        }
    }

    /**
     * Fetches the business rules, stores them in preferences and then continues setup through
     * callViewAfterBusinessRules, unless the rules stop ordering. With no network nothing happens,
     * and the screen stays with its sections hidden.
     */
    fun getBusinessRules() {
        if (BaseActivity.isNetworkAvailable()) {
            // Cleared so that no total from a previous session is used before the cart reloads.
            mTotalCartAmount = 0f
            val business_rule_request_bean = BusinessRuleRequestModel(
                AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN,
                AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE,
                BaseActivity.getSecureId(mActivity!!),
                SharedPreferenceUtil.getPreference(mActivity!!, SharedPreferenceUtil.userId, ""),
                107.toString()
            )

            val requestModel = BusinessRuleRequest(AppConstants.get_business_rules_v10, business_rule_request_bean)
            val call = ToffahaApplication.restClient!!.restServices.getBusinessRule(requestModel,
                "https://shop.example/admin/rest/server/"
            )

            call.enqueue(object : Callback<BusinessRuleResponse> {
                override fun onResponse(call: Call<BusinessRuleResponse>, response: Response<BusinessRuleResponse>) {
                    // A null body ends here silently. Only a network failure shows a message.
                    val business_rule_bean = response.body() ?: return

                    try {
                        if (BaseActivity.isValidResponse(mActivity!!,business_rule_bean,false)) {
                            val businessrule = business_rule_bean.data
                            if (businessrule!=null) {
                                // Stored before anything else because callViewAfterBusinessRules
                                // reads the rules back from preferences, not from this response.
                                SharedPreferenceUtil.setCustomObject(mActivity!!,
                                    SharedPreferenceUtil.business_rule,
                                    businessrule
                                )
                                // The maintenance flag "1" opens the maintenance screen and
                                // isCODShow is left unchanged. Otherwise isCODShow follows the
                                // rule and is true only for "1".
                                if (businessrule.isShowMaintenanceScreen == "1") {
                                    BaseActivity.callServerMaintenanceScreen()
                                } else if (businessrule.isCODShow != null && businessrule.isCODShow == "1") {
                                    isCODShow = true
                                } else {
                                    isCODShow = false
                                }
                                // Ordering stopped: the stop message is shown in the current
                                // language, and its continue action (onContinueClick) posts
                                // HOMETAB. Setup does not continue, so init never runs on this
                                // path.
                                if (businessrule.isMaintainanceShow == "1") {
                                    val message = if (AppConstants.isEnglishLang) businessrule.stopOrderMsgEn else businessrule.stopOrderMsgAr
                                    BaseActivity.showDailogWithClose(message, onDialogClickResponse!!)

                                }   else  {
                                    // Normal case: addresses, slots and UI wiring continue.
                                    callViewAfterBusinessRules()
                                }
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }

                // A network failure shows an error message; the next step is not shown.
                override fun onFailure(call: Call<BusinessRuleResponse>, t: Throwable) {
                    // Shows error_internalerror. The setup chain stops, because
                    // callViewAfterBusinessRules is never reached.
                    BaseActivity.showToast(getString(R.string.error_internalerror))
                }
            })
        }
    }

    /**
     * Wires the step buttons, payment tiles and stored inputs once the business rules are loaded,
     * then renders the current step. It also restores the saved comment, reads the wallet and
     * payment preferences and starts the wallet request that drives the payment flags.
     */
    private fun init() {
        ToffahaApplication.mInstance!!.setTrackScreenView(mActivity!!, TrackerName.TrackerScreenView.checkoutActivity)
        // Shows currentStep before any handler runs. On first setup that is step 1.
        setSteps(currentStep)
        // Back button: pickup goes back two steps because step 2 (address) is skipped. For
        // example, pickup moves from 3 to 1 and delivery from 3 to 2.
        view!!.findViewById<TextViewPlus>(R.id.tvBack).setOnClickListener({
            if (PICKUP_SELECTED_DELIVERY_OPTION == PICKUP_SELECTED) {
                currentStep = currentStep - 2
            } else {
                currentStep = currentStep - 1
            }
            setSteps(currentStep)
        })

        // Next button. While the last cart response was invalid it sends the user to the cart
        // screen. Otherwise it validates the pickup/delivery choice and advances.
        view!!.findViewById<TextViewPlus>(R.id.tvNext).setOnClickListener({
            if (!isAppUnderMaintanance) {
                if (isPickUpAvailable && isDeliveryAvailable) {
                    // Both options offered but none chosen: the user must pick one first.
                    if (PICKUP_SELECTED_DELIVERY_OPTION == PICKUP_DELIVERY_OPTION) {
                        BaseActivity.showToast(getString(R.string.validation_select_delivery_option))
                    } else {
                        if (PICKUP_SELECTED_DELIVERY_OPTION == PICKUP_SELECTED) {
                            // Pickup jumps from step 1 straight to 3. If no slot is held,
                            // setSteps(3) asks for one and the step is put back to 1 so the next
                            // tap starts over.
                            currentStep = currentStep + 2
                            setSteps(currentStep)
                            if (!BaseActivity.isSlotSelected()) currentStep = currentStep - 2
                        } else {
                            // Delivery goes through callStep2, which enforces the address and slot
                            // rules.
                            callStep2()
                        }
                    }
                } else if (isPickUpAvailable) {
                    // Pickup-only stores still require the pickup tile to be tapped, because no
                    // option is chosen automatically.
                    if (PICKUP_SELECTED_DELIVERY_OPTION == PICKUP_SELECTED) {
                        currentStep = currentStep + 2
                        setSteps(currentStep)
                        if (!BaseActivity.isSlotSelected()) currentStep = currentStep - 2
                    } else {
                        BaseActivity.showToast(getString(R.string.validation_select_delivery_option))
                    }
                } else {
                    // Delivery only, or neither option: the plain step logic applies.
                    callStep2()
                }
            } else {
                // The cart reported an invalid state, so the cart screen is requested instead of a
                // step change.
                EventBus.getDefault().post(AppConstants.CALLCARTSCREEN)
            }
        })

        // Button labelled continue_shopping on step 1 and back_lbl later. The step arithmetic
        // after step 1 mirrors tvBack.
        view!!.findViewById<TextViewPlus>(R.id.tvContinueShopping).setOnClickListener({
            // On step 1 this button posts HOMETAB to leave checkout. On later steps it goes back
            // the same way tvBack does, two steps with pick-up.
            if (currentStep == 1) {
                EventBus.getDefault().post(AppConstants.HOMETAB)
            } else if (PICKUP_SELECTED_DELIVERY_OPTION == PICKUP_SELECTED) {
                currentStep = currentStep - 2
            } else {
                currentStep = currentStep - 1
            }
            setSteps(currentStep)
        })

        view!!.findViewById<TextViewPlus>(R.id.tvApply).setOnClickListener(PromoCodeClickListener(this@MyOrderFragment))

        // Add-address link. It opens the address editor in add mode with an empty id and asks to
        // return to the bag afterwards.
        view!!.findViewById<TextViewPlus>(R.id.tvAddInforMore).setVisibility(View.VISIBLE)
        view!!.findViewById<TextViewPlus>(R.id.tvAddInforMore).setOnClickListener {
            val loIntent = Intent(mActivity, SignupAddAddressActivity::class.java)
            loIntent.putExtra("backToShoppingBag", true)
            loIntent.putExtra("isAddAddress", true)
            loIntent.putExtra("addressId", "")
            startActivity(loIntent)
        }
        // getting value from shared preferences, to check whether wallet card visible or not
        showWalletCard = SharedPreferenceUtil.getPreference(mActivity!!, StaticStrings.KEY_IS_WALLET_VISIBLE, "0")

        // Get Payment methods from shared preferences
        payment_methods = SharedPreferenceUtil.getPreference(mActivity!!, "payment_methods", "Both")

        // Reads the local address table. selectedCustomerAddress becomes an empty CustomerAddress
        // for delivery, and the pickup branch replaces it with the synthetic pickup address.
        val addressDatabaseTable = AddressTable(mActivity!!)
        addressDatabaseTable.selectData("id='" + savedddressId + "'")
        selectedCustomerAddress = CustomerAddress()
        // A pickup choice restored before init needs its synthetic address rebuilt. Its id is
        // saved so checkout sends the pickup address id.
        if (PICKUP_SELECTED_DELIVERY_OPTION == PICKUP_SELECTED) {
            selectedCustomerAddress = null
            selectedCustomerAddress = CustomerAddress()
            selectedCustomerAddress!!.cod = businessRule!!.pickupCOD
            selectedCustomerAddress!!.id = businessRule!!.pickUpStaticAddressId
            selectedCustomerAddress!!.minimumOrder = businessRule!!.pickupMinimumOrder
            savedddressId = selectedCustomerAddress!!.id
            SharedPreferenceUtil.setPreference(mActivity!!, SharedPreferenceUtil.SP_LastSelectedAddressId, savedddressId!!)
        }
        addressDatabaseTable.selectData()

        // Payment method controlling


        view!!.findViewById<LinearLayout>(R.id.ll_PaymentMethod).setVisibility(View.GONE)

        // Shows the subtotal known at this moment. It is 0 until getCartDetails returns, because
        // getBusinessRules reset it.
        view!!.findViewById<TextViewPlus>(R.id.txt_Checkout_SubTotal).text = "" + BaseActivity.getDecimalFormat(mTotalCartAmount) // First time showing subtotal amount


        // The emoji filter keeps emoji out of the comment. The text saved under key_saved_comment
        // is restored into the field.
        view!!.findViewById<EditTextPlus>(R.id.edtComment).setFilters(arrayOf<InputFilter>(Utility.EmojiExcludeFilter()))
        view!!.findViewById<EditTextPlus>(R.id.edtComment).setText(SharedPreferenceUtil.getPreference(mActivity!!, "key_saved_comment", ""))

        // The weight sums match the number of payment columns, so the tiles share the width
        // equally with or without the card tile.
        if (AppConstants.SHOW_CREDIT_CARD) {
            view!!.findViewById<LinearLayout>(R.id.ll_Checkout_Card).setVisibility(View.VISIBLE)
            view!!.findViewById<LinearLayout>(R.id.ll_PaymentMethod).setWeightSum(4f)
            view!!.findViewById<RadioGroup>(R.id.rgPaymentOptionsContainerGroup_CheckoutFragment).setWeightSum(4f)
        } else {
            view!!.findViewById<LinearLayout>(R.id.ll_Checkout_Card).setVisibility(View.GONE)
            view!!.findViewById<LinearLayout>(R.id.ll_PaymentMethod).setWeightSum(3f)
            view!!.findViewById<RadioGroup>(R.id.rgPaymentOptionsContainerGroup_CheckoutFragment).setWeightSum(3f)
        }

        // Kept in a field for inflating rows. setAddressMoreJSON uses the activity inflater
        // instead.
        mInflator = mActivity!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        isDiscountCart = false

        // The HTML <u> tag underlines the Add link. The Edit link below is built the same way.
        val walletText = "<u>" + resources.getString(R.string.add) + "</u>"
        view!!.findViewById<TextViewPlus>(R.id.img_AddWallet).text = Html.fromHtml(walletText)
        // Starts the wallet request. Its callback sets the KNET, card, AMEX, COD and slot flags
        // that the payment grid and checkout depend on.
        getUserWalletAmount()

        val editText = "<u>" + resources.getString(R.string.edit) + "</u>"
        view!!.findViewById<TextViewPlus>(R.id.tvPreBookEdit).text = Html.fromHtml(editText)

        // Every payment tile and the confirm controls go to onClick, which dispatches on the view
        // id.
        view!!.findViewById<TextViewPlus>(R.id.tvConfirm_CheckoutFragment).setOnClickListener(this@MyOrderFragment)
        view!!.findViewById<LinearLayout>(R.id.relCheckOut).setOnClickListener(this@MyOrderFragment)
        view!!.findViewById<LinearLayout>(R.id.ll_Checkout_Cash).setOnClickListener(this@MyOrderFragment)
        view!!.findViewById<LinearLayout>(R.id.ll_Checkout_Card).setOnClickListener(this@MyOrderFragment)
        view!!.findViewById<LinearLayout>(R.id.linCardNew).setOnClickListener(this@MyOrderFragment)
        view!!.findViewById<LinearLayout>(R.id.ll_Checkout_KNet).setOnClickListener(this@MyOrderFragment)
        view!!.findViewById<LinearLayout>(R.id.ll_Wallet).setOnClickListener(this@MyOrderFragment)
        view!!.findViewById<TextViewPlus>(R.id.img_AddWallet).setOnClickListener(this@MyOrderFragment)
        view!!.findViewById<LinearLayout>(R.id.linCashNew).setOnClickListener(this@MyOrderFragment)
        view!!.findViewById<LinearLayout>(R.id.linKNETNew).setOnClickListener(this@MyOrderFragment)
        view!!.findViewById<LinearLayout>(R.id.linAmex).setOnClickListener(this@MyOrderFragment)
        view!!.findViewById<LinearLayout>(R.id.linWalletNoNew).setOnClickListener(this@MyOrderFragment)
        view!!.findViewById<LinearLayout>(R.id.linWalletYesNew).setOnClickListener(this@MyOrderFragment)
        // ShoppingBags init
        listShoppedProductVo = ArrayList()
        // Only the layout manager is attached here. getCartDetails creates the adapter when items
        // arrive.
        val mLayoutManager = LinearLayoutManager(mActivity!!)
        view!!.findViewById<RecyclerView>(R.id.lvShoppingBagListView_ShoppingBagDetailsFragment).setLayoutManager(mLayoutManager)

    }

    // Shows or hides the cash option from the selected address's COD setting; returns whether cash stays available
    fun setCashVisibleOrNot(): Boolean {
        // With COD enabled the address's cod value decides: "1" shows the cash tile and returns
        // true, "2" hides it and returns false. Any other value, or no address, leaves the tile as
        // it is and returns true. With COD disabled the tile is hidden and false is returned.
        // paymentGridManage then lays out the tiles again.
        return if (isCODShow) {
            if (selectedCustomerAddress != null && selectedCustomerAddress!!.cod == "1") {
                // A nullable lookup is used only here. The other branches expect linCashNew to
                // exist.
                val linCashNew = view!!.findViewById<View>(R.id.linCashNew) as LinearLayout?
                if (linCashNew != null)
                    linCashNew.setVisibility(View.VISIBLE)
                // Visibility has changed, so the grid must be rebuilt. Otherwise the hidden tile
                // would leave its slot in the layout.
                paymentGridManage()
                true
            } else if (selectedCustomerAddress != null && selectedCustomerAddress!!.cod == "2") {
                view!!.findViewById<LinearLayout>(R.id.linCashNew).setVisibility(View.GONE)
                paymentGridManage()
                false
            } else true
        } else {
            view!!.findViewById<LinearLayout>(R.id.linCashNew).setVisibility(View.GONE)
            paymentGridManage()
            false
        }
    }

    /**
     * get Delivery Message
     */
    fun getAlertMessage(isShowDialog: Boolean) {
        // call WS to get the alert messages
        if (BaseActivity.isNetworkAvailable()) {
            //show dialog only when requested
            if (isShowDialog) {
                // The progress dialog is opt-in, so background refreshes (isShowDialog false) run
                // silently. Both callbacks dismiss it either way.
                showDialog()
            }
            // The alert request reuses FullPageAdvertisementRequest with only the token, device
            // type and device id.
            val request =
                AppConstants.get_alert_messages.let {
                    FullPageAdvertisementRequest(
                        it,
                        FullPageAdvertisementRequestModel(
                            apiToken = AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN,
                            deviceType = AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE,
                            deviceid = BaseActivity.getSecureId(BaseActivity.mActivity!!),
                        ),
                    )
                }

            ToffahaApplication.restClient!!.restServices.getAlertMessage(
                request,
                "https://shop-api.example/admin/rest/server/",
            ).enqueue(
                object : Callback<AlertResponse> {
                    // A network failure ends the chain here. getExpressDelivery is not called, so
                    // the express delivery state stays unchanged.
                    override fun onFailure(
                        call: Call<AlertResponse?>,
                        t: Throwable,
                    ) {
                        dismissDialog()
                    }

                    override fun onResponse(
                        call: Call<AlertResponse?>,
                        response: Response<AlertResponse?>,
                    ) {
                        dismissDialog()
                        val fullPageAdvertisementResponse: AlertResponse? = response.body()
                        // A null body also ends the chain without touching the express delivery
                        // state.
                        if (fullPageAdvertisementResponse == null) return
                        try {
                            if (BaseActivity.isValidResponse(BaseActivity.mActivity!!, fullPageAdvertisementResponse, true)) {
                                // A valid response passes the list on. getDeliveryMessage then
                                // calls getExpressDelivery with the same isShowDialog, so one call
                                // refreshes both the alert text and the express delivery state.
                                getDeliveryMessage(
                                    fullPageAdvertisementResponse.data as List<AlertResponseDataItem>,
                                    isShowDialog,
                                )
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                },
            )
        }
    }

    /**
     * Picks the alert message whose time window contains the current time and stores it in
     * alertMsg. The message view and linMsg are then hidden, and the chain continues into
     * getExpressDelivery. On Friday only items with dayType 0 are checked; on other days only
     * items with dayType 1.
     */
    fun getDeliveryMessage(
        list: List<AlertResponseDataItem>,
        isShowDialog: Boolean,
    ) {
        // If DateTime fails, these defaults stay: an empty day name (so not the weekend) and
        // 00:00.
        var dayName = ""
        var currentHour = 0
        var currentMinute = 0
        try {
            // The day name is compared with "friday" after lowercasing in the default locale, so
            // the match depends on the day name text that DateTime returns.
            dayName = DateTime.getDayOfWeekFromDate(DateTime.getDate())
            val time = DateTime.getTime()
            currentHour = DateTime.getHourFromFullTime(time).toInt()
            currentMinute = DateTime.getMinuteFromFullTime(time).toInt()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        var isWeekEnd = TextUtils.equals(dayName.lowercase(Locale.getDefault()), "friday")

        for (item in list) {
            // The item times are parsed with toInt. A malformed value throws, and the exception
            // ends this method inside the caller's try, so getExpressDelivery is not reached.
            val startHour = DateTime.getHourFromFullTime(item.startTime).toInt()
            val startMinute = DateTime.getMinuteFromFullTime(item.startTime).toInt()
            val endHour = DateTime.getHourFromFullTime(item.endTime).toInt()
            val endMinute = DateTime.getMinuteFromFullTime(item.endTime).toInt()
            // dayType selects the weekday set. The code recognises only 0 for Friday and 1 for
            // other days.
            val dayType = item.dayType.toInt()

            // On Friday only day type 0 applies, on other days only day type 1
            if (isWeekEnd) {
                // Window test, inclusive at both ends, in hours and then minutes. For example,
                // with a window of 14:00 to 15:00, 14:30 matches and so does exactly 15:00, but
                // 15:01 does not. A later matching item replaces an earlier one.
                if (dayType == 0) {
                    // check hour is not lesser than the start hour in case
                    // they are same then check the minute and then check the the end hour and minute
                    if (currentHour > startHour || (currentHour == startHour && currentMinute >= startMinute)) {
                        if (currentHour < endHour || (currentHour == endHour && currentMinute <= endMinute)) {
                            alertMsg = if (AppConstants.isEnglishLang()) item.messageEn else item.messageAr
                        }
                    }
                }
            } else {
                // Same inclusive window test for the other days. The message follows the app
                // language.
                if (dayType == 1) {
                    // check hour is not lesser than the start hour in case
                    // they are same then check the minute and then check the the end hour and minute
                    if (currentHour > startHour || (currentHour == startHour && currentMinute >= startMinute)) {
                        if (currentHour < endHour || (currentHour == endHour && currentMinute <= endMinute)) {
                            alertMsg = if (AppConstants.isEnglishLang()) item.messageEn else item.messageAr
                        }
                    }
                }
            }
        }
        // The text is stored on the view but both it and linMsg are hidden. checkExpressDelivery
        // and setSteps control linMsg afterwards.
        view!!.findViewById<TextViewPlus>(R.id.tvAlertMessage).text = alertMsg
        view!!.findViewById<TextViewPlus>(R.id.tvAlertMessage).visibility = View.GONE
        view!!.findViewById<LinearLayout>(R.id.linMsg).visibility = View.GONE
        // Continues the chain. Express availability depends on the area of the address now
        // selected.
        getExpressDelivery(isShowDialog)
    }

    /**
     * Asks whether express delivery is offered for the selected address's area and stores the
     * first rule and area entries, then runs checkExpressDelivery with isCheckOutCall false.
     * selectedCustomerAddress must be non-null, because its areaId is read with !!.
     */
    fun getExpressDelivery(isShowDialog: Boolean) {
        // call WS to get the express delivery
        if (BaseActivity.isNetworkAvailable()) {
            //show dialog only when requested
            if (isShowDialog) {
                showDialog()
            }

            val request =
                AppConstants.check_express_delivery.let {
                    // Logged-in users send userId, guests send the device secure id.
                    val customerId =
                        if (BaseActivity.isLogined())
                            SharedPreferenceUtil.getPreference(mActivity!!, SharedPreferenceUtil.userId, "")
                        else BaseActivity.getSecureId(mActivity!!)
                    ExpressDeliveryRequest(
                        it,
                        ExpressDeliveryRequestModel(
                            area_id = selectedCustomerAddress!!.areaId,
                            userId = customerId,
                            apiToken = AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN,
                            deviceType = AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE,
                            deviceid = BaseActivity.getSecureId(BaseActivity.mActivity!!),
                        ),
                    )
                }

            ToffahaApplication.restClient!!.restServices.getExpressDelivery(
                request,
                "https://shop-api.example/admin/rest/server/",
            ).enqueue(
                object : Callback<ExpressDeliveryResponse> {
                    override fun onFailure(
                        call: Call<ExpressDeliveryResponse?>,
                        t: Throwable,
                    ) {
                        dismissDialog()
                    }

                    override fun onResponse(
                        call: Call<ExpressDeliveryResponse?>,
                        response: Response<ExpressDeliveryResponse?>,
                    ) {
                        dismissDialog()
                        // A null body ends here. The previous businessExpressDeliveryRule and
                        // businessExpressDeliveryArea stay in place.
                        val fullPageAdvertisementResponse: ExpressDeliveryResponse = response.body() ?: return

                        try {
                            // The false flag tells isValidResponse not to show its own dialog. An
                            // invalid response changes nothing.
                            if (BaseActivity.isValidResponse(BaseActivity.mActivity!!, fullPageAdvertisementResponse, false)) {
                                val data = fullPageAdvertisementResponse.data!!
                                // firstOrNull leaves a field null when its list is empty.
                                // checkExpressDelivery treats a null rule as express delivery
                                // being off.
                                businessExpressDeliveryRule = data.businessRule.firstOrNull()
                                businessExpressDeliveryArea = data.area.firstOrNull()
                                checkExpressDelivery(false, isShowDialog)
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                },
            )
        }
    }

    /**
     * Applies the stored express delivery rule and area. Express delivery is on only when both the
     * rule and the area have isExpressDeliveryShow "1". When the rule is missing or off, the state
     * is reset, the addresses are redrawn and the section is hidden. isCheckOutCall continues to
     * setMinOrderCheckout at the end in every case. For example, rule "1" with area "0" leaves
     * isExpressDeliveryAvailable false.
     */
    fun checkExpressDelivery(
        isCheckOutCall: Boolean,
        isShowDialog: Boolean,
    ) {
        // Without an enabled rule, every express delivery flag, including the shared AppConstants
        // one, is cleared.
        if (businessExpressDeliveryRule == null || businessExpressDeliveryRule!!.isExpressDeliveryShow!! != "1") {
            isExpressDeliveryAvailable = false
            isExpressDelivery = false
            AppConstants.setExpressDeliverySelect(false)
            // Redraws the addresses so the delivery label and charge drop the express wording.
            renderAllAvailableAddresses()
            view!!.findViewById<LinearLayout>(R.id.linExpressDelivery).visibility = View.GONE
            // During checkout the minimum-order check and the rest of the order flow continue even
            // without express delivery.
            if (isCheckOutCall) {
                setMinOrderCheckout()
            }
            return
        }

        // The rule is on, so businessExpressDeliveryArea must be non-null here. Only the area's
        // own flag decides availability.
        if (businessExpressDeliveryArea!!.isExpressDeliveryShow!! != "1") {
            // linMsg is changed only while the payment step is shown, because setSteps controls it
            // on the other steps.
            if (currentStep == 3) {
                view!!.findViewById<LinearLayout>(R.id.linMsg).visibility = View.GONE
            }
            isExpressDeliveryAvailable = false
            isExpressDelivery = false
            AppConstants.setExpressDeliverySelect(false)
        } else {
            if (currentStep == 3) {
                view!!.findViewById<LinearLayout>(R.id.linMsg).visibility = View.VISIBLE
            }
            // The area allows express delivery. It is shown as an option, and isExpressDelivery
            // stays false until the user accepts it in the dialog.
            isExpressDeliveryAvailable = true
            view!!.findViewById<LinearLayout>(R.id.linExpressDelivery).visibility = View.VISIBLE
        }

        // The express delivery time message is shown in the app language.
        if (AppConstants.isEnglishLang()) {
            view!!.findViewById<TextViewPlus>(R.id.tvMsgExpressDelivery).text = businessExpressDeliveryArea!!.expressDeliveryTimeMsgEn
        } else {
            view!!.findViewById<TextViewPlus>(R.id.tvMsgExpressDelivery).text = businessExpressDeliveryArea!!.expressDeliveryTimeMsgAr
        }

        // Tapping the express delivery row opens the confirmation dialog, where the user accepts
        // or declines.
        view!!.findViewById<TextViewPlus>(R.id.tvExpressDelivery).setOnClickListener {
            showExpressDeliveryConfirmationDialog()
        }
        // Checkout continues to the minimum-order check after the express delivery state is
        // settled.
        if (isCheckOutCall) {
            setMinOrderCheckout()
        }
    }

    /**
     * shows the express delivery confirmation dialog to the customer before making the
     * customer select to go for express delivery or not
     */
    private fun showExpressDeliveryConfirmationDialog() {
        // The dialog cannot be dismissed by back or an outside tap, so the user must choose one of
        // its two buttons.
        with(Dialog(mActivity!!)) {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(R.layout.layout_dialog_express_delivery_alert)
            setCancelable(false)
            setCanceledOnTouchOutside(false)
            //Dialog style
            window!!.apply {
                // Full width, content height and centred. The layout params are copied from the
                // window and then assigned back.
                attributes.windowAnimations = R.style.AnimationOutIn
                setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                val layoutParams = WindowManager.LayoutParams()
                layoutParams.copyFrom(this.attributes)
                layoutParams!!.width = WindowManager.LayoutParams.MATCH_PARENT
                layoutParams!!.height = WindowManager.LayoutParams.WRAP_CONTENT
                setGravity(Gravity.CENTER)
                attributes = layoutParams
            }
            // display the message to the user, based on the selected language
            val expressDeliveryTimeMessage = if (AppConstants.isEnglishLang())
                // businessExpressDeliveryArea must be non-null for the dialog, which holds because
                // checkExpressDelivery only attaches this listener after reading the area.
                businessExpressDeliveryArea!!.expressDeliveryTimeMsgEn
            else
                businessExpressDeliveryArea!!.expressDeliveryTimeMsgAr

            this.findViewById<TextView>(R.id.tvAlertMessage_AlertDialog).text =
                    expressDeliveryTimeMessage

            // The price line combines a label, the area's express charge and the currency string.
            // For example, a charge of "1.500" shows as the label, 1.500 and the currency.
            var expressDeliveryCharges: String =
                    getString(R.string.express_delivery_charges) + " " + businessExpressDeliveryArea!!.expressDeliveryCharge + " " + getString(
                        R.string.kd
                    )

            this.findViewById<TextView>(R.id.tvAlertPrice_AlertDialog).text =
                    expressDeliveryCharges

            // The time message is set but hidden. Only the price line is visible in the dialog.
            this.findViewById<TextView>(R.id.tvAlertMessage_AlertDialog).visibility =
                    View.GONE

            // tvAction1 (viewYes) declines express delivery and tvAction2 (viewNo) accepts it, as
            // the listeners below show.
            var viewYes = this.findViewById<TextView>(R.id.tvAction1_AlertDialog)
            var viewNo = this.findViewById<TextView>(R.id.tvAction2_AlertDialog)

            viewYes.visibility = View.VISIBLE
            viewNo.visibility = View.VISIBLE
            //Click listener that selects express delivery
            viewNo.setOnClickListener(object : View.OnClickListener {
                // Accept path: express delivery is selected, its charge replaces the address
                // delivery charge, the held slot section is hidden, and the label and totals are
                // recomputed.
                override fun onClick(v: View?) {

                    // The dialog closes first, and then the checkout fields and views are updated.
                    cancel()
                    isExpressDelivery = true
                    isExpressDeliveryAvailable = true
                    AppConstants.setExpressDeliverySelect(true)
                    // businessExpressDeliveryArea must also be non-null here.
                    deliveryCharges = businessExpressDeliveryArea!!.expressDeliveryCharge
                    // Express orders do not use the held slot, so its section is hidden. Checkout
                    // sends empty slot ids and releases the slot when express delivery is
                    // selected.
                    requireView().findViewById<LinearLayout>(R.id.linPreBookedSlot).visibility =
                            View.GONE
                    // An empty charge falls back to "0.000" so the toFloat calls below succeed.
                    if (deliveryCharges == null || deliveryCharges!!.length <= 0) {
                        deliveryCharges = cart_discount_default_value
                    }

                    // isExpressDelivery was set to true just above, so the label always becomes
                    // the express one here.
                    var deliveryStaticLabel: String =
                        resources.getString(R.string.delivery_charge)

                    //check is express delivery or normal delivery
                    if (isExpressDelivery) {
                        deliveryStaticLabel =
                                resources.getString(R.string.express_delivery_charges) + ":"
                    }

                    //set delivery static text
                    requireView().findViewById<com.valvalio.toffaha.mobileapp.custom.TextViewPlus>(
                        R.id.tvDeliverylblStatic
                    )
                        .text = deliveryStaticLabel

                    // set delivery static text with amount

                    requireView().findViewById<com.valvalio.toffaha.mobileapp.custom.TextViewPlus>(
                        R.id.tvDeliveryCharges
                    ).text =
                        deliveryStaticLabel + " " + deliveryCharges + " " + getString(R.string.kd)

                    //Delivery Charges
                    val shippingcost = deliveryCharges!!.toFloat()
                    // The charge is parsed and shown in the decimal format.
                    requireView().findViewById<com.valvalio.toffaha.mobileapp.custom.TextViewPlus>(
                        R.id.txt_Checkout_DeliveryCharges
                    ).text =
                        "" + BaseActivity.getDecimalFormat(shippingcost.toDouble())

                    // Total = cart + express charge. For example, a cart of 12.500 with a charge
                    // of 2.000 gives 14.500.
                    val totalgrandCost =
                        mTotalCartAmount + deliveryCharges!!.toFloat()
                    //Total
                    requireView().findViewById<com.valvalio.toffaha.mobileapp.custom.TextViewPlus>(
                        R.id.txt_Checkout_Total
                    ).text =
                        "" + BaseActivity.getDecimalFormat(totalgrandCost.toDouble())


                    //Total
                    requireView().findViewById<com.valvalio.toffaha.mobileapp.custom.TextViewPlus>(
                        R.id.tvConfirm_PaymentAmount
                    ).text =
                        "" + BaseActivity.getDecimalFormat(totalgrandCost.toDouble())

                    // Copies the new total into the dummy views that setSteps also fills, so they
                    // match the visible total.
                    requireView().findViewById<com.valvalio.toffaha.mobileapp.custom.TextViewPlus>(
                        R.id.tvConfirm_PaymentAmountDummy
                    ).text =
                        requireView().findViewById<com.valvalio.toffaha.mobileapp.custom.TextViewPlus>(
                            R.id.tvConfirm_PaymentAmount
                        ).text.toString()
                    // copy the total to the checkout dummy view
                    requireView().findViewById<com.valvalio.toffaha.mobileapp.custom.TextViewPlus>(
                        R.id.txt_Checkout_TotalDummy
                    ).text =
                        requireView().findViewById<com.valvalio.toffaha.mobileapp.custom.TextViewPlus>(
                            R.id.txt_Checkout_Total
                        ).text.toString()

                    // Recomputes the wallet deduction on top of the new total. It reads the key
                    // SharedPreferenceUtil.wallet_amount, which getCustomerDetail writes. The
                    // payment tile handlers read AppConstants.WS_REQUEST_PARAM_WALLETAMOUNT
                    // instead.
                    setWalletAmount(
                        SharedPreferenceUtil.getPreference(
                            mActivity!! as Context,
                            SharedPreferenceUtil.wallet_amount, "0"
                        ).toFloat(), false
                    )

                }
            })

            //Click listener that declines express delivery
            viewYes.setOnClickListener(object : View.OnClickListener {
                // Decline path: express delivery is turned off, the address's own delivery charge
                // comes back, and the express message, the express row and the held slot section
                // are shown again.
                override fun onClick(p0: View?) {
                    // The dialog closes first, as in the accept path.
                    cancel()
                    // Turning availability off here, together with isExpressDelivery = false,
                    // keeps the later isExpressDelivery check on the plain delivery label.
                    isExpressDeliveryAvailable = false
                    // The shared AppConstants flag is reset as well, so screens that read it see
                    // express delivery off.
                    isExpressDelivery = false
                    AppConstants.setExpressDeliverySelect(false)
                    requireView().findViewById<LinearLayout>(R.id.linMsg).visibility = View.VISIBLE
                    requireView().findViewById<LinearLayout>(R.id.linExpressDelivery).visibility =
                            View.VISIBLE
                    requireView().findViewById<LinearLayout>(R.id.linPreBookedSlot).visibility =
                            View.VISIBLE
                    // The selected address must be non-null here. Its delivery charge replaces the
                    // express charge.
                    deliveryCharges = selectedCustomerAddress!!.deliveryCharges
                    if (deliveryCharges == null || deliveryCharges!!.length <= 0) {
                        deliveryCharges = cart_discount_default_value
                    }

                    var deliveryStaticLabel: String =
                        resources.getString(R.string.delivery_charge)

                    //check is express delivery or normal delivery
                    if (isExpressDelivery) {
                        deliveryStaticLabel =
                                resources.getString(R.string.express_delivery_charges) + ":"
                    }

                    //set delivery static text
                    requireView().findViewById<com.valvalio.toffaha.mobileapp.custom.TextViewPlus>(
                        R.id.tvDeliverylblStatic
                    )
                        .text = deliveryStaticLabel

                    // set delivery static text with amount

                    requireView().findViewById<com.valvalio.toffaha.mobileapp.custom.TextViewPlus>(
                        R.id.tvDeliveryCharges
                    ).text =
                        deliveryStaticLabel + " " + deliveryCharges + " " + getString(R.string.kd)

                    //Delivery Charges
                    val shippingcost = deliveryCharges!!.toFloat()
                    requireView().findViewById<com.valvalio.toffaha.mobileapp.custom.TextViewPlus>(
                        R.id.txt_Checkout_DeliveryCharges
                    ).text =
                        "" + BaseActivity.getDecimalFormat(shippingcost.toDouble())

                    // Total = cart + normal delivery charge, the same formula as the accept path.
                    val totalgrandCost =
                        mTotalCartAmount + deliveryCharges!!.toFloat()
                    //Total
                    requireView().findViewById<com.valvalio.toffaha.mobileapp.custom.TextViewPlus>(
                        R.id.txt_Checkout_Total
                    ).text =
                        "" + BaseActivity.getDecimalFormat(totalgrandCost.toDouble())


                    //Total
                    requireView().findViewById<com.valvalio.toffaha.mobileapp.custom.TextViewPlus>(
                        R.id.tvConfirm_PaymentAmount
                    ).text =
                        "" + BaseActivity.getDecimalFormat(totalgrandCost.toDouble())

                    requireView().findViewById<com.valvalio.toffaha.mobileapp.custom.TextViewPlus>(
                        R.id.tvConfirm_PaymentAmountDummy
                    ).text =
                        requireView().findViewById<com.valvalio.toffaha.mobileapp.custom.TextViewPlus>(
                            R.id.tvConfirm_PaymentAmount
                        ).text.toString()
                    // copy the total to the checkout dummy view
                    requireView().findViewById<com.valvalio.toffaha.mobileapp.custom.TextViewPlus>(
                        R.id.txt_Checkout_TotalDummy
                    ).text =
                        requireView().findViewById<com.valvalio.toffaha.mobileapp.custom.TextViewPlus>(
                            R.id.txt_Checkout_Total
                        ).text.toString()

                    // The wallet deduction is recomputed for the normal total.
                    setWalletAmount(
                        SharedPreferenceUtil.getPreference(
                            mActivity!! as Context,
                            SharedPreferenceUtil.wallet_amount, "0"
                        ).toFloat(), false
                    )

                }
            })

            // The dialog is shown only after both listeners are attached.
            show()
        }
    }

    /**
     * Clears the shared express delivery flag so the next screen does not start with express
     * delivery selected.
     */
    override fun onDestroy() {
        super.onDestroy()
        AppConstants.setExpressDeliverySelect(false)
    }

    /**
     * Restyles the payment options. It first greys every old-style label and radio icon and every
     * new-style tile, then colours textView with the primary color and shows imageView. Views read
     * with !! must exist in the layout; views read with ?. are optional.
     */
    fun changePaymentSelection(textView: TextView?, imageView: ImageView?)
    {
        // Reset pass: every option label goes back to its unselected color before the chosen one
        // is coloured again.
        requireView().findViewById<TextViewPlus>(R.id.txtKnet)!!.setTextColor(mActivity.resources.getColor(R.color.edittext_hint))
        requireView().findViewById<TextViewPlus>(R.id.txtCash)!!.setTextColor(mActivity.resources.getColor(R.color.edittext_hint))
        requireView().findViewById<TextViewPlus>(R.id.txtCreditCard)!!.setTextColor(mActivity.resources.getColor(R.color.edittext_hint))

        requireView().findViewById<TextViewPlus>(R.id.txtWallet)!!.setTextColor(mActivity.resources.getColor(R.color.edittext_hint))

        requireView().findViewById<TextViewPlus>(R.id.tvCardNew)?.setTextColor(mActivity.resources.getColor(R.color.edittext_hint))
        requireView().findViewById<TextViewPlus>(R.id.tvAmex)?.setTextColor(mActivity.resources.getColor(R.color.edittext_hint))
        requireView().findViewById<TextViewPlus>(R.id.tvKNETNew)?.setTextColor(mActivity.resources.getColor(R.color.navigation_normal))
        requireView().findViewById<TextViewPlus>(R.id.tvCashNew)?.setTextColor(mActivity.resources.getColor(R.color.navigation_normal))
        requireView().findViewById<TextViewPlus>(R.id.tvAmex)?.setTextColor(mActivity.resources.getColor(R.color.navigation_normal))
        requireView().findViewById<TextViewPlus>(R.id.tvWalletYesNew)?.setTextColor(mActivity.resources.getColor(R.color.navigation_normal))
        requireView().findViewById<TextViewPlus>(R.id.tvWalletNoNew)!!.setTextColor(mActivity.resources.getColor(R.color.navigation_normal))

        // The wallet yes/no icons are always made visible here. Callers set which one shows the
        // selected drawable.
        requireView().findViewById<ImageView>(R.id.imgWalletYesNew)!!.visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.imgWalletNoNew)!!.visibility = View.VISIBLE
        // The old-style radio images all return to the unselected drawable.
        requireView().findViewById<ImageView>(R.id.imgKnet)!!.setImageResource(R.drawable.ic_radio_unselect_gray)
        requireView().findViewById<ImageView>(R.id.imgCash)!!.setImageResource(R.drawable.ic_radio_unselect_gray)
        requireView().findViewById<ImageView>(R.id.imgCreditCard)!!.setImageResource(R.drawable.ic_radio_unselect_gray)
        requireView().findViewById<ImageView>(R.id.imgWallet)!!.setImageResource(R.drawable.ic_radio_unselect_gray)

        // The chosen label is coloured last, so it wins over the reset above.
        textView?.setTextColor(mActivity.resources.getColor(R.color.colorPrimary))

        imageView?.visibility = View.VISIBLE

        // Reset the new-style payment options to their unselected look
        requireView().findViewById<TextViewPlus>(R.id.tvKNETNew)?.setTextColor(mActivity.resources.getColor(R.color.navigation_normal))
        // Every new-style tile gets the dark grey border. Only the block below can give a tile the
        // primary border.
        requireView().findViewById<LinearLayout>(R.id.linKNETNew)!!.setBackgroundResource(R.drawable.shape_roundedcorder_darkgray_border)
        requireView().findViewById<TextViewPlus>(R.id.tvCashNew)?.setTextColor(mActivity.resources.getColor(R.color.navigation_normal))
        requireView().findViewById<LinearLayout>(R.id.linCashNew)!!.setBackgroundResource(R.drawable.shape_roundedcorder_darkgray_border)
        requireView().findViewById<TextViewPlus>(R.id.tvCardNew)?.setTextColor(mActivity.resources.getColor(R.color.navigation_normal))
        requireView().findViewById<LinearLayout>(R.id.linCardNew)!!.setBackgroundResource(R.drawable.shape_roundedcorder_darkgray_border)
        requireView().findViewById<TextViewPlus>(R.id.tvAmex)?.setTextColor(mActivity.resources.getColor(R.color.navigation_normal))
        requireView().findViewById<LinearLayout>(R.id.linAmex)!!.setBackgroundResource(R.drawable.shape_roundedcorder_darkgray_border)

        // The new-style check icons are hidden.
        requireView().findViewById<ImageView>(R.id.imgCashNew)?.visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.imgKNETNew)?.visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.imgCardNew)?.visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.imgAmex)?.visibility = View.GONE

        // The white-on-primary tile look is applied only when the passed view's id is one of
        // imgKNETNew, imgCashNew, imgCardNew or imgAmex. Each matching id highlights its own tile
        // and resets the other three.
        if (textView != null && ((textView.id == R.id.imgKNETNew) || (textView.id == R.id.imgCashNew) || (textView.id == R.id.imgCardNew) || (textView.id == R.id.imgAmex)))
        {
            if (textView.id == R.id.imgKNETNew)
            {
                requireView().findViewById<TextViewPlus>(R.id.tvKNETNew)?.setTextColor(mActivity.resources.getColor(R.color.white))
                requireView().findViewById<LinearLayout>(R.id.linKNETNew)!!.setBackgroundResource(R.drawable.shape_roundedcorder_primary_border)
            }
            else
            {
                requireView().findViewById<TextViewPlus>(R.id.tvKNETNew)?.setTextColor(mActivity.resources.getColor(R.color.navigation_normal))
                requireView().findViewById<LinearLayout>(R.id.linKNETNew)!!.setBackgroundResource(R.drawable.shape_roundedcorder_darkgray_border)
            }

            if (textView.id == R.id.imgCashNew)
            {
                requireView().findViewById<TextViewPlus>(R.id.tvCashNew)?.setTextColor(mActivity.resources.getColor(R.color.white))
                requireView().findViewById<LinearLayout>(R.id.linCashNew)!!.setBackgroundResource(R.drawable.shape_roundedcorder_primary_border)
            }
            else
            {
                requireView().findViewById<TextViewPlus>(R.id.tvCashNew)?.setTextColor(mActivity.resources.getColor(R.color.navigation_normal))
                requireView().findViewById<LinearLayout>(R.id.linCashNew)!!.setBackgroundResource(R.drawable.shape_roundedcorder_darkgray_border)
            }

            if (textView.id == R.id.imgCardNew)
            {
                requireView().findViewById<TextViewPlus>(R.id.tvCardNew)?.setTextColor(mActivity.resources.getColor(R.color.white))
                requireView().findViewById<LinearLayout>(R.id.linCardNew)!!.setBackgroundResource(R.drawable.shape_roundedcorder_primary_border)
            }
            else
            {
                requireView().findViewById<TextViewPlus>(R.id.tvCardNew)?.setTextColor(mActivity.resources.getColor(R.color.navigation_normal))
                requireView().findViewById<LinearLayout>(R.id.linCardNew)!!.setBackgroundResource(R.drawable.shape_roundedcorder_darkgray_border)
            }

            if (textView.id == R.id.imgAmex)
            {
                requireView().findViewById<TextViewPlus>(R.id.tvAmex)?.setTextColor(mActivity.resources.getColor(R.color.white))
                requireView().findViewById<LinearLayout>(R.id.linAmex)!!.setBackgroundResource(R.drawable.shape_roundedcorder_primary_border)
            }
            else
            {
                requireView().findViewById<TextViewPlus>(R.id.tvAmex)?.setTextColor(mActivity.resources.getColor(R.color.navigation_normal))
                requireView().findViewById<LinearLayout>(R.id.linAmex)!!.setBackgroundResource(R.drawable.shape_roundedcorder_darkgray_border)
            }

        }

    }

    /**
     * Tints the image with a color resource. The parameter is a resource id, resolved through
     * ContextCompat for this view's context, not a color value.
     */
    fun ImageView.setTint(@ColorRes colorRes: Int) {
        ImageViewCompat.setImageTintList(this,ColorStateList.valueOf(ContextCompat.getColor(this.context, colorRes)));
    }

    /**
     * Runs on every return to the screen. It refreshes wallet visibility without placing an order,
     * reloads the cart with a progress dialog, reloads the profile if it was edited elsewhere,
     * pushes addresses added elsewhere, and reloads the held slot. On the first resume the
     * availability flags are still false because the rules arrive later, so the first slot load
     * happens in callViewAfterBusinessRules.
     */
    override fun onResume() {
        super.onResume()
        println("Langluage=" + AppConstants.isEnglishLang)
        // false means only the wallet UI is updated here. The order flow is not started.
        getCheckVersion(false)
        // Reloads the cart so that quantities changed on other screens reach the totals.
        getCartDetails(true)

        SharedPreferenceUtil.getPreference(mActivity as Context, "SP_UserLoggedInStatus", false)

        // Another screen sets this flag after a profile change. getCustomerDetail reloads the
        // addresses and clears the flag.
        if (SharedPreferenceUtil.getPreference(mActivity as Context, "isCheckoutEditProfileAddUpdate", false))
        {
            getCustomerDetail()
        }
        // Set when an address was added on another screen. setProfileUpdate sends all local
        // addresses and, on success, resets the flag and reloads the customer.
        if (AppConstants.isAddressAdded)
        {
            setProfileUpdate()
        }
        // After a slot was booked or changed elsewhere, the held slot is fetched again and applied
        // through setSelectedSlots.
        if (isPickUpAvailable || isDeliveryAvailable)
            getPreDeliverySlot()
    }

    /**
     * Single handler for every payment control. Each tile sets the method, fixes the wallet yes/no
     * radio state and, for non-wallet methods, shows the promo section again.
     */
    override fun onClick(view: View) {
        when (view.id) {
            // Saves the typed comment so init can restore it the next time the screen opens.
            R.id.edtComment -> {
                SharedPreferenceUtil.setPreference(
                    mActivity!!,
                    "key_saved_comment",
                    BaseActivity.getEditTextValue(edtComment)
                )
            }

            // Opens the wallet top-up screen. The new balance comes back through
            // getUserWalletAmount or getCustomerDetail.
            R.id.img_AddWallet -> {
                startActivity(Intent(mActivity!!, PrepaidCardActivity::class.java))
                BaseActivity.setActivityCalled()
            }
            // Forwards the click to the confirm button
            R.id.relCheckOut -> {
                // The checkout bar passes its tap to the confirm button, so both run the same
                // checks.
                tvConfirm_CheckoutFragment.performClick()
            }
            // Confirm: needs an address with a non-empty id. Express orders skip the slot check.
            // When slots are enabled, a slot id is required and the message names a pickup or a
            // delivery slot. Otherwise checkout continues directly.
            R.id.tvConfirm_CheckoutFragment -> {
                // Pickup uses the synthetic address, whose id comes from the business rules, so it
                // passes this check.
                if (selectedCustomerAddress != null && selectedCustomerAddress!!.id.isNotEmpty()) {
                    if (isExpressDeliveryAvailable && isExpressDelivery) {
                        callNextLogicForCheckOut()
                    } else if (isOrderSlotsShow) {
                        // fromOrder is set before validation so that other screens can tell the
                        // slot flow started from checkout.
                        if (selectedTimeSlot != null && selectedTimeSlot!!.id != null && selectedTimeSlot!!.id.isNotEmpty()) {
                            AppConstants.fromOrder = true
                            checkTimeSlotValidation()
                        } else {
                            // The toast text matches the chosen option: pickup_time_slot for
                            // pickup and time_slot for delivery.
                            if (PICKUP_SELECTED_DELIVERY_OPTION == PICKUP_SELECTED) {
                                BaseActivity.showToast(getString(R.string.validation_pick_up_time_slot))
                            } else {
                                BaseActivity.showToast(getString(R.string.validation_time_slot))
                            }

                        }
                    } else {
                        // No slots in use and no express delivery: the next checks (payment method
                        // and mobile) run directly.
                        callNextLogicForCheckOut()
                    }
                } else {
                    // Without an address no checkout is attempted.
                    BaseActivity.showToast(getString(R.string.validation_address))
                }
            }
            // Wallet "yes". The promo is cleared because the wallet and a promo are not used
            // together. cashClicked first sets a base method and recomputes without the wallet,
            // then the wallet radio is checked and walletClicked recomputes with the deduction.
            // The radio must be checked before walletClicked, because setWalletAmount deducts only
            // while rbtn_Wallet is checked.
            R.id.linWalletYesNew -> {
                hidePromoCodeLayoutOnClickWallet()
                imgWalletYesNew.setImageResource(R.drawable.ic_radio_select)
                imgWalletNoNew.setImageResource(R.drawable.ic_radio_unselect_white)
                cashClicked()
                rbtn_Wallet.isChecked = true
                walletClicked()
            }
            // Wallet "no": the radio is unchecked and the method becomes NONE through
            // walletClickedNo, so the user must then pick a non-wallet tile.
            R.id.linWalletNoNew -> {
                imgWalletNoNew.setImageResource(R.drawable.ic_radio_select)
                imgWalletYesNew.setImageResource(R.drawable.ic_radio_unselect_white)
                showPromoCodeLayoutOnClickWallet()
                rbtn_Wallet.isChecked = false
                walletClickedNo()
            }
            R.id.rbtn_Cash -> {
                cashClicked()
            }

            // KNET tile: the method becomes KNET, the wallet radios show "no" and the promo
            // section is visible again.
            R.id.linKNETNew -> {
                knetClicked()
                imgWalletNoNew.setImageResource(R.drawable.ic_radio_select)
                imgWalletYesNew.setImageResource(R.drawable.ic_radio_unselect_white)
                showPromoCodeLayoutOnClickWallet()
            }
            R.id.rbtn_Credit_Card_Knet -> {
                knetClicked()
                imgWalletNoNew.setImageResource(R.drawable.ic_radio_select)
                imgWalletYesNew.setImageResource(R.drawable.ic_radio_unselect_white)
            }
            // AMEX tile: same pattern as KNET with the AMEX method.
            R.id.linAmex -> {
                amexClicked()
                imgWalletNoNew.setImageResource(R.drawable.ic_radio_select)
                imgWalletYesNew.setImageResource(R.drawable.ic_radio_unselect_white)
                showPromoCodeLayoutOnClickWallet()
            }
            // Cash tile: COD is selected, the wallet radios show "no" and the promo section is
            // visible again.
            R.id.linCashNew -> {
                cashClicked()
                imgWalletNoNew.setImageResource(R.drawable.ic_radio_select)
                imgWalletYesNew.setImageResource(R.drawable.ic_radio_unselect_white)
                showPromoCodeLayoutOnClickWallet()
            }
            // Card tile: CC is selected and the promo section is shown. The wallet radio images
            // are not changed here.
            R.id.linCardNew -> {
                creditCardClicked()
                showPromoCodeLayoutOnClickWallet()
            }
            R.id.rbtn_Credit_Card_Credit -> {
                creditCardClicked()
            }
            R.id.rbtn_Wallet -> {
                walletClicked()
            }

        }
    }

    /**
     * Shows the promo section again. The promo already applied is not restored, so the code must
     * be entered again.
     */
    fun showPromoCodeLayoutOnClickWallet() {
        linPromotion.visibility = View.VISIBLE
        linPromo.visibility = View.VISIBLE
    }

    /**
     * Clears the applied promo and its message. Wallet payment sends an empty promo_code_id after
     * this.
     */
    fun hidePromoCodeLayoutOnClickWallet() {
        selectedPromoCode = null
        linPromotion.visibility = View.GONE
        tvPromoText.visibility = View.GONE
        tvPromoText.text = ""
        edtPromoCode.setText("")
    }

    /**
     * Checks that a payment method is chosen and, where required, that the mobile number
     * is verified before continuing the checkout.
     */
    fun callNextLogicForCheckOut() {
        // Checkout stops here unless a payment method other than NONE is chosen. The final order
        // step is reached through checkExpressDelivery(true, …) and then setMinOrderCheckout.
        if (strCurrentPaymentMethod?.equals(BaseActivity.PAY_METHOD_NONE) == false) {
            when {
                // When the business requires a verified mobile, an unverified user must confirm
                // the number first through isItRightNumber.
                isVerifiedMobileBusiness -> {
                    if (isVerifiedMobile) {
                        // Verified, or verification not required: express delivery is settled and
                        // the minimum-order check follows.
                        checkExpressDelivery(true, false)
                    } else {
                        isItRightNumber()
                    }
                }
                else -> {
                    checkExpressDelivery(true, false)
                }
            }
        } else {
            // No method chosen: the payment dialog shows validation_payment_method with the
            // choose_payment image.
            BaseActivity.showDailogForPayment(
                getString(R.string.validation_payment_method),
                R.drawable.choose_payment,
                false,
                false
            )
        }
    }

    /**
     * Shows "+<country code> <mobile>" and asks whether it is right. tvAction1 opens OTPActivity
     * to change the number and tvAction2 sends an OTP to this number through getOTP. The dialog
     * cannot be cancelled.
     */
    fun isItRightNumber() {
        val isItRightDialog = Dialog(BaseActivity.mActivity!!)
        isItRightDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        isItRightDialog.setContentView(R.layout.layout_dialog_otp_alert)
        isItRightDialog.setCancelable(false)
        isItRightDialog.setCanceledOnTouchOutside(false)
        val window = isItRightDialog.window
        val wlp = window!!.attributes
        wlp.windowAnimations = R.style.AnimationOutIn
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val lp = WindowManager.LayoutParams()
        lp.copyFrom(isItRightDialog.window!!.attributes)
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        window.setGravity(Gravity.CENTER)
        window.attributes = lp

        val tvTitle =
            isItRightDialog.findViewById<TextView>(R.id.tvAlertMessage_AlertDialog)
        val tvBlock =
            isItRightDialog.findViewById<TextView>(R.id.tvBlock)
        val tvAction2 =
            isItRightDialog.findViewById<TextView>(R.id.tvAction2_AlertDialog)
        val tvAction1 =
            isItRightDialog.findViewById<TextView>(R.id.tvAction1_AlertDialog)
        val linearLayout =
            isItRightDialog.findViewById<LinearLayout>(R.id.linearLayout2)

        linearLayout.visibility = View.VISIBLE
        tvBlock.visibility = View.GONE
        // The number comes from the stored login. customer and mobilePhone are read with !!, so
        // they must be present.
        val code = AppConstants.selectedCountryCodeAndMobile
        val phone = getUserObject(mActivity!!).customer!!.mobilePhone!!.toString()
        tvTitle.text = "+" + code + " " + phone
        // Change number: OTPActivity receives the country code, the current number and type
        // CHANGENUMBER.
        tvAction1.setOnClickListener {
            isItRightDialog!!.dismiss()
            val intent = Intent(mActivity, OTPActivity::class.java)
            intent.putExtra("code", AppConstants.selectedCountryCodeAndMobile)
            intent.putExtra(
                "mobile",
                getUserObject(mActivity!!).customer!!.mobilePhone!!.toString()
            )
            intent.putExtra("type", AppConstants.CHANGENUMBER)
            startActivity(intent)
            BaseActivity.setActivityCalled()
        }

        // Keep number: the OTP request is sent to the same number.
        tvAction2.setOnClickListener {
            isItRightDialog!!.dismiss()
            getOTP(getUserObject(mActivity!!).customer!!.mobilePhone!!.toString())
        }

        isItRightDialog.show()
    }

    /**
     * Requests an OTP for country code + mobile and, on a valid response, opens
     * OTPVerificationActivity with the requestId and type CHECKOUTOTP. After verification that
     * screen is expected to return to this flow.
     */
    fun getOTP(mobile: String) {
        if (BaseActivity.isNetworkAvailable()) {
            showDialog()
            val strApiToken = AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN
            val strDeviceType = AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE
            val strSecureId = BaseActivity.getSecureId(mActivity!!)
            // The full number is the country code followed by the mobile. For example, code "965"
            // and "12345678" give "96512345678".
            val strFullMobile = AppConstants.selectedCountryCodeAndMobile!! + mobile
            val requestData = OTPRequestModelData(
                strApiToken,
                strDeviceType,
                strSecureId,
                strFullMobile
            )
            val requestModel =
                OTPRequestModel(AppConstants.request_otp, requestData)
            val apiInterface = ToffahaApplication.restClient!!.restServices
            apiInterface.getOTP(requestModel, "https://api.example/admin/rest/server/")
                .enqueue(object : Callback<OTPResponseModel> {
                    override fun onFailure(
                        call: Call<OTPResponseModel>,
                        t: Throwable
                    ) {
                        dismissDialog()
                    }

                    override fun onResponse(
                        call: Call<OTPResponseModel>,
                        response: Response<OTPResponseModel>
                    ) {
                        dismissDialog()
                        // A null body ends the flow silently. An invalid response is shown by
                        // isValidResponse, whose true flag lets it show its own dialog.
                        val responseModel = response.body() ?: return
                        try {
                            if (BaseActivity.isValidResponse(
                                    mActivity!!,
                                    responseModel,
                                    true
                                )
                            ) {
                                val data = responseModel.data
                                val intent = Intent(
                                    mActivity,
                                    OTPVerificationActivity::class.java
                                )
                                // data is read with !!, so a valid response must carry data with a
                                // requestId.
                                intent.putExtra("requestId", data!!.requestId)
                                intent.putExtra(
                                    "code",
                                    AppConstants.selectedCountryCodeAndMobile
                                )
                                intent.putExtra("mobile", mobile)
                                intent.putExtra("type", AppConstants.CHECKOUTOTP)
                                startActivity(intent)
                                BaseActivity.setActivityCalled()
                            }
                        } catch (e: java.lang.Exception) {
                            e.printStackTrace()
                        }
                    }
                })
        }
    }

    /**
     * change selection radio button of Cash on Delivery
     */
    private fun cashClicked() {
        // Selects cash: sets COD, checks its radio and highlights both the old and the new cash
        // controls. The total is then recomputed with isWalletClicked false, which skips the
        // wallet validation toasts.
        strCurrentPaymentMethod =
            BaseActivity.PAY_METHOD_COD
        requireView().findViewById<SIRadioButton>(R.id.rbtnCashOnDelivery_CheckoutFragment).isChecked = true


        // The second call resets the first call's label color, so only the new-style cash tile
        // keeps the highlight.
        changePaymentSelection(
            requireView().findViewById(R.id.txtCash),
            requireView().findViewById<ImageView>(R.id.imgCash)
        )
        changePaymentSelection(
            requireView().findViewById(R.id.tvCashNew),
            requireView().findViewById<ImageView>(R.id.imgCashNew)
        )

        // Only here is the wallet recomputation wrapped in try, so a bad balance string is logged
        // instead of stopping the cash selection.
        try{
            //removeWallet wallet selection.
             setWalletAmount(
                 SharedPreferenceUtil.getPreference(
                     mActivity!!, AppConstants.WS_REQUEST_PARAM_WALLETAMOUNT, "0"
                 ).toString().toFloat(), false
            )
        }catch(e : Exception){
            e.printStackTrace()
        }
    }

    /**
     * Selects AMEX: sets the method, checks the AMEX radio, restyles the tiles and recomputes the
     * total without the wallet validation.
     */
    private fun amexClicked() {
        strCurrentPaymentMethod =
            BaseActivity.PAY_METHOD_AMEX
        requireView().findViewById<SIRadioButton>(R.id.rbtn_Amex).isChecked = true


        changePaymentSelection(
            requireView().findViewById(R.id.tvAmex),
            requireView().findViewById<ImageView>(R.id.imgAmexLogo)
        )
        setWalletAmount(
            SharedPreferenceUtil.getPreference(
                mActivity!!, AppConstants.WS_REQUEST_PARAM_WALLETAMOUNT, "0"
            ).toFloat(), false
        )
    }

    /**
     * change selection radio button of Knet.
     */
    private fun knetClicked() {
        // Selects KNET: sets the method, checks the KNET radio, highlights both KNET controls and
        // recomputes the total.
        strCurrentPaymentMethod = BaseActivity.PAY_METHOD_KNET
        requireView().findViewById<SIRadioButton>(R.id.rbtnViaKnet_CheckoutFragment).isChecked = true



        changePaymentSelection(
            requireView().findViewById(R.id.txtKnet),
            requireView().findViewById<ImageView>(R.id.imgKnet)
        )
        changePaymentSelection(
            requireView().findViewById(R.id.tvKNETNew),
            requireView().findViewById<ImageView>(R.id.imgKNETNew)
        )
        setWalletAmount(
            SharedPreferenceUtil.getPreference(
                mActivity!!, AppConstants.WS_REQUEST_PARAM_WALLETAMOUNT, "0"
            ).toFloat(), false
        )
    }

    /**
     * change selection radio button of credit card.
     */
    private fun creditCardClicked() {
        // Selects card: sets CC and checks rbtnCashOnDelivery_Card, which is the card radio
        // despite its id. setOrderFromCheckout reads the same radio as the card check.
        strCurrentPaymentMethod =
            BaseActivity.PAY_METHOD_CC
        requireView().findViewById<SIRadioButton>(R.id.rbtnCashOnDelivery_Card).isChecked = true



        changePaymentSelection(
            requireView().findViewById(R.id.tvCardNew),
            requireView().findViewById<ImageView>(R.id.imgCardLogo)
        )
        setWalletAmount(
            SharedPreferenceUtil.getPreference(
                mActivity!!, AppConstants.WS_REQUEST_PARAM_WALLETAMOUNT, "0"
            ).toFloat(), false
        )
    }

    /**
     * Wallet chosen. The method becomes WALLET only when the stored balance is above 0.
     * setWalletAmount always runs with isWalletClicked true, which checks the address and slot
     * and, when the wallet is usable, opens the payment selection dialog. For example, with
     * balance 0 the method is left unchanged and only the zero-balance branch runs.
     */
    private fun walletClicked() {
        if (SharedPreferenceUtil.getPreference(
                mActivity!!, AppConstants.WS_REQUEST_PARAM_WALLETAMOUNT, "0"
            ).toFloat() > 0
        ) {
            strCurrentPaymentMethod =
                BaseActivity.PAY_METHOD_WALLET


            // The old-style and new-style wallet controls are highlighted in turn, and then the
            // "yes" icon is forced to the selected drawable.
            changePaymentSelection(
                requireView().findViewById(R.id.txtWallet),
                requireView().findViewById<ImageView>(R.id.imgWallet)
            )
            changePaymentSelection(
                requireView().findViewById(R.id.tvWalletYesNew),
                requireView().findViewById<ImageView>(R.id.imgWalletYesNew)
            )
            requireView().findViewById<ImageView>(R.id.imgWalletYesNew).setImageResource(R.drawable.ic_radio_select)
            requireView().findViewById<ImageView>(R.id.imgWalletYesNew).visibility = View.VISIBLE
        }
        // The balance is read from AppConstants.WS_REQUEST_PARAM_WALLETAMOUNT, the key that
        // getUserWalletAmount writes.
        setWalletAmount(
            SharedPreferenceUtil.getPreference(
                mActivity!!, AppConstants.WS_REQUEST_PARAM_WALLETAMOUNT, "0"
            ).toFloat(), true
        )
    }

    /**
     * Puts the wallet "no" state on screen without recomputing totals. setWalletAmount calls this
     * when validation fails, so it must not call setWalletAmount itself, or the two would call
     * each other.
     */
    fun walletNoForLayout(){
        // Clears the method as well, so the user must pick another option before confirming.
        strCurrentPaymentMethod = BaseActivity.PAY_METHOD_NONE
        requireView().findViewById<SIRadioButton>(R.id.rbtn_Wallet).isChecked = false
        changePaymentSelection(
            requireView().findViewById(R.id.txtWallet),
            requireView().findViewById<ImageView>(R.id.imgWallet)
        )
        changePaymentSelection(
            requireView().findViewById(R.id.tvWalletNoNew),
            requireView().findViewById<ImageView>(R.id.imgWalletNoNew)
        )
        requireView().findViewById<ImageView>(R.id.imgWalletNoNew).setImageResource(R.drawable.ic_radio_select)
        requireView().findViewById<ImageView>(R.id.imgWalletYesNew).setImageResource(R.drawable.ic_radio_unselect_white)
        requireView().findViewById<ImageView>(R.id.imgWalletNoNew).visibility = View.VISIBLE
        // The promo section is visible again once the wallet is off.
        showPromoCodeLayoutOnClickWallet()
    }

    /**
     * change selection to not use wallet.
     */
    private fun walletClickedNo() {
        // Wallet "no" with recomputation. The method becomes NONE and the radio is unchecked, so
        // setWalletAmount shows the full total. Its validation toasts may still appear, because
        // isWalletClicked is true.
        strCurrentPaymentMethod = BaseActivity.PAY_METHOD_NONE
        requireView().findViewById<SIRadioButton>(R.id.rbtn_Wallet).isChecked = false
        changePaymentSelection(
            requireView().findViewById(R.id.txtWallet),
            requireView().findViewById<ImageView>(R.id.imgWallet)
        )
        changePaymentSelection(
            requireView().findViewById(R.id.tvWalletNoNew),
            requireView().findViewById<ImageView>(R.id.imgWalletNoNew)
        )
        requireView().findViewById<ImageView>(R.id.imgWalletNoNew).setImageResource(R.drawable.ic_radio_select)

        requireView().findViewById<ImageView>(R.id.imgWalletNoNew).visibility = View.VISIBLE
        // With rbtn_Wallet unchecked the deduction is skipped, and the payment selection dialog is
        // not opened even when the wallet is usable.
        setWalletAmount(
            SharedPreferenceUtil.getPreference(
                mActivity!!, AppConstants.WS_REQUEST_PARAM_WALLETAMOUNT, "0"
            ).toFloat(), true
        )
    }

    private fun walletClickedYes() {
        if (SharedPreferenceUtil.getPreference(
                mActivity!!, AppConstants.WS_REQUEST_PARAM_WALLETAMOUNT, "0"
            ).toFloat() > 0
        ) {
            strCurrentPaymentMethod = BaseActivity.PAY_METHOD_WALLET
            requireView().findViewById<SIRadioButton>(R.id.rbtn_Wallet).isChecked = true


            changePaymentSelection(
                requireView().findViewById(R.id.txtWallet),
                requireView().findViewById<ImageView>(R.id.imgWallet)
            )
            changePaymentSelection(
                requireView().findViewById(R.id.tvWalletYesNew),
                requireView().findViewById<ImageView>(R.id.imgWalletYesNew)
            )
            requireView().findViewById<ImageView>(R.id.imgWalletYesNew).setImageResource(R.drawable.ic_radio_select)
            requireView().findViewById<ImageView>(R.id.imgWalletYesNew).visibility = View.VISIBLE
        }
        setWalletAmount(
            SharedPreferenceUtil.getPreference(
                mActivity!!, AppConstants.WS_REQUEST_PARAM_WALLETAMOUNT, "0"
            ).toFloat(), true
        )
    }

    /**
     * release the booked slot, as express delivery or, when isNormal, as normal delivery
     */
    fun releaseSlotForExpressDelivery(isNormal: Boolean) {
        // Releases the held slot on the server. With isNormal false it uses
        // release_slot_for_express_delivery; with true it uses delete_pre_delivery_slot_by_user_id
        // and then asks for a new slot. When there is no selected slot, no request is sent: the
        // addresses are redrawn and the slot popup is requested whatever isNormal is.
        if (BaseActivity.isNetworkAvailable()) {
            showDialog()
            // Only a selected slot has an id and date to send.
            if (selectedTimeSlot != null) {
                // The express release request is built first. The isNormal branch below replaces
                // it with the normal delete request before anything is sent.
                val reqDeleteSlot = ReleaseSlotExpressDeliveryRequest(
                    AppConstants.release_slot_for_express_delivery,
                    ReleaseSlotExpressDeliveryModel(
                        AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN,
                        AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE, BaseActivity.getSecureId(
                            BaseActivity.mActivity!!
                        ),
                        selectedTimeSlot!!.id,
                        selectedTimeSlot!!.date,
                        SharedPreferenceUtil.getPreference(
                            BaseActivity.mActivity!!,
                            SharedPreferenceUtil.userId,
                            ""
                        )
                    )
                )
                var acr = ToffahaApplication.restClient!!.restServices.release_slot_for_express_delivery(
                    reqDeleteSlot,
                    "https://shop.example/admin/rest/server/"
                )
                if (isNormal) {
                    val req = ReleaseSlotRequest(
                        AppConstants.delete_pre_delivery_slot_by_user_id,
                        ReleaseSlotModel(
                            AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN,
                            AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE, BaseActivity.getSecureId(
                                BaseActivity.mActivity!!
                            ),
                            selectedTimeSlot!!.id,
                            selectedTimeSlot!!.date,
                            SharedPreferenceUtil.getPreference(
                                BaseActivity.mActivity!!,
                                SharedPreferenceUtil.userId,
                                ""
                            )
                        )
                    )
                    acr = ToffahaApplication.restClient!!.restServices.release_slot_delivery(
                        req,
                        "https://shop.example/admin/rest/server/"
                    )
                }
                // Both variants return a CommonResponseModel, so one callback serves both.
                acr.enqueue(object : Callback<CommonResponseModel> {
                    override fun onResponse(
                        call: Call<CommonResponseModel>,
                        response: Response<CommonResponseModel>
                    ) {
                        dismissDialog()
                        // A null body leaves the local slot state unchanged.
                        val res = response.body() ?: return
                        try {
                            if (BaseActivity.isValidResponse(BaseActivity.mActivity!!, res, false)) {
                                // Normal release: the old address's slot is gone, so the slot
                                // fields are cleared, the addresses redrawn and a new slot is
                                // requested through SLOT_POPUP.
                                if (isNormal) {
                                    clearSlots()
                                    renderAllAvailableAddresses()
                                    EventBus.getDefault().post(AppConstants.SLOT_POPUP)
                                }
                                // Both variants clear the local slot copies and hide the held slot
                                // section once the server confirms.
                                clearSlots()
                                requireView().findViewById<LinearLayout>(R.id.linPreBookedSlot).visibility =
                                    View.GONE
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                    // On failure only the dialog is dismissed. The local slot stays selected.
                    override fun onFailure(call: Call<CommonResponseModel>, t: Throwable) {
                        dismissDialog()
                    }
                })
            } else {
                // Nothing to release: the UI is redrawn and the slot popup is requested directly.
                dismissDialog()
                renderAllAvailableAddresses()
                EventBus.getDefault().post(AppConstants.SLOT_POPUP)
            }
        }
    }

    /**
     * Clears every copy of the slot: this fragment's, the shared AppConstants one and
     * BaseActivity's temporary slot and previous ids. Resetting only some of them would let an old
     * slot come back through setSelectedSlots or BaseActivity.
     */
    fun clearSlots() {
        selectedTimeSlot = null
        AppConstants.selectedTimeSlot = null
        BaseActivity.selectedTimeSlotTemp = TimeSlotOrderSlot()
        BaseActivity.previousOrderSlotId = ""
        BaseActivity.previousSlotDeliveryDate = ""
    }

    /**
     * Entry point used when the confirm button passes the slot check. It delegates to
     * callNextLogicForCheckOut.
     */
    fun checkTimeSlotValidation() {
        callNextLogicForCheckOut()
    }

    /**
     * Sends promoCode with orderAmount as given by the caller and, on a valid response, stores the
     * promo, hides the entry row and shows the server message in the app language.
     */
    fun getPromoCode(promoCode: String, orderAmount: String) {
        if (BaseActivity.isNetworkAvailable()) {
            showDialog()
            val baseModel = PromocodeRequestModel(
                AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN,
                AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE,
                BaseActivity.getSecureId(BaseActivity.mActivity!!),
                SharedPreferenceUtil.getPreference(
                    BaseActivity.mActivity!!,
                    SharedPreferenceUtil.userId, ""
                ), promoCode, orderAmount
            )

            val requestModel = PromocodeRequest(
                AppConstants.apply_promo_code,
                baseModel
            )
            val call = ToffahaApplication.restClient!!.restServices!!.applyPromoCode(
                requestModel,
                "https://shop.example/admin/rest/server/"
            )
            // A null body or a failure only dismisses the dialog. The previously applied promo
            // stays.
            call!!.enqueue(object : Callback<PromocodeResponse?> {
                override fun onResponse(
                    call: Call<PromocodeResponse?>,
                    response: Response<PromocodeResponse?>
                ) {
                    dismissDialog()
                    val baseResponseModel = response.body() ?: return
                    try {
                        // The response is cast to CommonResponseModel for validation. The true
                        // flag lets isValidResponse show an invalid code message itself.
                        if (BaseActivity.isValidResponse(
                                BaseActivity.mActivity!!,
                                baseResponseModel as CommonResponseModel,
                                true
                            )
                        ) {
                            val promoCodeData: PromoCodeData = baseResponseModel.data

                            // The promo id from this object is what checkout sends as
                            // promo_code_id.
                            selectedPromoCode = promoCodeData.promoCode
                            requireView().findViewById<LinearLayout>(R.id.linPromo).visibility =
                                View.GONE
                            requireView().findViewById<TextViewPlus>(R.id.tvPromoText).visibility =
                                View.VISIBLE
                            if (AppConstants.isEnglishLang) {
                                requireView().findViewById<TextViewPlus>(R.id.tvPromoText).text =
                                    baseResponseModel.message
                            } else {
                                requireView().findViewById<TextViewPlus>(R.id.tvPromoText).text =
                                    baseResponseModel.messageAr
                            }
                        }
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }
                }

                override fun onFailure(call: Call<PromocodeResponse?>, t: Throwable) {
                    dismissDialog()
                }
            })
        }
    }

    /**
     * Checks that the held slot is valid for the area of the tapped address before committing it.
     * With no slot, the address is cleared and a slot is requested. A valid result continues to
     * callNextLogicForAddress. An invalid result or an exception clears the slot and asks for a
     * new one.
     */
    fun checkSelectedSlotValidForArea(customerAddress: CustomerAddress) {
        if (BaseActivity.isNetworkAvailable()) {
            // An address cannot be committed without a slot, so the saved id is cleared as well as
            // the in-memory address.
            if (selectedTimeSlot == null || selectedTimeSlot!!.id.isEmpty()) {
                // No slot chosen yet: forget the last address and ask for a slot again
                SharedPreferenceUtil.setPreference(mActivity!!,SharedPreferenceUtil.SP_LastSelectedAddressId,"")
                selectedCustomerAddress = null;
                renderAllAvailableAddresses()
                EventBus.getDefault().post(AppConstants.SLOT_POPUP)
            } else {
            // The area comes from Selected_Area_For_Slot. setAddressMoreJSON's click handler
            // writes the tapped address's area there before calling this method.
            var baseModel = CheckAreaSlotData(
                AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN,
                SharedPreferenceUtil.getPreference(
                    BaseActivity.mActivity!!,
                    SharedPreferenceUtil.Selected_Area_For_Slot, ""
                ),
                AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE,
                BaseActivity.getSecureId(BaseActivity.mActivity!!),
                selectedTimeSlot!!.id,
                SharedPreferenceUtil.getPreference(
                    BaseActivity.mActivity!!,
                    SharedPreferenceUtil.userId, ""
                )
            )
            val requestModel = CheckAreaSlotRequest(
                baseModel,
                AppConstants.check_selected_slot_valid_for_area
            )
            val call = ToffahaApplication.restClient!!.restServices!!.checkSelectedSlotValidForArea(
                requestModel,
                "https://shop.example/admin/rest/server/"
            )
            call!!.enqueue(object : Callback<PromocodeResponse?> {
                override fun onResponse(
                    call: Call<PromocodeResponse?>,
                    response: Response<PromocodeResponse?>
                ) {
                    // A null body leaves both the address and the slot unchanged.
                    val baseResponseModel = response.body() ?: return
                    try {
                        // The false flag tells isValidResponse not to show its own dialog. An
                        // invalid answer means the slot does not serve this area.
                        if (BaseActivity.isValidResponse(
                                BaseActivity.mActivity!!,
                                baseResponseModel as CommonResponseModel,
                                false
                            )
                        ) {
                            //call next logic

                            callNextLogicForAddress(customerAddress)
                        } else {

                            // The slot does not fit the new area: every slot copy is cleared and
                            // the user is asked to choose again.
                            clearSlots()
                            EventBus.getDefault().post(AppConstants.SLOT_POPUP)

                        }
                    } catch (e: java.lang.Exception) {
                        clearSlots()
                        EventBus.getDefault().post(AppConstants.SLOT_POPUP)
                        e.printStackTrace()
                    }
                }

                // On a network failure nothing changes: the address is not committed and the slot
                // is kept.
                override fun onFailure(call: Call<PromocodeResponse?>, t: Throwable) {
                }
            })
        }}
    }

    /**
     * Reloads the customer profile. It stores login data and wallet balance, replaces the local
     * address table, refreshes the selected address from the server copy, and recomputes the
     * delivery charge, totals and wallet deduction before redrawing the address list.
     */
    fun getCustomerDetail() {
        if (BaseActivity.isNetworkAvailable()) {
            // Logged-in users are identified by userId, guests by the device secure id.
            var customerDetailsRequestModel: CustomerDetailsRequestModel?
            if (BaseActivity.isLogined()) {
                customerDetailsRequestModel = CustomerDetailsRequestModel(
                    SharedPreferenceUtil.getPreference(
                        mActivity!!, SharedPreferenceUtil.userId, ""
                    ),
                    AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN, AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE
                )
            } else {
                customerDetailsRequestModel = CustomerDetailsRequestModel(
                    BaseActivity.getSecureId(mActivity!!), AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN,
                    AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE
                )
            }

            val customerDetailsRequest = CustomerDetailsRequest(
                AppConstants.get_customer_detail, customerDetailsRequestModel!!
            )

            val call = ToffahaApplication.restClient!!.restServices.getCustomerDetail(
                customerDetailsRequest, "https://store.example/admin/rest/server/"
            )
            call.enqueue(object : Callback<LoginResponse> {
                override fun onResponse(
                    call: Call<LoginResponse>,
                    response: Response<LoginResponse>
                ) {
                    // A null body or null data ends here with no change.
                    val response1 = response.body() ?: return
                    try {
                        if (BaseActivity.isValidResponse(mActivity!!, response1, false)) {
                            if (response1.data == null) return

                            val customer = response1.data!!.customer
                            val loginData = response1.data
                            val businessrule = response1.data!!.businessrule!!
                            // The fresh login data is stored first, and login is then reloaded
                            // from preferences so both hold the same copy.
                            SharedPreferenceUtil.setCustomObject(
                                mActivity!!,
                                SharedPreferenceUtil.loginData, loginData!!
                            )

                            login = getUserObject(mActivity!!)

                            val customerAddresses = loginData.customerAddressList

                            // Clears the flag that made onResume call this method, so the reload
                            // runs once per edit.
                            SharedPreferenceUtil.setPreference(
                                mActivity!!,
                                SharedPreferenceUtil.isCheckoutEditProfileAddUpdate, false
                            )

                            //getting Wallet amount from customer profile API
                            val userWalletTotalAmount = java.lang.Float.parseFloat(
                                customer.walletAmount
                            )

                            // The balance is parsed with parseFloat. A null or malformed value
                            // throws, and the rest of the method is skipped through the outer
                            // catch.
                            SharedPreferenceUtil.setPreference(
                                mActivity!!,
                                SharedPreferenceUtil.wallet_amount,
                                userWalletTotalAmount.toString() + ""
                            )

                            // Addresses are replaced only when the server returns at least one, so
                            // an empty list leaves the local table unchanged.
                            if (customerAddresses != null && customerAddresses.size > 0) {
                                // Fetching All Addresses And Adding to DB

                                val addressTable = AddressTable(mActivity!!)

                                // Get All Existing Address
                                val allAddress = addressTable.selectData()

                                // Deleting Existing Address
                                if (allAddress.size > 0) addressTable.deleteAll()

                                // With exactly one address, pickup rebuilds its synthetic address.
                                // Without pickup or delivery options, that one address is selected
                                // automatically.
                                if (customerAddresses.size == 1) {
                                    if (PICKUP_SELECTED_DELIVERY_OPTION == PICKUP_SELECTED) {
                                        selectedCustomerAddress = null
                                        selectedCustomerAddress = CustomerAddress()
                                        selectedCustomerAddress!!.cod = businessRule!!.pickupCOD
                                        selectedCustomerAddress!!.id =
                                            businessRule!!.pickUpStaticAddressId
                                        selectedCustomerAddress!!.minimumOrder =
                                            businessRule!!.pickupMinimumOrder
                                        savedddressId = selectedCustomerAddress!!.id

                                        SharedPreferenceUtil.setPreference(
                                            mActivity!!,
                                            SharedPreferenceUtil.SP_LastSelectedAddressId,
                                            savedddressId!!
                                        )
                                    } else {
                                        // Auto-selection happens only when neither option is
                                        // offered. With options, the user chooses.
                                        if (!isPickUpAvailable && !isDeliveryAvailable) {
                                            selectedCustomerAddress = customerAddresses[0]

                                            SharedPreferenceUtil.setPreference(
                                                mActivity!!,
                                                SharedPreferenceUtil.SP_LastSelectedAddressId,
                                                selectedCustomerAddress!!.id
                                            )
                                            savedddressId =
                                                SharedPreferenceUtil.getPreference(
                                                    mActivity!!,
                                                    SharedPreferenceUtil.SP_LastSelectedAddressId,
                                                    ""
                                                )
                                        }
                                    }
                                }
                                // Store every address in the DB and refresh the selected one

                                for (customerAddress in customerAddresses) {
                                    // Each server address is inserted into the table. When its id
                                    // matches the selected address, the selection is replaced by
                                    // the server copy so charges and cod are current. For pickup
                                    // the synthetic address is rebuilt instead.
                                    if (selectedCustomerAddress != null) {
                                        if (selectedCustomerAddress!!.id.equals(customerAddress.id)) {
                                            if (PICKUP_SELECTED_DELIVERY_OPTION == PICKUP_SELECTED) {
                                                selectedCustomerAddress = null
                                                selectedCustomerAddress = CustomerAddress()
                                                selectedCustomerAddress!!.cod =
                                                    businessRule!!.pickupCOD
                                                selectedCustomerAddress!!.id =
                                                    businessRule!!.pickUpStaticAddressId
                                                selectedCustomerAddress!!.minimumOrder =
                                                    businessRule!!.pickupMinimumOrder
                                                savedddressId = selectedCustomerAddress!!.id

                                                SharedPreferenceUtil.setPreference(
                                                    mActivity!!,
                                                    SharedPreferenceUtil.SP_LastSelectedAddressId,
                                                    savedddressId!!
                                                )
                                            } else {
                                                selectedCustomerAddress = customerAddress
                                            }
                                        }
                                    }

                                    // Every server address is stored, whether or not it is the
                                    // selected one.
                                    addressTable.insert(customerAddress)
                                }

                                // setDeliveryChargeUI
                                try {
                                    // The delivery charge comes from the selected address. A
                                    // missing address or an empty charge falls back to "0".
                                    deliveryCharges = selectedCustomerAddress!!.deliveryCharges
                                    if (deliveryCharges == null || deliveryCharges!!.length <= 0) deliveryCharges =
                                        "0"
                                } catch (ex: Exception) {
                                    ex.printStackTrace()
                                    if (deliveryCharges == null || deliveryCharges!!.length <= 0) deliveryCharges =
                                        "0"
                                }

                                var ExpDelCharges = resources!!
                                    .getString(R.string.delivery_charge)
                                // The express delivery label replaces the normal one only when the
                                // user accepted express delivery.
                                if (isExpressDelivery) {
                                    ExpDelCharges = resources!!
                                        .getString(R.string.express_delivery_charges) + ":"
                                }
                                view!!.findViewById<TextViewPlus>(R.id.tvDeliverylblStatic)
                                    .text = ExpDelCharges
                                view!!.findViewById<TextViewPlus>(R.id.tvDeliveryCharges).text =
                                    ExpDelCharges + " " + deliveryCharges + " " + getString(
                                        R.string.kd
                                    )

                                val deliveryChargesFloat = deliveryCharges!!.toFloat()
                                view!!.findViewById<TextViewPlus>(R.id.txt_Checkout_DeliveryCharges).text =
                                    "" + BaseActivity.getDecimalFormat(deliveryChargesFloat.toDouble())

                                // Total = cart + delivery charge. For example, a cart of 7.250
                                // with a charge of 0.750 shows 8.000 in all three total views.
                                val totalBillIncludingDelCharge = mTotalCartAmount + deliveryCharges!!.toFloat()
                                view!!.findViewById<TextViewPlus>(R.id.txt_Checkout_Total).text =
                                    "" + BaseActivity.getDecimalFormat(totalBillIncludingDelCharge.toDouble())
                                view!!.findViewById<TextViewPlus>(R.id.txt_Checkout_TotalDummy).text =
                                    "" + BaseActivity.getDecimalFormat(totalBillIncludingDelCharge.toDouble())
                                view!!.findViewById<TextViewPlus>(R.id.tvConfirm_PaymentAmount).text =
                                    "" + BaseActivity.getDecimalFormat(totalBillIncludingDelCharge.toDouble())

                                // The wallet deduction is recomputed with the balance just stored,
                                // without wallet validation.
                                setWalletAmount(
                                    java.lang.Float.parseFloat(
                                        SharedPreferenceUtil.getPreference(
                                            mActivity!!, SharedPreferenceUtil.wallet_amount, "0"
                                        )
                                    ), false
                                )

                                // Redraws the list so the selected address appears first.
                                renderAllAvailableAddresses()
                            }
                        }

                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                }

                // Failures are ignored. The screen keeps its previous profile data.
                override fun onFailure(call: Call<LoginResponse>, t: Throwable) {}
            })
        }
    }

    /**
     * Commits customerAddress when a slot with a non-empty id is held. It saves the id, redraws or
     * hides the slot picker, refreshes the alert and express state with a progress dialog, and
     * updates the cash tile. Without such a slot it clears the address and the slots and asks for
     * a slot instead.
     */
    fun callNextLogicForAddress(customerAddress: CustomerAddress) {
        if (selectedTimeSlot != null) {
            if (selectedTimeSlot!!.id.length > 0) {
                // The edit-only address is cleared because the new selection replaces it.
                selectedCustomerAddress = customerAddress
                selectedEditedCustomerAddress = null

                SharedPreferenceUtil.setPreference(
                    mActivity!!,
                    SharedPreferenceUtil.SP_LastSelectedAddressId, selectedCustomerAddress!!.id
                )
                // Re-render addresses only while order slots are shown
                if (isOrderSlotsShow) {
                    // With order slots enabled, the list is redrawn to move the chosen address to
                    // the top. Otherwise only the slot picker is hidden.
                    renderAllAvailableAddresses()
                } else {
                    var views = view!!.findViewById<LinearLayout>(R.id.linTimeSlot)
                    views.visibility = View.GONE
                }

                // Fetches the alert and express delivery state for the new area, with a visible
                // progress dialog.
                getAlertMessage(true)
                // The new address's cod value decides whether cash stays available.
                setCashVisibleOrNot()
                return
            }
        }


        // No usable slot: address, preference and every slot copy are cleared, and the slot popup
        // is requested.
        selectedCustomerAddress = null
        SharedPreferenceUtil.setPreference(
            mActivity!!,
            SharedPreferenceUtil.SP_LastSelectedAddressId, ""
        )
        clearSlots()
        renderAllAvailableAddresses()

        EventBus.getDefault().post(AppConstants.SLOT_POPUP)
    }

    // Inflates one address row, wires its selection and edit handlers and adds it to the address container.
    private fun setAddressMoreJSON(customerAddress: CustomerAddress?) {
        // Each call inflates a fresh row view and appends it to linAddInforMoreView.
        try {
            val mInflater = mActivity!!.layoutInflater
            val view = mInflater.inflate(R.layout.item_order_address, null)
            val tvAdds = view.findViewById<TextViewPlus>(R.id.tvAddressList)
            val txt_Item_Address_Title = view.findViewById<TextView>(R.id.txt_Item_Address_Title)
            val llEditAddress = view.findViewById<LinearLayout>(R.id.llEditAddress)
            val linAddressMain = view.findViewById<LinearLayout>(R.id.linAddressMain)
            val linSelection = view.findViewById<LinearLayout>(R.id.linSelection)
            val linOthers = view.findViewById<LinearLayout>(R.id.linOthers)
            val imgIsSelected = view.findViewById<ImageView>(R.id.imgIsSelected)
            val imgEditAddress = view.findViewById<TextViewPlus>(R.id.imgEditAddress)
            // The selected row gets the dark border and the check icon. The others get the light
            // border and an invisible icon, which keeps their space.
            if (this.selectedCustomerAddress != null) {
                if (this.selectedCustomerAddress!!.id == customerAddress!!.id) {
                    imgIsSelected.visibility = View.VISIBLE
                    linAddressMain.setBackgroundResource(R.drawable.shape_roundedcorder_dark_border)
                    // On the first render of the selected row, the alert is fetched once, but only
                    // when order slots are hidden. With slots, callNextLogicForAddress or onEvent
                    // fetch it instead.
                    if (firstTimeCalled == true) {
                        firstTimeCalled = false
                        if (!isOrderSlotsShow) {
                            getAlertMessage(false)
                        }
                    }
                } else {
                    linAddressMain.setBackgroundResource(R.drawable.shape_roundedcorder_lightgray_border)
                    imgIsSelected.visibility = View.INVISIBLE
                }
            } else {
                linAddressMain.setBackgroundResource(R.drawable.shape_roundedcorder_lightgray_border)
                imgIsSelected.visibility = View.INVISIBLE
            }
            // Tap handler. It stores the area and the last address, then, for a deliverable
            // address with a location, decides whether the held slot can be kept for it. Addresses
            // without a location open the editor, and undeliverable ones show their message.
            // tempSelectedAdd is updated on every path.
            view.setOnClickListener {
                run {

                    // A tap on an address ends any express delivery choice that came from home.
                    AppConstants.setExpressDeliverySelectFromHome(false)

                    // Stored before any slot check, because checkSelectedSlotValidForArea sends
                    // this value as the area.
                    SharedPreferenceUtil.setPreference(
                        mActivity!!,
                        SharedPreferenceUtil.Selected_Area_For_Slot,
                        customerAddress!!.areaId
                    )

                    SharedPreferenceUtil.setCustomObject(
                        mActivity!!,
                        SharedPreferenceUtil.lastSelectedAddress,
                        customerAddress!!
                    )


                    ////// check if lat,long set or not for that address /////

                    if (customerAddress!!.is_delivery.equals("1", ignoreCase = true)) {
                        // Only deliverable addresses with isLatLong "1" go through the slot
                        // checks. Any other value opens the editor to add a location.
                        if (customerAddress!!.isLatLong != null) {
                            if (customerAddress!!.isLatLong == "1") {

                                // If the previously tapped address has a different availableSlot
                                // value, the held slot is released through the normal path
                                // (isNormal true), which asks for a new slot.
                                if (tempSelectedAdd != null && tempSelectedAdd!!.availableSlot != customerAddress!!.availableSlot) {
                                    selectedCustomerAddress = null
                                    SharedPreferenceUtil.setPreference(
                                        mActivity!!,
                                        SharedPreferenceUtil.SP_LastSelectedAddressId,
                                        ""
                                    )
                                    releaseSlotForExpressDelivery(true)
                                    tempSelectedAdd = customerAddress
                                    return@run
                                }
                                // An address whose availableSlot is neither null nor "1" keeps the
                                // held slot only when that slot is non-express, with
                                // expressDelivery "0". Otherwise the slot is released and a new
                                // one requested.
                                if (customerAddress!!.availableSlot != null && customerAddress!!.availableSlot != "1") {
                                    if (selectedTimeSlot != null
                                        && selectedTimeSlot!!.id != null
                                        && selectedTimeSlot!!.id!!.length > 0
                                        && selectedTimeSlot!!.expressDelivery != null
                                        && selectedTimeSlot!!.expressDelivery == "0"
                                    ) {
                                        // A non-express slot can be kept: the address is committed
                                        // directly without checking the area.
                                        callNextLogicForAddress(customerAddress)
                                        tempSelectedAdd = customerAddress
                                        return@run
                                    }


                                    selectedCustomerAddress = null
                                    SharedPreferenceUtil.setPreference(
                                        mActivity!!,
                                        SharedPreferenceUtil.SP_LastSelectedAddressId,
                                        ""
                                    )
                                    releaseSlotForExpressDelivery(true)
                                    tempSelectedAdd = customerAddress
                                    return@run
                                }

                                // availableSlot is "1" or null: the server checks whether the held
                                // slot serves this address's area.
                                checkSelectedSlotValidForArea(customerAddress)
                                tempSelectedAdd = customerAddress
                                return@run


                            }
                        }

                        // Remembered so that, after the location is added and setProfileUpdate
                        // succeeds, this address is selected automatically.
                        selectedEditedCustomerAddress = customerAddress
                        val myIntent =
                            Intent(mActivity, SignupAddAddressActivity::class.java)
                        try {
                            myIntent.putExtra("isAddAddress", false)
                            myIntent.putExtra("addressId", customerAddress!!.id)
                            // isOnlyForLatLon asks the address screen for the location only. The
                            // id tells it which address to edit.
                            myIntent.putExtra("isOnlyForLatLon", true)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                        this@MyOrderFragment.startActivity(myIntent)

                    } else {
                        // Undeliverable address: its delivery message is shown in the app language
                        // and nothing is selected.
                        val dilaogMessage: String =
                            if (AppConstants.isEnglishLang) customerAddress!!.delivery_message_en else customerAddress!!.delivery_message_ar
                        BaseActivity.showDailogWithGravity(
                            dilaogMessage
                        )
                    }

                    ////// end of check if lat,long set or not for that address /////
                    tempSelectedAdd = customerAddress
                }
            }
            // Address line: block, street, avenue and house or building
            var cutomerNameMobileNumber =
                "" + (if (AppConstants.isEnglishLang) getString(R.string.block) else getString(R.string.block)) + " " + customerAddress!!.block + ", " + (if (AppConstants.isEnglishLang) getString(
                    R.string.st
                ) else getString(R.string.st)) + " " + customerAddress!!.street

            // Address line composition. Example: block 3, street 12, avenue 4, houseType "1",
            // building 7 and name "Home" give "Home: <block> 3, <st> 12, <avenues> 4, <house> 7",
            // with the labels taken from string resources.
            if (customerAddress.avenue != null && customerAddress.avenue!!.length > 0) {
                cutomerNameMobileNumber =
                    "" + cutomerNameMobileNumber + ", " + (if (AppConstants.isEnglishLang) getString(
                        R.string.avenues
                    ) else getString(R.string.avenues)) + " " + customerAddress.avenue
            }

            // houseType "1" uses the house label. Any other value uses the building label. Both
            // print the building field.
            if (TextUtils.equals(
                    customerAddress.houseType,
                    "1"
                )
            ) {
                cutomerNameMobileNumber =
                    "" + cutomerNameMobileNumber + ", " + (if (AppConstants.isEnglishLang) getString(
                        R.string.house
                    ) else getString(R.string.house)) + " " + customerAddress.building
            } else {
                cutomerNameMobileNumber =
                    "" + cutomerNameMobileNumber + ", " + (if (AppConstants.isEnglishLang) getString(
                        R.string.building
                    ) else getString(R.string.building)) + " " + customerAddress.building
            }

            // Whitespace-only names are skipped.
            if (!TextUtils.isEmpty(customerAddress.addressName) && customerAddress.addressName.trim().length != 0)
                // The title shows addressName before the address line.
                cutomerNameMobileNumber = customerAddress.addressName + ": " + cutomerNameMobileNumber

            // The area name in the app language is the secondary line. The composed address is the
            // title.
            val shopLocationAddress =
                if (AppConstants.isEnglishLang) customerAddress.areaName else customerAddress.areaNameAr
            tvAdds.text = shopLocationAddress
            txt_Item_Address_Title.text = cutomerNameMobileNumber

            llEditAddress.setVisibility(View.VISIBLE)
            // The edit button opens the address editor for this id without the location-only flag.
            llEditAddress.setOnClickListener { v ->
                val myIntent =
                    Intent(mActivity, SignupAddAddressActivity::class.java)
                try {
                    myIntent.putExtra("isAddAddress", false)
                    myIntent.putExtra("addressId", customerAddress!!.id)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                this@MyOrderFragment.startActivity(myIntent)
            }

            // Rows are appended in call order, so renderAllAvailableAddresses controls the order
            // by calling the selected address first.
            val llAddInforMoreView = this@MyOrderFragment.view!!.findViewById<LinearLayout>(R.id.linAddInforMoreView)
            llAddInforMoreView!!.addView(view)
        } catch (ex: Exception) {
            println(ex.printStackTrace())
        }

    }

    /**
     * Returns the stored LoginData, or a fresh LoginData with an empty Customer and Businessrule
     * when nothing is stored or reading fails. It therefore never returns null, but customer
     * fields may be empty.
     */
    fun getUserObject(mContext: Context): LoginData {
        try {
            val loginData = SharedPreferenceUtil.getCustomObject(
                mContext, SharedPreferenceUtil.loginData,
                LoginData(Customer(), Businessrule(), null)
            ) as LoginData
            return loginData
        } catch (e: Exception) {
            e.printStackTrace()
            return LoginData(Customer(), Businessrule(), null)
        }
    }

    /**
     * Sends the profile with every locally stored address to update_profile_v3. On success it
     * stores the returned login and addresses and reselects the address edited for its location.
     * When AppConstants.isAddressAdded is set, the flag is reset and the customer is reloaded;
     * otherwise the server message is shown.
     */
    private fun setProfileUpdate() {
        showDialog()
        val dbabga = AddressTable(mActivity!!)
        // With no local address, a message is shown and nothing is sent.
        if (dbabga.selectData().size == 0) {
            val msg = getString(R.string.one_address)
            BaseActivity.showDailog(msg)
            return
        }
        BaseActivity.hideKeyBoard()
        // Built only when internet is available. The profile fields are copied from the stored
        // login, so login must have been loaded with a customer.
        if (AppCommonUtil.isInternetAvailable(mActivity!!)) {
            val addressArrayList = ArrayList<UpdateProfileRequestAddressItem>()
            val profileUpdateRequest = UpdateProfileRequestPara()
            try {
                profileUpdateRequest.apiToken = AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN
                profileUpdateRequest.deviceid = BaseActivity.getSecureId(mActivity!!)
                profileUpdateRequest.deviceType = AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE
                profileUpdateRequest.fNaMe = login!!.customer!!.fName
                profileUpdateRequest.lName = login!!.customer!!.lName
                profileUpdateRequest.dob = login!!.customer!!.dob
                profileUpdateRequest.gender = login!!.customer!!.gender
                profileUpdateRequest.isSubscription = login!!.customer!!.isSubscription
                profileUpdateRequest.mobile = login!!.customer!!.mobilePhone
                profileUpdateRequest.userId = login!!.customer!!.id.toString()
                profileUpdateRequest.email = login!!.customer!!.email

                // Each local address becomes one request item. All of them are sent, not only the
                // new one.
                val addressListLocal = dbabga.selectData()
                if (addressListLocal.size > 0) {
                    for (a in 0 until addressListLocal.size) {
                        val addressItem = UpdateProfileRequestAddressItem()
                        val jAddressObj = JSONObject()


                        addressItem.area_name = addressListLocal[a].areaName
                        addressItem.area_name_ar = addressListLocal[a].areaNameAr
                        addressItem.governorate_name = addressListLocal[a].governorateName
                        addressItem.governorate_name_ar = addressListLocal[a].governorateNameAr
                        // Every address is sent with cod "1".
                        addressItem.cod = "1"
                        addressItem.governorate_id = addressListLocal[a].governorateId


                        addressItem.latitude = addressListLocal[a].latitude
                        addressItem.longitude = addressListLocal[a].longitude
                        addressItem.customer_id = profileUpdateRequest.userId
                        addressItem.addressName = addressListLocal[a].addressName
                        // An empty customer_address_id is sent for every item. The local id goes
                        // in the id field below.
                        addressItem.customer_address_id = ""
                        addressItem.block = addressListLocal[a].block
                        addressItem.street = addressListLocal[a].street
                        addressItem.avenue = addressListLocal[a].avenue
                        addressItem.floor = addressListLocal[a].floor
                        addressItem.judda = addressListLocal[a].judda
                        addressItem.comments = addressListLocal[a].comments
                        addressItem.area = addressListLocal[a].areaId
                        addressItem.area_id = addressListLocal[a].areaId
                        addressItem.office = addressListLocal[a].office
                        addressItem.houseType = addressListLocal[a].houseType
                        addressItem.building = addressListLocal[a].building
                        addressItem.availableSlot = addressListLocal[a].availableSlot
                        // latLong is "1" when a latitude is present and "0" otherwise. For
                        // example, latitude "29.3" gives "1" and an empty latitude gives "0".
                        if (addressItem.latitude != null && addressItem.latitude!!.length > 0) {
                            addressItem.latLong = "1"
                        } else {
                            addressItem.latLong = "0"
                        }
                        addressItem.id = addressListLocal[a].id

                        addressArrayList.add(addressItem)
                    }
                }
                // The reified TypeToken keeps the List<UpdateProfileRequestAddressItem> element
                // type for Gson. The address list is sent as a JSON string inside the request.
                val myType3 = genericType<List<UpdateProfileRequestAddressItem>>()
                val addressList = Gson().toJson(addressArrayList, myType3)
                profileUpdateRequest.address = addressList
                showDialog()
                val updateProfile = UpdateProfileRequest(AppConstants.update_profile_v3, profileUpdateRequest)
                ToffahaApplication.Companion.restClient!!.getRestServices().updateProfile(updateProfile, "https://shop.example/admin/rest/server/").enqueue(object : Callback<LoginResponse?> {
                    override fun onResponse(call: Call<LoginResponse?>, response: Response<LoginResponse?>) {
                        dismissDialog()
                        val loginResp = response.body() ?: return
                        try {
                            // The true flag lets isValidResponse show its own dialog for errors.
                            if (BaseActivity.isValidResponse(mActivity!!, loginResp, true)) {
                                val data = loginResp.data
                                val customer = data!!.customer
                                // The user is marked as logged in and the id and login data are
                                // stored, so later requests use userId instead of the device id.
                                SharedPreferenceUtil.setPreference(mActivity!!, SharedPreferenceUtil.SP_UserLoggedInStatus, true)
                                SharedPreferenceUtil.setPreference(mActivity!!, SharedPreferenceUtil.userId, customer!!.id)
                                SharedPreferenceUtil.setCustomObject(mActivity!!, SharedPreferenceUtil.loginData, data)
                                val dbabga = AddressTable(mActivity!!)
                                // The local table is replaced with the server's address list.
                                if (dbabga.selectData().size > 0) dbabga.deleteAll()
                                for (i in 0 until data.customerAddressList!!.size) {
                                    val customerAddress: CustomerAddress = data.customerAddressList!![i]
                                    // The address edited for its location becomes selected only
                                    // when the returned copy has the same id and the edited copy
                                    // had a latitude.
                                    if (selectedEditedCustomerAddress != null) {
                                        if (customerAddress.id!!.equals(selectedEditedCustomerAddress!!.id) && selectedEditedCustomerAddress!!.latitude != null && selectedEditedCustomerAddress!!.latitude!!.length > 0) selectedCustomerAddress = customerAddress
                                    }
                                    dbabga.insert(data.customerAddressList!![i])
                                }
                                // When this method is reached from onResume the flag is true, so
                                // the success path resets it and reloads the customer instead of
                                // showing the message.
                                if (!AppConstants.isAddressAdded) {
                                    if (AppConstants.isEnglishLang) BaseActivity.showToast(loginResp.message.toString()) else BaseActivity.showToast(loginResp.messageAr.toString())
                                } else {
                                    AppConstants.isAddressAdded = false
                                    getCustomerDetail()
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                    override fun onFailure(call: Call<LoginResponse?>, throwable: Throwable) {
                        dismissDialog()
                    }
                })
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    // Captures the full generic type of T for Gson serialization.
    inline fun <reified T> genericType(): Type = object : TypeToken<T>() {}.type

    // Applies the wallet balance to the checkout totals; returns true when the wallet can be used for the order.
    private fun setWalletAmount(
        mUserWalletTotalAmount: Float,
        isWalletClicked: Boolean
    ): Boolean {
        // set only once address and time slot checks have passed
        var isWalletUsable = false
        // Any exception in the body is logged, and the value of isWalletUsable at that point is
        // returned.
        try {
            BaseActivity.setLog("Set wallet amount : $mUserWalletTotalAmount")
            // Positive balance. The wallet row is shown, and the deduction applies only while
            // rbtn_Wallet is checked and showWalletCard is "1".
            if (mUserWalletTotalAmount > 0.00f) {

                requireView().findViewById<LinearLayout>(R.id.linWalletNew).visibility = View.VISIBLE

                // final_total = cart + delivery, with the charge added only when it is not blank.
                var final_total = mTotalCartAmount
                val length = deliveryCharges.trim { it <= ' ' }.length
                if (length > 0) {
                    final_total += deliveryCharges.toFloat()
                }

                if(requireView().findViewById<SIRadioButton>(R.id.rbtn_Wallet).isChecked && TextUtils.equals(showWalletCard, "1")) {
                    // Wallet covers the whole order. For example, cart 8.000, delivery 1.000 and
                    // wallet 12.000 show -9.000 and a total of "0.000". The promo is cleared.
                    // setOrderFromCheckout later reads "0.000" as wallet-paid.
                    if (mUserWalletTotalAmount >= final_total)
                    {
                        requireView().findViewById<TextViewPlus>(R.id.txt_Checkout_WalletAmount).setText("-" + BaseActivity.getDecimalFormat(final_total))
                         walletAmount = final_total.toString()
                         requireView().findViewById<TextViewPlus>(R.id.txt_Checkout_Total).setText(cart_discount_default_value)
                        requireView().findViewById<TextViewPlus>(R.id.tvConfirm_PaymentAmount).setText(cart_discount_default_value)
                        hidePromoCodeLayoutOnClickWallet()
                    } else {
                        // Partial cover. For example, cart 8.000, delivery 1.000 and wallet 5.000
                        // show -5.000 and a total of 4.000, leaving the rest for a second method.
                        requireView().findViewById<TextViewPlus>(
                            R.id.txt_Checkout_WalletAmount
                        ).text = "-" + BaseActivity.getDecimalFormat(mUserWalletTotalAmount)
                        walletAmount = BaseActivity.getDecimalFormat(mUserWalletTotalAmount).toString()
                        requireView().findViewById<TextViewPlus>(R.id.txt_Checkout_Total)
                            .setText(BaseActivity.getDecimalFormat(final_total - mUserWalletTotalAmount))
                        requireView().findViewById<TextViewPlus>(R.id.tvConfirm_PaymentAmount)
                            .setText(BaseActivity.getDecimalFormat(final_total - mUserWalletTotalAmount))
                    }
                } else {
                    // Wallet not selected: no deduction, and the totals show final_total.
                    requireView().findViewById<TextViewPlus>(R.id.txt_Checkout_WalletAmount).setText(cart_discount_default_value)
                    walletAmount = cart_discount_default_value
                    requireView().findViewById<TextViewPlus>(R.id.txt_Checkout_Total).setText(BaseActivity.getDecimalFormat(final_total))
                    requireView().findViewById<TextViewPlus>(R.id.tvConfirm_PaymentAmount).setText(BaseActivity.getDecimalFormat(final_total))
                }

                // The deduction line stays hidden. The balance is shown in SIWalletPrice as the
                // currency and the amount.
                requireView().findViewById<TextViewPlus>(R.id.txt_Checkout_WalletAmount).visibility = View.GONE
                requireView().findViewById<TextViewPlus>(R.id.SIWalletPrice).visibility = View.VISIBLE
                requireView().findViewById<TextViewPlus>(R.id.SIWalletPrice).setText(getString(R.string.kd)+" "+BaseActivity.getDecimalFormat(mUserWalletTotalAmount).toString())

                // Validation runs only for a wallet tap that does not cover the total. It requires
                // an address and, when slots are used and the order is not express, a slot. A
                // failed check puts the wallet back to "no" with a toast. For example, with no
                // address the toast is validation_address.
                if (isWalletClicked && mUserWalletTotalAmount < final_total) {
                    if(selectedCustomerAddress == null
                        || selectedCustomerAddress!!.id.isEmpty()) {

                        walletNoForLayout()
                        BaseActivity.showToast(getString(R.string.validation_address))
                    } else if (isOrderSlotsShow && (selectedTimeSlot == null || selectedTimeSlot!!.id==null
                                || selectedTimeSlot!!.id.isEmpty())
                        && !(isExpressDelivery && isExpressDeliveryAvailable)) {

                        walletNoForLayout()
                        if (PICKUP_SELECTED_DELIVERY_OPTION == PICKUP_SELECTED)
                            BaseActivity.showToast(getString(R.string.validation_pick_up_time_slot))
                        else
                            BaseActivity.showToast(getString(R.string.validation_time_slot))
                    } else {
                        // The wallet can be combined with another method. The check below then
                        // opens the payment selection dialog.
                        isWalletUsable = true
                    }
                }
            } else {
                // Zero or negative balance: the wallet row is hidden and the "add" link shown. A
                // wallet tap still runs the same address and slot checks.
                walletAmount = cart_discount_default_value
                requireView().findViewById<TextViewPlus>(R.id.SIWalletPrice).setText("KD 0.000")
                requireView().findViewById<LinearLayout>(R.id.linWalletNew).visibility=View.GONE
                requireView().findViewById<TextViewPlus>(R.id.SIWalletPrice).visibility = View.VISIBLE
                requireView().findViewById<TextViewPlus>(R.id.img_AddWallet).visibility = View.VISIBLE
                // The same checks as above, except that express delivery does not exempt the slot
                // here.
                if (isWalletClicked) {
                    if(selectedCustomerAddress == null
                        || selectedCustomerAddress!!.id.isEmpty()) {

                        walletNoForLayout()
                        BaseActivity.showToast(getString(R.string.validation_address))
                    } else if (isOrderSlotsShow && (selectedTimeSlot == null || selectedTimeSlot!!.id==null
                                || selectedTimeSlot!!.id.isEmpty())) {

                        walletNoForLayout()
                        if (PICKUP_SELECTED_DELIVERY_OPTION == PICKUP_SELECTED)
                            BaseActivity.showToast(getString(R.string.validation_pick_up_time_slot))
                        else
                            BaseActivity.showToast(getString(R.string.validation_time_slot))
                    } else {
                        isWalletUsable = true
                    }
                }
            }

            // The second-method dialog opens only for a partial cover with the wallet radio
            // checked. A full cover leaves isWalletUsable false, so the order continues as a
            // wallet-only payment.
            if(isWalletUsable && requireView().findViewById<SIRadioButton>(R.id.rbtn_Wallet).isChecked){
                showPaymentSelectionDialog()
            }

            // Wallet card disabled: every wallet control is hidden and the payment weight sums
            // shrink by one column. With cash visible they become 3 or 2, otherwise 2 or 1,
            // depending on SHOW_CREDIT_CARD.
            if (TextUtils.equals(showWalletCard, "0")) {
                requireView().findViewById<TextViewPlus>(R.id.txt_Checkout_WalletAmount).visibility=View.GONE
                requireView().findViewById<TextViewPlus>(R.id.txt_Checkout_WalletLabel).visibility=View.GONE
                requireView().findViewById<LinearLayout>(R.id.ll_Checkout_WalletBalanceView).visibility=View.GONE
                requireView().findViewById<LinearLayout>(R.id.ll_PaymentMethod).visibility=View.GONE
                requireView().findViewById<LinearLayout>(R.id.ll_Wallet).visibility=View.GONE
                requireView().findViewById<SIRadioButton>(R.id.rbtn_Wallet).visibility=View.GONE
                requireView().findViewById<LinearLayout>(R.id.linWalletNew).visibility=View.GONE

                if(requireView().findViewById<LinearLayout>(R.id.ll_Checkout_Cash).visibility==View.VISIBLE){
                    if (AppConstants.SHOW_CREDIT_CARD) {
                        requireView().findViewById<LinearLayout>(R.id.ll_PaymentMethod).weightSum = 3f
                        requireView().findViewById<RadioGroup>(R.id.rgPaymentOptionsContainerGroup_CheckoutFragment).weightSum = 3f
                    } else {
                        requireView().findViewById<LinearLayout>(R.id.ll_PaymentMethod).weightSum = 2f
                        requireView().findViewById<RadioGroup>(R.id.rgPaymentOptionsContainerGroup_CheckoutFragment).weightSum = 2f
                    }
                }else{
                    if (AppConstants.SHOW_CREDIT_CARD) {
                        requireView().findViewById<LinearLayout>(R.id.ll_PaymentMethod).weightSum = 2f
                        requireView().findViewById<RadioGroup>(R.id.rgPaymentOptionsContainerGroup_CheckoutFragment).weightSum = 2f
                    } else {
                        requireView().findViewById<LinearLayout>(R.id.ll_PaymentMethod).weightSum = 1f
                        requireView().findViewById<RadioGroup>(R.id.rgPaymentOptionsContainerGroup_CheckoutFragment).weightSum = 1f
                    }
                }

                // The old payment row is hidden in either case. The new grid from
                // paymentGridManage is what the user sees.
                requireView().findViewById<LinearLayout>(R.id.ll_PaymentMethod).visibility=View.GONE

            }

        } catch (e: Exception) {
            e.printStackTrace()
            BaseActivity.setLog("error while wallet amount")
            return isWalletUsable
        }
        return isWalletUsable
    }

    /**
     * Redraws the address list with the selected address first and the others after it. It then
     * recomputes the delivery charge label, the totals and the wallet deduction from the selected
     * address.
     */
    private fun renderAllAvailableAddresses() {

        var custAddress: AddressTable = AddressTable(mActivity!!)
        // Reloads the saved id before redrawing.
        savedddressId = SharedPreferenceUtil.getPreference(mActivity!!, SharedPreferenceUtil.SP_LastSelectedAddressId, "")
        var mArrSavedAddData = ArrayList<CustomerAddress>()
        custAddress = AddressTable(BaseActivity.mActivity!!)
        // Rows are built from the local table, which getCustomerDetail and setProfileUpdate keep
        // in sync with the server.
        mArrSavedAddData = custAddress.selectData()

        // The selected address is listed first, followed by the remaining saved addresses
        if (AppConstants.isEnglishLang) {
            // Both language branches build the list the same way. Clearing the container first
            // avoids duplicate rows.
            requireView().findViewById<LinearLayout>(R.id.linAddInforMoreView).removeAllViews()

            if (selectedCustomerAddress != null) {
                // The selected row is added first when its id is non-empty. The loop below skips
                // the same id, so it is not repeated.
                if (selectedCustomerAddress!!.id.length > 0) setAddressMoreJSON(selectedCustomerAddress!!)
            }

            if (mArrSavedAddData.size > 0) {
                for (addressJson in mArrSavedAddData) {
                    if (selectedCustomerAddress != null) {
                        if (selectedCustomerAddress!!.id != addressJson.id) setAddressMoreJSON(addressJson)
                        else if (selectedCustomerAddress == null) setAddressMoreJSON(addressJson)
                    } else if (selectedCustomerAddress == null) setAddressMoreJSON(addressJson)
                }
            }

        } else {
            requireView().findViewById<LinearLayout>(R.id.linAddInforMoreView).removeAllViews()
            if (selectedCustomerAddress != null) {
                if (selectedCustomerAddress!!.id.length > 0) setAddressMoreJSON(selectedCustomerAddress!!)
            }

            if (mArrSavedAddData.size > 0) {
                for (addressJson in mArrSavedAddData) {
                    if (selectedCustomerAddress != null) {
                        if (selectedCustomerAddress!!.id != addressJson.id) setAddressMoreJSON(addressJson)
                        else if (selectedCustomerAddress == null) setAddressMoreJSON(addressJson)
                    } else if (selectedCustomerAddress == null) setAddressMoreJSON(addressJson)
                }
            }

        }
        try {
            // Without a selected address the dereference throws and the charge becomes "0".
            deliveryCharges = selectedCustomerAddress!!.deliveryCharges
            if (deliveryCharges == null || deliveryCharges.length <= 0) deliveryCharges = "0"
        } catch (e: Exception) {
            deliveryCharges = "0"
        }

        // The express delivery label replaces the normal one only when express delivery was
        // accepted.
        var deliveryText = resources.getString(R.string.delivery_charge)

        if (isExpressDelivery) {
            deliveryText = resources.getString(R.string.express_delivery_charges) + ":"
        }
        requireView().findViewById<TextViewPlus>(R.id.tvDeliverylblStatic).text = deliveryText
        requireView().findViewById<TextViewPlus>(R.id.tvDeliveryCharges).text = deliveryText + " " + deliveryCharges + " " + getString(R.string.kd)

        var deliveryValue = parseFloat(deliveryCharges)

        requireView().findViewById<TextViewPlus>(R.id.txt_Checkout_DeliveryCharges).text = "" + BaseActivity.getDecimalFormat(deliveryValue.toDouble())

        // Total = cart + delivery. For example, a cart of 5.000 with a charge of 0.500 shows 5.500
        // in both total views.
        var total = mTotalCartAmount + parseFloat(deliveryCharges)
        requireView().findViewById<TextViewPlus>(R.id.txt_Checkout_Total).text = "" + BaseActivity.getDecimalFormat(total.toDouble())
        requireView().findViewById<TextViewPlus>(R.id.tvConfirm_PaymentAmount).text = "" + BaseActivity.getDecimalFormat(total.toDouble())

        val mUserWalletTotalAmount: String = SharedPreferenceUtil.getPreference(mActivity!!, SharedPreferenceUtil.wallet_amount, "0")
        // The wallet deduction is recomputed without validation, using the wallet_amount key.
        setWalletAmount(mUserWalletTotalAmount.toFloat(), false)
    }

    /**
     * Returns true when the cart total meets the selected address's minimumOrder. Otherwise it
     * shows a dialog with both amounts and returns false. With no address it shows
     * validation_address and returns false. For example, a minimum of 5.000 with a total of 3.250
     * shows the dialog and returns false.
     */
    internal fun isMinOrderCheckout(): Boolean {
        if (selectedCustomerAddress != null) {
            if (selectedCustomerAddress!!.id.length > 0) {
                val total = mTotalCartAmount
                // parseFloat throws when minimumOrder is empty or malformed. Nothing in this
                // method catches it.
                val minOrder = parseFloat(selectedCustomerAddress!!.minimumOrder)

                if (total < minOrder) {
                    // The message is HTML with both amounts coloured and separated by blank lines.
                    // It is rendered through Html.fromHtml below.
                    val minMsg = (getString(R.string.minimum_order_is)
                            + " <font color='#68124F'>" + BaseActivity.getDecimalFormat(minOrder.toDouble()) + " KD</font>." +
                            "<br><br>" +
                            getString(R.string.your_current_order_is) + "  <font color='#68124F'>" + BaseActivity.getDecimalFormat(total.toDouble()) + " KD</font>")

                    val dialog = Dialog(mActivity!!)
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                    dialog.setContentView(R.layout.layout_dialog_alert)
                    dialog.setCancelable(true)
                    dialog.setCanceledOnTouchOutside(true)
                    dialog.window!!.attributes.windowAnimations = R.style.AnimationOutIn
                    dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                    val wmlp = WindowManager.LayoutParams()
                    wmlp.copyFrom(dialog.window!!.attributes)
                    wmlp.width = WindowManager.LayoutParams.MATCH_PARENT
                    wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT
                    dialog.window!!.setGravity(Gravity.CENTER)
                    dialog.window!!.attributes = wmlp

                    val tvAlertTitle_AlertDialog = dialog.findViewById(R.id.tvAlertTitle_AlertDialog) as TextView
                    val tvAlertMessage_AlertDialog = dialog.findViewById(R.id.tvAlertMessage_AlertDialog) as TextView
                    val tvBlock = dialog.findViewById(R.id.tvBlock) as TextView


                    val linearLayout2 = dialog.findViewById(R.id.linearLayout2) as LinearLayout
                    linearLayout2.visibility = View.GONE
                    tvBlock.visibility = View.VISIBLE
                    tvAlertTitle_AlertDialog.setText(getString(R.string.minimum_order))
                    tvAlertMessage_AlertDialog.setText(Html.fromHtml(minMsg), TextView.BufferType.SPANNABLE)
                    tvBlock.setOnClickListener { dialog.dismiss() }
                    // The dialog is shown only while the activity is not finishing, which avoids
                    // showing it on a closing window.
                    if (!mActivity!!.isFinishing) {
                        dialog.show()
                    }
                    return false
                } else return true
            }
        }
        BaseActivity.showToast(getString(R.string.validation_address))

        return false
    }

    /**
     * Last check before payment. If the cart is below the selected address's minimum order, a
     * styled message is shown and nothing else happens. Otherwise getCartDiscount is requested,
     * whichever radio buttons are checked. The cart discount response is handled by
     * OrderCartDiscountCallback.
     */
    private fun setMinOrderCheckout()
    {
        // Without an address with an id, only validation_address is shown.
        if(selectedCustomerAddress != null && selectedCustomerAddress!!.id.isNotEmpty()){

            // toFloat throws on an empty or malformed minimumOrder. The exception goes to the
            // caller.
            val mMinOrderAmount: Float = selectedCustomerAddress!!.minimumOrder.toFloat()
            val minOrderTxt: String =  BaseActivity.getDecimalFormat(mMinOrderAmount)
            BaseActivity.setLog("Min Order : $mMinOrderAmount")

            val totalAmount =mTotalCartAmount

            BaseActivity.setLog("1. totalAmount $totalAmount <= $mMinOrderAmount")
            // Example: a minimum of 10.000 and a cart of 7.500 show the message and stop. A cart
            // of 10.000 continues to the discount request.
            if(totalAmount < mMinOrderAmount){
                // The message is built from eight segments appended in order. Each gets a
                // foreground color here and a font span below, placed at running offsets.
                val ssb = SpannableStringBuilder()
                val mCommonStringBuilder: StringBuilder = StringBuilder()

                // Grey lead-in text. Segments s2, s4, s7 and s8 use the primary color, the others
                // grey.
                val s1  = getString(R.string.y_m_h_o) + " "
                mCommonStringBuilder.append(s1)
                val spanForYMHO = SpannableString(s1)
                spanForYMHO.setSpan(ForegroundColorSpan(resources.getColor(R.color.navigation_normal)), 0, s1.length, 0)
                ssb.append(spanForYMHO)


                val s2 = getString(R.string.minimum)
                mCommonStringBuilder.append(s2)
                val spanForMinimum = SpannableString(s2)
                spanForMinimum.setSpan(ForegroundColorSpan(resources.getColor(R.color.colorPrimary)), 0, s2.length, 0)
                ssb.append(spanForMinimum)


                val s3:String =" " + getString(R.string.of) + " "

                mCommonStringBuilder.append(s3)
                val spanForOf = SpannableString(s3)
                spanForOf.setSpan(ForegroundColorSpan(resources.getColor(R.color.navigation_normal)), 0, s3.length, 0)
                ssb.append(spanForOf)

                // The minimum amount in the decimal format followed by the currency.
                val s4 = minOrderTxt + " " +getString(R.string.kd)+ " "
                mCommonStringBuilder.append(s4)
                val spanForMinOrderTxt = SpannableString(s4)
                spanForMinOrderTxt.setSpan(ForegroundColorSpan(resources.getColor(R.color.colorPrimary)), 0, s4.length, 0)
                ssb.append(spanForMinOrderTxt)

                val s5 = getString(R.string.to_place_your_order)+ " "
                mCommonStringBuilder.append(mMinOrderAmount)
                val spanForMinAmount = SpannableString(s5)
                spanForMinAmount.setSpan(ForegroundColorSpan(resources.getColor(R.color.navigation_normal)), 0, s5.length, 0)
                ssb.append(spanForMinAmount)

                val s6: String = "\n\n"+ getString(R.string.your_order_id) + " "
                mCommonStringBuilder.append(s6)
                val spanForYourCartAmount = SpannableString(s6)
                spanForYourCartAmount.setSpan(ForegroundColorSpan(resources.getColor(R.color.navigation_normal)), 0, s6.length, 0)
                ssb.append(spanForYourCartAmount)

                val s7 =BaseActivity.getDecimalFormat(totalAmount)+ " "
                mCommonStringBuilder.append(s7)
                val spanForMRP = SpannableString(s7)
                spanForMRP.setSpan(ForegroundColorSpan(resources.getColor(R.color.colorPrimary)), 0, s7.length, 0)
                ssb.append(spanForMRP)

                val s8 = getString(R.string.kd)+ ". "
                mCommonStringBuilder.append(s8)
                val spanForPeriod = SpannableString(s8)
                spanForPeriod.setSpan(ForegroundColorSpan(resources.getColor(R.color.colorPrimary)), 0, s8.length, 0)
                ssb.append(spanForPeriod)

                // Fonts are loaded from assets for each segment. The medium font is used for s1,
                // s3 and s5, the bold font for the rest.
                val mediumFontTypeFace = Typeface.createFromAsset( mActivity!!.getAssets(), mediumFont)
                val boldFontTypeFace = Typeface.createFromAsset( mActivity!!.getAssets(), boldFont)

                val typeface1 = Typeface.createFromAsset( mActivity!!.getAssets(), mediumFont)
                val typeface2 = Typeface.createFromAsset( mActivity!!.getAssets(), boldFont)
                val typeface3 = Typeface.createFromAsset( mActivity!!.getAssets(), mediumFont)
                val typeface4 = Typeface.createFromAsset( mActivity!!.getAssets(), boldFont)
                val typeface5 = Typeface.createFromAsset( mActivity!!.getAssets(), boldFont)

                val custom_font : Typeface = Typeface.createFromAsset( mActivity!!.getAssets(), boldFont)
                BaseActivity.setLog("Comman String = $mCommonStringBuilder")

                val spanForCustomFont1 = Utility.CustomTypefaceSpan("", mediumFontTypeFace)
                val spanForCustomFont2 = Utility.CustomTypefaceSpan("", boldFontTypeFace)
                val spanForCustomFont3= Utility.CustomTypefaceSpan("", typeface1)
                val spanForCustomFont4 = Utility.CustomTypefaceSpan("", typeface2)
                val spanForCustomFont5 = Utility.CustomTypefaceSpan("", typeface3)
                val spanForCustomFont6 = Utility.CustomTypefaceSpan("", typeface4)
                val spanForCustomFont7 = Utility.CustomTypefaceSpan("", typeface5)
                val spanForCustomFont8 = Utility.CustomTypefaceSpan("", typeface5)

                // Each font span covers the next text segment, in the order they were appended
                ssb.setSpan(spanForCustomFont1, 0, s1.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                // Spans cover consecutive ranges: [0, len1), then [len1, len1+len2), and so on.
                // For example, lengths 5, 7 and 4 give [0,5), [5,12) and [12,16).
                var count :Int = s1.length
                BaseActivity.setLog("0 To y_m_h_o= To ${s1.length}")
                ssb.setSpan(spanForCustomFont2, count, count + s2.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                count +=s2.length
                ssb.setSpan(spanForCustomFont3, count, count + s3.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                count +=s3.length
                ssb.setSpan(spanForCustomFont4, count, count + s4.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                count +=s4.length
                ssb.setSpan(spanForCustomFont5, count, count + s5.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                count +=s5.length
                ssb.setSpan(spanForCustomFont6, count, count + s6.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                count +=s6.length
                ssb.setSpan(spanForCustomFont7, count, count + s7.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                count +=s7.length
                // The last span covers the final currency segment.
                ssb.setSpan(spanForCustomFont8, count, count + s8.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)

                val dialog = Dialog( mActivity!!)
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                dialog.setContentView(R.layout.layout_dialog_alert)
                dialog.setCancelable(true)
                dialog.setCanceledOnTouchOutside(true)

                val window = dialog.window!!
                window.attributes.windowAnimations = R.style.AnimationOutIn
                window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

                val wlp = WindowManager.LayoutParams()
                wlp.copyFrom(dialog.window!!.attributes)
                wlp.width = WindowManager.LayoutParams.MATCH_PARENT
                wlp.height = WindowManager.LayoutParams.WRAP_CONTENT
                window.setGravity(Gravity.CENTER)
                window.attributes = wlp

                val tvTitle = dialog.findViewById(R.id.tvAlertTitle_AlertDialog) as TextView
                val tvMessage = dialog.findViewById(R.id.tvAlertMessage_AlertDialog) as TextView
                val tvYes = dialog.findViewById(R.id.tvBlock) as TextView
                val ll = dialog.findViewById(R.id.linearLayout2) as LinearLayout

                ll.setVisibility(View.GONE)
                tvYes.setVisibility(View.VISIBLE)

                tvTitle.text = getString(R.string.minimum_order)
                // SPANNABLE keeps the color and font spans on the message text.
                tvMessage.setText(ssb, TextView.BufferType.SPANNABLE)

                // The OK button dismisses through MinOrderCheckoutDismissListener.
                tvYes.setOnClickListener(MinOrderCheckoutDismissListener(dialog))


                if (!mActivity!!.isFinishing) {
                    dialog.show()
                }
            }else{

                // Every branch below calls getCartDiscount, so the wallet and radio checks do not
                // change the next step.
                val walletWalletAmount  = SharedPreferenceUtil.getPreference(mActivity!!, AppConstants.WS_REQUEST_PARAM_WALLETAMOUNT, "0").toFloat()
                val mWalletCheck = requireView().findViewById<SIRadioButton>(R.id.rbtn_Wallet).isChecked
                val mCOD = requireView().findViewById<SIRadioButton>(R.id.rbtnCashOnDelivery_CheckoutFragment).isChecked
                val mKnetCheck = requireView().findViewById<SIRadioButton>(R.id.rbtnViaKnet_CheckoutFragment).isChecked
                val mCreditCheck = requireView().findViewById<SIRadioButton>(R.id.rbtnCashOnDelivery_Card).isChecked

                if(mWalletCheck && (mCOD || mKnetCheck || mCreditCheck)) {
                    getCartDiscount()
                }else if(mWalletCheck && (!mCOD || !mKnetCheck || !mCreditCheck)) {
                    if(totalAmount >= walletWalletAmount)
                    {
                        getCartDiscount()
                    }else{
                        //Wallet Amount Greater than Total Amount
                        getCartDiscount()
                    }
                }else{
                    getCartDiscount()
                }
            }
        }else{
            // The minimum order depends on the address, so no address means checkout cannot
            // continue.
            BaseActivity.showToast(getString(R.string.validation_address))
        }

    }

    /**
     * Requests the cart discount for the current cart total (delivery not included). The response
     * is handled by OrderCartDiscountCallback with this fragment.
     */
    fun getCartDiscount()
    {
        if(BaseActivity.isNetworkAvailable())
        {
            showDialog()
            val mUserId: String = SharedPreferenceUtil.getPreference(mActivity!!, SharedPreferenceUtil.userId, "")
            // Sends the cart amount only, not the amount including delivery.
            val mAmount = mTotalCartAmount.toString()
            val mAPITokken = AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN
            val modelobj = CartDiscountRequestModel(
                mUserId,
                mAmount,
                mAPITokken,
                AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE,
                BaseActivity.getSecureId(mActivity!!)
            )

            val api = AppConstants.get_cart_discount_v3
            val request = CartDiscountRequest(api, modelobj)

            val restServices = ToffahaApplication.restClient!!.restServices
            val call = restServices.cartDiscount(request, "https://shop.example/admin/rest/server/")
            call.enqueue(OrderCartDiscountCallback(this))
        }

    }

    /**
     * Opens the dialog for choosing the method that pays what the wallet does not cover. A zero
     * balance changes the message to your_wallet_balance_0. Cash is offered only when
     * setCashVisibleOrNot returns true. At most one dialog is open at a time.
     */
    private fun showPaymentSelectionDialog()
    {
        val walletWalletAmount  = SharedPreferenceUtil.getPreference(mActivity!!, AppConstants.WS_REQUEST_PARAM_WALLETAMOUNT, "0").toFloat()
        var walletMessage = getString(R.string.your_wallet_has_insufficient_balance)
        // Any positive balance counts as sufficient here.
        val isSufficientWalletBalance = walletWalletAmount > 0

        if(!isSufficientWalletBalance)
        {
            walletMessage = getString(R.string.your_wallet_balance_0)
        }


        // This call also updates the cash tile visibility and relays the grid as a side effect.
        val isCashOnDeliveryVisibleOrNot = setCashVisibleOrNot()

        // An open dialog is reused, so repeated taps do not stack dialogs.
        if (paymentSelectionDialog != null && paymentSelectionDialog!!.isShowing) {
        } else {
            // The dialog's choice goes to DialogResponse, which sets a WALLETAND* method and
            // reruns checkout.
            paymentSelectionDialog = PaymentSelectionDialog( mActivity,getString(R.string.app_name),
                walletMessage,
                DialogResponse(this),isCashOnDeliveryVisibleOrNot,isKnetShow,isCreditCardShow,isAmexShow)
            paymentSelectionDialog!!.show()
        }


    }

    /**
     * Reruns the confirm button's validation with the method just set, the same as a tap by the
     * user.
     */
    fun callNextLogic()
    {
        requireView().findViewById<TextViewPlus>(R.id.tvConfirm_CheckoutFragment).performClick()
    }

    /**
     * Offers a payment method choice. Cash is offered only while ll_Checkout_Cash is visible. The
     * choice goes to PaymentMethodSelectionDialogRequst.
     */
    fun showPaymentMethodSelectionDialog() {

        paymentMethodSelectionDialog = PaymentMethodSelectionDialog(mActivity!!, view!!.findViewById<LinearLayout>(R.id.ll_Checkout_Cash).visibility == View.VISIBLE, PaymentMethodSelectionDialogRequst(this), isKnetShow, isCreditCardShow)
        paymentMethodSelectionDialog!!.show()
    }

    /**
     * Places the order for the chosen method. A total shown as "0.000" means the wallet pays
     * everything and goes to confirmOrderProcess as WALLET. KNET, AMEX, card and their wallet
     * combinations open a payment web view with a query string. Any other method goes to
     * confirmOrderProcess. Each path first checks the cart against the address's minimum order.
     */
    internal fun setOrderFromCheckout(isProgressDialog: Boolean){
        // The cart amount that goes into the total_amount or order_amount URL parameter. It does
        // not include delivery or discount.
        var totalAmount = 0.0f;

        BaseActivity.setLog("strCurrentPaymentMethod : " + strCurrentPaymentMethod)



        // A total text equal to "0.000" is the mark setWalletAmount leaves when the wallet covers
        // the whole order.
        if(TextUtils.equals(view!!.findViewById<TextViewPlus>(R.id.txt_Checkout_Total)!!.text.toString().trim(), cart_discount_default_value)){

            // selectedCustomerAddress must be non-null with a numeric minimumOrder, because both
            // are read without a check.
            val min_order_amount = selectedCustomerAddress!!.minimumOrder.toFloat()
            val min_amount = BaseActivity.getDecimalFormat(min_order_amount)

            // Below the minimum: the real cart total is restored in the total view, the progress
            // dialog is dismissed after 500 ms and the minimum message is shown.
            if (mTotalCartAmount < min_order_amount) {
                view!!.findViewById<TextViewPlus>(R.id.txt_Checkout_Total)!!.setText("" + BaseActivity.getDecimalFormat(mTotalCartAmount.toFloat()))
                Handler().postDelayed({ dismissDialog() }, 500)
                // The message states the minimum and the current cart total, each followed by the
                // currency.
                val msg = getString(R.string.you_must_have)+" "+min_amount+" "+getString(R.string.kd)+" " + getString(R.string.to_place_order)+" "+BaseActivity.getDecimalFormat(mTotalCartAmount.toFloat())+" "+getString(R.string.kd)

                /**
                 * Alert Dialog Code Here
                 */
                val dialog = Dialog(mActivity!!)
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                dialog.setContentView(R.layout.layout_dialog_alert)
                dialog.setCancelable(true)
                dialog.setCanceledOnTouchOutside(true)
                val param: WindowManager.LayoutParams
                val lWindow = dialog.window!!
                lWindow.getAttributes().windowAnimations = R.style.AnimationOutIn
                val win = lWindow
                win.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                param = WindowManager.LayoutParams()
                param.copyFrom(dialog.window!!.getAttributes())
                param.width = WindowManager.LayoutParams.MATCH_PARENT
                param.height = WindowManager.LayoutParams.WRAP_CONTENT
                lWindow.setGravity(Gravity.CENTER)
                lWindow.setAttributes(param)

                val txtMessage = dialog.findViewById(R.id.tvAlertMessage_AlertDialog) as TextView
                val tvBlock = dialog.findViewById(R.id.tvBlock) as TextView
                val linearLayout2 = dialog.findViewById(R.id.linearLayout2) as LinearLayout
                linearLayout2.visibility = View.GONE
                tvBlock.visibility = View.VISIBLE

                txtMessage.text = msg
                tvBlock.setOnClickListener { dialog.dismiss() }
                dialog.show()

            } else {
            // Wallet-only payment is forced before confirmOrderProcess, whatever method was
            // selected.
            strCurrentPaymentMethod = BaseActivity.PAY_METHOD_WALLET
            confirmOrderProcess(isProgressDialog)
            }

        }else{

                // Web-view payments through the KNET or AMEX gateway, alone or combined with the
                // wallet.
                if (strCurrentPaymentMethod.equals(BaseActivity.PAY_METHOD_KNET, true)
                        || strCurrentPaymentMethod.equals(BaseActivity.PAY_METHOD_AMEX, true)
                        || strCurrentPaymentMethod.equals(BaseActivity.PAY_METHOD_WALLETANDAMEX, true)
                        || strCurrentPaymentMethod.equals(BaseActivity.PAY_METHOD_WALLETANDKNET, true)) {

                    // Same minimum-order rule as the wallet-only path, logged as case 2.
                    val min_order_amount = selectedCustomerAddress!!.minimumOrder.toFloat()
                    val min_amount = BaseActivity.getDecimalFormat(min_order_amount)
                    BaseActivity.setLog("2. totalAmount " + mTotalCartAmount + " <= " + min_order_amount)

                    if (mTotalCartAmount < min_order_amount) {

                        view!!.findViewById<TextViewPlus>(R.id.txt_Checkout_Total).setText("" + BaseActivity.getDecimalFormat(mTotalCartAmount.toFloat()))
                        Handler().postDelayed({ dismissDialog() }, 500)
                        val msg = getString(R.string.you_must_have) + " " + min_amount + " " + getString(R.string.kd) + " " + getString(R.string.to_place_order) + " " + BaseActivity.getDecimalFormat(mTotalCartAmount.toFloat()) + " " + getString(R.string.kd)

                        /**
                         * Alert Dialog Code Here
                         */
                        val dialog = Dialog(mActivity!!)
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                        dialog.setContentView(R.layout.layout_dialog_alert)
                        dialog.setCancelable(true)
                        dialog.setCanceledOnTouchOutside(true)
                        val param: WindowManager.LayoutParams
                        val lWindow = dialog.window!!
                        lWindow.getAttributes().windowAnimations = R.style.AnimationOutIn
                        val win = lWindow
                        win.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                        param = WindowManager.LayoutParams()
                        param.copyFrom(dialog.window!!.getAttributes())
                        param.width = WindowManager.LayoutParams.MATCH_PARENT
                        param.height = WindowManager.LayoutParams.WRAP_CONTENT
                        lWindow.setGravity(Gravity.CENTER)
                        lWindow.setAttributes(param)

                        val txtMessage = dialog.findViewById(R.id.tvAlertMessage_AlertDialog) as TextView
                        val tvBlock = dialog.findViewById(R.id.tvBlock) as TextView
                        val linearLayout2 = dialog.findViewById(R.id.linearLayout2) as LinearLayout
                        linearLayout2.visibility = View.GONE
                        tvBlock.visibility = View.VISIBLE

                        txtMessage.text = msg
                        tvBlock.setOnClickListener { dialog.dismiss() }
                        dialog.show()

                    } else {
                        if (strCurrentPaymentMethod.equals(BaseActivity.PAY_METHOD_WALLETANDKNET, true) || strCurrentPaymentMethod.equals(BaseActivity.PAY_METHOD_WALLETANDAMEX, true)) {
                            // Wallet combinations. remaining = delivery + cart − wallet −
                            // discount. For example, 1.000 + 10.000 − 4.000 − 0.500 = 6.500.
                            floatWalletAmount = SharedPreferenceUtil.getPreference(mActivity!!, AppConstants.WS_REQUEST_PARAM_WALLETAMOUNT, "0").toFloat()
                            floatRemainingAmount = 0.0f
                            floatRemainingAmount = deliveryCharges.toFloat() + mTotalCartAmount - floatWalletAmount - cart_discount.toFloat()
                            totalAmount = mTotalCartAmount
                        } else {
                            // Gateway only: no wallet share. remaining = delivery + cart −
                            // discount. For example, 1.000 + 10.000 − 0.500 = 10.500.
                            totalAmount = mTotalCartAmount
                            floatWalletAmount = 0.0f
                            floatRemainingAmount = 0.0f
                            floatRemainingAmount = deliveryCharges.toFloat() + mTotalCartAmount - cart_discount.toFloat()
                        }

                        // The language code tells the payment page which language to use.
                        var language = if (AppConstants.isEnglishLang) "en" else "ar"
                        val total_payment_amount = BaseActivity.getEnglishValueStringFormat(totalAmount)

                        var apiUrl = StringBuilder()

                        // AMEX methods start from AMEX_URL_LIVE and KNET methods from
                        // KNET_URL_LIVE. The parameters are appended directly after that base.
                        if (strCurrentPaymentMethod.equals(BaseActivity.PAY_METHOD_WALLETANDAMEX, true) || strCurrentPaymentMethod.equals(BaseActivity.PAY_METHOD_AMEX, true))
                            apiUrl.append( AppConstants.AMEX_URL_LIVE)
                        else
                            apiUrl.append( AppConstants.KNET_URL_LIVE)

                        // The customer id comes from the "UserId" preference key. device_type is
                        // the literal "2".
                        apiUrl.append("customer_id=").append(SharedPreferenceUtil.getPreference(mActivity!!, "UserId", ""))
                        apiUrl.append("&device_type=").append("2")
                        apiUrl.append("&device_id=").append(BaseActivity.getSecureId(mActivity!!))
                        apiUrl.append("&address_id=").append(savedddressId)
                        apiUrl.append("&payment_method=").append(strCurrentPaymentMethod)
                        // Amounts go through getEnglishValueStringFormat so the numbers use
                        // English digits whatever the locale.
                        apiUrl.append("&total_amount=").append(total_payment_amount)
                        apiUrl.append("&remaining_amount=").append(BaseActivity.getEnglishValueStringFormat(floatRemainingAmount))
                        apiUrl.append("&wallet_amount=").append(BaseActivity.getEnglishValueStringFormat(floatWalletAmount))
                        apiUrl.append("&delivery_charges=").append(BaseActivity.getEnglishValueStringFormat(deliveryCharges.toFloat()))


                        // A slot with an id is sent only for non-express orders. Pickup fills the
                        // pickup slot fields and delivery fills the order slot fields, and the
                        // other pair is sent empty.
                        if (selectedTimeSlot != null && selectedTimeSlot!!.id != null && selectedTimeSlot!!.id!!.length > 0 && !isExpressDelivery) {
                            if (PICKUP_SELECTED_DELIVERY_OPTION == PICKUP_SELECTED) {
                                apiUrl.append("&order_slot_id=").append("")
                                apiUrl.append("&slot_delivery_date=").append("")
                                apiUrl.append("&pickup_order_slot_id=").append(selectedTimeSlot!!.id)
                                apiUrl.append("&slot_pickup_date=").append(selectedTimeSlot!!.date)
                            } else {
                                apiUrl.append("&order_slot_id=").append(selectedTimeSlot!!.id)
                                apiUrl.append("&slot_delivery_date=").append(selectedTimeSlot!!.date)
                                apiUrl.append("&pickup_order_slot_id=").append("")
                                apiUrl.append("&slot_pickup_date=").append("")
                            }
                        } else {
                            // Express delivery, or no slot: all slot fields are empty and the held
                            // slot is released through the express path.
                            apiUrl.append("&order_slot_id=").append("")
                            apiUrl.append("&slot_delivery_date=").append("")
                            apiUrl.append("&pickup_order_slot_id=").append("")
                            apiUrl.append("&slot_pickup_date=").append("")
                            releaseSlotForExpressDelivery(false)
                        }

                        // An empty promo_code_id is sent when no promo is applied.
                        if (selectedPromoCode != null && selectedPromoCode!!.id != null && selectedPromoCode!!.id!!.length > 0) {
                            apiUrl.append("&promo_code_id=").append(selectedPromoCode!!.id)
                        } else {
                            apiUrl.append("&promo_code_id=").append("")
                        }
                        apiUrl.append("&cart_discount=").append(BaseActivity.getEnglishValueStringFormat(cart_discount.toFloat()))
                        apiUrl.append("&express_delivery=")
                        if (isExpressDelivery)
                            apiUrl.append("1")
                        else
                            apiUrl.append("0")
                        apiUrl.append("&mobile=").append(getUserObject(mActivity!!).customer!!.mobilePhone)
                        apiUrl.append("&language=").append(language)
                        // The comment is Base64 encoded by getEncodedString before it is appended.
                        apiUrl.append("&").append(AppConstants.WS_REQUEST_PARAM_COMMENT).append("=").append(getEncodedString(BaseActivity.getEditTextValue(view!!.findViewById<EditTextPlus>(R.id.edtComment)!!)))

                        // The shared progress dialog is closed before the payment activity opens.
                        dialogClosedWithDelay()
                        // The URL goes in the extra named KNET_URL. The remaining amount goes
                        // under WS_REQUEST_PARAM_TOTALAMOUNT.
                        var intent = Intent(mActivity!!, KnetPaymentWebviewActivity::class.java)
                        intent.putExtra("KNET_URL", apiUrl.toString())
                        intent.putExtra("date_time", DateTime.getDate().toString())
                        intent.putExtra(AppConstants.WS_REQUEST_PARAM_TOTALAMOUNT, floatRemainingAmount.toString())
                        startActivity(intent)
                        BaseActivity.setActivityCalled()
                    }

                } else if (strCurrentPaymentMethod.equals(BaseActivity.PAY_METHOD_CC, true) || strCurrentPaymentMethod.equals(BaseActivity.PAY_METHOD_WALLETANDCC, true)) {

                    // Card path, CC alone or combined with the wallet. It uses the same
                    // minimum-order rule, logged as case 3.
                    val min_order_amount = selectedCustomerAddress!!.minimumOrder.toFloat()
                    val min_amount = BaseActivity.getDecimalFormat(min_order_amount)
                    BaseActivity.setLog("3. totalAmount " + mTotalCartAmount + " <= " + min_order_amount)


                    if (mTotalCartAmount < min_order_amount) {
                        view!!.findViewById<TextViewPlus>(R.id.txt_Checkout_Total).setText("" + BaseActivity.getDecimalFormat(mTotalCartAmount.toFloat()))
                        Handler().postDelayed({ dismissDialog() }, 500)
                        val msg = getString(R.string.you_must_have) + " " + min_amount + " " + getString(R.string.kd) + " " + getString(R.string.to_place_order) + " " + BaseActivity.getDecimalFormat(mTotalCartAmount.toFloat()) + " " + getString(R.string.kd)

                        /**
                         * Alert Dialog Code Here
                         */
                        val dialog = Dialog(mActivity!!)
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                        dialog.setContentView(R.layout.layout_dialog_alert)
                        dialog.setCancelable(true)
                        dialog.setCanceledOnTouchOutside(true)
                        val param: WindowManager.LayoutParams
                        val lWindow = dialog.window!!
                        lWindow.getAttributes().windowAnimations = R.style.AnimationOutIn
                        val win = lWindow
                        win.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                        param = WindowManager.LayoutParams()
                        param.copyFrom(dialog.window!!.getAttributes())
                        param.width = WindowManager.LayoutParams.MATCH_PARENT
                        param.height = WindowManager.LayoutParams.WRAP_CONTENT
                        lWindow.setGravity(Gravity.CENTER)
                        lWindow.setAttributes(param)

                        val txtMessage = dialog.findViewById(R.id.tvAlertMessage_AlertDialog) as TextView
                        val tvBlock = dialog.findViewById(R.id.tvBlock) as TextView
                        val linearLayout2 = dialog.findViewById(R.id.linearLayout2) as LinearLayout
                        linearLayout2.visibility = View.GONE
                        tvBlock.visibility = View.VISIBLE

                        txtMessage.text = msg
                        tvBlock.setOnClickListener { dialog.dismiss() }
                        dialog.show()

                    } else {
                        // Card alone: remaining = delivery + cart − discount.
                        if (strCurrentPaymentMethod.equals(BaseActivity.PAY_METHOD_CC, true)) {
                            floatRemainingAmount = 0.0f
                            floatWalletAmount = 0.0f
                            totalAmount = mTotalCartAmount
                            floatRemainingAmount = deliveryCharges.toFloat() + mTotalCartAmount - cart_discount.toFloat()
                        } else if (strCurrentPaymentMethod.equals(BaseActivity.PAY_METHOD_WALLETANDCC, true)) {
                            // Wallet with card: the stored balance is subtracted as well. For
                            // example, 1.000 + 10.000 − 3.000 − 0.000 = 8.000.
                            floatWalletAmount = SharedPreferenceUtil.getPreference(mActivity!!, AppConstants.WS_REQUEST_PARAM_WALLETAMOUNT, "0").toFloat()
                            floatRemainingAmount = 0.0f
                            totalAmount = mTotalCartAmount
                            floatRemainingAmount = deliveryCharges.toFloat() + mTotalCartAmount - floatWalletAmount - cart_discount.toFloat()
                        }

                        var language = if (AppConstants.isEnglishLang) "en" else "ar"
                        val apiUrl = StringBuilder()

                        // The card page also gets the receipt email, the currency KWD and
                        // order_amount instead of total_amount.
                        apiUrl.append(AppConstants.CARD_URL_LIVE)
                        apiUrl.append("customer_id=").append(SharedPreferenceUtil.getPreference(mActivity!!, "UserId", ""))
                        apiUrl.append("&device_type=").append("2")
                        apiUrl.append("&customer_receipt_email=").append(login!!.customer!!.email)
                        // The device id sent here is ANDROID_ID, while the KNET path above uses
                        // BaseActivity.getSecureId.
                        apiUrl.append("&device_id=").append(Settings.Secure.getString(mActivity!!.contentResolver, Settings.Secure.ANDROID_ID))
                        apiUrl.append("&address_id=").append(savedddressId)
                        apiUrl.append("&order_currency=KWD")
                        apiUrl.append("&payment_method=").append(strCurrentPaymentMethod)
                        apiUrl.append("&order_amount=").append(BaseActivity.getEnglishValueStringFormat(totalAmount))
                        apiUrl.append("&remaining_amount=").append(BaseActivity.getEnglishValueStringFormat(floatRemainingAmount))
                        apiUrl.append("&wallet_amount=").append(BaseActivity.getEnglishValueStringFormat(floatWalletAmount))

                        apiUrl.append("&delivery_charges=").append(BaseActivity.getEnglishValueStringFormat(deliveryCharges.toFloat()))

                        // Same slot rule as the gateway path. The held slot is released for
                        // express orders or when no slot is held.
                        if (selectedTimeSlot != null && selectedTimeSlot!!.id != null && selectedTimeSlot!!.id!!.length > 0 && !isExpressDelivery) {
                            if (PICKUP_SELECTED_DELIVERY_OPTION == PICKUP_SELECTED) {
                                apiUrl.append("&order_slot_id=").append("")
                                apiUrl.append("&slot_delivery_date=").append("")
                                apiUrl.append("&pickup_order_slot_id=").append(selectedTimeSlot!!.id)
                                apiUrl.append("&slot_pickup_date=").append(selectedTimeSlot!!.date)
                            } else {
                                apiUrl.append("&order_slot_id=").append(selectedTimeSlot!!.id)
                                apiUrl.append("&slot_delivery_date=").append(selectedTimeSlot!!.date)
                                apiUrl.append("&pickup_order_slot_id=").append("")
                                apiUrl.append("&slot_pickup_date=").append("")
                            }
                        } else {
                            releaseSlotForExpressDelivery(false)
                            apiUrl.append("&order_slot_id=").append("")
                            apiUrl.append("&slot_delivery_date=").append("")
                            apiUrl.append("&pickup_order_slot_id=").append("")
                            apiUrl.append("&slot_pickup_date=").append("")
                        }

                        if (selectedPromoCode != null && selectedPromoCode!!.id != null && selectedPromoCode!!.id!!.length > 0) {
                            apiUrl.append("&promo_code_id=").append(selectedPromoCode!!.id)
                        } else {
                            apiUrl.append("&promo_code_id=").append("")
                        }
                        apiUrl.append("&cart_discount=").append(BaseActivity.getEnglishValueStringFormat(cart_discount.toFloat()))
                        apiUrl.append("&language=").append(language)
                        apiUrl.append("&express_delivery=")
                        if (isExpressDelivery)
                            apiUrl.append("1")
                        else
                            apiUrl.append("0")
                        // The comment is Base64 encoded, as in the gateway path.
                        apiUrl.append("&").append(AppConstants.WS_REQUEST_PARAM_COMMENT).append("=").append(getEncodedString(BaseActivity.getEditTextValue(view!!.findViewById<EditTextPlus>(R.id.edtComment)!!)))

                        BaseActivity.setLog("CARD_URL_LIVE : " + apiUrl)
                        dialogClosedWithDelay()

                        var intent = Intent(mActivity!!, CardPaymentWebviewActivity::class.java)
                        intent.putExtra("KNET_URL", apiUrl.toString())


                        intent.putExtra("date_time", DateTime.getDate().toString())


                        // The extra carries floatRemainingAmount. The walletAmount read here is
                        // not used afterwards.
                        val walletAmount = SharedPreferenceUtil.getPreference(mActivity!!, AppConstants.WS_REQUEST_PARAM_WALLETAMOUNT, "0")
                        var remaining_amount = 0.0f


                        remaining_amount = floatRemainingAmount;

                        intent.putExtra(AppConstants.WS_REQUEST_PARAM_TOTALAMOUNT, remaining_amount.toString())
                        startActivity(intent)
                        BaseActivity.setActivityCalled()
                    }

                } else {
                    // COD or wallet alone. The minimum here is 0, so only a negative cart total
                    // shows the message. Any other total goes to confirmOrderProcess.
                    val min_amount = String.format(Locale.ENGLISH, "%.2f", 0.0f)
                    BaseActivity.setLog("4. totalAmount " + mTotalCartAmount + " <= " + 0.0f)


                    if (mTotalCartAmount < 0.0f) {
                        view!!.findViewById<TextViewPlus>(R.id.txt_Checkout_Total).setText("" + BaseActivity.getDecimalFormat(mTotalCartAmount.toFloat()))
                        Handler().postDelayed({ dismissDialog() }, 500)
                        var msg = getString(R.string.you_must_have) + " " + min_amount + " " + getString(R.string.kd) + " " + getString(R.string.to_place_order) + " " + BaseActivity.getDecimalFormat(mTotalCartAmount.toFloat()) + " " + getString(R.string.kd)

                        /**
                         * Alert Dialog Code Here
                         */
                        val dialog = Dialog(mActivity!!)
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                        dialog.setContentView(R.layout.layout_dialog_alert)
                        dialog.setCancelable(true)
                        dialog.setCanceledOnTouchOutside(true)
                        val param: WindowManager.LayoutParams
                        val lWindow = dialog.window!!
                        lWindow.getAttributes().windowAnimations = R.style.AnimationOutIn
                        val win = lWindow
                        win.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                        param = WindowManager.LayoutParams()
                        param.copyFrom(dialog.window!!.getAttributes())
                        param.width = WindowManager.LayoutParams.MATCH_PARENT
                        param.height = WindowManager.LayoutParams.WRAP_CONTENT
                        lWindow.setGravity(Gravity.CENTER)
                        lWindow.setAttributes(param)

                        val txtMessage = dialog.findViewById(R.id.tvAlertMessage_AlertDialog) as TextView
                        val tvBlock = dialog.findViewById(R.id.tvBlock) as TextView
                        val linearLayout2 = dialog.findViewById(R.id.linearLayout2) as LinearLayout
                        linearLayout2.visibility = View.GONE
                        tvBlock.visibility = View.VISIBLE

                        txtMessage.text = msg
                        tvBlock.setOnClickListener { dialog.dismiss() }
                        dialog.show()

                    } else {

                        // COD, WALLET and WALLETANDCOD are placed through the JSON request.
                        confirmOrderProcess(isProgressDialog);
                    }
                }


        }// end else of if(txt_Checkout_Total.text.toString().trim().equals(cart_discount_default_value)){

    }

    /**
     * Dismisses the shared BaseActivity progress dialog right away, before a payment screen opens.
     */
    fun dialogClosedWithDelay() {
        BaseActivity.dismissDialog()
    }

	//Net Amount Value Finalize on which payment method user has selected
	//Calculate and finalize the value and call WS for CheckOut process
	//if payment method is wallet with KNET, AMEX or card then open webview for card activity or KNET Activity
	//isProgressDialog = if true then show the progress dialog
	fun confirmOrderProcess(isProgressDialog:Boolean) {
		// Logs whether a progress dialog was requested.
		setLog("Dialog : $isProgressDialog")
		// With no connection, only a no-internet alert is shown.
		if(AppCommonUtil.isInternetAvailable(mActivity!!)) {
			if(isProgressDialog) {
				showDialog()
			}
			setLog("strCurrentPaymentMethod::$strCurrentPaymentMethod")
			// Reset so that the log line names only this attempt's branch.
			checkoutvalue=""
				try {
					var netTotalAmount = ""
					var requestString=""
					// requestParams holds the fields. requestContainer wraps them with the request
					// name under AppConstants.para.
					val requestContainer = JSONObject()
					val requestParams = JSONObject()
					requestParams.put(AppConstants.api_token,AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN)
					requestParams.put(AppConstants.WS_REQUEST_PARAM_DEVICEID, Settings.Secure.getString(mActivity!!.contentResolver,Settings.Secure.ANDROID_ID).toString())
					requestParams.put(AppConstants.WS_REQUEST_PARAM_DEVICETYPE,"2")
					requestParams.put("user_id", SharedPreferenceUtil.getPreference(mActivity!!,"UserId",""))
					requestParams.put(AppConstants.WS_REQUEST_PARAM_ADDRESSID,savedddressId)
					requestParams.put(AppConstants.WS_REQUEST_PARAM_PAYMENTMETHOD,strCurrentPaymentMethod)
					// The comment goes into this request as plain text. Only the web-view paths
					// Base64 encode it.
					requestParams.put(AppConstants.WS_REQUEST_PARAM_COMMENT,BaseActivity.getEditTextValue(requireView().findViewById<EditTextPlus>(R.id.edtComment)))

					//if payment type is COD(cash on delivery)
					if (strCurrentPaymentMethod.equals(BaseActivity.PAY_METHOD_COD,true)) {
						// COD example: cart 10.000, delivery 1.000, discount 0.500. total_amount
						// is 11.000, remaining_amount 10.500 and wallet_amount 0.
						checkoutvalue = "COD"
						netTotalAmount = (mTotalCartAmount + deliveryCharges.toFloat()).toString()
						floatRemainingAmount=0.0f
						floatRemainingAmount = (netTotalAmount.toFloat() - cart_discount.toFloat()).toFloat()
						floatWalletAmount=0.0f
						requestParams.put(AppConstants.WS_REQUEST_PARAM_TOTALAMOUNT, getEnglishValueStringFormat(netTotalAmount.toFloat()))
						requestParams.put(AppConstants.WS_REQUEST_PARAM_REMAININGAMOUNT, getEnglishValueStringFormat(floatRemainingAmount))
						requestParams.put(AppConstants.WS_REQUEST_PARAM_WALLETAMOUNT, getEnglishValueStringFormat(floatWalletAmount))
					}
					else if (strCurrentPaymentMethod.equals(BaseActivity.PAY_METHOD_KNET,true)||strCurrentPaymentMethod.equals(BaseActivity.PAY_METHOD_AMEX,true)) {
						// KNET or AMEX reaching this point uses the same totals as COD, with no
						// wallet share.
						checkoutvalue = "KNET"
                        if (strCurrentPaymentMethod.equals(BaseActivity.PAY_METHOD_AMEX,true)) {
                            checkoutvalue = "AMEX"
                        }
						netTotalAmount = (mTotalCartAmount + deliveryCharges.toFloat()).toString()
						floatWalletAmount = 0.0f
						floatRemainingAmount=0.0f
						floatRemainingAmount = (netTotalAmount.toFloat() - cart_discount.toFloat()).toFloat()
						requestParams.put(AppConstants.WS_REQUEST_PARAM_TOTALAMOUNT, getEnglishValueStringFormat(netTotalAmount.toFloat()))
						requestParams.put(AppConstants.WS_REQUEST_PARAM_REMAININGAMOUNT, getEnglishValueStringFormat(floatRemainingAmount))
						requestParams.put(AppConstants.WS_REQUEST_PARAM_WALLETAMOUNT, getEnglishValueStringFormat(floatWalletAmount))
					}
					else if (strCurrentPaymentMethod.equals(BaseActivity.PAY_METHOD_WALLET,true)) {
						// Wallet alone: the wallet share is the whole net amount and nothing
						// remains. For example, 11.000 − 0.500 gives a wallet_amount of 10.500.
						checkoutvalue = "WALLET"
						netTotalAmount = (mTotalCartAmount + deliveryCharges.toFloat()).toString()
						floatRemainingAmount=0.0f
						floatWalletAmount = 0.0f
						floatWalletAmount = (netTotalAmount.toFloat() - cart_discount.toFloat()).toFloat()
						requestParams.put(AppConstants.WS_REQUEST_PARAM_TOTALAMOUNT, getEnglishValueStringFormat(netTotalAmount.toFloat()))
						requestParams.put(AppConstants.WS_REQUEST_PARAM_REMAININGAMOUNT, getEnglishValueStringFormat(floatRemainingAmount))
						requestParams.put(AppConstants.WS_REQUEST_PARAM_WALLETAMOUNT, getEnglishValueStringFormat(floatWalletAmount))
					}
					else if (strCurrentPaymentMethod.equals(BaseActivity.PAY_METHOD_WALLETANDCOD,true)) {
						// Wallet with cash: the discount is removed before the wallet is
						// subtracted. For example, 10.000 + 1.000 − 0.500 = 10.500, and with a
						// wallet of 4.000, remaining_amount is 6.500.
						checkoutvalue = "WALLET & COD"
						val mWalletAmount = SharedPreferenceUtil.getPreference(mActivity!!, AppConstants.WS_REQUEST_PARAM_WALLETAMOUNT, "0")
						floatWalletAmount = 0.0f
						floatWalletAmount = mWalletAmount.toFloat()
						netTotalAmount = (mTotalCartAmount + deliveryCharges.toFloat() - cart_discount.toFloat()).toString()
						floatRemainingAmount=0.0f
						floatRemainingAmount = (netTotalAmount.toFloat() - floatWalletAmount).toFloat()
						requestParams.put(AppConstants.WS_REQUEST_PARAM_TOTALAMOUNT, getEnglishValueStringFormat(netTotalAmount.toFloat()))
						requestParams.put(AppConstants.WS_REQUEST_PARAM_REMAININGAMOUNT, getEnglishValueStringFormat(floatRemainingAmount))
						requestParams.put(AppConstants.WS_REQUEST_PARAM_WALLETAMOUNT, getEnglishValueStringFormat(floatWalletAmount))
					}
					else if (strCurrentPaymentMethod.equals(BaseActivity.PAY_METHOD_WALLETANDKNET,true)||strCurrentPaymentMethod.equals(BaseActivity.PAY_METHOD_WALLETANDAMEX,true)) {
						// Wallet with KNET or AMEX: the same split as wallet with cash, but a
						// gateway URL is built and the web view opens instead of posting JSON.
						checkoutvalue = "WALLET & KNET"
						val mWalletAmount = SharedPreferenceUtil.getPreference(mActivity!!, AppConstants.WS_REQUEST_PARAM_WALLETAMOUNT, "0")
						floatWalletAmount = 0.0f
						floatWalletAmount = mWalletAmount.toFloat()
						netTotalAmount = (mTotalCartAmount + deliveryCharges.toFloat() - cart_discount.toFloat()).toString()
						floatRemainingAmount=0.0f
						floatRemainingAmount = (netTotalAmount.toFloat() - floatWalletAmount).toFloat()
						val builder = StringBuilder()
						// AMEX combinations use AMEX_URL_LIVE and relabel the log value. Otherwise
						// KNET_URL_LIVE is used.
						builder.append(if (strCurrentPaymentMethod.equals(BaseActivity.PAY_METHOD_WALLETANDAMEX,true)){
							checkoutvalue = "WALLET & AMEX"
							AppConstants.AMEX_URL_LIVE
						}else{
							AppConstants.KNET_URL_LIVE
						})
						builder.append("customer_id=")
						builder.append(SharedPreferenceUtil.getPreference(mActivity!!, "UserId", ""))
						builder.append("&device_type=")
						builder.append("2")
						builder.append("&device_id=")
						builder.append(Settings.Secure.getString(mActivity!!.contentResolver, Settings.Secure.ANDROID_ID))
						builder.append("&address_id=")
						builder.append(savedddressId)
						builder.append("&payment_method=")
						builder.append(strCurrentPaymentMethod)
						builder.append("&total_amount=")
						// total_amount here is the net amount after discount, not formatted by
						// getEnglishValueStringFormat.
						builder.append(netTotalAmount)
						builder.append("&remaining_amount=")
						builder.append(getEnglishValueStringFormat(floatRemainingAmount.toFloat()))
						builder.append("&wallet_amount=")
						builder.append(getEnglishValueStringFormat(floatWalletAmount.toFloat()))
						builder.append("&delivery_charges=")
						builder.append(getEnglishValueStringFormat(deliveryCharges.toFloat()))
						builder.append("&cart_discount=")
						builder.append(getEnglishValueStringFormat(cart_discount.toFloat()))
						builder.append("&language=")
						builder.append(if (AppConstants.isEnglishLang) "en" else "ar")

						builder.append("&express_delivery=")
						if(isExpressDelivery){
							builder.append("1")
						}else{
							builder.append("0")
						}

						// Express delivery, or no slot: empty slot fields and release of the held
						// slot through the express path.
						if ((selectedTimeSlot == null || selectedTimeSlot!!.id == null || !(selectedTimeSlot!!.id!!.length > 0)) || isExpressDelivery) {
							builder.append("&order_slot_id=")
							builder.append("&slot_delivery_date=")
							builder.append("&pickup_order_slot_id=")
							builder.append("&slot_pickup_date=")
							releaseSlotForExpressDelivery(false)
						}
						else {
                            // Pickup fills the pickup slot pair. Delivery fills the order slot
                            // pair.
                            if(PICKUP_SELECTED_DELIVERY_OPTION==PICKUP_SELECTED){
                                builder.append("&order_slot_id=")
                                builder.append("&slot_delivery_date=")
                                builder.append("&pickup_order_slot_id=")
                                builder.append(selectedTimeSlot!!.id)
                                builder.append("&slot_pickup_date=")
                                builder.append(selectedTimeSlot!!.date)
                            }else {
                                builder.append("&order_slot_id=")
                                builder.append(selectedTimeSlot!!.id)
                                builder.append("&slot_delivery_date=")
                                builder.append(selectedTimeSlot!!.date)
                                builder.append("&pickup_order_slot_id=")
                                builder.append("&slot_pickup_date=")
                            }
						}
						if (selectedPromoCode == null || selectedPromoCode!!.id == null || !(selectedPromoCode!!.id!!.length > 0)) {
							builder.append("&promo_code_id=")
							builder.append("")
						}
						else {
							builder.append("&promo_code_id=")
							builder.append(selectedPromoCode!!.id)
						}
						builder.append("&mobile=")
						builder.append(getUserObject(mActivity!!).customer!!.mobilePhone).append("&").append(AppConstants.WS_REQUEST_PARAM_COMMENT).append("=").append(getEncodedString(BaseActivity.getEditTextValue(requireView().findViewById<EditTextPlus>(R.id.edtComment))))

						// The progress dialog is closed before the payment activity opens.
						dialogClosedWithDelay()
						val intent = Intent(mActivity!!, KnetPaymentWebviewActivity::class.java)
						intent.putExtra("KNET_URL", builder.toString())
						intent.putExtra("date_time", DateTime.date.toString())
						// The net amount goes under WS_REQUEST_PARAM_TOTALAMOUNT.
						// setOrderFromCheckout puts the remaining amount there instead.
						intent.putExtra(AppConstants.WS_REQUEST_PARAM_TOTALAMOUNT, netTotalAmount.toString())
						startActivity(intent)
						setActivityCalled()
						// The web view finishes the order, so the JSON request below is not sent.
						return
					}
					else if (strCurrentPaymentMethod.equals(BaseActivity.PAY_METHOD_WALLETANDCC,true)) {
						// Wallet with card: the same split as the other wallet combinations, sent
						// to CARD_URL_LIVE with receipt email and currency.
						checkoutvalue = "'WALLET & CREDIT CARD"
						val mWalletAmount = SharedPreferenceUtil.getPreference(mActivity!!, AppConstants.WS_REQUEST_PARAM_WALLETAMOUNT, "0")
						floatWalletAmount = 0.0f
						floatWalletAmount = mWalletAmount.toFloat()
						netTotalAmount = (mTotalCartAmount + deliveryCharges.toFloat() - cart_discount.toFloat()).toString()
						floatRemainingAmount=0.0f
						floatRemainingAmount = (netTotalAmount.toFloat() - floatWalletAmount).toFloat()
						val builder = StringBuilder()
						builder.append(AppConstants.CARD_URL_LIVE)
						builder.append("customer_id=")
						builder.append(SharedPreferenceUtil.getPreference(mActivity!!, "UserId", ""))
						builder.append("&device_type=")
						builder.append("2")
						builder.append("&customer_receipt_email=")
						builder.append(login!!.customer!!.email)
						builder.append("&device_id=")
						builder.append(Settings.Secure.getString(mActivity!!.contentResolver, Settings.Secure.ANDROID_ID))
						builder.append("&address_id=")
						builder.append(savedddressId)
						builder.append("&order_currency=KWD&payment_method=")
						builder.append(strCurrentPaymentMethod)
						builder.append("&order_amount=")
						builder.append(getEnglishValueStringFormat(netTotalAmount.toFloat()))
						builder.append("&remaining_amount=")
						builder.append(getEnglishValueStringFormat(floatRemainingAmount.toFloat()))
						builder.append("&wallet_amount=")
						builder.append(getEnglishValueStringFormat(floatWalletAmount.toFloat()))
						builder.append("&delivery_charges=")
						builder.append(getEnglishValueStringFormat(deliveryCharges.toFloat()))

						// Same slot rule as the other web-view paths.
						if ((selectedTimeSlot == null || selectedTimeSlot!!.id == null || !(selectedTimeSlot!!.id!!.length > 0)) || isExpressDelivery) {
							builder.append("&order_slot_id=")
							builder.append("&slot_delivery_date=")
							builder.append("&pickup_order_slot_id=")
							builder.append("&slot_pickup_date=")
							releaseSlotForExpressDelivery(false)
						}
						//NORMAL OR PICKUP USERCASE, BOTH HAVE TIMESLOTS
						else {
                            if(PICKUP_SELECTED_DELIVERY_OPTION==PICKUP_SELECTED){
                                builder.append("&order_slot_id=")
                                builder.append("&slot_delivery_date=")
                                builder.append("&pickup_order_slot_id=")
                                builder.append(selectedTimeSlot!!.id)
                                builder.append("&slot_pickup_date=")
                                builder.append(selectedTimeSlot!!.date)
                            }else {
                                builder.append("&order_slot_id=")
                                builder.append(selectedTimeSlot!!.id)
                                builder.append("&slot_delivery_date=")
                                builder.append(selectedTimeSlot!!.date)
                                builder.append("&pickup_order_slot_id=")
                                builder.append("&slot_pickup_date=")
                            }
						}
						if (selectedPromoCode == null || selectedPromoCode!!.id == null || !(selectedPromoCode!!.id!!.length > 0)) {
							builder.append("&promo_code_id=")
							builder.append("")
						}
						else {
							builder.append("&promo_code_id=")
							builder.append(selectedPromoCode!!.id)
						}
						builder.append("&express_delivery=")
						if(isExpressDelivery){
							builder.append("1")
						}else{
							builder.append("0")
						}
						builder.append("&cart_discount=")
						builder.append(getEnglishValueStringFormat(cart_discount.toFloat()))
						val languageCode = if (AppConstants.isEnglishLang) "en" else "ar"
						builder.append("&language=")
						builder.append(languageCode)
						builder.append("&").append(AppConstants.WS_REQUEST_PARAM_COMMENT).append("=").append(getEncodedString(BaseActivity.getEditTextValue(requireView().findViewById<EditTextPlus>(R.id.edtComment))))
						val urlString = builder.toString()
						setLog("CARD_URL_LIVE : " + urlString)
						dialogClosedWithDelay()
						val intent = Intent(mActivity!!, CardPaymentWebviewActivity::class.java)
						intent.putExtra("KNET_URL", builder.toString())
						intent.putExtra("date_time", DateTime.date.toString())
						intent.putExtra(AppConstants.WS_REQUEST_PARAM_TOTALAMOUNT, netTotalAmount.toString())
						startActivity(intent)
						setActivityCalled()
						// Handed off to the card web view. No JSON request is sent.
						return
					}
					// The fields below are shared by the methods placed through JSON: COD, WALLET,
					// WALLETANDCOD, and KNET or AMEX when they reach this method.
					requestParams.put("delivery_charges", getEnglishValueStringFormat(deliveryCharges.toFloat()))
					requestParams.put("cart_discount", getEnglishValueStringFormat(cart_discount.toFloat()))
					// transaction_id and card_name are sent empty on this path.
					requestParams.put("transaction_id", "")
					requestParams.put("card_name", "")
					if (AppConstants.isEnglishLang) {
						requestParams.put("language", "en")
					}
					else {
						requestParams.put("language", "ar")
					}
					requestParams.put("express_delivery", if (isExpressDelivery) "1" else "0")
					if (selectedPromoCode == null || selectedPromoCode!!.id == null || !(selectedPromoCode!!.id!!.length > 0)) {
						requestParams.put("promo_code_id", "")
					}
					else {
						requestParams.put("promo_code_id", selectedPromoCode!!.id)
					}
					// The same slot rule as the URL paths, written as JSON fields.
					if ((selectedTimeSlot == null || selectedTimeSlot!!.id == null || !(selectedTimeSlot!!.id!!.length > 0)) || isExpressDelivery) {
						requestParams.put("order_slot_id", "")
						requestParams.put("slot_delivery_date", "")
						requestParams.put("pickup_order_slot_id", "")
						requestParams.put("slot_pickup_date", "")
						releaseSlotForExpressDelivery(false)
					}
					else {
                        if(PICKUP_SELECTED_DELIVERY_OPTION==PICKUP_SELECTED){
                            requestParams.put("pickup_order_slot_id", selectedTimeSlot!!.id)
                            requestParams.put("slot_pickup_date", selectedTimeSlot!!.date)
                            requestParams.put("order_slot_id", "")
                            requestParams.put("slot_delivery_date","")
                        }else {
                            requestParams.put("order_slot_id", selectedTimeSlot!!.id)
                            requestParams.put("slot_delivery_date", selectedTimeSlot!!.date)
                            requestParams.put("pickup_order_slot_id", "")
                            requestParams.put("slot_pickup_date", "")
                        }
					}
					requestContainer.put(AppConstants.para, requestParams)
					// The request name sits beside para inside the same object.
					requestContainer.put("request", AppConstants.checkout_order_v10)
					requestString = requestContainer.toString()
					// Every backslash is removed from the text. JSONObject.toString escapes "/" as
					// "\/", so this turns those back into plain slashes. Any other backslash is
					// removed as well.
					requestString=requestString.replace("\\","")
					setLog("Checkout:$checkoutvalue:Request::$requestString")
					setLog("Wallet_amount....$requestString")
					// The cleaned text is parsed again so Volley receives a JSONObject.
					val mJsonObj = JSONObject(requestString)
					// POSTs to WS_SERVER_URL. The response and error listeners run the success,
					// block and failure handling below.
					val jsonObjReq = object : JsonObjectRequest(
						Method.POST,
						AppConstants.WS_SERVER_URL,
						mJsonObj,
						{ response ->
							if (response != null) {
							// Parsing and UI errors are caught and logged. The progress dialog is
							// dismissed first.
							try {
								println("Response=$response")
								dismissDialog()
								val checkOutResponseModel: CheckOutResponse? = Gson().fromJson(response.toString(),CheckOutResponse::class.java) as CheckOutResponse
								if (checkOutResponseModel != null) {
									try {
										val status: String? = checkOutResponseModel.status
										val message: String?= checkOutResponseModel.message
										val messageAr: String?= checkOutResponseModel.messageAr
										// isBlocked "2" shows a blocking message that cannot be
										// cancelled, in the app language. No order screen follows.
										if (checkOutResponseModel.isBlocked.equals("2",true)) {
											val dialog = Dialog(mActivity!!)
											dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
											dialog.setContentView(R.layout.layout_dialog_alert)
											dialog.setCancelable(false)
											dialog.setCanceledOnTouchOutside(false)
											val window = dialog.window
											window!!.attributes.windowAnimations = R.style.AnimationOutIn
											window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT) as Drawable)
											val wmlp = WindowManager.LayoutParams()
											wmlp.copyFrom(dialog.window!!.attributes)
											wmlp.width = WindowManager.LayoutParams.MATCH_PARENT
											wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT
											window.setGravity(Gravity.CENTER)
											window.attributes = wmlp
											val tv_message = dialog.findViewById<TextView>(R.id.tvAlertMessage_AlertDialog)
											val tv_block = dialog.findViewById<TextView>(R.id.tvBlock)
											val llayout = dialog.findViewById<LinearLayout>(R.id.linearLayout2)
											llayout.visibility = View.GONE
											tv_block.visibility = View.VISIBLE
											if (AppConstants.isEnglishLang) {
												tv_message.text = message
											}
											else {
												tv_message.text = messageAr
											}
											tv_block.setOnClickListener {
												dialog.dismiss()
											}
											dialog.show()
										}
										else if (status.equals("0",true)) {
											// status "0" is success. The cart count is reset to
											// "0" and the user type is updated.
											setToast(getString(R.string.your_order_has_been_placed))
											val checkoutResponseData=checkOutResponseModel.data

											SharedPreferenceUtil.setPreference(mActivity!!,SharedPreferenceUtil.cart_count,"0")

											// The server user type is copied into user_type. The
											// inner check then reads the value just written, so it
											// holds whenever server_utype is "2".
											val server_utype=SharedPreferenceUtil.getPreference(mActivity!!,SharedPreferenceUtil.server_user_type,"1")
											SharedPreferenceUtil.setPreference(mActivity!!,SharedPreferenceUtil.user_type,server_utype)
											// For type "2" the guest flag is set. Any other type
											// clears the phone verification and profile flags.
											if(server_utype!!.equals("2",true)){
											    val utype=SharedPreferenceUtil.getPreference(mActivity!!,"user_type","1")
                                                if(utype!!.equals("2",true)){
                                                    //GUEST USER
                                                    SharedPreferenceUtil.setPreference(mActivity!!,"isLoginAsAGuestForRegularUser",true)
                                                }
                                            }else{
                                                //REGULAR USER
                                                SharedPreferenceUtil.setPreference(mActivity!!,"isPhoneVerification",false)
                                                SharedPreferenceUtil.setPreference(mActivity!!,"isEditProfileUpdated",false)
                                                SharedPreferenceUtil.setPreference(mActivity!!,"isPhoneVerificationWithSignupOrEditProfile",false)
                                            }

                                            // ThankYouActivity opens only when an order PDF link
                                            // is present. The message bundle uses the message in
                                            // the app language.
                                            if (checkoutResponseData.orderPdfLink != null && !checkoutResponseData.orderPdfLink.equals("",true)) {
												val bundle = Bundle()
												bundle.putString("msg", messageAr)
												if (AppConstants.isEnglishLang) {
													bundle.putString("msg", message)
												}
												callActivity(ThankYouActivity::class.java, bundle)
											}
										}
										else {
											// Any other status shows the failure dialog with the
											// server message in the app language.
											var msgToShow = (messageAr as Any).toString()
											if (AppConstants.isEnglishLang) {
												msgToShow = message!!.toString()
											}
											showDailogForPayment(msgToShow, R.drawable.payment_failure, false, false)
										}
									}
									catch (e: Exception) {
										e.printStackTrace()
									}
								}
							}
							catch (e: Exception) {
								e.printStackTrace()
							}
							}
						},
						{ error ->
							dismissDialog()
							// Volley errors, such as a timeout, show the internal error alert with
							// no action.
							setLog("Error while checkout-" + error.message)
							showAlert(getString(R.string.error_internalerror),getString(R.string.error_internalerror),getString(R.string.ok),getString(R.string.ok),AppConstants.ALERTDIALOG_ACTIONCHOICE_NOACTION)
						}
					)
					{
						// JSON headers for the request.
						@Throws(AuthFailureError::class)
						override fun getHeaders(): Map<String, String> {
							val headers: MutableMap<String, String> = HashMap()
							headers["Accept"] = "application/json"
							headers["Content-Type"] = "application/json"
							return headers
						}
						// Form params are empty because the body is the JSON object.
						override fun getParams(): Map<String, String> {
							val params = HashMap<String, String>()
							return params
						}
					}
					val socketTimeout = AppConstants.INT_SOCKET_TIME_OUT
					// Zero retries: a timed-out checkout is not sent again automatically.
					val policy: RetryPolicy = DefaultRetryPolicy(
						socketTimeout,
						0,
						DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
					)
					jsonObjReq.retryPolicy = policy
					// The request is queued on the application's Volley queue under this tag.
					ToffahaApplication.mInstance!!.addToRequestQueue(jsonObjReq, "json_obj_req111")
				}
				catch (e: Exception) {
					// Failures while building the request close the dialog, so the screen does not
					// stay blocked.
					dismissDialog()
					e.printStackTrace()
				}
		}
		else {
			showAlert(getString(R.string.no_internet_connection),getString(R.string.no_internet_connection),getString(R.string.ok),getString(R.string.ok),1000)
		}
	}

    /**
     * Picks the message and button label for the current language and shows them through
     * showAlertMessage.
     */
    private fun showAlert(p_msg_en: String, p_msg_ar: String, p_btn_en: String,
                          p_btn_ar: String, p_resCode: Int) {

        if (AppConstants.isEnglishLang) {
            showAlertMessage(p_msg_en, p_resCode, p_btn_en)
        } else {
            showAlertMessage(p_msg_ar, p_resCode, p_btn_ar)
        }
    }

    /**
     * Language wrapper for showAlertMessageDelete, used to confirm removing a cart item.
     */
    internal fun showAlertForDelete(p_msg_en: String, p_msg_ar: String, p_btn_en: String,
                                    p_btn_ar: String, p_resCode: Int) {

        if (AppConstants.isEnglishLang) {
            showAlertMessageDelete(p_msg_en, p_resCode, p_btn_en)
        } else {
            showAlertMessageDelete(p_msg_ar, p_resCode, p_btn_ar)
        }
    }

    /**
     * Shows a confirmation dialog. tvAction2 carries the label and, when tapped, deletes
     * mCurrentProductForRemove from the cart. tvAction1 shows "No" only for the FINISHAPP, LOGOUT
     * and REMOVEPRODUCT choices, and it only dismisses.
     */
    private fun showAlertMessageDelete(p_message: String, p_actionChoice: Int, p_actionButton1_lbl: String) {

        val alertDialog = Dialog(mActivity!!)
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        alertDialog.setContentView(R.layout.layout_dialog_alert)
        alertDialog.setCancelable(true)
        alertDialog.setCanceledOnTouchOutside(true)
        val window = alertDialog.window!!
        window.attributes.windowAnimations = R.style.AnimationOutIn
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val layoutParams = WindowManager.LayoutParams()
        layoutParams.copyFrom(alertDialog.window!!.attributes)
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        window.setGravity(Gravity.CENTER)
        window.attributes = layoutParams

        val tvMessage = alertDialog.findViewById<View>(R.id.tvAlertMessage_AlertDialog) as TextView
        val tvAction1 = alertDialog.findViewById<View>(R.id.tvAction1_AlertDialog) as TextView
        val tvAction2 = alertDialog.findViewById<View>(R.id.tvAction2_AlertDialog) as TextView

        tvMessage.text = p_message
        tvAction2.text = p_actionButton1_lbl

        if (p_actionChoice != AppConstants.ALERTDIALOG_ACTIONCHOICE_NOACTION) {
            if (p_actionChoice == AppConstants.ALERTDIALOG_ACTIONCHOICE_FINISHAPP || p_actionChoice == AppConstants.ALERTDIALOG_ACTIONCHOICE_LOGOUT || p_actionChoice == AppConstants.ALERTDIALOG_ACTIONCHOICE_REMOVEPRODUCT) {
                tvAction1.text = getString(R.string.no)//"No"
                tvAction1.visibility = View.VISIBLE
            }
        }

        tvAction2.setOnClickListener(object : OnClickListener {
            override fun onClick(arg0: View) {
                alertDialog.dismiss()
                // The row is deleted after the dialog closes. Success reloads the cart.
                setDeleteCartAPI(mCurrentProductForRemove!!)
            }
        })

        tvAction1.setOnClickListener { alertDialog.dismiss() }

        alertDialog.show()

    }

    /**
     * Shows the common alert dialog with the given message and action label.
     */

    private fun showAlertMessage(p_message: String, p_actionChoice: Int, p_actionButton1_lbl: String?) {
        // Plain alert: tvAction1 shows the given label, and both buttons only dismiss. It compares
        // against the literal codes 1000, 1001, 1002 and 1004 rather than the AppConstants names
        // used in showAlertMessageDelete.
        val alertDialog = Dialog(mActivity!!)
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        alertDialog.setContentView(R.layout.layout_dialog_alert)
        alertDialog.setCancelable(true)
        alertDialog.setCanceledOnTouchOutside(true)
        val window = alertDialog.window!!
        window.attributes.windowAnimations = R.style.AnimationOutIn
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val layoutParams = WindowManager.LayoutParams()
        layoutParams.copyFrom(alertDialog.window!!.attributes)
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        window.setGravity(Gravity.CENTER)
        window.attributes = layoutParams

        val tvAction1 = alertDialog.findViewById<View>(R.id.tvAction1_AlertDialog) as TextView
        val tvAction2 = alertDialog.findViewById<View>(R.id.tvAction2_AlertDialog) as TextView
        val tvMessage = alertDialog.findViewById<View>(R.id.tvAlertMessage_AlertDialog) as TextView

        tvMessage.text = p_message
        tvAction1.text = p_actionButton1_lbl

        if (p_actionChoice != 1000) {
            // These codes add a "No" button.
            if (p_actionChoice == 1001 || p_actionChoice == 1002 || p_actionChoice == 1004) {
                AppConstants.isEnglishLang
                tvAction2.text = getString(R.string.no)//"No"
                tvAction2.visibility = View.VISIBLE
            }
        }


        tvAction1.setOnClickListener { alertDialog.dismiss() }

        tvAction2.setOnClickListener { alertDialog.dismiss() }

        alertDialog.show()
    }

    //region Get user wallet amount

    fun getUserWalletAmount() {
        // Does nothing offline. The flags keep their previous values.
        if (!BaseActivity.isNetworkAvailable())
            return
        val userId = SharedPreferenceUtil.getPreference(BaseActivity.mActivity!!,
            SharedPreferenceUtil.userId, "")

        // LogoutRequestModel is reused as the request body: user id, token, device type and device
        // id.
        val userRequestModel = LogoutRequestModel(
            userId,
            AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN,
            AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE,
            BaseActivity.getSecureId(BaseActivity.mActivity!!)
        )
        val requestModel = LogoutRequest(AppConstants.get_wallet_amount,
            userRequestModel)

        val mRetrofitInterface = ToffahaApplication.restClient!!.restServices

        val userSelectedAddress = mRetrofitInterface.getWalletAmount(
            requestModel,
            "https://shop.example/admin/rest/server/"
        )

        userSelectedAddress.enqueue(object : Callback<WalletAmountResponse> {
            override fun onResponse(
                call: Call<WalletAmountResponse>,
                response: Response<WalletAmountResponse>
            ) {
                // A null body leaves every flag unchanged.
                val wallatAmountResponse = response.body() ?: return
                try {
                    if (BaseActivity.isValidResponse(BaseActivity.mActivity!!, wallatAmountResponse, true)) {
                        // Also refreshes every payment and slot flag from the same response. Each
                        // flag is true only for "1".
                        val price = wallatAmountResponse.data.walletAmount.toString()
                        val currency: String = getString(R.string.kd)
                        if (wallatAmountResponse.data.mobileVerified != null && wallatAmountResponse.data.mobileVerified == "1") {
                            isVerifiedMobile = true

                        } else {
                            isVerifiedMobile = false
                        }

                        if (wallatAmountResponse.data.isAmexShow != null && wallatAmountResponse.data.isAmexShow == "1") {
                            isAmexShow = true

                        } else {
                            isAmexShow = false
                        }
                        if (wallatAmountResponse.data.isOrderSlotsShow != null && wallatAmountResponse.data.isOrderSlotsShow == "1") {
                            isOrderSlotsShow = true

                        } else {
                            isOrderSlotsShow = false
                        }

                        if (wallatAmountResponse.data.isCODShow != null && wallatAmountResponse.data.isCODShow == "1") {
                            isCODShow = true
                        } else {
                            isCODShow = false
                        }
                        // Slot UI. With slots enabled and a slot held, the held section shows on
                        // step 3 and the picker stays hidden. With no slot held, the picker shows
                        // (unless express delivery came from home) and the slot list loads once an
                        // option is chosen.
                        if (isOrderSlotsShow) {
                            if (BaseActivity.isSlotSelected()) {
                                if (currentStep == 3) {
                                    requireView().findViewById<LinearLayout>(R.id.linPreBookedSlot)
                                        .visibility = View.VISIBLE
                                }
                                requireView().findViewById<LinearLayout>(R.id.linTimeSlot).visibility =
                                    View.GONE
                            } else {
                                if (AppConstants.isExpressDeliverySelectFromHome) {

                                    Handler().postDelayed({
                                    }, 5000)

                                } else {
                                    requireView().findViewById<LinearLayout>(R.id.linTimeSlot).visibility =
                                        View.VISIBLE
                                    requireView().findViewById<LinearLayout>(R.id.linPreBookedSlot).visibility =
                                        View.GONE

                                    if (PICKUP_SELECTED_DELIVERY_OPTION != PICKUP_DELIVERY_OPTION) {
                                        // Slots load only after a pickup or delivery choice,
                                        // because the request depends on it.
                                        getDeliverySlots()
                                    }
                                }
                            }


                        } else {
                            // Slots disabled: the alert and express delivery chain starts with a
                            // progress dialog, and both slot sections are hidden.
                            getAlertMessage(true)
                            requireView().findViewById<LinearLayout>(R.id.linTimeSlot).visibility =
                                View.GONE
                            requireView().findViewById<LinearLayout>(R.id.linPreBookedSlot).visibility =
                                View.GONE
                        }

                        if (wallatAmountResponse.data.isKnetShow != null && wallatAmountResponse.data.isKnetShow == "1") {
                            isKnetShow = true
                        } else {
                            isKnetShow = false
                        }

                        if (wallatAmountResponse.data.isCreditCardShow != null && wallatAmountResponse.data.isCreditCardShow == "1") {
                            isCreditCardShow = true
                        } else {
                            isCreditCardShow = false
                        }

                        // Each gateway tile follows its flag. paymentGridManage then lays the grid
                        // out again.
                        if (isKnetShow)
                            requireView().findViewById<LinearLayout>(R.id.linKNETNew).visibility =
                                View.VISIBLE
                        else
                            requireView().findViewById<LinearLayout>(R.id.linKNETNew).visibility =
                                View.GONE

                        if (isCreditCardShow)
                            requireView().findViewById<LinearLayout>(R.id.linCardNew).visibility =
                                View.VISIBLE
                        else
                            requireView().findViewById<LinearLayout>(R.id.linCardNew).visibility =
                                View.GONE
                        if (isAmexShow)
                            requireView().findViewById<LinearLayout>(R.id.linAmex).visibility =
                                View.VISIBLE
                        else
                            requireView().findViewById<LinearLayout>(R.id.linAmex).visibility =
                                View.GONE


                        // Whether the business requires a verified mobile before checkout.
                        if (wallatAmountResponse.data.isMobileVerifieds != null && wallatAmountResponse.data.isMobileVerifieds == "1") {
                            isVerifiedMobileBusiness = true
                        } else {
                            isVerifiedMobileBusiness = false
                        }

                        // The balance is stored under WS_REQUEST_PARAM_WALLETAMOUNT, the key the
                        // wallet tap handlers read.
                        SharedPreferenceUtil.setPreference(
                            mActivity!!,
                            AppConstants.WS_REQUEST_PARAM_WALLETAMOUNT,
                            wallatAmountResponse.data.walletAmount.toString()
                        )
                        // Shown as the currency, a space and the amount in the decimal format. For
                        // example, "12.5" is shown with three decimals, as the other totals are.
                        val strWalletAmount = getString(R.string.kd) + " " + BaseActivity.getDecimalFormat(
                            SharedPreferenceUtil.getPreference(
                                mActivity!!,
                                AppConstants.WS_REQUEST_PARAM_WALLETAMOUNT,
                                "0"
                            ).toFloat()
                        )
                        requireView().findViewById<TextViewPlus>(R.id.SIWalletPrice).visibility =
                            View.VISIBLE
                        requireView().findViewById<TextViewPlus>(R.id.SIWalletPrice).text =
                            strWalletAmount
                        // Reloads the profile, which stores wallet_amount and recomputes the
                        // totals. The grid is relaid last, after the tile visibility changes
                        // above.
                        getCustomerDetail()
                        paymentGridManage()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }


            }

            override fun onFailure(call: Call<WalletAmountResponse>, t: Throwable) {

            }
        })
    }


    //endregion

    fun getCheckVersion(isSetOrder: Boolean) {
        // Checks the app version and wallet visibility. With isSetOrder true it continues the
        // order or shows the offer dialog. With false it only updates the wallet UI.
        if (BaseActivity.isNetworkAvailable()) {
            showDialog()
            val WS_REQUEST_PARAM_VALUE_DEVICETYPE = AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE
            val CHECK_VERSION_ALERT_NO = AppConstants.CHECK_VERSION_ALERT_NO
            val UserId = SharedPreferenceUtil.getPreference(BaseActivity.mActivity!!, "UserId", "")
            // The request carries the device type, CHECK_VERSION_ALERT_NO and the stored user id.
            val modelCheckVersionRequestModel = CheckVersionRequestModel(WS_REQUEST_PARAM_VALUE_DEVICETYPE, CHECK_VERSION_ALERT_NO, UserId)
            val strMethod = AppConstants.check_version_v8
            val checkVersionRequest = CheckVersionRequest(strMethod, modelCheckVersionRequestModel)

            val restClient: RestClient = ToffahaApplication.restClient!!
            val call: Call<CheckVersionResponse>? = restClient.restServices.checkVersion(checkVersionRequest, "https://shop-backend.example/admin/rest/server/")
            call!!.enqueue(object : Callback<CheckVersionResponse?> {
                override fun onResponse(call: Call<CheckVersionResponse?>, response: Response<CheckVersionResponse?>) {
                    dismissDialog()

                    // A null body or a failure only dismisses the dialog.
                    val res = response.body() ?: return

                    try {
                        if (BaseActivity.isValidResponse(mActivity!!, res, false)) {
                            if (res.data != null) {
                                // Both visibility flags are stored, and showWalletCard is read
                                // back from preferences so that field and preferences agree.
                                val prepaidCheckVersion = res.showPrepaidCard
                                showWalletCard = res.showWalletCard
                                SharedPreferenceUtil.setPreference(mActivity!!, StaticStrings.KEY_IS_PREPAID_VISIBLE, prepaidCheckVersion)
                                SharedPreferenceUtil.setPreference(mActivity!!, StaticStrings.KEY_IS_WALLET_VISIBLE, showWalletCard)
                                showWalletCard = SharedPreferenceUtil.getPreference(mActivity!!, StaticStrings.KEY_IS_WALLET_VISIBLE, "0")
                                payment_methods = SharedPreferenceUtil.getPreference(mActivity!!, "payment_methods", "Both")

                                // Order flow: wallet hidden shows the offer dialog, otherwise the
                                // minimum-order check runs.
                                if (isSetOrder) {
                                    if (TextUtils.equals(showWalletCard, "0")) {

                                        showCardAlertDialog()

                                    } else {
                                        setMinOrderCheckout()
                                    }
                                } else {
                                    // UI-only mode: hides every wallet control when the wallet
                                    // card is off, or shows them when a positive wallet_amount is
                                    // stored.
                                    if (TextUtils.equals(showWalletCard, "0")) {
                                        requireView().findViewById<TextViewPlus>(R.id.txt_Checkout_WalletAmount).visibility = View.GONE
                                        requireView().findViewById<TextViewPlus>(R.id.txt_Checkout_WalletLabel).visibility = View.GONE
                                        requireView().findViewById<LinearLayout>(R.id.ll_Checkout_WalletBalanceView).visibility = View.GONE
                                        requireView().findViewById<TextViewPlus>(R.id.img_AddWallet).visibility = View.GONE
                                        requireView().findViewById<LinearLayout>(R.id.ll_Checkout_WalletSelectionView).visibility = View.GONE
                                        requireView().findViewById<LinearLayout>(R.id.linWalletNew).visibility = View.GONE
                                        requireView().findViewById<TextViewPlus>(R.id.tvWalletTitle).visibility = View.GONE
                                    } else {
                                        val walletAmount = SharedPreferenceUtil.getPreference(mActivity!!, SharedPreferenceUtil.wallet_amount, "0").toFloat()
                                        // A zero or negative balance leaves the wallet controls as
                                        // they were.
                                        if (walletAmount > 0) {

                                            requireView().findViewById<TextViewPlus>(R.id.txt_Checkout_WalletAmount).visibility = View.GONE

                                            requireView().findViewById<TextViewPlus>(R.id.txt_Checkout_WalletLabel).visibility = View.GONE
                                            requireView().findViewById<LinearLayout>(R.id.ll_Checkout_WalletBalanceView).visibility = View.VISIBLE
                                            requireView().findViewById<TextViewPlus>(R.id.img_AddWallet).visibility = View.VISIBLE
                                            requireView().findViewById<LinearLayout>(R.id.linWalletNew).visibility = View.VISIBLE
                                            requireView().findViewById<TextViewPlus>(R.id.tvWalletTitle).visibility = View.VISIBLE


                                        }
                                    }


                                }


                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                override fun onFailure(call: Call<CheckVersionResponse?>, t: Throwable) {
                    dismissDialog()
                }
            })
        }
    }

    /**
     * Lays out the payment tiles in the grid again from their visibility. English uses cash, KNET,
     * card, AMEX. Arabic uses a fixed order for four tiles and inserts a spacer for three or one
     * tile. It must run after tile visibility changes, as setCashVisibleOrNot and
     * getUserWalletAmount do.
     */
    fun paymentGridManage() {
        // The spacer starts hidden.
        if (requireView().findViewById<LinearLayout>(R.id.linDummy1) != null) {
            val linDummy1 = requireView().findViewById<LinearLayout>(R.id.linDummy1)
            linDummy1.visibility = View.GONE

        }
        println("paymentGridView=" + requireView().findViewById<GridLayout>(R.id.paymentGridView).getChildCount());
        // The tiles are children of the grid: once it is cleared, findViewById no longer finds
        // them, so they are taken first.
        val linCashNew = requireView().findViewById<LinearLayout>(R.id.linCashNew)
        val linKNETNew = requireView().findViewById<LinearLayout>(R.id.linKNETNew)
        val linCardNew = requireView().findViewById<LinearLayout>(R.id.linCardNew)
        val linAmex = requireView().findViewById<LinearLayout>(R.id.linAmex)
        val linDummy1 = requireView().findViewById<LinearLayout>(R.id.linDummy1)
        // Every tile is removed and only visible ones are added back below.
        requireView().findViewById<GridLayout>(R.id.paymentGridView).removeAllViews()
        // Index of the next free cell, increased after each added tile.
        var colCount = 0;
        // English: visible tiles are added left to right in the order cash, KNET, card, AMEX. For
        // example, with cash hidden, KNET goes to index 0.
        if (AppConstants.isEnglishLang) {
            if (linCashNew.visibility == View.VISIBLE) {
                requireView().findViewById<GridLayout>(R.id.paymentGridView).addView(linCashNew, colCount)
                colCount++
            }
            if (linKNETNew.visibility == View.VISIBLE) {


                requireView().findViewById<GridLayout>(R.id.paymentGridView).addView(linKNETNew, colCount)


                colCount++
            }
            if (linCardNew.visibility == View.VISIBLE) {
                requireView().findViewById<GridLayout>(R.id.paymentGridView).addView(linCardNew, colCount)


                colCount++
            }
            if (linAmex.visibility == View.VISIBLE) {
                requireView().findViewById<GridLayout>(R.id.paymentGridView).addView(linAmex, colCount)
            }
        } else {

            // LinkedHashMap keeps insertion order, which is cash, KNET, card, AMEX. The keys only
            // record which tile it is.
            val hashMap = LinkedHashMap<Int, View>()
            if (linCashNew.visibility == View.VISIBLE) {


                hashMap.put(0, linCashNew)
            }
            if (linKNETNew.visibility == View.VISIBLE) {
                hashMap.put(1, linKNETNew)


            }
            if (linCardNew.visibility == View.VISIBLE) {

                hashMap.put(2, linCardNew)

            }
            if (linAmex.visibility == View.VISIBLE) {


                hashMap.put(3, linAmex)


            }
            if (hashMap.size == 4) {
                // Four tiles use the order KNET, cash, AMEX, card.
                requireView().findViewById<GridLayout>(R.id.paymentGridView).addView(linKNETNew, colCount)
                requireView().findViewById<GridLayout>(R.id.paymentGridView).addView(linCashNew, colCount + 1)


                requireView().findViewById<GridLayout>(R.id.paymentGridView).addView(linAmex, colCount + 2)
                requireView().findViewById<GridLayout>(R.id.paymentGridView).addView(linCardNew, colCount + 3)
            } else if (hashMap.size == 3) {
                // Three tiles: the first two go to 0 and 1, then the spacer takes index 2 and the
                // third tile index 3. For example, cash, KNET and card become cash, KNET, spacer,
                // card.
                for ((key, value) in hashMap) {
                    if (colCount == 2) {
                        requireView().findViewById<GridLayout>(R.id.paymentGridView).addView(linDummy1, colCount)
                        requireView().findViewById<GridLayout>(R.id.paymentGridView).addView(value, colCount + 1)
                    } else {
                        requireView().findViewById<GridLayout>(R.id.paymentGridView).addView(value, colCount)
                    }
                    colCount++
                }
            } else if (hashMap.size == 2) {
                // Two tiles are added in map order.
                for ((key, value) in hashMap) {


                    requireView().findViewById<GridLayout>(R.id.paymentGridView).addView(value, colCount)
                    colCount++
                }
            } else if (hashMap.size == 1) {
                // One tile: the spacer first, then the tile.
                for ((key, value) in hashMap) {


                    requireView().findViewById<GridLayout>(R.id.paymentGridView).addView(linDummy1, colCount)
                    requireView().findViewById<GridLayout>(R.id.paymentGridView).addView(value, colCount + 1)
                    colCount++
                }
            }
        }
        // Tiles left out above go back at the end, GONE, so later lookups by id still find them.
        for (tile in listOf(linCashNew, linKNETNew, linCardNew, linAmex, linDummy1)) if (tile.parent == null) requireView().findViewById<GridLayout>(R.id.paymentGridView).addView(tile)

    }

    /**
     * Shows offer_not_available with a single dismiss button. Both language branches use the same
     * string resource.
     */
    fun showCardAlertDialog() {

        val dialog = Dialog(mActivity!!)

        with(dialog)
        {
            this.requestWindowFeature(Window.FEATURE_NO_TITLE)
            this.setContentView(R.layout.dialog_delivercharges)
            // It closes only through tvBlock.
            this.setCancelable(false)
            this.setCanceledOnTouchOutside(false)

            val window = window!!
            window.attributes.windowAnimations = R.style.AnimationOutIn
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            val lp = WindowManager.LayoutParams()
            lp.copyFrom(window!!.attributes)
            lp.width = WindowManager.LayoutParams.MATCH_PARENT
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT
            window.setGravity(Gravity.CENTER)
            window.attributes = lp

            var tvAlertTitle: TextView? = findViewById<TextView>(R.id.tvAlertTitle_AlertDialog)
            var tvAlertMessage = findViewById<TextView>(R.id.tvAlertMessage_AlertDialog)
            var tvBlock: TextView? = findViewById<TextView>(R.id.tvBlock)
            tvAlertTitle!!.text = resources.getString(R.string.message)
            tvBlock!!.visibility = View.VISIBLE

            tvAlertMessage!!.text = if (AppConstants.isEnglishLang())
                getString(R.string.offer_not_available)
            else
                getString(R.string.offer_not_available)

            tvBlock.setOnClickListener {
                dialog.dismiss()
            }

            show()

        }
    }

    /**
     * Logs out on the server. On a valid response it clears the login state, user id, login data
     * and area, sets the isBlockedByLogout and isLanguangeChanged flags, opens DashboardActivity
     * and finishes the activity affinity.
     */
    fun logout() {

        if (BaseActivity.isNetworkAvailable()) {
            showDialog()
            var v1ToffahaApiServices = ToffahaApplication.getRestClient()!!.getRestServices()
            var quentityID = BaseActivity.getLogoutRequest()

            v1ToffahaApiServices.getLogOut(quentityID, "https://shop.example/admin/rest/server/").enqueue(object : Callback<CommonResponseModel> {
                override fun onFailure(call: Call<CommonResponseModel?>, t: Throwable) {
                    dismissDialog()
                }

                override fun onResponse(call: Call<CommonResponseModel?>, response: Response<CommonResponseModel?>) {
                    dismissDialog()
                    val responseItem = response.body() ?: return
                    try {
                        // Local data is cleared only when the server accepts the logout. A failure
                        // leaves the user logged in.
                        if (BaseActivity.isValidResponse(BaseActivity.getMActivity()!!, responseItem, true)) {

                            SharedPreferenceUtil.setPreference(
                                    BaseActivity.getMActivity()!!,
                                    SharedPreferenceUtil.SP_UserLoggedInStatus,
                                    false
                            )

                            SharedPreferenceUtil.setPreference(
                                    BaseActivity.getMActivity()!!,
                                    SharedPreferenceUtil.userId,
                                    ""
                            )

                            SharedPreferenceUtil.setCustomObject(
                                    BaseActivity.getMActivity()!!,
                                    SharedPreferenceUtil.loginData,
                                    ""
                            )

                            SharedPreferenceUtil.setCustomObject(
                                    BaseActivity.getMActivity()!!,
                                    SharedPreferenceUtil.AREA,
                                    ""
                            )

                            SharedPreferenceUtil.setPreference(
                                    BaseActivity.getMActivity()!!,
                                    "isBlockedByLogout",
                                    true
                            )

                            SharedPreferenceUtil.setPreference(
                                    BaseActivity.getMActivity()!!,
                                    "isLanguangeChanged",
                                    true
                            )

                            // The dashboard opens first, then the current task's activities are
                            // finished.
                            var intent = Intent(BaseActivity.getMActivity()!!, DashboardActivity::class.java)
                            BaseActivity.getMActivity()!!.startActivity(intent)
                            BaseActivity.setActivityfinishAffinity()

                        }


                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }
            })
        }

    }

    /**
     * Adds quantity of the item to the cart from checkout. Bundles are sent by bundleId with empty
     * product fields, single products by productId and productUnitId. Logged-in users send userId,
     * guests the secure id. A successful response shows a snackbar and reloads the cart.
     */
    fun add2Cart(productScaleType: CartDetailsItem, quentity: String) {

        if (BaseActivity.isNetworkAvailable()) {
            showDialog()
            var addToCartRequestModel: AddToCartRequestModel? = null

            // An empty comment is sent when the item has none.
            val productComment: String = if (!productScaleType.comment.isNullOrEmpty()) {
                productScaleType.comment
            } else {
                ""
            }


            if (!productScaleType.bundleId.isNullOrEmpty()) {
                if (BaseActivity.isLogined()) {
                    addToCartRequestModel = AddToCartRequestModel(
                            quentity,
                            SharedPreferenceUtil.getPreference(mActivity!!, SharedPreferenceUtil.userId, ""),
                            AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN,
                            "",
                            "",
                            AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE,
                            "0",
                            BaseActivity.getSecureId(mActivity!!),
                            "checkout",
                            productComment,
                            productScaleType.bundleId
                    )
                } else {

                    addToCartRequestModel = AddToCartRequestModel(
                            quentity,
                            BaseActivity.getSecureId(mActivity!!),
                            AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN,
                            "",
                            "",
                            AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE,
                            "0",
                            BaseActivity.getSecureId(mActivity!!),
                            "checkout",
                            productComment,
                            productScaleType.bundleId
                    )
                }

            } else {
                if (BaseActivity.isLogined()) {
                    addToCartRequestModel = AddToCartRequestModel(
                            quentity,
                            SharedPreferenceUtil.getPreference(mActivity!!, SharedPreferenceUtil.userId, ""),
                            AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN,
                            productScaleType.productId,
                            productScaleType.productUnitId,
                            AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE,
                            "0",
                            BaseActivity.getSecureId(mActivity!!),
                            "checkout",
                            productComment
                    )
                } else {

                    addToCartRequestModel = AddToCartRequestModel(
                            quentity,
                            BaseActivity.getSecureId(mActivity!!),
                            AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN,
                            productScaleType.productId,
                            productScaleType.productUnitId,
                            AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE,
                            "0",
                            BaseActivity.getSecureId(mActivity!!),
                            "checkout",
                            productComment
                    )
                }
            }
            var addToCartRequest = AddToCartRequest(AppConstants.add_to_cart_v9, addToCartRequestModel)
            var v1ToffahaApiServices = ToffahaApplication.getRestClient()!!.getRestServices()
            // making api call using retrofit
            v1ToffahaApiServices.addToCart(addToCartRequest, "https://shop.example/admin/rest/server/").enqueue(object : Callback<AddToCartResponse> {
                override fun onFailure(call: Call<AddToCartResponse?>, t: Throwable) {
                    dismissDialog()
                }

                override fun onResponse(call: Call<AddToCartResponse>, response: Response<AddToCartResponse>) {
                    dismissDialog()
                    val addToCartResponse = response.body() ?: return
                    try {
                        if (BaseActivity.isValidResponse(BaseActivity.getMActivity()!!, addToCartResponse, true)) {

                            var addToCartResponseModel: AddToCartResponseModel? = addToCartResponse.data
                            // The cart reloads only when the response reports success. Otherwise
                            // only isValidResponse's handling applies.
                            if (addToCartResponseModel != null && addToCartResponseModel.success) {
                                var msg = addToCartResponse.message.toString()
                                var m = if (!AppConstants.isEnglishLang()) {
                                    addToCartResponse.messageAr.toString()
                                } else {
                                    msg
                                }

                                // The snackbar is anchored on the cart list and shows the message
                                // in the app language.
                                BaseActivity.setSnackBar(view!!.findViewById<RecyclerView>(R.id.lvShoppingBagListView_ShoppingBagDetailsFragment), m
                                )

                                getCartDetails(true)
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }
            })
        }
    }

    // Loads the cart from the server and refreshes the list and totals.
    fun getCartDetails(setProgressDialogShow: Boolean) {
        if (BaseActivity.isNetworkAvailable()) {
            // The progress dialog is optional. The first load also shows the shimmer.
            if (setProgressDialogShow) {
                showDialog()
            }
            if (itsFirstTimeCalled) {
                showShrimmer()
            }
            // Logged-in users are identified by userId, guests by the secure id.
            val getCartItems = CartCountRequestModel(
                if (BaseActivity.isLogined()) SharedPreferenceUtil.getPreference(BaseActivity.mActivity!!, SharedPreferenceUtil.userId, "") else BaseActivity.getSecureId(
                    BaseActivity.mActivity!!
                ),
                AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN,
                AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE,
                BaseActivity.getSecureId(BaseActivity.mActivity!!)
            )
            val getCartCount = CartCountRequest(AppConstants.get_cart_details_v9, getCartItems)

            val Api = ToffahaApplication.getRestClient()!!.restServices
            val call = Api.getCartDetails(
                getCartCount,
                "https://store.example/admin/rest/server/"
            )

            println("Test 111 $mTotalCartAmount")
            call.enqueue(object : Callback<CartDetailsResponse> {
                // On failure only the dialog and, on the first load, the shimmer are dismissed.
                // The cart data stays.
                override fun onFailure(call: Call<CartDetailsResponse>, t: Throwable) {
                    if (setProgressDialogShow) {
                        dismissDialog()
                    }
                    if (itsFirstTimeCalled) {
                        dismissShrimmer()
                    }
                }

                override fun onResponse(
                    call: Call<CartDetailsResponse>,
                    response: Response<CartDetailsResponse>
                ) {
                    if (setProgressDialogShow) {
                        dismissDialog()
                    }
                    val getCategoryApiresponse = response.body() ?: return

                    try {
                        // Set to true before validation and to false only on a valid response, so
                        // any invalid response makes tvNext go to the cart screen.
                        isAppUnderMaintanance = true
                        if (BaseActivity.isValidResponse(
                                BaseActivity.mActivity!!,
                                getCategoryApiresponse,
                                true,
                                onDialogClickResponse!!
                            )
                        ) {
                            isAppUnderMaintanance = false
                            val responseData = getCategoryApiresponse.data
                            if (responseData != null) {
                                val listCartData: List<CartDetailsItem>? = responseData.cartDetails
                                // The cart total is replaced first. Every total view below and the
                                // minimum-order checks use it.
                                mTotalCartAmount = responseData.totalAmount.toFloat()
                                println("Test 222 $mTotalCartAmount")

                                // A non-empty cart refreshes the list, payment methods, totals and
                                // wallet deduction. An empty or null list posts HOMETAB to leave
                                // checkout.
                                if (listCartData != null && listCartData.isNotEmpty()) {
                                    if (listShoppedProductVo != null && listShoppedProductVo!!.size > 0) {
                                        listShoppedProductVo!!.clear()
                                    } else {
                                        listShoppedProductVo = ArrayList()
                                    }

                                    // The payment methods from the cart response are stored for
                                    // init and getCheckVersion.
                                    SharedPreferenceUtil.setPreference(
                                        BaseActivity.mActivity!!,
                                        SharedPreferenceUtil.payment_methods,
                                        responseData.paymentMethods
                                    )
                                    // CART_COUNT tells other subscribers to refresh the cart
                                    // badge.
                                    EventBus.getDefault().post(AppConstants.CART_COUNT)
                                    try {
                                        listShoppedProductVo!!.addAll(listCartData)
                                        // A new adapter is created over the shared list on each
                                        // load.
                                        mShoppedProductsListAdapter =
                                            ShoppingAdapter(
                                                mActivity!!,
                                                listShoppedProductVo!!
                                            )
                                        (requireView().findViewById(R.id.lvShoppingBagListView_ShoppingBagDetailsFragment) as RecyclerView).adapter =
                                            mShoppedProductsListAdapter
                                    } catch (error: Exception) {
                                        error.printStackTrace()
                                    }
                                    (requireView().findViewById(R.id.txt_Checkout_SubTotal) as TextViewPlus).setText(
                                        "" + BaseActivity.getDecimalFormat(mTotalCartAmount)
                                    )
                                    // Total = cart + current delivery charge. For example, 9.750 +
                                    // "0.500" gives 10.250 in the total, dummy total and confirm
                                    // views.
                                    val total = mTotalCartAmount.toFloat() + deliveryCharges.toFloat()

                                    (requireView().findViewById(R.id.txt_Checkout_Total) as TextViewPlus).setText(
                                        "" + BaseActivity.getDecimalFormat(                        total.toDouble()
                                        ))
                                    (requireView().findViewById(R.id.txt_Checkout_TotalDummy) as TextViewPlus).setText(
                                        "" + BaseActivity.getDecimalFormat(                        total.toDouble()
                                        ))
                                    (requireView().findViewById(R.id.tvConfirm_PaymentAmount) as TextViewPlus).setText("" + BaseActivity.getDecimalFormat(total.toDouble()))

                                    // Passes the wallet radio state as isWalletClicked, so a
                                    // checked wallet also re-runs its address and slot checks.
                                    try {
                                        setWalletAmount(SharedPreferenceUtil.getPreference(BaseActivity.mActivity!!,SharedPreferenceUtil.wallet_amount,"0").toFloat(),
                                            (requireView().findViewById(R.id.rbtn_Wallet) as SIRadioButton).isChecked)
                                    } catch (error: Exception) {
                                        error.printStackTrace()
                                    }
                                   if (listShoppedProductVo != null && listShoppedProductVo!!.size == 0) {
                                        mShoppedProductsListAdapter!!.notifyDataSetChanged()
                                        if (bIsEdit) {
                                            isRemoveVisible = false

                                            mShoppedProductsListAdapter!!.notifyDataSetChanged()
                                        } else {
                                            isRemoveVisible = true
                                            mShoppedProductsListAdapter!!.notifyDataSetChanged()
                                        }

                                        bIsCartEmpty = true
                                    }
                                }
                                else {
                                    EventBus.getDefault().post(AppConstants.HOMETAB)
                                }

                            }
                        }
                    } catch (error: Exception) {
                        error.printStackTrace()
                    }
                    // The shimmer is stopped and the first-load flag cleared after the first
                    // response, valid or not.
                    if (itsFirstTimeCalled) {
                        dismissShrimmer()
                        itsFirstTimeCalled = false
                    }
                }
            })
        }
    }

    /**
     * These helpers only change visibility, VISIBLE for the left variants and GONE for the right
     * ones. The _Ar versions do the same as the plain ones.
     */
    fun slideToLeft(view: View) {
        view.visibility = View.VISIBLE
    }

    fun slideToLeft_Ar(view: View) {
        view.visibility = View.VISIBLE
    }

    fun slideToRight(view: View) {
        view.visibility = View.GONE
    }

    fun slideToRight_Ar(view: View) {
        view.visibility = View.GONE
    }

    /**
     * Deletes one cart row by its cart item id and reloads the cart with a progress dialog when
     * the server reports success. Failures and unsuccessful results leave the list unchanged.
     */
    fun setDeleteCartAPI(cartDetailsItem: CartDetailsItem) {
        if (BaseActivity.isNetworkAvailable()) {
            val getDeleteCartItems = CartDeleteRequestModel(
                if (BaseActivity.isLogined()) SharedPreferenceUtil.getPreference(BaseActivity.mActivity!!, SharedPreferenceUtil.userId, "")
                else BaseActivity.getSecureId(BaseActivity.mActivity!!), AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN,
                AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE,
                cartDetailsItem.id, BaseActivity.getSecureId(BaseActivity.mActivity!!)
            )

            val getDeleteCartCount = CartDeleteRequest(AppConstants.delete_cart, getDeleteCartItems)

            val Api = ToffahaApplication.getRestClient()!!.restServices
            val call = Api.deleteItemFromCart(
                getDeleteCartCount,
                "https://store.example/admin/rest/server/"
            )

            call.enqueue(object : Callback<CartDeleteResponse> {
                override fun onFailure(call: Call<CartDeleteResponse>, t: Throwable) {
                }

                override fun onResponse(
                    call: Call<CartDeleteResponse>,
                    response: Response<CartDeleteResponse>
                ) {
                    val getCategoryApiresponse = response.body() ?: return
                    try {
                        if (BaseActivity.isValidResponse(BaseActivity.mActivity!!, getCategoryApiresponse, true)) {
                            val responseData = getCategoryApiresponse.data
                            // The reload is the only UI update. Totals and list come from the
                            // fresh cart.
                            if (responseData != null && responseData.success) {
                                getCartDetails(true)
                            }
                        }
                    } catch (error: Exception) {
                        error.printStackTrace()
                    }
                }
            }
            )
        }
    }

    /**
     * Handles the wallet second-method dialog. For cash (1), KNET (3), card (4) and AMEX (9), the
     * matching *Clicked runs first, the method is then replaced with the WALLETAND* combination,
     * and confirm runs again. The order matters because *Clicked sets the single method. 2 opens
     * the top-up screen and 0 backs out of the wallet.
     */
    inner class DialogResponse(val checkOut:MyOrderFragment) : PaymentSelectionDialog.OnDialogItemClickListener{
        override fun onItemClick(clickAction: Int) {
            // The dialog closes before any option is applied.
            paymentSelectionDialog!!.cancel()
            if (clickAction==1){//cash
                cashClicked()
                // Wallet plus cash is set after cashClicked, which had set plain COD.
                strCurrentPaymentMethod = BaseActivity.PAY_METHOD_WALLETANDCOD
                // Reruns the confirm checks with the combined method, which continue into payment.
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
                // Opens the wallet top-up screen through the same control as the Add link.
                requireView().findViewById<TextViewPlus>(R.id. img_AddWallet).performClick()
            }else if (clickAction==0){//cancel
                // Cancel: method NONE and the wallet "no" tile, so the user starts again.
                // cashClicked runs first to reset the totals without the wallet.
                cashClicked()
                strCurrentPaymentMethod = BaseActivity.PAY_METHOD_NONE
                requireView().findViewById<LinearLayout>(R.id.linWalletNoNew).performClick()
                changePaymentSelection(requireView().findViewById(R.id.tvWalletNoNew),requireView().findViewById(R.id.imgWalletNoNew))
                paymentSelectionDialog!!.cancel()
            }
        }
    }

    /**
     * Handles PaymentMethodSelectionDialog. Any non-zero action uses the returned method and runs
     * the minimum-order check. The dialog is dismissed in every case.
     */
    inner class PaymentMethodSelectionDialogRequst(val checkOut:MyOrderFragment) : PaymentMethodSelectionDialog.OnDialogItemClickListener{

        override fun onItemClick(clickAction: Int, paymentMethod: String) {
            if (clickAction!=0){
                strCurrentPaymentMethod = paymentMethod
                setMinOrderCheckout()
            }
            paymentMethodSelectionDialog!!.dismiss()
        }

    }

    /**
     * Binds cart rows. It is an inner class, so rows can read isRemoveVisible and call the slide
     * helpers of the fragment.
     */
    inner class ShoppingAdapter(var context: Context, var listShoppedProductVo: List<CartDetailsItem>) : RecyclerView.Adapter<ShoppingAdapter.MyViewHolder>() {
        /**
         * Taken from the application in init, so every row loads images through the same
         * ImageLoader.
         */
        var mImageLoader: ImageLoader?
        var inflater: LayoutInflater
        /**
         * Exposes the enclosing fragment through the adapter reference.
         */
        val fragment: MyOrderFragment get() = this@MyOrderFragment
        /**
         * Inflates item_shopped_product for each new holder.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
            // create a new view
            val itemView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_shopped_product, parent, false)
            return MyViewHolder(itemView)
        }

        /**
         * Fills a row: name in the app language, quantity, subtotal with " KD", origin and unit,
         * image, quantity and delete listeners, delete icon state and promotion state.
         */
        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
            val itemShoppedProcutsVo = listShoppedProductVo[position]
            if (AppConstants.isEnglishLang()) {
                holder.tvProductNameTitle.setText(itemShoppedProcutsVo.productName)
            } else {
                holder.tvProductNameTitle.setText(itemShoppedProcutsVo.productNameAr)
            }
            // The quantity is shown as text. The holder blocks keyboard input, so it changes only
            // through the add and remove icons.
            holder.etProductTotalQuantity.setText(itemShoppedProcutsVo.quantity)
            var totalPrice = 0f
            // A missing or malformed subtotal is shown as 0.
            try {
                totalPrice = java.lang.Float.valueOf(itemShoppedProcutsVo.subTotal!!)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            holder.tvProductTotalPrice.setText(BaseActivity.getDecimalFormatText(totalPrice) + " KD")
            var productUnit = ""
            var productDetails = ""
            // Details are the origin and the unit on two lines when an origin exists, otherwise
            // the unit alone.
            if (AppConstants.isEnglishLang()) {
                productUnit = itemShoppedProcutsVo.unit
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

            // The placeholder is shown while loading and on errors.
            holder.imgProduct.setDefaultImageResId(R.mipmap.ic_placeholder)
            holder.imgProduct.setErrorImageResId(R.mipmap.ic_placeholder)
            holder.imgProduct.setImageUrl(itemShoppedProcutsVo.productImage, mImageLoader)
            // New listeners on each bind, so a recycled holder always acts on its current item.
            holder.ivAddQnt.setOnClickListener(OnAddQuantityClickListener(this, holder, itemShoppedProcutsVo))
            holder.ivRemoveQnt.setOnClickListener(OnRemoveQuantityClickListener(this, holder, itemShoppedProcutsVo))
            holder.ivDeleteProduct.setOnClickListener(OnDeleteProductClickListener(this, itemShoppedProcutsVo))
            // The delete icon follows isRemoveVisible, and the visibility is changed only when it
            // differs.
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
            // Promotion rows hide the quantity controls; other rows show them again, so a
            // recycled holder that once showed a promotion item does not keep them hidden.
            if (itemShoppedProcutsVo.isPromotion == 1) {
                holder.ivAddQnt.visibility = View.INVISIBLE
                holder.ivRemoveQnt.visibility = View.INVISIBLE
                holder.etProductTotalQuantity.visibility = View.INVISIBLE
            } else {
                holder.ivAddQnt.visibility = View.VISIBLE
                holder.ivRemoveQnt.visibility = View.VISIBLE
                holder.etProductTotalQuantity.visibility = View.VISIBLE
            }
        }

        /**
         * One row per item in the list passed at construction.
         */
        override fun getItemCount(): Int {
            return listShoppedProductVo.size
        }

        // create a ViewHolder
        inner class MyViewHolder(convertView: View) : RecyclerView.ViewHolder(convertView) {
            /**
             * Views are looked up once per holder in init.
             */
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
                // TYPE_NULL stops the keyboard from editing the quantity field.
                etProductTotalQuantity.setInputType(InputType.TYPE_NULL)
                tvProductTotalPrice = convertView.findViewById<View>(R.id.tvProductTotalPrice_ShoppedProductsListAdapter) as TextView
                tvProductDetails = convertView.findViewById<View>(R.id.tvProductDetails_ShoppedProductsListAdapter) as TextView
            }
        }

        /**
         * The application loader and a system inflater are set when the adapter is created.
         */
        init {
            mImageLoader = ToffahaApplication.mImageLoader
            inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        }
    }
}
