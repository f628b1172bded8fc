package com.dalvelia.lemonmarket.widgets;

import android.view.MotionEvent;

/**
 * Asked by StickyLayout during a drag down whether the content lets go of the touch, so the
 * folded header can unfold. direction is StickyLayout.DIRECTION_DOWN (2).
 */
public interface GiveUpTouchListener {
	boolean giveUpTouchEvent(MotionEvent event, int direction);
}
