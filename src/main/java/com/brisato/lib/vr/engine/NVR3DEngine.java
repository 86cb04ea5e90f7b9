/*
 * Empty engine type that each NVR3DObj keeps a reference to.
 */
package com.brisato.lib.vr.engine;

public class NVR3DEngine {
}
