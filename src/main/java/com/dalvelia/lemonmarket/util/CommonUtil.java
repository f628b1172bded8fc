/*
 * Static helpers for screen units, styled and formatted text, timestamps, the soft keyboard,
 * directory clearing and string emptiness. isEmpty is the shared rule that many of the other
 * helpers use: null, "" and the literal text "null" all count as empty. The app version name is
 * cached in a static field after the first successful lookup.
 */
package com.dalvelia.lemonmarket.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.IBinder;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.dalvelia.lemonmarket.HCHCApplication;
import com.dalvelia.lemonmarket.widgets.SpanBuilder;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 公用工具
 * 
 */
public class CommonUtil {

	/**
	 * dp转为px
	 * 
	 * @param context
	 * @param dp
	 * @return
	 */
	public static int dpToPx(Context context, float dp) {
		Resources r = context.getResources();
		// applyDimension returns a float and the cast truncates it: 3dp at density 1.5 is 4.5,
		// which becomes 4.
		int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
		return px;
	}

	public static CharSequence formatStyledText(Context context, int formatStringResId, String orgText, int highlightColor, int normalColor) {

		String originString = context.getResources().getString(formatStringResId);
		// Appending "" turns a null orgText into "null"; the formatted text is then handed to
		// SpanBuilder with "{}" delimiters and the two colours.
		String resultString = String.format(Locale.CHINA, originString, orgText + "");
		return SpanBuilder.from(resultString).delimiters("{}").highlightColor(highlightColor).normalColor(normalColor).build();
	}

	private static String versionName;

	/**
	 * 获取当前APP的版本名
	 * 
	 * @return
	 */
	public static String getVersionName() {
		// A failed lookup returns "" without caching it, so the next call tries again.
		if (isEmpty(versionName)) {
			try {
				PackageManager manager = HCHCApplication.getInstance().getPackageManager();
				PackageInfo info = manager.getPackageInfo(HCHCApplication.getInstance().getPackageName(), 0);
				versionName = info.versionName;
			} catch (Exception e) {
				e.printStackTrace();
				return "";
			}
		}
		return versionName;
	}

	/**
	 * 时间戳精确到秒，单位换算成毫秒
	 * 
	 * @param timestamp
	 * @param layout
	 * @return
	 */
	@SuppressLint("SimpleDateFormat")
	public static String formatTimestamp(long timestamp, String layout) {
		SimpleDateFormat sdf = new SimpleDateFormat(layout, Locale.CHINA);
		// The timestamp is in seconds and is scaled to milliseconds: 1 becomes 1000.
		return sdf.format(timestamp * 1000);
	}

	/**
	 * string的时间格式化
	 * 
	 * @param timeStamp
	 * @param layout
	 * @return
	 */
	public static String formatTimestampString(String timeStamp, String layout) {
		try {
			// Returns "" when PhoneUtil.isNumeric rejects the text, the layout is empty, or
			// parsing or formatting throws, as for an invalid pattern.
			if (PhoneUtil.isNumeric(timeStamp) && CommonUtil.isNotEmpty(layout)) {
				return formatTimestamp(Long.valueOf(timeStamp), layout);
			}
		} catch (Exception e) {
			Logger.warn(e.getMessage());
		}
		return "";
	}

	/**
	 * 隐藏软键盘
	 * 
	 * @param activity
	 */
	public static void hideKeyboard(Activity activity) {
		InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (manager != null && activity.getCurrentFocus() != null) {
			IBinder windowToken = activity.getCurrentFocus().getWindowToken();
			if (windowToken != null)
				manager.hideSoftInputFromWindow(windowToken, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * 显示键盘
	 * 
	 * @param view
	 */
	public static void showKeyboard(View view) {
		// Focus is requested first so that the keyboard attaches to this view.
		view.requestFocus();
		InputMethodManager manager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		manager.showSoftInput(view, 0);
	}

	public static void clearDirectory(File dir) {
		if (dir != null && dir.exists() && dir.isDirectory()) {
			// Deletes only the direct entries; File.delete fails on a non-empty subdirectory, so
			// nested content is kept.
			for (File item : dir.listFiles())
				item.delete();
		}
	}

	/**
	 * 判断字符串空
	 * 
	 * @param string
	 * @return
	 */
	public static boolean isEmpty(String string) {
		return (string == null || string.equals("") || string.equals("null"));
	}

	public static boolean isNotEmpty(String string) {
		return !isEmpty(string);
	}

	public static String formatMileageText(String kilometers) {
		if (isEmpty(kilometers))
			kilometers = "0";
		
		String result;
		try {
			DecimalFormat df = new DecimalFormat("###,###,##0.00");
			// Two decimals with grouping: "123456789" becomes 12345.6789, shown as "12,345.68";
			// unparsable text falls back to the raw value with the plain kilometre unit.
			double tenKiloMeters = Double.valueOf(kilometers) / 10000.0;
			result = "行驶里程：" + df.format(tenKiloMeters) + "万公里";
		} catch (NumberFormatException e) {
			e.printStackTrace();
			result = "行驶里程：" + kilometers + "公里";
		}
		return result;
	}

	public static String formatTenThousand(String value) {
		if (isEmpty(value))
			value = "0";

		DecimalFormat df = new DecimalFormat("###,###,##0.00");
		// Starts as the input so that text Double.valueOf cannot parse is returned unchanged;
		// empty input yields "0.00", and "25000" yields "2.50".
		String result = value;
		try {
			double tenKiloMeters = Double.valueOf(value) / 10000.0;
			result = df.format(tenKiloMeters);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return result;
	}
}
