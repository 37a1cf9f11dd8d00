// Stand-in for the hybrid framework's set-up entry: build() hands the app's env to GlobalEnv and sets up cookie syncing.
package com.lantalio.hy.browserfree;

import android.content.Context;
import android.webkit.CookieSyncManager;

import com.lantalio.atomenv.GlobalEnv;
import com.lantalio.hy.env.IHyEnv;
import com.lantalio.hy.share.XShare;

public class BrowserFreeInit {
    public static class Build {
        private Context context;
        private IHyEnv env;

        public Build setShare(XShare share) {
            return this;
        }

        public Build setContext(Context context) {
            this.context = context;
            return this;
        }

        public Build setHyEnv(IHyEnv env) {
            this.env = env;
            return this;
        }

        public void build() {
            GlobalEnv.getInstance().setHyEnv(env);
            CookieSyncManager.createInstance(context);
        }
    }
}
