package com.dalvelia.lemonmarket.widgets;

/**
 * Told when a RangeSeekBar's thumbs move. Both values are Integers.
 */
public interface RangeValueListener {
    void onRangeSeekBarValuesChanged(RangeSeekBar bar, Object minValue, Object maxValue);
}
