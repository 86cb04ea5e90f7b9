package com.brisato.adx.task;

/**
 * A unit of work run by NAsyncExecutor.
 */
public interface NAsyncTask<T> {
    T call() throws Exception;

    String getTag();
}
