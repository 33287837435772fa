package com.valvalio.toffaha.mobileapp.fragment

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import com.valvalio.toffaha.mobileapp.R
import com.valvalio.toffaha.mobileapp.custom.TextViewPlus
import com.valvalio.toffaha.mobileapp.interfaces.OnDialogClickResponse
import com.valvalio.toffaha.mobileapp.util.AppConstants
import com.valvalio.toffaha.mobileapp.util.SharedPreferenceUtil

class MyOrderFragment : BaseFragment(), View.OnClickListener, OnDialogClickResponse
{
    // Must be assigned before onResume or any payment selection runs, or accessing it throws
    // UninitializedPropertyAccessException.
    lateinit var mActivity: Activity

    private var isDeliveryAvailable: Boolean = false
    private var isPickUpAvailable: Boolean = false



    var itsFirstTimeCalled = true

    // Restyles the payment option views and highlights the one passed in; must be called after the
    // view is created, since requireView throws otherwise.
    fun changePaymentSelection(textView: TextView?, imageView: ImageView?)
    {
        // Old-style options are reset first so that only the view passed in gets the primary
        // color; the non-null assertions mean these views must exist in the current layout or this
        // throws.
        requireView().findViewById<TextViewPlus>(R.id.txtKnet)!!.setTextColor(mActivity.resources.getColor(R.color.edittext_hint))
        requireView().findViewById<TextViewPlus>(R.id.txtCash)!!.setTextColor(mActivity.resources.getColor(R.color.edittext_hint))
        requireView().findViewById<TextViewPlus>(R.id.txtCreditCard)!!.setTextColor(mActivity.resources.getColor(R.color.edittext_hint))

        requireView().findViewById<TextViewPlus>(R.id.txtWallet)!!.setTextColor(mActivity.resources.getColor(R.color.edittext_hint))

        // New-style views are looked up with safe calls, so a layout without them is tolerated
        // here, though the wallet "no" label and the LinearLayouts below are still asserted
        // non-null.
        requireView().findViewById<TextViewPlus>(R.id.tvCardNew)?.setTextColor(mActivity.resources.getColor(R.color.edittext_hint))
        requireView().findViewById<TextViewPlus>(R.id.tvAmex)?.setTextColor(mActivity.resources.getColor(R.color.edittext_hint))
        requireView().findViewById<TextViewPlus>(R.id.tvKNETNew)?.setTextColor(mActivity.resources.getColor(R.color.navigation_normal))
        requireView().findViewById<TextViewPlus>(R.id.tvCashNew)?.setTextColor(mActivity.resources.getColor(R.color.navigation_normal))
        requireView().findViewById<TextViewPlus>(R.id.tvAmex)?.setTextColor(mActivity.resources.getColor(R.color.navigation_normal))
        requireView().findViewById<TextViewPlus>(R.id.tvWalletYesNew)?.setTextColor(mActivity.resources.getColor(R.color.navigation_normal))
        requireView().findViewById<TextViewPlus>(R.id.tvWalletNoNew)!!.setTextColor(mActivity.resources.getColor(R.color.navigation_normal))

        // Both wallet images are made visible regardless of the selection, unlike the new-style
        // check images, which are hidden further down.
        requireView().findViewById<ImageView>(R.id.imgWalletYesNew)!!.visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.imgWalletNoNew)!!.visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.imgKnet)!!.setImageResource(R.drawable.ic_radio_unselect_gray)
        requireView().findViewById<ImageView>(R.id.imgCash)!!.setImageResource(R.drawable.ic_radio_unselect_gray)
        requireView().findViewById<ImageView>(R.id.imgCreditCard)!!.setImageResource(R.drawable.ic_radio_unselect_gray)
        requireView().findViewById<ImageView>(R.id.imgWallet)!!.setImageResource(R.drawable.ic_radio_unselect_gray)

        // A null textView or imageView leaves every option in its reset state, so passing nulls
        // clears the selection.
        textView?.setTextColor(mActivity.resources.getColor(R.color.colorPrimary))

        imageView?.visibility = View.VISIBLE

        // Reset the new-style payment options to their unselected look
        requireView().findViewById<TextViewPlus>(R.id.tvKNETNew)?.setTextColor(mActivity.resources.getColor(R.color.navigation_normal))
        // The new-style options are reset to the unselected border and gray text before the match
        // below, so at most one of them ends up highlighted.
        requireView().findViewById<LinearLayout>(R.id.linKNETNew)!!.setBackgroundResource(R.drawable.shape_roundedcorder_darkgray_border)
        requireView().findViewById<TextViewPlus>(R.id.tvCashNew)?.setTextColor(mActivity.resources.getColor(R.color.navigation_normal))
        requireView().findViewById<LinearLayout>(R.id.linCashNew)!!.setBackgroundResource(R.drawable.shape_roundedcorder_darkgray_border)
        requireView().findViewById<TextViewPlus>(R.id.tvCardNew)?.setTextColor(mActivity.resources.getColor(R.color.navigation_normal))
        requireView().findViewById<LinearLayout>(R.id.linCardNew)!!.setBackgroundResource(R.drawable.shape_roundedcorder_darkgray_border)
        requireView().findViewById<TextViewPlus>(R.id.tvAmex)?.setTextColor(mActivity.resources.getColor(R.color.navigation_normal))
        requireView().findViewById<LinearLayout>(R.id.linAmex)!!.setBackgroundResource(R.drawable.shape_roundedcorder_darkgray_border)

        requireView().findViewById<ImageView>(R.id.imgCashNew)?.visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.imgKNETNew)?.visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.imgCardNew)?.visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.imgAmex)?.visibility = View.GONE

        // The new-style branch is taken only when the passed TextView carries one of the new image
        // ids; any other TextView leaves all four new options in the reset look applied just
        // above.
        if (textView != null && ((textView.id == R.id.imgKNETNew) || (textView.id == R.id.imgCashNew) || (textView.id == R.id.imgCardNew) || (textView.id == R.id.imgAmex)))
        {
            if (textView.id == R.id.imgKNETNew)
            {
                requireView().findViewById<TextViewPlus>(R.id.tvKNETNew)?.setTextColor(mActivity.resources.getColor(R.color.white))
                requireView().findViewById<LinearLayout>(R.id.linKNETNew)!!.setBackgroundResource(R.drawable.shape_roundedcorder_primary_border)
            }
            else
            {
                requireView().findViewById<TextViewPlus>(R.id.tvKNETNew)?.setTextColor(mActivity.resources.getColor(R.color.navigation_normal))
                requireView().findViewById<LinearLayout>(R.id.linKNETNew)!!.setBackgroundResource(R.drawable.shape_roundedcorder_darkgray_border)
            }

            if (textView.id == R.id.imgCashNew)
            {
                requireView().findViewById<TextViewPlus>(R.id.tvCashNew)?.setTextColor(mActivity.resources.getColor(R.color.white))
                requireView().findViewById<LinearLayout>(R.id.linCashNew)!!.setBackgroundResource(R.drawable.shape_roundedcorder_primary_border)
            }
            else
            {
                requireView().findViewById<TextViewPlus>(R.id.tvCashNew)?.setTextColor(mActivity.resources.getColor(R.color.navigation_normal))
                requireView().findViewById<LinearLayout>(R.id.linCashNew)!!.setBackgroundResource(R.drawable.shape_roundedcorder_darkgray_border)
            }

            if (textView.id == R.id.imgCardNew)
            {
                requireView().findViewById<TextViewPlus>(R.id.tvCardNew)?.setTextColor(mActivity.resources.getColor(R.color.white))
                requireView().findViewById<LinearLayout>(R.id.linCardNew)!!.setBackgroundResource(R.drawable.shape_roundedcorder_primary_border)
            }
            else
            {
                requireView().findViewById<TextViewPlus>(R.id.tvCardNew)?.setTextColor(mActivity.resources.getColor(R.color.navigation_normal))
                requireView().findViewById<LinearLayout>(R.id.linCardNew)!!.setBackgroundResource(R.drawable.shape_roundedcorder_darkgray_border)
            }

            if (textView.id == R.id.imgAmex)
            {
                requireView().findViewById<TextViewPlus>(R.id.tvAmex)?.setTextColor(mActivity.resources.getColor(R.color.white))
                requireView().findViewById<LinearLayout>(R.id.linAmex)!!.setBackgroundResource(R.drawable.shape_roundedcorder_primary_border)
            }
            else
            {
                requireView().findViewById<TextViewPlus>(R.id.tvAmex)?.setTextColor(mActivity.resources.getColor(R.color.navigation_normal))
                requireView().findViewById<LinearLayout>(R.id.linAmex)!!.setBackgroundResource(R.drawable.shape_roundedcorder_darkgray_border)
            }

        }

    }

    // Tints the image with a color resource resolved against the view's own context, so it follows
    // that context's theme.
    fun ImageView.setTint(@ColorRes colorRes: Int) {
        ImageViewCompat.setImageTintList(this,ColorStateList.valueOf(ContextCompat.getColor(this.context, colorRes)));
    }


    // Runs on every resume, so returning from profile, address or checkout screens refreshes
    // version, cart and slot data.
    override fun onResume() {
        super.onResume()
        println("Langluage=" + AppConstants.isEnglishLang)
        getCheckVersion(false)
        getCartDetails(true)

        // The returned login status is discarded; only the read takes place.
        SharedPreferenceUtil.getPreference(mActivity as Context, "SP_UserLoggedInStatus", false)

        // Customer details are reloaded only when the checkout edit-profile flag is set in
        // preferences.
        if (SharedPreferenceUtil.getPreference(mActivity as Context, "isCheckoutEditProfileAddUpdate", false))
        {
            getCustomerDetail()
        }
        if (AppConstants.isAddressAdded)
        {
            setProfileUpdate()
        }
        // Delivery slots are fetched only when at least one of pickup or delivery has been marked
        // available; both start false, so nothing is fetched until one is set.
        if (isPickUpAvailable || isDeliveryAvailable)
            getPreDeliverySlot()
    }


}
