/*
 * Shows categories from CarmalEntity as square images with names, each image sized to the picsize
 * given at construction. Images load through the BitmapUtils the caller passes in, so every row
 * shares that one instance and its configuration.
 */
package com.prisatix.wuhan.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.prisatix.wuhan.R;
import com.prisatix.wuhan.entity.CarmalEntity;

public class HotClassifyAdapter extends BaseAdapter {
	private Activity context;
	private int picsize;
	private CarmalEntity data;
	private BitmapUtils bitmapUtils;
	public HotClassifyAdapter(Activity context, int picsize , CarmalEntity data, BitmapUtils bitmapUtils) {
		super();
		this.context = context;
		this.picsize = picsize;
		this.data = data;
		this.bitmapUtils = bitmapUtils;
	}
	@Override
	public int getCount() {
		// The count is the size of the cate list, which must be non-null whenever the adapter is
		// queried.
		return data.getCate().size();
	}
	@Override
	public CarmalEntity.CateEntity getItem(int position) {
		return data.getCate().get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.adapter_hotclassify_item, null);
			ImageView pic = (ImageView) convertView.findViewById(R.id.pic);
			TextView name = (TextView) convertView.findViewById(R.id.name);
			holder.Hname = name;
			holder.Hpic = pic;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The image's layout params are set on every bind, so recycled rows stay square; with
		// picsize 120 each image is 120 by 120 pixels.
		ViewGroup.LayoutParams pictParams =	holder.Hpic.getLayoutParams();
		pictParams.width = picsize;
		pictParams.height = picsize;
		holder.Hpic.setLayoutParams(pictParams);
		bitmapUtils.display(holder.Hpic, data.getCate().get(position).getImageurl());
		holder.Hname.setText(data.getCate().get(position).getName());
		return convertView;
	}
	class ViewHolder {
		ImageView Hpic;
		TextView Hname;
	}
}
