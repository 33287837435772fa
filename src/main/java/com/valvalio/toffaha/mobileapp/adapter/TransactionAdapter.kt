/*
 * Turns wallet transaction history items into list rows, reusing inflated rows through a
 * ViewHolder stored in each view's tag. For each row, getView writes a description into txtPrice.
 * When an item has both a payment id and a transaction id, that description is built from its
 * amount, currency, method and both ids; otherwise it is the English or Arabic description text.
 * It also writes the reformatted creation date into txtStatus and a +/- sign derived from the
 * account flag into txtPriceStatus.
 */
package com.valvalio.toffaha.mobileapp.adapter

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.LinearLayout
import android.widget.TextView

import com.valvalio.toffaha.mobileapp.BaseActivity
import com.valvalio.toffaha.mobileapp.R
import com.valvalio.toffaha.mobileapp.model.wallet.TransactionWalletHistoryResponseDataItem
import com.valvalio.toffaha.mobileapp.util.AppConstants
import com.valvalio.toffaha.mobileapp.util.Utility

class TransactionAdapter(
    val activity: Activity,
    val walletAmountModel: List<TransactionWalletHistoryResponseDataItem>
) : BaseAdapter() {

    /**
     * The row count follows the list size, so an empty list shows no rows.
     */
    override fun getCount(): Int {
        return walletAmountModel.size
    }

    override fun getItem(position: Int): TransactionWalletHistoryResponseDataItem {
        return walletAmountModel[position]
    }

    /**
     * A row's id is its position, so an item that moves in the list gets a different id.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, view: View?, parent: ViewGroup): View {
        var view = view
        val holder: ViewHolder?
        if (view == null) {
            val inflater = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater?
            view = inflater!!.inflate(R.layout.item_transaction, null)
            holder = ViewHolder()
            holder.txtStatus = view.findViewById<View>(R.id.txt_Status) as TextView
            holder.txtPrice = view.findViewById<View>(R.id.txt_Price) as TextView
            holder.txtPriceStatus = view.findViewById<View>(R.id.txt_PriceStatus) as TextView
            holder.txtDate = view.findViewById<View>(R.id.txt_Date) as TextView
            holder.llTransaction = view.findViewById<View>(R.id.ll_Transaction) as LinearLayout
            view.tag = holder
        } else {
            holder = view.tag as ViewHolder
        }
        val mTransData = getItem(position)
        val desc: String?
        val method: String? = mTransData.walletSummery!!.method
        // The amount is parsed from a string; a null value fails at the !! and a non-numeric
        // string throws NumberFormatException, which ends this row's binding.
        var baseAmount = mTransData.walletSummery!!.baseAmmount!!.toFloat()
        // The detailed text is built only when both ids are non-null, for example "amount currency
        // purchased-label method", then a payment id line and a transaction id line, each label
        // followed by ":- ". Otherwise the description or descriptionAr field is shown, chosen by
        // isEnglishLang.
        desc = if (mTransData.walletSummery!!.paymentId != null && mTransData.walletSummery!!.transId != null) {
            val builder = StringBuilder()
            builder.append(BaseActivity.getDecimalFormatText(baseAmount))
                .append(" ")
            // Both language branches here append the same currency resource.
            if (AppConstants.isEnglishLang()) {
                builder.append(activity.getText(R.string.kd)).append(" ")
            } else {
                builder.append(activity.getText(R.string.kd)).append(" ")
            }

            if (AppConstants.isEnglishLang()) {
                builder.append(activity.getString(R.string.prepaid_purchased))
                    .append(" ")
            } else {
                builder.append(activity.getText(R.string.prepaid_purchased))
                    .append(" ")
            }
            builder.append(method)
                .append("\n")
            if (AppConstants.isEnglishLang()) {
                builder.append(activity.getString(R.string.payment_id))
                    .append(":- ")
            } else {
                builder.append(activity.getText(R.string.payment_id))
                    .append(":- ")
            }
            builder.append(mTransData.walletSummery!!.paymentId)
                .append("\n")
            if (AppConstants.isEnglishLang()) {
                builder.append(activity.getString(R.string.transaction_id))
                    .append(":- ")
            } else {
                builder.append(activity.getText(R.string.transaction_id))
                    .append(":- ")
            }
            builder.append(mTransData.walletSummery!!.transId)
                .append("")
            builder.toString()
        } else {
            if (AppConstants.isEnglishLang()) mTransData.walletSummery!!.description else mTransData.walletSummery!!.descriptionAr
        }
        holder!!.txtPrice!!.text = desc
        holder.txtStatus!!.text =
            Utility.changeDateFormate_1(mTransData.walletSummery!!.created!!)
        // Flag "0" shows "+" and "1" shows "-"; any other value, including null, clears the sign
        // so a recycled row keeps no stale symbol.
        if (TextUtils.equals(mTransData.walletSummery!!.accountFlag, "0")) {
            holder.txtPriceStatus!!.text = "+"
        } else if (TextUtils.equals(mTransData.walletSummery!!.accountFlag, "1")) {
            holder.txtPriceStatus!!.text = "-"
        } else {
            holder.txtPriceStatus!!.text = ""
        }
        // Setting even an empty listener makes the layout clickable, so taps on it are consumed
        // there.
        holder.llTransaction!!.setOnClickListener { }
        return view!!
    }

    /**
     * The fields are filled once when a row is inflated and are then read on every rebind of that
     * row.
     */
    private class ViewHolder {
        var txtStatus: TextView? = null
        var txtPrice: TextView? = null
        var txtPriceStatus: TextView? = null
        var txtDate: TextView? = null
        var llTransaction: LinearLayout? = null
    }


}
