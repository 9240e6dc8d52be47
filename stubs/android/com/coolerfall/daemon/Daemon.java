// Stand-in for the native keep-alive daemon of the Android-AppDaemon library, which no registry serves: it does nothing.
package com.coolerfall.daemon;

import android.content.Context;

/**
 * Would restart the given service from a separate process every interval. Here the service is
 * kept only by the system's own rules (AlarmService also runs in the foreground).
 */
public class Daemon {

    public static void run(Context context, Class<?> daemonService, int interval) {
    }
}
