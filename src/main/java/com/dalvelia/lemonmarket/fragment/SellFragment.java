/*
 * Screen where a user offers a car for sale: a banner slider at the top, a list of sale steps
 * built from resource arrays, a phone field and a car-type picker. Banners load from
 * tool/getBanner under the cache key sell_banner; both cached and fresh replies go through
 * doSuccess into updateBanner, and the list is kept in bannerList so a recreated view reuses it.
 * The picker writes brand_id, series_id and car_id, which a submit sends to user/sellCar together
 * with the phone number. A submit needs a logged-in user and passes verifyParams first.
 * Auto-cycling starts in onResume only for more than one banner and stops in onStop.
 */
package com.dalvelia.lemonmarket.fragment;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;
import com.dalvelia.lemonmarket.HCHCApplication;
import com.dalvelia.lemonmarket.R;
import com.dalvelia.lemonmarket.net.ApiCallback;
import com.dalvelia.lemonmarket.net.ApiClient;
import com.dalvelia.lemonmarket.adapter.CommListAdapter;
import com.dalvelia.lemonmarket.util.UserPrefs;
import com.dalvelia.lemonmarket.util.PhoneUtil;
import com.dalvelia.lemonmarket.util.CommonUtil;
import com.dalvelia.lemonmarket.util.Logger;
import com.dalvelia.lemonmarket.entity.KeyValueEntity;
import com.dalvelia.lemonmarket.entity.car.BannerEntity;
import com.dalvelia.lemonmarket.entity.car.BannerListEntity;
import com.dalvelia.lemonmarket.entity.car.DataEntity;
import com.dalvelia.lemonmarket.entity.car.Header;
import com.dalvelia.lemonmarket.widgets.ActionBar;
import com.dalvelia.lemonmarket.widgets.StickyLayout;
import com.dalvelia.lemonmarket.widgets.GiveUpTouchListener;
import com.dalvelia.lemonmarket.widgets.ToastUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * @Description 卖车访问
 */
public class SellFragment extends BaseFragment implements BaseSliderView.OnSliderClickListener, GiveUpTouchListener {

    @ViewInject(R.id.phoneEdt)
    private EditText phoneEdt;

    @ViewInject(R.id.slider)
    private SliderLayout mSlider;

    @ViewInject(R.id.sticky_layout)
    private StickyLayout stickyLayout;

    @ViewInject(R.id.sticky_content)
    private LinearLayout contentLayout;
    @ViewInject(R.id.actionBar)
    private ActionBar actionBar;
    @ViewInject(R.id.selectCarTypeBtn)
    TextView selectCarTypeBtn;
    /**
     * Ids of the picked brand, series and model; they stay null until the picker reports a choice.
     */
    String brand_id, series_id, car_id;

    private CommListAdapter mAdapter;

    /**
     * Last trimmed phone number read by verifyParams.
     */
    private String mobile;

    @Override
    protected int setLayout() {
        return R.layout.fragment_sell;
    }

    @Override
    protected void initData() {
        super.initData();
        // Banners already held from an earlier load are redrawn without another request.
        if (bannerList == null || bannerList.size() == 0) {
            doNetWorkGetBanner();
        } else {
            updateBanner(bannerList);
        }
        // Prefills the phone field with the number stored under "mobile".
        phoneEdt.setText(UserPrefs.getValue("mobile"));
    }

    @Override
    protected void initView() {
        super.initView();
        String[] tabTitles = getResources().getStringArray(R.array.tab_str);
        // Index 1 of tab_str gives this screen's title.
        actionBar.setTitle(tabTitles[1]);
        stickyLayout.setOnGiveUpTouchEventListener(this);
        initBottomLayout();
        if (mAdapter == null) {
            mAdapter = new CommListAdapter(mActivity, CommListAdapter.TYPE_SUB_POP);
        }
    }

    private PopWindowHelper popWindowHelper;

    @OnClick(R.id.selectCarTypeBtn)
    public void selectCarTypeBtn(View view) {
        // A single picker helper is created on first use and reused for later taps.
        if (popWindowHelper == null) {
            popWindowHelper = new PopWindowHelper(this);
        }
        popWindowHelper.showSelect(new PopWindowHelper.PopItemClick() {
            @Override
            public void onItemClick(KeyValueEntity keyP, KeyValueEntity keyM, KeyValueEntity
                    keyC) {
                // Shows brand, series and model as "brand-series-model" and keeps their ids for
                // the submit.
                selectCarTypeBtn.setText(keyP.getName() + "-" + keyM.getName() + "-" + keyC
                        .getName());
                brand_id = keyP.getId();
                series_id = keyM.getId();
                car_id = keyC.getId();
            }
        });
    }

    /**
     * 立即提交
     */
    @OnClick(R.id.buttonSell)
    public void buttonOnClick(View v) {
        // Validation and submission run only when checkLoginWithToast returns true.
        if (HCHCApplication.getInstance().checkLoginWithToast()) {
            verifyParams();
        }
    }

    @Override
    public void onResume() {
        // A single banner never cycles, matching updateBanner.
        if (bannerList != null && bannerList.size() > 1) {
            mSlider.startAutoCycle();
        }
        super.onResume();
    }

    @Override
    public void onStop() {
        mSlider.stopAutoCycle();
        super.onStop();
    }

    /**
     * Last banner list received; it lets initData skip the request when the view is rebuilt.
     */
    List<BannerEntity> bannerList;

    private void doNetWorkGetBanner() {
        Map<String, String> params = new TreeMap<>();
        params.put("id", "2");
        // The cache key lets the callback's doCache deliver stored banners through the same path
        // as fresh ones.
        callBackBanner.setCacheKey("sell_banner");
        ApiClient.send("tool/getBanner", params, callBackBanner);
    }

    private ApiCallback<BannerListEntity> callBackBanner = new ApiCallback<BannerListEntity>() {
        @Override
        public void doCache(BannerListEntity obj) {
            // Cached banners are drawn exactly like a network reply.
            super.doCache(obj);
            doSuccess(obj);
        }

        @Override
        public void doFailure(Header e) {
            // A failure is only logged, so the slider keeps whatever it already shows.
            if (e != null) {
                Logger.warn(e.getCode() + e.getMessage());
            }
        }

        @Override
        public void doSuccess(BannerListEntity obj) {
            if (obj != null) {
                bannerList = obj.getList();
                updateBanner(obj.getList());
            }
        }
    };

    final void updateBanner(List<BannerEntity> listBanner) {
        // An empty or null list returns early and leaves the current sliders in place.
        if (listBanner == null || listBanner.size() == 0) {
            return;
        }
        mSlider.removeAllSliders();
        for (BannerEntity ban : listBanner) {
            DefaultSliderView sliderView = new DefaultSliderView(mActivity);
            sliderView.description(ban.getId())
                    .image(ban.getPic_url())
                    .setScaleType(BaseSliderView.ScaleType.Fit)
                    .setOnSliderClickListener(this);
            // Each slider keeps its link under "extra", which onSliderClick reads back.
            sliderView.bundle(new Bundle());
            sliderView.getBundle().putString("extra", ban.getUrl());
            mSlider.addSlider(sliderView);
        }
        // With one banner, cycling stops, the indicator is hidden and the fade transformer is
        // used.
        if (listBanner.size() == 1) {
            mSlider.stopAutoCycle();
            mSlider.setIndicatorVisibility(PagerIndicator.IndicatorVisibility.Invisible);
            mSlider.setPresetTransformer(SliderLayout.Transformer.Fade);
        } else {
            mSlider.setPresetTransformer(SliderLayout.Transformer.Default);
            mSlider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
            // Stopping first clears any running cycle before the 4000 ms delay and interval take
            // effect.
            mSlider.stopAutoCycle();
            mSlider.startAutoCycle(4000, 4000, false);
        }
    }

    @Override
    public void onSliderClick(BaseSliderView slider) {
        // Opens the link that updateBanner stored for this banner.
        openBrower(slider.getBundle().get("extra") + "");
    }

    private boolean verifyParams() {
        boolean success = false;
        mobile = phoneEdt.getText().toString().trim();
        String carType = selectCarTypeBtn.getText().toString().trim();
        // The checks run in order and only the first failure is reported; the two phone errors
        // also reopen the keyboard on the phone field.
        if (CommonUtil.isEmpty(mobile)) {
            ToastUtils.show(mActivity, R.string.hint_enter_phone);
            CommonUtil.showKeyboard(phoneEdt);
        } else if (!PhoneUtil.isPhoneNumber(mobile)) {
            ToastUtils.show(mActivity, R.string.hint_enter_true_phone);
            CommonUtil.showKeyboard(phoneEdt);
        } else if (CommonUtil.isEmpty(carType)) {
            ToastUtils.show(mActivity, R.string.hint_select_car_type);
        } else {
            success = true;
            CommonUtil.hideKeyboard(mActivity);
            doNetWork(mobile, brand_id, series_id, car_id);
            MobclickAgent.onEvent(mActivity, "sellCar_submit");
        }
        return success;
    }

    private void initBottomLayout() {
        // The three resource arrays run in parallel by index; the title array sets the count, so
        // the text and icon arrays need at least as many entries.
        String[] sJobTitle = getResources().getStringArray(R.array.sell_car_step_title);
        String[] sJobText = getResources().getStringArray(R.array.sell_car_step_text);
        TypedArray iconArray = getResources().obtainTypedArray(R.array.sell_car_step_icon);
        // Clearing first stops repeated initView calls from duplicating the steps.
        contentLayout.removeAllViews();
        View view;
        ImageView mIcon;
        TextView mTitle;
        TextView mContent;
        for (int i = 0; i < sJobTitle.length; i++) {
            view = mInflater.inflate(R.layout.item_sell_step, null);
            mIcon = (ImageView) view.findViewById(R.id.iv);
            mIcon.setImageResource(iconArray.getResourceId(i, 0));

            mTitle = (TextView) view.findViewById(R.id.text0);
            mTitle.setText(sJobTitle[i]);

            mContent = (TextView) view.findViewById(R.id.text1);
            mContent.setText(sJobText[i]);

            contentLayout.addView(view);
        }
        // The TypedArray is released once all icon ids have been read.
        iconArray.recycle();
    }

    private void doNetWork(String mobile, String brand_id, String series_id, String car_id) {
        Map<String, String> params = new TreeMap<>();
        params.put("mobile", "" + mobile);
        params.put("brand_id", "" + brand_id);
        params.put("series_id", "" + series_id);
        params.put("car_id", "" + car_id);
        ApiClient.send("user/sellCar", params, new ApiCallback<DataEntity>(mActivity) {
            @Override
            public void doFailure(Header e) {
                // Shows the server's message for a failure that carries a header.
                if (e != null) {
                    Logger.warn(e.getCode() + e.getMessage());
                    ToastUtils.show(mActivity, e.getMessage());
                }
            }

            @Override
            public void doSuccess(DataEntity obj) {
                if (obj != null) {
                    String msg = obj.getHeader().getMessage();
                    // Uses the header's message, with a fixed success text when that message is
                    // empty.
                    if (CommonUtil.isEmpty(msg)) msg = "提交成功";
                    ToastUtils.show(mActivity, msg);
                } else {
                    // A reply without data still succeeded.
                    ToastUtils.show(mActivity, "提交成功");
                }
            }
        });
    }

    /**
     * Always returns false, whatever the event or direction.
     */
    @Override
    public boolean giveUpTouchEvent(MotionEvent e, int direction) {
        return false;
    }
}
