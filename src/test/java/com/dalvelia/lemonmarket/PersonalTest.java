/*
 * Exercises the personal info page and its edit pages, the settings page, and how result codes
 * pass between pages, with a user logged in through Host.login in setUp. open clicks a view and
 * builds the SubPageActivity from the intent it started. edit then waits for that page to finish
 * with result 200 and hands the result back to the parent, which reloads user info from the
 * server. The form tests show which field each check looks at first. The helpers type, tap and
 * page come from LoginRegisterTest and SearchTest.
 */
package com.dalvelia.lemonmarket;

import static com.dalvelia.lemonmarket.SearchTest.page;
import static com.dalvelia.lemonmarket.LoginRegisterTest.tap;
import static com.dalvelia.lemonmarket.LoginRegisterTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.dalvelia.lemonmarket.entity.car.UserInfoEntity;
import com.dalvelia.lemonmarket.fragment.AssessFragment;
import com.dalvelia.lemonmarket.fragment.AssessResultFragment;
import com.dalvelia.lemonmarket.fragment.BaseFragment;
import com.dalvelia.lemonmarket.fragment.LoginFragment;
import com.dalvelia.lemonmarket.fragment.mine.PersonalFragment;
import com.dalvelia.lemonmarket.fragment.mine.SettingFragment;
import com.dalvelia.lemonmarket.fragment.modify.BindEmailFragment;
import com.dalvelia.lemonmarket.fragment.modify.ModifyNameAgeFragment;
import com.dalvelia.lemonmarket.fragment.modify.ModifyPwdFragment;
import com.dalvelia.lemonmarket.util.UserPrefs;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.function.Consumer;

/** Personal info and its edit pages, settings; the email, password and name form checks; result codes 1 and 200. */
@RunWith(RobolectricTestRunner.class)
public class PersonalTest {
	/**
	 * The mobile of the user that setUp logged in, which the personal page must show.
	 */
	private String mobile;

	@Before
	public void setUp() throws Exception {
		Host.device("北京");
		// Host.login returns the mobile it logged in with.
		mobile = Host.login();
	}

	static String text(SubPageActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void shows(SubPageActivity a, int id, String value) {
		// Polls instead of reading once, because the page fills in only after its user info
		// request returns.
		assertTrue(value, Host.waitFor(() -> value.equals(text(a, id))));
	}

	/** Taps the view and opens the page it starts. */
	static SubPageActivity open(SubPageActivity from, int id) {
		from.findViewById(id).performClick();
		// The intent is consumed here, so opening the same view again needs a new click.
		Intent i = shadowOf(from).getNextStartedActivity();
		return Robolectric.buildActivity(SubPageActivity.class, i).setup().get();
	}

	/** Opens the page, lets it act, expects result 200 and hands it back. */
	static void edit(SubPageActivity from, int id, Consumer<SubPageActivity> act) {
		SubPageActivity sub = open(from, id);
		act.accept(sub);
		assertTrue(Host.waitFor(sub::isFinishing));
		assertEquals(200, shadowOf(sub).getResultCode());
		// The finished sub page's result reaches the parent only through receiveResult, and on 200
		// the parent reloads the user info.
		shadowOf(from).receiveResult(sub.getIntent(), 200, null);
	}

	@Test
	public void personalInfoEditsAreSentAndReloaded() {
		SubPageActivity p = page(PersonalFragment.class).get();
		shows(p, R.id.bind_phone, mobile);
		// A new user shows age 0.
		assertEquals("0岁", text(p, R.id.age));
		edit(p, R.id.nickName, a -> {
			type(a, R.id.edt0, "小柠檬");
			a.findViewById(R.id.register).performClick();
		});
		shows(p, R.id.nickName, "小柠檬");
		// The sex page saves as soon as a choice is tapped, with no submit button.
		edit(p, R.id.sex, a -> a.findViewById(R.id.girl).performClick());
		shows(p, R.id.sex, "女");
		// Asserting the name and sex after the age edit shows that each reload keeps the earlier
		// edits.
		edit(p, R.id.age, a -> a.findViewById(R.id.an_sex3).performClick());
		shows(p, R.id.age, "40岁");
		assertEquals("小柠檬", text(p, R.id.nickName));
		assertEquals("女", text(p, R.id.sex));
		// Binding an email needs the current password, and a wrong one keeps the page open with a
		// toast.
		edit(p, R.id.bind_email, a -> {
			type(a, R.id.edt0, "secret9");
			type(a, R.id.edt1, "me@lemon.cn");
			tap(a, R.id.register, "密码错误");
			assertFalse(a.isFinishing());
			type(a, R.id.edt0, "secret1");
			a.findViewById(R.id.register).performClick();
		});
		shows(p, R.id.bind_email, "me@lemon.cn");
	}

	@Test
	public void unknownUserAndLogoutClearUserData() {
		SubPageActivity p = page(PersonalFragment.class).get();
		shows(p, R.id.bind_phone, mobile);
		// Logout asks first, and the positive button clears userId and mobile and finishes the
		// page.
		p.findViewById(R.id.logout).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(Host.waitFor(() -> UserPrefs.getValue("userId").isEmpty()));
		assertEquals("", UserPrefs.getValue("mobile"));
		assertTrue(p.isFinishing());

		// For a userId the server does not know, the page finishes with the login-first toast and
		// clears the stored mobile.
		UserPrefs.putValue("userId", "no-such-user");
		UserPrefs.putValue("mobile", mobile);
		SubPageActivity q = page(PersonalFragment.class).get();
		assertTrue(Host.waitFor(q::isFinishing));
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertEquals("", UserPrefs.getValue("mobile"));
	}

	@Test
	public void settingsOpenPagesClearCacheAndCall() throws Exception {
		SubPageActivity s = page(SettingFragment.class).get();
		SubPageActivity p = open(s, R.id.personal_info);
		shows(p, R.id.bind_phone, mobile);

		// clear_cache_pic must delete files under picasso-cache in the cache directory.
		File pic = new File(s.getCacheDir(), "picasso-cache/a.png");
		pic.getParentFile().mkdirs();
		assertTrue(pic.createNewFile());
		tap(s, R.id.clear_cache_pic, "已清理图片缓存");
		assertFalse(pic.exists());

		SubPageActivity pwd = open(s, R.id.modify_password);
		assertEquals(ModifyPwdFragment.class.getName(), pwd.getIntent().getStringExtra("className"));
		type(pwd, R.id.edt0, "secret9");
		type(pwd, R.id.edt1, "newpass1");
		type(pwd, R.id.edt2, "newpass1");
		// A wrong old password gets a toast; the right one sets result 200 and finishes the page.
		tap(pwd, R.id.register, "原密码错误");
		type(pwd, R.id.edt0, "secret1");
		tap(pwd, R.id.register, "密码修改成功");
		assertEquals(200, shadowOf(pwd).getResultCode());
		assertTrue(pwd.isFinishing());
		// Logging in with the new password shows the change reached the server.
		SubPageActivity login = page(LoginFragment.class).get();
		type(login, R.id.phoneEdt, mobile);
		type(login, R.id.pwdEdt, "newpass1");
		tap(login, R.id.loginBtn, "登录成功");

		// The call dialog's button starts ACTION_DIAL with the number and dismisses the dialog.
		s.findViewById(R.id.contact_customer_service).performClick();
		Dialog call = ShadowDialog.getLatestDialog();
		assertTrue(call.isShowing());
		call.findViewById(R.id.btn_call).performClick();
		Intent dial = shadowOf(s).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:4000000000", dial.getDataString());
		assertFalse(call.isShowing());

		// After everything is cleared, both entries only toast and start no page.
		UserPrefs.clearAll();
		tap(s, R.id.personal_info, "未登录");
		tap(s, R.id.modify_password, "未登录");
		assertNull(shadowOf(s).getNextStartedActivity());
	}

	@Test
	public void emailPasswordAndNameFormsCheckInOrder() {
		// Bind email checks the current password first, then an email that is blank after
		// trimming, then its format, and an address without a dot after @ fails.
		SubPageActivity e = page(BindEmailFragment.class).get();
		type(e, R.id.edt1, "me@lemon.cn");
		tap(e, R.id.register, "请输入当前密码");
		type(e, R.id.edt0, "secret1");
		type(e, R.id.edt1, " ");
		tap(e, R.id.register, "请输入邮箱");
		type(e, R.id.edt1, "me@lemon");
		tap(e, R.id.register, "邮箱格式不正确");
		assertFalse(e.isFinishing());

		// The password page checks the current password first and only then compares the two new
		// ones.
		SubPageActivity w = page(ModifyPwdFragment.class).get();
		type(w, R.id.edt1, "a");
		type(w, R.id.edt2, "a");
		tap(w, R.id.register, "请输入密码");
		type(w, R.id.edt0, "secret1");
		type(w, R.id.edt2, "b");
		tap(w, R.id.register, "两次输入的密码不一致");
		assertFalse(w.isFinishing());

		// The name page reads a userInfo extra, and an empty UserInfoEntity has no sex or age set.
		Bundle b = new Bundle();
		b.putString("className", ModifyNameAgeFragment.class.getName());
		b.putSerializable("userInfo", new UserInfoEntity());
		SubPageActivity n = Robolectric.buildActivity(SubPageActivity.class, new Intent().putExtras(b)).setup().get();
		type(n, R.id.edt0, "");
		tap(n, R.id.register, "请输入");
		assertFalse(n.isFinishing());
		// a nickname saved for a user without sex and age leaves those unset
		type(n, R.id.edt0, "小柠檬");
		n.findViewById(R.id.register).performClick();
		assertTrue(Host.waitFor(n::isFinishing));
		// Host.call returns the data of a signed request made for the logged-in user.
		JSONObject info = Host.call("user/getUserInfo");
		assertEquals("小柠檬||", info.optString("name") + "|" + info.optString("sex") + "|" + info.optString("age"));
		// Opened without a userInfo extra, the page finishes at once.
		assertTrue(page(ModifyNameAgeFragment.class).get().isFinishing());
	}

	@Test
	public void resultCodesHandOff() {
		SubPageActivity p = page(PersonalFragment.class).get();
		shows(p, R.id.bind_phone, mobile);
		edit(p, R.id.sex, a -> a.findViewById(R.id.girl).performClick());
		shows(p, R.id.sex, "女");
		SubPageActivity sex = open(p, R.id.sex);
		// Index 2 of the compound drawables is the right-hand one, which marks only the current
		// choice.
		assertNotNull(((TextView) sex.findViewById(R.id.girl)).getCompoundDrawables()[2]);
		assertNull(((TextView) sex.findViewById(R.id.boy)).getCompoundDrawables()[2]);
		sex.findViewById(R.id.boy).performClick();
		assertTrue(Host.waitFor(sex::isFinishing));
		// Result 0 starts no reload, so the latest dialog stays the same one.
		Dialog before = ShadowDialog.getLatestDialog();
		shadowOf(p).receiveResult(sex.getIntent(), 0, null);
		assertSame(before, ShadowDialog.getLatestDialog());
		shadowOf(p).receiveResult(sex.getIntent(), 200, null);
		shows(p, R.id.sex, "男");

		SubPageActivity result = page(AssessResultFragment.class).get();
		// The assess result page sets result 1 as soon as it opens.
		assertEquals(1, shadowOf(result).getResultCode());
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Tab index 2 hosts the AssessFragment found in realtabcontent below.
		main.selectTab(2);
		assertTrue(Host.waitFor(() -> main.findViewById(R.id.kmEdt) != null));
		TextView km = main.findViewById(R.id.kmEdt);
		km.setText("3");
		AssessFragment assess = (AssessFragment) main.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
		// From the detail request, result 200 keeps the typed mileage and result 1 clears it.
		assess.onActivityResult(BaseFragment.REQUESTD_DETAIL, 200, null);
		assertEquals("3", km.getText().toString());
		assess.onActivityResult(BaseFragment.REQUESTD_DETAIL, 1, null);
		assertEquals("", km.getText().toString());
	}
}
