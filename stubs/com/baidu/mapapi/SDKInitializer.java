// Stand-in for the Baidu Map SDK (not served; native libraries): nothing to load here.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    public static void initialize(Context context) {
    }
}
