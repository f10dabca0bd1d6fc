// Replacement of the Easemob chat SDK's EMGroupInfo: id and name of a group, passed between screens.
package com.easemob.chat;

import java.io.Serializable;

public class EMGroupInfo implements Serializable
{
	private final String groupId, groupName;

	public EMGroupInfo(String groupId, String groupName)
	{
		this.groupId = groupId;
		this.groupName = groupName;
	}

	public String getGroupId()
	{
		return groupId;
	}

	public String getGroupName()
	{
		return groupName;
	}
}
