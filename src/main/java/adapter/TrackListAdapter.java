/*
 * Renders Track steps as a vertical timeline in which each row shows a date and a time split from
 * the step's time string, the step text, a connecting line and a dot. The last position marks the
 * end of the timeline: its line is hidden, and when isChecked is true its dot becomes a completed
 * marker. The list and isChecked are replaced together through SetData, which refreshes the list.
 * Any exception while binding a row is logged through App.Log.
 */
package adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.DalraNia.R;

import entitys.Track;

import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;

import pub.App;

@SuppressLint("NewApi")
public class TrackListAdapter extends BaseAdapter {
	
	private Context context;
	public ArrayList<Track> TrackList;
	/**
	 * When true, the final row shows the completed marker instead of the plain dot.
	 */
	public boolean isChecked;
	private FinalBitmap fb;
	
	public TrackListAdapter(Context context, ArrayList<Track> trackList, boolean isChecked) {
		this.context = context;
		this.isChecked=isChecked;
		TrackList = trackList;
		fb = FinalBitmap.create(context);
		fb.configLoadfailImage(R.drawable.transport);
		fb.configLoadingImage(R.drawable.transport);
	}

	/**
	 * Replaces both the list and the flag, then notifies the ListView so every row is rebound.
	 */
	public void SetData(ArrayList<Track> newList, boolean isChecked) {
		this.isChecked=isChecked;
		TrackList = newList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {

		return TrackList.size();
	}

	@Override
	public Object getItem(int index) {

		return TrackList.get(index);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Object obj = getItem(position);
		// Covers the whole bind; on failure the message is logged and the method falls through to
		// the final return.
		try{
		Track data = (Track) obj;
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.track_inlist, null);
			holder = new ViewHolder();

			holder.textdate = (TextView) convertView.findViewById(R.id.trackdate);
			holder.texttime = (TextView) convertView.findViewById(R.id.tracktime);
			holder.line=convertView.findViewById(R.id.lineprogress);
			holder.prgress=(ImageView) convertView.findViewById(R.id.imgprogress);
			holder.info=(TextView) convertView.findViewById(R.id.trackprogress);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String stime=data.getTime();
		// Splitting needs more than 17 characters; for a 19-character value, chars 0–9 become the
		// date and chars 11–15 the time. Shorter values leave whatever text the recycled row
		// already held.
		if(stime.length()>17){
			holder.textdate.setText(stime.substring(0,10));
			holder.texttime.setText(stime.substring(11,16));
		}
		// Only the last position hides the line. When isChecked, it also shows the completed
		// marker. Other rows get the line and the plain dot back, since rows are reused.
		holder.line.setVisibility(View.VISIBLE);
		holder.prgress.setImageResource(R.drawable.graypoint);
		if(position==(TrackList.size()-1)){
			holder.line.setVisibility(View.GONE);
			if(isChecked){
			holder.prgress.setImageResource(R.drawable.greenright);
			}
		}
		holder.info.setText(data.getContext());		
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		// Full width and content height, since the row was inflated without a parent.
		convertView.setLayoutParams(lp);
		return convertView;
		}catch(Exception e){
			App.Log(e.getLocalizedMessage());
		}
		return null;
	}

	private class ViewHolder {
		private TextView textdate;
		private TextView texttime;
		private View line;
		private ImageView prgress;
		private TextView info;
	}
}
