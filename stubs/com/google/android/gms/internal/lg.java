// Stand-in for a Google Play services internal factory type that ll extends: plain.
package com.google.android.gms.internal;

import android.content.Context;

public abstract class lg {
    public abstract lf a(Context context, lt callbacks, int index, boolean useFallback, aqq sdk, ls event);
}
