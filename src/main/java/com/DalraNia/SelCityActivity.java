/*
 * Lets the user pick a province, city and county from three linked wheels filled from a bundled
 * JSON resource, and returns the choice as an "Area" extra. onCreate reads the whole resource,
 * keeps each province name with its raw city-list text, and attaches the listeners. Changing the
 * first wheel rebuilds the city arrays and then the counties; changing the second rebuilds only
 * the counties. The name arrays must stay in step with the wheels so the OK button reads the right
 * entries.
 */
package com.DalraNia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import helper.Constant;

import java.io.DataInputStream;
import java.io.InputStream;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;

public class SelCityActivity extends Activity implements View.OnClickListener {

    private WheelView w1, w2, w3;
    private Button buttonOK;
    private String txt;
    /**
     * provinceCities[i] and cityCounties[j] hold unparsed JSON array text for provinces[i] and
     * cities[j]; each is parsed only when its entry is selected.
     */
    String[] provinces = null;
    String[] cities = null;
    String[] counties = null;
    String[] provinceCities = null;
    String[] cityCounties = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sel_city_layout);

        buttonOK = (Button)findViewById(R.id.buttonok);
        w1 = (WheelView)findViewById(R.id.country);
        w2 = (WheelView)findViewById(R.id.city);
        w3 = (WheelView)findViewById(R.id.area);
        findViewById(R.id.titleleft).setOnClickListener(this);
        buttonOK.setOnClickListener(this);
        // The resource is read synchronously on the UI thread between these two calls.
        Constant.BeginLoading(this,"正在加载数据");
        txt = readFileData();
        Constant.EndLoading();
        try {
            JSONArray arrays = new JSONArray(txt);
            int len = arrays.length();
            provinces = new String[len];
            provinceCities = new String[len];
            for (int i = 0; i < len; i++) {
                try {
                    String pname = arrays.getJSONObject(i).getString("provinceName");
                    provinces[i] = pname;
                    // getString on an array value yields its JSON text, which OnChanged1 parses
                    // again later.
                    provinceCities[i] = arrays.getJSONObject(i).getString("cityList");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        w1.setVisibleItems(10);
        ArrayWheelAdapter<String> adapter2=new ArrayWheelAdapter<String>(this,provinces);
        w1.setViewAdapter(adapter2);
        w1.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                OnChanged1(newValue);
            }
        });
        // The listener is attached first, so moving the selection to index 2 runs OnChanged1,
        // which fills both the city and county wheels because it calls OnChanged2 itself.
        w1.setCurrentItem(2);

        w2.setVisibleItems(10);
        w2.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                OnChanged2(newValue);
            }
        });

        w3.setVisibleItems(10);
        w3.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                OnChanged3(newValue);
            }
        });
    }

    /**
     * Parses the selected province's city list into cities and cityCounties, resets the city wheel
     * to its first entry, then calls OnChanged2(0) directly so the county wheel always matches
     * that city.
     */
    public void OnChanged1(int newValue){
                try {
                    JSONArray arrays2 = new JSONArray(provinceCities[newValue]);
                    int len2 = arrays2.length();
                    cities = new String[len2];
                    cityCounties = new String[len2];
                    for (int j = 0; j < len2; j++) {
                        try {
                            String cname = arrays2.getJSONObject(j).getString("cityName");
                            cities[j] = cname;
                            cityCounties[j]=arrays2.getJSONObject(j).getString("couList");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    ArrayWheelAdapter<String> adapter3=new ArrayWheelAdapter<String>(this,cities);
                    w2.setViewAdapter(adapter3);
                    w2.setCurrentItem(0);
                    OnChanged2(0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
    }

    public void OnChanged2(int newValue){
        try {
            // Example: a couList of three objects gives counties a length of 3, and the county
            // wheel shows those three names starting at item 0.
            JSONArray arrays2 = new JSONArray(cityCounties[newValue]);
            int len2 = arrays2.length();
            counties = new String[len2];
            for (int j = 0; j < len2; j++) {
                try {
                    String cname = arrays2.getJSONObject(j).getString("countyName");
                    counties[j] = cname;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            ArrayWheelAdapter<String> adapter4 = new ArrayWheelAdapter<String>(this, counties);
            w3.setViewAdapter(adapter4);
            w3.setCurrentItem(0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void OnChanged3(int newValue){
    }

    /**
     * Reads the whole raw city resource as UTF-8 text: available() sizes the buffer and readFully
     * fills it. On any error the result is the empty string, which fails to parse in onCreate and
     * is caught there.
     */
    public String readFileData(){
        String res = "";
        try{
            InputStream fin = getResources().openRawResource(R.raw.city);
            int length = fin.available();
            byte [] buffer = new byte[length];
            new DataInputStream(fin).readFully(buffer);
            res= EncodingUtils.getString(buffer, "UTF-8");
            fin.close();
        }
        catch(Exception e){
            e.printStackTrace();
        }
        return res;
    }

    private void ShowToast(String text) {
        Toast toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
        View back = toast.getView();
        back.setBackgroundResource(R.color.yellowback);
        toast.setView(back);
        toast.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonok: {
                int index = w1.getCurrentItem();
                int index2 = w2.getCurrentItem();
                int index3 = w3.getCurrentItem();
                // Example: wheel indexes 0, 1 and 2 give provinces[0], cities[1] and counties[2]
                // joined by hyphens, which is returned to the caller as the Area extra.
                String Sel = provinces[index] + "-" + cities[index2] + "-" + counties[index3];
                Intent intent = new Intent();
                intent.putExtra("Area", Sel);
                setResult(RESULT_OK, intent);
                finish();
                break;
            }
            case R.id.titleleft:
                finish();
                break;
        }
    }
}
