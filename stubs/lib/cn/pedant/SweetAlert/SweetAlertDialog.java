// Stand-in for the SweetAlert dialog library (cn.pedant.SweetAlert), which no registry serves: a plain
// dialog with a title, a text, and a cancel and a confirm button.
package cn.pedant.SweetAlert;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SweetAlertDialog extends Dialog {

	public interface OnSweetClickListener {
		void onClick(SweetAlertDialog sweetAlertDialog);
	}

	private final TextView title;
	private final TextView content;
	private final Button cancel;
	private final Button confirm;
	private OnSweetClickListener cancelListener;
	private OnSweetClickListener confirmListener;

	/** The type chooses the library's icon (3 a warning); this stand-in draws none. */
	public SweetAlertDialog(Context context, int alertType) {
		super(context);
		title = new TextView(context);
		title.setTextSize(18);
		content = new TextView(context);
		cancel = new Button(context);
		cancel.setText("取消");
		cancel.setVisibility(View.GONE);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (cancelListener == null) {
					// Cancels the dialog, so a set OnCancelListener also runs, where the library
					// only dismisses it with an animation.
					cancel();
				} else {
					cancelListener.onClick(SweetAlertDialog.this);
				}
			}
		});
		confirm = new Button(context);
		confirm.setText("确定");
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (confirmListener == null) {
					// Closes at once, where the library dismisses the dialog with an animation.
					dismiss();
				} else {
					confirmListener.onClick(SweetAlertDialog.this);
				}
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		int padding = (int) (16 * getContext().getResources().getDisplayMetrics().density);
		LinearLayout buttons = new LinearLayout(getContext());
		buttons.addView(cancel);
		buttons.addView(confirm);
		LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(padding, padding, padding, padding);
		layout.addView(title);
		layout.addView(content);
		layout.addView(buttons);
		setContentView(layout);
	}

	public SweetAlertDialog setTitleText(String text) {
		title.setText(text);
		return this;
	}

	public SweetAlertDialog setContentText(String text) {
		content.setText(text);
		return this;
	}

	public SweetAlertDialog setCancelText(String text) {
		cancel.setText(text);
		return this;
	}

	public SweetAlertDialog setConfirmText(String text) {
		confirm.setText(text);
		return this;
	}

	public SweetAlertDialog showCancelButton(boolean show) {
		cancel.setVisibility(show ? View.VISIBLE : View.GONE);
		return this;
	}

	public SweetAlertDialog setCancelClickListener(OnSweetClickListener listener) {
		cancelListener = listener;
		return this;
	}

	public SweetAlertDialog setConfirmClickListener(OnSweetClickListener listener) {
		confirmListener = listener;
		return this;
	}
}
