/*
 * Holds process-wide map settings: the Application passed to init, a mutable demo data string, and
 * the fixed key names and shape-type tags used by the package. init creates the single instance
 * only once and returns it.
 */
package plug.shy.amap;

import android.app.Application;

public class AmapManage {
    public static Application mapplication;
    public static String DemoData = "";

    public final static String name = "name";
    public final static String longitude = "longitude";
    public final static String latitude = "latitude";
    public final static String roundFenceRadius = "roundFenceRadius";
    public final static String fenceType = "fenceType";
    public final static String imagePath = "imagePath";
    public final static String hint = "hint";
    static final String MARKER = "MARKER";
    static final String POLYLINE = "POLYLINE";
    static final String CIRCLE = "CIRCLE";
    static final String POLYGON = "POLYGON";
    private static AmapManage self;

    /**
     * Overwrites mapplication on every call, even after the instance exists, so the most recent
     * caller's Application is the one kept.
     */
    public static AmapManage init(Application application) {
        mapplication = application;
        if (self == null) {
            synchronized (new Object()) {
                if (self == null) {
                    self = new AmapManage();
                }
            }
        }
        return self;
    }
}
