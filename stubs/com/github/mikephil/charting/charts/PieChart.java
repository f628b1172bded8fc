// Stands in for the pie chart library (MPAndroidChart), written for this app.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A pie (or ring) of one data set: a slice per entry in proportion to its value, the hole with the
 * centre text, and the legend below. A tap on a slice selects it (it sticks out) and tells the
 * listener; a tap elsewhere clears the selection. A drag turns the pie when rotation is enabled.
 * Radii of the hole and the translucent circle are percent of the pie's radius.
 */
public class PieChart extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Legend legend = new Legend();
	private final float dp;
	private PieData data;
	private OnChartValueSelectedListener listener;
	private int selected = -1; // x index of the selected entry
	private float phase = 1f;

	private boolean drawSliceText = true;
	private boolean usePercentValues;
	private boolean centerTextWordWrap;
	private String description = "";
	private boolean drawHole = true;
	private boolean holeTransparent;
	private int transparentCircleColor = Color.WHITE;
	private int transparentCircleAlpha = 100;
	private float holeRadius = 50f;
	private float transparentCircleRadius = 55f;
	private boolean drawCenterText = true;
	private String centerText;
	private int centerTextColor = Color.BLACK;
	private float rotationAngle = 270f;
	private boolean rotationEnabled = true;

	// the pie as last drawn, for taps and drags
	private float cx, cy, radius;
	private float downX, downY, downAngle, downRotation;
	private boolean dragging;

	public PieChart(Context context) {
		this(context, null);
	}

	public PieChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		dp = context.getResources().getDisplayMetrics().density;
	}

	/** Whether each slice shows its x label (under its value). */
	public void setDrawSliceText(boolean enabled) {
		drawSliceText = enabled;
	}

	/** Whether slice values are shown as percent of the total. */
	public void setUsePercentValues(boolean enabled) {
		usePercentValues = enabled;
	}

	public void setCenterTextWordWrapEnabled(boolean enabled) {
		centerTextWordWrap = enabled;
	}

	/** Text in the lower right corner; none when empty. */
	public void setDescription(String description) {
		this.description = description;
	}

	/** A turned pie stops with the finger here: it does not spin on. */
	public void setDragDecelerationFrictionCoef(float coef) {
	}

	public void setDrawHoleEnabled(boolean enabled) {
		drawHole = enabled;
	}

	/** A transparent hole shows what lies behind the chart; otherwise it is white. */
	public void setHoleColorTransparent(boolean transparent) {
		holeTransparent = transparent;
	}

	public void setTransparentCircleColor(int color) {
		transparentCircleColor = color;
	}

	public void setTransparentCircleAlpha(int alpha) {
		transparentCircleAlpha = alpha;
	}

	public void setHoleRadius(float percent) {
		holeRadius = percent;
	}

	public void setTransparentCircleRadius(float percent) {
		transparentCircleRadius = percent;
	}

	public void setDrawCenterText(boolean enabled) {
		drawCenterText = enabled;
	}

	public void setCenterText(String text) {
		centerText = text;
		invalidate();
	}

	public void setCenterTextColor(int color) {
		centerTextColor = color;
	}

	/** Where the first slice starts, in degrees clockwise from three o'clock. */
	public void setRotationAngle(float angle) {
		rotationAngle = angle;
	}

	public void setRotationEnabled(boolean enabled) {
		rotationEnabled = enabled;
	}

	public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
		this.listener = listener;
	}

	public void setData(PieData data) {
		this.data = data;
		selected = -1;
		invalidate();
	}

	/** Selects the first highlight's entry; null or empty clears the selection. */
	public void highlightValues(Highlight[] highs) {
		selected = (highs == null || highs.length == 0) ? -1 : highs[0].getXIndex();
		invalidate();
	}

	public Legend getLegend() {
		return legend;
	}

	/** Grows the slices' sweep from nothing to full in millis. */
	public void animateY(int millis, Easing.EasingOption easing) {
		ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
		animator.setDuration(millis);
		animator.setInterpolator(easing);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				phase = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		phase = 0f;
		animator.start();
	}

	private float total() {
		float total = 0;
		for (Entry e : data.getDataSet().getYVals()) {
			total += e.getVal();
		}
		return total;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (data == null) {
			return;
		}
		PieDataSet set = data.getDataSet();
		List<Entry> entries = set.getYVals();
		float shift = set.getSelectionShift() * dp;
		float legendHeight = legend.draw(null, data.getXVals(), set, getWidth(), 0, dp, paint);
		float pieHeight = getHeight() - legendHeight;
		cx = getWidth() / 2f;
		cy = pieHeight / 2f;
		radius = Math.max(0, Math.min(getWidth(), pieHeight) / 2f - shift);
		float hole = drawHole ? radius * holeRadius / 100f : 0;
		float total = total();

		paint.setStyle(Paint.Style.FILL);
		float angle = rotationAngle;
		for (int i = 0; i < entries.size() && total > 0; i++) {
			float sweep = entries.get(i).getVal() / total * 360f * phase;
			float space = sweep > set.getSliceSpace() ? set.getSliceSpace() : 0;
			float outer = radius + (entries.get(i).getXIndex() == selected ? shift : 0);
			Path path = new Path();
			path.arcTo(new RectF(cx - outer, cy - outer, cx + outer, cy + outer), angle + space / 2, sweep - space, true);
			if (hole > 0) {
				path.arcTo(new RectF(cx - hole, cy - hole, cx + hole, cy + hole), angle + sweep - space / 2, space - sweep);
			} else {
				path.lineTo(cx, cy);
			}
			path.close();
			paint.setColor(set.getColor(i));
			canvas.drawPath(path, paint);
			angle += sweep;
		}

		if (drawHole && transparentCircleRadius > holeRadius) {
			float outer = radius * transparentCircleRadius / 100f;
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(outer - hole);
			paint.setColor(transparentCircleColor);
			paint.setAlpha(transparentCircleAlpha);
			canvas.drawCircle(cx, cy, (outer + hole) / 2, paint);
			paint.setStyle(Paint.Style.FILL);
		}
		if (drawHole && !holeTransparent) {
			paint.setColor(Color.WHITE);
			canvas.drawCircle(cx, cy, hole, paint);
		}

		// values (and x labels) in the middle of their slices
		if (set.isDrawValuesEnabled() && total > 0) {
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setTextSize(data.getValueTextSize() * dp);
			paint.setColor(data.getValueTextColor());
			float r = (radius + hole) / 2, start = rotationAngle;
			for (int i = 0; i < entries.size(); i++) {
				float sweep = entries.get(i).getVal() / total * 360f * phase;
				double mid = Math.toRadians(start + sweep / 2);
				float x = cx + (float) (r * Math.cos(mid)), y = cy + (float) (r * Math.sin(mid));
				float value = usePercentValues ? entries.get(i).getVal() / total * 100f : entries.get(i).getVal();
				canvas.drawText(data.formatValue(value), x, y, paint);
				if (drawSliceText && entries.get(i).getXIndex() < data.getXVals().size()) {
					canvas.drawText(data.getXVals().get(entries.get(i).getXIndex()), x, y + paint.getFontSpacing(), paint);
				}
				start += sweep;
			}
		}

		if (drawCenterText && centerText != null) {
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setTextSize(12f * dp);
			paint.setColor(centerTextColor);
			float width = hole > 0 ? hole * 2 * 0.9f : radius;
			List<String> lines = new ArrayList<String>();
			for (String line : centerText.split("\n")) {
				while (centerTextWordWrap && line.length() > 1 && paint.measureText(line) > width) {
					int n = Math.max(1, paint.breakText(line, true, width, null));
					lines.add(line.substring(0, n));
					line = line.substring(n);
				}
				lines.add(line);
			}
			float step = paint.getFontSpacing();
			float y = cy - step * lines.size() / 2 - paint.ascent();
			for (String line : lines) {
				canvas.drawText(line, cx, y, paint);
				y += step;
			}
		}
		paint.setTextAlign(Paint.Align.LEFT);

		legend.draw(canvas, data.getXVals(), set, getWidth(), pieHeight, dp, paint);

		if (description != null && description.length() > 0) {
			paint.setTextAlign(Paint.Align.RIGHT);
			paint.setTextSize(9f * dp);
			paint.setColor(Color.BLACK);
			canvas.drawText(description, getWidth() - 5 * dp, getHeight() - 5 * dp, paint);
			paint.setTextAlign(Paint.Align.LEFT);
		}
	}

	private float touchAngle(float x, float y) {
		return (float) Math.toDegrees(Math.atan2(y - cy, x - cx));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (data == null) {
			return super.onTouchEvent(event);
		}
		float x = event.getX(), y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = x;
			downY = y;
			downAngle = touchAngle(x, y);
			downRotation = rotationAngle;
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (rotationEnabled && (dragging || Math.hypot(x - downX, y - downY) > ViewConfiguration.get(getContext()).getScaledTouchSlop())) {
				dragging = true;
				rotationAngle = downRotation + touchAngle(x, y) - downAngle;
				invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (!dragging) {
				tap(x, y);
			}
			break;
		}
		return true;
	}

	/** Selects the slice under the point, or clears the selection when the point is in the hole or outside. */
	private void tap(float x, float y) {
		double distance = Math.hypot(x - cx, y - cy);
		float hole = drawHole ? radius * holeRadius / 100f : 0;
		float total = total();
		int index = -1;
		if (distance >= hole && distance <= radius + data.getDataSet().getSelectionShift() * dp && total > 0) {
			float angle = ((touchAngle(x, y) - rotationAngle) % 360 + 360) % 360;
			float start = 0;
			List<Entry> entries = data.getDataSet().getYVals();
			for (int i = 0; i < entries.size() && index < 0; i++) {
				start += entries.get(i).getVal() / total * 360f;
				if (angle < start) {
					index = i;
				}
			}
		}
		Entry e = index < 0 ? null : data.getDataSet().getYVals().get(index);
		selected = e == null ? -1 : e.getXIndex();
		invalidate();
		if (listener == null) {
			return;
		}
		if (e == null) {
			listener.onNothingSelected();
		} else {
			listener.onValueSelected(e, 0, new Highlight(selected));
		}
	}
}
