// Stand-in for the hybrid framework's request task: runs once and keeps the status and answer for its callback.
package com.lantalio.libtask;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public abstract class AbsConductor {
    final TaskCallback callback;
    protected int statusCode;
    protected byte[] result;
    protected IOException error;

    protected AbsConductor(TaskCallback callback) {
        this.callback = callback;
    }

    /** Sends the request and fills statusCode and result. */
    protected abstract void execute() throws IOException;

    public int getStatusCode() {
        return statusCode;
    }

    public String getResultString() {
        return result == null ? null : new String(result, StandardCharsets.UTF_8);
    }

    public IOException getError() {
        return error;
    }
}
