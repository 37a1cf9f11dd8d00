// Stand-in for the hybrid framework's web activity: loads the url of the hy scheme in extra "params" in a HyView,
// inside the content that the processor under getProcessorKey builds.
package com.lantalio.hy.browser;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import com.lantalio.hy.Project;
import com.lantalio.hy.ProjectManager;
import com.lantalio.hy.browser.view.HyView;

public abstract class HyWebBaseActivity extends Activity {
    protected HyView hyView;
    private Project project;

    protected abstract String getProcessorKey(Bundle bundle);

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hyView = new HyView(this);
        HyWebBaseProcessor processor = HyWebBaseProcessorController.getInstance().getHyWebBaseProcessor(getProcessorKey(getIntent().getExtras()));
        setContentView(processor == null ? hyView : processor.createContentView(this, hyView));
        String params = getIntent().getStringExtra("params");
        String url = params == null ? null : Uri.parse(params).getQueryParameter("url");
        if (url != null) {
            project = ProjectManager.getInstance().getProject(Uri.parse(url).getQueryParameter("hybridid"));
            project.addView(hyView);
            hyView.loadUrl(url);
        }
    }

    protected void onDestroy() {
        if (project != null) {
            project.removeView(hyView);
        }
        hyView.destroy();
        super.onDestroy();
    }
}
