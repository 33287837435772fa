// Stand-in for the unserved SectionedRecyclerViewAdapter library (io.github.luizgrp): only the
// members this app calls.
package io.github.luizgrp.sectionedrecyclerviewadapter;

/** The layouts a section inflates: one per item, and one for its header if given. */
public class SectionParameters {

    final int itemResourceId;
    final Integer headerResourceId;

    private SectionParameters(Builder builder) {
        this.itemResourceId = builder.itemResourceId;
        this.headerResourceId = builder.headerResourceId;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private int itemResourceId;
        private Integer headerResourceId;

        public Builder itemResourceId(int itemResourceId) {
            this.itemResourceId = itemResourceId;
            return this;
        }

        public Builder headerResourceId(int headerResourceId) {
            this.headerResourceId = headerResourceId;
            return this;
        }

        public SectionParameters build() {
            return new SectionParameters(this);
        }
    }
}
