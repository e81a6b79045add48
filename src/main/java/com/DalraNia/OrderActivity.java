/*
 * Shows the user's orders in one pull-to-refresh list that switches between two feeds, current
 * orders and history orders. Each feed is fetched from the server page by page and drawn by its
 * own adapter. The fields state, LoadFirst and Total are shared by all the background tasks. A
 * switch or an edit sets LoadFirst, so the next query replaces its list with page 1; a pull-up
 * clears it, so the query appends the next page until the list holds Total items. Edits to a memo,
 * a logistics number or a history entry each run as their own task, show the server's message in a
 * toast and, on success, reload the affected feed from page 1.
 */
package com.DalraNia;

import adapter.HistorySlideAdapter;
import adapter.OrderListAdapter;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import entitys.HistoryOrder;
import entitys.Order;

import helper.Constant;
import helper.HttpHelper;
import helper.JSONHelper;
import helper.StringUtils;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import pub.App;

public class OrderActivity extends Activity implements OnClickListener {

	private ImageButton menuButton;
	private OrderListAdapter adapter;
	private HistorySlideAdapter Historyadapter;
	/**
	 * Holds totalCount from the latest successful query of either feed; pull-up paging stops once
	 * the shown list reaches this many items.
	 */
	int Total = 0;
	/**
	 * When true, the next query requests page 1 and replaces its list; when false, it appends the
	 * following page. Every user action sets it before starting a query.
	 */
	boolean LoadFirst = true;
	/**
	 * A value of 1 selects the history feed and 2 the current-order feed; the pull-up handler
	 * reads it to choose which query to run.
	 */
	public int state = 1;
	private ArrayList<Order> m_orderlist;
	private ArrayList<HistoryOrder> m_historyorderlist;
	private PullToRefreshListView mExpandList;
	private ImageView imgSwitch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.order_layout);
		findViewById(R.id.menu).setOnClickListener(this);
		findViewById(R.id.view1).setOnClickListener(this);
		findViewById(R.id.view2).setOnClickListener(this);
		imgSwitch = (ImageView) this.findViewById(R.id.img1);

		((MainActivity) getParent()).OrderWin = this;
		menuButton = (ImageButton) findViewById(R.id.menu);
		menuButton.setOnClickListener(this);
		setUnread();
		InitList();
		// A stored "state" of 1 opens on current orders and any other value opens on history; the
		// key is removed afterwards, so it steers only this one launch.
		if (App.getValueOfInt("state") == 1)
			ShowMyPexpress();
		else
			new QueryHistoryOrder().execute();
		App.RemoveKey("state");
	}

	public void setUnread() {
		String value = App.getValueOfStr("unread");
		// Boolean.valueOf gives true only for the text "true" in any letter case, so a missing or
		// different value shows the plain icon.
		boolean unread = Boolean.valueOf(value);
		if (unread) {
			menuButton.setImageResource(R.drawable.person_red);
		} else {
			menuButton.setImageResource(R.drawable.person);
		}
	}

	/**
	 * Records which adapter the list holds: 1 for orders, 2 for history, -1 before either is set.
	 * Queries skip setAdapter when the right adapter is already attached and re-attach it after a
	 * switch.
	 */
	int lastSetAdapter = -1;
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A message with what 2 carrying a HistoryOrder asks for that entry's removal; its two
			// logistics keys go to DelHistoryOrder, which reloads history on success.
			if (2 == msg.what) {
				HistoryOrder ret = (HistoryOrder) msg.obj;
				new DelHistoryOrder().execute(ret.getLgcNo(), ret.getLgcOrderNo());
			}
		};
	};

	/**
	 * Each OnChange method starts a task from the calling thread, and the task's constructor opens
	 * the loading dialog right away.
	 */
	public void OnChangeMmeo(Order order, String v) {
		new AddOrderMemo().execute(order.getOrderNo(), v);
	}

	public void OnChangeLgcNo(Order order, String v) {
		new AddOrderLgcNo().execute(order.getOrderNo(), v);
	}

	public void OnChangeHistoryMemo(HistoryOrder order, String v) {
		new AddHistoryOrderMemo().execute(order.getLgcNo(), order.getLgcOrderNo(), v);
	}

	private void InitList() {

		mExpandList = (PullToRefreshListView) findViewById(R.id.listview);
		mExpandList.getRefreshableView().setDivider(null);
		mExpandList.getRefreshableView().setSelector(android.R.color.transparent);

		// Only pull-up is enabled, so the pull-down callback below has no work to do.
		mExpandList.setMode(Mode.PULL_UP_TO_REFRESH);
		mExpandList.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.pull_to_load));
		mExpandList.getLoadingLayoutProxy(false, true).setRefreshingLabel(getString(R.string.loading));
		mExpandList.getLoadingLayoutProxy(false, true).setReleaseLabel(getString(R.string.release_to_load));
		mExpandList.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Clearing LoadFirst makes the chosen query append the next page instead of
				// replacing the list.
				LoadFirst = false;

				if (state == 1)
					new QueryHistoryOrder().execute();
				else
					new QueryMyOrder().execute();
				App.Println("从底部开始刷新");

			}
		});
	}

	/**
	 * Does the same as tapping view2 and is public so other code can switch the screen to current
	 * orders.
	 */
	public void ShowMyPexpress() {
		state = 2;
		imgSwitch.setImageResource(R.drawable.switch3);
		LoadFirst = true;
		new QueryMyOrder().execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.menu:
			((MainActivity) getParent()).ShowMenuWin(false);
			break;
		case R.id.view1:
			state = 1;
			imgSwitch.setImageResource(R.drawable.switch2);
			LoadFirst = true;
			new QueryHistoryOrder().execute();
			break;
		case R.id.view2:
			state = 2;
			imgSwitch.setImageResource(R.drawable.switch3);
			LoadFirst = true;
			new QueryMyOrder().execute();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK for request code 1 reloads my orders, from page 1.
		switch (resultCode) {
		case Activity.RESULT_OK:
			if (requestCode == 1) {
				LoadFirst = true;
				new QueryMyOrder().execute();
			}
			break;
		}
	}

	/**
	 * The constructor runs on the calling thread, so the loading dialog appears before the request
	 * starts. onPostExecute always closes it and ends the refresh animation, even when
	 * doInBackground returned null.
	 */
	public class QueryMyOrder extends AsyncTask<String, Void, String> {
		private QueryMyOrder() {
			Constant.BeginLoading(OrderActivity.this, "正在加载...");
		}

		@Override
		protected String doInBackground(String... strs) {
			String ret = null;
			try {
				ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("reqTime", Constant.GetNowString()));
				params.add(new BasicNameValuePair("reqNo", Constant.reqNo()));
				params.add(new BasicNameValuePair("appVersion", "android.dzzy.1.0.0"));
				params.add(new BasicNameValuePair("pageSize", "10"));
				if (LoadFirst)
					params.add(new BasicNameValuePair("pageNo", "1"));
				else {
					int size = m_orderlist.size();
					// Once all Total items are held, null is returned without a request. For
					// example, with 20 items held and Total 35, pageNo is 20/10+1 = 3.
					if (size >= Total)
						return null;
					// Integer division assumes the list holds whole pages of 10; a list of 25
					// items would also request page 3.
					int pageno = size / 10;
					params.add(new BasicNameValuePair("pageNo", String.valueOf(pageno + 1)));
				}
				ret = HttpHelper.postData("http://api.example/order/list", params);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return ret;
		}

		@Override
		protected void onPostExecute(String ret) {
			Constant.EndLoading();
			mExpandList.onRefreshComplete();
			if (!StringUtils.isEmpty(ret)) {
				JSONObject jsobj;

				// 1： Myorder
				try {
					jsobj = new JSONObject(ret);
					// A missing isSuccess makes getBoolean throw, and the catch below absorbs it.
					// A false isSuccess or a missing orderList leaves the list and Total
					// unchanged.
					if (jsobj.getBoolean("isSuccess") && jsobj.has("orderList")) {
						Total = jsobj.getInt("totalCount");
						if (LoadFirst) {
							/** 第一次加载，或者切换时加载 **/
							m_orderlist = JSONHelper.parseList(jsobj.getJSONArray("orderList"), Order.class);
						} else {
							// 需要从底部加载
							ArrayList<Order> newlist = JSONHelper.parseList(jsobj.getJSONArray("orderList"), Order.class);
							// Appending needs the list from an earlier page-1 load of this feed.
							m_orderlist.addAll(newlist);
						}

						if (adapter == null) {
							adapter = new OrderListAdapter(OrderActivity.this, m_orderlist);
							mExpandList.setAdapter(adapter);
							lastSetAdapter = 1;
						} else {
							// SetData passes the existing adapter the list, which may have been
							// replaced on a page-1 load.
							adapter.SetData(m_orderlist);
							if (lastSetAdapter != 1) {
								lastSetAdapter = 1;
								mExpandList.setAdapter(adapter);
							}

						}

						// The footer label tells the user whether another pull-up will fetch more.
						if (jsobj.getBoolean("isLastPage")) {
							mExpandList.getLoadingLayoutProxy(false, true).setLastUpdatedLabel(getString(R.string.pull_to_load_over));
						} else
							mExpandList.getLoadingLayoutProxy(false, true).setLastUpdatedLabel(getString(R.string.pull_to_load_more));

					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
	}

	/**
	 * Works like QueryMyOrder for the history feed, with its own list, adapter and endpoint, while
	 * sharing Total, LoadFirst and lastSetAdapter.
	 */
	public class QueryHistoryOrder extends AsyncTask<String, Void, String> {
		private QueryHistoryOrder() {
			Constant.BeginLoading(OrderActivity.this, "正在加载...");
		}

		@Override
		protected String doInBackground(String... strs) {
			String ret = null;
			try {
				ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("reqTime", Constant.GetNowString()));
				params.add(new BasicNameValuePair("reqNo", Constant.reqNo()));
				params.add(new BasicNameValuePair("appVersion", "android.dzzy.1.0.0"));
				params.add(new BasicNameValuePair("pageSize", "10"));
				if (LoadFirst)
					params.add(new BasicNameValuePair("pageNo", "1"));
				else {
					int size = m_historyorderlist.size();
					if (size >= Total)
						return null;
					int pageno = size / 10;
					params.add(new BasicNameValuePair("pageNo", String.valueOf(pageno + 1)));
				}
				ret = HttpHelper.postData("http://api.example/order/history", params);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return ret;
		}

		@Override
		protected void onPostExecute(String ret) {
			Constant.EndLoading();
			mExpandList.onRefreshComplete();
			if (!StringUtils.isEmpty(ret)) {
				App.Println(ret);
				JSONObject jsobj;

				try {
					jsobj = new JSONObject(ret);
					if (jsobj.getBoolean("isSuccess") && jsobj.has("orderList")) {
						Total = jsobj.getInt("totalCount");
						if (LoadFirst) {
							/** 第一次加载，或者切换时加载 **/
							m_historyorderlist = JSONHelper.parseList(jsobj.getJSONArray("orderList"), HistoryOrder.class);
						} else {
							// 需要从底部加载
							ArrayList<HistoryOrder> newlist = JSONHelper.parseList(jsobj.getJSONArray("orderList"), HistoryOrder.class);
							m_historyorderlist.addAll(newlist);
						}

						// Adapter setup sits in its own try, so a failure there still lets the
						// last-page label below update.
						try {
							if (Historyadapter == null) {
								Historyadapter = new HistorySlideAdapter(OrderActivity.this, m_historyorderlist);
								mExpandList.setAdapter(Historyadapter);
								lastSetAdapter = 2;
							} else {
								Historyadapter.SetData(m_historyorderlist);
								if (lastSetAdapter != 2) {
									lastSetAdapter = 2;
									mExpandList.setAdapter(Historyadapter);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

						if (jsobj.getBoolean("isLastPage")) {
							mExpandList.getLoadingLayoutProxy(false, true).setLastUpdatedLabel(getString(R.string.pull_to_load_over));
						} else
							mExpandList.getLoadingLayoutProxy(false, true).setLastUpdatedLabel(getString(R.string.pull_to_load_more));
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Restyles the default toast view with the yellow background before showing it.
	 */
	private void ShowToast(String msg) {
		Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
		View view = toast.getView();
		view.setBackgroundResource(R.color.yellowback);
		toast.setView(view);
		toast.show();
	}

	/**
	 * strs[0] is the order number and strs[1] the note text. It uses the same note endpoint as
	 * AddHistoryOrderMemo, with orderType "M" and orderNo instead of the two logistics keys.
	 */
	public class AddOrderMemo extends AsyncTask<String, Void, String> {
		private AddOrderMemo() {
			Constant.BeginLoading(OrderActivity.this, "正在处理...");
		}

		@Override
		protected String doInBackground(String... strs) {
			String ret = null;
			try {
				ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("reqTime", Constant.GetNowString()));
				params.add(new BasicNameValuePair("reqNo", Constant.reqNo()));
				params.add(new BasicNameValuePair("appVersion", "android.dzzy.1.0.0"));
				params.add(new BasicNameValuePair("orderType", "M"));
				params.add(new BasicNameValuePair("orderNo", strs[0]));
				params.add(new BasicNameValuePair("orderNote", strs[1]));
				ret = HttpHelper.postData("http://api.example/order/note", params);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return ret;
		}

		@Override
		protected void onPostExecute(String ret) {
			Constant.EndLoading();
			// An empty or failed response shows nothing, and parse errors are swallowed without a
			// toast.
			if (!StringUtils.isEmpty(ret)) {
				JSONObject obj;
				try {
					obj = new JSONObject(ret);
					ShowToast(obj.get("respMsg").toString());
					// On success the feed is reloaded from page 1 so the list shows the edit; the
					// new query opens its own loading dialog.
					if (obj.getBoolean("isSuccess")) {
						LoadFirst = true;
						new QueryMyOrder().execute();
					}
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * strs[0] is lgcNo and strs[1] is lgcOrderNo, taken from the HistoryOrder passed through
	 * mHandler.
	 */
	public class DelHistoryOrder extends AsyncTask<String, Void, String> {
		private DelHistoryOrder() {
			Constant.BeginLoading(OrderActivity.this, "正在删除...");
		}

		@Override
		protected String doInBackground(String... strs) {
			String ret = null;
			try {
				ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("reqTime", Constant.GetNowString()));
				params.add(new BasicNameValuePair("reqNo", Constant.reqNo()));
				params.add(new BasicNameValuePair("appVersion", "android.dzzy.1.0.0"));
				params.add(new BasicNameValuePair("lgcNo", strs[0]));
				params.add(new BasicNameValuePair("lgcOrderNo", strs[1]));
				ret = HttpHelper.postData("http://api.example/order/rm_history", params);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return ret;
		}

		@Override
		protected void onPostExecute(String ret) {
			Constant.EndLoading();
			if (!StringUtils.isEmpty(ret)) {
				JSONObject obj;
				try {
					obj = new JSONObject(ret);
					ShowToast(obj.get("respMsg").toString());
					// Reloading history from page 1 resets Total to the new count after the
					// removal.
					if (obj.getBoolean("isSuccess")) {
						LoadFirst = true;
						new QueryHistoryOrder().execute();
					}
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Binds the logistics order number in strs[1] to the order number in strs[0], then reloads
	 * current orders from page 1 on success.
	 */
	public class AddOrderLgcNo extends AsyncTask<String, Void, String> {
		private AddOrderLgcNo() {
			Constant.BeginLoading(OrderActivity.this, "正在处理...");
		}

		@Override
		protected String doInBackground(String... strs) {
			String ret = null;
			try {
				ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("reqTime", Constant.GetNowString()));
				params.add(new BasicNameValuePair("reqNo", Constant.reqNo()));
				params.add(new BasicNameValuePair("appVersion", "android.dzzy.1.0.0"));
				params.add(new BasicNameValuePair("orderType", "M"));
				params.add(new BasicNameValuePair("orderNo", strs[0]));
				params.add(new BasicNameValuePair("lgcOrderNo", strs[1]));
				ret = HttpHelper.postData("http://api.example/order/band", params);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return ret;
		}

		@Override
		protected void onPostExecute(String ret) {
			Constant.EndLoading();
			if (!StringUtils.isEmpty(ret)) {
				JSONObject obj;
				try {
					obj = new JSONObject(ret);
					ShowToast(obj.get("respMsg").toString());
					if (obj.getBoolean("isSuccess")) {
						LoadFirst = true;
						new QueryMyOrder().execute();
					}
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Takes three values: lgcNo, lgcOrderNo and the note text. It sends orderType "H" with the
	 * logistics keys in place of orderNo and reloads history on success.
	 */
	public class AddHistoryOrderMemo extends AsyncTask<String, Void, String> {
		private AddHistoryOrderMemo() {
			Constant.BeginLoading(OrderActivity.this, "正在处理...");
		}

		@Override
		protected String doInBackground(String... strs) {
			String ret = null;
			try {
				ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("reqTime", Constant.GetNowString()));
				params.add(new BasicNameValuePair("reqNo", Constant.reqNo()));
				params.add(new BasicNameValuePair("appVersion", "android.dzzy.1.0.0"));
				params.add(new BasicNameValuePair("orderType", "H"));
				params.add(new BasicNameValuePair("lgcNo", strs[0]));
				params.add(new BasicNameValuePair("lgcOrderNo", strs[1]));
				params.add(new BasicNameValuePair("orderNote", strs[2]));
				ret = HttpHelper.postData("http://api.example/order/note", params);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return ret;
		}

		@Override
		protected void onPostExecute(String ret) {
			Constant.EndLoading();
			if (!StringUtils.isEmpty(ret)) {
				JSONObject obj;
				try {
					obj = new JSONObject(ret);
					ShowToast(obj.get("respMsg").toString());
					if (obj.getBoolean("isSuccess")) {
						LoadFirst = true;
						new QueryHistoryOrder().execute();
					}
				} catch (Exception e) {
				}
			}
		}
	}

}
