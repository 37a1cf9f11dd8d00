/*
 * Robolectric tests that run the real application, splash and main activity and drive the page's
 * plugins as its JavaScript would. start runs the splash, lets its delayed step open
 * SimpleMainActivityV2, and builds that activity. call invokes a plugin by action name through the
 * web view's HyBridge object, then idles the looper so the main page's broadcast receivers act.
 * Assertions read the bottom bar's views by position, the web view's last loaded address and
 * evaluated JavaScript, and what the plugins leave in cookies, shared preferences, JPushInterface
 * and Bugly.
 */
package com.melvetro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.RoboCookieManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beiins.cooperation.R;
import com.lantalio.hy.ProjectManager;
import com.lantalio.hy.browser.view.HyView;
import com.lantalio.hy.contacts.EnvUtils;
import com.lantalio.hy.contacts.HyUtils;
import com.melvetro.HyApplication;
import com.melvetro.log.LogService;
import com.melvetro.utils.CooperationUtils;
import com.tencent.bugly.Bugly;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCookieManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/** Start-up, splash, main page and the page's calls through the web view's bridge. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
    private final HyApplication app = (HyApplication) RuntimeEnvironment.getApplication();
    /**
     * Set by start so a test can check the splash after the main page has run.
     */
    private StartActivity splash;

    @Test
    public void startUpSetsUpFrameworkAndServices() {
        // Start-up has already set the framework's user agent to end with the beiins marker and
        // the device id.
        assertTrue(ProjectManager.getInstance().getUserAgent().endsWith(" beiins;beiinsDEID=" + CooperationUtils.deviceId + ";"));
        // Each listed action must resolve to a registered plugin once the application has started.
        for (String action : new String[]{"insur.setCcInfo", "insur.login", "insur.setCurrentPage", "insur.getCallingState",
                "insur.setTabStatus", "hy.getPosition", "insur.getAppInfo"}) {
            assertNotNull(action, ProjectManager.getInstance().getPlugin(action));
        }
        // Start-up leaves Bugly with the official channel, JPush started and the env in debug
        // mode.
        assertEquals("official", Bugly.strategy.getAppChannel());
        assertTrue(JPushInterface.started);
        assertTrue(EnvUtils.isDebugMode());
    }

    @Test
    public void splashOpensMainPageWithBar() {
        SimpleMainActivityV2 main = start(null);
        // The splash starts LogService, and back on the splash is consumed, since onKeyDown
        // returns true.
        assertEquals(LogService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(splash.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        HyView web = web(main);
        // The main page loads SERVER_URL with the IndexLogin route and focuses tab 0.
        assertEquals(EnvUtils.SERVER_URL + "#/IndexLogin", shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getUserAgentString().endsWith(" beiins;beiinsDEID=" + CooperationUtils.deviceId + ";"));
        assertFocused(main, 0);

        // Clicking the third tab focuses index 2 and sends the page an insur.onNotification event
        // with page "2" as a string.
        main.findViewById(R.id.tab_layout_3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFocused(main, 2);
        assertTrue(lastJs(web).contains("\"page\":\"2\""));
        assertTrue(lastJs(web).contains("hy.onEvent(\"insur.onNotification\""));
    }

    @Test
    public void deepLinkFocusesTabAndOpensUrl() {
        // The link asks for page 2 and carries url and suburl URL-encoded. The main page focuses
        // tab 2 and starts a second page whose params are the hy scheme of url with suburl as
        // fragment.
        SimpleMainActivityV2 main = start(Uri.parse("beiins://start?page=2&url=https%3A%2F%2Fportal.example%2Fapp%2Fa&suburl=%2Fb"));
        assertFocused(main, 2);
        // The call's data has no page, so the plugin's extra is 0, yet the page is told the
        // focused tab 2.
        call(main, "insur.updateCurrentPage", "{}");
        assertTrue(lastJs(web(main)).contains("\"page\":\"2\""));
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(HyUtils.generateHyScheme("https://portal.example/app/a#/b"), opened.getStringExtra("params"));
        // Built from that intent, the second page loads url with hybridid and loadview added
        // before the fragment.
        SimpleMainActivityV2 page = Robolectric.buildActivity(SimpleMainActivityV2.class, opened).setup().get();
        assertEquals("https://portal.example/app/a?&hybridid=nb_imall&loadview=hold#/b", shadowOf(web(page)).getLastLoadedUrl());
    }

    @Test
    public void pluginsChangeTheBar() {
        SimpleMainActivityV2 main = start(null);
        call(main, "insur.setCurrentPage", "{\"page\":1}");
        assertFocused(main, 1);
        // Page 4 lies outside tabs 0 to 3, so focus stays on 1.
        call(main, "insur.setCurrentPage", "{\"page\":4}");
        assertFocused(main, 1);
        // showRedPoint makes child 2 of tab 3 visible.
        call(main, "insur.showRedPoint", "{\"page\":3}");
        assertEquals(View.VISIBLE, tab(main, 3).getChildAt(2).getVisibility());
        // Visibility 8 is View.GONE and is applied to both the bar and its divider line.
        call(main, "insur.setBottomLayoutVisibility", "{\"visibility\":8}");
        assertEquals(View.GONE, main.findViewById(R.id.main_bottom_layout).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.main_bottom_line).getVisibility());

        // A colour that does not parse leaves the tabs clickable.
        call(main, "insur.setTabStatus", "{\"maskColor\":\"red-ish\",\"showMask\":true}");
        assertTrue(tab(main, 0).isClickable());
        // A valid ARGB colour with showMask shows bottom_shadow and makes the tabs unclickable.
        // showMask false hides the shadow as INVISIBLE and restores clicks.
        call(main, "insur.setTabStatus", "{\"maskColor\":\"#80000000\",\"showMask\":true}");
        assertEquals(View.VISIBLE, main.findViewById(R.id.bottom_shadow).getVisibility());
        assertFalse(tab(main, 0).isClickable());
        call(main, "insur.setTabStatus", "{\"showMask\":false}");
        assertEquals(View.INVISIBLE, main.findViewById(R.id.bottom_shadow).getVisibility());
        assertTrue(tab(main, 3).isClickable());
    }

    @Test
    public void loginLogoutAndFirstFullScreen() {
        // Robolectric's CookieManager ignores a cookie set already expired, so those sets are recorded.
        Set<String> expired = new HashSet<>();
        // Replacing the shadow's static field makes CookieManager.getInstance return this
        // recording manager for the rest of the test; it still stores cookies through super.
        ReflectionHelpers.setStaticField(ShadowCookieManager.class, "cookieManager", new RoboCookieManager() {
            @Override
            public void setCookie(String url, String value) {
                super.setCookie(url, value);
                // Ordinary cookie sets carry no Expires, so only expiring sets are recorded.
                if (value.contains("Expires")) {
                    expired.add(url + " " + value.trim());
                }
            }
        });
        SimpleMainActivityV2 main = start(null);
        CookieManager.getInstance().setCookie(EnvUtils.SERVER_URL, "U01=u1");
        CookieManager.getInstance().setCookie(EnvUtils.SERVER_URL, "SC8=s8");
        CookieManager.getInstance().setCookie(EnvUtils.SERVER_URL, "x=3");
        // login sets the JPush alias to the U01 cookie value.
        call(main, "insur.login", "{}");
        assertEquals("u1", JPushInterface.alias);
        // logout clears the alias and expires each named cookie on both the host and its
        // dot-prefixed domain, four sets in all; x is not named and is left alone.
        call(main, "insur.logout", "{\"cookies\":\"U01;SC8\"}");
        assertNull(JPushInterface.alias);
        String past = "=; Expires=Wed, 31 Dec 2015 23:59:59 GMT";
        assertEquals(Set.of("portal.example U01" + past, ".portal.example U01" + past, "portal.example SC8" + past,
                ".portal.example SC8" + past), expired);

        // firstFullScreen stores isFirstLogIn false in the package-named preferences and asks for
        // permissions with code 200.
        call(main, "insur.firstFullScreen", "{}");
        assertFalse(app.getSharedPreferences(app.getPackageName(), 0).getBoolean("isFirstLogIn", true));
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(200, request.requestCode);
        // Answering -1, PackageManager.PERMISSION_DENIED, for both leads to a second request with
        // code 201.
        main.onRequestPermissionsResult(200, request.requestedPermissions, new int[]{-1, -1});
        assertEquals(201, shadowOf(main).getLastRequestedPermission().requestCode);
    }

    @Test
    public void pluginsAnswerThePage() {
        SimpleMainActivityV2 main = start(null);
        // The plugin's answer reaches the page as the last evaluated JavaScript: the device id,
        // the official channel and version name 1.0.0.
        call(main, "insur.getAppInfo", "{}");
        assertTrue(lastJs(web(main)).contains("\"deviceId\":\"" + CooperationUtils.deviceId + "\""));
        assertTrue(lastJs(web(main)).contains("\"channel\":\"official\""));
        assertTrue(lastJs(web(main)).contains("\"versionName\":\"1.0.0\""));
        call(main, "insur.getCallingState", "{}");
        // With no call state stored, getCallingState answers its default CALL_STATE_SDK_NOT_READY,
        // which appears as "2".
        assertTrue(lastJs(web(main)).contains("\"callState\":\"2\""));
        CookieManager.getInstance().setCookie(EnvUtils.SERVER_URL, "SC103=c103");
        call(main, "insur.setCcInfo", "{\"userNo\":\"u7\",\"agentNo\":\"a9\"}");
        // The regex accepts userNo and agentNo in either order, since the answer's key order is
        // not fixed.
        assertTrue(lastJs(web(main)).matches(".*\"(userNo\":\"u7|agentNo\":\"a9)\".*\"(userNo\":\"u7|agentNo\":\"a9)\".*"));
        // Empty data clears both: userNo falls back to the SC103 cookie set above and agentNo
        // reads as an empty string.
        call(main, "insur.setCcInfo", "{}");
        assertTrue(lastJs(web(main)).contains("\"userNo\":\"c103\""));
        assertEquals("", HyUtils.getAgentNo());
    }

    @Test
    public void backInMainPageFinishesBoth() {
        SimpleMainActivityV2 main = start(null);
        // Back on the main page finishes it and the splash behind it.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
        assertTrue(splash.isFinishing());
    }

    /** Runs the splash (with a deep link when given) and opens the main page it starts. */
    private SimpleMainActivityV2 start(Uri link) {
        // Without a link, the intent is a bare MAIN with no category.
        Intent intent = link == null ? new Intent(Intent.ACTION_MAIN) : new Intent(Intent.ACTION_VIEW, link);
        splash = Robolectric.buildActivity(StartActivity.class, intent).setup().get();
        // Nothing may be started before the delayed work runs.
        assertNull(shadowOf(app).peekNextStartedActivity());
        // Advancing the clock one second runs the splash's delayed step, which starts the main
        // page.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(SimpleMainActivityV2.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(SimpleMainActivityV2.class, next).setup().get();
    }

    private static HyView web(SimpleMainActivityV2 main) {
        return (HyView) ((ViewGroup) main.findViewById(R.id.hy_container)).getChildAt(0);
    }

    /** Calls a plugin as the page does, through the bridge the web view hands to JavaScript. */
    private static void call(SimpleMainActivityV2 main, String action, String args) {
        ((HyView) shadowOf(web(main)).getJavascriptInterface("HyBridge")).call(action, args, "cb");
        // Idling delivers the plugin's broadcast and any answer to the page before the test reads
        // results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String lastJs(HyView web) {
        return shadowOf(web).getLastEvaluatedJavascript();
    }

    private static RelativeLayout tab(SimpleMainActivityV2 main, int i) {
        // Tabs are the bar's children in order, index 0 to 3, each a RelativeLayout.
        return (RelativeLayout) ((ViewGroup) main.findViewById(R.id.main_bottom_layout)).getChildAt(i);
    }

    private static void assertFocused(SimpleMainActivityV2 main, int focused) {
        // Only the tab at focused may have the checked colour and the other three the unchecked
        // one; an index outside 0 to 3 expects all four unchecked.
        for (int i = 0; i < 4; i++) {
            int color = main.getColor(i == focused ? R.color.tab_checked : R.color.tab_unchecked);
            assertEquals("tab " + i, color, ((TextView) tab(main, i).getChildAt(1)).getCurrentTextColor());
        }
    }
}
