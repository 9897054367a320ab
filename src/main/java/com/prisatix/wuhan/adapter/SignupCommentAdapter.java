/*
 * Lists comments from a CommtentEntity. Each row shows the author's nickname, the text, the date
 * part of the publish time, and an avatar loaded from a URL into a round image view. Views are
 * cached per row through a ViewHolder stored in the tag.
 */
package com.prisatix.wuhan.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.prisatix.wuhan.R;
import com.prisatix.wuhan.entity.CommtentEntity;
import com.prisatix.wuhan.entity.CommtentEntity.Entity;
import com.prisatix.wuhan.view.XCRoundImageViewByXfermode;

public class SignupCommentAdapter extends BaseAdapter {

	private Activity activity;
	private CommtentEntity data;

	public SignupCommentAdapter(Activity activity, CommtentEntity data) {
		this.activity = activity;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.getElements().size();
	}

	@Override
	public Entity getItem(int position) {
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
					R.layout.adapteritem_signupcomment, null);

			// 初始化组件进行缓存
			TextView holdername = (TextView) convertView
					.findViewById(R.id.name);
			TextView holdercont = (TextView) convertView
					.findViewById(R.id.cont);
			TextView holderdate = (TextView) convertView
					.findViewById(R.id.date);
			XCRoundImageViewByXfermode holderface = (XCRoundImageViewByXfermode) convertView
					.findViewById(R.id.face);

			holder.holdercont = holdercont;
			holder.holderdate = holderdate;
			holder.holderface = holderface;
			holder.holdername = holdername;

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The element is fetched once and reused for every field of the row.
		Entity entity = data.getElements().get(position);
		holder.holdername.setText(entity.getNickname());
		holder.holdercont.setText(entity.getContents());
		// Keeps the text before the first space and turns slashes into dots: "Y/M/D h:m" becomes
		// "Y.M.D". Text with no space is kept whole before the replace.
		holder.holderdate.setText(entity.getPubdate().split(" ")[0].replace("/",
				"."));

		// A new BitmapUtils is made on each bind, so the load-failure image must be set on each
		// new instance.
		BitmapUtils utils = new BitmapUtils(activity);
		// Shows the testhead drawable when the avatar URL fails to load.
		utils.configDefaultLoadFailedImage(R.drawable.testhead);
		// The failure image is set before display() is called.
		utils.display(holder.holderface, entity.getUserimg());

		return convertView;
	}

	class ViewHolder {
		TextView holdername;
		TextView holdercont;
		TextView holderdate;
		XCRoundImageViewByXfermode holderface;

	}

}
