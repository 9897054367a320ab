/*
 * Lists the nicknames from a RegistrationEntity, one row each, each prefixed by its 1-based place
 * in the list.
 */
package com.prisatix.wuhan.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prisatix.wuhan.R;
import com.prisatix.wuhan.entity.RegistrationEntity;
import com.prisatix.wuhan.entity.RegistrationEntity.Entity;

public class SignParticipantsAdapter extends BaseAdapter {

	private Activity activity;
	private RegistrationEntity data;

	public SignParticipantsAdapter(Activity activity, RegistrationEntity data) {
		this.activity = activity;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.getElements().size();
	}

	@Override
	public Entity getItem(int position) {
		return data.getElements().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(activity,
					R.layout.adapteritem_signparticipants, null);
			// 初始化组件进行缓存
			TextView holdername = (TextView) convertView
					.findViewById(R.id.name);
			holder.holdername = holdername;

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Adds one to the zero-based position, then two tabs: position 0 with nickname "abc" shows
		// "1\t\tabc". Numbers are tied to list position, not to any field of the item.
		holder.holdername.setText(String.valueOf(position + 1) + "\t\t"
				+ data.getElements().get(position).getNickname());

		return convertView;
	}

	class ViewHolder {
		TextView holdername;

	}

}
