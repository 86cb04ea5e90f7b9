/*
 * Exposes one custom permission name as a constant for code lookups.
 */
package vr.show;

/**
 * Constant strings for installer.
 */
public final class Manifest {

    public static final class permission {
        public static final String JPUSH_MESSAGE = "vr.show.permission.JPUSH_MESSAGE";
    }
}
