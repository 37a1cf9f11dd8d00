package com.melvetro.hy;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.beiins.cooperation.R;
import com.lantalio.hy.browser.HyWebBaseProcessor;
import com.lantalio.hy.browser.view.HyView;

/**
 * Builds the main page: the framework's web view above the bottom bar of activity_main.
 */
public class HyXiaobeiProcessorProvider implements HyWebBaseProcessor {
    public View createContentView(Activity activity, HyView hyView) {
        View content = activity.getLayoutInflater().inflate(R.layout.activity_main, null);
        ((ViewGroup) content.findViewById(R.id.hy_container)).addView(hyView);
        return content;
    }
}
