// Replacement of the Easemob chat SDK's TextMessageBody: text content of an EMMessage.
package com.easemob.chat;

public class TextMessageBody extends MessageBody
{
	private final String message;

	public TextMessageBody(String message)
	{
		this.message = message;
	}

	public String getMessage()
	{
		return message;
	}
}
