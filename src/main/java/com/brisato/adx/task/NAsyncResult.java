package com.brisato.adx.task;

import java.util.concurrent.Future;

/**
 * The pending result of a submitted NAsyncTask.
 */
public class NAsyncResult<T> {
    private final Future<T> future;

    NAsyncResult(Future<T> future) {
        this.future = future;
    }

    public boolean isDone() {
        return future.isDone();
    }

    /** Waits for the result; throws what the task threw. */
    public T get() throws Exception {
        return future.get();
    }
}
