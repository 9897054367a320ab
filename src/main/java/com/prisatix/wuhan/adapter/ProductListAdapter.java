/*
 * Shows products as rows of image, name and price. On every bind, each image is resized to a
 * square whose side is the PicSize passed in by the caller.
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
import com.prisatix.wuhan.entity.ProductListEntity;

public class ProductListAdapter extends BaseAdapter {
	private Activity contActivity;
	/**
	 * Pixel length used for both the width and the height of every row's image.
	 */
	private int PicSize;
	private ProductListEntity data;

	public ProductListAdapter(Activity contActivity, int PicSize,
			ProductListEntity data) {
		super();
		this.contActivity = contActivity;
		this.PicSize = PicSize;
		this.data = data;
	}

	public int getCount() {
		return data.getElements().size();
	}

	public ProductListEntity.Product getItem(int position) {
		return data.getElements().get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(contActivity,
					R.layout.adapteritem_productlist, null);

			ImageView img = (ImageView) convertView.findViewById(R.id.img);
			TextView name = (TextView) convertView.findViewById(R.id.name);
			TextView price = (TextView) convertView.findViewById(R.id.price);

			holder.holderimg = img;
			holder.holdername = name;
			holder.holderprice = price;

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The existing layout params are changed and set again on every bind, not only at
		// inflation, so recycled rows get the same square size. For example, a PicSize of 200
		// gives a 200 by 200 image.
		ViewGroup.LayoutParams piclayoutParams = holder.holderimg.getLayoutParams();
		piclayoutParams.width = PicSize;
		piclayoutParams.height = PicSize;
		holder.holderimg.setLayoutParams(piclayoutParams);

		holder.holdername.setText(data.getElements().get(position).getName());
		// Plain concatenation, so a price of 8 is shown as ￥8.
		holder.holderprice.setText("￥"
				+ data.getElements().get(position).getPrice());

		// A new BitmapUtils is created per bind and loads the product's image URL into the
		// ImageView.
		BitmapUtils bitmapUtils = new BitmapUtils(contActivity);
		bitmapUtils.display(holder.holderimg, data.getElements().get(position)
				.getImgurl());

		return convertView;
	}

	class ViewHolder {
		ImageView holderimg;
		TextView holdername;
		TextView holderprice;
	}

}
