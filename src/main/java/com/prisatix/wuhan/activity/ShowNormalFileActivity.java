/*
 * Downloads a chat file attachment described by the launching intent, then opens it. onCreate
 * reads the FileMessageBody, sends a "share-secret" header when the body has a secret, and asks
 * EMChatManager to download the remote URL to the body's local path. Each callback runs its work
 * through runOnUiThread. Progress moves the bar. Success opens the file. Failure deletes any file
 * at the local path and shows a toast. The activity finishes after success or failure.
 */
package com.prisatix.wuhan.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.FileMessageBody;
import com.easemob.util.FileUtils;
import com.prisatix.wuhan.R;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ShowNormalFileActivity extends BaseActivity {
	private ProgressBar progressBar;
	private File file;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_file);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		// The intent must carry a FileMessageBody under "msgbody". Its local URL is both the
		// download target and the file later opened or deleted.
		FileMessageBody msgbody = getIntent().getParcelableExtra("msgbody");
		file = new File(msgbody.getLocalUrl());
		Map<String,String> maps =new HashMap<String,String>();
		// The header is added only when the secret is non-empty, so a body without a secret
		// downloads with an empty header map.
		if(!TextUtils.isEmpty(msgbody.getSecret())){
			maps.put("share-secret", msgbody.getSecret());
		}
		EMChatManager.getInstance().downloadFile(msgbody.getRemoteUrl(), msgbody.getLocalUrl(), maps, new EMCallBack() {
			
			@Override
			public void onSuccess() {
				runOnUiThread(new Runnable() {
					public void run() {
						FileUtils.openFile(file, ShowNormalFileActivity.this);
						finish();
					}
				});
			}
			
			@Override
			public void onProgress(final int progress,String status) {
				runOnUiThread(new Runnable() {
					public void run() {
						progressBar.setProgress(progress);
					}
				});
			}
			
			@Override
			public void onError(int code, final String message) {
				runOnUiThread(new Runnable() {
					public void run() {
						// A failed download can leave a partial file at the local path, so it is
						// removed if it exists and is a regular file.
						if (file != null && file.exists() && file.isFile()) {
							file.delete();
                        }
						// The server message is appended directly after the localized prefix, with
						// no separator between them.
						Toast.makeText(ShowNormalFileActivity.this, getResources().getString(R.string.Failed_to_download_file)+message, Toast.LENGTH_SHORT).show();
						finish();
					}
				});
			}
		});
	}
}
