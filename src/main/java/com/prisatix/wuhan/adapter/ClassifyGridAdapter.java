/*
 * Builds the product grid for one category. Each cell shows a square product image and the
 * product's name, and tapping the cell's container opens ProductDetails with the product's id
 * under "id". Count, text, image and click all read data.getProducts(), so that list must be
 * non-null. Cells are reused through a tagged ViewHolder. The size of the image view is set only
 * when a cell is first inflated, while the click listener is replaced on every bind.
 */
package com.prisatix.wuhan.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.prisatix.wuhan.ProductDetails;
import com.prisatix.wuhan.R;
import com.prisatix.wuhan.entity.CarmalEntity;

// 商品分类Activity中  每个item的gridview 
public class ClassifyGridAdapter extends BaseAdapter {
	private Activity contActivity;
	private int picsize;
	/**
	 * This category object supplies the product list behind every cell and every click.
	 */
	public CarmalEntity.CateproEntity data;

	public ClassifyGridAdapter(Activity contActivity,
			int picsize, CarmalEntity.CateproEntity data) {
		super();
		this.contActivity = contActivity;
		this.picsize = picsize;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.getProducts().size();
	}

	@Override
	public CarmalEntity.ProductEntity getItem(int position) {
		return data.getProducts().get(position);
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
			convertView = View.inflate(contActivity,
					R.layout.adapter_classifygrid_item, null);
			ImageView pic = (ImageView) convertView.findViewById(R.id.pic);
			TextView name = (TextView) convertView.findViewById(R.id.name);
			LinearLayout container=(LinearLayout) convertView.findViewById(R.id.container);
			holder.Hname = name;
			holder.Hpic = pic;
			holder.holdercontainer=container;
			// Sizing happens only at inflation because a reused image view keeps its params. For
			// example, picsize 150 makes a 150 by 150 image.
			ViewGroup.LayoutParams pictParams = holder.Hpic.getLayoutParams();
			pictParams.width = picsize;
			pictParams.height = picsize;
			holder.Hpic.setLayoutParams(pictParams);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Each bind installs a new listener that holds this position by value. That keeps a
		// recycled container pointing at the product it now shows.
		holder.holdercontainer.setOnClickListener(new OnViewClicks(position));
		holder.Hname.setText(data.getProducts().get(position).getName());
		BitmapUtils bitmapUtils = new BitmapUtils(contActivity);
		bitmapUtils.display(holder.Hpic, data.getProducts().get(position).getImgurl());
		return convertView;
	}

	class ViewHolder {
		ImageView Hpic;
		TextView Hname;
		LinearLayout holdercontainer;
	}
	class OnViewClicks implements View.OnClickListener {
	
		private int position;
		public OnViewClicks(int position) {
			super();
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			Intent intent =new Intent();
			intent.setClass(contActivity, ProductDetails.class);
			// The id is looked up from the list at click time, so the product then at this index
			// is the one opened.
			intent.putExtra("id", data.getProducts().get(position).getId());
			contActivity.startActivity(intent);
		}
	}
}
