// Stand-in for the unserved RxImagePicker library (com.mlsdev.rximagepicker): only the members
// this app calls.
package com.mlsdev.rximagepicker;

/** Where RxImagePicker takes an image from. */
public enum Sources {
    /**
     * Only CAMERA exists here; the library's enum also has GALLERY, DOCUMENTS and CHOOSER.
     */
    CAMERA
}
