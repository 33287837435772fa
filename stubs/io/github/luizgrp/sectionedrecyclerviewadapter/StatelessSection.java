// Stand-in for the unserved SectionedRecyclerViewAdapter library (io.github.luizgrp): only the
// members this app calls.
package io.github.luizgrp.sectionedrecyclerviewadapter;

/** A Section with no loading/failed/empty states: always shows its header and items. */
public abstract class StatelessSection extends Section {

    public StatelessSection(SectionParameters sectionParameters) {
        super(sectionParameters);
    }
}
