// Stand-in for the unserved SectionedRecyclerViewAdapter library (io.github.luizgrp): only the
// members this app calls.
package io.github.luizgrp.sectionedrecyclerviewadapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** One block of rows in a SectionedRecyclerViewAdapter: an optional header, then its items. */
public abstract class Section {

    final int itemResourceId;
    final Integer headerResourceId;

    public Section(SectionParameters sectionParameters) {
        this.itemResourceId = sectionParameters.itemResourceId;
        this.headerResourceId = sectionParameters.headerResourceId;
    }

    public abstract int getContentItemsTotal();

    public abstract RecyclerView.ViewHolder getItemViewHolder(View view);

    public abstract void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position);

    public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
        return new RecyclerView.ViewHolder(view) {
        };
    }

    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
    }

    /** Rows this section takes in the list: its header (if any) plus its items. */
    int getSectionItemsTotal() {
        // Counts only the header and the items; the library also counts a footer, and counts one
        // state row instead of the items while a section is not loaded.
        return (headerResourceId != null ? 1 : 0) + getContentItemsTotal();
    }
}
