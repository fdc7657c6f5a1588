// Stand-in for MPAndroidChart 3.1's Description (not served): a text drawn at the chart's lower right with offsets.
package com.github.mikephil.charting.components;

public class Description {
    private String text = "Description Label";
    private float xOffset = 5f;
    private float yOffset = 5f;

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setXOffset(float xOffset) {
        this.xOffset = xOffset;
    }

    public float getXOffset() {
        return xOffset;
    }

    public void setYOffset(float yOffset) {
        this.yOffset = yOffset;
    }

    public float getYOffset() {
        return yOffset;
    }
}
