/*
 * Lets the user pick a distance filter, a gender filter and a district, and saves them to the
 * AppContoroller controller. InitViwe maps the stored strings to indexes 0 to 2 and highlights the
 * matching button and layout. Clicks change only the in-memory indexes until determine converts
 * them back to strings and closes the screen. The district works differently: the value returned
 * from DistrictChoose is written to the controller at once, so it stays even if the user leaves
 * with goback.
 */
package com.prisatix.wuhan;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisatix.wuhan.app.AppContoroller;
import com.prisatix.wuhan.util.SetState;

/**
 * 过滤条件
 */
public class FilterActivity extends Activity implements OnClickListener {

	// 按钮总数组
	private Button[] buttons = new Button[3];
	/**
	 * Index i of buttons and of linearLayouts matches option i in currentdistan and currentgender,
	 * so both arrays must be filled in the same order as the indexes the click handler passes.
	 */
	private LinearLayout[] linearLayouts = new LinearLayout[3];
	// 距离各个按钮
	private Button alldistance;
	private Button distancennercircle;
	private Button distanceouter;
	// 性别各个按钮
	private LinearLayout genderall;
	private LinearLayout gendermale;
	private LinearLayout genderwoman;
	// 筛选地区
	private TextView district;
	// 记录当前选择 距离 0为全部 1为近郊 2为远郊
	private int currentdistan = 0;
	// 记录当前选择 性别 0为全部 1为帅哥 2为美女
	private int currentgender = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_filter);
		SetState.setTranslucentStatus(this);
		InitViwe();
	}

	/*
	 * 初始化控件 添加点击事件 并且设置默认状态
	 */
	private void InitViwe() {
		findViewById(R.id.goback).setOnClickListener(this);
		findViewById(R.id.determine).setOnClickListener(this);
		distanceouter = (Button) findViewById(R.id.distanceouter);
		distanceouter.setOnClickListener(this);
		distancennercircle = (Button) findViewById(R.id.distancennercircle);
		distancennercircle.setOnClickListener(this);
		alldistance = (Button) findViewById(R.id.alldistance);
		alldistance.setOnClickListener(this);
		genderall = (LinearLayout) findViewById(R.id.genderall);
		genderall.setOnClickListener(this);
		gendermale = (LinearLayout) findViewById(R.id.gendermale);
		gendermale.setOnClickListener(this);
		genderwoman = (LinearLayout) findViewById(R.id.genderwoman);
		genderwoman.setOnClickListener(this);
		district = (TextView) findViewById(R.id.district);
		district.setOnClickListener(this);
		// The district label shows the stored district before any choice is made on this screen.
		district.setText(AppContoroller.getController().getScreeningdistricr());
		buttons[0] = alldistance;
		buttons[1] = distancennercircle;
		buttons[2] = distanceouter;
		linearLayouts[0] = genderall;
		linearLayouts[1] = gendermale;
		linearLayouts[2] = genderwoman;
		// 设置默认状态
		SetFilterDistan(getcurrentdistan());
		SetFilterGender(getcurrentgender());
	}

	/*
	 * 获取保存的性别参数 并返回性别int值
	 */
	private int getcurrentgender() {
		// Null or empty means all (0), exactly "男" means 1, and any other non-empty value,
		// including "女", means 2.
		String gender = AppContoroller.getController().getGender();
		if (gender != null && !TextUtils.isEmpty(gender)) {
			if ("男".equals(gender)) {
				return 1;
			} else {
				return 2;
			}
		} else {
			return 0;
		}
	}

	/*
	 * 获取保存的距离参数并返回对应的int值
	 */
	private int getcurrentdistan() {
		String distance = AppContoroller.getController().getDistance();
		if (distance != null && !TextUtils.isEmpty(distance)) {
			// Only "1000" maps to 1 and every other non-empty value maps to 2, so a saved "2000"
			// restores the third button.
			if ("1000".equals(distance)) {
				return 1;
			} else {
				return 2;
			}
		} else {
			return 0;
		}
	}

	/*
	 * 设置性别选择
	 */
	private void SetFilterGender(int position) {
		// Colors the chosen layout #EAEAEA and the others white. currentgender changes only when
		// position is 0 to 2, so an out-of-range value leaves every layout white and keeps the old
		// value.
		for (int i = 0; i < linearLayouts.length; i++) {
			LinearLayout linearLayout = linearLayouts[i];
			if (i == position) {
				linearLayout.setBackgroundColor(Color.parseColor("#EAEAEA"));
				currentgender = position;
			} else {
				linearLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
			}
		}
	}

	/*
	 * 设置距离选择
	 */
	private void SetFilterDistan(int position) {
		// Works like the gender version: for example, position 1 colors distancennercircle grey,
		// turns alldistance and distanceouter white, and sets currentdistan to 1.
		for (int i = 0; i < buttons.length; i++) {
			Button button = buttons[i];
			if (i == position) {
				button.setBackgroundColor(Color.parseColor("#EAEAEA"));
				currentdistan = position;
			} else {
				button.setBackgroundColor(Color.parseColor("#FFFFFF"));
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回上次界面 取消此次 选择
		case R.id.goback:
			finish();
			break;
		// 距离全部 直接选择调用 设置距离选择
		case R.id.alldistance:
			SetFilterDistan(0);
			break;
		// 距离近郊
		case R.id.distancennercircle:
			SetFilterDistan(1);
			break;
		// 距离远郊
		case R.id.distanceouter:
			SetFilterDistan(2);
			break;
		// 找人条件的 性别全部
		case R.id.genderall:
			SetFilterGender(0);
			break;
		// 性别帅哥
		case R.id.gendermale:
			SetFilterGender(1);
			break;
		// 性别美女
		case R.id.genderwoman:
			SetFilterGender(2);
			break;
		// 逐级选择筛选地区
		case R.id.district:
			// Request code 1 is the only one this screen starts, so onActivityResult does not
			// check it.
			startActivityForResult(new Intent(this, DistrictChoose.class), 1);
			break;
		// 确定按钮
		case R.id.determine:
			Determine();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result changes the district; a cancelled chooser leaves both the controller
		// value and the label as they were.
		if (resultCode == RESULT_OK) {
			AppContoroller.getController().setScreeningdistricr(data.getStringExtra("name"));
			district.setText(data.getStringExtra("name"));
		}
	}

	/*
	 * 点击确定方法
	 */
	private void Determine() {
		// Reverses getcurrentdistan: 0 stores "", 1 stores "1000" and anything else stores "2000",
		// so reopening the screen restores the same selection.
		if (currentdistan == 0) {
			AppContoroller.getController().setDistance("");
		} else if (currentdistan == 1) {
			AppContoroller.getController().setDistance("1000");
		} else {
			AppContoroller.getController().setDistance("2000");

		}
		// Gender is stored as "", "男" or "女", which getcurrentgender reads back as 0, 1 and 2.
		if (currentgender == 0) {
			AppContoroller.getController().setGender("");
		} else if (currentgender == 1) {
			AppContoroller.getController().setGender("男");

		} else {
			AppContoroller.getController().setGender("女");
		}
		finish();
	}
}
