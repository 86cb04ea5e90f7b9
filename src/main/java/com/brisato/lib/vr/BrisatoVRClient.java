package com.brisato.lib.vr;

import com.brisato.vrconfig.NVRConfig;

/**
 * 开发者无需关注
 * */
public interface BrisatoVRClient {
    /**
     * load vr config
     *
     * @param conf config
     * */
    void onVRConfigLoaded(NVRConfig conf);

    /**
     * reset head sensor tracker 
     * */
    void onResetHeadTracker();

    /**
     * set fps enable
     *
     * @param enable valid
     * */
    void onFPSEnable(boolean enable);

    /**
     * get client package name
     *
     * @return client package name
     * */
    String getClientPackageName();
}
