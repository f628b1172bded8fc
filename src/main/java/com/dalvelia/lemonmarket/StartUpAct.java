/*
 * Splash screen. It installs the crash handler, then posts SplashDelayTask on the main handler.
 * Once the task runs, it either adds GuidePageFragment into guide_container or moves on to
 * MainActivity. Because the delay is tied to the time the screen is visible, leaving the screen
 * before it ends postpones navigation instead of running it in the background.
 */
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
	
	/**
	 * Created when the activity is constructed on the main thread, so the task runs there and can
	 * add fragments and start activities.
	 */
	private final Handler handler = new Handler();
	private final Runnable splashTask = new SplashDelayTask(this);
	
	final void showGuidePage() {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.add(R.id.guide_container, 
				Fragment.instantiate(StartUpAct.this,  GuidePageFragment.class.getName(), null));
		ft.commit();
	}
	
	public void goToMain() {
		startActivity(new Intent(this, MainActivity.class));
		// Finishing removes the splash, so pressing back in MainActivity does not return here.
		finish(); 
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The handler is set up with the application context rather than the activity.
		CrashHandler.getInstance().init(this.getApplication().getApplicationContext());
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
	}
	
	@Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        handler.removeCallbacks(splashTask);
    }
	
	@Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // The 1000 ms task, cancelled on pause, is posted again on resume until the guide shows;
        // a shown guide stays until the user enters.
        if (getSupportFragmentManager().findFragmentById(R.id.guide_container) == null)
            handler.postDelayed(splashTask, 1000);
    }
}
