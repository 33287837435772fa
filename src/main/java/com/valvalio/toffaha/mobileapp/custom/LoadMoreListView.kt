/*
 * Each constructor makes the view its own scroll listener. A busy flag and the last scroll state
 * then decide when onLoadMore fires.
 */
package com.valvalio.toffaha.mobileapp.custom

import android.content.Context
import android.util.AttributeSet
import android.widget.AbsListView
import android.widget.ListView

/**
 * ListView that asks for the next page when it is scrolled to its last row. One request runs
 * at a time: the listener is not called again until onLoadMoreComplete.
 */
class LoadMoreListView : ListView, AbsListView.OnScrollListener {

    interface OnLoadMoreListener {
        fun onLoadMore()
    }

    private var onLoadMoreListener: OnLoadMoreListener? = null
    /**
     * Set when a request starts and cleared only by onLoadMoreComplete. If the owner never calls
     * that, no further page is requested.
     */
    private var isLoadingMore = false
    /**
     * Starts idle, so the onScroll calls from the first layout are ignored.
     */
    private var scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE

    constructor(context: Context) : super(context) {
        // The list's single listener slot now holds this view. A later setOnScrollListener call by
        // a caller would replace it and stop paging.
        super.setOnScrollListener(this)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        super.setOnScrollListener(this)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        super.setOnScrollListener(this)
    }

    fun setOnLoadMoreListener(onLoadMoreListener: OnLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener
    }

    /**
     * Called by the owner when the page it asked for has arrived (or there is none), so the next
     * scroll to the end can ask again.
     */
    fun onLoadMoreComplete() {
        isLoadingMore = false
    }

    override fun onScrollStateChanged(view: AbsListView?, scrollState: Int) {
        this.scrollState = scrollState
    }

    override fun onScroll(view: AbsListView?, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
        // Only a scroll by the user counts: the layout passes after each page arrives also call
        // onScroll, and must not chain requests by themselves.
        if (onLoadMoreListener == null || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            return
        }
        // Rows 20 to 29 visible out of 30 give 20 + 10 >= 30, so the end has been reached. An
        // empty list gives 0 + 0 >= 0 and also counts once the user scrolls.
        if (!isLoadingMore && firstVisibleItem + visibleItemCount >= totalItemCount) {
            isLoadingMore = true
            onLoadMoreListener!!.onLoadMore()
        }
    }
}
