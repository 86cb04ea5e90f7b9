package com.brisato.adx.asset;

import android.graphics.Bitmap;

import com.brisato.adx.manager.NBitmapManager;
import com.brisato.adx.task.NAsyncExecutor;
import com.brisato.adx.util.NLogUtil;

import java.util.ArrayList;
import java.util.Stack;

/**
 * Queues asset names and loads them one at a time on a single-thread executor. Bitmaps live in the
 * NBitmapManager memory cache. Meant to be polled through update().
 */
public class NAssetManager {
    private Stack<NAssetLoadingTask> tasks = new Stack<>();
    private ArrayList<String> loadQueue = new ArrayList<>();
    private int loaded = 0;
    private int toLoad = 0;
    private NAsyncExecutor asyncExecutor = new NAsyncExecutor(1);


    /**
     * Counters reset whenever the queue is empty, so progress covers only the current batch. A
     * name already queued is ignored.
     */
    public synchronized void load(String assetName) {
        if (loadQueue.size() == 0) {
            toLoad = 0;
            loaded = 0;
        }
        if (!loadQueue.contains(assetName)) {
            NLogUtil.d("load (to queue): " + assetName);
            loadQueue.add(assetName);
            toLoad++;
        }
    }


    /**
     * Only the task at the bottom of the stack is flagged as cancelled. A queued name is removed,
     * toLoad is lowered and its cached bitmap is evicted.
     */
    public synchronized void unload(String assetName) {
        if (tasks.size() > 0) {
            NAssetLoadingTask loadingTask = tasks.firstElement();
            if (loadingTask != null && loadingTask.getTag().equals(assetName)) {
                loadingTask.cancel = true;
            }
        }

        int foundIndex = loadQueue.indexOf(assetName);
        if (foundIndex != -1) {
            toLoad--;
            loadQueue.remove(foundIndex);
            NBitmapManager.getInstance().removeBitmapFromMemCache(assetName);
            NLogUtil.d("Unload (from queue): " + assetName);
        }
    }

    /**
     * Returns true only when both the queue and the task stack are empty. Names already in the
     * cache are counted as loaded without creating a task.
     */
    public synchronized boolean update() {
        try {
            if (tasks.size() == 0) {
                while (loadQueue.size() != 0 && tasks.size() == 0)
                    nextTask();
                if (tasks.size() == 0) {
                    // nothing left to load
                    return true;
                }
            }

            boolean result = updateTask();
            return result && loadQueue.size() == 0 && tasks.size() == 0;
        } catch (Throwable t) {
            // Any throwable is logged here, and true is returned only if nothing is left queued.
            NLogUtil.e("NAssetManager update Error", t);
            // return whether we have any assets left to load
            return loadQueue.size() == 0;
        }
    }

    /**
     * Cancelled or failing tasks count as complete and are popped. loaded grows only when the last
     * stacked task finishes.
     */
    private boolean updateTask() {
        boolean complete = true;
        NAssetLoadingTask loadingTask = tasks.peek();
        try {
            complete = loadingTask.cancel || loadingTask.update();
        } catch (RuntimeException ex) {
            loadingTask.cancel = true;
            NLogUtil.e(ex);
        }
        if (complete) {
            if (tasks.size() == 1) {
                loaded++;
            }
            tasks.pop();
        }
        return complete;
    }

    private void nextTask() {
        String assetName = loadQueue.remove(0);
        if (isLoaded(assetName)) {
            loaded++;
            return;
        }
        NLogUtil.d("loading: " + assetName);
        tasks.push(new NAssetLoadingTask(asyncExecutor, assetName));
    }


    public synchronized boolean isLoaded(String assetName) {
        return assetName != null && NBitmapManager.getInstance().getBitmapFromMemCache(assetName) != null;

    }

    public synchronized float getProgress() {
        // Example: 3 queued and 2 loaded gives 0.67. Capped at 1 because unload can drop toLoad
        // below loaded. Returns 1 when toLoad is 0.
        return toLoad != 0 ? Math.min(1, (float) loaded / toLoad) : 1;
    }

    public synchronized Bitmap get(String name) {
        return NBitmapManager.getInstance().getBitmapFromMemCache(name);
    }


}
