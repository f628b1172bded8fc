// Stands in for the pie chart library (MPAndroidChart), written for this app.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.PercentFormatter;

import java.util.List;

/** The x labels (one per slice, also the legend's) and the data set, with how values are written on the slices. */
public class PieData {
	private final List<String> xVals;
	private final PieDataSet dataSet;
	private PercentFormatter formatter;
	private float valueTextSize = 13f;
	private int valueTextColor = Color.BLACK;

	public PieData(List<String> xVals, PieDataSet dataSet) {
		this.xVals = xVals;
		this.dataSet = dataSet;
	}

	public void setValueFormatter(PercentFormatter formatter) {
		this.formatter = formatter;
	}

	/** In dp. */
	public void setValueTextSize(float size) {
		valueTextSize = size;
	}

	public void setValueTextColor(int color) {
		valueTextColor = color;
	}

	public List<String> getXVals() {
		return xVals;
	}

	public PieDataSet getDataSet() {
		return dataSet;
	}

	public String formatValue(float value) {
		return formatter != null ? formatter.getFormattedValue(value) : String.valueOf(value);
	}

	public float getValueTextSize() {
		return valueTextSize;
	}

	public int getValueTextColor() {
		return valueTextColor;
	}
}
