/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting; not served by Maven Central), written
 * from this project's calls; the 3.0 API that the callers use (Easing.EasingOption).
 */
package com.github.mikephil.charting.data;

public class Entry {
    private float x;
    private float y;
    private Object data;

    public Entry(float x, float y, Object data) {
        this.x = x;
        this.y = y;
        this.data = data;
    }

    public float getX() { return x; }

    public void setX(float x) { this.x = x; }

    public float getY() { return y; }

    public void setY(float y) { this.y = y; }

    public Object getData() { return data; }
}
