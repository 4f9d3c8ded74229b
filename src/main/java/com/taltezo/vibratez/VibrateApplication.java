/*
 * Runs before any activity and gives the string store and the remote config the context they need,
 * since screens read both.
 */
package com.taltezo.vibratez;

import android.app.Application;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import d.a.a.a.h.g;

/**
 * Hands the application context to the string store and the remote config once, at start.
 */
public class VibrateApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        g.init(this);
        FirebaseRemoteConfig.init(this);
    }
}
