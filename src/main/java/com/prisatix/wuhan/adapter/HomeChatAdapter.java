/*
 * Renders a chat message list in which each entry's numeric type and direction map to one of eight
 * row kinds: text, image, red envelope and paid voice, each in a receive and a send form.
 * getItemViewType picks the kind, createViewByMessage inflates the matching layout, and getView
 * caches that kind's views in a ViewHolder and fills them. Image, envelope and voice rows get a
 * click listener created once per inflated view. Each listener reads the row position from its
 * view's tag, which getView refreshes when a view is recycled. Clicks open an enlarged image
 * screen, post a red-envelope claim to the server, or play the voice clip through a MediaPlayer.
 */
package com.prisatix.wuhan.adapter;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.prisatix.wuhan.PicMagnified;
import com.prisatix.wuhan.R;
import com.prisatix.wuhan.app.AppContoroller;
import com.prisatix.wuhan.entity.ChatDataEntity;
import com.prisatix.wuhan.entity.OnlyHint;
import com.prisatix.wuhan.util.progressDialog;
import com.prisatix.wuhan.view.XCRoundImageViewByXfermode;

import java.io.IOException;
import java.util.List;

/**
 * 聊天适配器
 */
public class HomeChatAdapter extends BaseAdapter {
    //接收到的是文字
    private static final int RECVTEXT = 0;
    //发送的是文字
    private static final int SENDTEXT = 1;
    //接收到的是图片
    private static final int RECVIMAGE = 2;
    //发送的是图片
    private static final int SENDIMAGE = 3;
    //接收到的是红包
    private static final int RECVREDENVELOPE = 4;
    //发送的是红包
    private static final int SENDREDENVELOPE = 5;
    //接收到的是付费语音
    private static final int RECVREDVOICE = 6;
    //发送的是付费语音
    private static final int SENDVOICE = 7;
    private Activity activity;
    private List<ChatDataEntity> data;
    private LayoutInflater inflater;

    public HomeChatAdapter(Activity activity, List<ChatDataEntity> data) {
        this.activity = activity;
        this.data = data;
        // Built once from the activity and used by createViewByMessage for every row layout.
        inflater = LayoutInflater.from(this.activity);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public ChatDataEntity getItem(int i) {
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // The kind is computed before the recycle check because ListView only passes back a
        // convertView of the same view type. A recycled holder therefore has the fields this kind
        // needs.
        int type = getItemViewType(i);
        if (view == null) {
            holder = new ViewHolder();
            view = createViewByMessage(i);
            // Each kind looks up only the views its layout defines. Holder fields belonging to
            // other kinds stay null.
            if (type == RECVTEXT || type == SENDTEXT) {
                XCRoundImageViewByXfermode headpic = (XCRoundImageViewByXfermode) view.findViewById(R.id.headpic);
                TextView name = (TextView) view.findViewById(R.id.name);
                ImageView gender = (ImageView) view.findViewById(R.id.gender);
                TextView age = (TextView) view.findViewById(R.id.age);
                TextView time = (TextView) view.findViewById(R.id.time);
                TextView contents = (TextView) view.findViewById(R.id.contents);
                holder.headpic = headpic;
                holder.holderage = age;
                holder.holdercontents = contents;
                holder.holdergender = gender;
                holder.holdername = name;
                holder.holdertime = time;
            } else if (type == RECVIMAGE || type == SENDIMAGE) {
                ImageView img = (ImageView) view.findViewById(R.id.img);
                XCRoundImageViewByXfermode headpic = (XCRoundImageViewByXfermode) view.findViewById(R.id.headpic);
                holder.holderimg = img;
                holder.headpic = headpic;
                // The stored position lets ImageClick find the entry. It is refreshed below
                // whenever the view is recycled.
                holder.holderimg.setTag(i);
                holder.holderimg.setOnClickListener(new ImageClick(holder));
            } else if (type == RECVREDENVELOPE || type == SENDREDENVELOPE) {
                XCRoundImageViewByXfermode headpic = (XCRoundImageViewByXfermode) view.findViewById(R.id.headpic);
                LinearLayout ll = (LinearLayout) view.findViewById(R.id.ll_envelope);
                holder.headpic = headpic;
                holder.holder_ll_envelope = ll;
                holder.holder_ll_envelope.setTag(i);
                holder.holder_ll_envelope.setOnClickListener(new EnvelopeClick(holder));
            } else if (type == RECVREDVOICE || type == SENDVOICE) {
                // Voice rows keep only the clickable container and the avatar. The clip source is
                // read from the entry when it is clicked.
                LinearLayout ll = (LinearLayout) view.findViewById(R.id.payvoice);
                holder.H_ll_payvoice = ll;
                holder.H_ll_payvoice.setTag(i);
                holder.H_ll_payvoice.setOnClickListener(new PayVoice(holder));
                XCRoundImageViewByXfermode headpic = (XCRoundImageViewByXfermode) view.findViewById(R.id.headpic);
                holder.headpic = headpic;
            }
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
            // Text rows need no tag refresh because they carry no click listener.
            if (type == RECVIMAGE || type == SENDIMAGE) {
                holder.holderimg.setTag(i);
            }
            if (type == RECVREDENVELOPE || type == SENDREDENVELOPE) {
                holder.holder_ll_envelope.setTag(i);
            }
            if (type == RECVREDVOICE || type == SENDVOICE) {
                holder.H_ll_payvoice.setTag(i);
            }
        }
        //填充资源数据
        if (type == RECVTEXT || type == SENDTEXT) {
            ChatDataEntity entity = data.get(i);
            BitmapUtils bitmapUtils = new BitmapUtils(activity);
            bitmapUtils.configDefaultLoadFailedImage(R.drawable.icon_default_face);
            // The avatar falls back to the default face image when loading fails.
            bitmapUtils.display(holder.headpic, entity.getUserimg());
            holder.holderage.setText(entity.getAge());
            holder.holdercontents.setText(entity.getContents());
            // An exact match with the checked gender string gives the male icon. Anything else,
            // including null, gives the female icon.
            if ("男".equals(entity.getGender())) {
                holder.holdergender.setImageResource(R.drawable.icon_gender_male);
            } else {
                holder.holdergender.setImageResource(R.drawable.icon_gender_female);
            }
            holder.holdername.setText(entity.getNickname());
            // pubdate is split at the first space, and the time part is split on colons to show
            // hours and minutes only. For example, "day 14:07:59" shows "14:07". A value with no
            // space, or a time with no colon, throws ArrayIndexOutOfBoundsException.
            String[] split = entity.getPubdate().split(" ")[1].split(":");
            holder.holdertime.setText(String.format("%s:%s", split[0], split[1]));
        } else if (type == RECVIMAGE || type == SENDIMAGE) {
            ChatDataEntity entity = data.get(i);
            BitmapUtils bitmapUtils = new BitmapUtils(activity);
            bitmapUtils.configDefaultLoadFailedImage(R.drawable.icon_default_face);
            bitmapUtils.display(holder.headpic, entity.getUserimg());
            // For image rows the message contents are the image URL, loaded into the image view.
            bitmapUtils.display(holder.holderimg, entity.getContents());
        } else if (type == RECVREDENVELOPE || type == SENDREDENVELOPE) {
            ChatDataEntity entity = data.get(i);
            BitmapUtils bitmapUtils = new BitmapUtils(activity);
            bitmapUtils.configDefaultLoadFailedImage(R.drawable.icon_default_face);
            bitmapUtils.display(holder.headpic, entity.getUserimg());
            bitmapUtils.display(holder.holderimg, entity.getContents());
        } else if (type == RECVREDVOICE || type == SENDVOICE) {
            ChatDataEntity entity = data.get(i);
            BitmapUtils bitmapUtils = new BitmapUtils(activity);
            bitmapUtils.configDefaultLoadFailedImage(R.drawable.icon_default_face);
            bitmapUtils.display(holder.headpic, entity.getUserimg());
        }
        return view;
    }

    @Override
    public int getViewTypeCount() {
        // Matches the eight row kind constants, 0 through 7.
        return 8;
    }

    @Override
    public int getItemViewType(int position) {
        ChatDataEntity entity = data.get(position);
        // type is parsed from a string, so a non-numeric value throws NumberFormatException.
        // Direction 1 selects the receive form and 2 the send form; for example, type 2 with
        // direction 2 gives SENDIMAGE (3). Only types 1, 2, 4 and 5 are mapped; any other type or
        // direction returns -1.
        int type = Integer.parseInt(entity.getType());
        if (type == 1 && entity.getDirection() == 1) {
            return RECVTEXT;
        } else if (type == 1 && entity.getDirection() == 2) {
            return SENDTEXT;
        } else if (type == 2 && entity.getDirection() == 1) {
            return RECVIMAGE;
        } else if (type == 2 && entity.getDirection() == 2) {
            return SENDIMAGE;
        } else if (type == 4 && entity.getDirection() == 1) {
            return RECVREDENVELOPE;
        } else if (type == 4 && entity.getDirection() == 2) {
            return SENDREDENVELOPE;
        } else if (type == 5 && entity.getDirection() == 1) {
            return RECVREDVOICE;
        } else if (type == 5 && entity.getDirection() == 2) {
            return SENDVOICE;
        }
        return -1;
    }

    /**
     * One holder class serves all eight kinds, and each kind fills only its own subset of fields.
     */
    class ViewHolder {
        XCRoundImageViewByXfermode headpic;
        TextView holdername;
        ImageView holdergender;
        TextView holderage;
        TextView holdertime;
        TextView holdercontents;
        ImageView holderimg;
        LinearLayout holder_ll_envelope;
        LinearLayout H_ll_payvoice;
    }

    /**
     * Inflates the layout for the row kind with no parent. A -1 kind gets a bare, empty View.
     */
    private View createViewByMessage(int i) {
        View view = null;
        int type = getItemViewType(i);
        switch (type) {
            case RECVTEXT:
                view = inflater.inflate(R.layout.adapteritem_text_homechat_receive, null);
                break;
            case SENDTEXT:
                view = inflater.inflate(R.layout.adapteritem_text_homechat_send, null);
                break;
            case RECVIMAGE:
                view = inflater.inflate(R.layout.adapteritem_img_homechat_receive, null);
                break;
            case SENDIMAGE:
                view = inflater.inflate(R.layout.adapteritem_img_homechat_send, null);
                break;
            case RECVREDENVELOPE:
                view = inflater.inflate(R.layout.adapteritem_envelope_homechat_receive, null);
                break;
            case SENDREDENVELOPE:
                view = inflater.inflate(R.layout.adapteritem_envelope_homechat_send, null);
                break;
            case RECVREDVOICE:
                view = inflater.inflate(R.layout.adapteritem_voice_homechat_receive, null);
                break;
            case SENDVOICE:
                view = inflater.inflate(R.layout.adapteritem_voice_homechat_send, null);
                break;
            default:
                view = new View(activity);
                break;
        }
        return view;

    }

    class ImageClick implements View.OnClickListener {
        private ViewHolder holder;

        public ImageClick(ViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onClick(View view) {
            // The position comes from the tag set in getView. The entry's contents go to
            // PicMagnified under the "imgurl" extra.
            int position = (int) holder.holderimg.getTag();
            ChatDataEntity entity = data.get(position);
            Intent intent = new Intent();
            intent.setClass(activity, PicMagnified.class);
            intent.putExtra("imgurl", entity.getContents());
            activity.startActivity(intent);
        }
    }

    /**
     * 接收到的红包点击领取
     */
    class EnvelopeClick implements View.OnClickListener {
        private ViewHolder holder;
        /**
         * The endpoint is built through AppContoroller.url once for each listener instance.
         */
        private String moneyurl = AppContoroller.url("http://203.0.113.10:8051/json/redmoney/add.aspx");

        public EnvelopeClick(ViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onClick(View view) {
            int position = (int) holder.holder_ll_envelope.getTag();
            ChatDataEntity entity = data.get(position);
            // Only received envelopes (direction 1) start a claim; clicks on sent ones do nothing.
            if (entity.getDirection() == 1) {
                AddRedmoney(entity.getRedmoneyid());
            }
        }

        private void AddRedmoney(int redmoneyid) {
            RequestParams params = new RequestParams();
            // The POST sends the current member id and the envelope id as query-string parameters.
            params.addQueryStringParameter("memberid", AppContoroller.getController().getMemberid());
            params.addQueryStringParameter("redmoneyid", String.valueOf(redmoneyid));
            HttpUtils httpUtils = new HttpUtils();
            httpUtils.send(HttpRequest.HttpMethod.POST, moneyurl, params, new RequestCallBack<String>() {
                private progressDialog dialog;

                @Override
                public void onStart() {
                    // The dialog shown here is dismissed in both the failure and the success
                    // callback.
                    dialog = new progressDialog();
                    dialog.ShowDialog(activity);
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    dialog.DisMiss();
                    Toast.makeText(activity, "操作失败", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    dialog.DisMiss();
                    Log.e("=红包领取=", responseInfo.result);
                    Gson gson = new Gson();
                    // The reply is parsed as OnlyHint and its msg text is shown as a toast, so the
                    // server's wording reports the outcome.
                    OnlyHint hint = gson.fromJson(responseInfo.result, OnlyHint.class);
                    Toast.makeText(activity, hint.getMsg(), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * 付费语音的播放
     */
    class PayVoice implements View.OnClickListener {

        /**
         * One player per listener, and so per inflated voice view. It is created lazily and
         * dropped after playback completes.
         */
        private MediaPlayer mp;
        private ViewHolder holder;

        public PayVoice(ViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onClick(View view) {
            int position = (int) holder.H_ll_payvoice.getTag();
            ChatDataEntity entity = data.get(position);
            String contents = entity.getContents();
            Log.e("===", contents);
            // The completion listener releases the player and clears the field, so the next click
            // builds a fresh one.
            if (mp == null) {
                mp = new MediaPlayer();
                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer player) {
                        // Releasing in the completion callback frees the player's resources as
                        // soon as the clip ends.
                        player.release();
                        mp = null;
                    }
                });
            }
            try {
                // Calling reset before setDataSource lets a player still held from an earlier
                // click take a new source. prepare is the blocking form, so start runs only after
                // the clip at the contents URL is ready.
                mp.reset();
                mp.setDataSource(contents);
                mp.prepare();
                mp.start();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
