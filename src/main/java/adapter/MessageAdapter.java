/*
 * Binds MessageD entries to ListView rows with a read-state icon, message content, creation time
 * and a detail line that appears only when the row is expanded. getView caches child views in a
 * ViewHolder tag and, on every call, refills them, records the item's position on it and rebinds
 * the expand arrow. Tapping the arrow flips the item's expanded flag and posts message 1 with the
 * item to the handler passed in. The handler's owner is expected to refresh the list so the new
 * state is drawn.
 */
package adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.DalraNia.R;

import entitys.MessageD;

import helper.Constant;

import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;

@SuppressLint("NewApi")
public class MessageAdapter extends BaseAdapter {
	private Context context;// 运行上下文
	/**
	 * Public and read directly by getCount and getItem; it must be non-null.
	 */
	public ArrayList<MessageD> mList;
	/**
	 * Supplied by the creator and receives code 1 with the toggled MessageD on each arrow tap.
	 */
	private Handler Messh;
	/**
	 * Configured with the transport drawable for loading and failure.
	 */
	private FinalBitmap fb;

	public MessageAdapter(Context context, ArrayList<MessageD> mmList,
			Handler handle) {
		this.context = context;
		this.mList = mmList;
		this.Messh = handle;
		fb = FinalBitmap.create(context);
		fb.configLoadfailImage(R.drawable.transport);
		fb.configLoadingImage(R.drawable.transport);

	}

	public void SetData(ArrayList<MessageD> newList) {
		this.mList = newList;
		notifyDataSetChanged();
	}

	public int getCount() {
		return this.mList.size();
	}

	public Object getItem(int index) {
		return this.mList.get(index);
	}

	/**
	 * Ids are positions, matching the pos value written on each item during binding.
	 */
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final MessageD data = (MessageD) getItem(position);

		ViewHolder holder = null;

		if (convertView == null) {
			convertView = LayoutInflater.from(this.context).inflate(
					R.layout.message_inlist, null);// 获取布局
			holder = new ViewHolder();

			holder.t1 = (TextView) convertView.findViewById(R.id.t1);
			holder.t2 = (TextView) convertView.findViewById(R.id.t2);
			holder.t3 = (TextView) convertView.findViewById(R.id.t3);

			holder.img1 = (ImageView) convertView.findViewById(R.id.img1);
			holder.img2 = (ImageView) convertView.findViewById(R.id.img2);
			holder.root = (LinearLayout) convertView.findViewById(R.id.root);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Read messages get bellnopoint and unread ones yellowpoint. Both branches are set because
		// views are recycled.
		if(data.getReaded()){
			holder.img1.setImageResource(R.drawable.bellnopoint);
		} else {
			holder.img1.setImageResource(R.drawable.yellowpoint);
		}

		holder.t1.setText(data.getMsgContent());

		holder.t2.setText(data.getCreateTime());

		holder.t3.setText(data.getMsgData());

		// Records where the item was last drawn, so code receiving it through the handler can
		// locate its row.
		data.pos = position;

		holder.img2.setTag(data);
		holder.img2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MessageD t = (MessageD) v.getTag();

				// The flag lives on the data item, not the view, so the expanded state survives
				// recycling and the next bind reads it.
				boolean expan = t.getisExpanded();
				t.setisExpanded(!expan);

				v.setTag(t);

				// The row is not redrawn here; its arrow, detail line and height change only on
				// the next getView.
				Messh.obtainMessage(1, t).sendToTarget();
			}
		});

		// Expanded rows show the detail line with a down arrow at 160 dip tall, and collapsed rows
		// hide it with a right arrow at 60 dip. Each height is converted to pixels through
		// Constant.dip2px.
		if (data.getisExpanded()) {
			holder.img2.setImageResource(R.drawable.arrowdown);
			holder.t3.setVisibility(View.VISIBLE);
			LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, Constant.dip2px(context, 160));
			holder.root.setLayoutParams(lp2);
		} else {			
			holder.img2.setImageResource(R.drawable.rightarrow);			
			holder.t3.setVisibility(View.GONE);			
			LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, Constant.dip2px(context, 60));
			holder.root.setLayoutParams(lp2);
		}

		// The row is inflated without a parent, so list params of full width and wrapped height
		// are set here.
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		convertView.setLayoutParams(lp);

		return convertView;
	}

	private class ViewHolder {
		private ImageView img1;
		private ImageView img2; // 展开
		private TextView t1;
		private TextView t2;
		private TextView t3;
		private LinearLayout root;
	}

}
