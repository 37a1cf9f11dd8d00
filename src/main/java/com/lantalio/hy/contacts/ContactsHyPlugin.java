/*
 * Handles the page's insur.setCcInfo call. Each of userNo and agentNo is stored in HyUtils when
 * non-empty and cleared otherwise. The answer reads both back through HyUtils.
 */
package com.lantalio.hy.contacts;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.lantalio.hy.plugin.HyPlugin;

/**
 * insur.setCcInfo {userNo, agentNo}: stores the call-centre numbers (an empty one clears it) and
 * answers the numbers HyUtils then gives.
 */
public class ContactsHyPlugin implements HyPlugin {
    public String[] getActions() {
        return new String[]{"insur.setCcInfo"};
    }

    public JSONObject onCall(Context context, String action, JSONObject data) {
        String userNo = data.getString("userNo");
        String agentNo = data.getString("agentNo");
        // TextUtils.isEmpty is true for null as well as "", so a key missing from the call's data
        // clears its number just as an empty value does.
        if (TextUtils.isEmpty(userNo)) {
            HyUtils.clearUserNo();
        } else {
            HyUtils.setUserNo(userNo);
        }
        if (TextUtils.isEmpty(agentNo)) {
            HyUtils.clearAgentNo();
        } else {
            HyUtils.setAgentNo(agentNo);
        }
        // The answer uses the getters rather than echoing the inputs, so after a clear it holds
        // whatever HyUtils falls back to; the tests see the SC103 cookie for userNo.
        JSONObject answer = new JSONObject();
        answer.put("userNo", HyUtils.getUserNo());
        answer.put("agentNo", HyUtils.getAgentNo());
        return answer;
    }
}
