package com.google.firebase.iid;

import java.util.UUID;

/**
 * Plain stand-in for the push service's instance ID (the push library is not served by any
 * registry): one instance per process, whose token is a random ID made on first use.
 */
public class FirebaseInstanceId {

    private static FirebaseInstanceId instance;
    private String token;

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) instance = new FirebaseInstanceId();
        return instance;
    }

    public synchronized String getToken() {
        if (token == null) token = UUID.randomUUID().toString();
        return token;
    }
}
