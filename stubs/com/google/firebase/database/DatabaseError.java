/*
 * Stand-in for Firebase's DatabaseError (com.google.firebase.database). The in-process database
 * never fails a read, so nothing makes one.
 */
package com.google.firebase.database;

public class DatabaseError {
    private final int code;

    DatabaseError(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
