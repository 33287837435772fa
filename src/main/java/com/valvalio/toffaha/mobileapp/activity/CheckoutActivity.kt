/*
 * Runs the order-summary screen. It takes the cart subtotal, address id and product text from
 * intent extras, loads the address from the local AddressTable, and asks the server for customer
 * details, the wallet balance and the wallet-visibility flag. Those replies set deliveryCharges,
 * showWalletCard and the stored balance, which setWalletAmount combines with mTotalCartAmount to
 * show the wallet deduction and the total. The payment code in strCurrentPaymentMethod then drives
 * confirmation: setMinOrderCheckout checks the minimum and requests the discount,
 * setOrderFromCheckout sends card and KNET codes to web views, and confirmOrderProcess posts the
 * checkout JSON.
 */
package com.valvalio.toffaha.mobileapp.activity

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.database.DatabaseUtils
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.preference.PreferenceManager
import android.provider.Settings
import android.text.InputFilter
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.util.Base64
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView
import com.android.volley.AuthFailureError
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.toolbox.JsonObjectRequest
import com.google.gson.Gson
import com.valvalio.toffaha.mobileapp.BaseActivity
import com.valvalio.toffaha.mobileapp.R
import com.valvalio.toffaha.mobileapp.app.ToffahaApplication
import com.valvalio.toffaha.mobileapp.custom.EditTextPlus
import com.valvalio.toffaha.mobileapp.custom.SIRadioButton
import com.valvalio.toffaha.mobileapp.custom.TextViewPlus
import com.valvalio.toffaha.mobileapp.customDialog.PaymentMethodSelectionDialog
import com.valvalio.toffaha.mobileapp.customDialog.PaymentSelectionDialog
import com.valvalio.toffaha.mobileapp.database.AddressTable
import com.valvalio.toffaha.mobileapp.googleanalytics.TrackerName
import com.valvalio.toffaha.mobileapp.model.cartdiscount.CartDiscountRequest
import com.valvalio.toffaha.mobileapp.model.cartdiscount.CartDiscountRequestModel
import com.valvalio.toffaha.mobileapp.model.checkout.CheckOutResponse
import com.valvalio.toffaha.mobileapp.model.checkversion.CheckVersionRequest
import com.valvalio.toffaha.mobileapp.model.checkversion.CheckVersionRequestModel
import com.valvalio.toffaha.mobileapp.model.checkversion.CheckVersionResponse
import com.valvalio.toffaha.mobileapp.model.customer.CustomerDetailsRequest
import com.valvalio.toffaha.mobileapp.model.customer.CustomerDetailsRequestModel
import com.valvalio.toffaha.mobileapp.model.login.CustomerAddress
import com.valvalio.toffaha.mobileapp.model.login.LoginResponse
import com.valvalio.toffaha.mobileapp.model.logout.LogoutRequest
import com.valvalio.toffaha.mobileapp.model.logout.LogoutRequestModel
import com.valvalio.toffaha.mobileapp.model.wallet.WalletAmountCheckRequest
import com.valvalio.toffaha.mobileapp.model.wallet.WalletAmountCheckRequestModel
import com.valvalio.toffaha.mobileapp.model.walletamount.WalletAmountResponse
import com.valvalio.toffaha.mobileapp.util.AppCommonUtil
import com.valvalio.toffaha.mobileapp.util.AppConstants
import com.valvalio.toffaha.mobileapp.util.DateTime
import com.valvalio.toffaha.mobileapp.util.SharedPreferenceUtil
import com.valvalio.toffaha.mobileapp.util.StaticStrings
import com.valvalio.toffaha.mobileapp.util.Utility
import java.nio.charset.Charset
import java.util.Locale
import com.valvalio.toffaha.mobileapp.model.CommonResponseModel
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Acts as the click listener for the payment rows, the wallet top-up image and the confirm button.
 * Its fields hold the checkout state that the Retrofit and Volley callbacks share with the click
 * handlers; both kinds of callback are delivered on the main thread, so they read and write these
 * fields and views without locking.
 */
class CheckoutActivity : BaseActivity(), View.OnClickListener {
	private lateinit var mInflator: LayoutInflater
	var isDiscountCart: Boolean = false
	/**
	 * Cart discount as a numeric string. Every amount calculation below parses it with toFloat, so
	 * it must stay numeric or those calculations throw NumberFormatException. At "0" nothing is
	 * subtracted from totals or remaining amounts.
	 */
	var cart_discount = "0"
	/**
	 * Delivery address for the order. init sets it to a blank CustomerAddress or to the
	 * AddressTable row matching addressId, and getCustomerDetail may replace it with the refreshed
	 * row. Its minimumOrder feeds every minimum-order check and its deliveryCharges feeds the
	 * totals.
	 */
	private var selectedCustomerAddress: CustomerAddress? = null
	/**
	 * Payment code used both for routing and in the request: cashClicked sets "1", knetClicked
	 * "2", walletClicked "3", creditCardClicked "6", and PaymentMethodSelectionDialogRequst can
	 * set whatever code the chooser returns. "0" is the unselected value makePayment rejects.
	 */
	var strCurrentPaymentMethod = "0"
	/**
	 * Cart subtotal from the cartAmount extra, without delivery charges. Minimum-order checks
	 * compare this value on its own, while displayed and sent totals add deliveryCharges and
	 * subtract cart_discount.
	 */
	var mTotalCartAmount = 0f
	/**
	 * Kept in fields so the inner listener classes can dismiss the dialog they answer for after
	 * handling a click.
	 */
	private var paymentSelectionDialog: PaymentSelectionDialog? = null
	private var paymentMethodSelectionDialog: PaymentMethodSelectionDialog? = null

	/**
	 * Label such as COD or KNET chosen in confirmOrderProcess; it is read only by that method's
	 * request log line.
	 */
	private var checkoutvalue = "0"
	/**
	 * Delivery charge string taken from the selected address in getCustomerDetail. It stays "0"
	 * until that reply arrives, so totals computed earlier leave delivery out.
	 */
	private var deliveryCharges = "0"
	private var payment_methods = ""
	/**
	 * Wallet feature flag: "1" lets setWalletAmount deduct the balance when the wallet radio is
	 * checked, "0" hides the wallet views. init seeds it from preferences and getCheckVersion
	 * overwrites it with the server's value.
	 */
	private var showWalletCard = ""

	/**
	 * Product names and prices text handed in as extras and shown unchanged in the summary.
	 */
	private var strSelectedProducts: String? = ""
	private var strSelectedProductsPrice: String? = ""
	/**
	 * Wallet deduction text written by setWalletAmount, either the amount taken from the balance
	 * or "0.000", and sent by checkWalletAmount.
	 */
	private var walletAmount = ""
	private var addressId: String? = null
	/**
	 * Results of the latest payment split: remaining is what is left to pay by another method,
	 * wallet is what the balance covers. setOrderFromCheckout and confirmOrderProcess overwrite
	 * both before they use them.
	 */
	private var floatRemainingAmount = 0f
	private var floatWalletAmount = 0f
	/**
	 * Asset font files loaded with Typeface.createFromAsset for the bold and medium pieces of the
	 * minimum-order message.
	 */
	private val boldFont = "Avenir-Black.ttf"
	private val mediumFont = "Avenir-Medium.ttf"
	private var setCod = false

	/**
	 * Only inflates the layout and hides the keyboard. Views are wired and data loaded in init,
	 * which onResume calls, so the screen is rebuilt each time it comes back to the foreground.
	 */
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_checkout_new)
		Utility.hideKeyBoard(this)
	}

	/**
	 * Base64-encodes the UTF-8 bytes of text for the comment parameter of the KNET URLs.
	 * Base64.DEFAULT wraps its output, so the result ends with a line break; "hi" becomes "aGk="
	 * plus a newline. Any exception is logged and an empty string is returned instead.
	 */
	fun getEncodedString(text: String): String {
		var bytes: ByteArray
		try {
			bytes = text.toByteArray(Charset.forName("UTF-8"))
			return Base64.encodeToString(bytes, Base64.DEFAULT)
		} catch (e: Exception) {
			e.printStackTrace()
			return ""
		}

	}

	/**
	 * Reads extras and cached flags, resolves the delivery address, resets the payment choice to
	 * cash and starts the wallet and customer-detail requests. Because onResume calls it on every
	 * resume, listeners are set again and an earlier payment selection returns to cash.
	 */
	private fun init() {
		// Reports this screen to the analytics tracker; mInstance must already be set or the !!
		// throws.
		ToffahaApplication.mInstance!!.setTrackScreenView(this, TrackerName.TrackerScreenView.checkoutActivity)

		// imgClose gets its own listener here that finishes the screen directly, rather than going
		// through onClick.
		findViewById<ImageView>(R.id.imgClose).setOnClickListener(View.OnClickListener { setActivityFinished() })


		// With no extras the fields keep their current values; with a bundle but a missing key,
		// getFloat gives 0 and getString gives null, so a missing cartAmount turns the subtotal
		// into 0.
		val bundle = intent.extras
		if (bundle != null) {
			mTotalCartAmount = bundle.getFloat("cartAmount")
			addressId = bundle.getString("AddressId")
			strSelectedProducts = bundle.getString("selectedProducts")
			strSelectedProductsPrice = bundle.getString("selectedProductsPrice")

		}
		// Cached flags from earlier responses: wallet visibility falls back to "0" (hidden) and
		// payment_methods to "Both" when nothing is stored.
		showWalletCard = SharedPreferenceUtil.getPreference(mActivity!!, StaticStrings.KEY_IS_WALLET_VISIBLE, "0")
		payment_methods = SharedPreferenceUtil.getPreference(mActivity!!, "payment_methods", "Both")
		val addressTable = AddressTable(this)
		// sqlEscapeString wraps the id in quotes and doubles inner quotes, so addressId "12" gives
		// the clause id='12'; a null addressId is passed through toString and becomes 'null'.
		val setWhere = "id=" + DatabaseUtils.sqlEscapeString(addressId.toString())
		val customerAddresses = addressTable.selectData(setWhere)
		// Starts from a blank CustomerAddress so selectedCustomerAddress is non-null for the later
		// !! uses even when no stored row matches; the first matching row replaces it.
		selectedCustomerAddress = CustomerAddress()
		if (customerAddresses.size > 0) {
			selectedCustomerAddress = customerAddresses[0]
		}
		val llPaymentMethod = findViewById<LinearLayout>(R.id.ll_PaymentMethod)
		// The payment row is shown here; setWalletAmount may hide it and show it again while it
		// recalculates the weights.
		llPaymentMethod.visibility = View.VISIBLE

		// The subtotal line shows the cart amount alone; delivery and total lines are filled when
		// getCustomerDetail's reply arrives.
		findViewById<TextViewPlus>(R.id.txt_Checkout_SubTotal).text = "" + getDecimalFormat(mTotalCartAmount)

		(findViewById<View>(R.id.txt_Checkout_SelectedProducts) as TextViewPlus).text = strSelectedProducts
		(findViewById<View>(R.id.txt_Checkout_SelectedProductsPrice) as TextViewPlus).text = strSelectedProductsPrice
		(findViewById<View>(R.id.edtComment) as EditTextPlus).filters = arrayOf<InputFilter>(Utility.EmojiExcludeFilter())
		(findViewById<View>(R.id.edtComment) as EditTextPlus).setText(SharedPreferenceUtil.getPreference(mActivity!!, "key_saved_comment", ""))
		// The weightSum follows the number of payment rows in use: four with the card row (cash,
		// KNET, card, wallet), three without it, so the remaining rows share the width evenly.
		if (AppConstants.SHOW_CREDIT_CARD) {
			(findViewById<View>(R.id.ll_Checkout_Card) as LinearLayout).visibility = View.VISIBLE
			(findViewById<View>(R.id.ll_PaymentMethod) as LinearLayout).weightSum = 4f
			(findViewById<View>(R.id.rgPaymentOptionsContainerGroup_CheckoutFragment) as RadioGroup).weightSum = 4f

		} else {
			(findViewById<View>(R.id.ll_Checkout_Card) as LinearLayout).visibility = View.GONE
			(findViewById<View>(R.id.ll_PaymentMethod) as LinearLayout).weightSum = 3f
			(findViewById<View>(R.id.rgPaymentOptionsContainerGroup_CheckoutFragment) as RadioGroup).weightSum = 3f
		}
		// Cash is the default choice. This call also runs setWalletAmount with the stored balance
		// before getCustomerDetail has set deliveryCharges, so on the first visit the total
		// excludes delivery until the reply comes.
		cashClicked()
		mInflator = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
		isDiscountCart = false;
		(findViewById<View>(R.id.tvScreenTitle) as TextViewPlus).text = getString(R.string.order_summary)
		// Both requests are asynchronous; their replies update preferences and views after init
		// returns, so the balance and flags read above may lag one reply behind.
		getUserWalletAmount()
		getCustomerDetail()
		// Sends these views to onClick; the confirm button starts the order through
		// setMinOrderCheckout.
		findViewById<View>(R.id.tvConfirm_CheckoutFragment).setOnClickListener(this)
		findViewById<LinearLayout>(R.id.ll_Checkout_Cash).setOnClickListener(this)
		findViewById<LinearLayout>(R.id.ll_Checkout_Card).setOnClickListener(this)
		findViewById<LinearLayout>(R.id.ll_Checkout_KNet).setOnClickListener(this)
		findViewById<LinearLayout>(R.id.ll_Wallet).setOnClickListener(this)
		findViewById<View>(R.id.img_AddWallet).setOnClickListener(this)
		findViewById<View>(R.id.txtAddress).setOnClickListener(this)
	}

	/**
	 * Resets all four payment labels to the hint colour and their icons to the unselected radio,
	 * then highlights the given pair. The reset has to come first because the given views are
	 * among the four; resetting afterwards would undo the highlight. Only the visuals change:
	 * callers set strCurrentPaymentMethod and the radio button themselves.
	 */
	private fun changePaymentSelection(paymentSelectionTextView: TextView, paymentSelectionImageView: ImageView) {

		(findViewById<View>(R.id.txtKnet) as TextViewPlus).setTextColor(mActivity!!.resources.getColor(R.color.edittext_hint))
		(findViewById<View>(R.id.txtCash) as TextViewPlus).setTextColor(mActivity!!.resources.getColor(R.color.edittext_hint))
		(findViewById<View>(R.id.txtCreditCard) as TextViewPlus).setTextColor(mActivity!!.resources.getColor(R.color.edittext_hint))
		(findViewById<View>(R.id.txtWallet) as TextViewPlus).setTextColor(mActivity!!.resources.getColor(R.color.edittext_hint))
		(findViewById<View>(R.id.imgKnet) as ImageView).setImageResource(R.drawable.ic_radio_unselect_gray)
		(findViewById<View>(R.id.imgCash) as ImageView).setImageResource(R.drawable.ic_radio_unselect_gray)
		(findViewById<View>(R.id.imgCreditCard) as ImageView).setImageResource(R.drawable.ic_radio_unselect_gray)
		(findViewById<View>(R.id.imgWallet) as ImageView).setImageResource(R.drawable.ic_radio_unselect_gray)

		paymentSelectionTextView.setTextColor(mActivity!!.resources.getColor(R.color.colorPrimary))
		paymentSelectionImageView.setImageResource(R.drawable.ic_radio_select)
	}

	/**
	 * getCheckVersion(false) is started before init; its reply arrives later and hides the wallet
	 * views when the server flag is "0", which init does not do on its own.
	 */
	override fun onResume() {
		super.onResume()
		getCheckVersion(false)
		init()
		val userF_Name = SharedPreferenceUtil.getPreference(mActivity!!, AppConstants.F_name, "")
		val userLoggedInStatus = SharedPreferenceUtil.getPreference(mActivity!!, "SP_UserLoggedInStatus", false)
		// init has already queued one customer-detail request; when this flag is set a second one
		// is queued. getCustomerDetail's reply clears the flag again.
		if (SharedPreferenceUtil.getPreference(mActivity!!, "isCheckoutEditProfileAddUpdate", false)) {
			getCustomerDetail()
		}
	}


	/**
	 * Dispatches clicks from views registered with this listener; an id with no branch here is
	 * ignored.
	 */
	override fun onClick(view: View) {
		when (view.id) {
			R.id.ll_Checkout_Cash -> cashClicked()
			R.id.ll_Checkout_Card -> creditCardClicked()
			R.id.ll_Checkout_KNet -> knetClicked()
			R.id.ll_Wallet -> walletClicked()
			R.id.tvScreenTitle -> {
			}
			R.id.imgBack -> {
				// Saves the comment before leaving so init can restore it on the next visit.
				SharedPreferenceUtil.setPreference(mActivity!!, "key_saved_comment", getEditTextValue(findViewById<EditTextPlus>(R.id.edtComment)))
				onBackPressed()
			}
			R.id.img_AddWallet -> {
				// Opens the prepaid card screen to top up the wallet; DialogResponse's action 2
				// also arrives here through performClick on this image.
				startActivity(Intent(mActivity!!, PrepaidCardActivity::class.java))
				setActivityCalled()
			}
			R.id.imgClose -> setActivityFinished()
			// Confirming starts with the minimum-order check in setMinOrderCheckout, which then
			// decides between an alert and the cart-discount request.
			R.id.tvConfirm_CheckoutFragment -> setMinOrderCheckout()


		}


	}

	/**
	 * Each payment handler sets the code, checks its radio button, moves the highlight and
	 * recalculates the wallet line with isWalletClicked false, so none of them triggers the
	 * insufficient-balance dialog.
	 */
	private fun cashClicked() {
		strCurrentPaymentMethod = "1"
		(findViewById<View>(R.id.rbtnCashOnDelivery_CheckoutFragment) as SIRadioButton).isChecked = true
		changePaymentSelection(findViewById<View>(R.id.txtCash) as TextViewPlus, findViewById<View>(R.id.imgCash) as ImageView)
		setWalletAmount(SharedPreferenceUtil.getPreference(mActivity!!, AppConstants.WS_REQUEST_PARAM_WALLETAMOUNT, "0").toFloat(), false)
	}

	private fun knetClicked() {
		strCurrentPaymentMethod = "2"
		(findViewById<View>(R.id.rbtnViaKnet_CheckoutFragment) as SIRadioButton).isChecked = true
		changePaymentSelection(findViewById<View>(R.id.txtKnet) as TextViewPlus, findViewById<View>(R.id.imgKnet) as ImageView)
		setWalletAmount(SharedPreferenceUtil.getPreference(mActivity!!, AppConstants.WS_REQUEST_PARAM_WALLETAMOUNT, "0").toFloat(), false)
	}

	private fun creditCardClicked() {
		// "6" is one of the two codes setOrderFromCheckout sends to CardPaymentWebviewActivity.
		strCurrentPaymentMethod = "6"
		(findViewById<View>(R.id.rbtnCashOnDelivery_Card) as SIRadioButton).isChecked = true
		changePaymentSelection(findViewById<View>(R.id.txtCreditCard) as TextViewPlus, findViewById<View>(R.id.imgCreditCard) as ImageView)
		setWalletAmount(SharedPreferenceUtil.getPreference(mActivity!!, AppConstants.WS_REQUEST_PARAM_WALLETAMOUNT, "0").toFloat(), false)
	}

	/**
	 * Selects the wallet only when the stored balance is above zero; with a zero balance the code
	 * and radio stay as they were. setWalletAmount then decides whether the balance falls short of
	 * the total.
	 */
	private fun walletClicked() {
		// A stored "0" makes the condition false and skips the selection; a stored value that is
		// not a number throws NumberFormatException here.
		if (SharedPreferenceUtil.getPreference(mActivity!!, AppConstants.WS_REQUEST_PARAM_WALLETAMOUNT, "0").toFloat() > 0) {
			strCurrentPaymentMethod = "3"
			(findViewById<View>(R.id.rbtn_Wallet) as SIRadioButton).isChecked = true
			changePaymentSelection(findViewById<View>(R.id.txtWallet) as TextViewPlus, findViewById<View>(R.id.imgWallet) as ImageView)
		}

		// Falls back to cash when the wallet selection is rejected
		if (setWalletAmount(SharedPreferenceUtil.getPreference(mActivity!!, AppConstants.WS_REQUEST_PARAM_WALLETAMOUNT, "0").toFloat(), true))
			// With a balance of 5 against a total of 11, setWalletAmount shows the payment
			// selection dialog and returns true, and cashClicked then selects cash underneath that
			// dialog.
			cashClicked()
	}


    /**
     * Guards an order attempt: guests go to LoginActivity, the unselected code "0" is rejected,
     * and a wallet choice with the wallet feature on refreshes the version flags first, whose
     * reply continues into setMinOrderCheckout or stops at showCardAlertDialog.
     */
    private fun makePayment() {
        // A missing or false SP_UserLoggedInStatus counts as logged out;
        // SP_BackFromEditProfileToCheckout is cleared before the login screen opens.
        if (!SharedPreferenceUtil.getPreference(mActivity!!, "SP_UserLoggedInStatus", false)) {
            SharedPreferenceUtil.setPreference(mActivity!!, "SP_BackFromEditProfileToCheckout", false)
            startActivity(Intent(mActivity!!, LoginActivity::class.java))
            setActivityCalled()
        } else {
            if(strCurrentPaymentMethod.equals("0", ignoreCase = true)) {
                // Both language slots get the same string; 1000 is not one of the codes that add a
                // second button in showAlertMessage.
                showAlert(getString(R.string.alert_paymentmethodnotselected), getString(R.string.alert_paymentmethodnotselected), getString(R.string.ok), getString(R.string.ok), 1000)
            } else {
                val isWalletLayoutVisible = findViewById<SIRadioButton>(R.id.rbtn_Wallet).isChecked
                // Anything other than a checked wallet radio with showWalletCard "1" goes straight
                // to the minimum-order check.
                if(!isWalletLayoutVisible || !TextUtils.equals(showWalletCard.toString(),"1")){
                    setMinOrderCheckout()
                } else {
                    // Asks the server for the wallet flag again before ordering; the reply calls
                    // setMinOrderCheckout unless the flag is "0".
                    getCheckVersion(true)
                }
            }
        }
    }

    /**
     * Fetches the customer's profile, wallet balance and addresses, refreshes the local
     * AddressTable, and from the selected address fills the delivery charges, total, wallet line
     * and address text. Logged-in users are identified by the stored userId, others by
     * getSecureId. Without a network nothing is sent and the screen keeps its current values.
     */
    fun getCustomerDetail() {
        if (isNetworkAvailable()) {
            var mRequestModel: CustomerDetailsRequestModel
            mRequestModel = if (isLogined()) {
                CustomerDetailsRequestModel(SharedPreferenceUtil.getPreference(mActivity!!, SharedPreferenceUtil.userId, ""), AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN, AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE)
            } else {
                CustomerDetailsRequestModel(getSecureId(mActivity!!), AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN, AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE)
            }
            val mCustomerDetailsRequest = CustomerDetailsRequest(AppConstants.get_customer_detail, mRequestModel)

            // Retrofit delivers the callback on the main thread, so views are updated directly.
            // onFailure is empty, so a failed call leaves deliveryCharges at its previous value.
            ToffahaApplication.getRestClient()!!.getRestServices().getCustomerDetail(mCustomerDetailsRequest, "https://store.example/admin/rest/server/").enqueue(object : Callback<LoginResponse> {
                override fun onResponse(call: Call<LoginResponse>, response: Response<LoginResponse>) {
                    var wallet_amount: String
                    // A null body, as on an HTTP error status, ends the callback without any
                    // change.
                    val mLoginResponse = response.body() ?: return
                    try {
                        if (isValidResponse(mActivity!!, mLoginResponse, true)) {
                            val mLoginResponseData = mLoginResponse.data
                            if (mLoginResponseData != null) {
                                val nCustomerData = mLoginResponseData.customer
                                val mAvailableCustomerAddressList = mLoginResponseData.customerAddressList
                                // Clears the flag onResume checks, so the extra refresh after a
                                // profile edit happens once.
                                SharedPreferenceUtil.setPreference(mActivity!!, SharedPreferenceUtil.isCheckoutEditProfileAddUpdate, false)
                                wallet_amount = nCustomerData.walletAmount
                                // Normalises the balance through Float: "12.5" stays "12.5" and
                                // "3" becomes "3.0". A value that is not a number throws and the
                                // outer catch skips the rest of the update.
                                wallet_amount = wallet_amount.toFloat().toString()
                                SharedPreferenceUtil.setPreference(mActivity!!, SharedPreferenceUtil.wallet_amount, wallet_amount.toFloat().toString())
                                // The rest runs only for a non-empty address list; with an empty
                                // list the delivery charges, totals and address text stay as they
                                // were.
                                if (mAvailableCustomerAddressList != null && mAvailableCustomerAddressList.size > 0) {
                                    val nAddressTable = AddressTable(this@CheckoutActivity)
                                    // Replaces the local addresses with the server's list so the
                                    // lookup below sees current delivery charges and minimum
                                    // order.
                                    if (nAddressTable.selectData().size > 0) {
                                        nAddressTable.deleteAll()
                                    }
                                    for (i in 0 until mAvailableCustomerAddressList.size) {
                                        nAddressTable.insert(mAvailableCustomerAddressList[i])
                                    }
                                    val nAddAddressList = ArrayList<CustomerAddress>()
                                    // Looks up the address chosen before checkout; if it is no
                                    // longer in the list, the address set in init stays selected.
                                    nAddAddressList.addAll(nAddressTable.selectData(AddressTable.ID + "='" + addressId + "'"))
                                    if (nAddAddressList.size > 0) {
                                        selectedCustomerAddress = nAddAddressList[0]
                                    }
                                    // selectedCustomerAddress was assigned in init before this
                                    // request was sent, so the !! has a value to read.
                                    deliveryCharges = selectedCustomerAddress!!.deliveryCharges
                                    findViewById<TextViewPlus>(R.id.tvDeliveryCharges).text = "${getString(R.string.delivery_charges)} $deliveryCharges ${getString(R.string.kd)}"

                                    // With subtotal 10 and delivery "1.5" the total line shows the
                                    // formatted 11.5; setWalletAmount below may replace it with
                                    // the amount after the wallet deduction.
                                    findViewById<TextViewPlus>(R.id.txt_Checkout_DeliveryCharges).text = "${getDecimalFormat(deliveryCharges.toFloat().toDouble())}"

                                    val mTotalAmount = mTotalCartAmount + deliveryCharges.toFloat()
                                    findViewById<TextViewPlus>(R.id.txt_Checkout_Total).text = "${getDecimalFormat(mTotalAmount.toDouble())}"
                                    // Recomputes the wallet line now that deliveryCharges is
                                    // known; it has to follow the delivery assignment because
                                    // setWalletAmount adds deliveryCharges to the subtotal.
                                    setWalletAmount(SharedPreferenceUtil.getPreference(mActivity!!, SharedPreferenceUtil.wallet_amount, "0").toFloat(), false)
                                    // The address text is drawn last, from the address chosen
                                    // above.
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

    // Returns true when the payment selection dialog has been shown.
    private fun setWalletAmount(mUserWalletTotalAmount: Float, isWalletClicked: Boolean): Boolean {
        // Computes the total as subtotal plus deliveryCharges (subtotal alone when delivery is
        // blank) and, when the wallet radio is checked and showWalletCard is "1", deducts the
        // balance. A balance of 15 against a total of 11 shows minus 11 and a total of "0.000"; a
        // balance of 5 shows minus 5 and a total of 6.
        try {
            var isWalletAmountMoreThanTotalAmount = false
            setLog("Set wallet amount : $mUserWalletTotalAmount")
            // mTotalAmount stays 0 when the balance is zero or less; the return check below
            // depends on that.
            var mTotalAmount = 0f
            if (mUserWalletTotalAmount > 0f) {
                // A blank deliveryCharges is skipped rather than parsed, since toFloat on an empty
                // string would throw.
                mTotalAmount = if (deliveryCharges.trim { it <= ' ' }.isNotEmpty()) {
                    mTotalCartAmount + deliveryCharges.toFloat()
                } else {
                    mTotalCartAmount
                }
                val isWalletLayoutVisible = findViewById<SIRadioButton>(R.id.rbtn_Wallet).isChecked
                if (isWalletLayoutVisible && TextUtils.equals(showWalletCard.toString(), "1")) {
                    // When the balance exceeds the total, only the total is taken from the wallet
                    // and walletAmount records that amount as raw float text.
                    if (mUserWalletTotalAmount > mTotalAmount) {
                        findViewById<TextViewPlus>(R.id.txt_Checkout_WalletAmount).text = "-${getDecimalFormat(mTotalAmount.toDouble())}"
                        walletAmount = "$mTotalAmount"
                        // This "0.000" text is what setOrderFromCheckout reads to treat the order
                        // as fully paid by the wallet.
                        findViewById<TextViewPlus>(R.id.txt_Checkout_Total).text = cart_discount_default_value
                    } else {
                        findViewById<TextViewPlus>(R.id.txt_Checkout_WalletAmount).text = "-${getDecimalFormat(mUserWalletTotalAmount.toDouble())}"
                        // Here walletAmount is the formatted balance, unlike the raw float text
                        // stored in the branch above.
                        walletAmount = "${getDecimalFormat(mUserWalletTotalAmount.toDouble())}"
                        findViewById<TextViewPlus>(R.id.txt_Checkout_Total).text = "${getDecimalFormat((mTotalAmount - mUserWalletTotalAmount).toDouble())}"
                    }
                } else {
                    // Wallet not chosen or feature off: nothing is deducted and the full total is
                    // shown.
                    findViewById<TextViewPlus>(R.id.txt_Checkout_WalletAmount).text = cart_discount_default_value
                    walletAmount = "$cart_discount_default_value"
                    findViewById<TextViewPlus>(R.id.txt_Checkout_Total).text = "${getDecimalFormat(mTotalAmount.toDouble())}"
                }
                findViewById<TextViewPlus>(R.id.txt_Checkout_WalletAmount).visibility = View.VISIBLE
                findViewById<TextViewPlus>(R.id.SIWalletPrice).text = getString(R.string.kd) + " ${getDecimalFormat(mUserWalletTotalAmount.toDouble())}"
            } else {
                // With no balance the deduction is "0.000" and the wallet price and add-wallet
                // image are hidden.
                walletAmount = cart_discount_default_value
                findViewById<TextViewPlus>(R.id.SIWalletPrice).text = "0.000 KD"
                findViewById<TextViewPlus>(R.id.SIWalletPrice).visibility = View.GONE
                findViewById<ImageView>(R.id.img_AddWallet).visibility = View.GONE
            }
            // Returns true and shows the dialog only for a wallet tap, when the balance is
            // positive but below the total (5 against 11) or when the balance is zero or less. A
            // balance equal to the total, or any non-wallet call, returns false.
            if(mUserWalletTotalAmount > 0f) {
                if (isWalletClicked && mUserWalletTotalAmount < mTotalAmount)
                    isWalletAmountMoreThanTotalAmount = true
            } else if(isWalletClicked) {
                isWalletAmountMoreThanTotalAmount = true
            }
            if(isWalletAmountMoreThanTotalAmount) {
                try {
                    showPaymentSelectionDialog()
                } catch (e: Exception) {
                    e.printStackTrace()
                    setLog("error while wallet amount")
                    // A failure to show the dialog still returns true, so walletClicked still
                    // falls back to cash.
                    return true
                }
            }
            try {
                // With the wallet feature off, the wallet views are hidden and weightSum is set to
                // the count of remaining rows: cash, KNET and card give 3, without card 2; with
                // the cash row hidden, 2 or 1. ll_PaymentMethod is hidden while the weights change
                // and shown again at the end.
                if (TextUtils.equals(showWalletCard.toString(), "0")) {
                    findViewById<TextViewPlus>(R.id.txt_Checkout_WalletAmount).visibility = View.GONE
                    findViewById<TextViewPlus>(R.id.txt_Checkout_WalletLabel).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.ll_Checkout_WalletBalanceView).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.ll_PaymentMethod).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.ll_Wallet).visibility = View.GONE
                    findViewById<SIRadioButton>(R.id.rbtn_Wallet).visibility = View.GONE
                    if(findViewById<LinearLayout>(R.id.ll_Checkout_Cash).visibility == View.VISIBLE) {
                        if (AppConstants.SHOW_CREDIT_CARD) {
                            findViewById<LinearLayout>(R.id.ll_PaymentMethod).weightSum = 3f
                            findViewById<RadioGroup>(R.id.rgPaymentOptionsContainerGroup_CheckoutFragment).weightSum = 3f
                        }
                        else {
                            findViewById<LinearLayout>(R.id.ll_PaymentMethod).weightSum = 2f
                            findViewById<RadioGroup>(R.id.rgPaymentOptionsContainerGroup_CheckoutFragment).weightSum = 2f
                        }
                    } else {
                        if (AppConstants.SHOW_CREDIT_CARD) {
                            findViewById<LinearLayout>(R.id.ll_PaymentMethod).weightSum = 2f
                            findViewById<RadioGroup>(R.id.rgPaymentOptionsContainerGroup_CheckoutFragment).weightSum = 2f
                        } else {
                            findViewById<LinearLayout>(R.id.ll_PaymentMethod).weightSum = 1f
                            findViewById<RadioGroup>(R.id.rgPaymentOptionsContainerGroup_CheckoutFragment).weightSum = 1f
                        }
                    }
                    findViewById<LinearLayout>(R.id.ll_PaymentMethod).visibility = View.VISIBLE
                }
            }
            catch (e: Exception){
                e.printStackTrace()
                setLog("error while wallet amount")
            }
            return isWalletAmountMoreThanTotalAmount
        } catch (e: Exception) {
            e.printStackTrace()
            setLog("error while wallet amount")
            return false
        }
    }

    /**
     * Formats the selected address as area, block, street, then the house label with office when
     * office is not blank or the building label with building otherwise, e.g. area, block 3, st
     * 12, building 7 with labels from string resources. The area name follows the app language.
     */
    private fun renderAllAvailableAddresses() {
        var builder: StringBuilder = StringBuilder()
        builder.append(if (AppConstants.isEnglishLang()) selectedCustomerAddress!!.areaName else selectedCustomerAddress!!.areaNameAr)
        builder.append(", ")
        builder.append(getString(R.string.block))
        builder.append(" ")
        builder.append(selectedCustomerAddress!!.block)
        builder.append(", ")
        builder.append(getString(R.string.st))
        builder.append(" ")
        builder.append(selectedCustomerAddress!!.street)


        // A non-blank office value picks the house label; a blank one falls back to the building
        // number.
        if (selectedCustomerAddress!!.office.trim().length > 0) {
            builder.append(", ")
            builder.append(getString(R.string.house))
            builder.append(" ")
            builder.append(selectedCustomerAddress!!.office)
        } else {
            builder.append(", ")
            builder.append(getString(R.string.building))
            builder.append(" ")
            builder.append(selectedCustomerAddress!!.building)

        }
        var strData: CharSequence = builder.toString()
        val str1 = SpannableString(strData)
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps the primary colour from spreading onto the edit suffix
        // appended after it.
        str1.setSpan(ForegroundColorSpan(resources.getColor(R.color.colorPrimary)), 0, str1.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        findViewById<TextViewPlus>(R.id.txtAddress).text = str1

        // The " ...edit" suffix is appended in navigation_normal so it reads apart from the
        // address.
        var strEdit = " ..." + getString(R.string.edit)
        val str2 = SpannableString(strEdit)
        str2.setSpan(ForegroundColorSpan(resources.getColor(R.color.navigation_normal)), 0, str2.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        findViewById<TextViewPlus>(R.id.txtAddress).append(str2)

    }

    /**
     * Confirmation entry point. With no address it alerts; with the subtotal at or below the
     * address's minimumOrder it shows a styled minimum-order dialog; otherwise it reads the radio
     * buttons to either ask for another payment method or request the cart discount through
     * getCartDiscount. Delivery charges are not part of the minimum comparison.
     */
    private fun setMinOrderCheckout() {
        if (selectedCustomerAddress != null) {

            // totalBadgeRemaining gathers the message text for the log line and is not shown on
            // screen.
            var totalBadgeRemaining: String = ""
            var yMinOrdToPlaceYorOrd: CharSequence
            var ydHaveItems: CharSequence
            var yORDIdIs: CharSequence
            var orderAmt: CharSequence

            var strMinOrder: CharSequence

            // minimumOrder must be a numeric string; its formatted form is the amount shown in the
            // message.
            val minOrderFloat = selectedCustomerAddress?.minimumOrder!!.toFloat()

            /*
             * format the minimum order amount
             */
            var minOrdervalue = getDecimalFormat(minOrderFloat)
            setLog("Min Order : " + minOrderFloat)
            setLog("1. totalAmount " + mTotalCartAmount + " <= " + minOrderFloat)

            // Equality fails the check: a subtotal of 5 against a minimumOrder of 5 still shows
            // the dialog.
            if (mTotalCartAmount <= minOrderFloat) {

                // The message is built piece by piece; each piece gets its colour in its own
                // SpannableString before it is appended, so every colour covers exactly that
                // piece.
                val builderSpan = SpannableStringBuilder()

                strMinOrder = getString(R.string.y_m_h_o) + " "
                totalBadgeRemaining += strMinOrder

                val strTo = strMinOrder
                val ss1 = SpannableString(strTo)
                ss1.setSpan(ForegroundColorSpan(resources.getColor(R.color.navigation_normal)), 0, strTo.length, 0)
                builderSpan.append(ss1)

                ydHaveItems = getString(R.string.minimum)
                totalBadgeRemaining += ydHaveItems

                val ys1 = SpannableString(ydHaveItems)
                ys1.setSpan(ForegroundColorSpan(resources.getColor(R.color.colorPrimary)), 0, ydHaveItems.length, 0)
                builderSpan.append(ys1)


                yMinOrdToPlaceYorOrd = getString(R.string.of)
                yMinOrdToPlaceYorOrd = " " + yMinOrdToPlaceYorOrd + " "
                totalBadgeRemaining += yMinOrdToPlaceYorOrd
                val yhyat1 = SpannableString(yMinOrdToPlaceYorOrd)
                yhyat1.setSpan(ForegroundColorSpan(resources.getColor(R.color.navigation_normal)), 0, yMinOrdToPlaceYorOrd.length, 0)
                builderSpan.append(yhyat1)

                // The minimum-amount piece includes the kd label and trailing space, and that full
                // length is reused for its font range.
                minOrdervalue = minOrdervalue + " " + getString(R.string.kd) + " "
                totalBadgeRemaining += minOrdervalue
                val minOrdervalueSpan = SpannableString(minOrdervalue)
                minOrdervalueSpan.setSpan(ForegroundColorSpan(resources.getColor(R.color.colorPrimary)), 0, minOrdervalue.length, 0)
                builderSpan.append(minOrdervalueSpan)


                orderAmt = getString(R.string.to_place_your_order) + " "
                totalBadgeRemaining += minOrderFloat
                val yadzAdd = SpannableString(orderAmt)
                yadzAdd.setSpan(ForegroundColorSpan(resources.getColor(R.color.navigation_normal)), 0, orderAmt.length, 0)
                builderSpan.append(yadzAdd)

                // Starts a new paragraph with two line breaks before the order-amount part.
                yORDIdIs = "\n\n" + getString(R.string.your_order_id) + " "
                totalBadgeRemaining += yORDIdIs
                val ydId = SpannableString(yORDIdIs)
                ydId.setSpan(ForegroundColorSpan(resources.getColor(R.color.navigation_normal)), 0, yORDIdIs.length, 0)
                builderSpan.append(ydId)

                // orderAmt is reused for the formatted subtotal; orderAmtSS below reads this later
                // value, which is the piece actually appended here.
                orderAmt = getDecimalFormat(mTotalCartAmount) + " "
                totalBadgeRemaining += orderAmt
                val orderAmtSpan = SpannableString(orderAmt)
                orderAmtSpan.setSpan(ForegroundColorSpan(resources.getColor(R.color.colorPrimary)), 0, orderAmt.length, 0)
                builderSpan.append(orderAmtSpan)

                // ydHaveItems is reused for the closing kd label; yRemsSS below reads this final
                // value, the last appended piece.
                ydHaveItems = getString(R.string.kd) + ". "
                totalBadgeRemaining += ydHaveItems
                val yRems = SpannableString(ydHaveItems)
                yRems.setSpan(ForegroundColorSpan(resources.getColor(R.color.colorPrimary)), 0, ydHaveItems.length, 0)
                builderSpan.append(yRems)


                // One typeface span per piece, alternating medium and bold. Setting the same span
                // object twice would move it rather than add a second range, so each range needs
                // its own instance; orderAmtSPan and minValSPan share a Typeface but not a span.
                val yUhYhItem = Utility.CustomTypefaceSpan("", Typeface.createFromAsset(assets, mediumFont))
                val yUhYhItemOrderId = Utility.CustomTypefaceSpan("", Typeface.createFromAsset(assets, boldFont))
                val strToOrderId = Utility.CustomTypefaceSpan("", Typeface.createFromAsset(assets, mediumFont))
                val strToBoldFixedVal1Span = Utility.CustomTypefaceSpan("", Typeface.createFromAsset(assets, boldFont))
                val yRemSPan = Utility.CustomTypefaceSpan("", Typeface.createFromAsset(assets, boldFont))
                val yadzAddSPan = Utility.CustomTypefaceSpan("", Typeface.createFromAsset(assets, mediumFont))
                val orderAmtTypeface = Typeface.createFromAsset(assets, boldFont)
                val orderAmtSPan = Utility.CustomTypefaceSpan("", orderAmtTypeface)
                val minValSPan = Utility.CustomTypefaceSpan("", orderAmtTypeface)
                Typeface.createFromAsset(assets, boldFont)


                // Lengths for the font ranges; each must equal the length of the text appended for
                // its piece, or every later font range shifts.
                val minValSS = strMinOrder.toString()
                val yUhYhItemOrderIdSS = ys1.toString()
                val yUhYhItemSS = yMinOrdToPlaceYorOrd.toString()
                val strToBoldFixedVal1SS = minOrdervalue
                val yadzAddSS = yadzAdd.toString()
                val strToOrderIdSS = yORDIdIs.toString()
                val orderAmtSS = orderAmt.toString()
                val yRemsSS = ydHaveItems.toString()

                setLog("Comman String = " + totalBadgeRemaining)

                // apply a font to each segment, in the order the segments were appended
                builderSpan.setSpan(yUhYhItem, 0, minValSS.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                // strLengArb is the running start offset: with a 14-character first piece and a
                // 7-character second piece, the second font covers 14 to 21 and the next range
                // starts at 21.
                var strLengArb = minValSS.length
                setLog("0 To y_m_h_o= To " + minValSS.length)

                builderSpan.setSpan(yUhYhItemOrderId, strLengArb, strLengArb + yUhYhItemOrderIdSS.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                strLengArb += yUhYhItemOrderIdSS.length

                builderSpan.setSpan(strToOrderId, strLengArb, strLengArb + yUhYhItemSS.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                strLengArb += yUhYhItemSS.length

                builderSpan.setSpan(strToBoldFixedVal1Span, strLengArb, strLengArb + strToBoldFixedVal1SS.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                strLengArb += strToBoldFixedVal1SS.length

                builderSpan.setSpan(yadzAddSPan, strLengArb, strLengArb + yadzAddSS.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                strLengArb += yadzAddSS.length

                builderSpan.setSpan(yRemSPan, strLengArb, strLengArb + strToOrderIdSS.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                strLengArb += strToOrderIdSS.length

                builderSpan.setSpan(orderAmtSPan, strLengArb, strLengArb + orderAmtSS.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                strLengArb += orderAmtSS.length

                // The last range needs no offset update because no piece follows it.
                builderSpan.setSpan(minValSPan, strLengArb, strLengArb + yRemsSS.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)

                // A cancelable, full-width, centred dialog from layout_dialog_alert; linearLayout2
                // is hidden so tvBlock is the single button, and it only dismisses.
                val dialog = Dialog(this)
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

                val tvAlertTitle: TextView = dialog.findViewById(R.id.tvAlertTitle_AlertDialog) as TextView
                val tvAlertMessage: TextView = dialog.findViewById(R.id.tvAlertMessage_AlertDialog) as TextView
                val tvBlock: TextView = dialog.findViewById(R.id.tvBlock) as TextView
                val linearLayout2: LinearLayout = dialog.findViewById(R.id.linearLayout2) as LinearLayout
                linearLayout2.visibility = View.GONE
                tvBlock.visibility = View.VISIBLE

                tvAlertTitle.text = "Minimum Order"
                tvAlertMessage.setText(builderSpan, TextView.BufferType.SPANNABLE)
                tvBlock.setOnClickListener {
                    dialog.dismiss()
                }
                // Skipped while the activity is finishing, since adding a dialog window to a
                // finishing activity can throw BadTokenException.
                if (!isFinishing)
                    dialog.show()

            } else {
                // Here minOrderFloat holds the stored wallet balance, read from the same
                // preference the payment handlers use.
                val minOrderFloat = SharedPreferenceUtil.getPreference(mActivity!!, AppConstants.WS_REQUEST_PARAM_WALLETAMOUNT, "0").toFloat()
                val isWalletBalanceAvailable: Boolean = findViewById<SIRadioButton>(R.id.rbtn_Wallet).isChecked
                val isRbtnCashOnDelivery_CheckoutFragment: Boolean = findViewById<SIRadioButton>(R.id.rbtnCashOnDelivery_CheckoutFragment).isChecked
                val isRbtnViaKnet_CheckoutFragment: Boolean = findViewById<SIRadioButton>(R.id.rbtnViaKnet_CheckoutFragment).isChecked
                val isRbtnCashOnDeliveryCard: Boolean = findViewById<SIRadioButton>(R.id.rbtnCashOnDelivery_Card).isChecked
                // Wallet plus another checked option goes straight to the discount request. When
                // this test fails with the wallet checked, the three others are all unchecked, so
                // the next branch covers a wallet-only choice.
                if (isWalletBalanceAvailable && (isRbtnCashOnDelivery_CheckoutFragment || isRbtnViaKnet_CheckoutFragment || isRbtnCashOnDeliveryCard)) {
                    getCartDiscount()
                } else if (isWalletBalanceAvailable && (!isRbtnCashOnDelivery_CheckoutFragment || !isRbtnViaKnet_CheckoutFragment || !isRbtnCashOnDeliveryCard)) {
                    // A subtotal of 8 against a balance of 5, or 8 against 8, shows the alert; 8
                    // against 10 goes on to the discount request. Delivery charges are not added
                    // to the subtotal here.
                    if (mTotalCartAmount >= minOrderFloat) {
                        /*
                         * The wallet balance alone doesn't cover the cart total,
                         * so another payment method has to be selected
                         */
                        val msgPaymentMethodNotFound = getString(R.string.alert_paymentmethodnotselected)
                        val dialog = Dialog(mActivity!!)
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

                        val tvAlertMessage: TextView = dialog.findViewById(R.id.tvAlertMessage_AlertDialog) as TextView
                        val tvBlock: TextView = dialog.findViewById(R.id.tvBlock) as TextView
                        val linearLayout2: LinearLayout = dialog.findViewById(R.id.linearLayout2) as LinearLayout
                        linearLayout2.visibility = View.GONE
                        tvBlock.visibility = View.VISIBLE

                        tvAlertMessage.text = "" + msgPaymentMethodNotFound
                        tvBlock.setOnClickListener {
                            dialog.dismiss()
                        }
                        dialog.show()


                    } else {
                        getCartDiscount()
                    }

                } else {
                    // No wallet selection: cash, KNET and card choices go on to the discount
                    // request without a balance check.
                    getCartDiscount()
                }

            }

        } else {

            // Both language slots take the same one_address string; code 1000 keeps the alert to a
            // single button.
            val strENminimumOrder = getString(R.string.one_address)
            val strARminimumOrder = getString(R.string.one_address)
            val btnEnOKMsg = getString(R.string.ok)
            val btnAROKMsg = getString(R.string.ok)
            showAlert(strENminimumOrder, strARminimumOrder, btnEnOKMsg, btnAROKMsg, 1000)
        }

    }

    /**
     * Minimum order checkout
     */
    private fun setMinOrderCheckoutsss() {
        // Makes the same decision as setMinOrderCheckout with a differently styled message: every
        // piece is coloured colorPrimary, and the font ranges are worked out by summing the piece
        // lengths inline instead of keeping a running offset.
        if (selectedCustomerAddress != null) {
            // freeDelivery holds the address's minimumOrder; the dialog appears when the subtotal
            // is at or below it.
            val freeDelivery = selectedCustomerAddress!!.minimumOrder.toFloat()
            val fD = getDecimalFormat(freeDelivery)
            val totalCartSubTotalAmount = mTotalCartAmount
            if (totalCartSubTotalAmount <= freeDelivery) {
                val mSpan = SpannableStringBuilder()

                var orderMinTxt: String

                val paymentMethodTitle1 = getString(R.string.y_m_h_o) + " "
                orderMinTxt = paymentMethodTitle1

                val ssPaymentMethodTitle = SpannableString(paymentMethodTitle1)
                val foregroundSpanPaymentMethodTitle = ForegroundColorSpan(resources.getColor(R.color.colorPrimary))
                ssPaymentMethodTitle.setSpan(foregroundSpanPaymentMethodTitle, 0, paymentMethodTitle1.length, 0)
                mSpan.append(ssPaymentMethodTitle)
                val paymentMethod = getString(R.string.minimum)
                orderMinTxt += paymentMethod

                val ssPaymentMethod = SpannableString(paymentMethod)

                val foregroundSpanPaymentMethod = ForegroundColorSpan(resources.getColor(R.color.colorPrimary))
                ssPaymentMethod.setSpan(foregroundSpanPaymentMethod, 0, paymentMethod.length, 0)
                mSpan.append(ssPaymentMethod)

                // English puts the space before the "of" string and the extra trailing space then
                // gives " of "; other languages get the word followed by two spaces.
                val orderAmount: String = if (AppConstants.isEnglishLang()) {
                    " " + getString(R.string.of)
                } else {
                    getString(R.string.of) + " "
                }

                val orderAmountText = "$orderAmount "
                orderMinTxt += orderAmountText

                val ssSpan = SpannableString(orderAmountText)
                val foregroundSpanSpan = ForegroundColorSpan(resources.getColor(R.color.colorPrimary))
                ssSpan.setSpan(foregroundSpanSpan, 0, orderAmountText.length, 0)
                mSpan.append(ssSpan)

                val deliveryAmount: String = if (AppConstants.isEnglishLang()) {
                    "$fD " + getString(R.string.kd)
                } else {
                    "$fD " + getString(R.string.kd)
                }

                val deliveryAmountText = "$deliveryAmount "

                val ssDeliveryAmount = SpannableString(deliveryAmountText)
                val foregroundSpanDeliveryAmount = ForegroundColorSpan(resources.getColor(R.color.colorPrimary))
                ssDeliveryAmount.setSpan(foregroundSpanDeliveryAmount, 0, deliveryAmountText.length, 0)
                mSpan.append(ssDeliveryAmount)

                val paymentMethodTitle: String = if (AppConstants.isEnglishLang()) {
                    getString(R.string.to_place_your_order)
                } else {
                    getString(R.string.to_place_your_order)
                }

                val paymentMethodTitleText = "$paymentMethodTitle "

                val ssPaymentMethodTitle2 = SpannableString(paymentMethodTitleText)
                val foregroundSpanPaymentMethodTitle2 = ForegroundColorSpan(resources.getColor(R.color.colorPrimary))
                ssPaymentMethodTitle2.setSpan(foregroundSpanPaymentMethodTitle2, 0, paymentMethodTitleText.length, 0)
                mSpan.append(ssPaymentMethodTitle2)

                // The raw string opens with a line break and an empty line, so the order-id text
                // starts a new paragraph; its length includes both line breaks, which the font
                // ranges below count.
                val textOrderId1: String = if (AppConstants.isEnglishLang()) {
                    """

${getString(R.string.your_order_id)} """
                } else {
                    """

${getString(R.string.your_order_id)} """
                }

                val ssTextOrderId1 = SpannableString(textOrderId1)
                val foregroundSpanTextOrderId1 = ForegroundColorSpan(resources.getColor(R.color.colorPrimary))
                ssTextOrderId1.setSpan(foregroundSpanTextOrderId1, 0, textOrderId1.length, 0)
                mSpan.append(ssTextOrderId1)

                val textOrderId2: String = if (AppConstants.isEnglishLang()) {
                    getDecimalFormat(totalCartSubTotalAmount)
                } else {
                    getDecimalFormat(totalCartSubTotalAmount)
                }
                val textOrderId2Text = "$textOrderId2 "

                val ssTextOrderId2 = SpannableString(textOrderId2Text)
                val foregroundSpanTextOrderId2 = ForegroundColorSpan(resources.getColor(R.color.colorPrimary))
                ssTextOrderId2.setSpan(foregroundSpanTextOrderId2, 0, textOrderId2Text.length, 0)
                mSpan.append(ssTextOrderId2)

                val textOrderId3: String = if (AppConstants.isEnglishLang()) {
                    getString(R.string.kd)
                } else {
                    getString(R.string.kd)

                }

                val textOrderId3Text = "$textOrderId3. "

                val ssTextOrderId3 = SpannableString(textOrderId3Text)
                val foregroundSpanTextOrderId3 = ForegroundColorSpan(resources.getColor(R.color.colorPrimary))
                ssTextOrderId3.setSpan(foregroundSpanTextOrderId3, 0, textOrderId3Text.length, 0)
                mSpan.append(ssTextOrderId3)

                val tf = Typeface.createFromAsset(assets, mediumFont)
                val tfBold = Typeface.createFromAsset(assets, boldFont)
                val tfMedium = Typeface.createFromAsset(assets, mediumFont)
                val tfBold1 = Typeface.createFromAsset(assets, boldFont)
                val tfMedium1 = Typeface.createFromAsset(assets, mediumFont)
                val tfBold2 = Typeface.createFromAsset(assets, boldFont)
                val tfBold3 = Typeface.createFromAsset(assets, boldFont)
                val tfBold4 = Typeface.createFromAsset(assets, boldFont)


                val mediumToBlockTypefaceSpan = Utility.CustomTypefaceSpan("", tf)
                val boldTypefaceSpan = Utility.CustomTypefaceSpan("", tfBold)

                val orderAmountMediumTypefaceSpan = Utility.CustomTypefaceSpan("", tfMedium)
                val atMediumTypefaceSpan = Utility.CustomTypefaceSpan("", tfBold1)

                val toMediumTypefaceSpan = Utility.CustomTypefaceSpan("", tfMedium1)
                val kdBoldTypefaceSpan = Utility.CustomTypefaceSpan("", tfBold2)

                val pleaseMediumTypefaceSpan = Utility.CustomTypefaceSpan("", tfBold3)
                val sizeBoldTypefaceSpan = Utility.CustomTypefaceSpan("", tfBold4)
                setLog("Comman String = $orderMinTxt")

                // Each range starts at the sum of the lengths of the pieces before it; for example
                // a 14-character title plus a 7-character minimum word puts the third range at 21.
                mSpan.setSpan(mediumToBlockTypefaceSpan, 0, paymentMethodTitle1.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                setLog("0 To y_m_h_o= To " + paymentMethodTitle1.length)


                mSpan.setSpan(boldTypefaceSpan, paymentMethodTitle1.length, paymentMethodTitle1.length + paymentMethod.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                mSpan.setSpan(orderAmountMediumTypefaceSpan, paymentMethodTitle1.length + paymentMethod.length, paymentMethodTitle1.length + paymentMethod.length + orderAmountText.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)

                mSpan.setSpan(atMediumTypefaceSpan, paymentMethodTitle1.length + paymentMethod.length + orderAmountText.length, paymentMethodTitle1.length + paymentMethod.length + orderAmountText.length + deliveryAmountText.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                mSpan.setSpan(toMediumTypefaceSpan, paymentMethodTitle1.length + paymentMethod.length + orderAmountText.length + deliveryAmountText.length, paymentMethodTitle1.length + paymentMethod.length + orderAmountText.length + deliveryAmountText.length + paymentMethodTitleText.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)

                mSpan.setSpan(kdBoldTypefaceSpan, paymentMethodTitle1.length + paymentMethod.length + orderAmountText.length + deliveryAmountText.length + paymentMethodTitleText.length, paymentMethodTitle1.length + paymentMethod.length + orderAmountText.length + deliveryAmountText.length + paymentMethodTitleText.length + textOrderId1.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)


                mSpan.setSpan(pleaseMediumTypefaceSpan, paymentMethodTitle1.length + paymentMethod.length + orderAmountText.length + deliveryAmountText.length + paymentMethodTitleText.length + textOrderId1.length, paymentMethodTitle1.length + paymentMethod.length + orderAmountText.length + deliveryAmountText.length + paymentMethodTitleText.length + textOrderId1.length + textOrderId2Text.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                mSpan.setSpan(sizeBoldTypefaceSpan, paymentMethodTitle1.length + paymentMethod.length + orderAmountText.length + deliveryAmountText.length + paymentMethodTitleText.length + textOrderId1.length + textOrderId2Text.length, paymentMethodTitle1.length + paymentMethod.length + orderAmountText.length + deliveryAmountText.length + paymentMethodTitleText.length + textOrderId1.length + textOrderId2Text.length + textOrderId3Text.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)

                // Same dialog set-up as in setMinOrderCheckout: transparent background, full
                // width, centred, with tvBlock as the only button.
                val dialog = Dialog(mActivity!!)

                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                dialog.setContentView(R.layout.layout_dialog_alert)

                dialog.setCancelable(true)
                dialog.setCanceledOnTouchOutside(true)
                val window = dialog.window!!
                val wlp = window.attributes
                wlp.windowAnimations = R.style.AnimationOutIn
                window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                val lp = WindowManager.LayoutParams()
                lp.copyFrom(window.attributes)
                lp.width = WindowManager.LayoutParams.MATCH_PARENT
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT
                window.setGravity(Gravity.CENTER)
                window.attributes = lp

                val tvAlertTitle_AlertDialog = dialog.findViewById<View>(R.id.tvAlertTitle_AlertDialog) as TextView

                val tvAlertMessage_AlertDialog = dialog.findViewById<View>(R.id.tvAlertMessage_AlertDialog) as TextView
                val tvBlock = dialog.findViewById<View>(R.id.tvBlock) as TextView

                val linearLayout2 = dialog.findViewById<View>(R.id.linearLayout2) as LinearLayout
                linearLayout2.visibility = View.GONE
                tvBlock.visibility = View.VISIBLE
                tvAlertTitle_AlertDialog.text = "Minimum Order"
                tvAlertMessage_AlertDialog.setText(mSpan, TextView.BufferType.SPANNABLE)

                tvBlock.setOnClickListener {
                    dialog.dismiss()
                }

                if (!isFinishing) {
                    dialog.show()
                }
            } else {
                // walletBalance comes from the same preference the payment handlers read; the
                // radio-button branches below match those in setMinOrderCheckout.
                val strbal = SharedPreferenceUtil.getPreference(mActivity!!, AppConstants.WS_REQUEST_PARAM_WALLETAMOUNT, "0")
                val walletBalance = strbal.toFloat()

                val radioWallet = findViewById<SIRadioButton>(R.id.rbtn_Wallet)
                val isRadioWallet = radioWallet.isChecked

                val radioCashOnDelivery = findViewById<SIRadioButton>(R.id.rbtnCashOnDelivery_CheckoutFragment)
                val isRadioCashOnDelivery = radioCashOnDelivery.isChecked

                val radioViaKnet = findViewById<SIRadioButton>(R.id.rbtnViaKnet_CheckoutFragment)
                val isRadioViaKnet = radioViaKnet.isChecked

                val radioDebitORCreditCard = findViewById<SIRadioButton>(R.id.rbtnCashOnDelivery_Card)
                val isRadioDebitORCreditCard = radioDebitORCreditCard.isChecked
                if (isRadioWallet == true && (isRadioCashOnDelivery == true || isRadioViaKnet == true || isRadioDebitORCreditCard == true)) {
                    getCartDiscount()
                } else if (isRadioWallet == true && (isRadioCashOnDelivery == false || isRadioViaKnet == false || isRadioDebitORCreditCard == false)) {
                    val totalAmount = mTotalCartAmount
                    val walletAmount = walletBalance
                    // A subtotal at or above the balance, e.g. 8 against 5, shows the alert asking
                    // for another payment method; a larger balance goes on to the discount
                    // request.
                    if (totalAmount >= walletAmount) {
                        val alertMessage = if (AppConstants.isEnglishLang()) getString(R.string.alert_paymentmethodnotselected) else getString(R.string.alert_paymentmethodnotselected)

                        val dialog = Dialog(mActivity!!)

                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                        dialog.setContentView(R.layout.layout_dialog_alert)

                        dialog.setCancelable(true)
                        dialog.setCanceledOnTouchOutside(true)
                        val window = dialog.window!!
                        val wlp = window.attributes
                        wlp.windowAnimations = R.style.AnimationOutIn
                        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                        val lp = WindowManager.LayoutParams()
                        lp.copyFrom(window.attributes)
                        lp.width = WindowManager.LayoutParams.MATCH_PARENT
                        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
                        window.setGravity(Gravity.CENTER)
                        window.attributes = lp

                        val tvAlertMessage_AlertDialog = dialog.findViewById<View>(R.id.tvAlertMessage_AlertDialog) as TextView
                        val tvBlock = dialog.findViewById<View>(R.id.tvBlock) as TextView

                        val linearLayout2 = dialog.findViewById<View>(R.id.linearLayout2) as LinearLayout
                        linearLayout2.visibility = View.GONE
                        tvBlock.visibility = View.VISIBLE

                        tvAlertMessage_AlertDialog.text = alertMessage

                        tvBlock.setOnClickListener {
                            dialog.dismiss()
                        }
                        dialog.show()
                    } else {
                        getCartDiscount()
                    }
                } else {
                    getCartDiscount()
                }
            }
        } else {
            // Missing address: the same one_address alert as in setMinOrderCheckout.
            showAlert(getString(R.string.one_address), getString(R.string.one_address), getString(R.string.ok), getString(R.string.ok), 1000)
        }

    }

    /**
     * Get Cart Discount
     */
    fun getCartDiscount() {
        // Shows the progress dialog and posts the subtotal to the cart-discount service;
        // CartDiscountCallback receives this activity and handles the reply. Without a network
        // nothing is sent and no dialog appears.
        if (isNetworkAvailable()) {
            showDialog()
            val customerId = SharedPreferenceUtil.getPreference(mActivity!!, SharedPreferenceUtil.userId, "")
            val subTotalAmount = mTotalCartAmount


            // The subtotal is sent as Float.toString, e.g. 12.5f becomes "12.5", not the formatted
            // display value; guests send an empty customer id.
            val mRequestModel = CartDiscountRequestModel(customerId,(subTotalAmount).toString(),
                    AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN,
                    AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE, getSecureId(mActivity!!))
            val mRequest = CartDiscountRequest(AppConstants.get_cart_discount_v3, mRequestModel)

            val mCall = ToffahaApplication.restClient!!.restServices.cartDiscount(mRequest, "https://shop.example/admin/rest/server/")
            mCall.enqueue(CartDiscountCallback(this))

        }
    }

    /**
     * Handles choices from the insufficient-balance dialog: 0 only dismisses, 1 opens the payment
     * method chooser, 2 taps the add-wallet image so onClick opens the prepaid card screen. The
     * dialog is dismissed after the action for every value.
     */
    inner class DialogResponse(val checkOut: CheckoutActivity) : PaymentSelectionDialog.OnDialogItemClickListener {
        override fun onItemClick(clickAction: Int) {
            when (clickAction) {
                0 -> {
                }//Dismiss
                1 -> showPaymentMethodSelectionDialog()
                2 -> findViewById<ImageView>(R.id.img_AddWallet).performClick()
            }
            // paymentSelectionDialog is assigned in showPaymentSelectionDialog before show is
            // called, so the field holds this dialog when its click arrives.
            paymentSelectionDialog!!.dismiss()
        }
    }

    /**
     * Picks the message from the stored balance: above zero gives the insufficient-balance text
     * with isWithWallet true, zero or less gives the zero-balance text with isWithWallet false.
     */
    private fun showPaymentSelectionDialog() {
        val strCredit = SharedPreferenceUtil.getPreference(mActivity!!, AppConstants.WS_REQUEST_PARAM_WALLETAMOUNT, "0")

        var isWithWallet = false
        var strMessage = getString(R.string.your_wallet_has_insufficient_balance)
        if ((strCredit!!.toFloat() > 0)) {
            isWithWallet = true
        } else {
            strMessage = getString(R.string.your_wallet_balance_0)
        }
        paymentSelectionDialog = PaymentSelectionDialog(this, getString(R.string.app_name), strMessage, DialogResponse(this), isWithWallet, false, false, false)
        paymentSelectionDialog!!.show()
    }

    /**
     * Tells the chooser whether the cash row is visible; the chosen code comes back through
     * PaymentMethodSelectionDialogRequst, which restarts setMinOrderCheckout.
     */
    fun showPaymentMethodSelectionDialog() {
        val isCashOnDelivery = findViewById<LinearLayout>(R.id.ll_Checkout_Cash).visibility == View.VISIBLE
        paymentMethodSelectionDialog = PaymentMethodSelectionDialog(mActivity!!, isCashOnDelivery, PaymentMethodSelectionDialogRequst(this), true, true)
        paymentMethodSelectionDialog!!.show()
    }

    /**
     * Checks the order total against the minimum order for the selected payment method and
     * either shows an alert, places the order directly or opens the payment web view.
     */
    internal fun setOrderFromCheckout(isProgressDialog: Boolean) {
        // Routes by the displayed total and payment code: a "0.000" total places a wallet-only
        // order, "6" and "7" open CardPaymentWebviewActivity, "2" and "4" open
        // KnetPaymentWebviewActivity, and other codes go to confirmOrderProcess. Each route first
        // rejects a subtotal at or below its floor.
        setLog("strCurrentPaymentMethod : $strCurrentPaymentMethod")
        // Compares the displayed total text, so this route depends on setWalletAmount having
        // written the "0.000" text when the wallet covers the order.
        val totalAmount_txt = findViewById<TextViewPlus>(R.id.txt_Checkout_Total)!!.text.toString().trim { it <= ' ' }
        if (TextUtils.equals(totalAmount_txt, cart_discount_default_value)) {

            // A wallet-covered order still has to clear the address minimum, compared against the
            // subtotal alone.
            val minimumAmount = selectedCustomerAddress!!.minimumOrder.toFloat()
            val minimumAmount_txt = getDecimalFormat(minimumAmount)

            if (mTotalCartAmount <= minimumAmount) {
                // The total line is rewritten to the bare subtotal before the alert, replacing the
                // "0.000" text.
                findViewById<TextViewPlus>(R.id.txt_Checkout_Total)!!.text = "" + getDecimalFormat(mTotalCartAmount)
                Handler().postDelayed({ }, 500)
                val minimumError = getString(R.string.you_must_have) + " " + minimumAmount_txt + " " + getString(R.string.kd) + " " + getString(R.string.to_place_order) + " " + getDecimalFormat(mTotalCartAmount) + " " + getString(R.string.kd)
                val dialog = Dialog(this)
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

                val tvAlertMessage = dialog.findViewById(R.id.tvAlertMessage_AlertDialog) as TextView
                val tvBlock = dialog.findViewById(R.id.tvBlock) as TextView
                val linearLayout2 = dialog.findViewById(R.id.linearLayout2) as LinearLayout
                linearLayout2.visibility = View.GONE
                tvBlock.visibility = View.VISIBLE
                tvAlertMessage.text = minimumError
                tvBlock.setOnClickListener { dialog.dismiss() }
                dialog.show()
            } else {
                // Forces the wallet code "3" before placing the order, whatever code was selected
                // before.
                strCurrentPaymentMethod = "3"
                confirmOrderProcess(isProgressDialog)
            }
        } else {

            if (strCurrentPaymentMethod.equals("6", ignoreCase = true) || strCurrentPaymentMethod.equals(
                    "7",
                    ignoreCase = true
                )
            ) {

                val minimumAmount = selectedCustomerAddress!!.minimumOrder.toFloat()
                val minimumAmount_txt = getDecimalFormat(minimumAmount)
                setLog("3. totalAmount $mTotalCartAmount <= $minimumAmount")
                if (mTotalCartAmount <= minimumAmount) {
                    findViewById<TextViewPlus>(R.id.txt_Checkout_Total)!!.text = "" + getDecimalFormat(mTotalCartAmount)
                    Handler().postDelayed({ }, 500)
                    val minimumError = getString(R.string.you_must_have) + " " + minimumAmount_txt + " " + getString(R.string.kd) + " " + getString(R.string.to_place_order) + " " + getDecimalFormat(mTotalCartAmount) + " " + getString(R.string.kd)
                    val dialog = Dialog(this)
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

                    val tvAlertMessage = dialog.findViewById(R.id.tvAlertMessage_AlertDialog) as TextView
                    val tvBlock = dialog.findViewById(R.id.tvBlock) as TextView
                    val linearLayout2 = dialog.findViewById(R.id.linearLayout2) as LinearLayout
                    linearLayout2.visibility = View.GONE
                    tvBlock.visibility = View.VISIBLE
                    tvAlertMessage.text = minimumError
                    tvBlock.setOnClickListener { dialog.dismiss() }
                    dialog.show()
                } else {
                    val totalCartAmount = mTotalCartAmount

                    // With subtotal 10, delivery 1, discount 2 and a stored balance of 3, code "6"
                    // gives remaining 9 and wallet 0, while code "7" gives remaining 6 and wallet
                    // 3.
                    if (strCurrentPaymentMethod.equals("6", ignoreCase = true)) {
                        floatRemainingAmount = 0.0f
                        floatWalletAmount = 0.0f
                        floatRemainingAmount = totalCartAmount + deliveryCharges.toFloat() - cart_discount.toFloat()
                    } else if (strCurrentPaymentMethod.equals("7", ignoreCase = true)) {
                        floatWalletAmount = SharedPreferenceUtil.getPreference(
                            BaseActivity.mActivity!!,
                            AppConstants.WS_REQUEST_PARAM_WALLETAMOUNT, "0"
                        )
                            .toFloat()
                        floatRemainingAmount = 0.0f
                        floatRemainingAmount =
                            totalCartAmount + deliveryCharges.toFloat() - floatWalletAmount - cart_discount.toFloat()
                    }

                    // Amounts go through getEnglishValueStringFormat, the device id comes from
                    // Settings.Secure.ANDROID_ID, device_type is "2" and order_currency is fixed
                    // to KWD.
                    val languageCode = if (AppConstants.isEnglishLang) "en" else "ar"
                    val KNET_url = (AppConstants.CARD_URL_LIVE
                            + "customer_id=" + SharedPreferenceUtil.getPreference(BaseActivity.mActivity!!, "UserId", "")
                            + "&device_type=" + "2"
                            + "&customer_receipt_email=" + ""
                            + "&device_id=" + Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
                            + "&address_id=" + addressId
                            + "&order_currency=" + "KWD"
                            + "&payment_method=" + strCurrentPaymentMethod
                            + "&order_amount=" + getEnglishValueStringFormat(totalCartAmount)
                            + "&remaining_amount=" + getEnglishValueStringFormat(floatRemainingAmount)
                            + "&wallet_amount=" + getEnglishValueStringFormat(floatWalletAmount)
                            + "&delivery_charges=" + getEnglishValueStringFormat(deliveryCharges.toFloat())
                            + "&cart_discount=" + getEnglishValueStringFormat(cart_discount.toFloat())
                            + "&language=" + languageCode)

                    setLog("CARD_URL_LIVE : $KNET_url")

                    // The card URL travels under the KNET_URL extra key, the same key the KNET web
                    // view reads.
                    val cardPayment = Intent(BaseActivity.mActivity!!, CardPaymentWebviewActivity::class.java)
                    cardPayment.putExtra("KNET_URL", KNET_url)
                    startActivity(cardPayment)
                    BaseActivity.setActivityCalled()
                }

            } else if (strCurrentPaymentMethod.equals("2", ignoreCase = true) || strCurrentPaymentMethod.equals("4", ignoreCase = true)) {

                val minimumAmount = selectedCustomerAddress!!.minimumOrder.toFloat()
                val minimumAmount_txt = getDecimalFormat(minimumAmount)
                setLog("2. totalAmount $mTotalCartAmount <= $minimumAmount")
                if (mTotalCartAmount <= minimumAmount) {
                    findViewById<TextViewPlus>(R.id.txt_Checkout_Total)!!.text = "" + getDecimalFormat(mTotalCartAmount)
                    Handler().postDelayed({ }, 500)
                    val minimumError = getString(R.string.you_must_have) + " " + minimumAmount_txt + " " + getString(R.string.kd) + " " + getString(R.string.to_place_order) + " " + getDecimalFormat(mTotalCartAmount) + " " + getString(R.string.kd)
                    val dialog = Dialog(BaseActivity.mActivity!!)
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

                    val tvAlertMessage = dialog.findViewById(R.id.tvAlertMessage_AlertDialog) as TextView
                    val tvBlock = dialog.findViewById(R.id.tvBlock) as TextView
                    val linearLayout2 = dialog.findViewById(R.id.linearLayout2) as LinearLayout
                    linearLayout2.visibility = View.GONE
                    tvBlock.visibility = View.VISIBLE
                    tvAlertMessage.text = minimumError
                    tvBlock.setOnClickListener { dialog.dismiss() }
                    dialog.show()
                    // Returning here stops the KNET web view from opening behind the alert.
                    return
                }
                val totalCartAmount = mTotalCartAmount

                // Same split as the card branch: "2" leaves subtotal plus delivery minus discount
                // to pay, "4" also subtracts the stored balance.
                if (strCurrentPaymentMethod.equals("2", ignoreCase = true)) {
                    floatWalletAmount = 0.0f
                    floatRemainingAmount = 0.0f
                    floatRemainingAmount = totalCartAmount + deliveryCharges.toFloat() - cart_discount.toFloat()
                } else if (strCurrentPaymentMethod.equals("4", ignoreCase = true)) {
                    floatWalletAmount = SharedPreferenceUtil.getPreference(
                        BaseActivity.mActivity!!,
                        AppConstants.WS_REQUEST_PARAM_WALLETAMOUNT, "0"
                    )
                        .toFloat()
                    floatRemainingAmount = 0.0f
                    floatRemainingAmount =
                        totalCartAmount + deliveryCharges.toFloat() - floatWalletAmount - cart_discount.toFloat()
                }

                val languageCode = if (AppConstants.isEnglishLang) "en" else "ar"
                val totalAmount = getEnglishValueStringFormat(totalCartAmount)
                // Unlike the card URL, this one names the amount total_amount, has no currency or
                // receipt email, and carries the order comment Base64-encoded by getEncodedString.
                val knetUrl = (AppConstants.KNET_URL_LIVE
                        + "customer_id=" + SharedPreferenceUtil.getPreference(BaseActivity.mActivity!!, "UserId", "")
                        + "&device_type=2"
                        + "&device_id=" + Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
                        + "&address_id=" + addressId
                        + "&payment_method=" + strCurrentPaymentMethod
                        + "&total_amount=" + totalAmount
                        + "&remaining_amount=" + getEnglishValueStringFormat(floatRemainingAmount)
                        + "&wallet_amount=" + getEnglishValueStringFormat(floatWalletAmount)
                        + "&delivery_charges=" + getEnglishValueStringFormat(deliveryCharges.toFloat())
                        + "&cart_discount=" + getEnglishValueStringFormat(cart_discount.toFloat())
                        + "&language=" + languageCode
                        + "&" + AppConstants.WS_REQUEST_PARAM_COMMENT + "="
                        + getEncodedString(getEditTextValue(findViewById<EditTextPlus>(R.id.edtComment)!!)))

                val knetPayment = Intent(BaseActivity.mActivity!!, KnetPaymentWebviewActivity::class.java)
                knetPayment.putExtra("KNET_URL", knetUrl)
                // date_time passes the current value of DateTime.getDate to the web view as text.
                knetPayment.putExtra("date_time", DateTime.getDate().toString())
                // The total extra is the formatted subtotal parsed back to a float plus delivery;
                // a subtotal string "10.000" with delivery "1.5" gives "11.5".
                val totalWithDelivery = totalAmount.toFloat() + deliveryCharges.toFloat()
                knetPayment.putExtra(AppConstants.WS_REQUEST_PARAM_TOTALAMOUNT, totalWithDelivery.toString())
                startActivity(knetPayment)
                BaseActivity.setActivityCalled()
            } else {
                // The floor for the remaining codes, such as "1", "3" and "5", is zero: "0.00" is
                // formatted with Locale.ENGLISH and shown as the required amount.
                var totalAmount_txt = String.format(Locale.ENGLISH,"%.2f", 0f)
                setLog("4. totalAmount $mTotalCartAmount <= 0.0" )

                // A subtotal of zero or less stops with the alert; anything above it goes to
                // confirmOrderProcess.
                if (mTotalCartAmount <= 0.0f) {
                    findViewById<TextViewPlus>(R.id.txt_Checkout_Total)!!.text = "" + getDecimalFormat(mTotalCartAmount)
                    Handler().postDelayed({ }, 500)
                    totalAmount_txt = getString(R.string.you_must_have) + " " + totalAmount_txt + " " + getString(R.string.kd) + " " + getString(R.string.to_place_order) + " " + getDecimalFormat(mTotalCartAmount) + " " + getString(R.string.kd)
                    val dialog = Dialog(this)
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

                    val tvAlertMessage = dialog.findViewById(R.id.tvAlertMessage_AlertDialog) as TextView
                    val tvBlock = dialog.findViewById(R.id.tvBlock) as TextView
                    val linearLayout2 = dialog.findViewById(R.id.linearLayout2) as LinearLayout
                    linearLayout2.visibility = View.GONE
                    tvBlock.visibility = View.VISIBLE
                    tvAlertMessage.text = totalAmount_txt
                    tvBlock.setOnClickListener { dialog.dismiss() }
                    dialog.show()
                    return
                }
                confirmOrderProcess(isProgressDialog)
            }
        }
    }

    /**
     * Builds the checkout request from the payment code and posts it with Volley, except for code
     * "4", which opens the KNET web view instead. Amounts are recomputed from mTotalCartAmount,
     * deliveryCharges and cart_discount rather than read from the screen. The progress dialog is
     * shown only when isProgressDialog is true.
     */
    fun confirmOrderProcess(isProgressDialog: Boolean)
    {
        setLog("Dialog : $isProgressDialog")
        
        // Uses AppCommonUtil's connectivity check; when offline the no-connection alert is shown,
        // whereas the other requests in this class are skipped without a message.
        if (AppCommonUtil.isInternetAvailable(mActivity!!))
        {
            
            
            if (isProgressDialog)
                showDialog()
            setLog("strCurrentPaymentMethod::" + strCurrentPaymentMethod)
            // Cleared first, so a code with no branch below leaves an empty label in the log.
            checkoutvalue = ""
            try
            {
                val jsonObject_parameters = JSONObject()
                
                val jsonObject_Request_wrapper = JSONObject()
                
                
                
                
                // Fields common to every code: api token, device id from ANDROID_ID, device type
                // "2", stored user id, address id, payment code and the plain comment text.
                jsonObject_Request_wrapper.put(AppConstants.api_token, AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN)
                jsonObject_Request_wrapper.put(AppConstants.WS_REQUEST_PARAM_DEVICEID, Settings.Secure.getString(mActivity!!.contentResolver,
                        Settings.Secure.ANDROID_ID).toString())
                jsonObject_Request_wrapper.put(AppConstants.WS_REQUEST_PARAM_DEVICETYPE, "2")
                
                jsonObject_Request_wrapper.put("user_id",
                        SharedPreferenceUtil.getPreference(mActivity!!, "UserId", ""))

                jsonObject_Request_wrapper.put(AppConstants.WS_REQUEST_PARAM_ADDRESSID, addressId)
                jsonObject_Request_wrapper.put(AppConstants.WS_REQUEST_PARAM_PAYMENTMETHOD, strCurrentPaymentMethod)
                jsonObject_Request_wrapper.put(AppConstants.WS_REQUEST_PARAM_COMMENT,
                        getEditTextValue(findViewById<EditTextPlus>(R.id.edtComment)))
                
                // Codes "1" and "2": total is subtotal plus delivery, remaining is total minus
                // discount, wallet is 0. With 10, 1 and 2 that gives total 11 and remaining 9.
                if (strCurrentPaymentMethod.equals("1", ignoreCase = true))
                {
                    checkoutvalue = "COD"
                    
                    val floatTotalOrderAmount = mTotalCartAmount + deliveryCharges.toFloat()
                    
                    floatRemainingAmount = floatTotalOrderAmount - cart_discount.toFloat()
                    floatWalletAmount = 0f
                    
                    
                    jsonObject_Request_wrapper.put(AppConstants.WS_REQUEST_PARAM_TOTALAMOUNT,
                            getEnglishValueStringFormat(floatTotalOrderAmount))
                    jsonObject_Request_wrapper.put(AppConstants.WS_REQUEST_PARAM_REMAININGAMOUNT,
                            getEnglishValueStringFormat(floatRemainingAmount))
                    jsonObject_Request_wrapper.put(AppConstants.WS_REQUEST_PARAM_WALLETAMOUNT,
                            getEnglishValueStringFormat(floatWalletAmount))
                } else if (strCurrentPaymentMethod.equals("2", ignoreCase = true))
                {
                    checkoutvalue = "KNET"
                    
                    val floatTotalOrderAmount = mTotalCartAmount + deliveryCharges.toFloat()
                    
                    floatWalletAmount = 0f
                    floatRemainingAmount = floatTotalOrderAmount - cart_discount.toFloat()
                    
                    
                    jsonObject_Request_wrapper.put(AppConstants.WS_REQUEST_PARAM_TOTALAMOUNT,
                            getEnglishValueStringFormat(floatTotalOrderAmount))
                    jsonObject_Request_wrapper.put(AppConstants.WS_REQUEST_PARAM_REMAININGAMOUNT,
                            getEnglishValueStringFormat(floatRemainingAmount))
                    jsonObject_Request_wrapper.put(AppConstants.WS_REQUEST_PARAM_WALLETAMOUNT,
                            getEnglishValueStringFormat(floatWalletAmount))
                } else if (strCurrentPaymentMethod.equals("3", ignoreCase = true))
                {
                    // Code "3": the wallet covers total minus discount, 9 in the same example, and
                    // nothing remains to pay.
                    checkoutvalue = "WALLET"
                    
                    val floatTotalOrderAmount = mTotalCartAmount + deliveryCharges.toFloat()
                    
                    floatRemainingAmount = 0f
                    floatWalletAmount = floatTotalOrderAmount - cart_discount.toFloat()
                    
                    
                    jsonObject_Request_wrapper.put(AppConstants.WS_REQUEST_PARAM_TOTALAMOUNT,
                            getEnglishValueStringFormat(floatTotalOrderAmount))
                    jsonObject_Request_wrapper.put(AppConstants.WS_REQUEST_PARAM_REMAININGAMOUNT,
                            getEnglishValueStringFormat(floatRemainingAmount))
                    jsonObject_Request_wrapper.put(AppConstants.WS_REQUEST_PARAM_WALLETAMOUNT,
                            getEnglishValueStringFormat(floatWalletAmount))
                } else if (strCurrentPaymentMethod.equals("5", ignoreCase = true))
                {
                    // Code "5": the total already has the discount removed (10 + 1 − 2 = 9) and
                    // remaining is that total minus the stored balance, 6 with a balance of 3.
                    checkoutvalue = "WALLET & COD"
                    
                    val walletamount = SharedPreferenceUtil
                            .getPreference(mActivity!!, AppConstants.WS_REQUEST_PARAM_WALLETAMOUNT, "0")
                    floatWalletAmount = walletamount.toFloat()
                    
                    val floatTotalOrderAmount = mTotalCartAmount + deliveryCharges.toFloat() - cart_discount.toFloat()
                    floatRemainingAmount = floatTotalOrderAmount - floatWalletAmount
                    jsonObject_Request_wrapper.put(AppConstants.WS_REQUEST_PARAM_TOTALAMOUNT,
                            getEnglishValueStringFormat(floatTotalOrderAmount))
                    jsonObject_Request_wrapper.put(AppConstants.WS_REQUEST_PARAM_REMAININGAMOUNT,
                            getEnglishValueStringFormat(floatRemainingAmount))
                    jsonObject_Request_wrapper.put(AppConstants.WS_REQUEST_PARAM_WALLETAMOUNT,
                            getEnglishValueStringFormat(floatWalletAmount))
                } else if (strCurrentPaymentMethod.equals("4", ignoreCase = true))
                {
                    checkoutvalue = "WALLET & KNET"
                    
                    val walletamount = SharedPreferenceUtil
                            .getPreference(mActivity!!, AppConstants.WS_REQUEST_PARAM_WALLETAMOUNT, "0")
                    floatWalletAmount = walletamount.toFloat()
                    
                    val floatTotalOrderAmount = mTotalCartAmount + deliveryCharges.toFloat() - cart_discount.toFloat()
                    // Same split as code "5"; total_amount is appended as raw float text, 9.0 in
                    // the example, while the other amounts use getEnglishValueStringFormat.
                    floatRemainingAmount = floatTotalOrderAmount - floatWalletAmount
                    
                    // The wallet & KNET payment is completed in the KNET web view, not by the checkout request
                    val knetUrl = StringBuilder()
                    knetUrl.append(AppConstants.KNET_URL_LIVE).append("customer_id=")
                    knetUrl.append(SharedPreferenceUtil.getPreference(mActivity!!, "UserId", ""))
                    knetUrl.append("&device_type=").append("2")
                    knetUrl.append("&device_id=").append(Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID))
                    knetUrl.append("&address_id=").append(addressId)
                    knetUrl.append("&payment_method=").append(strCurrentPaymentMethod)
                    knetUrl.append("&total_amount=").append(floatTotalOrderAmount)
                    knetUrl.append("&remaining_amount=").append(getEnglishValueStringFormat(floatRemainingAmount))
                    knetUrl.append("&wallet_amount=").append(getEnglishValueStringFormat(floatWalletAmount))
                    knetUrl.append("&delivery_charges=").append(getEnglishValueStringFormat(deliveryCharges.toFloat()))
                    knetUrl.append("&cart_discount=").append(getEnglishValueStringFormat(cart_discount.toFloat()))
                    knetUrl.append("&language=")
                    val strLanguage = if (AppConstants.isEnglishLang) "en" else "ar"
                    knetUrl.append(strLanguage).append("&").append(AppConstants.WS_REQUEST_PARAM_COMMENT).append("=")
                    knetUrl.append(getEncodedString(getEditTextValue(findViewById<EditTextPlus>(R.id.edtComment)!!)))

                    val intent = Intent(mActivity!!, KnetPaymentWebviewActivity::class.java)
                    intent.putExtra("KNET_URL", knetUrl.toString())
                    intent.putExtra("date_time", DateTime.getDate().toString())
                    intent.putExtra(AppConstants.WS_REQUEST_PARAM_TOTALAMOUNT,
                            (floatTotalOrderAmount + deliveryCharges.toFloat()).toString())
                    startActivity(intent)
                    setActivityCalled()
                    // Returns before the JSON request, so no checkout request is posted for this
                    // code.
                    return
                }
                
                
                // Shared tail for codes without an early return: delivery, discount, empty
                // transaction and card fields and the language. A code with no branch above
                // reaches here without amount fields.
                jsonObject_Request_wrapper.put("delivery_charges", getEnglishValueStringFormat(deliveryCharges.toFloat()))
                jsonObject_Request_wrapper.put("cart_discount", getEnglishValueStringFormat(cart_discount.toFloat()))
                jsonObject_Request_wrapper.put("transaction_id", "")
                jsonObject_Request_wrapper.put("card_name", "")
                
                if (AppConstants.isEnglishLang)
                    jsonObject_Request_wrapper.put("language", "en")
                else
                    jsonObject_Request_wrapper.put("language", "ar")
                
                
                // The wrapper is nested under AppConstants.para beside the request name
                // checkout_order_v10.
                jsonObject_parameters.put(AppConstants.para, jsonObject_Request_wrapper)
                
                jsonObject_parameters.put("request", AppConstants.checkout_order_v10)
                
                // Strip every backslash from the serialized request
                val request_wrapper = jsonObject_parameters.toString().replace(Regex("\\\\"), "")
                setLog("Checkout:$checkoutvalue:Request::$request_wrapper")
                // JSONObject(request_wrapper) parses the stripped text again; org.json on Android
                // writes "/" as "\/", and the stripping turns those back into plain slashes. Text
                // that no longer parses throws here and the outer catch dismisses the dialog.
                val jsonObjReq = object : JsonObjectRequest(Request.Method.POST, AppConstants
                        .WS_SERVER_URL, JSONObject(request_wrapper), com.android.volley.Response.Listener<JSONObject> { response ->
                    if (response != null)
                    {
                        try
                        {
                            // The dialog is dismissed before parsing, so a Gson failure below
                            // still clears the progress indicator.
                            dismissDialog()
                            val gson = Gson()
                            val checkOutResponse = gson.fromJson(response.toString(), CheckOutResponse::class.java) as CheckOutResponse
                            if (checkOutResponse != null)
                            {
                                try
                                {
                                    val str_resstatus = checkOutResponse.status
                                    val messageEn = checkOutResponse.message
                                    val messageAr = checkOutResponse.messageAr
                                    // isBlocked "2" is checked ahead of the status; its dialog
                                    // cannot be closed by back or an outside touch, so the button
                                    // is the only way on.
                                    if (checkOutResponse.isBlocked.equals("2", ignoreCase = true))
                                    {
                                        val dialog = Dialog(mActivity!!)
                                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                                        dialog.setContentView(R.layout.layout_dialog_alert)
                                        dialog.setCancelable(false)
                                        dialog.setCanceledOnTouchOutside(false)
                                        val window = dialog.window
                                        window!!.attributes.windowAnimations = R.style.AnimationOutIn
                                        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                                        val wlp = WindowManager.LayoutParams()
                                        wlp.copyFrom(dialog.window!!.attributes)
                                        wlp.width = WindowManager.LayoutParams.MATCH_PARENT
                                        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT
                                        window.setGravity(Gravity.CENTER)
                                        window.attributes = wlp
                                        val tvAlertMessage = dialog.findViewById<View>(R.id.tvAlertMessage_AlertDialog) as TextView
                                        val tvOK = dialog.findViewById<View>(R.id.tvBlock) as TextView
                                        val linearLayout2 = dialog.findViewById<View>(R.id.linearLayout2) as LinearLayout
                                        linearLayout2.visibility = View.GONE
                                        tvOK.visibility = View.VISIBLE
                                        if (AppConstants.isEnglishLang)
                                            tvAlertMessage.text = messageEn
                                        else
                                            tvAlertMessage.text = messageAr
                                        tvOK.setOnClickListener {
                                            dialog.dismiss()
                                            // Clearing this editor wipes every key in the default preferences,
                                            // including the login state. The app then opens the
                                            // login screen, and finishAffinity closes the rest of
                                            // the task so the back button cannot return to
                                            // checkout.
                                            val editor = PreferenceManager.getDefaultSharedPreferences(mActivity!!).edit()
                                            editor.clear()
                                            editor.commit()
                                            callAndFinishActivity(LoginActivity::class.java, Bundle())
                                            mActivity!!.finishAffinity()
                                        }
                                        dialog.show()
                                    } else if (str_resstatus.equals("0", ignoreCase = true))
                                    {
                                        // Status "0" is success: the cart count preference is
                                        // reset to "0" and the server's user type is copied into
                                        // the user_type preference.
                                        setToast(getString(R.string.your_order_has_been_placed))
                                        val data = checkOutResponse.data
                                        SharedPreferenceUtil.setPreference(mActivity!!, SharedPreferenceUtil.cart_count, "0")
                                        val user_type = SharedPreferenceUtil.getPreference(mActivity!!, SharedPreferenceUtil.server_user_type, "1")
                                        SharedPreferenceUtil.setPreference(mActivity!!, SharedPreferenceUtil.user_type, user_type)
                                        // For user type "2" the "user_type" key is read back and,
                                        // when it is also "2", isLoginAsAGuestForRegularUser is
                                        // set; other types clear the phone verification and
                                        // profile flags.
                                        if (user_type.equals("2", ignoreCase = true))
                                        {
                                            val userType = SharedPreferenceUtil.getPreference(mActivity!!, "user_type", "1")

                                            if (userType.equals("2", ignoreCase = true))
                                            {
                                                SharedPreferenceUtil.setPreference(mActivity!!, "isLoginAsAGuestForRegularUser", true)
                                            }
                                        } else
                                        {
                                            SharedPreferenceUtil.setPreference(mActivity!!, "isPhoneVerification", false)
                                            SharedPreferenceUtil.setPreference(mActivity!!, "isEditProfileUpdated", false)
                                            SharedPreferenceUtil.setPreference(mActivity!!, "isPhoneVerificationWithSignupOrEditProfile", false)
                                        }
                                        val orderPdfLink = data.orderPdfLink
                                        // ThankYouActivity opens only when the reply carries a
                                        // non-empty orderPdfLink; otherwise the toast is the only
                                        // feedback and the screen stays open.
                                        if (orderPdfLink != null && !orderPdfLink
                                                        .equals("", ignoreCase = true))
                                        {
                                            val bundle = Bundle()
                                            // The Arabic message is stored first and replaced by
                                            // the English one when the app is in English.
                                            bundle.putString("msg", messageAr)
                                            if (AppConstants.isEnglishLang)
                                                bundle.putString("msg", messageEn)
                                            callAndFinishActivity(ThankYouActivity::class.java, bundle)
                                        }
                                    } else
                                    {
                                        // Any other status shows the server's messages; a null
                                        // message throws on the !! and is caught below.
                                        showAlert(messageEn!!, messageAr!!, getString(R.string.ok), getString(R.string.ok), AppConstants.ALERTDIALOG_ACTIONCHOICE_NOACTION)
                                    }
                                } catch (ex: Exception)
                                {
                                    ex.printStackTrace()
                                }

                            }
                        } catch (ex: Exception)
                        {
                            ex.printStackTrace()
                        }

                    }
                }, com.android.volley.Response.ErrorListener { error ->
                    setLog(error.message)
                    // Network and HTTP errors are logged with Volley's message and shown as the
                    // generic internal-error alert.
                    showAlert(getString(R.string.error_internalerror), getString(R.string
                            .error_internalerror), getString(R.string.ok), getString(R.string.ok), AppConstants.ALERTDIALOG_ACTIONCHOICE_NOACTION)
                }) {

                    /**
                     * Passing some request headers
                     */
                    @Throws(AuthFailureError::class)
                    override fun getHeaders(): Map<String, String> {
                        // JSON accept and content-type headers; the body comes from the
                        // JSONObject, so getParams returns an empty map.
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

                // Zero retries: on a timeout Volley reports an error instead of posting the order
                // a second time.
                jsonObjReq.setRetryPolicy(DefaultRetryPolicy(AppConstants.INT_SOCKET_TIME_OUT, 0, 1.0f))
                // Queued on the application's Volley queue under this tag.
                ToffahaApplication.mInstance!!.addToRequestQueue(jsonObjReq, "json_obj_req111")
            } catch (e: Exception) {
                // Exceptions while building the request land here and clear the progress dialog.
                dismissDialog()
                e.printStackTrace()
            }

        } else
            showAlert(getString(R.string.no_internet_connection), getString(R.string.no_internet_connection), getString(R.string.ok), getString(R.string.ok), 1000)
    }

    /*
     * This Method is used for reset activity and redirect to Dashboard Activity*/
    private fun setResetActivity() {
        // Opens the dashboard, then finishAffinity closes this activity and those below it with
        // the same affinity so back cannot return here, and the transition is applied.
        callActivity(DashboardActivity::class.java, Bundle())
        finishAffinity()
        setActivityMoveOverPenTrans()
    }

    /**
     * Displays a localized alert with the provided English and Arabic messages and corresponding button labels.
     *
     * @param msgEn English message to show when the app language is English.
     * @param msgAr Arabic message to show when the app language is not English.
     * @param btnEn English label for the first action button.
     * @param btnAr Arabic label for the first action button.
     * @param resCode Code indicating which action buttons to show.
     */
    private fun showAlert(msgEn: String, msgAr: String, btnEn: String, btnAr: String, resCode: Int) {
        // Picks the message and button label by app language; resCode goes on to showAlertMessage
        // unchanged.
        if (AppConstants.isEnglishLang()) {
            showAlertMessage(msgEn, resCode, btnEn)
        } else {
            showAlertMessage(msgAr, resCode, btnAr)
        }
    }

    /**
     * Shows a custom full-width alert dialog with a message and one or two action buttons.
     *
     * The dialog is configured from a layout, is cancelable and cancelable on outside touch, and
     * will be horizontally full-width and vertically wrap content. The first button always gets the
     * provided label; for the codes 1001, 1002 and 1004 a second "no" button is shown as well.
     *
     * @param message The text content to display in the dialog.
     * @param actionChoice A code that determines whether the second button is shown.
     * @param actionButton1Label The label for the first action button (OK/first action).
     */
    private fun showAlertMessage(message: String, actionChoice: Int, actionButton1Label: String) {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.layout_dialog_alert)
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        val window = dialog.window
        window!!.attributes.windowAnimations = R.style.AnimationOutIn
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val lp = WindowManager.LayoutParams()
        lp.copyFrom(dialog.window!!.attributes)
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        window.setGravity(Gravity.CENTER)
        window.attributes = lp
        val tvAction1_alert = dialog.findViewById<View>(R.id.tvAction1_AlertDialog) as TextView
        val tvAction2_alert = dialog.findViewById<View>(R.id.tvAction2_AlertDialog) as TextView
        val tvMessage_alert = dialog.findViewById<View>(R.id.tvAlertMessage_AlertDialog) as TextView
        tvMessage_alert.text = message
        tvAction1_alert.text = actionButton1Label
        if (actionChoice == 1001 || actionChoice == 1002 || actionChoice == 1004) {
            if (AppConstants.isEnglishLang()) {
                tvAction2_alert.text = getString(R.string.no)
            } else {
                tvAction2_alert.text = getString(R.string.no)
            }
            tvAction2_alert.visibility = View.VISIBLE
        }
        // Both buttons only dismiss; the action code decides whether the second button is visible,
        // not what it does.
        tvAction1_alert.setOnClickListener { dialog.dismiss() }
        tvAction2_alert.setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    /**
     * Fetches the wallet amount for the current user from the server and stores it in shared preferences.
     *
     * If the device has network and the response is valid, stores the returned wallet amount string
     * under the key AppConstants.WS_REQUEST_PARAM_WALLETAMOUNT.
     * No UI updates are performed here.
     */
    fun getUserWalletAmount() {
        if (isNetworkAvailable()) {
            // Update Wallet Amount
            val userId = SharedPreferenceUtil.getPreference(mActivity!!, SharedPreferenceUtil.userId, "")
            val walletAmountCheck = LogoutRequest(
                AppConstants.get_wallet_amount, LogoutRequestModel(userId, AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN, AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE, getSecureId(mActivity!!))
            )
            val checkAmountCall = ToffahaApplication.restClient!!.restServices.getWalletAmount(walletAmountCheck, "https://shop-backend.example/admin/rest/server/")
            // The reply arrives after init has already used the old stored balance, so the new
            // value shows on the next setWalletAmount call, such as the next payment tap.
            checkAmountCall.enqueue(object : Callback<WalletAmountResponse?> {
                override fun onResponse(call: Call<WalletAmountResponse?>, response: Response<WalletAmountResponse?>) {
                    val responseWallet = response.body() ?: return
                    try {
                        if (isValidResponse(mActivity!!, responseWallet, true)) {
                            val walletAmount = responseWallet.data.walletAmount.toString()
                            val kd = walletAmount + " " + getString(R.string.kd)
                            // Stores the reply's balance with toString; failed calls and invalid
                            // replies leave the previous value in place.
                            SharedPreferenceUtil.setPreference(mActivity!!, AppConstants.WS_REQUEST_PARAM_WALLETAMOUNT, responseWallet.data.walletAmount.toString())
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                override fun onFailure(call: Call<WalletAmountResponse?>, t: Throwable) {}
            })
        }
    }

    //============================================
    // CALL WEB SERVICE TO CHECK APP VERSION ==
    fun getCheckVersion(isSetOrder: Boolean) {
        // Shows the progress dialog and dismisses it in both callbacks, before the null-body
        // check.
        if (isNetworkAvailable()) {
            showDialog()
            val checkVersionWSRequest = CheckVersionRequest(
                AppConstants.check_version_v8,
                CheckVersionRequestModel(AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE, AppConstants.CHECK_VERSION_ALERT_NO, SharedPreferenceUtil.getPreference(mActivity!!, "UserId", ""))
            )
            val versionCall = ToffahaApplication.restClient!!.restServices.checkVersion(checkVersionWSRequest, "https://shop-backend.example/admin/rest/server/")
            versionCall.enqueue(object : Callback<CheckVersionResponse?> {
                override fun onResponse(call: Call<CheckVersionResponse?>, response: Response<CheckVersionResponse?>) {
                    dismissDialog()
                    val checkVersionWS = response.body() ?: return
                    try {
                        if (isValidResponse(mActivity!!, checkVersionWS, true) && checkVersionWS.data != null) {
                            val isPrepaidVisible: String = checkVersionWS.showPrepaidCard
                            // Updates the field as well as preferences, so later setWalletAmount
                            // and makePayment calls use the server's flag.
                            showWalletCard = checkVersionWS.showWalletCard
                            SharedPreferenceUtil.setPreference(mActivity!!, StaticStrings.KEY_IS_PREPAID_VISIBLE, isPrepaidVisible)
                            SharedPreferenceUtil.setPreference(mActivity!!, StaticStrings.KEY_IS_WALLET_VISIBLE, showWalletCard)
                            SharedPreferenceUtil.setPreference(mActivity!!, StaticStrings.KEY_IS_PREPAID_VISIBLE, isPrepaidVisible)
                            SharedPreferenceUtil.setPreference(mActivity!!, StaticStrings.KEY_IS_WALLET_VISIBLE, showWalletCard)
                            // isSetOrder true continues an order: flag "0" shows the
                            // offer-not-available alert and stops there, otherwise
                            // setMinOrderCheckout runs. False only syncs wallet visibility.
                            if (isSetOrder) {
                                if (TextUtils.equals(showWalletCard, "0")) {
                                    showCardAlertDialog()
                                } else {
                                    setMinOrderCheckout()
                                }
                            } else {
                                if (TextUtils.equals(showWalletCard, "0")) {
                                    // Hides the wallet rows when the server turns the wallet off;
                                    // init reads the same flag from preferences on the next
                                    // resume.
                                    findViewById<TextViewPlus>(R.id.txt_Checkout_WalletAmount).setVisibility(View.GONE)
                                    findViewById<TextViewPlus>(R.id.txt_Checkout_WalletLabel).setVisibility(View.GONE)
                                    findViewById<LinearLayout>(R.id.ll_Checkout_WalletBalanceView).setVisibility(View.GONE)
                                    findViewById<ImageView>(R.id.img_AddWallet).setVisibility(View.GONE)
                                    findViewById<LinearLayout>(R.id.ll_Checkout_WalletSelectionView).setVisibility(View.GONE)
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

    // check whether the wallet amount is enough or not
    fun checkWalletAmount() {
        // Sends the walletAmount deduction text from setWalletAmount to the
        // check_enough_wallet_amount service; a valid reply stores the returned balance and
        // continues with getCheckVersion(true), which leads to setMinOrderCheckout. A failed call
        // does nothing and the order stops.
        if (isNetworkAvailable()) {
            // Check wallet amount is enough or not
            val walletAmountCheck = WalletAmountCheckRequest(
                "fruit/check_enough_wallet_amount", WalletAmountCheckRequestModel(
                    AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN, AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE,
                    SharedPreferenceUtil.getPreference(mActivity!!, SharedPreferenceUtil.userId, ""), getSecureId(mActivity!!), walletAmount
                )
            )
            val checkAmountCall = ToffahaApplication.restClient!!.restServices.checkEnoughWalletAmount(walletAmountCheck, "https://shop-backend.example/admin/rest/server/")
            checkAmountCall.enqueue(object : Callback<WalletAmountResponse?> {
                override fun onResponse(call: Call<WalletAmountResponse?>, response: Response<WalletAmountResponse?>) {
                    val responseWallet = response.body() ?: return
                    try {
                        if (isValidResponse(mActivity!!, responseWallet, true)) {
                            val walletAmount = responseWallet.data.walletAmount.toString()
                            val kd = walletAmount + " " + getString(R.string.kd)
                            SharedPreferenceUtil.setPreference(mActivity!!, AppConstants.WS_REQUEST_PARAM_WALLETAMOUNT, responseWallet.data.walletAmount.toString())
                            getCheckVersion(true)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                override fun onFailure(call: Call<WalletAmountResponse?>, t: Throwable) {}
            })
        }
    }

    // Display an alert dialog notifying the user that a payment card/offer is not available.
    fun showCardAlertDialog() {
        // Uses dialog_delivercharges with back and outside taps disabled; the button only
        // dismisses, so the order flow ends there.
        val dialog = Dialog(mActivity!!)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_delivercharges)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        val window = dialog.window
        window!!.attributes.windowAnimations = R.style.AnimationOutIn
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val lp = WindowManager.LayoutParams()
        lp.copyFrom(dialog.window!!.attributes)
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        window.setGravity(Gravity.CENTER)
        window.attributes = lp
        val tvTitle = dialog.findViewById<View>(R.id.tvAlertTitle_AlertDialog) as TextView
        val tvMessage = dialog.findViewById<View>(R.id.tvAlertMessage_AlertDialog) as TextView
        val tvokay = dialog.findViewById<View>(R.id.tvBlock) as TextView
        val sTitle = resources.getString(R.string.message)
        tvTitle.text = sTitle
        tvokay.visibility = View.VISIBLE
        if (AppConstants.isEnglishLang()) {
            tvMessage.text = getString(R.string.offer_not_available)
        } else {
            tvMessage.text = getString(R.string.offer_not_available)
        }
        tvokay.setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    // Pads or cuts the decimal part of the amount to three digits.
    private fun formatWalletAmount(amount: String): String {
        // Examples: "12.5" gives "12.500", "3.14159" gives "3.141" (cut, not rounded), "7" gives
        // "7.000", and a blank string gives "". The first dot is the split point.
        var walletAmount = ""

        try {
            if (amount.trim { it <= ' ' }.length > 0) {
                if (amount.contains(".")) {
                    var strAfter: String = amount.substring(amount.indexOf(".") + 1, amount.length)
                    var strBefore: String = amount.substring(0, amount.indexOf("."))


                    // A trailing dot such as "4." leaves an empty decimal part, which falls to the
                    // else branch; substring(0, 3) then throws, is caught, and the result stays
                    // "".
                    when (strAfter.length) {
                        1 -> walletAmount = "$strBefore.${strAfter}00"
                        2 -> walletAmount = "$strBefore.${strAfter}0"
                        3 -> walletAmount = "$strBefore.${strAfter}"
                        else -> walletAmount = "$strBefore.${strAfter.substring(0, 3)}"

                    }

                } else {
                    walletAmount = "$amount.000"
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        setLog("walletAmount : $walletAmount")

        return walletAmount
    }
    /**
     * Calls the logout service through BaseActivity's shared helpers. A reply with a body clears
     * user details, opens LoginActivity and finishes this screen; a null body throws on the log
     * line and the catch skips the clearing and navigation. On failure the dialog is dismissed and
     * nothing else changes.
     */
    fun logout() {
        if (BaseActivity.isNetworkAvailable()) {
            BaseActivity.showDialog()

            ToffahaApplication.getRestClient()!!.getRestServices().getLogOut(BaseActivity.getLogoutRequest(), "https://shop.example/admin/rest/server/")
                .enqueue(object : Callback<CommonResponseModel?> {
                    override fun onResponse(call: Call<CommonResponseModel?>, response: Response<CommonResponseModel?>) {
                        BaseActivity.dismissDialog()
                        try {
                            setLog("response" + response.body()!!.toString())
                            BaseActivity.removeUserDetails(this@CheckoutActivity)
                            val i = Intent(this@CheckoutActivity, LoginActivity::class.java)
                            startActivity(i)
                            finish()
                        } catch (e: java.lang.Exception) {
                            e.printStackTrace()
                        }
                    }

                    override fun onFailure(call: Call<CommonResponseModel?>, t: Throwable) {
                        setLog("response" + t.stackTrace)
                        BaseActivity.dismissDialog()
                    }
                })
        }
    }

    /**
     * Receives the chooser result: a non-zero action stores the chosen code and restarts the
     * minimum-order check with it; action 0 only dismisses.
     */
    inner class PaymentMethodSelectionDialogRequst(val checkOut: CheckoutActivity) :
        PaymentMethodSelectionDialog.OnDialogItemClickListener {
        override fun onItemClick(clickAction: Int, paymentMethod: String) {
            if (clickAction != 0) {
                strCurrentPaymentMethod = paymentMethod
                setMinOrderCheckout()
            }
            paymentMethodSelectionDialog!!.dismiss()
        }
    }

	companion object {

		/**
		 * Zero amount text used for an empty wallet deduction and as the total text that means the
		 * wallet covers the whole order; setOrderFromCheckout compares the displayed total against
		 * it.
		 */
		val cart_discount_default_value = "0.000"
	}
}
