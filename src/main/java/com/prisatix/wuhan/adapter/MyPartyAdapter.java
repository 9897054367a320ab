/*
 * Shows a list of party entries held in an EventEntity and lets the user delete one on the server.
 * getView inflates a row once, caches its views in a ViewHolder, and writes the row's current
 * position into the delete icon's tag on every bind. DelectClick reads that tag when the icon is
 * tapped, posts the entry's id, and shows a progress dialog until the reply comes. When the JSON
 * reply has res 1, the entry is removed from data.getElements() and the list is redrawn; any other
 * res shows the server's message.
 */
package com.prisatix.wuhan.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.prisatix.wuhan.app.AppContoroller;
import com.prisatix.wuhan.R;
import com.prisatix.wuhan.entity.EventEntity;
import com.prisatix.wuhan.entity.OnlyHint;
import com.prisatix.wuhan.util.progressDialog;
import com.prisatix.wuhan.view.XCRoundImageViewByXfermode;

public class MyPartyAdapter extends BaseAdapter {
    /**
     * Single source for the rows: the count, each item and every delete go through
     * data.getElements().
     */
    private EventEntity data;
    private Activity activity;
    /**
     * Holds the gender icon of the row being bound; getView assigns it on both gender branches
     * before using it.
     */
    private Drawable drawable;

    public MyPartyAdapter(Activity activity, EventEntity data) {
        this.activity = activity;
        this.data = data;
    }

    @Override
    public int getCount() {
        // An empty element list gives zero rows, so getView is never called.
        return data.getElements().size();
    }

    @Override
    public EventEntity.Entity getItem(int position) {
        return data.getElements().get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they are not stable across a delete.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Rows are inflated only when the list has no view to recycle, so the click listener is
        // attached once per row view and keeps the holder, not a position.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(activity, R.layout.adapter_myparty, null);
            XCRoundImageViewByXfermode img = (XCRoundImageViewByXfermode) convertView.findViewById(R.id.img);
            TextView name = (TextView) convertView.findViewById(R.id.name);
            TextView title = (TextView) convertView.findViewById(R.id.title);
            TextView contest = (TextView) convertView.findViewById(R.id.contest);
            TextView commentcount = (TextView) convertView.findViewById(R.id.commentcount);
            TextView baomingcount = (TextView) convertView.findViewById(R.id.baomingcount);
            TextView genderandage = (TextView) convertView.findViewById(R.id.genderandage);
            ImageView delect = (ImageView) convertView.findViewById(R.id.delect);

            holder.holderdelect = delect;
            holder.holderimg = img;
            holder.holdername = name;
            holder.holdertitle = title;
            holder.holdercontest = contest;
            holder.holdercommentcount = commentcount;
            holder.holderbaomingcount = baomingcount;
            holder.holdergenderandage = genderandage;
            // The position tag is written here for new rows and again in the else branch for
            // recycled ones; without the rewrite, a recycled row's icon would still point at the
            // entry it was first built for.
            holder.holderdelect.setTag(position);
            holder.holderdelect.setOnClickListener(new DelectClick(holder));
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
            holder.holderdelect.setTag(position);
        }
        EventEntity.Entity entity = data.getElements().get(position);
        holder.holdertitle.setText(entity.getTitle());
        holder.holdercontest.setText(entity.getContents());
        // Both counts use %s, so a null count is shown as the text "null" after the label.
        holder.holderbaomingcount.setText(String.format("报名  %s", entity.getBaomingcount()));
        holder.holdercommentcount.setText(String.format("评论  %s", entity.getCommentcount()));
        // BitmapUtils is built for each bound row; the failure image is set before display is
        // called.
        BitmapUtils bitmapUtils = new BitmapUtils(activity);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.testhead);
        // The face URL loads asynchronously into the round image; if loading fails, testhead is
        // shown.
        bitmapUtils.display(holder.holderimg, entity.getFace());
        // Only an exact 男 picks the male icon and background; any other value, including null,
        // falls to the female pair.
        if ("男".equals(entity.getGender())) {
            drawable = activity.getResources().getDrawable(
                    R.drawable.icon_white_gender_male);
            holder.holdergenderandage
                    .setBackgroundResource(R.drawable.icon_gender_male_background);
        } else {
            drawable = activity.getResources().getDrawable(
                    R.drawable.icon_white_gender_female);
            holder.holdergenderandage
                    .setBackgroundResource(R.drawable.icon_gender_female_background);
        }
        holder.holdername.setText(entity.getNickname());
        // setCompoundDrawables draws with the drawable's own bounds, so without this call the icon
        // would have zero size and not appear.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                drawable.getMinimumHeight());
        holder.holdergenderandage.setText(entity.getAge());
        holder.holdergenderandage.setCompoundDrawables(drawable, null, null,
                null);
        return convertView;
    }

    class ViewHolder {
        XCRoundImageViewByXfermode holderimg;
        TextView holdername;
        TextView holdertitle;
        TextView holdercontest;
        TextView holdercommentcount;
        TextView holderbaomingcount;
        TextView holdergenderandage;
        ImageView holderdelect;
    }

    /**
     * One instance per inflated row view; it finds the current entry through the position tag on
     * the holder's delete icon.
     */
    class DelectClick implements View.OnClickListener {
        private String delecturl = AppContoroller.url("http://203.0.113.10:8051/json/information/delete.aspx");
        private ViewHolder holder;

        public DelectClick(ViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            // The tag holds an Integer, which the cast unboxes; it is always set before the
            // listener can fire.
            int tag = (int) holder.holderdelect.getTag();
            delete(tag);
        }

        private void delete(final int tag) {
            RequestParams params = new RequestParams();
            // The row is taken when the request is built and removed as itself when the response
            // arrives, so rows that shift meanwhile are left alone.
            final EventEntity.Entity entity = data.getElements().get(tag);
            // The id goes as a query-string parameter even though the request is a POST.
            params.addQueryStringParameter("id", entity.getId());
            HttpUtils httpUtils = new HttpUtils();
            httpUtils.send(HttpRequest.HttpMethod.POST, delecturl, params, new RequestCallBack<String>() {
                private progressDialog dialog;

                @Override
                public void onStart() {
                    dialog = new progressDialog();
                    dialog.ShowDialog(activity);
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    dialog.DisMiss();
                    // On a network failure the list is left unchanged and only a short message is
                    // shown.
                    Toast.makeText(activity, "操作失败，请重试！", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    dialog.DisMiss();
                    // The body is parsed as OnlyHint; res 1 means the delete succeeded, and
                    // anything else shows the returned msg.
                    OnlyHint onlyHint = new Gson().fromJson(responseInfo.result, OnlyHint.class);
                    if (onlyHint.getRes() == 1) {
                        // Removal is by object rather than index, matching the captured entity
                        // even if positions changed while the request ran.
                        data.getElements().remove(entity);
                        notifyDataSetChanged();
                    } else {
                        Toast.makeText(activity, onlyHint.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }
}
