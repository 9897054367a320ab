/*
 * Collects a shop application and posts it to url. The form holds the shop name, a detailed
 * address, a region picked on MapLocationActivity, an ID number, and cropped photos of both sides
 * of an ID card. Each photo comes from the gallery or the camera through a chooser dialog, then
 * goes through the system crop activity into a JPEG named by a timestamp. currentpic, set when an
 * ID image is tapped, decides which path and preview the cropped file fills. imageUri and
 * currentpic are kept in the instance state, because the activity can be recreated while the
 * camera or crop screen is in front. A server res of 1 sets the under-review flag both globally
 * and in preferences, then closes the screen.
 */
package com.prisatix.wuhan;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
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
import com.prisatix.wuhan.util.SDPath;
import com.prisatix.wuhan.util.SetState;
import com.prisatix.wuhan.util.progressDialog;

import java.io.File;
import java.util.Calendar;
import java.util.Locale;

public class OpenShop extends Activity implements View.OnClickListener {

	/**
	 * Passed through AppContoroller.url once when the activity is constructed; HttpPostSend posts
	 * to the result.
	 */
	private String url = AppContoroller.url("http://203.0.113.10:8051/json/shop/add.aspx");

	private TextView map;
	private EditText name, address, idnumber;
	/**
	 * lat is a boxed Double and stays null until a map result arrives, and String.valueOf then
	 * sends the text null; lng is a primitive and starts at 0.
	 */
	private Double lat;
	private double lng;
	private ImageView idnumberreverse, idnumberpositive;
	/* 请求识别码 */
	private static final int CAMERA = 1;
	/**
	 * Request codes read in onActivityResult are 0 for the gallery, 1 for the camera, 2 for the
	 * crop and 3 for the map, so they must stay distinct.
	 */
	private static final int TAILORING = 2;
	private static final int ADDRESS = 3;
	private static final int REQUEST_ALBUM = 0;
	/* 声明相机图片的Uri */
	private Uri imageUri;
	/**
	 * Holds the most recent chooser dialog; the gallery, photo and cancel clicks dismiss it, so
	 * those cases assume showDialog has already run.
	 */
	private Dialog dialog;
	private int currentpic = 1;// 在拍摄的是正面照片还是反面照片 1正面 2反面
	/**
	 * Set only after a crop result whose file exists; RequestOpenShop checks again that the file
	 * is still on disk before sending.
	 */
	private String idnumberpositivepath;
	private String idnumberreversepath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_openshop);
		SetState.setTranslucentStatus(this);
		// Restores the pending photo file and side after a recreation while the camera or crop
		// screen was open, so the result still lands in the right file and slot.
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
		findViewById(R.id.goback).setOnClickListener(this);
		map = (TextView) findViewById(R.id.map);
		map.setOnClickListener(this);
		name = (EditText) findViewById(R.id.name);
		address = (EditText) findViewById(R.id.address);
		idnumber = (EditText) findViewById(R.id.idnumber);
		idnumberreverse = (ImageView) findViewById(R.id.idnumberreverse);
		idnumberreverse.setOnClickListener(this);
		idnumberpositive = (ImageView) findViewById(R.id.idnumberpositive);
		idnumberpositive.setOnClickListener(this);
		findViewById(R.id.release).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goback:
			finish();
			break;
		case R.id.release:
			RequestOpenShop();
			break;
		case R.id.map:
			Intent intent = new Intent();
			intent.setClass(OpenShop.this, MapLocationActivity.class);
			startActivityForResult(intent, ADDRESS);
			break;
		case R.id.idnumberpositive:
			// Records which side the next photo belongs to before the chooser opens; the crop
			// result reads it back.
			currentpic = 1;
			showDialog();
			break;
		case R.id.idnumberreverse:
			currentpic = 2;
			showDialog();
			break;
		// 相册
		case R.id.gallery:
			// These ids belong to the dialog view, which showDialog wires to this same listener,
			// so the clicks arrive here too.
			dialog.dismiss();
			selectedgallery();
			break;
		// 相机
		case R.id.photo:
			dialog.dismiss();
			selectedpictures();
			break;
		// 取消
		case R.id.cancel:
			dialog.dismiss();
			break;
		}
	}

	/** 提交开店申请 */
	private void RequestOpenShop() {
		// Checks run in order, and the first empty field or missing photo file shows its toast and
		// stops; the request is built only when all of them pass.
		if (TextUtils.isEmpty(name.getText())) {
			Toast.makeText(this, "请填写店铺名称", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(address.getText())) {
			Toast.makeText(this, "请填写详细地址", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(map.getText())) {
			Toast.makeText(this, "请选择店铺地址", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(idnumber.getText())) {
			Toast.makeText(this, "请填写身份证", Toast.LENGTH_SHORT).show();
		} else if (idnumberpositivepath == null || !new File(idnumberpositivepath).exists()) {
			Toast.makeText(this, "请选择身份证正面照", Toast.LENGTH_SHORT).show();
		} else if (idnumberreversepath == null || !new File(idnumberreversepath).exists()) {
			Toast.makeText(this, "请选择身份证反面照", Toast.LENGTH_SHORT).show();
		} else {
			// Text fields go into the query string, while the two ID photos are added as File body
			// parameters, which xUtils sends as a multipart body.
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("memberid", AppContoroller.getController().getMemberid());
			params.addQueryStringParameter("name", name.getText().toString().trim());
			params.addQueryStringParameter("lat", String.valueOf(lat));
			params.addQueryStringParameter("lng", String.valueOf(lng));
			params.addQueryStringParameter("idnumber", idnumber.getText().toString().trim());
			// city carries the combined province, city and district text that the map result wrote
			// into the map field.
			params.addQueryStringParameter("city", map.getText().toString().trim());
			params.addQueryStringParameter("address", address.getText().toString().trim());
			params.addBodyParameter("idnumber1", new File(idnumberpositivepath));
			params.addBodyParameter("idnumber2", new File(idnumberreversepath));
			HttpPostSend(params);
		}
	}

	private void HttpPostSend(RequestParams params) {
		HttpUtils http = new HttpUtils();
		// The progress dialog opened in onStart is closed in both onFailure and onSuccess, so the
		// user is never left behind it once the request ends.
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			private progressDialog dialogs;

			@Override
			public void onStart() {
				dialogs = new progressDialog();
				dialogs.ShowDialog(OpenShop.this);
			}

			@Override
			public void onFailure(HttpException exception, String message) {
				dialogs.DisMiss();
				Toast.makeText(OpenShop.this, "操作失败,请稍后再试", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				dialogs.DisMiss();
				Gson gson = new Gson();
				OnlyHint onlyHint = gson.fromJson(responseInfo.result, OnlyHint.class);
				// res 1 is the accepted case; any other value keeps the screen open for another
				// try, and msg is shown in both cases.
				if (onlyHint.getRes() == 1) {
					// 设置全局共享店铺审核状态
					AppContoroller.getController().setShopisexamine(true);
					// The flag is saved under shopisexamine in the private preferences file
					// wuhanapp so it lasts across restarts; commit writes it at once.
					SharedPreferences mySharedPreferences = getSharedPreferences("wuhanapp", Activity.MODE_PRIVATE);
					SharedPreferences.Editor editor = mySharedPreferences.edit();
					editor.putBoolean("shopisexamine", true);
					editor.commit();
					finish();
				}
				// Shown after finish as well, because a toast does not depend on the activity
				// window.
				Toast.makeText(OpenShop.this, onlyHint.getMsg(), Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 接收activity完成结果 裁剪返回结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is not read; each branch instead checks data or whether the expected file
		// exists.
		switch (requestCode) {
		// 如果是直接从相册获取
		case REQUEST_ALBUM:
			// When a pick returns no data, getData throws and the catch only prints the trace,
			// leaving imageUri unchanged. Otherwise a new JPEG named by a timestamp in the SDPath
			// directory becomes the crop target, and the picked image is the crop source.
			try {
				Uri pickedUri = data.getData();
				String priname = (String) DateFormat.format("yyyyMMddhhmmss", Calendar.getInstance(Locale.CHINA));
				File picture = new File(SDPath.getSDPath(this), priname + ".jpg");
				imageUri = Uri.fromFile(picture);
				cropImageUri(pickedUri, imageUri);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case CAMERA:
			// The camera writes into the imageUri chosen in selectedpictures, and an existing file
			// is taken as success; the crop then overwrites that same file.
			File temp = new File(imageUri.getPath());
			if (temp.exists()) {
				cropImageUri(imageUri, imageUri);
			}
			break;
		case TAILORING:
			// The crop output sits at imageUri; currentpic 1 fills the front path and preview, and
			// any other value fills the back.
			File file = new File(imageUri.getPath());
			if (file.exists()) {
				if (currentpic == 1) {
					idnumberpositivepath = imageUri.getPath();
					new BitmapUtils(this).display(idnumberpositive, idnumberpositivepath);
				} else {
					idnumberreversepath = imageUri.getPath();
					new BitmapUtils(this).display(idnumberreverse, idnumberreversepath);
				}
			}
			break;
		case ADDRESS:
			// MapLocationActivity returns province, city and district names plus coordinates; for
			// example A, B and C give the text ABC, a missing name prints as null, and missing
			// coordinates default to 0.
			if (data != null) {
				String shopprovince = data.getStringExtra("shopprovince");
				String shopcity = data.getStringExtra("shopcity");
				String shopdistrice = data.getStringExtra("shopdistrice");
				lat = data.getDoubleExtra("lat", 0);
				lng = data.getDoubleExtra("lng", 0);
				map.setText(String.format("%s%s%s", shopprovince, shopcity, shopdistrice));
			}
			break;
		}

	}

	/**
	 * 显示对话框
	 */
	private void showDialog() {
		// Each call builds a new dialog from photo_choose_dialog and stores it in dialog. The
		// window width matches the parent and y is offset by the full display height; a touch
		// outside the window cancels it.
		View dialogView = getLayoutInflater().inflate(R.layout.photo_choose_dialog, null);
		dialogView.findViewById(R.id.gallery).setOnClickListener(this);
		dialogView.findViewById(R.id.photo).setOnClickListener(this);
		dialogView.findViewById(R.id.cancel).setOnClickListener(this);

		dialog = new Dialog(this, R.style.transparentFrameWindowStyle);
		dialog.setContentView(dialogView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		Window window = dialog.getWindow();
		window.setWindowAnimations(R.style.main_menu_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		wl.y = this.getWindowManager().getDefaultDisplay().getHeight();
		wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
		wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;

		dialog.onWindowAttributesChanged(wl);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * 从相册中获取照片
	 */
	private void selectedgallery() {
		// The result comes back under REQUEST_ALBUM, with the picked content Uri in data.
		Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(i, REQUEST_ALBUM);
	}

	/**
	 * 用相机。拍照
	 */
	private void selectedpictures() {
		// Names the file by the current time in yyyyMMddhhmmss form, 14 characters with hh as the
		// 12-hour hour, inside the SDPath directory. The camera writes there, and the same Uri is
		// later used as both crop source and crop target.
		String priname = (String) DateFormat.format("yyyyMMddhhmmss", Calendar.getInstance(Locale.CHINA));
		File picture = new File(SDPath.getSDPath(this), priname + ".jpg");
		imageUri = Uri.fromFile(picture);
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(cameraIntent, CAMERA);
	}

	/**
	 * 根据URI裁剪图片
	 * 
	 * @param source 源图片
	 * @param targetFile 裁剪结果输出位置
	 */
	private void cropImageUri(Uri source, Uri targetFile) {
		// Asks the crop activity for a square 180 by 180 JPEG, with aspect 1:1 and scaling
		// allowed. The image is written to targetFile instead of being returned in the Intent,
		// with face detection off, and the result comes back as TAILORING.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(source, "image/*");
		intent.putExtra("crop", true);
		intent.putExtra("outputX", 180);
		intent.putExtra("outputY", 180);
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("scale", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, targetFile);

		// 如果为false,则只返回一个Thumbnail,true则返回系统分配uri 路径
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		// 人脸检测 为 true 时则检测出图片中的人脸
		intent.putExtra("noFaceDetection", true);
		startActivityForResult(intent, TAILORING);
	}
}
