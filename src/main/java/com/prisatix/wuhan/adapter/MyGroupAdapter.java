/*
 * Turns the list of chat groups it is given into rows showing each group's name. It reads that
 * list directly, so changes to it show once the list view is refreshed.
 */
package com.prisatix.wuhan.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.easemob.chat.EMGroup;
import com.prisatix.wuhan.R;

import java.util.List;

/** The chat groups of the member, one name a row. */
public class MyGroupAdapter extends BaseAdapter {
	private Activity activity;
	private List<EMGroup> data;

	public MyGroupAdapter(Activity activity, List<EMGroup> data) {
		this.activity = activity;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public EMGroup getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id names a row slot, not a particular group.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as is; only its name text is reset.
		if (convertView == null) {
			convertView = View.inflate(activity, R.layout.adapteritem_mygroup, null);
		}
		((TextView) convertView.findViewById(R.id.name)).setText(getItem(position).getGroupName());
		return convertView;
	}
}
