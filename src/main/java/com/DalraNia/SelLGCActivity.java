/*
 * Shows a dialog listing the entries stored as JSON under "lgcList" in App, each row with a remote
 * logo, a name and an arrow. onCreate parses the list into m_lgclist, which MyAdapter reads for
 * counts, items and rows. Tapping a row hands that entry to the QueryActivity that opened the
 * dialog and closes the dialog.
 */
package com.DalraNia;

import adapter.AddressAdapter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import entitys.Lgc;

import helper.Constant;
import helper.JSONHelper;

import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONArray;
import org.json.JSONException;

import pub.App;

public class SelLGCActivity extends Dialog implements
        AdapterView.OnItemClickListener {

    private ListView list;
    private AddressAdapter adapter;
    private FinalBitmap fb;
    private ArrayList<Lgc> m_lgclist;

    /**
     * The context given to the constructor; onItemClick casts it to QueryActivity, so the dialog
     * must be built with that activity.
     */
    Context mycontext;

    public SelLGCActivity(Context context) {
        super(context);
        mycontext = context;
    }

    @SuppressLint("Instantiatable")
    public SelLGCActivity(Context context, int theme) {
        super(context, theme);
        mycontext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before setContentView, because window features must be requested before content
        // is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        try {
            setContentView(R.layout.sel_lgc_layout);
            list = (ListView) findViewById(R.id.listview);
            list.setOnItemClickListener(this);
            // fb loads each row's logo from the network into its ImageView.
            fb = FinalBitmap.create(mycontext);

            String lgcliststr = App.getValueOfStr("lgcList");
            JSONArray arrays = new JSONArray(lgcliststr);
            m_lgclist = JSONHelper.parseList(arrays, Lgc.class);
            list.setAdapter(new MyAdapter(mycontext));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * position indexes m_lgclist directly, matching how getItem and getItemId use the row
     * position.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        ((QueryActivity) mycontext).SetLGc(m_lgclist.get(position));
        this.dismiss();
    }

    class MyAdapter extends BaseAdapter {
        private Context context;

        MyAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return m_lgclist.size();
        }

        @Override
        public Object getItem(int item) {
            return m_lgclist.get(item);
        }

        @Override
        public long getItemId(int id) {
            // The row position also serves as the id.
            return id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Lgc lgc = (Lgc)getItem(position);
            // The logo is square: 50 dp converted to pixels for this device. The other sizes below
            // are raw pixels.
            int height = Constant.dip2px(mycontext,50);
            // A recycled row is emptied rather than reused. The braces after else form a plain
            // block, so all three children are added to new and recycled rows alike.
            if (convertView == null)
            {
                convertView = new LinearLayout(mycontext);
                AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
                convertView.setPadding(10, 0, 30, 0);
                convertView.setLayoutParams(lp);
            }
            else
                ((LinearLayout) convertView).removeAllViews();
            {
                {
                    ImageView imageView = new ImageView(context);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(height, height);
                    imageView.setLayoutParams(layoutParams);
                    imageView.setAdjustViewBounds(false);
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    imageView.setPadding(0, 0, 0, 0);
                    // The entry's logo path is appended to the server host to form the image
                    // address.
                    fb.display(imageView, "http://express.example"+lgc.getLogo());
                    ((LinearLayout) convertView).addView(imageView);
                }
                {
                    TextView t1 = new TextView(context);
                    // A width of 0 with weight 1 makes the name fill all the space between the
                    // logo and the arrow.
                    LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
                    t1.setLayoutParams(p);
                    t1.setPadding(20, 0, 0, 0);
                    t1.setText(lgc.getName());
                    t1.setTextSize(18);
                    t1.setTextColor(Color.BLACK);
                    t1.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

                    ((LinearLayout) convertView).addView(t1);
                }


                {
                    ImageView v2 = new ImageView(context);
                    // A 16 by 30 pixel arrow held at the right edge and centred vertically.
                    LinearLayout.LayoutParams p2 = new LinearLayout.LayoutParams(16,30);
                    p2.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
                    v2.setLayoutParams(p2);
                    v2.setAdjustViewBounds(false);
                    v2.setImageResource(R.drawable.rightarrow);
                    v2.setScaleType(ImageView.ScaleType.FIT_XY);
                    v2.setPadding(0, 0, 0, 0);
                    ((LinearLayout) convertView).addView(v2);
                }

                return convertView;
            }
        }
    }
}
