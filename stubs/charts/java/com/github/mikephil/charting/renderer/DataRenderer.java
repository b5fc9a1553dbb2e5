/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting; not served by Maven Central), written
 * from this project's calls; the 3.0 API that the callers use (Easing.EasingOption).
 * The stand-in chart draws itself, so the renderer holds nothing.
 */
package com.github.mikephil.charting.renderer;

public class DataRenderer {
    public void initBuffers() {
    }
}
