/*
 * Collects feedback text with a name and contact detail and posts it to the server. The OK button
 * checks the three fields in order, stops at the first empty one, and then runs HttpRequest.
 * HttpRequest shows a loading indicator from its constructor, posts in the background, and on
 * success shows a dialog whose button closes the screen. On failure the screen stays open so the
 * user can retry.
 */
package com.DalraNia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import helper.Constant;
import helper.HttpHelper;
import helper.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class FeeBackActivity extends Activity implements View.OnClickListener{
	EditText info;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fee_back);
		findViewById(R.id.buttonok).setOnClickListener(this);
		info = (EditText)findViewById(R.id.edittext);
		// Turns off horizontal scrolling so long feedback wraps onto new lines.
		info.setHorizontallyScrolling(false);
		findViewById(R.id.titleleft).setOnClickListener(this); 
		((TextView) findViewById(R.id.titletext)).setText("意见反馈"); 
		// Tapping the background hides the keyboard; touches are consumed only when a focused
		// view's keyboard was actually hidden.
		findViewById(R.id.mainlayout).setOnTouchListener(new LinearLayout.OnTouchListener() {
			public boolean onTouch(View view, MotionEvent event) {
				InputMethodManager imm = (InputMethodManager) FeeBackActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
				return getCurrentFocus() != null && imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);}		
		});
	}
	
	private void ShowToast(String content) {
		Toast toast = Toast.makeText(this, content, Toast.LENGTH_SHORT);
		View view = toast.getView();
		view.setBackgroundResource(R.color.yellowback);
		toast.setView(view);
		toast.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buttonok:{
			// Name and contact are read from their views at click time, while the feedback text
			// comes from the info field kept from onCreate.
			String name = ((EditText)findViewById(R.id.editname)).getText().toString();
			if(StringUtils.isEmpty(name)){
				ShowToast("请输入姓名");
				break;
			}
			String mobile = ((EditText)findViewById(R.id.editmobile)).getText().toString();
			if(StringUtils.isEmpty(mobile)){
				ShowToast("请输入联系方式");
				break;
			}
			String str = info.getText().toString();
			if(StringUtils.isEmpty(str)){
				ShowToast("请输入意见");
				break;
			}
			// Arguments are positional: name, contact, feedback text, matching params[0] to
			// params[2] in doInBackground.
			new HttpRequest().execute(name,mobile,str);
			
		}break;
		case R.id.titleleft: {
			onBackPressed();
		}
			break;
		default:
			break;
		}

	}
	/**
	 * Sends the feedback off the main thread. The loading indicator starts in the constructor and
	 * always ends in onPostExecute.
	 */
	public class HttpRequest extends AsyncTask<String, Void, String>{
		private HttpRequest() {
			Constant.BeginLoading(FeeBackActivity.this, "登录中...");
		}
		@Override
		protected String doInBackground(String... params) {
			String respone = null;
			try {
				List<NameValuePair> list = new ArrayList<NameValuePair>();
				list.add(new BasicNameValuePair("reqTime", Constant.GetNowString()));
				list.add(new BasicNameValuePair("reqNo", Constant.reqNo()));
				list.add(new BasicNameValuePair("appVersion", "android.dzzy.1.0.0"));
				list.add(new BasicNameValuePair("name", params[0]));
				list.add(new BasicNameValuePair("phone", params[1]));
				list.add(new BasicNameValuePair("info", params[2]));
				respone = HttpHelper.postData("https://api.express.example/feedback/add", list);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return respone;
		}

		@Override
		protected void onPostExecute(String result) {
			Constant.EndLoading();
			// A null reply means the request threw or returned nothing.
			if(StringUtils.isEmpty(result)){
				Constant.showToast(getBaseContext(), "网络请求失败，请稍后重试", Toast.LENGTH_LONG);
				return;
			}
			try {
				JSONObject ret = new JSONObject(result);
				if (ret.getBoolean("isSuccess")) {
					ShowToast(ret.get("respMsg").toString());
					// The dialog's button is the only path that finishes the activity after a
					// successful send.
					AlertDialog.Builder builder = new AlertDialog.Builder(FeeBackActivity.this);
	            	builder.setTitle("提示");  
	            	builder.setMessage("提交成功！您的意见与建议对我们很重要！");  
	            	builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});
	            	builder.create().show();
				}else
				{
					ShowToast(ret.get("respMsg").toString());
					return;
				}
			} catch (Exception e) {
				// A reply that is not JSON or lacks isSuccess or respMsg lands here and is
				// reported as a network failure.
				ShowToast("网络请求失败，请稍后重试");
			}
		}
		
	}
}
