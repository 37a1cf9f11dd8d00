/*
 * Links native code to the hybrid web layer. Events go out through the bridge of the project
 * looked up with EnvUtils.getHybridId. It also builds an app scheme that opens a URL in that
 * layer, keeps small values in app storage, and reads login state and single values from the
 * server's cookies. The three sender classes share one builder pattern: newBroadcast, any number
 * of put calls, then send, which broadcasts the gathered JSON under a fixed event name. Current
 * call info and the user and agent numbers live in storage under the keys declared here, so a read
 * sees whatever an earlier write left.
 */
package com.lantalio.hy.contacts;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lantalio.core.basectx.application.QApplication;
import com.lantalio.hy.Project;
import com.lantalio.hy.ProjectManager;
import com.lantalio.hy.contacts.net.model.param.NBCcActionParam;
import com.lantalio.hy.util.HyWebSynCookieUtil;
import com.lantalio.storage.Storage;
import com.lantalio.tools.log.QLog;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HyUtils {

    public static class ContactsBroadcastSender {
        /**
         * Looked up once, when the class is first loaded. The project must therefore be registered
         * with ProjectManager before any sender of this class is used.
         */
        private static final Project project = ProjectManager.getInstance().getProject(EnvUtils.getHybridId());
        private JSONObject data;

        private ContactsBroadcastSender() {
            data = new JSONObject();
        }

        public static ContactsBroadcastSender newBroadcast() {
            return new ContactsBroadcastSender();
        }

        public ContactsBroadcastSender put(String key, Object value) {
            // Returns this so calls can be chained. A repeated key replaces its earlier value,
            // because JSONObject is a map.
            data.put(key, value);
            return this;
        }

        public void send() {
            // Broadcasts to every listener on the project's bridge. The same data object is kept,
            // so a second send repeats the payload plus any later puts.
            project.getBridge().sendAll(project, "insur.onNotificationContacts", data);
        }
    }

    public static class UserLoginBroadcastSender {
        /**
         * Resolved at class load, like the contacts sender's project, so the same registration
         * order applies.
         */
        private static final Project project = ProjectManager.getInstance().getProject(EnvUtils.getHybridId());
        private JSONObject data;

        private UserLoginBroadcastSender() {
            data = new JSONObject();
        }

        public static UserLoginBroadcastSender newBroadcast() {
            return new UserLoginBroadcastSender();
        }

        public UserLoginBroadcastSender put(String key, Object value) {
            data.put(key, value);
            return this;
        }

        public void send() {
            project.getBridge().sendAll(project, "insur.onNotificationUserLogin", data);
        }
    }

    public static class BroadcastSender {
        /**
         * Resolved at class load. This sender uses the general notification event that
         * sendCCActionToHy also targets.
         */
        private static final Project project = ProjectManager.getInstance().getProject(EnvUtils.getHybridId());
        private JSONObject data;

        private BroadcastSender() {
            data = new JSONObject();
        }

        public static BroadcastSender newBroadcast() {
            return new BroadcastSender();
        }

        public BroadcastSender put(String key, Object value) {
            data.put(key, value);
            return this;
        }

        public void send() {
            project.getBridge().sendAll(project, "insur.onNotification", data);
        }
    }

    public static final String CC_CHECK_IN_MSG = "ccLoginErrorMessage";

    public static final String CALL_STATE_TAG = "callState";
    public static final String CURRENT_CALL_INFO = "currentCallInfo";
    public static final String CURRENT_MONITOR_INFO = "currentMonitor";
    public static final String CALL_SYSTEM_TYPE = "callSystemType";
    public static final String CALL_STATE_IN_CALLING = "0";
    public static final String CALL_STATE_READY = "1";
    public static final String CALL_STATE_SDK_NOT_READY = "2";
    public static final String CALL_STATE_IN_MONITOR = "3";

    public static final int EAVESDROP_SUCCESS = 0;
    public static final int EAVESDROP_FAILED = 1;
    public static final int EAVESDROP_FINISHED = 2;

    public static String generateHyScheme(String url) {
        String ret = "";
        try {
            // URI.create throws IllegalArgumentException for malformed input. It is not caught
            // here and reaches the caller.
            URI uri = URI.create(url);
            String tag = "";
            if (!TextUtils.isEmpty(uri.getFragment())) {
                tag = String.format("#%s",uri.getFragment());
                // The fragment is removed first and added back after the new query parameters, so
                // it stays at the end of the URL.
                url = url.replace(tag, "");
            }

            JSONObject navigation = new JSONObject();
            JSONObject left = new JSONObject();
            left.put("style", "text");
            left.put("text", "");
            JSONObject color = new JSONObject();
            color.put("backgroundColor", "#F0F3F5");
            navigation.put("left", left);
            navigation.put("color", color);

            if (!url.contains("?")) {
                url = url + "?";
            }
            url = url + "&hybridid=" + (EnvUtils.getHybridId()) + "&loadview=hold" + tag;


            String navi = navigation.toString();

            // Both values are percent-encoded, so their own '?', '&' and '#' stay inside the outer
            // scheme's parameter values.
            String naviEnc = URLEncoder.encode(navi, "utf-8");

            String urlEnc = URLEncoder.encode(url, "utf-8");
            ret = "xiaobeiAphone://hy/url?url=" + urlEnc + "&type=navibar-none&navigation=" + naviEnc + "&name=nb_imall_index";
        } catch (UnsupportedEncodingException e) {
            // On encoding failure, the empty string set at the start is returned.
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * 通知hybrid层，cc坐席状态更新
     */
    public static void sendCCActionToHy(NBCcActionParam ccActionParam) {
        try {
            // The param becomes a JSONObject tagged with notificationType "callCenter" and action
            // "ccAction" on the general notification event. Any failure, including a cast or
            // lookup failure, is only logged.
            JSONObject jsonObject = (JSONObject) JSON.toJSON(ccActionParam);

            jsonObject.put("notificationType", "callCenter");
            jsonObject.put("action", "ccAction");
            Project project = ProjectManager.getInstance().getProject(EnvUtils.getHybridId());
            project.getBridge().sendAll(project, "insur.onNotification", jsonObject);
        } catch (Throwable t) {
            QLog.e(t);
        }
    }

    public static void saveToLocalStorage(String key, String value) {
        if (!TextUtils.isEmpty(key)) {
            Storage.newStorage(QApplication.getContext()).putString(key, value);
        }
    }

    public static String getFromLocalStorage(String key, String defaultValue) {
        if (!TextUtils.isEmpty(key)) {
            return Storage.newStorage(QApplication.getContext()).getString(key, defaultValue);
        } else {
            // An empty or null key returns an empty string, not defaultValue.
            return "";
        }
    }


    public static JSONObject getCurrentCallInfoFromLocalStorage() {
        JSONObject callParam = null;
        try {
            // A missing entry reads as null. callParam stays null when parsing throws, so callers
            // must handle a null result.
            String callString = HyUtils.getFromLocalStorage(HyUtils.CURRENT_CALL_INFO, null);
            callParam = JSON.parseObject(callString);
        } catch (Throwable t) {
            QLog.e(t);
        }
        return callParam;
    }


    public static void resetCurrentCallLocalStroage() {
        // Writes an empty JSON object rather than removing the key, so a later
        // getCurrentCallInfoFromLocalStorage parses it to an empty object.
        Storage.newStorage(QApplication.getContext()).putString(HyUtils.CURRENT_CALL_INFO, "{}");
    }


    public static boolean isHyLogined() {
        String cookie = HyWebSynCookieUtil.getCookie(EnvUtils.getServerUrl());
        // Only tests that the text "SC8" occurs anywhere in the cookie string of the current
        // server URL, which may be a custom or debug one.
        if (TextUtils.isEmpty(cookie) || !cookie.contains("SC8")) {
            return false;
        }
        return true;
    }

    public static boolean isCooperationLogined() {
        // Unlike isHyLogined, this always reads the cookies of the fixed SERVER_URL and looks for
        // the text "U01".
        String cookie = HyWebSynCookieUtil.getCookie(EnvUtils.SERVER_URL);
        if (TextUtils.isEmpty(cookie) || !cookie.contains("U01")) {
            return false;
        }
        return true;
    }

    public static void removeFromLocalStorage(String key) {
        if (!TextUtils.isEmpty(key)) {
            Storage.newStorage(QApplication.getContext()).remove(key);
        }
    }

    public static String getCookieByKey(String key) {
        String cookie = HyWebSynCookieUtil.getCookie(EnvUtils.getServerUrl());
        if (TextUtils.isEmpty(cookie)) {
            return "";
        }

        String value = "";

        // The value is matched by \w*, so it stops at the first non-word character. For example,
        // cookie "a=1; SC103=ab-c" with key "SC103" matches "SC103=ab" and returns "ab".
        Pattern pattern = Pattern.compile("\\b" + key + "=\\w*\\b");
        Matcher matcher = pattern.matcher(cookie);
        if (matcher.find()) {
            String tmp = matcher.group();
            if (!TextUtils.isEmpty(tmp)) {
                String[] tmpArr = tmp.split("=");
                // A key with an empty value, e.g. "SC103=", splits into one element and leaves
                // value as the empty string.
                if (tmpArr.length > 1 && !TextUtils.isEmpty(tmpArr[1])) {
                    value = tmpArr[1];
                }
            }
        }

        return value;
    }

    private static String mUserNo = "";
    private static String mAgentNo = "";
    private static final String STORAGE_KEY_USER_NO = "storage_key_user_no";
    private static final String STORAGE_KEY_AGENT_NO = "storage_key_agent_no";

    public static void setUserNo(String userNo) {
        // Storage is written as well as the field; getUserNo and getAgentNo read only storage.
        Storage.newStorage(QApplication.getContext()).putString(STORAGE_KEY_USER_NO, userNo);
        mUserNo = userNo;
    }

    public static void setAgentNo(String agentNo) {
        Storage.newStorage(QApplication.getContext()).putString(STORAGE_KEY_AGENT_NO, agentNo);
        mAgentNo = agentNo;
    }

    public static void clearUserNo() {
        setUserNo("");
    }

    public static void clearAgentNo() {
        setAgentNo("");
    }

    public static String getUserNo() {
        // Falls back to the SC103 cookie when nothing is stored, or after clearUserNo has stored
        // an empty string.
        String ret = Storage.newStorage(QApplication.getContext()).getString(STORAGE_KEY_USER_NO, "");
        if (TextUtils.isEmpty(ret)) {
            ret = getCookieByKey("SC103");
        }
        return ret;
    }

    public static String getAgentNo() {
        return Storage.newStorage(QApplication.getContext()).getString(STORAGE_KEY_AGENT_NO, "");
    }

    public static String bindAgentNo(String from) {
        // Joins with an underscore even when no agent number is stored, e.g. "call" gives "call_".
        // A null from makes the StringBuilder constructor throw.
        StringBuilder sb = new StringBuilder(from);
        sb.append("_").append(getAgentNo());
        return sb.toString();
    }
}
