/*
 * Stand-in for com.google.android.gms.internal.zzt (an obfuscated Play services class; no served
 * play-services jar has it), written from this project's one use: TAG as a log tag. The value is
 * this stand-in's own.
 */
package com.google.android.gms.internal;

public final class zzt {
    public static final String TAG = "FirebaseInstanceId";

    private zzt() {
    }
}
