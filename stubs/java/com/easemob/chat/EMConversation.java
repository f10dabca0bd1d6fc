// Replacement of the Easemob chat SDK's EMConversation: the messages one user has with one
// partner (a username, or a group id for group chats) in the in-memory chat service.
package com.easemob.chat;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMConversation
{
	private final List<EMMessage> messages = new CopyOnWriteArrayList<EMMessage>();

	/** Reading a message by position marks it as read. */
	public EMMessage getMessage(int position)
	{
		EMMessage message = messages.get(position);
		message.unread = false;
		return message;
	}

	public EMMessage getMessage(String msgId)
	{
		for (EMMessage message : messages) {
			if (message.msgId.equals(msgId)) {
				return message;
			}
		}
		return null;
	}

	public EMMessage getLastMessage()
	{
		return messages.isEmpty() ? null : messages.get(messages.size() - 1);
	}

	public int getMsgCount()
	{
		return messages.size();
	}

	public int getUnreadMsgCount()
	{
		int count = 0;
		for (EMMessage message : messages) {
			if (message.unread) {
				count++;
			}
		}
		return count;
	}

	public void addMessage(EMMessage message)
	{
		messages.add(message);
	}
}
