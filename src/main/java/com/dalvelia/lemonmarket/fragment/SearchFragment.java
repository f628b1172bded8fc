/*
 * Runs the keyword search screen, where a typed keyword, a history row or a hot keyword each get
 * saved to the local SearchKey table and then open SearchResultFragment with the keyword under
 * "arg0". The database handle is made in onCreate, hot keywords load from tool/getHotSearch in
 * initData, and the history list reloads from the table on every onResume. This fragment is the
 * item listener for both lists, so onItemClick tells the sources apart by the item's type, while
 * onClick clears the whole history.
 */
package com.dalvelia.lemonmarket.fragment;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvelia.lemonmarket.R;
import com.dalvelia.lemonmarket.SubPageActivity;
import com.dalvelia.lemonmarket.adapter.CommListAdapter;
import com.dalvelia.lemonmarket.adapter.HotListAdapter;
import com.dalvelia.lemonmarket.util.CommonUtil;
import com.dalvelia.lemonmarket.util.Logger;
import com.dalvelia.lemonmarket.widgets.ToastUtils;
import com.dalvelia.lemonmarket.entity.KeyValueEntity;
import com.dalvelia.lemonmarket.entity.SearchKey;
import com.dalvelia.lemonmarket.entity.car.Header;
import com.dalvelia.lemonmarket.entity.car.IdNameListEntity;
import com.dalvelia.lemonmarket.net.ApiCallback;
import com.dalvelia.lemonmarket.net.ApiClient;
import com.dalvelia.lemonmarket.widgets.ActionBar;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 关键字搜索
 */
public class SearchFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    @ViewInject(R.id.listView) private ListView mListView;
    @ViewInject(R.id.hot_list) private GridView mHotListView;
    @ViewInject(R.id.clearBtn) private TextView clearBtn;
    @ViewInject(R.id.noData) private TextView noData;
    @ViewInject(R.id.label) private TextView label;
    @ViewInject(R.id.actionBar) private ActionBar actionBar;

    @ViewInject(R.id.searchEdit) EditText searchEdit;
    private DbUtils db;
    private CommListAdapter mAdapter;
    HotListAdapter mHotAdapter;

    String keyword = "";

    @Override
    protected int setLayout() {
        return R.layout.fragment_keywork_search;
    }

    /**
     * Opens the results page, passing the keyword under "arg0" next to the className that
     * SubPageActivity uses.
     */
    final void goResultFragment(String str) {
        Bundle bundle = new Bundle();
        bundle.putString("className", SearchResultFragment.class.getName());
        bundle.putString("arg0", str);
        SubPageActivity.startPage(mActivity, bundle);
    }

    private void initSearchView() {
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Accepts either the keyboard's search action or a hardware Enter key; the event
                // is null for pure IME actions, hence the check.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    keyword = searchEdit.getText().toString().trim();
                    // An empty or whitespace-only entry is rejected with a hint and the cursor
                    // stays in the field.
                    if (CommonUtil.isEmpty(keyword)) {
                        ToastUtils.show(mActivity, R.string.hint_search);
                        searchEdit.requestFocus();
                    } else {
                        CommonUtil.hideKeyboard(mActivity);
                        saveKeyword(keyword);
                        goResultFragment(keyword);
                        // The field is cleared after navigating, so returning to this screen shows
                        // an empty box.
                        searchEdit.setText("");
                    }
                    // Returning true consumes the action so the system does not handle it again.
                    return true;
                }
                return false;
            }
        });
    }

    private void networkGetHotKey() {
        Map<String, String> map = new TreeMap<>();
        ApiClient.send("tool/getHotSearch", map, new ApiCallback<IdNameListEntity>() {
            @Override
            public void doFailure(Header header) {
                // Unlike the history list, a failed hot-keyword request is reported to the user
                // with the server's message.
                ToastUtils.show(mActivity, header.getMessage());
            }

            @Override
            public void doSuccess(IdNameListEntity entity) {
                if (entity != null) mHotAdapter.updata(entity.getList());
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        networkGetHotKey();
    }

    @Override
    protected void initView() {
        super.initView();
        noData.setText("无历史搜索");

        actionBar.setBtnRListener("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.finish();
            }
        });

        initSearchView();
        if (mAdapter == null) {
            mAdapter = new CommListAdapter(mActivity, CommListAdapter.TYPE_SEARCH_KEY);
        }
        if (mHotAdapter == null) {
            mHotAdapter = new HotListAdapter(mActivity);
        }
        // Both lists share one click handler, which works because history rows are SearchKey items
        // and hot rows are KeyValueEntity items.
        mListView.setOnItemClickListener(this);
        mListView.setAdapter(mAdapter);

        mHotListView.setOnItemClickListener(this);
        mHotListView.setAdapter(mHotAdapter);
        // The clear button is the only view registered with this fragment's onClick.
        clearBtn.setOnClickListener(this);
    }

    final void saveKeyword(String keyword) {
        try {
            // Deleting any matching row before saving keeps each keyword stored once, as a fresh
            // row; for example, searching the same word twice leaves a single entry.
            db.delete(SearchKey.class, WhereBuilder.b("keyword", "=", keyword));
            db.save(new SearchKey(keyword));
        } catch (DbException e) {
            Logger.warn("save fail");
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Wipes the whole history table, then empties the list and shows the no-history text; if
        // the delete throws, the list and views are left unchanged.
        if (db != null) {
            try {
                db.deleteAll(SearchKey.class);
                mAdapter.update(null);
                clearBtn.setVisibility(View.GONE);
                noData.setVisibility(View.VISIBLE);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Creates the history database before onResume calls updateHistory, which also creates it
        // if it is still null.
        db = DbUtils.create(mActivity);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object obj = parent.getAdapter().getItem(position);
        String keyword = "";
        if (obj instanceof SearchKey) {
            keyword = ((SearchKey) obj).getKeyword();
        } else if (obj instanceof KeyValueEntity) {
            // Hot keywords use the entity's name as the search text.
            keyword = ((KeyValueEntity) obj).getName();
        }
        saveKeyword(keyword);
        goResultFragment(keyword);
    }

    @Override
    public void onResume() {
        super.onResume();
        updateHistory();
    }

    /**
     * Reloads the history from the database, ordered by id descending, into mAdapter and sets
     * which of the list, clear button and no-history text are visible.
     */
    private void updateHistory() {
        if (db == null) {
            db = DbUtils.create(mActivity);
        }
        // Both views are hidden first, so each branch below only has to show what applies.
        clearBtn.setVisibility(View.GONE);
        noData.setVisibility(View.GONE);

        try {
            List<SearchKey> list = db.findAll(Selector.from(SearchKey.class).orderBy("id", true));

            if (list != null) {
                int num = list.size();
                if (num > 0) {
                    mAdapter.update(list);
                    clearBtn.setVisibility(View.VISIBLE);
                    label.setVisibility(View.VISIBLE);
                    return;
                }
            }
            // With no rows (null or empty result), the clear button becomes INVISIBLE rather than
            // GONE, so it still takes up its space, and the no-history text appears.
            clearBtn.setVisibility(View.INVISIBLE);
            noData.setVisibility(View.VISIBLE);

        } catch (DbException e) {
            e.printStackTrace();
            // After a read failure, whatever the adapter already holds stays on screen; the empty
            // message shows only if it has nothing.
            if (mAdapter.getCount() == 0) {
                noData.setVisibility(View.VISIBLE);
            }
        }
    }

}
