/*
 * Works out which hybrid server the app talks to, reads values from that server's cookies, and
 * adds or removes push tags. getServerUrl picks a URL set through setCustomServerUrl first, then a
 * localhost address while FE_DEBUG is true, and otherwise the fixed SERVER_URL. getHost derives a
 * host name from that same choice, so both depend on this shared static state. The U01 lookup
 * always reads the cookies of the fixed SERVER_URL, whatever getServerUrl returns.
 */
package com.lantalio.hy.contacts;

import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.lantalio.atomenv.DeployType;
import com.lantalio.atomenv.GlobalEnv;
import com.lantalio.core.basectx.application.QApplication;
import com.lantalio.hy.util.HyWebSynCookieUtil;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EnvUtils {

    /**
     * Public and mutable. When it is true and no custom URL is set, getServerUrl returns the
     * localhost address instead of SERVER_URL.
     */
    public static boolean FE_DEBUG = false;

    public static final String SERVER_URL = "https://portal.example/app/home/index?hybridid=nb_imall";
    /**
     * Null or empty means unset. It is checked before FE_DEBUG, so a custom URL wins in every
     * mode.
     */
    private static String customServerUrl;
    /**
     * 获取 U01
     */
    public static String getU01() {
        return getU01FromCookie(HyWebSynCookieUtil.getCookie(SERVER_URL));
    }

    /**
     * Returns the raw text after the first '=' of the first pair named U01. For example, "a=1;
     * U01=x=y" gives "x=y". Null input, or no pair with that name, gives null.
     */
    public static String getU01FromCookie(String cookies) {
        if (cookies == null) {
            return null;
        }
        String cookieItem[] = cookies.split(";");
        for (int i = 0; i < cookieItem.length; i++) {
            String itemKeyVal[] = cookieItem[i].split("=", 2);
            // Splitting on ";" leaves a leading space on every pair after the first, so the name
            // is trimmed. The value is everything after the first "=".
            if (itemKeyVal[0] != null && itemKeyVal[0].trim().equals("U01")) {
                return itemKeyVal[1];
            }
        }
        return null;
    }

    public static String getServerUrl() {
        if (!TextUtils.isEmpty(customServerUrl)) {
            return customServerUrl;
        }
        if(FE_DEBUG) {
            return "http://localhost:4000?hybridid=nb_imall";
        } else {
            return SERVER_URL;
        }
    }

    public static String getHost() {

        String serverUrl = getServerUrl();

        // Takes the first run of word-character labels joined by dots, e.g. "portal.example" from
        // SERVER_URL. The look-behind has an empty alternative, so the match may start at any
        // position.
        Pattern pattern = Pattern.compile("(?<=//|)((\\w)+\\.)+\\w+");
        Matcher matcher = pattern.matcher(serverUrl);
        if (matcher.find()) {
            return matcher.group();
        }
        // Reached when the server URL holds no dotted name; generateUrl then gets an empty host.
        return "";
    }

    public static boolean isDebugMode() {
        boolean debugMode;
        // Only the OPS and PREPARE deploy types count as non-debug; every other deploy type yields
        // true.
        if (GlobalEnv.getInstance().getDeployType().equals(DeployType.OPS)
                || GlobalEnv.getInstance().getDeployType()
                .equals(DeployType.PREPARE)) {
            debugMode = false;
        } else {
            debugMode = true;
        }
        return debugMode;
    }

    public static void setCustomServerUrl(String url) {
        customServerUrl = url;
    }

    public static void setPushTag(String tag) {
        // A null or empty tag is ignored. Otherwise a one-element set is passed to JPush with
        // sequence number 0, the same as in removePushTag and clearPushTags.
        if (!TextUtils.isEmpty(tag)) {
            Set<String> set = new HashSet<String>();
            set.add(tag);
            JPushInterface.setTags(QApplication.getContext(), 0, set);
        }
    }

    public static void removePushTag(String tag) {
        if (!TextUtils.isEmpty(tag)) {
            Set<String> set = new HashSet<String>();
            set.add(tag);
            JPushInterface.deleteTags(QApplication.getContext(), 0, set);
        }
    }

    public static void clearPushTags() {
        JPushInterface.cleanTags(QApplication.getContext(), 0);
    }

    public static String getHybridId() {
        return "nb_imall";
    }
    public static String getSchemeHead() {
        return "https://";
    }
}
