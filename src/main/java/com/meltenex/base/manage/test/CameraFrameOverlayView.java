package com.meltenex.base.manage.test;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * Crop frame drawn over CameraCropView: dims everything outside the frame and outlines it.
 * Touches pass through to the view below. getFrameRect is in this view's coordinates, so the
 * crop view must lie under it with the same bounds.
 */
public class CameraFrameOverlayView extends View {

    private final Paint maskPaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect frame = new Rect();
    /**
     * Set by FixedSize: a centred square instead of a frame inset from the edges.
     */
    private boolean fixed;

    public CameraFrameOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maskPaint.setColor(Color.argb(150, 0, 0, 0));
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    /**
     * Fixes the frame to a centred square, 4/5 of the shorter side.
     */
    public void FixedSize() {
        fixed = true;
        computeFrame(getWidth(), getHeight());
        invalidate();
    }

    public Rect getFrameRect() {
        return new Rect(frame);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        computeFrame(w, h);
    }

    private void computeFrame(int w, int h) {
        if (w <= 0 || h <= 0) {
            return;
        }
        if (fixed) {
            int side = Math.min(w, h) * 4 / 5;
            int left = (w - side) / 2;
            int top = (h - side) / 2;
            frame.set(left, top, left + side, top + side);
        } else {
            frame.set(w / 10, h / 10, w - w / 10, h - h / 10);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        canvas.drawRect(0, 0, w, frame.top, maskPaint);
        canvas.drawRect(0, frame.bottom, w, h, maskPaint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, maskPaint);
        canvas.drawRect(frame.right, frame.top, w, frame.bottom, maskPaint);
        canvas.drawRect(frame, framePaint);
    }
}
