package com.dalvelia.lemonmarket.widgets.xListView;

/**
 * Called by XListView when the user pulls to refresh or reaches the load-more footer.
 */
public interface XListViewListener {
	void onRefresh();

	void onLoadMore();
}
