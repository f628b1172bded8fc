/*
 * Feeds CarEntity rows to an Android list view: getView inflates item_car_list only when no row is
 * recycled, keeps a CarListHolder in the row's tag, and has that holder bind the entity at the
 * given position. The entity list is owned here and changed through addList, refreshItem,
 * removeOneItem and updata, which redraw the list; clearData empties it without redrawing.
 */
package com.dalvelia.lemonmarket.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dalvelia.lemonmarket.R;
import com.dalvelia.lemonmarket.entity.car.CarEntity;
import com.lidroid.xutils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @description 车辆列表适配器
 */
public class CarListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	Context mContext;
	private List<CarEntity> mList = new ArrayList<CarEntity>();

	public CarListAdapter(Context context) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(this.mContext);
	}

	/**
	 * A null list is ignored; otherwise the new rows follow the current ones.
	 */
	public void addList(List<CarEntity> list) {
		if (list != null) {
			mList.addAll(list);
			notifyDataSetChanged();
		}
	}

	/**
	 * 清除数据
	 */
	public void clearData() {
		mList.clear();
	}

	@Override
	public int getCount() {
		return (mList != null) ? mList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		CarListHolder holder;
		// A null view means there is no row to recycle, so a new row is inflated and its holder is
		// stored in the tag; recycled rows reuse that holder.
		if (view == null) {
			view = mInflater.inflate(R.layout.item_car_list, null);

			holder = new CarListHolder(this);
			ViewUtils.inject(holder, view);
			view.setTag(holder);
		} else {
			holder = (CarListHolder) view.getTag();
		}

		holder.bind(mList.get(position));

		return view;
	}

	public void refreshItem(int position, CarEntity getBuyEntity) {
		// Positions at or past the end are ignored, so a position left over after the list shrank
		// does nothing.
		if (mList.size() > position) {
			mList.set(position, getBuyEntity);
			notifyDataSetChanged();
		}
	}

	public void removeOneItem(int postion) {
		if (mList.size() > postion) {
			mList.remove(postion);
			notifyDataSetChanged();
		}
	}

	public void updata(List<CarEntity> list) {
		// The caller's list becomes the storage itself, so later addList or removeOneItem calls
		// change that same list; a null list gives a count of zero.
		mList = list;
		notifyDataSetChanged();
	}

}
