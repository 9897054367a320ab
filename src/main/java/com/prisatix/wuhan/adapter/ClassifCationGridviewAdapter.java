/*
 * Displays classification elements as grid cells, each with an image and a name. getView reuses
 * cells through a tagged ViewHolder, forces the image view to a square picsize pixels wide, and
 * passes the element's image URL to an xUtils BitmapUtils, which loads it into the ImageView.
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
import com.prisatix.wuhan.entity.ProductClaasifcationEntity;

public class ClassifCationGridviewAdapter extends BaseAdapter {

	private Activity activity;
	private ProductClaasifcationEntity data;
	/**
	 * The edge length, in pixels, used for both the width and the height of every picture.
	 */
	private int picsize;

	public ClassifCationGridviewAdapter(Activity activity,
			ProductClaasifcationEntity data, int picsize) {
		super();
		this.activity = activity;
		this.data = data;
		this.picsize = picsize;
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
					R.layout.adapteritem_classifcationgridview, null);
			TextView name = (TextView) convertView.findViewById(R.id.name);
			ImageView pic = (ImageView) convertView.findViewById(R.id.pic);
			holder.holdername = name;
			holder.holderpic = pic;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ProductClaasifcationEntity.Entity entity = data.getElements().get(position);
		holder.holdername.setText(entity.getName());
		// The layout params are reapplied on every bind, new or recycled. For example, picsize 200
		// makes a 200 by 200 image view.
		ViewGroup.LayoutParams lp = holder.holderpic.getLayoutParams();
		lp.width = picsize;
		lp.height = picsize;
		holder.holderpic.setLayoutParams(lp);
		// A new BitmapUtils is created on each bind and asked to show this element's URL in the
		// reused ImageView.
		BitmapUtils bitmapUtils = new BitmapUtils(activity);
		bitmapUtils.display(holder.holderpic, entity.getImgurl());
		return convertView;
	}

	class ViewHolder {
		TextView holdername;
		ImageView holderpic;
	}
}
