package com.prisatix.wuhan.adapter;

import android.app.Activity;

import com.prisatix.wuhan.entity.AreaEntity;

/** The areas of one level of DistrictChoose, a name per row, as AreaAdapter shows them. */
public class DistrictChooseAdapter extends AreaAdapter {

	public DistrictChooseAdapter(Activity activity, AreaEntity data) {
		super(activity, data);
	}
}
