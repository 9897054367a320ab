/*
 * Shows a shop's products as rows of image, name, price and a status label, each row with two
 * buttons. One status string from the constructor applies to every row: "1" labels rows as on sale
 * with a take-down button, and any other value labels them as in storage with a put-up button. The
 * left button POSTs a status change and the right button POSTs a delete, both sending the product
 * id. When the JSON reply has res equal to 1, the product is removed from the shared element list
 * and the list redraws; otherwise the reply's msg is shown in a toast. Both buttons find their
 * product through the row index kept in their tags.
 */
package com.prisatix.wuhan.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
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
import com.prisatix.wuhan.entity.OnlyHint;
import com.prisatix.wuhan.entity.ShopProductEntity;
import com.prisatix.wuhan.util.progressDialog;

public class ProductAdapter extends BaseAdapter {
	private Activity contActivity;
	private ShopProductEntity data;
	/**
	 * Shared by every row and by LiftClick.getbool. It is compared as "1".equals(status), so a
	 * null status takes the storage branch.
	 */
	private String status;

	public ProductAdapter(Activity contActivity, ShopProductEntity data,String status) {
		super();
		this.contActivity = contActivity;
		this.data = data;
		this.status=status;
	}

	public int getCount() {
		// The count follows the live element list, which the click callbacks shrink when a request
		// succeeds.
		return data.getElements().size();
	}

	public ShopProductEntity.Product getItem(int position) {
		return data.getElements().get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// Listeners are created once per inflated row and hold the holder, not a position. A click
		// therefore reads whichever position was last written into the button tags.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(contActivity,
					R.layout.adapteritem_priduct, null);

			ImageView img = (ImageView) convertView.findViewById(R.id.img);
			TextView name = (TextView) convertView.findViewById(R.id.name);
			TextView price = (TextView) convertView.findViewById(R.id.price);
			TextView status = (TextView) convertView.findViewById(R.id.status);
			Button listbutton = (Button) convertView
					.findViewById(R.id.listbutton);
			Button rightbutton = (Button) convertView
					.findViewById(R.id.rigjtbutton);

			holder.holderimg = img;
			holder.holderprice = price;
			holder.holdername = name;
			holder.holderright = rightbutton;
			holder.holderlift = listbutton;
			holder.holderstatus=status;
			
			// The tag carries the row index. For example, a row first drawn at position 3 gets tag
			// 3, so a click on it posts the product at index 3.
			holder.holderlift.setTag(position);
			holder.holderright.setTag(position);
			holder.holderlift.setOnClickListener(new LiftClick(holder));
			holder.holderright.setOnClickListener(new RightClick(holder));

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			
			// On reuse the existing listeners stay attached and only the tags move to the new
			// position.
			holder.holderlift.setTag(position);
			holder.holderright.setTag(position);
		}
		
		// The label depends on the adapter-wide status, not on anything stored in the product.
		if("1".equals(status)){
			holder.holderstatus.setText("出售中");
			holder.holderlift.setText("下架");
		}else{
			holder.holderstatus.setText("仓库中");
			holder.holderlift.setText("上架");
		}

		ShopProductEntity.Product product = data.getElements().get(position);

		holder.holdername.setText(product.getName());
		// %s prints the price as the entity returns it, so a price of 12.5 is shown as ￥12.5.
		holder.holderprice.setText(String.format("￥%s", product.getPrice()));

		// A new BitmapUtils is created on every bind and loads the product's image URL into the
		// row's ImageView.
		BitmapUtils bitmapUtils = new BitmapUtils(contActivity);
		bitmapUtils.display(holder.holderimg, product.getImgurl());

		return convertView;
	}

	class ViewHolder {
		ImageView holderimg;
		TextView holdername;
		TextView holderprice;
		TextView holderstatus;
		Button holderlift;
		Button holderright;
	}

	class LiftClick implements View.OnClickListener {
		private ViewHolder holder;
		/**
		 * Built once per listener, so once for each inflated row.
		 */
		private String updateurl = AppContoroller.url("http://203.0.113.10:8051/json/product/update.aspx");

		public LiftClick(ViewHolder holder) {
			this.holder = holder;
		}

		@Override
		public void onClick(View v) {
			// Read at click time, so the index reflects the row's most recent bind.
			int tag = (Integer) holder.holderlift.getTag();
			
			updateproduct(tag);
		}

		/**
		 * Sends only the product id and the target status; the product itself is left unchanged
		 * until the server answers.
		 */
		private void updateproduct(int tag) {
			ShopProductEntity.Product product = data.getElements().get(tag);
			
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("id", product.getId());
			// products on sale ("1") are taken off the shelf ("2"), others are put on sale
			params.addQueryStringParameter("status", getbool()?"2":"1");
			HttpRequest(params,tag);
		}
		
		/**
		 * The final tag is captured by the callback, and that same index is removed when the reply
		 * reports success.
		 */
		private void HttpRequest(RequestParams params, final int tag) {
			HttpUtils httpUtils = new HttpUtils();
			httpUtils.send(HttpRequest.HttpMethod.POST, updateurl, params,
					new RequestCallBack<String>() {
						private progressDialog dialog;

						@Override
						public void onStart() {
							// The dialog is created here and dismissed in both onFailure and
							// onSuccess, so it closes on either outcome.
							dialog = new progressDialog();
							dialog.ShowDialog(contActivity);
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							dialog.DisMiss();
							Toast.makeText(contActivity, "操作失败", Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							dialog.DisMiss();
							OnlyHint onlyHint = new Gson().fromJson(
									responseInfo.result, OnlyHint.class);
							// res equal to 1 is the only case that changes local data. Any other
							// value leaves the list as it is and shows the server's msg.
							if (onlyHint.getRes() == 1) {
								data.getElements().remove(tag);
								notifyDataSetChanged();
							} else {
								Toast.makeText(contActivity,
										onlyHint.getMsg(), Toast.LENGTH_SHORT)
										.show();
							}
						}
					});
		}
		
		/**
		 * Returns true only when the adapter status equals "1", so the update sends "2" for
		 * on-sale lists and "1" for all others.
		 */
		private boolean getbool(){
			if("1".equals(status)){
				return true;
			}else{
				return false;
			}
		}
	}

	class RightClick implements View.OnClickListener {
		private ViewHolder holder;
		/**
		 * Built once per listener, like the update URL.
		 */
		private String delecturl = AppContoroller.url("http://203.0.113.10:8051/json/product/delete.aspx");

		public RightClick(ViewHolder holder) {
			this.holder = holder;
		}

		@Override
		public void onClick(View v) {
			int tag = (Integer) holder.holderright.getTag();

			DelectProduct(tag);
		}

		/**
		 * Only the id is sent. On success the row at the captured tag is dropped, just as after a
		 * status change.
		 */
		private void DelectProduct(final int tag) {
			RequestParams params = new RequestParams();
			ShopProductEntity.Product product = data.getElements().get(tag);
			params.addQueryStringParameter("id", product.getId());

			HttpUtils httpUtils = new HttpUtils();
			httpUtils.send(HttpRequest.HttpMethod.POST, delecturl, params,
					new RequestCallBack<String>() {
						private progressDialog dialog;

						@Override
						public void onStart() {
							dialog = new progressDialog();
							dialog.ShowDialog(contActivity);
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							dialog.DisMiss();
							Toast.makeText(contActivity, "操作失败", Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							dialog.DisMiss();
							OnlyHint onlyHint = new Gson().fromJson(
									responseInfo.result, OnlyHint.class);

							if (onlyHint.getRes() == 1) {
								data.getElements().remove(tag);
								notifyDataSetChanged();
							} else {
								Toast.makeText(contActivity,
										onlyHint.getMsg(), Toast.LENGTH_SHORT)
										.show();
							}
						}
					});
		}

	}

}
