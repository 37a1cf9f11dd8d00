/*
 * Splash screen that starts LogService, turns an optional VIEW deep link into extras for
 * SimpleMainActivityV2, logs device and app details, and launches that activity one second later.
 * The "page" and "url" query parameters are forwarded, with "suburl" appended after "#" only when
 * url is present. The static instance lets SimpleMainActivityV2 finish this splash on back, while
 * a first back press here is swallowed. onDestroy cancels the pending launch.
 */
package com.melvetro.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import com.melvetro.log.CLog;
import com.melvetro.log.LogService;
import com.melvetro.utils.CooperationUtils;
import com.beiins.cooperation.R;
import com.lantalio.core.basectx.application.QApplication;
import com.lantalio.hy.browser.view.HyView;
import com.lantalio.hy.contacts.EnvUtils;

import java.net.URLEncoder;

public class StartActivity extends AppCompatActivity {

    private SharedPreferences sharedPreferences;
    /** Posts the delayed launch; onDestroy drops it so a recreated splash does not launch twice. */
    private final Handler handler = new Handler();
    /**
     * Set in onCreate; SimpleMainActivityV2.onKeyDown reads it to finish this screen.
     */
    public static Activity instance;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_start_app);
        instance = this;
        // 开始日志服务
        startService(new Intent(this, LogService.class));

        String externalUrl = null;
        String page = null;
        Intent externalIntent = this.getIntent();
        if (externalIntent != null && Intent.ACTION_VIEW.equals(externalIntent.getAction())) {
            Uri externalUri = externalIntent.getData();
            if (externalUri != null) {
                page = externalUri.getQueryParameter("page");
                externalUrl = externalUri.getQueryParameter("url");
                String suburl = externalUri.getQueryParameter("suburl");
                // Example: url=a and suburl=b give "a#b"; suburl without url is dropped.
                if (externalUrl != null && suburl != null) {
                    externalUrl = externalUrl + "#" + suburl;
                }
                CLog.d("External url start app, url = " + externalUrl + " page = " + page, true);
            }
        }

        final Intent intent = new Intent(this, SimpleMainActivityV2.class);
        // Extras are added only when present, matching the null checks in
        // SimpleMainActivityV2.onCreate.
        if (page != null) {
            intent.putExtra("page", page);
        }
        if (externalUrl != null) {
            intent.putExtra("url", externalUrl);
        }
        String version = null;
        int versionCode = 0;
        PackageManager pm = this.getPackageManager();

        try {
            // On failure versionCode stays 0 and version stays null, and that null is what
            // CooperationUtils.versionName receives.
            PackageInfo info = pm.getPackageInfo(this.getPackageName(), 0);
            versionCode = info.versionCode;
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }

        CLog.i("APP start，", "U01 = " + EnvUtils.getU01() + " /romInfo：" + Build.PRODUCT + " " + Build.DISPLAY + " " + Build.DEVICE + " " + Build.BRAND + " " + Build.HARDWARE + " /carrier：" + getOperatorName() + " /systemVersion：" + Build.VERSION.RELEASE + " /versioncode：" + versionCode + " /versionName：" + version + " /channel = " + getChannel(this), true);
        CooperationUtils.systemVersion = Build.VERSION.RELEASE;
        CooperationUtils.versionName = version;
        EnvUtils.FE_DEBUG = false;

        // showSurvey picks the login route and is reset right after, so it affects only this
        // launch.
        if (CooperationUtils.showSurvey) {
            intent.putExtra("params", this.generateParams("https://portal.example/app/home/index?hybridid=nb_imall#/IndexLogin"));
        } else {
            intent.putExtra("params", this.generateParams("https://portal.example/app/home/index?hybridid=nb_imall"));
        }
        CooperationUtils.showSurvey = false;

        // The splash is not finished after launching, so it stays underneath until
        // SimpleMainActivityV2 finishes it on back.
        this.handler.postDelayed(new Runnable() {
            public void run() {
                StartActivity.this.startActivity(intent);
                StartActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        }, 1000L);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press is consumed so the splash cannot be left; repeats still go to
        // super.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Percent-encodes the whole URL into the url query of the hybrid scheme; URLEncoder.encode
     * without a charset uses the platform default encoding.
     */
    private String generateParams(String url) {
        String path = "xiaobeiAphone://hy?statusstyle=light&url=%s&type=navibar-none";
        return String.format(path, URLEncoder.encode(url));
    }

    /**
     * Reads the flag that SimpleMainActivityV2 clears on "first_full_screen"; a missing entry
     * counts as true.
     */
    private boolean isFirstLogIn() {
        this.sharedPreferences = this.getSharedPreferences(this.getPackageName(), Context.MODE_PRIVATE);
        if (this.sharedPreferences.getBoolean("isFirstLogIn", true)) {
            return true;
        }

        return false;
    }

    public static String getOperatorName() {
        String operatorName = "";

        try {
            // Any failure yields "".
            TelephonyManager telephonyManager = (TelephonyManager) QApplication.getContext().getSystemService(Context.TELEPHONY_SERVICE);
            operatorName = telephonyManager.getSimOperatorName();
        } catch (Throwable t) {
        }

        return operatorName;
    }

    /**
     * Returns "" only when the package lookup fails; a missing CHANNEL key yields null.
     */
    private String getChannel(Context context) {
        try {
            // GET_META_DATA is needed for metaData to be filled.
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return appInfo.metaData.getString("CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }


    protected void onDestroy() {
        super.onDestroy();
        this.handler.removeCallbacksAndMessages(null);
        // Resets a shared HyView flag when the splash goes away.
        HyView.showBackButton = true;
    }
}
