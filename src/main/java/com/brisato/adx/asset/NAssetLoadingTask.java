package com.brisato.adx.asset;

import android.graphics.Bitmap;

import com.brisato.adx.NVR;
import com.brisato.adx.manager.NBitmapManager;
import com.brisato.adx.task.NAsyncExecutor;
import com.brisato.adx.task.NAsyncResult;
import com.brisato.adx.task.NAsyncTask;

/**
 * Loads one asset's bitmap. call() runs on the executor, and NAssetManager polls update().
 */
public class NAssetLoadingTask implements NAsyncTask<Bitmap> {
    private Bitmap bitmap;
    private String assetName;
    private NAsyncExecutor executor;
    private NAsyncResult<Bitmap> asyncResult;

    public boolean cancel = false;
    private boolean dependenciesLoaded;


    public NAssetLoadingTask(NAsyncExecutor executor, String assetName) {
        this.executor = executor;
        this.assetName = assetName;
    }

    @Override
    public Bitmap call() throws Exception {
        return NBitmapManager.getInstance().decodeBitmap(NVR.app(), assetName);
    }

    /**
     * The first call submits the task and returns false. Later calls return true once the decode
     * has finished, even when it gave no bitmap.
     */
    public boolean update() {
        // already loaded
        if (dependenciesLoaded) {
            return true;
        }

        // check if the asset is actually loaded
        if (asyncResult == null) {
            // schedule the asset for asynchronous loading
            asyncResult = executor.submit(this);
            return false;
        }

        if (asyncResult.isDone()) {
            // the asset has finished loading, grab the loaded bitmap
            try {
                bitmap = asyncResult.get();
            } catch (Exception e) {
                // NAssetManager catches this, marks the task cancelled and treats it as complete.
                throw new RuntimeException("Couldn't load dependencies of asset: " + assetName, e);
            }
            dependenciesLoaded = true;
        }
        return dependenciesLoaded;
    }

    @Override
    public String getTag() {
        return assetName;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
