/*
 * Renders mixed search results, where each ProductDataItem is a category or a product depending on
 * its type string, compared without regard to case. Binding reads the localized name and the image
 * URL from the matching sub-object, and the shared Volley ImageLoader fetches the image into a
 * NetworkImageView. A tap on a category opens ProductActivity with the category id and name. A tap
 * on a product first stores the item in AppConstants.productDataItem and then opens
 * ProductDetailsActivity. Both paths finish with a slide animation whose direction follows the
 * language.
 */
package com.rallatro.kshitijacademy.adapters

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.toolbox.ImageLoader
import com.android.volley.toolbox.NetworkImageView
import com.valvalio.toffaha.mobileapp.BaseActivity
import com.valvalio.toffaha.mobileapp.R
import com.valvalio.toffaha.mobileapp.activity.ProductActivity
import com.valvalio.toffaha.mobileapp.activity.ProductDetailsActivity
import com.valvalio.toffaha.mobileapp.app.ToffahaApplication
import com.valvalio.toffaha.mobileapp.custom.TextViewPlus
import com.valvalio.toffaha.mobileapp.model.product.ProductDataItem
import com.valvalio.toffaha.mobileapp.util.AppConstants

class SearchRecyclerViewAdapter(
    private val mActivity: Activity, private var mCategoriesList: List<ProductDataItem>? = null
) : RecyclerView.Adapter<SearchRecyclerViewAdapter.MyViewHolder>() {

    /**
     * The application-wide Volley loader, passed to every setImageUrl call.
     */
    private var mImageLoader: ImageLoader

    inner class MyViewHolder(v: View) : RecyclerView.ViewHolder(v) {

        var tvTitle: TextViewPlus? = v.findViewById(R.id.tvTitle)
        var imgCategory: NetworkImageView? = v.findViewById(R.id.imgCategory)

    }

    val listSize: Int
        get() = mCategoriesList!!.size

    fun getData(): List<ProductDataItem> {
        return mCategoriesList!!
    }

    fun update(categoriesList: List<ProductDataItem>) {
        this.mCategoriesList = categoriesList
        notifyDataSetChanged()

    }

    init {
        this.mImageLoader = ToffahaApplication.mImageLoader!!
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_search, parent, false)

        return MyViewHolder(itemView)
    }

    override fun onBindViewHolder(viewHolder: MyViewHolder, position: Int) {
        val searchVo = mCategoriesList!![position]

        // Shown while the URL loads and when the load fails. It is set on every bind because
        // holders are recycled.
        viewHolder.imgCategory!!.setDefaultImageResId(R.mipmap.ic_placeholder)
        viewHolder.imgCategory!!.setErrorImageResId(R.mipmap.ic_placeholder)

        // An item whose type is neither "category" nor "product" keeps this empty title, and no
        // new image URL is set for it.
        var name = ""


        // With ignoreCase set to true, "Category" or "CATEGORY" match as well.
        if (searchVo.type.equals("category", true)) {
            val productCategory = searchVo.productCategory

            if (AppConstants.isEnglishLang()) {
                name = productCategory!!.catNameEn
            } else {
                name = productCategory!!.catName
            }

            // Categories take their picture from newDesign. productCategory is known to be
            // non-null here because of the !! above.
            viewHolder.imgCategory!!.setImageUrl(productCategory.newDesign, mImageLoader)

        } else if (searchVo.type.equals("product", true)) {
            val product = searchVo.product

            if (AppConstants.isEnglishLang()) {
                name = product!!.pNameEn
            } else {
                name = product!!.pName
            }

            // Products take their picture from pImage.
            viewHolder.imgCategory!!.setImageUrl(product.pImage, mImageLoader)
        }
        viewHolder.tvTitle!!.text = name

        // The listener captures this row's searchVo, so the type is checked again when the row is
        // tapped.
        viewHolder.itemView.setOnClickListener {

            if (searchVo.type.equals("category", true)) {
                val productCategory = searchVo.productCategory

                val intent = Intent(mActivity, ProductActivity::class.java)
                // The receiving screen reads the "id" and "title" extras. The title follows the
                // same language choice as the row text.
                intent.putExtra("id", productCategory!!.catId)
                if (AppConstants.isEnglishLang()) {
                    intent.putExtra("title", productCategory.catNameEn)
                } else {
                    intent.putExtra("title", productCategory.catName)
                }
                mActivity.startActivity(intent)

                // overridePendingTransition comes right after startActivity so that it applies to
                // that launch. The directions are mirrored for languages other than English.
                if (AppConstants.isEnglishLang()) {
                    BaseActivity.mActivity!!.overridePendingTransition(
                        R.anim.slide_in_right,
                        R.anim.slide_out_left
                    )
                } else {
                    BaseActivity.mActivity!!.overridePendingTransition(
                        R.anim.slide_in_left,
                        R.anim.slide_out_right
                    )
                }
            } else if (searchVo.type.equals("product", true)) {


                // Keeps the whole selected item in AppConstants, in addition to the id extra
                // passed in the intent.
                AppConstants.productDataItem = searchVo

                val intent = Intent(mActivity, ProductDetailsActivity::class.java)
                intent.putExtra("id", searchVo.product!!.pId)
                if (AppConstants.isEnglishLang()) {
                    // The details title comes from the item's productCategory, not from the
                    // product, so product results also need a non-null productCategory.
                    intent.putExtra("title", searchVo.productCategory!!.catNameEn)
                } else {
                    intent.putExtra("title", searchVo.productCategory!!.catName)
                }

                mActivity.startActivity(intent)

                if (AppConstants.isEnglishLang()) {
                    BaseActivity.mActivity!!.overridePendingTransition(
                        R.anim.slide_in_right,
                        R.anim.slide_out_left
                    )
                } else {
                    BaseActivity.mActivity!!.overridePendingTransition(
                        R.anim.slide_in_left,
                        R.anim.slide_out_right
                    )
                }

            }

        }


    }

    override fun getItemCount(): Int {
        return mCategoriesList!!.size
    }


}
