/*
 * Shows one shipment's tracking details and lets the user subscribe to it, attach a note or share
 * it. onCreate takes the waybill number and carrier number from the launching intent and starts
 * QueryOrder. A successful QueryOrder reply fills info and m_tracklist before ShowData binds them
 * to the views. AddDy and AddMemo build their requests from info, so they rely on QueryOrder
 * having succeeded first. Each task opens a loading indicator in its constructor and closes it at
 * the start of onPostExecute, then reports an empty or unusable reply with a toast.
 */
package com.DalraNia;

import adapter.TrackListAdapter;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.google.zxing.client.android.CaptureActivity;

import entitys.ExpressInfo;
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

public class OrderDetailActivity extends Activity implements
		View.OnClickListener {
	public ListView listview;

	private TrackListAdapter adapter;

	public ArrayList<Track> m_tracklist;

	ImageView logo,buttondy,buttonmemo,buttonShare;
	TextView t1, t2, t3;

	private FinalBitmap fb;

	/**
	 * Kept so that AddMemo can show the submitted text once the server accepts it.
	 */
	String memo;//输入的备注
	String lgcno, lgcOrderNo;

	/**
	 * Null until QueryOrder succeeds; ShowData, AddDy and AddMemo all read it.
	 */
	private ExpressInfo info;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_detail_layout);

		// The same placeholder serves while the carrier logo loads and when it fails to load.
		fb = FinalBitmap.create(this);
		fb.configLoadfailImage(R.drawable.transport);
		fb.configLoadingImage(R.drawable.transport);

		listview = (ListView) findViewById(R.id.listview1);
		listview.setDivider(null);
		listview.setDividerHeight(0);

		t1 = (TextView) findViewById(R.id.t1);
		t2 = (TextView) findViewById(R.id.t2);
		t3 = (TextView) findViewById(R.id.t3);

		logo = (ImageView) findViewById(R.id.logo);
		buttondy = (ImageView) findViewById(R.id.buttondy);
		buttonmemo = (ImageView) findViewById(R.id.buttonmemo);
		buttonShare = (ImageView) findViewById(R.id.buttonshare);
		findViewById(R.id.lineardy).setOnClickListener(this);
		findViewById(R.id.linearmemo).setOnClickListener(this);
		findViewById(R.id.linearshare).setOnClickListener(this);

		Intent intent = getIntent();
		findViewById(R.id.titleleft).setOnClickListener(this);
		// This local t1 shadows the field, so only the title text is set here; the field t1 stays
		// bound to R.id.t1 for the carrier name.
		TextView t1 = (TextView) findViewById(R.id.titletext);
		t1.setText("搜索结果");

		lgcOrderNo = intent.getStringExtra("lgcOrderNo");
		lgcno = intent.getStringExtra("lgcno");
		
		// The waybill number arrives as params[0] and the carrier number as params[1] in
		// QueryOrder.doInBackground, so their order matters.
		new QueryOrder().execute(lgcOrderNo,lgcno);//运单号   物流公司编号
		
	}

	/**
	 * Runs on the UI thread from QueryOrder.onPostExecute after info is set; the logo path from
	 * info is appended to the service host.
	 */
	private void ShowData() {
		fb.display(logo, "http://express-api.example"+info.getLgcLogo());
		t1.setText(info.getLgcName());
		t2.setText("运单号："+info.getLgcOrderNo());
		t3.setText("备注："+info.getOrderNote());

		adapter = new TrackListAdapter(this, m_tracklist, info.getIscheck());
		listview.setAdapter(adapter);

		// An already subscribed shipment gets the tracked icon and a disabled button, the same
		// state AddDy sets on success.
		if (info.getSubscription() == true)
		{
			buttondy.setImageResource(R.drawable.tracked);
			buttondy.setEnabled(false);
		}
		// A non-empty stored note switches the note icon to its edited look.
		if (StringUtils.isEmpty(info.getOrderNote())==false)
		{
			buttonmemo.setImageResource(R.drawable.edit3);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buttonscan:
			Intent intent = new Intent(this, CaptureActivity.class);
			startActivityForResult(intent, 999);
			break;
		// Each tap builds a fresh AddDy, which shows its loading indicator as it is constructed.
		case R.id.lineardy://订阅
			new AddDy().execute();
			break;
		case R.id.linearmemo://备注
			// The note dialog is sized to its content and placed at the top centre after it is
			// shown.
			InputDlg dlg = new InputDlg(this,R.style.Translucent_NoTitle);
			dlg.setCanceledOnTouchOutside(true); 
			dlg.show(); 

			Window win = dlg.getWindow();
			win.setLayout(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT); 
			win.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP); 
			break;
		case R.id.linearshare:
			showShare();
			break;
		case R.id.titleleft:
			finish();
			break;
		}
	}

	private void showShare() {
		// The SDK is initialised on every share, before the one-key share panel is built and
		// shown.
		ShareSDK.initSDK(this);
		 OnekeyShare oks = new OnekeyShare();
		 //关闭sso授权
		 oks.disableSSOWhenAuthorize(); 
		 // 分享标题
		 oks.setTitle(getString(R.string.share));
		 // 标题链接
		 oks.setTitleUrl("http://sharesdk.cn");
		 // 分享文本
		 oks.setText("我是分享文本");
		 // 图片的本地路径
		 oks.setImagePath("/sdcard/test.jpg");
		// 分享链接
		 oks.setUrl("http://sharesdk.cn");
		// 对这条分享的评论
		 oks.setComment("我是测试评论文本");
		// 分享此内容的网站名称
		 oks.setSite(getString(R.string.app_name));
		// 分享此内容的网站地址
		 oks.setSiteUrl("http://sharesdk.cn"); 
		// 启动分享GUI
		 oks.show(this);
	}
	
	/**
	 * Stores the note first so that AddMemo.onPostExecute can write it into t3, then submits it.
	 */
	public void SetMemo(String memo)
	{
		this.memo = memo;
		
		new AddMemo().execute(memo);//提交备注
	}
	
	/**
	 * Builds a short toast and recolours the background of its default view.
	 */
	private void ShowToast(String message)
    {
		Toast toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
        View mView = toast.getView();
        mView.setBackgroundResource(R.color.yellowback);
        toast.setView(mView);
        toast.show();
   }

	/**
	 * Subscribes to updates for the shown shipment; bind is sent as N and orderNo as an empty
	 * value.
	 */
	public class AddDy extends AsyncTask<String, Void, String> {
		private AddDy() {
			Constant.BeginLoading(OrderDetailActivity.this, "订阅中...");
		}

		@Override
		protected String doInBackground(String... params) {
			
			// Stays null when building or posting the request throws. For example, if info is
			// still null because QueryOrder failed, onPostExecute shows the network failure toast.
			String json_Result = null;
			try {
				ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
				pairs.add(new BasicNameValuePair("reqTime", Constant.GetNowString()));
				pairs.add(new BasicNameValuePair("reqNo", Constant.reqNo()));
				pairs.add(new BasicNameValuePair("appVersion", "android.dzzy.1.0.0"));
				pairs.add(new BasicNameValuePair("bind", "N"));
				pairs.add(new BasicNameValuePair("orderNo", ""));
				pairs.add(new BasicNameValuePair("lgcOrderNo", info.getLgcOrderNo()));
				pairs.add(new BasicNameValuePair("lgcNo", info.getLgcNo()));
				json_Result = HttpHelper.postData("http://express-api.example/order/subsrc", pairs);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return json_Result;
		}

		@Override
		protected void onPostExecute(String result) {
			Constant.EndLoading();
			JSONObject json = null;

			if (StringUtils.isEmpty(result)) {
				Constant.showToast(getBaseContext(), "网络请求失败，请稍后重试", Toast.LENGTH_LONG);
			} else {
				try {
					json = new JSONObject(result);
					
					// A reply that is not JSON, or that lacks isSuccess or respMsg, ends in the
					// catch below, which reports the failure.
					boolean success = json.getBoolean("isSuccess");
					if (success) {
						App.Println(result);
						buttondy.setImageResource(R.drawable.tracked);
						buttondy.setEnabled(false);
					}
					else{
						ShowToast(json.get("respMsg").toString());
						}

				} catch (Exception e) {
					ShowToast("网络请求失败，请稍后重试");
				}
			}
		}
	}
	
	/**
	 * Sends the note given as params[0] for the shown shipment with orderType H; its loading text
	 * is the same one the subscribe task shows.
	 */
	public class AddMemo extends AsyncTask<String, Void, String> {
		private AddMemo() {
			Constant.BeginLoading(OrderDetailActivity.this, "订阅中...");
		}

		@Override
		protected String doInBackground(String... params) {
			
			String json_Result = null;
			try {
				ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
				pairs.add(new BasicNameValuePair("reqTime", Constant.GetNowString()));
				pairs.add(new BasicNameValuePair("reqNo", Constant.reqNo()));
				pairs.add(new BasicNameValuePair("appVersion", "android.dzzy.1.0.0"));
				pairs.add(new BasicNameValuePair("orderType", "H"));
				pairs.add(new BasicNameValuePair("orderNote", params[0]));
				pairs.add(new BasicNameValuePair("lgcOrderNo", info.getLgcOrderNo()));
				pairs.add(new BasicNameValuePair("lgcNo", info.getLgcNo()));
				json_Result = HttpHelper.postData("http://express-api.example/order/note", pairs);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return json_Result;
		}

		@Override
		protected void onPostExecute(String result) {
			Constant.EndLoading();
			JSONObject json = null;

			if (StringUtils.isEmpty(result)) {
				Constant.showToast(getBaseContext(), "网络请求失败，请稍后重试", Toast.LENGTH_LONG);
			} else {
				try {
					json = new JSONObject(result);
					
					boolean success = json.getBoolean("isSuccess");
					if (success) {
						App.Println(result);
						// On success the icon and the note line are updated from memo, not from
						// the reply.
						buttonmemo.setImageResource(R.drawable.edit3);
						t3.setText("备注："+memo);
					}
					else{
						ShowToast(json.get("respMsg").toString());
						}

				} catch (Exception e) {
					ShowToast("网络请求失败，请稍后重试");
				}
			}
		}
	}

	/**
	 * Fetches the carrier info and tracking list for the waybill and carrier numbers passed to
	 * execute.
	 */
	public class QueryOrder extends AsyncTask<String, Void, String> {
		private QueryOrder() {
			Constant.BeginLoading(OrderDetailActivity.this, "查询中...");
		}

		@Override
		protected String doInBackground(String... params) {
			String json_Result = null;
			try {
				ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
				pairs.add(new BasicNameValuePair("reqTime", Constant.GetNowString()));
				pairs.add(new BasicNameValuePair("reqNo", Constant.reqNo()));
				pairs.add(new BasicNameValuePair("appVersion", "android.dzzy.1.0.0"));
				pairs.add(new BasicNameValuePair("lgcOrderNo", params[0]));
				pairs.add(new BasicNameValuePair("lgcNo", params[1]));
				json_Result = HttpHelper.postData("http://express-api.example/lgc/track", pairs);//向服务器获取
			} catch (Exception e) {
				e.printStackTrace();
			}
			return json_Result;
		}

		@Override
		protected void onPostExecute(String result) {
			Constant.EndLoading();
			JSONObject json = null;

			if (StringUtils.isEmpty(result)) {
				Constant.showToast(getBaseContext(), "网络请求失败，请稍后重试", Toast.LENGTH_LONG);
			} else {
				try {
					json = new JSONObject(result);
					boolean success = json.getBoolean("isSuccess");
					
					if (success) {
						App.Println(result);
						// Parses the whole reply object into ExpressInfo; if parsing throws, the
						// catch below shows the failure toast and the views stay unfilled.
						info = JSONHelper.parseObject(json, ExpressInfo.class);
						// Without trackList, m_tracklist keeps its previous value, which is null
						// on the first query.
						if (json.has("trackList")) 
							{
							m_tracklist = JSONHelper.parseList(json.getJSONArray("trackList"), Track.class);
							}
			               
						ShowData();
					}
					else{
						ShowToast(json.get("respMsg").toString());
						}

				} catch (Exception e) {
					ShowToast("网络请求失败，请稍后重试");
				}
			}
		}
	}
}
