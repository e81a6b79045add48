/*
 * These tests cover booking through the screens: the home carrier list, the quick-booking dialog,
 * the detailed booking screen, and the two order-detail screens. Every test registers a fresh
 * account and takes the home tab from main. Each test then moves a booking from one screen to the
 * next, handing each started screen's result back to its caller with receiveResult. The post and
 * order helpers place and read orders directly on the server, which lets the tests check exactly
 * what the screens sent. next enforces the request codes each hop uses: 101 for the address list
 * from home, 1 and 2 for area picks, 2 for detailed booking, 3 for the details and the sender
 * list, and 999 for the scanner.
 */
package com.DalraNia;

import static com.DalraNia.AccountTest.click;
import static com.DalraNia.AccountTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import adapter.TrackListAdapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.zxing.client.android.CaptureActivity;

import entitys.ADDR;
import entitys.Lgc;

import helper.HttpHelper;

import java.time.Duration;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import pub.App;

/** Home, quick and detailed booking, and the two booking details, through the app's screens. */
public class BookingTest extends AppTest {

	/**
	 * The home tab activity. It is set in start after registration; quick taps its list, and
	 * results meant for the dialog are delivered to it.
	 */
	private HomeActivity home;

	@Before
	public void start() throws Exception {
		AccountTest.register(AccountTest.newPhone(), "secret1");
		home = Host.tab(main, HomeActivity.class);
	}

	/**
	 * Builds a minimal address whose street is derived from the name. For example, "李四" gives
	 * "李四路1号", which the editaddress and order addr assertions rely on.
	 */
	static ADDR addr(String name, String area) {
		ADDR a = new ADDR();
		a.setName(name);
		a.setPhone("13800000000");
		a.setArea(area);
		a.setAddr(name + "路1号");
		return a;
	}

	/**
	 * pairs alternate key and value: an odd count throws at pairs[i + 1]. A reply that is not JSON
	 * fails the test with a JSONException.
	 */
	static JSONObject post(String path, String... pairs) throws Exception {
		ArrayList<NameValuePair> p = new ArrayList<NameValuePair>();
		for (int i = 0; i < pairs.length; i += 2)
			p.add(new BasicNameValuePair(pairs[i], pairs[i + 1]));
		return new JSONObject(HttpHelper.postData("http://api.example/" + path, p));
	}

	/** A placed order, bound to waybill when not null. */
	static String order(String waybill) throws Exception {
		// Places an order with a fixed carrier code and sender and reads orderNo from the reply.
		// order/band then ties the waybill to it only when one is given.
		String no = post("order/add", "lgcNo", "SF", "sendName", "张三", "sendPhone", "13800000000", "sendArea",
				"广东省-广州市-天河区", "sendAddr", "天河路1号").getString("orderNo");
		if (waybill != null)
			post("order/band", "orderNo", no, "lgcOrderNo", waybill);
		return no;
	}

	Yuyue0Activity quick(int carrier) {
		((ListView) home.findViewById(R.id.listview)).performItemClick(null, carrier, carrier);
		return (Yuyue0Activity) ShadowDialog.getLatestDialog();
	}

	static String text(Object owner, int id) {
		// Quick booking is a Dialog while the other screens are Activities, so the lookup branches
		// on the owner's type.
		View v = owner instanceof Dialog ? ((Dialog) owner).findViewById(id) : ((Activity) owner).findViewById(id);
		return ((TextView) v).getText().toString();
	}

	static IntentForResult next(Activity a, Class<?> cls, int request) {
		// getNextStartedActivityForResult consumes the entry, so the calls must follow the order
		// in which the screen started things.
		IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(cls.getName(), next.intent.getComponent().getClassName());
		assertEquals(request, next.requestCode);
		return next;
	}

	@Test
	public void homeListsCarriersAndOneOpensQuickBooking() throws Exception {
		// Home lists six carriers and has cached the carrier list in App under lgcList.
		assertEquals(6, ((ListView) home.findViewById(R.id.listview)).getAdapter().getCount());
		assertTrue(App.getValueOfStr("lgcList").contains("顺丰速运"));
		Yuyue0Activity dlg = quick(1);
		assertTrue(dlg.isShowing());
		assertEquals("圆通速递", text(dlg, R.id.textView1));
	}

	@Test
	public void quickBookingFillsFromPickersChecksFieldsAndPlacesTheOrder() throws Exception {
		// A saved address pre-fills the dialog's sender fields.
		App.SaveAddress(addr("默认", "广东省-广州市-天河区"));
		Yuyue0Activity dlg = quick(0);
		assertEquals("默认", text(dlg, R.id.editdname));

		dlg.findViewById(R.id.imagebuttonaddress).performClick();
		// The dialog has no result callback of its own. The address list is started through home
		// with request 101, and the result delivered to home reaches the dialog's name and street.
		shadowOf(home).receiveResult(next(home, AddressesActivity.class, 101).intent, Activity.RESULT_OK,
				new Intent().putExtra("ADDR", addr("李四", "北京市-北京市-东城区")));
		Host.settle();
		assertEquals("李四", text(dlg, R.id.editdname));
		assertEquals("李四路1号", text(dlg, R.id.editaddress));
		dlg.findViewById(R.id.lineararea).performClick();
		shadowOf(home).receiveResult(next(home, SelCityActivity.class, 1).intent, Activity.RESULT_OK,
				new Intent().putExtra("Area", "上海市-上海市-黄浦区"));
		Host.settle();
		assertEquals("上海市-上海市-黄浦区", text(dlg, R.id.textviewarea));

		((TextView) dlg.findViewById(R.id.editdphone)).setText("");
		dlg.findViewById(R.id.buttonok).performClick();
		Host.settle();
		assertEquals("请输入发件人手机号", ShadowToast.getTextOfLatestToast());
		assertEquals(0, post("order/list").getInt("totalCount"));
		assertTrue(dlg.isShowing());

		((TextView) dlg.findViewById(R.id.editdphone)).setText("13800000001");
		// A complete form places the order, closes the dialog, and has home open the booking
		// detail with request 3. The stored addr is the area, a space, and the street, for example
		// "上海市-上海市-黄浦区 李四路1号".
		dlg.findViewById(R.id.buttonok).performClick();
		Host.settle();
		assertFalse(dlg.isShowing());
		String no = next(home, YueyueDetail0Activity.class, 3).intent.getStringExtra("orderNo");
		JSONObject info = post("order/info", "orderNo", no).getJSONObject("orderInfo");
		assertEquals("上海市-上海市-黄浦区 李四路1号", info.getString("addr"));

		// The more button passes the dialog's own carrier to the detailed screen (request 2) in
		// the LGC extra; position 2 gives that carrier's code.
		quick(2).findViewById(R.id.imagebuttonmore).performClick();
		Intent more = next(home, Yuyue1Activity.class, 2).intent;
		assertEquals("ZTO", ((Lgc) more.getSerializableExtra("LGC")).getLgcNo());

		// built with the context alone, the dialog still reaches its screen
		App.RemoveKey("ADDR");
		// The dialog is built here without a list click, so lgc is set by hand. With ADDR removed
		// nothing is pre-filled, and OK stops at the missing sender name.
		Yuyue0Activity plain = new Yuyue0Activity(home);
		plain.lgc = (Lgc) more.getSerializableExtra("LGC");
		plain.setContentView(R.layout.yuyue0_layout);
		plain.show();
		plain.findViewById(R.id.buttonok).performClick();
		assertEquals("请输入发件人姓名", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void detailedBookingSendsSenderReceiverDayWindowAndNoteThenHomeOpensTheDetail() throws Exception {
		// The provider gives the same answers as AddressTest.People, but under the raw column
		// names and with another number, so the receiver phone below can only have come from this
		// provider.
		ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new ContentProvider() {
			public boolean onCreate() { return true; }
			public String getType(Uri uri) { return null; }
			public Uri insert(Uri uri, ContentValues v) { return null; }
			public int delete(Uri uri, String s, String[] a) { return 0; }
			public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
			public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
				if (uri.toString().startsWith(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.toString())) {
					MatrixCursor c = new MatrixCursor(new String[] { "data1" });
					if ("7".equals(a[0]))
						c.addRow(new Object[] { "13700000007" });
					return c;
				}
				MatrixCursor c = new MatrixCursor(new String[] { "_id", "display_name", "has_phone_number" });
				c.addRow(new Object[] { "7", "王五", "1" });
				return c;
			}
		});
		Yuyue0Activity dlg = quick(0);
		dlg.findViewById(R.id.imagebuttonmore).performClick();
		IntentForResult more = next(home, Yuyue1Activity.class, 2);
		// The screen is built from home's intent so that it carries the chosen carrier, and the
		// main looper is advanced 100 ms before any clicks.
		Yuyue1Activity y = Robolectric.buildActivity(Yuyue1Activity.class, more.intent).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

		// The four picks go straight to y, which started them: the sender address (request 3), the
		// sender area (1), the receiver area (2), and the receiver contact by ACTION_PICK.
		click(y, R.id.address11);
		shadowOf(y).receiveResult(next(y, AddressesActivity.class, 3).intent, Activity.RESULT_OK,
				new Intent().putExtra("ADDR", addr("李四", "北京市-北京市-东城区")));
		click(y, R.id.lineararea1);
		shadowOf(y).receiveResult(next(y, SelCityActivity.class, 1).intent, Activity.RESULT_OK,
				new Intent().putExtra("Area", "北京市-北京市-西城区"));
		click(y, R.id.lineararea2);
		shadowOf(y).receiveResult(next(y, SelCityActivity.class, 2).intent, Activity.RESULT_OK,
				new Intent().putExtra("Area", "上海市-上海市-黄浦区"));
		click(y, R.id.address12);
		Intent pick = shadowOf(y).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(y).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
		type(y, R.id.edit24, "南京路2号");
		click(y, R.id.lineartommorow);
		// The start handle moves from 8 to 10 and the end handle from 18 to 14, giving the window
		// "10:00-14:00"; lineartommorow makes takeDay "tomorrow".
		drag(y, 8, 10);
		drag(y, 18, 14);
		type(y, R.id.txtmemo, "易碎");
		click(y, R.id.linearOk);
		assertTrue(y.isFinishing());

		Intent result = shadowOf(y).getResultIntent();
		JSONObject reply = post("order/info", "orderNo", result.getStringExtra("orderNo"));
		JSONObject info = reply.getJSONObject("orderInfo");
		// The sender's area comes from the later area pick, not from the chosen address, while the
		// address keeps its street.
		assertEquals("北京市-北京市-西城区 李四路1号", info.getString("addr"));
		assertEquals("王五 13700000007 上海市-上海市-黄浦区 南京路2号",
				info.getString("revName") + " " + info.getString("revPhone") + " " + info.getString("revAddr"));
		assertEquals("tomorrow 10:00-14:00 易碎",
				info.getString("takeDay") + " " + info.getString("takeTime") + " " + info.getString("orderNote"));

		// y's result, given to home under the more intent, closes the quick dialog and opens the
		// detail for the same orderNo.
		shadowOf(home).receiveResult(more.intent, Activity.RESULT_OK, result);
		Host.settle();
		assertFalse(dlg.isShowing());
		IntentForResult detail = next(home, YueyueDetail0Activity.class, 3);
		assertEquals(result.getStringExtra("orderNo"), detail.intent.getStringExtra("orderNo"));
		// When the detail returns RESULT_OK with no data, main switches to the second tab, and
		// OrderActivity's state becomes 2.
		shadowOf(home).receiveResult(detail.intent, Activity.RESULT_OK, null);
		Host.settle();
		assertTrue(((RadioButton) main.findViewById(R.id.tab_bottom_radio02)).isChecked());
		assertEquals(2, Host.tab(main, OrderActivity.class).state);
	}

	/** Drags a handle of the time window; on the 320 px track hour h sits at 27 + 26 * (h - 8). */
	static void drag(Activity a, int from, int to) {
		View track = a.findViewById(R.id.timesel);
		// Down at the handle's hour grabs it, and move and up at the target hour drop it there.
		// For example, drag(y, 18, 14) goes from x = 27 + 26 * 10 = 287 to x = 183, always at y
		// 20.
		track.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 27 + 26 * (from - 8), 20, 0));
		track.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 27 + 26 * (to - 8), 20, 0));
		track.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 27 + 26 * (to - 8), 20, 0));
	}

	@Test
	public void bookingDetailBindsSubscribesNotesAndCancels() throws Exception {
		// No order N0 is placed by this test, so the screen opens with nothing loaded.
		YueyueDetail0Activity missing = Robolectric.buildActivity(YueyueDetail0Activity.class,
				new Intent().putExtra("orderNo", "N0")).setup().get();
		Host.settle();
		click(missing, R.id.lineardy); // the order never loaded: nothing to subscribe with
		assertEquals("请绑定快递公司单号", ShadowToast.getTextOfLatestToast());

		// The order has no waybill, so subscribing asks for one to be bound first.
		String no = order(null);
		YueyueDetail0Activity d = Robolectric.buildActivity(YueyueDetail0Activity.class,
				new Intent().putExtra("orderNo", no)).setup().get();
		Host.settle();
		assertEquals("顺丰速运", text(d, R.id.t1));
		assertTrue(reusedRow(d.listview, 3).startsWith("收件人："));
		click(d, R.id.lineardy);
		assertEquals("请绑定快递公司单号", ShadowToast.getTextOfLatestToast());

		// Binding shows the number in t2 and locks the field. The next press of bind unlocks it,
		// so that a scanned number (request 999) can be bound in its place.
		type(d, R.id.edit, "SF1001");
		click(d, R.id.bind);
		assertEquals("运单号：SF1001", text(d, R.id.t2));
		assertFalse(d.findViewById(R.id.edit).isEnabled());
		click(d, R.id.bind);
		click(d, R.id.buttonscan);
		shadowOf(d).receiveResult(next(d, CaptureActivity.class, 999).intent,
				Activity.RESULT_OK, new Intent().putExtra("text", "SF1002"));
		click(d, R.id.bind);
		assertEquals("运单号：SF1002", text(d, R.id.t2));

		// With a waybill bound, subscribing succeeds and disables buttondy so it cannot be
		// repeated.
		click(d, R.id.lineardy);
		assertFalse(d.findViewById(R.id.buttondy).isEnabled());
		note(d);
		assertEquals("备注：小心轻放", text(d, R.id.t3));

		// Here share cancels the order after a confirmation: nothing happens until the positive
		// button is pressed, and then the screen finishes with RESULT_OK and the server reports
		// status "4".
		click(d, R.id.linearshare);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertFalse(d.isFinishing());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.settle();
		assertTrue(d.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(d).getResultCode());
		assertEquals("4", post("order/info", "orderNo", no).getJSONObject("orderInfo").getString("status"));
	}

	/** The text a detail row shows at position, drawn in a row that showed position 0 before. */
	static String reusedRow(ListView list, int position) {
		// Row 0 is built fresh and then passed back as convertView for position. A row that showed
		// other data before must still show the new position's text.
		View row = list.getAdapter().getView(0, null, list);
		ViewGroup reused = (ViewGroup) list.getAdapter().getView(position, row, list);
		return ((TextView) reused.getChildAt(0)).getText().toString();
	}

	static void note(Activity a) throws Exception {
		click(a, R.id.linearmemo);
		// The note dialog is the latest dialog, and OK saves its text as the order note shown in
		// t3.
		InputDlg dlg = (InputDlg) ShadowDialog.getLatestDialog();
		((TextView) dlg.findViewById(R.id.edit)).setText("小心轻放");
		dlg.findViewById(R.id.buttonok).performClick();
		Host.settle();
	}

	@Test
	public void trackedDetailShowsTheTrackSubscribesNotesAndShares() throws Exception {
		YuyueDetail1Activity missing = Robolectric.buildActivity(YuyueDetail1Activity.class,
				new Intent().putExtra("orderNo", "N0")).setup().get();
		Host.settle();
		// With no order loaded there is no waybill, so subscribing shows its own refusal toast.
		click(missing, R.id.lineardy);
		assertEquals("无快递公司单号,无法订阅", ShadowToast.getTextOfLatestToast());

		YuyueDetail1Activity d = Robolectric.buildActivity(YuyueDetail1Activity.class,
				new Intent().putExtra("orderNo", order("SF2001"))).setup().get();
		Host.settle();
		assertEquals("运单号：SF2001", text(d, R.id.t2));
		assertTrue(reusedRow(d.listview, 3).startsWith("收件人："));
		TrackListAdapter tracks = (TrackListAdapter) d.listview2.getAdapter();
		assertEquals(2, tracks.getCount());
		View last = tracks.getView(1, null, d.listview2);
		// Only the last track row hides its progress line.
		assertEquals(View.GONE, last.findViewById(R.id.lineprogress).getVisibility());
		// the last row reused for the first gets its line back
		assertEquals(View.VISIBLE, tracks.getView(0, last, d.listview2).findViewById(R.id.lineprogress).getVisibility());

		click(d, R.id.lineardy);
		assertFalse(d.findViewById(R.id.buttondy).isEnabled());
		// Subscribing adds one track row, bringing the count from 2 to 3.
		assertEquals(3, d.listview2.getAdapter().getCount());
		note(d);
		assertEquals("备注：小心轻放", text(d, R.id.t3));

		click(d, R.id.linearshare);
		// Unlike the booking detail, share on this screen opens the share sheet instead of
		// cancelling.
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(d).getNextStartedActivity().getAction());
	}
}
