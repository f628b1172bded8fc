package com.dalvelia.lemonmarket.fragment.modify;

import android.os.Bundle;
import android.widget.TextView;

import com.dalvelia.lemonmarket.R;
import com.dalvelia.lemonmarket.entity.car.DataEntity;
import com.dalvelia.lemonmarket.entity.car.Header;
import com.dalvelia.lemonmarket.entity.car.UserInfoEntity;
import com.dalvelia.lemonmarket.fragment.BaseFragment;
import com.dalvelia.lemonmarket.net.ApiCallback;
import com.dalvelia.lemonmarket.net.ApiClient;
import com.dalvelia.lemonmarket.util.CommonUtil;
import com.dalvelia.lemonmarket.widgets.ToastUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.Map;
import java.util.TreeMap;

/**
 * 修改年龄
 * 
 */
public class ModifyAgeFragment extends BaseFragment {
	private TextView curr;
	private UserInfoEntity userInfo;
	private String age;

	/**
	 * 请求数据
	 */
	private void doNetWork(String age) {
        Map<String,String> params = new TreeMap<String,String>();
		// This uses the same update call as the name edit. Sex and name are resent unchanged from
		// the passed userInfo, with only age replaced; one never set (null) is left out.
		if (userInfo.getSex() != null) params.put("sex", userInfo.getSex());
		if (userInfo.getName() != null) params.put("name", userInfo.getName());
		params.put("age", age);
        ApiClient.send("user/updateUserInfo", params, new ApiCallback<DataEntity>(mActivity) {
			@Override
			public void doFailure(Header header) {
				ToastUtils.show(mActivity, header.getMessage());
				// The age the server still holds shows as checked again.
				if (curr != null) {
					curr.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_mygender_check, 0);
				}
			}

			@Override
			public void doSuccess(DataEntity entity) {
				ToastUtils.show(mActivity, "修改成功！");
				mActivity.setResult(200);
				mActivity.finish();
			}
		});
	}

	@Override
	protected void initView() {
		super.initView();
		setTitleText("选择年龄");
	}

	@Override
	protected void initData() {
		super.initData();

		if (CommonUtil.isNotEmpty(userInfo.getAge())) {
			// Options are matched by a view tag equal to the age string. An age with no matching
			// tag leaves no option checked.
			curr = (TextView) mainLayout.findViewWithTag(userInfo.getAge());
			if (curr != null) {
				curr.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_mygender_check, 0);
			}
		}
	}

	/**
	 * 用户点击事件
	 * 
	 * @param view
	 */
	@OnClick({ R.id.an_sex1, R.id.an_sex2, R.id.an_sex3, R.id.an_sex4, R.id.an_sex5, R.id.an_sex6 })
	public void doClick(TextView view) {
		// The old check mark is cleared before sending and the new choice is never marked. After a
		// failure, the old one is checked again.
		if (curr != null) {
			curr.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}
		// The tag text is sent as the age exactly as written in the layout.
		this.age = view.getTag().toString();
		doNetWork(age);
	}

	@Override
	protected int setLayout() {
        return R.layout.fragment_mine_modify_age;
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			userInfo = (UserInfoEntity) args.getSerializable("userInfo");
		}
		// The page depends on userInfo from the arguments. Without it, the activity is finished.
		if (userInfo == null)
			mActivity.finish();
	}
}
