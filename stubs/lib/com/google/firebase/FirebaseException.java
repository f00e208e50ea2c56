// Stand-in for Firebase's exception type (Firebase's sign-in library is not served by any registry).
package com.google.firebase;

public class FirebaseException extends Exception {
    public FirebaseException(String message) {
        super(message);
    }
}
