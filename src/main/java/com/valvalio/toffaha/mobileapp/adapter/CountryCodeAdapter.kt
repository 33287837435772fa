/*
 * Backs a spinner of countries in which each row is a plain padded TextView showing a country
 * name. Helper methods map between positions, country codes and names. Rows are built in code
 * without a layout, and a recycled row is reused by casting convertView to TextView.
 */
package com.valvalio.toffaha.mobileapp.adapter

import android.content.Context
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import com.valvalio.toffaha.mobileapp.R
import com.valvalio.toffaha.mobileapp.model.CountryCodeModel

import java.util.Locale

/**
 * This adapter class is used for showing list of country code inside spinner
 */
class CountryCodeAdapter(private val m_Context: Context, private val countryCodeModels: ArrayList<CountryCodeModel>) : BaseAdapter() {
    internal var inflater: LayoutInflater? = null
    internal var v: View? = null
    fun getCode(i: Int): String {
        return countryCodeModels[i].strCountryCode
    }
    /**
     * Clears strCountry, then adds the name of every entry whose code equals str. Several entries
     * can share one code, so the list may end with several names or with none.
     */
    fun getCountry(str : String , strCountry : ArrayList<String>){
        strCountry.clear()
        for (i in countryCodeModels.indices){
            if(countryCodeModels[i].strCountryCode.equals(str))
            {
                strCountry.add(getCountry(i))
            }
        }
    }
    fun getCountry(i: Int): String {
        return countryCodeModels[i].strCountryNames
    }
    /**
     * Uppercases the query with the default locale, then returns the first position whose name
     * equals it exactly, or -1 if there is none. For example, "egypt" matches only an entry stored
     * as "EGYPT".
     */
    fun getIndex(str: String): Int {
        val str = str.uppercase(Locale.getDefault())

        for (i in countryCodeModels.indices) {
            // here you are doing case sensitive searching, depending on your needs you can do other type of search
            if (countryCodeModels[i].strCountryNames.equals(str))
                return i
        }
        return -1
    }

    override fun getCount(): Int {
        return countryCodeModels.size
    }

    override fun getItem(i: Int): Any {
        return countryCodeModels[i]
    }

    override fun getItemId(i: Int): Long {
        return i.toLong()
    }

    override fun getView(i: Int, convertView: View?, parent: ViewGroup): View {
        val t: TextView
        if (convertView == null) {
            t = TextView(m_Context)
            t.setPadding(30, 20, 10, 20)
        } else {
            t = convertView as TextView
        }
        // Text size is reapplied on every bind, in pixels taken from the _12sdp dimension, while
        // padding is set only when a view is first created.
        t.setTextSize(TypedValue.COMPLEX_UNIT_PX, m_Context.resources.getDimension(R.dimen._12sdp))
        t.setText(countryCodeModels[i].strCountryNames)

        return t
    }
}
