// Stand-in for the iFlytek MSC statistics (not served; native + remote service): events are not collected.
package com.iflytek.sunflower;

import android.content.Context;

public class FlowerCollector {

    public static void onEvent(Context context, String eventId) {
    }
}
