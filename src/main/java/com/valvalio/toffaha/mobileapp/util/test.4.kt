/*
 * Runs a stepped checkout screen inside a fragment. init wires the Back, Next and Continue
 * Shopping buttons to change currentStep and pass it to setSteps. It also reads stored preferences
 * for wallet visibility, payment methods and the order comment, and prepares the payment row and
 * the cart list. The delivery option in PICKUP_SELECTED_DELIVERY_OPTION steers both the navigation
 * and the address: pickup moves two steps at a time and replaces the selected address with the
 * store's pickup address from businessRule. setCashVisibleOrNot then reads that address's cod flag
 * to show or hide the cash option.
 */
package com.valvalio.toffaha.mobileapp.util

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
import com.valvalio.toffaha.mobileapp.fragment.BaseFragment
import com.valvalio.toffaha.mobileapp.googleanalytics.TrackerName
import com.valvalio.toffaha.mobileapp.interfaces.OnDialogClickResponse
import com.valvalio.toffaha.mobileapp.model.cart.CartDetailsItem
import com.valvalio.toffaha.mobileapp.model.login.Businessrule
import com.valvalio.toffaha.mobileapp.model.login.CustomerAddress
import java.util.ArrayList
import org.greenrobot.eventbus.EventBus

class test : BaseFragment(), View.OnClickListener, OnDialogClickResponse {

    internal var isDiscountCart: Boolean = false
    internal var mActivity: Activity? = null
    /**
     * Holds the chosen delivery option and starts at 0. Next and Back compare it with
     * PICKUP_SELECTED (2) to detect pickup. Next also compares it with
     * getPICKUP_DELIVERY_OPTION(), and a match there makes Next show the select-a-delivery-option
     * toast.
     */
    private var PICKUP_SELECTED_DELIVERY_OPTION: Int = 0
    private var isCODShow: Boolean = false
    private var mInflator: LayoutInflater? = null
    internal var mTotalCartAmount: Float = 0.toFloat()
    private var listShoppedProductVo: ArrayList<CartDetailsItem>? = null
    private var isDeliveryAvailable: Boolean = false
    private var isPickUpAvailable: Boolean = false
    /**
     * Must be non-null before init runs with pickup selected, because init reads the pickup COD
     * flag, static address id and minimum order from it with !!.
     */
    private var businessRule: Businessrule? = null

    /**
     * When true, Next skips all step logic and only posts CALLCARTSCREEN on the EventBus.
     */
    private var isAppUnderMaintanance: Boolean = false

    private var setCod: Boolean = false
    private var selectedCustomerAddress: CustomerAddress? = null
    private var savedddressId: String? = null
    private var payment_methods: String = ""
    private var PICKUP_SELECTED = 2
    /**
     * The 1-based step passed to setSteps. It moves by 1, or by 2 when pickup is selected, so with
     * pickup Next goes from 1 to 3 and Back goes from 3 to 1.
     */
    private var currentStep = 1
    var isClicked = true

    private var showWalletCard = ""

    /**
     * Must run while the fragment has a view and mActivity is set, because every lookup uses
     * view!! and mActivity!! and throws otherwise.
     */
    private fun init() {
        ToffahaApplication.mInstance!!
            .setTrackScreenView(mActivity!!, TrackerName.TrackerScreenView.checkoutActivity)

        setSteps(currentStep)

        view!!.findViewById<TextViewPlus>(R.id.tvBack).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {

                // This mirrors Next, which jumps two steps for pickup, so the skipped step is also
                // skipped on the way back.
                if (PICKUP_SELECTED_DELIVERY_OPTION == PICKUP_SELECTED) {
                    currentStep -= 2
                } else {
                    currentStep -= 1
                }

                setSteps(currentStep)
            }
        })


        view!!.findViewById<TextViewPlus>(R.id.tvNext).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {

                if (isAppUnderMaintanance) {       //If App is under maintenance
                    EventBus.getDefault().post(AppConstants.CALLCARTSCREEN)
                } else {
                    // When both options are offered the user must pick one. Pickup advances
                    // locally, and any other choice goes through callStep2.
                    if (isPickUpAvailable && isDeliveryAvailable) {     // If Both delivery and PickUp option is available

                        if (PICKUP_SELECTED_DELIVERY_OPTION == getPICKUP_DELIVERY_OPTION()) {

                            BaseActivity.showToast(getString(R.string.validation_select_delivery_option))

                        } else if (PICKUP_SELECTED_DELIVERY_OPTION == PICKUP_SELECTED) {

                            // This jumps straight over the next step, for example from step 1 to
                            // step 3.
                            currentStep += 2
                            setSteps(currentStep)

                            //No need to call API

                        } else {
                            callStep2()
                        }
                    } else if (isPickUpAvailable) {

                        // When only pickup is offered, any option other than pickup is rejected
                        // with the same toast as an unchosen option.
                        if (PICKUP_SELECTED_DELIVERY_OPTION == PICKUP_SELECTED) {

                            currentStep += 2
                            setSteps(currentStep)

                            //No need to call API
                        } else {
                            BaseActivity.showToast(getString(R.string.validation_select_delivery_option))
                        }
                    } else {
                        // This is reached whenever pickup is not offered, whether or not delivery
                        // is, and the step change is left to callStep2.
                        callStep2()
                    }
                }
            }
        })

        view!!.findViewById<TextViewPlus>(R.id.tvContinueShopping).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // On the first step there is nothing to go back to, so this leaves checkout for
                // the home tab. On later steps it goes back the same way Back does. setSteps runs in all cases.
                if (currentStep == 1) {
                    EventBus.getDefault().post(AppConstants.HOMETAB)
                } else if (PICKUP_SELECTED_DELIVERY_OPTION == PICKUP_SELECTED) {
                    currentStep -= 2
                } else {
                    currentStep -= 1
                }
                setSteps(currentStep)
            }
        })

        view!!.findViewById<TextViewPlus>(R.id.tvApply).setOnClickListener(ApplyClickListener(this))


        view!!.findViewById<TextViewPlus>(R.id.tvAddInforMore).visibility = View.VISIBLE
        view!!.findViewById<TextViewPlus>(R.id.tvAddInforMore).setOnClickListener {

            // Opens the address editor with backToShoppingBag and isAddAddress set to true and an
            // empty addressId.
            startActivity(Intent(mActivity, EditOrAddAddressActivity::class.java).apply {
                putExtra("backToShoppingBag",true)
                putExtra("isAddAddress",true)
                putExtra("addressId","")
            })

        }

        // Falls back to "0" when no wallet visibility is stored, just as payment_methods below
        // falls back to "Both".
        showWalletCard = SharedPreferenceUtil.getPreference(mActivity!!,
            StaticStrings.KEY_IS_WALLET_VISIBLE, "0")

        payment_methods = SharedPreferenceUtil.getPreference(mActivity!!, "payment_methods", "Both")

        val addressTable = AddressTable(mActivity!!)

        val cols = ArrayList<String>()

        // Quotes are doubled so the id cannot break out of the SQL literal
        val query = "id='" + savedddressId?.replace("'", "''") + "'"

        addressTable.selectData(query)

        // For delivery this leaves a fresh non-null address, so setCashVisibleOrNot takes its
        // address branch rather than the null branch.
        selectedCustomerAddress = CustomerAddress()

        // Pickup orders use the store's static pickup address
        if (PICKUP_SELECTED_DELIVERY_OPTION == PICKUP_SELECTED) {
            selectedCustomerAddress = null
            selectedCustomerAddress = CustomerAddress()
            selectedCustomerAddress!!.cod = businessRule!!.pickupCOD
            selectedCustomerAddress!!.id = businessRule!!.pickUpStaticAddressId
            selectedCustomerAddress!!.minimumOrder = businessRule!!.pickupMinimumOrder
            // The pickup id is also saved under SP_LastSelectedAddressId, so later reads of that
            // preference get the pickup address.
            savedddressId = selectedCustomerAddress!!.id
            SharedPreferenceUtil.setPreference(mActivity!!, SharedPreferenceUtil.SP_LastSelectedAddressId, savedddressId!!)
        }

        addressTable.selectData()

        view!!.findViewById<LinearLayout>(R.id.ll_PaymentMethod).visibility = View.GONE

        // Shows mTotalCartAmount as formatted by BaseActivity.getDecimalFormat. The empty-string
        // prefix turns the result into text.
        view!!.findViewById<TextViewPlus>(R.id.txt_Checkout_SubTotal).text = "" + BaseActivity.getDecimalFormat(mTotalCartAmount)

        // Emoji input is filtered out, and any comment saved under key_saved_comment is put back
        // into the field.
        view!!.findViewById<EditTextPlus>(R.id.edtComment).filters = arrayOf<InputFilter>(Utility.EmojiExcludeFilter())
        view!!.findViewById<EditTextPlus>(R.id.edtComment).setText(SharedPreferenceUtil.getPreference(mActivity!!, "key_saved_comment", ""))


        // The card option takes a fourth slot in the payment row
        if (AppConstants.SHOW_CREDIT_CARD) {
            view!!.findViewById<LinearLayout>(R.id.ll_Checkout_Card).visibility = View.VISIBLE

            view!!.findViewById<LinearLayout>(R.id.ll_PaymentMethod).weightSum = 4f

            view!!.findViewById<RadioGroup>(R.id.rgPaymentOptionsContainerGroup_CheckoutFragment).weightSum = 4f
        } else {
            view!!.findViewById<LinearLayout>(R.id.ll_Checkout_Card).visibility = View.GONE

            // Without the card slot, the three remaining options share the row evenly by weight.
            view!!.findViewById<LinearLayout>(R.id.ll_PaymentMethod).weightSum = 3f

            view!!.findViewById<RadioGroup>(R.id.rgPaymentOptionsContainerGroup_CheckoutFragment).weightSum = 3f
        }


        mInflator = mActivity!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        isDiscountCart = false


        // The add label is wrapped in <u> tags so that Html.fromHtml renders it underlined.
        val pinkUnderLine = "<u>" + resources.getString(R.string.add) + "</u>"
        view!!.findViewById<TextViewPlus>(R.id.img_AddWallet).text = Html.fromHtml(pinkUnderLine)

        getUserWalletAmount()


        // All of these payment and wallet views share this fragment as their listener, so their
        // clicks are handled in the fragment's own onClick.
        view!!.findViewById<TextViewPlus>(R.id.tvConfirm_CheckoutFragment).setOnClickListener(this)
        view!!.findViewById<LinearLayout>(R.id.relCheckOut).setOnClickListener(this)
        view!!.findViewById<LinearLayout>(R.id.ll_Checkout_Cash).setOnClickListener(this)
        view!!.findViewById<LinearLayout>(R.id.ll_Checkout_Card).setOnClickListener(this)
        view!!.findViewById<LinearLayout>(R.id.linCardNew).setOnClickListener(this)
        view!!.findViewById<LinearLayout>(R.id.ll_Checkout_KNet).setOnClickListener(this)
        view!!.findViewById<LinearLayout>(R.id.ll_Wallet).setOnClickListener(this)
        view!!.findViewById<TextViewPlus>(R.id.img_AddWallet).setOnClickListener(this)

        view!!.findViewById<LinearLayout>(R.id.linCashNew).setOnClickListener(this)
        view!!.findViewById<LinearLayout>(R.id.linKNETNew).setOnClickListener(this)
        view!!.findViewById<LinearLayout>(R.id.linWalletNoNew).setOnClickListener(this)
        view!!.findViewById<LinearLayout>(R.id.linWalletYesNew).setOnClickListener(this)


        // The product list starts empty on each init, and the RecyclerView gets a vertical
        // LinearLayoutManager.
        listShoppedProductVo = ArrayList()

        val recylerViewLayoutManager = LinearLayoutManager(mActivity!!)
        view!!.findViewById<RecyclerView>(R.id.lvShoppingBagListView_ShoppingBagDetailsFragment)!!.layoutManager = recylerViewLayoutManager


    }

    /**
     * Returns whether cash on delivery may be offered, and shows or hides linCashNew to match
     * where the answer is decided. With isCODShow off, the option is hidden and the result is
     * false. With it on, a cod of "1" shows the option and "2" hides it. Any other cod value, or a
     * null address, returns true without touching the view, so the earlier visibility stays as it
     * was.
     */
    fun setCashVisibleOrNot(): Boolean {

        return if (isCODShow) {
            if (selectedCustomerAddress != null) {
                if (selectedCustomerAddress!!.cod.equals("1")) {
                    view!!.findViewById<LinearLayout>(R.id.linCashNew).visibility = View.VISIBLE
                    true
                } else if (selectedCustomerAddress!!.cod.equals("2")) {
                    view!!.findViewById<LinearLayout>(R.id.linCashNew).visibility = View.GONE
                    false
                } else {
                    true
                }
            } else {
                true
            }
        } else {
            view!!.findViewById<LinearLayout>(R.id.linCashNew).visibility = View.GONE
            false
        }
    }

    companion object
}
