/*
 * Lists the user's addresses in a pull-to-refresh list that pages through the server ten at a
 * time. Pulling down reloads page 1, and pulling up appends the next page until the loaded count
 * reaches the server's totalCount. Rows report back through mHandler: message 1 deletes an
 * address, and message 2 either opens it for editing or, when the screen is not editable, returns
 * it to the caller. After each successful load, the first address flagged as default is saved
 * through App, or the stored "ADDR" key is removed when none is. Adding, editing and deleting all
 * end with a reload from page 1.
 */
package com.DalraNia;

import adapter.AddressSlideAdapter;

import android.app.ListActivity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import entitys.ADDR;

import helper.Constant;
import helper.HttpHelper;
import helper.JSONHelper;
import helper.StringUtils;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import pub.App;

public class AddressesActivity extends ListActivity implements
		OnClickListener {

	/**
	 * Server totalCount from the last successful load; an append stops once the list reaches it.
	 */
	int Total = 0;
	/**
	 * Set before each QueryAddress starts: true requests page 1 and replaces the list, false
	 * requests the next page and appends.
	 */
	boolean LoadFirst = true;
	/**
	 * From the "isEditable" extra; decides whether picking a row edits it or returns it as the
	 * result.
	 */
	boolean isEditable=false;
	private PullToRefreshListView mExpandList;
	private ArrayList<ADDR> m_addrlist;
	private AddressSlideAdapter adapter;	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.addresses_layout);
		mExpandList = (PullToRefreshListView) findViewById(R.id.listview);
		//去掉listview的分隔线
		mExpandList.getRefreshableView().setDivider(null);
		// 去掉item在多层item下拉刷新后按下时突现的蓝色背景
		mExpandList.getRefreshableView().setSelector(android.R.color.transparent);
		// Enables both pull directions; the labels below are set only on the bottom (pull-up)
		// loading layout.
		mExpandList.setMode(Mode.BOTH);
		mExpandList.getLoadingLayoutProxy(false,true)
				.setPullLabel(getString(R.string.pull_to_load));
		mExpandList.getLoadingLayoutProxy(false,true).setRefreshingLabel(
				getString(R.string.loading));
		mExpandList.getLoadingLayoutProxy(false,true)
				.setReleaseLabel(getString(R.string.release_to_load));
		mExpandList
				.setOnRefreshListener(new OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {	
						String label = DateUtils.formatDateTime(getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME 
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						
						LoadFirst = true;
						new QueryAddress().execute();
						App.Println("从头部开始刷新");
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						LoadFirst = false;
						new QueryAddress().execute();
						App.Println("从底部开始刷新");
					}
				});
		
		findViewById(R.id.titleleft).setOnClickListener(this);
		findViewById(R.id.titleright).setOnClickListener(this);
		((ImageView)findViewById(R.id.titleimageright)).setImageResource(R.drawable.add2);
		((TextView)findViewById(R.id.titletext)).setText("地址信息");
		// Defaults to selection mode when the extra is absent.
		isEditable = getIntent().getBooleanExtra("isEditable", false);
		new QueryAddress().execute();
	}
	
	/**
	 * Both message kinds expect an ADDR in msg.obj.
	 */
	public Handler mHandler = new Handler() {
	    @Override
	    public void handleMessage(Message msg) {	       	    	
	    	if(1==msg.what){
	    		ADDR ret=(ADDR) msg.obj;
	    		// Deletes by the address id; a successful delete reloads the list.
	    		new DelAddress().execute(ret.getId());
	    	}
	    	if(2==msg.what){	
	    		if(isEditable){
	    			Intent intent=new Intent(AddressesActivity.this,EditAddressActivity.class);
	    			intent.putExtra("ADDR", (ADDR)msg.obj);
	    			startActivityForResult(intent, 1);
	    			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	    		}else{
	    			// Selection mode returns the picked address with RESULT_OK and closes this
	    			// screen.
	    			Intent intent=new Intent();
	    			ADDR ret=(ADDR) msg.obj;
	    			intent.putExtra("ADDR",ret);
	    			setResult(RESULT_OK, intent);
	    			finish();
	    		}
	    	}
	    }
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titleleft:
			finish();
			break;
		case R.id.titleright:
			// Adding uses the same request code 1 as editing, so onActivityResult reloads after
			// either.
			Intent d=new Intent(this,EditAddressActivity.class);
			startActivityForResult(d, 1);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		default:
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Only RESULT_OK with request code 1 triggers a reload from page 1.
		switch (resultCode) { 
        case RESULT_OK: 
          if (requestCode == 1) { 
        	  LoadFirst = true;
        	  new QueryAddress().execute();	
          }           
          break; 
        default: 
          break; 
		}
	}
	/**
	 * Shows a short toast with its default view recolored to the yellow background.
	 */
	private void ShowToast(String msg) {

		Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
		View view = toast.getView();
		view.setBackgroundResource(R.color.yellowback);
		toast.setView(view);
		toast.show();
	}
	public class DelAddress extends AsyncTask<String, Void, String> {

		private DelAddress() {
			// The loading dialog opens when the task is constructed and closes in onPostExecute.
			Constant.BeginLoading(AddressesActivity.this, "正在删除...");
		}

		@Override
		protected String doInBackground(String... params) {
			String ret = null;
			try {
				ArrayList<NameValuePair> args = new ArrayList<NameValuePair>();
				// Request envelope fields sent with each call, followed by the id of the address
				// to delete.
				args.add(new BasicNameValuePair("reqTime", Constant.GetNowString()));
				args.add(new BasicNameValuePair("reqNo", Constant.reqNo()));
				args.add(new BasicNameValuePair("appVersion", "android.dzzy.1.0.0"));
				args.add(new BasicNameValuePair("addrId", params[0]));
				String url = "http://api.example/addr/del";	
				ret = HttpHelper.postData(url, args);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return ret;
		}

		@Override
		protected void onPostExecute(String result) {
			Constant.EndLoading();
			try {
				if (!StringUtils.isEmpty(result)) {
					JSONObject jo = new JSONObject(result);
					// The server message is shown whether or not the delete succeeded; parse
					// errors are silently ignored.
					ShowToast(jo.get("respMsg").toString());
					if(jo.getBoolean("isSuccess")){
						LoadFirst = true;
						new QueryAddress().execute();
					}
				}
			} catch (Exception e) {

			}
		}
	}
	public class QueryAddress extends AsyncTask<String, Void, String> {

		private QueryAddress() {
			// Opens the loading dialog on construction; onPostExecute closes it and also ends the
			// pull-to-refresh state.
			Constant.BeginLoading(AddressesActivity.this, "正在加载...");
		}

		@Override
		protected String doInBackground(String... params) {
			String ret = null;
			try {
				ArrayList<NameValuePair> args = new ArrayList<NameValuePair>();
				args.add(new BasicNameValuePair("reqTime", Constant.GetNowString()));
				args.add(new BasicNameValuePair("reqNo", Constant.reqNo()));
				args.add(new BasicNameValuePair("appVersion", "android.dzzy.1.0.0"));
				args.add(new BasicNameValuePair("pageSize", "10"));
				if (LoadFirst) {
					args.add(new BasicNameValuePair("pageNo", "1"));
				} else {
					// When everything is already loaded, no request is sent and null is returned,
					// so onPostExecute only closes the loading state.
					if (m_addrlist.size() >= Total) {
						return null;
					}
					// Next page from the loaded count, e.g. 23 loaded gives 23/10+1 = 3.
					int page = m_addrlist.size() / 10 + 1;
					args.add(new BasicNameValuePair("pageNo", String.valueOf(page)));
				}
				String url = "http://api.example/addr/list";	
				ret = HttpHelper.postData(url, args);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return ret;
		}

		@Override
		protected void onPostExecute(String result) {
			Constant.EndLoading();
			// Runs for every result, including null, so the pull gesture never stays stuck
			// refreshing.
			mExpandList.onRefreshComplete();			
			if(!StringUtils.isEmpty(result)){
				App.Println(result);
				try {					
					JSONObject jo = new JSONObject(result);
					// Nothing changes unless the response reports success and includes addrList.
					if(jo.getBoolean("isSuccess")&&jo.has("addrList")){
						Total=jo.getInt("totalCount");
						if(LoadFirst){
							m_addrlist = JSONHelper.parseList(jo.getJSONArray("addrList"),ADDR.class);	
						}else{
							ArrayList<ADDR> newlist=JSONHelper.parseList(jo.getJSONArray("addrList"),ADDR.class);
							m_addrlist.addAll(newlist);
						}	
						boolean isexits=false;
						// Only the first address flagged as default is saved; the loop stops
						// there.
						for(int i=0;i<m_addrlist.size();i++){
							ADDR addr=m_addrlist.get(i);
							if(addr.getDefaulted()){
								App.SaveAddress(addr);
								isexits=true;
								break;
							}
						}
						if (!isexits) {
							App.RemoveKey("ADDR");
						}
						// The adapter is created on the first successful load and refreshed
						// through SetData after that.
						if(adapter==null){							
							adapter=new AddressSlideAdapter(AddressesActivity.this,m_addrlist);
							mExpandList.setAdapter(adapter);
						}else{
							adapter.SetData( m_addrlist);
						}
						// The bottom label shows whether more pages remain.
						if (jo.getBoolean("isLastPage")) {
							mExpandList.getLoadingLayoutProxy(false,true)
									.setLastUpdatedLabel(getString(R.string.pull_to_load_over));
						} else {
							mExpandList.getLoadingLayoutProxy(false,true)
									.setLastUpdatedLabel(
											getString(R.string.pull_to_load_more));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}							 
			}
		}
	}
}
