/*
 * Shows a list of prepaid cards and drives the purchase flow behind each tile. getView binds a
 * card's title and image and sets a tap handler. For a signed-in user, a tap on a card first calls
 * getCheckVersion, which asks the server whether prepaid cards may be shown. Depending on the
 * reply, it opens either a notice dialog or a payment dialog. A null item instead opens a
 * free-amount dialog whose input addAmount checks before launching a payment web view. The adapter
 * shares global state through AppConstants, BaseActivity and SharedPreferenceUtil, and reuses the
 * add-amount dialog through the mDialog field.
 */
package com.valvalio.toffaha.mobileapp.adapter

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.BaseAdapter
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.valvalio.toffaha.mobileapp.BaseActivity
import com.valvalio.toffaha.mobileapp.R
import com.valvalio.toffaha.mobileapp.activity.CardPaymentWebviewActivity
import com.valvalio.toffaha.mobileapp.activity.KnetPaymentWebviewActivity
import com.valvalio.toffaha.mobileapp.activity.LoginActivity
import com.valvalio.toffaha.mobileapp.app.ToffahaApplication
import com.valvalio.toffaha.mobileapp.custom.SIRadioButton
import com.valvalio.toffaha.mobileapp.model.card.CardResponseDataItem
import com.valvalio.toffaha.mobileapp.model.checkversion.CheckVersionRequest
import com.valvalio.toffaha.mobileapp.model.checkversion.CheckVersionRequestModel
import com.valvalio.toffaha.mobileapp.model.checkversion.CheckVersionResponse
import com.valvalio.toffaha.mobileapp.util.AppConstants
import com.valvalio.toffaha.mobileapp.util.SharedPreferenceUtil
import com.valvalio.toffaha.mobileapp.util.StaticStrings
import com.valvalio.toffaha.mobileapp.util.Utility
import com.bumptech.glide.Glide
import com.makeramen.roundedimageview.RoundedImageView

import org.greenrobot.eventbus.EventBus

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Adapter over a fixed list of prepaid card items. The EventBus is used only to post show and hide
 * signals for a progress dialog around the network call.
 */
class CardAdapter(val activity: Activity, val walletAmountModel: List<CardResponseDataItem>, var eventBus: EventBus) : BaseAdapter() {

    /**
     * Holds the add-amount dialog so that addAmount can cancel it after a payment screen is
     * launched. It is replaced each time showAddAmountDialog runs.
     */
    private var mDialog: Dialog? = null
    /**
     * These three flags are public and start as true. showPaymentDialog reads them each time it
     * builds its dialog, so they must be set before a card is tapped to hide a payment option.
     */
    var isKnetShow = true
    var isCreditCardShow = true
    var isAmexShow = true

    override fun getCount(): Int {
        return walletAmountModel.size
    }

    /**
     * Returns the element at i directly, so an index outside 0 until getCount() throws instead of
     * returning null.
     */
    override fun getItem(i: Int): CardResponseDataItem? {
        return walletAmountModel[i]
    }

    override fun getItemId(i: Int): Long {
        return i.toLong()
    }

    /**
     * Uses the view-holder pattern: a view is inflated only when no recycled view is given, and
     * its child lookups are cached in its tag. The click listener is set again on every call, so a
     * recycled row always acts on the item at the current position.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

        var viewHolder: ViewHolder
        var view: View
        if (convertView == null) {
            // Inflating with a null parent means the layout params from the item root are not
            // applied against the list.
            view = (activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.item_prepaidcard, null)
            viewHolder = ViewHolder()
            viewHolder.txtTitle = view.findViewById(R.id.txt_Title) as TextView
            viewHolder.imgPrepaidCard = view.findViewById(R.id.img_PrepaidCard) as RoundedImageView
            viewHolder.llTransaction = view.findViewById(R.id.ll_Transaction) as LinearLayout
            // Stores the holder so the else branch can recover the child views without calling
            // findViewById again.
            view.tag = viewHolder
        } else {
            view = convertView
            viewHolder = view.tag as ViewHolder
        }

        val cardResponseDataItem = getItem(position)
        if (cardResponseDataItem != null) {
            // Picks the English or Arabic title from the global language flag. A card item is
            // expected to carry a non-null prepaidCard, and the !! throws otherwise.
            viewHolder.txtTitle!!.text = if (AppConstants.isEnglishLang) cardResponseDataItem.prepaidCard!!.title else cardResponseDataItem.prepaidCard!!.titleAr
            Glide.with(activity)
                    .load(cardResponseDataItem.prepaidCard!!.catImageEn)
                    .error(R.drawable.img_card_place_holder)
                    .into(viewHolder.imgPrepaidCard!!)
        } else {
            // A null item is shown as an "add wallet amount" tile with a themed placeholder image
            // instead of card data.
            viewHolder.txtTitle!!.text = activity.getString(R.string.add_your_wallet_amount)
            Glide.with(activity)
                    .load(R.drawable.placeholder_theme)
                    .error(R.drawable.img_card_place_holder)
                    .into(viewHolder.imgPrepaidCard!!)
        }


        // The lambda captures this position's item. A null item leads to the free-amount dialog,
        // and a card leads to the server check and then the fixed-price payment dialog.
        viewHolder.llTransaction!!.setOnClickListener {
            if (BaseActivity.isLogined()) {
                if (cardResponseDataItem == null) {
                    showAddAmountDialog()
                } else {
                    getCheckVersion(cardResponseDataItem.prepaidCard!!.id!!, cardResponseDataItem.prepaidCard!!.baseAmount!!, cardResponseDataItem.prepaidCard!!.creditAmount!!)
                }
            } else {
                // A user who is not logged in is sent to the login screen, and no dialog opens.
                BaseActivity.callActivity(LoginActivity::class.java, Bundle())
            }
        }

        //Check Widget Data and get required id
        if (AppConstants.widgetPrepaidId != null && AppConstants.widgetPrepaidId!!.isNotEmpty()) {
            // When a widget has asked for a specific card, the matching row clicks itself during
            // binding, which runs the same flow as a tap. The id is then cleared to an empty
            // string, so later rebinds of that row do not fire again.
            if (cardResponseDataItem != null && AppConstants.widgetPrepaidId.equals(cardResponseDataItem.prepaidCard!!.id)) {
                viewHolder.llTransaction!!.performClick()
                AppConstants.widgetPrepaidId = ""
            }
        }
        return view
    }

    /**
     * Caches the three child views of one inflated row. All fields stay null until getView fills
     * them.
     */
    private class ViewHolder {
        var imgPrepaidCard: RoundedImageView? = null
        var txtTitle: TextView? = null
        var llTransaction: LinearLayout? = null
    }

    /**
     * Builds a non-cancelable dialog for entering a wallet amount and choosing between the two
     * methods in the layout's ll_Knet and ll_Cash rows. It can close only through its cancel
     * button or through a successful addAmount.
     */
    private fun showAddAmountDialog() {
        mDialog = Dialog(activity)
        mDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        mDialog!!.setContentView(R.layout.dialog_add_amount)
        mDialog!!.setCancelable(false)
        mDialog!!.setCanceledOnTouchOutside(false)

        val window = mDialog!!.window
        // Sets the dialog animation and a transparent window background so that only the layout's
        // own shape is drawn.
        window!!.attributes.windowAnimations = R.style.AnimationOutIn
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // Copies the current window attributes so the full-width, wrap-height sizing overrides
        // only those two fields.
        val layoutParams = WindowManager.LayoutParams()
        layoutParams.copyFrom(mDialog!!.window!!.attributes)
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        window.setGravity(Gravity.CENTER)
        window.attributes = layoutParams


        val tvAction1_AlertDialog = mDialog!!.findViewById(R.id.tvAction1_AlertDialog) as TextView
        tvAction1_AlertDialog.setBackgroundColor(activity.resources.getColor(R.color.color_red))
        val tvAction2_AlertDialog = mDialog!!.findViewById(R.id.tvAction2_AlertDialog) as TextView
        val llKnet = mDialog!!.findViewById<LinearLayout>(R.id.ll_Knet)
        val llCash = mDialog!!.findViewById<LinearLayout>(R.id.ll_Cash)
        val edtAddAmount = mDialog!!.findViewById<EditText>(R.id.edt_AddWallet)
        val rbtnCash = mDialog!!.findViewById<SIRadioButton>(R.id.rbt_Cash)
        val rbtnViaKnet = mDialog!!.findViewById<SIRadioButton>(R.id.rbt_Knet)
        // The radio button for the ll_Knet row starts checked, so if the user does nothing, its
        // flag sent to addAmount is true.
        rbtnViaKnet.isChecked = true

        tvAction2_AlertDialog.text = activity.getString(R.string.submit)
        tvAction1_AlertDialog.text = activity.getString(R.string.cancel)

        tvAction1_AlertDialog.visibility = View.VISIBLE
        tvAction2_AlertDialog.visibility = View.VISIBLE

        // Tapping anywhere on a row checks its radio button. Whether the two buttons exclude each
        // other depends on SIRadioButton and the layout.
        llKnet.setOnClickListener { rbtnViaKnet.isChecked = true }
        llCash.setOnClickListener { rbtnCash.isChecked = true }
        // The submit button always calls addAmount, which shows an error alert when the input is
        // empty or invalid.
        tvAction2_AlertDialog.setOnClickListener {
            val walletAmount = edtAddAmount.text.toString().trim { it <= ' ' }
            Utility.setKeyboardHide(activity, edtAddAmount)
            addAmount(walletAmount, rbtnViaKnet.isChecked)
        }

        // The keyboard action path checks the amount itself and does nothing when the input is
        // invalid. For example, "0" and "abc" both turn into 0f and are ignored, while "2.5" goes
        // on to addAmount.
        edtAddAmount.setOnEditorActionListener { _, actionId, event ->
            if (event != null && event.keyCode == KeyEvent.KEYCODE_ENTER || actionId == EditorInfo.IME_ACTION_DONE) {
                val walletAmount = edtAddAmount.text.toString().trim { it <= ' ' }
                if (walletAmount.trim { it <= ' ' }.isNotEmpty() && 0f != (walletAmount.toFloatOrNull() ?: 0f)) {
                    Utility.setKeyboardHide(activity, edtAddAmount)
                    addAmount(walletAmount, rbtnViaKnet.isChecked)
                }
                // Returning false in both branches leaves the event unconsumed, so the keyboard's
                // default action still runs.
                false
            } else false
        }

        tvAction1_AlertDialog.setOnClickListener {
            Utility.setKeyboardHide(activity, edtAddAmount)
            mDialog!!.cancel()
        }
        mDialog!!.show()
    }


    /**
     * Checks the entered amount and opens the matching payment web view, passing p_id 0 and the
     * entered text as both base_amount and credit_amount. For example, "10" produces
     * base_amount=10&credit_amount=10. The amount is sent exactly as typed, not in its parsed
     * form.
     */
    private fun addAmount(walletAmount: String, isKnet: Boolean) {

        if (walletAmount.trim { it <= ' ' }.isNotEmpty()) {
            // Any text that does not parse as a float is treated as 0f here, so it gets the
            // "proper amount" error and not the "enter amount" error.
            if (0f != (walletAmount.toFloatOrNull() ?: 0f)) {
                val KnetUrl: String?
                if (isKnet) {
                    // The isKnet branch builds its query on KNET_PREPAID_LIVE with payment_method
                    // 4 and an empty address_id. It reads the customer id from preferences and the
                    // mobile number from the stored user object, which must have a non-null
                    // customer.
                    KnetUrl = (AppConstants.KNET_PREPAID_LIVE +
                            "customer_id=" + SharedPreferenceUtil.getPreference(activity,
                            "UserId", "") + "&device_type=" + AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE +
                            "&device_id=" + Settings.Secure.getString(activity.contentResolver,
                            Settings.Secure.ANDROID_ID) + "&address_id=" +
                            "&mobile=" + BaseActivity.getUserObject(activity).customer!!.mobilePhone +
                            "&payment_method=" + 4 + "&p_id=" + 0 + "&base_amount=" + walletAmount +
                            "&credit_amount=" + walletAmount + "&language=" + if (AppConstants.isEnglishLang) "en" else "ar")
                    val knetPaymentWebIntent = Intent(activity, KnetPaymentWebviewActivity::class.java)
                    knetPaymentWebIntent.putExtra("KNET_URL", KnetUrl)
                    activity.startActivity(knetPaymentWebIntent)
                } else {
                    KnetUrl = (AppConstants.CARD_PREPAID_LIVE +
                            "customer_id=" + SharedPreferenceUtil.getPreference(activity, "UserId", "")
                            + "&device_type=" + AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE +
                            "&device_id=" + Settings.Secure.getString(activity.contentResolver,
                            Settings.Secure.ANDROID_ID) + "&order_currency=KWD" +
                            "&customer_receipt_email=" + SharedPreferenceUtil.getPreference(activity, "email", "") +
                            "&mobile=" + BaseActivity.getUserObject(activity).customer!!.mobilePhone + "&payment_method=" + 6 +
                            "&p_id=" + 0 + "&base_amount=" + walletAmount + "&credit_amount=" + walletAmount +
                            "&language=" + if (AppConstants.isEnglishLang) "en" else "ar")
                    val knetPaymentWebIntent = Intent(activity, CardPaymentWebviewActivity::class.java)
                    knetPaymentWebIntent.putExtra("KNET_URL", KnetUrl)
                    knetPaymentWebIntent.putExtra("isPrepaid", true)
                    activity.startActivity(knetPaymentWebIntent)
                }
                // Closes the amount dialog only after a payment screen has been started. After a
                // validation error the dialog stays open so the user can correct the input.
                mDialog!!.cancel()
            } else {
                // The English and Arabic arguments point to the same resource, so the locale's
                // resources choose the shown text and not showAlert.
                val returnMessageEn = activity.getString(R.string.error_please_enter_proper_amount)
                val returnMessageAr = activity.getString(R.string.error_please_enter_proper_amount)
                val btnEng = activity.getString(R.string.ok)
                val btnAr = activity.getString(R.string.ok)
                showAlert(returnMessageEn, returnMessageAr, btnEng, btnAr, AppConstants.ALERTDIALOG_ACTIONCHOICE_NOACTION)
            }
        } else {
            val returnMessageEn = activity.getString(R.string.error_please_enter_amount)
            val returnMessageAr = activity.getString(R.string.error_please_enter_amount)
            val btnEng = activity.getString(R.string.ok)
            val btnAr = activity.getString(R.string.ok)
            showAlert(returnMessageEn, returnMessageAr, btnEng, btnAr, AppConstants.ALERTDIALOG_ACTIONCHOICE_NOACTION)
        }
    }

    /**
     * Chooses the message and button text that match AppConstants.isEnglishLang and passes them on
     * to showAlertMessage.
     */
    private fun showAlert(msgEn: String, msgAr: String, btnEn: String, btnAr: String, actionChoice: Int) {
        if (AppConstants.isEnglishLang) {
            showAlertMessage(msgEn, actionChoice, btnEn)
        } else {
            showAlertMessage(msgAr, actionChoice, btnAr)
        }
    }

    /**
     * Shows a cancelable one-message alert. Both buttons only dismiss it, and actionChoice changes
     * nothing beyond whether the second button is shown with the "no" label.
     */
    private fun showAlertMessage(message: String, actionChoice: Int, actionButton1Lbl: String) {
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.layout_dialog_alert)
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)

        val window = dialog.window
        window!!.attributes.windowAnimations = R.style.AnimationOutIn
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val layoutParams = WindowManager.LayoutParams()
        layoutParams.copyFrom(dialog.window!!.attributes)
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        window.setGravity(Gravity.CENTER)
        window.attributes = layoutParams

        val tvAlertMessage_AlertDialog = dialog.findViewById(R.id.tvAlertMessage_AlertDialog) as TextView
        val tvAction1_AlertDialog = dialog.findViewById(R.id.tvAction1_AlertDialog) as TextView
        val tvAction2_AlertDialog = dialog.findViewById(R.id.tvAction2_AlertDialog) as TextView

        tvAlertMessage_AlertDialog.text = message
        tvAction1_AlertDialog.text = actionButton1Lbl
        when (actionChoice) {
            // NOACTION leaves the second button's visibility as the layout sets it.
            AppConstants.ALERTDIALOG_ACTIONCHOICE_NOACTION -> {
            }
            AppConstants.ALERTDIALOG_ACTIONCHOICE_FINISHAPP, AppConstants.ALERTDIALOG_ACTIONCHOICE_LOGOUT ->{
                tvAction2_AlertDialog.text = activity.getString(R.string.no)
                tvAction2_AlertDialog.visibility = View.VISIBLE
            }
        }

        tvAction1_AlertDialog.setOnClickListener {
            dialog.dismiss()
        }

        tvAction2_AlertDialog.setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()
    }

    /**
     * Shows a non-cancelable "offer not available" notice. It can be closed only through the
     * tvBlock view, which is made visible for this purpose.
     */
    fun showCardAlertDialog() {
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_delivercharges)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)

        val window = dialog.window
        window!!.attributes.windowAnimations = R.style.AnimationOutIn
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val layoutParams = WindowManager.LayoutParams()
        layoutParams.copyFrom(dialog.window!!.attributes)
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        window.setGravity(Gravity.CENTER)
        window.attributes = layoutParams

        val tvAlertTitle = dialog.findViewById(R.id.tvAlertTitle_AlertDialog) as TextView
        val tvAlertMessage = dialog.findViewById(R.id.tvAlertMessage_AlertDialog) as TextView
        val tvBlock = dialog.findViewById(R.id.tvBlock) as TextView
        tvAlertTitle.text = activity.resources.getString(R.string.message)
        tvBlock.visibility =View.VISIBLE

        tvAlertMessage.text = activity.getString(R.string.offer_not_available)

        tvBlock.setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()
    }

    /**
     * Checks the server before a card purchase. Without a network connection it returns at once
     * and shows nothing. Otherwise it shows the progress dialog and hides it again on both success
     * and failure. Network failures and null bodies end silently, without any dialog.
     */
    fun getCheckVersion(id: String, baseAmount: String, creditAmount: String) {
        if (BaseActivity.isNetworkAvailable()) {
            eventBus.post(AppConstants.SHOW_DIALOG)
            // The user id is read from BaseActivity.mActivity and not from this adapter's
            // activity. That static must be non-null when a card is tapped.
            val checkVersionRequestModel = CheckVersionRequestModel(AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE, AppConstants.CHECK_VERSION_ALERT_NO,
                    SharedPreferenceUtil.getPreference(BaseActivity.mActivity!!, "UserId", ""))
            val checkVersionRequest = CheckVersionRequest(AppConstants.check_version_v8, checkVersionRequestModel)
            ToffahaApplication.restClient!!.restServices.checkVersion(checkVersionRequest, "https://shop-backend.example/admin/rest/server/").enqueue(object : Callback<CheckVersionResponse> {
                override fun onFailure(call: Call<CheckVersionResponse>, t: Throwable) {
                    eventBus.post(AppConstants.HIDE_DIALOG)
                }

                override fun onResponse(call: Call<CheckVersionResponse>, response: Response<CheckVersionResponse>) {
                    eventBus.post(AppConstants.HIDE_DIALOG)
                    if (response.body() == null) {
                        return
                    }
                    try {
                        if (BaseActivity.isValidResponse(BaseActivity.mActivity!!, response.body()!!, true)) {
                            if (response.body()!!.data != null) {
                                // Both visibility flags are saved to preferences before any dialog
                                // is chosen, so other screens see the latest server values even
                                // when the purchase is blocked.
                                val isPrepaidCardShow = response.body()!!.showPrepaidCard
                                val isWalletCardShow = response.body()!!.showWalletCard
                                SharedPreferenceUtil.setPreference(
                                    BaseActivity.mActivity!!,
                                    StaticStrings.KEY_IS_PREPAID_VISIBLE,
                                    isPrepaidCardShow
                                )
                                SharedPreferenceUtil.setPreference(
                                    BaseActivity.mActivity!!,
                                    StaticStrings.KEY_IS_WALLET_VISIBLE,
                                    isWalletCardShow
                                )
                                // Only the exact string "0" blocks the purchase. Because
                                // TextUtils.equals is null-safe, a missing flag is not equal to
                                // "0" and the payment dialog opens.
                                if (TextUtils.equals(isPrepaidCardShow, "0")){
                                    showCardAlertDialog()
                                }else{
                                    showPaymentDialog(id, baseAmount, creditAmount)
                                }
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

            })
        }

    }

    /**
     * Offers up to three payment rows for a fixed-price card, with visibility set by isKnetShow,
     * isCreditCardShow and isAmexShow. Each row builds a query with this card's pId, baseAmount
     * and creditAmount, starts its web view and closes the dialog.
     */
    private fun showPaymentDialog(pId: String, baseAmount: String, creditAmount: String) {
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_payment)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)

        val window = dialog.window
        window!!.attributes.windowAnimations = R.style.AnimationOutIn
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val layoutParams = WindowManager.LayoutParams()
        layoutParams.copyFrom(dialog.window!!.attributes)
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        window.setGravity(Gravity.CENTER)
        window.attributes = layoutParams

        val tvAction1_AlertDialog = dialog.findViewById(R.id.tvAction1_AlertDialog) as TextView
        val tvAction2_AlertDialog = dialog.findViewById(R.id.tvAction2_AlertDialog) as TextView
        val ll_Checkout_Knet = dialog.findViewById<RelativeLayout>(R.id.ll_Knet)
        val ll_Checkout_Credit = dialog.findViewById<RelativeLayout>(R.id.ll_Checkout_Credit)
        val ll_Checkout_Amex = dialog.findViewById<RelativeLayout>(R.id.ll_Checkout_Amex)

        tvAction2_AlertDialog.text = activity.getString(R.string.submit)
        tvAction1_AlertDialog.text = activity.getString(R.string.cancel)

        tvAction1_AlertDialog.visibility = View.VISIBLE
        // The submit button is hidden, so the dialog closes only through a payment row or the
        // cancel button.
        tvAction2_AlertDialog.visibility = View.GONE

        ll_Checkout_Knet.setOnClickListener {
            // The ll_Knet row uses KNET_PREPAID_LIVE with payment_method 4 and opens
            // KnetPaymentWebviewActivity.
            val KnetUrl = (AppConstants.KNET_PREPAID_LIVE +
                    "customer_id=" + SharedPreferenceUtil.getPreference(activity, "UserId", "") +
                    "&device_type=" + AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE +
                    "&device_id=" + Settings.Secure.getString(activity.contentResolver, Settings.Secure.ANDROID_ID) +
                    "&payment_method=" + 4 + "&p_id=" + pId + "&mobile=" + BaseActivity.getUserObject(activity).customer!!.mobilePhone +
                    "&base_amount=" + baseAmount + "&credit_amount=" + creditAmount + "&language=" + if (AppConstants.isEnglishLang) "en" else "ar")

            val knetPaymentWebIntent = Intent(activity, KnetPaymentWebviewActivity::class.java)
            knetPaymentWebIntent.putExtra("KNET_URL", KnetUrl)
            knetPaymentWebIntent.putExtra("isPrepaid", true)
            activity.startActivity(knetPaymentWebIntent)

            dialog.cancel()
        }
        // Each row is hidden first and then shown again only when its flag is true, so the
        // layout's default visibility never counts.
        ll_Checkout_Knet.visibility = View.GONE
        if (isKnetShow) {
            ll_Checkout_Knet.visibility = View.VISIBLE
        }
        ll_Checkout_Credit.visibility = View.GONE
        if (isCreditCardShow) {
            ll_Checkout_Credit.visibility = View.VISIBLE
        }
        ll_Checkout_Amex.visibility = View.GONE
        if (isAmexShow) {
            ll_Checkout_Amex.visibility = View.VISIBLE
        }

        ll_Checkout_Amex.setOnClickListener {
            // The Amex row uses AMEX_PREPAID_LIVE with payment_method 8 and opens the same KNET
            // web view activity under the same extra key.
            val KnetUrl = (AppConstants.AMEX_PREPAID_LIVE +
                    "customer_id=" + SharedPreferenceUtil.getPreference(activity, "UserId", "") +
                    "&device_type=" + AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE +
                    "&device_id=" + Settings.Secure.getString(activity.contentResolver, Settings.Secure.ANDROID_ID) +
                    "&payment_method=" + 8 + "&p_id=" + pId + "&mobile=" + BaseActivity.getUserObject(activity).customer!!.mobilePhone +
                    "&base_amount=" + baseAmount + "&credit_amount=" + creditAmount + "&language=" + if (AppConstants.isEnglishLang) "en" else "ar")

            val knetPaymentWebIntent = Intent(activity, KnetPaymentWebviewActivity::class.java)
            knetPaymentWebIntent.putExtra("KNET_URL", KnetUrl)
            knetPaymentWebIntent.putExtra("isPrepaid", true)
            activity.startActivity(knetPaymentWebIntent)

            dialog.cancel()
        }

        ll_Checkout_Credit.setOnClickListener {
            // The credit row uses CARD_PREPAID_LIVE with payment_method 6 and KWD currency. Unlike
            // addAmount, it leaves customer_receipt_email empty.
            val KnetUrl = (AppConstants.CARD_PREPAID_LIVE +
                    "customer_id=" + SharedPreferenceUtil.getPreference(activity, "UserId", "")
                    + "&device_type=" + AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE +
                    "&device_id=" + Settings.Secure.getString(activity.contentResolver, Settings.Secure.ANDROID_ID) +
                    "&order_currency=KWD" + "&customer_receipt_email=" +
                    "&payment_method=" + 6 +
                    "&mobile=" + BaseActivity.getUserObject(activity).customer!!.mobilePhone +
                    "&p_id=" + pId + "&base_amount=" + baseAmount + "&credit_amount=" +
                    creditAmount + "&language=" + if (AppConstants.isEnglishLang) "en" else "ar")
            // The credit card web view also receives its URL under the "KNET_URL" key, so all
            // three rows rely on the same extra name.
            val knetPaymentWebIntent = Intent(activity, CardPaymentWebviewActivity::class.java)
            knetPaymentWebIntent.putExtra("KNET_URL", KnetUrl)
            knetPaymentWebIntent.putExtra("isPrepaid", true)
            activity.startActivity(knetPaymentWebIntent)

            dialog.cancel()
        }

        // Cancel only closes the dialog and does not undo the preferences that getCheckVersion has
        // already saved.
        tvAction1_AlertDialog.setOnClickListener {
            dialog.cancel()
        }

        dialog.show()
    }
}
