/*
 * Covers the message list, the feedback form, the web pages, the back button on plain screens and
 * two adapters driven outside their usual lists, reusing OrdersQueryTest's list, row and dialog
 * helpers. Each test registers a new account first; in the message test each of the 11 orders
 * placed yields one message.
 */
package com.DalraNia;

import static com.DalraNia.OrdersQueryTest.item;
import static com.DalraNia.OrdersQueryTest.post;
import static com.DalraNia.OrdersQueryTest.pull;
import static com.DalraNia.OrdersQueryTest.row;
import static com.DalraNia.OrdersQueryTest.rows;
import static com.DalraNia.OrdersQueryTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import adapter.AddressAdapter;
import adapter.HistoryOrderAdapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import entitys.ADDR;
import entitys.HistoryOrder;
import entitys.MessageD;

import helper.JSONHelper;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Messages, feedback, the web page, the plain screens and the two spare adapters. */
public class ScreensTest extends AppTest {

	@Before
	public void start() throws Exception {
		AccountTest.register(AccountTest.newPhone(), "secret1");
	}

	@Test
	public void messagesPageMarkReadAndReportUnread() throws Exception {
		for (int i = 0; i < 11; i++)
			OrdersQueryTest.order("SF", null);
		MessageActivity messages = Robolectric.buildActivity(MessageActivity.class).setup().get();
		Host.settle();
		// Eleven messages in pages of ten: pull up adds 1, another adds nothing, and pull down
		// reloads the first page of 10.
		assertEquals(10, rows(messages));
		ListView list = OrdersQueryTest.list(messages);
		// Selection 8 puts the list part way down before the next page is appended.
		list.setSelection(8);
		Host.settle();
		int shown = list.getFirstVisiblePosition();
		pull(messages, true);
		assertEquals(11, rows(messages));
		assertEquals(shown, list.getFirstVisiblePosition()); // the next page keeps the place in the list
		pull(messages, true);
		assertEquals(11, rows(messages));
		pull(messages, false);
		assertEquals(10, rows(messages));

		row(messages, 0).findViewById(R.id.img2).performClick();
		// Expanding row 0 also marks it read, leaving 10 of the 11 unread on the server.
		Host.settle();
		assertTrue(((MessageD) item(messages, 0)).getisExpanded());
		assertEquals(10, post("msg/list").getInt("ureadCount"));
		View reused = row(messages, 0); // a read row reused for an unread message shows it unread again
		// Resource ids record which drawable each icon was made from: bellnopoint when read,
		// yellowpoint when unread.
		assertEquals(R.drawable.bellnopoint, icon(reused));
		assertEquals(R.drawable.yellowpoint, icon(list.getAdapter().getView(list.getHeaderViewsCount() + 1, reused, list)));

		assertTrue(messages.findViewById(R.id.titleimageright).isShown());

		AccountTest.click(messages, R.id.titleright);
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(messages).getNextStartedActivity().getAction());
		AccountTest.click(messages, R.id.titleleft);
		assertTrue(messages.isFinishing());
		// With unread messages left, leaving through titleleft returns hasUnread true.
		assertTrue(shadowOf(messages).getResultIntent().getBooleanExtra("hasUnread", false));
	}

	private static int icon(View row) {
		// This only works for drawables loaded from a resource.
		return shadowOf(((ImageView) row.findViewById(R.id.img1)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void feedbackChecksItsFieldsThenThanksAndCloses() throws Exception {
		FeeBackActivity feedback = Robolectric.buildActivity(FeeBackActivity.class).setup().get();
		int[] fields = { R.id.editname, R.id.editmobile, R.id.edittext };
		String[] toasts = { "请输入姓名", "请输入联系方式", "请输入意见" };
		// Each pass presses OK with field i still empty, checks its toast, then fills it, so the
		// checks must run name, mobile, text in that order.
		for (int i = 0; i < fields.length; i++) {
			AccountTest.click(feedback, R.id.buttonok);
			assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
			AccountTest.type(feedback, fields[i], "意见" + i);
		}
		AccountTest.click(feedback, R.id.buttonok);
		// The last feedback the server received holds the final field's text.
		assertEquals("意见2", Host.server.feedback().get(Host.server.feedback().size() - 1).getString("info"));
		AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
		// The thank-you dialog is shown first; only its OK button closes the screen.
		assertFalse(feedback.isFinishing());
		done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.settle();
		assertTrue(feedback.isFinishing());
	}

	@Test
	public void pagesLoadTheirUrlAndPlainScreensGoBack() throws Exception {
		Activity[] from = { Robolectric.buildActivity(RegisterActivity.class).setup().get(),
				Robolectric.buildActivity(MenuActivity.class).setup().get() };
		int[] links = { R.id.argeement, R.id.rowabout };
		String[] urls = { "http://express.example/agreement.html", "http://express.example/about.html" };
		// Each link's started intent, fed to a new AboutActivity, must make its WebView load the
		// matching page.
		for (int i = 0; i < 2; i++) {
			AccountTest.click(from[i], links[i]);
			Intent next = shadowOf(from[i]).getNextStartedActivity();
			AboutActivity about = Robolectric.buildActivity(AboutActivity.class, next).setup().get();
			WebView web = (WebView) about.findViewById(R.id.webview);
			assertEquals(urls[i], shadowOf(web).getLastLoadedUrl());
		}
		java.util.List<Class<? extends Activity>> screens = java.util.Arrays.asList( WalletActivity.class, CouponActivity.class, JifenActivity.class, IntroActivity.class);
		for (Class<? extends Activity> cls : screens) {
			Activity screen = Robolectric.buildActivity(cls).setup().get();
			AccountTest.click(screen, R.id.titleleft);
			// The class name labels which screen failed to finish.
			assertTrue(cls.getName(), screen.isFinishing());
		}
	}

	@Test
	public void spareAdaptersBindTheirRows() throws Exception {
		AddressesActivity addresses = Robolectric.buildActivity(AddressesActivity.class).setup().get();
		assertTrue(addresses.findViewById(R.id.titleimageright).isShown()); // the "+" that adds an address
		ArrayList<ADDR> addrs = new ArrayList<ADDR>();
		addrs.add(JSONHelper.parseObject("{\"name\":\"李四\",\"addr\":\"南京路1号\",\"defaulted\":true}", ADDR.class));
		FrameLayout parent = new FrameLayout(addresses);
		View addr = new AddressAdapter(addresses, addrs).getView(0, null, parent);
		assertEquals("李四", text(addr, R.id.t1));
		assertEquals("南京路1号", text(addr, R.id.t4));
		// defaulted true shows the default-address mark.
		assertEquals(View.VISIBLE, addr.findViewById(R.id.defaultaddress).getVisibility());
		addr.findViewById(R.id.frame).performClick();
		Host.settle();
		// Picking an address row finishes the hosting activity once background work settles.
		assertTrue(addresses.isFinishing());

		ArrayList<HistoryOrder> orders = new ArrayList<HistoryOrder>();
		orders.add(JSONHelper.parseObject("{\"lgcName\":\"顺丰速运\",\"lgcOrderNo\":\"SF1\",\"orderNote\":\"放门口\"}", HistoryOrder.class));
		View history = new HistoryOrderAdapter(addresses, orders).getView(0, null, parent);
		// The carrier name and waybill share t1, and the note gets the 备注： prefix in t4.
		assertEquals("顺丰速运SF1", text(history, R.id.t1));
		assertEquals("备注：放门口", text(history, R.id.t4));
		history.findViewById(R.id.LastRow).performClick();
		// The note row opens an InputDlg, and the row body starts a screen carrying the waybill as
		// lgcOrderNo.
		assertTrue(ShadowDialog.getLatestDialog() instanceof InputDlg);
		history.findViewById(R.id.frame).performClick();
		assertEquals("SF1", shadowOf(addresses).getNextStartedActivity().getStringExtra("lgcOrderNo"));
	}
}
