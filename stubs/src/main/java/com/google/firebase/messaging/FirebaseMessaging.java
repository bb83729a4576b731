// Stand-in for Firebase's com.google.firebase.messaging.FirebaseMessaging (Firebase is not served).
// No Firebase server is reachable, so the registration token is made here: a random id, made once
// per install and kept in the app's preferences.
package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.lang.reflect.Method;
import java.util.UUID;

public class FirebaseMessaging {
    private static FirebaseMessaging instance;

    private FirebaseMessaging() {
    }

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    public Task<String> getToken() {
        Context context = applicationContext();
        if (context == null) {
            return Tasks.forException(new IllegalStateException("no application context"));
        }
        SharedPreferences prefs = context.getSharedPreferences("firebase_messaging_standin", Context.MODE_PRIVATE);
        String token = prefs.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("token", token).apply();
        }
        return Tasks.forResult(token);
    }

    private static Context applicationContext() {
        try {
            Method current = Class.forName("android.app.ActivityThread").getMethod("currentApplication");
            return (Context) current.invoke(null);
        } catch (Exception e) {
            return null;
        }
    }
}
