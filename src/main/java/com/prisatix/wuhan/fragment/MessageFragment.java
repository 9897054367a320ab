/*
 * Lists chat conversations as text rows, naming groups by group name and single chats by a stored
 * nickname. usernames holds each row's conversation key at the adapter's index, and
 * ShowConversations refills both together on each resume or unhide, so a tapped position maps
 * straight to a key.
 */
package com.prisatix.wuhan.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.prisatix.wuhan.R;
import com.prisatix.wuhan.activity.ChatActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 消息页面: the conversations of the chat service that have messages, each with its last message; a
 * tap opens the chat.
 */
public class MessageFragment extends Fragment implements AdapterView.OnItemClickListener {
	private ArrayAdapter<String> adapter;
	/**
	 * Parallel to the adapter: index i is the conversation key of row i, so it changes only
	 * together with the adapter.
	 */
	private List<String> usernames = new ArrayList<String>();

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.layout_message, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		ListView listview = (ListView) view.findViewById(R.id.listview);
		adapter = new ArrayAdapter<String>(getActivity(), R.layout.adapteritem_chat);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		ShowConversations();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		// Showing a hidden fragment does not call onResume, so the list is refreshed here too.
		if (!hidden) {
			ShowConversations();
		}
	}

	private void ShowConversations() {
		adapter.clear();
		usernames.clear();
		for (Map.Entry<String, EMConversation> entry : EMChatManager.getInstance().getAllConversations().entrySet()) {
			List<EMMessage> messages = entry.getValue().getAllMessages();
			// Empty conversations are skipped in both lists at once, which keeps the indexes
			// aligned.
			if (!messages.isEmpty()) {
				usernames.add(entry.getKey());
				// Each row is the name, a full-width colon, and the text ChatActivity gives for
				// the last message.
				adapter.add(GetName(entry.getKey()) + "：" + ChatActivity.GetShown(messages.get(messages.size() - 1)));
			}
		}
	}

	/**
	 * 群名, or the nickname kept under the chat user's name by LoginActivity and FriendHome
	 */
	private String GetName(String username) {
		EMGroup group = EMGroupManager.getInstance().getGroup(username);
		if (group != null) {
			return group.getGroupName();
		}
		// Reads the preferences file named after the chat user, falling back to the user name
		// itself when no nickname is stored.
		return getActivity().getSharedPreferences(username, Activity.MODE_PRIVATE).getString("nickname", username);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String username = usernames.get(position);
		Intent intent = new Intent(getActivity(), ChatActivity.class);
		// Same test as GetName: a key that is a known group opens a group chat, and any other key
		// opens a single chat with that user.
		if (EMGroupManager.getInstance().getGroup(username) != null) {
			// 2 表示群聊
			intent.putExtra("chatType", 2);
			intent.putExtra("groupId", username);
		} else {
			intent.putExtra("userId", username);
		}
		startActivity(intent);
	}
}
