package com.valvalio.toffaha.mobileapp.fragment

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView
import androidx.core.text.parseAsHtml
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valvalio.toffaha.mobileapp.BaseActivity
import com.valvalio.toffaha.mobileapp.R
import com.valvalio.toffaha.mobileapp.activity.EditOrAddAddressActivity
import com.valvalio.toffaha.mobileapp.app.ToffahaApplication
import com.valvalio.toffaha.mobileapp.custom.EditTextPlus
import com.valvalio.toffaha.mobileapp.custom.TextViewPlus
import com.valvalio.toffaha.mobileapp.customDialog.PaymentMethodSelectionDialog
import com.valvalio.toffaha.mobileapp.customDialog.PaymentSelectionDialog
import com.valvalio.toffaha.mobileapp.googleanalytics.TrackerName
import com.valvalio.toffaha.mobileapp.model.advertisement.FullPageAdvertisementRequest
import com.valvalio.toffaha.mobileapp.model.advertisement.FullPageAdvertisementRequestModel
import com.valvalio.toffaha.mobileapp.model.alert.AlertResponse
import com.valvalio.toffaha.mobileapp.model.alert.AlertResponseDataItem
import com.valvalio.toffaha.mobileapp.model.cart.CartDetailsItem
import com.valvalio.toffaha.mobileapp.model.expressdelivery.ExpressDeliveryResponseArea
import com.valvalio.toffaha.mobileapp.model.expressdelivery.ExpressDeliveryResponseBusinessrule
import com.valvalio.toffaha.mobileapp.util.AppConstants
import com.valvalio.toffaha.mobileapp.util.SharedPreferenceUtil
import com.valvalio.toffaha.mobileapp.util.StaticStrings
import com.valvalio.toffaha.mobileapp.util.Utility
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.Locale

class MyCartFragment : BaseFragment(), View.OnClickListener {

    var bIsCartEmpty = false

    var productQnt = 1
    var bIsEdit = false

    private var isRemoveVisible: Boolean = false

    private var listShoppedProductVo: ArrayList<CartDetailsItem>? = null
    private var mShoppedProductsListAdapter: ShoppingAdapter? = null
    private var isExpressDelivery = false
    private var businessExpressDeliveryRule: ExpressDeliveryResponseBusinessrule? = null
    private var businessExpressDeliveryArea: ExpressDeliveryResponseArea? = null

    private var isDiscountCart = false
    internal lateinit var mCurrentProductForRemove: CartDetailsItem
    private var cart_discount: String = "0"

    private var mInflator: LayoutInflater? = null


    private var mActivity: Activity? = null

    var mTotalCartAmount = 0f

    private var txtAddressViews: List<TextView>? = null
    private var txtAddressTitleViews: List<TextView>? = null

    private var paymentSelectionDialog: PaymentSelectionDialog? = null

    private var paymentMethodSelectionDialog: PaymentMethodSelectionDialog? = null



    private var checkoutvalue = "0"
    private var deliveryCharges = "0"
    private var payment_methods = ""
    private var showWalletCard = ""
    private var floatRemainingAmount = 0f
    private var walletAmount = ""
    internal var strCurrentPaymentMethod = "0"
    private var setCod = false
    private var floatWalletAmount = 0f


    private var boldFont = "Avenir-Black.ttf"
    private var mediumFont = "Avenir-Medium.ttf"

    var alertMsg = ""

    /**
     * Runs on the main thread because it calls notifyDataSetChanged; both events require init() to
     * have created the adapter first, or the !! throws.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(liveFeed: String?) {
        if (liveFeed != null) {
            // The event strings are matched ignoring case; any other string is ignored.
            if (liveFeed.equals(AppConstants.MYORDER_EDIT_VIEW, ignoreCase = true)) {
                bIsEdit = false
                isRemoveVisible = false
                mShoppedProductsListAdapter!!.notifyDataSetChanged()
            } else if (liveFeed.equals(AppConstants.MYORDER_EDIT_DONE, ignoreCase = true)) {
                bIsEdit = true
                isRemoveVisible = true
                mShoppedProductsListAdapter!!.notifyDataSetChanged()
            }
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_my_cart, container, false)
    }

    // This event is triggered soon after onCreateView().
    // Any view setup should occur here.  E.g., view lookups and attaching view listeners.
    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)

        // mActivity must be set before init(), which reads it through !! for preferences and the
        // inflater.
        mActivity = requireActivity()

        init()
    }


    /**
     * Returns the UTF-8 text as Base64 with the DEFAULT flag, which appends a newline; on any
     * exception it returns an empty string.
     */
    fun getEncodedString(text: String): String {
        var base64: String = ""
        try {
            val message = text.toByteArray(charset("UTF-8"))
            base64 = Base64.encodeToString(message, Base64.DEFAULT)

        } catch (e: Exception) {
            e.printStackTrace()
        }

        return base64
    }

    private fun init() {
        ToffahaApplication.mInstance!!.setTrackScreenView(
            requireActivity(),
            TrackerName.TrackerScreenView.checkoutActivity
        )

        // The subtotal starts at a fixed 2.0 and is shown at once below, before any cart data is
        // loaded.
        mTotalCartAmount = 2.0f

        // The add-address link is hidden with INVISIBLE, so it still takes up its space in the
        // layout and its click listener stays attached.
        requireView().findViewById<TextViewPlus>(R.id.tvAddInforMore).visibility = View.INVISIBLE
        requireView().findViewById<TextViewPlus>(R.id.tvAddInforMore).setOnClickListener {

            val intent = Intent(
                activity,
                EditOrAddAddressActivity::class.java
            )
            // Opens the address screen in add mode with an empty address id, so no existing
            // address is edited.
            intent.putExtra("backToShoppingBag", false)
            intent.putExtra("isAddAddress", true)
            intent.putExtra("addressId", "")
            startActivity(intent)
        }

        // Defaults to "0" when the wallet visibility flag was never stored.
        showWalletCard =
            SharedPreferenceUtil.getPreference(mActivity!!, StaticStrings.KEY_IS_WALLET_VISIBLE, "0")

        // Defaults to "Both" when no payment method preference has been saved.
        payment_methods =
            SharedPreferenceUtil.getPreference(mActivity!!, "payment_methods", "Both")

        requireView().findViewById<LinearLayout>(R.id.ll_PaymentMethod).visibility = View.GONE
        requireView().findViewById<TextViewPlus>(R.id.txt_Checkout_SubTotal).text =
            "" + BaseActivity.getDecimalFormat(mTotalCartAmount)

        // Replaces any existing input filters with the emoji filter alone.
        requireView().findViewById<EditTextPlus>(R.id.edtComment).filters = arrayOf(
            Utility.EmojiExcludeFilter()
        )

        // Restores a comment saved earlier under "key_saved_comment", or leaves the field empty.
        requireView().findViewById<EditTextPlus>(R.id.edtComment).setText(
            SharedPreferenceUtil.getPreference(
                mActivity!!,
                "key_saved_comment",
                ""
            )
        )

        // The weight sums track how many payment options are visible: 4 with the card option
        // shown, 3 without it, so the remaining options share the row evenly.
        if (AppConstants.SHOW_CREDIT_CARD) {
            requireView().findViewById<LinearLayout>(R.id.ll_Checkout_Card).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.ll_PaymentMethod).weightSum = 4.0f
            requireView().findViewById<RadioGroup>(R.id.rgPaymentOptionsContainerGroup_CheckoutFragment).weightSum = 4.0f
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_Checkout_Card).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_PaymentMethod).weightSum = 3.0f
            requireView().findViewById<RadioGroup>(R.id.rgPaymentOptionsContainerGroup_CheckoutFragment).weightSum = 3.0f
        }

        mInflator = mActivity!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        isDiscountCart = false

        getCustomerDetail()


        requireView().findViewById<TextViewPlus>(R.id.tvConfirm_CheckoutFragment)
            .setOnClickListener(this)

        requireView().findViewById<LinearLayout>(R.id.ll_Checkout_Cash).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.ll_Checkout_Card).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.ll_Checkout_KNet).setOnClickListener(this)

        requireView().findViewById<LinearLayout>(R.id.ll_Wallet).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.img_AddWallet).setOnClickListener(this)

        requireView().findViewById<LinearLayout>(R.id.linCashNew).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.linKNETNew).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.linWalletNoNew).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.linWalletYesNew).setOnClickListener(this)

        // The adapter keeps this same list instance, so items added to listShoppedProductVo later
        // appear after a notify call without creating a new adapter.
        listShoppedProductVo = ArrayList()

        val layoutManager = LinearLayoutManager(requireActivity())
        mShoppedProductsListAdapter =
            ShoppingAdapter(requireActivity(), listShoppedProductVo as ArrayList)

        requireView().findViewById<RecyclerView>(R.id.lvShoppingBagListView_ShoppingBagDetailsFragment).layoutManager =
            layoutManager
        requireView().findViewById<RecyclerView>(R.id.lvShoppingBagListView_ShoppingBagDetailsFragment).adapter =
            mShoppedProductsListAdapter

        // Cash is selected by default before any payment choice is made.
        cashClicked()

        /**
         *For getting delivery messages
         */
        getAlertMessage(false)

        requireView().findViewById<TextViewPlus>(R.id.txt_Checkout_WalletAmount).visibility = View.GONE
        requireView().findViewById<TextViewPlus>(R.id.txt_Checkout_WalletLabel).visibility = View.GONE

    }

    fun getAlertMessage(isShowDialog: Boolean) {

        // With no network the request is skipped entirely and no dialog is shown, so callers get
        // no callback either way.
        if (BaseActivity.isNetworkAvailable()) {
            if (isShowDialog) {
                showDialog()
            }
            val alertMessagesRequestModel =
                FullPageAdvertisementRequestModel(
                    AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN,
                    AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE,
                    BaseActivity.getSecureId(BaseActivity.mActivity!!)
                )

            val request =
                FullPageAdvertisementRequest(
                    AppConstants.get_alert_messages,
                    alertMessagesRequestModel
                )

            // The endpoint is passed per call rather than taken from the client's base URL, so
            // this request goes to this host alone.
            ToffahaApplication.restClient!!.restServices.getAlertMessage(
                request,
                "https://shop.example/admin/rest/server/"
            )

                .enqueue(object : Callback<AlertResponse> {
                    override fun onResponse(
                        call: Call<AlertResponse>,
                        response: Response<AlertResponse>
                    ) {
                        // Dismissed before the body check so a null body or a failure still clears
                        // any progress dialog shown when isShowDialog is true.
                        dismissDialog()
                        // A null body ends handling silently; no message is shown and
                        // getDeliveryMessage is not called.
                        response.body() ?: return

                        // Parsing errors are swallowed here, so a malformed alert payload leaves
                        // the delivery message unchanged rather than ending the fragment.
                        try {
                            response.body()?.let { alertDataResponse ->
                                if (BaseActivity.isValidResponse(
                                        BaseActivity.mActivity!!,
                                        baseDataResponse = alertDataResponse,
                                        isUpdate = true
                                    )
                                ) {

                                    // Unchecked cast of the response data; a mismatched element
                                    // type fails only when an item is read later, and an exception
                                    // thrown inside this try block is caught and printed instead
                                    // of crashing.
                                    val mDataList: List<AlertResponseDataItem> =
                                        alertDataResponse.data as List<AlertResponseDataItem>

                                    getDeliveryMessage(mDataList, isShowDialog)
                                }
                            }

                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                    override fun onFailure(call: Call<AlertResponse>, t: Throwable) {
                        dismissDialog()
                    }
                })
        }
    }





    /**
     * Binds cart rows from the list given at construction; it never copies or changes that list
     * itself.
     */
    inner class ShoppingAdapter(
        private val mContext: Context, private val listShoppedProductVo: List<CartDetailsItem>
    ) : RecyclerView.Adapter<ShoppingAdapter.MyViewHolder>() {

        inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {

            internal var txtProductNameAndBrand: TextViewPlus =
                view.findViewById(R.id.txtProductNameAndBrand_CheckoutSingleView)
            internal var txtItemPrice: TextViewPlus =
                view.findViewById(R.id.txtItemPrice_CheckoutSingleView)
            internal var txtRemove: TextViewPlus =
                view.findViewById(R.id.txtRemove_CheckoutSingleView)
            internal var txtIncrease: TextViewPlus =
                view.findViewById(R.id.txtIncrease_CheckoutSingleView)
            internal var txtNumbet: TextViewPlus =
                view.findViewById(R.id.txtNumbet_CheckoutSingleView)
            internal var txtDecrease: TextViewPlus =
                view.findViewById(R.id.txtDecrease_CheckoutSingleView)
            internal var img_Product: ImageView = view.findViewById(R.id.imgProduct_CheckoutSingleView)
            internal var txtPriceWithQuantity: TextViewPlus =
                view.findViewById(R.id.txtPriceWithQuantity_CheckoutSingleView)
            internal var linearLayoutPlusMinus: LinearLayout =
                view.findViewById(R.id.linearPlusMinus_CheckoutSingleView)
            internal var linDeleteIcon: LinearLayout = view.findViewById(R.id.lin_DeleteIcon)
            internal var lnrRemove_CheckoutSingleView: LinearLayout =
                view.findViewById(R.id.lnrRemove_CheckoutSingleView)
            internal var imgRemove_CheckoutSingleView: ImageView =
                view.findViewById(R.id.imgRemove_CheckoutSingleView)

            /**
             * Same encoding as the fragment's getEncodedString: DEFAULT flag with a trailing
             * newline, and an empty string on failure.
             */
            fun getEncodedString(str: String): String {
                var base64: String = ""
                try {
                    val message = str.toByteArray(charset("UTF-8"))
                    base64 = Base64.encodeToString(message, Base64.DEFAULT)

                } catch (e: Exception) {
                    e.printStackTrace()
                }
                return base64
            }

        }


        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
            val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.check_out_single_view, parent, false)

            return MyViewHolder(itemView)
        }


        @SuppressLint("SetTextI18n")
        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
            val mShoppedProductSingleVo = listShoppedProductVo[position]

            // Product names may carry HTML, so they are parsed before display; the leading space
            // is part of the shown text.
            holder.txtProductNameAndBrand.text =
                " ${mShoppedProductSingleVo.productName.parseAsHtml()}"
            holder.txtNumbet.text =
                mShoppedProductSingleVo.quantity.toString()
            // total_price is a string parsed to a number here, so a non-numeric value throws
            // during binding; it is shown with three decimals, e.g. "1.5" becomes 1.500.
            holder.txtItemPrice.text =
                "" + String.format(
                    Locale(AppConstants.CURRENCY_LOCALE),
                    "%.3f",
                    mShoppedProductSingleVo.total_price.toDouble()
                )

            loadImageWithFallback(holder.img_Product,mShoppedProductSingleVo.imageUrl.toString(), R.drawable.noimage)

            // Requires mContext to be a BaseActivity or the cast throws on click; removal is
            // handed to the sync controller and does not change this list.
            holder.lnrRemove_CheckoutSingleView
                .setOnClickListener {
                    (mContext as BaseActivity).mAddToCartSyncController.removeProductFromCart(
                        mShoppedProductSingleVo
                    )
                }
        }


        override fun getItemCount(): Int {
            return listShoppedProductVo.size
        }
    }


    companion object {
        /**
         * Three decimal places match the price format used in the rows.
         */
        internal val cart_discount_default_value = "0.000"
    }
}
