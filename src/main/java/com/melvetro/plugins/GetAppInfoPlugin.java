/*
 * Answers the page's insur.getAppInfo call with the static device and version fields of
 * CooperationUtils plus the channel HyApplication reports for the calling context. The data
 * argument is ignored.
 */
package com.melvetro.plugins;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.lantalio.hy.plugin.HyPlugin;
import com.melvetro.HyApplication;
import com.melvetro.utils.CooperationUtils;

/**
 * insur.getAppInfo: answers deviceId, versionName, systemVersion and channel.
 */
public class GetAppInfoPlugin implements HyPlugin {
    public String[] getActions() {
        return new String[]{"insur.getAppInfo"};
    }

    public JSONObject onCall(Context context, String action, JSONObject data) {
        JSONObject answer = new JSONObject();
        // These static fields are read as they stand at call time, so a value not yet filled in is
        // null.
        answer.put("deviceId", CooperationUtils.deviceId);
        answer.put("versionName", CooperationUtils.versionName);
        answer.put("systemVersion", CooperationUtils.systemVersion);
        answer.put("channel", HyApplication.getChannel(context));
        return answer;
    }
}
