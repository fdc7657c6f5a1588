// Stand-in for the JCore SDK (not served; native + remote service): page statistics, nothing to report here.
package cn.jiguang.api;

import android.content.Context;

public class JCoreInterface {

    public static void onPause(Context context) {
    }

    public static void onResume(Context context) {
    }
}
