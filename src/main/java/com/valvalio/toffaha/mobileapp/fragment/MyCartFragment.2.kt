package com.valvalio.toffaha.mobileapp.fragment

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.valvalio.toffaha.mobileapp.BaseActivity
import com.valvalio.toffaha.mobileapp.R
import com.valvalio.toffaha.mobileapp.activity.MyOrderCheckoutActivity
import com.valvalio.toffaha.mobileapp.activity.PrepaidCardActivity
import com.valvalio.toffaha.mobileapp.custom.EditTextPlus
import com.valvalio.toffaha.mobileapp.custom.SIRadioButton
import com.valvalio.toffaha.mobileapp.custom.TextViewPlus
import com.valvalio.toffaha.mobileapp.model.alert.AlertResponseDataItem
import com.valvalio.toffaha.mobileapp.model.expressdelivery.ExpressDeliveryResponseArea
import com.valvalio.toffaha.mobileapp.model.expressdelivery.ExpressDeliveryResponseBusinessrule
import com.valvalio.toffaha.mobileapp.util.AppConstants
import com.valvalio.toffaha.mobileapp.util.DateTime
import com.valvalio.toffaha.mobileapp.util.SharedPreferenceUtil
import java.util.Locale
import org.greenrobot.eventbus.EventBus

class MyCartFragment : BaseFragment(),
    View.OnClickListener {
    private var deliveryCharges: String? = "0"
    var mActivity: Activity? = null
    var mTotalCartAmount = 0f
    var strCurrentPaymentMethod: String? = "0"
    private var alertMsg = ""

    var businessExpressDeliveryArea: ExpressDeliveryResponseArea? = null
    var businessExpressDeliveryRule: ExpressDeliveryResponseBusinessrule? = null
    var isExpressDelivery = false

    fun getDeliveryMessage(list: List<AlertResponseDataItem>, isShowDialog: Boolean) {

        var getDate = ""
        var getHour = 0
        var getMinute = 0
        try {
            // If reading the date or time throws, getDate stays empty and the hour and minute stay
            // 0. The day then counts as non-Friday, and the check runs as if it were 00:00.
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
        // This is a plain string match after lowercasing. Only a day name that reads exactly
        // "friday" selects the Friday rules.
        val isFridayFeb = TextUtils.equals(selectedDateRemoveTodayDate, "friday")

        for (sDays in list) {
            // Start and end times are parsed on every pass. A time that cannot be parsed as an Int
            // throws here, because this loop has no try block.
            startHour = DateTime.getHourFromFullTime(sDays.startTime).toInt()
            startMinute = DateTime.getMinuteFromFullTime(sDays.startTime).toInt()

            endHour = DateTime.getHourFromFullTime(sDays.endTime).toInt()
            endMinute = DateTime.getMinuteFromFullTime(sDays.endTime).toInt()

            dayType = sDays.dayType.toInt()

            // Day type 0 applies on Fridays, day type 1 on all other days
            if (isFridayFeb) {
                if (dayType == 0) {

                    // Both window ends are inclusive: with a 09:00–13:30 window, 13:30 matches and
                    // 13:31 does not. A window whose end is earlier than its start, such as one
                    // crossing midnight, never matches.
                    if (getHour > startHour || getHour == startHour && getMinute >= startMinute) {
                        if (getHour < endHour || getHour == endHour && getMinute <= endMinute) {
                            // Every matching item overwrites alertMsg, so the last match in list
                            // order wins. alertMsg is a field that is never cleared here, so if
                            // nothing matches, the previous message stays on screen.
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
        requireView().findViewById<TextViewPlus>(R.id.tvAlertMessage).setText(alertMsg)
    }

    /**
     * The dialog can only be closed through its two buttons, since cancelling by back press or by
     * touching outside is turned off.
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
        // The current window attributes are copied first, so that only width and height change and
        // the animation set above is kept.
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

        // Confirming express delivery replaces the delivery charge with the area's express charge.
        // It then redraws the charge label, the fee line and the total, and recomputes the wallet
        // amount against the new total.
        tvAction2.setOnClickListener {
            dialog.cancel()
            this.isExpressDelivery = true
            this.deliveryCharges = this.businessExpressDeliveryArea!!.expressDeliveryCharge
            this.requireView().findViewById<TextViewPlus>(R.id.tvDeliveryCharges).text =
                "${this.getString(R.string.delivery_charges)} ${this.deliveryCharges} ${this.getString(R.string.kd)}"
            // toFloat throws if the express charge is not numeric, and nothing catches it in this
            // handler.
            var mCartDeliveryFees = this.deliveryCharges!!.toFloat()
            this.requireView().findViewById<TextViewPlus>(R.id.txt_Checkout_DeliveryCharges)
                .text =
                "${BaseActivity.getDecimalFormat(mCartDeliveryFees.toDouble())}"

            var fTotal: Float
            // The total is the cart amount plus the delivery charge. For example, a cart of 10.5
            // with a charge of 2 gives 12.5.
            fTotal = this.mTotalCartAmount + this.deliveryCharges!!.toFloat()

            this.requireView().findViewById<TextViewPlus>(R.id.txt_Checkout_Total)
                .text = "${BaseActivity.getDecimalFormat(fTotal.toDouble())}"

            // The wallet amount is read from the wallet_amount preference with a default of "0". A
            // non-numeric stored value throws here.
            this.setWalletAmount(
                SharedPreferenceUtil.getPreference(
                    this.mActivity!!,
                    SharedPreferenceUtil.wallet_amount,
                    "0"
                )
                    .toFloat(), false
            )

        }


        // Declining only clears the express flag. The charges and totals shown on screen are left
        // as they are.
        tvAction1.setOnClickListener {
            dialog.cancel()
            this.isExpressDelivery = false
        }
        dialog.show()

    }

    /**
     * All payment labels and radio images are reset first, and then only the given label and image
     * are highlighted. Because of this, the order of calls matters: a later call overrides an
     * earlier one.
     */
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
        // The wallet yes and no images are made visible on every selection. Which one looks
        // selected is decided by its drawable, which onClick sets.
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
     * This runs on every resume, so the cart and version checks repeat each time the fragment
     * returns to the foreground.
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

        // The customer detail is fetched again only when the stored checkout-edit flag is true.
        if (mCheckoutEditProfileAddUpdate)
            this.getCustomerDetail()
    }


    override fun onClick(view: View) {

        when (view.id) {
            // KNET selection also marks the "wallet no" option and unmarks "wallet yes" in the
            // newer layout.
            R.id.txtKnet, R.id.tvKNETNew -> {
                this.knetClicked()
                this.requireView().findViewById<ImageView>(R.id.imgWalletNoNew)
                    .setImageResource(R.drawable.ic_radio_select)
                this.requireView().findViewById<ImageView>(R.id.imgWalletYesNew)
                    .setImageResource(R.drawable.ic_radio_unselect_white)
            }
            R.id.txtCreditCard -> {
                this.creditCardClicked()
            }
            R.id.txtCash -> {
                this.cashClicked()
            }
            // Choosing cash or "wallet no" in the newer layout both go through cashClicked, so
            // they set the same payment method.
            R.id.tvCashNew, R.id.tvWalletNoNew -> {


                this.cashClicked()
                this.requireView().findViewById<ImageView>(R.id.imgWalletNoNew)
                    .setImageResource(R.drawable.ic_radio_select)
                this.requireView().findViewById<ImageView>(R.id.imgWalletYesNew)
                    .setImageResource(R.drawable.ic_radio_unselect_white)

            }

            R.id.txtWallet -> {
                this.walletClicked()
            }
            R.id.tvWalletYesNew -> {
                this.walletClicked()

                this.requireView().findViewById<ImageView>(R.id.imgWalletYesNew)
                    .setImageResource(R.drawable.ic_radio_select)
                this.requireView().findViewById<ImageView>(R.id.imgWalletNoNew)
                    .setImageResource(R.drawable.ic_radio_unselect_white)
            }
            // A logged-in user goes to checkout. Otherwise a CARTTAB event is posted on the
            // default EventBus for a subscriber to handle.
            R.id.btnPlaceOrder -> {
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

            // The comment text is saved when the field itself is clicked, not when its text
            // changes.
            R.id.edtComment -> {
                SharedPreferenceUtil.setPreference(
                    mActivity!!,
                    "key_saved_comment",
                    BaseActivity.getEditTextValue(requireView().findViewById<EditTextPlus>(R.id.edtComment))
                )
            }

            R.id.btnAddPrepaidCard_CartDetail_ListHeader -> {

                startActivity(Intent(mActivity!!, PrepaidCardActivity::class.java))
                // The activity call is recorded right after starting the prepaid card screen.
                BaseActivity.setActivityCalled()
            }
        }
    }


    private fun cashClicked() {
        // "1" is the payment method code set for cash, while the field's initial value is "0".
        strCurrentPaymentMethod = "1"

        this.requireView().findViewById<SIRadioButton>(R.id.rbtnCashOnDelivery_CheckoutFragment)
            .setChecked(true)

        val txtCash = this.requireView().findViewById<TextViewPlus>(R.id.txtCash)
        val imgCash = this.requireView().findViewById<ImageView>(R.id.imgCash)
        // The selection is applied twice, once for the older controls and once for the newer ones.
        // The second call resets the label highlighted by the first.
        this.changePaymentSelection(txtCash, imgCash)

        val tvCashNew = this.requireView().findViewById<TextViewPlus>(R.id.tvCashNew)
        val imgCashNew = this.requireView().findViewById<ImageView>(R.id.imgCashNew)
        this.changePaymentSelection(tvCashNew, imgCashNew)

        // The wallet amount here is read under WS_REQUEST_PARAM_WALLETAMOUNT, not under the
        // wallet_amount key used by the express delivery dialog. A parse failure is only logged,
        // so the wallet display is left unchanged.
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
}
