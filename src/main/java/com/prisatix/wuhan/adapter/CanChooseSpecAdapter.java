/*
 * Lists spec groups, each shown as a name heading over a MyGridView of that spec's options. Every
 * bind builds a CanChooseItemAdapter over the spec's option list and passes down the same handler.
 * A tap on any option in any group therefore reaches that one handler. The selection is stored in
 * the shared option entities.
 */
package com.prisatix.wuhan.adapter;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prisatix.wuhan.R;
import com.prisatix.wuhan.entity.AttrAndSpecEntity;
import com.prisatix.wuhan.view.MyGridView;

import java.util.List;

public class CanChooseSpecAdapter extends BaseAdapter {

	private Activity activity;
	private List<AttrAndSpecEntity.SpecEntity> data;
	/**
	 * This handler is never used here. It is only forwarded to each nested option adapter.
	 */
	private Handler mhandler;

	public CanChooseSpecAdapter(Activity activity,
			List<AttrAndSpecEntity.SpecEntity> data, Handler mhandler) {
		super();
		this.activity = activity;
		this.data = data;
		this.mhandler = mhandler;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public AttrAndSpecEntity.SpecEntity getItem(int position) {
		return data.get(position);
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
			convertView = View.inflate(activity, R.layout.adapter_canchoose,
					null);
			TextView name = (TextView) convertView.findViewById(R.id.name);
			MyGridView gridview = (MyGridView) convertView
					.findViewById(R.id.gridview);

			holder.Hgridview = gridview;
			holder.Hname = name;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A new nested adapter is created on every bind, recycled rows included, so the grid
		// always shows the current position's options rather than the previous ones.
		CanChooseItemAdapter canadapter = new CanChooseItemAdapter(activity,
				data.get(position).getOptionslist(), mhandler);
		holder.Hname.setText(data.get(position).getName());
		holder.Hgridview.setAdapter(canadapter);
		return convertView;
	}

	class ViewHolder {
		MyGridView Hgridview;
		TextView Hname;
	}
}
