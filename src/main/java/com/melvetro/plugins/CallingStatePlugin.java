package com.melvetro.plugins;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.lantalio.hy.contacts.HyUtils;
import com.lantalio.hy.plugin.HyPlugin;

/**
 * insur.getCallingState: answers the stored call state (SDK not ready when none) and the current
 * call info.
 */
public class CallingStatePlugin implements HyPlugin {
    public String[] getActions() {
        return new String[]{"insur.getCallingState"};
    }

    public JSONObject onCall(Context context, String action, JSONObject data) {
        JSONObject answer = new JSONObject();
        answer.put(HyUtils.CALL_STATE_TAG, HyUtils.getFromLocalStorage(HyUtils.CALL_STATE_TAG, HyUtils.CALL_STATE_SDK_NOT_READY));
        answer.put(HyUtils.CURRENT_CALL_INFO, HyUtils.getCurrentCallInfoFromLocalStorage());
        return answer;
    }
}
