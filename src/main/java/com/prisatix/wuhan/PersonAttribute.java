/*
 * Shows and edits the current member's profile. On creation it fetches the member's details from
 * the detail endpoint by member id, fills the text views and the round head picture, and refetches
 * whenever a screen started with MODIFYCALLBACK returns. Tapping the head picture opens a photo
 * dialog whose gallery, photo and cancel buttons share this activity's click handler. Both gallery
 * and camera lead to a crop step that writes a 180x180 JPEG to a timestamped file under the SDPath
 * directory. imageUri carries that file through the pick or capture, crop and upload steps, and a
 * finished crop posts the file to the update endpoint and also hands a PNG copy to the profile
 * manager on a background thread.
 */
package com.prisatix.wuhan;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.applib.controller.HXSDKHelper;
import com.easemob.chatuidemo.DemoHXSDKHelper;
import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.prisatix.wuhan.app.AppContoroller;
import com.prisatix.wuhan.entity.InfoEntity;
import com.prisatix.wuhan.entity.OnlyHint;
import com.prisatix.wuhan.util.SDPath;
import com.prisatix.wuhan.util.SetState;
import com.prisatix.wuhan.util.progressDialog;
import com.prisatix.wuhan.view.XCRoundImageViewByXfermode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Calendar;
import java.util.Locale;

public class PersonAttribute extends Activity implements View.OnClickListener {
	
	private XCRoundImageViewByXfermode headpic;
	private TextView nickname,realname,mobile,address,gender,age;
	/**
	 * Photo-source dialog, built anew on each head picture tap; the gallery, photo and cancel
	 * handlers dismiss it, so they depend on showDialog having set it.
	 */
	private Dialog dialog;
	/**
	 * Detail endpoint, passed through AppContoroller.url; GetUserInfo queries it with the member
	 * id.
	 */
	private String url = AppContoroller.url("http://203.0.113.10:8051/json/member/info/detail.aspx");
	/**
	 * Last parsed detail response, replaced on every refetch and read by InitData.
	 */
	private InfoEntity infoEntity;

	/**
	 * Request codes routed by onActivityResult: album pick, camera capture, crop result, and
	 * return from an edit screen, which triggers a refetch.
	 */
	private static final int REQUEST_ALBUM = 0;
	private static final int CAMERA = 1;
	private static final int TAILORING = 2;
	private static final int MODIFYCALLBACK = 3;
	private String updateurl = AppContoroller.url("http://203.0.113.10:8051/json/member/info/update.aspx");
	/**
	 * File target shared by the capture, crop and upload steps; the crop writes its output to this
	 * uri, so RequestHttpSend and setPicToView read the cropped image from it.
	 */
	private Uri imageUri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_personattrbute);
		SetState.setTranslucentStatus(this);
		// Restores the pending file target, because the camera or crop activity may run while this
		// activity is destroyed and recreated; without it the CAMERA and TAILORING cases would
		// have no uri to read.
		if (savedInstanceState != null) {
			imageUri = savedInstanceState.getParcelable("imageUri");
		}
		Initview();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("imageUri", imageUri);
	}

	/**
	 * Wires every tappable row to the shared onClick and binds the text views before GetUserInfo,
	 * because the response callback writes into those views.
	 */
	private void Initview() {

		findViewById(R.id.goback).setOnClickListener(this);
		findViewById(R.id.modifynickname).setOnClickListener(this);
		findViewById(R.id.choose_address).setOnClickListener(this);
		findViewById(R.id.choose_realname).setOnClickListener(this);
		findViewById(R.id.choose_gender).setOnClickListener(this);
		findViewById(R.id.choose_age).setOnClickListener(this);
		headpic = (XCRoundImageViewByXfermode) findViewById(R.id.headpic);
		headpic.setOnClickListener(this);
		
		nickname  =(TextView) findViewById(R.id.nickname);
		realname  =(TextView) findViewById(R.id.realname);
		mobile  =(TextView) findViewById(R.id.mobile);
		address  =(TextView) findViewById(R.id.address);
		gender  =(TextView) findViewById(R.id.gender);
		age  =(TextView) findViewById(R.id.age);
		
		GetUserInfo();

	}
	
	/**
	 * Sends the member id as a query parameter in a POST to the detail endpoint. A progress dialog
	 * shows from onStart until either callback runs, and a success parses the JSON into infoEntity
	 * and repaints through InitData. Runs at start and again after each edit screen returns.
	 */
	private void GetUserInfo() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("memberid",AppContoroller.getController().getMemberid());
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			// Created in onStart, so both result callbacks depend on onStart having run first.
			private progressDialog dialogs;
			@Override
			public void onStart() {
				dialogs = new progressDialog();
				dialogs.ShowDialog(PersonAttribute.this);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				dialogs.DisMiss();
				Toast.makeText(PersonAttribute.this, "加载失败",Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				dialogs.DisMiss();
				Gson gson = new Gson();
				infoEntity = gson.fromJson(response.result, InfoEntity.class);
				InitData();
			}
			
		});
		
	}

	/**
	 * Copies infoEntity into the views; the address row shows the receiver field. The head picture
	 * loads from the face value and falls back to the default face drawable if loading fails.
	 */
	private void InitData() {
		
		nickname.setText(infoEntity.getNickname());
		realname.setText(infoEntity.getRealname());
		mobile.setText(infoEntity.getMobile());
		
		BitmapUtils bitmapUtils = new BitmapUtils(this);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.icon_default_face);
		bitmapUtils.display(headpic, infoEntity.getFace());
		address.setText(infoEntity.getReceiver());
		gender.setText(infoEntity.getGender());
		age.setText(infoEntity.getAge());
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.modifynickname:
			intent.setClass(PersonAttribute.this, ModifyPersonInformation.class);
			intent.putExtra("type", "nickname");
			intent.putExtra("typevalue", nickname.getText().toString().trim());
			startActivityForResult(intent, MODIFYCALLBACK);
			break;

		case R.id.choose_realname:
			intent.setClass(PersonAttribute.this, ModifyPersonInformation.class);
			intent.putExtra("type", "realname");
			intent.putExtra("typevalue", realname.getText().toString().trim());
			startActivityForResult(intent, MODIFYCALLBACK);
			break;

		case R.id.choose_gender:
			intent.setClass(PersonAttribute.this, ModifyGender.class);
			startActivityForResult(intent, MODIFYCALLBACK);
			break;

		case R.id.choose_age:
			intent.setClass(PersonAttribute.this, ModifyPersonInformation.class);
			intent.putExtra("type", "age");
			intent.putExtra("typevalue", age.getText().toString().trim());
			startActivityForResult(intent, MODIFYCALLBACK);
			break;

		// Started without a result, so returning from the address screen does not refetch.
		case R.id.choose_address:
			intent.setClass(PersonAttribute.this, ShippingAddress.class);
			startActivity(intent);
			break;

		case R.id.goback:
			finish();
			break;

		case R.id.headpic:
			showDialog();
			break;

		// Each dialog button dismisses the dialog before acting.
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
		}
	}

	/**
	 * Inflates the chooser layout and points its three buttons at onClick. The window is set to
	 * full width and wrap height with y at the display height, and these attributes are applied
	 * through onWindowAttributesChanged before showing. A touch outside cancels it.
	 */
	private void showDialog() {
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.photo_choose_dialog, null);
		layout.findViewById(R.id.gallery).setOnClickListener(this);
		layout.findViewById(R.id.photo).setOnClickListener(this);
		layout.findViewById(R.id.cancel).setOnClickListener(this);

		dialog = new Dialog(this, R.style.transparentFrameWindowStyle);
		dialog.setContentView(layout, new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		Window window = dialog.getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();

		window.setWindowAnimations(R.style.main_menu_animstyle);
		wl.x = 0;
		wl.y = getWindowManager().getDefaultDisplay().getHeight();
		// 以下这两句是为了保证按钮可以水平满屏
		wl.width = LayoutParams.MATCH_PARENT;
		wl.height = LayoutParams.WRAP_CONTENT;

		dialog.onWindowAttributesChanged(wl);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * Opens the picker on external images; the chosen uri returns under REQUEST_ALBUM.
	 */
	private void selectedgallery() {
		Intent i = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(i, REQUEST_ALBUM);

	}

	/**
	 * Names the capture file from the current time under the SDPath directory. It stores the uri
	 * in imageUri before launching the camera so the CAMERA result can find the file, and asks the
	 * camera to write the full image there.
	 */
	private void selectedpictures() {
		String priname = (String) DateFormat.format("yyyyMMddhhmmss",
				Calendar.getInstance(Locale.CHINA));
		File picture = new File(SDPath.getSDPath(this), priname + ".jpg");
		imageUri = Uri.fromFile(picture);

		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(intent, CAMERA);
	}

	/**
	 * Launches the crop action at a 1:1 aspect scaled to 180x180. It writes a JPEG to targetFile
	 * instead of returning bitmap data in the intent, and the result arrives under TAILORING.
	 */
	private void cropImageUri(Uri uri, Uri targetFile) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", true);
		intent.putExtra("outputX", 180);
		intent.putExtra("outputY", 180);
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("scale", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, targetFile);
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		startActivityForResult(intent, TAILORING);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_ALBUM:
			// The picked image is cropped into a new timestamped file, leaving the source
			// untouched; any exception here, such as an absent result intent, is only printed.
			try {
				Uri pickedUri = data.getData();

				String priname = (String) DateFormat.format("yyyyMMddhhmmss",
						Calendar.getInstance(Locale.CHINA));
				File picture = new File(SDPath.getSDPath(this), priname + ".jpg");
				imageUri = Uri.fromFile(picture);

				cropImageUri(pickedUri, imageUri);

			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		case CAMERA:
			// Crops only if the camera wrote the file; the same uri is both source and target, so
			// the crop replaces the capture.
			File file = new File(imageUri.getPath());
			if (file.exists()) {
				cropImageUri(imageUri, imageUri);
			}
			break;

		case TAILORING:
			// a cancelled crop leaves no picture to upload
			if (resultCode == RESULT_OK) {
				// The server upload and the profile-manager copy both read the cropped file at
				// imageUri.
				RequestHttpSend();
				setPicToView();
			}
			break;

		case MODIFYCALLBACK:
			// Refetches on every return from an edit screen, whatever the result code.
			GetUserInfo();
			break;
		}
	}

	/**
	 * Posts the member id and the cropped file as body parameters to the update endpoint. When the
	 * reply's res is 1, it shows the local file in the head picture and records its path both in
	 * the controller and under face in the wuhanapp preferences. Any other res shows the server's
	 * msg.
	 */
	private void RequestHttpSend() {

		RequestParams params = new RequestParams();
		params.addBodyParameter("memberid", AppContoroller.getController().getMemberid());
		params.addBodyParameter("face", new File(imageUri.getPath()));

		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, updateurl, params,
				new RequestCallBack<String>() {
					private progressDialog dialogs;
					@Override
					public void onStart() {
						dialogs = new progressDialog();
						dialogs.ShowDialog(PersonAttribute.this);
					}
					@Override
					public void onFailure(HttpException error, String msg) {
						dialogs.DisMiss();
						Toast.makeText(PersonAttribute.this, "操作失败",Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						dialogs.DisMiss();
						Gson gson = new Gson();
						OnlyHint onlyHint = gson.fromJson(response.result, OnlyHint.class);
						if (onlyHint.getRes() == 1) {
							BitmapUtils bitmapUtils = new BitmapUtils(
									PersonAttribute.this);
							bitmapUtils.display(headpic, imageUri.getPath());
							
							AppContoroller.getController().setFace(imageUri.getPath());
							
							SharedPreferences mySharedPreferences = getSharedPreferences(
									"wuhanapp", MODE_PRIVATE);
							SharedPreferences.Editor editor = mySharedPreferences
									.edit();
							editor.putString("face", imageUri.getPath());
							editor.commit();
						} else {
							Toast.makeText(PersonAttribute.this, onlyHint.getMsg(), Toast.LENGTH_SHORT)
									.show();
						}
					}
				});

	}

	/**
	 * Decodes the cropped file and re-encodes it as PNG bytes for uploadUserAvatar.
	 */
	private void setPicToView() {
		Bitmap orgin = BitmapFactory.decodeFile(imageUri.getPath());
		uploadUserAvatar(Bitmap2Bytes(orgin));
	}

	public byte[] Bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// The quality value 100 has no effect, because PNG compression is lossless.
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}

	/**
	 * Runs the profile-manager upload on a new thread, off the UI thread; its outcome is not
	 * reported back to this screen.
	 */
	private void uploadUserAvatar(final byte[] data) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				((DemoHXSDKHelper) HXSDKHelper.getInstance()).getUserProfileManager()
						.uploadUserAvatar(data);
			}
		}).start();
	}
}
