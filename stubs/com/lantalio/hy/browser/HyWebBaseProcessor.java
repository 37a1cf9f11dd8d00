// Stand-in for the hybrid framework's page processor: builds the content of a web activity around its web view.
package com.lantalio.hy.browser;

import android.app.Activity;
import android.view.View;

import com.lantalio.hy.browser.view.HyView;

public interface HyWebBaseProcessor {
    View createContentView(Activity activity, HyView hyView);
}
