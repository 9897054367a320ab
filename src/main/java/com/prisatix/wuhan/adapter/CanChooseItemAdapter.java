/*
 * Shows selectable option chips backed by a shared list of OptionsEntity. getView paints each chip
 * from its isIsselect flag: selected chips get the "yes" background and orange text, the rest get
 * the "no" background and grey text. ButtonClick flips the flag, repaints the tapped view at once,
 * and sends a what=0 message to the owner's handler. Selection lives in the entities, so chips
 * keep their state when views are recycled.
 */
package com.prisatix.wuhan.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prisatix.wuhan.R;
import com.prisatix.wuhan.entity.AttrAndSpecEntity;

import java.util.List;

public class CanChooseItemAdapter extends BaseAdapter {

	private Activity activity;
	private List<AttrAndSpecEntity.OptionsEntity> data;
	private Handler mhandler;

	public CanChooseItemAdapter(Activity activity, List<AttrAndSpecEntity.OptionsEntity> data,
			Handler mhandler) {
		super();
		this.activity = activity;
		this.data = data;
		this.mhandler = mhandler;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public AttrAndSpecEntity.OptionsEntity getItem(int position) {
		return data.get(position);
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
			convertView = View.inflate(activity, R.layout.adapter_canchooseitem,
					null);
			TextView name = (TextView) convertView.findViewById(R.id.name);

			// The click listener is created once per inflated view. The row's position travels in
			// the TextView's tag, which is why the tag is refreshed when the view is reused.
			holder.Hname = name;
			holder.Hname.setTag(position);
			holder.Hname.setOnClickListener(new ButtonClick(holder));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			holder.Hname.setTag(position);
		}

		holder.Hname.setText(data.get(position).getName());
		boolean isselect = data.get(position).isIsselect();
		// Both branches always set the background and the colour, so a recycled chip never keeps
		// the previous option's look.
		if (isselect) {
			holder.Hname
					.setBackgroundResource(R.drawable.shape_choosespec_background_yes);
			holder.Hname.setTextColor(Color.parseColor("#F28741"));
		} else {
			holder.Hname
					.setBackgroundResource(R.drawable.shape_choosespec_background_no);
			holder.Hname.setTextColor(Color.parseColor("#646A6F"));
		}

		holder.Hname.setText(data.get(position).getValue());
		return convertView;
	}

	class ViewHolder {
		TextView Hname;
	}

	class ButtonClick implements View.OnClickListener {
		private ViewHolder holder;

		public ButtonClick(ViewHolder holder) {
			this.holder = holder;
		}

		@Override
		public void onClick(View v) {
			// The position is read from the tag at click time rather than captured, because the
			// holder and its listener are reused for other positions.
			int position = (Integer) holder.Hname.getTag();
			boolean isselect = data.get(position).isIsselect();
			TextView stv = (TextView) v;
			if (isselect) {
				data.get(position).setIsselect(false);
				stv.setBackgroundResource(R.drawable.shape_choosespec_background_no);
				stv.setTextColor(Color.parseColor("#646A6F"));
			} else {
				data.get(position).setIsselect(true);
				stv.setBackgroundResource(R.drawable.shape_choosespec_background_yes);
				stv.setTextColor(Color.parseColor("#F28741"));
			}
			Message msg = new Message();
			msg.what = 0;
			// The message carries only what=0. The receiver must read the current selections back
			// from the entities.
			mhandler.sendMessage(msg);
		}
	}
}
