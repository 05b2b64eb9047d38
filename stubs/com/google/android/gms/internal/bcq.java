// Stand-in for a Google Play services internal marker annotation that ll carries.
package com.google.android.gms.internal;

public @interface bcq {
}
