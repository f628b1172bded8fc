/*
 * Edits either the nickname or the age in one text field, chosen by the "who" argument ("name" by
 * default). The passed userInfo is required: onCreate finishes the activity without it, and
 * initView sets up the field, label, title and an action-bar save button only when it is present.
 * Saving writes the trimmed input into userInfo and sends its name, sex and age to
 * "user/updateUserInfo". On success, result 200 is set and the activity closes.
 */
package com.dalvelia.lemonmarket.fragment.modify;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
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
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.Map;
import java.util.TreeMap;

/**
 * 修改昵称或年龄
 *
 */
public class ModifyNameAgeFragment extends BaseFragment {
    @ViewInject(R.id.edt0)
    private EditText edt0;
    @ViewInject(R.id.labelTv)
    private TextView labelTv;
    UserInfoEntity userInfo;// 携带的参数
    /**
     * Any value other than "age" shows the nickname form, but verifyParams writes only for exactly
     * "name" or "age", so any other value sends userInfo unchanged.
     */
    private String who = "name";// name/age

    private String age = "", sex = "", name = "";

    /**
     * 请求数据
     */
    private void doNetWork() {
        Map<String, String> params = new TreeMap<String, String>();
        // A field the user never set (null) is left out, so the server keeps it as it is.
        if (userInfo.getName() != null) params.put("name", userInfo.getName());
        if (userInfo.getSex() != null) params.put("sex", userInfo.getSex());
        if (userInfo.getAge() != null) params.put("age", userInfo.getAge());
        ApiClient.send("user/updateUserInfo", params, new ApiCallback<DataEntity>(mActivity) {
            @Override
            public void doFailure(Header header) {
                ToastUtils.show(mActivity, header.getMessage());
            }

            @Override
            public void doSuccess(DataEntity entity) {
                ToastUtils.show(mActivity, "修改成功！");
                mActivity.setResult(200);
                mActivity.finish();
            }
        });
    }

    /**
     * 验证参数
     */
    final boolean verifyParams() {
        String field = edt0.getText().toString().trim();

        // After trimming, empty input shows a toast and the keyboard and sends nothing; "  Tom "
        // is saved as "Tom". The age is stored as the typed text, with no number check.
        if (CommonUtil.isEmpty(field)) {
            ToastUtils.show(mActivity, "请输入");
            CommonUtil.showKeyboard(edt0);
        } else {
            CommonUtil.hideKeyboard(mActivity);
            if (who.equals("name")) {
                // userInfo is changed in place before the request, so it holds the new value even
                // when the update fails.
                userInfo.setName(field);
            } else if (who.equals("age")) {
                userInfo.setAge(field);
            }
            doNetWork();
            return true;
        }
        return false;
    }

    @OnClick({R.id.register,})
    public void doClick(View view) {
        // 保存
        verifyParams();
    }

    // 清空
    @OnClick({R.id.delBtn})
    public void delBtn(View view) {
        // 清空
        edt0.setText("");
    }

    @Override
    protected void initView() {
        super.initView();
        if (userInfo != null) {
            // The action-bar button and the bottom register button both go through verifyParams.
            getCustomActionBar().setBtnRListener("保存", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 保存
                    verifyParams();
                }
            });
            if (who.equals("age")) {
                setTitleText("年龄");
                // 设置默认值
                if (edt0.getText().length() == 0 && userInfo != null) {
                    edt0.setText(userInfo.getAge());
                }
                labelTv.setText("年龄:");
            } else {
                setTitleText("昵称");
                // 设置默认值
                if (edt0.getText().length() == 0 && userInfo != null) {
                    edt0.setText(userInfo.getName());
                }
                labelTv.setText("昵称:");
            }
        }
    }

    @Override
    protected void initData() {
        super.initData();
    }

    @Override
    protected int setLayout() {
        return R.layout.fragment_mine_modify_name;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            userInfo = (UserInfoEntity) args.getSerializable("userInfo");
            // "who" falls back to "name" when the key is absent.
            who = args.getString("who", "name");
        }
        if (userInfo == null)
            mActivity.finish();
    }
}
