/*
 * Holds the name of the app's custom JPush message permission as a constant.
 */
package cn.gardalio.yofangmobile;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="cn.gardalio.yofangmobile.permission.JPUSH_MESSAGE";
    }
}
