/*
 * A splash screen that counts launches and, if no session number is stored, fetches one before
 * moving on. RunMe opens MainActivity after two seconds, for result code 1. When MainActivity
 * returns RESULT_OK, the splash finishes and the whole App exits. A handler and a polling runnable
 * share the WaitingForUpgrade flag. Message 0 or 99 clears the flag and proceeds, and the poll
 * proceeds once the flag is clear or the wait runs out.
 */
package com.DalraNia;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import helper.Constant;
import helper.HttpHelper;
import helper.StringUtils;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import pub.App;

public class LaunchActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// When brought to the front of an existing task, the splash closes at once: no layout, no
		// count, no navigation.
		if ((this.getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
			finish();

		} else {
			// requestWindowFeature must come before setContentView, or Android throws.
			requestWindowFeature(Window.FEATURE_NO_TITLE); // 去除标题
			Window window = getWindow();
			window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN); // 去除状态栏
			setContentView(R.layout.launch_layout);
			// The count is stored as a string. For example, a stored 3 becomes "4".
			App.SaveValue("usedCount", String.valueOf(App.getValueOfInt("usedCount")+1));
			// 读取解锁信息
			String value = App.GetsessionNo();
			// Both paths end in RunMe. GetSessionNo calls it after its reply, whether the request
			// succeeded or not.
			if (StringUtils.isEmpty(value)) {
				new GetSessionNo().execute();
			}else{
				RunMe();
			}
		}
	}

	/**
	 * Each call schedules its own delayed launch. Request code 1 is the one onActivityResult
	 * checks.
	 */
	private void RunMe(){
		// 延时两秒后进入主界面
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(LaunchActivity.this,
						MainActivity.class);
				LaunchActivity.this.startActivityForResult(intent, 1);
				LaunchActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		}, 2000);
	}
	private boolean WaitingForUpgrade=true;
	/**
	 * Re-posts itself every 500 ms while WaitingForUpgrade holds, up to 40 times (40 × 500 ms = 20
	 * s), then calls RunMe.
	 */
	public Runnable DelayTaskWaitForComplete = new Runnable() {
		@Override
		public void run() {

			if(WaitingForUpgrade
					&&WaitTimes<40){
				WaitTimes++;
				handler.postDelayed(this, 500);
				Log.d(tag, "Waiting:"+String.valueOf(WaitTimes));
			}else{
				RunMe();
			}
			
		}
	};
	private int WaitTimes=0;
	
	private String tag="Launch";
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Message 98 only logs. Messages 99 and 0 clear the wait flag and continue to the main
			// screen.
			if(msg.what ==98){
				Log.d(tag, "已弹出升级界面");
				
			}
			if(msg.what == 99){
				WaitingForUpgrade=false;
				Log.d(tag, "取消升级");
				RunMe();
				return ;
			}
			if(msg.what == 0){ // 不需要更新
				WaitingForUpgrade=false;
				Log.d(tag, "无需升级");
				RunMe();
				return ;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only an OK result from the MainActivity launch ends the splash and the App.
		if (Activity.RESULT_OK == resultCode && 1 == requestCode) {
			this.finish();
			App.getInstance().exit();
		}

	};

	public class GetSessionNo extends AsyncTask<String, Void, String> {
		/**
		 * Runs on the main thread when the task is created, so the loading overlay appears before
		 * the request starts.
		 */
		private GetSessionNo() {
			Constant.BeginLoading(LaunchActivity.this, "正在加载数据");
		}

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			try {
				// The request carries a timestamp, a request number, the app version and the
				// device ANDROID_ID as the token.
				ArrayList<NameValuePair> requestParams = new ArrayList<NameValuePair>();
				requestParams.add(new BasicNameValuePair("reqTime", Constant.GetNowString()));
				requestParams.add(new BasicNameValuePair("reqNo", Constant.reqNo()));
				requestParams.add(new BasicNameValuePair("appVersion","android.dzzy.1.0.0"));
				String androidId = android.provider.Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID); 
				requestParams.add(new BasicNameValuePair("token",androidId));
				result = HttpHelper.postData("http://api.service.example/user/service", requestParams);

			} catch (Exception e) {
				e.printStackTrace();
			}
			// null when any step throws, which onPostExecute treats as an empty reply.
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// The overlay is closed first, so it goes away on every outcome.
			Constant.EndLoading();
			
			// The do/while(false) lets break skip parsing on an empty or malformed reply. The two
			// values are saved only when isSuccess is true.
			do{
				if (StringUtils.isEmpty(result)) {	break;}
				try {
					JSONObject jobj = new JSONObject(result);
					if(jobj.getBoolean("isSuccess")){
						App.SaveValue("unsignSessionNo",jobj.getString("unsignSessionNo"));
						App.SaveValue("queueName",jobj.getString("queueName"));
					}
				} catch (Exception e) {
					break;
				} 
			}while(false);
			// Reached on every path, so the app continues even without a session number.
			RunMe();
		}
	}
}
