/*
 * Exercises the orders tab, the query tab and the track screen through their own views against the
 * local back end, seeding orders with direct HTTP posts. The static helpers are shared with
 * ScreensTest: they address rows past the pull-to-refresh list's header views, fire refresh
 * callbacks directly, fill the InputDlg and play the scanner's part. Each action that starts
 * background work is followed by Host.settle(), and start() registers a new account before every
 * test.
 */
package com.DalraNia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.client.android.CaptureActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import entitys.HistoryOrder;
import entitys.Order;

import helper.HttpHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import pub.App;

/** The orders tab, the query tab and the track screen, through the app's screens. */
public class OrdersQueryTest extends AppTest {


	@Before
	public void start() throws Exception {
		AccountTest.register(AccountTest.newPhone(), "secret1");
	}

	/**
	 * kv is read as name, value pairs: post(p, "a", "1", "b", "2") sends a=1 and b=2, and an odd
	 * count throws on the last name. The reply must be a JSON object.
	 */
	static JSONObject post(String path, String... kv) throws Exception {
		ArrayList<NameValuePair> p = new ArrayList<NameValuePair>();
		for (int i = 0; i < kv.length; i += 2)
			p.add(new BasicNameValuePair(kv[i], kv[i + 1]));
		return new JSONObject(HttpHelper.postData("http://api.example/" + path, p));
	}

	/** Places an order with carrier lgc, bound to waybill (none when null) and looked up once. */
	static String order(String lgc, String waybill) throws Exception {
		String no = post("order/add", "lgcNo", lgc, "sendName", "张三", "sendPhone", "13900000000", "sendArea",
				"广东省-广州市-天河区", "sendAddr", "天河路1号").getString("orderNo");
		if (waybill != null) {
			// The waybill is bound and then looked up once; the history test relies on orders made
			// this way listing as HistoryOrder rows.
			post("order/band", "orderNo", no, "lgcOrderNo", waybill);
			post("lgc/track", "lgcNo", lgc, "lgcOrderNo", waybill);
		}
		return no;
	}

	static ListView list(Activity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.listview)).getRefreshableView();
	}

	static int rows(Activity a) {
		return list(a).getCount() - list(a).getHeaderViewsCount() - list(a).getFooterViewsCount();
	}

	static View row(Activity a, int i) {
		// Positions are shifted past the header views; a null convertView yields a freshly bound
		// row, so clicks on it reach that item's listeners.
		return list(a).getAdapter().getView(i + list(a).getHeaderViewsCount(), null, list(a));
	}

	static Object item(Activity a, int i) {
		return list(a).getItemAtPosition(i + list(a).getHeaderViewsCount());
	}

	static String text(Object v, int id) {
		View view = v instanceof Activity ? ((Activity) v).findViewById(id) : ((View) v).findViewById(id);
		return ((TextView) view).getText().toString();
	}

	/** A pull released past the threshold: the list goes refreshing and calls the listener. */
	@SuppressWarnings("unchecked")
	static void pull(Activity a, boolean up) throws Exception {
		PullToRefreshListView v = (PullToRefreshListView) a.findViewById(R.id.listview);
		// The listener is read from the library's private field, so a rename there fails here with
		// NoSuchFieldException.
		Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		f.setAccessible(true);
		OnRefreshListener2<ListView> l = (OnRefreshListener2<ListView>) f.get(v);
		// Puts the list into its refreshing state without the scroll animation, then calls the
		// listener as a released pull would.
		v.setRefreshing(false);
		if (up)
			l.onPullUpToRefresh(v);
		else
			l.onPullDownToRefresh(v);
		Host.settle();
	}

	/** Types text into the InputDlg on screen and presses OK. */
	static void answer(String text) throws Exception {
		Dialog dlg = ShadowDialog.getLatestDialog();
		((EditText) dlg.findViewById(R.id.edit)).setText(text);
		dlg.findViewById(R.id.buttonok).performClick();
		Host.settle();
	}

	/** The scanner the activity started reads text and hands it back. */
	static void scan(Activity from, String text) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// The scanner is built from the intent it was started with; its content's first child
		// holds the text field at index 0 and the confirm button at index 1.
		CaptureActivity cap = Robolectric.buildActivity(CaptureActivity.class, intent).setup().get();
		ViewGroup box = (ViewGroup) ((ViewGroup) cap.findViewById(android.R.id.content)).getChildAt(0);
		((EditText) box.getChildAt(0)).setText(text);
		box.getChildAt(1).performClick();
		// Hands the scanner's result to the starting activity's onActivityResult, as the framework
		// does when the started activity finishes.
		shadowOf(from).receiveResult(intent, shadowOf(cap).getResultCode(), shadowOf(cap).getResultIntent());
		Host.settle();
	}

	static String next(Activity a) {
		// getNextStartedActivity removes the intent it returns, so each call checks a different
		// start.
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void myOrdersPageTakeNotesAndWaybillsAndOpenTheirDetails() throws Exception {
		for (int i = 0; i < 12; i++)
			order("SF", null);
		// Saved before the tab is built; this test reads its rows as Order, while the next test,
		// which saves nothing, reads HistoryOrder.
		App.SaveValue("state", "1");
		OrderActivity orders = Host.tab(main, OrderActivity.class);
		// Twelve orders in pages of ten: the first load shows 10, a pull up adds the last 2, and
		// another pull finds nothing more.
		assertEquals(10, rows(orders));
		pull(orders, true);
		assertEquals(12, rows(orders));
		pull(orders, true);
		assertEquals(12, rows(orders));

		row(orders, 0).findViewById(R.id.img3).performClick();
		answer("易碎");
		// Saving the note reloads the first page, so the count falls back to 10 and row 0 carries
		// the note.
		assertEquals(10, rows(orders));
		assertEquals("易碎", ((Order) item(orders, 0)).getOrderNote());

		row(orders, 0).findViewById(R.id.img2).performClick();
		Dialog dlg = ShadowDialog.getLatestDialog();
		dlg.findViewById(R.id.buttonscan).performClick();
		scan(orders, "SF100");
		// OK on the same dialog binds the scanned waybill to row 0's order.
		dlg.findViewById(R.id.buttonok).performClick();
		Host.settle();
		assertEquals("SF100", ((Order) item(orders, 0)).getLgcOrderNo());

		row(orders, 0).findViewById(R.id.frame).performClick();
		// Row 0 now has a waybill and row 1 has none, and each opens its own detail screen.
		assertEquals(YuyueDetail1Activity.class.getName(), next(orders));
		row(orders, 1).findViewById(R.id.frame).performClick();
		assertEquals(YueyueDetail0Activity.class.getName(), next(orders));

		AccountTest.click(orders, R.id.view1);
		// view1 lists none of these orders and view2 brings back the first ten.
		assertEquals(0, rows(orders));
		AccountTest.click(orders, R.id.view2);
		assertEquals(10, rows(orders));
	}

	@Test
	public void historyPagesTakesNotesDeletesAndOpensTheTrack() throws Exception {
		// Waybills run SF200 to SF2010; the list is newest first, so deleting row 0 (SF2010)
		// leaves SF209 on top.
		for (int i = 0; i < 11; i++)
			order("SF", "SF20" + i);
		OrderActivity orders = Host.tab(main, OrderActivity.class);
		assertEquals(10, rows(orders));
		pull(orders, true);
		assertEquals(11, rows(orders));
		pull(orders, true);
		assertEquals(11, rows(orders));

		row(orders, 0).findViewById(R.id.LastRow).performClick();
		answer("放门口");
		assertEquals("放门口", ((HistoryOrder) item(orders, 0)).getOrderNote());
		View noted = row(orders, 0); // reused for a row with no note, it shows the plain note icon
		list(orders).getAdapter().getView(list(orders).getHeaderViewsCount() + 1, noted, list(orders));
		assertEquals(R.drawable.bz,
				shadowOf(((ImageView) noted.findViewById(R.id.img3)).getDrawable()).getCreatedFromResId());

		row(orders, 0).findViewById(R.id.buttondel).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.settle();
		assertEquals("SF209", ((HistoryOrder) item(orders, 0)).getLgcOrderNo());

		row(orders, 0).findViewById(R.id.frame).performClick();
		Intent detail = shadowOf(orders).getNextStartedActivity();
		assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("SF209", detail.getStringExtra("lgcOrderNo"));

		AccountTest.click(orders, R.id.view2);
		// view2 switches the list to Order rows and view1 back to HistoryOrder rows.
		assertEquals(Order.class, item(orders, 0).getClass());
		AccountTest.click(orders, R.id.view1);
		assertEquals(HistoryOrder.class, item(orders, 0).getClass());
	}

	@Test
	public void queryChecksItsFieldsAndShowsTheTrack() throws Exception {
		order("YTO", "YT123");
		Host.server.carrierUpdate("YTO", "YT123", "已签收", true);
		Host.tab(main, HomeActivity.class);
		QueryActivity query = Host.tab(main, QueryActivity.class);
		AccountTest.click(query, R.id.buttonquery);
		// The waybill is checked before the carrier: each press reports the first missing field.
		assertEquals("请输入或扫描单号", ShadowToast.getTextOfLatestToast());
		AccountTest.click(query, R.id.buttonscan);
		scan(query, "YT123");
		assertEquals("YT123", text(query, R.id.editscan));
		AccountTest.click(query, R.id.buttonquery);
		assertEquals("请选择快递公司", ShadowToast.getTextOfLatestToast());

		AccountTest.click(query, R.id.sellgc);
		// The first tap on sellgc starts GuideActivity along with the six-carrier dialog; the
		// second tap starts nothing.
		assertEquals(GuideActivity.class.getName(), next(query));
		ListView carriers = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview);
		assertEquals(6, carriers.getAdapter().getCount());
		// Position 1 picks 圆通速递; position 0, used below, picks 顺丰速运.
		carriers.performItemClick(null, 1, 1);
		assertEquals("圆通速递", text(query, R.id.textlgcname));
		AccountTest.click(query, R.id.sellgc);
		assertNull(shadowOf(query).getNextStartedActivity());
		ShadowDialog.getLatestDialog().dismiss();
		SelLGCActivity plain = new SelLGCActivity(query); // built with the context alone
		plain.show();
		((ListView) plain.findViewById(R.id.listview)).performItemClick(null, 0, 0);
		// A carrier dialog built with the context alone still writes its pick back to the query
		// screen.
		assertEquals("顺丰速运", text(query, R.id.textlgcname));
		// YTO is picked again so the query matches the seeded order's carrier.
		carriers.performItemClick(null, 1, 1);

		AccountTest.click(query, R.id.buttonquery);
		Intent intent = shadowOf(query).getNextStartedActivity();
		OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, intent).setup().get();
		Host.settle();
		assertEquals("圆通速递", text(detail, R.id.t1));
		ListView track = detail.listview;
		// The last track row shows the status carrierUpdate added, with the green icon.
		int last = track.getAdapter().getCount() - 1;
		View lastRow = track.getAdapter().getView(last, null, track);
		assertEquals("已签收", text(lastRow, R.id.trackprogress));
		assertEquals(R.drawable.greenright,
				shadowOf(((ImageView) lastRow.findViewById(R.id.imgprogress)).getDrawable()).getCreatedFromResId());

		AccountTest.click(detail, R.id.lineardy);
		assertFalse(detail.buttondy.isEnabled());
		AccountTest.click(detail, R.id.linearmemo);
		answer("到了告诉我");
		// The memo comes back with the 备注： prefix.
		assertEquals("备注：到了告诉我", text(detail, R.id.t3));
		AccountTest.click(detail, R.id.linearshare);
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(detail).getNextStartedActivity().getAction());

		// The same intent with an unknown waybill opens a detail that only shows the not-found
		// toast.
		intent.putExtra("lgcOrderNo", "YT999");
		Robolectric.buildActivity(OrderDetailActivity.class, intent).setup();
		Host.settle();
		assertEquals("未查询到该运单的物流信息，请核对单号", ShadowToast.getTextOfLatestToast());
	}
}
