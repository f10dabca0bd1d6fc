// Replacement of the Easemob chat SDK's EMMessage: one chat message (text or image) of the
// in-memory chat service; a delivered message is a RECEIVE copy with the same id.
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Carries one message's type, body, sender, receiver, id, time and attributes; received() builds
 * the receiver's copy, which shares the body and the attribute map with the sent message, so a
 * later setAttribute on either shows in both.
 */
public class EMMessage
{
	public enum Type { TXT, IMAGE, VIDEO, LOCATION, VOICE }

	public enum ChatType { Chat, GroupChat }

	public enum Direct { SEND, RECEIVE }

	public enum Status { SUCCESS, FAIL, INPROGRESS, CREATE }

	public Direct direct = Direct.SEND;
	public Status status = Status.CREATE;
	public boolean isAcked;
	Type type;
	ChatType chatType = ChatType.Chat;
	MessageBody body;
	String from, to, msgId = UUID.randomUUID().toString();
	long msgTime = System.currentTimeMillis();
	boolean unread;
	Map<String, Object> attributes = new HashMap<String, Object>();

	public static EMMessage createSendMessage(Type type)
	{
		EMMessage message = new EMMessage();
		message.type = type;
		return message;
	}

	/** The copy the receiver gets: same id, body and attributes, unread. */
	EMMessage received()
	{
		EMMessage m = new EMMessage();
		m.type = type;
		m.chatType = chatType;
		m.body = body;
		m.from = from;
		m.to = to;
		m.msgId = msgId;
		m.msgTime = msgTime;
		m.attributes = attributes;
		m.direct = Direct.RECEIVE;
		m.status = Status.SUCCESS;
		m.unread = true;
		return m;
	}

	public void addBody(MessageBody body)
	{
		this.body = body;
	}

	public MessageBody getBody()
	{
		return body;
	}

	public String getFrom()
	{
		return from;
	}

	public String getTo()
	{
		return to;
	}

	public void setReceipt(String to)
	{
		this.to = to;
	}

	public Type getType()
	{
		return type;
	}

	public ChatType getChatType()
	{
		return chatType;
	}

	public void setChatType(ChatType chatType)
	{
		this.chatType = chatType;
	}

	public long getMsgTime()
	{
		return msgTime;
	}

	public String getMsgId()
	{
		return msgId;
	}

	public void setAttribute(String name, String value)
	{
		attributes.put(name, value);
	}

	public void setAttribute(String name, int value)
	{
		attributes.put(name, value);
	}

	public String getStringAttribute(String name) throws EaseMobException
	{
		Object value = attributes.get(name);
		if (value == null) {
			throw new EaseMobException("attribute " + name + " not found");
		}
		return value.toString();
	}

	public int getIntAttribute(String name, int defaultValue)
	{
		Object value = attributes.get(name);
		return value instanceof Integer ? (Integer) value : defaultValue;
	}
}
