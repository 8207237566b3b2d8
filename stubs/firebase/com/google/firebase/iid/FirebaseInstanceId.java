/*
 * Stand-in for Firebase's instance id, which needs Google's servers and Play services. The token
 * is a random id, made the first time the app asks for it in a run and kept until the app stops.
 */
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId
{
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();

    private final String token = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance()
    {
        return instance;
    }

    public String getToken()
    {
        return token;
    }
}
