package ru.gg.dualsim.util;

import android.content.Context;
import android.support.v4.content.a_2;

public abstract class ResultLoader<D> extends a_2<D> {
    private D result;
    public ResultLoader(Context context) {
        super(context);
    }

    @Override
    public void b(D data) {
        // The result is kept and passed to super only while i() returns false; otherwise it is
        // dropped and the cached value stays as it was.
        if (!i()) {
            result = data;
            super.b(data);
        }
    }
    @Override
    protected void k() {
        if (result != null) {
            b(result);
        }
        // m() runs when nothing is cached yet, or when t() returns true even though a cached
        // result was just delivered.
        if (t() || result == null) {
            m();
        }
    }
    @Override
    protected void o() {
        l();
    }
    @Override
    protected void s() {
        super.s();
        o();
        // Cleared after o() so a later k() finds nothing cached.
        result = null;
    }
}
