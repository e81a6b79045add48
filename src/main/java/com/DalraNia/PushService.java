/*
 * A background service that listens on a message queue named by the start intent and rebroadcasts
 * each received message inside the app. Each start closes the current connection, then either
 * stops the service (no data, or "0") or stores the queue name and hands a ThreadRegisted to a
 * one-thread pool. The worker connects, binds the queue, and loops, parsing each received JSON
 * string into a PushMessage and passing it to SendtoMain until an exception ends the loop.
 */
package com.DalraNia;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.yogapay.push.util.MqUtil;

import entitys.PushMessage;

import helper.JSONHelper;
import helper.StringUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import pub.App;

public class PushService extends Service {
	
	ExecutorService pool;
	MqUtil mqUtil = null;
	
	String QueueName = "";
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// With one thread, a listener queued by a later start waits until the previous run
		// returns.
		pool = Executors.newFixedThreadPool(1);
	}

	/**
	 * The broadcast uses the action com.push.service, is limited to this package, and carries the
	 * message as the extra Msg.
	 */
	public void SendtoMain(PushMessage msg)
	{
		Intent i = new Intent();  
		i.putExtra("Msg", msg);
		i.setAction("com.push.service");  
		i.setPackage(getPackageName());
		sendBroadcast(i);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		int id = START_NOT_STICKY;
		try {
			// Stops the previous listener's connection; on the first start the field is still null
			// and the exception is caught.
			mqUtil.close();//关闭MQ
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// 服务被系统重启时intent可能为空
		String data = intent == null ? null : intent.getStringExtra("data"); 
		
		if (data==null) {
			pool.shutdown(); 
			stopSelf();
		}
		else if(data.equals("0"))
		{
			pool.shutdown(); 
			stopSelf();
		}
		else {
			App.Println("当前队列：     "+data);
			// The worker reads this field when it runs, not when it is queued.
			QueueName = data;
			
			ThreadRegisted thread=new ThreadRegisted();
			pool.execute(thread);  
			id = START_STICKY;
		}
		// After a sticky restart the intent is null, so the service stops itself.
		return id;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	private class ThreadRegisted implements Runnable 
	{  
		// Made when the start is taken, so that the next start's close reaches it even before it connects.
		private final MqUtil mqUtil = PushService.this.mqUtil = new MqUtil(System.getProperty("mq.host", "203.0.113.10"),5672,"/","YOUR_MQ_USER","YOUR_MQ_PASSWORD");//初始化交换机

	    public void run() {  
	    	String queueName = QueueName;
	    	if (StringUtils.isEmpty(queueName)==false)
	    	{
	    		App.Println(queueName);
		    	try {
					mqUtil.initConnection();
					mqUtil.bindQueue(queueName, "all");//用户编号绑定邮箱
					boolean active =false;
					
					// active is never set to true, so this loop ends only when receiving or
					// parsing throws.
					do {
						String recstr=mqUtil.receive();//不停取推送过来的json数据  （接收）
						App.Println(recstr);
						PushMessage msg=JSONHelper.parseObject(recstr, PushMessage.class);
						SendtoMain(msg);//通知主界面 读取数据
					} 
					while(active == false);
					mqUtil.close();
					
				} catch (Exception e) {
					String rs = e.getMessage();
					App.Println("push  错误：  "+rs);
				}
		    	// Closes again here because the exception path skips the close inside the try.
		    	try {
		    		mqUtil.close();	 
				} catch (Exception e) {
					e.printStackTrace();
				}
		    	App.Println("push  退出  ");
			}
	    }  
	}
}
