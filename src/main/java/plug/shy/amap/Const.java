/*
 * Shared overlay drawing style: stroke width plus translucent stroke and fill colors.
 */
package plug.shy.amap;

import android.graphics.Color;

public class Const {
    public static final float STROKE_WIDTH = 1f;//线宽
    public static final int STROKE_COLOR = Color.argb(100, 63, 145, 252);//绘制线颜色
    public static final int FILL_COLOR = Color.argb(50, 118, 212, 243);//填充色

}
