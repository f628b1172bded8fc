/*
 * Lets the user pick a city in one of three ways: the current location, a grid of hot cities, or a
 * first-level list where a tap loads second-level cities into a popup. initData starts location
 * and the hot-city request unless the "only" argument hides those sections, and it always loads
 * the first-level list. Each network reply fills its own adapter. Picks from the grid or popup go
 * through saveAndBack, which returns the city to the calling activity. A tap on the located city
 * goes through saveSelectCity, which stores a city code and opens MainActivity.
 */
package com.dalvelia.lemonmarket.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.LocationClientOption.LocationMode;
import com.dalvelia.lemonmarket.MainActivity;
import com.dalvelia.lemonmarket.R;
import com.dalvelia.lemonmarket.adapter.CommListAdapter;
import com.dalvelia.lemonmarket.adapter.HotListAdapter;
import com.dalvelia.lemonmarket.entity.KeyValueEntity;
import com.dalvelia.lemonmarket.entity.car.Header;
import com.dalvelia.lemonmarket.entity.car.IdNameListEntity;
import com.dalvelia.lemonmarket.net.ApiCallback;
import com.dalvelia.lemonmarket.net.ApiClient;
import com.dalvelia.lemonmarket.util.Logger;
import com.dalvelia.lemonmarket.util.CommonUtil;
import com.dalvelia.lemonmarket.util.UserPrefs;
import com.dalvelia.lemonmarket.widgets.ToastUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.Map;
import java.util.TreeMap;

/**
 * Acts as the click listener for the location label and as the item listener for both the
 * first-level list and the hot grid; onItemClick tells the two apart by adapter type.
 */
public class CitySelectFragment extends BaseFragment implements View.OnClickListener, OnItemClickListener {

    /**
     * mAdapter holds first-level cities and mSubAdapter holds the second-level cities shown in the
     * popup. Both stay on the fragment, so they keep their data when the view is rebuilt.
     */
    CommListAdapter mAdapter, mSubAdapter;
    HotListAdapter mHotAdapter;
    String province_id; // 省份id
    LocationClient mLocationClient;

    @ViewInject(R.id.locLayout) private LinearLayout mLocLayout;
    @ViewInject(R.id.hotLayout) private LinearLayout mHotLayout;

    @ViewInject(R.id.list_view) private ListView mListView;
    @ViewInject(R.id.hot_list) private GridView mHotListView;
    @ViewInject(R.id.loc) TextView loc;
    @ViewInject(R.id.cityLabel) TextView cityLabel;

    public static final int RESULT_CODE = 218;

    private PopupWindow popupWindow;
    /**
     * Clears the field only when the popup is showing, so a popup that is already closed stays
     * referenced until getPopWindow replaces it.
     */
    final void dismissPopWindow() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }
    /**
     * Builds a new popup on each call and closes any previous one first, so each second-level
     * response shows a single popup.
     */
    @SuppressLint("InflateParams")
    final PopupWindow getPopWindow(final CommListAdapter adapter) {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        View view = mInflater.inflate(R.layout.layout_pop_list, null, false);
        ListView lv = (ListView) view.findViewById(R.id.list0);
        lv.setAdapter(adapter);
        // Restores the row picked last time, since checkedPos is written on the adapter before the
        // popup closes.
        lv.setItemChecked(adapter.checkedPos, true);
        lv.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.checkedPos = position;
                dismissPopWindow();
                KeyValueEntity entity = (KeyValueEntity) parent.getAdapter().getItem(position);
                saveAndBack(entity);
            }
        });
        // The popup is 500 px wide, full height and focusable, so it takes key and touch input
        // while open.
        popupWindow = new PopupWindow(view, 500, LayoutParams.MATCH_PARENT, true);
        popupWindow.setAnimationStyle(R.style.AnimationFadeIn);
        // A non-null background lets a focusable PopupWindow close on an outside touch or Back.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        view.setOnTouchListener(new OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override public boolean onTouch(View v, MotionEvent event) {
                // Any touch that reaches the content view closes the popup; returning false lets
                // the touch carry on to the list.
                dismissPopWindow();
                return false;
            }
        });
        TextView tv = (TextView) view.findViewById(R.id.labelTv);
        tv.setText("子城市");
        return popupWindow;
    }

    /** 获取热门城市 */
    private void networkGetHot() {
        ApiClient.send("tool/getHotCity", new TreeMap<String, String>(), callBackHot);
    }
    private ApiCallback<IdNameListEntity> callBackHot = new ApiCallback<IdNameListEntity>(mActivity) {
        public void doSuccess(IdNameListEntity obj) {
            if (obj != null) {
                mHotAdapter.updata(obj.getList());
            }
        };
        public void doFailure(Header header) {};
    };

    /** 获取一级城市 */
    private void networkGetList() {
        ApiClient.send("tool/getTCity", new TreeMap<String, String>(), new ApiCallback<IdNameListEntity>(mActivity) {
            public void doSuccess(IdNameListEntity obj) {
                if (obj != null) {
                    mAdapter.update(obj.getList());
                }
            };
            public void doFailure(Header header) {};
        });
    }

    /** 获取二级城市 */
    private void networkGetSubList(String id) {
        Map<String, String> params = new TreeMap<String, String>();
        params.put("id", id);
        ApiClient.send("tool/getECity", params, new ApiCallback<IdNameListEntity>() {
            public void doSuccess(IdNameListEntity obj) {
                if (obj != null) {
                    mSubAdapter.update(obj.getList());
                    // The x offset of 1000 pushes the popup sideways from the label; it only opens
                    // after a non-null reply, so a failed request shows nothing.
                    getPopWindow(mSubAdapter).showAsDropDown(cityLabel, 1000, 0);
                }
            };
            public void doFailure(Header header) {};
        });
    }

    /** 保存选择，并返回 **/
    final void saveAndBack(KeyValueEntity entity) {
        // Saves the id under city_id, while the location path saves city_code, so which key is set
        // depends on how the city was picked.
        UserPrefs.putValue("city_name", entity.getName());
        UserPrefs.putValue("city_id", entity.getId());
        Intent i = new Intent();
        i.putExtra("city_entity", entity);
        // province_id is set only by tapping the first-level list. A hot-city pick sends null.
        i.putExtra("province_id", province_id);
        // The caller gets RESULT_CODE plus the city_entity and province_id extras; finishing right
        // after this hands the result back.
        mActivity.setResult(CitySelectFragment.RESULT_CODE, i);
        mActivity.finish();
    }

    private void saveSelectCity(String citCode, String city) {
        // Set before leaving so that later screens can tell the city was changed from here.
        cityChanged = true;
        UserPrefs.putValue("city_code", citCode);
        UserPrefs.putValue("city_name", city);
        startActivity(new Intent(mActivity, MainActivity.class));
        // Stops updates before finishing, because otherwise the listener could still write to the
        // label of a closing screen.
        if (mLocationClient != null) {
            mLocationClient.unRegisterLocationListener(locationListener);
            mLocationClient.stop();
        }
        mActivity.finish();
    }

    @Override protected int setLayout() {
        return R.layout.fragment_select_city;
    }

    @Override public void onClick(View v) {
        // Only the location label is registered for clicks, so the cast always sees a TextView.
        TextView tv = (TextView) v;
        Object obj = tv.getTag();
        // The tag is set only after a fix with a usable city name. Without it, the tap shows a
        // toast and nothing is saved.
        if (obj != null) {
            saveSelectCity(obj + "", tv.getText().toString());
        } else {
            ToastUtils.show(mActivity, "暂未开通该城市");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arg = getArguments();
        if (arg != null) {
            // Read here because onCreate runs before initData, which checks this flag.
            isShowListOnly = arg.getBoolean("only");
        }
    }

    @Override
    protected void initView() {
        super.initView();
        setTitleText(R.string.title_city);
        // Adapters are created only once and reused when initView runs again.
        if (mSubAdapter == null) {
            mSubAdapter = new CommListAdapter(mActivity, CommListAdapter.TYPE_SUB_POP);
        }

        if (mAdapter == null) {
            mAdapter = new CommListAdapter(mActivity, CommListAdapter.TYPE_IDNAME);
        }
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);

        if (mHotAdapter == null) {
            mHotAdapter = new HotListAdapter(mActivity);
        }
        mHotListView.setAdapter(mHotAdapter);
        mHotListView.setOnItemClickListener(this);
        loc.setOnClickListener(this);
    }
    boolean isShowListOnly = false;
    @Override
    protected void initData() {
        super.initData();
        // In list-only mode, location and hot cities are neither requested nor shown, and only the
        // first-level list loads.
        if (!isShowListOnly) {
            requestLocation();
            networkGetHot();
        } else {
            mLocLayout.setVisibility(View.GONE);
            mHotLayout.setVisibility(View.GONE);
        }
        networkGetList();
    }

    @Override
    public void onDestroyView() {
        // Location started with this view (initData) ends with it, fix or no fix.
        if (mLocationClient != null) {
            mLocationClient.unRegisterLocationListener(locationListener);
            mLocationClient.stop();
        }
        super.onDestroyView();
    }

    String locCityName = "";
    /** 开启定位 */
    public void requestLocation() {
        mLocationClient = new LocationClient(mActivity); // 声明LocationClient类
        LocationClientOption option = new LocationClientOption();
        // The client reports a fix every 100 ms until stop is called; the listener stops it after
        // the first non-null fix.
        option.setLocationMode(LocationMode.Hight_Accuracy);// 设置定位模式
        option.setCoorType("bd09ll");// 设置坐标类型
        option.setScanSpan(100);// 设置发起定位请求的间隔时间为100ms
        option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
        option.setNeedDeviceDirect(false);// 返回的定位结果不包含手机机头的方向
        mLocationClient.setLocOption(option);// 将LocationClientOption对象设置给定位客户端
        mLocationClient.registerLocationListener(locationListener);// 注册定位监听接口
        mLocationClient.start();// 开始定位
    }

    private BDLocationListener locationListener = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            if (bdLocation != null) {
                // String.valueOf turns a null city into the text "null", which is why the check
                // below compares against that string.
                String cityCode = String.valueOf(bdLocation.getCityCode());// 城市编码
                locCityName = String.valueOf(bdLocation.getCity()); // 城市名
                Logger.warn("loc_ok" + cityCode + locCityName);
                // One non-null fix is enough, so updates end here even when the city name turns
                // out empty.
                mLocationClient.stop();
                // Example: getCity returns null, locCityName becomes "null", and the label shows
                // the unknown text with no tag, so tapping it gives the toast.
                if (CommonUtil.isEmpty(locCityName) || locCityName.equals("null")) {
                    locCityName = "未知";
                } else {
                    loc.setTag(cityCode);
                }
                loc.setText(locCityName);
            }
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The hot grid uses HotListAdapter; any other adapter is treated as the first-level list.
        if (parent.getAdapter() instanceof HotListAdapter) {
            // Cleared so that a province from an earlier first-level tap is not sent with a
            // hot-city pick.
            province_id = null;
            saveAndBack((KeyValueEntity) parent.getAdapter().getItem(position));
        } else {
            KeyValueEntity entity = (KeyValueEntity) parent.getAdapter().getItem(position);
            // Remembered here so that the popup pick, which arrives later through saveAndBack,
            // carries this province id.
            province_id = entity.getId();
            networkGetSubList(entity.getId());
        }
    }
    /**
     * Static, so it outlives this screen. HomepageFragment lowers it when it shows the new city.
     */
    public static boolean cityChanged;
}
