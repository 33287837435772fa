/*
 * Runs the checkout step of placing an order: a payment-method dialog records the user's choice,
 * and setOrderFromCheckout either continues the order here or builds a payment URL and opens a
 * web-view screen for it. The dialog's listener writes the chosen code into
 * strCurrentPaymentMethod, and setOrderFromCheckout reads that field to pick a branch. Each branch
 * first compares the cart total with the selected address's minimum order and shows a one-button
 * alert when it falls short. Codes "2"/"4" and "6"/"7" compute wallet and remaining amounts,
 * append every order field to a base URL and start KnetPaymentWebviewActivity or
 * CardPaymentWebviewActivity. mActivity, selectedCustomerAddress, the created view and
 * cart_discount_default_value must all be set before setOrderFromCheckout runs.
 */
package com.valvalio.toffaha.mobileapp.util

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.provider.Settings
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.View.OnClickListener
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import com.valvalio.toffaha.mobileapp.BaseActivity
import com.valvalio.toffaha.mobileapp.R
import com.valvalio.toffaha.mobileapp.activity.CardPaymentWebviewActivity
import com.valvalio.toffaha.mobileapp.activity.KnetPaymentWebviewActivity
import com.valvalio.toffaha.mobileapp.custom.EditTextPlus
import com.valvalio.toffaha.mobileapp.custom.TextViewPlus
import com.valvalio.toffaha.mobileapp.customDialog.PaymentMethodSelectionDialog
import com.valvalio.toffaha.mobileapp.fragment.BaseFragment
import com.valvalio.toffaha.mobileapp.interfaces.OnDialogClickResponse
import com.valvalio.toffaha.mobileapp.model.login.CustomerAddress
import com.valvalio.toffaha.mobileapp.model.login.LoginData
import com.valvalio.toffaha.mobileapp.model.promocode.PromoCode
import com.valvalio.toffaha.mobileapp.model.timeslot.TimeSlotOrderSlot
import java.util.Locale

// Checkout screen: payment method selection and submission of the order to the payment screens.
class test : BaseFragment(), OnClickListener, OnDialogClickResponse {
    /**
     * Read with !! only in the "6"/"7" branch for the receipt email, so it must hold a customer
     * before those codes are submitted.
     */
    private var login: LoginData? = null

    /**
     * Context for every dialog, preference read and intent here; it is force-unwrapped throughout,
     * so it must be set before any method in this class runs.
     */
    var mActivity: Activity? = null
    /**
     * Cart amount checked against the minimum order, sent as total_amount or order_amount, and the
     * base of the remaining-amount sum.
     */
    var mTotalCartAmount = 0.0f
    /**
     * Kept as text and parsed with toFloat at each use, so a non-numeric value throws
     * NumberFormatException while the URL is being built.
     */
    var cart_discount = "0"
    /**
     * Text form like cart_discount; parsed on use and added into the remaining amount, so it has
     * to be numeric.
     */
    private var deliveryCharges = "0"
    /**
     * Payment-method code that picks the branch in setOrderFromCheckout; the dialog listener
     * replaces it, and the default-total path overwrites it with "3".
     */
    var strCurrentPaymentMethod = "0"
    /**
     * Set by showPaymentMethodSelectionDialog before show(), so the listener's forced dismiss
     * always finds an instance when the dialog came from there.
     */
    private var paymentMethodSelectionDialog: PaymentMethodSelectionDialog? = null
    /**
     * Appended to the URL as it stands; string concatenation writes a null value as the text null.
     */
    private var savedddressId: String? = null

    /**
     * Amount still to pay after discount and, for codes "4"/"7", wallet; set in each URL branch
     * and sent both in the URL and as an intent extra.
     */
    private var floatRemainingAmount = 0f
    /**
     * Wallet amount taken from the stored preference for codes "4" and "7"; zero for codes "2" and
     * "6".
     */
    private var floatWalletAmount: Float = 0.toFloat()
    /**
     * Value PICKUP_SELECTED_DELIVERY_OPTION is compared with; when they are equal the time slot
     * goes into the pickup parameters instead of the delivery ones.
     */
    private var PICKUP_SELECTED = 2
    /**
     * Holds a value shared by every instance of this class.
     */
    companion object {
        /**
         * Compared with the displayed total text; reading it before assignment throws
         * UninitializedPropertyAccessException, so something must set it before
         * setOrderFromCheckout.
         */
        lateinit var cart_discount_default_value: String
    }
    /**
     * Passed on to the payment-method dialog; nothing in this class reads it any other way.
     */
    private var isKnetShow: Boolean = false
    /**
     * Passed on to the payment-method dialog alongside isKnetShow.
     */
    private var isCreditCardShow: Boolean = false
    /**
     * Starts at 0, so unless it is set to PICKUP_SELECTED the slot is sent as a delivery slot.
     */
    private var PICKUP_SELECTED_DELIVERY_OPTION: Int = 0
    /**
     * Its minimumOrder is parsed with toFloat and forced with !! in the first three branches, so
     * it must be set before those paths run.
     */
    private var selectedCustomerAddress: CustomerAddress? = null
    /**
     * Starts as an empty instance, so the URL builders rely on the id-length test rather than on
     * null to decide whether a slot was chosen.
     */
    private var selectedTimeSlot = TimeSlotOrderSlot()
    /**
     * Null or an empty id both send an empty promo_code_id.
     */
    private var selectedPromoCode: PromoCode? = null
    /**
     * Sent as express_delivery "1" when true and "0" otherwise.
     */
    private var isExpressDelivery = false

    /**
     * Needs the fragment's view to exist, because requireView throws IllegalStateException before
     * it is created or after it is destroyed.
     */
    fun showPaymentMethodSelectionDialog() {
        // Each call builds a new dialog and replaces the reference; the cash row's current
        // visibility decides the second argument, and the listener keeps the outer instance.
        paymentMethodSelectionDialog = PaymentMethodSelectionDialog(mActivity!!,
            requireView().findViewById<LinearLayout>(R.id.ll_Checkout_Cash).visibility == View.VISIBLE,
            PaymentMethodSelectionDialogRequst(this@test),
            isKnetShow,
            isCreditCardShow)
        // The user's choice arrives later through PaymentMethodSelectionDialogRequst.onItemClick,
        // not as a return value.
        paymentMethodSelectionDialog!!.show()
    }

    // Order placed from checkout screen
    @SuppressLint("HardwareIds")
    internal fun setOrderFromCheckout(isProgressDialog: Boolean) {
        // Branches first on whether the displayed total equals the default text, then on the
        // payment code; every path ends in an alert with return, a call to confirmOrderProcess, or
        // a web-view activity launch.
        val modifiedPaymentMethod = strCurrentPaymentMethod as String
        BaseActivity.setLog("strCurrentPaymentMethod : $modifiedPaymentMethod")
        // The total is read from the screen, so the outcome depends on what earlier code last
        // wrote into this view.
        val totalTextView = requireView().findViewById<TextViewPlus>(R.id.txt_Checkout_Total)
        // trim with the it <= ' ' predicate strips spaces and control characters at both ends
        // before the comparison.
        val totalText = totalTextView.text.toString().trim { it <= ' ' }
        // The comparison is an exact string match, not a numeric one, so two totals that are equal
        // in value but formatted differently take the else branch.
        if (TextUtils.equals(totalText, cart_discount_default_value)) {
            // minimumOrder is text; a non-numeric value throws NumberFormatException here.
            val minimumAmountLiveData = selectedCustomerAddress!!.minimumOrder.toFloat()
            val minimumAmountLiveDataForDisplay =
                BaseActivity.getDecimalFormat(minimumAmountLiveData)
            // The test is strictly less-than: with a minimum of 5 a cart of 4.5 shows the alert,
            // while a cart of exactly 5 goes on to place the order.
            if ((mTotalCartAmount < minimumAmountLiveData)) {
                // Writing the formatted cart amount into the total view changes what the next
                // call's text comparison sees.
                totalTextView.text = "" + BaseActivity.getDecimalFormat(mTotalCartAmount)
                // Handler() binds to the calling thread's looper, so dismissDialog runs half a
                // second later whether or not the alert is still open.
                Handler().postDelayed(Runnable { dismissDialog() },
                    500L)

                // Joins you_must_have, the minimum, kd, to_place_order, the current cart amount
                // and kd with single spaces, e.g. minimum 5 and cart 4.5 fill the two numeric
                // slots.
                val str = getString(
                    R.string.you_must_have
                ) + " " + minimumAmountLiveDataForDisplay + " " +
                        getString(
                            R.string.kd
                        ) + " " + getString(R.string.to_place_order) + " " + BaseActivity.getDecimalFormat(mTotalCartAmount) + " " + getString(
                    R.string.kd
                )

                // A one-button alert that can be closed with back or by touching outside it.
                val dialog = Dialog(mActivity!!)
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                dialog.setContentView(R.layout.layout_dialog_alert)
                dialog.setCancelable(true)
                dialog.setCanceledOnTouchOutside(true)
                val window = dialog.window
                window!!.attributes.windowAnimations = R.style.AnimationOutIn
                window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                // The current attributes are copied first so the animation set just above survives
                // when only the width and height are replaced.
                val wlp = WindowManager.LayoutParams()
                wlp.copyFrom(dialog.window!!.attributes)
                wlp.width = WindowManager.LayoutParams.MATCH_PARENT
                wlp.height = WindowManager.LayoutParams.WRAP_CONTENT
                window.setGravity(Gravity.CENTER)
                window.attributes = wlp

                val tvAlertMessage_AlertDialog =
                    dialog.findViewById<TextView>(R.id.tvAlertMessage_AlertDialog)
                val tvBlock = dialog.findViewById<TextView>(R.id.tvBlock)
                val llRelativeLayout_AlertDialog =
                    dialog.findViewById<LinearLayout>(R.id.linearLayout2)
                // Hides linearLayout2 and shows tvBlock, which becomes the only button; tapping it
                // just closes the alert.
                llRelativeLayout_AlertDialog.visibility = View.GONE
                tvBlock.visibility = View.VISIBLE
                tvAlertMessage_AlertDialog.text = str
                tvBlock.setOnClickListener(object : OnClickListener {
                    override fun onClick(v: View) {
                        dialog.dismiss()
                    }
                })
                dialog.show()
                // Stops here, so no order is placed while the cart is below the minimum.
                return
            }

            // Overwrites the user's chosen code with "3" before confirmOrderProcess, and the field
            // keeps "3" for later calls.
            strCurrentPaymentMethod = "3"
            confirmOrderProcess(isProgressDialog)

        } else {
            // Codes "2" and "4" share the minimum check and the URL built for
            // KnetPaymentWebviewActivity; they differ only in how the wallet is counted.
            if (strCurrentPaymentMethod.equals(
                    "2",
                    ignoreCase = true
                )
                || strCurrentPaymentMethod.equals(
                    "4",
                    ignoreCase = true
                )
            ) {
                // The same minimum-order check and alert as the default-total path, using the
                // address's minimumOrder.
                val minimumAmountKnet = selectedCustomerAddress!!.minimumOrder.toFloat()
                val minimumAmountLiveDataKnet = BaseActivity.getDecimalFormat(minimumAmountKnet)
                BaseActivity.setLog("2. totalAmount $mTotalCartAmount <= $minimumAmountKnet")
                if ((mTotalCartAmount < minimumAmountKnet)) {
                    totalTextView.text = "" + BaseActivity.getDecimalFormat(mTotalCartAmount)
                    Handler().postDelayed(Runnable { dismissDialog() },
                        500L)

                    val str = getString(
                        R.string.you_must_have
                    ) + " " + minimumAmountLiveDataKnet + " " +
                            getString(
                                R.string.kd
                            ) + " " + getString(R.string.to_place_order) + " " + BaseActivity.getDecimalFormat(mTotalCartAmount) + " " + getString(
                        R.string.kd
                    )

                    val dialogKnet = Dialog(mActivity!!)
                    dialogKnet.requestWindowFeature(Window.FEATURE_NO_TITLE)
                    dialogKnet.setContentView(R.layout.layout_dialog_alert)
                    dialogKnet.setCancelable(true)
                    dialogKnet.setCanceledOnTouchOutside(true)
                    val window = dialogKnet.window
                    window!!.attributes.windowAnimations = R.style.AnimationOutIn
                    window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                    val wlp = WindowManager.LayoutParams()
                    wlp.copyFrom(dialogKnet.window!!.attributes)
                    wlp.width = WindowManager.LayoutParams.MATCH_PARENT
                    wlp.height = WindowManager.LayoutParams.WRAP_CONTENT
                    window.setGravity(Gravity.CENTER)
                    window.attributes = wlp

                    val tvAlertMessage_AlertDialog =
                        dialogKnet.findViewById<TextView>(R.id.tvAlertMessage_AlertDialog)
                    val tvBlock = dialogKnet.findViewById<TextView>(R.id.tvBlock)
                    val llRelativeLayout_AlertDialog =
                        dialogKnet.findViewById<LinearLayout>(R.id.linearLayout2)
                    llRelativeLayout_AlertDialog.visibility = View.GONE
                    tvBlock.visibility = View.VISIBLE
                    tvAlertMessage_AlertDialog.text = str
                    tvBlock.setOnClickListener(object : OnClickListener {
                        override fun onClick(v: View) {
                            dialogKnet.dismiss()
                        }
                    })
                    dialogKnet.show()
                    return
                }

                // Code "2" uses no wallet: remaining = delivery + cart − discount, e.g. 1 + 10 − 2
                // = 9.
                if ((strCurrentPaymentMethod.equals(
                        "2",
                        ignoreCase = true
                    ))
                ) {
                    this.floatWalletAmount = 0f
                    this.floatRemainingAmount = 0f
                    this.floatRemainingAmount =
                        (deliveryCharges.toFloat() + mTotalCartAmount - cart_discount.toFloat())
                } else if ((strCurrentPaymentMethod.equals(
                        "4",
                        ignoreCase = true
                    ))
                ) {
                    // Code "4" spends the stored wallet: remaining = delivery + cart − wallet −
                    // discount, e.g. 1 + 10 − 3 − 2 = 6; the preference defaults to "0" when it is
                    // absent.
                    val user_wallet_amount = SharedPreferenceUtil.getPreference(
                        mActivity!!,
                        AppConstants.WS_REQUEST_PARAM_WALLETAMOUNT,
                        "0"
                    )
                    this.floatWalletAmount = 0f
                    this.floatWalletAmount = user_wallet_amount.toFloat()
                    this.floatRemainingAmount = 0f
                    this.floatRemainingAmount =
                        (deliveryCharges.toFloat() + mTotalCartAmount - this.floatWalletAmount - cart_discount.toFloat())
                }

                // Sent as the language parameter; any non-English setting is sent as "ar".
                val language = if (AppConstants.isEnglishLang()) {
                    "en"
                } else {
                    "ar"
                }
                // total_amount carries the bare cart amount; delivery, discount and wallet travel
                // in their own parameters.
                val grandTotal = BaseActivity.getEnglishValueStringFormat(mTotalCartAmount)
                // The base URL comes first and the parameters follow as name=value pairs joined
                // with &; only the comment goes through getEncodedString, and every other value is
                // appended as it stands.
                val sbCheckoutParams = StringBuilder().apply {
                    append(AppConstants.KNET_URL_LIVE)
                    append("customer_id=")
                    append(
                        SharedPreferenceUtil.getPreference(
                            mActivity!!,
                            "UserId",
                            ""
                        )
                    )
                    // device_type is fixed at "2", and device_id here comes from
                    // BaseActivity.getSecureId.
                    append("&device_type=" + "2")
                    append("&device_id=" + BaseActivity.getSecureId(mActivity!!))
                    append(
                        "&address_id=" + savedddressId
                    )
                    append(
                        "&payment_method=" + strCurrentPaymentMethod
                    )
                    append(
                        "&total_amount=" + grandTotal
                    )

                    // Every amount goes through getEnglishValueStringFormat, the same formatter
                    // used for grandTotal.
                    append("&remaining_amount=" + BaseActivity.getEnglishValueStringFormat(this@test.floatRemainingAmount))
                    append("&wallet_amount=" + BaseActivity.getEnglishValueStringFormat(this@test.floatWalletAmount))
                    append(
                        "&delivery_charges=" +
                                BaseActivity.getEnglishValueStringFormat(deliveryCharges.toFloat())
                    )
                    // All four slot keys are always written; a non-empty slot id fills either the
                    // delivery pair or the pickup pair, and otherwise all four stay empty.
                    if ((this@test.selectedTimeSlot != null) && (selectedTimeSlot.id != null) && (selectedTimeSlot.id.length > 0)) {
                        // In pickup mode order_slot_id and slot_delivery_date are left empty and
                        // the slot's id and date fill the pickup keys.
                        if (PICKUP_SELECTED_DELIVERY_OPTION == PICKUP_SELECTED) {
                            append(
                                "&order_slot_id=" +
                                        "&slot_delivery_date=" +
                                        "&pickup_order_slot_id=" + this@test.selectedTimeSlot.id + "&slot_pickup_date=" + this@test.selectedTimeSlot.date
                            )
                        } else {
                            append(
                                "&order_slot_id=" + this@test.selectedTimeSlot.id
                            )
                            append(
                                "&slot_delivery_date=" + this@test.selectedTimeSlot.date + "&pickup_order_slot_id=" + "&slot_pickup_date="
                            )
                        }
                    } else {
                        // When no slot id is set, the same four keys are still sent with empty
                        // values.
                        append("&order_slot_id=")
                        append(
                            "&slot_delivery_date=" + "&pickup_order_slot_id=" + "&slot_pickup_date="
                        )
                    }
                    // The key is always present; a missing promo or an empty id leaves its value
                    // empty.
                    if ((this@test.selectedPromoCode != null) && (selectedPromoCode!!.id != null) && (selectedPromoCode!!.id.length > 0)) {
                        append(
                            "&promo_code_id=" + this@test.selectedPromoCode!!.id
                        )
                    } else {
                        append("&promo_code_id=" + "")
                    }

                    append(
                        "&cart_discount=" +
                                BaseActivity.getEnglishValueStringFormat(this@test.cart_discount.toFloat())
                    )
                    append("&express_delivery=" + if (this@test.isExpressDelivery) "1" else "0")
                    // customer is forced with !!, so a stored user object without a customer
                    // throws before the intent is built.
                    append("&mobile=" + getUserObject(
                        mActivity!!
                    ).customer!!.mobilePhone)
                    append("&language=" + language)
                    // The comment is the only user-typed text in the URL and the only value passed
                    // through getEncodedString.
                    append(
                        "&" + AppConstants.WS_REQUEST_PARAM_COMMENT + "=" + getEncodedString(
                            BaseActivity.getEditTextValue(
                                requireView().findViewById<EditTextPlus>(R.id.edtComment)
                            )
                        )
                    )
                }

                // The full URL travels under the "KNET_URL" extra together with the current
                // date-time text.
                val intent = Intent(mActivity!!, KnetPaymentWebviewActivity::class.java)
                intent.putExtra("KNET_URL", sbCheckoutParams.toString())
                intent.putExtra("date_time", DateTime.date.toString())
                // The remaining amount here uses Float.toString, not the English formatter used
                // inside the URL.
                intent.putExtra(
                    AppConstants.WS_REQUEST_PARAM_TOTALAMOUNT,
                    this.floatRemainingAmount.toString()
                )
                startActivity(intent)
                // Called after startActivity to record that an activity was launched.
                BaseActivity.setActivityCalled()

            } else if (strCurrentPaymentMethod.equals(
                    "6",
                    ignoreCase = true
                ) ||
                strCurrentPaymentMethod.equals(
                    "7",
                    ignoreCase = true
                )
            ) {
                // Codes "6" and "7" repeat the minimum check and then build the URL for
                // CardPaymentWebviewActivity.
                val minimumAmountKnet = selectedCustomerAddress!!.minimumOrder.toFloat()
                val minimumAmountCard = BaseActivity.getDecimalFormat(minimumAmountKnet)
                BaseActivity.setLog("3. totalAmount $mTotalCartAmount <= $minimumAmountKnet")
                if ((mTotalCartAmount < minimumAmountKnet)) {
                    totalTextView.text = "" + BaseActivity.getDecimalFormat(mTotalCartAmount)
                    Handler().postDelayed(Runnable { dismissDialog() },
                        500L)

                    val str = getString(R.string.you_must_have) +
                            " " + minimumAmountCard + " " + getString(R.string.kd) + " " + getString(
                        R.string.to_place_order
                    ) + " " + BaseActivity.getDecimalFormat(mTotalCartAmount) + " " + getString(
                        R.string.kd
                    )

                    val dialog = Dialog(mActivity!!)
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                    dialog.setContentView(R.layout.layout_dialog_alert)
                    dialog.setCancelable(true)
                    dialog.setCanceledOnTouchOutside(true)
                    val window = dialog.window
                    window!!.attributes.windowAnimations = R.style.AnimationOutIn
                    window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                    val wlp = WindowManager.LayoutParams()
                    wlp.copyFrom(dialog.window!!.attributes)
                    wlp.width = WindowManager.LayoutParams.MATCH_PARENT
                    wlp.height = WindowManager.LayoutParams.WRAP_CONTENT
                    window.setGravity(Gravity.CENTER)
                    window.attributes = wlp

                    val tvAlertMessage_AlertDialog =
                        dialog.findViewById<TextView>(R.id.tvAlertMessage_AlertDialog)
                    val tvBlock = dialog.findViewById<TextView>(R.id.tvBlock)
                    val llRelativeLayout_AlertDialog =
                        dialog.findViewById<LinearLayout>(R.id.linearLayout2)
                    llRelativeLayout_AlertDialog.visibility = View.GONE
                    tvBlock.visibility = View.VISIBLE
                    tvAlertMessage_AlertDialog.text = str

                    tvBlock.setOnClickListener(object : OnClickListener {
                        override fun onClick(v: View) {
                            dialog.dismiss()
                        }
                    })
                    dialog.show()
                    return
                }

                // Codes "6" and "7" mirror "2" and "4": "6" ignores the wallet, and "7" subtracts
                // the stored wallet amount from the remaining total.
                if ((strCurrentPaymentMethod.equals(
                        "6",
                        ignoreCase = true
                    ))
                ) {
                    this.floatWalletAmount = 0f
                    this.floatRemainingAmount = 0f
                    this.floatRemainingAmount =
                        (deliveryCharges.toFloat() + mTotalCartAmount - cart_discount.toFloat())
                } else if ((strCurrentPaymentMethod.equals(
                        "7",
                        ignoreCase = true
                    ))
                ) {
                    val user_wallet_amount = SharedPreferenceUtil.getPreference(
                        mActivity!!,
                        AppConstants.WS_REQUEST_PARAM_WALLETAMOUNT,
                        "0"
                    )
                    this.floatWalletAmount = 0f
                    this.floatWalletAmount = user_wallet_amount.toFloat()
                    this.floatRemainingAmount = 0f
                    this.floatRemainingAmount =
                        (deliveryCharges.toFloat() + mTotalCartAmount - this.floatWalletAmount - cart_discount.toFloat())
                }

                val language = if (AppConstants.isEnglishLang()) {
                    "en"
                } else {
                    "ar"
                }
                val grandTotal = BaseActivity.getEnglishValueStringFormat(mTotalCartAmount)
                val sbCheckoutParams = StringBuilder().apply {
                    // Unlike the KNET URL, this one adds customer_receipt_email and a fixed
                    // order_currency, calls the amount order_amount and leaves out the mobile
                    // number.
                    append(AppConstants.CARD_URL_LIVE)
                    append("customer_id=")
                    append(
                        SharedPreferenceUtil.getPreference(
                            mActivity!!,
                            "UserId",
                            ""
                        )
                    )
                    append("&device_type=" + "2")
                    // login and its customer are both forced with !!, so either being null throws
                    // here.
                    append(
                        "&customer_receipt_email=" + login!!.customer!!.email
                    )
                    // device_id is read straight from Settings.Secure.ANDROID_ID rather than
                    // through getSecureId.
                    append(
                        "&device_id=" + Settings.Secure.getString(
                            mActivity!!.contentResolver,
                            Settings.Secure.ANDROID_ID
                        )
                    )
                    append(
                        "&address_id=" + savedddressId
                    )
                    // The currency is always KWD whatever the selected address.
                    append("&order_currency=KWD")
                    append(
                        "&payment_method=" + strCurrentPaymentMethod
                    )
                    append(
                        "&order_amount=" + grandTotal
                    )
                    append("&remaining_amount=" + BaseActivity.getEnglishValueStringFormat(this@test.floatRemainingAmount))
                    append("&wallet_amount=" + BaseActivity.getEnglishValueStringFormat(this@test.floatWalletAmount))
                    append(
                        "&delivery_charges=" + BaseActivity.getEnglishValueStringFormat(deliveryCharges.toFloat())
                    )
                    // The same four-key slot logic as the KNET URL: pickup keys when the option
                    // equals PICKUP_SELECTED, delivery keys otherwise, all empty without a slot
                    // id.
                    if ((this@test.selectedTimeSlot != null) && (selectedTimeSlot.id != null) && (selectedTimeSlot.id.length > 0)) {
                        if (PICKUP_SELECTED_DELIVERY_OPTION == PICKUP_SELECTED) {
                            append(
                                "&order_slot_id=" + "&slot_delivery_date=" + "&pickup_order_slot_id=" + this@test.selectedTimeSlot.id + "&slot_pickup_date=" + this@test.selectedTimeSlot.date
                            )
                        } else {
                            append(
                                "&order_slot_id=" + this@test.selectedTimeSlot.id
                            )
                            append(
                                "&slot_delivery_date=" + this@test.selectedTimeSlot.date + "&pickup_order_slot_id=" + "&slot_pickup_date="
                            )
                        }
                    } else {
                        append("&order_slot_id=")
                        append(
                            "&slot_delivery_date=" + "&pickup_order_slot_id=" + "&slot_pickup_date="
                        )
                    }
                    // The same promo rule as the KNET URL: the key is always sent, with an empty
                    // value when there is no promo id.
                    if ((this@test.selectedPromoCode != null) && (selectedPromoCode!!.id != null) && (selectedPromoCode!!.id.length > 0)) {
                        append(
                            "&promo_code_id=" + this@test.selectedPromoCode!!.id
                        )
                    } else {
                        append("&promo_code_id=" + "")
                    }
                    append(
                        "&cart_discount=" +
                                BaseActivity.getEnglishValueStringFormat(this@test.cart_discount.toFloat())
                    )
                    append("&language=" + language)
                    append("&express_delivery=" + if (this@test.isExpressDelivery) "1" else "0")

                    append(
                        "&" + AppConstants.WS_REQUEST_PARAM_COMMENT + "=" + getEncodedString(
                            BaseActivity.getEditTextValue(
                                requireView().findViewById<EditTextPlus>(R.id.edtComment)
                            )
                        )
                    )
                }

                // The whole URL is written to the log, comment and email included.
                BaseActivity.setLog("CARD_URL_LIVE : $sbCheckoutParams")
                val intent = Intent(mActivity!!, CardPaymentWebviewActivity::class.java)
                // Uses the same "KNET_URL" extra key as the KNET branch, so both web-view screens
                // receive the URL under one name.
                intent.putExtra("KNET_URL", sbCheckoutParams.toString())
                intent.putExtra("date_time", DateTime.date.toString())
                SharedPreferenceUtil.getPreference(
                    mActivity!!,
                    AppConstants.WS_REQUEST_PARAM_WALLETAMOUNT,
                    "0"
                )
                // As in the KNET branch, the remaining amount is passed as Float.toString text.
                intent.putExtra(
                    AppConstants.WS_REQUEST_PARAM_TOTALAMOUNT,
                    this.floatRemainingAmount.toString()
                )
                startActivity(intent)
                BaseActivity.setActivityCalled()

            } else {
                // Every code other than "2", "4", "6" and "7" uses zero as the minimum, formatted
                // as "0.00" in English.
                val strZeroDefaultAmount =
                    String.format(Locale.ENGLISH, "%.2f", 0.0f)
                BaseActivity.setLog("4. totalAmount $mTotalCartAmount <= ${0.0f}")
                // With a zero threshold the alert appears only when the cart amount is negative.
                if ((mTotalCartAmount < 0.0f)) {
                    totalTextView.text = "" + BaseActivity.getDecimalFormat(mTotalCartAmount)
                    Handler().postDelayed(Runnable { dismissDialog() },
                        500L)
                    val str = getString(R.string.you_must_have) +
                            " " + strZeroDefaultAmount + " " + getString(R.string.kd) + " " + getString(
                        R.string.to_place_order
                    ) + " " + BaseActivity.getDecimalFormat(mTotalCartAmount) + " " + getString(
                        R.string.kd
                    )

                    val dialog = Dialog(mActivity!!)
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                    dialog.setContentView(R.layout.layout_dialog_alert)
                    dialog.setCancelable(true)
                    dialog.setCanceledOnTouchOutside(true)
                    val window = dialog.window
                    window!!.attributes.windowAnimations = R.style.AnimationOutIn
                    window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                    val wlp = WindowManager.LayoutParams()
                    wlp.copyFrom(dialog.window!!.attributes)
                    wlp.width = WindowManager.LayoutParams.MATCH_PARENT
                    wlp.height = WindowManager.LayoutParams.WRAP_CONTENT
                    window.setGravity(Gravity.CENTER)
                    window.attributes = wlp

                    val tvAlertMessage_AlertDialog =
                        dialog.findViewById<TextView>(R.id.tvAlertMessage_AlertDialog)
                    val tvBlock = dialog.findViewById<TextView>(R.id.tvBlock)
                    val llRelativeLayout_AlertDialog =
                        dialog.findViewById<LinearLayout>(R.id.linearLayout2)
                    llRelativeLayout_AlertDialog.visibility = View.GONE
                    tvBlock.visibility = View.VISIBLE
                    tvAlertMessage_AlertDialog.text = str
                    tvBlock.setOnClickListener(object : OnClickListener {
                        override fun onClick(v: View) {
                            dialog.dismiss()
                        }
                    })
                    dialog.show()
                    return
                }
                // Unlike the default-total path, this call keeps the user's chosen code in
                // strCurrentPaymentMethod.
                confirmOrderProcess(isProgressDialog)
            }
        }
    }

    /**
     * Inner class, so it reads and writes the outer fragment's fields directly; checkOut is stored
     * but the handler body does not use it.
     */
    inner class PaymentMethodSelectionDialogRequst(val checkOut: test) :
        PaymentMethodSelectionDialog.OnDialogItemClickListener {
        override fun onItemClick(clickAction: Int, paymentMethod: String) {
            // A clickAction of 0 only closes the dialog; any other value records the payment code
            // and calls setMinOrderCheckout.
            if (clickAction != 0) {
                strCurrentPaymentMethod = paymentMethod
                setMinOrderCheckout()
            }
            // Closes the dialog on every click, after any state update, using the reference
            // showPaymentMethodSelectionDialog set.
            paymentMethodSelectionDialog!!.dismiss()
        }
    }
}
