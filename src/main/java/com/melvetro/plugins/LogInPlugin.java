package com.melvetro.plugins;

import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.lantalio.hy.plugin.HyPlugin;

/**
 * insur.login, insur.logout {cookies} and insur.firstFullScreen: broadcast to the main page as
 * user_log_in, user_log_out (with the names of the cookies to expire) and first_full_screen.
 */
public class LogInPlugin implements HyPlugin {
    public String[] getActions() {
        return new String[]{"insur.login", "insur.logout", "insur.firstFullScreen"};
    }

    public JSONObject onCall(Context context, String action, JSONObject data) {
        String name = "insur.login".equals(action) ? "user_log_in"
                : "insur.logout".equals(action) ? "user_log_out" : "first_full_screen";
        context.sendBroadcast(new Intent(name).setPackage(context.getPackageName())
                .putExtra("cookies", data.getString("cookies")));
        return null;
    }
}
