/*
 * Binds a friend list to rows and acts as a SectionIndexer keyed on the first character of each
 * item's first letter. getSectionForPosition turns a position into that character's code, and
 * getPositionForSection scans for the first item with that code. getView combines the two to show
 * the letter header only on the first row of each group. Headers line up with groups only when
 * items sharing a letter are contiguous, and every item needs a non-empty first letter.
 */
package com.prisatix.wuhan.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.prisatix.wuhan.R;
import com.prisatix.wuhan.entity.FriendsEntity;
import com.prisatix.wuhan.view.XCRoundImageViewByXfermode;

public class MyFriendAdapter extends BaseAdapter implements SectionIndexer {

	private FriendsEntity data;
	private Activity activity;

	public MyFriendAdapter(Activity activity, FriendsEntity data) {
		super();
		this.activity = activity;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.getElements().size();
	}

	@Override
	public FriendsEntity.Entity getItem(int position) {
		return data.getElements().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(activity, R.layout.adapteritem_myfriend,
					null);
			TextView name = (TextView) convertView.findViewById(R.id.name);
			TextView gengerandage = (TextView) convertView
					.findViewById(R.id.gengerandage);
			TextView tvletter = (TextView) convertView
					.findViewById(R.id.tvletter);

			XCRoundImageViewByXfermode face = (XCRoundImageViewByXfermode) convertView
					.findViewById(R.id.face);

			holder.holdername = name;
			holder.holdergengerandage = gengerandage;
			holder.holderface = face;
			holder.holdertvletter = tvletter;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		FriendsEntity.Entity entity = data.getElements().get(position);
		holder.holdername.setText(entity.getNickname());

		BitmapUtils bitmapUtils = new BitmapUtils(activity);
		bitmapUtils.display(holder.holderface, entity.getImgurl());

		// A null gender, like any non-matching value, takes the female icon and background.
		if ("男".equals(entity.getGender())) {
			drawable = activity.getResources().getDrawable(
					R.drawable.icon_white_gender_male);
			holder.holdergengerandage
					.setBackgroundResource(R.drawable.icon_gender_male_background);
		}

		else {
			drawable = activity.getResources().getDrawable(
					R.drawable.icon_white_gender_female);
			holder.holdergengerandage
					.setBackgroundResource(R.drawable.icon_gender_female_background);
		}

		// Bounds must be set because setCompoundDrawables draws with the drawable's existing
		// bounds.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		holder.holdergengerandage.setText(entity.getAge());
		holder.holdergengerandage.setCompoundDrawables(drawable, null, null,
				null);

		// With first letters A, A, B, positions 0 and 2 are the first of their section and show
		// the header, while position 1 maps back to 0 and hides it.
		int section = getSectionForPosition(position);
		if (position == getPositionForSection(section)) {
			holder.holdertvletter.setVisibility(View.VISIBLE);
			holder.holdertvletter.setText(entity.getFirstletter());
		} else {
			holder.holdertvletter.setVisibility(View.GONE);
		}
		return convertView;
	}

	class ViewHolder {
		TextView holdername, holdergengerandage, holdertvletter;
		XCRoundImageViewByXfermode holderface;
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	/**
	 * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
	 * 
	 * @param sectionIndex
	 * @return
	 */
	@Override
	public int getPositionForSection(int sectionIndex) {
		// A linear scan from the top, so every bound row costs a pass over the list up to its
		// group's first item; with no match the result is -1.
		for (int i = 0; i < getCount(); i++) {
			char firstChar = getItem(i).getFirstletter().charAt(0);
			if (firstChar == sectionIndex) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * 获取该位置的分类的首字母的Char ascii值
	 * 
	 * @param position
	 * @return
	 */
	@Override
	public int getSectionForPosition(int position) {
		// Returns the char code, for example 65 for a first letter starting with A, which
		// getPositionForSection then compares against.
		return getItem(position).getFirstletter().charAt(0);
	}

	private Drawable drawable;
}
