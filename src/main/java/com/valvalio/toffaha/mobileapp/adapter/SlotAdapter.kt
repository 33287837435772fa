/*
 * A RecyclerView adapter that shows time slots as selectable labels. Each SlotItem's orderSlot is
 * bound to an item_timeslot row, with its text chosen by language and its style chosen by
 * isChecked. A tap hands that same slot object to the listener given to the constructor. Styling
 * is applied only during binding, so a change to isChecked shows up only once the row is bound
 * again.
 */
package com.valvalio.toffaha.mobileapp.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.valvalio.toffaha.mobileapp.BaseActivity
import com.valvalio.toffaha.mobileapp.R
import com.valvalio.toffaha.mobileapp.model.timeslot.SlotItem
import com.valvalio.toffaha.mobileapp.model.timeslot.TimeSlotOrderSlot
import com.valvalio.toffaha.mobileapp.util.AppConstants
import kotlinx.android.synthetic.main.item_timeslot.view.*

class SlotAdapter(private val slotList: List<SlotItem>,
                  private val listener: (TimeSlotOrderSlot) -> Unit) : RecyclerView.Adapter<SlotAdapter.SlotHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SlotAdapter.SlotHolder {
        // Inflating with the parent but not attaching lets the RecyclerView's layout params apply,
        // while the RecyclerView still adds the view itself.
        return SlotHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_timeslot, parent, false))
    }

    override fun onBindViewHolder(holder: SlotAdapter.SlotHolder, position: Int) {
        // Only the orderSlot of each SlotItem is bound or passed to the listener.
        holder.bind(slotList[position].orderSlot, listener)
    }


    override fun getItemCount(): Int = slotList.size

    class SlotHolder(articleView: View) : RecyclerView.ViewHolder(articleView) {

        fun bind(slotObject: TimeSlotOrderSlot, listener: (TimeSlotOrderSlot) -> Unit) = with(itemView) {
            // Stores the holder's position at bind time into the slot object, so the listener can
            // read it later. If items move without a rebind, this value stays as it was.
            slotObject.position = position
            // The English slot text is set first and then replaced by slotAr when the language is
            // not English.
            tvTitle.setText(slotObject.slot)
            if (!AppConstants.isEnglishLang()) {
                tvTitle.setText(slotObject.slotAr)
            }

            if (slotObject.isChecked) {
                tvTitle.setBackgroundResource(R.drawable.shape_roundedcorder_primary_border)
                // Colours come from BaseActivity.mActivity, which must be non-null whenever a row
                // is bound, or the !! throws.
                tvTitle.setTextColor(BaseActivity.mActivity!!.resources.getColor(R.color.white))
            } else {
                tvTitle.setBackgroundResource(R.drawable.shape_roundedcorder_darkgray_border)
                tvTitle.setTextColor(BaseActivity.mActivity!!.resources.getColor(R.color.colorPrimary))

            }


            // The click passes the same object whose position was just written above.
            setOnClickListener { listener(slotObject) }
        }
    }

}
