/*
 * These tests reach parts of the app that involve devices or background work: the scanner feeding
 * three screens, the share buttons, the file upload with its progress dialog, and MyListView's
 * pull-to-refresh and load-more. start registers an account and places one order, and the detail
 * screens open on that order. The upload test watches the shared thread pool and the main looper
 * directly, so the progress messages can be checked before the reply closes the dialog. The list
 * test sends touch events, and it calls scroll callbacks directly, to cross each header and footer
 * threshold.
 */
package com.DalraNia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.zxing.client.android.CaptureActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import helper.Constant;
import helper.DownLoadUtil;
import helper.HttpHelper;
import helper.MyListView;
import helper.upload.ControlUpload;
import helper.upload.FileInfo;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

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

/** Scanning, sharing, the file upload and the pull-down list, through the app's own code. */
public class DeviceJobsTest extends AppTest {

	/**
	 * The order placed in start, opened by the detail screens in the scan and share tests.
	 */
	private String orderNo;

	@Before
	public void start() throws Exception {
		AccountTest.register(AccountTest.newPhone(), "secret1");
		List<NameValuePair> order = new ArrayList<NameValuePair>();
		String[] fields = { "lgcNo", "SF", "sendName", "张三", "sendPhone", "13900000000", "sendArea", "广东省-广州市-天河区",
				"sendAddr", "天河路1号" };
		for (int i = 0; i < fields.length; i += 2)
			order.add(new BasicNameValuePair(fields[i], fields[i + 1]));
		// The reply's orderNo is required; a reply without it fails every test at setup.
		orderNo = new JSONObject(HttpHelper.postData("http://api.example/order/add", order)).getString("orderNo");
	}

	/** Scans text with the scanner the intent starts; returns the scanner's result. */
	static Intent scan(Intent started, String text) throws Exception {
		assertEquals(CaptureActivity.class.getName(), started.getComponent().getClassName());
		// The scanner screen is built from the caller's intent. Its content's first child is a
		// form with a text field at index 0 and a submit button at index 1, and the scanned text
		// is whatever is typed there.
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, started).setup().get();
		ViewGroup form = (ViewGroup) ((ViewGroup) capture.findViewById(android.R.id.content)).getChildAt(0);
		((EditText) form.getChildAt(0)).setText(text);
		form.getChildAt(1).performClick();
		Host.settle();
		return shadowOf(capture).getResultIntent();
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void scannedNumberReachesQueryBookingDetailAndTheWaybillDialog() throws Exception {
		QueryActivity query = Host.tab(main, QueryActivity.class);
		query.findViewById(R.id.buttonscan).performClick();
		Intent started = shadowOf(query).getNextStartedActivity();
		// The scan result goes back to query as its activity result, and editscan shows it.
		shadowOf(query).receiveResult(started, Activity.RESULT_OK, scan(started, "SF1001"));
		assertEquals("SF1001", text(query, R.id.editscan));

		YueyueDetail0Activity detail = Robolectric.buildActivity(YueyueDetail0Activity.class,
				new Intent().putExtra("orderNo", orderNo)).setup().get();
		Host.settle();
		detail.findViewById(R.id.buttonscan).performClick();
		started = shadowOf(detail).getNextStartedActivity();
		shadowOf(detail).receiveResult(started, Activity.RESULT_OK, scan(started, "SF1002"));
		assertEquals("SF1002", text(detail, R.id.edit));

		// state "1" is saved before the tab opens so the order list loads with it.
		// getHeaderViewsCount skips the refresh header to reach the first order row, whose img2
		// opens the waybill dialog.
		App.SaveValue("state", "1");
		OrderActivity orders = Host.tab(main, OrderActivity.class);
		ListView list = ((PullToRefreshListView) orders.findViewById(R.id.listview)).getRefreshableView();
		list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.img2).performClick();
		Dialog waybill = ShadowDialog.getLatestDialog();
		waybill.findViewById(R.id.buttonscan).performClick();
		// The result is never handed to orders, yet the dialog's field shows the scanned text.
		scan(shadowOf(orders).getNextStartedActivity(), "SF1003");
		assertEquals("SF1003", ((TextView) waybill.findViewById(R.id.edit)).getText().toString());
	}

	static void assertShares(Activity screen, int button) throws Exception {
		// The screens load in the background, so settling first lets the share button act on
		// loaded data. The chooser must wrap an ACTION_SEND with the fixed subject and text.
		Host.settle();
		screen.findViewById(button).performClick();
		Intent chooser = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("分享", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("我是分享文本\nhttp://sharesdk.cn", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void shareButtonsOpenTheShareSheet() throws Exception {
		assertShares(Robolectric.buildActivity(MessageActivity.class).setup().get(), R.id.titleright);
		assertShares(Robolectric.buildActivity(OrderDetailActivity.class,
				new Intent().putExtra("lgcOrderNo", "SF1001").putExtra("lgcno", "SF")).setup().get(), R.id.linearshare);
		assertShares(Robolectric.buildActivity(YuyueDetail1Activity.class,
				new Intent().putExtra("orderNo", orderNo)).setup().get(), R.id.linearshare);
	}

	@Test
	public void uploadPostsTheFileShowingProgressThenReportsItOrTheFailure() throws Exception {
		File file = new File(main.getFilesDir(), "photo.jpg");
		// 20000 bytes, enough for several progress updates before the reply.
		byte[] bytes = new byte[20000];
		Arrays.fill(bytes, (byte) 7);
		Files.write(file.toPath(), bytes);
		final List<Integer> replies = new ArrayList<Integer>();
		ControlUpload upload = new ControlUpload(main, App.GetsessionNo());
		// Replacing mainHandler records the what code of each reply: 0 for a finished upload and 1
		// for a failure, as the lists below show.
		upload.mainHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				replies.add(msg.what);
			}
		};
		ThreadPoolExecutor pool = (ThreadPoolExecutor) Constant.THREAD_POOL_EXECUTOR;
		// The upload runs on Constant.THREAD_POOL_EXECUTOR. When its completed-task count rises
		// past this value, the worker has finished and posted all its messages.
		long done = pool.getCompletedTaskCount();
		upload.uploadFile(ControlUpload.IMAGE_FLAG, file, "http://api.example/upload");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("photo.jpg", ((TextView) dialog.findViewById(R.id.file_name)).getText().toString());
		while (pool.getCompletedTaskCount() == done)
			Thread.sleep(10);
		// The progress messages come before the reply's: the dialog shows them all, then closes.
		TextView percent = (TextView) dialog.findViewById(R.id.progress_percent);
		// Main-looper tasks run one at a time, at most 100 of them, and stop at "100%", so the
		// dialog can be checked before the reply closes it.
		for (int i = 0; i < 100 && !percent.getText().toString().equals("100%"); i++)
			shadowOf(Looper.getMainLooper()).runOneTask();
		// The size label is "sent/total" in DownLoadUtil.fileSize form, and both halves are equal
		// once everything is sent.
		String size = DownLoadUtil.fileSize(bytes.length);
		assertEquals(size + "/" + size, ((TextView) dialog.findViewById(R.id.file_size)).getText().toString());
		assertEquals("100%", percent.getText().toString());
		assertTrue(dialog.isShowing());
		Host.until(() -> replies.size() == 1);
		assertFalse(dialog.isShowing());
		assertEquals(Arrays.asList(0), replies);
		FileInfo info = upload.getFileList().get(0);
		assertEquals("photo.jpg", info.getOld_filename());
		// The server property plus the returned file path must serve exactly the bytes that were
		// written.
		try (InputStream stored = new URL(System.getProperty("server") + info.getFilePath()).openStream()) {
			assertTrue(Arrays.equals(bytes, stored.readAllBytes()));
		}

		// A second upload through the same ControlUpload counts its own bytes from 0.
		Files.write(file.toPath(), Arrays.copyOf(bytes, 9000));
		// After this upload, the progress bar reads 9000: the count restarted at 0 and holds
		// bytes, not percent.
		upload.uploadFile(ControlUpload.IMAGE_FLAG, file, "http://api.example/upload");
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		Host.until(() -> replies.size() == 2);
		assertEquals("100%", ((TextView) dialog.findViewById(R.id.progress_percent)).getText().toString());
		assertEquals(9000, ((ProgressBar) dialog.findViewById(R.id.progressbar)).getProgress());

		// A file that does not exist makes the upload report code 1 and the image-upload failure
		// toast, which gives the replies 0, 0, 1.
		upload.uploadFile(ControlUpload.IMAGE_FLAG, new File(main.getFilesDir(), "gone.jpg"), "http://api.example/upload");
		Host.until(() -> replies.size() == 3);
		assertEquals(Arrays.asList(0, 0, 1), replies);
		assertEquals("图片上传失败", ShadowToast.getTextOfLatestToast());
	}

	static void touch(View view, int action, float y) {
		// Each event gets the current uptime and x = 50; only y varies between events.
		MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 50, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	static void pull(View view, float by) {
		// The finger moves by in two steps from y = 10 and lifts at 10 + by.
		touch(view, MotionEvent.ACTION_DOWN, 10);
		touch(view, MotionEvent.ACTION_MOVE, 10 + by / 2);
		touch(view, MotionEvent.ACTION_MOVE, 10 + by);
		touch(view, MotionEvent.ACTION_UP, 10 + by);
	}

	@Test
	public void myListViewRefreshesOnAPullPastItsHeaderAndLoadsMore() throws Exception {
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		MyListView list = new MyListView(screen);
		list.setAdapter(new ArrayAdapter<String>(screen, android.R.layout.simple_list_item_1, new String[] { "a", "b" }));
		final int[] refreshes = { 0 }, loads = { 0 };
		list.setOnRefreshListener(new MyListView.OnRefreshLoadingMoreListener() {
			public void onRefresh() {
				refreshes[0]++;
			}

			public void onLoadMore() {
				loads[0]++;
			}

			public void getButtonState(int state) {
			}
		});
		screen.setContentView(list);
		Host.settle();
		// The header's height is known only after the layout settles; it must be positive, or the
		// pulls below would prove nothing.
		int height = list.mHeadViewHeight;
		assertTrue(height > 0);

		pull(list, height); // the header moves half the finger's way: not past its height
		assertEquals(0, refreshes[0]);
		// The header is still fully hidden at a top padding of -height.
		assertEquals(-height, list.mHeadView.getPaddingTop());

		// A pull of 2 * height + 20 moves the header height + 10 down, past its height, which
		// starts a refresh and shows the header at padding 0.
		pull(list, 2 * height + 20);
		assertEquals(1, refreshes[0]);
		assertEquals(0, list.mHeadView.getPaddingTop());
		pull(list, 2 * height + 20); // while it refreshes, another pull does nothing
		assertEquals(1, refreshes[0]);
		// onRefreshComplete hides the header again and allows the next refresh.
		list.onRefreshComplete();
		assertEquals(-height, list.mHeadView.getPaddingTop());

		list.mFootView.performClick(); // 查看更多
		// The footer tap's load runs only after the looper advances.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(1, loads[0]);
		list.loadCount = 20; // a full page: at the last row it shows 正在加载..., and settling there loads more
		list.requestLayout();
		Host.settle();
		// The callback is called directly, as if scrolling stopped with the last row in view.
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertEquals(2, loads[0]);
		list.onLoadMoreComplete(false); // the last page: the footer says so, and a tap loads nothing
		assertEquals("没有更多了", ((TextView) list.mFootView.findViewById(R.id.tv_msg)).getText().toString());
		// After the last page has been reported, the load count stays at 2.
		list.mFootView.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(2, loads[0]);

		MyListView bare = new MyListView(screen); // no listener, a full page: it scrolls without one
		bare.loadCount = 20;
		bare.setAdapter(new ArrayAdapter<String>(screen, android.R.layout.simple_list_item_1, new String[] { "a" }));
		// The screen is swapped for a list that has no listener; laying out its rows must not
		// fail.
		screen.setContentView(bare);
		Host.settle();
		assertTrue(bare.getChildCount() > 0); // its rows are laid out
	}
}
