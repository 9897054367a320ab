/*
 * Lists the names of a ProductClaasifcationEntity's elements as single-text rows, reusing inflated
 * rows through a ViewHolder stored in the tag. Count, item and text all come from
 * data.getElements(), so that list must not be null, and changes to it appear only after the
 * adapter is notified.
 */
package com.prisatix.wuhan.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prisatix.wuhan.R;
import com.prisatix.wuhan.entity.ProductClaasifcationEntity;

public class ChooseCateIdAdapter extends BaseAdapter {

	private Activity activity;
	private ProductClaasifcationEntity data;

	public ChooseCateIdAdapter(Activity activity, ProductClaasifcationEntity data) {
		super();
		this.activity = activity;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.getElements().size();
	}

	@Override
	public ProductClaasifcationEntity.Entity getItem(int position) {
		return data.getElements().get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is returned as the id, so ids carry no stable identity.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Inflation and the findViewById lookup happen once per row view. Later binds only reset
		// the text.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(activity,
					R.layout.adapteritem_choosecateid, null);
			TextView name = (TextView) convertView.findViewById(R.id.name);
			holder.holdername = name;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.holdername
				.setText(data.getElements().get(position).getName());

		return convertView;
	}

	class ViewHolder {
		TextView holdername;
	}
}
