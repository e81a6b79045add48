/*
 * Shows the feature-introduction screen and sets its title text in code. Tapping the left title
 * button leaves as the back key would.
 */
package com.DalraNia;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class IntroActivity extends Activity implements android.view.View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.intro_layout);
		findViewById(R.id.titleleft).setOnClickListener(this);
		TextView titletext = (TextView) findViewById(R.id.titletext);
		titletext.setText("功能介绍");
	}

	
	
	@Override
    public void onClick(View v) {
		switch (v.getId()) {
		// Other clickable views fall through to default and do nothing.
		case R.id.titleleft:
			super.onBackPressed();
			break;

		default:
			break;
		}
    }

}
