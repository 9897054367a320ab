/*
 * Opens the chat service's conversation for one user or one group, chosen by the chatType extra.
 * It lists every message as "nickname：content" in a plain ArrayAdapter. ShowMessages rebuilds the
 * whole list from the conversation, at start and after each send that does not throw. Row
 * positions follow the conversation's message order, and onItemClick relies on that to find the
 * tapped message and open its file body in ShowNormalFileActivity.
 */
package com.prisatix.wuhan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.FileMessageBody;
import com.easemob.exceptions.EaseMobException;
import com.prisatix.wuhan.R;
import com.prisatix.wuhan.util.SetState;

import java.io.File;

/**
 * 聊天页面: the messages with a user (chatType 1, userId) or in a group (chatType 2, groupId), and
 * sending text through the chat service; a file message shows its file name and opens in ShowNormalFileActivity.
 */
public class ChatActivity extends BaseActivity implements OnClickListener, OnItemClickListener {
	/**
	 * Holds the user id or the group id, depending on chatType. It is used both to fetch the
	 * conversation and as the target of every sent message.
	 */
	private String toChatUsername;
	private EMConversation conversation;
	private ArrayAdapter<String> adapter;
	private EditText content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_chat);
		SetState.setTranslucentStatus(this);
		TextView title = (TextView) findViewById(R.id.title);
		// 2 表示群聊
		if (getIntent().getIntExtra("chatType", 1) == 2) {
			toChatUsername = getIntent().getStringExtra("groupId");
			title.setText(R.string.group_chat);
		} else {
			toChatUsername = getIntent().getStringExtra("userId");
			// Group chats show a fixed title; one-to-one chats show the partner's saved nickname.
			title.setText(GetNickname(toChatUsername));
		}
		conversation = EMChatManager.getInstance().getConversation(toChatUsername);
		content = (EditText) findViewById(R.id.content);
		adapter = new ArrayAdapter<String>(this, R.layout.adapteritem_chat);
		((ListView) findViewById(R.id.listview)).setAdapter(adapter);
		((ListView) findViewById(R.id.listview)).setOnItemClickListener(this);
		findViewById(R.id.goback).setOnClickListener(this);
		findViewById(R.id.send).setOnClickListener(this);
		ShowMessages();
	}

	/**
	 * 昵称: kept under the chat user's name by LoginActivity and FriendHome, or the name itself
	 */
	private String GetNickname(String username) {
		return getSharedPreferences(username, MODE_PRIVATE).getString("nickname", username);
	}

	private void ShowMessages() {
		// Clearing first keeps repeated calls from duplicating rows. Each message then gets its
		// sender's nickname, e.g. "nick：hello".
		adapter.clear();
		for (EMMessage message : conversation.getAllMessages()) {
			adapter.add(GetNickname(message.getFrom()) + "：" + GetShown(message));
		}
	}

	/**
	 * 一条消息所显示的内容：文字，或文件名
	 */
	public static String GetShown(EMMessage message) {
		// A null body means a text message. Otherwise only the file name from the local path is
		// shown, e.g. /sdcard/a/report.pdf shows as report.pdf.
		return message.getBody() == null ? message.getText() : new File(message.getBody().getLocalUrl()).getName();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes getAllMessages directly. This lines up because ShowMessages adds
		// exactly one row per message, in that order.
		FileMessageBody body = conversation.getAllMessages().get(position).getBody();
		if (body != null) {
			startActivity(new Intent(this, ShowNormalFileActivity.class).putExtra("msgbody", body));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goback:
			finish();
			break;
		case R.id.send:
			String text = content.getText().toString().trim();
			// Empty or whitespace-only input is not sent.
			if (text.length() == 0) {
				break;
			}
			try {
				EMChatManager.getInstance().sendMessage(new EMMessage(toChatUsername, text));
				// The box is cleared and the list rebuilt only after sendMessage returns without
				// throwing. On failure the text stays in the box for a retry.
				content.setText("");
				ShowMessages();
			} catch (EaseMobException e) {
				Toast.makeText(this, "发送失败，请重试！", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}
}
