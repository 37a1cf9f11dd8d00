/*
 * Turns the page's tab-bar calls into broadcasts for the main page. The intent action is the
 * plugin action minus its "insur." prefix, so insur.setTabStatus becomes setTabStatus, and the
 * extras depend on which action arrived. It returns null, so the page gets no data back.
 */
package com.melvetro.plugins;

import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.lantalio.hy.plugin.HyPlugin;

/**
 * insur.setTabStatus {maskColor, showMask} and insur.setBottomLayoutVisibility {visibility}:
 * broadcast to the main page under the action's name without "insur.".
 */
public class SetTabStatus implements HyPlugin {
    public String[] getActions() {
        return new String[]{"insur.setTabStatus", "insur.setBottomLayoutVisibility"};
    }

    public JSONObject onCall(Context context, String action, JSONObject data) {
        // setPackage limits delivery to this app's own receivers.
        Intent intent = new Intent(action.substring("insur.".length())).setPackage(context.getPackageName());
        if ("insur.setTabStatus".equals(action)) {
            intent.putExtra("maskColor", data.getString("maskColor")).putExtra("showMask", data.getBooleanValue("showMask"));
        } else {
            // Any action other than setTabStatus takes this branch; fastjson's getIntValue gives 0
            // when visibility is missing.
            intent.putExtra("visibility", data.getIntValue("visibility"));
        }
        context.sendBroadcast(intent);
        return null;
    }
}
