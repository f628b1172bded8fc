/*
 * Serves guide pages for a ViewPager from a list of drawable resource IDs. instantiateItem
 * inflates a page, sets the image as its background, shows the enter button only on the final
 * page, adds the page to the container and tags it with its position. destroyItem later finds
 * pages by that tag and removes them. The page view itself is the key object, so isViewFromObject
 * compares identity.
 */
package com.dalvelia.lemonmarket.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dalvelia.lemonmarket.R;

import java.util.List;

public class GuidePagerAdapter extends PagerAdapter {

	private List<Integer> items;
	private LayoutInflater inflater;

	public GuidePagerAdapter(List<Integer> pResIds, Context pContext) {

		items = pResIds;

		// Callers must pass a non-null Context before any page is created, since createPage uses
		// the inflater set here.
		if (pContext != null) {

			inflater = LayoutInflater.from(pContext);
		}
	}

	@SuppressLint("InflateParams")
	public View createPage(ViewGroup pParent, int pPosition) {

		View rootView = inflater.inflate(R.layout.guide_pager_item_layout, null);
		// With an empty list the inflated page is returned but is never added to the container or
		// tagged.
		if (items.size() != 0) {

			int resId = getResId(pPosition);

			// Only a positive resource ID is set as the background. 0 leaves the layout's own
			// background.
			if (resId > 0) {

				rootView.setBackgroundResource(resId);
			}

			View enterBtn = rootView.findViewById(R.id.btnEnter);
			enterBtn.setOnClickListener(new GuideEnterClickListener(this));

			// Example: with 3 images getCount is 3, so only position 2 shows the enter button.
			if (pPosition == getCount() - 1) {

				enterBtn.setVisibility(View.VISIBLE);
			}
			else {

				enterBtn.setVisibility(View.GONE);
			}

			pParent.addView(rootView);
			// destroyItem matches on this position tag to remove the page.
			rootView.setTag(Integer.valueOf(pPosition));
		}

		return rootView;
	}

	public Integer getResId(int pPosition) {

		// Returns null when no list was given. Otherwise the list throws for an out-of-range
		// position.
		return items == null ? null : items.get(pPosition);
	}

	/**
	 * This PagerAdapter overload only clears the bitmap when it is handed an ImageView, and
	 * removes nothing.
	 */
	@Override
	public void destroyItem(View pView, int pPosition, Object pObj) {

		if (pView instanceof ImageView) {

			((ImageView) pView).setImageBitmap(null);
		}
	}

	/**
	 * Scans the container's children for the one tagged with pPosition, clears its bitmap if it is
	 * an ImageView, and removes it.
	 */
	@Override
	public void destroyItem(ViewGroup pContainer, int pPosition, Object pObj) {

		int count = pContainer.getChildCount();
		for (int i = 0; i < count; i++) {

			View child = pContainer.getChildAt(i);
			// Untagged children and children tagged with another position are skipped.
			if (child == null || child.getTag() == null || 
				!(child.getTag() instanceof Integer) || 
				((Integer) child.getTag()).intValue() != pPosition) {

				continue;
			}

			if (child instanceof ImageView) {

				((ImageView) child).setImageBitmap(null);
			}

			pContainer.removeView(child);
		}
	}

	@Override
	public int getCount() {

		return items == null ? 0 : items.size();
	}

	@SuppressLint("InflateParams")
	@Override
	public Object instantiateItem(ViewGroup pContainer, int pPosition) {

		return createPage(pContainer, pPosition);
	}

	@Override
	public boolean isViewFromObject(View pView, Object pObj) {

		// instantiateItem returns the page view itself, so the view and the key are the same
		// object.
		return pView == pObj;
	}
}
