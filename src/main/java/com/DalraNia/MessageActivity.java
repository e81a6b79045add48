/*
 * Shows a paged message list that can be pulled at both ends, lets the user open messages and
 * marks them read, and reports back whether any are still unread. Pulling down reloads page 1 and
 * replaces the shared m_msglist. Pulling up works out the next page from the list's size and
 * appends to it. QueryMessage fills the list and builds the adapter. Item taps come back from the
 * adapter through mHandler, which updates the list locally and sends ReadMessage for unread items.
 * Both tasks open a loading dialog in their constructor and close it in onPostExecute.
 */
package com.DalraNia;

import adapter.MessageAdapter;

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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import entitys.MessageD;

import helper.Constant;
import helper.HttpHelper;
import helper.JSONHelper;
import helper.StringUtils;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import pub.App;

public class MessageActivity extends Activity implements OnClickListener {  
	/**
	 * Built by QueryMessage and changed in place by mHandler. Stays null until the first
	 * successful response, which is why the paging and unread checks test for null.
	 */
	private ArrayList<MessageD> m_msglist;
	private PullToRefreshListView mExpandList;
	private MessageAdapter adapter;
	
	/**
	 * Compared with m_msglist.size() to decide whether paging is finished. Stays 0 until a
	 * response that contains msgList.
	 */
	int Total=0;		//消息总数
	/**
	 * True means request page 1 and replace the list; false means request the next page and
	 * append. It is set before each execute because doInBackground reads it on the worker thread.
	 */
	boolean LoadFirst=true;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        try {
        	setContentView(R.layout.message_layout);
            InitList();
            findViewById(R.id.titleleft).setOnClickListener(this);
            findViewById(R.id.titleright).setOnClickListener(this);
            ImageView iv=(ImageView)findViewById(R.id.titleimageright);
            iv.setImageResource(R.drawable.share);
            
            TextView tv=(TextView)findViewById(R.id.titletext);
            tv.setText("消息中心");
            
            // LoadFirst starts as true, so this first query fetches page 1.
            new QueryMessage().execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public Handler mHandler = new Handler() {
	      @Override
	      public void handleMessage(Message msg) {
	    	// A message with what 1 carries a MessageD in obj, and its pos field is used directly
	    	// as an index into m_msglist.
	    	if(1==msg.what)
	    	{
	    		MessageD message=(MessageD)msg.obj;
	    		if(message.getReaded()==false)		//置已读
	    		{
	    			new ReadMessage().execute(new String[]{message.getId()});
	    		}
	    		
	    		// Copies the expanded state from the tapped object onto the list entry, then
	    		// forces it to read, so the adapter redraws from the shared list.
	    		m_msglist.get(message.pos).setisExpanded(message.getisExpanded());
	    		m_msglist.get(message.pos).setReaded(true);
	    		adapter.SetData(m_msglist);	  
	    	}
	      }
		};
    
    private void InitList() {
        mExpandList=(PullToRefreshListView) findViewById(R.id.listview);
        mExpandList.getRefreshableView().setDivider(null);
        mExpandList.getRefreshableView().setSelector(android.R.color.transparent);		//选中时的背景色
        // BOTH enables pull-down refresh at the top and pull-up loading at the bottom.
        mExpandList.setMode(Mode.BOTH);
		// The (false, true) proxy changes only the bottom (footer) labels, which pull-up loading
		// uses.
		mExpandList.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.pull_to_load));
		mExpandList.getLoadingLayoutProxy(false, true).setRefreshingLabel(getString(R.string.loading));
		mExpandList.getLoadingLayoutProxy(false, true).setReleaseLabel(getString(R.string.release_to_load));
		
		mExpandList.setOnRefreshListener(new OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Set before execute so the task starts from page 1 and later replaces the list.
                LoadFirst=true;
                new QueryMessage().execute();
                App.Println("从头部开始刷新");
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                LoadFirst=false;
                new QueryMessage().execute();
                App.Println("从底部开始刷新");
            }
        });
    }
    
  //查询消息列表
    public class QueryMessage extends AsyncTask<String, Void, String>{
    	private QueryMessage(){
    		Constant.BeginLoading(MessageActivity.this, "正在加载...");
    	}
    	
    	@Override
        protected String doInBackground(String... params) {
            String result = null;
            try {
            	ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
 				list.add(new BasicNameValuePair("reqTime", Constant.GetNowString()));
 				list.add(new BasicNameValuePair("reqNo", Constant.reqNo()));
 				list.add(new BasicNameValuePair("appVersion", "android.dzzy.1.0.0"));
 				list.add(new BasicNameValuePair("pageSize", "10"));
 				
 				// A null list is treated as a fresh load even during pull-up, so there is always
 				// something to append to afterwards.
 				if(LoadFirst || m_msglist==null){		//重新刷新
 					list.add(new BasicNameValuePair("pageNo", "1"));
 				}else{
 					// When everything is loaded, the task returns null. onPostExecute then skips
 					// parsing and only closes the dialog and the pull state.
 					if(m_msglist.size()>=Total)
 					{
 						return null;
 					}
 					// Pages hold 10 items, matching pageSize. With 20 items loaded, 20/10+1 asks
 					// for page 3.
 					int pageNo=(m_msglist.size()/10)+1;
 					list.add(new BasicNameValuePair("pageNo", String.valueOf(pageNo)));
 				}
 				
 				result = HttpHelper.postData("http://api.example/msg/list", list);
			} catch (Exception e) {
				
				e.printStackTrace();
			}
            return result;
        }
    	
    	@Override
       protected void onPostExecute(String response) {
    		Constant.EndLoading();
    		// Ends the pull animation on every outcome, including the null return when no more
    		// pages exist.
    		mExpandList.onRefreshComplete();
    		
    		if(!StringUtils.isEmpty(response))
    		{
    			try
    			{
    				JSONObject result = new JSONObject(response);
			        if(result.getBoolean("isSuccess"))
			        {
			        	App.Println(response);
			        	if(result.has("msgList"))
			        	{
			        		// totalCount is only read when msgList is present, so a response
			        		// without a list leaves the earlier total in place.
			        		Total=result.getInt("totalCount");
			        		
			        		if(LoadFirst || m_msglist==null){
			        			m_msglist = JSONHelper.parseList(result.getJSONArray("msgList"), MessageD.class);
			        		}
			        		else{
			        			ArrayList<MessageD> newlist= JSONHelper.parseList(result.getJSONArray("msgList"), MessageD.class);
			        			m_msglist.addAll(newlist);
			        		}
			
			        		// The adapter is created once and gets mHandler so item taps reach it.
			        		// Later loads only hand it the updated list.
			        		if(null==adapter){
			        			adapter = new MessageAdapter(MessageActivity.this, m_msglist, mHandler); 
			        			mExpandList.setAdapter(adapter);
			        		}
			        		else
			        		{
			        			adapter.SetData(m_msglist);
			        		}
			        		if(result.getBoolean("isLastPage"))//是最后一页
			                {
					        	mExpandList.getLoadingLayoutProxy(false, true).setLastUpdatedLabel(getString(R.string.pull_to_load_over));
			                }else
			                {
			                	mExpandList.getLoadingLayoutProxy(false, true).setLastUpdatedLabel(getString(R.string.pull_to_load_more));
			                }
			        	}
			        }
    			}catch(Exception e)
    			{
    				e.printStackTrace();
    			}
    		}
    	}
    }
    
  //消息已读设置
    public class ReadMessage extends AsyncTask<String, Void, String>{
    	private ReadMessage(){
    		Constant.BeginLoading(MessageActivity.this, "更新中...");
    	}
    	
    	@Override
        protected String doInBackground(String... params) {
            String result = null;
            try {
            	ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
 				list.add(new BasicNameValuePair("reqTime", Constant.GetNowString()));
 				list.add(new BasicNameValuePair("reqNo", Constant.reqNo()));
 				list.add(new BasicNameValuePair("appVersion", "android.dzzy.1.0.0"));
 				list.add(new BasicNameValuePair("msgId", params[0]));
 				
 				result = HttpHelper.postData("http://api.example/msg/read", list);
			} catch (Exception e) {
				
				e.printStackTrace();
			}
            return result;
        }
    	
    	@Override
       protected void onPostExecute(String response) {
    		Constant.EndLoading();
    		// The list is already marked read locally in mHandler, so the response does not change
    		// any state. A bad or missing isSuccess only ends up in the catch.
    		mExpandList.onRefreshComplete();
    		
    		if(!StringUtils.isEmpty(response))
    		{
    			try
    			{
    				JSONObject result = new JSONObject(response);
			        result.getBoolean("isSuccess");
    			}catch(Exception e)
    			{
    				e.printStackTrace();
    			}
    		}
    	}
    }

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.titleleft:
				boolean hasUnread=false;
				// The null check in the loop condition means that with no list loaded, hasUnread
				// stays false.
				for(int i=0;m_msglist!=null && i<m_msglist.size();i++)		//判断消息是否都已读
				{
					if(m_msglist.get(i).getReaded()==false)
					{
						hasUnread=true;
						break;
					}
				}	
				Intent it=new Intent();
				it.putExtra("hasUnread", hasUnread);
				// The caller receives RESULT_OK with the hasUnread extra and can update its own
				// unread indicator.
				MessageActivity.this.setResult(RESULT_OK, it);
				MessageActivity.this.finish();
				break;
			case R.id.titleright:
				showShare();
				break;
		}
		
	}
	
	private void showShare() {
		 // The SDK is initialised each time before the share dialog is built.
		 ShareSDK.initSDK(this);
		 OnekeyShare oks = new OnekeyShare();
		 //关闭sso授权
		 oks.disableSSOWhenAuthorize(); 
		 //title标题
		 oks.setTitle(getString(R.string.share));
		 oks.setTitleUrl("http://sharesdk.cn");
		 // text是分享文本
		 oks.setText("我是分享文本");
		// imagePath是图片的本地路径
		  oks.setImagePath("/sdcard/test.jpg");//确保SDcard下面存在此张图片
		 oks.setUrl("http://sharesdk.cn");
		 // comment是我对这条分享的评论
		 oks.setComment("我是测试评论文本");
		 // site是分享此内容的网站名称
		 oks.setSite(getString(R.string.app_name));
		 // siteUrl是分享此内容的网站地址
		 oks.setSiteUrl("http://sharesdk.cn");
		 // 启动分享GUI
		 oks.show(MessageActivity.this);
		
	}
	//提示框
	private void ShowToast(String text){
		Toast toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
		View view= toast.getView();   
		view.setBackgroundResource(R.color.yellowback);
		toast.setView(view);
		toast.show();
	}
}
