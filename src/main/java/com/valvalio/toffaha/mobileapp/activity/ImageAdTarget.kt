/*
 * Glide target that puts a loaded ad bitmap into an image view and hides the loading dots on both
 * success and failure. Each callback reads its views from the Ref.ObjectRef holders when it fires,
 * so they must be set by then. A failed load leaves the image view as it was.
 */
package com.valvalio.toffaha.mobileapp.activity

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView

import com.agrawalsuneet.dotsloader.loaders.LazyLoader
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

import kotlin.jvm.internal.Ref

class ImageAdTarget(
    private val lazyLoader: Ref.ObjectRef<LazyLoader>,
    private val ivAdvertiseImage: Ref.ObjectRef<ImageView>
) : CustomTarget<Bitmap>() {

    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
        lazyLoader.element!!.visibility = View.GONE
        ivAdvertiseImage.element!!.setImageBitmap(resource)
    }

    override fun onLoadCleared(placeholder: Drawable?) {}

    override fun onLoadFailed(errorDrawable: Drawable?) {
        lazyLoader.element!!.visibility = View.GONE
    }
}
