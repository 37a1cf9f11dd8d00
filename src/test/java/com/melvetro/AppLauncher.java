/*
 * Drives one run of the app and prints what it would show. The launch intent is either the
 * launcher's MAIN or a VIEW of the link property. After the splash, the service it asked for is
 * built from its recorded intent and the main looper's clock moves on a second. Each activity the
 * app asked to start is then built as SimpleMainActivityV2. Each screen's state is read from the
 * layout's views: loaded address, user agent, bar visibility, and each tab's label, focus and red
 * point.
 */
package com.melvetro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;


import com.beiins.cooperation.R;
import com.melvetro.activity.SimpleMainActivityV2;
import com.melvetro.activity.StartActivity;
import com.melvetro.log.LogService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

/**
 * Starts the app under Robolectric, its host here: `mvn -q test -Dtest=AppLauncher [-Dlink=uri]`.
 * Launches the splash, runs the service and lets the second pass that the splash waits for, opens
 * each activity the app started, and prints each screen, the app's log and its log file.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    @Test
    public void start() throws IOException {
        HyApplication app = (HyApplication) RuntimeEnvironment.getApplication();
        String link = System.getProperty("link");
        // An empty -Dlink counts as none, so the launcher intent is used.
        Intent intent = link == null || link.isEmpty()
                ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                : new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // setClass aims the intent at the splash whatever the link's scheme; setup runs it through
        // create, start and resume.
        Activity activity = Robolectric.buildActivity(StartActivity.class, intent.setClass(app, StartActivity.class)).setup().get();
        print(activity);
        // Robolectric records started services rather than running them, so the service is built
        // from the splash's recorded intent. startCommand then points LogManager at the log file.
        Robolectric.buildService(LogService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // Moves the main looper's clock on by one second so the splash's delayed work runs;
        // AppTest's start shows the main page is started only then.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent next;
        // Each getNextStartedActivity call removes the intent it returns, so the loop ends once
        // none are left. Every intent is built as SimpleMainActivityV2 whatever its component.
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            activity = Robolectric.buildActivity(SimpleMainActivityV2.class, next).setup().get();
            print(activity);
        }
        System.out.println("== log");
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // The log priority indexes the string: VERBOSE 2 gives V, DEBUG 3 D, INFO 4 I, WARN 5
            // W, ERROR 6 E, ASSERT 7 A; the two leading characters fill indexes 0 and 1.
            System.out.println("??VDIWEA".charAt(item.type) + "/" + item.tag + ": " + item.msg);
        }
        System.out.println("== " + LogService.LOG_FILE);
        System.out.print(new String(Files.readAllBytes(new File(app.getFilesDir(), LogService.LOG_FILE).toPath())));
    }

    private static void print(Activity activity) {
        System.out.println("== screen: " + activity.getClass().getSimpleName());
        ViewGroup container = activity.findViewById(R.id.hy_container);
        // A screen without hy_container prints only its name.
        if (container == null) {
            return;
        }
        // The web view is the container's first child, where HyXiaobeiProcessorProvider adds it.
        WebView web = (WebView) container.getChildAt(0);
        System.out.println("page: " + shadowOf(web).getLastLoadedUrl());
        System.out.println("user agent: " + web.getSettings().getUserAgentString());
        System.out.println("bottom bar: " + (activity.findViewById(R.id.main_bottom_layout).getVisibility() == View.VISIBLE ? "visible" : "hidden"));
        int[] tabs = {R.id.tab_layout_1, R.id.tab_layout_2, R.id.tab_layout_3, R.id.tab_layout_4};
        for (int i = 0; i < tabs.length; i++) {
            RelativeLayout tab = activity.findViewById(tabs[i]);
            // In each tab, child 1 is the label and child 2 the red point; a tab counts as focused
            // when its label has the tab_checked colour.
            TextView label = (TextView) tab.getChildAt(1);
            boolean checked = label.getCurrentTextColor() == activity.getColor(R.color.tab_checked);
            System.out.println("tab " + (i + 1) + ": " + label.getText() + (checked ? " [focused]" : "")
                    + (tab.getChildAt(2).getVisibility() == View.VISIBLE ? " [red point]" : ""));
        }
    }
}
