/*
 * Handles the phone login screen. verifyParams checks the phone number and then the password, and
 * only then calls doNetWork. doNetWork sends "user/login" with the hashed password. The JSON reply
 * is searched for "userId", or "userid" if that is empty. A found id is saved in UserPrefs with
 * the mobile number and closes the screen. The eye button toggles password visibility, and the
 * sign-in button swaps this screen for SignInFragment.
 */
package com.dalvelia.lemonmarket.fragment;

import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.dalvelia.lemonmarket.R;
import com.dalvelia.lemonmarket.SubPageActivity;
import com.dalvelia.lemonmarket.net.ApiCallback;
import com.dalvelia.lemonmarket.net.ApiClient;
import com.dalvelia.lemonmarket.util.CommonUtil;
import com.dalvelia.lemonmarket.util.PasswordHasher;
import com.dalvelia.lemonmarket.util.PhoneUtil;
import com.dalvelia.lemonmarket.util.UserPrefs;
import com.dalvelia.lemonmarket.entity.car.DataEntity;
import com.dalvelia.lemonmarket.entity.car.Header;
import com.dalvelia.lemonmarket.widgets.ToastUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import org.json.JSONObject;

import java.util.Map;
import java.util.TreeMap;

public class LoginFragment extends BaseFragment {

    @ViewInject(R.id.pwdEdt)
    private EditText password;
    @ViewInject(R.id.phoneEdt)
    private EditText phoneEdt;

    @Override
    protected int setLayout() {
        return R.layout.fragment_login;
    }

    @Override
    protected void initView() {
        // The title and white-on-color action bar are set here rather than in the layout.
        setTitleText(R.string.btn_login);
        getCustomActionBar().setBackgroundResource(R.color.actionbar_bg);
        getCustomActionBar().setTitleTextColor(mActivity.getResources().getColor(R.color.white));


    }

    @Override
    protected void initData() {
    }

    /**
     * The password never leaves in plain form: PasswordHasher.hash runs before sending. The
     * TreeMap keeps the keys in sorted order.
     */
    private void doNetWork(final String mobile, String pwd) {
        Map<String, String> map = new TreeMap<>();
        map.put("mobile", mobile);
        map.put("password", PasswordHasher.hash(pwd));
        ApiClient.send("user/login", map, new ApiCallback<DataEntity>(mActivity) {
            @Override
            public void doFailure(Header header) {
                ToastUtils.show(mActivity, header.getMessage());
            }

            // Left empty; the login result is read in the JSONObject overload below.
            @Override
            public void doSuccess(DataEntity entity) {

            }

            @Override
            public void doSuccess(JSONObject jsonObject) {
                if (jsonObject != null) {
                    String userId = jsonObject.optString("userId");
                    // Both spellings of the key are tried, so a reply using either one logs in.
                    if (CommonUtil.isEmpty(userId))
                        userId = jsonObject.optString("userid");
                    // optString returns "" for a missing key, so an empty string here means no id
                    // in either spelling.
                    if (!userId.equals("")) {
                        UserPrefs.putValue("userId",userId);
                        UserPrefs.putValue("mobile", mobile);
                        ToastUtils.show(mActivity, R.string.hint_login_succ);
                        // Finishing the host activity returns to the screen that opened the login.
                        mActivity.finish();
                    } else {
                        ToastUtils.show(mActivity, R.string.hint_login_fail);
                    }
                } else {
                    ToastUtils.show(mActivity, R.string.hint_login_fail);
                }
            }
        });
    }

    /**
     * The phone is checked before the password, and both are trimmed. The first failing field gets
     * a toast and the keyboard. It returns true only when the request was sent.
     */
    private boolean verifyParams() {
        String phone = phoneEdt.getText().toString().trim();
        String pwd = password.getText().toString().trim();
        if (!PhoneUtil.isPhoneNumber(phone)) {
            ToastUtils.show(mActivity, R.string.hint_enter_phone);
            CommonUtil.showKeyboard(phoneEdt);
        } else if (CommonUtil.isEmpty(pwd)) {
            ToastUtils.show(mActivity, R.string.hint_login_password);
            CommonUtil.showKeyboard(password);
        } else {
            CommonUtil.hideKeyboard(mActivity);
            doNetWork(phone, pwd);
            return true;
        }
        return false;
    }

    @OnClick(R.id.loginBtn)
    public void loginBtn(View v) {
        // The result is ignored; verifyParams already shows any error.
        verifyParams();
    }
    @OnClick(R.id.delBtn)
    public void delBtn(View v) {
        phoneEdt.setText("");
    }

    @OnClick(R.id.eyeBtn)
    public void eyeBtn(ImageView v) {
        // The current type is compared with the visible text type. Any other value switches to it,
        // and the icon shows the action available next.
        if (password.getInputType() != (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)) {
            password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            v.setImageResource(R.drawable.icon_signin_tips_notshowpassword);
        } else {
            password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            v.setImageResource(R.drawable.icon_signin_tips_showpassword);
        }
    }
    @OnClick(R.id.signinBtn)
    public void signinBtn(View v) {
        SubPageActivity.startPage(mActivity, SignInFragment.class.getName());
        // Finishing after the start puts the sign-in screen in place of this one.
        mActivity.finish();
    }
}
