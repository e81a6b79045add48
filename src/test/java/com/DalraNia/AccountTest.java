/*
 * Drives the account screens under Robolectric against the test server reached through Host, and
 * checks what they leave in App's store. Helpers register, log in, type and click, and each click
 * is followed by Host.settle before checks run. newPhone gives every test its own number so
 * registrations don't collide. SMS codes are read back from Host.server by phone and business
 * type, matching the type each screen sends.
 */
package com.DalraNia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import entitys.ADDR;
import entitys.USERINFO;

import helper.HttpHelper;
import helper.JSONHelper;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import pub.App;

/** Register, login, forgot and change password, and the menu, through the app's screens. */
public class AccountTest extends AppTest {

	/**
	 * Shared by all tests in the run so numbers never repeat; the first is 13900001001.
	 */
	private static final AtomicInteger PHONES = new AtomicInteger(1000);

	static String newPhone() {
		return "1390000" + PHONES.incrementAndGet();
	}

	/**
	 * Sets the text directly, without key events.
	 */
	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	static void click(Activity activity, int id) throws Exception {
		activity.findViewById(id).performClick();
		Host.settle();
	}

	/** Registers through RegisterActivity, with the code the server "sent"; the user is then stored. */
	static void register(String phone, String password) throws Exception {
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(reg, R.id.editmobile, phone);
		click(reg, R.id.sendlayout);
		// The code is fetched for type "21" after the send click, so it exists by then.
		type(reg, R.id.editcode, Host.server.smsCode(phone, "21"));
		type(reg, R.id.editpass1, password);
		type(reg, R.id.editpass2, password);
		click(reg, R.id.login);
		// A finishing screen is how a successful registration shows.
		assertTrue(reg.isFinishing());
	}

	static LoginActivity login(String phone, String password) throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.editmobile, phone);
		type(login, R.id.editpassword, password);
		click(login, R.id.login);
		return login;
	}

	/** The newest service start; the older ones are dropped. */
	Intent lastService() {
		Intent last = null;
		// getNextStartedService removes one intent per call, so this also empties the queue for
		// later calls.
		for (Intent next; (next = shadowOf(main).getNextStartedService()) != null;)
			last = next;
		return last;
	}

	@Test
	public void registerStoresTheUser() throws Exception {
		String phone = newPhone();
		register(phone, "secret1");
		assertEquals(phone, App.getUserInfo().getPhone());
	}

	@Test
	public void loginShowsTheServersRefusalThenStoresUserAddressAndUnreadAndRestartsPush() throws Exception {
		String phone = newPhone();
		register(phone, "secret1");
		// The address is added straight through HttpHelper while the registered user is still
		// stored; the user is then dropped so login starts signed out.
		ArrayList<NameValuePair> addr = new ArrayList<NameValuePair>();
		addr.add(new BasicNameValuePair("name", "张三"));
		addr.add(new BasicNameValuePair("phone", phone));
		addr.add(new BasicNameValuePair("area", "广东省-广州市-天河区"));
		addr.add(new BasicNameValuePair("addr", "天河路1号"));
		addr.add(new BasicNameValuePair("defaulted", "true"));
		HttpHelper.postData("https://api.express.example/addr/add", addr);
		App.RemoveKey("USERINFO");

		// A wrong password keeps the screen open, shows the server's message and stores no user.
		LoginActivity wrong = login(phone, "nope");
		assertFalse(wrong.isFinishing());
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		assertNull(App.getUserInfo());

		assertTrue(login(phone, "secret1").isFinishing());
		USERINFO user = App.getUserInfo();
		assertEquals(phone, user.getPhone());
		assertEquals("天河路1号", App.getDeaultAddress().getAddr());
		// The unread count is read back as text.
		assertEquals("0", App.getValueOfStr("ureadCount"));
		Intent push = lastService();
		assertEquals(user.getQueueName(), push.getStringExtra("data"));
		// After login the service gets the user's queue name, which differs from the one stored
		// under "queueName".
		assertFalse(user.getQueueName().equals(App.getValueOfStr("queueName")));
	}

	@Test
	public void forgotPasswordResetsIt() throws Exception {
		String phone = newPhone();
		register(phone, "secret1");
		// Signed out first, as a user who forgot the password would be.
		App.RemoveKey("USERINFO");
		GetBackPasswordActivity reset = Robolectric.buildActivity(GetBackPasswordActivity.class).setup().get();
		type(reset, R.id.editmobile, phone);
		click(reset, R.id.sendlayout);
		// Type "23" matches the businessType GetBackPasswordActivity sends.
		type(reset, R.id.editcode, Host.server.smsCode(phone, "23"));
		type(reset, R.id.editpass1, "newpass");
		type(reset, R.id.editpass2, "newpass");
		click(reset, R.id.buttonok);
		assertTrue(reset.isFinishing());

		// The old password must now fail and the new one must work.
		assertFalse(login(phone, "secret1").isFinishing());
		assertTrue(login(phone, "newpass").isFinishing());
	}

	@Test
	public void changePasswordNeedsTheOldOneAndTheCode() throws Exception {
		String phone = newPhone();
		register(phone, "secret1");
		NewPasswordActivity change = Robolectric.buildActivity(NewPasswordActivity.class).setup().get();
		// The send is clicked without typing a phone; the code is then read for the registered
		// phone under type "22".
		click(change, R.id.send);
		// On this screen the editmobile field takes the old password.
		type(change, R.id.editmobile, "secret1");
		type(change, R.id.editcode, Host.server.smsCode(phone, "22"));
		type(change, R.id.editpass1, "changed");
		type(change, R.id.editpass2, "changed");
		click(change, R.id.buttonok);
		assertTrue(change.isFinishing());

		App.RemoveKey("USERINFO");
		assertTrue(login(phone, "changed").isFinishing());
	}

	@Test
	public void menuRowsOpenTheirScreensAndLogoutForgetsTheUser() throws Exception {
		register(newPhone(), "secret1");
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		// rows and screens pair by index, so they must keep the same length and order; messages
		// and logout are checked separately below.
		int[] rows = { R.id.rowwallet, R.id.rowcoupon, R.id.rowjifen, R.id.rowaddress, R.id.rowfeedback,
				R.id.rowintro, R.id.rowabout, R.id.rowpassword };
		Class<?>[] screens = { WalletActivity.class, CouponActivity.class, JifenActivity.class,
				AddressesActivity.class, FeeBackActivity.class, IntroActivity.class, AboutActivity.class,
				NewPasswordActivity.class };
		for (int i = 0; i < rows.length; i++) {
			menu.findViewById(rows[i]).performClick();
			Intent next = shadowOf(menu).getNextStartedActivity();
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
		}

		menu.findViewById(R.id.rowmessage).performClick();
		Intent messages = shadowOf(menu).getNextStartedActivity();
		assertEquals(MessageActivity.class.getName(), messages.getComponent().getClassName());
		// Feeding back hasUnread true must reach App as "unread" set to "true".
		shadowOf(menu).receiveResult(messages, Activity.RESULT_OK, new Intent().putExtra("hasUnread", true));
		assertEquals("true", App.getValueOfStr("unread"));

		menu.findViewById(R.id.logout).performClick();
		assertNull(App.getUserInfo());
		// After logout the service gets the stored queueName.
		assertEquals(App.getValueOfStr("queueName"), lastService().getStringExtra("data"));
		assertTrue(menu.isFinishing());
	}

	@Test
	public void screensCheckTheirFieldsBeforeSending() throws Exception {
		// An empty phone is refused before any request is sent.
		LoginActivity login = login("", "x");
		assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
		type(login, R.id.editmobile, "13900000000");
		type(login, R.id.editpassword, "");
		click(login, R.id.login);
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());

		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(reg, R.id.editmobile, "13900000000");
		type(reg, R.id.editcode, "123456");
		type(reg, R.id.editpass1, "a");
		type(reg, R.id.editpass2, "b");
		// Mismatched passwords are caught on the device, and the screen stays open.
		click(reg, R.id.login);
		assertEquals("两次密码输入不一致", ShadowToast.getTextOfLatestToast());
		assertFalse(reg.isFinishing());

		View background = reg.findViewById(R.id.mainlayout); // touched with nothing focused
		// An ACTION_DOWN at (5, 5); with nothing focused, the listener must leave it unhandled.
		assertFalse(shadowOf(background).getOnTouchListener().onTouch(background,
				MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0)));
	}

	@Test
	public void sessionFallsBackToTheUnsignedOne() {
		// Traces the fallback. Only an unsigned session gives U1. A stored user without sessionNo
		// still gives U1. Adding sessionNo gives S1. Removing the user returns U1 even though
		// sessionNo remains.
		App.SaveValue("unsignSessionNo", "U1");
		assertEquals("U1", App.GetsessionNo());
		App.SaveValue("USERINFO", JSONHelper.toJSON(new USERINFO()));
		assertEquals("U1", App.GetsessionNo());
		App.SaveValue("sessionNo", "S1");
		assertEquals("S1", App.GetsessionNo());
		App.RemoveKey("USERINFO");
		assertEquals("U1", App.GetsessionNo());
	}

	@Test
	public void jsonHelperReadsTheServersReplies() throws Exception {
		String phone = newPhone();
		register(phone, "secret1");
		ArrayList<NameValuePair> none = new ArrayList<NameValuePair>();
		JSONObject reply = new JSONObject(HttpHelper.postData("http://api.example/addr/list", none));
		// A new user has no addresses, so the list parses empty.
		assertEquals(0, JSONHelper.parseList(reply.getJSONArray("addrList"), ADDR.class).size());
		// The numeric id 7 becomes the text "7", and the string "true" becomes the boolean true.
		ADDR addr = JSONHelper.parseObject("{\"id\":7,\"name\":\"李四\",\"defaulted\":\"true\"}", ADDR.class);
		assertEquals("李四", addr.getName());
		assertTrue(addr.getDefaulted());
		// Running toJSON and then parseObject keeps the name.
		assertEquals(addr.getName(), JSONHelper.parseObject(JSONHelper.toJSON(addr), ADDR.class).getName());
	}
}
