package shy.zkwl.plug;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ProgressBar;

/**
 * Horizontal progress bar that draws its percentage at the head of the filled part, e.g.
 * "━━━━ 40% ─────". Used for the update download.
 */
public class CustomHorizontalProgresWithNum extends ProgressBar {
    private static final int REACHED_COLOR = 0xFF4A90E2;
    private static final int UNREACHED_COLOR = 0xFFE5E5E5;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float barHeight;
    private final float textOffset;

    public CustomHorizontalProgresWithNum(Context context) {
        this(context, null);
    }

    public CustomHorizontalProgresWithNum(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomHorizontalProgresWithNum(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setIndeterminate(false);
        barHeight = dp(3);
        textOffset = dp(6);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        float textHeight = paint.descent() - paint.ascent();
        int wanted = (int) Math.ceil(Math.max(barHeight, textHeight)) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, resolveSize(wanted, heightMeasureSpec));
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        int max = getMax();
        int percent = max > 0 ? (int) (100L * getProgress() / max) : 0;
        String text = percent + "%";
        float textWidth = paint.measureText(text);
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;

        canvas.save();
        canvas.translate(getPaddingLeft(), centerY);
        float reachedEnd = Math.max(0, (width - textWidth - 2 * textOffset) * percent / 100f);
        paint.setStrokeWidth(barHeight);
        if (reachedEnd > 0) {
            paint.setColor(REACHED_COLOR);
            canvas.drawLine(0, 0, reachedEnd, 0, paint);
        }
        float textStart = reachedEnd + (reachedEnd > 0 ? textOffset : 0);
        paint.setColor(REACHED_COLOR);
        canvas.drawText(text, textStart, -(paint.descent() + paint.ascent()) / 2, paint);
        float unreachedStart = textStart + textWidth + textOffset;
        if (unreachedStart < width) {
            paint.setColor(UNREACHED_COLOR);
            canvas.drawLine(unreachedStart, 0, width, 0, paint);
        }
        canvas.restore();
    }
}
