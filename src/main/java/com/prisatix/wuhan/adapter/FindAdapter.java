/*
 * Lists users from a FindUserEntity, one row per element, showing nickname, avatar and a combined
 * gender and age badge. getView inflates the row and caches its three views in a ViewHolder on
 * first use, then rebinds them on every call. The avatar loads through BitmapUtils with a fallback
 * image on failure. The badge's background and left icon are picked from the entity's gender
 * value.
 */
package com.prisatix.wuhan.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.prisatix.wuhan.R;
import com.prisatix.wuhan.entity.FindUserEntity;
import com.prisatix.wuhan.view.XCRoundImageViewByXfermode;

public class FindAdapter extends BaseAdapter {

    private Activity activity;
    private FindUserEntity data;
    /**
     * Holds the gender icon chosen in the latest getView call. It is only read within that same
     * call.
     */
    private Drawable drawable;

    public FindAdapter(Activity activity, FindUserEntity data) {
        this.activity = activity;
        this.data = data;
    }

    @Override
    public int getCount() {
        // Count and items are read from the element list on each call, so the list must be
        // non-null while the adapter is attached.
        return data.getElements().size();
    }

    @Override
    public FindUserEntity.Entity getItem(int i) {
        return data.getElements().get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = View.inflate(activity, R.layout.adapteritem_find, null);
            TextView name = (TextView) view.findViewById(R.id.name);
            TextView gengerandage = (TextView) view.findViewById(R.id.gengerandage);
            XCRoundImageViewByXfermode face = (XCRoundImageViewByXfermode) view.findViewById(R.id.face);
            holder.holderface = face;
            holder.holdergengerandage = gengerandage;
            holder.holdername = name;
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // The row is bound by its index in the element list, which getItem also uses.
        final FindUserEntity.Entity entity = data.getElements().get(i);
        holder.holdername.setText(entity.getNickname());
        // A new BitmapUtils is built for each bound row. If the avatar fails to load, the default
        // head image is shown instead.
        BitmapUtils bitmapUtils = new BitmapUtils(activity);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.testhead);
        bitmapUtils.display(holder.holderface, entity.getFace());
        holder.holdergengerandage.setText(entity.getAge());
        // Only an exact match with the checked gender string gives the male style. Any other
        // value, null included, falls to the female style.
        if ("男".equals(entity.getGender())) {
            holder.holdergengerandage.setBackgroundResource(R.drawable.icon_gender_male_background);
            drawable = activity.getResources().getDrawable(R.drawable.icon_white_gender_male);
        } else {
            holder.holdergengerandage.setBackgroundResource(R.drawable.icon_gender_female_background);
            drawable = activity.getResources().getDrawable(R.drawable.icon_white_gender_female);
        }
        // setCompoundDrawables draws nothing unless bounds are set, so the icon is first sized to
        // its minimum width and height.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        holder.holdergengerandage.setCompoundDrawables(drawable, null, null, null);
        return view;
    }

    class ViewHolder {
        TextView holdername;
        TextView holdergengerandage;
        XCRoundImageViewByXfermode holderface;
    }
}
