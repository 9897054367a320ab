/*
 * Lists product attributes as rows with a name and an editable value, and writes each edit back
 * into the attribute's options. Each inflated row has one TextWatcher, which finds its attribute
 * through the EditText's tag. getView moves that tag to the row being shown before it sets the
 * field's text.
 */
package com.prisatix.wuhan.adapter;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.prisatix.wuhan.R;
import com.prisatix.wuhan.entity.AttrAndSpecEntity;

public class ReleaseProductAttrAdapter extends BaseAdapter{
	private Activity activity;
	private AttrAndSpecEntity data;
	
	public ReleaseProductAttrAdapter(Activity activity,
			AttrAndSpecEntity data) {
		super();
		this.activity = activity;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.getAttr().size();
	}

	@Override
	public AttrAndSpecEntity.AttrEntity getItem(int position) {
		return data.getAttr().get(position);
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
			convertView=View.inflate(activity, R.layout.adapteritem_attr, null);
			TextView name = (TextView)convertView.findViewById(R.id.name);
			EditText value = (EditText)convertView.findViewById(R.id.value);
			
			holder.holdername=name;
			holder.holdervalue=value;
			
			// The tag is set before the watcher is attached, and the watcher reads it on every
			// change.
			holder.holdervalue.setTag(position);
			holder.holdervalue.addTextChangedListener(new ValueTextListener(holder));
			
			convertView.setTag(holder);
			
		}else{
			holder=(ViewHolder)convertView.getTag();
			// Only the tag is updated on reuse; the field's text is set to this row's value below.
			holder.holdervalue.setTag(position);
		}
		
		holder.holdername.setText(data.getAttr().get(position).getName());
		// setText fires afterTextChanged. Because the tag already points at this position, the
		// watcher writes the same text back into this row's attribute and not into the one the row
		// showed before.
		holder.holdervalue.setText(data.getAttr().get(position).getOptions());
		
		return convertView;
	}
	
	
	
	class ViewHolder{
		TextView holdername;
		EditText holdervalue;
	}
	
	class ValueTextListener implements TextWatcher{
		private ViewHolder holder;
		
		public ValueTextListener(ViewHolder holder) {
			this.holder = holder;
		}

		/**
		 * Only afterTextChanged acts on edits; this callback and beforeTextChanged do nothing.
		 */
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		
		}
		
		@Override
		public void afterTextChanged(Editable s) {	     
			// The index comes from the tag at change time, so it always names the row currently
			// bound to this field. An emptied field stores an empty string as the options.
			int position = (Integer)holder.holdervalue.getTag();
			AttrAndSpecEntity.AttrEntity attrEntity = data.getAttr().get(position);
			attrEntity.setOptions(s.toString());
		}
		
	}

}
