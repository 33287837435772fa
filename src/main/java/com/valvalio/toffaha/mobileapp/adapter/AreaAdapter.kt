/*
 * Supplies area rows for a list or spinner. Each row shows the area name in the current language.
 * A separator line appears only on the row whose position equals totalComanArea, and the highlight
 * colour appears only on the row whose id matches lastSelectedPosition. A new value of
 * lastSelectedPosition takes effect the next time getView binds each row.
 */
package com.valvalio.toffaha.mobileapp.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.valvalio.toffaha.mobileapp.R
import com.valvalio.toffaha.mobileapp.model.governorateModel.Area
import com.valvalio.toffaha.mobileapp.util.AppConstants
import com.valvalio.toffaha.mobileapp.util.Utility

class AreaAdapter(private val context: Context, private val areas: ArrayList<Area>, private val totalComanArea: Int) : BaseAdapter() {
    /**
     * Holds an area id that is compared with Area.id, not a list index. The default "-1"
     * highlights a row only if some area has that id.
     */
    var lastSelectedPosition = "-1"

    /**
     * Cached in the tag of each inflated row, so a recycled row skips the findViewById lookups.
     */
    private class ViewHolder {
        lateinit var tvTitle: TextView
        lateinit var viewSeparator: View
    }

    private val inflater: LayoutInflater

    init {
        this.inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    }

    override fun getCount(): Int {
        return areas.size
    }

    override fun getItem(position: Int): Any {
        return areas[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var holder: ViewHolder
        var view: View
        if (convertView == null) {
            view = inflater.inflate(R.layout.item_area_adapter, null)
            holder = ViewHolder()
            holder.tvTitle = view.findViewById(R.id.tvTitle_AreaAdapter)
            holder.viewSeparator = view.findViewById(R.id.view_spinners_separator)
            view.tag = holder
        } else {
            holder = convertView.tag as ViewHolder
            view = convertView
        }

        // With totalComanArea 3, only row 3 shows the separator, and zero or less hides it on
        // every row. Every branch sets visibility because a recycled row would otherwise keep the
        // state of its previous position.
        if (totalComanArea > 0) {
            if (totalComanArea == position) {
                holder.viewSeparator.visibility = View.VISIBLE
            } else {
                holder.viewSeparator.visibility = View.GONE
            }
        } else
            holder.viewSeparator.visibility = View.GONE


        holder.tvTitle.text = if (AppConstants.isEnglishLang) areas[position].areaname else areas[position].areanameAr

        Utility.setLog("lastSelectedPosition : $lastSelectedPosition")
        // Both branches set a colour, so a recycled row never carries a stale highlight from the
        // area it showed before.
        if (TextUtils.equals(lastSelectedPosition, areas[position].id)) {
            val areaId = areas[position].id
            Utility.setLog("Matched area id : $areaId")
            holder.tvTitle.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary))
        } else {
            holder.tvTitle.setTextColor(ContextCompat.getColor(context, R.color.gray_new))
        }

        return view
    }
}
