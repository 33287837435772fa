package com.valvalio.toffaha.mobileapp.fragment

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.valvalio.toffaha.mobileapp.BaseActivity
import com.valvalio.toffaha.mobileapp.R
import com.valvalio.toffaha.mobileapp.custom.TextViewPlus
import com.valvalio.toffaha.mobileapp.interfaces.OnDialogClickResponse
import com.valvalio.toffaha.mobileapp.util.AppConstants
import com.valvalio.toffaha.mobileapp.util.SharedPreferenceUtil
import org.greenrobot.eventbus.EventBus

/**
 * Fragment that walks the user through ordering in three steps. It switches the visibility of
 * shared sections in one layout rather than swapping screens, so every step must set each section
 * it depends on.
 */
class MyOrderFragment : BaseFragment(), View.OnClickListener, OnDialogClickResponse {
    lateinit var mActivity: Activity
    private var isPickUpAvailable: Boolean = false
    private var isDeliveryAvailable: Boolean = false
    private var isExpressDeliveryAvailable: Boolean =false

    /**
     * Updates the step indicators, labels and visible sections for the given
     * order step (1 = review order, 2 = delivery address, 3 = payment).
     */
    fun setSteps(position: Int) {
        // requireView throws when the fragment has no view, so setSteps must only be called
        // between view creation and destruction. For a position other than 1, 2 or 3, the only
        // change is that this label is hidden.
        val tvInfo: TextViewPlus = requireView().findViewById(R.id.tvInfo)
        // The label is hidden for every step. Each step still sets its text, but the text does not
        // show unless the label is made visible elsewhere.
        tvInfo.visibility = View.GONE
        if (position == 1) {
            // Hidden first so that it ends up visible only through the unslotted branches below.
            // If neither pickup nor delivery is available, it stays hidden.
            val linPickUpOrDelivery: LinearLayout = requireView().findViewById(R.id.linPickUpOrDelivery)
            linPickUpOrDelivery.visibility = View.GONE
            if (BaseActivity.isSlotSelected()) {
                val linPreBookedSlot: LinearLayout = requireView().findViewById(R.id.linPreBookedSlot)
                linPreBookedSlot.visibility = View.GONE
            } else {
                // With both modes available, the whole chooser is shown. With only pickup, the
                // chooser is shown without its delivery row. With only delivery, nothing here
                // changes, so the chooser stays hidden.
                if (isPickUpAvailable && isDeliveryAvailable) {
                    val linPickUpOrDelivery: LinearLayout = requireView().findViewById(R.id.linPickUpOrDelivery)
                    linPickUpOrDelivery.visibility = View.VISIBLE
                } else if (isPickUpAvailable) {
                    val linPickUpOrDelivery: LinearLayout = requireView().findViewById(R.id.linPickUpOrDelivery)
                    linPickUpOrDelivery.visibility = View.VISIBLE
                    val linDelivery: LinearLayout = requireView().findViewById(R.id.linDelivery)
                    linDelivery.visibility = View.GONE
                }
            }
            // Lets other subscribers show their edit controls while the order is still being
            // reviewed. Steps 2 and 3 post the hide event instead.
            EventBus.getDefault().post(AppConstants.MYORDER_EDIT_SHOW)
            tvInfo.text = getString(R.string.confirm_your_order)

                // Step indicator for review. Only the first bar is in the primary colour and only
                // the first circle is filled.
                val l1: ImageView = requireView().findViewById(R.id.l1)
                l1.setBackgroundColor(resources.getColor(R.color.colorPrimary))
                val l2: ImageView = requireView().findViewById(R.id.l2)
                l2.setBackgroundColor(resources.getColor(R.color.grey))
                val l3: ImageView = requireView().findViewById(R.id.l3)
                l3.setBackgroundColor(resources.getColor(R.color.grey))

                val c1: ImageView = requireView().findViewById(R.id.c1)
                c1.setImageResource(R.drawable.circle_theme_filled)
                val c2: ImageView = requireView().findViewById(R.id.c2)
                c2.setImageResource(R.drawable.circle_theme_normal)
                val c3: ImageView = requireView().findViewById(R.id.c3)
                c3.setImageResource(R.drawable.circle_theme_normal)

                val tvConfirm_CheckoutFragment: TextViewPlus = requireView().findViewById(R.id.tvConfirm_CheckoutFragment)
                tvConfirm_CheckoutFragment.visibility = View.GONE
                val relCheckOut: LinearLayout = requireView().findViewById(R.id.relCheckOut)
                relCheckOut.visibility = View.GONE
                val linNext: LinearLayout = requireView().findViewById(R.id.linNext)
                linNext.visibility = View.VISIBLE
                val tvContinueShopping: TextViewPlus = requireView().findViewById(R.id.tvContinueShopping)
                tvContinueShopping.visibility=View.VISIBLE
                val tvNext: TextViewPlus = requireView().findViewById(R.id.tvNext)
                tvNext.visibility=View.VISIBLE
                val tvContinueShopping1: TextViewPlus = requireView().findViewById(R.id.tvContinueShopping)
                // The same view is labelled continue shopping on step 1 and back on later steps.
                // Its click handling should branch on the step, not on the text.
                tvContinueShopping1.text = resources.getString(R.string.continue_shopping)
                val linTotalDetails: LinearLayout = requireView().findViewById(R.id.linTotalDetails)
                linTotalDetails.visibility = View.VISIBLE
                val linGeneralNotes: LinearLayout = requireView().findViewById(R.id.linGeneralNotes)
                linGeneralNotes.visibility = View.VISIBLE
                val linAddress: LinearLayout = requireView().findViewById(R.id.linAddress)
                linAddress.visibility = View.GONE
                val linPromotion: LinearLayout = requireView().findViewById(R.id.linPromotion)
                linPromotion.visibility = View.GONE
                val linPaymentLayout: LinearLayout = requireView().findViewById(R.id.linPaymentLayout)
                linPaymentLayout.visibility = View.GONE
                val lvShoppingBagListView_ShoppingBagDetailsFragment: RecyclerView = requireView().findViewById(R.id.lvShoppingBagListView_ShoppingBagDetailsFragment)
                lvShoppingBagListView_ShoppingBagDetailsFragment.visibility = View.VISIBLE
                val linMsg: LinearLayout = requireView().findViewById(R.id.linMsg)
                linMsg.visibility = View.GONE
            // Overwrites the stored slot area on every visit to step 1, writing an empty string
            // when no area id exists. This means a previously stored area is never carried over.
            val areaId:String? = BaseActivity.getAreaId(requireActivity())
                if(areaId!=null && areaId.isNotEmpty()) {
                    SharedPreferenceUtil.setPreference(
                        BaseActivity.mActivity!!,
                        SharedPreferenceUtil.selected_Area_For_Slot,
                        areaId
                    )
                }
                else{
                    SharedPreferenceUtil.setPreference(
                        BaseActivity.mActivity!!,
                        SharedPreferenceUtil.selected_Area_For_Slot,
                        ""
                    )
                }


        } else if (position == 2) {
            val linPickUpOrDelivery: LinearLayout = requireView().findViewById(R.id.linPickUpOrDelivery)
            linPickUpOrDelivery.visibility = View.GONE
            val linPreBookedSlot: LinearLayout = requireView().findViewById(R.id.linPreBookedSlot)
            linPreBookedSlot.visibility = View.GONE
            EventBus.getDefault().post(AppConstants.MYORDER_EDIT_HIDE)
            tvInfo.text = getString(R.string.confirm_delivery_address)
            // Step indicator for address. The first two bars are in the primary colour and the
            // first two circles are filled.
            val l1: ImageView = requireView().findViewById(R.id.l1)
            l1.setBackgroundColor(resources.getColor(R.color.colorPrimary))
            val l2: ImageView = requireView().findViewById(R.id.l2)
            l2.setBackgroundColor(resources.getColor(R.color.colorPrimary))
            val l3: ImageView = requireView().findViewById(R.id.l3)
            l3.setBackgroundColor(resources.getColor(R.color.grey))

            val c1: ImageView = requireView().findViewById(R.id.c1)
            c1.setImageResource(R.drawable.circle_theme_filled)
            val c2: ImageView = requireView().findViewById(R.id.c2)
            c2.setImageResource(R.drawable.circle_theme_filled)
            val c3: ImageView = requireView().findViewById(R.id.c3)
            c3.setImageResource(R.drawable.circle_theme_normal)


            val tvConfirm_CheckoutFragment: TextViewPlus = requireView().findViewById(R.id.tvConfirm_CheckoutFragment)
            tvConfirm_CheckoutFragment.visibility = View.GONE
            val relCheckOut: LinearLayout = requireView().findViewById(R.id.relCheckOut)
            relCheckOut.visibility = View.GONE
            val tvContinueShopping: TextViewPlus = requireView().findViewById(R.id.tvContinueShopping)
            tvContinueShopping.visibility=View.VISIBLE
            val tvContinueShopping1: TextViewPlus = requireView().findViewById(R.id.tvContinueShopping)
            tvContinueShopping1.text = resources.getString(R.string.back_lbl)
            val tvNext: TextViewPlus = requireView().findViewById(R.id.tvNext)
            tvNext.visibility=View.VISIBLE
            val linNext: LinearLayout = requireView().findViewById(R.id.linNext)
            linNext.visibility = View.VISIBLE
            val linTotalDetails: LinearLayout = requireView().findViewById(R.id.linTotalDetails)
            linTotalDetails.visibility = View.GONE
            val linGeneralNotes: LinearLayout = requireView().findViewById(R.id.linGeneralNotes)
            linGeneralNotes.visibility = View.GONE
            val linAddress: LinearLayout = requireView().findViewById(R.id.linAddress)
            linAddress.visibility = View.VISIBLE
            val linPaymentLayout: LinearLayout = requireView().findViewById(R.id.linPaymentLayout)
            linPaymentLayout.visibility = View.GONE
            val linPromotion: LinearLayout = requireView().findViewById(R.id.linPromotion)
            linPromotion.visibility = View.GONE
            val lvShoppingBagListView_ShoppingBagDetailsFragment: RecyclerView = requireView().findViewById(R.id.lvShoppingBagListView_ShoppingBagDetailsFragment)
            // The bag list is shown only on step 1. Steps 2 and 3 show address or payment sections
            // in its place.
            lvShoppingBagListView_ShoppingBagDetailsFragment.visibility = View.GONE

            val linMsg: LinearLayout = requireView().findViewById(R.id.linMsg)
            linMsg.visibility = View.GONE
        } else if (position == 3) {
            // Step 3 builds the payment view only when a slot is already selected. Otherwise the
            // whole block is skipped and the pre-delivery slot flow is started instead.
            if (BaseActivity.isSlotSelected()) {
                val linPickUpOrDelivery: LinearLayout =
                    requireView().findViewById(R.id.linPickUpOrDelivery)
                linPickUpOrDelivery.visibility = View.GONE

                // Hidden here and then shown again just below while a slot is selected. The
                // section ends visible, and the slots for editing are loaded.
                val linPreBookedSlot: LinearLayout =
                    requireView().findViewById(R.id.linPreBookedSlot)
                linPreBookedSlot.visibility = View.GONE

                if (BaseActivity.isSlotSelected()) {
                    val linPreBookedSlot: LinearLayout =
                        requireView().findViewById(R.id.linPreBookedSlot)
                    linPreBookedSlot.visibility = View.VISIBLE
                    getDeliverySlotsForEdit()
                }
            EventBus.getDefault().post(AppConstants.MYORDER_EDIT_HIDE)
            tvInfo.text = getString(R.string.complete_your_payment)
                // Step indicator for payment. All three bars and circles are marked.
                val l1: ImageView = requireView().findViewById(R.id.l1)
                l1.setBackgroundColor(resources.getColor(R.color.colorPrimary))
                val l2: ImageView = requireView().findViewById(R.id.l2)
                l2.setBackgroundColor(resources.getColor(R.color.colorPrimary))
                val l3: ImageView = requireView().findViewById(R.id.l3)
                l3.setBackgroundColor(resources.getColor(R.color.colorPrimary))

                val c1: ImageView = requireView().findViewById(R.id.c1)
                c1.setImageResource(R.drawable.circle_theme_filled)
                val c2: ImageView = requireView().findViewById(R.id.c2)
                c2.setImageResource(R.drawable.circle_theme_filled)
                val c3: ImageView = requireView().findViewById(R.id.c3)
                c3.setImageResource(R.drawable.circle_theme_filled)

            val tvConfirm_CheckoutFragment: TextViewPlus = requireView().findViewById(R.id.tvConfirm_CheckoutFragment)
            tvConfirm_CheckoutFragment.visibility = View.VISIBLE
                val relCheckOut: LinearLayout = requireView().findViewById(R.id.relCheckOut)
                relCheckOut.visibility = View.VISIBLE

            val tvNext: TextViewPlus = requireView().findViewById(R.id.tvNext)
            // INVISIBLE rather than GONE keeps the space these buttons take, so the bottom bar
            // does not shift on the payment step.
            tvNext.visibility=View.INVISIBLE
             val tvContinueShopping: TextViewPlus = requireView().findViewById(R.id.tvContinueShopping)
                tvContinueShopping.visibility=View.INVISIBLE
                val tvContinueShopping1: TextViewPlus = requireView().findViewById(R.id.tvContinueShopping)
                tvContinueShopping1.text = resources.getString(R.string.back_lbl)

            // The express delivery message is shown on step 3 only when express delivery is
            // available. Steps 1 and 2 always hide it.
            if(isExpressDeliveryAvailable) {
                val linMsg: LinearLayout = requireView().findViewById(R.id.linMsg)
                linMsg.visibility = View.VISIBLE
            }
            else{
                val linMsg: LinearLayout = requireView().findViewById(R.id.linMsg)
                linMsg.visibility = View.GONE
            }

                // Copies the total's current text into the display used on the payment step. This
                // is a one-time copy, so a later change to the total is not reflected until
                // setSteps(3) runs again.
                val tvConfirm_PaymentAmountDummy: TextViewPlus = requireView().findViewById(R.id.tvConfirm_PaymentAmountDummy)
                val txt_Checkout_Total: TextViewPlus = requireView().findViewById(R.id.txt_Checkout_Total)

            tvConfirm_PaymentAmountDummy
                    .setText(txt_Checkout_Total.text.toString())

                // Second copy of the same total text, taken at the same moment as the copy above.
                val txt_Checkout_TotalDummy: TextViewPlus = requireView().findViewById(R.id.txt_Checkout_TotalDummy)
                val txt_Checkout_Total1: TextViewPlus = requireView().findViewById(R.id.txt_Checkout_Total)
                txt_Checkout_TotalDummy
                    .text = txt_Checkout_Total1.text.toString()

            val linAddress: LinearLayout = requireView().findViewById(R.id.linAddress)
            linAddress.visibility = View.GONE
                val linTotalDetails: LinearLayout = requireView().findViewById(R.id.linTotalDetails)
                linTotalDetails.visibility = View.VISIBLE
                val linGeneralNotes: LinearLayout = requireView().findViewById(R.id.linGeneralNotes)
                linGeneralNotes.visibility = View.GONE
                val linPromotion: LinearLayout = requireView().findViewById(R.id.linPromotion)
                // Promotion and payment sections appear only on step 3. Steps 1 and 2 always hide
                // them.
                linPromotion.visibility = View.VISIBLE
                val linPaymentLayout: LinearLayout = requireView().findViewById(R.id.linPaymentLayout)
                linPaymentLayout.visibility = View.VISIBLE

            val lvShoppingBagListView_ShoppingBagDetailsFragment: RecyclerView = requireView().findViewById(R.id.lvShoppingBagListView_ShoppingBagDetailsFragment)
            lvShoppingBagListView_ShoppingBagDetailsFragment.visibility = View.GONE
            } else {
                // The argument true is passed through unchanged. Its meaning is decided inside
                // getPreDeliverySlot.
                BaseActivity.getPreDeliverySlot(true)
            }


        }
    }
}
