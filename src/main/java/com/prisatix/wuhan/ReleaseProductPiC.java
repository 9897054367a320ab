/*
 * Lets the user tick photos from the device's image store and returns the ticked ones to the
 * caller. getAlbums loads every image path into showalbums, which is shared with
 * PictureSelectAdapter. The adapter gets the cap from the "number" extra and the handler, whose
 * message 0 recounts the selection for display. Completing returns the selected Photo list under
 * SER_KEY with RESULT_OK.
 */
package com.prisatix.wuhan;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;
import com.prisatix.wuhan.adapter.PictureSelectAdapter;
import com.prisatix.wuhan.entity.Photo;
import com.prisatix.wuhan.util.ScreenSize;
import com.prisatix.wuhan.util.SetState;

import java.util.ArrayList;

//多张图片选择
public class ReleaseProductPiC extends Activity implements View.OnClickListener{

	private GridView gridview;
	/**
	 * Grid cell size, a quarter of the screen width; 1080 px gives 270 px.
	 */
	private int picsize;
	//展示相册
	ArrayList<Photo> showalbums = new ArrayList<Photo>();
	private TextView picnumber;
	private int maxnumber;
	/**
	 * Passed to the adapter in ShowAdapter; a message with what 0 recounts the ticked photos, and
	 * other codes are ignored.
	 */
	private Handler mHandles = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0://更新数字
				calculationsnumber();
				break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉Activity上面的标题栏
		setContentView(R.layout.layout_releaseproductpic);
		SetState.setTranslucentStatus(this);
		InitView();
	}
	private void InitView() {
		picsize = ScreenSize.getwidthsize(this)/4;
		picnumber = (TextView) findViewById(R.id.picnumber);
		// Upper limit on selections handed to the adapter; it defaults to 5 when the caller sends
		// no count.
		maxnumber = getIntent().getIntExtra("number", 5);
		findViewById(R.id.goback).setOnClickListener(this);
		findViewById(R.id.completebutton).setOnClickListener(this);
		gridview = (GridView) findViewById(R.id.gridview);
		getAlbums();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goback:
			finish();
			break;
		case R.id.completebutton:
			ChooseComplete();
			break;
		default:
			break;
		}
	}
	/**
	 * Returns only the ticked photos. Leaving through goback sets no result, so the caller
	 * receives null data.
	 */
	private void ChooseComplete() {
		Intent intent = new Intent();
		Bundle mBundle = new Bundle();
		mBundle.putSerializable("SER_KEY", GetSelectPic());
		intent.putExtras(mBundle);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}
	//得到选择好的图片
	private ArrayList<Photo> GetSelectPic() {
		ArrayList<Photo> back = new ArrayList<Photo>();
		for (int i = 0; i < showalbums.size(); i++) {
			if(showalbums.get(i).isSelected()){
				back.add(showalbums.get(i));
			}
		}
		return back;
	}
	//获取手机图片
	private void getAlbums() {
		//通过ContentResolver获取系统相册
		ContentResolver contentResolver = this.getContentResolver();
		String[] projection={MediaStore.Images.Media.DATA};
		// Rows come sorted by DATE_TAKEN ascending, oldest first.
		Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				projection,
				null, 
				null, 
				MediaStore.Images.Media.DATE_TAKEN);
		//如果cursor 不为空
		if(cursor != null){
			//移到第一条
			cursor.moveToFirst();
			// Reads the rows forward but inserts each at index 0, so the list ends up newest
			// first; rows A, B, C become C, B, A. The counter only sets how many rows are read.
			for(int counter = cursor.getCount()-1;counter>=0;counter--){
				String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
				Photo photo = new Photo();
				photo.setPhotoPath(path);
				photo.setSelected(false);
				showalbums.add(0, photo);
				cursor.moveToNext();
			}
			cursor.close();
			//显示
			ShowAdapter();
		}else{
			Toast.makeText(this, "没有找到图片或SD卡不可用", Toast.LENGTH_SHORT).show();
		}
	}
	private void ShowAdapter() {
		BitmapUtils bitmapUtils = new BitmapUtils(ReleaseProductPiC.this);
		// Pauses image loading during flings but not during ordinary scrolling.
		gridview.setOnScrollListener(new PauseOnScrollListener(bitmapUtils, false, true));
		PictureSelectAdapter adapter = new PictureSelectAdapter(ReleaseProductPiC.this, showalbums,bitmapUtils,picsize,mHandles,maxnumber);
		gridview.setAdapter(adapter);
	}
	//计算选中数字
	private void calculationsnumber() {
		// Counts the ticks on showalbums, which the adapter's selection changes write to.
		int numbertag = 0;
			for (int i = 0; i < showalbums.size(); i++) {
				if(showalbums.get(i).isSelected()){
					numbertag++;
				}
			}
		picnumber.setText(String.valueOf(numbertag));
	}

}
