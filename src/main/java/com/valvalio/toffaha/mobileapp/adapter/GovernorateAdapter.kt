/*
 * Lists governorates by name in the active language, marking one row as selected and one row with
 * a separator. getView recycles rows through a ViewHolder kept in the tag. It picks the title, the
 * separator visibility and the text colour from the constructor arguments and from
 * lastSelectedPosition.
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
import com.valvalio.toffaha.mobileapp.model.governorateModel.Governorate
import com.valvalio.toffaha.mobileapp.util.AppConstants

class GovernorateAdapter(private val context: Context, private val listGovernorates: ArrayList<Governorate>, private val totalComanGovernorates: Int) : BaseAdapter() {
    private val inflater: LayoutInflater
    /**
     * Holds a governorate id rather than a row index and is compared with each Governorate.id.
     * Changing it does not redraw rows until the list is bound again.
     */
    var lastSelectedPosition: String = "-1"

    init {
        inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    }

    override fun getCount(): Int {
        return listGovernorates.size
    }

    override fun getItem(i: Int): Any {
        return listGovernorates[i]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView = convertView
        val holder: ViewHolder
        // A row is inflated only when there is no view to reuse; its holder is stored in the tag
        // for later calls.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_area_adapter, null)
            holder = ViewHolder()
            holder.tvTitle = convertView!!.findViewById<View>(R.id.tv_title) as TextView
            holder.viewSeparator = convertView.findViewById<View>(R.id.view_spinners_separator)
            convertView.tag = holder
        } else {
            holder = convertView.tag as ViewHolder
        }
        // The separator appears only on the row whose index equals totalComanGovernorates. With 3,
        // the row at index 3 shows it, just after the first three entries. With 0 or a negative
        // count, no row shows it.
        if (totalComanGovernorates > 0) {
            if (totalComanGovernorates == position) {
                holder .viewSeparator!!.visibility = View.VISIBLE
            } else {
                holder.viewSeparator!!.visibility = View.GONE
            }
        }else  {
            holder.viewSeparator!!.visibility = View.GONE
        }
        holder.tvTitle!!.text = if ((AppConstants.isEnglishLang())) listGovernorates[position].name else listGovernorates[position].nameAr
        // Both branches set a colour so that a recycled row does not keep the highlight. The
        // selected id gets colorPrimaryDark and every other row gets gray_new.
        if (TextUtils.equals(lastSelectedPosition,listGovernorates[position].id)){
            holder!!.tvTitle!!.setTextColor(ContextCompat.getColor(context, R.color.colorPrimaryDark))
        }else {
            holder!!.tvTitle!!.setTextColor(ContextCompat.getColor(context, R.color.gray_new))
        }

        return convertView
    }

    private inner class ViewHolder {
        var tvTitle: TextView? = null
        var viewSeparator: View? = null
    }
}
