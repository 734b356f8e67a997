/*
 * Lists grant records, each row showing a name, an address and a start and end time from a
 * MyGrantLock. The adapter keeps the caller's list by reference; getCount sizes the list from it
 * and getView fills the four text views of a recycled or newly inflated row. Views are found once
 * per row and cached in a holder in the view tag.
 */
package cn.elnetia.parking.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.elnetia.parking.models.MyGrantLock;

import com.example.parkinglock.R;

import java.util.ArrayList;

public class MyGrantLockAdapter extends BaseAdapter {

	/**
	 * The constructor replaces this empty list with its argument, so the field ends up holding
	 * whatever the caller passed.
	 */
	private ArrayList<MyGrantLock> myentites = new ArrayList<MyGrantLock>();
	private Context context;

	public MyGrantLockAdapter(Context context, ArrayList<MyGrantLock> myentites) {
		this.context = context;
		this.myentites = myentites;
	}

	public int getCount() {
		return myentites.size();
	}

	@Override
	public Object getItem(int position) {
		return myentites.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewholder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.war_litview_item, null);
			viewholder = new ViewHolder();
			viewholder.lockgrant_name = (TextView) convertView
					.findViewById(R.id.wargrant_name);
			viewholder.lockgrant_address = (TextView) convertView
					.findViewById(R.id.wargrant_address);
			viewholder.lockgrant_starttime = (TextView) convertView
					.findViewById(R.id.wargrant_starttime);
			viewholder.lockgrant_endtime = (TextView) convertView
					.findViewById(R.id.wargrant_endtime);
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}
		// On a null or empty list the row's text views are left untouched, so a recycled row keeps
		// its earlier text.
		if (myentites == null || myentites.size() <= 0) {

		} else {
			Log.e("asd", "my" + myentites.get(position).getAddress());
			viewholder.lockgrant_address.setText(myentites.get(position)
					.getAddress());
			viewholder.lockgrant_endtime.setText(myentites.get(position)
					.getEndTime());
			viewholder.lockgrant_name.setText(myentites.get(position).getName());
			viewholder.lockgrant_starttime.setText(myentites.get(position)
					.getStartTime());
		}
		return convertView;
	}

	class ViewHolder {
		public TextView lockgrant_name;
		public TextView lockgrant_address;
		public TextView lockgrant_starttime;
		public TextView lockgrant_endtime;
	}

}
