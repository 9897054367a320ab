/*
 * Displays a grid of photos, each with a selection mark, and lets the user select at most
 * maxnumber of them. The selected state lives in each Photo's flag: getView draws the mark from
 * that flag, and SelectPic flips it on tap after counting the current selections with
 * CanSelectMore. After each change it sends a message with what 0 to the caller's handler, so the
 * caller can react to the new selection. At the limit, a tap on an unselected photo changes
 * nothing and only shows a toast.
 */
package com.prisatix.wuhan.adapter;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.prisatix.wuhan.R;
import com.prisatix.wuhan.entity.Photo;

import java.util.ArrayList;

public class PictureSelectAdapter extends BaseAdapter {
    private ArrayList<Photo> data;
    private Activity activity;
    private int picsize;
    /**
     * Supplied by the caller and shared by every row, unlike the adapters that build one per bind.
     */
    private BitmapUtils bitmapUtils;
    private Handler mhandler;
    /**
     * Upper bound on selected photos; with 0 nothing can be selected, because CanSelectMore is
     * then always false.
     */
    private int maxnumber;

    public PictureSelectAdapter(Activity activity, ArrayList<Photo> data, BitmapUtils bitmapUtils, int picsize, Handler mhandler, int maxnumber) {
        this.activity = activity;
        this.data = data;
        this.picsize = picsize;
        this.bitmapUtils = bitmapUtils;
        this.mhandler = mhandler;
        this.maxnumber = maxnumber;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Photo getItem(int position) {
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
            convertView = View.inflate(activity, R.layout.adapteritem_pictureselect, null);
            ImageView img = (ImageView) convertView.findViewById(R.id.img);
            ImageView select = (ImageView) convertView.findViewById(R.id.select);
            holder.holderimg = img;
            holder.view = select;
            // Each image is forced to a picsize-by-picsize square, once, when the row is inflated;
            // recycled rows keep that size.
            ViewGroup.LayoutParams layoutParams = holder.holderimg.getLayoutParams();
            layoutParams.width = picsize;
            layoutParams.height = picsize;
            holder.holderimg.setLayoutParams(layoutParams);
            holder.holderimg.setTag(position);
            holder.holderimg.setOnClickListener(new SelectPic(holder));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            // The position tag is rewritten on every recycle so SelectPic toggles the photo now
            // shown, not the one the row was built for.
            holder.holderimg.setTag(position);
        }
        // Selected photos get icon_cheakbox_notmal and unselected ones icon_cheakbox_select;
        // SelectPic uses the same pairing when it flips a flag.
        if (data.get(position).isSelected()) {
            holder.view.setImageResource(R.drawable.icon_cheakbox_notmal);
        } else {
            holder.view.setImageResource(R.drawable.icon_cheakbox_select);
        }

        bitmapUtils.display(holder.holderimg, data.get(position).getPhotoPath());
        return convertView;
    }

    class ViewHolder {
        ImageView holderimg;
        ImageView view;
    }

    class SelectPic implements View.OnClickListener {
        private ViewHolder holder;

        public SelectPic(ViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            int position = (int) holder.holderimg.getTag();
            boolean selected = data.get(position).isSelected();
            // Below the limit any tap toggles; for example, with maxnumber 3 and 2 selected,
            // tapping an unselected photo makes it the third.
            if (CanSelectMore()) {
                if (selected) {
                    holder.view.setImageResource(R.drawable.icon_cheakbox_select);
                    data.get(position).setSelected(false);
                } else {
                    holder.view.setImageResource(R.drawable.icon_cheakbox_notmal);
                    data.get(position).setSelected(true);
                }
                // A fresh Message is sent after each change; what 0 is the only code this adapter
                // sends.
                Message msg = new Message();
                msg.what = 0;
                mhandler.sendMessage(msg);
            } else {
                // At the limit only deselecting is allowed; for example, with maxnumber 3 and 3
                // selected, a selected photo can be cleared, but an unselected one only shows the
                // toast.
                if (selected) {
                    holder.view.setImageResource(R.drawable.icon_cheakbox_select);
                    data.get(position).setSelected(false);
                    Message msg = new Message();
                    msg.what = 0;
                    mhandler.sendMessage(msg);
                } else {
                    Toast.makeText(activity, "已达到可选最大值", Toast.LENGTH_SHORT).show();
                }
            }
        }

        // True while fewer than maxnumber photos are selected.
        private boolean CanSelectMore() {
            // The count is taken by collecting one entry per selected photo and comparing the
            // list's size, so every call scans all of data.
            ArrayList<Boolean> booleans = new ArrayList<>();
            for (int i = 0; i < data.size(); i++) {
                if (data.get(i).isSelected()) {
                    booleans.add(true);
                }
            }
            return booleans.size() < maxnumber;
        }
    }
}
