/*
 * Drives the look of a payment-method picker inside a fragment and refreshes data each time the
 * fragment resumes. changePaymentSelection first paints every option, in both the older
 * radio-style rows and the newer bordered rows, in its unselected state. It then highlights the
 * chosen label and, for KNET, cash or card, the matching bordered row, using the setTint extension
 * for icon colors. onResume is separate from the picker: it re-runs version and cart checks and
 * loads customer or profile data when stored flags ask for it. Both depend on mActivity being set
 * beforehand.
 */
package com.valvalio.toffaha.mobileapp.util

import android.app.Activity
import android.content.res.ColorStateList
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import com.valvalio.toffaha.mobileapp.R
import com.valvalio.toffaha.mobileapp.custom.TextViewPlus
import com.valvalio.toffaha.mobileapp.fragment.BaseFragment
import com.valvalio.toffaha.mobileapp.interfaces.OnDialogClickResponse

// Fragment handling the payment-option selection highlighting, the icon tinting helper
// and the refresh done on resume.
class test : BaseFragment(), View.OnClickListener, OnDialogClickResponse {
    /**
     * Host activity used for resources and shared preferences; every use dereferences it with !!,
     * so it must be non-null before changePaymentSelection or onResume run, or a
     * NullPointerException is thrown.
     */
    private var mActivity: Activity? = null
    var itsFirstTimeCalled = true



    /**
     * Marks one payment option as chosen: textView is the label to color as selected and imageView
     * is the indicator made visible for it. Every view is looked up afresh through requireView(),
     * which throws if the fragment has no view, so this may only be called while the view exists.
     */
    private fun changePaymentSelection(textView: TextView, imageView: ImageView) {

        // Old-style labels go back to the hint color before the chosen one is recolored further
        // down.
        val knetName = requireView().findViewById<TextViewPlus>(R.id.txtKnet)
        knetName.setTextColor(mActivity!!.getResources().getColor(R.color.edittext_hint))
        val cashName = requireView().findViewById<TextViewPlus>(R.id.txtCash)
        cashName.setTextColor(mActivity!!.getResources().getColor(R.color.edittext_hint))
        val cardName = requireView().findViewById<TextViewPlus>(R.id.txtCreditCard)
        cardName.setTextColor(mActivity!!.getResources().getColor(R.color.edittext_hint))
        val walletName = requireView().findViewById<TextViewPlus>(R.id.txtWallet)
        walletName.setTextColor(mActivity!!.getResources().getColor(R.color.edittext_hint))

        //reset all new-style options

        val cardNameNew = requireView().findViewById<TextViewPlus>(R.id.tvCardNew)
        // The card label gets the hint color here but is set to navigation_normal again in the
        // card row reset below, and that later color is the one it keeps unless card is selected.
        cardNameNew.setTextColor(mActivity!!.getResources().getColor(R.color.edittext_hint))
        val knetNameNew = requireView().findViewById<TextViewPlus>(R.id.tvKNETNew)
        knetNameNew.setTextColor(mActivity!!.getResources().getColor(R.color.navigation_normal))
        val cashNameNew = requireView().findViewById<TextViewPlus>(R.id.tvCashNew)
        cashNameNew.setTextColor(mActivity!!.getResources().getColor(R.color.navigation_normal))
        val walletNameYesNew = requireView().findViewById<TextViewPlus>(R.id.tvWalletYesNew)
        walletNameYesNew.setTextColor(mActivity!!.getResources().getColor(R.color.navigation_normal))
        val walletNameNoNew = requireView().findViewById<TextViewPlus>(R.id.tvWalletNoNew)
        walletNameNoNew.setTextColor(mActivity!!.getResources().getColor(R.color.navigation_normal))
        // Both wallet yes/no indicators are shown on every call, and nothing later in the method
        // hides them.
        val imgYSNew = requireView().findViewById<ImageView>(R.id.imgWalletYesNew)
        imgYSNew.visibility = View.VISIBLE
        val imgNoNew = requireView().findViewById<ImageView>(R.id.imgWalletNoNew)
        imgNoNew.visibility = View.VISIBLE


        // All four radio icons switch to the unselected drawable; this method never sets a
        // selected drawable, it only makes imageView visible.
        val imgKnet = requireView().findViewById<ImageView>(R.id.imgKnet)
        imgKnet.setImageResource(R.drawable.ic_radio_unselect_gray)
        val imgCash = requireView().findViewById<ImageView>(R.id.imgCash)
        imgCash.setImageResource(R.drawable.ic_radio_unselect_gray)
        val imgCard = requireView().findViewById<ImageView>(R.id.imgCreditCard)
        imgCard.setImageResource(R.drawable.ic_radio_unselect_gray)
        val imgWallet = requireView().findViewById<ImageView>(R.id.imgWallet)
        imgWallet.setImageResource(R.drawable.ic_radio_unselect_gray)

        // Runs after the resets so the chosen label's primary color is not overwritten; moving it
        // above them would leave every label in its reset color.
        textView.setTextColor(mActivity!!.getResources().getColor(R.color.colorPrimary))
        imageView.visibility = View.VISIBLE

        //not selected options
        val linKNETNew = requireView().findViewById<LinearLayout>(R.id.linKNETNew)
        // The new-style KNET, cash and card rows are reset to the dark-gray border with
        // navigation_normal text and icon tint; the branch below then repaints the selected row.
        knetNameNew.setTextColor(mActivity!!.getResources().getColor(R.color.navigation_normal))
        linKNETNew.setBackgroundResource(R.drawable.shape_roundedcorder_darkgray_border)
        val imgKnetLogoNew = requireView().findViewById<ImageView>(R.id.imgKnetLogo)
        imgKnetLogoNew.setTint(R.color.navigation_normal)

        val linCashNew = requireView().findViewById<LinearLayout>(R.id.linCashNew)
        cashNameNew.setTextColor(mActivity!!.getResources().getColor(R.color.navigation_normal))
        linCashNew.setBackgroundResource(R.drawable.shape_roundedcorder_darkgray_border)
        val imgCashLogoNew = requireView().findViewById<ImageView>(R.id.imgCashLogo)
        imgCashLogoNew.setTint(R.color.navigation_normal)


        val linCardNew = requireView().findViewById<LinearLayout>(R.id.linCardNew)
        cardNameNew.setTextColor(mActivity!!.getResources().getColor(R.color.navigation_normal))
        linCardNew.setBackgroundResource(R.drawable.shape_roundedcorder_darkgray_border)
        val imgCardLogoNew = requireView().findViewById<ImageView>(R.id.imgCardLogo)
        imgCardLogoNew.setTint(R.color.navigation_normal)


        // The check-mark images of the three new-style rows are hidden on every call, after
        // imageView was made visible above.
        val imgYS = requireView().findViewById<ImageView>(R.id.imgCashNew)
        imgYS.visibility = View.GONE
        val imgN = requireView().findViewById<ImageView>(R.id.imgKNETNew)
        imgN.visibility = View.GONE
        val imgCardNew = requireView().findViewById<ImageView>(R.id.imgCardNew)
        imgCardNew.visibility = View.GONE


        // Only the old-style KNET, cash or card labels highlight a new-style row; for txtWallet or
        // any other id, the three rows keep the reset look from above. Example: txtCash leaves
        // KNET and card dark gray and gives cash a primary border with white text and a white
        // icon.
        if (textView.id == R.id.txtCreditCard || textView.id == R.id.txtCash || textView.id == R.id.txtKnet) {
            // The three ifs below are checked independently, but since the ids differ, exactly one
            // of them takes its selected branch once this outer check has passed.
            if (textView.id == R.id.txtKnet) {

                //set selected option
                val knet = requireView().findViewById<TextViewPlus>(R.id.tvKNETNew)
                knet.setTextColor(mActivity!!.getResources().getColor(R.color.white))

                val linKnetNew = requireView().findViewById<LinearLayout>(R.id.linKNETNew)
                linKnetNew.setBackgroundResource(R.drawable.shape_roundedcorder_primary_border)
                val imgKnetLogo = requireView().findViewById<ImageView>(R.id.imgKnetLogo)
                imgKnetLogo.setTint(R.color.white)

            } else {

                //not selected options
                val knet = requireView().findViewById<TextViewPlus>(R.id.tvKNETNew)
                knet.setTextColor(mActivity!!.getResources().getColor(R.color.navigation_normal))

                val linKNETNew = requireView().findViewById<LinearLayout>(R.id.linKNETNew)
                linKNETNew.setBackgroundResource(R.drawable.shape_roundedcorder_darkgray_border)
                val imgKnetLogo = requireView().findViewById<ImageView>(R.id.imgKnetLogo)
                imgKnetLogo.setTint(R.color.navigation_normal)

            }
            if (textView.id == R.id.txtCash) {

                //set selected option
                val knet = requireView().findViewById<TextViewPlus>(R.id.tvCashNew)
                knet.setTextColor(mActivity!!.getResources().getColor(R.color.white))

                val linKCashNew = requireView().findViewById<LinearLayout>(R.id.linCashNew)
                linKCashNew.setBackgroundResource(R.drawable.shape_roundedcorder_primary_border)
                val imgCashLogo = requireView().findViewById<ImageView>(R.id.imgCashLogo)
                imgCashLogo.setTint(R.color.white)

            } else {

                //not selected options
                val knet = requireView().findViewById<TextViewPlus>(R.id.tvCashNew)
                knet.setTextColor(mActivity!!.getResources().getColor(R.color.navigation_normal))

                val linKCashNew = requireView().findViewById<LinearLayout>(R.id.linCashNew)
                linKCashNew.setBackgroundResource(R.drawable.shape_roundedcorder_darkgray_border)
                val imgCashLogo = requireView().findViewById<ImageView>(R.id.imgCashLogo)
                imgCashLogo.setTint(R.color.navigation_normal)

            }
            if (textView.id == R.id.txtCreditCard) {

                //set selected option
                val knet = requireView().findViewById<TextViewPlus>(R.id.tvCardNew)
                knet.setTextColor(mActivity!!.getResources().getColor(R.color.white))

                val linKCardNew = requireView().findViewById<LinearLayout>(R.id.linCardNew)
                linKCardNew.setBackgroundResource(R.drawable.shape_roundedcorder_primary_border)
                val imgCardLogo = requireView().findViewById<ImageView>(R.id.imgCardLogo)
                imgCardLogo.setTint(R.color.white)

            } else {

                //not selected option
                val knet = requireView().findViewById<TextViewPlus>(R.id.tvCardNew)
                knet.setTextColor(mActivity!!.getResources().getColor(R.color.navigation_normal))

                val linKCardNew = requireView().findViewById<LinearLayout>(R.id.linCardNew)
                linKCardNew.setBackgroundResource(R.drawable.shape_roundedcorder_darkgray_border)
                val imgCardLogo = requireView().findViewById<ImageView>(R.id.imgCardLogo)
                imgCardLogo.setTint(R.color.navigation_normal)

            }
        }
    }


    /**
     * Member extension, so it can only be called within this class's scope. colorRes is a color
     * resource id resolved through the view's own context; ColorStateList.valueOf applies that one
     * color to every view state, and ImageViewCompat keeps the tint working on older API levels.
     */
    fun ImageView.setTint(colorRes: Int) {
        ImageViewCompat.setImageTintList(
            this,
            ColorStateList.valueOf(ContextCompat.getColor(this.context, colorRes))
        )
    }


    /**
     * Runs on every resume, not just the first, so each call below repeats whenever the user
     * returns to the fragment.
     */
    override fun onResume() {
        super.onResume()

        // Prints the current language flag to standard output on each resume.
        println("Langluage=" + AppConstants.isEnglishLang())
        getCheckVersion(false);
        getCartDetails(true);
        // Reads the login flag, with false as the default when the key is absent.
        SharedPreferenceUtil.getPreference(
            mActivity!!,
            "SP_UserLoggedInStatus",
            false
        )


        // When this stored flag is true, customer details are fetched again; a missing key counts
        // as false.
        if (SharedPreferenceUtil.getPreference(
                mActivity!!,
                "isCheckoutEditProfileAddUpdate",
                false
            )
        ) {
            getCustomerDetail()
        }

        // Checked separately from the flag above, so both getCustomerDetail and setProfileUpdate
        // can run on the same resume.
        if (AppConstants.isAddressAdded()) {
            setProfileUpdate()
        }

    }

}
