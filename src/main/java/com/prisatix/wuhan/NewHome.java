/*
 * Hosts the main screen: two fragments declared in the layout and switched by a radio group, an
 * avatar view, and a link to NearPeople. On creation it initializes the push SDK, builds the
 * views, and starts a single high-accuracy AMap location fix. The listener for that fix copies the
 * city, district, address, coordinates and province into the AppContoroller singleton. Clicks open
 * LoginActivity (request 10), PersonalCenter or NearPeople (request 301). onActivityResult then
 * reloads the avatar from the stored LoginEntity, and after login it also refreshes the HomeChat
 * list; onDestroy releases the location client.
 */
package com.prisatix.wuhan;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.RadioGroup;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.igexin.sdk.PushManager;
import com.lidroid.xutils.BitmapUtils;
import com.prisatix.wuhan.app.AppContoroller;
import com.prisatix.wuhan.entity.LoginEntity;
import com.prisatix.wuhan.fragment.HomeChat;
import com.prisatix.wuhan.fragment.MessageFragment;
import com.prisatix.wuhan.util.SetState;
import com.prisatix.wuhan.view.XCRoundImageViewByXfermode;

public class NewHome extends FragmentActivity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {

	/**
	 * Both fragment fields are looked up by id in InitView, so onCheckedChanged and UpdateHead
	 * rely on InitView having run first.
	 */
	private HomeChat homechat;
	private RadioGroup radiogroup;
	private MessageFragment msgfragment;
	private XCRoundImageViewByXfermode xfermode;
	// 定位 开始
	private AMapLocationClient mLocationClient;
	/**
	 * Runs when the fix arrives; a null location or a non-zero error code leaves every stored
	 * value unchanged. The district is stored twice, once through setDistrict and once through
	 * setScreeningdistricr.
	 */
	public AMapLocationListener mLocationListener = new AMapLocationListener() {
		@Override
		public void onLocationChanged(AMapLocation amapLocation) {
			if (amapLocation != null) {
				if (amapLocation.getErrorCode() == 0) {
					// 获取城市
					AppContoroller.getController().setCity(amapLocation.getCity());
					// 获取区
					AppContoroller.getController().setDistrict(amapLocation.getDistrict());
					// 获取当前定位地址
					AppContoroller.getController().setAddress(amapLocation.getAddress());
					AppContoroller.getController().setLat(amapLocation.getLatitude());
					AppContoroller.getController().setLng(amapLocation.getLongitude());
					AppContoroller.getController().setProvince(amapLocation.getProvince());
					AppContoroller.getController().setScreeningdistricr(amapLocation.getDistrict());
				}
			}
		}
	};
	private AMapLocationClientOption mLocationOption;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 初始化个推
		PushManager.getInstance().initialize(this.getApplicationContext());
		// 去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// setContentView must come after requestWindowFeature, because window features have to be
		// requested before any content is added.
		setContentView(R.layout.layout_newhome);
		SetState.setTranslucentStatus(this);
		InitView();
	}

	private void InitView() {
		InitLocation();
		xfermode = (XCRoundImageViewByXfermode) findViewById(R.id.xfermode);
		xfermode.setOnClickListener(this);
		homechat = (HomeChat) getSupportFragmentManager().findFragmentById(R.id.homechat);
		msgfragment = (MessageFragment) getSupportFragmentManager().findFragmentById(R.id.msgfragment);
		// After startup only HomeChat is visible, until the message radio button is checked.
		getSupportFragmentManager().beginTransaction().hide(msgfragment).commit(); // 默认隐藏消息列表页面

		radiogroup = (RadioGroup) findViewById(R.id.radiogroup);
		radiogroup.setOnCheckedChangeListener(this);
		findViewById(R.id.tx_nearpeople).setOnClickListener(this);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// 切换首页和消息页面
		if (checkedId == R.id.msgradiobutton) {
			// Each switch commits one hide and one show as separate transactions, so after any
			// change exactly one of the two fragments is visible.
			getSupportFragmentManager().beginTransaction().hide(homechat).commit();
			getSupportFragmentManager().beginTransaction().show(msgfragment).commit();
		} else {
			// Any other checked id, including -1 from a cleared group, shows HomeChat.
			getSupportFragmentManager().beginTransaction().hide(msgfragment).commit();
			getSupportFragmentManager().beginTransaction().show(homechat).commit();
		}

	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.xfermode:
			// 头像 判断是否登录
			if (TextUtils.isEmpty(AppContoroller.getController().getMemberid())) {
				// An empty or null member id counts as logged out; request code 10 lets
				// onActivityResult update the avatar and the list once login returns.
				intent.setClass(NewHome.this, LoginActivity.class);
				startActivityForResult(intent, 10);
			} else {
				// 跳转个人中心
				intent.setClass(NewHome.this, PersonalCenter.class);
				startActivity(intent);
			}
			break;
		case R.id.tx_nearpeople:
			intent.setClass(NewHome.this, NearPeople.class);
			// Request 301 makes onActivityResult reload the avatar whenever this screen returns,
			// whatever its result code.
			startActivityForResult(intent, 301);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 10://登录完成请求图片显示和首界面刷新列表
			// Only a non-null result Intent triggers the refresh; a login screen that finishes
			// without setting a result delivers null here.
			if (data != null) {
				UpdateHead(1);
			}
			break;
		case 301:
			
			// Same avatar reload as UpdateHead but without the list refresh; neither resultCode
			// nor data is checked for this request.
			LoginEntity loginentity=AppContoroller.getController().getLoginentity();
			if (loginentity!=null) {
				// 下载图片
				BitmapUtils bitmapUtils = new BitmapUtils(this);
				bitmapUtils.configDefaultLoadFailedImage(R.drawable.icon_default_face);
				bitmapUtils.display(xfermode, loginentity.getFace());
			}
			break;

		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Reloads the avatar from the LoginEntity face value through xUtils BitmapUtils and falls back
	 * to icon_default_face if loading fails; nothing is loaded when no entity is stored. Passing 1
	 * also calls HomeChat.RefreshList, while any other value updates only the image.
	 */
	public void UpdateHead(int type) {
		LoginEntity loginentity = AppContoroller.getController().getLoginentity();
		if (loginentity != null) {
			// 下载图片
			BitmapUtils bitmapUtils = new BitmapUtils(this);
			bitmapUtils.configDefaultLoadFailedImage(R.drawable.icon_default_face);
			bitmapUtils.display(xfermode, loginentity.getFace());
		}
		if (type == 1)
			homechat.RefreshList();
	}

	/**
	 * Sets up a one-shot high-accuracy fix with address lookup, active Wi-Fi scanning and mock
	 * locations refused, then starts it; the result is delivered to mLocationListener.
	 */
	private void InitLocation() {
		// 初始化定位
		mLocationClient = new AMapLocationClient(getApplicationContext());
		// 设置定位回调监听
		mLocationClient.setLocationListener(mLocationListener);
		// 初始化定位参数
		mLocationOption = new AMapLocationClientOption();
		// 设置定位模式为高精度模式
		mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		// 设置是否返回地址信息
		mLocationOption.setNeedAddress(true);
		// 设置是否只定位一次
		mLocationOption.setOnceLocation(true);
		// 设置是否强制刷新WIFI
		mLocationOption.setWifiActiveScan(true);
		// 设置是否允许模拟位置
		mLocationOption.setMockEnable(false);
		// 设置定位间隔,单位毫秒
		mLocationOption.setInterval(2000);
		// 给定位客户端对象设置定位参数
		mLocationClient.setLocationOption(mLocationOption);
		// 启动定位
		mLocationClient.startLocation();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the client created in InitLocation, which onCreate always reaches through
		// InitView, so the field is set by this point.
		mLocationClient.onDestroy();
	}
}
