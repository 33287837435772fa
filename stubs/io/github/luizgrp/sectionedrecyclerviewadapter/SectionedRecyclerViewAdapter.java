// Stand-in for the unserved SectionedRecyclerViewAdapter library (io.github.luizgrp): only the
// members this app calls.
package io.github.luizgrp.sectionedrecyclerviewadapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * A RecyclerView adapter that lays its sections one after another and hands each row to its
 * section: the header row to getHeaderViewHolder/onBindHeaderViewHolder, the others to
 * getItemViewHolder/onBindItemViewHolder with the position inside the section.
 */
public class SectionedRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_ITEM = 1;
    /**
     * Two view types per section here (header 2i, item 2i+1); the library reserves more per
     * section for a footer and for its loading, failed and empty states.
     */
    private static final int VIEW_TYPE_QTY = 2;

    private final List<Section> sections = new ArrayList<>();

    public SectionedRecyclerViewAdapter() {
    }

    /** Adds the section at the end and returns the tag it was given. */
    public String addSection(Section section) {
        sections.add(section);
        // The tag is not kept, unlike the library, which stores each section under its tag so it
        // can be looked up later.
        return UUID.randomUUID().toString();
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (Section section : sections) {
            count += section.getSectionItemsTotal();
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        int start = 0;
        for (int i = 0; i < sections.size(); i++) {
            Section section = sections.get(i);
            int end = start + section.getSectionItemsTotal();
            if (position < end) {
                boolean header = section.headerResourceId != null && position == start;
                return i * VIEW_TYPE_QTY + (header ? VIEW_TYPE_HEADER : VIEW_TYPE_ITEM);
            }
            start = end;
        }
        throw new IndexOutOfBoundsException("Invalid position " + position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Section section = sections.get(viewType / VIEW_TYPE_QTY);
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType % VIEW_TYPE_QTY == VIEW_TYPE_HEADER) {
            View view = inflater.inflate(section.headerResourceId, parent, false);
            return section.getHeaderViewHolder(view);
        }
        View view = inflater.inflate(section.itemResourceId, parent, false);
        return section.getItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int start = 0;
        for (Section section : sections) {
            int end = start + section.getSectionItemsTotal();
            if (position < end) {
                if (section.headerResourceId != null) {
                    if (position == start) {
                        section.onBindHeaderViewHolder(holder);
                        return;
                    }
                    start++;
                }
                section.onBindItemViewHolder(holder, position - start);
                return;
            }
            start = end;
        }
        throw new IndexOutOfBoundsException("Invalid position " + position);
    }
}
