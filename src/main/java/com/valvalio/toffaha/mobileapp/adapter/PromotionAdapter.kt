/*
 * Shows promotions in a RecyclerView list, filling each row's title, image and product name in
 * English or Arabic according to AppConstants.isEnglishLang(). Binding reads promotionLists by
 * position and loads images through the application's shared image loader. It also attaches a
 * click handler to the row. A click opens PromotionDetailsActivity with the chosen item's image,
 * title and id in the intent extras. It also stores the item in the static
 * AppConstants.promotionItem, so the item is handed over both through the bundle and through
 * shared state.
 */
package com.valvalio.toffaha.mobileapp.adapter

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.toolbox.NetworkImageView
import com.valvalio.toffaha.mobileapp.R
import com.valvalio.toffaha.mobileapp.activity.PromotionDetailsActivity
import com.valvalio.toffaha.mobileapp.app.ToffahaApplication
import com.valvalio.toffaha.mobileapp.model.promotion.PromotionItem
import com.valvalio.toffaha.mobileapp.util.AppConstants

class PromotionAdapter(
    var context: Context,
    var promotionLists: List<PromotionItem>
) : RecyclerView.Adapter<PromotionAdapter.MyViewHolder>() {
    var inflater: LayoutInflater

    init {
        inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    }

    inner class MyViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        var ivPromotionImage: NetworkImageView = v.findViewById(R.id.iv_promotion_image)
        var tvPromotionName: TextView = v.findViewById(R.id.tv_promotion_name)
        var tvPromotionDetails: TextView = v.findViewById(R.id.tv_promotion_details)
        var llPromotion: LinearLayout = v.findViewById(R.id.llPromotion)
    }

    /**
     * Inflates from the parent's context with attachToRoot false, since RecyclerView attaches the
     * row view itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val context = parent.context
        val inflater = LayoutInflater.from(context)
        return MyViewHolder(
            inflater.inflate(
                R.layout.adapter_promotionlayout,
                parent, false
            )
        )
    }

    /**
     * The language check runs on every bind, so a language switch shows up once rows are rebound.
     * The English branch uses getTitle, getImage and getOfferProductNameEn, and the other branch
     * uses the Ar-suffixed getters and getOfferProductName.
     */
    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val promotionVo: PromotionItem = promotionLists[position]
        val mImageLoader = ToffahaApplication.mImageLoader
        if (AppConstants.isEnglishLang()) {
            holder.tvPromotionName.setText(promotionVo.getTitle())
            holder.ivPromotionImage.setImageUrl(promotionVo.getImage(), mImageLoader)
            holder.tvPromotionDetails.setText(promotionVo.getOfferProductNameEn())
        } else {
            holder.tvPromotionName.setText(promotionVo.getTitleAr())
            holder.ivPromotionImage.setImageUrl(promotionVo.getImageAr(), mImageLoader)
            holder.tvPromotionDetails.setText(promotionVo.getOfferProductName())
        }

        // A new listener replaces the previous one on each bind, so a recycled row never opens the
        // item it showed before.
        holder.llPromotion.setOnClickListener(View.OnClickListener {
            // Promotions of type "4" have no details screen
            if (TextUtils.equals(promotionVo.getPromotionType(), "4")) {
                return@OnClickListener
            }
            val promotion_intent = Intent(
                context,
                PromotionDetailsActivity::class.java
            )
            val bundle = Bundle()
            // Assigned before startActivity, so the static already holds this item when the
            // activity is launched; each later click overwrites it.
            AppConstants.promotionItem = promotionVo
            if (AppConstants.isEnglishLang()) {
                bundle.putString("promotion_image", promotionVo.getImage())
                bundle.putString("promotion_title", promotionVo.getTitle())
                // The id is the same in both branches; only the image and title follow the
                // language.
                bundle.putString("promotion_id", promotionVo.id)
            } else {
                bundle.putString("promotion_image", promotionVo.getImageAr())
                bundle.putString("promotion_title", promotionVo.getTitleAr())
                bundle.putString("promotion_id", promotionVo.id)
            }
            promotion_intent.putExtras(bundle)
            // Starts the activity with the adapter's constructor context, not the row view's
            // context.
            context.startActivity(promotion_intent)
        })
    }

    override fun getItemCount(): Int {
        return promotionLists.size
    }
}
