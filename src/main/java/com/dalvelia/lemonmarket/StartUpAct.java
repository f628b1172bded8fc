package com.dalvelia.lemonmarket;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.dalvelia.lemonmarket.fragment.GuidePageFragment;
import com.dalvelia.lemonmarket.util.crash.CrashHandler;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.umeng.analytics.MobclickAgent;

@ContentView(R.layout.fragment_splash)
public class StartUpAct extends FragmentActivity {
	
	final void showGuidePage() {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.add(R.id.guide_container, 
				Fragment.instantiate(StartUpAct.this,  GuidePageFragment.class.getName(), null));
		ft.commit();
	}
	
	/**
	 * Finishing here keeps the splash screen out of the back stack.
	 */
	public void goToMain() {
		startActivity(new Intent(this, MainActivity.class));
		finish(); 
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Installed before super.onCreate, ahead of anything else in start-up.
		CrashHandler.getInstance().init(this.getApplication().getApplicationContext());
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
	}
	
	@Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
	
	@Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // A new 1000 ms task is posted on every resume, so coming back to this screen runs the
        // guide or main decision again.
        new Handler().postDelayed(new SplashDelayTask(this), 1000);
    }
}
