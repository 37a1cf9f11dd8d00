// Stand-in for the hybrid framework's offline resource manager: pages are always loaded from the network.
package com.lantalio.hy.res;

import android.content.Context;

public class HyResInitializer {
    private static HyResInitializer instance;

    public static synchronized HyResInitializer getInstance(Context context) {
        if (instance == null) {
            instance = new HyResInitializer();
        }
        return instance;
    }
}
