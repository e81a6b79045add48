/*
 * Binds a list of Order entities to list rows that show a logo loaded through FinalBitmap,
 * address, creation time, phone, logistics number, last tips and a note. Whether an order has a
 * logistics number decides how its row looks and acts. An empty number shows a red placeholder,
 * enables the entry button and opens the first detail screen on tap. A filled number disables
 * entry and opens the second detail screen. The buttons and the row container carry their Order as
 * a view tag, so each click reads the item currently bound rather than the one the view was first
 * created for.
 */
package adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.DalraNia.R;
import com.DalraNia.YueyueDetail0Activity;
import com.DalraNia.YuyueDetail1Activity;

import entitys.Order;

import helper.StringUtils;

import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;

@SuppressLint("NewApi")
public class OrderListAdapter extends BaseAdapter {
	
	/**
	 * Used for inflation, dialogs and intents; a row tap casts it to OrderActivity, so the adapter
	 * must be hosted by one.
	 */
	private Context context;
	/**
	 * Read directly by getCount and getItem, so it must be non-null; SetData swaps the reference
	 * without copying.
	 */
	public ArrayList<Order> OrderList;
	/**
	 * One loader per adapter; the constructor sets the same transport drawable for both the
	 * loading and the failed state.
	 */
	private FinalBitmap fb;

	
	public OrderListAdapter(Context context, ArrayList<Order> orderList) {
		this.context = context;
		OrderList = orderList;
		fb = FinalBitmap.create(context);
		fb.configLoadfailImage(R.drawable.transport);
		fb.configLoadingImage(R.drawable.transport);
	}

	public void SetData(ArrayList<Order> newList) {
		OrderList = newList;
		// Makes the ListView re-query count and rows for the new list.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {

		return OrderList.size();
	}

	@Override
	public Object getItem(int index) {

		return OrderList.get(index);
	}

	@Override
	public long getItemId(int position) {

		// Ids are plain positions, so they do not stay with an order when SetData changes the
		// list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Order data = (Order) getItem(position);
		ViewHolder holder;
		// A new row is inflated and its views are cached in a ViewHolder tag; a recycled row
		// reuses that holder, so every field below must be set on each bind.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.order_list_layout, null);
			holder = new ViewHolder();
			holder.t1 = (TextView) convertView.findViewById(R.id.t1);
			holder.t2 = (TextView) convertView.findViewById(R.id.t2);
			holder.t3 = (TextView) convertView.findViewById(R.id.t3);
			holder.t4 = (TextView) convertView.findViewById(R.id.t4);
			holder.t5 = (TextView) convertView.findViewById(R.id.t5);
			holder.t6= (TextView) convertView.findViewById(R.id.t6);
			holder.img1= (ImageView) convertView.findViewById(R.id.img1);
			holder.img2= (ImageButton) convertView.findViewById(R.id.img2);
			holder.img3= (ImageButton) convertView.findViewById(R.id.img3);
			holder.frame=(LinearLayout) convertView.findViewById(R.id.frame);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The logo address is the server base with the order's relative logo path appended.
		String url="http://api.example"+data.getLgcLogo();
		fb.display(holder.img1, url);
		holder.t1.setText(data.getAddr());
		holder.t2.setText(data.getCreateTime());
		holder.t3.setText(data.getPhone());		
		// An empty logistics number shows a placeholder in opaque red (0xffff0000) and allows
		// entry; otherwise it shows the number in opaque black.
		if(StringUtils.isEmpty(data.getLgcOrderNo())){
			holder.t4.setText("未输入");
			holder.t4.setTextColor(0xffff0000);
			holder.img2.setEnabled(true);
		}else{
			holder.t4.setText(data.getLgcOrderNo());
			holder.t4.setTextColor(0xFF000000);
			holder.img2.setEnabled(false);
		}
		holder.t5.setText(data.getLastTips());
		// An empty note must still clear the text, because a recycled row may hold another order's
		// note; the icon also switches between the add and edit drawables.
		if(StringUtils.isEmpty(data.getOrderNote())){
			holder.t6.setText("");
			holder.img3.setImageResource(R.drawable.bz);
		}else{
			holder.t6.setText(data.getOrderNote());
			holder.img3.setImageResource(R.drawable.xg);
		}
		// Tags are reassigned on every bind so the listeners below act on this position's order
		// after recycling.
		holder.img2.setTag(data);
		holder.img3.setTag(data);
		
		holder.img3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				InputDlg dlg = new InputDlg(context, R.style.Translucent_NoTitle);			
				dlg.setCanceledOnTouchOutside(true);
				// Puts the shared input dialog into note-editing mode for the tagged order.
				dlg.isMyExpressMemo = true;
				dlg.order=(Order) v.getTag();
				dlg.show();
				Window win = dlg.getWindow();
				// Sizes the dialog window to its content and centers it.
				win.setLayout(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		        win.setGravity(Gravity.CENTER);	
			}
		});
		
		holder.frame.setTag(data);
		holder.frame.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Order o=(Order) v.getTag();
				
				// Same test as the row display: no logistics number opens the first detail screen,
				// otherwise the second; both use request code 1.
				if(StringUtils.isEmpty(o.getLgcOrderNo())){
					Intent intent = new Intent(context,YueyueDetail0Activity.class);
					intent.putExtra("orderNo", o.getOrderNo());
					((OrderActivity) context).startActivityForResult(intent, 1);
				}else{
					Intent intent = new Intent(context, YuyueDetail1Activity.class);
					intent.putExtra("orderNo", o.getOrderNo());
					((OrderActivity) context).startActivityForResult(intent, 1);
				}				
			}
		});
		
		String lgcno=data.getLgcOrderNo();
		// Chooses the entry button's image and enabled state from the logistics number, matching
		// the placeholder shown in t4.
		if(StringUtils.isEmpty(lgcno)){
			holder.img2.setEnabled(true);
			holder.img2.setImageResource(R.drawable.sr);
		}else{
			holder.img2.setEnabled(false);
			holder.img2.setImageResource(R.drawable.sr2);
		}
		holder.img2.setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View v) {
				InputDlg dlg = new InputDlg(context, R.style.Translucent_NoTitle);			
				dlg.setCanceledOnTouchOutside(true);
				// Opens the same dialog in logistics-number mode, with a title, hint and the scan
				// option turned on.
				dlg.isMyExpressLgcNo = true;
				Order o=(Order) v.getTag();
				dlg.order=o;
				dlg.title="请输入运单号";
				dlg.hint="输入或扫描";
				dlg.withScan=true;
				dlg.show();
				Window win = dlg.getWindow();
				win.setLayout(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		        win.setGravity(Gravity.CENTER);	
			}
		});	
		
		// Gives the row full width and content height, since it was inflated without parent
		// params.
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		convertView.setLayoutParams(lp);
		return convertView;
	}

	private class ViewHolder {		
		private TextView t1;
		private TextView t2;
		private TextView t3;
		private TextView t4;
		private TextView t5;
		private TextView t6;
		private ImageView img1;		
		private ImageButton img2;
		private ImageButton img3;
		private LinearLayout frame;
	}	
}
