/*
 * A login form. Mobile and password must both be non-empty; the password is MD5-hashed and both
 * are posted by the HttpRequest task. On success it stores the returned user, default address and
 * unread count, reports RESULT_OK to its caller, finishes, and tells the main window to start its
 * service. On failure it shows the server's message or a network error toast. Register and
 * forgot-password open their own screens. Touching the background hides the soft keyboard.
 */
package com.DalraNia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import entitys.ADDR;
import entitys.USERINFO;

import helper.Constant;
import helper.HttpHelper;
import helper.JSONHelper;
import helper.MD5;
import helper.StringUtils;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import pub.App;

public class LoginActivity extends Activity implements android.view.View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must precede setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去除标题
		try {
			setContentView(R.layout.login_layout);
		} catch (Exception e) {
			e.printStackTrace();
		}
		findViewById(R.id.register).setOnClickListener(this);
		findViewById(R.id.forgotpassword).setOnClickListener(this);
		findViewById(R.id.login).setOnClickListener(this);

		findViewById(R.id.titleleft).setOnClickListener(this);
		TextView titletext = (TextView) findViewById(R.id.titletext);
		titletext.setText("帐号登录");

		LinearLayout mainlayout = (LinearLayout) findViewById(R.id.mainlayout);
		// Returns true only when a view has focus and the keyboard was actually hidden. Otherwise
		// the touch continues as normal.
		mainlayout.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				return getCurrentFocus() != null && imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
			}
		});
	}
	/**
	 * Shows a short toast whose default view gets the yellowback background. Used for local input
	 * errors and the server's respMsg.
	 */
	private void ShowToast(String msg) {
		Toast ta = Toast.makeText(LoginActivity.this, msg,Toast.LENGTH_SHORT);
		View view = ta.getView();
		view.setBackgroundResource(R.color.yellowback);
		ta.setView(view);
		ta.show();
	}
	@Override
	public void onClick(View v) {
		String mobile, password;
		Intent intent;
		switch (v.getId()) {
		case R.id.login:
			mobile = ((EditText) findViewById(R.id.editmobile)).getText().toString();
			// Mobile is checked before the password, so only the first missing field is reported
			// and no request is sent.
			if (StringUtils.isEmpty(mobile)) {
				ShowToast("请输入手机号");
				return;
			}
			password = ((EditText) findViewById(R.id.editpassword)).getText().toString();
			if (StringUtils.isEmpty(password)) {
				ShowToast("请输入密码");
				return;
			}
			// The plain password is replaced by its MD5 digest, which is what gets posted as
			// passWord.
			password = MD5.getMD5(password);

			// The argument order matches params[0] as userName and params[1] as passWord in
			// doInBackground.
			new HttpRequest().execute(mobile, password);
			break;
		case R.id.register:
			// These screens are opened without a request code, so their results are not delivered
			// to onActivityResult.
			intent = new Intent(this, RegisterActivity.class);
			startActivity(intent);
			break;
		case R.id.forgotpassword:
			intent = new Intent(this, GetBackPasswordActivity.class);
			startActivity(intent);
			break;
		case R.id.titleleft:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	/**
	 * Any child returning RESULT_OK, whatever its request code, makes this screen finish with
	 * RESULT_OK as well.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (RESULT_OK == resultCode) {
			setResult(RESULT_OK, null);
			this.finish();
		}
	}

	public class HttpRequest extends AsyncTask<String, Void, String> {
		/**
		 * Created on the main thread in onClick, so the "logging in" overlay shows before the
		 * request runs.
		 */
		private HttpRequest() {
			Constant.BeginLoading(LoginActivity.this, "登录中...");
		}

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			try {
				ArrayList<NameValuePair> requestParams = new ArrayList<NameValuePair>();
				requestParams.add(new BasicNameValuePair("reqTime", Constant.GetNowString()));
				requestParams.add(new BasicNameValuePair("reqNo", Constant.reqNo()));
				requestParams.add(new BasicNameValuePair("appVersion","android.dzzy.1.0.0"));
				requestParams.add(new BasicNameValuePair("userName", params[0]));
				requestParams.add(new BasicNameValuePair("passWord", params[1]));
				// The device ANDROID_ID is sent as the token, as in the launch request.
				String androidId = android.provider.Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID); 
				requestParams.add(new BasicNameValuePair("token",androidId));
				result = HttpHelper.postData("https://api.service.example/user/login", requestParams);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// null on any exception, which onPostExecute reports as a network failure.
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// The overlay is closed before any branch, so it never stays open.
			Constant.EndLoading();
			// Empty or null replies get a long toast through the base context and stop here.
			if (StringUtils.isEmpty(result)) {
				 Constant.showToast(getBaseContext(), "网络请求失败，请稍后重试",Toast.LENGTH_LONG);
				 return ;
			}
			try {
				JSONObject jobj = new JSONObject(result);
				// Each of userInfo, defaultAddr and ureadCount is optional and is saved only when
				// present. When isSuccess is false, respMsg is shown instead.
				if (jobj.getBoolean("isSuccess")) {
					if (jobj.has("userInfo")) {
						String data = jobj.get("userInfo").toString();
						USERINFO user = JSONHelper.parseObject(data,USERINFO.class);
						App.SaveUser(user);
					}
					if (jobj.has("defaultAddr")) {
						String data = jobj.get("defaultAddr").toString();
						ADDR addr = JSONHelper.parseObject(data, ADDR.class);
						App.SaveAddress(addr);
					}
					if(jobj.has("ureadCount")){
						String ureadcount = jobj.get("ureadCount").toString();
						App.SaveValue("ureadCount", ureadcount);
					}
					// setResult comes before finish so the caller sees RESULT_OK. App.MainWnd is
					// then cast to MainActivity to start its service.
					setResult(Activity.RESULT_OK, null);
					finish();
					((MainActivity) App.MainWnd).StartService();
				} else
					ShowToast(jobj.get("respMsg").toString());
			} catch (Exception e) {
			}
		}
	}
}
