package com.lantalio.hy.contacts.net;

import com.lantalio.libtask.AbsConductor;
import com.lantalio.libtask.TaskCallback;
import com.melvetro.log.CLog;

/**
 * Base callback of the app's requests: logs how each one ended. Subclasses call super first.
 */
public class NBBaseTaskCallback implements TaskCallback {
    private static final String TAG = "NBBaseTaskCallback";

    @Override
    public void onMsgResult(AbsConductor conductor, boolean bSucc) {
        CLog.d(TAG, "request done, status = " + conductor.getStatusCode());
    }

    @Override
    public void onMsgError(AbsConductor conductor, boolean bSucc) {
        CLog.e(TAG, "request failed, status = " + conductor.getStatusCode() + " error = " + conductor.getError());
    }
}
