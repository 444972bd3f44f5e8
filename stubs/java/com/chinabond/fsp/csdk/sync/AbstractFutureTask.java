/*
 * Stand-in for the ChinaBond FSP (file service platform) client SDK and its server, which no package
 * registry serves: written from the calls that the gateway SDK makes. The "server" is a store folder on
 * this machine, chosen from the FSP URL, that keeps each uploaded file under a new id. Not ChinaBond's code.
 */
package com.chinabond.fsp.csdk.sync;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * An asynchronous call: execute() runs the work on a thread of its own, tells the callback how it ended,
 * and returns the result (null when it failed).
 */
public abstract class AbstractFutureTask<T> {

    private ICallback<T> callback;

    protected abstract T call() throws Exception;

    public AbstractFutureTask<T> addCallback(ICallback<T> callback) {
        this.callback = callback;
        return this;
    }

    public T execute() {
        FutureTask<T> task = new FutureTask<>(this::call);
        Thread worker = new Thread(task, "fsp-async");
        worker.setDaemon(true);
        worker.start();
        try {
            T result = task.get();
            if (callback != null) {
                callback.onSucess(result);
            }
            return result;
        } catch (ExecutionException | InterruptedException e) {
            if (callback != null) {
                callback.onFail(e instanceof ExecutionException ? e.getCause() : e);
            }
            return null;
        }
    }
}
