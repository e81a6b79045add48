/*
 * Shows the wallet screen, sets its title and the right-hand title text, and listens for taps on
 * both title buttons; onClick goes back when the left one is tapped.
 */
package com.DalraNia;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class WalletActivity extends Activity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallet_layout);
        findViewById(R.id.titleleft).setOnClickListener(this);
        findViewById(R.id.titleright).setOnClickListener(this);
        ((TextView) findViewById(R.id.titletextright)).setText("充值");
        ((TextView)findViewById(R.id.titletext)).setText("我的钱包");
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.titleleft:  {
                // Behaves like the system back key and closes this screen.
                super.onBackPressed();
                break;
            }
        }
    }
}
