/*
 * Lets the user create a new address record or edit an existing one, then submits it to the
 * server. An ADDR passed in the launching intent under "ADDR" puts the screen in edit mode: the
 * fields are prefilled and saving runs EditAddress with the address id; otherwise saving runs
 * AddAddress. Name and phone can be filled from a contact picked in the system contacts app, and
 * the area comes back from SelCityActivity; onActivityResult writes both into the fields that are
 * read at save time. A successful server reply sets RESULT_OK and closes the screen.
 */
package com.DalraNia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import entitys.ADDR;

import helper.Constant;
import helper.HttpHelper;
import helper.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import pub.App;

public class EditAddressActivity extends Activity implements View.OnClickListener{
	private ImageButton Imageswitch;
	private LinearLayout SelAres;
	private EditText name;
	/**
	 * Default-address flag sent as "defaulted". It starts true for a new address, and the switch
	 * button toggles it; the switch image (switch1 or switch0) mirrors it.
	 */
	private boolean isON = true;
	private EditText phone;
	private EditText address;
	/**
	 * Validation and submission read this string rather than the area label, so it has to be
	 * updated whenever an area is chosen.
	 */
	private String areastr = "";
	private TextView area;
	private LinearLayout buttonOK;
	/**
	 * Address being edited, or null when adding; whether it is null decides which request the OK
	 * button starts.
	 */
	ADDR addr;
	Context mycontext;
	 LinearLayout activity_main ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_address);
		buttonOK=(LinearLayout) findViewById(R.id.buttonok);
		SelAres=(LinearLayout) findViewById(R.id.lineararea);
		name=(EditText) findViewById(R.id.editdname);
		phone=(EditText) findViewById(R.id.editdphone);
		address=(EditText) findViewById(R.id.editaddress);
		area=(TextView) findViewById(R.id.textviewarea);
		Imageswitch = (ImageButton)findViewById(R.id.Imageswitch);
		Imageswitch.setOnClickListener(this);
		buttonOK.setOnClickListener(this);
		SelAres.setOnClickListener(this);
		findViewById(R.id.imagebuttonaddress).setOnClickListener(this);
		findViewById(R.id.titleleft).setOnClickListener(this); 
		((TextView) findViewById(R.id.titletext)).setText("编辑地址"); 
		// A missing extra leaves addr null, so the form stays empty and the screen works in add
		// mode.
		addr=(ADDR)this.getIntent().getSerializableExtra("ADDR");
		if(addr!=null)
		{
			name.setText(addr.getName());
			phone.setText(addr.getPhone());
			address.setText(addr.getAddr());
			area.setText(addr.getArea());
			areastr=addr.getArea();
			// Seeds the toggle from the stored default flag, so saving without touching the switch
			// keeps the old value.
			isON=addr.getDefaulted();
			if(isON){
				Imageswitch.setImageResource(R.drawable.switch1);
			}else{
				Imageswitch.setImageResource(R.drawable.switch0);
			}
		}
		 activity_main = (LinearLayout) findViewById(R.id.activity_main);  
	     // Tapping the background hides the keyboard. The listener returns true only when a view
	     // had focus and the keyboard was actually hidden, so other touches are not consumed.
	     activity_main.setOnTouchListener(new LinearLayout.OnTouchListener() {  
	            public boolean onTouch(View view, MotionEvent event) {  
	            	InputMethodManager imm = (InputMethodManager) EditAddressActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);  
	            	return getCurrentFocus() != null && imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);  
	            }  });
	}

	
	/**
	 * Sets only the area label from the object of message 99; areastr is left unchanged.
	 */
	public Handler mHandler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			if(99==msg.what){
				String ret=msg.obj.toString();
				area.setText(ret);
			}
		}
	};
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titleleft: {
			finish();
		}
			break;
		case R.id.imagebuttonaddress:{
			Intent pickIntent = new Intent();
			pickIntent.setAction(android.content.Intent.ACTION_PICK);
			pickIntent.setData(ContactsContract.Contacts.CONTENT_URI);
			// Request code 1 marks a contact pick, which onActivityResult uses to fill name and
			// phone.
			startActivityForResult(pickIntent, 1);
		}break;
		case R.id.lineararea:{
			Intent intent = new Intent(this,SelCityActivity.class);
			// Request code 2 marks an area pick; the chosen area comes back in the "Area" extra.
			startActivityForResult(intent, 2);
			this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}break;
		case R.id.Imageswitch:{
			isON=!isON;
			if(isON){
				Imageswitch.setImageResource(R.drawable.switch1);
			}
			else
				Imageswitch.setImageResource(R.drawable.switch0);
		}break;
		case R.id.buttonok:{
			// Saving requires a logged-in user. Otherwise message 1 goes to the main window's
			// handler and nothing is sent.
			if(App.getUserInfo() == null){
				((MainActivity)App.MainWnd).mHandler.obtainMessage(1, "此功能需要登录状态,请登录").sendToTarget();
				return;
			}
			// The checks run in form order and stop at the first empty field, so only one toast
			// shows per tap.
			if(StringUtils.isEmpty(name.getText().toString())){
				ShowToast("请输入寄件人姓名");
				return;
			}if(StringUtils.isEmpty(phone.getText().toString())){
				ShowToast("请输入寄件人手机号");
				return;
			}if(StringUtils.isEmpty(areastr)){
				ShowToast("请选择地区");
				return;
			}
			if(StringUtils.isEmpty(address.getText().toString())){
				ShowToast("请输入地址");
				return;
			}
			if(addr!=null)
			{
				// Parameters are positional: name, phone, area, address, the default flag as
				// "true" or "false", then the id. doInBackground reads them by index in this
				// order.
				new EditAddress().execute(name.getText().toString(),phone.getText().toString(),
						areastr,address.getText().toString(),String.valueOf(isON),addr.getId());
			}
			else
				new AddAddress().execute(name.getText().toString(),phone.getText().toString(),
					areastr,address.getText().toString(),String.valueOf(isON));
		}break;
		default:
			break;
		}
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK, such as a cancelled pick, changes nothing.
        switch (resultCode){  
        case RESULT_OK:{  
        	 if(requestCode == 1){  
        		 if(data == null)  
                     break;
        		 Uri contactData = data.getData();  
                 if(contactData == null)  
                     break;
                 // The picked contact's display name, has-phone flag and id are read from the
                 // first row of this cursor.
                 Cursor cursor = managedQuery(contactData, null, null, null, null);  
                 String name = null;
                 String phones = null;
                 if(cursor.moveToFirst())  
                 {  
                     name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));  
                     String HasPhone = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));  
                     String contactID = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));  
                     //获取电话号码  
                     if(HasPhone.equalsIgnoreCase("1")){  
                         HasPhone = "true";  
                     }else{  
                         HasPhone = "false";  
                     }  
                     if(Boolean.parseBoolean(HasPhone))  
                     {  
                         //手机号码  
                         Cursor phoneCursor = getContentResolver().query(  
                                 ContactsContract.CommonDataKinds.Phone.CONTENT_URI,   
                                 null,   
                                 ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",   
                                 new String[]{contactID},   
                                 null);  
                          
                         // Each number overwrites the previous one, so with several numbers the
                         // last row returned wins; each number is also set as the window title.
                         while(phoneCursor.moveToNext()){  
                             //电话  
                              phones= phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));  
                              setTitle(phones);  
                         }
                         phoneCursor.close();  
                     }
                 }
                 // This also runs when no number was found; phones is then null and the field ends
                 // up empty.
                 phone.setText(phones);
                 this.name.setText(name);
             }
        	 if(requestCode == 2){
                 // The area replaces both the submitted string and the visible label.
                 areastr = data.getStringExtra("Area");
                 area.setText(areastr);
        	 }
        }break;  
        default:break;  
        } 
    }
	/**
	 * Shows a short toast with the yellow background colour set on the toast's default view.
	 */
	private void ShowToast(String content) {
		Toast toast = Toast.makeText(this, content, Toast.LENGTH_SHORT);
		View view = toast.getView();
		view.setBackgroundResource(R.color.yellowback);
		toast.setView(view);
		toast.show();
	}
	
	/**
	 * Posts an update to an existing address and closes the screen on success. The constructor
	 * shows the loading indicator as soon as the task is created, and onPostExecute hides it
	 * again.
	 */
	public class EditAddress  extends AsyncTask<String, Void, String> {

		private EditAddress() {
			Constant.BeginLoading(EditAddressActivity.this, "正在提交...");
		}

		@Override
		protected String doInBackground(String... params) {
			// Stays null when the request throws, and onPostExecute treats that as a failure.
			String respone = null;
			try {
				List<NameValuePair> list = new ArrayList<NameValuePair>();
				list.add(new BasicNameValuePair("reqTime", Constant.GetNowString()));
				list.add(new BasicNameValuePair("reqNo", Constant.reqNo()));
				list.add(new BasicNameValuePair("appVersion", "android.dzzy.1.0.0"));
				list.add(new BasicNameValuePair("name", params[0]));
				list.add(new BasicNameValuePair("phone", params[1]));
				list.add(new BasicNameValuePair("area", params[2]));
				list.add(new BasicNameValuePair("addr", params[3]));
				list.add(new BasicNameValuePair("defaulted",params[4]));
				// addrId tells the server which stored address to change.
				list.add(new BasicNameValuePair("addrId",params[5]));
				respone = HttpHelper.postData("https://api.express.example/addr/change", list);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return respone;
		}

		@Override
		protected void onPostExecute(String result) {
			Constant.EndLoading();
			// A null or empty reply shows a retry toast and leaves the screen open with the form
			// intact.
			if(StringUtils.isEmpty(result))
			{
				Constant.pubToastTrue("提交失败！请重试！",EditAddressActivity.this);
				return;
			}
			try {
				JSONObject object = new JSONObject(result);
				// The server's respMsg is shown whether or not the request succeeded; only
				// isSuccess true sets RESULT_OK and finishes. A reply that is not JSON or lacks
				// these keys is only logged.
				ShowToast(object.getString("respMsg"));
				if(object.getBoolean("isSuccess"))
				{
					setResult(RESULT_OK,null);
					//设置返回数据
					finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
	/**
	 * Follows the same flow as EditAddress but posts a new address, so params holds five values
	 * and no addrId is sent.
	 */
	public class AddAddress  extends AsyncTask<String, Void, String> {

		private AddAddress() {
			Constant.BeginLoading(EditAddressActivity.this, "正在提交...");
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
				list.add(new BasicNameValuePair("area", params[2]));
				list.add(new BasicNameValuePair("addr", params[3]));
				list.add(new BasicNameValuePair("defaulted",params[4]));
				respone = HttpHelper.postData("https://api.express.example/addr/add", list);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return respone;
		}

		@Override
		protected void onPostExecute(String result) {
			Constant.EndLoading();
			if(StringUtils.isEmpty(result))
			{
				Constant.pubToastTrue("提交失败！请重试！",EditAddressActivity.this);
				return;
			}
			try {
				JSONObject object = new JSONObject(result);
				ShowToast(object.getString("respMsg"));
				if(object.getBoolean("isSuccess"))
				{
					setResult(RESULT_OK,null);
					//设置返回数据
					finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

}
