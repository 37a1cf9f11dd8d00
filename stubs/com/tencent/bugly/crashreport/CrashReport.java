// Stand-in for the Bugly crash-report settings.
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {
    public static class UserStrategy {
        private String appChannel;
        private boolean uploadProcess;

        public UserStrategy(Context context) {
        }

        public void setAppChannel(String channel) {
            appChannel = channel;
        }

        public String getAppChannel() {
            return appChannel;
        }

        /**
         * Only stored here; in Bugly this flag marks whether this process uploads reports.
         */
        public void setUploadProcess(boolean upload) {
            uploadProcess = upload;
        }
    }
}
