/*
 * Shows loyalty point entries in a RecyclerView, one row per element of the list passed in at
 * construction. onCreateViewHolder inflates an item_loyalty_point row, and onBindViewHolder passes
 * the entry at that position to SlotHolder.bind, which fills the row's text views.
 */
package com.valvalio.toffaha.mobileapp.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.valvalio.toffaha.mobileapp.R
import com.valvalio.toffaha.mobileapp.model.loyalty.LoyaltyPointsData
import com.valvalio.toffaha.mobileapp.util.AppConstants
import kotlinx.android.synthetic.main.item_loyalty_point.view.*

class LoyaltyAdapter(private val slotList: List<LoyaltyPointsData>) :
    RecyclerView.Adapter<LoyaltyAdapter.SlotHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SlotHolder {
        val inflatedView = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_loyalty_point, parent, false)
        return SlotHolder(inflatedView)
    }

    override fun onBindViewHolder(holder: SlotHolder, position: Int) {
        holder.bind(slotList[position])
    }

    class SlotHolder(articleView: View) : RecyclerView.ViewHolder(articleView) {
        fun bind(loyaltyPointsData: LoyaltyPointsData) {
            itemView.run {

                loyaltyPointsData.loyaltyPoints.run {
                    // The sign depends only on lFlag: "1" gives "-" and any other value gives "+".
                    // For example, lFlag "1" with lPoints 50 shows "-50".
                    var redeem ="+"
                    if(lFlag == "1"){
                        redeem = "-"
                    }
                    tvPointsRedeem.text = redeem+lPoints
                    // Each bind picks the description text by the app language, so rows follow the
                    // language in effect when they are bound.
                    if (AppConstants.isEnglishLang()) {
                        tvOrderNumber.text = description
                    } else {
                        tvOrderNumber.text = descriptionAr
                    }
                    tvTime.text = created
                }

            }
        }
    }


    // The list is fixed at construction, so the count never changes for the life of the adapter.
    override fun getItemCount(): Int {
        return slotList.size
    }
}
