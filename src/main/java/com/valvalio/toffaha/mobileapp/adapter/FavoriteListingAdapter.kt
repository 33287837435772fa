/*
 * Shows a vertical list in which each row is one category's title followed by a nested list of
 * that category's products. onCreateViewHolder always inflates the category layout into a
 * FavoriteHolder. onBindViewHolder passes the category at that position, along with the activity,
 * event bus and dialog callback, to FavoriteHolder.bind. bind gives the row's inner RecyclerView a
 * new ProductsAdapter, so the event bus and callback reach every product row.
 */
package com.valvalio.toffaha.mobileapp.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valvalio.toffaha.mobileapp.R
import com.valvalio.toffaha.mobileapp.activity.ProductsAdapter
import com.valvalio.toffaha.mobileapp.interfaces.OnDialogClickResponse
import com.valvalio.toffaha.mobileapp.model.category.SubCategoryResponseDataItem
import com.valvalio.toffaha.mobileapp.util.AppConstants
import kotlinx.android.synthetic.main.item_category.view.*
import org.greenrobot.eventbus.EventBus

class FavoriteListingAdapter(
        var mActivity: Activity,
        var categoryData: List<SubCategoryResponseDataItem>,
        var eventBus: EventBus,
        var onDialogClickResponses: OnDialogClickResponse)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var layoutOne = 1
    var layoutTwo = 2


    // Every row uses the category layout.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(mActivity).inflate(R
                .layout.item_category, parent,
                false)
        return FavoriteHolder(itemView)
    }


    // Binds each category in the list to a view
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder creates only FavoriteHolder and ignores
        // viewType.
        val itemView = holder as FavoriteHolder

        val category = categoryData[position]
        itemView.bind(category, mActivity, eventBus, onDialogClickResponses)
    }

    // Return the size of categoryData (invoked by the layout manager)
    override fun getItemCount(): Int {
        return categoryData.size
    }


    /**
     * View holder to display each RecylerView item
     */
    class FavoriteHolder(articleView: View) : RecyclerView.ViewHolder(articleView) {

        fun bind(category: SubCategoryResponseDataItem, mActivity: Activity, eventBus: EventBus,
                 onDialogClickResponses: OnDialogClickResponse) {
            itemView.apply {
                // A null productCategory, or a null productData inside it, makes the !! checks
                // below throw a NullPointerException during binding.
                val productCategory = category.productCategory

                relTitle.visibility = View.VISIBLE
                // The title uses catNameEn when the app language is English and catName otherwise.
                tvCategory.text = if (AppConstants.isEnglishLang())
                    category.productCategory!!.catNameEn else category.productCategory!!.catName
                // The visibilities are set on every bind because a recycled row keeps whatever
                // state the previous bind left.
                relItem.visibility = View.GONE
                line.visibility = View.GONE
                rvProducts.visibility = View.VISIBLE
                // A new layout manager and adapter are attached on each bind, so a recycled row
                // never shows the previous category's products.
                rvProducts.layoutManager = LinearLayoutManager(
                        mActivity)
                rvProducts.adapter = ProductsAdapter(mActivity,
                        ArrayList(productCategory!!.productData!!.filterNotNull()), eventBus, onDialogClickResponses, true)
            }
        }
    }


    /**
     * View holder for ad rows; binds nothing
     */
    private inner class AdsHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(position: Int) {

        }
    }
}
