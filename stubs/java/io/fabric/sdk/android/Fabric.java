// Stand-in for Fabric (io.fabric.sdk.android): starts the kits it is given; no service is contacted.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

/**
 * Keeps the application context and the kits it was started with.
 */
public class Fabric {
    private static final String TAG = "Fabric";

    private static volatile Fabric singleton;

    private final Context context;
    private final Kit[] kits;

    private Fabric(Context context, Kit[] kits) {
        this.context = context;
        this.kits = kits;
    }

    /**
     * Only the first call starts Fabric; later calls return the running instance.
     */
    public static Fabric with(Context context, Kit... kits) {
        synchronized (Fabric.class) {
            if (singleton == null) {
                singleton = new Fabric(context.getApplicationContext(), kits);
                Log.i(TAG, "Started with " + kits.length + " kit(s)");
            }
        }
        return singleton;
    }
}
