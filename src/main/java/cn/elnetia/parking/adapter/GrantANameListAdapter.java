/*
 * Shows a list of stored lock entries by name only, while letting callers pull the address, name
 * or MAC of any row by position. The list passed in is kept by reference, so later changes by the
 * caller appear when the view next asks for rows. Rows reuse inflated views through a holder kept
 * in each view's tag.
 */
package cn.elnetia.parking.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.elnetia.parking.models.BlueDbEntity;

import com.example.parkinglock.R;

import java.util.ArrayList;

public class GrantANameListAdapter extends BaseAdapter {
	private ArrayList<BlueDbEntity> dbblues;
	private Context context;

	public GrantANameListAdapter(ArrayList<BlueDbEntity> dbblues,
			Context context) {
		this.dbblues = dbblues;
		this.context = context;

	}

	public String getAddress(int position) {
		return this.dbblues.get(position).getAddress();
	}

	public String getName(int position) {
		return this.dbblues.get(position).getName();
	}
	public String getMac(int position) {
		return this.dbblues.get(position).getMac();
	}
	/**
	 * Reads the MAC field, so it returns the same value as getMac for every position.
	 */
	public String getKey(int position) {
		return this.dbblues.get(position).getMac();
	}

	@Override
	public int getCount() {
		return dbblues.size();
	}

	@Override
	public Object getItem(int position) {
		return dbblues.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewholder = null;
		if (convertView == null) {
			// With a null parent, the row's root layout attributes are not resolved against the
			// list.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.grant_mtlocklist_name_item, null, false);
			viewholder = new ViewHolder();
			viewholder.grant_locknameTextView = (TextView) convertView
					.findViewById(R.id.pop_windowlockname);
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}
		viewholder.grant_locknameTextView.setText(dbblues.get(position)
				.getName());
		return convertView;
	}

	class ViewHolder {
		public TextView grant_locknameTextView;
	}
}
