/*
 * Lets a user set a new password using a code sent by SMS to their mobile. Tapping the send area
 * posts the number with businessType "23" through Request and starts a one-second countdown. The
 * countdown's ticks are counted on a scheduler thread and drawn by a main-thread Handler, which
 * hides the send text until the count reaches zero. Tapping OK checks the four fields in order and
 * posts the number, the new password and the code; a successful reset closes the screen.
 * CountNumber is shared by the click check, the scheduler and the Handler.
 */
package com.DalraNia;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import helper.Constant;
import helper.HttpHelper;
import helper.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Forgot password: a new password set with an SMS code sent to the mobile.
 */
public class GetBackPasswordActivity extends Activity implements View.OnClickListener {

    private EditText mobile;
    private EditText code;
    private EditText pass1;
    private EditText pass2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.getback_password_layout);
        findViewById(R.id.buttonok).setOnClickListener(this);
        findViewById(R.id.sendlayout).setOnClickListener(this);
        counttext = (TextView)findViewById(R.id.repeatsend);
        SendText = (TextView)findViewById(R.id.send);
        mobile = (EditText)findViewById(R.id.editmobile);
        code = (EditText)findViewById(R.id.editcode);
        pass1 = (EditText)findViewById(R.id.editpass1);
        pass2 = (EditText)findViewById(R.id.editpass2);
        findViewById(R.id.titleleft).setOnClickListener(this);
        ((TextView)findViewById(R.id.titletext)).setText("找回密码");

        // Touching the background hides the soft keyboard
        findViewById(R.id.mainlayout).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // With nothing focused the listener returns false at once, leaving the touch
                // unhandled; otherwise it returns whether the keyboard was actually hidden.
                return getCurrentFocus() != null && imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
        });
    }

    /**
     * Seconds left before another code may be sent. 60 means no countdown has started or the last
     * one has ended, and onClick only sends in that state.
     */
    private int CountNumber = 60;
    private TextView counttext;
    private TextView SendText;
    /**
     * At most one countdown at a time: StartCount replaces it, the Handler drops it at zero, and
     * onDestroy shuts it down.
     */
    private ScheduledExecutorService scheduledExecutorService;

    @Override
    protected void onDestroy() {
        // Shutting down stops further periodic ticks, so no count keeps running after the screen
        // is gone.
        if (scheduledExecutorService!=null)
            scheduledExecutorService.shutdown();
        super.onDestroy();
    }

    /**
     * Resets the count to 60 and ticks once a second after a one-second delay. The old scheduler
     * is shut down first so two schedulers never count down together. Traced: the first tick shows
     * 59, the 59th shows 1, and the 60th reaches 0 and restores the send text.
     */
    private void StartCount() {
        CountNumber = 60;
        if (scheduledExecutorService!=null)
            scheduledExecutorService.shutdown();
        scheduledExecutorService= Executors.newSingleThreadScheduledExecutor();
        scheduledExecutorService.scheduleAtFixedRate(new Runnable() {
            public void run() {
                // Runs on the scheduler thread, so changing the views is left to the Handler.
                CountNumber--;
                handlers.obtainMessage().sendToTarget();
            }
        }, 1, 1, TimeUnit.SECONDS);
    }

    /**
     * Created while the activity is constructed, so it handles its messages on the main thread,
     * where the views may be changed.
     */
    private Handler handlers = new Handler() {
        public void handleMessage(Message msg) {
            if (CountNumber > 0 ) {
                counttext.setVisibility(View.VISIBLE);
                SendText.setVisibility(View.GONE);
                counttext.setText(CountNumber + "秒后可重发");
            } else {
                // At zero the scheduler stops and is cleared, so the next StartCount makes a fresh
                // one. The count goes back to 60 so onClick lets a new send through.
                scheduledExecutorService.shutdown();
                scheduledExecutorService = null;
                counttext.setVisibility(View.GONE);
                SendText.setVisibility(View.VISIBLE);
                CountNumber = 60;
            }
        }
    };

    /**
     * The same toast as the system one, with its view's background set to the yellowback colour.
     */
    private void ShowToast(String text) {
        Toast toast = Toast.makeText(this,text, Toast.LENGTH_SHORT);
        View back = toast.getView();
        back.setBackgroundResource(R.color.yellowback);
        toast.setView(back);
        toast.show();
    }

    @Override
    public void onClick(View v) {
        String strmobile = mobile.getText().toString();
        String strcode = code.getText().toString();
        String strpass1 = pass1.getText().toString();
        String strpass2 = pass2.getText().toString();
        switch(v.getId())
        {
            case R.id.sendlayout:
                // Below 60 a countdown is running, so the click does nothing.
                if (CountNumber >= 60) {
                    if (StringUtils.isEmpty(strmobile)) {
                        ShowToast("请输入手机号码");
                        return;
                    }
                    // The request is started before the countdown, and the countdown starts even
                    // if the send then fails.
                    new Request(false).execute("phone", strmobile, "businessType", "23");
                    StartCount();
                }
                break;
            case R.id.buttonok:
                // Checks run in order and only the first missing or mismatched field is reported.
                // The passwords must match exactly, with no trimming.
                if (StringUtils.isEmpty(strmobile)) {
                    ShowToast("请输入手机号码");
                } else if (StringUtils.isEmpty(strcode)) {
                    ShowToast("请输入验证码");
                } else if (StringUtils.isEmpty(strpass1)) {
                    ShowToast("请输入新密码");
                } else if (StringUtils.isEmpty(strpass2)) {
                    ShowToast("请再次输入新密码");
                } else if (!strpass2.equals(strpass1)) {
                    ShowToast("两次密码输入不一致");
                } else
                    new Request(true).execute("userName", strmobile, "passWord", strpass1, "validateCode", strcode);
                break;
            case R.id.titleleft:
                onBackPressed();
                break;
        }
    }

    /** Posts name/value pairs to user/fpwd (reset) or vcode/send, and shows respMsg. */
    public class Request extends AsyncTask<String, Void, String> {
        /**
         * Chooses the endpoint, and whether a successful reply closes the screen.
         */
        private final boolean reset;

        private Request(boolean reset) {
            this.reset = reset;
            // The loading dialog opens when the task is built, on the UI thread, and closes in
            // onPostExecute.
            Constant.BeginLoading(GetBackPasswordActivity.this,"正在处理");
        }

        @Override
        protected String doInBackground(String... t) {
            try {
                List<NameValuePair> ls_nameValuePair = new ArrayList<NameValuePair>();
                ls_nameValuePair.add(new BasicNameValuePair("reqTime", Constant.GetNowString()));
                ls_nameValuePair.add(new BasicNameValuePair("reqNo", Constant.reqNo()));
                ls_nameValuePair.add(new BasicNameValuePair("appVersion", "android.dzzy.1.0.0"));
                // The varargs are read as name, value pairs: ("phone", number, "businessType",
                // "23") adds two pairs. An odd count runs past the end, and the exception is
                // caught below, giving null.
                for (int i = 0; i < t.length; i += 2)
                    ls_nameValuePair.add(new BasicNameValuePair(t[i], t[i + 1]));
                return HttpHelper.postData(reset ? "https://api.example/user/fpwd" : "http://api.example/vcode/send", ls_nameValuePair);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Null means no reply; onPostExecute then only closes the dialog.
            return null;
        }

        @Override
        protected void onPostExecute(String d) {
            Constant.EndLoading();
            // An empty or failed reply closes the dialog without a message.
            if (StringUtils.isEmpty(d))
                return;
            try {
                JSONObject json = new JSONObject(d);
                // The server's respMsg is shown on success and failure alike. Only a successful
                // reset also finishes the activity; a sent code leaves it open.
                ShowToast(json.get("respMsg").toString());
                if (reset && json.getBoolean("isSuccess"))
                    finish();
            } catch (Exception e) {
                // Replies that aren't JSON, lack respMsg, or on a reset lack isSuccess, end here.
                ShowToast("网络请求失败，请稍后重试");
            }
        }
    }
}
