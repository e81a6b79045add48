/*
 * Binds HistoryOrder entries to ListView rows showing a carrier logo, carrier name with order
 * number, the latest tip in red, order time and a note line. The carrier logo is loaded through a
 * per-adapter FinalBitmap. Views are inflated once per recycled row and cached in a ViewHolder
 * tag, while content and handlers are rebound on every getView. Tapping the note row opens an
 * InputDlg in history mode for that order, and tapping the main frame starts OrderDetailActivity
 * for it.
 */
package adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.DalraNia.InputDlg;
import com.DalraNia.OrderDetailActivity;
import com.DalraNia.R;

import entitys.HistoryOrder;

import helper.StringUtils;

import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;

@SuppressLint("NewApi")
public class HistoryOrderAdapter extends BaseAdapter {
	private Context context;// 运行上下文
	/**
	 * Public and read directly by getCount and getItem; it must be non-null.
	 */
	public ArrayList<HistoryOrder> OrderList;
	/**
	 * Created in the constructor and configured to show the transport drawable both while a logo
	 * loads and when loading fails.
	 */
	private FinalBitmap fb;

	public HistoryOrderAdapter(Context context, ArrayList<HistoryOrder> list) {		
		this.context = context;
		this.OrderList = list;
		fb = FinalBitmap.create(context);
		fb.configLoadfailImage(R.drawable.transport);
		fb.configLoadingImage(R.drawable.transport);		
	}

	public void SetData(ArrayList<HistoryOrder> newList) {
		this.OrderList = newList;
		notifyDataSetChanged();
	}

	public int getCount() {
		return this.OrderList.size();
	}

	public Object getItem(int index) {
		return this.OrderList.get(index);
	}

	/**
	 * Ids are positions, not order identifiers.
	 */
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final HistoryOrder order = (HistoryOrder) getItem(position);
		
		ViewHolder holder = null;

		if (convertView == null) {
			convertView = LayoutInflater.from(this.context).inflate(
					R.layout.historyorder_inlist, null);// 获取布局
			holder = new ViewHolder();

			holder.t1 = (TextView) convertView.findViewById(R.id.t1);
			holder.t2 = (TextView) convertView.findViewById(R.id.t2);
			holder.t3 = (TextView) convertView.findViewById(R.id.t3);
			holder.t4 = (TextView) convertView.findViewById(R.id.t4);

			holder.img1 = (ImageView) convertView.findViewById(R.id.img1);
			holder.img3 = (ImageView) convertView.findViewById(R.id.img3);
			holder.LastRow = (LinearLayout) convertView.findViewById(R.id.LastRow);
			holder.frame = (LinearLayout) convertView.findViewById(R.id.frame);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The order's logo path is appended to a fixed host prefix, and the configured placeholder
		// shows until the image arrives.
		fb.display(holder.img1, "http://logistics.example"+order.getLgcLogo());
		
		// Carrier name and order number are joined with no separator.
		holder.t1.setText(order.getLgcName()+order.getLgcOrderNo());
		
		holder.t2.setText(order.getLastTips());
		holder.t2.setTextColor(Color.RED);
		
		holder.t3.setText(order.getOrderTime());
		
		holder.t4.setText("备注："+order.getOrderNote());
		// The icon tells whether a note exists: edit3 when StringUtils.isEmpty reports text, bz
		// otherwise. The note line always carries its label prefix.
		if(!StringUtils.isEmpty(order.getOrderNote())){
			holder.img3.setImageResource(R.drawable.edit3);
		} else {
			holder.img3.setImageResource(R.drawable.bz);
		}							
		
		holder.LastRow.setTag(order);
		holder.LastRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog gets the history flag and the tapped order before show(). Its window
				// is sized to wrap content and centered only after show().
				InputDlg editDialog = new InputDlg(context,R.style.Translucent_NoTitle);
								
				editDialog.setCanceledOnTouchOutside(true);
				editDialog.isHistory = true;
				editDialog.HisOrder = (HistoryOrder)v.getTag();
				editDialog.show();
				Window win = editDialog.getWindow();
				win.setLayout(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				// 此处可以设置dialog显示的位置
				win.setGravity(Gravity.CENTER);
			}
		
		});
		
		holder.frame.setTag(order);
		holder.frame.setOnClickListener(new View.OnClickListener(){			
			@Override
			public void onClick(View v) {
				// Each order is read back from the tag set at bind time, so a recycled row opens
				// the order it currently shows.
				HistoryOrder order = (HistoryOrder) v.getTag();				
				
				Intent intent = new Intent(context,OrderDetailActivity.class);
				intent.putExtra("lgcOrderNo", order.getLgcOrderNo());
				intent.putExtra("lgcno", order.getLgcNo());
				// The detail screen receives the carrier order number, the carrier number and a
				// Type of 1 from this list.
				intent.putExtra("Type", 1);
				context.startActivity(intent);
			}
			
		});
		
		// The row was inflated with a null parent, so list layout params of full width and wrapped
		// height are set here.
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		convertView.setLayoutParams(lp);

		return convertView;
	}

	private class ViewHolder {		
		private ImageView img1;
		private ImageView img3;
		private TextView t1;
		private TextView t2;
		private TextView t3;
		private TextView t4;
		LinearLayout LastRow;
		private LinearLayout frame;
	}

}
