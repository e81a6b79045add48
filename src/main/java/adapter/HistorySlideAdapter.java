/*
 * Binds HistoryOrder entries to ListView rows from history_item, each wrapped in a ListItemView
 * slide menu that also holds a delete button. A row shows a carrier logo loaded through
 * FinalBitmap, carrier name with order number, the latest tip in red, order time and a note.
 * getView inflates and sizes a row only when none is recycled, and on every call resets the menu,
 * refills the content and rebinds three handlers. The note row opens an InputDlg in history mode,
 * the frame opens OrderDetailActivity, and a confirmed delete posts code 2 with the order to
 * OrderActivity's mHandler. Only that delete path requires the context to be an OrderActivity.
 */
package adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.DalraNia.InputDlg;
import com.DalraNia.OrderActivity;
import com.DalraNia.OrderDetailActivity;
import com.DalraNia.R;

import entitys.HistoryOrder;

import helper.StringUtils;

import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;

import pub.ListItemView;

@SuppressLint("NewApi")
public class HistorySlideAdapter extends BaseAdapter {
	private Context context;// 运行上下文
	/**
	 * Public and read directly by getCount and getItem, so it must be non-null.
	 */
	public ArrayList<HistoryOrder> OrderList;
	/**
	 * Configured once to show the transport drawable while a logo loads and when loading fails.
	 */
	private FinalBitmap fb;

	public HistorySlideAdapter(Context context, ArrayList<HistoryOrder> list) {		
		this.context = context;
		this.OrderList = list;
		fb = FinalBitmap.create(context);
		fb.configLoadfailImage(R.drawable.transport);
		fb.configLoadingImage(R.drawable.transport);		
	}

	/**
	 * Replaces the list reference and triggers a rebind of the visible rows.
	 */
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
	 * Ids are positions and change whenever the list does.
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
					R.layout.history_item, null);// 获取布局
			holder = new ViewHolder();

			holder.t1 = (TextView) convertView.findViewById(R.id.t1);
			holder.t2 = (TextView) convertView.findViewById(R.id.t2);
			holder.t3 = (TextView) convertView.findViewById(R.id.t3);
			holder.t4 = (TextView) convertView.findViewById(R.id.t4);

			holder.img1 = (ImageView) convertView.findViewById(R.id.img1);
			holder.img3 = (ImageView) convertView.findViewById(R.id.img3);
			holder.LastRow = (LinearLayout) convertView.findViewById(R.id.LastRow);
			holder.frame = (LinearLayout) convertView.findViewById(R.id.frame);
			holder.buttonDel = (ImageButton) convertView.findViewById(R.id.buttondel);
			
			holder.layout = (ListItemView)convertView.findViewById(R.id.slideMenu);
	    	holder.frame0 = (LinearLayout) convertView.findViewById(R.id.frame0);
	    	holder.frame1 = (LinearLayout) convertView.findViewById(R.id.frame1);
	  
	    	// Panel widths are taken from the ListItemView's screenWidth and mMenuMarginLeft
	    	// fields. They are set only at inflation because recycled rows keep them.
	    	holder.frame0.getLayoutParams().width = holder.layout.screenWidth;
	    	holder.frame1.getLayoutParams().width = holder.layout.mMenuMarginLeft;
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Runs on every bind so a recycled row starts from the state openMenu sets, not whatever
		// the previous order left.
		holder.layout.openMenu();

		// The order's logo path is appended to a fixed host prefix, and the placeholder shows
		// until the image is loaded.
		fb.display(holder.img1, "http://logistics.example"+order.getLgcLogo());
		
		// Carrier name and order number are concatenated without a separator.
		holder.t1.setText(order.getLgcName()+order.getLgcOrderNo());
		
		holder.t2.setText(order.getLastTips());
		holder.t2.setTextColor(Color.RED);
		
		holder.t3.setText(order.getOrderTime());
		
		holder.t4.setText("备注："+order.getOrderNote());
		// The icon is edit3 when StringUtils.isEmpty reports a note and bz otherwise. The note
		// line always shows its label prefix.
		if(!StringUtils.isEmpty(order.getOrderNote())){
			holder.img3.setImageResource(R.drawable.edit3);
		} else {
			holder.img3.setImageResource(R.drawable.bz);
		}							
		
		holder.LastRow.setTag(order);
		holder.LastRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The history flag and the tapped order are set before show(), and the window is
				// sized and centered after it.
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
				HistoryOrder order = (HistoryOrder) v.getTag();				
				
				Intent intent = new Intent(context,OrderDetailActivity.class);
				intent.putExtra("lgcOrderNo", order.getLgcOrderNo());
				intent.putExtra("lgcno", order.getLgcNo());
				// The detail screen receives the carrier order number, the carrier number and a
				// Type of 1.
				intent.putExtra("Type", 1);
				context.startActivity(intent);
			}
			
		});
		
		holder.buttonDel.setTag(order);		
		holder.buttonDel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tapped order is kept in the shared field until the dialog is answered.
				currentCell = (HistoryOrder) v.getTag();				
				new AlertDialog.Builder(context).setTitle("确认删除吗？")
						.setIcon(android.R.drawable.ic_dialog_info)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									// Confirm posts code 2 with the remembered order; cancel does
									// nothing.
									@Override
									public void onClick(DialogInterface dialog,int which) {
										((OrderActivity)context).mHandler.obtainMessage(2,currentCell).sendToTarget();										
									}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).show();
			}
		});
		
		// The null-parent inflation leaves no list params, so full width and wrapped height are
		// set here.
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		convertView.setLayoutParams(lp);

		return convertView;
	}
	/**
	 * Shared by all rows: each delete tap overwrites it, and confirm sends whatever it holds at
	 * that moment.
	 */
	HistoryOrder currentCell;
	private class ViewHolder {		
		private ImageView img1;
		private ImageView img3;
		private TextView t1;
		private TextView t2;
		private TextView t3;
		private TextView t4;
		LinearLayout LastRow;
		private LinearLayout frame;
		private ImageButton buttonDel; // 删除按钮
		private ListItemView layout;
		private LinearLayout frame0;
		private LinearLayout frame1;
	}

}
