/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting; not served by Maven Central), written
 * from this project's calls; the 3.0 API that the callers use (Easing.EasingOption).
 */
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
