// Stand-in for the hybrid framework's task queue: runs each task on a worker thread and calls back on the main thread,
// onMsgResult for a 2xx answer, onMsgError for any other answer or a failure.
package com.lantalio.libtask;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ChiefGuard {
    private static final ChiefGuard instance = new ChiefGuard();
    private final ExecutorService workers = Executors.newCachedThreadPool();

    public static ChiefGuard getInstance() {
        return instance;
    }

    public void addTask(Context context, final AbsConductor conductor, Ticket.RequestFeature... features) {
        final Handler main = new Handler(Looper.getMainLooper());
        workers.execute(() -> {
            try {
                conductor.execute();
            } catch (IOException e) {
                conductor.error = e;
            }
            main.post(() -> {
                if (conductor.callback == null) {
                    return;
                }
                if (conductor.error == null && conductor.statusCode / 100 == 2) {
                    conductor.callback.onMsgResult(conductor, true);
                } else {
                    conductor.callback.onMsgError(conductor, false);
                }
            });
        });
    }
}
