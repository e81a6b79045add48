/*
 * These tests drive the address screens through Robolectric for an account registered before each
 * test: the list with paging, deletion and choosing; the editor with its validation toasts and its
 * contact and area pickers; and the three linked area wheels. Addresses are seeded with the post
 * helper, and the list is driven with pull, row, item and rows. Each opened screen is built from
 * the intent its caller started. back then feeds that screen's result code and intent to the
 * caller, so results travel the same route they take on a device.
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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

import entitys.ADDR;

import kankan.wheel.widget.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import pub.App;

/** The address list, the address editor and the area picker, through the app's screens. */
public class AddressTest extends AppTest {


	@Before
	public void start() throws Exception {
		// Registration runs after AppTest.launch and gives the address calls a logged-in account;
		// the last editor test depends on this when it removes USERINFO and expects the login
		// prompt.
		AccountTest.register(AccountTest.newPhone(), "secret1");
	}

	/** The phone's contacts: one person, 王五, with one number. */
	public static class People extends ContentProvider {
		public boolean onCreate() { return true; }
		public Cursor query(Uri uri, String[] p, String s, String[] args, String o) {
			// A phone-number query gets a row only when its first selection argument is contact id
			// 7. The number that reaches the editor therefore shows it looked up the id the pick
			// returned.
			if (uri.equals(Phone.CONTENT_URI)) {
				MatrixCursor c = new MatrixCursor(new String[] { Phone.NUMBER });
				if ("7".equals(args[0]))
					c.addRow(new Object[] { "13800000007" });
				return c;
			}
			// Every other uri, including the contact uri the pick hands back, yields the single
			// contact with id 7, a display name and HAS_PHONE_NUMBER set to "1".
			MatrixCursor c = new MatrixCursor(new String[] { Contacts._ID, Contacts.DISPLAY_NAME, Contacts.HAS_PHONE_NUMBER });
			c.addRow(new Object[] { "7", "王五", "1" });
			return c;
		}
		/**
		 * Writes store nothing, so every query keeps returning the same rows.
		 */
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues v) { return null; }
		public int delete(Uri uri, String s, String[] a) { return 0; }
		public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	/**
	 * isEditable false makes a row tap return the address, and true makes it open the editor. The
	 * settle before returning is what lets callers assert the first page's row count at once.
	 */
	static AddressesActivity addresses(boolean editable) throws Exception {
		Intent intent = new Intent().putExtra("isEditable", editable);
		AddressesActivity list = Robolectric.buildActivity(AddressesActivity.class, intent).setup().get();
		Host.settle();
		return list;
	}

	/** Builds the activity the screen started. */
	static <T extends Activity> T opened(Activity from, Class<T> cls) throws Exception {
		// getNextStartedActivity consumes the started intent, so each started screen can be opened
		// only once; the class check fails the test if the screen started something else.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Hands the finished activity's result back to the screen that started it. */
	static void back(Activity from, Activity done) throws Exception {
		// Only a finishing activity has a result worth delivering; asserting this first catches a
		// screen that stayed open after OK.
		assertTrue(done.isFinishing());
		shadowOf(from).receiveResult(done.getIntent(), shadowOf(done).getResultCode(),
				shadowOf(done).getResultIntent());
		Host.settle();
	}

	/**
	 * Returns the most recent toast, not necessarily one from this click. If OK shows no toast,
	 * the previous message comes back, so consecutive expected messages must differ to prove
	 * anything.
	 */
	static String toastAfterOk(Activity edit) throws Exception {
		AccountTest.click(edit, R.id.buttonok);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void listPagesKeepsTheDefaultDeletesAndReturnsTheChoice() throws Exception {
		// Eleven addresses go in, and only the last (i == 10) is flagged as default. With a page
		// of 10 rows, the default sits alone on the second page.
		for (int i = 0; i < 11; i++)
			post("addr/add", "name", "收件人" + i, "phone", "13900000001", "area", "广东省-广州市-天河区", "addr",
					"天河路" + i + "号", "defaulted", String.valueOf(i == 10));
		AddressesActivity list = addresses(false);
		assertEquals(10, rows(list));
		// The default is still null because its row is not yet loaded: the app records the default
		// only from rows it has shown.
		assertNull(App.getDeaultAddress());
		// pull(list, true) loads the next page: 11 rows, and the default becomes known. A second
		// load-more finds nothing and the count stays at 11.
		pull(list, true);
		assertEquals(11, rows(list));
		assertEquals("收件人10", App.getDeaultAddress().getName());
		pull(list, true);
		assertEquals(11, rows(list));
		// pull(list, false) refreshes back to the first page of 10 rows. That page lacks the
		// default row, so the stored default is cleared again.
		pull(list, false);
		assertEquals(10, rows(list));
		assertNull(App.getDeaultAddress());

		// This deletes the address posted with i = 0, confirmed through the dialog's positive
		// button, so the one posted with i = 1 moves to the top.
		row(list, 0).findViewById(R.id.buttondel).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.settle();
		assertEquals("收件人1", ((ADDR) item(list, 0)).getName());

		// In the non-editable list a row tap chooses rather than edits: the list finishes and puts
		// the ADDR in its result intent.
		row(list, 0).findViewById(R.id.frame).performClick();
		Host.settle();
		assertTrue(list.isFinishing());
		assertEquals("收件人1", ((ADDR) shadowOf(list).getResultIntent().getSerializableExtra("ADDR")).getName());
	}

	@Test
	public void editorAddsAndEditsWithTheAreaAndContactPicks() throws Exception {
		// People must be registered before the editor opens so that the contact pick below reads
		// from it.
		Robolectric.setupContentProvider(People.class, "com.android.contacts");
		AddressesActivity list = addresses(true);
		AccountTest.click(list, R.id.titleright);
		EditAddressActivity edit = opened(list, EditAddressActivity.class);
		// Each OK press reports only the first missing field, in the order name, phone, area,
		// address; filling one field moves the message to the next.
		assertEquals("请输入寄件人姓名", toastAfterOk(edit));
		AccountTest.type(edit, R.id.editdname, "x");
		assertEquals("请输入寄件人手机号", toastAfterOk(edit));

		AccountTest.click(edit, R.id.imagebuttonaddress);
		Intent pick = shadowOf(edit).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The pick result carries the contact uri ending in id 7. The editor fills the phone from
		// People, and, as the saved name shows later, the contact's display name replaces the
		// typed "x".
		shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(Contacts.CONTENT_URI, "7")));
		assertEquals("13800000007", text(edit, R.id.editdphone));
		assertEquals("请选择地区", toastAfterOk(edit));

		AccountTest.click(edit, R.id.lineararea);
		SelCityActivity city = opened(edit, SelCityActivity.class);
		// OK with the wheels untouched returns the first area. back delivers it to the editor,
		// which shows it in textviewarea.
		AccountTest.click(city, R.id.buttonok);
		back(edit, city);
		assertEquals("广东省-广州市-天河区", text(edit, R.id.textviewarea));
		assertEquals("请输入地址", toastAfterOk(edit));

		AccountTest.type(edit, R.id.editaddress, "天河路1号");
		AccountTest.click(edit, R.id.buttonok);
		// The editor's result reloads the list. The new address, the account's only one, comes
		// back flagged as default.
		back(list, edit);
		ADDR added = (ADDR) item(list, 0);
		assertEquals("王五", added.getName());
		assertTrue(added.getDefaulted());

		// In the editable list a row tap opens the editor with that address instead of returning
		// it.
		row(list, 0).findViewById(R.id.frame).performClick();
		Host.settle();
		edit = opened(list, EditAddressActivity.class);
		AccountTest.type(edit, R.id.editdname, "王六");
		// Imageswitch turns the default flag off; saving then updates the same address, so the
		// list still holds one row.
		AccountTest.click(edit, R.id.Imageswitch);
		AccountTest.click(edit, R.id.buttonok);
		back(list, edit);
		assertEquals("王六", ((ADDR) item(list, 0)).getName());
		assertFalse(((ADDR) item(list, 0)).getDefaulted());
		assertEquals(1, rows(list));

		// With USERINFO gone the session is treated as logged out. A fresh editor's OK shows the
		// login message, and the login screen is started from main, not from the editor.
		App.RemoveKey("USERINFO");
		assertEquals("此功能需要登录状态,请登录", toastAfterOk(Robolectric.buildActivity(EditAddressActivity.class).setup().get()));
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void areaWheelsFollowEachOther() throws Exception {
		SelCityActivity city = Robolectric.buildActivity(SelCityActivity.class).setup().get();
		WheelView province = (WheelView) city.findViewById(R.id.country);
		WheelView town = (WheelView) city.findViewById(R.id.city);
		WheelView county = (WheelView) city.findViewById(R.id.area);
		// Moving the city wheel reloads the county wheel for that city, as its first entry shows.
		town.setCurrentItem(1);
		assertEquals("福田区", county.getDisplayedValues()[0]);
		county.setCurrentItem(2);
		// A province change reloads the city wheel and resets the county wheel to 0, even though
		// it was left at 2.
		province.setCurrentItem(3);
		assertEquals("杭州市", town.getDisplayedValues()[0]);
		assertEquals(0, county.getCurrentItem());
		// The final picks (province 3, city 1, county 2) come back in the Area extra as the three
		// names joined with "-".
		town.setCurrentItem(1);
		county.setCurrentItem(2);
		AccountTest.click(city, R.id.buttonok);
		assertEquals("浙江省-宁波市-鄞州区", shadowOf(city).getResultIntent().getStringExtra("Area"));
	}
}
