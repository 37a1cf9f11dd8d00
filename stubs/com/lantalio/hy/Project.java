// Stand-in for the hybrid framework's Project: the open pages of one hybrid id and the bridge that reaches them.
package com.lantalio.hy;

import com.alibaba.fastjson.JSONObject;
import com.lantalio.hy.browser.view.HyView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Project {
    private final List<HyView> views = new CopyOnWriteArrayList<>();
    private final Bridge bridge = new Bridge();

    public Bridge getBridge() {
        return bridge;
    }

    public void addView(HyView view) {
        views.add(view);
    }

    public void removeView(HyView view) {
        views.remove(view);
    }

    public static class Bridge {
        /** Delivers the event to every open page of the project. */
        public void sendAll(Project project, String event, JSONObject data) {
            for (HyView view : project.views) {
                view.sendEvent(event, data);
            }
        }
    }
}
