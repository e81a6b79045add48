/*
 * Changes the signed-in user's password using the old password, an SMS code and the new password
 * typed twice. Tapping send requests a code for the phone from App.getUserInfo() and starts a
 * 60-second countdown. A single-thread scheduled executor decrements CountNumber each second and
 * posts to the handlers Handler. That handler updates the UI on the main thread and shuts the
 * executor down at zero. Confirm checks the fields in order, hashes the old password with MD5 and
 * posts the change. On success it returns RESULT_OK and finishes.
 */
package com.DalraNia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import helper.Constant;
import helper.HttpHelper;
import helper.MD5;
import helper.StringUtils;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import pub.App;

public class NewPasswordActivity extends Activity implements OnClickListener {
	private EditText OldPass,code,pass1,pass2;
	private TextView counttext,SendText;
	
	/**
	 * Non-null only while a countdown runs. The handler clears it at zero, StartCount replaces it,
	 * and onDestroy shuts it down.
	 */
	private ScheduledExecutorService scheduledExecutorService;
	/**
	 * Decremented on the executor thread and read on the main thread in handleMessage.
	 */
	private int CountNumber = 60;
	private Handler handlers = new Handler() {		//倒数计时
		@Override
		public void handleMessage(Message msg) {
			// Each tick shows the remaining seconds, for example "59" after the first tick. When
			// the count reaches 0, the send link comes back.
			if(CountNumber>0)
			{
				counttext.setVisibility(View.VISIBLE);
				SendText.setVisibility(View.GONE);
				
				counttext.setText(String.valueOf(CountNumber)+"秒后可重发");
			}else{
				scheduledExecutorService.shutdown();
				// Cleared so that onDestroy and the next StartCount do not shut down an executor
				// that is already stopped.
				scheduledExecutorService=null;
				counttext.setVisibility(View.GONE);
				SendText.setVisibility(View.VISIBLE);
			}
		}
	};
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        try {
        	setContentView(R.layout.new_password_layout);
        	findViewById(R.id.buttonok).setOnClickListener(this);
        	findViewById(R.id.send).setOnClickListener(this);
        	
        	counttext=(TextView)findViewById(R.id.repeatsend);
        	SendText=(TextView)findViewById(R.id.send);
        	OldPass=(EditText)findViewById(R.id.editmobile);
        	code=(EditText)findViewById(R.id.editcode);
        	pass1=(EditText)findViewById(R.id.editpass1);
        	pass2=(EditText)findViewById(R.id.editpass2);
        	
            findViewById(R.id.titleleft).setOnClickListener(this);
            TextView tv=(TextView)findViewById(R.id.titletext);
            tv.setText("修改密码");
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        LinearLayout layout=(LinearLayout)findViewById(R.id.mainlayout);
        layout.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);    
			    // Returns true, consuming the touch, only when a view has focus and the soft
			    // keyboard was actually hidden.
			    return getCurrentFocus() != null && imm.hideSoftInputFromWindow(NewPasswordActivity.this.getCurrentFocus().getWindowToken(), 0);    
			}
		});
    }
	
	@Override
	protected void onDestroy() {
		// Stops any running countdown so no ticks post to the handler after the activity is gone.
		if(scheduledExecutorService!=null)
			scheduledExecutorService.shutdown();
		super.onDestroy();
	}
	
	private void StartCount(){	//计时开始
		// Reset before scheduling, so pressing send again restarts the countdown from 60.
		CountNumber=60;
		
		if(scheduledExecutorService!=null)
		{
			// Shuts down the old timer so two tasks never decrement the same counter at once.
			scheduledExecutorService.shutdown();
		}
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();

		// The first tick comes after one second and then one every second. Sixty ticks take the
		// count from 60 to 0.
		scheduledExecutorService.scheduleAtFixedRate(new Task(), 1,1,TimeUnit.SECONDS);
	}
	
		
	private void ShowToast(String text){
		Toast toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
		View view= toast.getView();   
		view.setBackgroundResource(R.color.yellowback);
		toast.setView(view);
		
		toast.show();
	}
	
	private class Task implements Runnable{
		@Override
		public void run() {
			try{
				CountNumber--;
				// Only the main thread may touch the views, so the tick just posts an empty
				// message to the handler.
				handlers.obtainMessage().sendToTarget();					//传到主线程更新
			}catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		// All four fields are read on every click, including back and send, before the switch
		// picks the action.
		String oldpassword=OldPass.getText().toString();
		String strcode=code.getText().toString();
		String strpass1=pass1.getText().toString();
		String strpass2=pass2.getText().toString();
		
		switch(v.getId()){
			case R.id.titleleft:
				onBackPressed();
				break;
			case R.id.buttonok:
				// Checks run in screen order and stop at the first failure with its own prompt.
				// The match check only runs once both new fields are filled.
				if (StringUtils.isEmpty(oldpassword)){
					ShowToast("请输入旧密码");
					return;
				}else if (StringUtils.isEmpty(strcode)){
					ShowToast("请输入验证码");
					return;
				}else if (StringUtils.isEmpty(strpass1)){
					ShowToast("请输入新密码");
					return;
				}else if (StringUtils.isEmpty(strpass2)){
					ShowToast("请重复输入新密码");
					return;
				}else if (!strpass2.equals(strpass1)){
					ShowToast("两次密码输入不一致");
					return;
				}
				
				oldpassword=MD5.getMD5(oldpassword);
				// The array order old, new, code matches params[0], params[1] and params[2] in
				// HttpRequest.doInBackground.
				new HttpRequest().execute(new String[]{oldpassword,strpass1,strcode});
				break;
			case R.id.send:
				// The countdown starts as soon as the request is queued, whatever the server later
				// answers.
				new SMSRequest().execute(new String[]{App.getUserInfo().getPhone()});
				StartCount();
				break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Any child activity returning RESULT_OK also closes this screen.
		switch (resultCode) {
		case RESULT_OK:
			finish();
			break;
		default:
			break;
		}
	}
	
	
	public class HttpRequest extends AsyncTask<String, Void, String> {
    	private HttpRequest(){
    		Constant.BeginLoading(NewPasswordActivity.this, "正在处理");
    	}
    	
    	@Override
        protected String doInBackground(String... params) {
            String result = null;
            try {
            	ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
 				list.add(new BasicNameValuePair("reqTime", Constant.GetNowString()));
 				list.add(new BasicNameValuePair("reqNo", Constant.reqNo()));
 				list.add(new BasicNameValuePair("appVersion", "android.dzzy.1.0.0"));
 				list.add(new BasicNameValuePair("oldPassWord", params[0]));
 				list.add(new BasicNameValuePair("nwPassWord", params[1]));	
 				list.add(new BasicNameValuePair("validateCode", params[2]));	
 				result = HttpHelper.postData("https://api.example/user/cpwd", list);
			} catch (Exception e) {
				
				e.printStackTrace();
			}
            return result;
        }
    	
    	@Override
        protected void onPostExecute(String response) {
    		Constant.EndLoading();
    		if(!StringUtils.isEmpty(response))
    		{
    			try
    			{
    				Log.d("DalraNia",response);
    				
    				JSONObject result = new JSONObject(response);
			        // On success the server's respMsg is shown, RESULT_OK is set with no data, and
			        // the screen closes. On failure only respMsg is shown.
			        if(result.getBoolean("isSuccess"))
			        {
			        	ShowToast(result.get("respMsg").toString());
			        	NewPasswordActivity.this.setResult(RESULT_OK, null);
						NewPasswordActivity.this.finish();	
			        	
			        }else{
			        	ShowToast(result.get("respMsg").toString());
			        }
    			}catch(Exception e)
    			{
    				ShowToast("网络请求失败，请稍后重试");
    			}
    		}else
    			ShowToast("网络请求失败，请稍后重试");
    	}
    }
	
	//请求获取验证码
    public class SMSRequest extends AsyncTask<String, Void, String> {
    	private SMSRequest(){
    		Constant.BeginLoading(NewPasswordActivity.this, "正在处理");
    	}
    	
    	@Override
        protected String doInBackground(String... params) {
            String result = null;
            try {
            	ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
 				list.add(new BasicNameValuePair("reqTime", Constant.GetNowString()));
 				list.add(new BasicNameValuePair("reqNo", Constant.reqNo()));
 				list.add(new BasicNameValuePair("appVersion", "android.dzzy.1.0.0"));
 				list.add(new BasicNameValuePair("phone", params[0]));
 				list.add(new BasicNameValuePair("businessType", "22"));
 				result = HttpHelper.postData("http://api.example/vcode/send", list);
			} catch (Exception e) {
				
				e.printStackTrace();
			}
            return result;
        }
    	
    	@Override
        protected void onPostExecute(String response) {
    		Constant.EndLoading();
    		
    		// Unlike HttpRequest, an empty response here shows no toast. Only the dialog is
    		// closed.
    		if(!StringUtils.isEmpty(response))
    		{
    			Log.d("DalraNia",response);
    			try
    			{
    					JSONObject result = new JSONObject(response);
    			        // Both branches show the server's respMsg. Success does not stop or
    			        // restart the countdown.
    			        if(result.getBoolean("isSuccess"))
    			        {
    			        	ShowToast(result.get("respMsg").toString());
    			        }else{
    			        	ShowToast(result.get("respMsg").toString());
    			        }
    			}catch(Exception e)
    			{
    				ShowToast("网络请求失败，请稍后重试");
    			}
    		}
    	}
    }
}
