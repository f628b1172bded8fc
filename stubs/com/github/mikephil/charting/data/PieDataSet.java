// Stands in for the pie chart library (MPAndroidChart), written for this app.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/** The slices' values and colours; the colours repeat when there are more slices than colours. */
public class PieDataSet {
	private final List<Entry> yVals;
	private final String label;
	private List<Integer> colors = new ArrayList<Integer>();
	private float sliceSpace;
	private float selectionShift = 12f;
	private boolean drawValues = true;

	public PieDataSet(List<Entry> yVals, String label) {
		this.yVals = yVals;
		this.label = label;
		colors.add(Color.rgb(140, 234, 255));
	}

	/** Degrees left empty between two slices. */
	public void setSliceSpace(float degrees) {
		sliceSpace = degrees;
	}

	/** dp a selected slice sticks out. */
	public void setSelectionShift(float dp) {
		selectionShift = dp;
	}

	public void setDrawValues(boolean enabled) {
		drawValues = enabled;
	}

	public void setColors(List<Integer> colors) {
		this.colors = colors;
	}

	public List<Entry> getYVals() {
		return yVals;
	}

	public int getColor(int index) {
		return colors.get(index % colors.size());
	}

	public float getSliceSpace() {
		return sliceSpace;
	}

	public float getSelectionShift() {
		return selectionShift;
	}

	public boolean isDrawValuesEnabled() {
		return drawValues;
	}
}
