package com.dalvelia.lemonmarket.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * A vertical layout of a header (the first child) above the sticky_content part. A drag up
 * folds the header (shrinks its height) before the content scrolls; a drag down unfolds it when
 * the listener gives the touch up, i.e. while the content shows its first row.
 */
public class StickyLayout extends LinearLayout {
	public static final int DIRECTION_DOWN = 2;

	private GiveUpTouchListener mListener;
	private boolean mSticky = true;
	private int mTouchSlop;
	private int mOriginalHeight, mHeight;
	private float mDownX, mDownY, mLastY;

	public StickyLayout(Context context) {
		super(context);
		init(context);
	}

	public StickyLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnGiveUpTouchEventListener(GiveUpTouchListener listener) {
		mListener = listener;
	}

	/** false keeps the header unfolded and leaves every touch to the children. */
	public void setSticky(boolean sticky) {
		mSticky = sticky;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!mSticky || getChildCount() == 0) {
			return false;
		}
		readOriginalHeight();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mLastY = mDownY;
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - mDownX;
			float dy = ev.getY() - mDownY;
			if (Math.abs(dy) <= mTouchSlop || Math.abs(dy) <= Math.abs(dx)) {
				break;
			}
			boolean fold = dy < 0 && mHeight > 0;
			boolean unfold = dy > 0 && mHeight < mOriginalHeight && mListener != null
					&& mListener.giveUpTouchEvent(ev, DIRECTION_DOWN);
			if (fold || unfold) {
				mLastY = ev.getY();
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mSticky || getChildCount() == 0) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Reached when no child takes the touch, e.g. a drag on the header itself.
			readOriginalHeight();
			mLastY = ev.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			int dy = (int) (ev.getY() - mLastY);
			setHeaderHeight(Math.max(0, Math.min(mOriginalHeight, mHeight + dy)));
			mLastY += dy;
			return true;
		}
		return true;
	}

	/** The header's laid-out height, read once it is known. */
	private void readOriginalHeight() {
		if (mOriginalHeight <= 0) {
			mOriginalHeight = getChildAt(0).getHeight();
			mHeight = mOriginalHeight;
		}
	}

	private void setHeaderHeight(int height) {
		if (height != mHeight) {
			mHeight = height;
			View header = getChildAt(0);
			LayoutParams lp = (LayoutParams) header.getLayoutParams();
			lp.height = height;
			header.setLayoutParams(lp);
		}
	}
}
