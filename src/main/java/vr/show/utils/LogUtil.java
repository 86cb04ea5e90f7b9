/*
 * log adds a fixed tag and show adds a default level of 6; both end in the three-argument show,
 * whose body is empty.
 */
package vr.show.utils;

/**
 * @brief 日志类 
 */
public class LogUtil {
    public static final boolean DEBUG = false;
    public static void log(String str) {
        show("VRShow", str);
    }
    
    public static void show(String tag, String str) {
        show(tag, str, 6);
    }
    public static void show(String tag, String str, int level){
    }
}
