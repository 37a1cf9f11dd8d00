package com.lantalio.hy.contacts.net.model.param;

import com.alibaba.fastjson.JSONObject;

/**
 * Call-centre state that HyUtils.sendCCActionToHy sends to the page; callState takes the
 * HyUtils.CALL_STATE_* values.
 */
public class NBCcActionParam extends NBBaseParam {
    public String callState;
    public String callSystemType;
    public JSONObject currentCallInfo;
}
