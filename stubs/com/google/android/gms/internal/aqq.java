// Stand-in for a Google Play services internal type that ll names: plain.
package com.google.android.gms.internal;

public class aqq {
}
