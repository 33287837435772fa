package com.valvalio.toffaha.mobileapp.activity

import android.content.Context
import android.content.Intent
import android.database.DatabaseUtils
import android.os.Bundle
import android.text.InputFilter
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView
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
import com.valvalio.toffaha.mobileapp.model.login.CustomerAddress
import com.valvalio.toffaha.mobileapp.util.AppConstants
import com.valvalio.toffaha.mobileapp.util.SharedPreferenceUtil
import com.valvalio.toffaha.mobileapp.util.StaticStrings
import com.valvalio.toffaha.mobileapp.util.Utility
import java.nio.charset.Charset

class CheckoutActivity : BaseActivity(), View.OnClickListener {
	private lateinit var mInflator: LayoutInflater
	var isDiscountCart: Boolean = false
	var cart_discount = "0"
	private var selectedCustomerAddress: CustomerAddress? = null
	var strCurrentPaymentMethod = "0"
	var mTotalCartAmount = 0f
	private var paymentSelectionDialog: PaymentSelectionDialog? = null
	private var paymentMethodSelectionDialog: PaymentMethodSelectionDialog? = null

	private var checkoutvalue = "0"
	private var deliveryCharges = "0"
	private var payment_methods = ""
	private var showWalletCard = ""

	private var strSelectedProducts: String? = ""
	private var strSelectedProductsPrice: String? = ""
	private var walletAmount = ""
	private var addressId: String? = null
	private var floatRemainingAmount = 0f
	private var floatWalletAmount = 0f
	private val boldFont = "Avenir-Black.ttf"
	private val mediumFont = "Avenir-Medium.ttf"
	private var setCod = false

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_checkout_new)
		Utility.hideKeyBoard(this)
	}

	/**
	 * Returns the Base64 of the UTF-8 bytes; Base64.DEFAULT adds a trailing line break, e.g. "ab"
	 * encodes to "YWI=" followed by a newline. On any exception an empty string is returned.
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

	private fun init() {
		ToffahaApplication.mInstance!!.setTrackScreenView(this, TrackerName.TrackerScreenView.checkoutActivity)

		findViewById<ImageView>(R.id.imgClose).setOnClickListener(View.OnClickListener { setActivityFinished() })


		val bundle = intent.extras
		if (bundle != null) {
			// getFloat returns 0 when "cartAmount" is absent, so the subtotal then shows zero.
			mTotalCartAmount = bundle.getFloat("cartAmount")
			addressId = bundle.getString("AddressId")
			strSelectedProducts = bundle.getString("selectedProducts")
			strSelectedProductsPrice = bundle.getString("selectedProductsPrice")

		}
		showWalletCard = SharedPreferenceUtil.getPreference(mActivity!!, StaticStrings.KEY_IS_WALLET_VISIBLE, "0")
		payment_methods = SharedPreferenceUtil.getPreference(mActivity!!, "payment_methods", "Both")
		val addressTable = AddressTable(this)
		// addressId may be null; toString() then yields the text "null", which sqlEscapeString
		// quotes like any other value, so the lookup simply finds no row instead of throwing.
		val setWhere = "id=" + DatabaseUtils.sqlEscapeString(addressId.toString())
		val customerAddresses = addressTable.selectData(setWhere)
		// Starts from an empty CustomerAddress so selectedCustomerAddress is never null after
		// init, even when no stored row matches the id.
		selectedCustomerAddress = CustomerAddress()
		if (customerAddresses.size > 0) {
			selectedCustomerAddress = customerAddresses[0]
		}
		val llPaymentMethod = findViewById<LinearLayout>(R.id.ll_PaymentMethod)
		llPaymentMethod.visibility = View.VISIBLE

		// The empty-string prefix turns the formatted subtotal into the text shown.
		findViewById<TextViewPlus>(R.id.txt_Checkout_SubTotal).text = "" + getDecimalFormat(mTotalCartAmount)

		(findViewById<View>(R.id.txt_Checkout_SelectedProducts) as TextViewPlus).text = strSelectedProducts
		(findViewById<View>(R.id.txt_Checkout_SelectedProductsPrice) as TextViewPlus).text = strSelectedProductsPrice
		(findViewById<View>(R.id.edtComment) as EditTextPlus).filters = arrayOf<InputFilter>(Utility.EmojiExcludeFilter())
		(findViewById<View>(R.id.edtComment) as EditTextPlus).setText(SharedPreferenceUtil.getPreference(mActivity!!, "key_saved_comment", ""))
		// The weight sums track how many payment tiles are visible: four with the card tile shown,
		// three with it gone, so the remaining tiles share the row evenly.
		if (AppConstants.SHOW_CREDIT_CARD) {
			(findViewById<View>(R.id.ll_Checkout_Card) as LinearLayout).visibility = View.VISIBLE
			(findViewById<View>(R.id.ll_PaymentMethod) as LinearLayout).weightSum = 4f
			(findViewById<View>(R.id.rgPaymentOptionsContainerGroup_CheckoutFragment) as RadioGroup).weightSum = 4f

		} else {
			(findViewById<View>(R.id.ll_Checkout_Card) as LinearLayout).visibility = View.GONE
			(findViewById<View>(R.id.ll_PaymentMethod) as LinearLayout).weightSum = 3f
			(findViewById<View>(R.id.rgPaymentOptionsContainerGroup_CheckoutFragment) as RadioGroup).weightSum = 3f
		}
		// Cash is the default selection on every init, so a method chosen before leaving the
		// screen is reset to cash on resume.
		cashClicked()
		mInflator = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
		isDiscountCart = false;
		(findViewById<View>(R.id.tvScreenTitle) as TextViewPlus).text = getString(R.string.order_summary)
		getUserWalletAmount()
		getCustomerDetail()
		findViewById<View>(R.id.tvConfirm_CheckoutFragment).setOnClickListener(this)
		findViewById<LinearLayout>(R.id.ll_Checkout_Cash).setOnClickListener(this)
		findViewById<LinearLayout>(R.id.ll_Checkout_Card).setOnClickListener(this)
		findViewById<LinearLayout>(R.id.ll_Checkout_KNet).setOnClickListener(this)
		findViewById<LinearLayout>(R.id.ll_Wallet).setOnClickListener(this)
		findViewById<View>(R.id.img_AddWallet).setOnClickListener(this)
		findViewById<View>(R.id.txtAddress).setOnClickListener(this)
	}

	/**
	 * Resets all four payment tiles to the unselected look before highlighting the chosen one, so
	 * exactly one tile appears selected after each call.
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

	override fun onResume() {
		super.onResume()
		getCheckVersion(false)
		// init runs on every resume, not once in onCreate, so cart extras, preferences, wallet
		// amount and click listeners are reloaded each time the screen returns from another
		// activity such as PrepaidCardActivity.
		init()
		val userF_Name = SharedPreferenceUtil.getPreference(mActivity!!, AppConstants.F_name, "")
		val userLoggedInStatus = SharedPreferenceUtil.getPreference(mActivity!!, "SP_UserLoggedInStatus", false)
		if (SharedPreferenceUtil.getPreference(mActivity!!, "isCheckoutEditProfileAddUpdate", false)) {
			getCustomerDetail()
		}
	}


	override fun onClick(view: View) {
		when (view.id) {
			R.id.ll_Checkout_Cash -> cashClicked()
			R.id.ll_Checkout_Card -> creditCardClicked()
			R.id.ll_Checkout_KNet -> knetClicked()
			R.id.ll_Wallet -> walletClicked()
			R.id.tvScreenTitle -> {
			}
			R.id.imgBack -> {
				// The comment text is saved before leaving, and init reloads it from the same key,
				// so it survives going back and returning.
				SharedPreferenceUtil.setPreference(mActivity!!, "key_saved_comment", getEditTextValue(findViewById<EditTextPlus>(R.id.edtComment)))
				onBackPressed()
			}
			R.id.img_AddWallet -> {
				startActivity(Intent(mActivity!!, PrepaidCardActivity::class.java))
				setActivityCalled()
			}
			R.id.imgClose -> setActivityFinished()
			R.id.tvConfirm_CheckoutFragment -> setMinOrderCheckout()


		}


	}

	private fun cashClicked() {
		// Payment codes used here: "1" cash, "2" KNet, "3" wallet, "6" card;
		// strCurrentPaymentMethod starts as "0" until a tile is chosen.
		strCurrentPaymentMethod = "1"
		(findViewById<View>(R.id.rbtnCashOnDelivery_CheckoutFragment) as SIRadioButton).isChecked = true
		changePaymentSelection(findViewById<View>(R.id.txtCash) as TextViewPlus, findViewById<View>(R.id.imgCash) as ImageView)
		// Each non-wallet choice passes false, re-applying the stored wallet balance without
		// selecting the wallet.
		setWalletAmount(SharedPreferenceUtil.getPreference(mActivity!!, AppConstants.WS_REQUEST_PARAM_WALLETAMOUNT, "0").toFloat(), false)
	}

	private fun knetClicked() {
		strCurrentPaymentMethod = "2"
		(findViewById<View>(R.id.rbtnViaKnet_CheckoutFragment) as SIRadioButton).isChecked = true
		changePaymentSelection(findViewById<View>(R.id.txtKnet) as TextViewPlus, findViewById<View>(R.id.imgKnet) as ImageView)
		setWalletAmount(SharedPreferenceUtil.getPreference(mActivity!!, AppConstants.WS_REQUEST_PARAM_WALLETAMOUNT, "0").toFloat(), false)
	}

	private fun creditCardClicked() {
		strCurrentPaymentMethod = "6"
		(findViewById<View>(R.id.rbtnCashOnDelivery_Card) as SIRadioButton).isChecked = true
		changePaymentSelection(findViewById<View>(R.id.txtCreditCard) as TextViewPlus, findViewById<View>(R.id.imgCreditCard) as ImageView)
		setWalletAmount(SharedPreferenceUtil.getPreference(mActivity!!, AppConstants.WS_REQUEST_PARAM_WALLETAMOUNT, "0").toFloat(), false)
	}

	private fun walletClicked() {
		// The wallet is selected only when the stored balance is above zero; the stored value
		// defaults to "0" and is parsed with toFloat, which throws on a non-numeric string.
		if (SharedPreferenceUtil.getPreference(mActivity!!, AppConstants.WS_REQUEST_PARAM_WALLETAMOUNT, "0").toFloat() > 0) {
			strCurrentPaymentMethod = "3"
			(findViewById<View>(R.id.rbtn_Wallet) as SIRadioButton).isChecked = true
			changePaymentSelection(findViewById<View>(R.id.txtWallet) as TextViewPlus, findViewById<View>(R.id.imgWallet) as ImageView)
		}

		// Falls back to cash when the wallet selection is rejected
		if (setWalletAmount(SharedPreferenceUtil.getPreference(mActivity!!, AppConstants.WS_REQUEST_PARAM_WALLETAMOUNT, "0").toFloat(), true))
			cashClicked()
	}

	companion object {

		/**
		 * Default cart discount text, formatted with three decimals.
		 */
		val cart_discount_default_value = "0.000"
	}
}
