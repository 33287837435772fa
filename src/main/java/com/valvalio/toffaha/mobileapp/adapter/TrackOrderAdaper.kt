/*
 * Lists a user's orders in a list view. Each row shows a heading built from the order string
 * resource and the id, the order date with dashes turned into slashes, and a status text coloured
 * by status. Rows are reused through a ViewHolder kept in the tag, as in the other list adapters.
 * Tapping a row's details block opens the order's PDF address with an ACTION_VIEW intent, but only
 * when AppCommonUtil reports internet and the address is non-empty.
 */
package com.valvalio.toffaha.mobileapp.adapter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.LinearLayout
import com.valvalio.toffaha.mobileapp.R
import com.valvalio.toffaha.mobileapp.custom.TextViewPlus
import com.valvalio.toffaha.mobileapp.model.trackorder.TrackOrderItem
import com.valvalio.toffaha.mobileapp.util.AppCommonUtil
import com.valvalio.toffaha.mobileapp.util.AppConstants

class TrackOrderAdaper(val activity: Activity, val listMyOrdersVo: List<TrackOrderItem>) : BaseAdapter() {

    override fun getCount(): Int {
        return listMyOrdersVo.size
    }

    override fun getItem(position: Int): TrackOrderItem {
        return listMyOrdersVo[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Holds the row's four views so a reused row skips the findViewById lookups.
     */
    private inner class ViewHolder {

        var tvDateValue : TextViewPlus? = null
        var txt_Item_MyOrder_DeliverDate : TextViewPlus? = null
        var tvOrderCurrentStatus : TextViewPlus? = null
        var ll_orderDetails : LinearLayout? = null
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var rowView = convertView
        val holder: ViewHolder
        // A null convertView means a fresh row is inflated and given a holder. Otherwise the
        // holder is read back from the tag.
        if (convertView == null) {
            val inflater = activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            rowView = inflater.inflate(R.layout.item_userorders, null)
            holder = ViewHolder()

            holder.tvOrderCurrentStatus = rowView!!.findViewById<View>(R.id.tvOrderCurrentStatus_UserOrderListItemAdapter) as TextViewPlus
            holder.tvDateValue = rowView.findViewById<View>(R.id.tvDateValue) as TextViewPlus
            holder.txt_Item_MyOrder_DeliverDate = rowView.findViewById<View>(R.id.txt_Item_MyOrder_DeliverDate) as TextViewPlus
            holder.ll_orderDetails = rowView.findViewById<View>(R.id.ll_orderDetails) as LinearLayout

            rowView.tag = holder
        } else {
            holder = convertView.tag as ViewHolder
        }

        val objAtPos = getItem(position)

        // The date shown is the order's orderDate.
        val dispatchDate = objAtPos.orderDate

        val adddate = activity.getString(R.string.order) + "# " + objAtPos.id
        holder.tvDateValue!!.setText(adddate)

        // Each '-' becomes '/', so "a-b-c" is shown as "a/b/c".
        holder.txt_Item_MyOrder_DeliverDate!!.setText(dispatchDate.replace('-', '/'))

        if (AppConstants.isEnglishLang()) {
            // English shows status in upper case, while other languages show statusAr unchanged.
            holder.tvOrderCurrentStatus!!.setText(objAtPos.status.uppercase())
        } else {
            holder.tvOrderCurrentStatus!!.setText(objAtPos.statusAr)
        }
        // The colour check always uses the English status with exact, case-sensitive matches,
        // whatever the display language. Any other status keeps the colour the reused row last
        // had.
        if (objAtPos.status.equals("Order Cancelled")) {
            holder.tvOrderCurrentStatus!!.setTextColor(activity.resources.getColor(R.color.navigation_badge))
        } else if (objAtPos.status.equals("Order Delivered")) {
            holder.tvOrderCurrentStatus!!.setTextColor(activity.resources.getColor(R.color.navigation_green))
        } else if (objAtPos.status.equals("Order InProgress")) {
            holder.tvOrderCurrentStatus!!.setTextColor(activity.resources.getColor(R.color.navigation_orange))
        }

        // Setting the listener on every bind replaces the one left on a reused row, so a tap acts
        // on this position.
        holder.ll_orderDetails!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (AppCommonUtil.isInternetAvailable(activity)) {
                    // Looks the order up again by the captured position, which gives the same item
                    // as objAtPos.
                    val myOrderVo = listMyOrdersVo[position]
                    // A null or empty PDF address does nothing. Being offline also does nothing
                    // and gives no message.
                    if (myOrderVo.orderPdfFile != null && myOrderVo.orderPdfFile!!.length > 0) {
                        val i = Intent(Intent.ACTION_VIEW, Uri.parse(myOrderVo.orderPdfFile))
                        // If no app on the device can handle the parsed URI, startActivity throws
                        // ActivityNotFoundException, and nothing here catches it.
                        activity.startActivity(i)
                    }

                }
            }
        })
        return rowView!!
    }
}
