/*
 * Lists classification names and marks one row as current by text colour: #EA5744 for the row at
 * currentposition, #666666 for every other row. SetPosition stores a new index and calls
 * notifyDataSetChanged so the visible rows repaint.
 */
package com.prisatix.wuhan.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prisatix.wuhan.R;
import com.prisatix.wuhan.entity.ProductClaasifcationEntity;

public class ClassifCationListviewAdapter extends BaseAdapter {

	private Activity activity;
	private ProductClaasifcationEntity data;
	/**
	 * Starts at 0, so the first row is highlighted before any SetPosition call. An index outside 0
	 * to count−1 highlights no row.
	 */
	private int currentposition =0;
	public ClassifCationListviewAdapter(Activity activity,
			ProductClaasifcationEntity data) {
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(activity,
					R.layout.adapteritem_classifcationlistview, null);
			TextView name = (TextView) convertView.findViewById(R.id.name);
			holder.holdername = name;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The colour is set on every bind, in both branches, so a recycled row never keeps an old
		// highlight.
		if(position==currentposition){
			holder.holdername.setTextColor(Color.parseColor("#EA5744"));
		}else{
			holder.holdername.setTextColor(Color.parseColor("#666666"));
		}
		ProductClaasifcationEntity.Entity entity = data.getElements().get(position);
		holder.holdername.setText(entity.getName());

		return convertView;
	}

	/**
	 * Changing the position redraws the list but leaves the data untouched.
	 */
	public void SetPosition(int position){
		currentposition=position;
		notifyDataSetChanged();
	}
	class ViewHolder {
		TextView holdername;
	}
}
