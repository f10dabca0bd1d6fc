// Replacement of the Easemob chat SDK's EMGroup: a chat group of the in-memory service (its
// username is the group id, its nick the group name).
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMGroup extends EMContact
{
	String description, owner;
	boolean membersOnly, publicGroup;
	final List<String> members = new CopyOnWriteArrayList<String>();

	public String getGroupId()
	{
		return username;
	}

	public String getGroupName()
	{
		return nick;
	}

	public String getDescription()
	{
		return description;
	}

	public String getOwner()
	{
		return owner;
	}

	public List<String> getMembers()
	{
		return new ArrayList<String>(members);
	}

	public boolean isMembersOnly()
	{
		return membersOnly;
	}

	void addMember(String member)
	{
		if (member != null && !members.contains(member)) {
			members.add(member);
		}
	}
}
