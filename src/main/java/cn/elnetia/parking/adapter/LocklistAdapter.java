/*
 * Lists the user's locks, each row showing the lock's address and name from a MyLock entry. The
 * list is held by reference as given, so the caller owns it and its contents drive getCount and
 * getView directly. Inflated rows are recycled, with their two text views cached in a holder
 * stored as the view tag.
 */
package cn.elnetia.parking.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.elnetia.parking.models.MyLock;

import com.example.parkinglock.R;

import java.util.ArrayList;

public class LocklistAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<MyLock> entites;

	public LocklistAdapter(Context context, ArrayList<MyLock> entites) {
		this.context = context;
		this.entites = entites;
	}

	@Override
	public int getCount() {
		return entites.size();
	}

	@Override
	public Object getItem(int position) {
		return entites.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewholder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.my_locklist_item, null);
			viewholder = new ViewHolder();
			viewholder.lock_address = (TextView) convertView
					.findViewById(R.id.mylock_address);
			viewholder.lock_name = (TextView) convertView
					.findViewById(R.id.mylock_name);
			convertView.setTag(viewholder);
		} else {
			// A recycled row already carries its holder, so lookups by id happen only once per
			// inflated view.
			viewholder = (ViewHolder) convertView.getTag();
		}
		viewholder.lock_address.setText(entites.get(position).getAddress());
		viewholder.lock_name.setText(entites.get(position).getName());
		return convertView;
	}

	class ViewHolder {
		public TextView lock_address;
		public TextView lock_name;
	}
}
