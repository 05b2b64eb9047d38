// Stand-in for a Google Play services internal type that ll returns: plain.
package com.google.android.gms.internal;

import android.content.Context;

public class ku extends lf {
    public ku(Context context, boolean useFallback, Object value, ls event, lu inner) {
    }
}
