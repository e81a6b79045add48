/*
 * Hosts three tab pages, shows them through three bottom radio buttons, and starts the push
 * service. It also turns push broadcasts into either a status-bar notification or a direct
 * activity launch. onCreate sizes the button icons, builds the tabs and stores itself in
 * App.MainWnd. It then starts PushService and registers a receiver for "com.push.service", which
 * onDestroy unregisters. Other code uses App.MainWnd to call SwitchTab, SetUnRead and ShowMenuWin,
 * or to post to mHandler. Back asks for confirmation, and confirming sends "0" to PushService
 * before finishing.
 */
package com.DalraNia;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.Toast;

import entitys.PushMessage;

import helper.Constant;

import java.util.Iterator;
import java.util.List;

import pub.App;

public class MainActivity extends TabActivity implements View.OnClickListener {

	/**
	 * Holds the index last passed to SwitchTab; the visible tab itself is always changed through
	 * the radio buttons' onClick.
	 */
	private int flag = 0;
	private RadioButton radioButton01;
	private RadioButton radioButton02;
	private RadioButton radioButton03;
	private TabHost tabHost;
	/**
	 * These page references are never assigned in this class, so every use below checks them for
	 * null first.
	 */
	public OrderActivity OrderWin;
	public HomeActivity homeWin;
	public QueryActivity queryWin;
	private Dialog dialog;

	/**
	 * When flag is true the "USERINFO" entry is removed before App.getUserInfo() is checked. A
	 * non-null result opens MenuActivity, and null opens LoginActivity, both with the same slide
	 * animation.
	 */
	public void ShowMenuWin(boolean flag) {
		if (flag) {
			App.RemoveKey("USERINFO");
		}

		if (App.getUserInfo() != null) {
			startActivity(new Intent(this, MenuActivity.class));
			overridePendingTransition(android.R.anim.slide_in_left,
					android.R.anim.slide_out_right);
		} else {
			startActivity(new Intent(this, LoginActivity.class));
			overridePendingTransition(android.R.anim.slide_in_left,
					android.R.anim.slide_out_right);
		}
	}

	/**
	 * Stores the flag as the string "true" or "false" under "unread", then asks each page that is
	 * currently set to refresh; unset pages are skipped.
	 */
	public void SetUnRead(boolean isUnread) {
		App.SaveValue("unread", String.valueOf(isUnread));
		if (OrderWin != null) {
			OrderWin.setUnread();
		}
		if (homeWin != null) {
			homeWin.setUnread();
		}
		if (queryWin != null) {
			queryWin.setUnread();
		}

	}

	private void findViewId() {
		radioButton01 = (RadioButton) findViewById(R.id.tab_bottom_radio01);
		radioButton02 = (RadioButton) findViewById(R.id.tab_bottom_radio02);
		radioButton03 = (RadioButton) findViewById(R.id.tab_bottom_radio03);
		radioButton01.setOnClickListener(this);
		radioButton02.setOnClickListener(this);
		radioButton03.setOnClickListener(this);
		Drawable[] drawables = radioButton01.getCompoundDrawables();
		Drawable drawable;
		// Icons are 40dp tall with width kept at a 150:119 ratio and shifted down by 10dp. If 40dp
		// is 80px, then w = 80*150/119 = 12000/119 = 100 after integer division, and the bounds
		// run from y=20 to y=100.
		int h = Constant.dip2px(this, 40);
		int w = h * 150 / 119;
		int dh = Constant.dip2px(this, 10);
		for (int i = 0; i < drawables.length; i++) {
			drawable = drawables[i];
			// Null entries are sides of the button that have no drawable, so they are left alone.
			if (drawable != null)
				drawable.setBounds(0, dh, w, h + dh);
		}
		// setCompoundDrawables draws each drawable with the bounds set above, so those bounds must
		// be set before this call.
		radioButton01.setCompoundDrawables(drawables[0], drawables[1],
				drawables[2], drawables[3]);

		drawables = radioButton02.getCompoundDrawables();
		for (int i = 0; i < drawables.length; i++) {
			drawable = drawables[i];
			if (drawable != null)
				drawable.setBounds(0, dh, w, h + dh);
		}
		radioButton02.setCompoundDrawables(drawables[0], drawables[1],
				drawables[2], drawables[3]);

		drawables = radioButton03.getCompoundDrawables();
		for (int i = 0; i < drawables.length; i++) {
			drawable = drawables[i];
			if (drawable != null)
				drawable.setBounds(0, dh, w, h + dh);
		}
		radioButton03.setCompoundDrawables(drawables[0], drawables[1],
				drawables[2], drawables[3]);
	}

	public void ShowToast(String Msg) {
		Toast toast = Toast.makeText(MainActivity.this, Msg, Toast.LENGTH_SHORT);
		View toastView = toast.getView();
		// Tints the toast's own default view with R.color.yellowback rather than building a custom
		// layout.
		toastView.setBackgroundResource(R.color.yellowback);
		toast.setView(toastView);
		toast.show();
	}

	/** 初始化选项卡 */
	private void initTabHost() {
		// The tags "first", "second" and "third" must match the ones used in onClick, and adding
		// them in this order makes SwitchTab index 0..2 line up. Any exception is only printed,
		// which can leave tabHost unset or only partly built.
		try {
			tabHost = getTabHost();
			tabHost.addTab(tabHost
					.newTabSpec("first")
					.setIndicator("first")
					.setContent(
							new Intent(MainActivity.this, HomeActivity.class)));
			tabHost.addTab(tabHost
					.newTabSpec("second")
					.setIndicator("second")
					.setContent(
							new Intent(MainActivity.this, OrderActivity.class)));

			tabHost.addTab(tabHost
					.newTabSpec("third")
					.setIndicator("third")
					.setContent(
							new Intent(MainActivity.this, QueryActivity.class)));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/** 索引 */
	public void SwitchTab(int selectIndex) {
		// Goes through performClick so the radio button's checked state and the shown tab change
		// together in onClick. Values other than 0 to 2 only update flag.
		flag = selectIndex;
		switch (flag) {
		case 0:
			radioButton01.performClick();
			break;
		case 1:
			radioButton02.performClick();
			break;
		case 2:
			radioButton03.performClick();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the first ACTION_DOWN of Back, with no repeats, opens the dialog. Returning true
		// consumes it, so the default back handling never runs for that press.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getRepeatCount() == 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("确认退出吗？");
			builder.setTitle("提示");

			builder.setPositiveButton("确认",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// Reuses the "data" extra that StartService fills with the queue name,
							// here carrying "0", before the activity sets RESULT_OK and finishes.
							Intent it = new Intent(MainActivity.this,
									PushService.class);
							// 传递消息
							it.putExtra("data", "0");
							// 启动
							startService(it);
							setResult(RESULT_OK, null);
							MainActivity.this.finish();
						}
					});

			builder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});

			builder.create().show();
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onClick(View v) {
		// Maps each button id to its tab tag; any other id does nothing.
		switch (v.getId()) {
		case R.id.tab_bottom_radio01:
			tabHost.setCurrentTabByTag("first");
			break;
		case R.id.tab_bottom_radio02:
			tabHost.setCurrentTabByTag("second");
			break;
		case R.id.tab_bottom_radio03:
			tabHost.setCurrentTabByTag("third");
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, which is why it sits here.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_layout);
		// 实例化按钮
		findViewId();
		// 初始化选项卡
		initTabHost();

		App.MainWnd = this;

		StartService();

		// Registration here is paired with unregisterReceiver in onDestroy.
		receiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.push.service");
		registerReceiver(receiver, filter);
	}

	/**
	 * The queue name comes from the logged-in user if there is one, otherwise from the saved
	 * "queueName" value. Each call delivers a new intent to PushService.
	 */
	public void StartService() {
		// 启动消息服务
		Intent it = new Intent(this, PushService.class);
		// 传递消息
		if (App.getUserInfo() != null) {
			it.putExtra("data", App.getUserInfo().getQueueName());
		} else {
			it.putExtra("data", App.getValueOfStr("queueName"));
		}
		// 启动
		startService(it);
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	/**
	 * Messages with what 2 open the order tab; if OrderWin is not set yet, "state" is saved as "1"
	 * instead of calling ShowMyPexpress. Messages with what 1 show msg.obj as a toast and reopen
	 * the menu or login with user info cleared. Other values are ignored.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (2 == msg.what) {
				if (OrderWin == null) {
					App.SaveValue("state", "1");
					radioButton02.performClick();
				} else {
					radioButton02.performClick();
					OrderWin.ShowMyPexpress();
				}
			} else if (1 == msg.what) {
				String Msg = (String) msg.obj;
				ShowToast(Msg);
				ShowMenuWin(true);
			}

		}
	};

	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (null != dialog) {
				dialog.dismiss();
			}
			App.getInstance().exit();
		}
	};

	/**
	 * Reads a serialized PushMessage from the "Msg" extra and picks a target by jump type: "url",
	 * "text" or "order". Any other type does nothing.
	 */
	public class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			PushMessage msg = (PushMessage) intent.getExtras().getSerializable(
					"Msg");
			App.Println(msg.toString());
			if (msg.getJumpType().equals("url")) {
				Uri uri = Uri.parse("http://" + msg.getMsgData());
				// When the app is in the background or the screen is locked, a notification with
				// fixed id 1 is posted, replacing any earlier one. Otherwise the target opens at
				// once.
				if (isBackgroundRunning()) {
					NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
					Notification notification = new Notification(
							R.drawable.logo, msg.getMsgContent(),
							System.currentTimeMillis());
					// Auto-cancel removes the notification once it is tapped. Request code 0 with
					// FLAG_UPDATE_CURRENT lets a newer intent for the same target replace the
					// older one's extras.
					notification.flags = Notification.FLAG_AUTO_CANCEL;
					Intent i = new Intent(Intent.ACTION_VIEW, uri);
					PendingIntent pi = PendingIntent.getActivity(
							MainActivity.this, 0, i,
							PendingIntent.FLAG_UPDATE_CURRENT);
					notification.setLatestEventInfo(MainActivity.this, "通知",
							msg.getMsgContent(), pi);

					// 通过通知管理器来发起通知。如果id不同，则每click，在statu那里增加一个提示
					notificationManager.notify(1, notification);
				} else {
					Intent it = new Intent("android.intent.action.VIEW", uri);
					context.startActivity(it);
				}
			}
			if (msg.getJumpType().equals("text")) {
				if (isBackgroundRunning()) {
					NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
					Notification notification = new Notification(
							R.drawable.logo, msg.getMsgContent(),
							System.currentTimeMillis());
					notification.flags = Notification.FLAG_AUTO_CANCEL;
					Intent i = new Intent(MainActivity.this,
							MessageActivity.class);
					PendingIntent pi = PendingIntent.getActivity(
							MainActivity.this, 0, i,
							PendingIntent.FLAG_UPDATE_CURRENT);
					notification.setLatestEventInfo(MainActivity.this, "通知",
							msg.getMsgContent(), pi);

					// 通过通知管理器来发起通知。如果id不同，则每click，在statu那里增加一个提示
					notificationManager.notify(1, notification);
				} else {
					Intent it = new Intent(MainActivity.this,
							MessageActivity.class);
					MainActivity.this.startActivity(it);
				}
			}
			if (msg.getJumpType().equals("order")) {
				if (isBackgroundRunning()) {
					NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
					Notification notification = new Notification(
							R.drawable.logo, msg.getMsgContent(),
							System.currentTimeMillis());
					notification.flags = Notification.FLAG_AUTO_CANCEL;
					Intent i = new Intent(MainActivity.this,
							YuyueDetail1Activity.class);
					// The order number travels as the "orderNo" extra in both the notification
					// path and the direct-launch path.
					i.putExtra("orderNo", msg.getMsgData());
					PendingIntent pi = PendingIntent.getActivity(
							MainActivity.this, 0, i,
							PendingIntent.FLAG_UPDATE_CURRENT);
					notification.setLatestEventInfo(MainActivity.this, "通知",
							msg.getMsgContent(), pi);

					// 通过通知管理器来发起通知。如果id不同，则每click，在statu那里增加一个提示
					notificationManager.notify(1, notification);
				} else {
					Intent it = new Intent(context,
							YuyueDetail1Activity.class);
					it.putExtra("orderNo", msg.getMsgData());
					MainActivity.this.startActivity(it);
				}
			}

		}
	}

	private MyReceiver receiver = null;

	/**
	 * Description:判断程序是否在后台运行或处于锁屏状态
	 * 
	 * @return
	 */
	private boolean isBackgroundRunning() {
		// Matching uses startsWith, so a process named with this prefix plus a suffix also counts.
		// The first match in the list decides the result.
		String processName = "com.DalraNia";
		boolean flag = false;
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE); // 锁屏、解锁相关
		if (am != null) {
			List<ActivityManager.RunningAppProcessInfo> procList = am.getRunningAppProcesses();
			Iterator<ActivityManager.RunningAppProcessInfo> procIt = procList.iterator();
			while (procIt.hasNext()) {
				ActivityManager.RunningAppProcessInfo rai = procIt.next();
				App.Println(rai.processName);
				if (rai.processName.startsWith(processName)) {
					// A matching process that is neither foreground nor visible, or a locked
					// keyguard, returns true. A missing ActivityManager or no matching process
					// returns false.
					boolean isBackground = rai.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
							&& rai.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE;
					boolean isLockedState = keyguardManager
							.inKeyguardRestrictedInputMode();
					if (isBackground || isLockedState) {
						flag = true;
					} else {
						flag = false;
					}
					return flag;
				}
			}
		}
		return flag;
	}

	@Override
	protected void onPause() {
		// Applies the push_left animations before passing the pause on to the superclass.
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		super.onPause();
	}

}
