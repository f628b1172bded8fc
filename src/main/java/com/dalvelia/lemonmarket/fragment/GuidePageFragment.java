/*
 * Shows three guide images in a ViewPager and moves on to the main screen once the user keeps
 * dragging on the last page without the view moving. The scroll callbacks share a dragging flag,
 * the last pixel offset and a counter. When the counter reaches DRAGGINGTIMES_MAX, goToMain is
 * called on the hosting StartUpAct. Page start and end are reported to analytics on resume and
 * pause.
 */
package com.dalvelia.lemonmarket.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalvelia.lemonmarket.R;
import com.dalvelia.lemonmarket.StartUpAct;
import com.dalvelia.lemonmarket.adapter.GuidePagerAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class GuidePageFragment extends Fragment {
	private static final int DRAGGINGTIMES_MAX = 3;
	ViewPager guidePager;
	private GuidePagerAdapter adapter;
	boolean dragging = false;
	int lastValue = -1;
	int draggingTimes = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_guide_page, null);
		guidePager = (ViewPager) view.findViewById(R.id.guidePager);
		// Reuses the limit of 3 so that all three guide pages stay loaded.
		guidePager.setOffscreenPageLimit(DRAGGINGTIMES_MAX);
		List<Integer> images = new ArrayList<Integer>();
		images.add(R.drawable.guide_01);
		images.add(R.drawable.guide_02);
		images.add(R.drawable.guide_03);
		adapter = new GuidePagerAdapter(images, getActivity());
		guidePager.setAdapter(adapter);
		guidePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
				// Only the dragging state sets the flag; any other state clears it.
				if (state == ViewPager.SCROLL_STATE_DRAGGING) {
					dragging = true;
				} else {
					dragging = false;
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// The counter grows only while dragging, with the offset unchanged, on the last
				// page; any movement, a different page or a non-dragging state resets it. For
				// example, on page index 2 of 3, three such callbacks in a row reach the limit.
				if (dragging) {
					if (lastValue > positionOffsetPixels) {
						draggingTimes = 0;
					} else if (lastValue < positionOffsetPixels) {
						draggingTimes = 0;
					} else if (lastValue == positionOffsetPixels) {
						if (position == guidePager.getAdapter().getCount() - 1) {
							draggingTimes++;
						} else {
							draggingTimes = 0;
						}
					}
				} else {
					draggingTimes = 0;
				}

				lastValue = positionOffsetPixels;
				if (draggingTimes >= DRAGGINGTIMES_MAX) {
					if (getActivity() != null && getActivity() instanceof StartUpAct) {
						((StartUpAct) getActivity()).goToMain();
					}
					// Reset so that further stationary callbacks need another three before
					// goToMain is called again.
					draggingTimes = 0;
				}
			}

			@Override
			public void onPageSelected(int position) {

			}
		});
		return view;
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("引导页");
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("引导页");
	}

	/**
	 * Ignores calls made before the view exists and any index outside 0 to count minus one.
	 */
	public void setCurrentItem(int item) {
		if (guidePager == null) {
			return;
		}
		if (item < 0 || guidePager.getAdapter().getCount() <= 0) {
			return;
		}
		if (item >= guidePager.getAdapter().getCount()) {
			return;
		}
		guidePager.setCurrentItem(item);
	}
}
