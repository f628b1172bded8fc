/*
 * Builds signed GET URLs for the API and sends them through xUtils HttpUtils. buildSignedParams
 * first adds client, device, time, city and login fields to the caller's map and hashes them into
 * a digest. The query is then written from that same map, so it carries the added fields, and the
 * digest goes last. send repeats the buildUrl steps, adds the stored sid as a session cookie, and
 * reports a missing network through onNetError instead of onFailure.
 */
package com.dalvelia.lemonmarket.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dalvelia.lemonmarket.HCHCApplication;
import com.dalvelia.lemonmarket.R;
import com.dalvelia.lemonmarket.util.CommonUtil;
import com.dalvelia.lemonmarket.util.DeviceUtil;
import com.dalvelia.lemonmarket.util.Logger;
import com.dalvelia.lemonmarket.util.PasswordHasher;
import com.dalvelia.lemonmarket.util.UserPrefs;
import com.dalvelia.lemonmarket.widgets.ToastUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

public class ApiClient {

	/** The API server; the system property "api.base" points the app at another one. */
	public static final String BASE = "https://api.usedcars.example/api/";

	/**
	 * 创建URL
	 * 
	 * @param url
	 *            请求的url
	 * @param params
	 *            参数列表
	 */
	public static String buildUrl(String url, Map<String, String> params) {
		StringBuilder urlBuilder = new StringBuilder();
		urlBuilder.append(System.getProperty("api.base", BASE)).append(url);

		// Without params, the URL is just the base plus url, with no query and no digest.
		if (params != null) {
			// Signing must run before the loop below, because it adds fields that the query has to
			// include.
			String digest = buildSignedParams(params);

			StringBuilder param = new StringBuilder();
			Iterator<Map.Entry<String, String>> iter = params.entrySet().iterator();
			try {
				// 中文乱码问题, 编码
				urlBuilder.append("?");
				while (iter.hasNext()) {
					Map.Entry<String, String> entry = iter.next();
					// Keys and values are URL-encoded as UTF-8, e.g. q="a b" becomes q=a+b; the
					// digest is appended unencoded.
					param.append(URLEncoder.encode(entry.getKey(), "UTF-8"))
							.append('=')
							.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
					if (iter.hasNext()) {
						param.append('&');
					}
				}
				urlBuilder.append(param.toString());

				if (CommonUtil.isNotEmpty(digest)) {
					urlBuilder.append('&');
					urlBuilder.append("digest");
					urlBuilder.append('=');
					urlBuilder.append(digest);
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		Logger.warn("URL:" + urlBuilder.toString());
		return urlBuilder.toString();
	}

	/**
	 * 组装签名Map
	 * 
	 * @param map
	 */
	public static String buildSignedParams(Map<String, String> map) {
		String signedParam = null;
		if (map != null) {
			// The map is changed in place, so the caller's map keeps these fields after the call,
			// and any existing keys with these names are overwritten.
			map.put("clientVersion", CommonUtil.getVersionName());
			map.put("clientSource", "android");
			map.put("apiVersion", "1.0.0");
			map.put("token", DeviceUtil.getDeviceId(HCHCApplication
					.getInstance()));
			// The millisecond timestamp makes the digest differ between otherwise identical
			// requests.
			map.put("t", System.currentTimeMillis() + "");
			map.put("cityName",
					UserPrefs.getValueOrDefault("city_name", "全国"));
			String sid = UserPrefs.getValue("sid");
			if (CommonUtil.isNotEmpty(sid)) {
				map.put("sid", sid);
			}
			String accessToken = UserPrefs.getValue("accessToken");
			if (CommonUtil.isNotEmpty(accessToken)) {
				map.put("accessToken", accessToken);
			}
			String userId = UserPrefs.getValue("userId");
			if (CommonUtil.isNotEmpty(userId))
				map.put("userId", userId);

			StringBuilder paramsBuilder = new StringBuilder();
			// The sign string is the sign key, then every key followed by its value with no
			// separators in map iteration order, then the key again; e.g. a=1, b=2 gives key +
			// "a1b2" + key. A HashMap and a LinkedHashMap with the same entries may order them
			// differently and so give different digests.
			Iterator<Map.Entry<String, String>> iter = map.entrySet().iterator();
			// 签名秘钥放在参数前
			paramsBuilder.append("YOUR_SIGN_KEY");
			while (iter.hasNext()) {
				Map.Entry<String, String> entry = iter.next();
				paramsBuilder.append(entry.getKey()).append(entry.getValue());
			}
			// 在参数尾部拼上签名秘钥
			paramsBuilder.append("YOUR_SIGN_KEY");
			String signStr = paramsBuilder.toString();
			signedParam = PasswordHasher.hash(signStr);
		}
		return signedParam;
	}

	/**
	 * 请求
	 * 
	 * @param url
	 * @param params
	 * @param callBack
	 */
	public static void send(String url, Map<String, String> params,
			RequestCallBack<String> callBack) {
		// When offline, no request is sent: the user sees a toast, and only ApiCallback subclasses
		// are told, through onNetError; other callbacks receive no call at all.
		if (!isNetworkAvailable(HCHCApplication.getInstance())) {
			ToastUtils.show(HCHCApplication.getInstance(),
					R.string.net_remind);
			if (callBack instanceof ApiCallback) {
				((ApiCallback<?>) callBack).onNetError();
			}
		} else {
			// --------------- URL ----------------
			StringBuilder urlBuilder = new StringBuilder();
			urlBuilder.append(System.getProperty("api.base", BASE)).append(url);

			if (params != null) {
				String digest = buildSignedParams(params);

				StringBuilder param = new StringBuilder();
				Iterator<Map.Entry<String, String>> iter = params.entrySet()
						.iterator();
				try {
					// 修复中文乱码问题
					urlBuilder.append("?");
					while (iter.hasNext()) {
						Map.Entry<String, String> entry = iter.next();
						param.append(URLEncoder.encode(entry.getKey(), "UTF-8"))
								.append('=')
								.append(URLEncoder.encode(entry.getValue(),
										"UTF-8"));
						if (iter.hasNext()) {
							param.append('&');
						}
					}
					urlBuilder.append(param.toString());

					if (CommonUtil.isNotEmpty(digest)) {
						urlBuilder.append('&');
						urlBuilder.append("digest");
						urlBuilder.append('=');
						urlBuilder.append(digest);
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					Logger.warn("URL:UnsupportedEncodingException"
							+ urlBuilder.toString());
				}
			}
			Logger.warn("URL:" + urlBuilder.toString());
			// --------------- URL END ----------------

			// 开始发送
			HttpUtils http = new HttpUtils();

			RequestParams requestParams = new RequestParams("UTF-8");
			String sid = UserPrefs.getValue("sid");
			// The stored sid goes out as the PHPSESSID cookie, and also as a query parameter when
			// params are given.
			if (CommonUtil.isNotEmpty(sid))
				requestParams.addHeader("Cookie", "PHPSESSID=" + sid);
			
			// 设置最大重试次数
			http.configRequestRetryCount(2);
			// 设置超时时间 10s
			http.configSoTimeout(10 * 1000);
			// 无缓存
			http.configDefaultHttpCacheExpiry(0);
			http.send(HttpMethod.GET, urlBuilder.toString(), requestParams,
					callBack);
		}
	}

	/**
	 * 判断当前网络状态是否为可用
	 * 
	 * @param context
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiNetInfo = connectivity
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobNetInfo = connectivity
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// Only Wi-Fi and mobile are checked, so a device connected through another network type
		// counts as offline.
		if ((wifiNetInfo == null || !wifiNetInfo.isConnected())
				&& (mobNetInfo == null || !mobNetInfo.isConnected())) {
			// 没有可用网络
			return false;
		} else {
			return true;
		}
	}
}
