/*
 * A fragment that inflates the my-order layout and drives the checkout choice between delivery and
 * store pickup, along with edit-mode changes triggered by EventBus string events.
 * deliveryOrPickup() reads the two availability flags to decide which toggle buttons appear and
 * which option starts selected, and it wires click listeners that call deliveryOrPickup(Int). That
 * overload records the chosen option, restyles both buttons, resets or builds
 * selectedCustomerAddress, stores the address id in shared preferences, then refreshes wallet data
 * and cash-payment visibility. Both methods dereference view!!, so they can only run after
 * onCreateView has produced a view, and pickup also needs businessRule to be set beforehand.
 */
package com.valvalio.toffaha.mobileapp.util

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.valvalio.toffaha.mobileapp.R
import com.valvalio.toffaha.mobileapp.custom.TextViewPlus
import com.valvalio.toffaha.mobileapp.customDialog.PaymentMethodSelectionDialog
import com.valvalio.toffaha.mobileapp.customDialog.PaymentSelectionDialog
import com.valvalio.toffaha.mobileapp.fragment.BaseFragment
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
import com.google.android.gms.location.FusedLocationProviderClient
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Keeps checkout state in mutable fields that the selection methods and the event handler read and
 * write, so the order of calls decides what the screen shows.
 */
class test : BaseFragment(), View.OnClickListener, OnDialogClickResponse {
    internal var mActivity: Activity? = null
    private var mFusedLocationClient: FusedLocationProviderClient? = null
    private var isOrderSlotsShow = false
    var bIsCartEmpty = false
    var bIsEdit = false
    private var isRemoveVisible = false
    internal var mCurrentProductForRemove: CartDetailsItem? = null
    internal var mTotalCartAmount = 0f
    private var mInflator: LayoutInflater? = null
    private var mShoppedProductsListAdapter: ShoppingAdapter? = null
    private var listShoppedProductVo: ArrayList<CartDetailsItem>? = null
    private var login: LoginData? = null
    internal var cart_discount = "0"
    internal var isDiscountCart = false
    private var checkoutvalue = "0"
    private var deliveryCharges = "0"
    private var payment_methods = ""
    private var showWalletCard = ""
    private var isKnetShow = false
    private var setCod = false
    internal var strCurrentPaymentMethod = "0"
    private var walletAmount = ""
    private var floatWalletAmount = 0f
    private var floatRemainingAmount = 0f
    private var paymentMethodSelectionDialog: PaymentMethodSelectionDialog? = null
    private var isCreditCardShow = false
    private var isCODShow = false
    private var boldFont = "Avenir-Black.ttf"
    private var mediumFont = "Avenir-Medium.ttf"
    var productQnt = 1
    private var itsFirstTimeCalled = true
    private var firstTimeCalled = true
    /**
     * The codes are 0 for neither option pressed, 1 for delivery and 2 for pickup.
     * PICKUP_SELECTED_DELIVERY_OPTION holds the current code and starts at 0, the neutral state.
     * These are vars, so changing one changes the comparisons in deliveryOrPickup(Int).
     */
    var PICKUP_DELIVERY_OPTION = 0
    var PICKUP_DELIVERY_SELECTED = 1
    var PICKUP_SELECTED = 2
    var PICKUP_SELECTED_DELIVERY_OPTION = 0
    private var timeSlotdata: List<TimeSlotDataItem>? = null
    private var selectedPromoCode: PromoCode? = null
    private var businessRule: Businessrule? = null
    private var businessExpressDeliveryRule: ExpressDeliveryResponseBusinessrule? = null
    private var businessExpressDeliveryArea: ExpressDeliveryResponseArea? = null
    private var isExpressDelivery = false
    private var isAppUnderMaintanance = false
    private var txtAddressTitleViews: List<TextView>? = null
    private var txtAddressViews: List<TextView>? = null
    private var savedddressId: String? = null
    private var selectedEditedCustomerAddress: CustomerAddress? = null
    private var selectedCustomerAddress: CustomerAddress? = null
    private var isVerifiedMobile = false
    private var isVerifiedMobileBusiness = false
    var currentStep = 1
    private var paymentSelectionDialog: PaymentSelectionDialog? = null
    var onDialogClickResponse: OnDialogClickResponse? = null
    /**
     * Starts as an empty TimeSlotOrderSlot rather than null, so reads need no null check.
     */
    private var selectedTimeSlot = TimeSlotOrderSlot()
    private var isClicked = true
    private var alertMsg = ""
    // Pickup Logic
    private var isPickUpAvailable = false
    /**
     * Both flags default to false; with neither set, deliveryOrPickup() selects nothing and only
     * attaches the click listeners.
     */
    private var isDeliveryAvailable = false
    fun deliveryOrPickup() {
        // Pickup Logic
        if (isPickUpAvailable && isDeliveryAvailable) {
            val linPickUpOrDelivery =
                view!!.findViewById<LinearLayout>(R.id.linPickUpOrDelivery)
            linPickUpOrDelivery.visibility = View.VISIBLE
            deliveryOrPickup(PICKUP_DELIVERY_OPTION)
        } else if (isPickUpAvailable) {
            val linPickUpOrDelivery =
                view!!.findViewById<LinearLayout>(R.id.linPickUpOrDelivery)
            linPickUpOrDelivery.visibility = View.VISIBLE
            val linDelivery = view!!.findViewById<LinearLayout>(R.id.linDelivery)
            linDelivery.visibility = View.GONE
        } else if (isDeliveryAvailable) {
            deliveryOrPickup(PICKUP_DELIVERY_SELECTED)
        }
        // Listeners are attached in every case, even when neither option is available. Calling
        // this again replaces the previous listeners rather than stacking them.
        val linPickUp = view!!.findViewById<LinearLayout>(R.id.linPickUp)
        linPickUp.setOnClickListener { deliveryOrPickup(PICKUP_SELECTED) }
        val linDelivery = view!!.findViewById<LinearLayout>(R.id.linDelivery)
        linDelivery.setOnClickListener { deliveryOrPickup(PICKUP_DELIVERY_SELECTED) }

        // Pickup Logic Ends
    }

    /**
     * The option is stored before the branches run, so a value other than 0, 1 or 2 is still
     * recorded. It then skips all styling and still reaches setCashVisibleOrNot().
     */
    fun deliveryOrPickup(optionToSelect: Int) {
        PICKUP_SELECTED_DELIVERY_OPTION = optionToSelect
        // The neutral state paints both buttons unpressed in the primary colour and clears the
        // address. Unlike the other two branches, it leaves the stored address id and the wallet
        // untouched.
        if (optionToSelect == PICKUP_DELIVERY_OPTION) {
            selectedCustomerAddress = null
            val linDelivery = view!!.findViewById<LinearLayout>(R.id.linDelivery)
            linDelivery.setBackgroundResource(R.drawable.button_theme)
            val tvDelivery = view!!.findViewById<TextViewPlus>(R.id.tvDelivery)
            tvDelivery.setTextColor(resources.getColor(R.color.colorPrimary))
            val imgDelivery = view!!.findViewById<ImageView>(R.id.imgDeliveryLogo)
            imgDelivery.setTint(R.color.colorPrimary)
            val linPickUp = view!!.findViewById<LinearLayout>(R.id.linPickUp)
            linPickUp.setBackgroundResource(R.drawable.button_theme)
            val tvPickup = view!!.findViewById<TextViewPlus>(R.id.tvPickup)
            tvPickup.setTextColor(resources.getColor(R.color.colorPrimary))
            val imgPickup = view!!.findViewById<ImageView>(R.id.imgPickUpLogo)
            imgPickup.setTint(R.color.colorPrimary)
            val tvDeliveryLbl = view!!.findViewById<TextViewPlus>(R.id.tvDeliveryLbl)
            tvDeliveryLbl.text = resources.getString(R.string.delivery_time)
        } else if (optionToSelect == PICKUP_DELIVERY_SELECTED) {
            val linDelivery = view!!.findViewById<LinearLayout>(R.id.linDelivery)
            linDelivery.setBackgroundResource(R.drawable.button_theme_pressed)
            val tvDelivery = view!!.findViewById<TextViewPlus>(R.id.tvDelivery)
            tvDelivery.setTextColor(resources.getColor(R.color.white))
            val imgDelivery = view!!.findViewById<ImageView>(R.id.imgDeliveryLogo)
            imgDelivery.setTint(R.color.white)
            val linPickUp = view!!.findViewById<LinearLayout>(R.id.linPickUp)
            linPickUp.setBackgroundResource(R.drawable.button_theme)
            val tvPickup = view!!.findViewById<TextViewPlus>(R.id.tvPickup)
            tvPickup.setTextColor(resources.getColor(R.color.colorPrimary))
            val imgPickup = view!!.findViewById<ImageView>(R.id.imgPickUpLogo)
            imgPickup.setTint(R.color.colorPrimary)
            // Delivery clears the address and writes an empty string as the last selected address
            // id before fetching the wallet amount.
            selectedCustomerAddress = null
            savedddressId = ""
            SharedPreferenceUtil.setPreference(
                mActivity!!,
                SharedPreferenceUtil.SP_LastSelectedAddressId,
                savedddressId!!
            )
            getUserWalletAmount()

            val tvDeliveryLbl = view!!.findViewById<TextViewPlus>(R.id.tvDeliveryLbl)
            tvDeliveryLbl.text = resources.getString(R.string.delivery_time)
        } else if (optionToSelect == PICKUP_SELECTED) {
            val linDelivery = view!!.findViewById<LinearLayout>(R.id.linDelivery)
            linDelivery.setBackgroundResource(R.drawable.button_theme)
            val tvDelivery = view!!.findViewById<TextViewPlus>(R.id.tvDelivery)
            tvDelivery.setTextColor(resources.getColor(R.color.colorPrimary))
            val imgDelivery = view!!.findViewById<ImageView>(R.id.imgDeliveryLogo)
            imgDelivery.setTint(R.color.colorPrimary)
            val linPickUp = view!!.findViewById<LinearLayout>(R.id.linPickUp)
            linPickUp.setBackgroundResource(R.drawable.button_theme_pressed)
            val tvPickup = view!!.findViewById<TextViewPlus>(R.id.tvPickup)
            tvPickup.setTextColor(resources.getColor(R.color.white))
            val imgPickup = view!!.findViewById<ImageView>(R.id.imgPickUpLogo)
            imgPickup.setTint(R.color.white)
            // Pickup builds a fresh address from businessRule, which throws a NullPointerException
            // if businessRule is null. The pressed styling is the mirror of the delivery branch.
            selectedCustomerAddress = null
            // Pickup uses the store's static address and rules from the business settings
            selectedCustomerAddress =
                CustomerAddress()
            selectedCustomerAddress!!.cod = businessRule!!.pickupCOD
            selectedCustomerAddress!!.id = businessRule!!.pickUpStaticAddressId
            selectedCustomerAddress!!.minimumOrder = businessRule!!.pickupMinimumOrder
            // The static pickup id becomes the stored last-selected address id; if
            // pickUpStaticAddressId is null, the savedddressId!! passed to setPreference throws.
            savedddressId = selectedCustomerAddress!!.id
            SharedPreferenceUtil.setPreference(
                mActivity!!,
                SharedPreferenceUtil.SP_LastSelectedAddressId,
                savedddressId!!
            )
            getUserWalletAmount()

            // Only the pickup branch switches this label to the pickup-time text; the other two
            // set the delivery-time text.
            val tvDeliveryLbl = view!!.findViewById<TextViewPlus>(R.id.tvDeliveryLbl)
            tvDeliveryLbl.text = resources.getString(R.string.pickup_time)
        }
        // Runs after every option, including the neutral one, so cash visibility always follows
        // the latest address state.
        setCashVisibleOrNot()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The layout is inflated without attaching it to the container; the returned view is the
        // `view` that every findViewById call above depends on.
        return inflater.inflate(R.layout.fragment_my_order, container, false)
    }

    /**
     * EventBus delivers String events on the main thread, so the adapter and view calls here touch
     * the UI directly. Null and unmatched strings are ignored, and matching is case-insensitive.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(liveFeed: String?) {
        if (liveFeed != null) {
            // The edit-view event turns editing and remove buttons off, then notifies the adapter
            // so rows redraw. mShoppedProductsListAdapter!! throws if an event arrives before the
            // adapter is created.
            if (liveFeed.equals(AppConstants.MYORDER_EDIT_VIEW, ignoreCase = true)) {
                bIsEdit = false
                isRemoveVisible = false
                mShoppedProductsListAdapter!!.notifyDataSetChanged()
            } else if (liveFeed.equals(AppConstants.MYORDER_EDIT_DONE, ignoreCase = true)) {
                // The edit-done event sets both flags to true and redraws the rows.
                bIsEdit = true
                isRemoveVisible = true
                mShoppedProductsListAdapter!!.notifyDataSetChanged()
            } else if (liveFeed.equals(AppConstants.MYORDER_EDIT_DONE, ignoreCase = true)) {
                bIsEdit = true
                isRemoveVisible = true
                mShoppedProductsListAdapter!!.notifyDataSetChanged()
            } else if (liveFeed.equals("add_address", ignoreCase = true)) {
                val addProfileDetails = view!!.findViewById<TextViewPlus>(R.id.tvAddInforMore)
                addProfileDetails!!.performClick()
            }
        }
    }

    companion object {
        /**
         * A three-decimal string constant shared by all instances, separate from the "0" that
         * cart_discount starts with.
         */
        internal val cart_discount_default_value = "0.000"
    }
}
