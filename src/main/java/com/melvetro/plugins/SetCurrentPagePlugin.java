package com.melvetro.plugins;

import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.lantalio.hy.plugin.HyPlugin;

/**
 * insur.setCurrentPage, insur.showRedPoint and insur.updateCurrentPage {page}: broadcast to the
 * main page under the action's name without "insur.", with the int extra page.
 */
public class SetCurrentPagePlugin implements HyPlugin {
    public String[] getActions() {
        return new String[]{"insur.setCurrentPage", "insur.showRedPoint", "insur.updateCurrentPage"};
    }

    public JSONObject onCall(Context context, String action, JSONObject data) {
        context.sendBroadcast(new Intent(action.substring("insur.".length())).setPackage(context.getPackageName())
                .putExtra("page", data.getIntValue("page")));
        return null;
    }
}
