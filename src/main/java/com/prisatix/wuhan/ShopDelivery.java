/*
 * Lets a seller mark an order as shipped, with up to two optional photos. The order id from the
 * intent is used to load the order details, which fill the number, payment and receiver fields.
 * Tapping a photo slot records which slot is active and opens a bottom sheet: gallery or camera,
 * then a square crop written to a file on storage, after which the crop result stores that file's
 * path for the slot. Release posts the order number, member id, a fixed status and shrunken copies
 * of the photos. On a success flag it returns RESULT_OK and closes.
 */
package com.prisatix.wuhan;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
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
import com.prisatix.wuhan.entity.OnlyHint;
import com.prisatix.wuhan.entity.OrderDetailsEntity;
import com.prisatix.wuhan.util.PictureUtil;
import com.prisatix.wuhan.util.SDPath;
import com.prisatix.wuhan.util.SetState;
import com.prisatix.wuhan.util.progressDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Locale;

/**
 * 商家发货
 * 
 */
public class ShopDelivery extends Activity implements View.OnClickListener {

	private Dialog dialog;
	private static final int REQUEST_ALBUM = 0x00;
	/**
	 * Target file shared by the camera, crop and result steps: the camera writes here, the crop
	 * writes here, and the TAILORING branch reads the path back from it.
	 */
	private Uri imageUri;
	private static final int CAMERA = 0x01;
	private static final int TAILORING = 0x02;
	private String piconepath,pictwopath;
	/**
	 * Set to 1 or 2 before the sheet opens; when the crop returns it decides which slot gets the
	 * file, and any value other than 1 goes to the second slot.
	 */
	private int currentpic;
	private ImageView picone,pictwo;
	private String id;
	private TextView ordernumber,payway,receivername,receivermobile,receiveraddress;
	private String detailsurl=AppContoroller.url("http://203.0.113.10:8051/json/order/detail.aspx");
	private OrderDetailsEntity detailsEntity;
	private String sendurl=AppContoroller.url("http://203.0.113.10:8051/json/order/update.aspx");
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_shopdelivery);
		SetState.setTranslucentStatus(this);
		// Restored because the activity can be recreated while the camera or crop screen is in
		// front; without this the result handler would lose the target file and the slot number.
		if (savedInstanceState != null) {
			imageUri = savedInstanceState.getParcelable("imageUri");
			currentpic = savedInstanceState.getInt("currentpic");
		}
		InitView();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("imageUri", imageUri);
		outState.putInt("currentpic", currentpic);
	}

	private void InitView() {
		id=getIntent().getStringExtra("id");
		findViewById(R.id.release).setOnClickListener(this);
		findViewById(R.id.goback).setOnClickListener(this);
		picone=(ImageView) findViewById(R.id.picone);
		picone.setOnClickListener(this);
		pictwo=(ImageView) findViewById(R.id.pictwo);
		pictwo.setOnClickListener(this);
		ordernumber=(TextView) findViewById(R.id.ordernumber);
		payway=(TextView) findViewById(R.id.payway);
		receivername=(TextView) findViewById(R.id.receivername);
		receivermobile=(TextView) findViewById(R.id.receivermobile);
		receiveraddress=(TextView) findViewById(R.id.receiveraddress);
		GetData();
	}

	//获取订单详情
	private void GetData() {
		RequestParams params=new RequestParams();
		params.addQueryStringParameter("id", id);
		HttpUtils http = new HttpUtils();		
		http.send(HttpRequest.HttpMethod.POST, detailsurl,params,
				new RequestCallBack<String>() {
					private progressDialog dialogs;

					// 开始请求
					@Override
					public void onStart() {
						dialogs = new progressDialog();
						dialogs.ShowDialog(ShopDelivery.this);
					}

					// 请求失败
					@Override
					public void onFailure(HttpException error, String msg) {
						dialogs.DisMiss();
						Toast.makeText(ShopDelivery.this, "加载失败", Toast.LENGTH_SHORT)
								.show();
					}

					// 请求成功
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dialogs.DisMiss();
						Log.e("订单详情", responseInfo.result);
						Gson gson = new Gson();
						detailsEntity = gson.fromJson(responseInfo.result,
								OrderDetailsEntity.class);
						SetData();
					}
				});
	}

	private void SetData() {	
		ordernumber.setText(String.format("订单号：%s", detailsEntity.getOrdernumber()));
		receivername.setText(detailsEntity.getReceivername());
		receivermobile.setText(detailsEntity.getReceivermobile());
		receiveraddress.setText(detailsEntity.getReceiveraddress());
		// Codes 1 and 4 each get their own label; every other value, including 0, falls through to
		// the third label.
		if (detailsEntity.getPayway()==1) {
			payway.setText("支付宝");
		}else if (detailsEntity.getPayway()==4) {
			payway.setText("微信支付");
		}else {
			payway.setText("钱包支付");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.goback:
				finish();
				break;
			case R.id.release:
				DeliveryRequest();
				break;
			case R.id.picone:
				currentpic=1;
				showDialog();
				break;
			case R.id.pictwo:
				currentpic=2;
				showDialog();
				break;
			// The sheet's buttons share this listener, so each branch first dismisses the dialog
			// that showDialog last stored in the field.
			case R.id.gallery:
				dialog.dismiss();
				selectedgallery();
				break;
			case R.id.photo:
				dialog.dismiss();
				selectedpictures();
				break;
			case R.id.cancel:
				dialog.dismiss();
				break;
			default:
				break;
			}
	}

	//发货请求
	private void DeliveryRequest() {		
		// Returns early until the details request has filled detailsEntity, since the order number
		// comes from it.
		if (detailsEntity==null) {
			return;
		}
		RequestParams params=new RequestParams();
		params.addQueryStringParameter("ordernumber",detailsEntity.getOrdernumber());
		params.addQueryStringParameter("memberid", AppContoroller.getController().getMemberid());
		params.addQueryStringParameter("status", "3");	
		if (piconepath!=null) {
			File onefile=new File(piconepath);
			if (onefile.exists()) {		
				try {					
					// Shrinks the picked photo and writes it as a JPEG at quality 90 to a "small_"
					// copy beside the storage path, e.g. a crop file named 20240101.jpg becomes
					// small_20240101.jpg.
					Bitmap bm = PictureUtil.getSmallBitmap(piconepath);  
					File file=new File(SDPath.getSDPath(this),"small_"+onefile.getName());
					FileOutputStream fos=new FileOutputStream(file);
					boolean compress = bm.compress(Bitmap.CompressFormat.JPEG, 90, fos);
					fos.close();
					// If compress reports failure, or writing throws IOException, the unshrunk
					// original is uploaded instead, so a photo that exists on disk is always
					// attached.
					if (compress) {						
						params.addBodyParameter("piconepath",file);
					}else {
						params.addBodyParameter("piconepath",new File(piconepath));
					}
				} catch (IOException e) {
					e.printStackTrace();
					params.addBodyParameter("piconepath",new File(piconepath));
				}
			}	
		}
		
		// Same steps for the second slot; either path may be null, and then that part is left out
		// of the request.
		if (pictwopath!=null) {
			File twofile=new File(pictwopath);
			if (twofile.exists()) {			
				try {
					Bitmap bm = PictureUtil.getSmallBitmap(pictwopath);  
					File file=new File(SDPath.getSDPath(this),"small_"+twofile.getName());
					FileOutputStream fos=new FileOutputStream(file);
					boolean compress = bm.compress(Bitmap.CompressFormat.JPEG, 90, fos);
					fos.close();
					if (compress) {						
						params.addBodyParameter("pictwopath",file);
					}else {
						params.addBodyParameter("pictwopath",new File(pictwopath));
					}
				} catch (IOException e) {
					e.printStackTrace();
					params.addBodyParameter("pictwopath",new File(pictwopath));
				}
			}
		}
		SendHttpPost(params);			
	}
	
	//发送订单信息
		private void SendHttpPost(RequestParams params) {
			HttpUtils http = new HttpUtils();		
			http.send(HttpRequest.HttpMethod.POST, sendurl,params,
					new RequestCallBack<String>() {
						private progressDialog dialogs;

						// 开始请求
						@Override
						public void onStart() {
							dialogs = new progressDialog();
							dialogs.ShowDialog(ShopDelivery.this);
						}

						// 请求失败
						@Override
						public void onFailure(HttpException error, String msg) {
							dialogs.DisMiss();
						}

						// 请求成功
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							dialogs.DisMiss();
							Gson gson=new Gson();
							OnlyHint onlyHint=gson.fromJson(responseInfo.result, OnlyHint.class);
							// A res of 1 means success: RESULT_OK goes back to the caller and the
							// screen closes, while the server's message is shown in both cases.
							if (onlyHint.getRes()==1) {
								setResult(RESULT_OK, new Intent());
								finish();
							}
							Toast.makeText(ShopDelivery.this, onlyHint.getMsg(), Toast.LENGTH_SHORT).show();
						}
					});
		}
	
	//显示提示框
		private void showDialog() {
			View view = getLayoutInflater().inflate(R.layout.photo_choose_dialog,
					null);
			view.findViewById(R.id.gallery).setOnClickListener(this);
			view.findViewById(R.id.photo).setOnClickListener(this);
			view.findViewById(R.id.cancel).setOnClickListener(this);

			// A new dialog is built on each tap, and the field keeps only the latest one for the
			// sheet buttons to dismiss.
			dialog = new Dialog(this, R.style.transparentFrameWindowStyle);
			dialog.setContentView(view, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			Window window = dialog.getWindow();
			window.setWindowAnimations(R.style.main_menu_animstyle);
			WindowManager.LayoutParams wl = window.getAttributes();
			wl.x = 0;
			// Setting y to the full screen height together with MATCH_PARENT width places the
			// sheet along the bottom edge.
			wl.y = getWindowManager().getDefaultDisplay().getHeight();
			wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
			wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;

			dialog.onWindowAttributesChanged(wl);
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
		}
		
		private void selectedgallery() {//选择相册中图片
			Intent PickIntent = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(PickIntent, REQUEST_ALBUM);
		}

		private void selectedpictures() {// 拍照
			// Names the photo file after the current time down to the second, so each new capture
			// gets its own file in the storage path.
			String priname = (String) DateFormat.format("yyyyMMddhhmmss",
					Calendar.getInstance(Locale.CHINA));
			File picture = new File(SDPath.getSDPath(this), priname + ".jpg");
			imageUri = Uri.fromFile(picture);
			Intent SelectedIntent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			// With EXTRA_OUTPUT the camera writes the full image to imageUri, so the CAMERA branch
			// checks that file and does not use the returned intent.
			SelectedIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			startActivityForResult(SelectedIntent, CAMERA);
		}
		
		// 裁剪图片
		private void cropPhoto(Uri uri, Uri output) {
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(uri, "image/*");
			intent.putExtra("crop", true);
			// Asks for a 180 by 180 square output with a 1:1 aspect ratio and scaling on, saved as
			// JPEG.
			intent.putExtra("outputX", 180);
			intent.putExtra("outputY", 180);
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("scale", true);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
			// The crop result goes to the output file rather than the returned intent, which is
			// why TAILORING reads imageUri instead of data.
			intent.putExtra("return-data", false);
			intent.putExtra("outputFormat",
					Bitmap.CompressFormat.JPEG.toString());
			intent.putExtra("noFaceDetection", true);
			startActivityForResult(intent, TAILORING);
		}

		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			switch (requestCode) {
			case REQUEST_ALBUM:
				try {
					// A cancelled pick gives null data; the exception this raises is caught here,
					// so no crop starts.
					Uri uri = data.getData();
					String priname = (String) DateFormat.format("yyyyMMddhhmmss",
							Calendar.getInstance(Locale.CHINA));
					File picture = new File(SDPath.getSDPath(this), priname + ".jpg");
					imageUri = Uri.fromFile(picture);
					// Gallery images are cropped from the picked content URI into a new
					// timestamped file, leaving the original untouched.
					cropPhoto(uri, imageUri);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case CAMERA:
				File file = new File(imageUri.getPath());
				// Only crops if the camera actually wrote the file; the crop then overwrites that
				// same file in place.
				if (file.exists()) {
					cropPhoto(imageUri, imageUri);
				}
				break;
			case TAILORING:
				// A cancelled or failed crop stores nothing, so the slot keeps its previous image
				// and path.
				if (resultCode != RESULT_OK) {
					break;
				}
				if (currentpic==1) {
					piconepath=imageUri.getPath();
					new BitmapUtils(this).display(picone, piconepath);
				}else {
					pictwopath=imageUri.getPath();
					new BitmapUtils(this).display(pictwo, pictwopath);
				}
				break;
			}
	
		}

}
