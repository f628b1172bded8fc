/*
 * Drives the app's crash handling and the CommonUtil helpers under Robolectric. The crash test
 * starts StartUpAct so that a default uncaught-exception handler is in place. It then feeds that
 * handler a chained exception and checks the exit status, the killed pid, the one log file under
 * external storage and the toast. The util test gives CommonUtil edge inputs (non-digits, bad
 * patterns, null, the text "null") and checks the strings, span colors and directory contents that
 * come back.
 */
package com.dalvelia.lemonmarket;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Color;
import android.os.Environment;
import android.os.Process;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.dalvelia.lemonmarket.util.CommonUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class CrashAndUtilTest {

	@Before
	public void setUp() throws Exception {
		// Host.device clears the UserPrefs cache and grants the phone and location permissions
		// before any activity starts, so a test never reads preferences bound to an earlier
		// Application.
		Host.device("北京");
	}

	@Test
	public void crashWritesALogShowsAToastAndEndsTheProcess() throws Exception {
		Robolectric.buildActivity(StartUpAct.class).setup();
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		assertNotNull(handler); // CrashHandler, wrapped by the analytics one
		Exception crash = new IllegalStateException("boom", new RuntimeException("root cause"));
		// The handler must finish with exit status 1 as reported by exitOf, and must kill the
		// current pid as well.
		assertEquals(Integer.valueOf(1), StartAndMainTest.exitOf(() -> handler.uncaughtException(Thread.currentThread(), crash)));
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		File[] logs = new File(Environment.getExternalStorageDirectory(), "hchc/log/CrashLog").listFiles();
		assertEquals(1, logs.length);
		// The name must be "crash-", a four-digit group, five two-digit groups, then a trailing
		// number, so exactly one log per crash is expected in the folder.
		assertTrue(logs[0].getName(), logs[0].getName().matches("crash-\\d{4}(-\\d\\d){5}-\\d+\\.log"));
		String text = new String(Files.readAllBytes(logs[0].toPath()));
		// The file opens with the exception's own line, and the cause appears further down, so the
		// whole chain is written and not only the message.
		assertTrue(text, text.startsWith("java.lang.IllegalStateException: boom"));
		assertTrue(text.contains("Caused by: java.lang.RuntimeException: root cause"));
		// The toast is polled through waitFor, which idles the main looper, so a toast posted to
		// it later still shows up.
		assertTrue(Host.waitFor(() -> "出错了亲~".equals(ShadowToast.getTextOfLatestToast())));
	}

	@Test
	public void commonUtilFormatsTimesMileageAndPrices() throws Exception {
		// The value is read as seconds: 1500000000 s falls in July 2017, while as milliseconds it
		// would fall in January 1970.
		assertEquals("2017-07", CommonUtil.formatTimestamp(1500000000L, "yyyy-MM")); // seconds
		assertEquals("2017-07", CommonUtil.formatTimestampString("1500000000", "yyyy-MM"));
		// Input that is not all digits, and a pattern SimpleDateFormat rejects, both give an empty
		// string rather than an exception.
		assertEquals("", CommonUtil.formatTimestampString("15e8", "yyyy")); // not digits
		assertEquals("", CommonUtil.formatTimestampString("1", "qq")); // bad pattern
		// The literal text "null" counts as empty, but a single space does not.
		assertTrue(CommonUtil.isEmpty(null) && CommonUtil.isEmpty("") && CommonUtil.isEmpty("null"));
		assertFalse(CommonUtil.isEmpty(" "));

		// The value is divided by 10000 and shown with two decimals: 123456 / 10000 = 12.3456,
		// which becomes 12.35, and large results get grouping commas.
		assertEquals("行驶里程：12.35万公里", CommonUtil.formatMileageText("123456"));
		assertEquals("行驶里程：12,345,678.90万公里", CommonUtil.formatMileageText("123456789012"));
		assertEquals("行驶里程：0.00万公里", CommonUtil.formatMileageText(""));
		// Input that is not numeric passes through unchanged, without the 万 unit.
		assertEquals("行驶里程：12a公里", CommonUtil.formatMileageText("12a"));
		assertEquals("2.50", CommonUtil.formatTenThousand("25000"));
		assertEquals("0.00", CommonUtil.formatTenThousand(null));
		assertEquals("abc", CommonUtil.formatTenThousand("abc"));

		Context c = RuntimeEnvironment.getApplication();
		// At mdpi the density is 1, so 2.9 dp is 2.9 px, which is truncated to 2 and not rounded
		// to 3.
		assertEquals(2, CommonUtil.dpToPx(c, 2.9f)); // mdpi, truncated
		Spanned s = (Spanned) CommonUtil.formatStyledText(c, R.string.cash_deposit, "500", Color.RED, Color.GRAY);
		assertEquals("保证金：500元", s.toString());
		// Characters 4 to 7 of "保证金：500元" are exactly "500", the argument, which gets the first
		// color; the template text gets the second.
		ForegroundColorSpan[] red = s.getSpans(4, 7, ForegroundColorSpan.class);
		assertEquals(1, red.length);
		assertEquals(Color.RED, red[0].getForegroundColor());
		assertEquals(Color.GRAY, s.getSpans(0, 1, ForegroundColorSpan.class)[0].getForegroundColor());

		File dir = new File(c.getCacheDir(), "pics");
		new File(dir, "sub").mkdirs();
		new File(dir, "sub/b.png").createNewFile();
		new File(dir, "a.png").createNewFile();
		CommonUtil.clearDirectory(dir);
		// Only the plain files directly inside dir are removed; the subdirectory itself is left in
		// place.
		assertArrayEquals(new String[] { "sub" }, dir.list()); // direct files only
	}
}
