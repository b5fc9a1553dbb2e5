/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting; not served by Maven Central), written
 * from this project's calls; the 3.0 API that the callers use (Easing.EasingOption).
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.List;

public class PieDataSet implements IDataSet<PieEntry> {
    private final List<PieEntry> values;
    private final String label;
    private List<Integer> colors = new ArrayList<>();
    private float sliceSpace;
    private float selectionShift = 18f;

    public PieDataSet(List<PieEntry> values, String label) {
        this.values = values;
        this.label = label;
    }

    public List<PieEntry> getValues() { return values; }

    public String getLabel() { return label; }

    public List<Integer> getColors() { return colors; }

    public void setColors(List<Integer> colors) { this.colors = colors; }

    public float getSliceSpace() { return sliceSpace; }

    public void setSliceSpace(float sliceSpace) { this.sliceSpace = sliceSpace; }

    public float getSelectionShift() { return selectionShift; }

    public void setSelectionShift(float selectionShift) { this.selectionShift = selectionShift; }
}
