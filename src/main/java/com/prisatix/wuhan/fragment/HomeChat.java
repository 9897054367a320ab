/*
 * Runs the home chat screen: text typed into the input, a picture picked from the gallery, or a
 * voice clip recorded while the recorder view is held down is posted to the server as a message.
 * Each successful reply is stored through SaveChatUtil with code 2, and then the list is rebuilt.
 * RefreshList rebuilds the list from the stored chat rows, parsing each one as JSON into a
 * ChatDataEntity; it runs after sends and whenever a broadcast with action com.prisatix.wuhanapp
 * arrives. Sending requires a member id; without one the login screen opens with request code 100,
 * and its result, like the envelope screen's, triggers a header update and a list refresh.
 */
package com.prisatix.wuhan.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.prisatix.wuhan.EnvelopeSetting;
import com.prisatix.wuhan.LoginActivity;
import com.prisatix.wuhan.NewHome;
import com.prisatix.wuhan.R;
import com.prisatix.wuhan.adapter.HomeChatAdapter;
import com.prisatix.wuhan.app.AppContoroller;
import com.prisatix.wuhan.dbutils.SaveChatUtil;
import com.prisatix.wuhan.entity.ChatDataEntity;
import com.prisatix.wuhan.entity.DbEntity;
import com.prisatix.wuhan.util.SDPath;
import com.prisatix.wuhan.util.progressDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 主页面聊天Fragment
 */
public class HomeChat extends Fragment implements TextWatcher, View.OnClickListener,
		View.OnTouchListener {
	private View viewFragment;
	private EditText chatinput;// 信息输入框
	private TextView sendbutton;// 发送消息按钮
	private ListView listview;// 聊天信息列表
	private ImageView morebutton;// 更多按钮
	private LinearLayout morecontainer;// 更多按钮展开界面
	/**
	 * File the current voice clip is recorded into; StartRecorder creates a new one on each press
	 * and SendVoiceParam uploads it after stopRecoder.
	 */
	private File tempFile;
	/**
	 * Request codes matched in onActivityResult; login uses the literal 100, so these two must
	 * stay different from it and from each other.
	 */
	private static final int REQUEST_ALBUM = 0;
	private static final int REDMONEY = 1;
	private List<ChatDataEntity> chatDataEntities;// 聊天数据集合
	private HomeChatAdapter adapter;// Adapter
	/**
	 * Registered in onViewCreated and unregistered in onDestroy, both through the host activity,
	 * so the two calls must keep using the same context.
	 */
	private RefreshReceiver receiver;
	/**
	 * Non-null only while a recording is active; updateMicStatus stops rescheduling itself once
	 * this is set back to null.
	 */
	private MediaRecorder recorder;// 录音器
	private ImageView micImage;// 录音提示

	/**
	 * Text, picture and voice all post to the same endpoint and differ only in the "type" query
	 * parameter: 1 for text, 2 for picture, 5 for voice.
	 */
	private String msgurl = AppContoroller.url("http://203.0.113.10:8051/json/message/add.aspx");// 发送消息地址
	private String picurl = AppContoroller.url("http://203.0.113.10:8051/json/message/add.aspx"); // 发送图片地址

	/**
	 * The max amplitude is divided by this before the decibel conversion; for example, an
	 * amplitude of 6000 gives ratio 10 and 20 × log10(10) = 20.
	 */
	private int BASE = 600;// 基数
	/**
	 * Delay in milliseconds between amplitude polls while recording.
	 */
	private int SPACE = 200;// 间隔时间

	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		viewFragment = inflater.inflate(R.layout.layout_homechat, container,
				false);
		return viewFragment;
	}

	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		listview = (ListView) view.findViewById(R.id.listview);
		chatinput = (EditText) view.findViewById(R.id.chatinput);
		sendbutton = (TextView) view.findViewById(R.id.sendbutton);
		sendbutton.setOnClickListener(this);
		morebutton = (ImageView) view.findViewById(R.id.morebutton);
		morebutton.setOnClickListener(this);
		chatinput.addTextChangedListener(this);
		morecontainer = (LinearLayout) view.findViewById(R.id.morecontainer);
		micImage = (ImageView) view.findViewById(R.id.imgvoice);

		view.findViewById(R.id.sendpic).setOnClickListener(this);
		view.findViewById(R.id.envelope).setOnClickListener(this);
		view.findViewById(R.id.img_recorder).setOnTouchListener(this);

		receiver = new RefreshReceiver();
		IntentFilter filter = new IntentFilter();
		// This action string must match the one the broadcasting side uses, or the list never
		// refreshes on new messages.
		filter.addAction("com.prisatix.wuhanapp");
		getActivity().registerReceiver(receiver, filter);
		RefreshList();

	}

	/**
	 * Forwards each broadcast to mHandles as message 0 instead of refreshing directly, so the list
	 * is rebuilt by that handler's thread.
	 */
	class RefreshReceiver extends BroadcastReceiver {

		public void onReceive(Context context, Intent intent) {
			Message msg = new Message();
			msg.what = 0;
			mHandles.sendMessage(msg);
		}
	}

	private Handler mHandles = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				RefreshList();
				break;
			default:
				break;

			}
		}
	};

	/**
	 * Shows the send button only while the input has text and the more button only while it is
	 * empty, so the two never appear together.
	 */
	public void afterTextChanged(Editable text) {
		if (TextUtils.isEmpty(text)) {
			sendbutton.setVisibility(View.GONE);
			morebutton.setVisibility(View.VISIBLE);
		} else {
			sendbutton.setVisibility(View.VISIBLE);
			morebutton.setVisibility(View.GONE);
		}

	}

	public void beforeTextChanged(CharSequence text, int start, int count,
			int after) {

	}

	public void onTextChanged(CharSequence text, int start, int before,
			int count) {

	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sendbutton:// 发送
			SendMsg();

			break;
		case R.id.morebutton:// 更多
			// Only VISIBLE and GONE are toggled; a panel left INVISIBLE would stay that way.
			int visible = morecontainer.getVisibility();
			if (visible == View.VISIBLE) {
				morecontainer.setVisibility(View.GONE);
			} else if (visible == View.GONE) {
				morecontainer.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.sendpic:// 发送图片
			selectedgallery();
			break;
		case R.id.envelope:// 发送红包
			SendEnvelopeActivity();
			break;
		}
	}

	/**
	 * Creates a new recorder and temp file in the SD path on each press; if the file cannot be
	 * created, the recorder is released and a failure toast is shown before any setup.
	 */
	private void StartRecorder() {
		recorder = new MediaRecorder();

		try {
			tempFile = File.createTempFile("tempFile", ".mp4",
					new File(SDPath.getSDPath(getActivity())));
		} catch (IOException e1) {
			e1.printStackTrace();
			ReleaseRecorder();
			Toast.makeText(getActivity(), "操作失败", Toast.LENGTH_SHORT).show();
			return;
		}

		// MediaRecorder needs the source, then the output format, then the encoder and output
		// file, all before prepare; reordering these makes the calls throw.
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		recorder.setOutputFile(tempFile.getPath());

		try {
			recorder.prepare();
			recorder.start();
			micImage.setVisibility(View.VISIBLE);
			// Starts the amplitude polling loop, which keeps running until recorder becomes null.
			updateMicStatus();
		} catch (Exception e) {
			e.printStackTrace();
			ReleaseRecorder();
		}

	}

	private void SendEnvelopeActivity() {
		morecontainer.setVisibility(View.GONE);
		Intent intent = new Intent();
		// Here an empty member id also counts as not logged in, while the send methods check only
		// for null.
		if (TextUtils.isEmpty(AppContoroller.getController().getMemberid())) {// 没有登录
			// 转到登录界面
			intent.setClass(getActivity(), LoginActivity.class);
			startActivityForResult(intent, 100);
		} else {// 登录过
			intent.setClass(getActivity(), EnvelopeSetting.class);
			startActivityForResult(intent, REDMONEY);
		}
	}

	/**
	 * Uploads the picked image as the multipart part "pic", with "nulls" as the content text and
	 * type 2.
	 */
	private void SendPic(String pic) {
		if (AppContoroller.getController().getMemberid() == null) {
			Intent intent = new Intent();
			intent.setClass(getActivity(), LoginActivity.class);
			startActivityForResult(intent, 100);
		} else {
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("lng", String.valueOf(AppContoroller
					.getController().getLng()));
			params.addQueryStringParameter("lat", String.valueOf(AppContoroller
					.getController().getLat()));
			params.addQueryStringParameter("type", "2");
			params.addQueryStringParameter("memberid", AppContoroller
					.getController().getMemberid());
			params.addQueryStringParameter("distance", AppContoroller
					.getController().getDistance());
			params.addQueryStringParameter("con", "nulls");
			params.addBodyParameter("pic", new File(pic));
			SendFileRequest(params);
		}

	}

	/**
	 * Shared by picture and voice uploads; on success it stores the reply, rebuilds the list and
	 * closes the more panel.
	 */
	private void SendFileRequest(RequestParams params) {
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, picurl, params,
				new RequestCallBack<String>() {
					// Created in onStart, so onFailure and onSuccess rely on onStart having run
					// before them.
					private progressDialog dialog;

					public void onStart() {
						dialog = new progressDialog();
						dialog.ShowDialog(getActivity());
					}

					public void onFailure(HttpException arg0, String arg1) {
						dialog.DisMiss();
						Toast.makeText(getActivity(), "操作失败", Toast.LENGTH_SHORT).show();
					}

					public void onSuccess(ResponseInfo<String> arg0) {
						dialog.DisMiss();
						Log.e("===", arg0.result + "图片回调");
						SaveChatUtil.AddChatdata(getActivity(), arg0.result, 2);
						RefreshList();
						morecontainer.setVisibility(View.GONE);
					}
				});
	}

	/**
	 * Posts the trimmed input text as "con" with type 1; the input is cleared only in the success
	 * callback, so after a failure the text stays for another try.
	 */
	private void SendMsg() {// 发送消息
		if (AppContoroller.getController().getMemberid() == null) {
			// 没有登录，转到登录界面
			Intent intent = new Intent();
			intent.setClass(getActivity(), LoginActivity.class);
			startActivityForResult(intent, 100);
		} else {
			if (TextUtils.isEmpty(chatinput.getText())) {
				Toast.makeText(getActivity(), "聊天消息不能为空", Toast.LENGTH_SHORT)
						.show();
			} else {
				RequestParams params = new RequestParams();
				params.addQueryStringParameter("lng", String
						.valueOf(AppContoroller.getController().getLng()));
				params.addQueryStringParameter("lat", String
						.valueOf(AppContoroller.getController().getLat()));
				params.addQueryStringParameter("con", chatinput.getText()
						.toString().trim());
				params.addQueryStringParameter("type", "1");
				params.addQueryStringParameter("memberid", AppContoroller
						.getController().getMemberid());
				params.addQueryStringParameter("distance", AppContoroller
						.getController().getDistance());
				SendRequest(params);
			}

		}

	}

	private void SendRequest(RequestParams params) {
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, msgurl, params,
				new RequestCallBack<String>() {
					private progressDialog dialog;

					public void onStart() {
						dialog = new progressDialog();
						dialog.ShowDialog(getActivity());
					}

					public void onFailure(HttpException arg0, String arg1) {
						dialog.DisMiss();
						Toast.makeText(getActivity(), "操作失败", Toast.LENGTH_SHORT).show();
					}

					public void onSuccess(ResponseInfo<String> arg0) {
						dialog.DisMiss();
						chatinput.setText("");
						SaveChatUtil.AddChatdata(getActivity(), arg0.result, 2);
						Log.e("发送聊天", arg0.result + null);
						RefreshList();

					}
				});

	}

	/**
	 * Does nothing without a member id; otherwise it replaces the whole data list and adapter, so
	 * each call redraws every stored message.
	 */
	public void RefreshList() {// 更新聊天列表
		if (AppContoroller.getController().getMemberid() == null) {
		} else {
			List<DbEntity> dbEntities = SaveChatUtil.GetChatList(getActivity());
			chatDataEntities = new ArrayList<ChatDataEntity>();
			for (int i = 0; i < dbEntities.size(); i++) {
				DbEntity dbEntity = dbEntities.get(i);
				dbEntity.setMemberid(AppContoroller.getController()
						.getMemberid());
				dbEntity.setMemberid(AppContoroller.getController()
						.getMemberid());
				ChatDataEntity entity = new Gson().fromJson(
						dbEntity.getChat(), ChatDataEntity.class);
				// The stored row type decides the bubble direction, independent of what the JSON
				// contains.
				entity.setDirection(dbEntity.getType());
				chatDataEntities.add(entity);
			}
			adapter = new HomeChatAdapter(getActivity(), chatDataEntities);
			listview.setAdapter(adapter);
			// With 0 or 1 items no scroll is done; with 5 items the selection moves to index 4,
			// the newest message.
			if (chatDataEntities.size() > 1) {
				listview.setSelection(chatDataEntities.size() - 1);
			}
		}
	}

	public void onDestroy() {
		super.onDestroy();
		// Matches the registration in onViewCreated; without it the receiver would leak with the
		// activity.
		getActivity().unregisterReceiver(receiver);
	}

	private void selectedgallery() {

		// Opens the system image picker; the chosen URI comes back to onActivityResult under
		// REQUEST_ALBUM.
		Intent i = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(i, REQUEST_ALBUM);
	}

	/**
	 * A null data intent is treated as a cancel; resultCode is not checked.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_ALBUM:
			if (data != null) {
				String selectimage = Selectimage(data);
				SendPic(selectimage);
			}
			break;
		case REDMONEY:
			if (data != null) {
				// The cast requires this fragment to be hosted in NewHome.
				NewHome home = (NewHome) getActivity();
				home.UpdateHead(0);
				RefreshList();
			}
			break;
		case 100:
			if (data != null) {
				NewHome home = (NewHome) getActivity();
				home.UpdateHead(0);
				RefreshList();
			}
			break;

		}
	}

	/**
	 * Turns the picked content URI into a file path by querying its MediaStore DATA column on the
	 * first row of the cursor.
	 */
	private String Selectimage(Intent data) {
		Uri selectedImage = data.getData();
		if (null != selectedImage) {
			String uriStr = selectedImage.toString();
			String path = uriStr.substring(10, uriStr.length());
			if (path.startsWith("com.sec.android.gallery3d")) {
			}
		}
		String[] filepathColumn = { MediaStore.Images.Media.DATA };
		Cursor cursor = getActivity().getContentResolver().query(
				selectedImage, filepathColumn, null, null, null);
		cursor.moveToFirst();
		int columnIndex = cursor.getColumnIndex(filepathColumn[0]);
		String picturepath = cursor.getString(columnIndex);
		cursor.close();

		return picturepath;
	}

	/**
	 * A press starts recording, a release stops and uploads it, and a cancel discards it;
	 * returning true keeps the view receiving the rest of the gesture.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Recording needs mounted external storage, because the temp file is created under the
			// SD path.
			if (!isExitsSdcard()) {
				Toast.makeText(getActivity(), "操作失败", Toast.LENGTH_SHORT).show();
				return true;
			} else {
				StartRecorder();
			}

			break;
		case MotionEvent.ACTION_UP:
			micImage.setVisibility(View.GONE);
			stopRecoder();
			break;
		case MotionEvent.ACTION_CANCEL:
			micImage.setVisibility(View.GONE);
			ReleaseRecorder();
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * Level icons chosen by the index that updateMicStatus sends to mHandler.
	 */
	private int[] micImages = { R.drawable.icon_voice_1,
			R.drawable.icon_voice_2, R.drawable.icon_voice_3,
			R.drawable.icon_voice_4, R.drawable.icon_voice_5,
			R.drawable.icon_voice_6, R.drawable.icon_voice_7,
			R.drawable.icon_voice_8, R.drawable.icon_voice_9 };

	/**
	 * Integer division drops the fraction and only ratios above 1 get a decibel value; for
	 * example, amplitude 3000 gives ratio 5, then 20 × log10(5) ≈ 13.97, truncated to 13, and 13 /
	 * 4 = icon index 3.
	 */
	private void updateMicStatus() {
		if (recorder != null) {
			int ratio = recorder.getMaxAmplitude() / BASE;
			int db = 0;
			if (ratio > 1) {
				db = (int) (20 * Math.log10(ratio));
			}
			System.out.println("分贝值：" + db + "     " + Math.log10(ratio));
			// Reschedules itself every SPACE ms; the loop ends on the first call after recorder is
			// set to null.
			mHandler.postDelayed(mUpdateMicStatusTimer, SPACE);
			mHandler.sendEmptyMessage(db / 4);
		}
	}

	private Runnable mUpdateMicStatusTimer = new Runnable() {
		public void run() {
			updateMicStatus();
		}
	};

	/**
	 * msg.what carries the level index computed in updateMicStatus.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			int index = msg.what;

			if (index > 13) {
				index = 13;
			}

			micImage.setImageResource(micImages[index]);
		}
	};

	public boolean isExitsSdcard() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	/**
	 * Uploads only when a temp file exists; stop throws if the clip has no valid data, and in that
	 * case the recorder is released and nothing is sent.
	 */
	private void stopRecoder() {

		if (tempFile != null && tempFile.exists()) {
			try {
				recorder.stop();
				recorder.release();
				// Clearing the field here also ends the polling loop before the upload starts.
				recorder = null;
				SendVoiceParam();
			} catch (Exception e) {
				ReleaseRecorder();
			}

		}
	}

	/** Releases a recorder that failed or was cancelled, so the microphone and the polling stop. */
	private void ReleaseRecorder() {
		if (recorder != null) {
			recorder.release();
			recorder = null;
		}
	}

	/**
	 * Uploads the recorded temp file as the multipart part "voice" with type 5, through the same
	 * request path as pictures.
	 */
	private void SendVoiceParam() {
		if (AppContoroller.getController().getMemberid() == null) {
			Intent intent = new Intent();
			intent.setClass(getActivity(), LoginActivity.class);
			startActivityForResult(intent, 100);
		} else {
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("lng", String.valueOf(AppContoroller
					.getController().getLng()));
			params.addQueryStringParameter("lat", String.valueOf(AppContoroller
					.getController().getLat()));
			params.addQueryStringParameter("type", "5");
			params.addQueryStringParameter("memberid", AppContoroller
					.getController().getMemberid());
			params.addQueryStringParameter("distance", AppContoroller
					.getController().getDistance());
			params.addQueryStringParameter("con", "nulls");
			params.addBodyParameter("voice", tempFile);
			SendFileRequest(params);
		}
	}
}
