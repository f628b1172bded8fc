/*
 * Tests ApiClient and ApiCallback: request signing and session keeping against the server, the
 * exact URL that buildUrl produces, and how a callback sorts a reply into its hooks. Ids records
 * each hook it reaches in the static log and keeps the last value in a static field. send fires a
 * real request and waits for json or fail. reply hands a body straight to onSuccess, so parsing is
 * tested without any network. setUp clears the log before each test.
 */
package com.dalvelia.lemonmarket;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;

import com.dalvelia.lemonmarket.entity.car.DataEntity;
import com.dalvelia.lemonmarket.entity.car.Header;
import com.dalvelia.lemonmarket.entity.car.IdNameListEntity;
import com.dalvelia.lemonmarket.net.ApiCallback;
import com.dalvelia.lemonmarket.net.ApiClient;
import com.dalvelia.lemonmarket.util.PasswordHasher;
import com.dalvelia.lemonmarket.util.UserPrefs;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
	/** What reached the callbacks' hooks, in order (static: doCache runs inside the constructor). */
	static final List<String> log = new ArrayList<String>();
	/**
	 * The last value each hook received; these are null when a reply carried no data.
	 */
	static IdNameListEntity entity;
	static JSONObject data;
	static Header failure;

	/**
	 * The three constructors cover a plain callback, one with a cache key whose stored reply comes
	 * back through doCache, and one with a context that shows a progress dialog.
	 */
	static class Ids extends ApiCallback<IdNameListEntity> {
		Ids() {}
		Ids(String cacheKey) { super(cacheKey); }
		Ids(Context context) { super(context); }
		/**
		 * Calling super keeps the progress dialog that the context variant shows.
		 */
		@Override public void onStart() { super.onStart(); log.add("start"); }
		@Override public void onNetError() { log.add("offline"); }
		@Override public void doCache(IdNameListEntity e) { log.add("cache"); entity = e; }
		@Override public void doSuccess(IdNameListEntity e) { log.add("entity"); entity = e; }
		@Override public void doSuccess(JSONObject d) { log.add("json"); data = d; }
		@Override public void doFailure(Header h) { log.add("fail"); failure = h; }
	}

	@Before
	public void setUp() throws Exception {
		Host.device("北京");
		log.clear();
	}

	/**
	 * Clearing first leaves only this request's hooks in the log, and the wait ends on either
	 * outcome.
	 */
	private static void send(String path, Map<String, String> params) {
		log.clear();
		ApiClient.send(path, params, new Ids());
		assertTrue(Host.waitFor(() -> log.contains("json") || log.contains("fail")));
	}

	private static void reply(ApiCallback<?> c, String body) {
		log.clear();
		// Nothing is sent, so any body can be tried, including one that is not JSON.
		c.onSuccess(new ResponseInfo<String>(body));
	}

	@Test
	public void requestsAreSignedAndKeepTheSession() {
		send("user/getUserInfo", new TreeMap<String, String>());
		// Without a user id the server answers code 512, which goes to doFailure with no entity.
		assertEquals("[start, fail]", log.toString()); // code 512: not logged in
		assertEquals(512, failure.getCode());
		assertEquals("请先登录", failure.getMessage());

		send("tool/getSID", new TreeMap<String, String>());
		// On success the entity hook runs before the JSON hook, and the reply's sid is stored.
		assertEquals("[start, entity, json]", log.toString()); // the digest was accepted
		String sid = UserPrefs.getValue("sid");
		assertFalse(sid.isEmpty());

		// "139" plus the first 8 digits of nanoTime makes an 11-digit mobile that is unlikely to
		// repeat between runs.
		String mobile = "139" + String.valueOf(System.nanoTime()).substring(0, 8);
		TreeMap<String, String> p = new TreeMap<String, String>();
		p.put("mobile", mobile);
		p.put("password", PasswordHasher.hash("secret1"));
		send("user/register", p);
		// Storing the returned userId makes later signed requests carry it, so getUserInfo now
		// succeeds and returns the registered number as tel.
		UserPrefs.putValue("userId", data.optString("userId"));
		send("user/getUserInfo", new TreeMap<String, String>());
		assertEquals("[start, entity, json]", log.toString());
		assertEquals(mobile, data.optString("tel"));

		// offline: a toast and onNetError, nothing sent
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With both network types removed, ApiClient shows the toast and calls only onNetError,
		// and onStart is not reached.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		log.clear();
		ApiClient.send("tool/getHotCity", new TreeMap<String, String>(), new Ids());
		assertEquals("[offline]", log.toString());
		assertEquals("网络不可用，请检查网络设置", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void buildUrlEncodesSortedPairsAndAppendsTheDigestLast() throws Exception {
		TreeMap<String, String> p = new TreeMap<String, String>();
		// The value holds a space, an ampersand and an equals sign to check encoding: they become
		// +, %26 and %3D.
		p.put("pkey", "宝马 X5&a=b");
		// buildUrl writes the default and session params into the map it is given, so the
		// TreeMap's sorted key set shows them afterwards, and the digest is not among them.
		String url = ApiClient.buildUrl("index/getSearch", p);
		assertEquals("[apiVersion, cityName, clientSource, clientVersion, pkey, t, token]", p.keySet().toString());
		// With nothing stored in UserPrefs, cityName falls back to 全国, and sid, accessToken and
		// userId are absent.
		assertEquals("1.0.0|全国|android|1.0.0|860000000000001", p.get("apiVersion") + "|" + p.get("cityName") + "|"
				+ p.get("clientSource") + "|" + p.get("clientVersion") + "|" + p.get("token"));
		assertTrue(url, url.startsWith(System.getProperty("api.base") + "index/getSearch?apiVersion=1.0.0&cityName=%E5%85%A8%E5%9B%BD&"));
		assertTrue(url, url.contains("&pkey=%E5%AE%9D%E9%A9%AC+X5%26a%3Db&t="));

		// A sid with a space checks that session values are encoded as well.
		UserPrefs.putValue("sid", "s 1");
		UserPrefs.putValue("accessToken", "a1");
		UserPrefs.putValue("userId", "u1");
		UserPrefs.putValue("city_name", "北京");
		p = new TreeMap<String, String>();
		url = ApiClient.buildUrl("x", p);
		// Recomputes the signature: the sign key, then each key and raw value in sorted order,
		// then the key again, hashed with PasswordHasher; the query holds the encoded values
		// joined by '&', and digest comes last.
		StringBuilder query = new StringBuilder(), signed = new StringBuilder("YOUR_SIGN_KEY");
		for (Map.Entry<String, String> e : p.entrySet()) {
			query.append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8")).append('&');
			signed.append(e.getKey()).append(e.getValue());
		}
		String digest = PasswordHasher.hash(signed.append("YOUR_SIGN_KEY").toString());
		assertEquals(System.getProperty("api.base") + "x?" + query + "digest=" + digest, url);
		// Stored sid, accessToken and userId are copied under the same names, and city_name goes
		// in as cityName.
		assertEquals("s 1|a1|u1|北京", p.get("sid") + "|" + p.get("accessToken") + "|" + p.get("userId") + "|" + p.get("cityName"));
	}

	@Test
	public void apiCallbackCountsOnlyCode200AndCachesOnce() {
		// The bodies use unquoted keys and single quotes, which the JSON parser in use accepts.
		String ok = "{header:{code:200,sid:'s1',accessToken:'a1'},data:{list:[{id:'1',name:'广州'}]}}";
		// With nothing stored under this key yet, construction reaches no hook.
		Ids c = new Ids("cityCache");
		assertTrue(log.isEmpty()); // nothing cached yet
		// Code 200 calls the entity hook and then the JSON hook, saves the header's sid and
		// accessToken, and stores the data object under the cache key.
		reply(c, ok);
		assertEquals("[entity, json]", log.toString());
		assertEquals(200, entity.getHeader().getCode());
		assertEquals("广州", entity.getList().get(0).getName());
		assertEquals("s1|a1", UserPrefs.getValue("sid") + "|" + UserPrefs.getValue("accessToken"));
		assertEquals(data.toString(), UserPrefs.getValue("cityCache"));
		// A second success on the same callback leaves the stored cache as it was.
		reply(c, "{header:{code:200},data:{list:[]}}");
		assertTrue(UserPrefs.getValue("cityCache").contains("广州")); // saved once only
		log.clear();
		// A new callback with the stored key delivers it through doCache while it is being
		// constructed.
		new Ids("cityCache");
		assertEquals("[cache]", log.toString());
		assertEquals("广州", entity.getList().get(0).getName());

		// A non-200 code goes only to doFailure, yet the header's sid is still saved.
		reply(c, "{header:{code:512,message:'请先登录',sid:'s2'}}");
		assertEquals("[fail]", log.toString());
		assertEquals("512 请先登录 s2", failure.getCode() + " " + failure.getMessage() + " " + UserPrefs.getValue("sid"));
		// A body without a header fails with code 0.
		reply(c, "{data:{}}"); // no header
		assertEquals("[fail]", log.toString());
		assertEquals(0, failure.getCode());
		// A body that is not JSON also goes to doFailure.
		reply(c, "<html>");
		assertEquals("[fail]", log.toString());
		// Code 200 without data still counts as success, with both the entity and the data null.
		reply(c, "{header:{code:200}}");
		assertEquals("[entity, json]", log.toString());
		assertNull(entity);
		assertNull(data);
		// Data that cannot be mapped to the entity type turns the reply into a failure with the
		// message data error.
		reply(c, "{header:{code:200},data:{list:'x'}}"); // data that does not fit the entity
		assertEquals("[fail]", log.toString());
		assertEquals("data error", failure.getMessage());
		log.clear();
		// A transport failure reaches doFailure with its message in the Header.
		c.onFailure(new HttpException(0, "timeout"), "timeout");
		assertEquals("[fail]", log.toString());
		assertEquals("timeout", failure.getMessage());

		// without a type argument only the JSON data is delivered
		@SuppressWarnings("rawtypes")
		ApiCallback raw = new ApiCallback() {
			@Override public void doFailure(Header h) { log.add("fail"); }
			@Override public void doSuccess(DataEntity e) { log.add("entity"); }
			@Override public void doSuccess(JSONObject d) { log.add("json"); }
		};
		reply(raw, ok);
		assertEquals("[json]", log.toString());

		// with a context a progress dialog shows until the reply
		Ids shown = new Ids(Robolectric.buildActivity(Activity.class).setup().get());
		// onStart with a context shows a ProgressDialog, and the reply dismisses it.
		shown.onStart();
		ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		reply(shown, ok);
		assertFalse(dialog.isShowing());
	}
}
