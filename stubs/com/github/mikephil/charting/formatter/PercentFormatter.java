// Stands in for the pie chart library (MPAndroidChart), written for this app.
package com.github.mikephil.charting.formatter;

import java.util.Locale;

/** Writes a value as a percentage with one decimal, e.g. "12.3 %". */
public class PercentFormatter {
	public String getFormattedValue(float value) {
		return String.format(Locale.US, "%.1f %%", value);
	}
}
