/*
 * Holds bitmaps in memory for Volley's ImageLoader, keyed by URL, evicting the least recently used
 * ones once their summed kilobytes pass the limit.
 */
package com.valvalio.toffaha.mobileapp.util

import android.graphics.Bitmap
import androidx.collection.LruCache
import com.android.volley.toolbox.ImageLoader

class LruBitmapCache(sizeInKiloBytes: Int = defaultLruCacheSize)
    : LruCache<String, Bitmap>(sizeInKiloBytes), ImageLoader.ImageCache {

    /**
     * Weighs each entry in kilobytes to match the limit: rowBytes 400 and height 100 give 39.
     */
    override fun sizeOf(key: String, value: Bitmap): Int = value.rowBytes * value.height / 1024

    override fun getBitmap(url: String) = get(url)

    override fun putBitmap(url: String, bitmap: Bitmap) {
        put(url, bitmap)
    }

    companion object {

        val defaultLruCacheSize: Int
            get() {
                val maxMemory = (Runtime.getRuntime().maxMemory() / 1024).toInt()

                return maxMemory / 8
            }
    }
}
