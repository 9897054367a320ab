/*
 * Shows orders as rows, each with the image, name and price of the first product in that order.
 * Each image is resized to a square whose side is the PicSize passed in by the caller.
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
import com.prisatix.wuhan.entity.OrderEntity;

public class SellsGoodsAdapter extends BaseAdapter {
	private Activity contActivity;
	private int PicSize;
	private OrderEntity data;

	public SellsGoodsAdapter(Activity contActivity, int PicSize,OrderEntity data) {
		super();
		this.contActivity = contActivity;
		this.PicSize = PicSize;
		this.data = data;
	}

	public int getCount() {

		// Counts orders, not products, so an order holding several products still takes a single
		// row.
		return data.getOrder().size();
	}

	public OrderEntity.Products getItem(int position) {
		 
		// Only the first product of the order is returned. An order with an empty product list
		// makes get(0) throw IndexOutOfBoundsException.
		return data.getOrder().get(position).getProducts().get(0);
	}

	public long getItemId(int position) {

		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(contActivity,
					R.layout.adapteritem_sellsgoods, null);
			
			ImageView img = (ImageView) convertView.findViewById(R.id.img);
			TextView name = (TextView) convertView.findViewById(R.id.name);
			TextView price = (TextView) convertView.findViewById(R.id.price);

			holder.holderimg=img;
			holder.holdername=name;
			holder.holderprice=price;
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// getView goes through getItem, so the row shows the same product that getItem returns for
		// this position.
		OrderEntity.Products products = getItem(position);
		
		// Width and height are both set to PicSize on every bind, so recycled rows keep the square
		// size.
		ViewGroup.LayoutParams piclayoutParams = holder.holderimg.getLayoutParams();
		piclayoutParams.width=PicSize;
		piclayoutParams.height=PicSize;
		holder.holderimg.setLayoutParams(piclayoutParams);

		BitmapUtils bitmapUtils = new BitmapUtils(contActivity);
		bitmapUtils.display(holder.holderimg, products.getImgurl());

		holder.holdername.setText(products.getName());
		// %s prints the price as given, for example ￥25 for a price of 25.
		holder.holderprice.setText(String.format("￥%s", products.getPrice()));

		return convertView;
	}

	class ViewHolder {
		ImageView holderimg;
		TextView holdername;
		TextView holderprice;
	}
}
