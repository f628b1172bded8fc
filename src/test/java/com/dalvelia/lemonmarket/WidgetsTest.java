/*
 * Robolectric tests for the signature pad, the city, car list and car type grid adapters, and the
 * text rules of the car entities. NATIVE graphics mode draws real pixels, so a saved pad can be
 * decoded and its colours checked. The adapters are bound against a bare FrameLayout parent, and
 * entities come from JSON through EntityParser or plain setters.
 */
package com.dalvelia.lemonmarket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalvelia.lemonmarket.adapter.CarListAdapter;
import com.dalvelia.lemonmarket.adapter.CityListAdapter;
import com.dalvelia.lemonmarket.adapter.FilterCarGridAdapter;
import com.dalvelia.lemonmarket.entity.car.CarDetailEntity;
import com.dalvelia.lemonmarket.entity.car.CarEntity;
import com.dalvelia.lemonmarket.entity.car.CarListEntity;
import com.dalvelia.lemonmarket.entity.car.IdNameListEntity;
import com.dalvelia.lemonmarket.entity.car.MCarEntity;
import com.dalvelia.lemonmarket.net.EntityParser;
import com.dalvelia.lemonmarket.widgets.CustomPaintView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The signature pad, and the rules of the list adapters and the car entities. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetsTest {
	/**
	 * This context and parent are shared by every test. The parent only supplies layout params for
	 * adapter getView calls.
	 */
	private final Context context = RuntimeEnvironment.getApplication();
	private final FrameLayout parent = new FrameLayout(context);

	static void touch(View v, int action, float x, float y) {
		// Each event uses down time 0 and the current uptime, with one pointer and no meta state.
		v.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
	}

	static Bitmap saved(CustomPaintView pad, File file) throws Exception {
		// The pad writes a PNG to the path, and the bytes are decoded back so pixels can be
		// checked.
		pad.saveToFile(file.getPath());
		byte[] png = java.nio.file.Files.readAllBytes(file.toPath());
		return BitmapFactory.decodeByteArray(png, 0, png.length);
	}

	@Test
	public void signaturePadDrawsClearsAndSaves() throws Exception {
		CustomPaintView pad = new CustomPaintView(context, null);
		// Exact 200 by 100 specs plus layout give the pad its size before any touch, since the
		// drawing area depends on it.
		pad.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
		pad.layout(0, 0, 200, 100);
		assertFalse(pad.isSignature());
		// A horizontal stroke along y 50 from x 20 to x 180: one DOWN, eight MOVEs at 40 through
		// 180, then an UP.
		touch(pad, MotionEvent.ACTION_DOWN, 20, 50);
		for (int x = 40; x <= 180; x += 20)
			touch(pad, MotionEvent.ACTION_MOVE, x, 50);
		touch(pad, MotionEvent.ACTION_UP, 180, 50);
		assertTrue(pad.isSignature());

		File dir = context.getCacheDir();
		Bitmap signed = saved(pad, new File(dir, "signed.png"));
		// The saved image is as wide as the view. The point (100, 50) lies on the stroke and is
		// black, while (100, 20), 30 px above it, stays white.
		assertEquals(200, signed.getWidth());
		assertEquals(Color.BLACK, signed.getPixel(100, 50));
		assertEquals(Color.WHITE, signed.getPixel(100, 20));
		long size = new File(dir, "signed.png").length();

		pad.clear();
		assertFalse(pad.isSignature());
		// Once cleared, the pad refuses to save over an existing file with a RuntimeException and
		// leaves the earlier file at its old length. Saving to a new file still works and gives an
		// all-white result at the stroke point.
		try {
			pad.saveToFile(new File(dir, "signed.png").getPath());
			fail("overwrote a saved signature");
		} catch (RuntimeException expected) {
			assertEquals(size, new File(dir, "signed.png").length());
		}
		assertEquals(Color.WHITE, saved(pad, new File(dir, "cleared.png")).getPixel(100, 50));
	}

	@Test
	public void cityListShowsLetterOnFirstRowOfEachLetter() {
		// Four cities under three letters, with two under B, so the second B row must hide its
		// letter.
		IdNameListEntity cities = (IdNameListEntity) EntityParser.parseEntity("{\"list\":[{\"id\":\"1\",\"name\":\"鞍山\",\"spell\":\"A\"},"
				+ "{\"id\":\"2\",\"name\":\"北京\",\"spell\":\"B\"},{\"id\":\"3\",\"name\":\"保定\",\"spell\":\"B\"},"
				+ "{\"id\":\"4\",\"name\":\"大连\",\"spell\":\"D\"}]}", IdNameListEntity.class);
		CityListAdapter adapter = new CityListAdapter(context);
		adapter.addList(cities.getList());
		View row = null;
		String letters = "";
		for (int i = 0; i < adapter.getCount(); i++) {
			// One recycled row view for all positions, as a scrolling list does.
			row = adapter.getView(i, row, parent);
			TextView letter = (TextView) row.findViewById(R.id.letter);
			// A visible letter adds its text and a hidden one adds "-", so "AB-D" means only the
			// first row of each letter shows it.
			letters += letter.getVisibility() == View.VISIBLE ? letter.getText() : "-";
			assertEquals(cities.getList().get(i).getName(), ((TextView) row.findViewById(R.id.text)).getText().toString());
		}
		assertEquals("AB-D", letters);
		// A lookup gives the position of the first city under the letter, or -1 when no city has
		// it.
		assertEquals(1, adapter.getPostionByLetter("B"));
		assertEquals(-1, adapter.getPostionByLetter("Z"));
	}

	@Test
	public void carListRowShowsNameRegistrationAndNewLabel() {
		// The first car has every field. The second lacks reg_date and prices and has a
		// non-numeric mileage.
		CarListEntity cars = (CarListEntity) EntityParser.parseEntity("{\"list\":[{\"name\":\"3系 时尚型\",\"brand_name\":\"宝马\","
				+ "\"reg_date\":\"1420113600\",\"mileage\":\"56789\",\"price_month\":\"2100.50\",\"price_day\":\"70.02\",\"is_new\":\"1\"},"
				+ "{\"name\":\"轩逸\",\"brand_name\":\"日产\",\"mileage\":\"abc\",\"is_new\":\"0\"}]}", CarListEntity.class);
		CarListAdapter adapter = new CarListAdapter(context);
		adapter.addList(cars.getList());
		View row = adapter.getView(0, null, parent);
		assertEquals("3系 时尚型 宝马", ((TextView) row.findViewById(R.id.text0)).getText().toString());
		// A mileage of 56789 is divided by 10000 and rounded to one decimal, giving 5.7.
		assertEquals("2015年01月01上牌 | 5.7万公里", ((TextView) row.findViewById(R.id.text1)).getText().toString());
		assertEquals("2100.50", ((TextView) row.findViewById(R.id.monthTv)).getText().toString());
		assertEquals("每天只需70.02元", ((TextView) row.findViewById(R.id.dayTv)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.labelNew).getVisibility());
		row = adapter.getView(1, row, parent);
		// A missing date leaves nothing before " | ", a non-numeric mileage is kept as text plus
		// 公里, a missing monthly price reads "0.00", and is_new "0" hides the label.
		assertEquals(" | abc公里", ((TextView) row.findViewById(R.id.text1)).getText().toString());
		assertEquals("0.00", ((TextView) row.findViewById(R.id.monthTv)).getText().toString());
		assertEquals(View.GONE, row.findViewById(R.id.labelNew).getVisibility());
	}

	@Test
	public void carTypeGridKeepsOneChoice() {
		FilterCarGridAdapter grid = new FilterCarGridAdapter(context, false);
		List<String> reported = new ArrayList<>();
		grid.setOnItemClick(reported::add);
		// Each cell keeps its own view so a tap on one can be checked against all the others.
		View[] cells = new View[grid.getCount()];
		for (int i = 0; i < cells.length; i++)
			cells[i] = grid.getView(i, null, parent);
		int[] taps = { 2, 4, 4, 0 };
		// "+" marks the cell drawn in the selected colour. Tapping 2 selects it, tapping 4 moves
		// the choice, tapping 4 again clears it, and tapping 0 selects the first.
		String[] selected = { "--+---", "----+-", "------", "+-----" };
		for (int t = 0; t < taps.length; t++) {
			cells[taps[t]].findViewById(R.id.text0).performClick();
			String shown = "";
			for (int i = 0; i < cells.length; i++) {
				// Rebinding each cell into its own view makes its colour reflect the adapter's
				// current choice.
				TextView label = (TextView) grid.getView(i, cells[i], parent).findViewById(R.id.text0);
				shown += label.getCurrentTextColor() == 0xFF313131 ? "+" : "-";
			}
			assertEquals("after tap " + t, selected[t], shown);
		}
		// The listener gets position plus one as text on every tap, including the tap that clears
		// the choice.
		assertEquals(List.of("3", "5", "5", "1"), reported);
	}

	@Test
	public void entityMileageAndPriceRules() {
		MCarEntity order = new MCarEntity();
		// Order mileage keeps up to two decimals and drops trailing zeros: 123456 gives 12.35,
		// 8000 gives 0.8, and 12345678 is grouped as 1,234.57. Text that is not a number passes
		// through with 公里 added.
		String[][] mCases = { { "123456", "12.35万公里" }, { "8000", "0.8万公里" }, { "12345678", "1,234.57万公里" }, { "约5万", "约5万公里" } };
		for (String[] c : mCases) {
			order.setMileage(c[0]);
			assertEquals(c[1], order.getMileage());
		}

		CarEntity car = new CarEntity();
		// Car mileage always keeps one decimal, so 56789 gives 5.7. Empty or "null" becomes 0.0,
		// and other text passes through.
		String[][] cases = { { "56789", "5.7万公里" }, { "12345678", "1,234.6万公里" }, { "", "0.0万公里" }, { "null", "0.0万公里" }, { "abc", "abc公里" } };
		for (String[] c : cases) {
			car.setMileage(c[0]);
			assertEquals(c[1], car.getMileage());
		}
		// Unset fields read as "0.00" for the monthly price and false for is_new. A "null" thumb
		// reads as an empty string.
		assertEquals("0.00", car.getPrice_month());
		assertFalse(car.is_new());
		car.setThumb("null");
		assertEquals("", car.getThumb());

		CarDetailEntity detail = (CarDetailEntity) EntityParser.parseEntity(
				"{\"detail\":{\"mileage\":\"150000\",\"supplement_comment\":null,\"is_new\":\"1\"}}", CarDetailEntity.class);
		// Detail mileage follows the one-decimal rule (150000 gives 15.0), a JSON null comment
		// reads as "", and is_new "1" reads true.
		assertEquals("15.0万公里", detail.getDetail().getMileage());
		assertEquals("", detail.getDetail().getSupplement_comment());
		assertTrue(detail.getDetail().is_new());
	}
}
