/*
 * Shows the account tab: an action bar whose right button opens settings, a header with either the
 * stored mobile number or a not-logged-in label with login and sign-in buttons, and a sticky
 * layout above a three-page ViewPager with a tab indicator. initView sets up the bar and the
 * sticky layout. initData attaches a MineFragmentTabAdapter and fills the header. onResume fills
 * the header again from the application's login state each time the fragment comes back. When the
 * sticky layout asks whether to release a drag, the fragment passes the question to the page that
 * the adapter last made primary.
 */
package com.dalvelia.lemonmarket.fragment;

import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dalvelia.lemonmarket.HCHCApplication;
import com.dalvelia.lemonmarket.R;
import com.dalvelia.lemonmarket.SubPageActivity;
import com.dalvelia.lemonmarket.fragment.mine.PersonalFragment;
import com.dalvelia.lemonmarket.fragment.mine.SettingFragment;
import com.dalvelia.lemonmarket.util.Logger;
import com.dalvelia.lemonmarket.util.UserPrefs;
import com.dalvelia.lemonmarket.widgets.ActionBar;
import com.dalvelia.lemonmarket.widgets.GiveUpTouchListener;
import com.dalvelia.lemonmarket.widgets.StickyLayout;
import com.dalvelia.lemonmarket.widgets.viewpagerindicator.TabPageIndicator;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

public class MineFragment extends BaseFragment implements GiveUpTouchListener {
    /**
     * Titles of the pager tabs; MineFragmentTabAdapter takes both its page count and its page
     * titles from this array, so adding an entry adds a page.
     */
    static final String[] CONTENT = new String[] { "购车订单",
            "卖车管理", "我的贷款" };
    @ViewInject(R.id.indicator)
    private TabPageIndicator mIndicator;
    @ViewInject(R.id.pager)
    private ViewPager mPager;
    @ViewInject(R.id.actionBar)
    private ActionBar actionBar;
    @ViewInject(R.id.sticky_layout)
    private StickyLayout stickyLayout;
    @ViewInject(R.id.loginBtn)
    private TextView loginBtn;
    @ViewInject(R.id.userNameTv)
    private TextView userNameTv;
    @ViewInject(R.id.signinBtn)
    private TextView signinBtn;
    /**
     * Created once and reused if initData runs again; it also holds the current page that
     * giveUpTouchEvent asks.
     */
    private MineFragmentTabAdapter mAdapter;

    @Override
    protected int setLayout() {
        return R.layout.fragment_mine1;
    }

    @Override
    protected void initView() {
        super.initView();
        // The action bar title is the last entry of the tab_str array resource, so an empty array
        // would throw here.
        String[] tabStrs = getResources().getStringArray(R.array.tab_str);
        actionBar.setTitle(tabStrs[tabStrs.length - 1]);

        actionBar.setImgBtnRListener(R.drawable.icon_my_setup,
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        SubPageActivity.startPage(mActivity,
                                SettingFragment.class.getName());
                    }
                });
        // Registering this fragment makes the sticky layout call giveUpTouchEvent before it moves
        // the header.
        stickyLayout.setSticky(true);
        stickyLayout.setOnGiveUpTouchEventListener(this);
    }

    @Override
    protected void initData() {
        super.initData();
        if (mAdapter == null) {
            mAdapter = new MineFragmentTabAdapter(this, getChildFragmentManager());
        }
        mPager.setAdapter(mAdapter);
        // Keeps one page on each side alive, so with three pages the middle page holds both of its
        // neighbours.
        mPager.setOffscreenPageLimit(1);
        mIndicator.setViewPager(mPager);

        Logger.warn("initdata" + HCHCApplication.getInstance().isLoggedIn());
        // A logged-in user sees the stored mobile number with a trailing arrow icon and neither
        // button; anyone else sees the un_login text and both the login and sign-in buttons.
        if (HCHCApplication.getInstance().isLoggedIn()) {
            userNameTv.setText(UserPrefs.getValue("mobile"));
            userNameTv.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    R.drawable.icon_searchlist_right, 0);
            loginBtn.setVisibility(View.GONE);
            signinBtn.setVisibility(View.GONE);
        } else {
            userNameTv.setText(R.string.un_login);
            loginBtn.setVisibility(View.VISIBLE);
            signinBtn.setVisibility(View.VISIBLE);
        }
    }




    /**
     * Opens the personal page and records an analytics event only when logged in; when logged out
     * the tap does nothing.
     */
    @OnClick(R.id.userNameTv)
    public void userNameTv(View v) {
        if (HCHCApplication.getInstance().isLoggedIn()) {
            MobclickAgent.onEvent(mActivity, "personalInformation");
            SubPageActivity.startPage(mActivity,
                    PersonalFragment.class.getName());
        }
    }

    @OnClick(R.id.signinBtn)
    public void signinBtn(View v) {
        SubPageActivity.startPage(mActivity,
                SignInFragment.class.getName());
    }

    @Override
    public boolean giveUpTouchEvent(MotionEvent event, int direction) {
        // The answer comes from the page that setPrimaryItem last stored in the adapter; only the
        // direction is passed on and the event itself is not.
        return mAdapter.currentFragment.giveUpTouchEvent(direction);
    }

    /**
     * The login button and the head picture share this handler. Both open the login page.
     */
    @OnClick({ R.id.loginBtn, R.id.userHeadIv })
    public void buttonOnClick(View v) {
        SubPageActivity
                .startPage(mActivity, LoginFragment.class.getName());
    }

    @Override
    public void onResume() {
        // Repeats the header update from initData because login and logout happen on pages opened
        // from here; the logged-out branch here also clears the arrow drawable.
        super.onResume();
        Logger.warn("onResume" + HCHCApplication.getInstance().isLoggedIn());
        if (HCHCApplication.getInstance().isLoggedIn()) {
            userNameTv.setText(UserPrefs.getValue("mobile"));
            userNameTv.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    R.drawable.icon_searchlist_right, 0);
            loginBtn.setVisibility(View.GONE);
            signinBtn.setVisibility(View.GONE);

        } else {
            userNameTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            userNameTv.setText(R.string.un_login);
            loginBtn.setVisibility(View.VISIBLE);
            signinBtn.setVisibility(View.VISIBLE);
        }
    }
}
