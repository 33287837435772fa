/*
 * Pages at position 0 or to the right lose the pager's sliding and are moved down and shrunk in
 * proportion to their position. Pages to the left are reset to plain values, so a page that leaves
 * the stack keeps no offset or scale.
 */
package com.valvalio.toffaha.mobileapp.custom

import android.view.View
import androidx.viewpager.widget.ViewPager

/**
 * Shows the pages after the current one as a stack behind it: they stay in place instead of
 * sliding in, each one offset pixels lower and a little smaller than the page in front of it.
 * The pager must draw in reverse order (setPageTransformer(true, ...)) so the current page is on
 * top.
 */
class ViewPagerStack(private val offset: Float) : ViewPager.PageTransformer {

    override fun transformPage(page: View, position: Float) {
        if (position >= 0) {
            // This cancels the pager's own shift of position × width, so every page at or right of
            // the current one sits at the same x.
            page.translationX = -page.width * position
            page.translationY = offset * position
            // Width is 0 before the first layout; the scale waits for it.
            if (page.width > 0) {
                // For example, width 1000, offset 40 and position 1 give (1000 − 40) / 1000 =
                // 0.96. Position 2 gives 0.92.
                val scale = (page.width - offset * position) / page.width
                page.scaleX = scale
                page.scaleY = scale
            }
        } else {
            // Pages already swiped away slide out normally.
            page.translationX = 0f
            page.translationY = 0f
            page.scaleX = 1f
            page.scaleY = 1f
        }
    }
}
