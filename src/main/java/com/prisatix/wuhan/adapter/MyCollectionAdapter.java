/*
 * Lists collected items as an image, a name and a price, with each image forced to a PicSize
 * square. Rows reuse a ViewHolder stored in the tag, and each bind creates its own BitmapUtils to
 * load the item image.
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
import com.prisatix.wuhan.entity.MyCollectionEntity;

public class MyCollectionAdapter extends BaseAdapter {
	private Activity contActivity;
	/**
	 * Edge length in pixels, used for both the width and the height of each item image.
	 */
	private int PicSize;
	private MyCollectionEntity data;
	public MyCollectionAdapter(Activity contActivity, int PicSize, MyCollectionEntity data) {
		this.contActivity = contActivity;
		this.PicSize = PicSize;
		this.data = data;
	}
	@Override
	public int getCount() {
		return data.getElements().size();
	}
	@Override
	public MyCollectionEntity.Entity getItem(int position) {
		return data.getElements().get(position);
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
			convertView = View.inflate(contActivity, R.layout.adapteritem_mycollection, null);
			ImageView img = (ImageView) convertView.findViewById(R.id.img);
			TextView name = (TextView) convertView.findViewById(R.id.name);
			TextView price = (TextView) convertView.findViewById(R.id.price);
			holder.holdername = name;
			holder.holderprice = price;
			holder.holderimg = img;
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		MyCollectionEntity.Entity entity  = data.getElements().get(position);
		// Width and height are reset on every bind, so recycled rows keep the square size; PicSize
		// 200 gives a 200 by 200 image.
		ViewGroup.LayoutParams piclayoutParams = holder.holderimg.getLayoutParams();
		piclayoutParams.width = PicSize;
		piclayoutParams.height = PicSize;
		holder.holderimg.setLayoutParams(piclayoutParams);
		BitmapUtils bitmapUtils = new BitmapUtils(contActivity);
		bitmapUtils.display(holder.holderimg, entity.getImgurl());
		holder.holdername.setText(entity.getName());
		// %s takes the price as given, so a price of 12.5 shows as "￥12.5" and any rounding must
		// already be in the value.
		holder.holderprice.setText(String.format("￥%s", entity.getPrice()));
		return convertView;
	}
	class ViewHolder {
		ImageView holderimg;
		TextView holdername,holderprice;
	}
}
