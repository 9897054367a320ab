/*
 * Drives the shopping cart list: each row shows an item's name, image, price, quantity and a
 * selection checkbox, with plus and minus buttons. Quantity and selection are changed in place on
 * the shared ShopCarEntity elements. The Handler receives a message with what 0 when a selected
 * item's quantity changes, when any selection is toggled, and after a removal. Listeners are
 * attached once per inflated row and hold the ViewHolder. They read the current position from tags
 * that getView resets on each bind, so a recycled row acts on the item it now shows. Lowering a
 * quantity of 1 asks for confirmation, sends a delete request, and removes the item locally only
 * if the server replies with res 1.
 */
package com.prisatix.wuhan.adapter;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;
import cn.pedant.SweetAlert.SweetAlertDialog.OnSweetClickListener;

import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.prisatix.wuhan.app.AppContoroller;
import com.prisatix.wuhan.R;
import com.prisatix.wuhan.entity.OnlyHint;
import com.prisatix.wuhan.entity.ShopCarEntity;
import com.prisatix.wuhan.entity.ShopCarEntity.Entity;
import com.prisatix.wuhan.util.progressDialog;

public class ShopCarAdapter extends BaseAdapter {

	/**
	 * Used to inflate rows, load images, and show toasts and dialogs.
	 */
	private Activity activity;
	/**
	 * Model shared with the listeners, which change quantities, selections and list membership
	 * directly.
	 */
	private ShopCarEntity data;
	/**
	 * Gets what-0 messages after changes that the hosting screen reacts to.
	 */
	private Handler mhander;

	private ListView listView;

	public ShopCarAdapter(Activity activity, ShopCarEntity data, Handler hander) {
		this.activity = activity;
		this.data = data;
		this.mhander = hander;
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
		// Listeners are created only here, not on every bind; they find their item through the
		// view tags at click time.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(activity,
					R.layout.adapteritem_shopcar, null);

			// 初始化组件进行缓存
			TextView holdername = (TextView) convertView
					.findViewById(R.id.name);
			TextView holderprice = (TextView) convertView
					.findViewById(R.id.price);
			TextView holderbuynumber = (TextView) convertView
					.findViewById(R.id.buynumber);
			ImageView holderimg = (ImageView) convertView
					.findViewById(R.id.img);
			ImageView holderreduct_img = (ImageView) convertView
					.findViewById(R.id.reduct_img);
			ImageView holderadd_img = (ImageView) convertView
					.findViewById(R.id.add_img);
			CheckBox holderbox = (CheckBox) convertView
					.findViewById(R.id.cb);

			holder.holderbuynumber = holderbuynumber;
			holder.holderimg = holderimg;
			holder.holderprice = holderprice;
			holder.holdername = holdername;

			holder.holderadd_img = holderadd_img;
			holder.holderreduct_img = holderreduct_img;
			holder.holderbox = holderbox;

			// Tags store the item's position: AddProductNumber and ReductProductNumber read the
			// buynumber tag, and SelectProduct reads the checkbox tag.
			holder.holderbuynumber.setTag(position);
			holder.holderadd_img.setTag(position);
			holder.holderreduct_img.setTag(position);
			holder.holderbox.setTag(position);

			holder.holderadd_img
					.setOnClickListener(new AddProductNumber(holder));
			holder.holderreduct_img.setOnClickListener(new ReductProductNumber(
					holder));
			holder.holderbox.setOnClickListener(new SelectProduct(holder));

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			// A reused row has new tags set so its existing listeners point at the item bound
			// below, not the one it showed before.
			holder.holderbuynumber.setTag(position);
			holder.holderadd_img.setTag(position);
			holder.holderreduct_img.setTag(position);
			holder.holderbox.setTag(position);
		}

		holder.holdername.setText(data.getElements().get(position).getName());
		// A new BitmapUtils is made on each bind to load the item's image URL into the row.
		new BitmapUtils(activity).display(holder.holderimg, data.getElements()
				.get(position).getImgurl());
		holder.holderprice
				.setText("￥"
						+ data.getElements().get(position).getCurrentprice());
		// buycount is kept as a decimal string and shown as is; the plus and minus handlers parse
		// it and write it back as a string.
		holder.holderbuynumber.setText(data.getElements().get(position)
				.getBuycount());
		// Both states are set explicitly so a recycled row does not keep the checkbox state of the
		// item it showed before.
		if (data.getElements().get(position).isIsselect()) {
			holder.holderbox.setChecked(true);
		}else {
			holder.holderbox.setChecked(false);
		}
		return convertView;
	}

	class ViewHolder {
		TextView holdername;
		TextView holderprice;
		TextView holderbuynumber;
		ImageView holderimg;

		ImageView holderreduct_img;
		ImageView holderadd_img;
		CheckBox holderbox;

	}

	/**
	 * 给Listview设值
	 * 
	 * @param listView
	 */
	public void SetListview(ListView listView) {
		this.listView = listView;
	}

	/**
	 * 局部刷新
	 */
	public void onUpDataItem(ViewHolder holder) {
		// Refreshes only this row's quantity text from the model, without a full
		// notifyDataSetChanged.
		int position = (Integer) holder.holderbuynumber.getTag();
		holder.holderbuynumber.setText(data.getElements().get(position)
				.getBuycount());
	}

	/**
	 * 添加商品数量
	 */
	class AddProductNumber implements OnClickListener {

		private ViewHolder holder;

		public AddProductNumber(ViewHolder holder) {
			this.holder = holder;
		}

		@Override
		public void onClick(View v) {
			int position = (Integer) holder.holderbuynumber.getTag();
			// This assumes buycount is a decimal integer string; any other text makes parseInt
			// throw NumberFormatException.
			int currentcount = Integer.parseInt(data.getElements()
					.get(position).getBuycount());
			// The quantity tops out at 99: from 98 a tap makes it 99, and at 99 only a toast
			// appears and nothing changes.
			if (currentcount == 99) {
				Toast.makeText(activity, "最大购买数", Toast.LENGTH_SHORT).show();
			} else {
				currentcount++;
				data.getElements().get(position)
						.setBuycount(String.valueOf(currentcount));
				onUpDataItem(holder);

				// The Handler is told only when the item is selected; an unselected item changes
				// quantity with no message.
				if (data.getElements().get(position).isIsselect()) {
					Message msg = new Message();
					msg.what = 0;
					mhander.sendMessage(msg);
				}

			}
		}
	}

	/**
	 * 减少商品数量
	 */
	class ReductProductNumber implements OnClickListener {

		private ViewHolder holder;
		/**
		 * The cart delete endpoint, built once for each listener instance.
		 */
		private String delecturl = AppContoroller.url("http://203.0.113.10:8051/json/member/shoppingcar/delete.aspx");

		public ReductProductNumber(ViewHolder holder) {
			this.holder = holder;
		}

		@Override
		public void onClick(View v) {
			int position = (Integer) holder.holderbuynumber.getTag();
			int currentcount = Integer.parseInt(data.getElements()
					.get(position).getBuycount());
			// The quantity never drops to 0: from 2 a tap makes it 1, and at 1 the removal prompt
			// opens instead.
			if (currentcount == 1) {
				SuggestDelete(position);
			} else {
				currentcount--;
				data.getElements().get(position)
						.setBuycount(String.valueOf(currentcount));
				onUpDataItem(holder);

				if (data.getElements().get(position).isIsselect()) {
					Message msg = new Message();
					msg.what = 0;
					mhander.sendMessage(msg);
				}
			}

		}

		/**
		 * 提示移除商品
		 * 
		 * @param position
		 */
		private void SuggestDelete(final int position) {
			// Cancel only closes the dialog; confirm closes it and calls DelectProduct with the
			// position captured when the dialog was built.
			new SweetAlertDialog(activity, 3).setTitleText("Are you sure?")
					.setContentText("是否将商品从购物车去除!").setCancelText("取消!")
					.setConfirmText("删除!").showCancelButton(true)
					.setCancelClickListener(new OnSweetClickListener() {

						@Override
						public void onClick(SweetAlertDialog sDialog) {
							sDialog.dismiss();
						}
					}).setConfirmClickListener(new OnSweetClickListener() {

						@Override
						public void onClick(SweetAlertDialog sDialog) {
							sDialog.dismiss();
							DelectProduct(position);
						}
					}).show();
		}

		/**
		 * 移除商品
		 * 
		 * @param position
		 */
		private void DelectProduct(final int position) {

			RequestParams params = new RequestParams();
			// The cart item's id is sent in the query string of the POST.
			params.addQueryStringParameter("id", data.getElements()
					.get(position).getId());

			HttpUtils utils = new HttpUtils();
			utils.send(HttpMethod.POST, delecturl, params,
					new RequestCallBack<String>() {

						private progressDialog dialog;

						@Override
						public void onStart() {
							// The dialog is created in onStart, which both result callbacks depend
							// on to dismiss it.
							dialog = new progressDialog();
							dialog.ShowDialog(activity);

						}

						@Override
						public void onFailure(HttpException error, String msg) {
							dialog.DisMiss();
							Toast.makeText(activity, "操作失败，请重试",
									Toast.LENGTH_SHORT).show();

						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							dialog.DisMiss();
							OnlyHint onlyHint = new Gson().fromJson(
									responseInfo.result, OnlyHint.class);
							// Unlike the address delete, the server's message is shown only when
							// res is not 1.
							if (onlyHint.getRes() == 1) {
								// This uses the position captured when the dialog opened; the totals
								// are told after the removal, which may take a selected item away.
								data.getElements().remove(position);
								notifyDataSetChanged();
								// Sends the same what-0 signal as the Message-based sends
								// elsewhere in this adapter.
								mhander.sendEmptyMessage(0);
							} else {
								Toast.makeText(activity, onlyHint.getMsg(),
										Toast.LENGTH_SHORT).show();
							}
						}
					});
		}
	}

	/**
	 * Toggles an item's selection when its checkbox is clicked.
	 */
	class SelectProduct implements OnClickListener {

		private ViewHolder holder;

		public SelectProduct(ViewHolder holder) {
			this.holder = holder;
		}

		@Override
		public void onClick(View v) {

			// The position comes from the checkbox tag, which getView keeps in step with the bound
			// item.
			int position = (Integer) holder.holderbox.getTag();
			Entity element = data.getElements().get(position);

			// The flag is flipped from the model, not read from the CheckBox, which matches the
			// click because getView sets the box from this flag.
			if (element.isIsselect()) {
				element.setIsselect(false);
			} else {
				element.setIsselect(true);
			}

			// Sent on every toggle, selecting or clearing, unlike the quantity handlers.
			Message msg = new Message();
			msg.what = 0;
			mhander.sendMessage(msg);

		}

	}
}
