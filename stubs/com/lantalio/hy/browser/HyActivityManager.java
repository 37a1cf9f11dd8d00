// Stand-in for the hybrid framework's router: opens "<scheme>://hy..." links in the registered web activity.
package com.lantalio.hy.browser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lantalio.atomenv.GlobalEnv;

public class HyActivityManager {
    private static final HyActivityManager instance = new HyActivityManager();
    private Class<? extends HyWebBaseActivity> webActivity;

    public static HyActivityManager getInstance() {
        return instance;
    }

    public void registerCustomWebActivity(Class<? extends HyWebBaseActivity> activity) {
        webActivity = activity;
    }

    /** Returns false, opening nothing, when the link is no hy scheme or no web activity is registered. */
    public boolean open(Context context, String scheme) {
        String prefix = GlobalEnv.getInstance().getHyEnv().getScheme() + "://hy";
        if (webActivity == null || !scheme.regionMatches(true, 0, prefix, 0, prefix.length())) {
            return false;
        }
        Intent intent = new Intent(context, webActivity).putExtra("params", scheme);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        return true;
    }
}
