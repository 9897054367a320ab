/*
 * Shows the user's shipping addresses from a ReceiverListEntity as list rows, each with name,
 * phone, area plus address, a default checkbox, and delete and edit icons. getView binds each row
 * and attaches a fresh DelectClick and EditorClick that remember the row's position. DelectClick
 * sends the row's id to the server's delete endpoint, and if the reply has res 1 it removes that
 * element from the shared list and refreshes the list. EditorClick opens AddShippingAddress for a
 * result, passing the id. The adapter and both listeners read and change the same data object, so
 * a removal is seen by getCount and getView on the next refresh.
 */
package com.prisatix.wuhan.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.prisatix.wuhan.app.AppContoroller;
import com.prisatix.wuhan.AddShippingAddress;
import com.prisatix.wuhan.R;
import com.prisatix.wuhan.entity.OnlyHint;
import com.prisatix.wuhan.entity.ReceiverListEntity;
import com.prisatix.wuhan.entity.ReceiverListEntity.Entity;
import com.prisatix.wuhan.util.progressDialog;

public class ShippingAddressAdapter extends BaseAdapter {

	/**
	 * The list model shared with the inner listeners; DelectClick removes entries from its element
	 * list in place.
	 */
	private ReceiverListEntity data;
	/**
	 * Kept as an Activity rather than a Context because EditorClick needs startActivityForResult.
	 */
	private Activity context;

	public ShippingAddressAdapter(Activity context, ReceiverListEntity data) {
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		// Follows the live element list, so after a delete, notifyDataSetChanged makes the list
		// re-read a count one smaller.
		return data.getElements().size();
	}

	@Override
	public Entity getItem(int position) {
		return data.getElements().get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the id, so every item after a removed one gets an id one lower.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		// Child views are looked up only when a row view is first inflated; a recycled view gets
		// its cached holder back from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.adapteritem_address,
					null);
			TextView holdername = (TextView) convertView
					.findViewById(R.id.name);
			TextView holderphone = (TextView) convertView
					.findViewById(R.id.phone);
			TextView holderarea = (TextView) convertView
					.findViewById(R.id.area);
			CheckBox holderisdefault = (CheckBox) convertView
					.findViewById(R.id.isdefault);
			ImageView holderdelect = (ImageView) convertView
					.findViewById(R.id.delect);
			ImageView holdereditor = (ImageView) convertView
					.findViewById(R.id.editor);

			holder.holderarea = holderarea;
			holder.holderisdefault = holderisdefault;
			holder.holdername = holdername;
			holder.holderphone = holderphone;

			holder.holderdelect = holderdelect;
			holder.holdereditor = holdereditor;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.holdername.setText(data.getElements().get(position).getName());
		holder.holderphone
				.setText(data.getElements().get(position).getMobile());
		// Area and address are joined with no separator and then trimmed at both ends; for example
		// area " A " plus address "B " becomes "A B".
		holder.holderarea.setText((data.getElements().get(position).getArea() + data
				.getElements().get(position).getAddress()).trim());

		// The check is case-insensitive and only an exact "false" clears the box; "FALSE" unchecks
		// it, while "true", "0" or "" check it.
		if ("false".equals(data.getElements().get(position).getIsdefault()
				.toString().toLowerCase())) {
			holder.holderisdefault.setChecked(false);
		} else {
			holder.holderisdefault.setChecked(true);
		}

		// New listeners are made on every bind, so a recycled row view always deletes or edits the
		// item it now shows.
		holder.holderdelect.setOnClickListener(new DelectClick(position));
		holder.holdereditor.setOnClickListener(new EditorClick(position));

		return convertView;
	}

	/**
	 * Caches the row's child views so getView skips findViewById on recycled rows.
	 */
	class ViewHolder {
		TextView holdername;
		TextView holderphone;
		TextView holderarea;
		CheckBox holderisdefault;
		ImageView holderdelect;
		ImageView holdereditor;

	}

	/**
	 * 删除地址
	 */
	class DelectClick implements OnClickListener {

		/**
		 * The row position as it was when the view was bound, used as an index into the shared
		 * list.
		 */
		private int position;
		private String delecturl = AppContoroller.url("http://203.0.113.10:8051/json/member/receiver/delete.aspx");
		/**
		 * Holds the parsed reply to the most recent delete request.
		 */
		private OnlyHint onlyHint;

		public DelectClick(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			DelectItem();
		}

		private void DelectItem() {
			RequestParams params = new RequestParams();
			// The address id goes in the query string, even though the request is sent as a POST.
			params.addQueryStringParameter("id", data.getElements()
					.get(position).getId());

			HttpUtils util = new HttpUtils();
			util.send(HttpMethod.POST, delecturl, params,
					new RequestCallBack<String>() {

						private progressDialog dialog;

						@Override
						public void onStart() {
							// The progress dialog is created here, so the dismiss calls in
							// onFailure and onSuccess depend on onStart running first.
							dialog = new progressDialog();
							dialog.ShowDialog(context);

						}

						@Override
						public void onFailure(HttpException error, String msg) {
							dialog.DisMiss();
							Toast.makeText(context, "操作失败", Toast.LENGTH_SHORT)
									.show();

						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							dialog.DisMiss();
							Gson gson = new Gson();
							onlyHint = gson.fromJson(responseInfo.result,
									OnlyHint.class);

							// The local list changes only when res is 1; the server's message is
							// shown as a toast whatever res is.
							if (onlyHint.getRes() == 1) {
								data.getElements().remove(position);
								notifyDataSetChanged();
							}

							Toast.makeText(context, onlyHint.getMsg(),
									Toast.LENGTH_SHORT).show();
						}
					});
		}

	}

	/**
	 * 修改地址
	 */
	class EditorClick implements OnClickListener {

		private int position;

		public EditorClick(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(context, AddShippingAddress.class);
			intent.putExtra("id", data.getElements().get(position).getId());
			// Request code 0; the result is handled by the hosting activity, which can then reload
			// the list.
			context.startActivityForResult(intent, 0);
		}

	}
}
