/*
 * Shows the details of one booking order, named by the "orderNo" intent extra, and lets the user
 * bind a courier tracking number, subscribe to tracking, add a note or cancel the order. onCreate
 * wires the views and starts QueryOrder, whose reply fills info, the flags and the track list
 * before ShowData fills the header and attaches MyAdapter. The buttons start AsyncTasks that show
 * a loading indicator from their constructor, post form fields on a background thread and handle
 * the JSON reply on the UI thread. A successful bind runs QueryOrder again to refresh the screen.
 * The info, orderNo and memo fields are shared by the tasks and the adapter, and info stays null
 * until the first query succeeds.
 */
package com.DalraNia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.google.zxing.client.android.CaptureActivity;

import entitys.Order;
import entitys.Track;

import helper.Constant;
import helper.HttpHelper;
import helper.JSONHelper;
import helper.StringUtils;

import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import pub.App;

public class YueyueDetail0Activity extends Activity implements View.OnClickListener{
	EditText scan;
	TextView t1,t2,t3;
	ImageView logo;
	ImageView buttondy;
	ImageButton buttonBind;
	ImageView buttonmemo;
	ImageView buttonShare;
	/**
	 * Set from the order query: each becomes true when the reply holds "1", and nothing here sets
	 * it back to false.
	 */
	boolean ischeck=false;
	boolean subscription=false;
	/**
	 * Order parsed by the last successful QueryOrder; null before that, and ShowData, MyAdapter
	 * and AddDy all read it.
	 */
	Order info;
	private FinalBitmap fb;
	/**
	 * Replaced only when a reply contains "trackList", so it keeps its earlier value, null at
	 * first, when the key is absent.
	 */
	public ArrayList<Track> m_tracklist;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yueyue_detail0);
		
		// The same drawable serves as the logo placeholder while loading and after a failed load.
		fb = FinalBitmap.create(this);
		fb.configLoadfailImage(R.drawable.transport);
		fb.configLoadingImage(R.drawable.transport);
		listview=(ListView) this.findViewById(R.id.listview1);
		listview.setDivider(null);
		listview.setDividerHeight(0);
		
		// Tapping a detail row only hides the soft keyboard; rows have no other action.
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
				if (getCurrentFocus() != null)
					imm.hideSoftInputFromWindow(YueyueDetail0Activity.this.getCurrentFocus().getWindowToken(), 0); 
			}
         });
		
		t1=(TextView) this.findViewById(R.id.t1);
		t2=(TextView) this.findViewById(R.id.t2);
		t3=(TextView) this.findViewById(R.id.t3);
		logo=(ImageView) this.findViewById(R.id.logo);
		buttondy=(ImageView) this.findViewById(R.id.buttondy);
		buttonmemo=(ImageView) this.findViewById(R.id.buttonmemo);
		buttonShare=(ImageView) this.findViewById(R.id.buttonshare);
		scan=(EditText) this.findViewById(R.id.edit);
		buttonBind=(ImageButton) this.findViewById(R.id.bind);
		
		// Send or Enter in the number field opens the next screen; it does not bind the number.
		scan.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled=false;
				// IME actions can arrive with a null event, so the Enter key is checked only when
				// an event exists, and only on its key-down.
				if(actionId==EditorInfo.IME_ACTION_SEND||(event!=null&&event.getKeyCode()==KeyEvent.KEYCODE_ENTER&&event.getAction()==KeyEvent.ACTION_DOWN))
				{
					ToYuyue1();
					handled=true;
				}
				return handled;
			}
		});
		
		// Clicks are taken on the three row layouts, not on the images inside them, so the whole
		// row is the target.
		this.findViewById(R.id.lineardy).setOnClickListener(this);
		this.findViewById(R.id.linearmemo).setOnClickListener(this);
		this.findViewById(R.id.linearshare).setOnClickListener(this);
		
		this.findViewById(R.id.buttonscan).setOnClickListener(this);
		buttonBind.setOnClickListener(this);
		// The query starts at once; until its reply arrives the header is empty and the list has
		// no adapter.
		Intent intent= getIntent();
		orderNo=intent.getStringExtra("orderNo");
		new QueryOrder().execute(orderNo);

		// Focus goes to the memo image at start so that the number field does not begin focused.
		buttonmemo.setFocusable(true);
		buttonmemo.setFocusableInTouchMode(true);
		buttonmemo.requestFocus();
		buttonmemo.requestFocusFromTouch();
		
		this.findViewById(R.id.titleleft).setOnClickListener(this);
		TextView t=(TextView) this.findViewById(R.id.titletext);
		t.setText("预约详情");
		
		LinearLayout layout=(LinearLayout)this.findViewById(R.id.mainlayout);
		// Returns true, and so consumes the touch, only when a view had focus and the keyboard was
		// actually hidden.
		layout.setOnTouchListener(new View.OnTouchListener()
		{
			public boolean onTouch(View v, MotionEvent event)
			{
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
				return getCurrentFocus() != null && imm.hideSoftInputFromWindow(YueyueDetail0Activity.this.getCurrentFocus().getWindowToken(), 0); 
			}
		});
		
		// The bind button follows the field's length: for example, typing "1" enables it with
		// bind2, and clearing the field disables it with bind3.
		scan.addTextChangedListener(new TextWatcher(){
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				int l=s.length();
				if(l>0)
				{
					buttonBind.setImageResource(R.drawable.bind2);
					buttonBind.setEnabled(true);
				}
				else{
					buttonBind.setImageResource(R.drawable.bind3);
					buttonBind.setEnabled(false);
				}
			}
		});
	}
    String memo;
	/**
	 * Must run only after info is set; QueryOrder is its sole caller. It changes views but never
	 * restores them, so on a later refresh, such as after binding, earlier changes like a disabled
	 * subscribe button stay.
	 */
	private void ShowData()
	{
		fb.display(logo, "http://api.example"+info.getLgcLogo());
		t1.setText(info.getLgcName());
		t2.setText("运单号："+info.getLgcOrderNo());
		t3.setText("备注："+info.getOrderNote());
		
		// A status of "4" shows the canceled image and disables the cancel row.
		if(info.getStatus().equals("4"))
		{
			buttonShare.setImageResource(R.drawable.canceled);
			this.findViewById(R.id.linearshare).setEnabled(false);
		}
		
		// setText fires the text watcher, which enables the button with bind2; the next lines lock
		// the field and switch the image to bind3, and the still-enabled button then serves to
		// unlock the field (see the bind case in onClick).
		if(!StringUtils.isEmpty(info.getLgcOrderNo()))
		{
			scan.setText(info.getLgcOrderNo());
			scan.setEnabled(false);
			buttonBind.setImageResource(R.drawable.bind3);
		}
		if(subscription)
		{
			buttondy.setImageResource(R.drawable.tracked);
			buttondy.setEnabled(false);
		}
		if(!StringUtils.isEmpty(info.getOrderNote()))
		{
			buttonmemo.setImageResource(R.drawable.edit3);
		}
		// A new adapter is made on each call so the rows are read again from the current info.
		listview.setAdapter(new MyAdapter(this));
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results that are not RESULT_OK, such as a cancelled scan, are ignored.
		switch(resultCode){
		case RESULT_OK:
			// The scanner returns the decoded text in the "text" extra; it only fills the field,
			// and binding still needs a tap on the bind button.
			if(requestCode==999)			
			{
				String lgcOrderNo= data.getStringExtra("text");
				scan.setText(lgcOrderNo);
			}
			// A successful result from the next screen closes this one too and passes RESULT_OK
			// back to the caller.
			if(requestCode==4)
			{
				this.setResult(RESULT_OK, null);
				YueyueDetail0Activity.this.finish(); 
			}
			break;
		default:break;
		}
	}
	
	private void ToYuyue1()
	{
		// Request code 4 links this call to the branch in onActivityResult that finishes this
		// screen.
		Intent intent=new Intent(YueyueDetail0Activity.this,YuyueDetail1Activity.class);
		intent.putExtra("orderNo", orderNo);
		startActivityForResult(intent,4);
	}
	
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.buttonscan:
			Intent openCameraIntent = new Intent(YueyueDetail0Activity.this,CaptureActivity.class);
			startActivityForResult(openCameraIntent, 999);
			break;
		// Subscribing needs a number already bound on the server; a number typed but not yet bound
		// is not used.
		case R.id.lineardy:
			// info is null until the first query succeeds; until then there is no number to
			// subscribe with.
			String lgcorderno=info==null?null:info.getLgcOrderNo();
			if(StringUtils.isEmpty(lgcorderno))
			{
				ShowToast("请绑定快递公司单号"); 
			}
			else
			{
				new AddDy().execute(lgcorderno);
			}
			break;
		case R.id.linearmemo:
			// The window is sized and moved to the top centre after show(), once the dialog's
			// window has been set up.
			InputDlg dlg = new InputDlg(YueyueDetail0Activity.this,R.style.Translucent_NoTitle);
            dlg.setCanceledOnTouchOutside(true);
            dlg.show();
            
            Window win = dlg.getWindow();
            win.setLayout(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            win.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL);
			break;
		// The share row cancels the order: CancelOrder runs only after the user confirms, and the
		// negative button just closes the dialog.
		case R.id.linearshare:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("提示").setMessage("是否确认取消寄件").setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					new CancelOrder().execute();
				}
				
			}).setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
				
			}).show();
			break;
		case R.id.titleleft:
			this.setResult(RESULT_OK, null);
			YueyueDetail0Activity.this.finish(); 
			break;
		// The first tap on a locked field unlocks it for editing; a tap while it is editable sends
		// its text to BindNo.
		case R.id.bind:
			if(!scan.isEnabled())
			{
				scan.setEnabled(true);
				scan.requestFocus();
			}else
			{
				new BindNo().execute(scan.getText().toString());
			}
			break;
		default:break;
		}
	}
	
	/**
	 * Calls ShareSDK.initSDK before building the one-key share panel, then fills it with fixed
	 * title, text, image path and links.
	 */
	private void showShare() {
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		oks.disableSSOWhenAuthorize();
		oks.setTitle(getString(R.string.share));
		oks.setTitleUrl("http://sharesdk.cn");
		oks.setText("我是分享文本");
		oks.setImagePath("/sdcard/test.jpg");
		oks.setUrl("http://sharesdk.cn");
		oks.setComment("我是测试评论文本");
		oks.setSite(getString(R.string.app_name));
		oks.setSiteUrl("http://sharesdk.cn");
		oks.show(this);
		}
	 
	 /**
	  * The note is kept in memo before the task starts because AddMemo's onPostExecute shows this
	  * field, not text from the reply.
	  */
	 public void SetMemo(String _memo){
		 memo = _memo;
		 new AddMemo().execute(_memo);
		 
	 }
	 
	public ListView listview; 
	String orderNo;
	/**
	 * Each task's constructor runs on the caller's thread and opens the loading indicator;
	 * onPostExecute closes it on every path, including an empty reply.
	 */
	public class CancelOrder extends AsyncTask<String, Void, String>
	{
		private CancelOrder()
		{
			Constant.BeginLoading(YueyueDetail0Activity.this, "取消中...");
		}
		@Override
		protected String doInBackground(String... strs) {
			String result=null;				
			try {
				ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("reqTime",Constant.GetNowString()));
				params.add(new BasicNameValuePair("reqNo",Constant.reqNo()));
				params.add(new BasicNameValuePair("appVersion","android.dzzy.1.0.0"));
				params.add(new BasicNameValuePair("orderNo",orderNo));
				result=HttpHelper.postData("http://api.example/order/cancel", params);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}	
		@Override
		protected void onPostExecute(String jsondata)
		{
			Constant.EndLoading();
			if(StringUtils.isEmpty(jsondata))
			{
				Constant.showToast(getBaseContext(), "网络请求失败，请稍后重试", Toast.LENGTH_LONG);
			}else{
				try {
					JSONObject jObj=new JSONObject(jsondata);
					if(jObj.getBoolean("isSuccess"))
					{
						ShowToast(jObj.get("respMsg").toString());
						App.Println(jsondata);	
						setResult(RESULT_OK, null);
						YueyueDetail0Activity.this.finish(); 
					}
					else
					{
						ShowToast(jObj.get("respMsg").toString());
					}
				} catch (Exception e) {
				}
			}
		}
	}
	
	/**
	 * Fetches the order, with the number passed as the first argument, and on success refreshes
	 * the whole screen through ShowData.
	 */
	public class QueryOrder extends AsyncTask<String, Void, String>
	{
		private QueryOrder()
		{
			Constant.BeginLoading(YueyueDetail0Activity.this, "查询中...");
		}
		@Override
		protected String doInBackground(String... strs) {
			String result=null;				
			try {
				ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("reqTime",Constant.GetNowString()));
				params.add(new BasicNameValuePair("reqNo",Constant.reqNo()));
				params.add(new BasicNameValuePair("appVersion","android.dzzy.1.0.0"));
				params.add(new BasicNameValuePair("orderNo",strs[0]));
				result=HttpHelper.postData("http://api.example/order/info", params);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}	
		@Override
		protected void onPostExecute(String jsondata)
		{
			Constant.EndLoading();
			if(StringUtils.isEmpty(jsondata))
			{
				Constant.showToast(getBaseContext(), "网络请求失败，请稍后重试", Toast.LENGTH_LONG);
			}else{
				try {
					JSONObject jObj=new JSONObject(jsondata);
					if(jObj.getBoolean("isSuccess"))
					{
						App.Println(jsondata);		
						
						// getString throws when "ischeck" or "subscription" is missing, which
						// skips ShowData even though info has already been replaced.
						info=JSONHelper.parseObject(jObj.getJSONObject("orderInfo"), Order.class);
						String stringcheck=jObj.getString("ischeck");
						if(stringcheck.equals("1"))
						{
							ischeck=true;
						}
						String substring=jObj.getString("subscription");
						if(substring.equals("1"))
						{
							subscription=true;
						}
						if(jObj.has("trackList")){
							m_tracklist=JSONHelper.parseList (jObj.getJSONArray("trackList"),Track.class);
						}
						
						YueyueDetail0Activity.this.ShowData();
					}
					else
					{
						ShowToast(jObj.get("respMsg").toString());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Subscribes to tracking for the number given as its argument, with the "bind" field sent as
	 * "N".
	 */
	public class AddDy extends AsyncTask<String, Void, String>
	{
		private AddDy()
		{
			Constant.BeginLoading(YueyueDetail0Activity.this, "订阅中...");
		}
		@Override
		protected String doInBackground(String... strs) {
			String result=null;				
			try {		
				ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("reqTime",Constant.GetNowString()));
				params.add(new BasicNameValuePair("reqNo",Constant.reqNo()));
				params.add(new BasicNameValuePair("appVersion","android.dzzy.1.0.0"));
				params.add(new BasicNameValuePair("bind","N"));
				params.add(new BasicNameValuePair("orderNo",orderNo));
				params.add(new BasicNameValuePair("lgcOrderNo",strs[0]));
				// info is not null here, since onClick starts this task only after reading a
				// non-empty number from info.
				params.add(new BasicNameValuePair("lgcNo",info.getLgcNo()));
				result=HttpHelper.postData("http://api.example/order/subsrc", params);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}	
		@Override
		protected void onPostExecute(String jsondata)
		{
			Constant.EndLoading();
			if(StringUtils.isEmpty(jsondata))
			{
				Constant.showToast(getBaseContext(), "网络请求失败，请稍后重试", Toast.LENGTH_LONG);
			}else{
				try {
					JSONObject jObj=new JSONObject(jsondata);
					if(jObj.getBoolean("isSuccess"))
					{
						 App.Println(jsondata);								
						 // On success the subscribe button takes the tracked image and is
						 // disabled, matching what ShowData does when subscription is true.
						 buttondy.setImageResource(R.drawable.tracked);
						 buttondy.setEnabled(false);
					}
					else
					{
						ShowToast(jObj.get("respMsg").toString());
					}
				} catch (Exception e) {
				}
			}
		}
	}
	
	/**
	 * Saves the order note given as its argument; on success the note line shows the memo field.
	 */
	public class AddMemo extends AsyncTask<String, Void, String>
	{
		private AddMemo()
		{
			Constant.BeginLoading(YueyueDetail0Activity.this, "订阅中...");
		}
		@Override
		protected String doInBackground(String... strs) {
			String result=null;				
			try {		
				ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("reqTime",Constant.GetNowString()));
				params.add(new BasicNameValuePair("reqNo",Constant.reqNo()));
				params.add(new BasicNameValuePair("appVersion","android.dzzy.1.0.0"));
				params.add(new BasicNameValuePair("orderType","M"));
				params.add(new BasicNameValuePair("orderNote",strs[0]));
				params.add(new BasicNameValuePair("orderNo",orderNo));
				result=HttpHelper.postData("http://api.example/order/note", params);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}	
		@Override
		protected void onPostExecute(String jsondata)
		{
			Constant.EndLoading();
			if(StringUtils.isEmpty(jsondata))
			{
				Constant.showToast(getBaseContext(), "网络请求失败，请稍后重试", Toast.LENGTH_LONG);
			}else{
				try {
					JSONObject jObj=new JSONObject(jsondata);
					if(jObj.getBoolean("isSuccess"))
					{
						 App.Println(jsondata);								
						 buttonmemo.setImageResource(R.drawable.edit3);
						 t3.setText("备注：" + memo);
					}
					else
					{
						ShowToast(jObj.get("respMsg").toString());
					}
				} catch (Exception e) {
				}
			}
		}
	}
	
	/**
	 * Binds the typed number to the order. Success triggers a new QueryOrder, whose ShowData then
	 * shows the number and locks the field.
	 */
	public class BindNo extends AsyncTask<String, Void, String>
	{
		private BindNo()
		{
			Constant.BeginLoading(YueyueDetail0Activity.this, "正在绑定...");
		}
		@Override
		protected String doInBackground(String... strs) {
			String result=null;				
			try {
				ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("reqTime",Constant.GetNowString()));
				params.add(new BasicNameValuePair("reqNo",Constant.reqNo()));
				params.add(new BasicNameValuePair("appVersion","android.dzzy.1.0.0"));
				params.add(new BasicNameValuePair("orderNo",orderNo));
				params.add(new BasicNameValuePair("lgcOrderNo",strs[0]));
				result=HttpHelper.postData("http://api.example/order/band", params);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}	
		@Override
		protected void onPostExecute(String jsondata)
		{
			Constant.EndLoading();
			if(StringUtils.isEmpty(jsondata))
			{
				Constant.showToast(getBaseContext(), "网络请求失败，请稍后重试", Toast.LENGTH_LONG);
			}else{
				try {
					JSONObject jObj=new JSONObject(jsondata);
					if(jObj.getBoolean("isSuccess"))
					{
						new QueryOrder().execute(orderNo);
					}
					else
					{
						ShowToast(jObj.get("respMsg").toString());
					}
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Fixed six-row list of order details. A reused row is emptied and gets its position's text
	 * anew. Every row reads from info, so the adapter must be attached only after info has been
	 * parsed; ShowData is the only place that attaches it.
	 */
	class MyAdapter extends BaseAdapter {
		private Context context;

		MyAdapter(Context context) {
			this.context = context;
		}

		public int getCount() {
			// Six rows, one per case of the switch in getView; a position outside 0 to 5 would get
			// a row with no text.
			return 6;
		}

		/**
		 * Rows are built from info, not from items, so no item object is returned.
		 */
		public Object getItem(int item) {
			return null;
		}

		public long getItemId(int id) {
			return id;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = new LinearLayout(context);
					AbsListView.LayoutParams lp=new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
					convertView.setPadding(10, 0, 10, 0);
					convertView.setLayoutParams(lp);
				}
				else
					((LinearLayout) convertView).removeAllViews();
				{
					TextView t1 = new TextView(context);
					// Width 0 with weight 1 makes the text fill the row's width.
					android.widget.LinearLayout.LayoutParams p = new android.widget.LinearLayout.LayoutParams(
							0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
	
					t1.setLayoutParams(p);
					t1.setPadding(20, 0, 0, 0);
					
					switch(position)
					{
					case 0:
						t1.setText("预约地址："+info.getAddr());
						break;
					case 1:
						t1.setText("预约时间："+info.getCreateTime());
						break;
					case 2:
						t1.setText("预留电话："+info.getPhone());
						break;
					case 3:
						t1.setText("收件人："+info.getRevName());
						break;
					case 4:
						t1.setText("收件人电话："+info.getRevPhone());
						break;
					case 5:
						t1.setText("收件人地址："+info.getRevAddr());
						break;
					default:
						break;
					}

					t1.setTextSize(15);
					t1.setTextColor(Color.BLACK);
					t1.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

					((LinearLayout) convertView).addView(t1);
				}

			return convertView;
		}
	}
	
	private void ShowToast(String msg)
	{
		// The toast's default view is kept and only its background is changed to the yellow colour
		// before showing.
		Toast toast=Toast.makeText(YueyueDetail0Activity.this, msg, Toast.LENGTH_SHORT);
		View view = toast.getView();
		view.setBackgroundResource(R.color.yellowback);
		toast.setView(view);
		toast.show();
	}
}
