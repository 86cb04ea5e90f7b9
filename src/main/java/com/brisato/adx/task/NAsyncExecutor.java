package com.brisato.adx.task;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs NAsyncTasks on a fixed pool of daemon threads.
 */
public class NAsyncExecutor {
    private final ExecutorService executor;

    public NAsyncExecutor(int maxConcurrent) {
        executor = Executors.newFixedThreadPool(maxConcurrent, r -> {
            Thread t = new Thread(r, "NAsyncExecutor");
            t.setDaemon(true);
            return t;
        });
    }

    public <T> NAsyncResult<T> submit(final NAsyncTask<T> task) {
        return new NAsyncResult<T>(executor.submit(new Callable<T>() {
            @Override
            public T call() throws Exception {
                return task.call();
            }
        }));
    }
}
