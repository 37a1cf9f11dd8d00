// Stand-in for the hybrid framework's task callback: called on the main thread once a request has ended.
package com.lantalio.libtask;

public interface TaskCallback {
    void onMsgResult(AbsConductor conductor, boolean bSucc);

    void onMsgError(AbsConductor conductor, boolean bSucc);
}
