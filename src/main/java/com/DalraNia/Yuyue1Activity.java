/*
 * Books a parcel pickup: the screen collects sender and receiver details, a pickup day and a
 * start–end hour window, then posts them as an order and hands the returned order number back to
 * the caller. The hour window is a two-handle slider over hours 8 to 18 that is drawn by hand into
 * FrameLayouts, with pos1 and pos2 shared by the touch handler, the day buttons and the submit
 * step. Drawing is posted after setup because view sizes are only known after layout. Area,
 * saved-address and contact pickers are started for results that onActivityResult writes back into
 * the form fields.
 */
package com.DalraNia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import entitys.ADDR;
import entitys.Lgc;

import helper.Constant;
import helper.HttpHelper;
import helper.StringUtils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import pub.App;

public class Yuyue1Activity extends Activity implements android.view.View.OnTouchListener,android.view.View.OnClickListener{
	
	FrameLayout mytime;
	ImageView image1;
	ImageView image2;
	TextView today1;
	TextView today2;
	TextView tomorrow1;
	TextView tomorrow2;
	/**
	 * Start and end hour of the pickup window. onCreate replaces the start with the clamped
	 * current hour; the end begins at 18.
	 */
	int pos1 = 8;
	int pos2 = 18;
	/**
	 * x and y hold the raw touch point from ACTION_DOWN; who is the handle being dragged (0 start,
	 * 1 end, -1 none) and keeps its value across ACTION_MOVE events.
	 */
	int x,y,who;
	FrameLayout numbers;	
	/**
	 * Current hour clamped into 8..18. While takeDay is today, neither handle may go below it.
	 */
	int CurrentHour = 0;
	/**
	 * Either "today" or "tomorrow". It is sent as the takeDay field and decides whether the
	 * current-hour limit applies.
	 */
	String takeDay = "today";
    
    /**
     * Fields ending in 1–4 are name, phone, area and address. The 1x fields are the sender
     * (checked before submit), and the 2x fields are the receiver. The area entries are TextViews
     * filled by the area picker.
     */
    EditText txt11;
    EditText txt12;
    TextView txt13;
    EditText txt14;
    EditText txt21;
    EditText txt22;
    TextView txt23;
    EditText txt24;
    TextView weight;
    EditText memo;
   
    /**
     * Read from the "LGC" intent extra; its lgcNo is the first value posted with the order.
     */
    private Lgc lgc;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any exception during setup is printed and not rethrown, so the activity stays open with
		// whatever views were bound before the failure.
		try {
		    setContentView(R.layout.yuyue1_layout);
		    lgc = (Lgc)getIntent().getSerializableExtra("LGC");
		    mytime = (FrameLayout)findViewById(R.id.timesel);
		    numbers = (FrameLayout)findViewById(R.id.timenumber);
		    findViewById(R.id.lineartoday).setOnClickListener(this);
		    findViewById(R.id.lineartommorow).setOnClickListener(this);
		    findViewById(R.id.linearOk).setOnClickListener(this);
		    		    
		    today1 = (TextView)findViewById(R.id.textview2today);
		    today2 = (TextView)findViewById(R.id.textview1today);
		    
		    tomorrow1 = (TextView)findViewById(R.id.textview1tomorrow);
		    tomorrow2 = (TextView)findViewById(R.id.textview2tomorrow);
		    image1 = (ImageView)findViewById(R.id.imagetoday);
		    image2 = (ImageView)findViewById(R.id.imagetomorrow);
		    Calendar fristday = Calendar.getInstance();
		    //取小时
		    CurrentHour = fristday.get(Calendar.HOUR_OF_DAY);
		    // For example, opening at 06:xx gives 8 and opening at 21:xx gives 18, so the start
		    // handle always lands on a drawn hour.
		    if(CurrentHour < 8) CurrentHour = 8;
		    if(CurrentHour>18) CurrentHour = 18;
		    pos1 = CurrentHour;
		  
		    SimpleDateFormat dateFormat = new SimpleDateFormat("MM月dd日");
		    String day = dateFormat.format(fristday.getTime());
		    today2.setText(day);
		    // Moves the same Calendar forward one day for tomorrow's label; Calendar handles month
		    // and year rollover.
		    fristday.add(Calendar.DATE, +1);
		    day = dateFormat.format(fristday.getTime());
		    tomorrow2.setText(day);
		    
		    today1.setTextColor(Color.WHITE);
		    today2.setTextColor(Color.WHITE);
		    tomorrow1.setTextColor(Color.GRAY);
		    tomorrow2.setTextColor(Color.GRAY);
		   
		    image1.setVisibility(View.VISIBLE);
		    image2.setVisibility(View.INVISIBLE);
		     
			// Slider and labels are drawn 100 ms later because getMeasuredWidth/Height return 0
			// before the first layout pass, which would give zero-size geometry.
			Handler handler = new Handler();
			Runnable updateThread = new Runnable(){ 
			       public void run(){ 
			    	   DrawSlide(pos1,pos2);
				       DrawLabel();
			       } 
			};
			
			handler.postDelayed(updateThread, 100); 
		    
		    mytime.setOnTouchListener(this);
		    
			txt11 = (EditText)findViewById(R.id.edit11);
		    txt12 = (EditText)findViewById(R.id.edit12);
		    txt14 = (EditText)findViewById(R.id.edit14);
		    txt21 = (EditText)findViewById(R.id.edit21);
		    txt22 = (EditText)findViewById(R.id.edit22);
		    txt24 = (EditText)findViewById(R.id.edit24);
		    
		    txt13 = (TextView)findViewById(R.id.text13);
		    txt23 = (TextView)findViewById(R.id.text23);
		    weight = (TextView)findViewById(R.id.txtWeight);
		    memo = (EditText)findViewById(R.id.txtmemo);
		    
		    findViewById(R.id.lineararea1).setOnClickListener(this);
		    findViewById(R.id.lineararea2).setOnClickListener(this);
		    findViewById(R.id.address11).setOnClickListener(this);
		    findViewById(R.id.address12).setOnClickListener(this);
		    findViewById(R.id.addWeight).setOnClickListener(this);
		    findViewById(R.id.decWeight).setOnClickListener(this);
		    
		    
		    
		    findViewById(R.id.titleleft).setOnClickListener(this);
		    TextView title = (TextView)findViewById(R.id.titletext);
		    title.setText("递主收件");
		    
		    // Gives focus to the slider so that none of the text fields holds it when the screen
		    // opens.
		    mytime.setFocusable(true);
		    mytime.setFocusableInTouchMode(true);
		    mytime.requestFocus();
		    mytime.requestFocusFromTouch();
			
			// A stored default address fills all four sender fields; without one, only the sender
			// area is filled from the saved "ADDRESS" value.
			ADDR addr = App.getDeaultAddress();
			if(addr!=null){
				txt11.setText(addr.getName());
				txt12.setText(addr.getPhone());
				txt13.setText(addr.getArea());
				txt14.setText(addr.getAddr());
			}else{
				
				String location = App.getValueOfStr("ADDRESS");
				txt13.setText(location);
			}
			
			LinearLayout main = (LinearLayout)findViewById(R.id.mainlayout);
			// With no view focused there is no keyboard to hide.
			main.setOnTouchListener(new View.OnTouchListener(){

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
					return getCurrentFocus() != null && imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
				}});

			 
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    
    /**
     * Writes a label for each even hour (08:00, 10:00 … 18:00, six in all) under the slider, using
     * the same geometry as DrawSlide. Previous labels are removed first, so repeated calls do not
     * stack them.
     */
    private void DrawLabel(){
    	
    	numbers.removeAllViews();
    	int w = mytime.getMeasuredWidth();
    	// The horizontal margin is w/12 (integer division), and len is the pixel width of one hour
    	// across the 10 intervals from 8 to 18. For w=1200, padding is 100 and len is 100.
    	int padding = (int)(w/12+0.5);  
    	int len = (w-padding*2)/10;
    	DecimalFormat df2 = new DecimalFormat("00");
    	for(int i=8; i< 19; i++){
    		if(i % 2 == 1) continue;
    		TextView textView = new TextView(this);
    		FrameLayout.LayoutParams l = new FrameLayout.LayoutParams(len*2, numbers.getHeight());
    		// Each label is 2*len wide and shifted left by len/2 so its text sits over the hour's
    		// dot. For hour 10 with the numbers above, left = 200+100-50 = 250.
    		int left = (i-8)*len+padding-len/2;
    		l.leftMargin = left;
    		l.topMargin = 0;
    		textView.setLayoutParams(l);
    		textView.setText(df2.format(i)+":00");
    		textView.setTextColor(Color.BLACK);
    		textView.setTextSize(14);
    		
    		numbers.addView(textView); 
    	}
    }
    
    /**
     * Rebuilds the whole slider on each call: a full-width orange track, a gray overlay from hour
     * 8 up to the start handle, eleven dots, and two handles centred on the start and end hours.
     */
    private void DrawSlide(int pos1, int pos2){
    	
    	mytime.removeAllViews();
    	int w = mytime.getMeasuredWidth();
    	int h = mytime.getMeasuredHeight();
    	
    	// Handles are half the strip's height, so their size follows the layout.
    	int sliderSize = h/2;
    	int padding = (int)(w/12+0.5);
    	int len = (w-padding*2)/10;
    	//底部的那条大线
    	FrameLayout.LayoutParams s = new FrameLayout.LayoutParams(w-padding*2,3);
    	s.leftMargin = padding;
    	s.topMargin= h/2;
    	
    	View v = new View(this);
    	v.setBackgroundColor(Color.parseColor("#FFB03E"));
    	v.setLayoutParams(s);
    	mytime.addView(v);
 
    	// The gray part covers the hours before the start. For pos1=10 and len=100 it is 200 px
    	// wide.
    	FrameLayout.LayoutParams s2 = new FrameLayout.LayoutParams((pos1-8)*len,3);
    	s2.leftMargin = padding;
    	s2.topMargin= h/2;
    	
    	View v2 = new View(this);
    	v2.setBackgroundColor(Color.GRAY);
    	v2.setLayoutParams(s2);
    	mytime.addView(v2);
     	
    	//底部灰色点
    	for(int i=8; i< 19; i++){
    		ImageView imageView = new ImageView(this);
    		// Dots before the start hour are gray; the start hour and every later hour are yellow.
    		if(i< pos1)
    			imageView.setImageResource(R.drawable.graypoint);
    		else
    			imageView.setImageResource(R.drawable.yellowpoint);
    		FrameLayout.LayoutParams l = new FrameLayout.LayoutParams(9, 9);
    		// Dot x for hour i is padding + (i-8)*len, less 1 px so the 9 px dot sits over the 3
    		// px track.
    		int left = (i-8)*len+padding-1;
    		l.leftMargin = left;
    		l.topMargin = h/2-3;
    		imageView.setLayoutParams(l);

    		mytime.addView(imageView); 
    	}
    	 //高亮点
    	ImageView imageView1 = new ImageView(this);
		imageView1.setImageResource(R.drawable.slide);
		FrameLayout.LayoutParams l1 = new FrameLayout.LayoutParams(sliderSize, sliderSize);
		// The handle is centred on its hour dot. With h=80 the size is 40, and for pos1=10,
		// len=100, padding=100 the left edge is 200+100-1-20 = 279.
		int left1 = (pos1-8)*len+padding-1-(int)(sliderSize/2+0.5);
		l1.leftMargin = left1;
		// Vertical offset centres the handle on the 3 px track at h/2.
		l1.topMargin = h/2-((sliderSize-3)/2);
		imageView1.setLayoutParams(l1);
		
		mytime.addView(imageView1);

		ImageView imageView2 = new ImageView(this);
		imageView2.setImageResource(R.drawable.slide);
		FrameLayout.LayoutParams l2 = new FrameLayout.LayoutParams(sliderSize, sliderSize);
		int left2 = (pos2 -8)*len+padding-1-(int)(sliderSize/2+0.5);
		l2.leftMargin = left2;
		l2.topMargin = h/2-((sliderSize-3)/2);
		imageView2.setLayoutParams(l2);

		mytime.addView(imageView2);
		
    }
    
	/**
	 * Only ACTION_DOWN and ACTION_MOVE change anything; other actions are consumed without
	 * redrawing. Positions come from getRawX, a screen coordinate, and are mapped with the same
	 * padding/len geometry as the drawing.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
    	int w = mytime.getMeasuredWidth();

    	int padding = (int)(w/12+0.5);
    	int len = (w-padding*2)/10;
    	int pos = 0;
    	int action = event.getAction();
    	int mx;
    	switch(action){
    	case MotionEvent.ACTION_DOWN:
    		x = (int)event.getRawX();
    		y = (int)event.getRawY();
    	    who = -1;
    	    // Maps the touch x to the nearest hour. For x=340, padding 100, len 100: 240/100=2.4
    	    // rounds to 2, so hour 10. who is 0 for the start handle, 1 for the end handle and -1
    	    // when neither is hit.
    	    pos = (int)((x-padding)/(float)len+0.5)+8;
	    	if(pos == pos1)
	    		who = 0;
	    	else if(pos == pos2)
	    		who = 1;
	    	else 
	    		who = -1;
    		break;
    	case MotionEvent.ACTION_MOVE:
    		break;
		default:
			return true;
    	
    	}
    	mx = (int)event.getRawX();
    	// If ACTION_DOWN hit neither handle, each move tests again, so sliding onto a handle picks
    	// it up mid-gesture.
    	if(who == -1){
    		pos = (int)((mx-padding)/(float)len+0.5)+8;
	    	if(pos == pos1)
	    		who = 0;
	    	else if(pos == pos2)
	    		who = 1;
	    	else 
	    		who = -1;	    	
    	}
    	// The touched hour is recomputed from the current x and assigned only to the handle held
    	// in who.
    	pos = (int)((mx-padding)/(float)len+0.5)+8;
    	if(who == 0){
    		pos1 = pos;
    		Log.d("DalraNia",String.valueOf(pos1)+" - "+String.valueOf(pos2));
    	}
    	if(who == 1){
    		pos2 = pos;
    		Log.d("DalraNia",String.valueOf(pos1)+" - "+String.valueOf(pos2));
    	}
    	
    	//下单时只能选大于等于当前时间
    	if(takeDay.equals("today")){
    		// On today, both handles are pushed up to the current hour so the window cannot start
    		// in the past.
    		if(pos1 < CurrentHour) pos1 = CurrentHour;
    		if(pos2 < CurrentHour) pos2 = CurrentHour;
    	}
    	// Clamps the start into 8..18 and the end into 9..18.
    	if(pos1<8) pos1 = 8;
    	if(pos1>18) pos1 = 18;
    	if(pos2>18) pos2 = 18;
    	if(pos2<9) pos2 = 9;
    	// Keeps the order. Dragging the start past the end stops it at the end hour. Dragging the
    	// end onto or before the start puts it one hour after the start; with pos1=12, dragging
    	// the end to 11 gives 13.
    	if(who==0 && pos1>=pos2) pos1 = pos2;
    	if(who==1 && pos2<=pos1) pos2= pos1+1;
    		
		DrawSlide(pos1,pos2);
		return true;
	}
	
    /**
     * Shows a short toast whose default view gets the yellowback background.
     */
    private void ShowToast(String str){
		Toast toast = Toast.makeText(this, str, Toast.LENGTH_SHORT);
		View view = toast.getView();
		view.setBackgroundResource(R.color.yellowback);
		toast.setView(view);
		toast.show();
	} 
    
    /**
     * Request codes for the pickers are 1 sender area, 2 receiver area, 3 saved address and 4
     * phone contact. onActivityResult uses the same numbers.
     */
    @Override
 	public void onClick(View v) {
    	
     	switch (v.getId()) {
		case R.id.titleleft:
			onBackPressed();
			break;
		case R.id.lineartoday:
			// Returns early when today is already selected, so the chosen window is not reset.
			// Switching resets it to current hour–18.
			if(takeDay.equals("today")) return;
			today1.setTextColor(Color.WHITE);
			today2.setTextColor(Color.WHITE);
			tomorrow1.setTextColor(Color.GRAY);
			tomorrow2.setTextColor(Color.GRAY);
			
			image1.setVisibility(View.VISIBLE);
			image2.setVisibility(View.INVISIBLE);
			takeDay = "today";
			pos1 = CurrentHour;
			pos2 = 18;
	    	DrawSlide(pos1,pos2);
			break;
		case R.id.lineartommorow:
			// Tomorrow has no current-hour limit, so the window resets to the full 8–18 range.
			if(takeDay.equals("tomorrow")) return;
			
			today1.setTextColor(Color.GRAY);
			today2.setTextColor(Color.GRAY);
			tomorrow1.setTextColor(Color.WHITE);
			tomorrow2.setTextColor(Color.WHITE);
			
			image1.setVisibility(View.INVISIBLE);
			image2.setVisibility(View.VISIBLE);
			takeDay = "tomorrow";
			pos1 = 8;
			pos2 = 18;
			
			DrawSlide(pos1,pos2);
			break;
			
		case R.id.address11:
			Intent intent = new Intent(this, AddressesActivity.class);
			startActivityForResult(intent, 3);
			break;
			
		case R.id.lineararea1:
			intent = new Intent(this, SelCityActivity.class);
			startActivityForResult(intent, 1);
			break;
		case R.id.address12:
			Intent i = new Intent();
            i.setAction(Intent.ACTION_PICK);
            //得到手机通讯录的联系人信息 
            i.setData(ContactsContract.Contacts.CONTENT_URI); 
            startActivityForResult(i,4);
			break;
		case R.id.lineararea2:
			intent = new Intent(this, SelCityActivity.class);
			startActivityForResult(intent, 2);
			break;
		case R.id.decWeight:
			// The weight text must parse as a float, or Float.valueOf throws. Each press subtracts
			// 0.5 with a floor of 0.5: 1.0 becomes 0.5, and 0.5 becomes 0 and is raised back to
			// 0.5.
			float w2 = Float.valueOf(weight.getText().toString());
			w2 = (float)(w2-0.5);
			if(w2< 0.5)
				w2 = (float)0.5;
			weight.setText(String.valueOf(w2));
			break;
		case R.id.addWeight:
			float w = Float.valueOf(weight.getText().toString());
			// Adds 0.5 per press with no upper limit.
			w = (float)(w+0.5);
			weight.setText(String.valueOf(w));
			break;
		case R.id.linearOk:
			//最后下单
			if(StringUtils.isEmpty(txt11.getText().toString())) {
				ShowToast("请输入发件人姓名");
				return;
			}
			if(StringUtils.isEmpty(txt12.getText().toString())) {
				ShowToast("请输入发件人手机号");
				return;
			}
			if(StringUtils.isEmpty(txt13.getText().toString())) {
				ShowToast("请输入发件人地区");
				return;
			}
			if(StringUtils.isEmpty(txt14.getText().toString())) {
				ShowToast("请输入发件人地址");
				return;
			}
			DecimalFormat df2 = new DecimalFormat("00");
			// The argument order must match the params indices in SubmitOrder.doInBackground.
			// takeTime is built as, for example, pos1=9 and pos2=14 giving "09:00-14:00".
			new SubmitOrder().execute(
					lgc.getLgcNo(),
					txt13.getText().toString(),
				    txt14.getText().toString(),
				    txt11.getText().toString(), 
				    txt12.getText().toString(),
				    txt23.getText().toString(),
				    txt24.getText().toString(),
				    txt21.getText().toString(),
				    txt22.getText().toString(),
				    takeDay,
				    df2.format(pos1)+":00-"+df2.format(pos2)+":00",
				    memo.getText().toString());
			break;
		default:
			break;
		}
    }
    
    /**
     * Posts one order. The constructor shows the loading dialog when the task is created, and
     * onPostExecute closes it, so each instance must be executed to clear it.
     */
    public class SubmitOrder extends AsyncTask<String, Void, String>{

		private SubmitOrder(){   
			Constant.BeginLoading(Yuyue1Activity.this,"正在下单...");
		} 
		
		@Override
		protected String doInBackground(String... params) {
			
			// Stays null if building or posting the request throws; onPostExecute receives that
			// null.
			String result = null;
			try{
				List<NameValuePair> paramsObj = new ArrayList<NameValuePair>();
				paramsObj.add(new BasicNameValuePair("reqTime",Constant.GetNowString()));
				paramsObj.add(new BasicNameValuePair("reqNo",Constant.reqNo()));
				paramsObj.add(new BasicNameValuePair("appVersion","android.dzzy.1.0.0"));
				paramsObj.add(new BasicNameValuePair("lgcNo",params[0]));
				paramsObj.add(new BasicNameValuePair("sendArea",params[1]));
				paramsObj.add(new BasicNameValuePair("sendAddr",params[2]));
				paramsObj.add(new BasicNameValuePair("sendName",params[3]));
				paramsObj.add(new BasicNameValuePair("sendPhone",params[4]));
				paramsObj.add(new BasicNameValuePair("revArea",params[5]));
				paramsObj.add(new BasicNameValuePair("revAddr",params[6]));
				paramsObj.add(new BasicNameValuePair("revName",params[7]));
				paramsObj.add(new BasicNameValuePair("revPhone",params[8]));
				paramsObj.add(new BasicNameValuePair("takeDay",params[9]));
				paramsObj.add(new BasicNameValuePair("takeTime",params[10]));
				paramsObj.add(new BasicNameValuePair("orderNote",params[11]));

				result = HttpHelper.postData("https://api.example/order/add",paramsObj);
			}catch(Exception e){
				e.printStackTrace();
			}
			
			return result;
		}
		protected void onPostExecute(String str){
			Constant.EndLoading();
			// An empty reply is reported as a network failure and the screen stays open for
			// another try.
			if(StringUtils.isEmpty(str)){
				ShowToast("网络请求失败！");
				return;
			}
			try{
				JSONObject result = new JSONObject(str);
				// respMsg is shown whatever the outcome. Only when isSuccess is true is orderNo
				// returned to the caller with RESULT_OK before the activity closes. Missing keys
				// or malformed JSON fall to the catch.
				ShowToast(result.getString("respMsg"));
				
				if(result.getBoolean("isSuccess")){
					Intent intent = new  Intent();
					intent.putExtra("orderNo", result.getString("orderNo"));
					setResult(RESULT_OK, intent);
					finish();					
				}
			}catch(Exception e){
				ShowToast("数据异常！");
			}
			
		}
    	
    }
    
	/**
	 * Shows an InputDlg sized to its content at the top centre of the window; a touch outside it
	 * cancels it.
	 */
	private void ShowInputDlg(){
    	InputDlg dlg = new InputDlg(this, R.style.Translucent_NoTitle);
    	dlg.setCanceledOnTouchOutside(true);
        dlg.show();
        Window win = dlg.getWindow();
        win.setLayout(android.view.WindowManager.LayoutParams.WRAP_CONTENT, android.view.WindowManager.LayoutParams.WRAP_CONTENT);
        win.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL);
    }
    
    /**
     * Last area picked for sender and receiver, mirroring txt13 and txt23. Picking a saved address
     * (code 3) updates txt13 but not area1.
     */
    String area1="";
    String area2="";
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Only RESULT_OK is handled; a cancelled picker leaves the form unchanged.
    	switch(resultCode){
    	case RESULT_OK:
    		if(requestCode == 1){
    			String Area = data.getStringExtra("Area");
    			txt13.setText(Area);
    			area1 = Area;
    		}
    		if(requestCode == 2){
    			String Area = data.getStringExtra("Area");
    			txt23.setText(Area);
    			area2 = Area;
    		}
    		if(requestCode == 3){
    			// The saved-address picker returns an ADDR in the "ADDR" extra, which refills all
    			// four sender fields.
    			ADDR addr = (ADDR)data.getSerializableExtra("ADDR");
    			txt11.setText(addr.getName());
    			txt12.setText(addr.getPhone());
				txt13.setText(addr.getArea());
				txt14.setText(addr.getAddr());
    		}
    		if(requestCode == 4){
    	    	if (data!=null){  
    	            Uri contactData = data.getData();
    	            String phoneNumber = null;
    	            String name = null;
    	            String hasPhone = null;
    	            String contactId = null;
    	            if (contactData != null){
    	                @SuppressWarnings("deprecation")
						Cursor cursor = managedQuery(contactData, null, null, null, null);
    	                if (cursor.moveToFirst()){   
    	                	//得到联系人名称 
    	                    name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)); 
    	                    //取得联系人hasPhone属性 
    	                    hasPhone = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)); 
    	                    //取得联系人ID 
    	                    contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));   	                  
    	                    //判断hasPhone值是false或者true
    	                    if(hasPhone.equalsIgnoreCase("1"))   
    	                    	hasPhone ="true";   
    	                    else   
    	                    	hasPhone ="false" ;   
    	                    // HAS_PHONE_NUMBER is "1" when the contact has a number. The string is
    	                    // mapped to "true"/"false" and parsed back into a boolean.
    	                    if(Boolean.parseBoolean(hasPhone))   
    	                    {   
    	                    	//通过contactId取得联系人手机号 
    	                    	Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,   
    	                    			null,   
    	                    			ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",    
    	                    			new String[]{contactId},    
    	                    			null);   
    	                    	// Walks every number of the contact; the last one is kept for the
    	                    	// receiver phone, and each one is also set as the window title.
    	                    	while (phones.moveToNext())   
    	                    	{   
    	                    		phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA1));   
    	                    		setTitle(phoneNumber);
    	                    	}
    	                    	phones.close();   	
    	                    }
    	                }
    	                // The receiver name and phone take the picked contact. If no row or number
    	                // was found, the values are null and the fields are cleared.
    	                txt21.setText(name);
    	                txt22.setText(phoneNumber);
    	            }
    	        }     
    		}
    		break;
    	}
    }

}
