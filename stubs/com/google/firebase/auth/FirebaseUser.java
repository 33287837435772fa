// Stand-in for the unserved Firebase Auth library (com.google.firebase.auth): only the members
// this app calls. FirebaseAuth never has a signed-in user here, so no instance is ever made.
package com.google.firebase.auth;

public abstract class FirebaseUser {

    /**
     * This stub's delete returns nothing; Firebase's delete returns a Task<Void>.
     */
    public abstract void delete();
}
