/*
 * Implements the lg factory method: builds a ku from the context, fallback flag, event and a new
 * lu assembled from the callbacks' accessors and sdk, or returns null when the app's target API
 * level is too old.
 */
package com.google.android.gms.internal;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;

@bcq
public final class ll extends lg {
    @Override
    public final lf a(Context context, lt callbacks, int index, boolean useFallback, aqq sdk, ls event) {
        ApplicationInfo info = context.getApplicationInfo();
        // Apps targeting API levels below 11 get no instance.
        if (info == null || info.targetSdkVersion >= Build.VERSION_CODES.HONEYCOMB) {
            // A null ApplicationInfo takes this branch too, so it gets an instance just like a
            // new-enough target.
            return new ku(context, useFallback, callbacks.s().d(), event, new lu(context, callbacks.i(), callbacks.g(), sdk, callbacks.c()));
        }
        return null;
    }
}
