/*
 * The search screen inside MainActivity where the user types or scans a waybill number and picks a
 * carrier, then opens OrderDetailActivity with both. onCreate registers the screen with its parent
 * as queryWin, so the screen must run as a child of MainActivity. SetLGc stores the chosen carrier
 * number, and setUnread refreshes the menu icon from the saved unread flag. The scan button starts
 * CaptureActivity with request code 999, and onActivityResult copies the scanned text into the
 * number field.
 */
package com.DalraNia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.client.android.CaptureActivity;

import entitys.Lgc;

import helper.StringUtils;

import pub.App;

public class QueryActivity extends Activity implements View.OnClickListener{
	
	private EditText lgcOrderNo;
	private ImageButton menuButton;
	private TextView textlgcname;
	
	String lgcno;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		try{
			setContentView(R.layout.query_layout);
		}catch(Exception e){e.printStackTrace();}
		
		((MainActivity) getParent()).queryWin = this;
		
		this.lgcOrderNo = (EditText) findViewById(R.id.editscan);
		this.textlgcname = (TextView) findViewById(R.id.textlgcname);
		
		findViewById(R.id.buttonquery).setOnClickListener(this);
		menuButton = (ImageButton) findViewById(R.id.menu);
		menuButton.setOnClickListener(this);
		setUnread();
		findViewById(R.id.buttonscan).setOnClickListener(this);
		findViewById(R.id.sellgc).setOnClickListener(this);
	}
	
	public void setUnread()
	{
		// Boolean.valueOf gives true only for "true", ignoring case, so a missing or different
		// value shows the plain icon.
		String value = App.getValueOfStr("unread");
		boolean unread = Boolean.valueOf(value);
		
		if (unread)
		{
			menuButton.setImageResource(R.drawable.person_red);
		}
		else
		{
			menuButton.setImageResource(R.drawable.person);
		}
	}
	
	/**
	 * The number kept here is what the query button checks and forwards as lgcno.
	 */
	public void SetLGc(Lgc lgc)
	{
		lgcno = lgc.getLgcNo();
		this.textlgcname.setText(lgc.getName());
	}
	
	private void ShowToast(String message)
    {
		Toast toast = Toast.makeText(this,message, Toast.LENGTH_SHORT);
        View mView = toast.getView();
        mView.setBackgroundResource(R.color.yellowback);
        toast.setView(mView);
        toast.show();
   }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.menu:
			((MainActivity) getParent()).ShowMenuWin(false);
			break;
		case R.id.buttonscan:
			Intent intent = new Intent(this, CaptureActivity.class);
			startActivityForResult(intent, 999);
			break;
		case R.id.sellgc:
			
			showLgcDialog();
			
			// Guide image 1 opens only while Guide1 is unsaved, so it appears once, together with
			// the carrier dialog.
			String guide0 = App.getValueOfStr("Guide1");
			if (StringUtils.isEmpty(guide0))
			{
				App.SaveValue("Guide1", "1");
				Intent it = new Intent(this,GuideActivity.class);
				it.putExtra("img", 1);
				startActivity(it);
			}
			break;
		case R.id.buttonquery:
			// The number is checked before the carrier, so when both are missing only the number
			// prompt shows.
			String text = lgcOrderNo.getText().toString();
			if (StringUtils.isEmpty(text)) //判断是否为空
			{
				ShowToast("请输入或扫描单号");
			}
			else if (StringUtils.isEmpty(lgcno)) {
				ShowToast("请选择快递公司");
			}
			else
				{
					//发出查询消息
					Intent intent0 = new Intent(this,OrderDetailActivity.class);
					intent0.putExtra("lgcOrderNo", lgcOrderNo.getText().toString());
					intent0.putExtra("lgcno", lgcno);//传递物流公司id
					// Type is set to 1, but OrderDetailActivity reads only lgcOrderNo and lgcno.
					intent0.putExtra("Type", 1);
					startActivity(intent0);
				}
		default:
			break;
		}
	}
	
	/**
	 * The carrier picker is shown full width at the bottom of the screen and closes on a touch
	 * outside it.
	 */
	private SelLGCActivity showLgcDialog() {
		SelLGCActivity dlg = new SelLGCActivity(this,R.style.Translucent_NoTitle);
		dlg.setCanceledOnTouchOutside(true); //当触摸到对话框之外关闭掉
		dlg.show(); //显示这个对话框

		//下面这2句代码能够让显示在最下面
		Window win = dlg.getWindow();
		win.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT); 
		win.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM); 
		return dlg;
	}
	
	/**
	 * Only a RESULT_OK for request 999 is used; the scanned text arrives in the extra named text.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    { 
        switch (resultCode) 
        { 
            case RESULT_OK: 
                if (requestCode == 999) 
                { 
                	lgcOrderNo.setText(data.getStringExtra("text"));

                } 
                break; 
            default:
            	break; 
        } 
    }
}
