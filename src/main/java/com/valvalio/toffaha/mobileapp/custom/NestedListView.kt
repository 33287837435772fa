/*
 * Only the height spec is replaced; the width spec from the parent passes through unchanged.
 */
package com.valvalio.toffaha.mobileapp.custom

import android.content.Context
import android.util.AttributeSet
import android.widget.ListView

/**
 * ListView placed inside a scrolling parent: it measures every row and takes their full height,
 * so the parent does the scrolling.
 */
class NestedListView : ListView {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The largest size MeasureSpec can carry, so no row is cut off.
        val expandSpec = MeasureSpec.makeMeasureSpec(Int.MAX_VALUE shr 2, MeasureSpec.AT_MOST)
        // With AT_MOST and this bound, ListView measures its rows and takes their summed height,
        // so the parent sees the full list.
        super.onMeasure(widthMeasureSpec, expandSpec)
    }
}
