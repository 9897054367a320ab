/*
 * Builds a no-title confirm dialog from the view_alertdialog layout and fills it through chained
 * setters. builder() must run first: it inflates the layout, looks up the four views and creates
 * the Dialog. Until it runs, every setter and show() works on null fields. Each button's click
 * first dismisses the dialog and only then passes the click on to the caller's listener.
 */
package com.prisatix.wuhan.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.prisatix.wuhan.R;

/** The small confirm dialog: a title, a message and two buttons, each of which closes it. */
public class AlertDialog {
	private Context context;
	private Dialog dialog;
	private TextView title;
	private TextView msg;
	private Button positive;
	private Button negative;

	public AlertDialog(Context context) {
		this.context = context;
	}

	public AlertDialog builder() {
		View view = View.inflate(context, R.layout.view_alertdialog, null);
		title = (TextView) view.findViewById(R.id.title);
		msg = (TextView) view.findViewById(R.id.msg);
		positive = (Button) view.findViewById(R.id.positive);
		negative = (Button) view.findViewById(R.id.negative);
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		return this;
	}

	public AlertDialog setTitle(String text) {
		title.setText(text);
		return this;
	}

	public AlertDialog setMsg(String text) {
		msg.setText(text);
		return this;
	}

	public AlertDialog setPositiveButton(String text, View.OnClickListener listener) {
		return setButton(positive, text, listener);
	}

	public AlertDialog setNegativeButton(String text, View.OnClickListener listener) {
		return setButton(negative, text, listener);
	}

	/**
	 * Both button setters share this, so both buttons get the same close-then-notify order.
	 */
	private AlertDialog setButton(Button button, String text, final View.OnClickListener listener) {
		button.setText(text);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				listener.onClick(v);
			}
		});
		return this;
	}

	public void show() {
		dialog.show();
	}
}
