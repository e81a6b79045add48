/*
 * Shows the coupon screen with a header title and a left button that goes back.
 */
package com.DalraNia;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

public class CouponActivity extends Activity implements OnClickListener{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coupon_layout);
		findViewById(R.id.titleleft).setOnClickListener(this);
		((TextView)findViewById(R.id.titletext)).setText("优惠券");
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titleleft:
			// The header's left button acts like the system back key.
			super.onBackPressed();
			break;
		default:
			break;
		}
	}
}
