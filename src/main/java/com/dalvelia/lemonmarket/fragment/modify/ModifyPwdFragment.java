/*
 * Changes the account password. The old password, the new password and its repeat are checked,
 * then both passwords are hashed with PasswordHasher and sent to "user/updateUserPassword". On
 * success the server message is shown, or a default text when the message is empty, result 200 is
 * set and the activity closes.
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
import com.dalvelia.lemonmarket.widgets.ToastUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.Map;
import java.util.TreeMap;

/**
 * 修改密码
 * 
 */
public class ModifyPwdFragment extends BaseFragment {
	// 当前密码
	@ViewInject(R.id.edt0)
	private EditText edt0;
	// 新密码
	@ViewInject(R.id.edt1)
	private EditText edt1;
	// 重复新密码
	@ViewInject(R.id.edt2)
	private EditText edt2;

	/**
	 * 网络请求
	 * 
	 * @param pwd_new
	 * @param pwd_old
	 */
	private void doNetWork(String pwd_new, String pwd_old) {
        Map<String,String> params = new TreeMap<String,String>();
		// The new password goes under "password" and the old one under "password_old", each as
		// PasswordHasher output.
		params.put("password", PasswordHasher.hash(pwd_new));
		params.put("password_old", PasswordHasher.hash(pwd_old));
        ApiClient.send("user/updateUserPassword", params, new ApiCallback<DataEntity>(mActivity) {
			@Override
			public void doFailure(Header header) {
				ToastUtils.show(mActivity, header.getMessage());
			}

			@Override
			public void doSuccess(DataEntity entity) {
				// A null entity leaves the page open with no toast.
				if (entity != null) {
					String msg = entity.getHeader().getMessage();
					if (CommonUtil.isEmpty(msg))
						msg = "修改成功";
					ToastUtils.show(mActivity, msg);
					mActivity.setResult(200);
					mActivity.finish();
				}
			}
		});
	}

	/**
	 * 验证密码
	 * 
	 * @return
	 */
	private boolean verifyParams() {
		String pwd_old = edt0.getText().toString().trim();
		String pwd_new = edt1.getText().toString().trim();
		String pwd_new_again = edt2.getText().toString().trim();

		// Checks stop at the first failure. The three empty checks share one hint string and
		// differ only in which field gets the keyboard, and a repeat that does not match shows
		// hint_password_wrong. All three values are trimmed, so " abc" and "abc" match.
		if (CommonUtil.isEmpty(pwd_old)) {
			ToastUtils.show(mActivity, R.string.hint_login_password);
			CommonUtil.showKeyboard(edt0);
		} else if (CommonUtil.isEmpty(pwd_new)) {
			ToastUtils.show(mActivity, R.string.hint_login_password);
			CommonUtil.showKeyboard(edt1);
		} else if (CommonUtil.isEmpty(pwd_new_again)) {
			ToastUtils.show(mActivity, R.string.hint_login_password);
			CommonUtil.showKeyboard(edt2);
		} else if (!pwd_new.equals(pwd_new_again)) {
			ToastUtils.show(mActivity, R.string.hint_password_wrong);
			CommonUtil.showKeyboard(edt2);
		} else {
			CommonUtil.hideKeyboard(mActivity);
			// The arguments go new password first, then old, matching doNetWork's parameter order.
			doNetWork(pwd_new, pwd_old);
			return true;
		}
		return false;
	}

	@Override
	protected void initView() {
		super.initView();
		setTitleText("修改密码");
	}

	@Override
	protected void initData() {
		super.initData();
	}

	@OnClick({ R.id.register })
	public void doClick(View view) {
		verifyParams();
	}

	@Override
	protected int setLayout() {
        return R.layout.fragment_mine_modify;
	}
}
