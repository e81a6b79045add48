/*
 * A dialog with a title, one text field, OK and Cancel buttons, and an optional scan button. The
 * caller sets the public fields (title, hint, withScan, a mode flag and the matching order object)
 * before the dialog is first shown, because onCreate reads them only once. OK hands the typed text
 * to the hosting activity. The mode flags choose the OrderActivity callback; if none is set, the
 * choice goes by the context's class. The scan button publishes mHandler through App.globalHandle
 * and starts CaptureActivity; a message to mHandler then fills the text field.
 */
package com.DalraNia;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.zxing.client.android.CaptureActivity;

import entitys.HistoryOrder;
import entitys.Order;

import helper.StringUtils;

import pub.App;

public class InputDlg extends Dialog implements android.view.View.OnClickListener{
	public InputDlg(Context context) {
		super(context);
		// The context is kept because onClick casts it to the host activity that receives the
		// text.
		mycontext=context;
	}
	public InputDlg(Context context, int theme) {
		super(context, theme);
		mycontext=context;
	}
	private Button buttonOK;
	private Button buttonCancel;
	private ImageButton buttonScan;
	public Context mycontext;
	private EditText text;
	private TextView texttitle;
	/**
	 * title and hint are applied only in onCreate, so changes after the first show have no effect.
	 */
	public String title;
	public String hint;
	//是为我的快件加备注
	public boolean isMyExpressMemo=false;
	public Order order;
	//是为我的快件加物流编号
	public boolean isMyExpressLgcNo=false;
	//是为历史加备注
	public boolean isHistory=false;
	//是否带扫描图标
	public boolean withScan=false;
	/**
	 * Passed to OnChangeHistoryMemo only when isHistory is set.
	 */
	public HistoryOrder HisOrder;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inputdlg);
		buttonOK = (Button) findViewById(R.id.buttonok);
		buttonCancel = (Button) findViewById(R.id.buttoncancel);
		buttonScan = (ImageButton) findViewById(R.id.buttonscan);
		text = (EditText) findViewById(R.id.edit);
		texttitle = (TextView) findViewById(R.id.textView1);
		buttonOK.setOnClickListener(this);
		buttonCancel.setOnClickListener(this);
		buttonScan.setOnClickListener(this);
		// When the title or hint is empty, the layout's own text and hint stay in place.
		if (!StringUtils.isEmpty(title)) {
			texttitle.setText(title);
		}
		if (!StringUtils.isEmpty(hint)) {
			text.setHint(hint);
		}
		// GONE also removes the button's space from the layout, not just its image.
		if(!withScan){
			buttonScan.setVisibility(View.GONE);
		}
	}
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only what 999 is handled: obj's string form replaces the field's text. Other
			// messages are ignored.
			if (999 == msg.what) {
				//扫描返回内容，单号
				String ret = msg.obj.toString();
				text.setText(ret);
			}
		}
	};
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buttonok:
			// For example, with both isMyExpressMemo and isHistory true, only OnChangeMmeo runs.
			if(isMyExpressMemo){
				//为我的快件加备注
				((OrderActivity)mycontext).OnChangeMmeo(order,text.getText().toString());
				dismiss();
			}else if(isMyExpressLgcNo){
				//为我的快件加物流编号
				((OrderActivity)mycontext).OnChangeLgcNo(order,text.getText().toString());
				dismiss();
			}else if(isHistory){
				//为历史加备注
				((OrderActivity)mycontext).OnChangeHistoryMemo(HisOrder,text.getText().toString());
				dismiss();
			}else{
				// With no mode flag, each matching activity type gets SetMemo. If the context is
				// none of these types, nothing is delivered and the dialog stays open.
				if (mycontext instanceof YueyueDetail0Activity) {
					((YueyueDetail0Activity) mycontext).SetMemo(text.getText().toString());
					dismiss();
				}
				if ( mycontext instanceof YuyueDetail1Activity) {
					((YuyueDetail1Activity) mycontext).SetMemo(text.getText().toString());
					dismiss();
				}
				if (mycontext instanceof OrderDetailActivity) {
					((OrderDetailActivity) mycontext).SetMemo(text.getText().toString());
					dismiss();
				}
			}
			break;
		case R.id.buttoncancel:
			dismiss();
			break;
		case R.id.buttonscan:
			// The handler is published before the scanner starts, so the result reaches this
			// dialog. A later scan from another dialog replaces it.
			App.globalHandle = mHandler;
			// The cast to Activity throws if the context is not an Activity. The exception is only
			// printed and no scan starts.
			try {
				Intent intent = new Intent(mycontext,
						CaptureActivity.class);
				((Activity) mycontext).startActivityForResult(intent,999);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}

	}
}
