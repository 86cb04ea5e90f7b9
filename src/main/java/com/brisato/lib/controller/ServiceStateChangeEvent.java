/*
 * Wraps a bundle that carries a numeric change type and a nested bundle of full SDK state. The
 * setters write through to the wrapped bundle, and getAllState builds a new SdkState from the
 * nested bundle on each call; that SdkState is invalid when the nested bundle is absent.
 */
package com.brisato.lib.controller;

import android.os.Bundle;

public class ServiceStateChangeEvent extends BundleData {

    private int type;
    private Bundle allState;

    public ServiceStateChangeEvent(Bundle bun) {
        super(bun);
        type = bun.getInt("type");
        allState = bun.getBundle("all_state");
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
        data.putInt("type", type);
    }

    public void putAllState(Bundle bun) {
        allState = bun;
        data.putBundle("all_state", bun);
    }

    public SdkState getAllState() {
        return new SdkState(allState);

    }

}
