/*
 * Full-screen viewer that loads the image named by the imgurl extra into a single ImageView; the
 * back button finishes it.
 */
package com.prisatix.wuhan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;

public class PicMagnified extends Activity implements View.OnClickListener{
	
	private ImageView img;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_picmagnified);
		InitView();
	}

	private void InitView() {
		Intent intent = getIntent();
		String imgurl = intent.getStringExtra("imgurl");
		
		findViewById(R.id.goback).setOnClickListener(this);
		
		img = (ImageView) findViewById(R.id.img);
		
		BitmapUtils bitmapUtils = new BitmapUtils(this);
		// The loader works asynchronously, so the image appears after onCreate has returned.
		bitmapUtils.display(img, imgurl);
		
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goback:
			finish();
			break;
		}
	}

}
