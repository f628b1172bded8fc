package com.dalvelia.lemonmarket.adapter;

import android.widget.TextView;

import com.dalvelia.lemonmarket.R;
import com.dalvelia.lemonmarket.entity.KeyValueEntity;
import com.dalvelia.lemonmarket.entity.SearchKey;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * Holder for a single-label row. What it shows depends on the adapter's mType.
 */
public class CommListHolder {

	@ViewInject(R.id.text0)
	private TextView labelText;
	final CommListAdapter listAdapter;

	public CommListHolder(CommListAdapter pListAdapter) {

		listAdapter = pListAdapter;
	}

	public void bind(Object pObj) {

		String str = "";
		// TYPE_SUB_POP and TYPE_IDNAME expect a KeyValueEntity and TYPE_SEARCH_KEY a SearchKey. Any other type, or an
		// object of the wrong class, leaves the label empty.
		switch (listAdapter.mType) {

			case CommListAdapter.TYPE_SUB_POP:
			{
				if (pObj instanceof KeyValueEntity) {

					str = ((KeyValueEntity) pObj).getName();
				}

				// Only TYPE_SUB_POP clears the label's compound drawables. TYPE_IDNAME leaves them
				// as they are.
				labelText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			}
			break;

			case CommListAdapter.TYPE_IDNAME:
			{
				if (pObj instanceof KeyValueEntity) {

					str = ((KeyValueEntity) pObj).getName();
				}
			}
			break;

			case CommListAdapter.TYPE_SEARCH_KEY:
			{
				if (pObj instanceof SearchKey) {

					str = ((SearchKey) pObj).getKeyword();
				}
			}
			break;

			default:

				break;
		}

		labelText.setText(str);
	}

}
