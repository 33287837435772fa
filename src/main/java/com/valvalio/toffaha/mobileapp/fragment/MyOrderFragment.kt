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

class MyOrderFragment : BaseFragment(), View.OnClickListener, OnDialogClickResponse {

    var onDialogClickResponse: OnDialogClickResponse? = null

    private var mShoppedProductsListAdapter: ShoppingAdapter? = null
    private var listShoppedProductVo: ArrayList<CartDetailsItem>? = null
    private var mCurrentProductForRemove: CartDetailsItem? = null

    private var txtAddressTitleViews: MutableList<TextView?>? = null
    private var txtAddressViews: MutableList<TextView?>? = null

    private var strCurrentPaymentMethod: String =
        BaseActivity.Companion_2.PAY_METHOD_NONE
    var bIsEdit: Boolean = false
    private var isRemoveVisible: Boolean = false

    private var mInflator: LayoutInflater? = null
    private var mActivity: Activity? = null

    private var mTotalCartAmount: Float = 0.toFloat()

    var bIsCartEmpty: Boolean = false

    private var cart_discount: String = "0"
    private var checkoutvalue: String = "0"

    /**
     * Option codes: 0 means nothing chosen, 1 means delivery, 2 means pickup;
     * deliveryOrPickup(Int) compares against these values.
     */
    var PICKUP_DELIVERY_OPTION: Int = 0
    var PICKUP_SELECTED_DELIVERY_OPTION: Int = 0
    var PICKUP_DELIVERY_SELECTED: Int = 1
    var PICKUP_SELECTED = 2

    var productQnt = 1
    var currentStep = 1
    private var isCODShow = false
    private var isOrderSlotsShow = false
    private var isKnetShow = false
    private var isAmexShow = false
    private var isCreditCardShow = false
    private var isVerifiedMobile = false
    private var isVerifiedMobileBusiness = false
    private var isDeliveryAvailable = false
    private var isExpressDeliveryAvailable = false
    private var isExpressDelivery = false
    private var isPickUpAvailable = false
    private var isDiscountCart: Boolean = false

    private var isAppUnderMaintanance = false
    private var businessRule: Businessrule? = null
    private var login: LoginData? = null
    private var mFusedLocationClient: FusedLocationProviderClient? = null

    private var payment_methods = ""

    /**
     * lateinit: reading before assignment throws UninitializedPropertyAccessException.
     */
    private lateinit var timeSlotdata: List<TimeSlotDataItem>
    private var setCod: Boolean = false
    private lateinit var selectedTimeSlot: TimeSlotOrderSlot
    private var selectedCustomerAddress: CustomerAddress? = null
    private lateinit var selectedPromoCode: PromoCode
    private var paymentSelectionDialog: PaymentSelectionDialog? = null
    private var paymentMethodSelectionDialog: PaymentMethodSelectionDialog? = null
    private var itsFirstTimeCalled = true
    private var boldFont: String = "Avenir-Black.ttf"
    private var mediumFont: String = "Avenir-Medium.ttf"
    private var floatWalletAmount = 0.0f
    private var floatRemainingAmount = 0.0f
    private var walletAmount = ""
    private var showWalletCard = ""
    private var businessExpressDeliveryRule: ExpressDeliveryResponseBusinessrule? = null
    private var businessExpressDeliveryArea: ExpressDeliveryResponseArea? = null
    private var deliveryCharges = "0"
    private var firstTimeCalled = true
    private var tempSelectedAdd: CustomerAddress? = null
    private var savedddressId: String? = null
    private var isClicked = true
    private lateinit var selectedEditedCustomerAddress: CustomerAddress
    private var alertMsg = ""

    fun deliveryOrPickup() {
        // With both modes offered, the screen opens in the neutral state; with only pickup, the
        // delivery button is hidden but pickup is not preselected; with only delivery, delivery is
        // selected right away.
        if (isPickUpAvailable && isDeliveryAvailable) {
            linPickUpOrDelivery!!.visibility = View.VISIBLE
            deliveryOrPickup(PICKUP_DELIVERY_OPTION)
        } else if (isPickUpAvailable) {
            linPickUpOrDelivery!!.visibility = View.VISIBLE
            linDelivery!!.visibility = View.GONE
        } else if (isDeliveryAvailable) {
            deliveryOrPickup(PICKUP_DELIVERY_SELECTED)
        }

        // Listeners are set every time this runs, replacing earlier ones, so repeated calls do not
        // stack handlers.
        linPickUp!!.setOnClickListener { deliveryOrPickup(PICKUP_SELECTED) }
        linDelivery!!.setOnClickListener { deliveryOrPickup(PICKUP_DELIVERY_SELECTED) }
    }

    fun deliveryOrPickup(optionToSelect: Int) {
        // Records the option in PICKUP_SELECTED_DELIVERY_OPTION even when it matches none of the
        // three branches below; only setCashVisibleOrNot still runs in that case.
        PICKUP_SELECTED_DELIVERY_OPTION = optionToSelect
        // PICKUP_DELIVERY_OPTION (0) is the neutral state: both buttons are drawn unpressed and no
        // address is chosen, so the user must pick one before continuing.
        if (optionToSelect == PICKUP_DELIVERY_OPTION) {
            selectedCustomerAddress = null
            linDelivery!!.setBackgroundResource(R.drawable.button_theme)
            tvDelivery!!.setTextColor(resources.getColor(R.color.colorPrimary))
            imgDeliveryLogo!!.setTint(R.color.colorPrimary)
            linPickUp!!.setBackgroundResource(R.drawable.button_theme)
            tvPickup!!.setTextColor(resources.getColor(R.color.colorPrimary))
            imgPickUpLogo!!.setTint(R.color.colorPrimary)
            tvDeliveryLbl!!.text = resources.getString(R.string.delivery_time)
        } else if (optionToSelect == PICKUP_DELIVERY_SELECTED) {
            linDelivery!!.setBackgroundResource(R.drawable.button_theme_pressed)
            tvDelivery!!.setTextColor(resources.getColor(R.color.white))
            imgDeliveryLogo!!.setTint(R.color.white)
            linPickUp!!.setBackgroundResource(R.drawable.button_theme)
            tvPickup!!.setTextColor(resources.getColor(R.color.colorPrimary))
            imgPickUpLogo!!.setTint(R.color.colorPrimary)
            // Switching to delivery drops any earlier pickup address and saves an empty id as the
            // last selected address, so a later restore does not fall back to the pickup address.
            selectedCustomerAddress = null
            savedddressId = ""
            SharedPreferenceUtil.setPreference(
                mActivity!!, SharedPreferenceUtil.SP_LastSelectedAddressId,
                savedddressId!!
            )
            getUserWalletAmount()
            tvDeliveryLbl!!.text = resources.getString(R.string.delivery_time)
        } else if (optionToSelect == PICKUP_SELECTED) {
            linDelivery!!.setBackgroundResource(R.drawable.button_theme)
            tvDelivery!!.setTextColor(resources.getColor(R.color.colorPrimary))
            imgDeliveryLogo!!.setTint(R.color.colorPrimary)
            linPickUp!!.setBackgroundResource(R.drawable.button_theme_pressed)
            tvPickup!!.setTextColor(resources.getColor(R.color.white))
            imgPickUpLogo!!.setTint(R.color.white)
            // Pickup needs businessRule to be loaded first; the address below is built from its
            // pickup fields and fails on a null rule.
            selectedCustomerAddress = null
            // Pickup orders use a static address taken from the business rules
            selectedCustomerAddress = CustomerAddress()
            selectedCustomerAddress!!.cod = businessRule!!.pickupCOD
            selectedCustomerAddress!!.id = businessRule!!.pickUpStaticAddressId
            selectedCustomerAddress!!.minimumOrder = businessRule!!.pickupMinimumOrder

            // The pickup address id is saved as the last selected address so later screens treat
            // pickup like a chosen delivery address.
            savedddressId = selectedCustomerAddress!!.id
            SharedPreferenceUtil.setPreference(
                mActivity!!, SharedPreferenceUtil.SP_LastSelectedAddressId,
                savedddressId!!
            )
            // The wallet amount is fetched again after every option change, because the selected
            // address (and its minimum order and COD rule) has just changed.
            getUserWalletAmount()
            tvDeliveryLbl!!.text = resources.getString(R.string.pickup_time)
        }
        // Runs last, after selectedCustomerAddress is set, so cash-on-delivery visibility follows
        // the address just chosen (null for the neutral state).
        setCashVisibleOrNot()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_my_order, container, false)
    }

    companion object {
        /**
         * Discount value used when none applies, written with three decimal places.
         */
        val cart_discount_default_value = "0.000"
    }

    /**
     * Receives String events on the main thread; any other payload is ignored. Names are compared
     * ignoring case.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(obj: Any?) {
        if (obj is String) {
            if (obj.equals(AppConstants.MYORDER_EDIT_VIEW, ignoreCase = true)) {
                // MYORDER_EDIT_VIEW turns the remove controls off and MYORDER_EDIT_DONE turns them
                // on; the adapter is refreshed so rows redraw with the new flag.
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
                // Reuses the click handler of the add-address view instead of opening the address
                // flow directly.
                tvAddInforMore!!.performClick()
            } else if (obj.equals(AppConstants.UPDATE_SLOT, true)) getPreDeliverySlot()
            else if (obj.equals(AppConstants.ADDRESS_SELECTION, true)) {
                // ADDRESS_SELECTION applies tempSelectedAdd, which must be set before this event
                // is posted.
                getAlertMessage(false)
                selectedCustomerAddress = tempSelectedAdd!!
                savedddressId = tempSelectedAdd!!.id
                SharedPreferenceUtil.setPreference(
                    mActivity!!, SharedPreferenceUtil.SP_LastSelectedAddressId,
                    savedddressId!!
                )
                // Addresses are redrawn before cash visibility is updated, so both use the newly
                // applied address.
                renderAllAvailableAddresses()
                setCashVisibleOrNot()

            }
        }
    }
}
