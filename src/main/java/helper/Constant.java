package helper;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 公共常量与界面小工具
 */
public class Constant {

	private static final AtomicInteger REQ_COUNTER = new AtomicInteger();

	private static final ThreadFactory THREAD_FACTORY = new ThreadFactory() {
		private final AtomicInteger count = new AtomicInteger(1);

		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "Constant #" + count.getAndIncrement());
			// Daemon threads never keep the process alive on their own.
			t.setDaemon(true);
			return t;
		}
	};

	/**
	 * Background pool for uploads and other work; usable with execute or
	 * AsyncTask.executeOnExecutor.
	 */
	public static final Executor THREAD_POOL_EXECUTOR;
	static {
		ThreadPoolExecutor pool = new ThreadPoolExecutor(4, 4, 30, TimeUnit.SECONDS,
				new LinkedBlockingQueue<Runnable>(), THREAD_FACTORY);
		pool.allowCoreThreadTimeOut(true);
		THREAD_POOL_EXECUTOR = pool;
	}

	private static ProgressDialog loadingDialog;

	/**
	 * Shows one loading dialog with the message, closing any one already shown. Back or a touch
	 * outside does not close it; EndLoading does.
	 */
	public static void BeginLoading(Context context, String msg) {
		EndLoading();
		try {
			ProgressDialog dlg = new ProgressDialog(context);
			dlg.setMessage(msg);
			dlg.setIndeterminate(true);
			dlg.setCancelable(false);
			dlg.setCanceledOnTouchOutside(false);
			dlg.show();
			loadingDialog = dlg;
		} catch (Exception e) {
			e.printStackTrace();
			loadingDialog = null;
		}
	}

	/**
	 * Closes the loading dialog; does nothing when none is shown.
	 */
	public static void EndLoading() {
		ProgressDialog dlg = loadingDialog;
		loadingDialog = null;
		if (dlg != null) {
			try {
				if (dlg.isShowing()) {
					dlg.dismiss();
				}
			} catch (Exception e) {
				// The window may already be gone with its activity.
				e.printStackTrace();
			}
		}
	}

	/**
	 * Now as yyyyMMddHHmmss.
	 */
	public static String GetNowString() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
		return sdf.format(new Date());
	}

	/**
	 * A new request number on every call: the time (yyyyMMddHHmmss) and a four-digit counter.
	 */
	public static String reqNo() {
		int n = REQ_COUNTER.incrementAndGet() % 10000;
		return GetNowString() + String.format(Locale.US, "%04d", n);
	}

	/**
	 * Shows a toast; duration is Toast.LENGTH_SHORT (0) or Toast.LENGTH_LONG (1). Safe from any
	 * thread.
	 */
	public static void showToast(final Context context, final String msg, final int duration) {
		if (context == null) {
			return;
		}
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(context, msg, duration).show();
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, msg, duration).show();
				}
			});
		}
	}

	/**
	 * Short toast.
	 */
	public static void pubToastTrue(String msg, Context context) {
		showToast(context, msg, Toast.LENGTH_SHORT);
	}

	/**
	 * dp to pixels, rounded.
	 */
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
