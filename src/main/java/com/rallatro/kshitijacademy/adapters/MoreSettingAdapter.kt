/*
 * Shows a short menu of rows, each with a title and an icon taken from a MoreSettingModel. Tapping
 * a row opens a screen chosen by its position, through BaseActivity.callActivity, and then plays a
 * slide animation whose direction depends on the app language. update swaps the whole list and
 * redraws it. The list is nullable but always read with !!, so it must be set before RecyclerView
 * asks for the count.
 */
package com.rallatro.kshitijacademy.adapters

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.toolbox.ImageLoader
import com.valvalio.toffaha.mobileapp.BaseActivity
import com.valvalio.toffaha.mobileapp.R
import com.valvalio.toffaha.mobileapp.activity.FavoriteActivity
import com.valvalio.toffaha.mobileapp.activity.SettingActivity
import com.valvalio.toffaha.mobileapp.app.ToffahaApplication
import com.valvalio.toffaha.mobileapp.custom.TextViewPlus
import com.valvalio.toffaha.mobileapp.model.MoreSettingModel
import com.valvalio.toffaha.mobileapp.util.AppConstants

class MoreSettingAdapter(
    private val mActivity: Activity, private var mCategoriesList: List<MoreSettingModel>? = null
) : RecyclerView.Adapter<MoreSettingAdapter.MyViewHolder>() {

    private var mImageLoader: ImageLoader

    inner class MyViewHolder(v: View) : RecyclerView.ViewHolder(v) {

        var tvTitle: TextViewPlus? = v.findViewById(R.id.tvTitle)
        var imgSetting: ImageView? = v.findViewById(R.id.imgSetting)


    }

    /**
     * Gives the same value as getItemCount and likewise needs a non-null list.
     */
    val listSize: Int
        get() = mCategoriesList!!.size

    fun getData(): List<MoreSettingModel> {
        return mCategoriesList!!
    }

    /**
     * Replaces only the reference and redraws every row, with no item-level diff.
     */
    fun update(categoriesList: List<MoreSettingModel>) {
        this.mCategoriesList = categoriesList
        notifyDataSetChanged()

    }

    init {
        // The application's shared loader must already exist when the adapter is built, or the !!
        // throws.
        this.mImageLoader = ToffahaApplication.mImageLoader!!
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_more_setting, parent, false)

        return MyViewHolder(itemView)
    }

    override fun onBindViewHolder(viewHolder: MyViewHolder, position: Int) {
        val model = mCategoriesList!![position]
        viewHolder.tvTitle!!.text = model.name
        viewHolder.imgSetting!!.setImageResource(model.imgResource)


        viewHolder.itemView.setOnClickListener {
            val bundle = Bundle()

            // The target depends on the row index, not on the model: row 0 opens favorites and row
            // 1 opens settings. Any other row starts nothing but still plays the transition below.
            when (position) {
                0 -> {
                    BaseActivity.callActivity(FavoriteActivity::class.java, bundle)
                }
                1 -> {
                    BaseActivity.callActivity(SettingActivity::class.java, bundle)
                }
            }

            // English slides the new screen in from the right and other languages mirror the
            // direction. The transition is applied to BaseActivity.mActivity, not to the
            // constructor's activity.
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

    override fun getItemCount(): Int {
        return mCategoriesList!!.size
    }


}
