/*
 * Shows one guide image stretched over a full-screen window with no title, and closes on a tap.
 */
package com.DalraNia;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

/**
 * Shows the guide image of its "img" extra over the whole screen; a tap closes it.
 */
public class GuideActivity extends Activity {

	private static final int[] IMAGES = { R.drawable.guide1 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		ImageView image = new ImageView(this);
		image.setScaleType(ImageView.ScaleType.FIT_XY);
		// The "img" extra is 1-based and defaults to 1. IMAGES holds one image, so 1 is the only
		// value that indexes it.
		image.setImageResource(IMAGES[getIntent().getIntExtra("img", 1) - 1]);
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		setContentView(image);
	}
}
