/*
 * Runs a car picker for a fragment's activity: a full-screen popup with three lists for brand,
 * series and model, filled from the tool/getBrand, tool/getService and tool/getCar requests.
 * showSelect loads the brands once, caching them in bandList, and opens the popup. Tapping a brand
 * clears the series list and fetches that brand's series, and tapping a series fetches its models
 * and slides the model column in. Tapping a model closes the popup and hands the three chosen
 * entries to PopItemClick. The three CityListAdapter instances and their checkedPos values live as
 * long as the helper, so reopening the picker shows the earlier choices checked.
 */
package com.dalvelia.lemonmarket.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalvelia.lemonmarket.R;
import com.dalvelia.lemonmarket.adapter.CityListAdapter;
import com.dalvelia.lemonmarket.entity.KeyValueEntity;
import com.dalvelia.lemonmarket.entity.car.Header;
import com.dalvelia.lemonmarket.entity.car.IdNameListEntity;
import com.dalvelia.lemonmarket.net.ApiCallback;
import com.dalvelia.lemonmarket.net.ApiClient;
import com.dalvelia.lemonmarket.util.Logger;
import com.dalvelia.lemonmarket.widgets.ToastUtils;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class PopWindowHelper {
    private PopItemClick onPopItemClick;
    private Activity mContext;

    public PopWindowHelper(BaseFragment baseFragment) {
        // The activity is read once here and later used for inflating, toasts and the window that
        // anchors the popups; the three adapters back the brand, series and model lists.
        mContext = baseFragment.mActivity;
        mInflater = LayoutInflater.from(mContext);
        mAdapter = new CityListAdapter(mContext);
        mSecondAdapter = new CityListAdapter(mContext);
        mThirdAdapter = new CityListAdapter(mContext);
    }

    /**
     * Entries last chosen in the brand, series and model lists; a tap on a model passes all three
     * together to PopItemClick.
     */
    KeyValueEntity item0, item1, item2;
    /**
     * Ids of the latest brand and series requested; networkGetService compares band_id to drop
     * replies that belong to an earlier brand.
     */
    String band_id, series_id;
    /**
     * Lists keyed by name; only the "band" key is ever written, by networkGetBrand.
     */
    Map<String, List<KeyValueEntity>> dataList = new HashMap<String, List<KeyValueEntity>>();
    CityListAdapter mAdapter;
    CityListAdapter mSecondAdapter;
    CityListAdapter mThirdAdapter;
    /**
     * Cached brands; while this list is empty showSelect fetches them again, otherwise it reuses
     * it.
     */
    List<KeyValueEntity> bandList = new ArrayList<>();
    private LayoutInflater mInflater;
    private PopupWindow popupWindow;
    private PopupWindow popupWindowThird;
    /**
     * Time in milliseconds of the last showSelect call that was let through, used to drop calls
     * that follow within one second.
     */
    private long currentShowSelectTime = 0;

    /**
     * Closes the single-list popup built by getPopWindow and clears its reference, but only if it
     * is showing.
     */
    final void dismissPopWindow() {
        if (popupWindowThird != null && popupWindowThird.isShowing()) {
            popupWindowThird.dismiss();
            popupWindowThird = null;
        }
    }

    /**
     * Closes the brand, series and model popup and clears its reference, so the next showPopT
     * builds a fresh one.
     */
    final void dismissPopWindowT() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    /**
     * Builds the single-list popup backed by the given adapter.
     */
    @SuppressLint("InflateParams")
    private PopupWindow getPopWindow(final CityListAdapter adapter,
                                     String labelTv, final PopItemClick click) {
        // An earlier single-list popup is closed before the field is replaced below.
        if (popupWindowThird != null) {
            popupWindowThird.dismiss();
        }
        View layout = mInflater.inflate(
                R.layout.layout_pop_list, null, false);

        ListView mListLayout = (ListView) layout
                .findViewById(R.id.list0);
        mListLayout.setAdapter(adapter);
        // Checks the row that the adapter's checkedPos kept from an earlier choice.
        mListLayout.setItemChecked(adapter.checkedPos, true);
        mListLayout.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Stores the choice in the adapter so the next popup built with it shows the same
                // row checked, then closes both popups and reports only the first entry, leaving
                // the other two null.
                adapter.checkedPos = position;
                dismissPopWindow();
                dismissPopWindowT();
                KeyValueEntity item0 = (KeyValueEntity) parent.getAdapter().getItem(position);
                if (click != null) {
                    click.onItemClick(item0, null, null);
                }
            }
        });

        // Fixed at 500 by 800 pixels and focusable, so it receives key events.
        popupWindowThird = new PopupWindow(layout, 500,
                800, true);
        popupWindowThird.setAnimationStyle(R.style.AnimationFadeIn);

        // Touches that reach the root layout, rather than being taken by the list, close this
        // popup; returning false does not consume them.
        layout.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismissPopWindow();
                return false;
            }
        });
        TextView labelTextView = ((TextView) layout
                .findViewById(R.id.labelTv));
        labelTextView.setText(labelTv);

        return popupWindowThird;
    }

    /**
     * Builds the full-screen brand / series / model picker popup.
     */
    @SuppressLint("InflateParams")
    private PopupWindow getPopWindowT(final PopItemClick click) {
        // Closes an existing picker before popupWindow is rebuilt, so only one is on screen.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        View view2 = mInflater.inflate(
                R.layout.layout_pop_list2, null, false);

        ListView mListLayout = (ListView) view2.findViewById(R.id.list0);

        mListLayout.setAdapter(mAdapter);
        mListLayout.setItemChecked(mAdapter.checkedPos, true);
        mListLayout.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Keeping the position in the adapter lets a rebuilt picker check the same brand.
                mAdapter.checkedPos = position;
                item0 = (KeyValueEntity) parent.getAdapter()
                        .getItem(position);

                // A new brand clears the old brand's series, loads its own and hides the model
                // column until a series is picked.
                mSecondAdapter.updata(new ArrayList<KeyValueEntity>());
                networkGetService(item0.getId());
                showThirdLayout(false);
            }
        });

        ListView mListLayoutSecond = (ListView) view2.findViewById(R.id.list1);

        mListLayoutSecond.setAdapter(mSecondAdapter);
        mListLayoutSecond.setItemChecked(mSecondAdapter.checkedPos, true);
        mListLayoutSecond.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The model column stays hidden until this series' models arrive in
                // networkGetType.
                mSecondAdapter.checkedPos = position;
                item1 = (KeyValueEntity) parent.getAdapter().getItem(position);

                networkGetType(item1.getId());
            }
        });

        // Stored in a field so showThirdLayout can slide the model column of the current popup in
        // and out.
        thirdLayout = view2.findViewById(R.id.thirdLayout);
        final ListView mListLayoutThird = (ListView) view2.findViewById(R.id.list2);

        mListLayoutThird.setAdapter(mThirdAdapter);
        mListLayoutThird.setItemChecked(mThirdAdapter.checkedPos, true);
        mListLayoutThird.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The picker closes before the callback; unlike the single-list popup, click is
                // called here without a null check.
                dismissPopWindowT();
                mThirdAdapter.checkedPos = position;

                item2 = (KeyValueEntity) parent.getAdapter().getItem(position);
                click.onItemClick(item0, item1, item2);
            }
        });
        // Only logs. scrollFlag is true while a finger drags the list, and during a drag a move to
        // a later first row, or back to row 0, is logged and then kept in lastVisibleItemPosition.
        mListLayoutThird.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int lastVisibleItemPosition;
            private int mState;
            private boolean scrollFlag = false;

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                Logger.error("onScroll---firstVisibleItem:" + firstVisibleItem);
                if (scrollFlag) {
                    if (firstVisibleItem > lastVisibleItemPosition) {
                        Logger.error("上滑");
                    }
                    if (firstVisibleItem == 0
                            && firstVisibleItem < lastVisibleItemPosition) {
                        Logger.error("下滑");
                    }
                    if (firstVisibleItem != lastVisibleItemPosition) {
                        lastVisibleItemPosition = firstVisibleItem;
                    }

                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                Logger.error("onScrollStateChanged--scrollState:" + scrollState);
                mState = scrollState;
                if (mState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    scrollFlag = true;
                } else {
                    scrollFlag = false;
                }
            }
        });

        // Fills the screen and is focusable, so it receives key events.
        popupWindow = new PopupWindow(view2,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setAnimationStyle(R.style.AnimationFadeIn);

        BitmapDrawable bitmap = new BitmapDrawable();
        popupWindow.setBackgroundDrawable(bitmap);
        // Touches that no list consumes, such as those on the gaps around the lists, close the
        // picker.
        view2.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismissPopWindowT();
                return false;
            }
        });
        TextView labelTextView0 = ((TextView) view2
                .findViewById(R.id.labelTv0));
        labelTextView0.setText("选择品牌");
        TextView labelTextView = ((TextView) view2
                .findViewById(R.id.labelTv1));
        labelTextView.setText("选择车系");

        TextView labelTextView2 = ((TextView) view2
                .findViewById(R.id.labelTv2));
        labelTextView2.setText("选择车型");
        // Tapping the model label hides the model column again and leaves the brand and series
        // lists visible.
        labelTextView2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showThirdLayout(false);
            }
        });

        return popupWindow;
    }

    /**
     * Sends the brand request with no parameters. On success it caches the list in dataList and
     * bandList, fills the brand list and opens the picker; a null reply or a failure opens
     * nothing.
     */
    private void networkGetBrand(final PopItemClick click) {
        TreeMap<String, String> map = new TreeMap<>();
        ApiClient.send("tool/getBrand", map, new ApiCallback<IdNameListEntity>() {
            @Override
            public void doSuccess(IdNameListEntity obj) {
                if (obj != null && obj.getList() != null) {
                    dataList.put("band", obj.getList());
                    bandList = obj.getList();
                    mAdapter.updata(obj.getList());
                    showPopT(click);
                }
            }

            @Override
            public void doFailure(Header header) {
            }
        });

    }

    /**
     * The brand id is stored before sending. For example, tapping brand A and then brand B sends
     * two requests; if A's reply comes last, this.band_id is already B, so the check below skips
     * A's list.
     */
    final void networkGetService(final String band_id) {
        this.band_id = band_id;
        Map<String, String> map = new TreeMap<>();
        map.put("id", band_id);
        ApiClient.send("tool/getService", map, new ApiCallback<IdNameListEntity>() {
            @Override
            public void doSuccess(IdNameListEntity obj) {
                // The series of a brand tapped before the current one are not shown.
                if (obj != null && obj.getList() != null && band_id.equals(PopWindowHelper.this.band_id)) {
                    mSecondAdapter.updata(obj.getList());
                }
            }

            @Override
            public void doFailure(Header header) {
            }
        });

    }

    /**
     * On success the model list is replaced and the model column slides in; on failure the
     * server's message is shown as a toast.
     */
    final void networkGetType(String series_id) {
        this.series_id = series_id;
        Map<String, String> map = new TreeMap<>();
        map.put("id", series_id);
        ApiClient.send("tool/getCar", map, new ApiCallback<IdNameListEntity>() {
            @Override
            public void doSuccess(IdNameListEntity obj) {
                if (obj != null && obj.getList() != null) {
                    mThirdAdapter.updata(obj.getList());
                    showThirdLayout(true);
                }
            }

            @Override
            public void doFailure(Header header) {
                ToastUtils.show(mContext, header.getMessage());
            }
        });
    }

    /**
     * Shows the picker popup centered on the screen unless it is already showing.
     */
    final void showPopT(final PopItemClick click) {
        // Builds a new picker when there is none, or when the old one is closed but still
        // referenced, and does nothing while one is already showing.
        if (popupWindow != null) {
            if (!popupWindow.isShowing()) {
                getPopWindowT(click).showAtLocation(
                        mContext.getWindow()
                                .getDecorView(), Gravity.CENTER,
                        0, 0);
            }
        } else {
            getPopWindowT(click).showAtLocation(
                    mContext.getWindow().getDecorView(),
                    Gravity.CENTER, 0, 0);
        }
    }

    /**
     * Shows the single-list popup over the model adapter at the right edge, with an empty label.
     */
    private void showPopTThrid(PopItemClick click) {
        getPopWindow(mThirdAdapter, "",
                click).showAtLocation(
                mContext.getWindow().getDecorView(),
                Gravity.RIGHT, 0, 0);
    }

    /**
     * Starting Y of the model column's slide-in animation.
     */
    float clickItemY;
    View thirdLayout;

    /**
     * Does nothing until getPopWindowT has set thirdLayout. Showing animates Y from clickItemY to
     * 0 over 500 ms, and hiding animates it from 0 to 1000.
     */
    final void showThirdLayout(boolean b) {
        if (thirdLayout != null) {
            if (b) {
                ObjectAnimator.ofFloat(thirdLayout, "Y", clickItemY, 0)
                        .setDuration(500).start();
            } else {
                ObjectAnimator.ofFloat(thirdLayout, "Y", 0, 1000)
                        .setDuration(500).start();
            }
            thirdLayout.setVisibility(b ? View.VISIBLE : View.GONE);
        }
    }

    public void setOnPopItemClick(PopItemClick onPopItemClick) {
        this.onPopItemClick = onPopItemClick;
    }

    /**
     * For example, calls at 0 ms and 600 ms: the second one returns at once, while a call at 1200
     * ms goes on. Brands are fetched the first time or after an empty reply, and otherwise
     * bandList is reused.
     */
    public void showSelect(PopItemClick click) {
        Logger.warn("showSelect");
        // ignore repeated calls within one second
        if (System.currentTimeMillis() - currentShowSelectTime < 1000) {
            Logger.warn("showSelect--return");
            return;
        }
        currentShowSelectTime = System.currentTimeMillis();
        Logger.warn("showSelect");

        if (mAdapter == null) {
            mAdapter = new CityListAdapter(mContext);
        }

        if (bandList == null || bandList.size() == 0) {
            networkGetBrand(click);
        } else {
            mAdapter.updata(bandList);
            showPopT(click);
        }
    }

    /**
     * Receives the chosen entries: the picker sets all three, while the single-list popup sets
     * only the first and passes null for the others.
     */
    public interface PopItemClick {
        void onItemClick(KeyValueEntity item0, KeyValueEntity item1,
                         KeyValueEntity item2);
    }
}
