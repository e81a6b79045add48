/*
 * Shows a pickup-booking dialog, hosted by HomeActivity, that collects a sender's name, phone,
 * area and address for the courier held in lgc and submits them as an order. onCreate binds the
 * views and prefills them from the app's default address or, failing that, a stored location
 * string. Clicks launch pickers and a more-options screen through the host's
 * startActivityForResult, and mHandler lets values be written back into the form. On submit, the
 * four fields are validated in order, SubmitOrder posts them off the UI thread, and a successful
 * reply closes the dialog and opens the order detail screen.
 */
package com.DalraNia;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import entitys.ADDR;
import entitys.Lgc;

import helper.Constant;
import helper.HttpHelper;
import helper.StringUtils;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import pub.App;

public class Yuyue0Activity extends Dialog implements View.OnClickListener
{
	private LinearLayout buttonOK, SelAres;
	private TextView area;
	private EditText name,phone,address;
	/**
	 * Must be a HomeActivity, because every click path and the order task cast it to that type to
	 * launch screens and show toasts.
	 */
	Context mycontext;
	/**
	 * Must be assigned before the dialog is shown, since onCreate reads its name and both
	 * submission and the more button use it.
	 */
	public Lgc lgc;
	public Yuyue0Activity(Context context)
	{
		super(context);
		mycontext = context;
	}

	@SuppressLint("Instantiatable")
	public Yuyue0Activity(Context context, int theme)
	{
		super(context, theme);
		mycontext = context;
	}
	
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		buttonOK = (LinearLayout)findViewById(R.id.buttonok);
		SelAres = (LinearLayout)findViewById(R.id.lineararea);
		name = (EditText)findViewById(R.id.editdname);
		phone = (EditText)findViewById(R.id.editdphone);
		address = (EditText)findViewById(R.id.editaddress);
		area = (TextView)findViewById(R.id.textviewarea);
		buttonOK.setOnClickListener(this);
		SelAres.setOnClickListener(this);
		findViewById(R.id.imagebuttonmore).setOnClickListener(this);
		findViewById(R.id.imagebuttonaddress).setOnClickListener(this);
		// A saved default address fills all four fields; otherwise only the area gets the value
		// stored under the ADDRESS key, and name, phone and address stay blank.
		ADDR defaddr = App.getDeaultAddress();
		if(defaddr!=null)
		{
			name.setText(defaddr.getName());
			phone.setText(defaddr.getPhone());
			area.setText(defaddr.getArea());
			address.setText(defaddr.getAddr());
		}
		else
		{
			String location=App.getValueOfStr("ADDRESS");
			area.setText(location);
		}
		TextView edt=(TextView)findViewById(R.id.textView1);
		edt.setText(lgc.getName());
		
		LinearLayout mainlayout = (LinearLayout)findViewById(R.id.mainlayout);
		mainlayout.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// touching outside the inputs hides the soft keyboard
				InputMethodManager imm = (InputMethodManager) mycontext.getSystemService(Context.INPUT_METHOD_SERVICE);
				// Reports the touch as consumed only when a view has focus and the keyboard was
				// actually hidden; otherwise the event falls through.
				return getCurrentFocus() != null && imm.hideSoftInputFromWindow( getCurrentFocus().getWindowToken(),0);
			}
		});

	}
	
	/**
	 * Message what 99 carries a string that replaces the area text. What 98 carries an ADDR that
	 * overwrites all four fields, and a null ADDR changes nothing. Other codes are ignored.
	 */
	public Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			if (99== msg.what)
			{
				 String tmps = msg.obj.toString();
				 area.setText(tmps);
			}
			if (98== msg.what)
			{
				 ADDR addr = (ADDR) msg.obj;
				 if(addr!=null)
				 {
					 name.setText(addr.getName());
					 phone.setText(addr.getPhone());
					 area.setText(addr.getArea());
					 address.setText(addr.getAddr());
				 }
			}
		}
	};
	public void onClick(View v) {
        Intent intent;
		switch (v.getId()) {
            case R.id.imagebuttonaddress:
                // Request codes 101, 1, 2 and 3 tell these launches apart in the host's
                // onActivityResult.
                intent = new Intent(mycontext, AddressesActivity.class);
                ((HomeActivity) mycontext).startActivityForResult(intent, 101);
                break;
            case R.id.lineararea:
				try {
					((HomeActivity) mycontext).parenth = mHandler;
					intent = new Intent(mycontext,SelCityActivity.class);
					((HomeActivity) mycontext).startActivityForResult(intent, 1);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
            case R.id.buttonok:
                // Checks run in the order name, phone, area, address. The first empty field shows
                // its prompt, and break skips submission, so one tap yields at most one prompt.
                if (StringUtils.isEmpty(name.getText().toString())) {
                    ((HomeActivity) mycontext).ShowToast("请输入发件人姓名");
                    break;
                }
                if (StringUtils.isEmpty(phone.getText().toString())) {
                    ((HomeActivity) mycontext).ShowToast("请输入发件人手机号");
                    break;
                }
                if (StringUtils.isEmpty(area.getText().toString())) {
                    ((HomeActivity) mycontext).ShowToast("请输入发件人地区");
                    break;
                }
                if (StringUtils.isEmpty(address.getText().toString())) {
                    ((HomeActivity) mycontext).ShowToast("请输入发件人地址");
                    break;
                }
                // Position matters: doInBackground maps index 0 to lgcNo, 1 to 4 to the sender
                // fields, and 5 to 11 to the receiver, pickup day and time, and note, which this
                // dialog sends empty.
                new SubmitOrder().execute(new String[]{
                        lgc.getLgcNo(),
                        area.getText().toString(),
                        address.getText().toString(),
                        name.getText().toString(),
                        phone.getText().toString(),
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        ""});//submit order
                break;
            case R.id.imagebuttonmore: //more
                // putExtra only accepts lgc here if Lgc is Serializable or Parcelable.
                intent = new Intent(mycontext, Yuyue1Activity.class);
                intent.putExtra("LGC", lgc);
                ((HomeActivity) mycontext).startActivityForResult(intent, 2);
                break;
            default:
                break;
        }
	}
	
	public class SubmitOrder extends AsyncTask<String, Void, String> {
        /**
         * Starts the loading indicator at construction, on the click thread, so it is visible
         * before execute runs; onPostExecute ends it.
         */
        private SubmitOrder() {
            Constant.BeginLoading(mycontext, "正在下单...");
        }

        protected String doInBackground(String... params) {
            String reString = null;
            try {
                ArrayList<NameValuePair> paramsObj = new ArrayList<NameValuePair>();
                paramsObj.add(new BasicNameValuePair("reqTime", Constant.GetNowString()));
                paramsObj.add(new BasicNameValuePair("reqNo", Constant.reqNo()));
                paramsObj.add(new BasicNameValuePair("appVersion", "android.dzzy.1.0.0"));
                paramsObj.add(new BasicNameValuePair("lgcNo", params[0]));
                paramsObj.add(new BasicNameValuePair("sendArea", params[1]));
                paramsObj.add(new BasicNameValuePair("sendAddr", params[2]));
                paramsObj.add(new BasicNameValuePair("sendName", params[3]));
                paramsObj.add(new BasicNameValuePair("sendPhone", params[4]));
                paramsObj.add(new BasicNameValuePair("revArea", params[5]));
                paramsObj.add(new BasicNameValuePair("revAddr", params[6]));
                paramsObj.add(new BasicNameValuePair("revName", params[7]));
                paramsObj.add(new BasicNameValuePair("revPhone", params[8]));
                paramsObj.add(new BasicNameValuePair("takeDay", params[9]));
                paramsObj.add(new BasicNameValuePair("takeTime", params[10]));
                paramsObj.add(new BasicNameValuePair("orderNote", params[11]));

                // Any exception while building or posting the request is caught and leaves
                // reString null, so a failure reaches onPostExecute as a null result rather than a
                // crash.
                reString = HttpHelper.postData("https://express.example/order/add", paramsObj);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return reString;
        }

        protected void onPostExecute(String result) {
            Constant.EndLoading();
            // An empty reply shows the network failure toast; otherwise the server's respMsg is
            // shown whatever isSuccess says.
            if (StringUtils.isEmpty(result)) {
                ((HomeActivity) mycontext).ShowToast("网络请求失败！");
            } else {
                try {
                    JSONObject retjo = new JSONObject(result);
                    ((HomeActivity) mycontext).ShowToast(retjo.getString("respMsg"));
                    // On success the dialog closes and the detail screen opens with the returned
                    // orderNo under request code 3. A missing key or malformed JSON lands in the
                    // catch and shows the data error toast; if only orderNo is missing, the dialog
                    // has already been dismissed by then.
                    if (retjo.getBoolean("isSuccess")) {
                        App.getDeaultAddress();
                        dismiss();
                        App.Println(result);
                        Intent intent = new Intent(mycontext, YueyueDetail0Activity.class);
                        intent.putExtra("orderNo", retjo.getString("orderNo"));
                        ((HomeActivity) mycontext).startActivityForResult(intent, 3);
                    }
                } catch (Exception ex) {
                    ((HomeActivity) mycontext).ShowToast("数据异常！");
                }
            }
        }
    }
}
