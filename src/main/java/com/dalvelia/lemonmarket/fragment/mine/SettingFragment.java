/*
 * Settings menu: opens the personal-info and change-password pages in SubPageActivity after a
 * login check, clears the Picasso image cache, and starts a customer service call through the base
 * class. Personal-info and customer-service taps also send an analytics event.
 */
package com.dalvelia.lemonmarket.fragment.mine;

import android.view.View;

import com.dalvelia.lemonmarket.HCHCApplication;
import com.dalvelia.lemonmarket.R;
import com.dalvelia.lemonmarket.SubPageActivity;
import com.dalvelia.lemonmarket.fragment.BaseFragment;
import com.dalvelia.lemonmarket.fragment.modify.ModifyPwdFragment;
import com.dalvelia.lemonmarket.util.CommonUtil;
import com.dalvelia.lemonmarket.widgets.ToastUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.squareup.picasso.LruCache;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

/**
 * 设置
 * 
 */
public class SettingFragment extends BaseFragment {
	@Override
	protected void initView() {
		super.initView();
		setTitleText(R.string.setting);
	}

	@Override
	protected int setLayout() {
        return R.layout.fragment_mine_setting;
	}

	/**
	 * 用户点击事件
	 * 
	 * @param v
	 */
	@OnClick({ R.id.personal_info, R.id.clear_cache_pic, R.id.modify_password, R.id.contact_customer_service })
	public void doClick(View v) {
		switch (v.getId()) {
		case R.id.personal_info:
			// The analytics event is sent before the login check, so it counts even when the page
			// does not open.
			MobclickAgent.onEvent(mActivity, "personalInformation_setting");
            if (HCHCApplication.getInstance().checkLoginWithToast()) {
				SubPageActivity.startPage(mActivity, PersonalFragment.class.getName());
			}
			break;
		case R.id.clear_cache_pic:
			// The disk cache is the "picasso-cache" folder under the app cache directory.
			// Picasso's invalidate is called before the folder's files are removed, then a new
			// LruCache is cleared and a toast confirms.
			File cacheDir = new File(mActivity.getApplicationContext().getCacheDir(), "picasso-cache");
			Picasso.with(this.mActivity).invalidate(cacheDir);
			CommonUtil.clearDirectory(cacheDir);
			new LruCache(mActivity).clear();
			ToastUtils.show(mActivity, "已清理图片缓存");
			break;
		case R.id.modify_password:
            // Changing the password needs a login, like the personal page, but sends no analytics
            // event.
            if (HCHCApplication.getInstance().checkLoginWithToast()) {
				SubPageActivity.startPage(mActivity, ModifyPwdFragment.class.getName());
			}
			break;
		case R.id.contact_customer_service:
			MobclickAgent.onEvent(mActivity, "set_contactCustomerService");
			callCustomerService();
			break;
		}
	}
}
