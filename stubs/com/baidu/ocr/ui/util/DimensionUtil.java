// Stand-in for the Baidu OCR SDK (not published; native + remote recognition service): dp to pixels with the system display density.
package com.baidu.ocr.ui.util;

import android.content.res.Resources;

public class DimensionUtil {

    public static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
