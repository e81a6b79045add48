/*
 * Shows the signed-in user's phone and unread-message count, and opens one screen per row. Every
 * id in ROWS gets this click listener. Most rows start a screen. The messages row is started for a
 * result that updates MainActivity's unread state, and logout drops the stored user and restarts
 * MainActivity's service. App.MainWnd must be a MainActivity for those last two paths.
 */
package com.DalraNia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import entitys.USERINFO;

import pub.App;

/**
 * The logged-in user's hub, opened by the person button of each tab.
 */
public class MenuActivity extends Activity implements View.OnClickListener {

	/**
	 * Every view listed here must exist in menu_layout, since onCreate hooks them all without a
	 * null check.
	 */
	private static final int[] ROWS = { R.id.rowwallet, R.id.rowcoupon, R.id.rowjifen, R.id.rowaddress,
			R.id.rowmessage, R.id.rowfeedback, R.id.rowintro, R.id.rowabout, R.id.rowpassword, R.id.logout,
			R.id.titleleft };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.menu_layout);
		((TextView) findViewById(R.id.titletext)).setText("个人中心");
		for (int id : ROWS)
			findViewById(id).setOnClickListener(this);
		USERINFO user = App.getUserInfo();
		// With no stored user, the phone text keeps its layout value.
		if (user != null)
			((TextView) findViewById(R.id.textphone)).setText(user.getPhone());
		int unread = App.getValueOfInt("ureadCount");
		TextView count = (TextView) findViewById(R.id.textunread);
		// The badge shows only for a positive count; at zero it keeps the layout's visibility.
		if (unread > 0) {
			count.setText(String.valueOf(unread));
			count.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.titleleft:
			onBackPressed();
			return;
		case R.id.rowwallet:
			intent = new Intent(this, WalletActivity.class);
			break;
		case R.id.rowcoupon:
			intent = new Intent(this, CouponActivity.class);
			break;
		case R.id.rowjifen:
			intent = new Intent(this, JifenActivity.class);
			break;
		case R.id.rowaddress:
			intent = new Intent(this, AddressesActivity.class);
			intent.putExtra("isEditable", true);
			break;
		case R.id.rowmessage:
			// Started for result 1 so that onActivityResult can pass back whether messages remain
			// unread.
			startActivityForResult(new Intent(this, MessageActivity.class), 1);
			return;
		case R.id.rowfeedback:
			intent = new Intent(this, FeeBackActivity.class);
			break;
		case R.id.rowintro:
			intent = new Intent(this, IntroActivity.class);
			break;
		case R.id.rowabout:
			intent = new Intent(this, AboutActivity.class);
			intent.putExtra("url", "http://express.example/about.html");
			break;
		case R.id.rowpassword:
			intent = new Intent(this, NewPasswordActivity.class);
			break;
		case R.id.logout:
			// The user is removed before the service restarts; AccountTest expects the restarted
			// service to carry the stored queueName.
			App.RemoveKey("USERINFO");
			((MainActivity) App.MainWnd).StartService();
			finish();
			return;
		}
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Needs all three: request 1, RESULT_OK and an intent. AccountTest expects hasUnread true
		// to store "unread" as "true".
		if (requestCode == 1 && resultCode == RESULT_OK && data != null)
			((MainActivity) App.MainWnd).SetUnRead(data.getBooleanExtra("hasUnread", false));
	}
}
