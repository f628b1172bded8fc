package com.dalvelia.lemonmarket;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app in its host: `mvn -q test -Dtest=AppStart`. Opens StartUpAct as a user would, taps
 * through the first-run guide to the main screen, and for each screen prints what it shows and saves
 * a screenshot in target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		Host.device("北京");
		Activity splash = Robolectric.buildActivity(StartUpAct.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		show(splash, "1-guide");
		ViewPager guide = (ViewPager) splash.findViewById(R.id.guidePager);
		guide.setCurrentItem(guide.getAdapter().getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		View enter = null;
		for (int i = 0; i < guide.getChildCount() && enter == null; i++) {
			View b = guide.getChildAt(i).findViewById(R.id.btnEnter);
			enter = b != null && b.getVisibility() == View.VISIBLE ? b : null;
		}
		enter.performClick();
		Intent next = shadowOf(splash).getNextStartedActivity();
		final Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		Host.waitFor(() -> ((ListView) main.findViewById(R.id.listView)).getCount() > 2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		show(main, "2-main");
	}

	private static void show(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		System.out.println("== " + activity.getClass().getSimpleName() + " (" + name + ")");
		texts(root);
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/screens/" + name + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("   screenshot: " + file.getAbsolutePath());
	}

	private static void texts(View view) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("   " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
