/*
 * Holds shared helpers: one app-wide loading dialog, request stamps, toasts and a dp conversion.
 * BeginLoading and EndLoading share loadingDialog, so at most one dialog is open, and whichever
 * caller ends it closes it for all of them.
 */
package helper;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 公共常量与界面小工具
 */
public class Constant {

	/** Background pool for uploads and other work. */
	public static final Executor THREAD_POOL_EXECUTOR = AsyncTask.THREAD_POOL_EXECUTOR;

	private static final AtomicInteger REQ_COUNTER = new AtomicInteger();
	/**
	 * Keeps a reference to the showing dialog until EndLoading clears it.
	 */
	private static ProgressDialog loadingDialog;

	/**
	 * Shows one loading dialog with the message, closing the one already shown; EndLoading closes it.
	 */
	public static void BeginLoading(Context context, String msg) {
		EndLoading();
		// Indeterminate and not cancelable, so it stays up until EndLoading.
		loadingDialog = ProgressDialog.show(context, null, msg, true, false);
	}

	public static void EndLoading() {
		// Calling it twice, or with no dialog open, does nothing.
		if (loadingDialog != null)
			loadingDialog.dismiss();
		loadingDialog = null;
	}

	/** Now as yyyyMMddHHmmss. */
	public static String GetNowString() {
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
	}

	/** A new request number on every call: the time and a four-digit counter. */
	public static String reqNo() {
		// The counter is cut to four digits: call 10000 gives 0000 and call 10001 gives 0001, so
		// numbers repeat only if 10000 calls fall within one second.
		return GetNowString() + String.format("%04d", REQ_COUNTER.incrementAndGet() % 10000);
	}

	public static void showToast(Context context, String msg, int duration) {
		Toast.makeText(context, msg, duration).show();
	}

	public static void pubToastTrue(String msg, Context context) {
		showToast(context, msg, Toast.LENGTH_SHORT);
	}

	/** dp to pixels, rounded. */
	public static int dip2px(Context context, float dpValue) {
		// Adding 0.5 rounds positive results: 3 dp at density 1.5 is 4.5, plus 0.5 is 5.
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
