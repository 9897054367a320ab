/*
 * Binds nearby-people entries to rows of the adapteritem_homenearbypeople layout, reusing a
 * ViewHolder kept in each row's tag. Each bind writes the distance, a nickname with a fallback, a
 * gender-dependent icon and background, and the age. It then loads the avatar through a
 * BitmapUtils made for that call.
 */
package com.prisatix.wuhan.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.prisatix.wuhan.R;
import com.prisatix.wuhan.entity.NearPeopleEntity;
import com.prisatix.wuhan.view.XCRoundImageViewByXfermode;

public class HomeNearbyPeopleAdapter extends BaseAdapter {

	private Activity activity;
	private NearPeopleEntity data;

	public HomeNearbyPeopleAdapter(Activity activity, NearPeopleEntity data) {
		super();
		this.activity = activity;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.getElements().size();
	}

	@Override
	public NearPeopleEntity.Entity getItem(int position) {
		return data.getElements().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Lookups happen once per inflated row; recycled rows get their holder back from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(activity,
					R.layout.adapteritem_homenearbypeople, null);
			XCRoundImageViewByXfermode img = (XCRoundImageViewByXfermode) convertView
					.findViewById(R.id.img);
			TextView name = (TextView) convertView.findViewById(R.id.name);
			TextView distance = (TextView) convertView
					.findViewById(R.id.distance);
			TextView genderandage = (TextView) convertView
					.findViewById(R.id.genderandage);

			holder.holderimg = img;
			holder.holdername = name;
			holder.holderdistance = distance;
			holder.holdergenderandage = genderandage;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		NearPeopleEntity.Entity entity = data.getElements().get(position);
		holder.holderdistance.setText(entity.getDistance());
		// TextUtils.isEmpty covers both null and an empty string, so either one shows the fixed
		// "新用户" text.
		holder.holdername
				.setText(TextUtils.isEmpty(entity.getNickname()) ? "新用户"
						: entity.getNickname());
		// A null gender, or any value other than the literal, selects the female icon and
		// background.
		if ("男".equals(entity.getGender())) {
			drawable = activity.getResources().getDrawable(
					R.drawable.icon_white_gender_male);
			holder.holdergenderandage
					.setBackgroundResource(R.drawable.icon_gender_male_background);
		}

		else {
			drawable = activity.getResources().getDrawable(
					R.drawable.icon_white_gender_female);
			holder.holdergenderandage
					.setBackgroundResource(R.drawable.icon_gender_female_background);
		}
		// setCompoundDrawables uses the bounds already on the drawable, so they are set to its
		// minimum size before the call.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		holder.holdergenderandage.setCompoundDrawables(drawable, null, null,
				null);
		// String.valueOf hands setText a string, so the resource-id overload of setText is never
		// chosen.
		holder.holdergenderandage.setText(String.valueOf(entity.getAge()));
		// A new BitmapUtils is built on each bind, so the fallback image has to be configured
		// again every time.
		BitmapUtils bitmapUtils = new BitmapUtils(activity);
		// Configured before display, so a missing or failed avatar shows this fallback image.
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.testhead);
		bitmapUtils.display(holder.holderimg, entity.getFace());
		return convertView;
	}

	/**
	 * Holds the icon chosen in the current getView call; each call assigns it before use.
	 */
	private Drawable drawable;

	class ViewHolder {
		XCRoundImageViewByXfermode holderimg;
		TextView holdername, holderdistance, holdergenderandage;
	}
}
