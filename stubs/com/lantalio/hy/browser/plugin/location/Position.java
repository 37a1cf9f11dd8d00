// Stand-in for the hybrid framework's location plugin: "hy.getPosition" answers the newest last known location.
package com.lantalio.hy.browser.plugin.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.alibaba.fastjson.JSONObject;
import com.lantalio.hy.plugin.HyPlugin;

public class Position implements HyPlugin {
    public String[] getActions() {
        return new String[]{"hy.getPosition"};
    }

    public JSONObject onCall(Context context, String action, JSONObject data) {
        JSONObject answer = new JSONObject();
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            Location best = null;
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
            if (best != null) {
                answer.put("latitude", best.getLatitude());
                answer.put("longitude", best.getLongitude());
            }
        } catch (SecurityException e) {
            answer.put("error", "no location permission");
        }
        return answer;
    }
}
