/*
 * Holds a single-choice list of time slots. The selection lives in each TimeSlotRequest's
 * isChecked flag, so the caller's list objects carry it and getData exposes it. Binding styles
 * each row from its flag. A tap clears every flag, sets the tapped one and redraws everything, so
 * at most one slot is checked after any tap.
 */
package com.rallatro.kshitijacademy.adapters

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.toolbox.ImageLoader
import com.valvalio.toffaha.mobileapp.R
import com.valvalio.toffaha.mobileapp.app.ToffahaApplication
import com.valvalio.toffaha.mobileapp.custom.TextViewPlus
import com.valvalio.toffaha.mobileapp.model.timeslot.TimeSlotRequest
import org.greenrobot.eventbus.EventBus

class TimeSlotAdapter(
    private val mActivity: Activity, private var mCategoriesList: List<TimeSlotRequest>? = null,
    var eventBus: EventBus
) :
    RecyclerView.Adapter<TimeSlotAdapter.MyViewHolder>() {

    private var mImageLoader: ImageLoader

    inner class MyViewHolder(v: View) : RecyclerView.ViewHolder(v) {

        var tvTitle: TextViewPlus? = v.findViewById(R.id.tvTitle)

    }

    val listSize: Int
        get() = mCategoriesList!!.size

    fun getData(): List<TimeSlotRequest> {
        return mCategoriesList!!
    }

    /**
     * The new list's isChecked flags are shown as they are, and the selection is not reset.
     */
    fun update(categoriesList: List<TimeSlotRequest>) {
        this.mCategoriesList = categoriesList
        notifyDataSetChanged()

    }

    init {
        this.mImageLoader = ToffahaApplication.mImageLoader!!
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_timeslot, parent, false)

        return MyViewHolder(itemView)
    }

    override fun onBindViewHolder(viewHolder: MyViewHolder, position: Int) {
        val subCategory = mCategoriesList!![position]
        viewHolder.tvTitle!!.text = subCategory.name

        // A checked slot gets the primary-bordered background with white text, and an unchecked
        // one gets the dark-gray border with primary-colored text. Both branches set both
        // properties because recycled holders keep the previous row's styling.
        if (subCategory.isChecked) {
            viewHolder.tvTitle!!.setBackgroundResource(R.drawable.shape_roundedcorder_primary_border)
            viewHolder.tvTitle!!.setTextColor(
                mActivity.resources.getColor(
                    R.color.white
                )
            )

        } else {
            viewHolder.tvTitle!!.setBackgroundResource(R.drawable.shape_roundedcorder_darkgray_border)
            viewHolder.tvTitle!!.setTextColor(
                mActivity.resources.getColor(
                    R.color.colorPrimary
                )
            )
        }

        viewHolder.itemView.setOnClickListener {

            // Only one slot can be selected at a time
            for (s in mCategoriesList!!) {
                s.isChecked = false
            }

            // This mutates the shared model object itself, so whoever owns the list sees the
            // selection without any callback.
            subCategory.isChecked = true

            // The row that was checked before may sit anywhere in the list, so every row is
            // rebound. For example, with slot 2 checked, a tap on slot 0 must restyle both rows 0
            // and 2.
            notifyDataSetChanged()

        }


    }

    override fun getItemCount(): Int {
        return mCategoriesList!!.size
    }


}
