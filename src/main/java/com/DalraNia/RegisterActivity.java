/*
 * Drives the sign-up screen: the user enters a phone number, requests an SMS code, then submits
 * the code with a password typed twice. onClick checks the fields and starts one of two
 * AsyncTasks. Each task shows a loading indicator when it is built and hides it in onPostExecute
 * before parsing the JSON reply. A single-thread scheduled executor lowers CountNumber once per
 * second and posts to the handler, which swaps the send label for a countdown until it reaches
 * zero. A successful registration stores the returned user, address and unread count in App, then
 * returns RESULT_OK and closes.
 */
package com.DalraNia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import entitys.ADDR;
import entitys.USERINFO;

import helper.Constant;
import helper.HttpHelper;
import helper.JSONHelper;
import helper.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import pub.App;

public class RegisterActivity extends Activity implements View.OnClickListener {

    LinearLayout lay;
    private EditText mobile;
    private EditText code;
    private EditText pass1;
    private EditText pass2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features cannot be requested once
        // content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        try {
            setContentView(R.layout.register_layout);
            findViewById(R.id.login).setOnClickListener(this);
            findViewById(R.id.sendlayout).setOnClickListener(this);
            findViewById(R.id.argeement).setOnClickListener(this);
            // counttext and SendText are the two labels the handler switches between: one shows
            // the seconds remaining, the other the send prompt.
            counttext = (TextView)findViewById(R.id.repeatsend);
            SendText = (TextView)findViewById(R.id.send);
            mobile = (EditText)findViewById(R.id.editmobile);
            code = (EditText)findViewById(R.id.editcode);
            pass1 = (EditText)findViewById(R.id.editpass1);
            pass2 = (EditText)findViewById(R.id.editpass2);
            findViewById(R.id.titleleft).setOnClickListener(this);
            ((TextView)findViewById(R.id.titletext)).setText("注册用户");

            // Touching the background hides the soft keyboard
            final LinearLayout layout = (LinearLayout) findViewById(R.id.mainlayout);
            layout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Returns true only when a view had focus and the keyboard was actually
                    // hidden, so only that touch is consumed and other touches pass on to the
                    // layout.
                    return getCurrentFocus() != null && imm.hideSoftInputFromWindow(getCurrentFocus()
                            .getWindowToken(), 0);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Seconds left before another code can be requested; 60 means idle, and onClick only sends
     * while it is at least 60. It is lowered on the executor thread and read on the UI thread in
     * the handler.
     */
    private int CountNumber = 60;
    private TextView counttext;
    private TextView SendText;
    private ScheduledExecutorService scheduledExecutorService;

    @Override
    protected void onDestroy() {
        // Stops the tick task so it no longer posts to the handler after the screen is gone.
        if (scheduledExecutorService!=null)
            scheduledExecutorService.shutdown();
        super.onDestroy();
    }

    /**
     * Restarts the countdown from 60. Any earlier executor is shut down first so two tasks never
     * lower the counter together, then a new one ticks every second after a one-second delay.
     * Example: the first tick drops 60 to 59 and the label shows 59.
     */
    private void StartCount() {
        CountNumber = 60;
        if (scheduledExecutorService!=null)
            scheduledExecutorService.shutdown();
        scheduledExecutorService= Executors.newSingleThreadScheduledExecutor();
        scheduledExecutorService.scheduleAtFixedRate(new Task(), 1, 1, TimeUnit.SECONDS);
    }

    /**
     * Runs on the UI thread for each tick. While time remains it hides the send label and shows
     * the seconds. At zero it shuts down and drops the executor, restores the send label and
     * resets the counter to 60, so the next tap is accepted.
     */
    private Handler handlers = new Handler() {
        public void handleMessage(Message msg) {
            if (CountNumber > 0 ) {
                counttext.setVisibility(View.VISIBLE);
                SendText.setVisibility(View.GONE);
                counttext.setText(String.valueOf(CountNumber) + "秒后可重发");
            } else {
                scheduledExecutorService.shutdown();
                scheduledExecutorService = null;
                counttext.setVisibility(View.GONE);
                SendText.setVisibility(View.VISIBLE);
                CountNumber = 60;
            }
        }
    };

    // Counts down once per second and notifies the UI thread
    private class Task implements Runnable {
        /**
         * The decrement happens off the UI thread, so the view update is passed to handlers,
         * because views may only be touched on the UI thread.
         */
        public void run() {
            try {
                CountNumber--;
                handlers.obtainMessage().sendToTarget();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows a short toast whose default view gets the yellowback colour as its background.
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
        // All four fields are read on every click, even for buttons that use none of them.
        String strmobile = mobile.getText().toString();
        String strcode = code.getText().toString();
        String strpass1 = pass1.getText().toString();
        String strpass2 = pass2.getText().toString();
        switch(v.getId())
        {
            case R.id.sendlayout:
                // Taps during the countdown, while CountNumber is below 60, are ignored, so no
                // code can be resent until the handler resets the counter.
                if (CountNumber >= 60) {
                    if (StringUtils.isEmpty(strmobile)) {
                        ShowToast("请输入手机号码");
                        return;
                    }
                    new SMSRequest().execute(strmobile);
                    // The countdown starts as soon as the request is queued, without waiting for
                    // the server reply, so a failed send still locks the button for 60 seconds.
                    StartCount();
                }
                break;
            case R.id.login:
                // The checks run in order (mobile, code, password, confirmation, match); the first
                // failure shows its toast and returns, so only one message appears per tap.
                if (StringUtils.isEmpty(strmobile)) {
                    ShowToast("请输入手机号码");
                    return;
                }
                if (StringUtils.isEmpty(strcode)) {
                    ShowToast("请输入验证码");
                    return;
                }
                if (StringUtils.isEmpty(strpass1)) {
                    ShowToast("请输入密码");
                    return;
                }
                if (StringUtils.isEmpty(strpass2)) {
                    ShowToast("请再次输入密码");
                    return;
                }
                if (!strpass2.equals(strpass1)) {
                    ShowToast("两次密码输入不一致");
                    return;
                }
                // Argument order matters: HttpRequest reads t[0] as the user name, t[1] as the
                // password and t[2] as the validation code.
                new HttpRequest().execute(strmobile,strpass1,strcode);
                break;
            case R.id.titleleft: {
                onBackPressed();
                break;
            }
            case R.id.argeement:
            {
                Intent intent = new Intent(this,AboutActivity.class);
                intent.putExtra("url","http://express.example/agreement.html");
                startActivity(intent);
                break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,Intent data) {
        // Any child activity that finishes with RESULT_OK also closes this screen; other result
        // codes are ignored.
        switch(resultCode)
        {
            case RESULT_OK:
            {
                finish();
                break;
            }
        }
    }


    /**
     * Registration call; it takes phone, password and code, and yields the raw response body, or
     * null if posting threw.
     */
    public class HttpRequest extends AsyncTask<String, Void, String> {
        /**
         * Building the task shows the loading indicator on the UI thread, and onPostExecute hides
         * it, so every task that is built must also be executed or the indicator stays.
         */
        private HttpRequest() {
            Constant.BeginLoading(RegisterActivity.this,"正在处理");
        }

        @Override
        protected String doInBackground(String... t) {
            String d = null;
            try {
                List<NameValuePair> ls_nameValuePair = new ArrayList<NameValuePair>();
                // reqTime, reqNo and appVersion go first in every request here, ahead of the
                // fields specific to each call.
                ls_nameValuePair.add(new BasicNameValuePair("reqTime", Constant
                        .GetNowString()));
                ls_nameValuePair.add(new BasicNameValuePair("reqNo",
                        Constant.reqNo()));
                ls_nameValuePair.add(new BasicNameValuePair("appVersion", "android.dzzy.1.0.0"));
                ls_nameValuePair.add(new BasicNameValuePair("userName",t[0]));
                ls_nameValuePair.add(new BasicNameValuePair("passWord",t[1]));
                ls_nameValuePair.add(new BasicNameValuePair("validateCode",t[2]));

                // Any exception is printed and leaves d null, which onPostExecute treats as an
                // empty reply.
                d = HttpHelper.postData("https://express.example/user/regist", ls_nameValuePair);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return d;
        }

        @Override
        protected void onPostExecute(String d) {
            Constant.EndLoading();
            // An empty or null body only hides the loader; no message is shown.
            if (StringUtils.isEmpty(d))
                return;
            try {
                JSONObject json = new JSONObject(d);
                // getBoolean throws if isSuccess is missing or not a boolean; that, like
                // unparseable JSON, lands in the catch and shows the generic failure toast.
                boolean success = json.getBoolean("isSuccess");
                if (success) {
                    ShowToast(json.get("respMsg").toString());
                    // Each optional part is parsed and stored only when its key is present, so a
                    // reply carrying just isSuccess and respMsg still completes registration.
                    if (json.has("userInfo")) {
                        String ss = json.get("userInfo").toString();
                        USERINFO mem = JSONHelper.parseObject(ss, USERINFO.class);
                        App.SaveUser(mem);
                    }
                    if (json.has("defaultAddr")) {
                        String ss = json.get("defaultAddr").toString();
                        ADDR mem = JSONHelper.parseObject(ss, ADDR.class);
                        App.SaveAddress(mem);
                    }
                    if (json.has("ureadCount")) {
                        String ss = json.get("ureadCount").toString();
                        App.SaveValue("ureadCount",ss);
                    }
                    // RESULT_OK tells the caller that registration succeeded and the returned data
                    // is already saved.
                    setResult(RESULT_OK,null);
                    finish();
                } else
                    ShowToast(json.get("respMsg").toString());
            } catch (Exception e) {
                ShowToast("网络请求失败，请稍后重试");
            }
        }
    }

    /**
     * Requests an SMS code for the phone in t[0]; businessType is a fixed value sent with it.
     */
    public class SMSRequest extends AsyncTask<String, Void, String> {
        private SMSRequest() {
            Constant.BeginLoading(RegisterActivity.this,"正在处理");
        }

        @Override
        protected String doInBackground(String... t) {
            String d = null;
            try {
                List<NameValuePair> ls_nameValuePair = new ArrayList<NameValuePair>();
                ls_nameValuePair.add(new BasicNameValuePair("reqTime", Constant
                        .GetNowString()));
                ls_nameValuePair.add(new BasicNameValuePair("reqNo",
                        Constant.reqNo()));
                ls_nameValuePair.add(new BasicNameValuePair("appVersion", "android.dzzy.1.0.0"));
                ls_nameValuePair.add(new BasicNameValuePair("phone",t[0]));
                ls_nameValuePair.add(new BasicNameValuePair("businessType","21"));
                d = HttpHelper.postData("http://express.example/vcode/send", ls_nameValuePair);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return d;
        }

        @Override
        protected void onPostExecute(String d) {
            Constant.EndLoading();
            if (StringUtils.isEmpty(d))
                return;
            try {
                JSONObject json = new JSONObject(d);
                boolean success = json.getBoolean("isSuccess");
                // Success and failure both show respMsg; the countdown started in onClick runs
                // either way.
                if (success) {
                    ShowToast(json.get("respMsg").toString());
                } else
                    ShowToast(json.get("respMsg").toString());
            } catch (Exception e) {
                ShowToast("网络请求失败，请稍后重试");
            }
        }
    }


}
