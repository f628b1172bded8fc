// Stands in for the pie chart library (MPAndroidChart), written for this app.
package com.github.mikephil.charting.data;

/** One value of a data set, at the position of its x label. */
public class Entry {
	private final float val;
	private final int xIndex;

	public Entry(float val, int xIndex) {
		this.val = val;
		this.xIndex = xIndex;
	}

	public float getVal() {
		return val;
	}

	public int getXIndex() {
		return xIndex;
	}
}
