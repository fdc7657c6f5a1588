package com.meltenex.base.manage.util;

import android.content.res.Resources;

/**
 * Unit conversion with the display density of the device.
 */
public class Util_Display {

    public static int dip2px(float dpValue) {
        float scale = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
