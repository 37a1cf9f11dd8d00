/*
 * Runs the app's network code against a local HTTPS server started once for the class. Each
 * request the server receives is inflated when marked gzip, recorded in the shared requests queue,
 * and answered with {"ok":true}. Tests wait on that queue while idling the main looper so
 * callbacks delivered there run, matching records by host or body and skipping unrelated ones such
 * as the app's own start-up reports. One test follows the launch, foreground and restart reports;
 * the other checks the path, Cookie, Content-Type and body that each startRequest overload
 * produces.
 */
package com.lantalio.hy.contacts.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.webkit.CookieManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lantalio.hy.contacts.EnvUtils;
import com.lantalio.hy.contacts.net.model.param.NBCcActionParam;
import com.lantalio.libtask.AbsConductor;
import com.lantalio.libtask.FormPart;
import com.lantalio.libtask.TaskCallback;
import com.lantalio.libtask.Ticket;
import com.melvetro.HyApplication;
import com.melvetro.activity.StartActivity;
import com.melvetro.utils.CooperationUtils;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Requests go to an HTTPS server on 127.0.0.1:443; src/test/resources/hosts points the app's
 * hosts there.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
    /**
     * host is the Host header, which is how tests tell portal requests from the reports that go to
     * the helper host.
     */
    record Got(String host, String path, Headers headers, String body) {
    }

    /**
     * The server's handler thread adds to it and take polls it on the test thread; being a
     * concurrent queue, it needs no extra locking.
     */
    static final BlockingQueue<Got> requests = new LinkedBlockingQueue<>();

    @BeforeClass
    public static void startServer() throws Exception {
        // The same PKCS12 store serves as the server's key and the client's trust. Installing its
        // socket factory as the HttpsURLConnection default lets the app's HTTPS calls accept the
        // local certificate.
        char[] pass = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = NetworkTest.class.getResourceAsStream("/local.p12")) {
            keys.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, pass);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keys);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        // 443 is the HTTPS default port, so addresses without a port reach this server; a backlog
        // of 0 leaves the queue length to the system.
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        // The "/" context catches every path.
        server.createContext("/", exchange -> {
            byte[] body = exchange.getRequestBody().readAllBytes();
            Headers headers = exchange.getRequestHeaders();
            // Bodies sent compressed, as by startGZipRequest, are inflated so the checks compare
            // plain text.
            if ("gzip".equals(headers.getFirst("Content-Encoding"))) {
                body = new GZIPInputStream(new ByteArrayInputStream(body)).readAllBytes();
            }
            // The record is added before the answer goes out, so by the time a callback sees the
            // answer the request is already in the queue.
            requests.add(new Got(headers.getFirst("Host"), exchange.getRequestURI().getPath(), headers, new String(body)));
            byte[] answer = "{\"ok\":true}".getBytes();
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
    }

    @Test
    public void launchAndForegroundReports() {
        HyApplication app = (HyApplication) RuntimeEnvironment.getApplication();
        String deviceId = CooperationUtils.deviceId;
        // App start-up sends its own report carrying deviceId. It is matched by body because other
        // requests may arrive first.
        Got launch = take(got -> got.body.contains(deviceId));
        assertEquals("/app/user/appRouse", launch.path);
        // The first run's report has type 2, and showSurvey is still true.
        assertEquals(2, JSON.parseObject(launch.body).getIntValue("type"));
        assertTrue(CooperationUtils.showSurvey);

        // setup runs the splash through resume, which marks the app as foreground and sends a type
        // 1 report to the helper host.
        ActivityController<StartActivity> splash = Robolectric.buildActivity(StartActivity.class).setup();
        assertTrue(app.isForeground);
        Got wake = take(got -> got.body.contains("\"type\":1"));
        assertEquals("helper.example", wake.host);
        assertEquals(deviceId, JSON.parseObject(wake.body).getString("deviceId"));
        // Pausing and stopping the splash takes the app out of the foreground.
        splash.pause().stop();
        assertFalse(app.isForeground);

        // With U01 set, running onCreate again acts as a later start. Its report has type 0 and
        // carries the U01 value, and showSurvey is now false.
        CookieManager.getInstance().setCookie(EnvUtils.SERVER_URL, "U01=u1");
        app.onCreate();
        JSONObject next = JSON.parseObject(take(got -> got.body.contains("\"type\":0")).body);
        assertEquals(deviceId, next.getString("deviceId"));
        assertEquals("u1", next.getString("U01"));
        assertFalse(CooperationUtils.showSurvey);
        // Waits until LogManager logs a message beginning with the given text; await fails after
        // 15 s.
        await(() -> ShadowLog.getLogsForTag("LogManager").stream().anyMatch(item -> item.msg.startsWith("上传成功")));
    }

    @Test
    public void eachOverloadSendsItsRequest() {
        Application app = RuntimeEnvironment.getApplication();
        // SC8 on SERVER_URL becomes the Cookie header of every request below. Overloads given an
        // extra string append it, so "; e=1" gives "SC8=s8; e=1".
        CookieManager.getInstance().setCookie(EnvUtils.SERVER_URL, "SC8=s8");
        NBCcActionParam param = new NBCcActionParam();
        param.callState = "1";
        String json = "{\"callState\":\"1\"}";
        List<FormPart> form = Arrays.asList(new FormPart("a", "1"), new FormPart("b", "2"));
        String url = "https://portal.example/direct";
        // Typed null variables rather than a literal null let the compiler bind each call to the
        // overload taking an array or a single feature.
        Ticket.RequestFeature[] feats = null;
        Ticket.RequestFeature feat = null;

        // A bean param is serialised to JSON, so callState "1" arrives as {"callState":"1"}.
        check(send(cb -> NetworkManager.startRequest(app, NBServiceMap.APP_ROUSE, param, cb, feats)), "/app/user/appRouse", "SC8=s8", "application/json", json);
        check(send(cb -> NetworkManager.startRequest(app, NBServiceMap.APP_ROUSE, "{}", "; e=1", cb, feats)), "/app/user/appRouse", "SC8=s8; e=1", "application/json", "{}");
        check(send(cb -> NetworkManager.startRequest(app, url, param, "; e=2", cb, feats)), "/direct", "SC8=s8; e=2", "application/json", json);
        check(send(cb -> NetworkManager.startRequest(app, NBServiceMap.APP_ROUSE, param, "; e=3", cb, feats)), "/app/user/appRouse", "SC8=s8; e=3", "application/json", json);
        check(send(cb -> NetworkManager.startRequest(app, url, param, cb, feats)), "/direct", "SC8=s8", "application/json", json);
        check(send(cb -> NetworkManager.startRequest(app, url, "[1]", "; e=4", cb, feat)), "/direct", "SC8=s8; e=4", "application/json", "[1]");
        // The server inflates the compressed body, so the same JSON text is expected.
        check(send(cb -> NetworkManager.startGZipRequest(app, url, json, cb, feats)), "/direct", "SC8=s8", "application/json", json);
        // A FormPart list goes out as multipart form data. check gets an empty expected body, so
        // the regex below checks each part's name line, blank line and value.
        Got got = send(cb -> NetworkManager.startRequest(app, NBServiceMap.APP_ROUSE, form, cb, feats));
        check(got, "/app/user/appRouse", "SC8=s8", "multipart/form-data; boundary=", "");
        assertTrue(got.body, got.body.matches("(?s).*name=\"a\"\r\n\r\n1\r\n.*name=\"b\"\r\n\r\n2\r\n.*"));
        check(send(cb -> NetworkManager.startRequest(app, url, form, cb, feats)), "/direct", "SC8=s8", "multipart/form-data; boundary=", "");

        String[] outcome = {null};
        // This request, with a null extra cookie string, is expected to end in onMsgError, which
        // the callback records as "error".
        NetworkManager.startRequest(app, "https://nowhere.example/x", "{}", null, callback(outcome), feat);
        await(() -> outcome[0] != null);
        assertEquals("error", outcome[0]);
    }

    /**
     * Content-Type and body are compared by prefix, so a multipart boundary or trailing content
     * does not affect the check.
     */
    private static void check(Got got, String path, String cookie, String type, String body) {
        assertEquals(path, got.path);
        assertEquals(cookie, got.headers.getFirst("Cookie"));
        assertTrue(got.headers.getFirst("Content-Type"), got.headers.getFirst("Content-Type").startsWith(type));
        assertTrue(got.body, got.body.startsWith(body));
    }

    /** Sends through start, checks that the callback saw the server's answer, and returns what the server got. */
    private static Got send(Consumer<TaskCallback> start) {
        // A one-element array lets the anonymous callback hand back a result, since a lambda can
        // only capture effectively final locals.
        String[] outcome = {null};
        start.accept(callback(outcome));
        await(() -> outcome[0] != null);
        assertEquals("{\"ok\":true}", outcome[0]);
        // Matches on the portal host only; take discards reports to other hosts that were queued
        // meanwhile.
        return take(got -> "portal.example".equals(got.host));
    }

    private static TaskCallback callback(String[] outcome) {
        return new NBBaseTaskCallback() {
            @Override
            public void onMsgResult(AbsConductor conductor, boolean bSucc) {
                super.onMsgResult(conductor, bSucc);
                // send expects this to equal the server's {"ok":true} answer.
                outcome[0] = conductor.getResultString();
            }

            @Override
            public void onMsgError(AbsConductor conductor, boolean bSucc) {
                super.onMsgError(conductor, bSucc);
                outcome[0] = "error";
            }
        };
    }

    /** Idles the main looper until done, for 15 s at most. */
    static void await(BooleanSupplier done) {
        // Each pass fails once 15 s have elapsed. Otherwise it idles the main looper so posted
        // callbacks run, then parks for 10 ms (10,000,000 ns) to give the network threads time.
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            LockSupport.parkNanos(10_000_000);
        }
    }

    /** The next request the server got that matches, skipping others. */
    static Got take(Predicate<Got> match) {
        Got[] found = {null};
        await(() -> {
            // The loop polls until a match is found or the queue is empty. A non-matching record
            // is dropped and found stays null, so the next await pass goes on with requests that
            // arrived since.
            for (Got got; found[0] == null && (got = requests.poll()) != null; ) {
                found[0] = match.test(got) ? got : null;
            }
            return found[0] != null;
        });
        return found[0];
    }
}
