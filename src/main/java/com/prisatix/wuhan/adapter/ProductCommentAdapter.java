/*
 * Shows product comments as rows of nickname, date, text and star rating, all read from the
 * entity's element list. Row views are recycled through a ViewHolder that is filled once, when the
 * row is first inflated.
 */
package com.prisatix.wuhan.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.prisatix.wuhan.R;
import com.prisatix.wuhan.entity.CommtentEntity;

public class ProductCommentAdapter extends BaseAdapter {
	private Activity activity;
	private CommtentEntity data;
	
	public ProductCommentAdapter(Activity activity, CommtentEntity data) {
		super();
		this.activity = activity;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.getElements().size();
	}

	@Override
	public CommtentEntity.Entity getItem(int position) {
		return data.getElements().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The holder caches the four child views so that recycled rows skip the findViewById
		// lookups.
		ViewHolder holder;
		
		if(convertView==null){
			holder=new ViewHolder();
			convertView=View.inflate(activity, R.layout.layout_productcomment, null);

			TextView name = (TextView)convertView.findViewById(R.id.name);
			TextView date = (TextView)convertView.findViewById(R.id.date);

			TextView cont =(TextView)convertView.findViewById(R.id.cont);
			RatingBar productscore = (RatingBar)convertView.findViewById(R.id.productscore);

			holder.holdercont=cont;
			holder.holdername=name;
			holder.holderproductscore=productscore;
			holder.holderdate=date;
			
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
		
		CommtentEntity.Entity entity = data.getElements().get(position);
		holder.holdercont.setText(entity.getContents());
		holder.holdername.setText(entity.getNickname());
		// The score goes through Float.valueOf before it reaches the RatingBar, so a score of 4
		// shows as four stars.
		holder.holderproductscore.setRating(Float.valueOf(entity.getScore()));
		// Keeps only the text before the first space and turns each "/" into ".". A value with no
		// space is kept whole, with only its slashes replaced.
		holder.holderdate.setText(entity.getPubdate().split(" ")[0].replace("/", "."));
		
		return convertView;
	}
	
	class ViewHolder{
		TextView holdername;
		TextView holderdate;
		TextView holdercont;
		RatingBar holderproductscore;
	}

}
