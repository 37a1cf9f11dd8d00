// Stand-in for the hybrid framework's plugin interface: a page calls a plugin by action name through the web view's bridge.
package com.lantalio.hy.plugin;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;

public interface HyPlugin {
    /** The action names the page calls, such as "insur.login". */
    String[] getActions();

    /** Runs one call; the answer (or null) goes back to the page. */
    JSONObject onCall(Context context, String action, JSONObject data);
}
