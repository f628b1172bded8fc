/*
 * Base for the app's fragments: it inflates the layout returned by setLayout, fills @ViewInject
 * fields through xUtils ViewUtils, and calls subclass hooks in order. initView runs once the view
 * exists, initData once the activity is created, and lazyLoad whenever the fragment is both
 * visible and prepared. onResume and onPause report page start and end to MobclickAgent under the
 * name from setUmengPage. Helpers cover a reusable bottom dialog for calling customer service,
 * opening a URL, and setting the title and bar of a SubPageActivity host.
 */
package com.dalvelia.lemonmarket.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.dalvelia.lemonmarket.R;
import com.dalvelia.lemonmarket.SubPageActivity;
import com.dalvelia.lemonmarket.util.CommonUtil;
import com.dalvelia.lemonmarket.util.Logger;
import com.dalvelia.lemonmarket.widgets.ActionBar;
import com.lidroid.xutils.ViewUtils;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseFragment extends Fragment implements View.OnClickListener{
    public static final int REQUESTD_DETAIL = 0xD9;
    public static final int NEED_REFRESH = 0xDA;
    public static final int PUBLISH = 0xDB;
    /**
     * isVisible mirrors the user-visible hint, and isPrepared is true between onViewCreated and
     * onDestroyView; lazyLoad needs both.
     */
    protected boolean isVisible;
    private boolean isPrepared;
	public FragmentActivity mActivity;
	protected LayoutInflater mInflater;
	public View mainLayout;
	protected int mPage = 1;
	private Dialog dialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mActivity is taken here, so subclasses may use it only after calling super.onCreate.
		mActivity = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mInflater = inflater;
		mainLayout = inflater.inflate(setLayout(), container, false);
		// Injection runs before onViewCreated, so initView sees the annotated fields already
		// filled.
		ViewUtils.inject(this, mainLayout);
		return mainLayout;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (mActivity != null) {
			initView();
			// isPrepared is set only when an activity was attached; otherwise initView is skipped
			// as well.
			isPrepared = true;
		}
	}

	protected void initView() {

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if (mActivity != null) {
			initData();
			// lazyLoad fires from whichever comes last, this call or a visible hint, and it fires
			// again each time the fragment becomes visible while prepared.
			if (isVisible && isPrepared) {
				lazyLoad();
			}
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (getUserVisibleHint()) {
			isVisible = true;
			if (isPrepared) {
				lazyLoad();
			}
		} else {
			isVisible = false;
		}
	}

	protected void lazyLoad() {

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clearing isPrepared stops setUserVisibleHint from calling lazyLoad until a new view is
		// created.
		isPrepared = false;
	}

	/**
	 * Fragment是否放弃该事件
	 */
	protected boolean giveUpTouchEvent(int direction) {
		return false;
	}

	protected abstract int setLayout();

	protected void initData() {
	}

	/**
	 * 获取Activity顶部自定义Title
	 */
	public ActionBar getCustomActionBar() {
		// Returns null when the host is not a SubPageActivity.
		return mActivity instanceof SubPageActivity ? ((SubPageActivity) mActivity).getTitleBar() : null;
	}

	public String setUmengPage() {
		// The simple class name is the page name, so each subclass reports under its own name
		// unless it overrides this.
		return this.getClass().getSimpleName();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(setUmengPage());
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(setUmengPage());
		Logger.warn("统计页面-->" + setUmengPage());
	}
	
	/**
	 * 拨打客服热线电话
	 */
    public void callCustomerService() {
    	// The dialog is built once and then reused. Its two buttons route to this fragment's
    	// onClick, and its window is bottom-aligned and stretched to the display width in pixels.
    	if(dialog == null){
    		dialog = new Dialog(mActivity, R.style.MyDialogStyleBottom);
    		dialog.setContentView(R.layout.dialog_call_service);
    		dialog.findViewById(R.id.btn_call).setOnClickListener(this);
    		dialog.findViewById(R.id.btn_cancel).setOnClickListener(this);
    		Window window = dialog.getWindow();
        	WindowManager.LayoutParams windowparams = dialog.getWindow().getAttributes();
        	window.setGravity(Gravity.BOTTOM);
        	DisplayMetrics d = new DisplayMetrics();
    		mActivity.getWindowManager().getDefaultDisplay().getMetrics(d);
    		windowparams.width = d.widthPixels;
    		window.setAttributes(windowparams);
    	}
    	dialog.show();
	}

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_call:
                // ACTION_DIAL only opens the dialer with the service number filled in; the user
                // still places the call.
                Intent mIntent = new Intent(Intent.ACTION_DIAL,
                        Uri.parse("tel:"+getString(R.string.service_help_number)));
                startActivity(mIntent);
                dismissDialog();
                break;
            case R.id.btn_cancel:
                dismissDialog();
                break;
        }

    }
    
    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
    
    protected void openBrower(String url) {
		// Only a URL that CommonUtil.isNotEmpty accepts is handed to an ACTION_VIEW activity;
		// anything else is ignored.
		if (CommonUtil.isNotEmpty(url)) {
			Uri send = Uri.parse(url);
			Intent it = new Intent(Intent.ACTION_VIEW, send);
			startActivity(it);
		}
	}
    
    /**
	 * 设置顶部标题（拥有顶部表题栏的布局）
	 */
	public void setTitleText(Object text){
		// Does nothing when the host is not a SubPageActivity.
		if(mActivity instanceof SubPageActivity){
			((SubPageActivity)mActivity).setPageTitle(text);
		}
	}
    
}
