/*
 * Runs the filter search screen, where a brand popup, a car-type grid and a price slider feed
 * three shared filter fields (brand, price, car_type). Each change to a filter sends
 * index/getSearch again, and the returned total is written onto the submit button. The brand list
 * loads once from tool/getBrand into mAdapter, which the popup reuses and which keeps the checked
 * row between openings. The submit button hands the non-empty filters to SearchResultFragment
 * through SubPageActivity, and the action-bar reset restores the defaults and recounts.
 */
package com.dalvelia.lemonmarket.fragment;

import android.annotation.SuppressLint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalvelia.lemonmarket.R;
import com.dalvelia.lemonmarket.SubPageActivity;
import com.dalvelia.lemonmarket.adapter.CityListAdapter;
import com.dalvelia.lemonmarket.adapter.FilterCarGridAdapter;
import com.dalvelia.lemonmarket.adapter.ItemClickListener;
import com.dalvelia.lemonmarket.util.CommonUtil;
import com.dalvelia.lemonmarket.util.Logger;
import com.dalvelia.lemonmarket.entity.KeyValueEntity;
import com.dalvelia.lemonmarket.entity.car.CarListEntity;
import com.dalvelia.lemonmarket.entity.car.Header;
import com.dalvelia.lemonmarket.entity.car.IdNameListEntity;
import com.dalvelia.lemonmarket.net.ApiCallback;
import com.dalvelia.lemonmarket.net.ApiClient;
import com.dalvelia.lemonmarket.widgets.RangeSeekBar;
import com.dalvelia.lemonmarket.widgets.RangeValueListener;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * 过滤搜索
 */
public class SearchFilterFragment extends BaseFragment {

    /**
     * Holds the popup only while it is shown; getPopWindow replaces it and dismissPopWindow nulls
     * it.
     */
    private PopupWindow popupWindow;

    @ViewInject(R.id.carType) private GridView carType;
    @ViewInject(R.id.submitBtn) private TextView submitBtn;
    @ViewInject(R.id.rangeSeekBar) RangeSeekBar rangeSeekBar;
    @ViewInject(R.id.brandBtn) TextView brandBtn;

    CityListAdapter mAdapter;//品牌适配器

    FilterCarGridAdapter gridAdapter;//车型适配器

    @Override
    protected int setLayout() {
        return R.layout.fragment_filter_search;
    }

    @Override
    protected void initData() {
        super.initData();
        // Shows a count of zero until the first count request answers.
        setBtnText(0);
        rangeSeekBar.setSelectedMaxValue(100);

        // The default price matches the slider's starting maximum of 100: 100 × 500 = 50000, the
        // same rule the slider listener uses.
        price = "50000";

        doNetworkGetBrand();
        doNetworkGetSearchCount();
    }

    @Override
    protected void initView() {
        super.initView();
        setTitleText(R.string.title_filter_search);
        getCustomActionBar().setBtnRListener("重置", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (gridAdapter != null) {
                    gridAdapter.clearData();
                }
                // No brand is highlighted in the brand popup any more.
                mAdapter.checkedPos = AdapterView.INVALID_POSITION;

                rangeSeekBar.setSelectedMaxValue(100);
                brandBtn.setText("不限");
                brand = "";
                price = "50000";
                car_type = "";

                doNetworkGetSearchCount();
            }
        });

        if (mAdapter == null) {
            mAdapter = new CityListAdapter(mActivity);
        }

        if (gridAdapter == null) {
            gridAdapter = new FilterCarGridAdapter(mActivity, false);
            gridAdapter.setOnItemClick(new ItemClickListener(){
                @Override
                public void onItemClick(String type) {
                    // Tapping the type already selected clears it, so the grid works as a
                    // single-choice toggle; for example, tapping one type twice goes from that
                    // type back to "".
                    car_type = car_type.equals(type) ? "" : type;
                    doNetworkGetSearchCount();
                    Logger.warn("car_type" + type);
                }
            });
        }
        carType.setAdapter(gridAdapter);

        // setHovered is called inside a try so that an exception from it does not stop the rest of
        // the slider setup.
        try {
            rangeSeekBar.setHovered(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        rangeSeekBar.setNotifyWhileDragging(true);
        rangeSeekBar.setOnRangeSeekBarChangeListener(new RangeValueListener(){
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar bar, Object minValue, Object maxValue) {
                Logger.warn(maxValue);
                // Only the upper bound is used, scaled by 500; a maximum of 40 gives the price
                // "20000", and minValue is ignored.
                price = "" + ((int) maxValue) * 500;
                doNetworkGetSearchCount();
            }
        });
    }

    final void dismissPopWindow() {
        // The field is cleared only when the popup was actually showing; a popup that is already
        // hidden keeps its reference until getPopWindow replaces it.
        if (popupWindow != null) {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
                popupWindow = null;
            }
        }
    }

    private void doNetworkGetBrand() {
        Map<String, String> map = new TreeMap<>();
        ApiClient.send("tool/getBrand", map, new ApiCallback<IdNameListEntity>() {
            @Override
            public void doFailure(Header header) {
            }

            @Override
            public void doSuccess(IdNameListEntity entity) {
                // Fills the shared brand adapter that the popup list binds to; on failure the
                // brand list stays empty.
                if (entity != null) {
                    mAdapter.updata(entity.getList());
                }
            }
        });
    }

    final void doNetworkGetSearchCount() {
        Map<String, String> map = new TreeMap<>();

        // Only non-empty filters are sent, so an empty field (for example after a reset) leaves
        // that condition out of the query.
        if (CommonUtil.isNotEmpty(brand)) map.put("brand", brand);
        if (CommonUtil.isNotEmpty(price)) map.put("price", price);
        if (CommonUtil.isNotEmpty(car_type)) map.put("car_type", car_type);

        // Only the total from this response is used: it becomes the button label, and the result
        // list itself is not read here.
        map.put("pageSize", "0");
        ApiClient.send("index/getSearch", map, new ApiCallback<CarListEntity>() {
            @Override
            public void doFailure(Header header) {
            }

            @Override
            public void doSuccess(CarListEntity entity) {
                if (entity != null) {
                    setBtnText(entity.getTotal());
                }
            }

        });
    }

    @SuppressWarnings("ConstantConditions")
    @SuppressLint("InflateParams")
    private PopupWindow getPopWindow(final CityListAdapter adapter) {
        // Any earlier popup is dismissed before a new one is built, so at most one brand popup is
        // on screen.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        View view = mInflater.inflate(R.layout.layout_pop_list, null, false);

        ListView listView = (ListView) view.findViewById(R.id.list0);
        listView.setAdapter(adapter);
        // Restores the highlight of the brand chosen earlier, because checkedPos lives on the
        // adapter that outlives each popup.
        listView.setItemChecked(adapter.checkedPos, true);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int checkedPos, long id) {
                // The position is stored before dismissing, so the next popup opens with this row
                // checked.
                adapter.checkedPos = checkedPos;
                dismissPopWindow();
                KeyValueEntity entity = (KeyValueEntity) parent.getAdapter().getItem(checkedPos);
                brandBtn.setText(entity.getName());
                // The brand filter sent to the server is the entity's id, while the button shows
                // its name.
                brand = entity.getId();
                doNetworkGetSearchCount();
            }
        });

        // A fixed 500×800-pixel popup; the final true makes it focusable.
        popupWindow = new PopupWindow(view, 500, 800, true);
        popupWindow.setAnimationStyle(R.style.AnimationFadeIn);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        view.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the popup's root view closes it; returning false lets the touch go
                // on to other handlers.
                dismissPopWindow();
                return false;
            }
        });
        TextView label = (TextView) view.findViewById(R.id.labelTv);
        label.setText("选择品牌");
        return popupWindow;
    }

    final void setBtnText(int number) {
        // Fills the find_count format string with the total; Locale.CHINA fixes the number
        // formatting.
        submitBtn.setText(String.format(Locale.CHINA, mActivity.getResources().getString(R.string.find_count), number));
    }

    /**
     * These three filters are shared by the count query, the submit button and the reset action;
     * an empty string means no condition.
     */
    String brand = "";//品牌
    String price = "";//价格
    String car_type = "";//车型

    @OnClick(R.id.submitBtn) public void buttonOnClick(View view) {
        // Logs an analytics event before opening the results.
        MobclickAgent.onEvent(mActivity,"conditionalSearch_result");
        Bundle bundle = new Bundle();
        // SubPageActivity reads className to know which fragment to show, and the filters ride
        // along in the same bundle.
        bundle.putString("className", SearchResultFragment.class.getName());
        if (CommonUtil.isNotEmpty(brand)) bundle.putString("brand", brand);
        if (CommonUtil.isNotEmpty(price)) bundle.putString("price", price);
        if (CommonUtil.isNotEmpty(car_type)) bundle.putString("car_type", car_type);

        SubPageActivity.startPage(mActivity, bundle);
    }

    @OnClick(R.id.brandBtn) public void brandBtnOnClick(View view) {
        int[] p = new int[2];
        view.getLocationOnScreen(p);
        int x = p[0];
        int y = p[1];
        PopupWindow popupWindow = getPopWindow(mAdapter);
        // Screen coordinates: the popup opens just below the button.
        popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, x, y + view.getHeight());
    }

}
