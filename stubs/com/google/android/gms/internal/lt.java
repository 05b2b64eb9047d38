// Stand-in for a Google Play services internal callbacks type that ll reads: plain.
package com.google.android.gms.internal;

public interface lt {
    lt s();

    Object d();

    Object i();

    Object g();

    Object c();
}
