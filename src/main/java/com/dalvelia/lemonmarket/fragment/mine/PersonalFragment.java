/*
 * Loads the signed-in user's profile from "user/getUserInfo" when data is initialised, fills the
 * text rows from the reply and keeps the reply in userInfo. Tapping name, sex or age opens an
 * editing page in SubPageActivity with that userInfo attached, and the e-mail row opens the
 * binding page. When a page comes back with result code 200, which the modify pages set on
 * success, the profile is fetched again. Logout asks for confirmation, clears local user data,
 * sends "user/logout" and closes the activity.
 */
package com.dalvelia.lemonmarket.fragment.mine;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.dalvelia.lemonmarket.HCHCApplication;
import com.dalvelia.lemonmarket.R;
import com.dalvelia.lemonmarket.SubPageActivity;
import com.dalvelia.lemonmarket.entity.car.DataEntity;
import com.dalvelia.lemonmarket.entity.car.Header;
import com.dalvelia.lemonmarket.entity.car.UserInfoEntity;
import com.dalvelia.lemonmarket.fragment.BaseFragment;
import com.dalvelia.lemonmarket.fragment.modify.BindEmailFragment;
import com.dalvelia.lemonmarket.fragment.modify.ModifyAgeFragment;
import com.dalvelia.lemonmarket.fragment.modify.ModifyNameAgeFragment;
import com.dalvelia.lemonmarket.fragment.modify.ModifySexFragment;
import com.dalvelia.lemonmarket.net.ApiCallback;
import com.dalvelia.lemonmarket.net.ApiClient;
import com.dalvelia.lemonmarket.util.Logger;
import com.dalvelia.lemonmarket.widgets.ToastUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.Map;
import java.util.TreeMap;

/**
 * 个人信息
 * 
 */
public class PersonalFragment extends BaseFragment {
	@ViewInject(R.id.nickName)
	TextView nickName;
	@ViewInject(R.id.sex)
	TextView sex;
	@ViewInject(R.id.age)
	TextView age;
	@ViewInject(R.id.my_addr)
	TextView my_addr;
	@ViewInject(R.id.bind_phone)
	TextView bind_phone;
	@ViewInject(R.id.bind_email)
	TextView bind_email;
	@ViewInject(R.id.noData)
	private TextView noData;

	/**
	 * Holds the last successful profile reply. It stays null until network() succeeds, and the
	 * edit pages that receive it as "userInfo" finish at once when it is null.
	 */
	UserInfoEntity userInfo;

	/**
	 * 请求数据
	 */
	private void network() {
        Map<String,String> params = new TreeMap<String,String>();
        ApiClient.send("user/getUserInfo", params, new ApiCallback<UserInfoEntity>(mActivity) {
			@Override
			public void doFailure(Header header) {
				// 未登陆的情况下
				if (header.getCode() == 512) {
					ToastUtils.show(mActivity, header.getMessage());
					// 清楚用户数据
					HCHCApplication.getInstance().clearUserData();
					//返回
					mActivity.finish();
				}
				Logger.warn(header.getCode() + header.getMessage());
			}

			@Override
			public void doSuccess(UserInfoEntity entity) {
				if (entity != null) {
					userInfo = entity;
					nickName.setText(entity.getName());
					sex.setText(entity.getSex());
					// The age arrives as a string. If it is not a whole number, the parse throws,
					// the error is printed and the row shows 0 followed by the age_year text,
					// while userInfo keeps the raw string.
					int ageValue = 0;
					try {
						ageValue = Integer.valueOf(entity.getAge());
					} catch (Exception e) {
						e.printStackTrace();
					}
					age.setText(ageValue + getString(R.string.age_year));
					my_addr.setText(entity.getAddress());
					bind_phone.setText(entity.getTel());
					bind_email.setText(entity.getEmail());
				}

			}
		});
	}

	/**
	 * 登出
	 */
	final void networkLogout() {
        Map<String,String> params = new TreeMap<String,String>();
        ApiClient.send("user/logout", params, new ApiCallback<DataEntity>(mActivity) {
			@Override
			public void doFailure(Header header) {

			}

			@Override
			public void doSuccess(DataEntity entity) {
			}
		});
	}

	@Override
	protected void initView() {
		super.initView();
	}

	@Override
	protected void initData() {
		super.initData();
		setTitleText(R.string.personal_info);
		// The title is set first, then the profile request is sent; the rows stay as laid out
		// until the reply arrives.
		network();
	}

	@Override
	protected int setLayout() {
		return R.layout.fragment_mine_personal;
	}

	/**
	 * 用户点击事件
	 * 
	 * @param view
	 */
	@OnClick({ R.id.nickName, R.id.sex, R.id.age, R.id.bind_email })
	public void onClick(TextView view) {
        // Nothing opens unless checkLoginWithToast passes. The e-mail page gets only its class
        // name, while the other three get userInfo, which is still null if the profile has not
        // loaded.
        if (HCHCApplication.getInstance().checkLoginWithToast()) {
			switch (view.getId()) {
			case R.id.nickName:// 昵称
				Bundle nameArgs = new Bundle();
				nameArgs.putString("className", ModifyNameAgeFragment.class.getName());
				nameArgs.putSerializable("userInfo", userInfo);
				// "who" tells the shared name/age page which field to edit; "name" is also what
				// that page falls back to.
				nameArgs.putString("who", "name");
				SubPageActivity.startPage(this, nameArgs);
				break;
			case R.id.sex:// 性别
				Bundle sexArgs = new Bundle();
				sexArgs.putString("className", ModifySexFragment.class.getName());
				// The sex page also receives the sex text currently shown in the row, under
				// "arg0".
				sexArgs.putString("arg0", view.getText().toString());
				sexArgs.putSerializable("userInfo", userInfo);
				SubPageActivity.startPage(this, sexArgs);
				break;
			case R.id.age:// 年龄
				Bundle ageArgs = new Bundle();
				ageArgs.putString("className", ModifyAgeFragment.class.getName());
				ageArgs.putSerializable("userInfo", userInfo);
				SubPageActivity.startPage(this, ageArgs);
				break;
			case R.id.bind_email:// 绑定邮箱
				SubPageActivity.startPage(this, BindEmailFragment.class.getName());
				break;
			}
		}
	}

	/**
	 * 登出
	 * 
	 * @param view
	 */
	@OnClick(R.id.logout)
	public void logoutBtn(final TextView view) {
        // The dialog shows only when logged in. The cancel button has no listener, so it just
        // dismisses the dialog.
        if (HCHCApplication.getInstance().isLoggedIn()) {
			new AlertDialog.Builder(mActivity).setTitle("确定退出？")
					.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
                            // Local user data is cleared before the logout request is sent, and
                            // the activity finishes without waiting for the reply, whose handlers
                            // do nothing.
                            HCHCApplication.getInstance().clearUserData();
							networkLogout();
							view.setText(R.string.btn_login);
							// 返回
							mActivity.finish();
						}
					}).setNegativeButton(R.string.cancel, null).show();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 200 is the code the modify pages pass to setResult after a successful update, so a
		// successful edit reloads the shown profile; any other result leaves the rows as they are.
		if (resultCode == 200) {
			network();
		}
	}
}
