/*
 * Adds nothing to ControllerServiceImpl; its constructor only forwards the Context.
 */
package com.brisato.lib.controller;

import android.content.Context;

public class ControllerServicePubImpl extends ControllerServiceImpl{

    public ControllerServicePubImpl(Context context) {
        super(context);

    }



}
