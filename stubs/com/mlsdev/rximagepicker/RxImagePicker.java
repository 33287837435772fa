// Stand-in for the unserved RxImagePicker library (com.mlsdev.rximagepicker): only the members
// this app calls. No camera or gallery can be opened here, so a request answers with the image(s)
// a test handed over through nextImage/nextImages, or else completes with no image.
package com.mlsdev.rximagepicker;

import android.net.Uri;

import androidx.fragment.app.FragmentManager;

import io.reactivex.Observable;

import java.util.List;

public class RxImagePicker {

    private static Uri nextImage;
    private static List<Uri> nextImages;

    private RxImagePicker() {
    }

    /** Test hook: the next requestImage answers with this image. */
    public static synchronized void nextImage(Uri uri) {
        nextImage = uri;
    }

    /** Test hook: the next requestMultipleImages answers with these images. */
    public static synchronized void nextImages(List<Uri> uris) {
        nextImages = uris;
    }

    public static RxImagePicker with(FragmentManager fragmentManager) {
        // fragmentManager is ignored because this stub opens no picker; the library uses it to
        // host the picker.
        return new RxImagePicker();
    }

    public Observable<Uri> requestImage(Sources source) {
        Uri uri;
        synchronized (RxImagePicker.class) {
            uri = nextImage;
            nextImage = null;
        }
        // The source is ignored: any Sources value gets the handed-over image.
        return uri == null ? Observable.<Uri>empty() : Observable.just(uri);
    }

    public Observable<List<Uri>> requestMultipleImages() {
        List<Uri> uris;
        synchronized (RxImagePicker.class) {
            uris = nextImages;
            nextImages = null;
        }
        return uris == null ? Observable.<List<Uri>>empty() : Observable.just(uris);
    }
}
