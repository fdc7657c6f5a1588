// Stand-in for MPAndroidChart 3.1's BarChart (not served; a renderer): a View drawing plain bars, axis labels and values on a Canvas.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;

public class BarChart extends View {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private Description description = new Description();
    private BarData data;
    private Highlight[] highlights;

    public BarChart(Context context) {
        this(context, null);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        textPaint.setTextSize(10 * context.getResources().getDisplayMetrics().scaledDensity);
        textPaint.setColor(Color.DKGRAY);
        linePaint.setColor(Color.LTGRAY);
        linePaint.setStrokeWidth(density);
    }

    public void setDescription(Description description) {
        this.description = description;
    }

    public void setScaleEnabled(boolean enabled) {
        // The stand-in draws at one fixed scale, so there is no zoom to switch.
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setData(BarData data) {
        this.data = data;
        highlights = null;
        invalidate();
    }

    public void highlightValues(Highlight[] highs) {
        highlights = highs;
        invalidate();
    }

    private static String plain(float value) {
        return value == (int) value ? String.valueOf((int) value) : String.valueOf(value);
    }

    private static String axisLabel(AxisBase axis, float value) {
        ValueFormatter f = axis.getValueFormatter();
        return f != null ? f.getAxisLabel(value, axis) : plain(value);
    }

    private boolean isHighlighted(int dataSetIndex, float x) {
        if (highlights == null) {
            return false;
        }
        for (Highlight h : highlights) {
            if (h != null && h.getDataSetIndex() == dataSetIndex && h.getX() == x) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        boolean empty = true;
        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, minY = 0, maxY = -Float.MAX_VALUE;
        if (data != null) {
            for (BarDataSet set : data.getDataSets()) {
                for (BarEntry e : set.getEntries()) {
                    empty = false;
                    minX = Math.min(minX, e.getX());
                    maxX = Math.max(maxX, e.getX());
                    minY = Math.min(minY, e.getY());
                    maxY = Math.max(maxY, e.getY());
                }
            }
        }
        if (empty) {
            textPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, textPaint);
            return;
        }
        if (axisLeft.getAxisMinimum() != null) {
            minY = axisLeft.getAxisMinimum();
        }
        if (maxY <= minY) {
            maxY = minY + 1;
        }
        int yCount = axisLeft.getLabelCount();
        float textHeight = textPaint.getTextSize();
        float pad = 8 * density;
        float yLabelWidth = 0;
        for (int i = 0; i < yCount; i++) {
            yLabelWidth = Math.max(yLabelWidth, textPaint.measureText(axisLabel(axisLeft, minY + (maxY - minY) * i / (yCount - 1))));
        }
        float left = getPaddingLeft() + pad + (axisLeft.isEnabled() ? yLabelWidth + pad / 2 : 0);
        float right = getWidth() - getPaddingRight() - pad - (axisRight.isEnabled() ? yLabelWidth + pad / 2 : 0);
        boolean xBottom = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        float top = getPaddingTop() + pad + textHeight + (xAxis.isEnabled() && !xBottom ? textHeight + pad / 2 : 0);
        float bottom = getHeight() - getPaddingBottom() - pad - (xAxis.isEnabled() && xBottom ? textHeight + pad / 2 : 0);
        if (right <= left || bottom <= top) {
            return;
        }
        float spanY = maxY - minY;

        for (int i = 0; i < yCount; i++) {
            float value = minY + spanY * i / (yCount - 1);
            float y = bottom - (bottom - top) * i / (yCount - 1);
            if (axisLeft.isDrawGridLinesEnabled()) {
                canvas.drawLine(left, y, right, y, linePaint);
            }
            if (axisLeft.isEnabled()) {
                textPaint.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(axisLabel(axisLeft, value), left - pad / 2, y + textHeight / 3, textPaint);
            }
            if (axisRight.isEnabled()) {
                textPaint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText(axisLabel(axisRight, value), right + pad / 2, y + textHeight / 3, textPaint);
            }
        }
        if (axisLeft.isEnabled() && axisLeft.isDrawAxisLineEnabled()) {
            canvas.drawLine(left, top, left, bottom, linePaint);
        }
        if (axisRight.isEnabled() && axisRight.isDrawAxisLineEnabled()) {
            canvas.drawLine(right, top, right, bottom, linePaint);
        }
        if (xAxis.isEnabled() && xAxis.isDrawAxisLineEnabled()) {
            canvas.drawLine(left, xBottom ? bottom : top, right, xBottom ? bottom : top, linePaint);
        }

        float step = Math.max(xAxis.getGranularity(), 1e-6f);
        int slots = Math.round((maxX - minX) / step) + 1;
        float slotWidth = (right - left) / slots;
        int labelEvery = Math.max(1, (int) Math.ceil(slots / (double) xAxis.getLabelCount()));
        float zeroY = bottom - (bottom - top) * (Math.max(0, minY) - minY) / spanY;
        textPaint.setTextAlign(Paint.Align.CENTER);
        for (int s = 0; s < data.getDataSets().size(); s++) {
            BarDataSet set = data.getDataSets().get(s);
            for (BarEntry e : set.getEntries()) {
                int slot = Math.round((e.getX() - minX) / step);
                float cx = left + slotWidth * (slot + 0.5f);
                float barY = bottom - (bottom - top) * (e.getY() - minY) / spanY;
                barPaint.setColor(isHighlighted(s, e.getX()) ? Color.parseColor("#3F8FBF") : Color.parseColor("#8CEAFF"));
                canvas.drawRect(cx - slotWidth * 0.425f, Math.min(barY, zeroY), cx + slotWidth * 0.425f, Math.max(barY, zeroY), barPaint);
                ValueFormatter f = set.getValueFormatter();
                canvas.drawText(f != null ? f.getFormattedValue(e.getY()) : plain(e.getY()), cx, Math.min(barY, zeroY) - pad / 4, textPaint);
                if (xAxis.isEnabled() && slot % labelEvery == 0) {
                    float ly = xBottom ? bottom + pad / 2 + textHeight : top - pad / 2 - textHeight / 4;
                    canvas.drawText(axisLabel(xAxis, e.getX()), cx, ly, textPaint);
                }
            }
        }

        String text = description != null ? description.getText() : null;
        if (text != null && !text.isEmpty()) {
            textPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(text, getWidth() - getPaddingRight() - description.getXOffset() * density,
                    getHeight() - getPaddingBottom() - description.getYOffset() * density, textPaint);
        }
    }
}
