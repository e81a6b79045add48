/*
 * Binds ADDR entries to ListView rows built from the item layout, which wraps each row in a
 * ListItemView slide menu. A row shows name, phone, area, detail address and a marker on the
 * default entry. getView creates the row and ViewHolder only when nothing is recycled, sizing the
 * two slide panels once, and on every call resets the menu, refills the text and rebinds the
 * handlers. Row taps and confirmed deletes go to AddressesActivity's mHandler as codes 2 and 1
 * with the ADDR, so the context must be that activity.
 */
package adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.DalraNia.AddressesActivity;
import com.DalraNia.R;

import entitys.ADDR;

import java.util.ArrayList;

import pub.App;
import pub.ListItemView;

@SuppressLint("NewApi")
public class AddressSlideAdapter extends BaseAdapter {
	private Context context;// 运行上下文
	/**
	 * Read directly by getCount and getItem, so it must be non-null.
	 */
	private ArrayList<ADDR> addrList;
	/**
	 * Written by a delete-button tap and read when the confirm button is pressed. A single field
	 * serves all rows, so the entry sent is the one from the most recent delete tap.
	 */
	ADDR currentCell;
	public AddressSlideAdapter(Context context, ArrayList<ADDR> list) {
		this.context = context;
		this.addrList = list;
	}

	/**
	 * Swaps in the new list reference and triggers a rebind of the visible rows.
	 */
	public void SetData(ArrayList<ADDR> newList) {
		this.addrList = newList;
		notifyDataSetChanged();
	}

	public int getCount() {
		return this.addrList.size();
	}

	public Object getItem(int index) {
		return this.addrList.get(index);
	}

	/**
	 * Ids are positions and are not stable across list changes.
	 */
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final ADDR addr = (ADDR) getItem(position);
		ViewHolder holder = null;

		if (convertView == null) {
			convertView = LayoutInflater.from(this.context).inflate(
					R.layout.item, null);// 获取布局
			holder = new ViewHolder();
			holder.img1 = (ImageView) convertView.findViewById(R.id.defaultaddress);
			holder.t1 = (TextView) convertView.findViewById(R.id.t1);
			holder.t2 = (TextView) convertView.findViewById(R.id.t2);
			holder.t3 = (TextView) convertView.findViewById(R.id.t3);
			holder.t4 = (TextView) convertView.findViewById(R.id.t4);
			holder.buttonDel = (ImageButton) convertView.findViewById(R.id.buttondel);
			holder.frame = (FrameLayout) convertView.findViewById(R.id.frame);
			holder.layout = (ListItemView) convertView.findViewById(R.id.slideMenu);
			holder.frame0 = (LinearLayout) convertView.findViewById(R.id.frame0);
			holder.frame1 = (LinearLayout) convertView.findViewById(R.id.frame1);
			// Panel widths are copied from the ListItemView's screenWidth and mMenuMarginLeft
			// fields. They are set only at inflation because a recycled row keeps them.
			holder.frame0.getLayoutParams().width = holder.layout.screenWidth;
			holder.frame1.getLayoutParams().width = holder.layout.mMenuMarginLeft;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Runs on every bind, new or recycled, so each row starts from the state openMenu sets
		// rather than whatever a previous item left.
		holder.layout.openMenu();

		// INVISIBLE keeps the marker's space, so text stays aligned whether or not the entry is
		// default. A default entry is also saved through App.SaveAddress on each bind.
		if (addr.getDefaulted() == false) {
			holder.img1.setVisibility(View.INVISIBLE);
		}else{
			App.SaveAddress(addr);
			holder.img1.setVisibility(View.VISIBLE);
		}		
		holder.t1.setText(addr.getName());
		holder.t2.setText(addr.getPhone());
		holder.t3.setText(addr.getArea());
		holder.t4.setText(addr.getAddr());
		
		
		holder.buttonDel.setTag(addr);
		
		holder.buttonDel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				currentCell = (ADDR) v.getTag();				
				new AlertDialog.Builder(context).setTitle("确认删除吗？")
						.setIcon(android.R.drawable.ic_dialog_info)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									// Confirm posts code 1 with the remembered ADDR to the
									// activity's handler.
									@Override
									public void onClick(DialogInterface dialog,int which) {
										((AddressesActivity)context).mHandler.obtainMessage(1,currentCell).sendToTarget();										
									}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).show();
			}
		});
		
		holder.frame.setTag(addr);
		holder.frame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ADDR c = (ADDR) v.getTag();
				((AddressesActivity)context).mHandler.obtainMessage( 2,c).sendToTarget();				
			}
		});		
	
		// The inflated row has no parent-supplied params, so full width and wrapped height are
		// applied here.
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		convertView.setLayoutParams(lp);

		return convertView;
	}
	
	private class ViewHolder {
		private ImageView img1; // 是否默认地址图标显示
		private TextView t1; // 收件人名称
		private TextView t2; // 收件人电话
		private TextView t3; // 所在地区
		private TextView t4; // 详细地址
		private ImageButton buttonDel; // 删除按钮
		private FrameLayout frame;
		private ListItemView layout;
		private LinearLayout frame0;
		private LinearLayout frame1;
	}

}
