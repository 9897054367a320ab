/*
 * Shows each spec of a product as a name plus a wrapping row of tappable value chips. The chips
 * are rebuilt inside a FlowLayout on every bind. Selection lives in each value entity's ischoose
 * flag, which drawing reads and clicks write. A tap toggles the chip off or makes it the spec's
 * single chosen value, redraws the list and sends a message with what set to 0 to the handler
 * given to the constructor.
 */
package com.prisatix.wuhan.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisatix.wuhan.R;
import com.prisatix.wuhan.entity.ProductDetailsEntity;
import com.prisatix.wuhan.util.ScreenSize;
import com.prisatix.wuhan.view.FlowLayout;

import java.util.List;

public class ProductSpecAdapter extends BaseAdapter {
	private Activity activity;
	private List<ProductDetailsEntity.SpecEntity> data;
	/**
	 * Receives one message after every chip tap, so the owner can react to the new selection.
	 */
	private Handler mhandler;
	
	public ProductSpecAdapter(Activity activity, List<ProductDetailsEntity.SpecEntity> data,Handler mhandler) {
		super();
		this.activity = activity;
		this.data = data;
		this.mhandler=mhandler;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null; spec entries are reached through data rather than through this method.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		if(convertView==null){
			holder=new ViewHolder();
			convertView=View.inflate(activity, R.layout.adapteritem_spec, null);
			
			TextView name = (TextView) convertView.findViewById(R.id.name);
			FlowLayout flowLayout = (FlowLayout)convertView.findViewById(R.id.flowLayout);

			holder.holderflow=flowLayout;
			holder.holdername=name;
			
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
		
		holder.holdername.setText(data.get(position).getName());
		
		AddSpecValue(position,holder);
		
		return convertView;
	}
	
	class ViewHolder{
		TextView holdername;
		FlowLayout holderflow;
	}
	
	private void AddSpecValue(int position,ViewHolder holder){
		// A recycled row's FlowLayout still holds the chips of whatever spec it last showed, so it
		// is cleared before new chips are added.
		holder.holderflow.removeAllViews();
		
		// One params object is shared by all chips of this spec. Each pass sets the same margins
		// on it: 16dp on the right and 8dp at the bottom.
		LinearLayout.LayoutParams params =new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		
		for (int i = 0; i < data.get(position).getEntities().size(); i++) {
			TextView textView = new TextView(activity);
			params.rightMargin=ScreenSize.dip2px(activity, 16);
			params.bottomMargin=ScreenSize.dip2px(activity, 8);
			textView.setPadding(ScreenSize.dip2px(activity, 16), ScreenSize.dip2px(activity, 6), ScreenSize.dip2px(activity, 16), ScreenSize.dip2px(activity, 6));
			textView.setLayoutParams(params);
			textView.setText(data.get(position).getEntities().get(i).getValue());
			textView.setTextSize(12);
			// The tag is the value index within the spec, while SpecClick holds the spec index.
			// Together they locate the tapped value.
			textView.setTag(i);
			textView.setOnClickListener(new SpecClick(position));
			
			// A chosen value gets the select background with white text; every other value gets
			// the notselect background with grey text.
			if(data.get(position).getEntities().get(i).isIschoose()){
				textView.setBackgroundResource(R.drawable.shape_spec_select_background);
				textView.setTextColor(Color.parseColor("#FFFFFF"));	
			}else{
				textView.setBackgroundResource(R.drawable.shape_spec_notselect_background);
				textView.setTextColor(Color.parseColor("#666666"));	
			}
			
			holder.holderflow.addView(textView);
		}
		
	}
	
	class SpecClick implements View.OnClickListener{
		/**
		 * Index of the spec in data whose values this listener edits.
		 */
		private int position;
		
		public SpecClick(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			List<ProductDetailsEntity.Entity> entities = data.get(position).getEntities();
			ProductDetailsEntity.Entity entity = entities.get((Integer)v.getTag());
			
			// a chosen value is deselected; otherwise it becomes the only chosen value
			if(entity.isIschoose()){
				entity.setIschoose(false);
			}else{
				// The tapped index is set true and all others false, leaving at most one chosen
				// value. For example, with values a, b, c and b chosen, tapping c gives a false, b
				// false, c true.
				for (int i = 0; i < entities.size(); i++) {
					if(i==(Integer)v.getTag()){
						entities.get(i).setIschoose(true);
					}else{
						entities.get(i).setIschoose(false);
					}
				}
			}
			
			// The redraw rebuilds the chips through AddSpecValue, so their colours follow the new
			// flags before the handler is told.
			notifyDataSetChanged();
			Message msg = new Message();
			msg.what=0;
			mhandler.sendMessage(msg);
		}
		
	}

}
