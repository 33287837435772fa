/*
 * Runs a cart-and-checkout screen: it loads the cart into a list shared with a RecyclerView
 * adapter, shows subtotal, delivery, wallet deduction and total, and sends the order according to
 * a payment code. Amount state (mTotalCartAmount, deliveryCharges, cart_discount,
 * strCurrentPaymentMethod) is shared by many methods, and setWalletAmount rewrites the wallet line
 * and total after each change. onViewCreated calls init, which wires the views, selects cash and
 * starts the customer and alert requests; onResume reloads the version flags and the cart. Orders
 * go out either as a Volley JSON post in confirmOrderProcess or as a URL opened in a payment web
 * view.
 */
package com.valvalio.toffaha.mobileapp.fragment

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.text.InputType
import android.text.TextUtils
import android.util.Base64
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.AuthFailureError
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.toolbox.ImageLoader
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.NetworkImageView
import com.google.gson.Gson
import com.valvalio.toffaha.mobileapp.BaseActivity
import com.valvalio.toffaha.mobileapp.BaseActivity.Companion.getDecimalFormat
import com.valvalio.toffaha.mobileapp.BaseActivity.Companion.getSecureId
import com.valvalio.toffaha.mobileapp.BaseActivity.Companion.isLogined
import com.valvalio.toffaha.mobileapp.BaseActivity.Companion.isNetworkAvailable
import com.valvalio.toffaha.mobileapp.BaseActivity.Companion.isValidResponse
import com.valvalio.toffaha.mobileapp.BaseActivity.Companion.logoutRequest
import com.valvalio.toffaha.mobileapp.BaseActivity.Companion.setActivityfinishAffinity
import com.valvalio.toffaha.mobileapp.BaseActivity.Companion.setLog
import com.valvalio.toffaha.mobileapp.BaseActivity.Companion.setSnackBar
import com.valvalio.toffaha.mobileapp.R
import com.valvalio.toffaha.mobileapp.activity.CardPaymentWebviewActivity
import com.valvalio.toffaha.mobileapp.activity.DashboardActivity
import com.valvalio.toffaha.mobileapp.activity.SignupAddAddressActivity
import com.valvalio.toffaha.mobileapp.activity.KnetPaymentWebviewActivity
import com.valvalio.toffaha.mobileapp.activity.MyOrderCheckoutActivity
import com.valvalio.toffaha.mobileapp.activity.PrepaidCardActivity
import com.valvalio.toffaha.mobileapp.activity.LoginActivity
import com.valvalio.toffaha.mobileapp.activity.ThankYouActivity
import com.valvalio.toffaha.mobileapp.api.RestClient
import com.valvalio.toffaha.mobileapp.app.ToffahaApplication
import com.valvalio.toffaha.mobileapp.custom.EditTextPlus
import com.valvalio.toffaha.mobileapp.custom.SIRadioButton
import com.valvalio.toffaha.mobileapp.custom.TextViewPlus
import com.valvalio.toffaha.mobileapp.customDialog.PaymentMethodSelectionDialog
import com.valvalio.toffaha.mobileapp.customDialog.PaymentSelectionDialog
import com.valvalio.toffaha.mobileapp.googleanalytics.TrackerName
import com.valvalio.toffaha.mobileapp.model.CommonResponseModel
import com.valvalio.toffaha.mobileapp.model.addtocart.AddToCartRequest
import com.valvalio.toffaha.mobileapp.model.addtocart.AddToCartRequestModel
import com.valvalio.toffaha.mobileapp.model.addtocart.AddToCartResponse
import com.valvalio.toffaha.mobileapp.model.advertisement.FullPageAdvertisementRequest
import com.valvalio.toffaha.mobileapp.model.advertisement.FullPageAdvertisementRequestModel
import com.valvalio.toffaha.mobileapp.model.alert.AlertResponse
import com.valvalio.toffaha.mobileapp.model.alert.AlertResponseDataItem
import com.valvalio.toffaha.mobileapp.model.cart.CartCountRequest
import com.valvalio.toffaha.mobileapp.model.cart.CartCountRequestModel
import com.valvalio.toffaha.mobileapp.model.cart.CartDeleteRequest
import com.valvalio.toffaha.mobileapp.model.cart.CartDeleteRequestModel
import com.valvalio.toffaha.mobileapp.model.cart.CartDeleteResponse
import com.valvalio.toffaha.mobileapp.model.cart.CartDeleteResponseModel
import com.valvalio.toffaha.mobileapp.model.cart.CartDetailsItem
import com.valvalio.toffaha.mobileapp.model.cart.CartDetailsResponse
import com.valvalio.toffaha.mobileapp.model.cartdiscount.CartDiscountRequest
import com.valvalio.toffaha.mobileapp.model.cartdiscount.CartDiscountRequestModel
import com.valvalio.toffaha.mobileapp.model.checkout.CheckOutResponse
import com.valvalio.toffaha.mobileapp.model.checkout.CheckOutResponseData
import com.valvalio.toffaha.mobileapp.model.checkversion.CheckVersionRequest
import com.valvalio.toffaha.mobileapp.model.checkversion.CheckVersionRequestModel
import com.valvalio.toffaha.mobileapp.model.checkversion.CheckVersionResponse
import com.valvalio.toffaha.mobileapp.model.customer.CustomerDetailsRequest
import com.valvalio.toffaha.mobileapp.model.customer.CustomerDetailsRequestModel
import com.valvalio.toffaha.mobileapp.model.expressdelivery.ExpressDeliveryResponseArea
import com.valvalio.toffaha.mobileapp.model.expressdelivery.ExpressDeliveryResponseBusinessrule
import com.valvalio.toffaha.mobileapp.model.login.LoginResponse
import com.valvalio.toffaha.mobileapp.model.logout.LogoutRequest
import com.valvalio.toffaha.mobileapp.model.logout.LogoutRequestModel
import com.valvalio.toffaha.mobileapp.model.walletamount.WalletAmountResponse
import com.valvalio.toffaha.mobileapp.util.AppCommonUtil
import com.valvalio.toffaha.mobileapp.util.AppConstants
import com.valvalio.toffaha.mobileapp.util.AppConstants.CART_COUNT
import com.valvalio.toffaha.mobileapp.util.AppConstants.HOMETAB
import com.valvalio.toffaha.mobileapp.util.AppConstants.SHOW_CREDIT_CARD
import com.valvalio.toffaha.mobileapp.util.AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN
import com.valvalio.toffaha.mobileapp.util.AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE
import com.valvalio.toffaha.mobileapp.util.AppConstants.WS_REQUEST_PARAM_WALLETAMOUNT
import com.valvalio.toffaha.mobileapp.util.AppConstants.add_to_cart_v9
import com.valvalio.toffaha.mobileapp.util.AppConstants.get_cart_details_v9
import com.valvalio.toffaha.mobileapp.util.AppConstants.get_cart_discount_v3
import com.valvalio.toffaha.mobileapp.util.AppConstants.isEnglishLang
import com.valvalio.toffaha.mobileapp.util.DateTime
import com.valvalio.toffaha.mobileapp.util.SharedPreferenceUtil
import com.valvalio.toffaha.mobileapp.util.StaticStrings
import com.valvalio.toffaha.mobileapp.util.Utility
import java.util.Locale
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Fragment that is its own click listener: every option row and the confirm button registered in
 * init report to onClick, which tells them apart by view id. Its inner classes (the adapter, the
 * dialog listeners and the alert close listeners) read and write the fragment's fields directly,
 * so they all share one set of cart and payment state with it.
 */
class MyCartFragment : BaseFragment(), View.OnClickListener {

    var bIsCartEmpty = false

    var productQnt = 1
    /**
     * Edit-mode flag flipped by onEvent; getCartDetails reads it to decide the delete-icon state
     * after a refresh.
     */
    var bIsEdit = false

    /**
     * Read by ShoppingAdapter.onBindViewHolder for every row to show or hide the delete icon.
     * Changing it has no visible effect until the adapter is notified, which is why every writer
     * calls notifyDataSetChanged right after.
     */
    private var isRemoveVisible: Boolean = false

    /**
     * The very list instance handed to ShoppingAdapter in init; getCartDetails clears and refills
     * it in place, so the adapter sees new items without being recreated. Assigning a new list to
     * this field would leave the adapter drawing the old one.
     */
    private var listShoppedProductVo: ArrayList<CartDetailsItem>? = null
    private var mShoppedProductsListAdapter: ShoppingAdapter? = null
    /**
     * Set only by the express-delivery dialog buttons; confirmOrderProcess sends it as
     * express_delivery "1" or "0", both in the JSON body and in the wallet-and-KNET URL.
     */
    private var isExpressDelivery = false
    /**
     * Both express fields are dereferenced with !! in showExpressDeliveryConfirmationDialog, so
     * the area must be assigned before that dialog opens or building the dialog throws.
     */
    private var businessExpressDeliveryRule: ExpressDeliveryResponseBusinessrule? = null
    private var businessExpressDeliveryArea: ExpressDeliveryResponseArea? = null

    var isDiscountCart = false
    /**
     * Item that the delete confirmation dialog passes to setDeleteCartAPI; it must be assigned
     * before that dialog's confirm button is pressed, because showAlertMessageDelete dereferences
     * it with !!.
     */
    var mCurrentProductForRemove: CartDetailsItem? = null
    /**
     * Cart discount as a decimal string. Every amount calculation parses it with toFloat, so it
     * must stay numeric; with "0" the remaining amount equals subtotal plus delivery, e.g. 5.25 +
     * 1.5 − 0 = 6.75.
     */
    var cart_discount = "0"

    private var mInflator: LayoutInflater? = null


    /**
     * Host activity captured in onViewCreated; most methods and network callbacks dereference it
     * with !!, so they rely on the view having been created first.
     */
    var mActivity: Activity? = null

    /**
     * Cart subtotal before delivery and discount. init seeds it, getCartDetails replaces it with
     * the server's totalAmount, and each total computation adds deliveryCharges to it. Every
     * branch of setOrderFromCheckout refuses to place the order while it is 0 or below.
     */
    var mTotalCartAmount = 0f
    /**
     * Looks the label up on every access instead of caching it; view!! throws if read after the
     * fragment's view has been destroyed.
     */
    private val txt_Checkout_Total: TextViewPlus?
        get() = view!!.findViewById(R.id.txt_Checkout_Total)

    private var txtAddressViews: List<TextView>? = null
    private var txtAddressTitleViews: List<TextView>? = null

    /**
     * Kept so DialogResponse can dismiss the dialog after handling a click; replaced each time
     * showPaymentSelectionDialog runs.
     */
    private var paymentSelectionDialog: PaymentSelectionDialog? = null

    /**
     * Kept so PaymentMethodSelectionDialogRequst can dismiss the dialog; replaced each time
     * showPaymentMethodSelectionDialog runs.
     */
    private var paymentMethodSelectionDialog: PaymentMethodSelectionDialog? = null



    /**
     * Text label for the chosen method ("COD", "KNET", "WALLET" and so on), set in
     * confirmOrderProcess and written only into the request log line.
     */
    private var checkoutvalue = "0"
    /**
     * Delivery charge as a decimal string: reset to "0" by getCustomerDetail and set to the area
     * charge when express delivery is accepted. Every total parses it with toFloat; only
     * setWalletAmount tolerates a blank value, treating it as no charge.
     */
    private var deliveryCharges = "0"
    /**
     * Payment-method setting read from preferences with default "Both"; getCartDetails stores the
     * server's value under SharedPreferenceUtil.payment_methods and getCheckVersion reloads it.
     */
    private var payment_methods = ""
    /**
     * Wallet visibility flag as a string: with "1" setWalletAmount may deduct the balance, with
     * "0" setWalletAmount and getCheckVersion hide the wallet views. Loaded in init and refreshed
     * by getCheckVersion.
     */
    private var showWalletCard = ""
    /**
     * Scratch amount recomputed on each pass through setOrderFromCheckout and confirmOrderProcess
     * just before being formatted into a URL or JSON field; no value carries meaning from one call
     * to the next.
     */
    private var floatRemainingAmount = 0f
    /**
     * Wallet deduction as text, set by setWalletAmount: the applied amount when the wallet is
     * deducted, otherwise cart_discount_default_value.
     */
    private var walletAmount = ""
    /**
     * Payment code string. cashClicked sets "1", knetClicked "2", walletClicked "3",
     * creditCardClicked "6"; PaymentMethodSelectionDialogRequst copies whatever code its dialog
     * reports, and setOrderFromCheckout forces "3" when the total label reads zero. It holds "0"
     * only until init runs cashClicked.
     */
    internal var strCurrentPaymentMethod = "0"
    private var setCod = false
    private var floatWalletAmount = 0f


    private var boldFont = "Avenir-Black.ttf"
    private var mediumFont = "Avenir-Medium.ttf"

    /**
     * Delivery message last chosen by getDeliveryMessage. It is not cleared between calls, so when
     * no rule matches the label keeps showing the earlier message.
     */
    var alertMsg = ""

    /**
     * EventBus handler for plain String events, delivered on the main thread. Comparisons ignore
     * case: MYORDER_EDIT_VIEW clears both edit flags, MYORDER_EDIT_DONE sets both, and every row
     * is then rebound so the delete icons follow. Other strings are ignored; the adapter is
     * dereferenced with !!, so an event arriving before init has built it throws.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(liveFeed: String?) {
        if (liveFeed != null) {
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

        // requireActivity throws if the fragment is not attached. The field must be set before
        // init, because init and every request it starts dereference mActivity with !!.
        mActivity = requireActivity()

        init()
    }


    /**
     * Turns text into Base64 of its UTF-8 bytes using Base64.DEFAULT, which wraps long output and
     * ends it with a line break; "Hi" becomes "SGk=" followed by a newline. If encoding throws,
     * the empty string is returned. The KNET URLs use it to carry the order comment.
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

    /**
     * One-time screen setup run from onViewCreated. It records the screen view with the app
     * tracker, restores saved values into the views, sizes the payment row for the card option,
     * routes click listeners to onClick, binds the adapter to an empty list, selects cash as the
     * default method and starts two asynchronous requests (customer details and delivery alerts)
     * whose callbacks later overwrite the totals and the alert label.
     */
    private fun init() {
        ToffahaApplication.mInstance!!.setTrackScreenView(
            requireActivity(),
            TrackerName.TrackerScreenView.checkoutActivity
        )

        // Seeds the subtotal with 2.0 so the subtotal label shows a number before getCartDetails
        // replaces it with the server total; totals computed by callbacks that finish earlier use
        // this value.
        mTotalCartAmount = 2.0f

        // The add-address link starts invisible but still gets a listener; it opens
        // SignupAddAddressActivity in add mode with an empty address id and backToShoppingBag
        // false.
        requireView().findViewById<TextViewPlus>(R.id.tvAddInforMore).visibility = View.INVISIBLE
        requireView().findViewById<TextViewPlus>(R.id.tvAddInforMore).setOnClickListener {

            val intent = Intent(
                activity,
                SignupAddAddressActivity::class.java
            )
            intent.putExtra("backToShoppingBag", false)
            intent.putExtra("isAddAddress", true)
            intent.putExtra("addressId", "")
            startActivity(intent)
        }

        // Wallet visibility as last stored; "0" when never stored, which keeps the wallet hidden
        // until getCheckVersion saves the server's flag.
        showWalletCard =
            SharedPreferenceUtil.getPreference(mActivity!!, StaticStrings.KEY_IS_WALLET_VISIBLE, "0")

        payment_methods =
            SharedPreferenceUtil.getPreference(mActivity!!, "payment_methods", "Both")

        requireView().findViewById<LinearLayout>(R.id.ll_PaymentMethod).visibility = View.GONE
        requireView().findViewById<TextViewPlus>(R.id.txt_Checkout_SubTotal).text =
            "" + BaseActivity.getDecimalFormat(mTotalCartAmount)

        // Replaces any existing input filters with one that drops emoji, so the comment sent with
        // the order carries none.
        requireView().findViewById<EditTextPlus>(R.id.edtComment).filters = arrayOf(
            Utility.EmojiExcludeFilter()
        )

        // Restores the comment saved under key_saved_comment by the edtComment branch of onClick,
        // or empty when none was saved.
        requireView().findViewById<EditTextPlus>(R.id.edtComment).setText(
            SharedPreferenceUtil.getPreference(
                mActivity!!,
                "key_saved_comment",
                ""
            )
        )

        // With the card option shown there are four option slots, otherwise three; setting the
        // matching weightSum keeps each visible option at an equal share of the row.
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

        // Fires asynchronously; its callback resets deliveryCharges to "0", stores the wallet
        // balance and rewrites the delivery and total labels, possibly after getCartDetails has
        // already drawn them.
        getCustomerDetail()


        // The confirm button and every payment row share onClick, which dispatches on view id.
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

        // The adapter keeps this same list reference; getCartDetails fills it later, so it starts
        // empty here.
        listShoppedProductVo = ArrayList()

        val layoutManager = LinearLayoutManager(requireActivity())
        mShoppedProductsListAdapter =
            ShoppingAdapter(requireActivity(), listShoppedProductVo as ArrayList)

        requireView().findViewById<RecyclerView>(R.id.lvShoppingBagListView_ShoppingBagDetailsFragment).layoutManager =
            layoutManager
        requireView().findViewById<RecyclerView>(R.id.lvShoppingBagListView_ShoppingBagDetailsFragment).adapter =
            mShoppedProductsListAdapter

        // Cash is the default selection: sets code "1" and recomputes the wallet and total views.
        // It has to come after the view lookups above are possible, since it finds several views
        // with requireView.
        cashClicked()

        /**
         *For getting delivery messages
         */
        getAlertMessage(false)

        // Both wallet summary labels start hidden; setWalletAmount hides the amount label again
        // whenever the balance is positive.
        requireView().findViewById<TextViewPlus>(R.id.txt_Checkout_WalletAmount).visibility = View.GONE
        requireView().findViewById<TextViewPlus>(R.id.txt_Checkout_WalletLabel).visibility = View.GONE

    }

    /**
     * Requests the delivery alert rules and hands the list to getDeliveryMessage; offline it does
     * nothing. The progress dialog is shown only when asked, but dismissDialog is called on every
     * response and failure. The request reuses the full-page advertisement request types with the
     * alert-messages request name, the API token, the device type and the device's secure id.
     */
    fun getAlertMessage(isShowDialog: Boolean) {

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

            ToffahaApplication.restClient!!.restServices.getAlertMessage(
                request,
                "https://shop.example/admin/rest/server/"
            )

                .enqueue(object : Callback<AlertResponse> {
                    override fun onResponse(
                        call: Call<AlertResponse>,
                        response: Response<AlertResponse>
                    ) {
                        dismissDialog()
                        // A response without a body ends here with no message to the user.
                        response.body() ?: return

                        try {
                            // isValidResponse with showMessage true lets the server's failure
                            // message reach the user; only valid responses reach the rule list.
                            response.body()?.let { alertDataResponse ->
                                if (BaseActivity.isValidResponse(
                                        BaseActivity.mActivity!!,
                                        commonResponse = alertDataResponse,
                                        showMessage = true
                                    )
                                ) {

                                    // Unchecked cast of the response data; a payload of another
                                    // shape throws and is swallowed by the catch below, leaving
                                    // the alert label unchanged.
                                    val mDataList: List<AlertResponseDataItem> =
                                        alertDataResponse.data as List<AlertResponseDataItem>

                                    getDeliveryMessage(mDataList, isShowDialog)
                                }
                            }

                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                    // Network failures only hide the progress dialog; the alert label keeps its
                    // text.
                    override fun onFailure(call: Call<AlertResponse>, t: Throwable) {
                        dismissDialog()
                    }
                })
        }
    }

    /**
     * Picks the delivery message whose rule matches the current weekday and time, then shows it.
     * Rules with dayType 0 apply only on Friday, dayType 1 only on other days, and a rule matches
     * when the current time lies inside its start–end window with both ends inclusive. Each
     * matching rule overwrites alertMsg, so the last match in list order wins. Example: Friday
     * 14:30 with a dayType 0 rule from 10:00 to 18:00 selects it; at 18:01 it no longer matches. A
     * window whose end is earlier than its start matches no time.
     */
    fun getDeliveryMessage(list: List<AlertResponseDataItem>, isShowDialog: Boolean) {

        var getDate = ""
        var getHour = 0
        var getMinute = 0
        // Values not set before a throw keep their defaults: an empty day name, which counts as
        // not Friday, and hour and minute 0.
        try {
            getDate = DateTime.getDayOfWeekFromDate(DateTime.getDate())
            val getTime = DateTime.getTime()
            getHour = DateTime.getHourFromFullTime(getTime).toInt()
            getMinute = DateTime.getMinuteFromFullTime(getTime).toInt()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        var dayType: Int
        var startHour: Int
        var startMinute: Int
        var endHour: Int
        var endMinute: Int

        val selectedDateRemoveTodayDate = getDate.lowercase(Locale.getDefault())
        // Exact match with the English word after lowercasing, so only a day name that lowercases
        // to "friday" selects the Friday rules.
        val isFridayFeb = TextUtils.equals(selectedDateRemoveTodayDate, "friday")

        for (sDays in list) {
            // Rule times are parsed with the same DateTime helpers as the clock. A non-numeric
            // hour or minute throws out of this method into the catch in getAlertMessage's
            // callback, and the label is not updated.
            startHour = DateTime.getHourFromFullTime(sDays.startTime).toInt()
            startMinute = DateTime.getMinuteFromFullTime(sDays.startTime).toInt()

            endHour = DateTime.getHourFromFullTime(sDays.endTime).toInt()
            endMinute = DateTime.getMinuteFromFullTime(sDays.endTime).toInt()

            dayType = sDays.dayType.toInt()

            // Day type 0 applies on Fridays, day type 1 on all other days
            if (isFridayFeb) {
                if (dayType == 0) {

                    // Start check: a later hour, or the same hour with the minute at or past the
                    // start minute; with start 10:30, the time 10:15 fails the minute test.
                    if (getHour > startHour || getHour == startHour && getMinute >= startMinute) {
                        if (getHour < endHour || getHour == endHour && getMinute <= endMinute) {
                            alertMsg =
                                if (AppConstants.isEnglishLang()) sDays.messageEn else sDays.messageAr
                        }
                    }
                }
            } else {
                if (dayType == 1) {

                    if (getHour > startHour || getHour == startHour && getMinute >= startMinute) {
                        if (getHour < endHour || getHour == endHour && getMinute <= endMinute) {
                            alertMsg =
                                if (AppConstants.isEnglishLang()) sDays.messageEn else sDays.messageAr
                        }
                    }
                }
            }
        }
        // Written even when nothing matched, which re-displays the previous alertMsg.
        requireView().findViewById<TextViewPlus>(R.id.tvAlertMessage).setText(alertMsg)
    }

    /**
     * Non-cancellable dialog offering express delivery for the selected area, with the area's
     * message in the current language and its charge. Accepting (second button) turns express on,
     * adopts the area charge as deliveryCharges, rewrites the delivery and total labels, then lets
     * setWalletAmount redo the wallet line and total from the balance stored under
     * SharedPreferenceUtil.wallet_amount. Declining only clears the express flag. Example:
     * subtotal 5.25 and charge "1.5" give a total label of 6.75 before the wallet step.
     */
    private fun showExpressDeliveryConfirmationDialog() {
        val dialog = Dialog(this.requireActivity())
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.layout_dialog_express_delivery_alert)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        val window = dialog.window
        window!!.attributes.windowAnimations = R.style.AnimationOutIn
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Copies the window's current attributes before widening to full width and content height,
        // so the other attributes survive the reassignment below.
        val wlp = WindowManager.LayoutParams()
        wlp.copyFrom(dialog.window!!.attributes)
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT
        window.setGravity(Gravity.CENTER)
        window.attributes = wlp

        dialog.findViewById<TextView>(R.id.tvAlertMessage_AlertDialog)
            .setText(if (AppConstants.isEnglishLang()) this.businessExpressDeliveryArea!!.expressDeliveryTimeMsgEn else this.businessExpressDeliveryArea!!.expressDeliveryTimeMsgAr)

        dialog.findViewById<TextView>(R.id.tvAlertPrice_AlertDialog)
            .setText("${this.getString(R.string.express_delivery_charges)} ${this.businessExpressDeliveryArea!!.expressDeliveryCharge} ${this.getString(R.string.kd)}")

        val tvAction1 = dialog.findViewById<View>(R.id.tvAction1_AlertDialog) as TextView
        val tvAction2 = dialog.findViewById<View>(R.id.tvAction2_AlertDialog) as TextView

        tvAction1.visibility = View.VISIBLE
        tvAction2.visibility = View.VISIBLE

        // Accept path; the order matters: deliveryCharges must change before the total is written
        // and before setWalletAmount, which reads it again to work out how much the wallet can
        // cover.
        tvAction2.setOnClickListener {
            dialog.cancel()
            this.isExpressDelivery = true
            this.deliveryCharges = this.businessExpressDeliveryArea!!.expressDeliveryCharge
            this.requireView().findViewById<TextViewPlus>(R.id.tvDeliveryCharges).text =
                "${this.getString(R.string.delivery_charges)} ${this.deliveryCharges} ${this.getString(R.string.kd)}"
            var mCartDeliveryFees = this.deliveryCharges!!.toFloat()
            this.requireView().findViewById<TextViewPlus>(R.id.txt_Checkout_DeliveryCharges)
                .text =
                "${BaseActivity.getDecimalFormat(mCartDeliveryFees.toDouble())}"

            var fTotal: Float
            fTotal = this.mTotalCartAmount + this.deliveryCharges!!.toFloat()

            this.requireView().findViewById<TextViewPlus>(R.id.txt_Checkout_Total)
                .text = "${BaseActivity.getDecimalFormat(fTotal.toDouble())}"

            // setWalletAmount overwrites the total label just written, so the final total reflects
            // any wallet deduction; passing false means no payment dialog opens from here.
            this.setWalletAmount(
                SharedPreferenceUtil.getPreference(
                    this.mActivity!!,
                    SharedPreferenceUtil.wallet_amount,
                    "0"
                )
                    .toFloat(), false
            )

        }


        // Decline path: only the flag changes; the delivery charge and totals keep their current
        // values.
        tvAction1.setOnClickListener {
            dialog.cancel()
            this.isExpressDelivery = false
        }
        dialog.show()

    }

    private fun changePaymentSelection(
        textView: TextView,
        imageView: ImageView
    ) {

        this.requireView().findViewById<TextViewPlus>(R.id.txtKnet)
            .setTextColor(mActivity!!.resources.getColor(R.color.edittext_hint))
        this.requireView().findViewById<TextViewPlus>(R.id.txtCash)
            .setTextColor(mActivity!!.resources.getColor(R.color.edittext_hint))
        this.requireView().findViewById<TextViewPlus>(R.id.txtCreditCard)
            .setTextColor(mActivity!!.resources.getColor(R.color.edittext_hint))
        this.requireView().findViewById<TextViewPlus>(R.id.txtWallet)
            .setTextColor(mActivity!!.resources.getColor(R.color.edittext_hint))

        this.requireView().findViewById<TextViewPlus>(R.id.tvKNETNew)
            .setTextColor(mActivity!!.resources.getColor(R.color.navigation_normal))
        this.requireView().findViewById<TextViewPlus>(R.id.tvCashNew)
            .setTextColor(mActivity!!.resources.getColor(R.color.navigation_normal))
        this.requireView().findViewById<TextViewPlus>(R.id.tvWalletYesNew)
            .setTextColor(mActivity!!.resources.getColor(R.color.navigation_normal))
        this.requireView().findViewById<TextViewPlus>(R.id.tvWalletNoNew)
            .setTextColor(mActivity!!.resources.getColor(R.color.navigation_normal))

        this.requireView().findViewById<ImageView>(R.id.imgCashNew).visibility = View.INVISIBLE
        this.requireView().findViewById<ImageView>(R.id.imgKNETNew).visibility = View.INVISIBLE
        // In the newer row the wallet yes/no images stay visible as radio marks whose drawables
        // onClick swaps, while the cash and KNET marks are hidden until chosen.
        this.requireView().findViewById<ImageView>(R.id.imgWalletYesNew).visibility = View.VISIBLE
        this.requireView().findViewById<ImageView>(R.id.imgWalletNoNew).visibility = View.VISIBLE

        this.requireView().findViewById<ImageView>(R.id.imgKnet)
            .setImageResource(R.drawable.ic_radio_unselect_gray)
        this.requireView().findViewById<ImageView>(R.id.imgCash)
            .setImageResource(R.drawable.ic_radio_unselect_gray)
        this.requireView().findViewById<ImageView>(R.id.imgCreditCard)
            .setImageResource(R.drawable.ic_radio_unselect_gray)
        this.requireView().findViewById<ImageView>(R.id.imgWallet)
            .setImageResource(R.drawable.ic_radio_unselect_gray)

        textView.setTextColor(mActivity!!.resources.getColor(R.color.colorPrimary))
        imageView.visibility = View.VISIBLE
    }

    /**
     * Runs on every return to the screen: refreshes the wallet visibility flags without the
     * set-order path and reloads the cart with a progress dialog. Customer details are fetched
     * again only when isCheckoutEditProfileAddUpdate is set; getCustomerDetail clears that flag on
     * success, so the refetch happens once per change.
     */
    override fun onResume() {
        super.onResume()

        this.getCheckVersion(false)
        this.getCartDetails(true)

        SharedPreferenceUtil.getPreference(
            mActivity!!,
            AppConstants.f_name,
            ""
        )
        SharedPreferenceUtil.getPreference(
            mActivity!!,
            "SP_UserLoggedInStatus",
            false
        )
        val mCheckoutEditProfileAddUpdate = SharedPreferenceUtil.getPreference(
            mActivity!!,
            "isCheckoutEditProfileAddUpdate",
            false
        )

        if (mCheckoutEditProfileAddUpdate)
            this.getCustomerDetail()
    }


    /**
     * Single dispatcher for every view whose listener is this fragment. Payment rows call the
     * matching *Clicked method, which sets strCurrentPaymentMethod and recomputes the totals; rows
     * of the newer layout then also set the wallet yes/no images. The comment and add-wallet
     * branches save the comment text and open PrepaidCardActivity.
     */
    override fun onClick(view: View) {

        when (view.id) {
            // Choosing KNET marks wallet "no" in the newer row, matching code "2", which puts the
            // whole amount on KNET.
            R.id.ll_Checkout_KNet, R.id.linKNETNew -> {
                this.knetClicked()
                this.requireView().findViewById<ImageView>(R.id.imgWalletNoNew)
                    .setImageResource(R.drawable.ic_radio_select)
                this.requireView().findViewById<ImageView>(R.id.imgWalletYesNew)
                    .setImageResource(R.drawable.ic_radio_unselect_white)
            }
            R.id.ll_Checkout_Card -> {
                this.creditCardClicked()
            }
            R.id.ll_Checkout_Cash -> {
                this.cashClicked()
            }
            // Cash and wallet "no" share one path: both select cash ("1") and show wallet "no" as
            // chosen.
            R.id.linCashNew, R.id.linWalletNoNew -> {


                this.cashClicked()
                this.requireView().findViewById<ImageView>(R.id.imgWalletNoNew)
                    .setImageResource(R.drawable.ic_radio_select)
                this.requireView().findViewById<ImageView>(R.id.imgWalletYesNew)
                    .setImageResource(R.drawable.ic_radio_unselect_white)

            }

            R.id.ll_Wallet -> {
                this.walletClicked()
            }
            // walletClicked runs first and may itself switch to cash; the yes/no images are set
            // after it returns.
            R.id.linWalletYesNew -> {
                this.walletClicked()

                this.requireView().findViewById<ImageView>(R.id.imgWalletYesNew)
                    .setImageResource(R.drawable.ic_radio_select)
                this.requireView().findViewById<ImageView>(R.id.imgWalletNoNew)
                    .setImageResource(R.drawable.ic_radio_unselect_white)
            }
            // Logged-in users go to MyOrderCheckoutActivity with an empty bundle; for guests
            // CARTTAB is posted on the default EventBus for another subscriber, so no order is
            // placed from here.
            R.id.tvConfirm_CheckoutFragment -> {
                if (BaseActivity.isLogined()) {
                    BaseActivity.callActivity(
                        MyOrderCheckoutActivity::class.java,
                        Bundle()
                    )
                } else {
                    EventBus.getDefault()
                        .post(AppConstants.CARTTAB)
                }

            }

            // Saves the current comment text so init can restore it the next time the screen is
            // built.
            R.id.edtComment -> {
                SharedPreferenceUtil.setPreference(
                    mActivity!!,
                    "key_saved_comment",
                    BaseActivity.getEditTextValue(requireView().findViewById<EditTextPlus>(R.id.edtComment))
                )
            }

            // setActivityCalled is recorded right after the prepaid-card screen is started.
            R.id.img_AddWallet -> {

                startActivity(Intent(mActivity!!, PrepaidCardActivity::class.java))
                BaseActivity.setActivityCalled()
            }
        }
    }


    /**
     * Selects cash on delivery: code "1", checks the older row's radio, highlights cash in both
     * rows, then recomputes the wallet and total from the balance under
     * WS_REQUEST_PARAM_WALLETAMOUNT with isWalletClicked false, so the payment dialog is never
     * opened from here. A non-numeric stored balance throws inside the try and is only logged,
     * leaving the totals as they were.
     */
    private fun cashClicked() {
        strCurrentPaymentMethod = "1"

        this.requireView().findViewById<SIRadioButton>(R.id.rbtnCashOnDelivery_CheckoutFragment)
            .setChecked(true)

        val txtCash = this.requireView().findViewById<TextViewPlus>(R.id.txtCash)
        val imgCash = this.requireView().findViewById<ImageView>(R.id.imgCash)
        this.changePaymentSelection(txtCash, imgCash)

        val tvCashNew = this.requireView().findViewById<TextViewPlus>(R.id.tvCashNew)
        val imgCashNew = this.requireView().findViewById<ImageView>(R.id.imgCashNew)
        this.changePaymentSelection(tvCashNew, imgCashNew)

        try {
            this.setWalletAmount(
                SharedPreferenceUtil.getPreference(
                    this.mActivity!!,
                    AppConstants.WS_REQUEST_PARAM_WALLETAMOUNT,
                    "0"
                )
                    .toString().toFloat(), false
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Selects KNET: code "2", with the same view updates as cashClicked. Here the stored balance
     * is parsed outside any try, so a non-numeric value throws out of the click handler.
     */
    private fun knetClicked() {
        strCurrentPaymentMethod = "2"
        view!!.findViewById<SIRadioButton>(R.id.rbtnViaKnet_CheckoutFragment)!!.isChecked = true
        changePaymentSelection(view!!.findViewById<TextViewPlus>(R.id.txtKnet)!!, view!!.findViewById<ImageView>(R.id.imgKnet)!!)
        changePaymentSelection(view!!.findViewById<TextViewPlus>(R.id.tvKNETNew)!!, view!!.findViewById<ImageView>(R.id.imgKNETNew)!!)
        setWalletAmount(SharedPreferenceUtil.getPreference(mActivity as Context, AppConstants.WS_REQUEST_PARAM_WALLETAMOUNT, "0").toFloat(), false)
    }

    /**
     * Selects card payment: code "6", checks the radio with id rbtnCashOnDelivery_Card and
     * highlights the card option in the older row, then recomputes the wallet and total.
     */
    private fun creditCardClicked() {
        strCurrentPaymentMethod = "6"
        view!!.findViewById<SIRadioButton>(R.id.rbtnCashOnDelivery_Card)!!.isChecked = true
        changePaymentSelection(view!!.findViewById<TextViewPlus>(R.id.txtCreditCard)!!, view!!.findViewById<ImageView>(R.id.imgCreditCard)!!)
        setWalletAmount(SharedPreferenceUtil.getPreference(mActivity as Context, AppConstants.WS_REQUEST_PARAM_WALLETAMOUNT, "0").toFloat(), false)
    }

    /**
     * Selects the wallet only when the balance under WS_REQUEST_PARAM_WALLETAMOUNT is above 0,
     * setting code "3". setWalletAmount then runs with isWalletClicked true and returns true when
     * it opened the payment selection dialog, after which cash is selected under the dialog.
     * Example with showWalletCard "1": balance 3.0 against 5.25 + 1.5 opens the dialog and
     * switches to cash; balance 10.0 covers it, the total label becomes "0.000" and the wallet
     * stays selected.
     */
    private fun walletClicked() {
        if (SharedPreferenceUtil.getPreference(mActivity as Context, AppConstants.WS_REQUEST_PARAM_WALLETAMOUNT, "0").toFloat() > 0) {
            strCurrentPaymentMethod = "3"
            view!!.findViewById<SIRadioButton>(R.id.rbtn_Wallet)!!.isChecked = true
            changePaymentSelection(view!!.findViewById<TextViewPlus>(R.id.txtWallet)!!, view!!.findViewById<ImageView>(R.id.imgWallet)!!)
            changePaymentSelection(view!!.findViewById<TextViewPlus>(R.id.tvWalletYesNew)!!, view!!.findViewById<ImageView>(R.id.imgWalletYesNew)!!)
            view!!.findViewById<ImageView>(R.id.imgWalletYesNew).setImageResource(R.drawable.ic_radio_select)

            view!!.findViewById<ImageView>(R.id.imgWalletYesNew).visibility = View.VISIBLE
        }
        if (setWalletAmount(SharedPreferenceUtil.getPreference(mActivity as Context, AppConstants.WS_REQUEST_PARAM_WALLETAMOUNT, "0").toFloat(), true)) {
            cashClicked()
        }
    }


    /**
     * method to fetch customer details
     * */
    fun getCustomerDetail() {
        // Identifies a logged-in user by stored user id and a guest by the device's secure id. A
        // valid response clears isCheckoutEditProfileAddUpdate, stores the wallet balance, resets
        // deliveryCharges to "0" (dropping any accepted express charge), rewrites the delivery and
        // total labels and lets setWalletAmount adjust the total. Offline it does nothing, and
        // network failures are ignored.
        if (BaseActivity.isNetworkAvailable()) {
            val customerdetail: CustomerDetailsRequestModel = if (BaseActivity.isLogined()) {
                CustomerDetailsRequestModel(SharedPreferenceUtil.getPreference(mActivity!!, SharedPreferenceUtil.userId, ""), AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN, AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE)
            } else {
                CustomerDetailsRequestModel(BaseActivity.getSecureId(mActivity as Context), AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN, AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE)
            }
            val loginrequest = CustomerDetailsRequest(AppConstants.get_customer_detail, customerdetail)
            val restClient: RestClient? = ToffahaApplication.restClient
            restClient!!.getRestServices().getCustomerDetail(
                    loginrequest, "https://store.example/admin/rest/server/").enqueue(object : Callback<LoginResponse> {
                override fun onResponse(call: Call<LoginResponse>, response: Response<LoginResponse>) {
                    val mLoginResponse = response.body() ?: return
                    try {
                        if (BaseActivity.isValidResponse(mActivity as Context, mLoginResponse, true)) {
                            val mData = mLoginResponse.data
                            if (mData != null) {
                                val customer = mData.customer
                                mData.customerAddressList

                                SharedPreferenceUtil.setPreference(mActivity as Context, SharedPreferenceUtil.isCheckoutEditProfileAddUpdate, false)
                                // When the customer or its walletAmount is missing, the text
                                // "null" reaches parseFloat, which throws; the catch below then
                                // skips every later step, so the labels and stored balance keep
                                // their previous values.
                                val amount = java.lang.Float.parseFloat(customer?.walletAmount.toString())
                                // This key is the one getCartDetails and the express dialog read;
                                // the payment click handlers instead read
                                // AppConstants.WS_REQUEST_PARAM_WALLETAMOUNT, which
                                // getUserWalletAmount writes.
                                SharedPreferenceUtil.setPreference(mActivity as Context, SharedPreferenceUtil.wallet_amount, amount.toString())
                                deliveryCharges = "0"
                                view!!.findViewById<TextViewPlus>(R.id.tvDeliveryCharges).text = getString(R.string.delivery_charges) + " " + deliveryCharges + " " + getString(R.string.kd)
                                val delivery: Float = deliveryCharges!!.toFloat()
                                view!!.findViewById<TextViewPlus>(R.id.txt_Checkout_DeliveryCharges).text = "" + BaseActivity.getDecimalFormat(delivery.toDouble()) + ""
                                // Grand total before the wallet step: subtotal plus the just-reset
                                // delivery charge, e.g. 5.25 + 0 = 5.25.
                                val mTotal = mTotalCartAmount + deliveryCharges!!.toFloat()
                                view!!.findViewById<TextViewPlus>(R.id.txt_Checkout_Total).text = "" + BaseActivity.getDecimalFormat(mTotal.toDouble()) + ""

                                //SetWallet Amount Section
                                setWalletAmount(SharedPreferenceUtil.getPreference(mActivity as Context, SharedPreferenceUtil.wallet_amount, "0").toFloat(), false)
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                override fun onFailure(call: Call<LoginResponse>, t: Throwable) {}

            })
        }
    }

    /**
     * Handles the buttons of PaymentSelectionDialog: action 1 opens the method selection dialog,
     * action 2 simulates a tap on the add-wallet icon, which onClick turns into opening
     * PrepaidCardActivity, and action 0 only closes. The dialog is dismissed after every action,
     * which relies on showPaymentSelectionDialog having set paymentSelectionDialog.
     */
    inner class DialogResponse(val checkOut: MyCartFragment) : PaymentSelectionDialog.OnDialogItemClickListener {
        override fun onItemClick(clickAction: Int) {
            when (clickAction) {
                0 -> {
                }

                1 -> {
                    showPaymentMethodSelectionDialog()
                }

                2 -> {
                    requireView().findViewById<ImageView?>(R.id.img_AddWallet)!!.performClick()
                }
            }
            paymentSelectionDialog!!.dismiss()
        }
    }

    /**
     * Receives the method the user picked: any non-zero action adopts the reported code as
     * strCurrentPaymentMethod, action 0 keeps the current one. Only the code changes; totals and
     * option highlights are not recomputed here.
     */
    inner class PaymentMethodSelectionDialogRequst(val checkOut: MyCartFragment) :
        PaymentMethodSelectionDialog.OnDialogItemClickListener {
        override fun onItemClick(clickAction: Int, paymentMethod: String) {
            if (clickAction != 0) {
                strCurrentPaymentMethod = paymentMethod
            }
            paymentMethodSelectionDialog!!.dismiss()
        }
    }

    // Updates the wallet and total views; returns true when the payment selection dialog was shown.
    private fun setWalletAmount(mUserWalletTotalAmount: Float, isWalletClicked: Boolean): Boolean {
        // The method runs three separate try blocks: compute the wallet and totals, show the
        // dialog, hide the wallet UI when showWalletCard is "0". A failure in the first returns
        // false at once; a failure while showing the dialog returns true and skips the hiding
        // step.
        var isShowPaymentDialog = false
        try {
            setLog("Set wallet amount : $mUserWalletTotalAmount")
            if (mUserWalletTotalAmount > 0) {
                // Amount the wallet could cover: subtotal plus delivery. A blank delivery string
                // counts as no charge, while non-numeric text throws into the catch and the method
                // returns false. The cart discount is not subtracted here.
                val sumOfDishesPriceWithDeliveryCharge: Float
                sumOfDishesPriceWithDeliveryCharge =
                    if (deliveryCharges.toString().trim { it <= ' ' }.isNotEmpty()) {
                        (mTotalCartAmount
                                + deliveryCharges.toFloat())
                    } else {
                        mTotalCartAmount
                    }
                // The balance is deducted only when the wallet radio is checked and the wallet is
                // enabled (showWalletCard "1"); otherwise the full amount stays on the total.
                if (requireView().findViewById<SIRadioButton?>(R.id.rbtn_Wallet)!!.isChecked && (TextUtils.equals(
                        showWalletCard,
                        "1"
                    ))
                ) {
                    // Balance above the amount: the deduction is capped at the amount and the
                    // total becomes cart_discount_default_value, the marker setOrderFromCheckout
                    // reads as fully paid by wallet. Example: balance 10, amount 6.75 gives a
                    // deduction of 6.75 and total "0.000". A balance exactly equal to the amount
                    // takes the else branch.
                    if (mUserWalletTotalAmount > sumOfDishesPriceWithDeliveryCharge) {
                        requireView().findViewById<TextViewPlus?>(R.id.txt_Checkout_WalletAmount)!!.text =
                            "-" + getDecimalFormat(
                                sumOfDishesPriceWithDeliveryCharge
                            )
                        walletAmount =
                            sumOfDishesPriceWithDeliveryCharge.toString()

                        requireView().findViewById<TextViewPlus?>(R.id.txt_Checkout_Total)!!.text =
                            cart_discount_default_value
                    } else {
                        // Partial cover: the whole balance is deducted. Example: balance 3 against
                        // 6.75 shows a total of 3.75, formatted by getDecimalFormat.
                        requireView().findViewById<TextViewPlus?>(R.id.txt_Checkout_WalletAmount)!!.text =
                            "-" + getDecimalFormat(
                                mUserWalletTotalAmount
                            )
                        walletAmount =
                            getDecimalFormat(mUserWalletTotalAmount)
                                .toString()

                        requireView().findViewById<TextViewPlus?>(R.id.txt_Checkout_Total)!!.text =
                            getDecimalFormat(
                                sumOfDishesPriceWithDeliveryCharge - mUserWalletTotalAmount
                            )
                    }
                } else {
                    // Wallet not applied: the deduction text is zero and the total is the full
                    // amount.
                    walletAmount = cart_discount_default_value
                    requireView().findViewById<TextViewPlus?>(R.id.txt_Checkout_WalletAmount)!!.text =
                        cart_discount_default_value
                    requireView().findViewById<TextViewPlus?>(R.id.txt_Checkout_Total)!!.text =
                        getDecimalFormat(
                            sumOfDishesPriceWithDeliveryCharge
                        )
                }
                // The deduction label is hidden again right after being filled; only SIWalletPrice
                // stays shown, with "KD" before the balance.
                requireView().findViewById<TextViewPlus?>(R.id.txt_Checkout_WalletAmount)!!.visibility =
                    View.GONE
                requireView().findViewById<TextViewPlus?>(R.id.SIWalletPrice)!!
                    .setText(getString(R.string.kd) + " " + getDecimalFormat(mUserWalletTotalAmount))
                requireView().findViewById<TextViewPlus?>(R.id.SIWalletPrice)!!.visibility =
                    View.VISIBLE
                // The dialog is needed only when the user chose the wallet and the balance is
                // short: 3 < 6.75 with isWalletClicked true gives true, while any call with
                // isWalletClicked false gives false.
                isShowPaymentDialog =
                    isWalletClicked && mUserWalletTotalAmount < sumOfDishesPriceWithDeliveryCharge
            } else {
                // No usable balance: the balance label and add-wallet icon are hidden, and a
                // wallet tap always leads to the payment selection dialog.
                walletAmount = cart_discount_default_value
                requireView().findViewById<TextViewPlus?>(R.id.SIWalletPrice)!!.setText("0.000 KD")
                requireView().findViewById<TextViewPlus?>(R.id.SIWalletPrice)!!.visibility =
                    View.GONE
                requireView().findViewById<ImageView?>(R.id.img_AddWallet)!!.visibility =
                    View.GONE
                isShowPaymentDialog = isWalletClicked
            }
        } catch (e: Exception) {
            e.printStackTrace()
            setLog("error while wallet amount")
            return false
        }
        try {
            // Showing the dialog is kept apart from the totals step, so a failure here leaves the
            // labels already written in place.
            if (isShowPaymentDialog) {
                showPaymentSelectionDialog()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            setLog("error while wallet amount")
            return true
        }

        try {
            // Wallet switched off: every wallet view is hidden and the payment row's weightSum is
            // recomputed from the options left, e.g. cash visible with the card option gives 3,
            // cash hidden without it gives 1. The row itself ends hidden.
            if (TextUtils.equals(showWalletCard, "0")) {
                requireView().findViewById<TextViewPlus?>(R.id.txt_Checkout_WalletAmount)!!.visibility =
                    View.GONE
                requireView().findViewById<TextViewPlus?>(R.id.txt_Checkout_WalletLabel)!!.visibility =
                    View.GONE
                requireView().findViewById<LinearLayout?>(R.id.ll_Checkout_WalletBalanceView)!!.visibility =
                    View.GONE
                requireView().findViewById<LinearLayout?>(R.id.ll_PaymentMethod)!!.visibility =
                    View.GONE
                requireView().findViewById<LinearLayout?>(R.id.ll_Wallet)!!.visibility =
                    View.GONE
                requireView().findViewById<SIRadioButton?>(R.id.rbtn_Wallet)!!.visibility =
                    View.GONE
                requireView().findViewById<LinearLayout?>(R.id.linWalletNew)!!.visibility =
                    View.GONE
                if (requireView().findViewById<LinearLayout?>(R.id.ll_Checkout_Cash)!!
                        .visibility == View.VISIBLE
                ) {
                    if (SHOW_CREDIT_CARD) {
                        requireView().findViewById<LinearLayout?>(R.id.ll_PaymentMethod)!!
                            .setWeightSum(3f)
                        requireView().findViewById<RadioGroup?>(R.id.rgPaymentOptionsContainerGroup_CheckoutFragment)!!
                            .weightSum = 3f
                    } else {
                        requireView().findViewById<LinearLayout?>(R.id.ll_PaymentMethod)!!
                            .setWeightSum(2f)
                        requireView().findViewById<RadioGroup?>(R.id.rgPaymentOptionsContainerGroup_CheckoutFragment)!!
                            .weightSum = 2f
                    }
                } else {
                    if (SHOW_CREDIT_CARD) {
                        requireView().findViewById<LinearLayout?>(R.id.ll_PaymentMethod)!!
                            .setWeightSum(2f)
                        requireView().findViewById<RadioGroup?>(R.id.rgPaymentOptionsContainerGroup_CheckoutFragment)!!
                            .weightSum = 2f
                    } else {
                        requireView().findViewById<LinearLayout?>(R.id.ll_PaymentMethod)!!
                            .setWeightSum(1f)
                        requireView().findViewById<RadioGroup?>(R.id.rgPaymentOptionsContainerGroup_CheckoutFragment)!!
                            .weightSum = 1f
                    }
                }
                requireView().findViewById<LinearLayout?>(R.id.ll_PaymentMethod)!!.visibility =
                    View.GONE
            }
        } catch (e: Exception) {
            e.printStackTrace()
            setLog("error while wallet amount")
        }

        return isShowPaymentDialog
    }


    /**
     * API for get cart discount amount.
     */
    fun getCartDiscount() {
        // Sends the user id (empty for guests), the subtotal as text, the token, device type and
        // secure id under get_cart_discount_v3. The progress dialog is shown first, and the reply
        // goes to CartDiscountCallback, which is given this fragment. Offline the call is skipped
        // and no dialog appears.
        if (isNetworkAvailable()) {
            showDialog()
            val cartDiscountRequestModel = CartDiscountRequestModel(
                SharedPreferenceUtil.getPreference(
                    mActivity!!, SharedPreferenceUtil.userId, ""
                ),
                mTotalCartAmount.toString(),
                WS_REQUEST_PARAM_VALUE_APITOKEN,
                WS_REQUEST_PARAM_VALUE_DEVICETYPE,
                getSecureId(
                    mActivity!!
                )
            )
            val cartDiscountRequest = CartDiscountRequest(
                get_cart_discount_v3,
                cartDiscountRequestModel
            )
            ToffahaApplication.restClient!!.getRestServices()
                .cartDiscount(
                    cartDiscountRequest,
                    "https://store.example/admin/rest/server/"
                )
                .enqueue(CartDiscountCallback(this))
        }
    }

    /**
     * Show payment selection dialog.
     */
    private fun showPaymentSelectionDialog() {
        // Chooses the text from the balance under WS_REQUEST_PARAM_WALLETAMOUNT:
        // your_wallet_has_insufficient_balance when it is above 0, your_wallet_balance_0
        // otherwise, and passes the same flag to the dialog. A new dialog replaces the field each
        // time, so DialogResponse dismisses the one on screen. Non-numeric stored text throws
        // here, which setWalletAmount catches and answers with true.
        var strMessage = getString(R.string.your_wallet_has_insufficient_balance)
        val isWallet = SharedPreferenceUtil.getPreference(
            mActivity!!,
            WS_REQUEST_PARAM_WALLETAMOUNT, "0"
        ).toFloat() > 0
        if (!isWallet) {
            strMessage = getString(R.string.your_wallet_balance_0)
        }
        paymentSelectionDialog = PaymentSelectionDialog(
            mActivity,
            getString(R.string.app_name),
            strMessage,
            DialogResponse(this),
            isWallet,
            false,
            false,
            false
        )
        paymentSelectionDialog!!.show()
    }

    /**
     * Show payment method selection dialog.
     */
    fun showPaymentMethodSelectionDialog() {
        // Passes whether the cash row is currently visible, plus two fixed true flags, and
        // registers PaymentMethodSelectionDialogRequst to receive the user's choice.
        paymentMethodSelectionDialog = PaymentMethodSelectionDialog(
            mActivity!!,
            requireView().findViewById<LinearLayout?>(R.id.ll_Checkout_Cash)!!.visibility
                    == View.VISIBLE,
            PaymentMethodSelectionDialogRequst(this),
            true,
            true
        )
        paymentMethodSelectionDialog!!.show()
    }

    /**
     * Routes an order by payment state. Branches are tried in order: a total label equal to
     * cart_discount_default_value (wallet covers everything) forces code "3" whatever was chosen;
     * codes 2 and 4 open the KNET web view; 6 and 7 open the card web view; any other code goes to
     * confirmOrderProcess. In every branch a subtotal of 0 or less stops the order with an alert
     * instead.
     */
    fun setOrderFromCheckout(isProgressDialog: Boolean) {

        BaseActivity.setLog("strCurrentPaymentMethod : $strCurrentPaymentMethod")

        when {

            // Compares the displayed text, so it depends on setWalletAmount having written exactly
            // "0.000"; a total that formats to zero some other way does not match.
            TextUtils.equals(txt_Checkout_Total!!.text.toString().trim { it <= ' ' }, cart_discount_default_value) -> {

                val minimumOrderValue = BaseActivity.getDecimalFormat(0f)

                // Empty-cart guard: resets the total label to the subtotal, hides the progress
                // dialog half a second later and shows a one-button alert built from the minimum
                // (0 formatted) and the current subtotal.
                if (mTotalCartAmount <= 0f) {

                    txt_Checkout_Total!!.text = "" + BaseActivity.getDecimalFormat(java.lang.Float.valueOf(mTotalCartAmount))

                    Handler().postDelayed({ this.dismissDialog() }, 500)
                    val generateString = getString(R.string.you_must_have) + " " + minimumOrderValue + " " + getString(R.string.kd) + " " + getString(R.string.to_place_order) + " " + BaseActivity.getDecimalFormat(java.lang.Float.valueOf(mTotalCartAmount)).toString() + " " + getString(R.string.kd)

                    val dialog = Dialog(mActivity!!)
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                    dialog.setContentView(R.layout.layout_dialog_alert)
                    dialog.setCancelable(true)
                    dialog.setCanceledOnTouchOutside(true)
                    val window = dialog.window
                    window!!.attributes.windowAnimations = R.style.AnimationOutIn
                    dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

                    val layoutParams = WindowManager.LayoutParams()
                    layoutParams.copyFrom(dialog.window!!.attributes)
                    val width = WindowManager.LayoutParams.MATCH_PARENT
                    val height = WindowManager.LayoutParams.WRAP_CONTENT
                    layoutParams.width = width
                    layoutParams.height = height
                    window.setGravity(Gravity.CENTER)
                    window.attributes = layoutParams

                    val tvAlertMessage = dialog.findViewById<TextView>(R.id.tvAlertMessage_AlertDialog)
                    val tvBlock = dialog.findViewById<TextView>(R.id.tvBlock)
                    val linearLayout = dialog.findViewById<LinearLayout>(R.id.linearLayout2)
                    // The two-button row is hidden and the single tvBlock button shown; its
                    // listener only dismisses.
                    linearLayout.visibility = View.GONE
                    tvBlock.visibility = View.VISIBLE
                    tvAlertMessage.text = generateString
                    tvBlock.setOnClickListener(CartAlertClickListenerA(dialog))
                    dialog.show()
                } else {
                    // Wallet-covered orders go out as code "3", for which confirmOrderProcess
                    // charges subtotal plus delivery minus discount to the wallet.
                    strCurrentPaymentMethod = "3"
                    confirmOrderProcess(isProgressDialog)
                }
            }
            // Methods 2 and 4 are paid through KNET; 4 also uses the stored wallet balance
            strCurrentPaymentMethod.equals("2", ignoreCase = true) || strCurrentPaymentMethod.equals("4", ignoreCase = true) -> {

                val minimumOrderValue = BaseActivity.getDecimalFormat(0f)
                BaseActivity.setLog("2. totalAmount " + mTotalCartAmount + " <= " + 0.0f)

                if (mTotalCartAmount <= 0f) {

                    txt_Checkout_Total!!.text = "" + BaseActivity.getDecimalFormat(java.lang.Float.valueOf(mTotalCartAmount))

                    Handler().postDelayed({ this.dismissDialog() }, 500)
                    val generateString = getString(R.string.you_must_have) + " " + minimumOrderValue + " " + getString(R.string.kd) + " " + getString(R.string.to_place_order) + " " + BaseActivity.getDecimalFormat(java.lang.Float.valueOf(mTotalCartAmount)).toString() + " " + getString(R.string.kd)

                    val dialog = Dialog(mActivity!!)
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                    dialog.setContentView(R.layout.layout_dialog_alert)
                    dialog.setCancelable(true)
                    dialog.setCanceledOnTouchOutside(true)
                    val window = dialog.window
                    window!!.attributes.windowAnimations = R.style.AnimationOutIn
                    dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

                    val layoutParams = WindowManager.LayoutParams()
                    layoutParams.copyFrom(dialog.window!!.attributes)
                    val width = WindowManager.LayoutParams.MATCH_PARENT
                    val height = WindowManager.LayoutParams.WRAP_CONTENT
                    layoutParams.width = width
                    layoutParams.height = height
                    window.setGravity(Gravity.CENTER)
                    window.attributes = layoutParams

                    val tvAlertMessage = dialog.findViewById<TextView>(R.id.tvAlertMessage_AlertDialog)
                    val tvBlock = dialog.findViewById<TextView>(R.id.tvBlock)
                    val linearLayout = dialog.findViewById<LinearLayout>(R.id.linearLayout2)
                    linearLayout.visibility = View.GONE
                    tvBlock.visibility = View.VISIBLE
                    tvAlertMessage.text = generateString
                    tvBlock.setOnClickListener(CartAlertClickListenerD(dialog))
                    dialog.show()
                } else {

                    // Amounts handed to KNET. Example: subtotal 5.25, delivery "1.5", discount
                    // "0.5": code 2 gives remaining 6.25 and wallet 0; code 4 with a stored
                    // balance of 2 gives wallet 2 and remaining 4.25.
                    val totalAmount = mTotalCartAmount
                    if (strCurrentPaymentMethod.equals("2", ignoreCase = true)) {
                        floatWalletAmount = 0.0f
                        floatRemainingAmount = 0.0f
                        floatRemainingAmount = deliveryCharges.toFloat() + totalAmount - cart_discount.toFloat()
                    } else if (strCurrentPaymentMethod.equals("4", ignoreCase = true)) {
                        val walletAmount = SharedPreferenceUtil.getPreference(mActivity!!, AppConstants.WS_REQUEST_PARAM_WALLETAMOUNT, "0")
                        floatWalletAmount = 0.0f
                        floatWalletAmount = walletAmount.toFloat()
                        floatRemainingAmount = 0.0f
                        floatRemainingAmount = deliveryCharges.toFloat() + totalAmount - floatWalletAmount - cart_discount.toFloat()
                    }

                    val language = if (AppConstants.isEnglishLang()) "en" else "ar"
                    val totalAmountText = BaseActivity.getEnglishValueStringFormat(totalAmount)
                    // Query string built by concatenation: customer id from "UserId", device type
                    // 2, address 0, the code, formatted amounts, language and the Base64 comment.
                    // total_amount carries the subtotal alone.
                    val knetUrl = AppConstants.KNET_URL_LIVE + "customer_id=" + SharedPreferenceUtil.getPreference(mActivity!!, "UserId", "") + "&device_type=2&device_id=" + BaseActivity.getSecureId(mActivity!!) + "&address_id=0&payment_method=" + strCurrentPaymentMethod + "&total_amount=" + totalAmountText + "&remaining_amount=" + BaseActivity.getEnglishValueStringFormat(floatRemainingAmount) + "&wallet_amount=" + BaseActivity.getEnglishValueStringFormat(floatWalletAmount) + "&delivery_charges=" + BaseActivity.getEnglishValueStringFormat(deliveryCharges.toFloat()) + "&cart_discount=" + BaseActivity.getEnglishValueStringFormat(cart_discount.toFloat()) + "&language=" + language + "&" + AppConstants.WS_REQUEST_PARAM_COMMENT + "=" + getEncodedString(BaseActivity.getEditTextValue(view!!.findViewById<EditTextPlus>(R.id.edtComment)!!))

                    val intent = Intent(mActivity!!, KnetPaymentWebviewActivity::class.java)
                    intent.putExtra("KNET_URL", knetUrl)
                    intent.putExtra("date_time", DateTime.getDate().toString())
                    // Extra for the web view: the formatted subtotal parsed back with delivery
                    // added, e.g. 5.25 + 1.5 = 6.75, so getEnglishValueStringFormat must yield a
                    // plain parseable number.
                    val totalWithDelivery = totalAmountText.toFloat() + deliveryCharges.toFloat()
                    intent.putExtra(AppConstants.WS_REQUEST_PARAM_TOTALAMOUNT, totalWithDelivery.toString())
                    startActivity(intent)
                    BaseActivity.setActivityCalled()
                }
            }
            // Methods 6 and 7 are paid by card; 7 also uses the stored wallet balance
            strCurrentPaymentMethod.equals("6", ignoreCase = true) || strCurrentPaymentMethod.equals("7", ignoreCase = true) -> {

                val minimumOrderValue = BaseActivity.getDecimalFormat(0f)
                BaseActivity.setLog("3. totalAmount " + mTotalCartAmount + " <= " + 0.0f)

                if (mTotalCartAmount <= 0f) {

                    txt_Checkout_Total!!.text = "" + BaseActivity.getDecimalFormat(java.lang.Float.valueOf(mTotalCartAmount))

                    Handler().postDelayed({ this.dismissDialog() }, 500)
                    val generateString = getString(R.string.you_must_have) + " " + minimumOrderValue + " " + getString(R.string.kd) + " " + getString(R.string.to_place_order) + " " + BaseActivity.getDecimalFormat(java.lang.Float.valueOf(mTotalCartAmount)).toString() + " " + getString(R.string.kd)

                    val dialog = Dialog(mActivity!!)
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                    dialog.setContentView(R.layout.layout_dialog_alert)
                    dialog.setCancelable(true)
                    dialog.setCanceledOnTouchOutside(true)
                    val window = dialog.window
                    window!!.attributes.windowAnimations = R.style.AnimationOutIn
                    dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

                    val layoutParams = WindowManager.LayoutParams()
                    layoutParams.copyFrom(dialog.window!!.attributes)
                    val width = WindowManager.LayoutParams.MATCH_PARENT
                    val height = WindowManager.LayoutParams.WRAP_CONTENT
                    layoutParams.width = width
                    layoutParams.height = height
                    window.setGravity(Gravity.CENTER)
                    window.attributes = layoutParams

                    val tvAlertMessage = dialog.findViewById<TextView>(R.id.tvAlertMessage_AlertDialog)
                    val tvBlock = dialog.findViewById<TextView>(R.id.tvBlock)
                    val linearLayout = dialog.findViewById<LinearLayout>(R.id.linearLayout2)
                    linearLayout.visibility = View.GONE
                    tvBlock.visibility = View.VISIBLE
                    tvAlertMessage.text = generateString
                    tvBlock.setOnClickListener(CartAlertClickListenerC(dialog))
                    dialog.show()
                } else {

                    // Same split as the KNET branch: code 6 puts everything on the card, code 7
                    // first spends the stored balance.
                    val totalAmount = mTotalCartAmount
                    if (strCurrentPaymentMethod.equals("6", ignoreCase = true)) {
                        floatWalletAmount = 0.0f
                        floatRemainingAmount = 0.0f
                        floatRemainingAmount = deliveryCharges.toFloat() + totalAmount - cart_discount.toFloat()
                    } else if (strCurrentPaymentMethod.equals("7", ignoreCase = true)) {
                        val walletAmount = SharedPreferenceUtil.getPreference(mActivity!!, AppConstants.WS_REQUEST_PARAM_WALLETAMOUNT, "0")
                        floatWalletAmount = 0.0f
                        floatWalletAmount = walletAmount.toFloat()
                        floatRemainingAmount = 0.0f
                        floatRemainingAmount = deliveryCharges.toFloat() + totalAmount - floatWalletAmount - cart_discount.toFloat()
                    }

                    val language = if (AppConstants.isEnglishLang()) "en" else "ar"
                    // Unlike the KNET URL, the device id is ANDROID_ID read directly, the currency
                    // is fixed to KWD, the receipt email is empty, the subtotal goes as
                    // order_amount, and no comment or express flag is sent. The URL reaches
                    // CardPaymentWebviewActivity under the extra name "KNET_URL".
                    val cardUrl = AppConstants.CARD_URL_LIVE + "customer_id=" + SharedPreferenceUtil.getPreference(mActivity!!, "UserId", "") + "&device_type=2&customer_receipt_email=&device_id=" + Settings.Secure.getString(mActivity!!.contentResolver, Settings.Secure.ANDROID_ID) + "&address_id=0&order_currency=KWD&payment_method=" + strCurrentPaymentMethod + "&order_amount=" + BaseActivity.getEnglishValueStringFormat(totalAmount) + "&remaining_amount=" + BaseActivity.getEnglishValueStringFormat(floatRemainingAmount) + "&wallet_amount=" + BaseActivity.getEnglishValueStringFormat(floatWalletAmount) + "&delivery_charges=" + BaseActivity.getEnglishValueStringFormat(deliveryCharges.toFloat()) + "&cart_discount=" + BaseActivity.getEnglishValueStringFormat(cart_discount.toFloat()) + "&language=" + language
                    BaseActivity.setLog("CARD_URL_LIVE : $cardUrl")

                    val intent = Intent(mActivity!!, CardPaymentWebviewActivity::class.java)
                    intent.putExtra("KNET_URL", cardUrl)
                    startActivity(intent)
                    BaseActivity.setActivityCalled()
                }
            }

            else -> {

                // The minimum is formatted with two decimals, "0.00", whereas the other branches
                // use getDecimalFormat.
                val s = String.format(Locale.ENGLISH, "%.2f", 0f)
                BaseActivity.setLog("4. totalAmount " + mTotalCartAmount + " <= " + 0.0f)

                if (mTotalCartAmount <= 0f) {

                    txt_Checkout_Total!!.text = "" + BaseActivity.getDecimalFormat(java.lang.Float.valueOf(mTotalCartAmount))

                    Handler().postDelayed({ this.dismissDialog() }, 500)
                    val generateString = getString(R.string.you_must_have) + " " + s + " " + getString(R.string.kd) + " " + getString(R.string.to_place_order) + " " + BaseActivity.getDecimalFormat(java.lang.Float.valueOf(mTotalCartAmount)).toString() + " " + getString(R.string.kd)

                    val dialog = Dialog(mActivity!!)
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                    dialog.setContentView(R.layout.layout_dialog_alert)
                    dialog.setCancelable(true)
                    dialog.setCanceledOnTouchOutside(true)
                    val window = dialog.window
                    window!!.attributes.windowAnimations = R.style.AnimationOutIn
                    dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

                    val layoutParams = WindowManager.LayoutParams()
                    layoutParams.copyFrom(dialog.window!!.attributes)
                    val width = WindowManager.LayoutParams.MATCH_PARENT
                    val height = WindowManager.LayoutParams.WRAP_CONTENT
                    layoutParams.width = width
                    layoutParams.height = height
                    window.setGravity(Gravity.CENTER)
                    window.attributes = layoutParams

                    val tvAlertMessage = dialog.findViewById<TextView>(R.id.tvAlertMessage_AlertDialog)
                    val tvBlock = dialog.findViewById<TextView>(R.id.tvBlock)
                    val linearLayout = dialog.findViewById<LinearLayout>(R.id.linearLayout2)
                    linearLayout.visibility = View.GONE
                    tvBlock.visibility = View.VISIBLE
                    tvAlertMessage.text = generateString
                    tvBlock.setOnClickListener(CartAlertClickListenerB(dialog))
                    dialog.show()
                } else {
                    // Codes 1, 3, 5 and any other value not routed above reach the direct order
                    // post.
                    confirmOrderProcess(isProgressDialog)
                }
            }
        }
    }

    /**
     * Close handler for the one-button alerts in setOrderFromCheckout: it dismisses only when the
     * clicked view is tvBlock and the dialog is still showing, so a repeated tap does nothing.
     */
    inner class CartAlertClickListenerA(private val dialog: Dialog) : View.OnClickListener {

        override fun onClick(view: View) {
            when (view.id) {

                R.id.tvBlock -> if (dialog.isShowing) {
                    dialog.dismiss()
                }
            }
        }
    }

    /**
     * Same close behavior for the fallback branch's alert; the nullable dialog is dereferenced
     * with !!.
     */
    private inner class CartAlertClickListenerB internal constructor(private val dialog: Dialog?) : View.OnClickListener {

        override fun onClick(view: View) {
            when (view.id) {

                R.id.tvBlock -> if (dialog!!.isShowing) {
                    dialog.dismiss()
                }
            }
        }
    }

    /**
     * Same close behavior for the card branch's alert.
     */
    private inner class CartAlertClickListenerC internal constructor(private val dialog: Dialog?) : View.OnClickListener {

        override fun onClick(view: View) {
            when (view.id) {

                R.id.tvBlock -> if (dialog!!.isShowing) {
                    dialog.dismiss()
                }
            }
        }
    }

    /**
     * Same close behavior for the KNET branch's alert.
     */
    private inner class CartAlertClickListenerD internal constructor(private val dialog: Dialog?) : View.OnClickListener {

        override fun onClick(view: View) {
            when (view.id) {

                R.id.tvBlock -> if (dialog!!.isShowing) {
                    dialog.dismiss()
                }
            }
        }
    }

    /**
     * Places an order directly: builds a JSON body of common fields plus amounts that depend on
     * the payment code, posts it with Volley and handles the reply. Code "4" instead opens the
     * KNET web view with a URL and returns without posting. Without internet it only shows the
     * no-connection alert; the progress dialog is shown only when requested.
     */
    fun confirmOrderProcess(isProgressDialog: Boolean) {
        BaseActivity.setLog("Dialog : $isProgressDialog")
        if (AppCommonUtil.isInternetAvailable(mActivity!!)) {
            if (isProgressDialog)
                showDialog()

            BaseActivity.setLog("strCurrentPaymentMethod::$strCurrentPaymentMethod")
            // Label for the log line below; it stays empty for codes with no amount branch.
            checkoutvalue = ""
            try {
                var mJsonRequest = JSONObject()
                var mJsonRequestInnerObject = JSONObject()
                // Fields sent for every code: token, ANDROID_ID, device type "2", stored user id,
                // address id 0 as a number, the code and the raw comment text, not Base64 here.
                mJsonRequestInnerObject.put(AppConstants.api_token, AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN)
                mJsonRequestInnerObject.put(AppConstants.WS_REQUEST_PARAM_DEVICEID, Settings.Secure.getString(mActivity!!.getContentResolver(),
                        Settings.Secure.ANDROID_ID).toString())
                mJsonRequestInnerObject.put(AppConstants.WS_REQUEST_PARAM_DEVICETYPE, "2")
                mJsonRequestInnerObject.put("user_id", SharedPreferenceUtil.getPreference(mActivity!!, "UserId", ""))
                mJsonRequestInnerObject.put(AppConstants.WS_REQUEST_PARAM_ADDRESSID, 0f)
                mJsonRequestInnerObject.put(AppConstants.WS_REQUEST_PARAM_PAYMENTMETHOD, strCurrentPaymentMethod)
                mJsonRequestInnerObject.put(AppConstants.WS_REQUEST_PARAM_COMMENT, BaseActivity.getEditTextValue(view!!.findViewById<EditTextPlus>(R.id.edtComment)))
                // Cash: total = subtotal + delivery, remaining = total − discount, wallet 0.
                // Example: 5.25 + 1.5 = 6.75, discount 0.5 gives remaining 6.25.
                if (strCurrentPaymentMethod.equals("1", ignoreCase = true)) {
                    checkoutvalue = "COD"
                    var floatTotalAmount = mTotalCartAmount + deliveryCharges.toFloat()
                    floatRemainingAmount = 0f
                    floatRemainingAmount = floatTotalAmount - cart_discount.toFloat()
                    floatWalletAmount = 0f
                    mJsonRequestInnerObject.put(AppConstants.WS_REQUEST_PARAM_TOTALAMOUNT, BaseActivity.getEnglishValueStringFormat(floatTotalAmount))
                    mJsonRequestInnerObject.put(AppConstants.WS_REQUEST_PARAM_REMAININGAMOUNT, BaseActivity.getEnglishValueStringFormat(floatRemainingAmount))
                    mJsonRequestInnerObject.put(AppConstants.WS_REQUEST_PARAM_WALLETAMOUNT, BaseActivity.getEnglishValueStringFormat(floatWalletAmount))
                } else if (strCurrentPaymentMethod.equals("2", ignoreCase = true)) {
                    checkoutvalue = "KNET"
                    val floatTotalAmount = mTotalCartAmount + deliveryCharges.toFloat()
                    floatRemainingAmount = 0f
                    floatWalletAmount = 0f
                    floatRemainingAmount = floatTotalAmount - cart_discount.toFloat()


                    mJsonRequestInnerObject.put(AppConstants.WS_REQUEST_PARAM_TOTALAMOUNT, BaseActivity.getEnglishValueStringFormat(floatTotalAmount))
                    mJsonRequestInnerObject.put(AppConstants.WS_REQUEST_PARAM_REMAININGAMOUNT, BaseActivity.getEnglishValueStringFormat(floatRemainingAmount))
                    mJsonRequestInnerObject.put(AppConstants.WS_REQUEST_PARAM_WALLETAMOUNT, BaseActivity.getEnglishValueStringFormat(floatWalletAmount))
                } else if (strCurrentPaymentMethod.equals("3", ignoreCase = true)) {
                    checkoutvalue = "WALLET"
                    val floatTotalAmount = mTotalCartAmount + deliveryCharges.toFloat()
                    floatRemainingAmount = 0f
                    floatWalletAmount = 0f
                    floatWalletAmount = floatTotalAmount - cart_discount.toFloat()
                    mJsonRequestInnerObject.put(AppConstants.WS_REQUEST_PARAM_TOTALAMOUNT, BaseActivity.getEnglishValueStringFormat(floatTotalAmount))
                    mJsonRequestInnerObject.put(AppConstants.WS_REQUEST_PARAM_REMAININGAMOUNT, BaseActivity.getEnglishValueStringFormat(floatRemainingAmount))
                    mJsonRequestInnerObject.put(AppConstants.WS_REQUEST_PARAM_WALLETAMOUNT, BaseActivity.getEnglishValueStringFormat(floatWalletAmount))
                } else if (strCurrentPaymentMethod.equals("5", ignoreCase = true)) {
                    checkoutvalue = "WALLET & COD"
                    val floatTotalAmount: Float
                    val strWallet = SharedPreferenceUtil.getPreference(mActivity!!, AppConstants.WS_REQUEST_PARAM_WALLETAMOUNT, "0")
                    floatWalletAmount = 0f
                    floatWalletAmount = strWallet!!.toFloat()
                    floatTotalAmount = mTotalCartAmount + deliveryCharges.toFloat() - cart_discount.toFloat()
                    floatRemainingAmount = 0f
                    floatRemainingAmount = floatTotalAmount - floatWalletAmount
                    mJsonRequestInnerObject.put(AppConstants.WS_REQUEST_PARAM_TOTALAMOUNT, BaseActivity.getEnglishValueStringFormat(floatTotalAmount))
                    mJsonRequestInnerObject.put(AppConstants.WS_REQUEST_PARAM_REMAININGAMOUNT, BaseActivity.getEnglishValueStringFormat(floatRemainingAmount))
                    mJsonRequestInnerObject.put(AppConstants.WS_REQUEST_PARAM_WALLETAMOUNT, BaseActivity.getEnglishValueStringFormat(floatWalletAmount))
                } else if (strCurrentPaymentMethod.equals("4", ignoreCase = true)) {
                    checkoutvalue = "WALLET & KNET"
                    val floatTotalAmount: Float
                    val strWallet = SharedPreferenceUtil.getPreference(mActivity!!, AppConstants.WS_REQUEST_PARAM_WALLETAMOUNT, "0")
                    floatWalletAmount = 0f
                    floatWalletAmount = strWallet!!.toFloat()
                    floatTotalAmount = mTotalCartAmount + deliveryCharges.toFloat() - cart_discount.toFloat()
                    floatRemainingAmount = 0f
                    floatRemainingAmount = floatTotalAmount - floatWalletAmount
                    val strTotalAmt = AppConstants.KNET_URL_LIVE + "customer_id=" + SharedPreferenceUtil.getPreference(mActivity!!, "UserId", "") + "&device_type=" + "2" + "&device_id=" + Settings.Secure.getString(mActivity!!.getContentResolver(),
                            Settings.Secure.ANDROID_ID) + "&address_id=" + 0f + "&payment_method=" + strCurrentPaymentMethod + "&total_amount=" +
                            floatTotalAmount + "&remaining_amount=" + BaseActivity.getEnglishValueStringFormat(floatRemainingAmount) + "&wallet_amount=" +
                            BaseActivity.getEnglishValueStringFormat(floatWalletAmount) + "&delivery_charges=" + BaseActivity.getEnglishValueStringFormat(deliveryCharges.toFloat()) +
                            "&cart_discount=" + BaseActivity.getEnglishValueStringFormat(cart_discount.toFloat()) + "&language=" + (if (!AppConstants.isEnglishLang) "ar" else "en") + "&" + "express_delivery=" + (if (isExpressDelivery) "1" else "0") +
                            "&" + AppConstants.WS_REQUEST_PARAM_COMMENT + "=" +getEncodedString(BaseActivity.getEditTextValue(view!!.findViewById<EditTextPlus>(R.id.edtComment)))
                    val intent = Intent(mActivity!!, KnetPaymentWebviewActivity::class.java)
                    intent.putExtra("KNET_URL", strTotalAmt)
                    intent.putExtra("date_time", DateTime.getDate().toString() + "")
                    val floatTotalAmount1 = floatTotalAmount + deliveryCharges.toFloat()
                    intent.putExtra(AppConstants.WS_REQUEST_PARAM_TOTALAMOUNT, floatTotalAmount1.toString() + "")
                    startActivity(intent)
                    BaseActivity.setActivityCalled()
                    // Returning here skips the JSON post entirely.
                    return
                }
                // Fields appended for every code that reaches this point; a code with no branch
                // above sends no total, remaining or wallet amount. transaction_id and card_name
                // go out empty.
                mJsonRequestInnerObject.put("delivery_charges", BaseActivity.getEnglishValueStringFormat(deliveryCharges.toFloat()))
                mJsonRequestInnerObject.put("cart_discount", BaseActivity.getEnglishValueStringFormat(cart_discount.toFloat()))
                mJsonRequestInnerObject.put("transaction_id", "")
                mJsonRequestInnerObject.put("card_name", "")
                if (AppConstants.isEnglishLang)
                    mJsonRequestInnerObject.put("language", "en")
                else
                    mJsonRequestInnerObject.put("language", "ar")
                if (isExpressDelivery)
                    mJsonRequestInnerObject.put("express_delivery", "1")
                else
                    mJsonRequestInnerObject.put("express_delivery", "0")
                // Server envelope: the inner fields under AppConstants.para and the request name
                // checkout_order_v10.
                mJsonRequest.put(AppConstants.para, mJsonRequestInnerObject)
                mJsonRequest.put("request", AppConstants.checkout_order_v10)
                // org.json writes "/" as "\/"; removing every backslash turns those back before
                // the text is parsed again into the request body.
                val requestParamReplaceSlashes = mJsonRequest.toString().replace("\\\\".toRegex(), "")

                BaseActivity.setLog("Checkout:" + checkoutvalue + ":Request::" + requestParamReplaceSlashes)
                val postRequest = object : JsonObjectRequest(Request.Method.POST, AppConstants.WS_SERVER_URL,
                        JSONObject(requestParamReplaceSlashes), com.android.volley.Response.Listener { response ->
                    if (response != null) {
                        try {
                            // The progress dialog is dismissed as soon as any response arrives,
                            // before parsing.
                            dismissDialog()
                            val checkOutResponse = Gson().fromJson<CheckOutResponse>(response.toString(), CheckOutResponse::class.java!!)
                            if (checkOutResponse != null) {
                                try {

                                    val status = checkOutResponse.status
                                    val displayMsg_en = checkOutResponse.message
                                    val displayMsg_ar = checkOutResponse.messageAr
                                    // isBlocked "2" takes priority over status: a non-cancellable
                                    // alert shows the server message, and its only button wipes
                                    // the stored login and opens LoginActivity.
                                    if (checkOutResponse.isBlocked.equals("2", ignoreCase = true)) {
                                        val mDialog = Dialog(mActivity!!)
                                        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                                        mDialog.setContentView(R.layout.layout_dialog_alert)
                                        mDialog.setCancelable(false)
                                        mDialog.setCanceledOnTouchOutside(false)
                                        val window = mDialog.window
                                        window!!.attributes.windowAnimations = R.style.AnimationOutIn
                                        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                                        val wlp = WindowManager.LayoutParams()
                                        wlp.copyFrom(mDialog.window!!.attributes)
                                        wlp.width = WindowManager.LayoutParams.MATCH_PARENT
                                        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT
                                        window.setGravity(Gravity.CENTER)
                                        window.attributes = wlp
                                        val txtMessage = mDialog.findViewById<View>(R.id.tvAlertMessage_AlertDialog) as TextView
                                        val txtBlock = mDialog.findViewById<View>(R.id.tvBlock) as TextView
                                        val layoutBlock = mDialog.findViewById<View>(R.id.linearLayout2) as LinearLayout
                                        layoutBlock.visibility = View.GONE
                                        txtBlock.visibility = View.VISIBLE

                                        if (AppConstants.isEnglishLang)
                                            txtMessage.text = displayMsg_en
                                        else
                                            txtMessage.text = displayMsg_ar
                                        // Logging out means wiping the stored identity, profile,
                                        // banner and wallet values back to guest defaults. Then
                                        // LoginActivity opens as a fresh task, so the back button
                                        // cannot return to the cart.
                                        txtBlock.setOnClickListener {
                                            (mActivity as BaseActivity).changeLanguage()
                                            SharedPreferenceUtil.setPreference(mActivity!!, AppConstants.WS_RESPONSE_PARAM_EMAIL, "")
                                            SharedPreferenceUtil.setPreference(mActivity!!, AppConstants.WS_RESPONSE_PARAM_PASSWORD, "")
                                            SharedPreferenceUtil.setPreference(mActivity!!, AppConstants.WS_RESPONSE_PARAM_USERID, "")
                                            SharedPreferenceUtil.setPreference(mActivity!!, AppConstants.WS_RESPONSE_PARAM_TOKEN, "")
                                            SharedPreferenceUtil.setPreference(mActivity!!, AppConstants.WS_RESPONSE_PARAM_FULLNAME, "")
                                            SharedPreferenceUtil.setPreference(mActivity!!, AppConstants.WS_RESPONSE_PARAM_DOB, "")
                                            SharedPreferenceUtil.setPreference(mActivity!!, AppConstants.WS_RESPONSE_PARAM_MOBILE, "")
                                            SharedPreferenceUtil.setPreference(mActivity!!, AppConstants.WS_RESPONSE_PARAM_REFERRALCODE, "")
                                            SharedPreferenceUtil.setPreference(mActivity!!, AppConstants.WS_RESPONSE_PARAM_WALLETAMOUNT, "0")
                                            SharedPreferenceUtil.setPreference(mActivity!!, AppConstants.WS_RESPONSE_PARAM_REFERREDBY, "")
                                            SharedPreferenceUtil.setPreference(mActivity!!, AppConstants.WS_RESPONSE_PARAM_USERNAME, "")

                                            SharedPreferenceUtil.setPreference(mActivity!!, "gender", "")
                                            SharedPreferenceUtil.setPreference(mActivity!!, "city", "")
                                            SharedPreferenceUtil.setPreference(mActivity!!, AppConstants.WS_RESPONSE_PARAM_EMAIL, "")
                                            SharedPreferenceUtil.setPreference(mActivity!!, "UserId", "")
                                            SharedPreferenceUtil.setPreference(mActivity!!, AppConstants.WS_RESPONSE_PARAM_USER_IMAGEURL, "")
                                            SharedPreferenceUtil.setPreference(mActivity!!, SharedPreferenceUtil.is_banner_user, "")
                                            SharedPreferenceUtil.setPreference(mActivity!!, SharedPreferenceUtil.banner_title_eng, "")
                                            SharedPreferenceUtil.setPreference(mActivity!!, SharedPreferenceUtil.banner_title_ar, "")
                                            SharedPreferenceUtil.setPreference(mActivity!!, SharedPreferenceUtil.banner_eng, "")
                                            SharedPreferenceUtil.setPreference(mActivity!!, SharedPreferenceUtil.banner_ar, "")

                                            // Guest defaults: user_type back to "1", the
                                            // guest-for-regular flag off and wallet_money "0".
                                            SharedPreferenceUtil.setPreference(mActivity!!, "user_type", "1")
                                            SharedPreferenceUtil.setPreference(mActivity!!, "isLoginAsAGuestForRegularUser", false)
                                            SharedPreferenceUtil.setPreference(mActivity!!, "wallet_money", "0")

                                            val intent1 = Intent(mActivity, LoginActivity::class.java)
                                            intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                                            startActivity(intent1)


                                            mDialog.dismiss()
                                        }
                                        mDialog.show()
                                    } else {
                                        // Status "0" is success: a toast, the cart count reset to
                                        // "0", and the server user type copied into user_type.
                                        // Type "2" sets isLoginAsAGuestForRegularUser; any other
                                        // type clears three phone and profile verification flags.
                                        if (status.equals("0", ignoreCase = true)) {
                                            BaseActivity.setToast(getString(R.string.your_order_has_been_placed))
                                            val checkoutResponseData = checkOutResponse.data as CheckOutResponseData
                                            SharedPreferenceUtil.setPreference(mActivity!!, SharedPreferenceUtil.cart_count, "0")

                                            val server_user_type = SharedPreferenceUtil.getPreference(mActivity!!, SharedPreferenceUtil.server_user_type, "1")
                                            SharedPreferenceUtil.setPreference(mActivity!!, SharedPreferenceUtil.user_type, server_user_type)
                                            if (server_user_type.equals("2", ignoreCase = true)) {
                                                if (SharedPreferenceUtil.getPreference(mActivity!!, "user_type", "1").equals("2", ignoreCase = true))
                                                    SharedPreferenceUtil.setPreference(mActivity!!, "isLoginAsAGuestForRegularUser", true)


                                            } else {
                                                SharedPreferenceUtil.setPreference(mActivity!!, "isPhoneVerification", false)
                                                SharedPreferenceUtil.setPreference(mActivity!!, "isEditProfileUpdated", false)
                                                SharedPreferenceUtil.setPreference(mActivity!!, "isPhoneVerificationWithSignupOrEditProfile", false)
                                            }
                                            // ThankYouActivity opens only when the response
                                            // carries a non-empty PDF link; the message starts as
                                            // Arabic and is replaced by English when that language
                                            // is active.
                                            val orderPdfLink = checkoutResponseData.orderPdfLink
                                            if (orderPdfLink != null && !orderPdfLink.equals("", ignoreCase = true)) {
                                                val bundle = Bundle()
                                                bundle.putString("msg", displayMsg_ar)
                                                if (AppConstants.isEnglishLang)
                                                        bundle.putString("msg", displayMsg_en)
                                                BaseActivity.callActivity(ThankYouActivity::class.java, bundle)
                                            }




                                        } else {
                                            // Other statuses show the server's message; a missing
                                            // message makes !! throw, which the catch below
                                            // swallows, and nothing is shown.
                                            showAlert(displayMsg_en!!, displayMsg_ar!!, getString(R.string.ok), getString(R.string.ok), AppConstants.ALERTDIALOG_ACTIONCHOICE_NOACTION)
                                        }
                                    }
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }

                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }, com.android.volley.Response.ErrorListener { error ->
                    BaseActivity.setLog(error.message)
                    // Any Volley error shows the generic internal-error alert in the current
                    // language.
                    showAlert(getString(R.string.error_internalerror), getString(R.string.error_internalerror), getString(R.string.ok), getString(R.string.ok), AppConstants.ALERTDIALOG_ACTIONCHOICE_NOACTION) }) {

                    // JSON headers; the body comes from the JSONObject, so getParams returns an
                    // empty map.
                    @Throws(AuthFailureError::class)
                    override fun getHeaders(): Map<String, String> {
                        val headers = HashMap<String, String>()
                        headers["Accept"] = "application/json"
                        headers["Content-Type"] = "application/json"
                        return headers
                    }

                    override fun getParams(): Map<String, String> {
                        val params = HashMap<String, String>()
                        return params
                    }
                }

                // Socket timeout from AppConstants with 0 retries and backoff 1.0, so Volley does
                // not send the order again after a timeout.
                postRequest.setRetryPolicy(DefaultRetryPolicy(AppConstants.INT_SOCKET_TIME_OUT, 0, 1.0f))

                // Adding request to request queue
                ToffahaApplication.mInstance!!.addToRequestQueue(postRequest, "json_obj_req111")
            } catch (e: Exception) {
                // Any exception while building the request hides the progress dialog, and nothing
                // is sent.
                dismissDialog()
                e.printStackTrace()
            }
        } else {
            // Action code 1000 gives the alert a single button.
            showAlert(getString(R.string.no_internet_connection), getString(R.string.no_internet_connection), getString(R.string.ok), getString(R.string.ok), 1000)
        }

    }

    /**
     * Chooses the English or Arabic message and button label by the current language and forwards
     * them, with the action code, to showAlertMessage.
     */
    private fun showAlert(
        p_msg_en: String?,
        p_msg_ar: String?,
        p_btn_en: String?,
        p_btn_ar: String?,
        p_resCode: Int
    ) {

        if (AppConstants.isEnglishLang()) {
            showAlertMessage(p_msg_en, p_resCode, p_btn_en)
        } else {
            showAlertMessage(p_msg_ar, p_resCode, p_btn_ar)
        }

    }

    /**
     * Same language choice as showAlert, but the dialog it opens deletes mCurrentProductForRemove
     * when its labelled button is pressed.
     */
    fun showAlertForDelete(
        p_msg_en: String?,
        p_msg_ar: String?,
        p_btn_en: String?,
        p_btn_ar: String?,
        p_resCode: Int
    ) {
        if (AppConstants.isEnglishLang()) {
            showAlertMessageDelete(p_msg_en, p_resCode, p_btn_en)
        } else {
            showAlertMessageDelete(p_msg_ar, p_resCode, p_btn_ar)
        }
    }

    /**
     * The labelled button (tvAction2) closes the dialog and calls setDeleteCartAPI for
     * mCurrentProductForRemove; tvAction1 becomes a "no" button that only closes. That second
     * button is made visible only for the FINISHAPP, LOGOUT and REMOVEPRODUCT action choices.
     */
    private fun showAlertMessageDelete(
        p_message: String?, p_actionChoice: Int,
        p_actionButton1_lbl: String?
    ) {
        val alertDialog = Dialog(mActivity!!)
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        alertDialog.setContentView(R.layout.layout_dialog_alert)
        alertDialog.setCancelable(true)
        alertDialog.setCanceledOnTouchOutside(true)

        val window = alertDialog.window
        window!!.attributes.windowAnimations = R.style.AnimationOutIn
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val wlp = WindowManager.LayoutParams()
        wlp.copyFrom(alertDialog.window!!.attributes)
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT
        val gravity = Gravity.CENTER
        window.setGravity(gravity)
        window.attributes = wlp
        val tvMessage = alertDialog.findViewById<TextView>(R.id.tvAlertMessage_AlertDialog)
        val tvAction1 = alertDialog.findViewById<TextView>(R.id.tvAction1_AlertDialog)
        val tvAction2 = alertDialog.findViewById<TextView>(R.id.tvAction2_AlertDialog)
        tvMessage.text = p_message
        tvAction2.text = p_actionButton1_lbl
        if (p_actionChoice != AppConstants.ALERTDIALOG_ACTIONCHOICE_NOACTION
            && (p_actionChoice == AppConstants.ALERTDIALOG_ACTIONCHOICE_FINISHAPP || p_actionChoice == AppConstants.ALERTDIALOG_ACTIONCHOICE_LOGOUT
            || p_actionChoice == AppConstants.ALERTDIALOG_ACTIONCHOICE_REMOVEPRODUCT)
        ) {
            tvAction1.text = getString(R.string.no)
            tvAction1.visibility = View.VISIBLE
        }

        tvAction2.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                alertDialog.dismiss()
                setDeleteCartAPI(mCurrentProductForRemove!!)
            }
        })
        tvAction1.setOnClickListener { alertDialog.dismiss() }
        alertDialog.show()

    }

    /**
     * Shows a cancellable alert with the message and one labelled button. Both buttons only
     * dismiss, so the action code decides which buttons appear and nothing else.
     */
    private fun showAlertMessage(
        p_message: String?, p_actionChoice: Int,
        p_actionButton1_lbl: String?
    ) {
        val alertDialog = Dialog(mActivity!!)
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        alertDialog.setContentView(R.layout.layout_dialog_alert)
        alertDialog.setCancelable(true)
        alertDialog.setCanceledOnTouchOutside(true)

        val window = alertDialog.window
        window!!.attributes.windowAnimations = R.style.AnimationOutIn
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val wlp = WindowManager.LayoutParams()
        wlp.copyFrom(alertDialog.window!!.attributes)
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT
        val gravity = Gravity.CENTER
        window.setGravity(gravity)
        window.attributes = wlp
        val tvAction1 = alertDialog.findViewById<TextView>(R.id.tvAction1_AlertDialog)
        val tvAction2 = alertDialog.findViewById<TextView>(R.id.tvAction2_AlertDialog)
        val tvMsg = alertDialog.findViewById<TextView>(R.id.tvAlertMessage_AlertDialog)
        tvMsg.text = p_message
        tvAction1.text = p_actionButton1_lbl
        // 1000: no action; 1001, 1002 and 1004 get a second "no" button
        if (p_actionChoice != 1000
            && (p_actionChoice == 1001 || p_actionChoice == 1002 || p_actionChoice == 1004)
        ) {
            var btnCancel = ""
            btnCancel = if (AppConstants.isEnglishLang()) {
                getString(R.string.no)
            } else {
                getString(R.string.no)
            }
            tvAction2.text = btnCancel
            tvAction2.visibility = View.VISIBLE
        }

        tvAction1.setOnClickListener { alertDialog.dismiss() }
        tvAction2.setOnClickListener { alertDialog.dismiss() }
        alertDialog.show()
    }

     /**
      * Fetches the balance for the stored user id, reusing LogoutRequestModel and LogoutRequest as
      * carriers under get_wallet_amount. A valid response stores the balance under
      * WS_REQUEST_PARAM_WALLETAMOUNT, reads it back and shows "KD" plus the formatted value on
      * SIWalletPrice. Totals are not recomputed, and failures are ignored.
      */
     fun getUserWalletAmount() {
        if (BaseActivity.isNetworkAvailable()) {
            val uid: String = SharedPreferenceUtil.getPreference(
                BaseActivity.mActivity!!,
                SharedPreferenceUtil.userId, ""
            )
            var apiToken: String? = ""
            var deviceType: String? = ""

            apiToken = AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN
            deviceType = AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE
            val secureId: String = BaseActivity.getSecureId(BaseActivity.mActivity!!)

            val logoutRequestModel = LogoutRequestModel(
                uid, apiToken, deviceType,secureId
            )

            val logoutRequest = LogoutRequest(AppConstants.get_wallet_amount, logoutRequestModel)

            val restClient: RestClient? = ToffahaApplication.restClient
            val responseCall: Call<WalletAmountResponse> =
                restClient!!.restServices.getWalletAmount(logoutRequest, "https://api.example/admin/rest/server/")
            responseCall.enqueue(object : Callback<WalletAmountResponse?> {
                override fun onResponse(
                    call: Call<WalletAmountResponse?>,
                    response: Response<WalletAmountResponse?>
                ) {
                    val responseModel: WalletAmountResponse? = response.body()
                    if (responseModel == null) {
                        return
                    }

                    try {
                        if (BaseActivity.isValidResponse(BaseActivity.mActivity!!, responseModel!!, true)) {
                            val wAmount: String = responseModel!!.data.walletAmount.toString()
                            getString(R.string.kd)
                            SharedPreferenceUtil.setPreference(
                                mActivity!!, AppConstants.WS_REQUEST_PARAM_WALLETAMOUNT,
                                responseModel!!.data.walletAmount.toString()
                            )
                            val WalletAmount =
                                getString(R.string.kd) + " " + BaseActivity.getDecimalFormat(
                                    SharedPreferenceUtil.getPreference(
                                        mActivity!!,
                                        AppConstants.WS_REQUEST_PARAM_WALLETAMOUNT,
                                        "0"
                                    ).toFloat()
                                )
                            requireView().findViewById<TextViewPlus>(R.id.SIWalletPrice).visibility = View.VISIBLE
                            requireView().findViewById<TextViewPlus>(R.id.SIWalletPrice).text = WalletAmount
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                override fun onFailure(call: Call<WalletAmountResponse?>, t: Throwable) {
                }
            })
        }
    }

    /**
     * Asks the server for version and feature flags, showing a progress dialog whenever online. A
     * valid reply with data stores the prepaid and wallet visibility flags, reloads showWalletCard
     * and payment_methods from preferences, then either shows the card alert when the wallet is
     * off (isSetOrder true) or shows or hides the wallet views to match showWalletCard (false).
     */
    fun getCheckVersion(isSetOrder: Boolean) {
        if (BaseActivity.isNetworkAvailable()) {
            showDialog()

            val deviceType = AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE
            val forceCheck = AppConstants.CHECK_VERSION_ALERT_NO
            val userId = SharedPreferenceUtil.getPreference(
                BaseActivity.mActivity!!,
                "UserId", ""
            )

            val checkVersionRequestModel = CheckVersionRequestModel(
                deviceType,
                forceCheck,
                userId
            )

            val checkVersionRequest = CheckVersionRequest(AppConstants.check_version_v8, checkVersionRequestModel)

            val restClient: RestClient? = ToffahaApplication.restClient
            val responseCall: Call<CheckVersionResponse> =
                restClient!!.restServices.checkVersion(checkVersionRequest, "https://api.example/admin/rest/server/")
            responseCall.enqueue(object : Callback<CheckVersionResponse?> {
                override fun onResponse(
                    call: Call<CheckVersionResponse?>,
                    response: Response<CheckVersionResponse?>
                ) {
                    dismissDialog()
                    val responseModel: CheckVersionResponse? = response.body()
                    if (responseModel == null) {
                        return
                    }

                    try {
                        if (BaseActivity.isValidResponse(mActivity!!, responseModel!!, true)) {
                            if (responseModel!!.data != null) {
                                // showPrepaidCard and showWalletCard are read from the response
                                // itself, not from data; data is only checked for null.
                                val isVisible: String = responseModel!!.showPrepaidCard
                                showWalletCard = responseModel!!.showWalletCard

                                SharedPreferenceUtil.setPreference(mActivity!!,
                                    StaticStrings.KEY_IS_PREPAID_VISIBLE,
                                    isVisible)

                                SharedPreferenceUtil.setPreference(mActivity!!,
                                    StaticStrings.KEY_IS_WALLET_VISIBLE,
                                    showWalletCard)



                                showWalletCard = SharedPreferenceUtil.
                                    getPreference(mActivity!!,StaticStrings.KEY_IS_WALLET_VISIBLE,"0")

                                payment_methods = SharedPreferenceUtil.
                                getPreference(mActivity!!,"payment_methods","Both")

                                if(isSetOrder) {
                                    if(TextUtils.equals(showWalletCard,"0")) {

                                        showCardAlertDialog()
                                    }
                                } else {
                                    // Wallet off: every wallet view is hidden. Wallet on: the
                                    // balance view, add-wallet icon, newer wallet row and title
                                    // appear, the two deduction labels stay hidden, and
                                    // ll_Checkout_WalletSelectionView is left as it is.
                                    if(TextUtils.equals(showWalletCard,"0")) {
                                        requireView().findViewById<TextViewPlus>(R.id.txt_Checkout_WalletAmount).visibility = View.GONE
                                        requireView().findViewById<TextViewPlus>(R.id.txt_Checkout_WalletLabel).visibility = View.GONE
                                        requireView().findViewById<LinearLayout>(R.id.ll_Checkout_WalletBalanceView).visibility = View.GONE
                                        requireView().findViewById<ImageView>(R.id.img_AddWallet).visibility = View.GONE
                                        requireView().findViewById<LinearLayout>(R.id.ll_Checkout_WalletSelectionView).visibility = View.GONE
                                        requireView().findViewById<LinearLayout>(R.id.linWalletNew).visibility = View.GONE
                                        requireView().findViewById<TextViewPlus>(R.id.tvWalletTitle).visibility = View.GONE

                                    } else {
                                        requireView().findViewById<TextViewPlus>(R.id.txt_Checkout_WalletAmount).visibility = View.GONE
                                        requireView().findViewById<TextViewPlus>(R.id.txt_Checkout_WalletLabel).visibility = View.GONE
                                        requireView().findViewById<LinearLayout>(R.id.ll_Checkout_WalletBalanceView).visibility = View.VISIBLE
                                        requireView().findViewById<ImageView>(R.id.img_AddWallet).visibility = View.VISIBLE
                                        requireView().findViewById<LinearLayout>(R.id.linWalletNew).visibility = View.VISIBLE
                                        requireView().findViewById<TextViewPlus>(R.id.tvWalletTitle).visibility = View.VISIBLE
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
     * Non-cancellable info dialog using layout dialog_delivercharges: the title comes from
     * R.string.message, the body from R.string.offer_not_available, and tvBlock is the only way to
     * close it. Despite its name, tvAction1 holds the message text.
     */
    fun showCardAlertDialog() {
        val alertDialog = Dialog(mActivity!!)
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        alertDialog.setContentView(R.layout.dialog_delivercharges)
        alertDialog.setCancelable(false)
        alertDialog.setCanceledOnTouchOutside(false)

        val window = alertDialog.window
        window!!.attributes.windowAnimations = R.style.AnimationOutIn
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val wlp = WindowManager.LayoutParams()
        wlp.copyFrom(alertDialog.window!!.attributes)
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT
        val gravity = Gravity.CENTER
        window.setGravity(gravity)
        window.attributes = wlp
        val tvMessage = alertDialog.findViewById<TextView>(R.id.tvAlertTitle_AlertDialog)

        val tvAction1 = alertDialog.findViewById<TextView>(R.id.tvAlertMessage_AlertDialog)
        val tvAction2 = alertDialog.findViewById<TextView>(R.id.tvBlock)


        tvMessage.text = resources.getString(R.string.message)
        tvAction2.visibility = View.VISIBLE

        tvAction1.text = getString(R.string.offer_not_available)

        tvAction2.setOnClickListener { alertDialog.dismiss() }

        alertDialog.show()

    }

    /**
     * Sends BaseActivity's logoutRequest. A valid reply clears the logged-in flag, user id, stored
     * login data and area, sets isBlockedByLogout, starts DashboardActivity and only then calls
     * setActivityfinishAffinity. Offline nothing happens; failures only hide the progress dialog.
     */
    fun logout() {
        if (isNetworkAvailable()) {
            //Show Progress bar
            showDialog()
            ToffahaApplication.restClient!!.restServices.getLogOut(
                logoutRequest,
                "https://store-api.example/admin/rest/server/"
            ).enqueue(object : Callback<CommonResponseModel?> {
                override fun onFailure(
                    call: Call<CommonResponseModel?>,
                    t: Throwable
                ) {
                    dismissDialog()
                }

                override fun onResponse(
                    call: Call<CommonResponseModel?>,
                    response: Response<CommonResponseModel?>
                ) {
                    dismissDialog()
                    val loginResponse = response.body() ?: return
                    try {
                        if (isValidResponse(BaseActivity.mActivity!!, loginResponse, true)) {
                            SharedPreferenceUtil.setPreference(
                                BaseActivity.mActivity!!,
                                SharedPreferenceUtil.SP_UserLoggedInStatus,
                                false
                            )
                            SharedPreferenceUtil.setPreference(
                                BaseActivity.mActivity!!,
                                SharedPreferenceUtil.userId,
                                ""
                            )
                            SharedPreferenceUtil.setCustomObject(
                                BaseActivity.mActivity!!,
                                SharedPreferenceUtil.loginData,
                                ""
                            )
                            SharedPreferenceUtil.setCustomObject(
                                BaseActivity.mActivity!!,
                                SharedPreferenceUtil.AREA,
                                ""
                            )
                            SharedPreferenceUtil.setPreference(
                                BaseActivity.mActivity!!,
                                "isBlockedByLogout",
                                true
                            )
                            val intent = Intent(BaseActivity.mActivity!!, DashboardActivity::class.java)
                            BaseActivity.mActivity!!.startActivity(intent)
                            setActivityfinishAffinity()
                        }
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                }
            })
        }

        }

    /**
     * Sends a quantity for a cart line under add_to_cart_v9 with the literal "checkout". Bundle
     * lines send empty product and unit ids plus the bundleId; other lines send product and unit
     * ids and no bundle. Logged-in users are identified by user id, guests by secure id, and a
     * null or empty comment becomes "". A successful reply shows the server message in a snackbar
     * and reloads the cart.
     */
    fun add2Cart(productScaleType: CartDetailsItem, quentity: String) {
        if (isNetworkAvailable()) {
            showDialog()
            val mAddToCartRequestModel: AddToCartRequestModel
            var comment = productScaleType.comment
            if (comment == null || comment.isEmpty()) {
                comment = ""
            }
            val bundleId = productScaleType.bundleId
            if (bundleId != null && !bundleId.isEmpty()) {
                mAddToCartRequestModel = if (isLogined()) {
                    AddToCartRequestModel(
                        quentity, SharedPreferenceUtil.getPreference(
                            mActivity!!,
                            SharedPreferenceUtil.userId,
                            ""
                        ),
                        WS_REQUEST_PARAM_VALUE_APITOKEN, "", "", WS_REQUEST_PARAM_VALUE_DEVICETYPE,
                        "0",
                        getSecureId(mActivity!!),
                        "checkout",
                        comment,
                        bundleId)
                } else {
                    val guestGeneratedId = getSecureId(mActivity!!)
                    AddToCartRequestModel(
                        quentity,
                        guestGeneratedId,
                        WS_REQUEST_PARAM_VALUE_APITOKEN,
                        "",
                        "", WS_REQUEST_PARAM_VALUE_DEVICETYPE,
                        "0",
                        getSecureId(
                            mActivity!!
                        ),
                        "checkout",
                        comment,
                        bundleId)
                }
            } else {
                mAddToCartRequestModel = if (isLogined()) {
                    AddToCartRequestModel(
                        quentity, SharedPreferenceUtil.getPreference(
                            mActivity!!,
                            SharedPreferenceUtil.userId,
                            ""
                        ),
                        WS_REQUEST_PARAM_VALUE_APITOKEN,
                        productScaleType.productId,
                        productScaleType.productUnitId,
                        WS_REQUEST_PARAM_VALUE_DEVICETYPE,
                        "0",
                        getSecureId(mActivity!!),
                        "checkout",
                        comment)
                } else {
                    val guestGeneratedId = getSecureId(mActivity!!)

                    AddToCartRequestModel(
                        quentity,
                        guestGeneratedId,
                        WS_REQUEST_PARAM_VALUE_APITOKEN,
                        productScaleType.productId,
                        productScaleType.productUnitId, WS_REQUEST_PARAM_VALUE_DEVICETYPE,
                        "0",
                        getSecureId(mActivity!!),
                        "checkout",
                        comment)
                }
            }
            val addToCartRequest = AddToCartRequest(
                add_to_cart_v9, mAddToCartRequestModel
            )
            ToffahaApplication.restClient!!.restServices.addToCart(addToCartRequest, "https://store-api.example/admin/rest/server/")
                .enqueue(object : Callback<AddToCartResponse?> {
                    override fun onFailure(call: Call<AddToCartResponse?>, t: Throwable) {
                        dismissDialog()
                    }

                    override fun onResponse(
                        call: Call<AddToCartResponse?>,
                        response: Response<AddToCartResponse?>
                    ) {
                        dismissDialog()
                        val listingResponse = response.body() ?: return
                        try {
                            if (isValidResponse(mActivity!!, listingResponse, true)) {
                                val data = listingResponse.data
                                if (data != null && data.success) {
                                    val message = listingResponse.message
                                        .toString()
                                    val msg = if (!isEnglishLang()) listingResponse.messageAr.toString() else message
                                    setSnackBar(
                                        requireView().findViewById<RecyclerView>(R.id.lvShoppingBagListView_ShoppingBagDetailsFragment),
                                        msg
                                    )
                                    getCartDetails(true)
                                }
                            }
                        } catch (ex: Exception) {
                            ex.printStackTrace()
                        }
                    }
                })
        }
    }

    /**
     * Reloads the cart. A valid reply with at least one line stores the payment methods, posts
     * CART_COUNT, replaces the list contents, sets the subtotal, writes total = subtotal +
     * delivery and lets setWalletAmount apply the wallet using the current wallet radio state. A
     * reply with no lines posts HOMETAB instead and keeps the old list and totals. Server failure
     * messages are not shown.
     */
    fun getCartDetails(setProgressDialogShow: Boolean) {
        if (isNetworkAvailable()) {
            if (setProgressDialogShow) {
                showDialog()
            }
            val mCartCountRequestModel: CartCountRequestModel = if (isLogined()) {
               CartCountRequestModel(
                   SharedPreferenceUtil.getPreference(
                        mActivity!!,
                        SharedPreferenceUtil.userId, ""
                    ),
                    WS_REQUEST_PARAM_VALUE_APITOKEN,
                    WS_REQUEST_PARAM_VALUE_DEVICETYPE,
                    getSecureId(mActivity!!)
                )
            } else {
                val guestGeneratedId = getSecureId(mActivity!!)
                CartCountRequestModel(
                    guestGeneratedId,
                    WS_REQUEST_PARAM_VALUE_APITOKEN,
                    WS_REQUEST_PARAM_VALUE_DEVICETYPE,
                    getSecureId(mActivity!!)

                )
            }
            ToffahaApplication.restClient!!.restServices.getCartDetails(
                CartCountRequest(get_cart_details_v9, mCartCountRequestModel),
                "https://store-api.example/admin/rest/server/"
            ).enqueue(object : Callback<CartDetailsResponse?> {
                override fun onFailure(call: Call<CartDetailsResponse?>, t: Throwable) {
                    if (setProgressDialogShow) {
                        dismissDialog()
                    }
                }

                override fun onResponse(
                    call: Call<CartDetailsResponse?>,
                    response: Response<CartDetailsResponse?>
                ) {
                    if (setProgressDialogShow) {
                        dismissDialog()
                    }
                    val listingResponse = response.body() ?: return
                    try {
                        if (isValidResponse(mActivity!!, listingResponse, false)) {
                            val mCartData = listingResponse.data
                            if (mCartData != null) {
                              val  mCartResponse = mCartData.cartDetails
                                if (mCartResponse != null && mCartResponse.size > 0) {
                                    listShoppedProductVo!!.clear()
                                    SharedPreferenceUtil.setPreference(
                                        mActivity!!,
                                        SharedPreferenceUtil.payment_methods,
                                        mCartData.paymentMethods
                                    )
                                    EventBus.getDefault().post(CART_COUNT)
                                    listShoppedProductVo!!.addAll(mCartResponse)
                                    mShoppedProductsListAdapter!!.notifyDataSetChanged()

                                    // Example: totalAmount "5.25" with deliveryCharges "1.5" gives
                                    // subtotal 5.25 and total 6.75 before the wallet step. A
                                    // non-numeric totalAmount throws into the catch after the list
                                    // has already been replaced.
                                    mTotalCartAmount = mCartData.totalAmount.toFloat()
                                    requireView().findViewById<TextViewPlus>(R.id.txt_Checkout_SubTotal)
                                        .setText("" + getDecimalFormat(mTotalCartAmount.toDouble()))
                                    val mGrandTotalAmount =
                                        mTotalCartAmount + deliveryCharges.toFloat()
                                    requireView().findViewById<TextViewPlus>(R.id.txt_Checkout_Total)
                                        .setText(
                                            "" + getDecimalFormat(
                                                mGrandTotalAmount.toDouble()
                                            )
                                        )
                                    val mUserWalletTotalAmount =
                                        SharedPreferenceUtil.getPreference(
                                            mActivity!!,
                                            SharedPreferenceUtil.wallet_amount,
                                            "0"
                                        ).toFloat()
                                    // Passing the radio state means a refresh while the wallet is
                                    // selected can reopen the payment selection dialog when the
                                    // balance is short.
                                    val bWallet_Clicked =
                                        requireView().findViewById<SIRadioButton>(R.id.rbtn_Wallet).isChecked
                                    setWalletAmount(mUserWalletTotalAmount, bWallet_Clicked)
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
                                } else {
                                    EventBus.getDefault().post(HOMETAB)
                                }
                            }
                        }
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                }
            })
        }
    }

    // The slide helpers only toggle visibility; no animation is run.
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
     * Deletes one cart line by its id under delete_cart, identifying the user like the other cart
     * calls. A successful reply reloads the cart with a progress dialog; no dialog is shown during
     * the delete itself, and failures and offline calls are silent.
     */
    fun setDeleteCartAPI(cartDetailsItem: CartDetailsItem) {
        if (BaseActivity.isNetworkAvailable()) {

            val cartDeleteRequestModel: CartDeleteRequestModel =
                if (BaseActivity.isLogined()) {
                    CartDeleteRequestModel(
                        SharedPreferenceUtil.getPreference(
                            mActivity!!,
                            SharedPreferenceUtil.userId, ""
                        ),
                        AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN,
                        AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE,
                        cartDetailsItem.id,
                        BaseActivity.getSecureId(mActivity!!)
                    )
                } else {
                    // Guests are identified by the device's secure id instead of a user id
                    CartDeleteRequestModel(
                        BaseActivity.getSecureId(mActivity!!),
                        AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN,
                        AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE,
                        cartDetailsItem.id,
                        BaseActivity.getSecureId(mActivity!!)
                    )
                }
            val reqModel: CartDeleteRequest =
                CartDeleteRequest(AppConstants.delete_cart, cartDeleteRequestModel)
            ToffahaApplication.restClient!!.restServices.deleteItemFromCart(
                reqModel,
                "https://storefront.example/admin/rest/server/"
            ).enqueue(object : Callback<CartDeleteResponse> {
                override fun onResponse(
                    call: Call<CartDeleteResponse>,
                    response: Response<CartDeleteResponse>
                ) {
                    val cartDeleteResponse: CartDeleteResponse? = response.body()
                    if (cartDeleteResponse == null) return
                    try {
                        if (BaseActivity.isValidResponse(mActivity!!, cartDeleteResponse, true)) {
                            val data: CartDeleteResponseModel? = cartDeleteResponse.data
                            if (data != null && data.success) {
                                getCartDetails(true)
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                override fun onFailure(call: Call<CartDeleteResponse>, t: Throwable) {}
            })
        }
    }

    /**
     * Row adapter over the fragment's shared list. It binds name, quantity, price, unit and origin
     * for each row, attaches fresh quantity and delete listeners, and follows the fragment's
     * isRemoveVisible flag for the delete icon.
     */
    inner class ShoppingAdapter(
        var context: Context,
        var listShoppedProductVo: List<CartDetailsItem>
    ) : RecyclerView.Adapter<ShoppingAdapter.MyViewHolder>() {
        /**
         * Application-wide image loader, assigned in init below; the NetworkImageView of each row
         * loads through it.
         */
        var mImageLoader: ImageLoader? = null

        var inflater: LayoutInflater
        /**
         * Gives code holding the adapter access to the enclosing fragment.
         */
        val fragment get() = this@MyCartFragment

        /**
         * Looks up each row view once per holder; the casts throw if item_shopped_product lacks
         * any of these ids.
         */
        inner class MyViewHolder(convertView: View) : RecyclerView.ViewHolder(convertView) {
            var ivDeleteProduct: ImageView? = null
            var ivAddQnt: ImageView? = null
            var ivRemoveQnt: ImageView? = null
            var imgProduct: NetworkImageView? = null
            var tvProductNameTitle: TextView? = null
            var etProductTotalQuantity: EditText? = null
            var tvProductTotalPrice: TextView? = null
            var tvProductDetails: TextView? = null

            init {
                ivDeleteProduct = convertView.findViewById<View>(R.id.ivDeleteProduct) as ImageView
                ivAddQnt =
                    convertView.findViewById<View>(R.id.ivAddQnt_ProductSaleTypeDetailsLayout) as ImageView
                ivRemoveQnt =
                    convertView.findViewById<View>(R.id.ivRemoveQnt_ProductSaleTypeDetailsLayout) as ImageView
                imgProduct =
                    convertView.findViewById<View>(R.id.img_ProductIcon) as NetworkImageView
                tvProductNameTitle =
                    convertView.findViewById<View>(R.id.tvProductNameTitle_ShoppedProductsListAdapter) as TextView
                etProductTotalQuantity =
                    convertView.findViewById<View>(R.id.etProductTotalQuantity_ShoppedProductsListAdapter) as EditText
                // Quantity is changed only through the add/remove buttons
                etProductTotalQuantity!!.inputType = InputType.TYPE_NULL
                tvProductTotalPrice =
                    convertView.findViewById<View>(R.id.tvProductTotalPrice_ShoppedProductsListAdapter) as TextView
                tvProductDetails = convertView.findViewById<View>(R.id.tvProductDetails) as TextView
            }
        }

        /**
         * Inflated against the parent for its layout params but not attached; RecyclerView
         * attaches the row itself.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
            val view: View =
                LayoutInflater.from(parent.context).inflate(R.layout.item_shopped_product, parent, false)
            return MyViewHolder(view)
        }

        /**
         * Fills one row from its cart line; it runs again for every visible row on each
         * notifyDataSetChanged.
         */
        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
            val cartDetailsItem: CartDetailsItem = listShoppedProductVo[position]

            if (AppConstants.isEnglishLang()) {
                holder.tvProductNameTitle!!.text = cartDetailsItem.productName
            } else {
                holder.tvProductNameTitle!!.text = cartDetailsItem.productNameAr
            }
            holder.etProductTotalQuantity!!.setText(cartDetailsItem.quantity)
            var tvProductTotalPriceStr: Float
            try {
                // Price from subTotal: null makes !! throw and non-numeric text fails toFloat,
                // both shown as 0. Example: "1.250" becomes 1.25, then formatted with " KD"
                // appended.
                tvProductTotalPriceStr = cartDetailsItem.subTotal!!.toFloat()
            } catch (e: Exception) {
                tvProductTotalPriceStr = 0f
                e.printStackTrace()
            }
            holder.tvProductTotalPrice!!.text =
                BaseActivity.getDecimalFormatText(tvProductTotalPriceStr) + " KD"

            var unit: String?=""
            var origin:String?=null
            if (AppConstants.isEnglishLang()) {
                unit = cartDetailsItem.unit
                origin = cartDetailsItem.originEn
            } else {
                unit = cartDetailsItem.unitAr
                origin= cartDetailsItem.originAr

            }

            // Origin, when present, is shown on its own line above the unit
            if (origin != null)
                if (origin.length > 0) unit = origin + "\n" + unit

            // Example: origin "Spain" and unit "1 kg" show as "Spain" above "1 kg"; an empty
            // origin leaves the unit alone.
            holder.tvProductDetails!!.setText(unit)

            if (TextUtils.isEmpty(cartDetailsItem.productImage))
                // NetworkImageView loads the URL through mImageLoader.
                holder.imgProduct!!.setImageUrl(cartDetailsItem.productImage, mImageLoader)
            else holder.imgProduct!!.setImageUrl(cartDetailsItem.productImage, mImageLoader)

            // New listener objects on each bind capture this holder and item, so a recycled row
            // never acts on the item it showed before.
            holder.ivAddQnt!!.setOnClickListener(
                AddQuantityClickListener(
                    this,
                    holder,
                    cartDetailsItem
                )
            )
            holder.ivRemoveQnt!!.setOnClickListener(
                RemoveQuantityClickListener(
                    this,
                    holder,
                    cartDetailsItem
                )
            )

            holder.ivDeleteProduct!!.setOnClickListener(
                DeleteProductClickListener(
                    this,
                    cartDetailsItem
                )
            )

            // The icon changes only when its visibility differs from the flag; both language
            // variants just toggle visibility.
            if (isRemoveVisible) {
                if (holder.ivDeleteProduct!!.getVisibility() == View.GONE) {
                    if (AppConstants.isEnglishLang()) {
                        slideToLeft(holder.ivDeleteProduct!!)
                    } else {
                        slideToLeft_Ar(holder.ivDeleteProduct!!)
                    }
                }
            } else {
                if (holder.ivDeleteProduct!!.getVisibility() == View.VISIBLE) {
                    if (AppConstants.isEnglishLang()) {
                        slideToRight(holder.ivDeleteProduct!!)
                    } else {
                        slideToRight_Ar(holder.ivDeleteProduct!!)
                    }
                }
            }
            // Promotion items have a fixed quantity
            if (cartDetailsItem.isPromotion == 1) {
                holder.ivAddQnt!!.visibility = View.INVISIBLE
                holder.ivRemoveQnt!!.visibility = View.INVISIBLE
                holder.etProductTotalQuantity!!.visibility = View.INVISIBLE
            } else {
                holder.ivAddQnt!!.visibility = View.VISIBLE
                holder.ivRemoveQnt!!.visibility = View.VISIBLE
                holder.etProductTotalQuantity!!.visibility = View.VISIBLE
            }
        }

        override fun getItemCount(): Int {
            return listShoppedProductVo.size
        }

        /**
         * Runs after the property initializers above, so the image loader's null default is
         * replaced and the inflater, which has no initializer, gets its value before any row is
         * built.
         */
        init {
            mImageLoader =
                ToffahaApplication.mImageLoader
            inflater =
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        }
    }

    companion object {
        /**
         * "0.000" serves both as the zero wallet text and as the total that marks a fully
         * wallet-paid order; setOrderFromCheckout compares the total label with it, so both uses
         * must keep this exact format.
         */
        internal val cart_discount_default_value = "0.000"
    }
}
