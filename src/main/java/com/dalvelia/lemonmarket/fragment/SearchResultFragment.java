/*
 * Shows paged car search results, filtered by the keyword, brand, price and car type passed in the
 * arguments and ordered by the sort tab the user picks. Loads start in onRefresh or onLoadMore,
 * which call doNetwork to post the filters, the sort order and the page number to index/getSearch.
 * callBack passes each reply to handleData, which fills the shared adapter and advances mPage. The
 * shared state is sort, mPage and the filters: a tab tap changes sort and reloads from page 1, and
 * onCompleted ends the pull states after every reply.
 */
package com.dalvelia.lemonmarket.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dalvelia.lemonmarket.R;
import com.dalvelia.lemonmarket.SubPageActivity;
import com.dalvelia.lemonmarket.net.ApiCallback;
import com.dalvelia.lemonmarket.net.ApiClient;
import com.dalvelia.lemonmarket.adapter.CarListAdapter;
import com.dalvelia.lemonmarket.util.Logger;
import com.dalvelia.lemonmarket.util.CommonUtil;
import com.dalvelia.lemonmarket.entity.car.CarEntity;
import com.dalvelia.lemonmarket.entity.car.CarListEntity;
import com.dalvelia.lemonmarket.entity.car.Header;
import com.dalvelia.lemonmarket.widgets.ToastUtils;
import com.dalvelia.lemonmarket.widgets.xListView.XListView;
import com.dalvelia.lemonmarket.widgets.xListView.XListViewListener;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;
import java.util.TreeMap;

/**
 * @Description 搜索结果展示页
 */

public class SearchResultFragment extends BaseFragment implements AbsListView.OnScrollListener, AdapterView
		.OnItemClickListener, XListViewListener {
	@ViewInject(R.id.listView)
	XListView mListView;

	private CarListAdapter mAdapter;
	@ViewInject(R.id.sort0)
	private TextView sort0;
	@ViewInject(R.id.sort1)
	private TextView sort1;
	@ViewInject(R.id.sort2)
	private TextView sort2;
	@ViewInject(R.id.sort3)
	private TextView sort3;

	/**
	 * pkey starts empty and the other filters start null; doNetwork sends each one only when
	 * CommonUtil.isNotEmpty accepts it.
	 */
	private String pkey = "";
	private String brand, price, car_type;
	/**
	 * Order code sent as "order": 0 is the default order, sort1 toggles between 1 and 2, sort2
	 * between 3 and 4, and sort3 between 5 and 6.
	 */
	private int sort;
	/**
	 * Tab that currently shows the selected icon; it is null until the first tab tap.
	 */
	private TextView lastSort;

	@ViewInject(R.id.noData)
	TextView noData;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The arguments are read only here, so the filters stay fixed for the fragment's lifetime;
		// only the sort order changes.
		Bundle bundle = getArguments();
		if (bundle != null) {
			pkey = bundle.getString("arg0");
			brand = bundle.getString("brand");
			price = bundle.getString("price");
			car_type = bundle.getString("car_type");
		}
	}

	@Override
	protected int setLayout() {
		return R.layout.fragment_search_result;
	}

	@Override
	protected void initData() {
		super.initData();
	}

	@Override
	protected void initView() {
		super.initView();
		if (mActivity instanceof SubPageActivity) {
			((SubPageActivity) mActivity).setPageTitle(R.string.search_result);
		}
		// The adapter outlives view recreation, so results already loaded are shown again instead
		// of being refetched.
		if (mAdapter == null) {
			mAdapter = new CarListAdapter(getActivity());
		}
		// Load-more stays off until handleData receives a full page.
		mListView.setPullLoadEnable(false);
		mListView.setPullRefreshEnable(true);
		mListView.setOnItemClickListener(this);
		mListView.setXListViewListener(this);
		mListView.setAdapter(mAdapter);

		// Tapping the empty view retries the search from page 1.
		noData.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onRefresh();
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Logger.warn("onActivityResult" + requestCode + " resultCode:" + resultCode);
		// Only request code 124 with RESULT_OK triggers a reload; posting to a Handler runs
		// setRefreshing on a later pass of the message loop.
		if (requestCode == 124 && resultCode == Activity.RESULT_OK) {
			new Handler().post(new Runnable() {
				public void run() {
					mListView.setRefreshing();
				}
			});
		}
	}

	@OnClick({R.id.sort0, R.id.sort1, R.id.sort2, R.id.sort3})
	public void onClick(TextView v) {
		switch (v.getId()) {
			case R.id.sort0:
				sort = 0;
				MobclickAgent.onEvent(mActivity, "home_more_default");
				break;
			case R.id.sort1:
				// Tapping a tab again flips its direction: from sort 0, tapping sort1 gives 1 and
				// tapping it again gives 2, while tapping sort2 from 2 gives 3.
				sort = sort == 1 ? 2 : 1;
				MobclickAgent.onEvent(mActivity, "home_more_displacement");
				break;
			case R.id.sort2:
				sort = sort == 3 ? 4 : 3;
				MobclickAgent.onEvent(mActivity, "home_more_age");
				break;
			case R.id.sort3:
				sort = sort == 5 ? 6 : 5;
				MobclickAgent.onEvent(mActivity, "home_more_mileage");
				break;
		}
		// Resets the previous tab's icon; before any tap, sort0 is reset instead.
		if (lastSort != null) {
			if (lastSort.getId() == R.id.sort0) {
				lastSort.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_carlist_defaultsort_n, 0);
			} else {
				lastSort.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.pic_carlist_default, 0);
			}
		} else {
			sort0.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_carlist_defaultsort_n, 0);
		}
		lastSort = v;
		// Icon rule: 0 gets the default selected icon, odd codes get the ascending icon and even
		// codes get the descending one, so sort 4 shows descending.
		v.setCompoundDrawablesWithIntrinsicBounds(0, 0, sort == 0 ? R.drawable.icon_carlist_defaultsort_s : sort % 2 ==
				1 ? R.drawable.pic_carlist_ascending : R.drawable.pic_carlist_descending, 0);
		// Scrolls back to the top so the reload in the new order starts in view.
		mListView.setSelection(0);
		mListView.setRefreshing();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Bundle bundle = new Bundle();
		bundle.putString("className", DetailFragment.class.getName());
		bundle.putString("id", ((CarEntity) parent.getAdapter().getItem(position)).getId());
		SubPageActivity.startPage(mActivity, bundle);
	}

	@Override
	public void onLoadMore() {
		doNetwork();
	}

	@Override
	public void onRefresh() {
		mListView.setPullLoadEnable(false);
		// Page 1 makes handleData clear the old rows before adding the new ones.
		mPage = 1;
		onLoadMore();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Loads only when nothing has been loaded yet, so returning from a detail page keeps the
		// current list.
		if (mAdapter.getCount() == 0) {
			mListView.setRefreshing();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	private void doNetwork() {
		Map<String, String> params = new TreeMap<>();
		// The TreeMap sends the parameters sorted by key.
		params.put("order", sort + "");
		params.put("pageNum", mPage + "");
		// This page size must match the 10 that handleData checks for a full page.
		params.put("pageSize", String.valueOf(10));
		if (CommonUtil.isNotEmpty(pkey)) {
			params.put("pkey", pkey);
		}
		if (CommonUtil.isNotEmpty(brand)) {
			params.put("brand", brand);
		}
		if (CommonUtil.isNotEmpty(price)) {
			params.put("price", price);
		}
		if (CommonUtil.isNotEmpty(car_type)) {
			params.put("car_type", car_type);
		}
		ApiClient.send("index/getSearch", params, callBack);
	}

	private ApiCallback<CarListEntity> callBack = new ApiCallback<CarListEntity>(mActivity) {
		@Override
		public void doCache(CarListEntity obj) {
			// The cache holds page 1: it replaces the rows, and the network's page 1 then replaces
			// it in turn.
			mPage = 1;
			handleData(obj);
			// Resetting again cancels handleData's increment after a full cached page, so the
			// network reply is still treated as page 1.
			mPage = 1;
		}

		@Override
		public void doFailure(Header e) {
			onCompleted();
		}

		@Override
		public void doSuccess(CarListEntity obj) {
			onCompleted();
			handleData(obj);
		}

		@Override
		public void onNetError() {
			super.onNetError();
			onCompleted();
			// Set after onCompleted, because onCompleted overwrites noData with the no-data text.
			noData.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.pic_404_nonetwork, 0, 0);
			noData.setText("网络链接失败\n点击刷新");
		}
	};

	final void handleData(CarListEntity obj) {
		if (obj != null) {
			// Page 1 means a fresh load, so the old rows are dropped first.
			if (mPage == 1) {
				mAdapter.clearData();
			}
			mAdapter.addList(obj.getList());
			// A full page implies more may follow: 10 rows on page 1 move mPage to 2 and enable
			// load-more, while 7 rows leave mPage unchanged and disable it.
			if (obj.getList() != null && obj.getList().size() == 10) {
				mPage++;
				mListView.setPullLoadEnable(true);
			} else {
				mListView.setPullLoadEnable(false);
			}
		} else {
			ToastUtils.show(mActivity, "null");
		}
	}

	final void onCompleted() {
		// The empty view is attached only after the first reply, so noData stays hidden while the
		// first load runs.
		if (mListView.getEmptyView() == null) {
			mListView.setEmptyView(noData);
		}
		noData.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.pic_404_reload, 0, 0);
		noData.setText(R.string.no_data);
		mListView.stopRefresh();
		mListView.stopLoadMore();
	}
}
