/*
 * Hosts the hybrid web screen under a native bar of four tabs, and turns app-internal broadcasts
 * into changes to that bar, the push alias, cookies and first-run state. onCreate binds the bar
 * views, selects the tab named by the launching intent, may open one more page, then registers the
 * receiver, which onDestroy unregisters. setFocus keeps mCurrentPage in step with the highlighted
 * tab. Tab clicks and the "updateCurrentPage" action report that index back through
 * sendBroadcastToFe. Tab index i means position i in tabList, drawablesCheckedList and
 * drawablesUnCheckedList, so the three lists must stay in the same order.
 */
package com.melvetro.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.melvetro.log.CLog;
import com.beiins.cooperation.R;
import com.lantalio.hy.browser.HyActivityManager;
import com.lantalio.hy.browser.HyWebBaseActivity;
import com.lantalio.hy.contacts.EnvUtils;
import com.lantalio.hy.contacts.HyUtils;
import com.lantalio.hy.util.HyWebSynCookieUtil;
import com.lantalio.hy.util.PermissionUtil;

import java.util.ArrayList;
import java.util.HashSet;

public class SimpleMainActivityV2 extends HyWebBaseActivity {
	
    private BroadcastReceiver broadcastReceiver;
    private Context activityContext;
    private LinearLayout bottomLayout;
    private RelativeLayout layout1;
    private RelativeLayout layout2;
    private RelativeLayout layout3;
    private RelativeLayout layout4;
    private View bottomLine;
    private View bottomShadow;
    private SharedPreferences sharedPreferences;
    private ArrayList<TabView> tabList = new ArrayList<>();
    private ArrayList<Drawable> drawablesCheckedList = new ArrayList<>();
    private ArrayList<Drawable> drawablesUnCheckedList = new ArrayList<>();
    /**
     * Set once from tabList.size() in initBottomLayout, giving 4. The index checks in setFocus,
     * sendBroadcastToFe and showRedPoint all compare against it, so each of them rejects every
     * index until initBottomLayout has run.
     */
    private int tabListSize;
    private boolean hideBottomLayout = false;
    /**
     * Index of the highlighted tab, starting at 0 and written only by setFocus.
     */
    private int mCurrentPage = 0;
    /**
     * Request code for the location prompt; onRequestPermissionsResult chains the storage prompt
     * off it.
     */
    private final int REQUEST_CODE_FIRST_START = 200;

    public SimpleMainActivityV2() {
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The framework has set the processor's layout, so the bar's views exist now.
        this.initBottomLayout();
        // A deep link from StartActivity names the tab ("page", a String) and a page to open ("url").
        String page = this.getIntent().getStringExtra("page");
        // Only a single-digit string is parsed; a missing extra or any other string selects tab 0.
        // Example: "2" selects the third tab, "12" falls back to 0, and "7" is parsed but then
        // ignored by setFocus, leaving no tab highlighted.
        this.setFocus(page != null && page.matches("[0-9]") ? Integer.parseInt(page) : 0);
        String url = this.getIntent().getStringExtra("url");
        if (url != null) {
            HyActivityManager.getInstance().open(this, HyUtils.generateHyScheme(url));
        }
        // Kept for the receiver, which casts it to Activity when asking for permissions.
        this.activityContext = this;
        // Registered after setFocus, so tab changes requested through broadcasts arrive only once
        // the bar is bound.
        this.registerBroadcast();
        // Same file and mode that StartActivity.isFirstLogIn reads.
        this.sharedPreferences = this.getSharedPreferences(this.getPackageName(), Context.MODE_PRIVATE);
    }


    /**
     * The key is fixed and does not depend on the bundle.
     */
    protected String getProcessorKey(Bundle bundle) {
        return "XIAOBEI_HY_PROCESSOR";
    }

    private void registerBroadcast() {
        this.broadcastReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, final Intent intent) {
                // Intents without an action are dropped before any extra is read.
                String action = intent.getAction();
                if (action == null) {
                    return;
                }

                // Read for every action; an intent without a "page" extra gets 0, which
                // setCurrentPage and showRedPoint treat as the first tab.
                final int page = intent.getIntExtra("page", 0);
                switch(action) {
                    // Moves the highlight only; unlike a tap, it sends nothing back to the web
                    // layer.
                    case "setCurrentPage":
                        SimpleMainActivityV2.this.setFocus(page);
                        CLog.d("action:", "insur.setCurrentPage插件调用成功，底部page = " + page, true);
                        break;
                    case "showRedPoint":
                        SimpleMainActivityV2.this.showRedPoint(page);
                        CLog.d("action:", "red point show in page " + page, true);
                        break;
                    case "user_log_in":
                        // The push alias is the U01 value; when U01 is null, no alias is bound.
                        if (EnvUtils.getU01() != null) {
                            JPushInterface.setAlias(context, 0, EnvUtils.getU01());
                            CLog.d("action:", "用户登录成功，U01=" + EnvUtils.getU01(), true);
                        }
                        break;
                    case "user_log_out":
                        // Unbinds the push alias, then expires, for the fixed portal address, each
                        // cookie named in the "cookies" extra, a ";"-separated list of names.
                        JPushInterface.deleteAlias(context, 0);
                        SimpleMainActivityV2.this.deleteCookiesForDomain("https://portal.example/app/home/index?hybridid=nb_imall", intent.getStringExtra("cookies"));
                        CLog.d("action", "cookies ==  " + HyWebSynCookieUtil.getCookie("https://portal.example/app/home/index?hybridid=nb_imall"));
                        CLog.d("action:", "用户退出登录，U01=" + EnvUtils.getU01(), true);
                        break;
                    case "setBottomLayoutVisibility":
                        if (SimpleMainActivityV2.this.bottomLayout == null || SimpleMainActivityV2.this.bottomLine == null) {
                            CLog.e("exception:", "bottomLayout = null");
                            break;
                        }

                        // A missing "visibility" extra reads as View.VISIBLE; bar and line always
                        // get the same value.
                        SimpleMainActivityV2.this.bottomLayout.setVisibility(intent.getIntExtra("visibility", View.VISIBLE));
                        SimpleMainActivityV2.this.bottomLine.setVisibility(intent.getIntExtra("visibility", View.VISIBLE));
                        CLog.d("action:", "设置底部导航按钮可见性");
                        break;
                    case "first_full_screen":
                        // Without preferences neither the flag nor the permission prompts change,
                        // but the log line below still runs.
                        if (SimpleMainActivityV2.this.sharedPreferences != null) {
                            SharedPreferences.Editor editor = SimpleMainActivityV2.this.sharedPreferences.edit();
                            // Once this is stored, later reads of "isFirstLogIn" give false
                            // instead of the default true.
                            editor.putBoolean("isFirstLogIn", false);
                            editor.apply();
                            // onRequestPermissionsResult chains the storage prompt (201) off this
                            // prompt's code, so the two prompts come one after the other.
                            PermissionUtil.getLocationPermissions((Activity) SimpleMainActivityV2.this.activityContext, SimpleMainActivityV2.this.REQUEST_CODE_FIRST_START);
                        }

                        CLog.d("sendBroadcast:", "首次加载app，全屏展示", true);
                        break;
                    case "updateCurrentPage":
                        // Reports the current index without changing it, so the web layer can
                        // learn which tab is highlighted.
                        SimpleMainActivityV2.this.sendBroadcastToFe(SimpleMainActivityV2.this.mCurrentPage);
                        CLog.d("sendBroadcast:", "更新当前所在page页面");
                        break;
                    case "setTabStatus": // 改变底部导航栏状态
                        String maskColor = intent.getStringExtra("maskColor");
                        boolean showMask = intent.getBooleanExtra("showMask", false);
                        // maskColor may be null; setBottomTabStatus parses it only when showMask
                        // is true.
                        SimpleMainActivityV2.this.setBottomTabStatus(maskColor, showMask);
                        CLog.d("sendBroadcast:", "更改底部导航栏状态");
                }

            }
        };
        // Each action handled in the switch must also be added here, or the receiver never sees
        // it.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("setCurrentPage");
        intentFilter.addAction("showRedPoint");
        intentFilter.addAction("user_log_in");
        intentFilter.addAction("user_log_out");
        intentFilter.addAction("first_full_screen");
        intentFilter.addAction("setBottomLayoutVisibility");
        intentFilter.addAction("updateCurrentPage");
        intentFilter.addAction("setTabStatus");
        // Only this app may send these: from API 33 RECEIVER_NOT_EXPORTED, below it the
        // signature-level permission that the manifest declares and only this app holds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.registerReceiver(this.broadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.registerReceiver(this.broadcastReceiver, intentFilter, this.getPackageName() + ".permission.BROADCAST", null);
        }

    }

    /**
     * Expires each cookie stored for the URL whose name is in the ";"-separated cookies list, for
     * every host variant from getDomainSet. Stored pairs are matched by name with and without the
     * leading space that follows "; ". Example: stored "a=1; sid=2" and cookies "sid" give names
     * "a" and " sid"; " sid" equals " " + "sid", so " sid=" with an Expires attribute is written
     * for each variant. Null or empty cookies do nothing.
     */
    private void deleteCookiesForDomain(String domain, String cookies) {
        if (cookies != null && !cookies.equals("")) {
            String[] cookieArr = cookies.split(";");
            CookieManager cookieManager = CookieManager.getInstance();
            if (cookieManager == null) {
                return;
            }

            // Leading-dot domains lose the dot only below Honeycomb.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB && domain.startsWith(".")) {
                domain = domain.substring(1);
            }

            // The full URL is passed; CookieManager resolves it to its host.
            String cookieString = cookieManager.getCookie(domain);
            if (cookieString != null) {
                String[] arrCookies = cookieString.split(";");

                for (String cookie : arrCookies) {
                    // Only the name part arr[0] is used; a pair with no "=" yields its whole text
                    // as the name.
                    String[] arr = cookie.split("=");
                    boolean toDel = false;

                    for (int i = 0; i < cookieArr.length; ++i) {
                        String cookieName = cookieArr[i];
                        if (arr[0].equals(" " + cookieName) || arr[0].equals(cookieName)) {
                            toDel = true;
                            break;
                        }
                    }

                    if (toDel) {
                        // The set depends only on domain, so it is the same for every matching
                        // cookie.
                        HashSet<String> domainHashSet = this.getDomainSet(domain);
                        for (String domainHashSetItem : domainHashSet) {
                            cookieManager.setCookie(domainHashSetItem, arr[0] + "=; Expires=Wed, 31 Dec 2015 23:59:59 GMT");
                        }
                    }
                }

                // Syncs once, after all pairs are processed, and only when the URL had cookies.
                CookieSyncManager.getInstance().sync();
            }

        }
    }

    /**
     * Builds the host, the host with a leading dot and, when the host has two or more dots, the
     * suffix from its first dot. Example: host a.b.c gives {a.b.c, .a.b.c, .b.c}; host b.c gives
     * only {b.c, .b.c}.
     */
    private HashSet<String> getDomainSet(String url) {
        HashSet<String> domainSet = new HashSet<>();
        Uri uri = Uri.parse(url);
        String domain = uri.getHost();
        domainSet.add(domain);
        domainSet.add("." + domain);
        if (domain.indexOf(".") != domain.lastIndexOf(".")) {
            domain = domain.substring(domain.indexOf('.'));
            domainSet.add(domain);
        }

        return domainSet;
    }

    /**
     * Looks up the bar views in the layout already set, loads each tab's checked and unchecked
     * icon, groups each tab's icon, label and red point into a TabView, and gives each tab a click
     * listener. Adding, removing or reordering a tab means changing all four steps in the same
     * order.
     */
    private void initBottomLayout() {
        this.bottomLayout = this.findViewById(R.id.main_bottom_layout);
        this.bottomShadow = this.findViewById(R.id.bottom_shadow);
        this.bottomLine = this.findViewById(R.id.main_bottom_line);
        this.layout1 = this.findViewById(R.id.tab_layout_1);
        this.layout2 = this.findViewById(R.id.tab_layout_2);
        this.layout3 = this.findViewById(R.id.tab_layout_3);
        this.layout4 = this.findViewById(R.id.tab_layout_4);
        this.drawablesCheckedList.add(this.getResources().getDrawable(R.drawable.tab_icon_1_checked));
        this.drawablesCheckedList.add(this.getResources().getDrawable(R.drawable.tab_icon_2_checked));
        this.drawablesCheckedList.add(this.getResources().getDrawable(R.drawable.tab_icon_3_checked));
        this.drawablesCheckedList.add(this.getResources().getDrawable(R.drawable.tab_icon_4_checked));
        this.drawablesUnCheckedList.add(this.getResources().getDrawable(R.drawable.tab_icon_1_unchecked));
        this.drawablesUnCheckedList.add(this.getResources().getDrawable(R.drawable.tab_icon_2_unchecked));
        this.drawablesUnCheckedList.add(this.getResources().getDrawable(R.drawable.tab_icon_3_unchecked));
        this.drawablesUnCheckedList.add(this.getResources().getDrawable(R.drawable.tab_icon_4_unchecked));
        TabView tab1 = new TabView();
        tab1.icon = this.layout1.findViewById(R.id.tab_icon_1);
        tab1.text = this.layout1.findViewById(R.id.tab_test_1);
        tab1.point = this.layout1.findViewById(R.id.point_icon_1);
        TabView tab2 = new TabView();
        tab2.icon = this.layout2.findViewById(R.id.tab_icon_2);
        tab2.text = this.layout2.findViewById(R.id.tab_test_2);
        tab2.point = this.layout2.findViewById(R.id.point_icon_2);
        TabView tab3 = new TabView();
        tab3.icon = this.layout3.findViewById(R.id.tab_icon_3);
        tab3.text = this.layout3.findViewById(R.id.tab_test_3);
        tab3.point = this.layout3.findViewById(R.id.point_icon_3);
        TabView tab4 = new TabView();
        tab4.icon = this.layout4.findViewById(R.id.tab_icon_4);
        tab4.text = this.layout4.findViewById(R.id.tab_test_4);
        tab4.point = this.layout4.findViewById(R.id.point_icon_4);
        this.tabList.add(tab1);
        this.tabList.add(tab2);
        this.tabList.add(tab3);
        this.tabList.add(tab4);
        this.tabListSize = this.tabList.size();
        // A tap highlights the tab before telling the web layer. While setBottomTabStatus shows
        // the mask, the layouts are unclickable and taps do not reach these listeners.
        this.layout1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                SimpleMainActivityV2.this.setFocus(0);
                SimpleMainActivityV2.this.sendBroadcastToFe(0);
            }
        });
        this.layout2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                SimpleMainActivityV2.this.setFocus(1);
                SimpleMainActivityV2.this.sendBroadcastToFe(1);
            }
        });
        this.layout3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                SimpleMainActivityV2.this.setFocus(2);
                SimpleMainActivityV2.this.sendBroadcastToFe(2);
            }
        });
        this.layout4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                SimpleMainActivityV2.this.setFocus(3);
                SimpleMainActivityV2.this.sendBroadcastToFe(3);
            }
        });
    }

    /**
     * Out-of-range indexes are ignored, leaving mCurrentPage and the bar unchanged. For an
     * accepted index the chosen tab gets the checked colour and icon and its red point is hidden;
     * the other tabs get the unchecked colour and icon, and their red points keep their
     * visibility.
     */
    private void setFocus(int focus) {
        if (focus >= 0 && focus < this.tabListSize) {
            this.mCurrentPage = focus;

            for (int i = 0; i < this.tabListSize; ++i) {
                if (i == focus) {
                    this.tabList.get(i).text.setTextColor(this.getResources().getColor(R.color.tab_checked));
                    this.tabList.get(i).point.setVisibility(View.INVISIBLE);
                    this.tabList.get(i).icon.setImageDrawable(this.drawablesCheckedList.get(i));
                } else {
                    this.tabList.get(i).text.setTextColor(this.getResources().getColor(R.color.tab_unchecked));
                    this.tabList.get(i).icon.setImageDrawable(this.drawablesUnCheckedList.get(i));
                }
            }
        }
    }

    /**
     * The index is sent as a string in a "setCurrentPage" notification; out-of-range pages send
     * nothing.
     */
    private void sendBroadcastToFe(int page) {
        if (page >= 0 && page < this.tabListSize) {
            CLog.d("Broadcast:", "send broadcast to fe , page = " + page, true);
            HyUtils.BroadcastSender.newBroadcast().put("notificationType", "setCurrentPage").put("page", page + "").send();
        }
    }

    /**
     * The point stays visible until setFocus selects that tab.
     */
    private void showRedPoint(int page) {
        if (page >= 0 && page < this.tabListSize) {
            this.tabList.get(page).point.setVisibility(View.VISIBLE);
        }
    }

    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration made in onCreate.
        this.unregisterReceiver(this.broadcastReceiver);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press also closes the splash StartActivity, then the event still goes
        // on to super.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            StartActivity.instance.finish();
            this.finish();
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * With showMask false, the shadow is hidden and all four tabs become clickable. With showMask
     * true, the shadow takes maskColor and fades in over 250 ms, and the tabs become unclickable.
     * If maskColor cannot be parsed, including null, the method returns before the clickability
     * change, leaving the shadow visible with its previous colour.
     */
    private void setBottomTabStatus(String maskColor, boolean showMask) {
        if (this.bottomShadow == null || this.layout1 == null || this.layout2 == null || this.layout3 == null || this.layout4 == null) {
            CLog.e("setBottomTabStatus", "bottom view is null: ", true);
            return;
        }

        if (!showMask) {
            this.bottomShadow.setVisibility(View.INVISIBLE);
        } else {
            this.bottomShadow.setVisibility(View.VISIBLE);

            try {
                this.bottomShadow.setBackgroundColor(Color.parseColor(maskColor));
            } catch (Throwable ignore) {
                CLog.e("setBottomTabStatus", "颜色不合法 maskColor=" + maskColor, true);
                return;
            }

            // Starting from alpha 0 replays the fade even when the shadow was already shown;
            // setListener(null) clears any listener left on the view's animator.
            this.bottomShadow.setAlpha(0.0F);
            this.bottomShadow.animate().alpha(1.0F).setDuration(250L).setListener(null);
        }

        CLog.d("setBottomTabStatus", "改变底部导航栏状态，maskColor = " + maskColor + " /showMask = " + showMask, true);
        this.layout1.setClickable(!showMask);
        this.layout2.setClickable(!showMask);
        this.layout3.setClickable(!showMask);
        this.layout4.setClickable(!showMask);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Chained after the location prompt requested on "first_full_screen".
        if (requestCode == this.REQUEST_CODE_FIRST_START) {
            // Runs whatever the grant results are, so the storage prompt follows even when
            // location was denied.
            PermissionUtil.getExternalStoragePermissions((Activity) this.activityContext, 201);
        }

    }

    /**
     * One tab's views; initBottomLayout fills the fields directly, and setFocus and showRedPoint
     * read them.
     */
    private class TabView {
        public ImageView icon;
        public TextView text;
        public ImageView point;

        private TabView() {
        }
    }
}
