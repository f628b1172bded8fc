// Stands in for the pie chart library (MPAndroidChart), written for this app.
package com.github.mikephil.charting.highlight;

/** A selected entry, by its x index. */
public class Highlight {
	private final int xIndex;

	public Highlight(int xIndex) {
		this.xIndex = xIndex;
	}

	public int getXIndex() {
		return xIndex;
	}
}
