/*
 * Lists KeyValueEntity cities grouped by their spell letter. getView shows each city's name and
 * shows the letter header only on the first row of each run of equal spells. getPostionByLetter
 * finds the first row for a letter, so a caller can jump to it. Each letter gets a single header
 * only when rows with the same spell are adjacent.
 */
package com.dalvelia.lemonmarket.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dalvelia.lemonmarket.R;
import com.dalvelia.lemonmarket.entity.KeyValueEntity;
import com.lidroid.xutils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @description 城市列表适配器
 */
@SuppressLint("InflateParams")
public class CityListAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private List<KeyValueEntity> mList = new ArrayList<KeyValueEntity>();
	public int checkedPos;

	public CityListAdapter(Context context) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(this.mContext);
	}

	public void addList(List<KeyValueEntity> list) {
		// Null or empty input is skipped, so the view is not redrawn when nothing changed.
		if (null != list && list.size() > 0) {
			mList.addAll(list);
			notifyDataSetChanged();
		}
	}

	/**
	 * 清除数据
	 */
	public void clearData() {
		mList.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return null != mList ? mList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public List<KeyValueEntity> getList() {
		return mList;
	}

	/**
	 * 通过字母获取其对应的item的位置
	 * 
	 * @param keyWord
	 */
	public int getPostionByLetter(String keyWord) {
		// Linear scan that returns the first index whose spell equals keyWord exactly, or -1 when
		// none does; e.g. spells [A, A, B] and "B" give 2.
		for (int i = 0; i < mList.size(); i++) {
			if (mList.get(i).getSpell().equals(keyWord)) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CityListHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_city, null);

			holder = new CityListHolder(this);
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (CityListHolder) convertView.getTag();
		}

		KeyValueEntity entity = mList.get(position);
		holder.nameText.setText(entity.getName());

		// 判断是否显示字母
		String spell = entity.getSpell();
		// Position 0 is compared against a single space, so the first row always shows its header
		// unless its own spell is a space. Example: spells A, A, B show headers on rows 0 and 2
		// and hide the header on row 1.
		String lastSpell = (position - 1 >= 0) ? mList.get(position - 1)
				.getSpell() : " ";
		if (!lastSpell.equals(spell)) {
			holder.letterText.setVisibility(View.VISIBLE);
			holder.letterText.setText(spell);
		} else {
			holder.letterText.setVisibility(View.GONE);
		}
		return convertView;
	}

	public void updata(List<KeyValueEntity> list) {
		// The caller's list itself backs the rows from now on, and a null list gives a count of
		// zero.
		mList = list;
		notifyDataSetChanged();
	}

}
