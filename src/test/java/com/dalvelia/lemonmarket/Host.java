package com.dalvelia.lemonmarket;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.TabHost;

import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.Tricks.InfinitePagerAdapter;
import com.daimajia.slider.library.Tricks.ViewPagerEx;
import com.dalvelia.lemonmarket.entity.car.DataEntity;
import com.dalvelia.lemonmarket.entity.car.Header;
import com.dalvelia.lemonmarket.net.ApiCallback;
import com.dalvelia.lemonmarket.net.ApiClient;
import com.dalvelia.lemonmarket.util.PasswordHasher;
import com.dalvelia.lemonmarket.util.UserPrefs;

import apiserver.ApiServer;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;

/** The host's part for the start and the tests: the API stand-in, the device's identity, a location fix. */
public final class Host {
	private static ApiServer server;

	/** Starts the API stand-in once and points the app's setting at it. */
	public static synchronized void startServer() {
		if (server == null) {
			server = ApiServer.start(0);
			System.setProperty("api.base", "http://127.0.0.1:" + server.port() + "/api/");
		}
	}

	/** Runs r with the app pointed at a server that answers every request with this reply. */
	public static void replying(String reply, Runnable r) throws IOException {
		HttpServer other = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		other.createContext("/", ex -> {
			byte[] body = reply.getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, body.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		});
		other.start();
		String base = System.getProperty("api.base");
		System.setProperty("api.base", "http://127.0.0.1:" + other.getAddress().getPort() + "/api/");
		try {
			r.run();
		} finally {
			System.setProperty("api.base", base);
			other.stop(0);
		}
	}

	/** The device: a phone id (every request sends it) and a last known fix in the given city. */
	public static void device(String city) throws ReflectiveOperationException {
		startServer();
		// UserPrefs keeps the preferences of the first Application it met: each test has a new one.
		Field prefs = UserPrefs.class.getDeclaredField("prefs");
		prefs.setAccessible(true);
		prefs.set(null, null);
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(39.9);
		fix.setLongitude(116.4);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		Geocoding.city = city;
	}

	/** The platform's geocoder: the device's fix lies in this city (robolectric.properties registers it). */
	@Implements(Geocoder.class)
	public static class Geocoding {
		static String city;

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			Address address = new Address(Locale.CHINA);
			address.setLocality(city);
			address.setPostalCode("131");
			return city == null ? Collections.<Address>emptyList() : Collections.singletonList(address);
		}
	}

	/** The platform's own TabHost code runs, so the app's tab bar shows (Robolectric's stock shadow adds no indicators). */
	@Implements(TabHost.class)
	public static class Tabs extends ShadowViewGroup {
	}

	/** The platform's own TabSpec, for the same reason. */
	@Implements(TabHost.TabSpec.class)
	public static class TabSpecs {
	}

	/** The captcha the API stand-in drew for the app's sid (the app itself gets only its picture). */
	@SuppressWarnings("unchecked")
	public static String captcha() throws ReflectiveOperationException {
		Field captchas = ApiServer.class.getDeclaredField("captchas");
		captchas.setAccessible(true);
		return ((Map<String, String>) captchas.get(server)).get(UserPrefs.getValue("sid"));
	}

	/** A phone number no account has yet (the server's accounts live as long as the JVM). */
	public static String phone() {
		return "139" + String.format("%08d", System.nanoTime() % 100000000L);
	}

	/** Registers through the app's request path and returns the new user id. */
	public static String register(String mobile, String pwd) {
		String id = call("user/register", "mobile", mobile, "password", PasswordHasher.hash(pwd)).optString("userId");
		assertFalse(id.isEmpty());
		return id;
	}

	/** One request through the app's ApiClient; returns the reply's data. */
	public static JSONObject call(String path, String... kv) {
		Map<String, String> params = new TreeMap<>();
		for (int i = 0; i < kv.length; i += 2)
			params.put(kv[i], kv[i + 1]);
		JSONObject[] data = { null };
		ApiClient.send(path, params, new ApiCallback<DataEntity>() {
			@Override
			public void doFailure(Header header) {
				throw new AssertionError(path + ": " + header.getMessage());
			}

			@Override
			public void doSuccess(DataEntity entity) {
			}

			@Override
			public void doSuccess(JSONObject json) {
				data[0] = json == null ? new JSONObject() : json;
			}
		});
		assertTrue(Host.waitFor(() -> data[0] != null));
		return data[0];
	}

	/** A new account (password "secret1"), kept as the app keeps a login; returns the mobile. */
	public static String login() {
		String mobile = phone();
		UserPrefs.putValue("userId", register(mobile, "secret1"));
		UserPrefs.putValue("mobile", mobile);
		return mobile;
	}

	/** Whether the slider has its slides yet: before that its getCurrentSlider divides by zero. */
	public static boolean slides(SliderLayout slider) {
		ViewPagerEx pager = (ViewPagerEx) slider.findViewById(com.daimajia.slider.library.R.id.daimajia_slider_viewpager);
		return ((InfinitePagerAdapter) pager.getAdapter()).getRealCount() > 0;
	}

	/** Runs the main looper until the condition holds (replies come from other threads), at most 10 s. */
	public static boolean waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
	}
}
