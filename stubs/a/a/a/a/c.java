// Stand-in for Fabric: initialisation logs the kits it gets and reports success to the callback.
package a.a.a.a;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

public class c {
    private final Crashlytics[] kits;
    private final f<c> callback;

    c(Crashlytics[] kits, f<c> callback) {
        this.kits = kits;
        this.callback = callback;
    }

    /** Initialises Fabric with the built instance. */
    public static c a(c fabric) {
        // Kits are never initialised here, unlike Fabric; success reaches the callback at once.
        Log.i("Fabric", "init with " + fabric.kits.length + " kit(s)");
        if (fabric.callback != null) {
            fabric.callback.a(fabric);
        }
        return fabric;
    }

    public static class a_2 {
        private Crashlytics[] kits = new Crashlytics[0];
        private f<c> callback;

        public a_2(Context context) {
        }

        public a_2 a(Crashlytics... kits) {
            this.kits = kits;
            return this;
        }

        public a_2 a(f<c> callback) {
            this.callback = callback;
            return this;
        }

        public c a() {
            return new c(kits, callback);
        }
    }
}
