// Stands in for the pie chart library (MPAndroidChart), written for this app.
package com.github.mikephil.charting.components;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.github.mikephil.charting.data.PieDataSet;

import java.util.List;

/**
 * The chart's legend: one form in the slice colour and the x label per slice, in centred rows
 * below the pie. Sizes and spaces are in dp.
 */
public class Legend {
	public enum LegendPosition {
		BELOW_CHART_CENTER
	}

	public enum LegendForm {
		SQUARE, CIRCLE
	}

	private LegendForm form = LegendForm.SQUARE;
	private float formSize = 8f;
	private float textSize = 10f;
	private float xEntrySpace = 6f;
	private float yEntrySpace = 0f;
	private float yOffset = 5f;

	/** Only BELOW_CHART_CENTER exists. */
	public void setPosition(LegendPosition position) {
	}

	public void setForm(LegendForm form) {
		this.form = form;
	}

	public void setFormSize(float size) {
		formSize = size;
	}

	public void setTextSize(float size) {
		textSize = size;
	}

	/** Space between two entries in a row. */
	public void setXEntrySpace(float space) {
		xEntrySpace = space;
	}

	/** Space between two rows. */
	public void setYEntrySpace(float space) {
		yEntrySpace = space;
	}

	/** The rows are centred, so no x offset applies. */
	public void setXOffset(float offset) {
	}

	/** Space between the pie and the first row. */
	public void setYOffset(float offset) {
		yOffset = offset;
	}

	/**
	 * Lays out the entries from top within width (rows wrap) and returns the height they take,
	 * offset included; draws them as well when canvas is not null.
	 */
	public float draw(Canvas canvas, List<String> labels, PieDataSet set, float width, float top, float dp, Paint paint) {
		if (labels.isEmpty()) {
			return 0;
		}
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(textSize * dp);
		float size = formSize * dp, gap = size / 2, line = Math.max(size, textSize * dp), space = xEntrySpace * dp;
		float y = top + yOffset * dp;
		int i = 0;
		while (i < labels.size()) {
			// as many entries as fit in one row, at least one
			int end = i;
			float rowWidth = 0;
			while (end < labels.size()) {
				float w = (end > i ? space : 0) + size + gap + paint.measureText(labels.get(end));
				if (end > i && rowWidth + w > width) {
					break;
				}
				rowWidth += w;
				end++;
			}
			if (canvas != null) {
				float x = (width - rowWidth) / 2;
				for (int k = i; k < end; k++) {
					x += k > i ? space : 0;
					paint.setColor(set.getColor(k));
					if (form == LegendForm.CIRCLE) {
						canvas.drawCircle(x + size / 2, y + line / 2, size / 2, paint);
					} else {
						canvas.drawRect(x, y + (line - size) / 2, x + size, y + (line + size) / 2, paint);
					}
					x += size + gap;
					paint.setColor(Color.BLACK);
					canvas.drawText(labels.get(k), x, y + line / 2 - (paint.ascent() + paint.descent()) / 2, paint);
					x += paint.measureText(labels.get(k));
				}
			}
			y += line + (end < labels.size() ? yEntrySpace * dp : 0);
			i = end;
		}
		return y - top;
	}
}
