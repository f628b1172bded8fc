/*
 * Runs the home screen: a banner slider filled from "tool/getBanner", a car list loaded ten rows
 * at a time from "index/index", and a city button kept in step with the device's location.
 * onRefresh sets mPage to 1 and goes through onLoadMore to doNetwork, which counts each request in
 * mLoading. callBack's doSuccess and doFailure count down, so only the reply to the last request
 * runs onCompleted and then handleData. handleData clears rows for page 1, appends the rows and
 * moves mPage on after a full page. Location starts in onCreate, stops at the first fix, and a
 * newly found city triggers a list refresh.
 */
package com.dalvelia.lemonmarket.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;
import com.daimajia.slider.library.Tricks.ViewPagerEx;
import com.dalvelia.lemonmarket.MainActivity;
import com.dalvelia.lemonmarket.R;
import com.dalvelia.lemonmarket.SubPageActivity;
import com.dalvelia.lemonmarket.net.ApiCallback;
import com.dalvelia.lemonmarket.net.ApiClient;
import com.dalvelia.lemonmarket.adapter.CarListAdapter;
import com.dalvelia.lemonmarket.util.CommonUtil;
import com.dalvelia.lemonmarket.util.Logger;
import com.dalvelia.lemonmarket.util.UserPrefs;
import com.dalvelia.lemonmarket.entity.KeyValueEntity;
import com.dalvelia.lemonmarket.entity.car.BannerEntity;
import com.dalvelia.lemonmarket.entity.car.BannerListEntity;
import com.dalvelia.lemonmarket.entity.car.CarEntity;
import com.dalvelia.lemonmarket.entity.car.CarListEntity;
import com.dalvelia.lemonmarket.entity.car.Header;
import com.dalvelia.lemonmarket.widgets.ActionBar;
import com.dalvelia.lemonmarket.widgets.StickyLayout;
import com.dalvelia.lemonmarket.widgets.GiveUpTouchListener;
import com.dalvelia.lemonmarket.widgets.ToastUtils;
import com.dalvelia.lemonmarket.widgets.xListView.XListView;
import com.dalvelia.lemonmarket.widgets.xListView.XListViewListener;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import android.view.View.OnClickListener;

public class HomepageFragment extends BaseFragment implements AdapterView.OnItemClickListener,
        BaseSliderView.OnSliderClickListener, ViewPagerEx.OnPageChangeListener, GiveUpTouchListener, XListViewListener {

    @ViewInject(R.id.listView)
    XListView mListView;
    @ViewInject(R.id.actionBar)
    ActionBar actionBar;
    @ViewInject(R.id.slider)
    private SliderLayout mSlider;
    @ViewInject(R.id.noData)
    TextView noData;
    @ViewInject(R.id.sticky_layout)
    private StickyLayout stickyLayout;

    LocationClient mLocationClient;
    private CarListAdapter mAdapter;
    /**
     * Next page to ask for. handleData raises it only after a full page of 10 rows, so a short
     * page stops paging.
     */
    private int mPage = 1;
    // index/index requests not yet answered. Only the newest one's reply is used, so a refresh sent
    // while page 1 loads (the located city) does not add page 1 twice.
    private int mLoading;
    List<BannerEntity> bannerList;

    @Override
    protected int setLayout() {
        return R.layout.fragment_homepage;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestLocation();
    }

    @Override
    protected void initView() {
        super.initView();
        stickyLayout.setOnGiveUpTouchEventListener(this);
        // Created once and kept across view rebuilds, so rows already loaded survive a new view.
        if (mAdapter == null) {
            mAdapter = new CarListAdapter(getActivity());
        }
        // Load-more stays off until handleData sees a full first page.
        mListView.setPullLoadEnable(false);
        mListView.setPullRefreshEnable(true);
        mListView.setOnItemClickListener(this);
        mListView.setXListViewListener(this);
        mListView.setAdapter(mAdapter);
        // A tap on the empty view retries both the list and the banner.
        noData.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onRefresh();
                doNetWorkGetBanner();
            }
        });

        // The left button shows the saved city, or "全国" when none is saved. A tap opens the city
        // screen through SubPageActivity, named by className.
        actionBar.setBtnLListener(UserPrefs.getValueOrDefault("city_name", "全国"), new OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle data = new Bundle();
                data.putString("className", CitySelectFragment.class.getName());
                SubPageActivity.startPage(HomepageFragment.this, data);
            }
        });
        actionBar.setImgBtnRListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SubPageActivity.startPage(mActivity, SearchFilterFragment.class.getName());
                MobclickAgent.onEvent(mActivity, "home_conditionalSearch");
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        // A banner list kept from an earlier reply is shown again with no new request.
        if (bannerList != null && bannerList.size() != 0) {
            updateBanner(bannerList);
        } else {
            doNetWorkGetBanner();
        }
        // The adapter outlives the view, so a rebuilt view with rows already loaded neither shows
        // the cache again nor refetches them. An empty list shows the cache, then page 1.
        if (mAdapter.getCount() == 0) {
            onRefresh();
        }
    }

    @OnClick(R.id.btnRMore)
    public void moreBtnOnClick(View v) {
        Bundle data = new Bundle();
        data.putString("className", SearchResultFragment.class.getName());
        SubPageActivity.startPage(this, data);
        MobclickAgent.onEvent(mActivity, "home_newCarRecommended_more");
    }

    /**
     * Asks for banner set "1". The "home_banner" cache key lets a cached reply reach doCache,
     * which shows it like a fresh one.
     */
    final void doNetWorkGetBanner() {
        Map<String, String> map = new TreeMap<String, String>();
        map.put("id", "1");
        callBackBanner.setCacheKey("home_banner");
        ApiClient.send("tool/getBanner", map, callBackBanner);
    }

    /**
     * pageSize 10 matches the size check in handleData. For example, page 1 returning 10 rows
     * moves mPage to 2 and enables load-more; page 2 returning 4 rows turns it off.
     */
    private void doNetwork() {
        Map<String, String> map = new TreeMap<String, String>();
        map.put("pageNum", "" + mPage);
        map.put("pageSize", String.valueOf(10));
        // Counted before sending, so the reply callbacks can tell whether a newer request is still
        // pending.
        mLoading++;
        ApiClient.send("index/index", map, callBack);
    }

    /**
     * A null entity only shows a toast; the rows and mPage stay as they were.
     */
    final void handleData(CarListEntity entity) {
        if (entity != null) {
            if (mPage == 1)
                mAdapter.clearData();
            mAdapter.addList(entity.getList());
            // If the adapter is still empty, the load-more setting is left unchanged.
            if (mAdapter.getCount() != 0) {
                if (entity.getList() != null && entity.getList().size() == 10) {
                    ++mPage;
                    mListView.setPullLoadEnable(true);
                } else {
                    mListView.setPullLoadEnable(false);
                }
            }
        } else {
            ToastUtils.show(mActivity, "data error");
        }
    }

    /**
     * Attaches the empty view once. It then resets the text and icon to the no-data state,
     * replacing any earlier network-error text, and stops both list indicators.
     */
    final void onCompleted() {
        if (mListView.getEmptyView() == null)
            mListView.setEmptyView(noData);
        noData.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.pic_404_reload, 0, 0);
        noData.setText(R.string.no_data);
        mListView.stopRefresh();
        mListView.stopLoadMore();
    }
    /**
     * An empty or null list keeps the current slides; otherwise every slide is rebuilt from the
     * list.
     */
    final void updateBanner(List<BannerEntity> bannerList) {
        if (bannerList == null || bannerList.size() == 0)
            return;
        mSlider.removeAllSliders();
        int index = 0;
        for (BannerEntity entity : bannerList) {
            DefaultSliderView sliderView = new DefaultSliderView(mActivity);
            sliderView.description(entity.getId()).image(entity.getPic_url())
                    .setScaleType(BaseSliderView.ScaleType.Fit).setOnSliderClickListener(this);
            sliderView.bundle(new Bundle());
            // The first banner gets 1, the third gets 2 and every other gets -1. onSliderClick
            // uses this value as a MainActivity tab index, so tapping the second banner does
            // nothing.
            sliderView.getBundle().putInt("extra", (index == 0) ? 1 : (index == 2) ? 2 : -1);
            mSlider.addSlider(sliderView);
            index++;
        }
        mSlider.setPresetTransformer(SliderLayout.Transformer.Default);
        mSlider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
        // The old cycle stops first, so the new slides start on a fresh 4000 ms timer.
        mSlider.stopAutoCycle();
        mSlider.startAutoCycle(4000, 4000, false);
    }

    @Override
    public void onSliderClick(BaseSliderView slider) {
        // Reads the "extra" value that updateBanner put in each slide's bundle. Only values of 0
        // or more switch tabs.
        if ((Integer) slider.getBundle().get("extra") > -1)
            ((MainActivity) mActivity).selectTab((Integer) slider.getBundle().get("extra"));
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    @OnClick(R.id.home_search)
    public void onClick(View v) {
        SubPageActivity.startPage(mActivity, SearchFragment.class.getName());
    }

    @Override
    public boolean giveUpTouchEvent(MotionEvent event, int direction) {
        // StickyLayout takes the touch back only when the list shows its first row and the
        // direction is down.
        if (mListView.getFirstVisiblePosition() == 0) {
            if (direction == StickyLayout.DIRECTION_DOWN)
                return true;
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // No data means no city came back, so the title and list are left as they are.
        if (data != null) {
            KeyValueEntity city = (KeyValueEntity) data.getSerializableExtra("city_entity");
            actionBar.setBtnLText("" + city.getName());
            // Shows the refresh indicator for the chosen city.
            mListView.setRefreshing();
        }
    }

    /**
     * Keeps the last banner list in bannerList, so initData can show it again after a view
     * rebuild. A failure is only logged.
     */
    private ApiCallback<BannerListEntity> callBackBanner = new ApiCallback<BannerListEntity>() {
        @Override
        public void doSuccess(BannerListEntity entity) {
            if (entity != null) {
                bannerList = entity.getList();
                updateBanner(entity.getList());
            }
        }

        @Override
        public void doFailure(Header header) {
            if (header != null)
                Logger.warn(header.getCode() + header.getMessage());
        }

        @Override
        public void doCache(BannerListEntity t) {
            super.doCache(t);
            doSuccess(t);
        }
    };
    /**
     * Reply handler shared by every list request, whether it is a refresh or load-more.
     */
    private ApiCallback<CarListEntity> callBack = new ApiCallback<CarListEntity>(mActivity) {

        @Override
        public void doSuccess(CarListEntity entity) {
            if (--mLoading > 0)
                return;
            onCompleted();
            handleData(entity);
        }

        // Cached pages skip onCompleted, so the refresh indicator keeps running until the network
        // answer arrives. The cache holds page 1: it replaces the rows, and onRefresh then asks
        // for page 1 again.
        @Override
        public void doCache(CarListEntity t) {
            super.doCache(t);
            // Resetting to page 1 makes handleData clear the rows before it adds the cached ones.
            mPage = 1;
            handleData(t);
        }

        @Override
        public void doFailure(Header header) {
            if (--mLoading > 0)
                return;
            onCompleted();
            Logger.warn(header.getCode());
        }

        @Override
        public void onNetError() {
            super.onNetError();
            // onCompleted runs before the no-network icon and text are set, because onCompleted
            // writes the no-data ones.
            mLoading--;
            onCompleted();
            noData.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.pic_404_nonetwork, 0, 0);
            noData.setText("网络链接失败\n点击刷新");
        }

    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        Bundle data = new Bundle();
        data.putString("className", DetailFragment.class.getName());
        // The tapped row's car id opens the detail page.
        data.putString("id", ((CarEntity) parent.getAdapter().getItem(position)).getId());
        SubPageActivity.startPage(mActivity, data);

    }

    @Override
    public void onLoadMore() {
        doNetwork();
    }

    @Override
    public void onRefresh() {
        // The list cache key is the class's simple name; it is set on refresh.
        callBack.setCacheKey(HomepageFragment.class.getSimpleName());
        mPage = 1;
        // After the page reset, a refresh follows the same request path as load-more.
        onLoadMore();
    }

    @Override
    public void onResume() {
        // Cycling resumes here and pauses in onStop.
        mSlider.startAutoCycle();
        super.onResume();
        // A city picked on the city screen restarts MainActivity; the home then shows it.
        if (CitySelectFragment.cityChanged) {
            CitySelectFragment.cityChanged = false;
            actionBar.setBtnLText(UserPrefs.getValue("city_name"));
            mListView.setRefreshing();
        }
    }
    @Override
    public void onStop() {
        mSlider.stopAutoCycle();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // The location client started in onCreate ends with the fragment.
        mLocationClient.unRegisterLocationListener(locationListener);
        mLocationClient.stop();
        super.onDestroy();
    }

    public void requestLocation() {
        // High accuracy with bd09ll coordinates. A 100 ms scan span and address data, which
        // provides the city name. The listener stops the client after its first non-null result.
        mLocationClient =new LocationClient(mActivity);
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式：高精度
        option.setCoorType("bd09ll");//设置返回的定位结果坐标系
        option.setScanSpan(100);//设置发起定位请求的间隔
        option.setIsNeedAddress(true);//设置需要地址信息
        option.setNeedDeviceDirect(false);//设置不需要设备方向结果
        mLocationClient.setLocOption(option);
        mLocationClient.registerLocationListener(locationListener);

        mLocationClient.start();
    }
    private BDLocationListener locationListener = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location != null) {
                String cityName = String.valueOf(location.getCity());
                mLocationClient.stop();
                if (CommonUtil.isNotEmpty(cityName)) {
                    // A trailing 市 is removed, so the name has the same form as the stored one.
                    cityName = cityName.replace("市","");
                    // Only a city that differs from the saved one is stored, shown and used to
                    // refresh the list. The same city changes nothing.
                    if (!cityName.equals(UserPrefs.getValue("city_name"))) {
                        UserPrefs.putValue("city_name", cityName);
                        actionBar.setBtnLText(cityName);
                        mListView.setRefreshing();
                    }
                }
            }
        }
    };
}
