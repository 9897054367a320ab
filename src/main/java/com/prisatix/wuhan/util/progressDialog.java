package com.prisatix.wuhan.util;

import android.app.Activity;
import android.app.ProgressDialog;

/** The waiting dialog shown while a request runs. */
public class progressDialog {
	private ProgressDialog dialog;

	public void ShowDialog(Activity activity) {
		dialog = ProgressDialog.show(activity, null, "加载中...", true, true);
	}

	public void DisMiss() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
