/*
 * Drives the login and register pages through Robolectric against the server that Host prepares,
 * and checks toasts, page finishing and what UserPrefs keeps. The login test first registers a
 * user through Host, then opens the login page from the main activity's mine tab and follows the
 * started intent into a SubPageActivity. The register test loads a captcha image before it
 * submits, and it also checks a duplicate number. The form test shows which field each check looks
 * at first. The last test pins PhoneUtil's mobile and email patterns. The type and tap helpers are
 * reused by PersonalTest.
 */
package com.dalvelia.lemonmarket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvelia.lemonmarket.fragment.LoginFragment;
import com.dalvelia.lemonmarket.fragment.SignInFragment;
import com.dalvelia.lemonmarket.util.PhoneUtil;
import com.dalvelia.lemonmarket.util.UserPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Login, register with captcha; the login and register form checks; PhoneUtil's rules. */
@RunWith(RobolectricTestRunner.class)
public class LoginRegisterTest {

	@Before
	public void setUp() throws Exception {
		// Sets up the device with a city before each test, and every test here relies on it.
		Host.device("北京");
	}

	/**
	 * Sets the text directly, so no key events or IME run.
	 */
	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Taps, then waits for the given toast. */
	static void tap(Activity a, int id, String toast) {
		// Resetting first means a toast from an earlier step cannot satisfy the wait, so two taps
		// in a row that expect the same text are each checked.
		ShadowToast.reset();
		a.findViewById(id).performClick();
		// The expected text also serves as the assertion message.
		assertTrue(toast, Host.waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast())));
	}

	@Test
	public void loginFromMineStoresUserAndHeaderShowsMobile() {
		String mobile = Host.phone();
		// register returns the new user's id, which is later compared with what login stores.
		String id = Host.register(mobile, "secret1");
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		// Tab index 3 is the fourth tab, and the wait covers its views being inflated after
		// selection.
		main.get().selectTab(3);
		assertTrue(Host.waitFor(() -> main.get().findViewById(R.id.userNameTv) != null));
		main.get().findViewById(R.id.loginBtn).performClick();
		// getNextStartedActivity consumes the intent, and SubPageActivity hosts the fragment named
		// by the className extra.
		Intent next = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(LoginFragment.class.getName(), next.getStringExtra("className"));
		SubPageActivity login = Robolectric.buildActivity(SubPageActivity.class, next).setup().get();

		EditText phoneEdt = login.findViewById(R.id.phoneEdt), pwd = login.findViewById(R.id.pwdEdt);
		phoneEdt.setText("13800000000");
		// delBtn empties the phone field.
		login.findViewById(R.id.delBtn).performClick();
		assertEquals("", phoneEdt.getText().toString());
		assertTrue(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);
		// Two taps on the eye toggle the password from hidden to shown and back.
		login.findViewById(R.id.eyeBtn).performClick();
		assertFalse(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);
		login.findViewById(R.id.eyeBtn).performClick();
		assertTrue(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);

		phoneEdt.setText(mobile);
		pwd.setText("secret2");
		// With the wrong password the page stays open and userId stays as an empty string.
		tap(login, R.id.loginBtn, "手机号或密码错误");
		assertFalse(login.isFinishing());
		assertEquals("", UserPrefs.getValue("userId"));

		pwd.setText("secret1");
		tap(login, R.id.loginBtn, "登录成功");
		assertTrue(login.isFinishing());
		assertEquals(id, UserPrefs.getValue("userId"));
		assertEquals(mobile, UserPrefs.getValue("mobile"));
		// Pausing and resuming main lets the mine tab re-read the stored user, so its header shows
		// the mobile and hides the login button.
		main.pause().resume();
		assertEquals(mobile, ((TextView) main.get().findViewById(R.id.userNameTv)).getText().toString());
		assertEquals(View.GONE, main.get().findViewById(R.id.loginBtn).getVisibility());
	}

	@Test
	public void registerWithCaptchaFromLoginPage() throws Exception {
		// SearchTest.page builds a SubPageActivity that hosts the given fragment.
		SubPageActivity login = SearchTest.page(LoginFragment.class).get();
		// The sign-in button finishes the login page and starts the register page in its place.
		login.findViewById(R.id.signinBtn).performClick();
		assertTrue(login.isFinishing());
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(SignInFragment.class.getName(), next.getStringExtra("className"));
		SubPageActivity reg = Robolectric.buildActivity(SubPageActivity.class, next).setup().get();
		ImageView code = reg.findViewById(R.id.codeIv);
		// Picasso batches its completions on a delay of the looper clock: let that clock run.
		assertTrue(Host.waitFor(() -> {
			// Each poll moves the main looper clock 250 ms forward, so simulated time keeps
			// passing until the image is set.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
			return code.getDrawable() != null;
		}));
		// Fetching the captcha leaves a non-empty sid in UserPrefs.
		assertFalse(UserPrefs.getValue("sid").isEmpty());

		String mobile = Host.phone();
		type(reg, R.id.phoneEdt, mobile);
		type(reg, R.id.pwdEdt, "secret1");
		type(reg, R.id.pwdEdt2, "secret1");
		type(reg, R.id.veryfiEdt, "abcd");
		// A wrong captcha gets its own toast, and only the code from Host.captcha is then
		// accepted.
		tap(reg, R.id.buttonOnClick, "验证码错误");
		type(reg, R.id.veryfiEdt, Host.captcha());
		tap(reg, R.id.buttonOnClick, "注册成功");
		assertTrue(reg.isFinishing());
		// A successful registration also logs the user in, storing the mobile and a userId.
		assertEquals(mobile, UserPrefs.getValue("mobile"));
		assertFalse(UserPrefs.getValue("userId").isEmpty());

		// The same mobile on a fresh register page gets the duplicate-number toast, and the page
		// stays open.
		SubPageActivity again = SearchTest.page(SignInFragment.class).get();
		type(again, R.id.phoneEdt, mobile);
		type(again, R.id.pwdEdt, "other1");
		type(again, R.id.pwdEdt2, "other1");
		tap(again, R.id.buttonOnClick, "该手机号已注册");
		assertFalse(again.isFinishing());
	}

	@Test
	public void loginAndRegisterFormsCheckInOrder() {
		SubPageActivity login = SearchTest.page(LoginFragment.class).get();
		// The 128 prefix fails the phone check, so the phone is checked before the password.
		type(login, R.id.phoneEdt, "12812345678");
		tap(login, R.id.loginBtn, "请输入手机号码");
		type(login, R.id.phoneEdt, "13812345678");
		// A password made only of spaces gets the empty-password toast.
		type(login, R.id.pwdEdt, "   ");
		tap(login, R.id.loginBtn, "请输入密码");
		assertFalse(login.isFinishing());

		SubPageActivity reg = SearchTest.page(SignInFragment.class).get();
		// On the register page the phone is also checked first, even when a password is filled in.
		type(reg, R.id.pwdEdt, "a");
		tap(reg, R.id.buttonOnClick, "请输入手机号码");
		type(reg, R.id.phoneEdt, "13812345678");
		// Either password field left empty gives the same toast, and both cases are tried.
		type(reg, R.id.pwdEdt, "");
		type(reg, R.id.pwdEdt2, "a");
		tap(reg, R.id.buttonOnClick, "请输入密码");
		type(reg, R.id.pwdEdt, "a");
		type(reg, R.id.pwdEdt2, "");
		tap(reg, R.id.buttonOnClick, "请输入密码");
		type(reg, R.id.pwdEdt2, "b");
		// A mismatch is reported only once both password fields are filled.
		tap(reg, R.id.buttonOnClick, "两次输入的密码不一致");
		assertFalse(reg.isFinishing());
		// No failed check stores a user.
		assertEquals("", UserPrefs.getValue("userId"));
	}

	@Test
	public void phoneUtilMobileAndEmailRules() {
		// Accepts 11 digits starting 13 or 19 and rejects the 12 prefix, 10 and 12 digits, and a
		// leading space; null returns false instead of throwing.
		assertTrue(PhoneUtil.isPhoneNumber("13812345678"));
		assertTrue(PhoneUtil.isPhoneNumber("19912345678"));
		assertFalse(PhoneUtil.isPhoneNumber("12812345678"));
		assertFalse(PhoneUtil.isPhoneNumber("1381234567"));
		assertFalse(PhoneUtil.isPhoneNumber("138123456789"));
		assertFalse(PhoneUtil.isPhoneNumber(" 13812345678"));
		assertFalse(PhoneUtil.isPhoneNumber(null));
		// Dots, plus and hyphens pass, while a domain without a dot, an empty local part and a
		// space are rejected.
		assertTrue(PhoneUtil.isEmail("a.b+c@mail-x.com.cn"));
		assertFalse(PhoneUtil.isEmail("a@b"));
		assertFalse(PhoneUtil.isEmail("@b.cn"));
		assertFalse(PhoneUtil.isEmail("a b@c.cn"));
	}
}
