/*
 * Lets the user pick one of two sex options and sends the choice to the server straight away.
 * onCreate takes the serialized userInfo from the fragment arguments and closes the host activity
 * if it is missing. initData puts the check mark on the current value passed as "arg0". A tap on
 * either option moves the mark, stores the value in sex and calls doNetWork, which posts it. On
 * success the host activity gets result code 200 and finishes; on failure the server's message is
 * shown as a toast.
 */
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
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.Map;
import java.util.TreeMap;

public class ModifySexFragment extends BaseFragment {

    /**
     * Set only in doClick, just before it is passed to doNetWork.
     */
    private String sex;

    @ViewInject(R.id.boy)
    private TextView boy;
    @ViewInject(R.id.girl)
    private TextView girl;

    private UserInfoEntity userInfo;

    /**
     * 修改信息
     */
    private void doNetWork(String sex) {

        // Name and age are copied unchanged from userInfo and sent alongside the new sex value;
        // one never set (null) is left out.
        Map<String, String> params = new TreeMap<String, String>();
        params.put("sex", sex);
        // userInfo must be non-null here; onCreate finishes the activity when it is missing, so a
        // tap should not reach this point with null.
        if (userInfo.getName() != null) params.put("name", userInfo.getName());
        if (userInfo.getAge() != null) params.put("age", userInfo.getAge());
        ApiClient.send("user/updateUserInfo", params,
                new ApiCallback<DataEntity>(mActivity) {
                    @Override
                    public void doSuccess(DataEntity body) {
                        ToastUtils.show(mActivity, "修改成功！");
                        //回调页面修改
                        mActivity.setResult(200);
                        mActivity.finish();
                    }

                    @Override
                    public void doFailure(Header header) {
                        ToastUtils.show(mActivity, header.getMessage());
                    }
                });
    }


    @Override
    protected void initData() {
        super.initData();
        Bundle bundle = getArguments();
        if (bundle != null) {
            String sex = bundle.getString("arg0");
            if (CommonUtil.isNotEmpty(sex)) {
                // Any other non-empty value, not only "男", marks the boy option; an empty or
                // missing value marks neither.
                if (sex.equals("女")) {
                    girl.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_mygender_check, 0);
                } else {
                    boy.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_mygender_check, 0);
                }
            }
        }
    }

    @Override
    protected void initView() {
        super.initView();

        setTitleText("性别");
    }

    @OnClick({R.id.boy, R.id.girl})
    public void doClick(TextView tv) {
        // Both marks are cleared first so only the tapped option ends up checked.
        boy.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        girl.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        switch (tv.getId()) {
            case R.id.boy:
                sex = "男";
                break;
            case R.id.girl:
                sex = "女";
                break;
            default:
                break;
        }
        tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_mygender_check, 0);
        // Each tap sends a request, even when the tapped value equals the current one, because
        // nothing compares them.
        doNetWork(sex);
    }

    @Override
    protected int setLayout() {
        return R.layout.fragment_mine_modify_sex;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            userInfo = (UserInfoEntity) bundle.getSerializable("userInfo");
        }
        // doNetWork reads name and age from userInfo, so the screen is closed rather than left
        // open without it.
        if (userInfo == null) {
            mActivity.finish();
        }
    }
}
