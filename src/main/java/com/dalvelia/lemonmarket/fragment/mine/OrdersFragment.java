/*
 * Lists the signed-in user's buy, sell or loan orders, chosen by the "type" argument, which fixes
 * the endpoint loaded on every pull-to-refresh. doModify, networkCancelBuy and networkCancelSell
 * act on a single order by id. doModify opens a full-screen popup where a financing plan is picked
 * by down-payment ratio and period. Each pick fetches a plan from tool/getPayments, and
 * dealPayment marks the pick and shows the deposit and service fees. Confirming posts the plan to
 * user/updateBuyCar. The popup views, the last picked options and the current plan are shared
 * fields, so a plan reply only updates the screen once the popup has been built.
 */
package com.dalvelia.lemonmarket.fragment.mine;

import android.annotation.SuppressLint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalvelia.lemonmarket.HCHCApplication;
import com.dalvelia.lemonmarket.R;
import com.dalvelia.lemonmarket.adapter.OrderListAdapter;
import com.dalvelia.lemonmarket.entity.car.DataEntity;
import com.dalvelia.lemonmarket.entity.car.Header;
import com.dalvelia.lemonmarket.entity.car.MCarListEntity;
import com.dalvelia.lemonmarket.entity.car.PaymentsEntity;
import com.dalvelia.lemonmarket.fragment.BaseFragment;
import com.dalvelia.lemonmarket.net.ApiCallback;
import com.dalvelia.lemonmarket.net.ApiClient;
import com.dalvelia.lemonmarket.util.CommonUtil;
import com.dalvelia.lemonmarket.util.Logger;
import com.dalvelia.lemonmarket.widgets.StickyLayout;
import com.dalvelia.lemonmarket.widgets.ToastUtils;
import com.dalvelia.lemonmarket.widgets.xListView.XListView;
import com.dalvelia.lemonmarket.widgets.xListView.XListViewListener;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.Map;
import java.util.TreeMap;

public class OrdersFragment extends BaseFragment implements OnItemClickListener, XListViewListener {
	@ViewInject(R.id.listView)
	XListView mListView;
	@ViewInject(R.id.noData)
	private TextView noData;
	OrderListAdapter mAdapter;
	private int mType = 0;// 0 买车订单，1 卖车订单，2 贷款订单
	private String mUrl;
	
	/**
	 * Views of the financing popup, rebound each time getPopWindow inflates it; lastPercent and
	 * lastPeriod hold the checked ratio and period views and stay null until dealPayment first
	 * runs.
	 */
	TextView percent_20, percent_30, period_24, period_36,lastPercent,lastPeriod, tv0, tv10;
	
	/**
	 * Car id sent to tool/getPayments when another option is picked in the popup.
	 */
	String currModifyCarId;
	/**
	 * Order id sent to user/updateBuyCar; when empty, that update returns without sending.
	 */
	private String currModifyId;
	/**
	 * Plan last received from tool/getPayments; doModify resets it to null, so confirming before
	 * the new plan arrives only shows a hint.
	 */
	PaymentsEntity.PaymentPlan currPayments;

	@Override
	public String setUmengPage() {
		// Returns "" for a type outside 0–2, while onCreate falls back to the buy-car endpoint for
		// such a type.
		switch (mType) {
		case 0:
			return "BuyCarListFragment";
		case 1:
			return "SellCarListFragment";
		case 2:
			return "LoanListFragment";
		}
		return "";
	}

	@Override
	public boolean giveUpTouchEvent(int direction) {
		// True only when the first row is visible and the drag is downward, letting the
		// StickyLayout take the gesture instead of the list.
		return (mListView.getFirstVisiblePosition() == 0
				&& direction == StickyLayout.DIRECTION_DOWN);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle arguments = getArguments();
		// Without arguments mType stays 0, so the buy-car list is used.
		if (arguments != null)
			mType = arguments.getInt("type");
		switch (mType) {
		case 0:
			mUrl = "user/buyCarList";
			break;
		case 1:
			mUrl = "user/sellCarList";
			break;
		case 2:
			mUrl = "user/loanList";
			break;
		default:
			mUrl = "user/buyCarList";
			break;
		}
	}

	@Override
	protected int setLayout() {
		return R.layout.fragment_mine_orders;
	}

	@Override
	protected void initView() {
		super.initView();
		// The adapter is created once and kept across later initView calls.
		if (null == mAdapter)
			mAdapter = new OrderListAdapter(this, mType);

		// Load-more is off, so loads start only from refresh, lazyLoad, onResume and the cancel
		// and update callbacks.
		mListView.setPullLoadEnable(false);
		mListView.setPullRefreshEnable(true);
		mListView.setOnItemClickListener(this);
		mListView.setXListViewListener(this);
		mListView.setAdapter(mAdapter);
		// noData appears while the adapter is empty; onResume sets its text by login state.
		mListView.setEmptyView(noData);
	}

	@Override
	protected void lazyLoad() {
		super.lazyLoad();
		onRefresh();
	}

	@Override
	public void onResume() {
		super.onResume();
		// A signed-in user with an empty list triggers a reload; when signed out, the rows are
		// cleared so no earlier orders stay visible.
		if (HCHCApplication.getInstance().isLoggedIn()) {
			noData.setText("暂无订单");
			if (mAdapter.getCount() == 0) {
				onRefresh();
			}
		} else {
			if (mAdapter.getCount() > 0) {
				mAdapter.clearData();
				mAdapter.notifyDataSetChanged();
			}
			noData.setText("请登录后查看你的订单");
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	private void network() {
		if (CommonUtil.isEmpty(mUrl))
			return;

		TreeMap<String, String> params = new TreeMap<String, String>();
		ApiClient.send(mUrl, params, new ApiCallback<MCarListEntity>() {

			@Override
			public void doSuccess(MCarListEntity m) {
				// Both indicators stop on success and on failure; a null body or list keeps the
				// current rows.
				onCompleted();
				if (m != null && m.getList() != null) {
					mAdapter.updata(m.getList());
				}
			}

			@Override
			public void doFailure(Header h) {
				onCompleted();
			}

			@Override
			public boolean showLoading() {
				// The loading indicator appears only for an empty list; refreshing existing rows
				// shows just the pull header.
				return mAdapter.getCount() == 0;
			}

		});
	}

	@Override
	public void onRefresh() {
		// The page is reset to 1, then onLoadMore runs network().
		mPage = 1;
		onLoadMore();
	}

	final void onCompleted() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
	}

	@Override
	public void onLoadMore() {
		network();
	}
	
	final void doNetWorkGetBuyCarInfo(String id,String ratio,String totalNumberOfMonths) {

		Map<String, String> params = new TreeMap<String, String>();
		params.put("id", id);
		params.put("ratio", ratio);
		params.put("totalNumberOfMonths", totalNumberOfMonths);
		ApiClient.send("tool/getPayments", params,
				new ApiCallback<PaymentsEntity>(mActivity) {

					@Override
					public void doSuccess(PaymentsEntity m) {
						// The plan is stored before dealPayment, so a later confirm sends the
						// ratio and months of the plan on screen.
						if (m != null && m.getList() != null) {
							currPayments = m.getList();
							dealPayment(currPayments);
						}
					}

					@Override
					public void doFailure(Header h) {
						ToastUtils.show(mActivity, h.getMessage());
					}

				});
	}
	
	final void doNetWorkUpdateBuyCar() {
		// Returns silently without an order id, and with no plan shows a hint instead of sending.
		if (CommonUtil.isEmpty(currModifyId)) {
			return;
		}
		if (currPayments == null) {
			ToastUtils.show(mActivity, "请选择金融解决方案");
			return;
		}
		Map<String, String> params = new TreeMap<String, String>();
		params.put("id", currModifyId);
		params.put("ratio", "" + currPayments.getRatio());
		params.put("totalNumberOfMonths", ""
				+ currPayments.getTotalNumberOfMonths());
		ApiClient.send("user/updateBuyCar", params,
				new ApiCallback<PaymentsEntity>(mActivity) {

					@Override
					public void doSuccess(PaymentsEntity r) {
						if (r != null) {
							String message = r.getHeader().getMessage();
							if (CommonUtil.isEmpty(message))
								message = "提交成功";
							ToastUtils.show(mActivity, message);
							// Starts a pull refresh so the list reloads after the update.
							mListView.setRefreshing();
						}
					}

					@Override
					public void doFailure(Header h) {
						ToastUtils.show(mActivity, h.getMessage());
					}
				});
	}
	final void dealPayment(PaymentsEntity.PaymentPlan payments){
			// Exits when the popup has never been inflated.
			if(percent_20==null||percent_30==null||period_24==null||period_36==null)
				return;
			// Ratio and months are compared as strings: "0.2" checks percent_20 and any other
			// value percent_30; "24" checks period_24 and anything else period_36. The checked
			// views become lastPercent and lastPeriod for the click listener.
			if(payments.getRatio().equals("0.2")){
				lastPercent=percent_20;
				percent_20.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_cardetails_check, 0);
				percent_30.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			}else{
				lastPercent=percent_30;
				percent_20.setCompoundDrawablesWithIntrinsicBounds(0, 0,0, 0);
				percent_30.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_cardetails_check, 0);
			}
			if(payments.getTotalNumberOfMonths().equals("24")){
				lastPeriod=period_24;
				period_24.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_cardetails_check, 0);
				period_36.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			}else{
				lastPeriod=period_36;
				period_24.setCompoundDrawablesWithIntrinsicBounds(0, 0,0, 0);
				period_36.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_cardetails_check, 0);
			}
			CharSequence depositText = CommonUtil.formatStyledText(mActivity,
					R.string.cash_deposit, ""+payments.getBail_money(), 0xffE6454A,
					0xff666666);
			tv0.setText(depositText);
			CharSequence serviceText = CommonUtil.formatStyledText(mActivity,
					R.string.service_charge, ""+payments.getService_money(), 0xffE6454A,
					0xff666666);
			tv10.setText(serviceText);
			
	}
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Clicks are ignored until a plan has been shown, since each request needs the other
			// option's current tag.
			if(lastPercent==null||lastPeriod==null){
				return;
			}
			// Tapping a ratio keeps the current period and tapping a period keeps the current
			// ratio; e.g. with percent_20 and period_24 checked, tapping period_36 requests
			// percent_20's tag with period_36's tag. Tapping the option already checked sends
			// nothing.
			if (v == percent_20 || v == percent_30) {
				if (v != lastPercent) {
					doNetWorkGetBuyCarInfo(currModifyCarId,v.getTag().toString(),lastPeriod.getTag().toString());
				}
			} else if(v == period_24 || v == period_36){
				if(v!=lastPeriod){
					doNetWorkGetBuyCarInfo(currModifyCarId,lastPercent.getTag().toString(),v.getTag().toString());
				}
			}
		}
	};
	
	private PopupWindow popupWindow;

	final void dismissPopWindow() {
		// The field is cleared only when the window was showing; a hidden window stays referenced.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			popupWindow = null;
		}
	}

	@SuppressLint("InflateParams")
	private PopupWindow getPopWindow() {
		// Any earlier window is dismissed before a new one is inflated and the option fields are
		// rebound to its views.
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
		View popView = mInflater.inflate(
				R.layout.layout_project, null,
				false);
		percent_20=(TextView) popView.findViewById(R.id.percent_20);
		percent_30=(TextView) popView.findViewById(R.id.percent_30);
		period_24=(TextView) popView.findViewById(R.id.period_24);
		period_36=(TextView) popView.findViewById(R.id.period_36);
		tv0=(TextView) popView.findViewById(R.id.tv0);
		tv10=(TextView) popView.findViewById(R.id.tv10);
		
		percent_20.setOnClickListener(listener);
		percent_30.setOnClickListener(listener);
		period_24.setOnClickListener(listener);
		period_36.setOnClickListener(listener);
		
		popView.findViewById(R.id.delBtn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismissPopWindow();
					}
				});
		popView.findViewById(R.id.confirm_financial).setOnClickListener(
				new View.OnClickListener() {
					/* 修改 */
					@Override
					public void onClick(View v) {
						dismissPopWindow();
						doNetWorkUpdateBuyCar();
					}
				});
		// Full-screen and focusable, so the popup takes input while it is shown.
		popupWindow = new PopupWindow(popView,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		popupWindow.setAnimationStyle(R.style.AnimationFadeIn);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// Touches not consumed by a child view reach the root and dismiss the window; returning
		// false leaves the event unhandled.
		popView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			@SuppressLint("ClickableViewAccessibility")
			public boolean onTouch(View v, MotionEvent event) {
				dismissPopWindow();
				return false;
			}
		});
		return popupWindow;
	}
	
	/**
	 * The popup is built and shown before the fetch, so dealPayment finds its views when the plan
	 * arrives. The plan of an order edited before is dropped until this order's plan arrives.
	 */
	public void doModify(String id,String currModifyCarId,String ratio,String totalNumberOfMonths) {
		currModifyId = id;
		this.currModifyCarId = currModifyCarId;
		currPayments = null;
		getPopWindow();
		popupWindow.showAtLocation(mainLayout, Gravity.NO_GRAVITY, 0, 0);
		doNetWorkGetBuyCarInfo(this.currModifyCarId,ratio,totalNumberOfMonths);
	}

	public void networkCancelBuy(String id) {
		Map<String, String> params = new TreeMap<String, String>();
		// "" + id turns a null id into the text "null".
		params.put("id", "" + id);
		ApiClient.send("user/cancelBuyCar", params,
				new ApiCallback<DataEntity>(mActivity) {

					@Override
					public void doSuccess(DataEntity r) {
						if (r != null) {
							// A toast appears only when the server message is empty; the list is
							// reloaded either way.
							if (CommonUtil.isEmpty(r.getHeader().getMessage()))
								ToastUtils.show(mActivity, "成功");
							onRefresh();
						} else {
							Logger.warn("callback data error");
						}
					}

					@Override
					public void doFailure(Header h) {
						// A null header shows no toast.
						if (h != null)
							ToastUtils.show(mActivity, "" + h.getMessage());
					}

				});
	}

	/**
	 * Same flow as networkCancelBuy, against user/cancelSellCar.
	 */
	public void networkCancelSell(String id) {
		Map<String, String> params = new TreeMap<String, String>();
		params.put("id", "" + id);
		ApiClient.send("user/cancelSellCar", params,
				new ApiCallback<DataEntity>(mActivity) {

					@Override
					public void doSuccess(DataEntity r) {
						if (r != null) {
							if (CommonUtil.isEmpty(r.getHeader().getMessage()))
								ToastUtils.show(mActivity, "成功");
							onRefresh();
						} else {
							Logger.warn("callback data error");
						}
					}

					@Override
					public void doFailure(Header h) {
						if (h != null)
							ToastUtils.show(mActivity, "" + h.getMessage());
					}

				});
	}
}
