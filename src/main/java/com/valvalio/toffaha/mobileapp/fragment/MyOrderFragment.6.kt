package com.valvalio.toffaha.mobileapp.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.Html
import android.text.InputFilter
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.RadioGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valvalio.toffaha.mobileapp.BaseActivity
import com.valvalio.toffaha.mobileapp.R
import com.valvalio.toffaha.mobileapp.activity.EditOrAddAddressActivity
import com.valvalio.toffaha.mobileapp.app.ToffahaApplication
import com.valvalio.toffaha.mobileapp.custom.EditTextPlus
import com.valvalio.toffaha.mobileapp.custom.TextViewPlus
import com.valvalio.toffaha.mobileapp.database.AddressTable
import com.valvalio.toffaha.mobileapp.googleanalytics.TrackerName
import com.valvalio.toffaha.mobileapp.interfaces.OnDialogClickResponse
import com.valvalio.toffaha.mobileapp.model.cart.CartDetailsItem
import com.valvalio.toffaha.mobileapp.model.login.Businessrule
import com.valvalio.toffaha.mobileapp.model.login.CustomerAddress
import com.valvalio.toffaha.mobileapp.util.AppConstants
import com.valvalio.toffaha.mobileapp.util.SharedPreferenceUtil
import com.valvalio.toffaha.mobileapp.util.StaticStrings
import com.valvalio.toffaha.mobileapp.util.Utility
import org.greenrobot.eventbus.EventBus

// Checkout screen: builds its views and click listeners, and decides whether the cash option is shown.
class MyOrderFragment : BaseFragment(), View.OnClickListener, OnDialogClickResponse {

    companion object

    // Parent activity instance
    internal var mActivity: Activity? = null
    // Declare list to hold shopping bag items
    private var listShoppedProductVo: ArrayList<CartDetailsItem>? = null
    private var mInflator: LayoutInflater? = null
    private var businessRule: Businessrule? = null
    internal var mTotalCartAmount: Float = 0.toFloat()
    private var selectedCustomerAddress: CustomerAddress? = null
    // Id of the address to load from the address table
    private var savedddressId: String? = null
    internal var isDiscountCart: Boolean = false
    var isPickUpAvailable: Boolean = false
    var isDeliveryAvailable: Boolean = false
    var isAppUnderMaintanance: Boolean = false
    private var isCODShow: Boolean = false
    private var setCod = false

    // Payment methods preference, "Both" by default
    private var payment_methods = ""
    private var showWalletCard = ""
    var PICKUP_SELECTED_DELIVERY_OPTION: Int = 0
    // Delivery option value meaning pick-up is selected
    var PICKUP_SELECTED: Int = 2
    var currentStep: Int = 1

    private fun init() {
        ToffahaApplication.mInstance!!.setTrackScreenView(mActivity!!, TrackerName.TrackerScreenView.checkoutActivity)
        setSteps(currentStep)
        view!!.findViewById<TextViewPlus>(R.id.tvBack).setOnClickListener({
            // Pick-up skips one step in both directions. Next adds 2 and Back subtracts 2, so with
            // pick-up selected step 3 goes back to step 1.
            if (PICKUP_SELECTED_DELIVERY_OPTION == PICKUP_SELECTED) {
                currentStep = currentStep - 2
            } else {
                currentStep = currentStep - 1
            }
            setSteps(currentStep)
        })

        view!!.findViewById<TextViewPlus>(R.id.tvNext).setOnClickListener({
            // While the app is under maintenance, Next never advances the steps and only posts
            // CALLCARTSCREEN to the event bus.
            if (!isAppUnderMaintanance) {
                // When both pick-up and delivery are offered, the default option value
                // PICKUP_DELIVERY_OPTION counts as no choice, and a toast asks the user to pick
                // one.
                if (isPickUpAvailable && isDeliveryAvailable) {
                    if (PICKUP_SELECTED_DELIVERY_OPTION == PICKUP_DELIVERY_OPTION) {
                        BaseActivity.showToast(getString(R.string.validation_select_delivery_option))
                    } else {
                        if (PICKUP_SELECTED_DELIVERY_OPTION == PICKUP_SELECTED) {
                            currentStep = currentStep + 2
                            setSteps(currentStep)
                        } else {
                            callStep2()
                        }
                    }
                } else if (isPickUpAvailable) {
                    if (PICKUP_SELECTED_DELIVERY_OPTION == PICKUP_SELECTED) {
                        currentStep = currentStep + 2
                        setSteps(currentStep)
                    } else {
                        BaseActivity.showToast(getString(R.string.validation_select_delivery_option))
                    }
                } else {
                    callStep2()
                }
            } else {
                EventBus.getDefault().post(AppConstants.CALLCARTSCREEN)
            }
        })

        view!!.findViewById<TextViewPlus>(R.id.tvContinueShopping).setOnClickListener({
            // On step 1 this button posts HOMETAB to leave checkout. On later steps it goes back
            // one step, ignoring the pick-up double step that tvBack applies.
            if (currentStep == 1) {
                EventBus.getDefault().post(AppConstants.HOMETAB)
            } else {
                currentStep = currentStep - 1
            }
            setSteps(currentStep)
        })

        view!!.findViewById<TextViewPlus>(R.id.tvApply).setOnClickListener(InitApplyClickListener(this@MyOrderFragment))

        view!!.findViewById<TextViewPlus>(R.id.tvAddInforMore).setVisibility(View.VISIBLE)
        view!!.findViewById<TextViewPlus>(R.id.tvAddInforMore).setOnClickListener {
            val loIntent = Intent(mActivity, EditOrAddAddressActivity::class.java)
            loIntent.putExtra("backToShoppingBag", true)
            loIntent.putExtra("isAddAddress", true)
            loIntent.putExtra("addressId", "")
            startActivity(loIntent)
        }
        // getting value from shared preferences, to check whether wallet card visible or not
        showWalletCard = SharedPreferenceUtil.getPreference(mActivity!!, StaticStrings.KEY_IS_WALLET_VISIBLE, "0")

        // Get Payment methods from shared preferences
        payment_methods = SharedPreferenceUtil.getPreference(mActivity!!, "payment_methods", "Both")

        val addressDatabaseTable = AddressTable(mActivity!!)
        // The id is concatenated straight into the selection string, so a null savedddressId
        // yields the text "null" inside the quotes.
        addressDatabaseTable.selectData("id='" + savedddressId + "'")
        selectedCustomerAddress = CustomerAddress()
        // For pick-up, the address is replaced by one built from the business rule: pick-up COD
        // flag, static pick-up address id and pick-up minimum order. This requires businessRule to
        // be non-null.
        if (PICKUP_SELECTED_DELIVERY_OPTION == PICKUP_SELECTED) {
            selectedCustomerAddress = null
            selectedCustomerAddress = CustomerAddress()
            selectedCustomerAddress!!.cod = businessRule!!.pickupCOD
            selectedCustomerAddress!!.id = businessRule!!.pickUpStaticAddressId
            selectedCustomerAddress!!.minimumOrder = businessRule!!.pickupMinimumOrder
            // The pick-up address id becomes the saved id and is persisted as the last selected
            // address, so later reads see pick-up rather than the previously chosen delivery
            // address.
            savedddressId = selectedCustomerAddress!!.id
            SharedPreferenceUtil.setPreference(mActivity!!, SharedPreferenceUtil.SP_LastSelectedAddressId, savedddressId!!)
        }
        addressDatabaseTable.selectData()

        // Payment method controlling


        view!!.findViewById<LinearLayout>(R.id.ll_PaymentMethod).setVisibility(View.GONE)

        // Shows the cart total as it is when the view is built. Later amount changes must rewrite
        // this field themselves.
        view!!.findViewById<TextViewPlus>(R.id.txt_Checkout_SubTotal).text = "" + BaseActivity.getDecimalFormat(mTotalCartAmount) // First time showing subtotal amount


        // Emojis are filtered out of the comment field, and the previously saved comment text is
        // restored into it.
        view!!.findViewById<EditTextPlus>(R.id.edtComment).setFilters(arrayOf<InputFilter>(Utility.EmojiExcludeFilter()))
        view!!.findViewById<EditTextPlus>(R.id.edtComment).setText(SharedPreferenceUtil.getPreference(mActivity!!, "key_saved_comment", ""))

        // The card option adds a fourth column. Weight sums go from 3 to 4 so the options share
        // the row evenly whether or not the card is shown.
        if (AppConstants.SHOW_CREDIT_CARD) {
            view!!.findViewById<LinearLayout>(R.id.ll_Checkout_Card).setVisibility(View.VISIBLE)
            view!!.findViewById<LinearLayout>(R.id.ll_PaymentMethod).setWeightSum(4f)
            view!!.findViewById<RadioGroup>(R.id.rgPaymentOptionsContainerGroup_CheckoutFragment).setWeightSum(4f)
        } else {
            view!!.findViewById<LinearLayout>(R.id.ll_Checkout_Card).setVisibility(View.GONE)
            view!!.findViewById<LinearLayout>(R.id.ll_PaymentMethod).setWeightSum(3f)
            view!!.findViewById<RadioGroup>(R.id.rgPaymentOptionsContainerGroup_CheckoutFragment).setWeightSum(3f)
        }

        mInflator = mActivity!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Discount state is reset on every init, so a discount has to be applied again after the
        // view is rebuilt.
        isDiscountCart = false

        val walletText = "<u>" + resources.getString(R.string.add) + "</u>"
        view!!.findViewById<TextViewPlus>(R.id.img_AddWallet).text = Html.fromHtml(walletText)
        getUserWalletAmount()

        val editText = "<u>" + resources.getString(R.string.edit) + "</u>"
        view!!.findViewById<TextViewPlus>(R.id.tvPreBookEdit).text = Html.fromHtml(editText)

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
        val mLayoutManager = LinearLayoutManager(mActivity!!)
        view!!.findViewById<RecyclerView>(R.id.lvShoppingBagListView_ShoppingBagDetailsFragment).setLayoutManager(mLayoutManager)

    }

    // Shows or hides the cash option from the selected address's COD setting; returns whether cash stays available
    fun setCashVisibleOrNot(): Boolean {
        // Cash visibility depends first on isCODShow; when it is false, cash is hidden and false
        // is returned whatever the address says.
        return if (isCODShow) {
            // A cod value of "1" shows cash and "2" hides it. Any other value, or a null address,
            // leaves the view untouched and still returns true.
            if (selectedCustomerAddress != null && selectedCustomerAddress!!.cod == "1") {
                // Here the view is looked up as nullable and only shown if found, unlike the "2"
                // and disabled branches, which dereference it directly.
                val linCashNew = view!!.findViewById<View>(R.id.linCashNew) as LinearLayout?
                if (linCashNew != null)
                    linCashNew.setVisibility(View.VISIBLE)
                // Every branch that changes cash visibility calls paymentGridManage() so the
                // payment grid is laid out again for the changed set of options.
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


}
