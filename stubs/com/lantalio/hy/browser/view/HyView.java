// Stand-in for the hybrid framework's web view: user agent, JS bridge "HyBridge" to the global plugins, hy-scheme routing.
// A page calls HyBridge.call(action, jsonArgs, callbackId); answers come back as hy.onAnswer(callbackId, answer)
// and events as hy.onEvent(name, data).
package com.lantalio.hy.browser.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lantalio.hy.ProjectManager;
import com.lantalio.hy.browser.HyActivityManager;
import com.lantalio.hy.plugin.HyPlugin;

public class HyView extends WebView {
    /** Whether hy pages show the navigation bar's back button. */
    public static boolean showBackButton = true;

    public HyView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setUserAgentString(getSettings().getUserAgentString() + ProjectManager.getInstance().getUserAgent());
        addJavascriptInterface(this, "HyBridge");
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return HyActivityManager.getInstance().open(getContext(), request.getUrl().toString());
            }
        });
    }

    @JavascriptInterface
    public void call(String action, String args, String callbackId) {
        HyPlugin plugin = ProjectManager.getInstance().getPlugin(action);
        JSONObject data = JSON.parseObject(TextUtils.isEmpty(args) ? "{}" : args);
        JSONObject answer = plugin == null ? new JSONObject().fluentPut("error", "no plugin " + action) : plugin.onCall(getContext(), action, data);
        runJs("hy.onAnswer(" + JSON.toJSONString(callbackId) + ", " + JSON.toJSONString(answer) + ")");
    }

    public void sendEvent(String event, JSONObject data) {
        runJs("hy.onEvent(" + JSON.toJSONString(event) + ", " + JSON.toJSONString(data) + ")");
    }

    private void runJs(final String script) {
        new Handler(Looper.getMainLooper()).post(() -> evaluateJavascript("window.hy && " + script, null));
    }
}
