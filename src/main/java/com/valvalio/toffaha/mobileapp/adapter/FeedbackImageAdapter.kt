/*
 * Backs a list of picked image paths, where each row shows the image through Glide and a cancel
 * icon. getView reuses row views through a RowHolder kept in the view's tag, rebinding the image
 * and click listener on every call. Tapping cancel hands the row position to
 * FeedbackFragment.removeImage, which owns the path list.
 */
package com.valvalio.toffaha.mobileapp.adapter

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import com.valvalio.toffaha.mobileapp.R
import com.valvalio.toffaha.mobileapp.fragment.FeedbackFragment
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions

class FeedbackImageAdapter(private val context: Context, private val imagePath: ArrayList<String>,
                           private val feedbackFragment: FeedbackFragment) : BaseAdapter() {

    /**
     * The inflater is built from the application context, while Glide loads use the context passed
     * in.
     */
    private var inflater: LayoutInflater? = null

    init {
        inflater = LayoutInflater.from(context.applicationContext)
    }
    override fun getCount(): Int {
        return imagePath.size
    }

    override fun getItem(position: Int): Any {
        return imagePath[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }


    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val holder: RowHolder
        val view: View
        // A row view is inflated only when there is nothing to recycle; otherwise its holder is
        // read back from the tag.
        if (convertView == null) {
            holder = RowHolder()
            view = inflater!!.inflate(R.layout.item_feedback, null)!!
            holder.imageFeedback = view.findViewById<View>(R.id.img_Feedback_Image) as ImageView
            holder.imageCancel = view.findViewById<View>(R.id.img_Feedback_Cancel) as ImageView
            view.tag = holder
        } else {
            holder = convertView.tag as RowHolder
            view = convertView;
        }

        // The image is set on every call because a recycled row may still show another path.
        setImage(holder.imageFeedback, imagePath[position])

        // The listener is replaced on each bind, so the position it captures always matches the
        // row currently shown.
        holder.imageCancel!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                feedbackFragment.removeImage(position)
            }
        })
        return view
    }

    private fun setImage(imageView: ImageView?, filePath: String?) {
        Log.d("TAG", "filePath:Gallery:$filePath")
        val options = RequestOptions()
        options.placeholder(R.drawable.ic_launcher)
        // The placeholder shows until the file loads, and corners are rounded with a 10-pixel
        // radius.
        options.transforms(RoundedCorners(10))
        Glide.with(context).load(filePath).apply(options).into(imageView!!)

    }

    private inner class RowHolder {

        internal var imageCancel: ImageView? = null
        internal var imageFeedback: ImageView? = null
    }
}
