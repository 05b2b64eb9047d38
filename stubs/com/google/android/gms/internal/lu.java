// Stand-in for a Google Play services internal type that ll builds: plain.
package com.google.android.gms.internal;

import android.content.Context;

public class lu {
    public lu(Context context, Object first, Object second, aqq sdk, Object third) {
    }
}
