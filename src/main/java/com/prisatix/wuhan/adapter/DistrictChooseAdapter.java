package com.prisatix.wuhan.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prisatix.wuhan.R;
import com.prisatix.wuhan.entity.AreaEntity;

/** The areas of one level of DistrictChoose, a name per row. */
public class DistrictChooseAdapter extends BaseAdapter {

	private Activity activity;
	private AreaEntity data;

	public DistrictChooseAdapter(Activity activity, AreaEntity data) {
		super();
		this.activity = activity;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.getElements().size();
	}

	@Override
	public AreaEntity.Entity getItem(int position) {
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
			convertView = View.inflate(activity, R.layout.adapteritem_area,
					null);
			holder.holdername = (TextView) convertView.findViewById(R.id.name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.holdername.setText(data.getElements().get(position).getName());

		return convertView;
	}

	class ViewHolder {
		TextView holdername;
	}
}
