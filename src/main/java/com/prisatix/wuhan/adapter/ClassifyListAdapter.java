/*
 * Lists the categories of a CarmalEntity, each with a name, a "more" TextView and a MyGridView of
 * the category's products. Every bind creates a ClassifyGridAdapter with the shared picsize, so a
 * product tap opens ProductDetails. Tapping "more" opens Classificationofgoods with the category
 * id under "cateid". The position stored in the "more" view's tag is refreshed on reuse. That lets
 * the single listener created at inflation act on whichever category the row currently shows.
 */
package com.prisatix.wuhan.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prisatix.wuhan.Classificationofgoods;
import com.prisatix.wuhan.R;
import com.prisatix.wuhan.entity.CarmalEntity;
import com.prisatix.wuhan.view.MyGridView;

public class ClassifyListAdapter extends BaseAdapter {

	private Activity context;
	/**
	 * The edge length in pixels, passed unchanged to every nested grid adapter for its product
	 * images.
	 */
	private int picsize;
	private CarmalEntity data;

	public ClassifyListAdapter(Activity context, int picsize, CarmalEntity data) {
		super();
		this.context = context;
		this.picsize = picsize;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.getCatepro().size();
	}

	@Override
	public CarmalEntity.CateproEntity getItem(int position) {
		return data.getCatepro().get(position);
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
			convertView = View.inflate(context,
					R.layout.adapter_classifylist_item, null);
			TextView more = (TextView) convertView.findViewById(R.id.more);
			TextView name = (TextView) convertView.findViewById(R.id.name);

			MyGridView gridview = (MyGridView) convertView
					.findViewById(R.id.gridview);

			holder.Hgridview = gridview;
			holder.Hmore = more;
			holder.Hname = name;
			holder.Hmore.setTag(position);
			// The listener is attached once per inflated row and finds its category through the
			// tag, not a captured index.
			holder.Hmore.setOnClickListener(new MoreClick(holder));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			holder.Hmore.setTag(position);
		}
		// A fresh grid adapter is built for every bind, so a recycled row shows the products of
		// its new category.
		ClassifyGridAdapter adapter = new ClassifyGridAdapter(context, picsize,
				data.getCatepro().get(position));
		holder.Hgridview.setAdapter(adapter);
		holder.Hname.setText(data.getCatepro().get(position).getName());
		return convertView;
	}

	class ViewHolder {
		MyGridView Hgridview;
		TextView Hmore;
		TextView Hname;
	}

	class MoreClick implements View.OnClickListener {
		private ViewHolder holder;

		public MoreClick(ViewHolder holder) {
			this.holder = holder;
		}

		@Override
		public void onClick(View v) {
			// The position is read from the tag when the click happens, so it matches the category
			// currently bound to this row.
			int position = (Integer) holder.Hmore.getTag();
			String cateId = data.getCatepro().get(position).getId();
			Intent intent = new Intent();
			intent.setClass(context, Classificationofgoods.class);
			intent.putExtra("cateid", cateId);
			context.startActivity(intent);
		}
	}
}
