/*
 * Lets the user pick a delivery area or a saved address from the governorate data held in
 * AppConstants.governorateModel, and shows it as a sectioned list with one header per group.
 * getGovernoratesList builds the full list and setSearchResult builds a filtered copy. Both
 * replace sectionAdapter and reattach it to lvSeach, and the text watcher picks between them on
 * every edit. ContactsSection renders the rows, marks the row whose id equals selectedId, and on a
 * tap stores the tapped SearchAreaModel under SharedPreferenceUtil.AREA and closes the screen.
 * init sets selectedId before the first list is built, so the check mark shows on the first
 * display.
 */
package com.valvalio.toffaha.mobileapp.activity

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.valvalio.toffaha.mobileapp.BaseActivity
import com.valvalio.toffaha.mobileapp.R
import com.valvalio.toffaha.mobileapp.app.ToffahaApplication
import com.valvalio.toffaha.mobileapp.googleanalytics.TrackerName
import com.valvalio.toffaha.mobileapp.model.governorateModel.SearchAreaModel
import com.valvalio.toffaha.mobileapp.model.search.SearchResponseDataItem
import com.valvalio.toffaha.mobileapp.util.AppConstants
import com.valvalio.toffaha.mobileapp.util.SharedPreferenceUtil

import io.github.luizgrp.sectionedrecyclerviewadapter.Section
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter
import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection

import kotlinx.android.synthetic.main.activity_search_area.*

class SearchAreaActivity : BaseActivity() {
    // Recreated on every rebuild, so it only ever holds the sections of the latest full or
    // filtered list.
    private var sectionAdapter: SectionedRecyclerViewAdapter? = null
    var listSeachVo: List<SearchResponseDataItem>? = null
    // Holds the customerAddressId of the previously stored area object and stays empty when none
    // is stored; rows are highlighted by comparing their id against it.
    var selectedId = ""

    private inner class HeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var tvTitle: TextView = view.findViewById<View>(R.id.tvTitle) as TextView
    }

    private inner class ItemViewHolder(private val rootView: View) : RecyclerView.ViewHolder(rootView) {
        var tvItem: TextView = rootView.findViewById<View>(R.id.tvTitle) as TextView
        var imgChecked: ImageView = rootView.findViewById<View>(R.id.imgChecked) as ImageView

    }

    // Renders one header plus a row per SearchAreaModel. The same class serves the saved-address
    // group and each governorate group, so binding must handle both kinds of entry.
    inner class ContactsSection(internal var title: String, internal var list: ArrayList<SearchAreaModel>) : StatelessSection(SectionParameters.builder()
            .itemResourceId(R.layout.item_search_listitem)
            .headerResourceId(R.layout.item_search_header_listitem)
            .build()) {
        override fun getContentItemsTotal(): Int {
            return list.size
        }

        override fun getItemViewHolder(view: View): RecyclerView.ViewHolder? {
            return ItemViewHolder(view)
        }

        /**
         * Holders are reused while scrolling, so both the check icon's visibility and the text
         * colour are set on every bind, not only for the selected row.
         */
        override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val itemHolder = holder as ItemViewHolder
            val item = this.list[position]
            // Area entries show the area name, saved addresses show the address
            var itemName = item.areanameAr!!.toString()
            // Saved-address entries are built with empty strings as the two trailing name
            // arguments, so an empty Arabic area name is what routes them to the address branch.
            if (itemName != null && itemName.length > 0) {
                if (AppConstants.isEnglishLang) {
                    itemName = item.areaname.toString()
                }
            } else {
                itemName = item.addressAr
                if (AppConstants.isEnglishLang) {
                    itemName = item.address.toString()
                }
            }

            itemHolder.tvItem.setText(itemName)

            // Example: if the stored object had customerAddressId "12" and this entry's id is
            // "12", the row gets the check icon and the primary colour; every other row gets the
            // title colour.
            if (selectedId == item.id) {
                itemHolder.imgChecked.visibility = View.VISIBLE
                itemHolder.tvItem.setTextColor(itemHolder.tvItem.context.resources.getColor(R.color.colorPrimary))
            } else {
                itemHolder.imgChecked.visibility = View.GONE
                itemHolder.tvItem.setTextColor(itemHolder.tvItem.context.resources.getColor(R.color.text_title))
            }

            // The whole model is stored, so whoever reads SharedPreferenceUtil.AREA after this
            // activity finishes gets the chosen area or address; nothing is passed back any other
            // way.
            itemHolder.itemView.setOnClickListener {
                SharedPreferenceUtil.setCustomObject(applicationContext!!, SharedPreferenceUtil.AREA, item)
                setActivityFinished()
            }

        }

        override fun getHeaderViewHolder(view: View): RecyclerView.ViewHolder {
            return HeaderViewHolder(view)
        }

        override fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder) {
            (holder as HeaderViewHolder).tvTitle.text = title
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_area)
        init()
    }

    // Must run after setContentView because it touches the synthetic views. It reads the stored
    // selection before the first list build so the initial bind can mark it.
    fun init() {
        ToffahaApplication.mInstance!!.setTrackScreenView(this, TrackerName.TrackerScreenView.searchAreaActivity)
        tvScreenTitle.text = getString(R.string.search)

        imgClose.setOnClickListener {
            hideKeyBoard()
            setActivityFinished()
        }


        // Only the customerAddressId of the stored object is used; a null object or a null or
        // empty id leaves selectedId unchanged.
        val area = getAreaObject(mActivity!!)
        if (area != null && !area.customerAddressId.isNullOrEmpty()) {
            selectedId = area.customerAddressId!!
        }

        edtSearch.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {}
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            // Runs on each text change and rebuilds the whole adapter. Text that is empty or only
            // whitespace restores the unfiltered list, so typing "  " shows everything again.
            override fun onTextChanged(searchValue: CharSequence, start: Int, before: Int, count: Int) {
                val s = searchValue.toString()
                if (s.trim().length > 0) {
                    setSearchResult()
                } else {
                    getGovernoratesList()
                }
            }
        })

        getGovernoratesList()

    }

    // Routes back navigation through the close button, so the keyboard is hidden and the same
    // finishing path is used.
    override fun onBackPressed() {
        imgClose.performClick()
    }


    // Builds the unfiltered list: first a saved-address section, then one section per governorate
    // holding that governorate's areas in model order.
    fun getGovernoratesList() {
        sectionAdapter = SectionedRecyclerViewAdapter()

        val gModel = AppConstants.governorateModel

        //Saved Address
        val tempSavedAddressList = ArrayList<SearchAreaModel>()
        // Saved addresses are copied into SearchAreaModel so both kinds of entry can share
        // ContactsSection. customerAddressId is passed in the two argument positions where area
        // entries pass the area id.
        for (i in 0 until gModel!!.savedAddresses!!.size) {
            val savedAddressModel = gModel.savedAddresses!![i]
            tempSavedAddressList.add(
                SearchAreaModel(savedAddressModel.minimumOrder,
                    savedAddressModel.addressAr,
                    savedAddressModel.address,
                    savedAddressModel.customerAddressId,
                    savedAddressModel.deliveryCharges,
                    savedAddressModel.governoratesId,
                    savedAddressModel.areaId,
                    savedAddressModel.customerAddressId, "", ""))
        }
        // An empty group gets no section, so no header appears without rows under it.
        if (tempSavedAddressList.size > 0) {
            sectionAdapter!!.addSection(ContactsSection(getString(R.string.saved_address), tempSavedAddressList) as Section)
        }


        //Area List
        for (i in 0 until gModel.data!!.size) {
            val governorate = gModel.data!![i].governorate
            val tempModelList = ArrayList<SearchAreaModel>()
            for (j in 0 until gModel.data!![i].area!!.size) {
                val area = gModel.data!![i].area!![j]
                tempModelList.add(
                    SearchAreaModel(area.minimumOrder.toString(), "", "", area.id.toString(),
                        area.deliveryCharges.toString(),
                        area.governoratesId.toString(),
                        area.id.toString(),
                        area.id, area.areaname, area.areanameAr))

            }
            if (tempModelList.size > 0) {
                // The header uses the English governorate name only when
                // AppConstants.isEnglishLang is set, otherwise the Arabic one.
                val title = if (AppConstants.isEnglishLang) governorate!!.name.toString() else governorate!!.nameAr.toString()
                sectionAdapter!!.addSection(ContactsSection(title, tempModelList) as Section)
            }
        }
        // A new layout manager is attached with each new adapter on every rebuild.
        lvSeach.layoutManager = LinearLayoutManager(applicationContext)
        lvSeach.adapter = sectionAdapter

    }

    // Builds the same sections as getGovernoratesList but keeps only entries whose displayed name
    // contains the query, ignoring case. It does nothing when isNetworkAvailable returns false,
    // which leaves the current list on screen.
    fun setSearchResult() {

        if (isNetworkAvailable()) {

            // The progress bar is shown and hidden within this same call, which filters the
            // in-memory model without waiting on anything.
            progressBar.visibility = View.VISIBLE
            sectionAdapter = SectionedRecyclerViewAdapter()
            // The query is lower-cased, as the names it is matched against are.
            val search = getEditTextValue(edtSearch).lowercase()

            val gModel = AppConstants.governorateModel


            //Saved Address
            val tempSavedAddressList = ArrayList<SearchAreaModel>()
            for (i in 0 until gModel!!.savedAddresses!!.size) {
                val savedAddressModel = gModel.savedAddresses!![i]
                val model = SearchAreaModel(savedAddressModel.minimumOrder,
                    savedAddressModel.addressAr,
                    savedAddressModel.address,
                    savedAddressModel.customerAddressId,
                    savedAddressModel.deliveryCharges,
                    savedAddressModel.governoratesId,
                    savedAddressModel.areaId,
                    savedAddressModel.customerAddressId, "", "")
                // A saved address is matched on its text in the current language, the same text
                // its row will display.
                var addressText = model.addressAr
                if (AppConstants.isEnglishLang) {
                    addressText = model.address.toString()
                }
                // Plain substring match on lower-cased text. For example, the query "nor" matches
                // an address "North Street 5".
                if (addressText.lowercase().contains(search)) {
                    tempSavedAddressList.add(model)
                }
            }
            if (tempSavedAddressList.size > 0) {
                sectionAdapter!!.addSection(ContactsSection(getString(R.string.saved_address), tempSavedAddressList) as Section)
            }

            //Area List
            for (i in 0 until gModel.data!!.size) {
                val governorate = gModel.data!![i].governorate
                val tempModelList = ArrayList<SearchAreaModel>()
                for (j in 0 until gModel.data!![i].area!!.size) {
                    val area = gModel.data!![i].area!![j]
                    val searchAreaModel = SearchAreaModel(area.minimumOrder.toString(), "", "", area.id.toString(),
                        area.deliveryCharges.toString(),
                        area.governoratesId.toString(),
                        area.id.toString(),
                        area.id, area.areaname, area.areanameAr)
                    // An area is matched on its Arabic name unless English is active and the
                    // Arabic name is non-empty, mirroring how onBindItemViewHolder picks the
                    // label.
                    var areaText = searchAreaModel.areanameAr!!.toString()
                    if (areaText != null && areaText.length > 0) {
                        if (AppConstants.isEnglishLang) {
                            areaText = searchAreaModel.areaname.toString()
                        }
                    }
                    if (areaText.lowercase().contains(search)) {
                        tempModelList.add(searchAreaModel)
                    }
                }
                // A governorate appears in the results only if at least one of its areas matched.
                // Its header follows the same language rule as the full list.
                if (tempModelList.size > 0) {
                    val title = if (AppConstants.isEnglishLang) governorate!!.name.toString() else governorate!!.nameAr.toString()
                    sectionAdapter!!.addSection(ContactsSection(title, tempModelList) as Section)
                }
            }
            lvSeach.layoutManager = LinearLayoutManager(applicationContext)
            lvSeach.adapter = sectionAdapter
            progressBar.visibility = View.GONE
        }

    }
}
