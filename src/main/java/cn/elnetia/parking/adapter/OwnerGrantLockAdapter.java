/*
 * Lists grant records from OwnerGrantLock entries, filling name, address, start time and end time
 * into a row built from its own layout, whose view ids differ from the other grant list's by a
 * trailing 1. The caller's list is kept by reference and drives both the row count and each row's
 * text. Inflated rows keep their four text views in a tag-held holder so recycling skips the id
 * lookups.
 */
package cn.elnetia.parking.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.elnetia.parking.models.OwnerGrantLock;

import com.example.parkinglock.R;

import java.util.ArrayList;

public class OwnerGrantLockAdapter extends BaseAdapter {

	/**
	 * Overwritten in the constructor, so the initial empty list only lasts until construction
	 * finishes.
	 */
	private ArrayList<OwnerGrantLock> ownerentites = new ArrayList<OwnerGrantLock>();
	private Context context;

	public OwnerGrantLockAdapter(Context context,
			ArrayList<OwnerGrantLock> ownerentites) {
		this.context = context;
		this.ownerentites = ownerentites;
	}

	public int getCount() {
		return ownerentites.size();
	}

	@Override
	public Object getItem(int position) {
		return ownerentites.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewholder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.war_litview_item1, null);
			viewholder = new ViewHolder();
			viewholder.lockgrant_address1 = (TextView) convertView
					.findViewById(R.id.wargrant_address1);
			// Logs the found view, which is null if the layout lacks that id.
			Log.e("asds", "" + viewholder.lockgrant_address1);
			viewholder.lockgrant_name1 = (TextView) convertView
					.findViewById(R.id.wargrant_name1);
			viewholder.lockgrant_starttime1 = (TextView) convertView
					.findViewById(R.id.wargrant_starttime1);
			viewholder.lockgrant_endtime1 = (TextView) convertView
					.findViewById(R.id.wargrant_endtime1);
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}
		// With a null or empty list the branch does nothing and a recycled row keeps whatever text
		// it last showed.
		if (ownerentites == null || ownerentites.size() <= 0) {

		} else {
			Log.e("asds", "" + ownerentites.get(position).getAddress());
			Log.e("asds", "" + viewholder.lockgrant_address1);
			viewholder.lockgrant_address1.setText(ownerentites.get(position).getAddress());
			viewholder.lockgrant_endtime1.setText(ownerentites.get(position)
					.getEndTime());
			viewholder.lockgrant_name1.setText(ownerentites.get(position)
					.getName());
			viewholder.lockgrant_starttime1.setText(ownerentites.get(position)
					.getStartTime());
		}
		return convertView;
	}

	class ViewHolder {
		public TextView lockgrant_name1;
		public TextView lockgrant_address1;
		public TextView lockgrant_starttime1;
		public TextView lockgrant_endtime1;
	}

}
