/*
 * Binds a list of events to rows built from the adapteritem_homedvent layout and runs the sign-up
 * flow for each row. getView fills a cached ViewHolder from the entity at the row's position. Rows
 * not yet signed up get a SignupClick that holds that position. A tap opens LoginActivity when
 * there is no member id; otherwise it confirms in a dialog and posts the sign-up. On a success
 * result the entity is flagged and the visible row is redrawn through the ListView passed to
 * SetListview.
 */
package com.prisatix.wuhan.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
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
import com.prisatix.wuhan.LoginActivity;
import com.prisatix.wuhan.R;
import com.prisatix.wuhan.app.AppContoroller;
import com.prisatix.wuhan.entity.EventEntity;
import com.prisatix.wuhan.entity.OnlyHint;
import com.prisatix.wuhan.util.progressDialog;
import com.prisatix.wuhan.view.AlertDialog;
import com.prisatix.wuhan.view.XCRoundImageViewByXfermode;

public class HomeEventAdapter extends BaseAdapter {

	/**
	 * Shared with the caller: getCount, getView and the sign-up callback all read its element
	 * list, and a successful sign-up writes the flag back into it.
	 */
	private EventEntity data;
	private Activity activity;

	public HomeEventAdapter(Activity activity, EventEntity data) {
		super();
		this.activity = activity;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.getElements().size();
	}

	@Override
	public EventEntity.Entity getItem(int position) {
		return data.getElements().get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids follow list order rather than the entity.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Views are inflated and looked up only once per new row; later binds reuse the holder
		// stored as the view's tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(activity,
					R.layout.adapteritem_homedvent, null);

			RadioButton signnup = (RadioButton) convertView
					.findViewById(R.id.signnup);
			XCRoundImageViewByXfermode img = (XCRoundImageViewByXfermode) convertView
					.findViewById(R.id.img);

			TextView name = (TextView) convertView.findViewById(R.id.name);
			TextView distance = (TextView) convertView
					.findViewById(R.id.distance);

			TextView title = (TextView) convertView.findViewById(R.id.title);
			TextView contest = (TextView) convertView
					.findViewById(R.id.contest);
			TextView commentcount = (TextView) convertView
					.findViewById(R.id.commentcount);
			TextView baomingcount = (TextView) convertView
					.findViewById(R.id.baomingcount);

			TextView genderandage = (TextView) convertView
					.findViewById(R.id.genderandage);

			holder.holdersignnup = signnup;
			holder.holderimg = img;
			holder.holdername = name;
			holder.holderdistance = distance;
			holder.holdertitle = title;
			holder.holdercontest = contest;
			holder.holdercommentcount = commentcount;
			holder.holderbaomingcount = baomingcount;
			holder.holdergenderandage = genderandage;

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		EventEntity.Entity entity = data.getElements().get(position);
		holder.holdertitle.setText(entity.getTitle());
		holder.holdercontest.setText(entity.getContents());
		// With a count of 3 the text reads "报名  3"; %s formats the count through String.valueOf,
		// whatever its type.
		holder.holderbaomingcount.setText(String.format("报名  %s",
				entity.getBaomingcount()));
		holder.holderdistance.setText(entity.getDistance());
		holder.holdercommentcount.setText(String.format("评论  %s",
				entity.getCommentcount()));

		// The load-failed image is configured before display is called, so it applies to
		// the image requested here.
		BitmapUtils bitmapUtils = new BitmapUtils(activity);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.testhead);
		bitmapUtils.display(holder.holderimg, entity.getFace());
		// Comparing from the literal side also handles a null gender, which, like any other
		// non-matching value, falls to the female icon and background.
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
		holder.holdername.setText(entity.getNickname());
		// setCompoundDrawables draws with the bounds already on the drawable, so they are set to
		// its minimum size first; without this the icon has no size to draw at.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		holder.holdergenderandage.setText(entity.getAge());
		holder.holdergenderandage.setCompoundDrawables(drawable, null, null,
				null);

		// Because rows are recycled, both branches set the background and clickability on every
		// bind; a signed-up row may keep an earlier listener, but setClickable(false) keeps taps
		// from reaching it.
		if (!entity.isIsbaoming()) {
			holder.holdersignnup
					.setBackgroundResource(R.drawable.select_signup_background);
			// A new listener on each bind captures the current position, so a recycled view never
			// signs up for the item it showed before.
			holder.holdersignnup.setOnClickListener(new SignupClick(position));
			holder.holdersignnup.setClickable(true);
		}else {
			holder.holdersignnup.setBackgroundResource(R.drawable.icon_signup_end);
			holder.holdersignnup.setClickable(false);
		}
		return convertView;
	}

	/**
	 * Holds the gender icon picked in the current getView call; every call assigns it before using
	 * it.
	 */
	private Drawable drawable;

	class ViewHolder {
		RadioButton holdersignnup;
		XCRoundImageViewByXfermode holderimg;
		TextView holdername, holderdistance, holdertitle, holdercontest,
				holdercommentcount, holderbaomingcount, holdergenderandage;
	}

	/**
	 * Handles a tap on one row's sign-up button; position is the row's index into data's element
	 * list at bind time.
	 */
	class SignupClick implements View.OnClickListener {
		private int position;
		private String addurl = AppContoroller.url("http://203.0.113.10:8051/json/registration/add.aspx");

		public SignupClick(int position) {
			super();
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// Without a member id the login screen opens and no request is sent.
			if (AppContoroller.getController().getMemberid() == null) {
				Intent intent = new Intent();
				intent.setClass(activity, LoginActivity.class);
				activity.startActivity(intent);
			} else {
				ShowPrompt();
			}
		}

		/**
		 * Only the positive button leads to HttpPostSend; the negative button's handler does
		 * nothing of its own.
		 */
		private void ShowPrompt() {
			new AlertDialog(activity).builder().setTitle("报名")
					.setMsg("如果活动报名成功，将向发起人发送短信通知，确认报名？")
					.setPositiveButton("确认报名", new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							HttpPostSend();
						}
					}).setNegativeButton("取消", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
						}
					}).show();
		}

		/**
		 * Both values go in the query string of a POST: memberid comes from AppContoroller and
		 * toid is the id of the entity at this listener's position.
		 */
		private void HttpPostSend() {
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("memberid", AppContoroller
					.getController().getMemberid());
			params.addQueryStringParameter("toid",
					data.getElements().get(position).getId());
			HttpUtils httpUtils = new HttpUtils();
			httpUtils.send(HttpRequest.HttpMethod.POST, addurl, params, new RequestCallBack<String>() {
				private progressDialog dialog;
				@Override
				public void onStart() {
					// The progress dialog is created here, and onFailure and onSuccess both
					// dismiss it, so they rely on onStart having run first.
					dialog = new progressDialog();
					dialog.ShowDialog(activity);
				}
				
				@Override
				public void onFailure(HttpException error, String msg) {
					dialog.DisMiss();
					Toast.makeText(activity, "操作失败", Toast.LENGTH_SHORT).show();
				}
				
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					dialog.DisMiss();
					Log.e("报名", responseInfo.result);
					// The body is parsed as OnlyHint; res equal to 1 counts as success, and any
					// other value shows the server's msg in a toast.
					OnlyHint onlyHint = new Gson().fromJson(responseInfo.result,OnlyHint.class );
					if (onlyHint.getRes() == 1) {
						// The entity is flagged too, so a rebind from the data shows the sign-up as done.
						data.getElements().get(position).setIsbaoming(true);
						onUpDataItem(position);
					}else {
						Toast.makeText(activity, onlyHint.getMsg(), Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
		/**
		 * 将可见区域内指定项显示为已报名
		 * @param index 数据中的位置
		 */
		 public void onUpDataItem(int index) {
		         //得到第一个可显示控件的位置，   
		         int visiblePosition = listView.getFirstVisiblePosition();    
		         //得到最后一个可显示控件的位置，
		         int visibleLast = listView.getLastVisiblePosition();   
		         //只有在可见区域才更新   
		         if (index - visiblePosition >= 0 && index <= visibleLast) {   
		             //得到要更新的item的view   
		             View view = listView.getChildAt(index - visiblePosition);    
		             // The child's tag is the ViewHolder set in getView, so its views are changed
		             // in place without a rebind; with first visible position 5, index 7 maps to
		             // child 2, and an index past the last visible position changes nothing.
		             ViewHolder holder = (ViewHolder) view.getTag();  
		             holder.holdersignnup.setBackgroundResource(R.drawable.icon_signup_end);
		             holder.holdersignnup.setClickable(false);
			             // Tapping a radio button leaves it checked, so the check is cleared along
			             // with setting the ended background.
			             holder.holdersignnup
			         .setChecked(false);
		         }
		}
	}

	/**
	 * Set through SetListview; onUpDataItem reads it to find on-screen rows, so it must be set
	 * before a sign-up succeeds.
	 */
	private ListView listView;

	public void SetListview(ListView listView) {
		this.listView = listView;
	}
}
