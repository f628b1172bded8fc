/*
 * Main screen of the app. It runs a FragmentTabHost whose four tabs pair tabFragments by index
 * with the R.array.tab_str titles and the R.array.tab_icon icons. MainTabChangeListener receives
 * every tab change. onCreate first injects the views, then builds the tabs, hides the overlay
 * container and sends an upgrade check whose reply goes to UpgradeCheckCallback. To leave the app,
 * the user must press back twice within 2000 ms.
 */
package com.dalvelia.lemonmarket;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.dalvelia.lemonmarket.fragment.AssessFragment;
import com.dalvelia.lemonmarket.fragment.HomepageFragment;
import com.dalvelia.lemonmarket.fragment.MineFragment;
import com.dalvelia.lemonmarket.fragment.SellFragment;
import com.dalvelia.lemonmarket.net.ApiClient;
import com.dalvelia.lemonmarket.widgets.ToastUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.util.TreeMap;

@ContentView(R.layout.activity_main)
public class MainActivity extends FragmentActivity {

    @ViewInject(R.id.tabhost)
    private FragmentTabHost tabHost;
    @ViewInject(R.id.container)
    private FrameLayout container;
    private Fragment currentFragment;
    
    /**
     * The index i of each class is its tab position and also its index in the title and icon
     * arrays. The class at index 2 (AssessFragment) is the tab that MainTabChangeListener checks
     * by its title.
     */
    private Class[] tabFragments = {
            HomepageFragment.class,
            SellFragment.class, AssessFragment.class, MineFragment.class 
    };
    
    /**
     * Time of the last back press that showed the exit toast. The initial 0 makes the first press
     * always show the toast.
     */
    private long lastBackPressTime = 0;

    private View createTabView(LayoutInflater inflater, String[] ss, TypedArray icons, int index) {
        View v = inflater.inflate(R.layout.tab_bottom_nav, null);
        ImageView img = (ImageView) v.findViewById(R.id.iv_tab);
        TextView txt = (TextView) v.findViewById(R.id.tv_text);
        txt.setText(ss[index]);
        img.setImageDrawable(getResources().getDrawable(icons.getResourceId(index, 0)));
        return v;
    }

    private void initTabs() {
        String[] titles = getResources().getStringArray(R.array.tab_str);
        TypedArray img = getResources().obtainTypedArray(R.array.tab_icon);
        LayoutInflater inflater = LayoutInflater.from(this);
        
        // setup must run before addTab. The tab fragments are placed into realtabcontent.
        tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        tabHost.getTabWidget().setDividerDrawable(null);
        for (int i = 0, size = tabFragments.length; i < size; i++) {
        	// The title doubles as the tab tag, which FragmentTabHost also uses as the fragment
        	// tag, so titles need to be distinct.
        	TabHost.TabSpec spec = tabHost.newTabSpec(titles[i]).setIndicator(createTabView(inflater, titles, img, i));
            tabHost.addTab(spec, tabFragments[i], new Bundle());
        }
        // The array is recycled only after every tab view has read its icon from it.
        img.recycle();
        tabHost.setOnTabChangedListener(new MainTabChangeListener(this, titles));
    }

    private void checkUpgrade() {
        // The request map is empty, so the call adds no parameters of its own.
        TreeMap map = new TreeMap();
        ApiClient.send("tool/checkUpgrade", map, new UpgradeCheckCallback(this));
    }

    public void selectTab(int i) {
        tabHost.setCurrentTab(i);
    }
    
    /**
     * 移除当前Fragment
     */
    public void removeCurrentFragment(){
    	// When there is no current fragment, this method only hides the container.
    	if(currentFragment != null){
    		getSupportFragmentManager().beginTransaction().remove(currentFragment).commit();
    		currentFragment = null;
    	}
    	container.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // E.g. a press at t=10000 records the time and shows the toast; a press at t=11500 is only
        // 1500 ms later, so it exits; a press at t=13000 instead (3000 ms later) would just show
        // the toast again.
        if ((System.currentTimeMillis()-lastBackPressTime) > 2000L) {
            lastBackPressTime = System.currentTimeMillis();
            ToastUtils.show(getApplicationContext(), R.string.again_exit);
        }
        else {
            super.onBackPressed();
            finish();
            // Ends the whole process, not just this activity.
            System.exit(0);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        initTabs();
        // Called here so the overlay container starts hidden.
        removeCurrentFragment();
        checkUpgrade();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }
    
    @Override
    public void onPause() {
        super.onPause();
        // The analytics session pause and resume calls are paired with the activity lifecycle.
        MobclickAgent.onPause(this);
    }

    @Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
