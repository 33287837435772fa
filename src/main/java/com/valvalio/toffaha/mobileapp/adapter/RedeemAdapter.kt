/*
 * Lists loyalty products that can be bought with points and asks for confirmation before redeeming
 * one. Each row compares the user's redeemPoints with the product's point cost. An affordable row
 * gets a full-opacity button that opens a confirm dialog, and any other row gets a dimmed button
 * with a do-nothing listener. The dialog is built on the static BaseActivity.mActivity. Its
 * confirm action dismisses it and passes the chosen LoyaltyRedeemData to
 * RedeemTableFragment.getLoyaltyRedeemRequest, which makes the actual request, while cancel, back
 * and outside touches only dismiss.
 */
package com.valvalio.toffaha.mobileapp.adapter

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.toolbox.NetworkImageView
import com.valvalio.toffaha.mobileapp.BaseActivity
import com.valvalio.toffaha.mobileapp.R
import com.valvalio.toffaha.mobileapp.app.ToffahaApplication
import com.valvalio.toffaha.mobileapp.custom.TextViewPlus
import com.valvalio.toffaha.mobileapp.fragment.RedeemTableFragment
import com.valvalio.toffaha.mobileapp.model.loyalty.LoyaltyProduct
import com.valvalio.toffaha.mobileapp.model.loyalty.LoyaltyRedeemData
import com.valvalio.toffaha.mobileapp.util.AppConstants

/**
 * redeemPoints is a val, so whether rows are enabled reflects only the balance given at
 * construction.
 */
class RedeemAdapter(
    private val slotList: List<LoyaltyRedeemData>,
    private val redeemPoints: Int,
    private val redeemTableFragment: RedeemTableFragment
) :
    RecyclerView.Adapter<RedeemAdapter.SlotHolder>() {

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): SlotHolder {
        return SlotHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_redeem_point, parent, false)
        )
    }

    override fun onBindViewHolder(holder: SlotHolder, position: Int) {
        holder.bind(
            slotList[position],
            redeemPoints,
            redeemTableFragment
        )
    }

    override fun getItemCount(): Int {
        return slotList.size
    }

    /**
     * Declared as a nested class, not an inner one, so it holds no adapter reference, and bind
     * receives the points and fragment as arguments.
     */
    class SlotHolder(articleView: View) : RecyclerView.ViewHolder(articleView) {
        fun bind(
            slotObject: LoyaltyRedeemData,
            redeemPoints: Int,
            redeemTableFragment: RedeemTableFragment
        ) {
            val parent = itemView
            // Throws NullPointerException if a row has no loyaltyProduct.
            val redeemData: LoyaltyProduct = slotObject.loyaltyProduct!!
            // point is parsed on every bind, and a non-numeric value throws NumberFormatException.
            // Example: with 150 points, a 100-point product is enabled and a 200-point one is
            // dimmed. A cost of exactly 150 is enabled because the test is >=.
            if (redeemPoints >= redeemData.point.toInt()) {
                parent.findViewById<TextViewPlus>(R.id.tvGoToPrepaid).alpha = 1.0f
                parent.findViewById<TextViewPlus>(R.id.tvGoToPrepaid)
                    .setOnClickListener(View.OnClickListener { v: View? ->
                        callConfirmDialog(
                            slotObject,
                            redeemTableFragment
                        )
                    })
            } else {
                // Not enough points: the button is dimmed and does nothing
                parent.findViewById<TextViewPlus>(R.id.tvGoToPrepaid).alpha = 0.4f
                // The empty listener replaces any confirm listener that a recycled holder kept
                // from an affordable row, so a dimmed button cannot open the dialog.
                parent.findViewById<TextViewPlus>(R.id.tvGoToPrepaid)
                    .setOnClickListener(View.OnClickListener { v: View? -> })
            }
            // The English name is set first and is replaced just below when the language is not
            // English.
            parent.findViewById<TextViewPlus>(R.id.tvProductName)
                .setText(redeemData.nameEn)
            parent.findViewById<TextViewPlus>(R.id.tvPoints)
                .setText(redeemData.point)
            parent.findViewById<TextViewPlus>(R.id.tvProductName).setSelected(true)
            if (!AppConstants.isEnglishLang()) {
                parent.findViewById<TextViewPlus>(R.id.tvProductName)
                    .setText(redeemData.nameAr)
            }
            (parent.findViewById<View>(R.id.imgProduct) as NetworkImageView).setDefaultImageResId(
                R.mipmap.ic_placeholder
            )
            (parent.findViewById<View>(R.id.imgProduct) as NetworkImageView).setErrorImageResId(
                R.mipmap.ic_placeholder
            )
            (parent.findViewById<View>(R.id.imgProduct) as NetworkImageView).setImageUrl(
                redeemData.image,
                ToffahaApplication.mImageLoader!!
            )
        }

        fun callConfirmDialog(
            slotObject: LoyaltyRedeemData,
            redeemTableFragment: RedeemTableFragment
        ) {
            val dialog =
                Dialog(BaseActivity.mActivity!!)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(R.layout.layout_dialog_alert)
            dialog.setCancelable(true)
            dialog.setCanceledOnTouchOutside(true)
            val dialog_window = dialog.window
            // wlp is the window's live attributes object, so the windowAnimations set on it
            // carries over when those attributes are copied into dialogLayoutParams below.
            val wlp = dialog_window!!.attributes
            wlp.windowAnimations = R.style.AnimationOutIn
            dialog_window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            val dialogLayoutParams = WindowManager.LayoutParams()
            val dialog_window_lp = dialog.window
            dialogLayoutParams.copyFrom(dialog_window_lp!!.attributes)
            // Makes the dialog full width, with its height taken from the content, centred on a
            // transparent background so only the layout itself is visible.
            dialogLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
            dialogLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
            dialog_window.setGravity(Gravity.CENTER)
            dialog_window.attributes = dialogLayoutParams
            val tvAlertMessage: TextView = dialog.findViewById(R.id.tvAlertMessage_AlertDialog)
            val tvBlock: TextView = dialog.findViewById(R.id.tvBlock)
            val tvAction1: TextView = dialog.findViewById(R.id.tvAction1_AlertDialog)
            val tvAction2: TextView = dialog.findViewById(R.id.tvAction2_AlertDialog)
            // Shows the two-button row and hides tvBlock for this confirm variant.
            val linearLayout: LinearLayout = dialog.findViewById(R.id.linearLayout2)
            linearLayout.visibility = View.VISIBLE
            tvBlock.visibility = View.GONE
            val redeemData: LoyaltyProduct = slotObject.loyaltyProduct
            var tempProduct: String? = redeemData.nameAr
            // Defaults to the Arabic name and switches to the English one when the app language is
            // English.
            tempProduct = if (AppConstants.isEnglishLang()) redeemData.nameEn else tempProduct
            tvAction2.text = BaseActivity.mActivity!!.getString(R.string.confirm)
            tvAction1.text = BaseActivity.mActivity!!.getString(R.string.cancel)
            // The pieces are concatenated without added spaces, for example prompt + "200" +
            // apples text + product name + "?", so any spacing has to come from the string
            // resources.
            tvAlertMessage.text = BaseActivity.mActivity!!.getString(R.string.would_you_like_to_redeem) + redeemData.point + BaseActivity.mActivity!!.getString(R.string.apples_for) + (tempProduct) + "?"
            tvAction1.setOnClickListener(View.OnClickListener { dialog.dismiss() })
            // Dismisses the dialog before handing the item to the fragment, so it is already
            // closed when the redeem request begins.
            tvAction2.setOnClickListener(View.OnClickListener {
                dialog.dismiss()
                redeemTableFragment.getLoyaltyRedeemRequest(slotObject)
            })
            dialog.show()
        }
    }
}
