/*
 * Robolectric tests of the helpers the plugins and pages rely on: EnvUtils for the U01 cookie,
 * server address, host, debug flag and push tags; HyUtils for events sent into the web page, the
 * hy scheme, local storage, login cookies and call-centre numbers; and CLog with LogService for
 * the log file. Results are read from Robolectric's CookieManager, the JPushInterface tags field,
 * Logcat and the shadow web view's last evaluated JavaScript.
 */
package com.lantalio.hy.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.CookieManager;

import com.lantalio.atomenv.GlobalEnv;
import com.lantalio.hy.Project;
import com.lantalio.hy.ProjectManager;
import com.lantalio.hy.browser.view.HyView;
import com.lantalio.hy.contacts.net.model.param.NBCcActionParam;
import com.lantalio.hy.env.IHyEnv;
import com.melvetro.log.CLog;
import com.melvetro.log.LogService;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Proxy;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Set;

/** EnvUtils, HyUtils and the log file, on cookies and storage as a user's session leaves them. */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    @Test
    public void envHelpers() {
        // getU01FromCookie keeps everything after the first "=" of the U01 pair, so "U01=d=e"
        // gives "d=e", and returns null when no U01 pair exists.
        assertEquals("a", EnvUtils.getU01FromCookie("U01=a; SC8=b"));
        assertEquals("d=e", EnvUtils.getU01FromCookie("x=c; U01=d=e"));
        assertNull(EnvUtils.getU01FromCookie("x=c"));
        // getU01 reads the cookie stored for SERVER_URL, which is why it is set here before the
        // next assertion.
        CookieManager.getInstance().setCookie(EnvUtils.SERVER_URL, "U01=u1");
        assertEquals("u1", EnvUtils.getU01());

        assertEquals("portal.example", EnvUtils.getHost());
        // With FE_DEBUG on, the server address becomes the local front-end one with the hybridid
        // query and the host reads as empty. The flag is static, so it is set back to false
        // straight after.
        EnvUtils.FE_DEBUG = true;
        assertEquals("http://localhost:4000?hybridid=nb_imall", EnvUtils.getServerUrl());
        assertEquals("", EnvUtils.getHost());
        EnvUtils.FE_DEBUG = false;
        EnvUtils.setCustomServerUrl("https://custom.example/app");
        assertEquals("https://custom.example/app", EnvUtils.getServerUrl());
        assertEquals("custom.example", EnvUtils.getHost());
        // A null custom address falls back to SERVER_URL.
        EnvUtils.setCustomServerUrl(null);
        assertEquals(EnvUtils.SERVER_URL, EnvUtils.getServerUrl());

        // With no env installed, the app counts as debug. The proxy below answers true to
        // isRelease, which turns isDebugMode false.
        assertTrue(EnvUtils.isDebugMode());
        GlobalEnv.getInstance().setHyEnv((IHyEnv) Proxy.newProxyInstance(IHyEnv.class.getClassLoader(),
                new Class<?>[]{IHyEnv.class}, (proxy, method, args) -> method.getName().equals("isRelease")));
        assertFalse(EnvUtils.isDebugMode());

        // The empty tag is ignored, so only "a" ends up in the tag set.
        EnvUtils.setPushTag("a");
        EnvUtils.setPushTag("");
        assertEquals(Set.of("a"), JPushInterface.tags);
        EnvUtils.removePushTag("a");
        assertTrue(JPushInterface.tags.isEmpty());
        EnvUtils.setPushTag("b");
        EnvUtils.clearPushTags();
        assertTrue(JPushInterface.tags.isEmpty());
    }

    @Test
    public void hyHelpers() throws Exception {
        // Adding the view to the project for the app's hybrid id is what lets the senders below
        // reach it; it is removed once the sends are checked.
        HyView web = new HyView(RuntimeEnvironment.getApplication());
        Project project = ProjectManager.getInstance().getProject(EnvUtils.getHybridId());
        project.addView(web);
        HyUtils.BroadcastSender.newBroadcast().put("k", "v").send();
        // Each sender wraps its put pairs as JSON in a guarded hy.onEvent call under its own event
        // name.
        assertEquals("window.hy && hy.onEvent(\"insur.onNotification\", {\"k\":\"v\"})", lastJs(web));
        HyUtils.ContactsBroadcastSender.newBroadcast().put("k", "v").send();
        assertTrue(lastJs(web).contains("\"insur.onNotificationContacts\""));
        HyUtils.UserLoginBroadcastSender.newBroadcast().put("k", "v").send();
        assertTrue(lastJs(web).contains("\"insur.onNotificationUserLogin\""));
        NBCcActionParam cc = new NBCcActionParam();
        cc.callState = HyUtils.CALL_STATE_IN_CALLING;
        // sendCCActionToHy goes out as an insur.onNotification event carrying the param's fields
        // plus action ccAction; CALL_STATE_IN_CALLING appears as "0".
        HyUtils.sendCCActionToHy(cc);
        assertTrue(lastJs(web).matches(".*\"insur.onNotification\", \\{.*\"callState\":\"0\".*"));
        assertTrue(lastJs(web).contains("\"action\":\"ccAction\""));
        project.removeView(web);

        // generateHyScheme adds the hybridid and loadview parameters before the fragment and
        // URL-encodes the result into the scheme's url parameter. It then ends with the page name;
        // the navigation value is not checked.
        String scheme = HyUtils.generateHyScheme("https://portal.example/app/a#/b");
        assertTrue(scheme.startsWith("xiaobeiAphone://hy/url?url=" + URLEncoder.encode(
                "https://portal.example/app/a?&hybridid=nb_imall&loadview=hold#/b", "utf-8") + "&type=navibar-none&navigation="));
        assertTrue(scheme.endsWith("&name=nb_imall_index"));

        HyUtils.saveToLocalStorage("k", "v");
        assertEquals("v", HyUtils.getFromLocalStorage("k", "d"));
        // An empty key gives an empty string, not the default.
        assertEquals("", HyUtils.getFromLocalStorage("", "d"));
        HyUtils.removeFromLocalStorage("k");
        assertEquals("d", HyUtils.getFromLocalStorage("k", "d"));
        HyUtils.resetCurrentCallLocalStroage();
        assertTrue(HyUtils.getCurrentCallInfoFromLocalStorage().isEmpty());

        // Login is judged from the cookies on SERVER_URL: with SC8 and SC103 set, isHyLogined
        // turns true while isCooperationLogined stays false.
        assertFalse(HyUtils.isHyLogined());
        CookieManager.getInstance().setCookie(EnvUtils.SERVER_URL, "SC8=s8");
        CookieManager.getInstance().setCookie(EnvUtils.SERVER_URL, "SC103=c103");
        assertTrue(HyUtils.isHyLogined());
        assertFalse(HyUtils.isCooperationLogined());
        assertEquals("c103", HyUtils.getCookieByKey("SC103"));
        HyUtils.setUserNo("u7");
        assertEquals("u7", HyUtils.getUserNo());
        // Clearing does not leave userNo empty; getUserNo then falls back to the SC103 cookie set
        // above.
        HyUtils.clearUserNo();
        assertEquals("c103", HyUtils.getUserNo());
        // bindAgentNo appends "_" and the agent number, which is empty until setAgentNo.
        assertEquals("call_", HyUtils.bindAgentNo("call"));
        HyUtils.setAgentNo("A1");
        assertEquals("call_A1", HyUtils.bindAgentNo("call"));
    }

    @Test
    public void savedLinesReachTheLogFile() throws Exception {
        // Logged with save before the service has named a file, so LogManager holds this line in
        // memory until startCommand below flushes it.
        CLog.d("T", "kept before", true);
        CLog.e("T", "not kept");
        // startCommand runs onStartCommand, which points LogManager at the file and writes the
        // waiting line.
        ServiceController<LogService> service = Robolectric.buildService(LogService.class).create().startCommand(0, 1);
        CLog.i("T", "kept after", true);
        String log = new String(Files.readAllBytes(new File(service.get().getFilesDir(), LogService.LOG_FILE).toPath()));
        // Destroying the service sets LogManager's file back to null, so later saved lines wait in
        // memory again.
        service.destroy();
        assertTrue(log, log.contains("D/T: kept before\n") && log.contains("I/T: kept after\n") && !log.contains("not kept"));
        // All three lines reach Logcat, including the unsaved error that never reaches the file.
        assertEquals(3, ShadowLog.getLogsForTag("T").size());
    }

    private static String lastJs(HyView web) {
        // Idling the main looper first runs any main-thread work still queued, so the JavaScript
        // is in place before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(web).getLastEvaluatedJavascript();
    }
}
