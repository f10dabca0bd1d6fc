// Replacement of the Easemob chat SDK's EMContact: a chat partner (user or group) by username and
// nick; the app's FriendInfo and EMGroup extend it.
package com.easemob.chat;

public class EMContact
{
	protected String username;
	protected String nick;

	public String getUsername()
	{
		return username;
	}

	public void setUsername(String username)
	{
		this.username = username;
	}

	public String getNick()
	{
		return nick;
	}

	public void setNick(String nick)
	{
		this.nick = nick;
	}
}
