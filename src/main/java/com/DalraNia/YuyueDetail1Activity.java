/*
 * Shows one booked pickup order, fetched from a server by its order number, and lets the user
 * subscribe to its tracking, attach a note or share it. onCreate reads the order number from the
 * launching intent and starts QueryOrder. That task's onPostExecute fills the shared fields info,
 * ischeck, subscription and m_tracklist, then calls ShowData to draw the header, a fixed six-row
 * detail list and the track list. The subscribe and note tasks post to the same server with a
 * common set of request fields. Each task shows a loading indicator in its constructor and hides
 * it at the start of onPostExecute, so every task object built must also be executed.
 */
package com.DalraNia;

import adapter.TrackListAdapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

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

public class YuyueDetail1Activity extends Activity implements View.OnClickListener
{
	/**
	 * Null until the first successful QueryOrder; ShowData, MyAdapter and AddDy all read it.
	 */
	Order info;
	String orderNo;
	private FinalBitmap fb;
	public ListView listview;
	public ListView listview2;
	ImageView logo;
	ImageView buttondy;
	ImageView buttonmemo;
	ImageView buttonShare;
	TextView t1;
	TextView t2;
	TextView t3;
	String memo;
	/**
	 * Filled from the query response's "ischeck" value and handed to TrackListAdapter.
	 */
	boolean ischeck=false;
	private TrackListAdapter adapter;
	/**
	 * Replaced only when a response carries "trackList"; otherwise it keeps its previous value,
	 * which is null before any list arrives.
	 */
	public ArrayList<Track> m_tracklist;
	/**
	 * True once the server reports the order as subscribed; ShowData then locks the subscribe
	 * button.
	 */
	boolean subscription = false;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yuyue_detail1_layout);
		// The logo is loaded asynchronously, and the same drawable is shown while it loads and if
		// loading fails.
		fb = FinalBitmap.create(this);
		fb.configLoadfailImage(R.drawable.transport);
		fb.configLoadingImage(R.drawable.transport);
		listview = (ListView)findViewById(R.id.listview1);
		// A null divider plus zero height removes the separators between rows, in both lists.
		listview.setDivider(null);
		listview.setDividerHeight(0);
		listview2 = (ListView)findViewById(R.id.listview2);
		listview2.setDivider(null);
		listview2.setDividerHeight(0);
		this.findViewById(R.id.titleleft).setOnClickListener(this);
		((TextView)findViewById(R.id.titletext)).setText("预约详情");
		t1 = (TextView)findViewById(R.id.t1);		
		t2 = (TextView)findViewById(R.id.t2);
		t3 = (TextView)findViewById(R.id.t3);
		logo = (ImageView)findViewById(R.id.logo);
		buttondy = (ImageView)findViewById(R.id.buttondy);
		buttonmemo = (ImageView)findViewById(R.id.buttonmemo);
		buttonShare = (ImageView)findViewById(R.id.buttonshare);
		findViewById(R.id.lineardy).setOnClickListener(this);
		findViewById(R.id.linearmemo).setOnClickListener(this);
		findViewById(R.id.linearshare).setOnClickListener(this);
		
		// Every later request reuses this number, so the launching intent must supply it under
		// "orderNo".
		orderNo = this.getIntent().getStringExtra("orderNo");
		new QueryOrder().execute(orderNo);
	}
	
	private void ShowData()
	{
		// The carrier logo URL is the server host followed by the path the order carries.
		fb.display(logo, "http://express-api.example"+info.getLgcLogo());
		t1.setText(info.getLgcName());
		t2.setText("运单号："+info.getLgcOrderNo());
		t3.setText("备注："+info.getOrderNote());
		// A new MyAdapter is built on each ShowData call, so a re-query after subscribing redraws
		// the rows from the new info.
		listview.setAdapter(new MyAdapter(this));
		adapter = new TrackListAdapter(this, m_tracklist,ischeck);
		listview2.setAdapter(adapter);
		// The button only moves into the tracked, disabled state here; nothing in this class sets
		// it back.
		if(subscription)
		{
			buttondy.setImageResource(R.drawable.tracked);
			buttondy.setEnabled(false);
		}
		// The edit3 icon marks that the order already has a note; AddMemo sets the same icon after
		// a successful save.
		if(!StringUtils.isEmpty(info.getOrderNote()))
		{
			buttonmemo.setImageResource(R.drawable.edit3);
		}
	}
	
	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
		case R.id.titleleft:
			// The same RESULT_OK that CancelOrder returns after a cancel.
			this.setResult(RESULT_OK,null);
			this.finish();
			break;
		case R.id.lineardy:
			// Subscribing needs the carrier's waybill number; without one (or before the order
			// has loaded) no request is sent.
			String lgcorderno = info == null ? null : info.getLgcOrderNo();
			if(StringUtils.isEmpty(lgcorderno))
				ShowToast("无快递公司单号,无法订阅");
			else
			{
				new AddDy().execute(lgcorderno);
			}
			break;
		case R.id.linearmemo:
			InputDlg d = new InputDlg(YuyueDetail1Activity.this,R.style.Translucent_NoTitle);
			d.setCanceledOnTouchOutside(true);
			d.show();
			// The dialog window is sized to its content and pinned to the top centre after show()
			// has been called.
			Window dialogWindow = d.getWindow();
			dialogWindow.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			dialogWindow.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL);
			break;
		case R.id.linearshare:
			showShare();
			break;
		}
	}
	private void showShare() {
		// The SDK is initialised on every share tap, before the share panel is built.
		ShareSDK.initSDK(this);
		 OnekeyShare oks = new OnekeyShare();
		 //关闭sso授权
		oks.disableSSOWhenAuthorize(); 
		 
		 // title标题
		 oks.setTitle(getString(R.string.share));
		 // titleUrl是标题的网络链接
		 oks.setTitleUrl("http://sharesdk.cn");
		 // text是分享文本
		 oks.setText("我是分享文本");
		 // imagePath是图片的本地路径
		 oks.setImagePath("/sdcard/test.jpg");
		 oks.setUrl("http://sharesdk.cn");
		 // comment是我对这条分享的评论
		 oks.setComment("我是测试评论文本");
		 // site是分享此内容的网站名称
		 oks.setSite(getString(R.string.app_name));
		 // siteUrl是分享此内容的网站地址
		 oks.setSiteUrl("http://sharesdk.cn");
		 
		// 启动分享GUI
		 oks.show(this);
		 }
	
	// 固定六行的预约信息列表
	class MyAdapter extends BaseAdapter
	{
		private Context context;
		MyAdapter(Context context)
		{
			this.context = context;
		}
		@Override
		public int getCount()
		{
			// Always six rows, one for each case in getView below.
			return 6;
		}

		@Override
		public Object getItem(int position)
		{
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// A new row is a horizontal container; a recycled one is emptied first, so each row
			// holds exactly one TextView.
			if(convertView==null)
			{
				convertView = new LinearLayout(context);
				AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,AbsListView.LayoutParams.MATCH_PARENT);
				convertView.setPadding(10, 0, 10, 0);
				convertView.setLayoutParams(params);
			}
			else
				((LinearLayout) convertView).removeAllViews();
			{
				TextView t = new TextView(context);
				// Zero width with weight 1 makes the text take the whole width of the row.
				LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.MATCH_PARENT,1);
				t.setLayoutParams(p);
				t.setPadding(20, 0, 0, 0);
				// Each position maps to one order field, e.g. position 3 shows the recipient name
				// taken from info.
				switch(position)
				{
				case 0:
					t.setText("预约地址："+info.getAddr());
					break;
				case 1:
					t.setText("预约时间："+info.getCreateTime());
					break;
				case 2:
					t.setText("预留电话："+info.getPhone());
					break;
				case 3:
					t.setText("收件人："+info.getRevName());
					break;
				case 4:
					t.setText("收件人电话："+info.getRevPhone());
					break;
				case 5:
					t.setText("收件人地址："+info.getRevAddr());
					break;
				}
				t.setTextSize(15);
				t.setTextColor(Color.BLACK);
				t.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
				((LinearLayout)convertView).addView(t);
			}
			return convertView;
		}
	}
	
	 public void SetMemo(String m)
	 {
		 // The text is kept in memo before the request so that AddMemo's success handler can show
		 // it without re-querying.
		 memo = m;
		 new AddMemo().execute(m);
	 }
	
	
	 private void ShowToast(String s)
	 {
		 // Recolours the default toast view instead of inflating a custom layout.
		 Toast t = Toast.makeText(this, s, Toast.LENGTH_SHORT);
		 View view = t.getView();
		 view.setBackgroundResource(R.color.yellowback);
		 t.setView(view);
		 t.show();
	 }
	
	 public class AddDy extends AsyncTask<String, Void, String>
	 {

		 private AddDy()
		 {
			 // The loading indicator starts as soon as the task is built; onPostExecute ends it.
			 Constant.BeginLoading(YuyueDetail1Activity.this, "订阅中...");
		 }
		 
		 @Override
		 protected String doInBackground(String... args)
		 {
			 String r = null;
			 try
			 {
				 ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
				 	 // reqTime, reqNo and appVersion are sent with every request in this class.
				 	 params.add(new BasicNameValuePair("reqTime", Constant.GetNowString()));  
					 params.add(new BasicNameValuePair("reqNo", Constant.reqNo()));  
					 params.add(new BasicNameValuePair("appVersion", "android.dzzy.1.0.0"));  
					 params.add(new BasicNameValuePair("bind", "N"));  
					 params.add(new BasicNameValuePair("orderNo",orderNo));
					 params.add(new BasicNameValuePair("lgcOrderNo",args[0]));
					 // The carrier number comes from info, which is loaded by the time the click
					 // handler lets this task run.
					 params.add(new BasicNameValuePair("lgcNo", info.getLgcNo()));
					 r = HttpHelper.postData("http://express-api.example/order/subsrc", params);			
			 }
			 catch(Exception e)
			 {
				 e.printStackTrace();
			 }
			 return r;
		 }

		 @Override
		 protected void onPostExecute(String result)
		 {
			 Constant.EndLoading();
			 // A null or empty result means the request threw an exception or the server returned
			 // nothing.
			 if (StringUtils.isEmpty(result))
			 {
				 Constant.showToast(getBaseContext(), "网络请求失败，请稍后重试", Toast.LENGTH_LONG);
				
			 }
			 else {
				 try
				 {
					JSONObject o = new JSONObject(result);
					if(o.getBoolean("isSuccess"))
					{
						App.Println(result);
						// After a successful subscribe the whole order is fetched again, so
						// ShowData redraws with subscription set.
						new QueryOrder().execute(orderNo);
					}
					else
						ShowToast(o.get("respMsg").toString());
				} catch (Exception e)
				{
				}
			 }
		 }
	 }
	 
	 public class CancelOrder extends AsyncTask<String, Void, String>
	 {

		 private CancelOrder()
		 {
			 Constant.BeginLoading(YuyueDetail1Activity.this, "取消中...");
		 }
		 
		 @Override
		 protected String doInBackground(String... args)
		 {
			 String r = null;
			 try
			 {
				 ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
				 	 params.add(new BasicNameValuePair("reqTime", Constant.GetNowString()));  
					 params.add(new BasicNameValuePair("reqNo", Constant.reqNo()));  
					 params.add(new BasicNameValuePair("appVersion", "android.dzzy.1.0.0")); 
					 params.add(new BasicNameValuePair("orderNo", orderNo)); 
					 r = HttpHelper.postData("http://express-api.example/order/cancel", params);			
			 }
			 catch(Exception e)
			 {
				 e.printStackTrace();
			 }
			 return r;
		 }

		 @Override
		 protected void onPostExecute(String result)
		 {
			 Constant.EndLoading();
			 if (StringUtils.isEmpty(result))
			 {
				 Constant.showToast(getBaseContext(), "网络请求失败，请稍后重试", Toast.LENGTH_LONG);
			 }
			 else {
				 try
				 {
					JSONObject o = new JSONObject(result);
					if(o.getBoolean("isSuccess"))
					{
						ShowToast(o.get("respMsg").toString());
						App.Println(result);
						// Closes the page with RESULT_OK, the same result the back arrow gives.
						YuyueDetail1Activity.this.setResult(RESULT_OK,null);
						YuyueDetail1Activity.this.finish();
					}
					else
						ShowToast(o.get("respMsg").toString());
				} catch (Exception e)
				{
				}
			 }
		 }
	 }
	 
	 public class QueryOrder extends AsyncTask<String, Void, String>
	 {

		 private QueryOrder()
		 {
			 Constant.BeginLoading(YuyueDetail1Activity.this, "查询中...");
		 }
		 
		 @Override
		 protected String doInBackground(String... args)
		 {
			 String r = null;
			 try
			 {
				 ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
				 	 params.add(new BasicNameValuePair("reqTime", Constant.GetNowString()));  
					 params.add(new BasicNameValuePair("reqNo", Constant.reqNo()));  
					 params.add(new BasicNameValuePair("appVersion", "android.dzzy.1.0.0"));  
					 params.add(new BasicNameValuePair("orderNo",args[0]));
					 r = HttpHelper.postData("http://express-api.example/order/info", params);			
			 }
			 catch(Exception e)
			 {
				 e.printStackTrace();
			 }
			 return r;
		 }

		 @Override
		 protected void onPostExecute(String result)
		 {
			 Constant.EndLoading();
			 if (StringUtils.isEmpty(result))
			 {
				 Constant.showToast(getBaseContext(), "网络请求失败，请稍后重试", Toast.LENGTH_LONG);
				
			 }
			 else {
				 try
				 {
					JSONObject o = new JSONObject(result);
					if(o.getBoolean("isSuccess"))
					{
						App.Println(result);	
						// For a response such as
						// {"isSuccess":true,"orderInfo":{...},"ischeck":"1","subscription":"0"},
						// info is replaced, ischeck becomes true and subscription keeps its old
						// value.
						info = JSONHelper.parseObject(o.getJSONObject("orderInfo"), Order.class);
						// getString throws if "ischeck" or "subscription" is missing, and the
						// catch below then skips ShowData even though info was already replaced.
						if(o.getString("ischeck").equals("1"))
							ischeck = true;
						if(o.getString("subscription").equals("1"))
							subscription = true;
						// The track list is optional in the response.
						if(o.has("trackList"))
						{
							m_tracklist = JSONHelper.parseList(o.getJSONArray("trackList"), Track.class);
						}
						// Drawn only after all shared fields are set, since ShowData and the
						// adapters read them directly.
						ShowData();
					}
					else
						ShowToast(o.get("respMsg").toString());
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			 }
		 }
	 }
	 
	 public class AddMemo extends AsyncTask<String, Void, String>
	 {

	 private AddMemo()
	 {
		 // Shows the loading indicator for the note request.
		 Constant.BeginLoading(YuyueDetail1Activity.this, "订阅中...");
	 }
		 
	 @Override
	 protected String doInBackground(String... args)
	 {
		 String r = null;
		 try
		 {
			 ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			 	 params.add(new BasicNameValuePair("reqTime", Constant.GetNowString()));  
				 params.add(new BasicNameValuePair("reqNo", Constant.reqNo()));  
				 params.add(new BasicNameValuePair("appVersion", "android.dzzy.1.0.0"));  
				 // orderType "M" is sent together with the note text and the order number.
				 params.add(new BasicNameValuePair("orderType", "M"));  
				 params.add(new BasicNameValuePair("orderNote",args[0]));
				 params.add(new BasicNameValuePair("orderNo", orderNo));
				 r = HttpHelper.postData("http://express-api.example/order/note", params);			
		 }
		 catch(Exception e)
		 {
			 e.printStackTrace();
		 }
		 return r;
	 }

	 @Override
	 protected void onPostExecute(String result)
	 {
		 Constant.EndLoading();
		 if (StringUtils.isEmpty(result))
		 {
			 Constant.showToast(getBaseContext(), "网络请求失败，请稍后重试", Toast.LENGTH_LONG);
		 }
		 else {
			 try
			 {
				JSONObject o = new JSONObject(result);
				if(o.getBoolean("isSuccess"))
				{
					App.Println(result);
					// On success the header and icon are updated locally from memo, with no new
					// query.
					buttonmemo.setImageResource(R.drawable.edit3);
					t3.setText("备注："+memo);
				}
				else
					ShowToast(o.get("respMsg").toString());
			} catch (Exception e)
			{
			}
		 }
	 }
	}
}
