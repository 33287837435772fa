// Stand-in for the unserved Firebase Performance library (com.google.firebase.perf): only the
// members this app calls. No monitoring service can run here; it only keeps the collection flag.
package com.google.firebase.perf;

public class FirebasePerformance {

    private static final FirebasePerformance INSTANCE = new FirebasePerformance();

    private boolean performanceCollectionEnabled;

    private FirebasePerformance() {
    }

    public static FirebasePerformance getInstance() {
        return INSTANCE;
    }

    public void setPerformanceCollectionEnabled(boolean enable) {
        // The flag is only stored here and nothing reads it; Firebase keeps the setting across
        // launches and actually switches collection.
        performanceCollectionEnabled = enable;
    }
}
