/*
 * isEnglishLang is read on every layout pass, so a language change takes effect at the next layout
 * without a new manager.
 */
package com.valvalio.toffaha.mobileapp.custom

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager
import com.valvalio.toffaha.mobileapp.util.AppConstants

/**
 * Grid that fills its rows from the right while the app is in Arabic, whatever the view's own
 * layout direction says.
 */
class RtlGridLayoutManager(context: Context, spanCount: Int) : GridLayoutManager(context, spanCount) {

    override fun isLayoutRTL(): Boolean {
        return !AppConstants.isEnglishLang
    }
}
