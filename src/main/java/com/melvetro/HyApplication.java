/*
 * Sets up the app process: it configures the hybrid web framework with a fixed dev environment,
 * registers global plugins, a page processor and a custom web activity, then starts crash
 * reporting and push. sendFirstUUID runs early in onCreate because it fills
 * CooperationUtils.deviceId, which the user agent string and the lifecycle callbacks then read.
 * The lifecycle callbacks keep a count of started activities. When that count rises from zero and
 * a deviceId exists, they post a wake-up report with type 1. The launch report from sendFirstUUID
 * uses type 2 on first run and 0 afterward.
 */
package com.melvetro;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSONObject;
import com.melvetro.activity.SimpleMainActivityV2;
import com.melvetro.hy.HyXiaobeiProcessorProvider;
import com.melvetro.log.CLog;
import com.melvetro.log.LogManager;
import com.melvetro.plugins.CallingStatePlugin;
import com.melvetro.plugins.GetAppInfoPlugin;
import com.melvetro.plugins.LogInPlugin;
import com.melvetro.plugins.SetCurrentPagePlugin;
import com.melvetro.plugins.SetTabStatus;
import com.melvetro.utils.CooperationUtils;
import com.lantalio.core.basectx.application.QApplication;
import com.lantalio.hy.ProjectManager;
import com.lantalio.hy.browser.HyActivityManager;
import com.lantalio.hy.browser.HyWebBaseProcessorController;
import com.lantalio.hy.browser.plugin.location.Position;
import com.lantalio.hy.browserfree.BrowserFreeInit;
import com.lantalio.hy.contacts.ContactsHyPlugin;
import com.lantalio.hy.contacts.EnvUtils;
import com.lantalio.hy.contacts.net.NBBaseTaskCallback;
import com.lantalio.hy.contacts.net.NetworkManager;
import com.lantalio.hy.env.IHyEnv;
import com.lantalio.hy.res.HyResInitializer;
import com.lantalio.hy.share.XShare;
import com.lantalio.libtask.AbsConductor;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class HyApplication extends QApplication {
    /**
     * Becomes true when the started-activity count goes from zero to one while a deviceId exists,
     * and false whenever the count drops back to zero.
     */
    public boolean isForeground = false;
    /**
     * Number of activities between onStart and onStop, raised in onActivityStarted and lowered in
     * onActivityStopped.
     */
    private int activityCount = 0;

    @Override
    public void onCreate() {
        super.onCreate();

        //hy的框架初始化
        BrowserFreeInit.Build
                build = new BrowserFreeInit.Build();

        build.setShare(new XShare());


        // The environment reports a dev build only, with fixed version values and a null atom
        // version.
        build.setContext(getApplicationContext()).setHyEnv(new IHyEnv() {
            @Override
            public boolean isBeta() {
                return false;
            }

            @Override
            public boolean isDev() {
                return true;
            }

            @Override
            public boolean isRelease() {
                return false;
            }

            @Override
            public String getVersionCode() {
                return "0";
            }

            @Override
            public String getVersionName() {
                return "0.0.0";
            }

            @Override
            public String getScheme() {
                return "xiaobeiAphone";
            }

            @Override
            public String getAtomVersion() {
                return null;
            }
        });

        // Applies the share, context and environment given above, so all setters must be called
        // before it.
        build.build();

        //初始化hy的资源管理框架
        HyResInitializer.getInstance(this);

        //发送uuid标记用户

        sendFirstUUID();

        //添加全局的useragent
        ProjectManager.getInstance().appendUserAgent(" beiins;beiinsDEID=" + CooperationUtils.deviceId + ";");

        //加载自定义插件
        List<String> globalHyPlugins = new ArrayList<>();
        // Plugins are registered by fully qualified class name rather than by instance.
        globalHyPlugins.add(ContactsHyPlugin.class.getName());
        globalHyPlugins.add(LogInPlugin.class.getName());
        globalHyPlugins.add(SetCurrentPagePlugin.class.getName());
        globalHyPlugins.add(CallingStatePlugin.class.getName());
        globalHyPlugins.add(SetTabStatus.class.getName());
        globalHyPlugins.add(Position.class.getName());
        globalHyPlugins.add(GetAppInfoPlugin.class.getName());

        ProjectManager.getInstance().addGlobalPlugins(globalHyPlugins);
        Context context = getApplicationContext();
        // 获取当前包名
        String packageName = context.getPackageName();
        // 获取当前进程名
        String processName = getProcessName(android.os.Process.myPid());
        // 设置是否为上报进程
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
        strategy.setAppChannel(getChannel(this)); //设置渠道
        // Only a process whose name equals the package name, or one whose name could not be read,
        // uploads crash reports; a secondary process named like "com.melvetro:push" would not.
        strategy.setUploadProcess(processName == null || processName.equals(packageName));
        // 初始化Bugly
        Bugly.init(context, "YOUR_BUGLY_APP_ID", false, strategy);
        // Debug mode is switched on before init so it applies from the first push setup.
        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);

        //自定义网页的加载服务
        HyWebBaseProcessorController.getInstance().registerHyWebBaseProcessor("XIAOBEI_HY_PROCESSOR", new HyXiaobeiProcessorProvider());


        //自定义网页路由
        HyActivityManager.getInstance().registerCustomWebActivity(SimpleMainActivityV2.class);

        //监听app的活动情况
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {
                // Without a deviceId the activity is still counted, so later stops stay balanced,
                // but no report is sent and isForeground is left unchanged.
                if(CooperationUtils.deviceId == null){
                    activityCount += 1;
                    return;
                }
                // A count of zero means no activity was visible. At cold launch the first activity
                // start also lands here, so a type 1 report follows the type 0 or 2 report from
                // sendFirstUUID.
                if(activityCount == 0){
                    isForeground = true;

                    final JSONObject jsonData = new JSONObject();
                    jsonData.put("type", 1);
                    jsonData.put("deviceId", CooperationUtils.deviceId);
                    jsonData.put("os", CooperationUtils.systemVersion);
                    jsonData.put("appVersion", CooperationUtils.versionName);
                    // Both callbacks only log the outcome; jsonData is final so the anonymous
                    // callback can capture it for the log text.
                    NetworkManager.startRequest(QApplication.getContext(), "https://helper.example/app/user/appRouse", jsonData.toJSONString(), null, new NBBaseTaskCallback() {
                        @Override
                        public void onMsgResult(AbsConductor conductor, boolean bSucc) {
                            super.onMsgResult(conductor, bSucc);
                            CLog.d(LogManager.class.getSimpleName(), "上传成功" + jsonData.toJSONString(), false);
                        }

                        @Override
                        public void onMsgError(AbsConductor conductor, boolean bSucc) {
                            super.onMsgError(conductor, bSucc);
                            CLog.d(LogManager.class.getSimpleName(), "上传失败" + jsonData.toJSONString(), false);
                        }
                    }, null);
                }
                activityCount += 1;
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // When the last started activity stops, the count returns to zero and the next
                // start is treated as a return to the foreground.
                activityCount -= 1;
                if(activityCount == 0){
                    isForeground = false;
                }

            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }
            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }
            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });

    }

    /**
     * Reads a flag from preferences named after the package. On first run it creates a random
     * UUID, stores it and clears the flag, turns the survey on and reports type 2. On later runs
     * it reloads the stored UUID, turns the survey off and reports type 0. In both cases it posts
     * the device id, U01, OS and app version.
     */
    private void sendFirstUUID(){
        SharedPreferences settings = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        if(settings != null) {
            final JSONObject jsonData = new JSONObject();
            if (settings.getBoolean("isFirstSendUUID", true)) {

                //第一次启动 开启调查问卷
                CooperationUtils.showSurvey = true;

                String deviceId = UUID.randomUUID().toString();
                SharedPreferences.Editor editor = settings.edit();
                editor.putBoolean("isFirstSendUUID", false);
                editor.putString("UUID", deviceId);
                // commit writes synchronously, so the flag and UUID are saved before deviceId is
                // published and the report is sent.
                editor.commit();
                CooperationUtils.deviceId = deviceId;

                jsonData.put("type", 2);
            } else{
                //不开启调查问卷
                CooperationUtils.showSurvey = false;

                // If no UUID is stored even though the flag is already false, deviceId becomes
                // null, and onActivityStarted then skips every foreground report.
                CooperationUtils.deviceId = settings.getString("UUID", null);
                jsonData.put("type", 0);
            }

            jsonData.put("deviceId", CooperationUtils.deviceId);
            jsonData.put("U01", EnvUtils.getU01());
            jsonData.put("os", CooperationUtils.systemVersion);
            jsonData.put("appVersion", CooperationUtils.versionName);
            NetworkManager.startRequest(QApplication.getContext(), "https://helper.example/app/user/appRouse", jsonData.toJSONString(), null, new NBBaseTaskCallback(){
                @Override
                public void onMsgResult(AbsConductor conductor, boolean bSucc) {
                    super.onMsgResult(conductor, bSucc);
                    CLog.d(LogManager.class.getSimpleName(), "上传成功" + jsonData.toJSONString(), false);
                }

                @Override
                public void onMsgError(AbsConductor conductor, boolean bSucc) {
                    super.onMsgError(conductor, bSucc);
                    CLog.d(LogManager.class.getSimpleName(), "上传失败" + jsonData.toJSONString(), false);
                }
            }, null);
        }
    }


    /**
     * Returns the CHANNEL meta-data string from the manifest. It returns an empty string when the
     * package lookup fails, and Bundle.getString yields null when the key is absent.
     */
    public static String getChannel(Context context) {
        try {
            return context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.getString("CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Reads the process name from the first line of /proc/<pid>/cmdline and returns null on any
     * error.
     */
    private static String getProcessName(int pid) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/" + pid + "/"
                    + "cmdline"));
            String processName = reader.readLine();
            // cmdline ends in NUL characters, which trim removes because they are below space; for
            // example "com.melvetro\0" becomes "com.melvetro", so the package-name comparison in
            // onCreate can match.
            if (!TextUtils.isEmpty(processName)) {
                processName = processName.trim();
            }
            return processName;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            // The reader is closed in finally on both the success and failure paths, and a failed
            // close is only printed.
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }
        return null;
    }

}
