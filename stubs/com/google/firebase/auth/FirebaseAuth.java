// Stand-in for the unserved Firebase Auth library (com.google.firebase.auth): only the members
// this app calls. No sign-in service runs here, so there is never a signed-in user.
package com.google.firebase.auth;

public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        // This stub always returns its one instance; Firebase's getInstance throws when no default
        // FirebaseApp is initialized.
        return INSTANCE;
    }

    /** The signed-in user: always null here. */
    public FirebaseUser getCurrentUser() {
        return null;
    }
}
