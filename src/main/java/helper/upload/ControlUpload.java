/*
 * Uploads one file on a background thread while a progress dialog shows how far it has got.
 * uploadFile opens the dialog, records the file length and hands an UploadData task to a shared
 * thread pool; the task posts the file and, through the schedule callback, sends progress messages
 * to volumeHandler. VolumeHandler is created in the constructor, so it runs on the constructing
 * thread's looper and all dialog updates happen there rather than on the worker. The final message
 * adds the returned FileInfo to fileList and sends mainHandler 0 on success or 1 on failure.
 */
package helper.upload;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.DalraNia.R;

import helper.Constant;
import helper.DownLoadUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

/**
 * 上传图片文件控制类
 * 
 *
 */
public class ControlUpload {
	public static final int IMAGE_FLAG = 1;
	private static final int GET_PROGRESS = 2;
	private static final String TAG = "ContrilUpload";
	private Context context;

	private AlertDialog dialog;
	private ProgressBar progressBar;
	private TextView fileNameText, fileSizeText, percentText;

	/**
	 * 文件大小
	 */
	private int fileSize;
	private String sessionId;

	/**
	 * 上传的文件信息集合
	 */
	private ArrayList<FileInfo> fileList = new ArrayList<FileInfo>();

	/**
	 * 标记在竖屏状态下，是否只能上传一次
	 */
	private boolean isPortrait = false;

	/**
	 * 回调Activity
	 */
	public Handler mainHandler;

	public ControlUpload(Context context, String sessionId) {
		this.context = context;
		this.sessionId = sessionId;
		// Built here with no Looper argument, so it binds to the thread calling the constructor,
		// and that thread needs a looper.
		volumeHandler = new VolumeHandler();
	}

	private VolumeHandler volumeHandler;

	class VolumeHandler extends Handler {
		/**
		 * Running byte total for the current upload; uploadFile resets it to 0 before each one.
		 */
		private int size;

		@Override
		public void handleMessage(Message msg) {
			// Only the final result message closes the dialog; progress messages leave it open.
			if (dialog != null && msg.what != GET_PROGRESS) {
				dialog.dismiss();
			}

			switch (msg.what) {
			case IMAGE_FLAG:
				FileInfo file = (FileInfo) msg.obj;
				if (file != null) {
					// In portrait mode the list is emptied first, so it holds at most the latest
					// uploaded file.
					if (isPortrait) {
						fileList.clear();
					}
					fileList.add(file);
					if (mainHandler != null) {
						mainHandler.sendEmptyMessage(0);
					}
					Log.d(TAG, "上传成功");
				} else {
					if (mainHandler != null) {
						mainHandler.sendEmptyMessage(1);
					}
					Constant.showToast(context, "图片上传失败", Toast.LENGTH_SHORT);
					Log.d(TAG, "上传失败");
				}
				break;
			case GET_PROGRESS:
				// Each len value is added as an increment, and updates stop once size equals
				// fileSize exactly. With fileSize 1000 and chunks of 400, 400 and 200, the bar
				// reads 40%, 80%, then 100%. When the file is empty, size 0 already equals
				// fileSize 0, so the percent division never runs.
				if (size != fileSize) {
					size += (int) msg.getData().getLong("size");
					Log.d(TAG, String.valueOf(size));
					progressBar.setProgress(size);
					fileSizeText.setText(DownLoadUtil.fileSize(size) + "/"
							+ DownLoadUtil.fileSize(fileSize));

					percentText.setText(Double.valueOf(
							(1.0 * size / fileSize) * 100).intValue()
							+ "%");
				}
				Log.d(TAG, "正在上传:" + String.valueOf(size) + "/"
						+ String.valueOf(fileSize));
				break;
			}
		}
	}

	/**
	 * 进度条 百分比 回调接口
	 */
	Schedule schedule = new Schedule() {

		@Override
		public void setSchedule(long schedule) {

		}

		@Override
		public long scheduleing(long contentLen, long len, long count) {
			Message message = new Message();
			message.arg1 = 0;
			// Only len is forwarded; contentLen and count are ignored, and the return value is
			// always 0.
			message.getData().putLong("size", len);
			message.what = GET_PROGRESS;

			volumeHandler.sendMessage(message);
			return 0;
		}
	};

	private void showProgressDialog() {
		dialog = new android.app.AlertDialog.Builder(context).create();
		dialog.show();
		Window window = dialog.getWindow();
		dialog.setContentView(R.layout.progress_bg);
		progressBar = (ProgressBar) window.findViewById(R.id.progressbar);
		fileNameText = (TextView) window.findViewById(R.id.file_name);
		fileSizeText = (TextView) window.findViewById(R.id.file_size);
		percentText = (TextView) window.findViewById(R.id.progress_percent);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		});
	}

	/**
	 * 上传文件
	 * 
	 * @param type
	 *            上传成功返回的消息
	 * @param file
	 *            上传的文件
	 * @param url
	 *            上传地址
	 */
	public void uploadFile(int type, File file, String url) {

		// Must run first, because it creates the progress bar and text views that the following
		// lines write to.
		showProgressDialog();
		// The length also becomes the progress bar maximum, so progress is counted in bytes.
		fileSize = (int) file.length();
		volumeHandler.size = 0;

		fileNameText.setText(file.getName());
		fileSizeText.setText("0" + "/" + DownLoadUtil.fileSize(fileSize));
		percentText.setText("0" + "%");

		progressBar.setMax(fileSize);

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("reqTime", Constant.GetNowString());
		params.put("reqNo", Constant.reqNo());
		params.put("appVersion", "android.dzzy.1.0.0");

		// 多线程上传文件
		Constant.THREAD_POOL_EXECUTOR.execute(new UploadData(type, params, file,
				url));
	}

	class UploadData implements Runnable {
		private HashMap<String, String> params;
		private File file;
		private String url;
		/**
		 * Obtained when uploadFile builds the task, not on the worker, and reused as the single
		 * result message.
		 */
		private Message msg = volumeHandler.obtainMessage();
		private int type;

		public UploadData() {

		}

		public UploadData(int type, HashMap<String, String> params, File file,
				String url) {

			this.params = params;
			this.file = file;
			this.url = url;
			this.type = type;
		}

		@Override
		public void run() {
			// The caller's type becomes the result code; the handler acts on IMAGE_FLAG, while
			// other codes only close the dialog.
			msg.what = type;
			try {
				// 上传文件到服务器，并返回上传文件的信息
				FileInfo info = UploadFileTool.postFileGetObject(url, params,
						file, schedule);
				// obj is set only on this path. After an exception it stays null and arg1 is 1
				// for IOException, 2 for JSONException.
				msg.obj = info;
				msg.arg1 = 0;

			} catch (IOException e) {
				msg.arg1 = 1;
			} catch (JSONException e) {
				msg.arg1 = 2;
			} finally {

				// Sent in finally, so the handler receives a result even when the upload throws,
				// with obj left null on failure.
				volumeHandler.sendMessage(msg);
			}
		}
	}

	public ArrayList<FileInfo> getFileList() {
		return fileList;
	}

	public boolean isPortrait() {
		return isPortrait;
	}

	/**
	 * Replaces the list the handler appends to, so later uploads go into the caller's list.
	 */
	public void setFileList(ArrayList<FileInfo> fileList) {
		this.fileList = fileList;
	}

	public void setPortrait(boolean isPortrait) {
		this.isPortrait = isPortrait;
	}
}
