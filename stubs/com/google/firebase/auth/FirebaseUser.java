/*
 * Stand-in for Firebase sign-in's user (com.google.firebase.auth): the one local user.
 */
package com.google.firebase.auth;

public class FirebaseUser {
    private final String uid;

    FirebaseUser(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }
}
