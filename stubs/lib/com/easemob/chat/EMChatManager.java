// Stand-in for the chat service's SDK (easemob): a sign-in that always succeeds and keeps the user in memory, and each
// user's conversations, where the service delivers a message to a user as it is sent.
package com.easemob.chat;

import com.easemob.EMCallBack;
import com.easemob.exceptions.EaseMobException;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class EMChatManager {
	private static final EMChatManager INSTANCE = new EMChatManager();
	private volatile String currentUser;
	/** each user's conversations (those on the phone the user signs in on), by user (login name) or group (id) */
	private final Map<String, Map<String, EMConversation>> conversations = new HashMap<String, Map<String, EMConversation>>();

	public static EMChatManager getInstance() {
		return INSTANCE;
	}

	/** Signs the user in and answers on a background thread, as the service does. */
	public void login(final String username, String password, final EMCallBack callBack) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				currentUser = username;
				callBack.onSuccess();
			}
		}).start();
	}

	public String getCurrentUser() {
		return currentUser;
	}

	/** The conversations live in memory here, so there is nothing to load. */
	public void loadAllConversations() {
	}

	/** The signed-in user's conversation with a user (login name) or a group (id), empty at first. */
	public synchronized EMConversation getConversation(String username) {
		return getConversation(currentUser, username);
	}

	private synchronized EMConversation getConversation(String user, String username) {
		EMConversation conversation = conversationsOf(user).get(username);
		if (conversation == null) {
			conversation = new EMConversation();
			conversationsOf(user).put(username, conversation);
		}
		return conversation;
	}

	private Map<String, EMConversation> conversationsOf(String user) {
		if (!conversations.containsKey(user)) {
			conversations.put(user, new LinkedHashMap<String, EMConversation>());
		}
		return conversations.get(user);
	}

	/** The signed-in user's conversations by user (login name) or group (id), in the order they began. */
	public synchronized Map<String, EMConversation> getAllConversations() {
		return new LinkedHashMap<String, EMConversation>(conversationsOf(currentUser));
	}

	/** Sends a message from the signed-in user: it joins the conversation with its receiver, and a message to a user joins that user's conversation with the sender. */
	public void sendMessage(EMMessage message) throws EaseMobException {
		if (currentUser == null) {
			throw new EaseMobException("not logged in to the chat service");
		}
		message.setFrom(currentUser);
		EMConversation conversation = getConversation(message.getTo());
		synchronized (conversation) {
			conversation.messages.add(message);
		}
		if (EMGroupManager.getInstance().getGroup(message.getTo()) == null) {
			conversation = getConversation(message.getTo(), currentUser);
			synchronized (conversation) {
				conversation.messages.add(message);
			}
		}
	}

	/** Copies the file at the remote URL to the local path on a background thread, with the headers, telling the progress in percent. */
	public void downloadFile(final String remoteUrl, final String localPath, final Map<String, String> headers,
			final EMCallBack callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(remoteUrl).openConnection();
					for (Map.Entry<String, String> header : headers.entrySet()) {
						connection.setRequestProperty(header.getKey(), header.getValue());
					}
					if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
						callback.onError(connection.getResponseCode(), connection.getResponseMessage());
						return;
					}
					int length = connection.getContentLength();
					InputStream in = connection.getInputStream();
					OutputStream out = new FileOutputStream(localPath);
					byte[] buffer = new byte[8192];
					long done = 0;
					for (int n; (n = in.read(buffer)) > 0;) {
						out.write(buffer, 0, n);
						done += n;
						if (length > 0) {
							callback.onProgress((int) (done * 100 / length), null);
						}
					}
					out.close();
					in.close();
					callback.onSuccess();
				} catch (IOException e) {
					callback.onError(-1, e.getMessage());
				}
			}
		}).start();
	}
}
