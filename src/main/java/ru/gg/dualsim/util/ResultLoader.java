package ru.gg.dualsim.util;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

public abstract class ResultLoader<D> extends AsyncTaskLoader<D> {
    private D result;
    public ResultLoader(Context context) {
        super(context);
    }

    @Override
    public void deliverResult(D data) {
        // The result is kept and passed to super only while isReset() returns false; otherwise it is
        // dropped and the cached value stays as it was.
        if (!isReset()) {
            result = data;
            super.deliverResult(data);
        }
    }
    @Override
    protected void onStartLoading() {
        if (result != null) {
            deliverResult(result);
        }
        // forceLoad() runs when nothing is cached yet, or when takeContentChanged() returns true even though a cached
        // result was just delivered.
        if (takeContentChanged() || result == null) {
            forceLoad();
        }
    }
    @Override
    protected void onStopLoading() {
        cancelLoad();
    }
    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        // Cleared after onStopLoading() so a later onStartLoading() finds nothing cached.
        result = null;
    }
}
