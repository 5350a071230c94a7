// Stand-in for FirebaseNetworkException (com.google.firebase:firebase-common), the error Firebase
// calls end with when the network fails; its base FirebaseException comes from play-services-basement.
package com.google.firebase;

public class FirebaseNetworkException extends FirebaseException {

    public FirebaseNetworkException(String message) {
        super(message);
    }
}
