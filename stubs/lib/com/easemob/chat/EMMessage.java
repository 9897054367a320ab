// Stand-in for the chat service's SDK (easemob): a text or file message, kept in memory.
package com.easemob.chat;

public class EMMessage {
	private String from;
	private final String to;
	private final String text;
	private FileMessageBody body;

	/** A message to a user (its login name) or to a group (its id). */
	public EMMessage(String to, String text) {
		this.to = to;
		this.text = text;
	}

	/** A message with a file to a user (its login name) or to a group (its id). */
	public EMMessage(String to, FileMessageBody body) {
		this(to, (String) null);
		this.body = body;
	}

	public String getFrom() {
		return from;
	}

	void setFrom(String from) {
		this.from = from;
	}

	public String getTo() {
		return to;
	}

	public String getText() {
		return text;
	}

	/** The file of a file message, or null. */
	public FileMessageBody getBody() {
		return body;
	}
}
