/*
 * Lists the carriers fetched from lgc/list and opens the booking dialog for the tapped one.
 * QueryLgc fills m_lgclist, caches the raw array in App and refreshes MyAdapter, which reads the
 * list afresh on every call. Results of screens started for this activity are routed by request
 * code to the dialog, to the area handler or to MainActivity. It registers itself as the parent
 * MainActivity's homeWin, so the parent must be a MainActivity.
 */
package com.DalraNia;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import entitys.Lgc;

import helper.Constant;
import helper.HttpHelper;
import helper.JSONHelper;
import helper.StringUtils;

import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import pub.App;

/**
 * The first tab: the carriers to book with. Must run hosted inside MainActivity.
 */
public class HomeActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private ImageButton menuButton;
	private ListView list;
	private FinalBitmap fb;
	/**
	 * Replaced wholesale by QueryLgc, never edited in place; the adapter and onItemClick index
	 * into whichever list is current.
	 */
	private ArrayList<Lgc> m_lgclist = new ArrayList<Lgc>();
	/**
	 * The dialog from the last tapped row. Request codes 101 and 2 use it, so they can only be
	 * handled after a row was tapped.
	 */
	private Yuyue0Activity dlg;
	// Set by the booking dialog before it asks for an area; gets the chosen area as what 99.
	public Handler parenth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.home_layout);

		((MainActivity) getParent()).homeWin = this;

		menuButton = (ImageButton) findViewById(R.id.menu);
		menuButton.setOnClickListener(this);
		// Runs after menuButton is set, because it draws the person icon on that button.
		setUnread();
		fb = FinalBitmap.create(this);
		// The transport drawable is shown while a logo loads and when loading fails.
		fb.configLoadingImage(R.drawable.transport);
		fb.configLoadfailImage(R.drawable.transport);
		list = (ListView) findViewById(R.id.listview);
		list.setAdapter(new MyAdapter());
		list.setOnItemClickListener(this);
		new QueryLgc().execute();
	}

	public void setUnread() {
		// Boolean.valueOf is true only for "true" in any letter case. A missing key or any other
		// text gives false and the plain icon.
		boolean unread = Boolean.valueOf(App.getValueOfStr("unread"));
		menuButton.setImageResource(unread ? R.drawable.person_red : R.drawable.person);
	}

	public void ShowToast(String msg) {
		Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
		View view = toast.getView();
		view.setBackgroundResource(R.color.yellowback);
		toast.setView(view);
		toast.show();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.menu)
			((MainActivity) getParent()).ShowMenuWin(false);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A new dialog is made for each tap; it gets the row's carrier before its layout is set
		// and it is shown.
		dlg = new Yuyue0Activity(this, R.style.Translucent_NoTitle);
		dlg.lgc = m_lgclist.get(position);
		dlg.setContentView(R.layout.yuyue0_layout);
		dlg.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results are ignored for every request code.
		if (resultCode != RESULT_OK)
			return;
		switch (requestCode) {
		case 1:
			// An area result is dropped if no handler has asked for it.
			if (parenth != null)
				parenth.obtainMessage(99, data.getStringExtra("Area")).sendToTarget();
			break;
		case 101:
			// Hands the "ADDR" extra to the dialog's handler as what 98.
			dlg.mHandler.obtainMessage(98, data.getSerializableExtra("ADDR")).sendToTarget();
			break;
		case 2:
			// A booking returned under code 2 closes the dialog and opens its detail by orderNo.
			// When that detail returns OK, code 3 sends message 2 to MainActivity's handler.
			dlg.dismiss();
			Intent intent = new Intent(this, YueyueDetail0Activity.class);
			intent.putExtra("orderNo", data.getStringExtra("orderNo"));
			startActivityForResult(intent, 3);
			break;
		case 3:
			((MainActivity) getParent()).mHandler.sendEmptyMessage(2);
			break;
		}
	}

	class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return m_lgclist.size();
		}

		@Override
		public Object getItem(int position) {
			return m_lgclist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled: a reused view only has its logo and name overwritten.
			if (convertView == null)
				convertView = getLayoutInflater().inflate(R.layout.lgc_inlist, parent, false);
			Lgc lgc = m_lgclist.get(position);
			// The logo is a path joined to the API host.
			fb.display((ImageView) convertView.findViewById(R.id.imagelogo), "http://api.example" + lgc.getLogo());
			((TextView) convertView.findViewById(R.id.textname)).setText(lgc.getName());
			return convertView;
		}
	}

	public class QueryLgc extends AsyncTask<String, Void, String> {
		private QueryLgc() {
			// The loading dialog opens when the task is built and closes in onPostExecute.
			Constant.BeginLoading(HomeActivity.this, "正在加载...");
		}

		@Override
		protected String doInBackground(String... strs) {
			String ret = null;
			try {
				ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("reqTime", Constant.GetNowString()));
				params.add(new BasicNameValuePair("reqNo", Constant.reqNo()));
				params.add(new BasicNameValuePair("appVersion", "android.dzzy.1.0.0"));
				// Any failure, including a non-OK status, is caught and leaves null.
				ret = HttpHelper.postData("http://api.example/lgc/list", params);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return ret;
		}

		@Override
		protected void onPostExecute(String ret) {
			Constant.EndLoading();
			if (StringUtils.isEmpty(ret)) {
				// A null or empty reply is the only case shown as a network failure; a reply that
				// isn't JSON is only logged.
				ShowToast("网络请求失败，请稍后重试");
				return;
			}
			try {
				JSONObject jsobj = new JSONObject(ret);
				if (jsobj.getBoolean("isSuccess")) {
					JSONArray array = jsobj.getJSONArray("lgcList");
					// The raw array is cached under "lgcList" before parsing, so it is kept even
					// if an item then fails to parse.
					App.SaveValue("lgcList", array.toString());
					m_lgclist = JSONHelper.parseList(array, Lgc.class);
					((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
				} else
					ShowToast(jsobj.getString("respMsg"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
