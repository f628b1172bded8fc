// Stands in for the pie chart library (MPAndroidChart), written for this app.
package com.github.mikephil.charting.animation;

import android.animation.TimeInterpolator;

/** The easing curves the chart animations take. */
public class Easing {
	public enum EasingOption implements TimeInterpolator {
		EaseInOutQuad;

		@Override
		public float getInterpolation(float t) {
			return t < 0.5f ? 2 * t * t : 1 - 2 * (1 - t) * (1 - t);
		}
	}
}
