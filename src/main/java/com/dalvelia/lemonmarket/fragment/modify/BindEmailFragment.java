/*
 * Binds an e-mail to the account. The current password and e-mail fields are checked in order, and
 * when they pass both are sent to "user/updateUserEmail", with the password hashed by
 * PasswordHasher. A successful reply shows the server message, sets result 200 and closes the
 * activity, which makes the personal info page reload.
 */
package com.dalvelia.lemonmarket.fragment.modify;

import android.view.View;
import android.widget.EditText;

import com.dalvelia.lemonmarket.R;
import com.dalvelia.lemonmarket.entity.car.DataEntity;
import com.dalvelia.lemonmarket.entity.car.Header;
import com.dalvelia.lemonmarket.fragment.BaseFragment;
import com.dalvelia.lemonmarket.net.ApiCallback;
import com.dalvelia.lemonmarket.net.ApiClient;
import com.dalvelia.lemonmarket.util.CommonUtil;
import com.dalvelia.lemonmarket.util.PasswordHasher;
import com.dalvelia.lemonmarket.util.PhoneUtil;
import com.dalvelia.lemonmarket.widgets.ToastUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.Map;
import java.util.TreeMap;

/**
 * 绑定email
 * 
 */
public class BindEmailFragment extends BaseFragment {

	// 当前密码
	@ViewInject(R.id.edt0)
	private EditText edt0;
	// 邮箱
	@ViewInject(R.id.edt1)
	private EditText edt1;
	@ViewInject(R.id.edt2)
	private EditText edt2;

	/**
	 * 网络请求，更新email，current password
	 */
	private void doNetWork(final String email, String pwd) {
        Map<String,String> params = new TreeMap<String,String>();
		params.put("email", email);
		// Only the hashed form of the password goes into the request.
		params.put("password", PasswordHasher.hash(pwd));
        ApiClient.send("user/updateUserEmail", params, new ApiCallback<DataEntity>(mActivity) {
			@Override
			public void doFailure(Header header) {
				ToastUtils.show(mActivity, header.getMessage());
			}

			@Override
			public void doSuccess(DataEntity entity) {
				ToastUtils.show(mActivity, entity.getHeader().getMessage());
				mActivity.setResult(200);
				mActivity.finish();
			}
		});
	}

	/**
	 * 验证参数
	 */
	private boolean verifyParams() {
		String curr_pwd = edt0.getText().toString().trim();
		String email = edt1.getText().toString().trim();

		// Checks stop at the first failure, which shows a toast and opens the keyboard on that
		// field: empty password, then empty e-mail, then an e-mail PhoneUtil.isEmail rejects. Both
		// values are trimmed first, so "  " counts as empty.
		if (CommonUtil.isEmpty(curr_pwd)) {
			ToastUtils.show(mActivity, R.string.hint_enter_curr_pwd);
			CommonUtil.showKeyboard(edt0);
		} else if (CommonUtil.isEmpty(email)) {
			ToastUtils.show(mActivity, R.string.hint_enter_email);
			CommonUtil.showKeyboard(edt1);
		} else if (!PhoneUtil.isEmail(email)) {
			ToastUtils.show(mActivity, R.string.hint_enter_email2);
			CommonUtil.showKeyboard(edt1);
		}
		else {
			CommonUtil.hideKeyboard(mActivity);
			doNetWork(email, curr_pwd);
			// true only means the request was sent; its outcome arrives later in the callback.
			// doClick ignores the return value.
			return true;
		}
		return false;
	}

	/**
	 * 点击事件
	 * 
	 * @param view
	 */
	@OnClick({ R.id.register, })
	public void doClick(View view) {
		verifyParams();
	}

	@Override
	protected void initView() {
		super.initView();
		setTitleText("绑定邮箱");
	}

	@Override
	protected void initData() {
		super.initData();
	}

	@Override
	protected int setLayout() {
        return R.layout.fragment_mine_email;
	}
}
