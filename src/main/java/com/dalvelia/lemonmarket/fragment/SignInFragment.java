/*
 * Registration screen: the user enters a phone number, a password twice and a captcha code, and
 * the fragment checks them and posts them to user/register. The captcha image is loaded when the
 * fragment's data is set up and again whenever the image is tapped. Each load calls tool/getSID
 * first and then loads tool/captcha into the image view. When a registration reply carries a user
 * id, the id and mobile are saved in UserPrefs and the hosting activity is finished.
 */
package com.dalvelia.lemonmarket.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.dalvelia.lemonmarket.R;
import com.dalvelia.lemonmarket.entity.car.DataEntity;
import com.dalvelia.lemonmarket.entity.car.Header;
import com.dalvelia.lemonmarket.net.ApiCallback;
import com.dalvelia.lemonmarket.net.ApiClient;
import com.dalvelia.lemonmarket.util.CommonUtil;
import com.dalvelia.lemonmarket.util.PasswordHasher;
import com.dalvelia.lemonmarket.util.PhoneUtil;
import com.dalvelia.lemonmarket.util.UserPrefs;
import com.dalvelia.lemonmarket.widgets.ToastUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.squareup.picasso.Picasso;

import org.json.JSONObject;

import java.util.Map;
import java.util.TreeMap;

public class SignInFragment extends BaseFragment {
	@ViewInject(R.id.phoneEdt)
	private EditText phoneEdt;
	@ViewInject(R.id.pwdEdt)
	private EditText password;
	@ViewInject(R.id.pwdEdt2)
	private EditText password2;
	@ViewInject(R.id.codeIv)
	ImageView codeIv;
	@ViewInject(R.id.veryfiEdt)
	private EditText veryfiEdt;

	/**
	 * Registers with the mobile number, a hash of the password and the captcha code; the raw
	 * password is never put into the request.
	 */
	private void doNetWork(final String mobile, String pwd, String code) {
		// TreeMap keeps the parameters sorted by key (code, mobile, password) when they are handed
		// to ApiClient.
		Map<String, String> params = new TreeMap<String, String>();
		params.put("mobile", mobile);
		params.put("password", PasswordHasher.hash(pwd));
		params.put("code", code);
		ApiClient.send("user/register", params,
				new ApiCallback<DataEntity>(mActivity) {

					// The typed callback is left empty; the reply is read as raw JSON in the
					// overload below.
					@Override
					public void doSuccess(final DataEntity r) {

					}

					@Override
					public void doSuccess(JSONObject json) {
						if (json != null) {
							// optString gives "" for a missing key, so "userId" is tried first and
							// "userid" only when that is empty; a reply with neither key, e.g.
							// {"ok":1}, reaches the failure toast.
							String userId = json.optString("userId");
							if (CommonUtil.isEmpty(userId))
								userId = json.optString("userid");
							if (userId.equals("")) {
								ToastUtils.show(mActivity,
										R.string.hint_register_fail);
							} else {
								// Both values are stored before finish(), and the activity closes
								// only on this branch.
								UserPrefs.putValue("userId", userId);
								UserPrefs.putValue("mobile", mobile);
								ToastUtils.show(mActivity,
										R.string.hint_register_succ);
								mActivity.finish();
							}
						} else {
							ToastUtils.show(mActivity,
									R.string.hint_register_fail);
						}
					}

					@Override
					public void doFailure(Header h) {
						ToastUtils.show(mActivity, h.getMessage());
					}

				});
	}

	// 获取验证码
	private void getCode() {
		TreeMap<String, String> params = new TreeMap<String, String>();
		ApiClient.send("tool/getSID", params,
				new ApiCallback<DataEntity>() {

					@Override
					public void doSuccess(DataEntity m) {
						// The captcha URL is built only after tool/getSID succeeds;
						// skipMemoryCache makes Picasso load a new image instead of reusing a
						// cached bitmap for the same URL.
						String url = ApiClient
								.buildUrl("tool/captcha", new TreeMap<String,String>());
						Picasso.with(mActivity).load(url).skipMemoryCache().fit()
								.into(codeIv);
					}

					// A failure leaves the current captcha image unchanged.
					@Override
					public void doFailure(Header h) {
					}
				});
	}

	/**
	 * 验证参数是否有效
	 * 
	 */
	private boolean verifyParams() {
		String phone = phoneEdt.getText().toString().trim();
		String pwd = password.getText().toString().trim();
		String pwd2 = password2.getText().toString().trim();
		String code = veryfiEdt.getText().toString().trim();

		// Checks run in order and stop at the first failure, which shows a hint and opens the
		// keyboard on that field; e.g. a valid phone with an empty second password focuses
		// password2. True means only that the request was started, not that registration
		// succeeded.
		if (!PhoneUtil.isPhoneNumber(phone)) {
			ToastUtils.show(mActivity, R.string.hint_enter_phone);
			CommonUtil.showKeyboard(phoneEdt);
		} else if (CommonUtil.isEmpty(pwd)) {
			ToastUtils.show(mActivity, R.string.hint_login_password);
			CommonUtil.showKeyboard(password);
		} else if (CommonUtil.isEmpty(pwd2)) {
			ToastUtils.show(mActivity, R.string.hint_login_password);
			CommonUtil.showKeyboard(password2);
		} else if (!pwd.equals(pwd2)) {
			ToastUtils.show(mActivity, R.string.hint_password_wrong);
			CommonUtil.showKeyboard(password2);
		} else {
			CommonUtil.hideKeyboard(mActivity);
			doNetWork(phone, pwd, code);
			return true;
		}
		return false;
	}

	@OnClick(R.id.buttonOnClick)
	public void buttonOnClick(View v) {
		verifyParams();
	}

	@OnClick(R.id.codeIv)
	public void codeIv(View v) {
		getCode();
	}

	@Override
	protected int setLayout() {
		return R.layout.fragment_register;
	}

	@Override
	protected void initView() {
		super.initView();
		setTitleText(R.string.title_sign_in);
		getCustomActionBar().setBackgroundResource(R.color.actionbar_bg);
		getCustomActionBar().setTitleTextColor(
				mActivity.getResources().getColor(R.color.white));
	}

	@Override
	protected void initData() {
		super.initData();
		// 加载验证码
		getCode();
	}
}
