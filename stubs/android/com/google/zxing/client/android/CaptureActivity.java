// Stand-in for zxing's com.google.zxing.client.android.CaptureActivity (a camera scanner; the Android app's
// activity is not served by any registry). The "scan" is typed into an EditText and confirmed with a Button.
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import pub.App;

public class CaptureActivity extends Activity {
    private EditText input;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        input = new EditText(this);
        input.setSingleLine(true);
        Button ok = new Button(this);
        ok.setText("确定");
        ok.setOnClickListener(v -> deliver(input.getText().toString()));
        layout.addView(input, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        layout.addView(ok, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(layout);
    }

    private void deliver(String text) {
        // The scan goes under the extra "text"; zxing's CaptureActivity returns it under
        // "SCAN_RESULT".
        setResult(RESULT_OK, new Intent().putExtra("text", text));
        if (App.globalHandle != null) App.globalHandle.obtainMessage(999, text).sendToTarget();
        finish();
    }
}
