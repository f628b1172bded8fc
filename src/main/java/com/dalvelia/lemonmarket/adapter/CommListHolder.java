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
		// Types 5 and 6 expect a KeyValueEntity and type 8 a SearchKey. Any other type, or an
		// object of the wrong class, leaves the label empty.
		switch (listAdapter.mType) {

			case 5:
			{
				if (pObj instanceof KeyValueEntity) {

					str = ((KeyValueEntity) pObj).getName();

					@SuppressWarnings("unused")
					String id = ((KeyValueEntity) pObj).getId();
				}

				// Only type 5 clears the label's compound drawables. Type 6 leaves them as they
				// are.
				labelText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			}
			break;

			case 6:
			{
				if (pObj instanceof KeyValueEntity) {

					str = ((KeyValueEntity) pObj).getName();

					@SuppressWarnings("unused")
					String id = ((KeyValueEntity) pObj).getId();
				}
			}
			break;

			case 8:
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
