// Replacement of the Easemob chat SDK's EMGroupManager: the groups of the in-memory chat service
// (static, shared by every client) seen by one client. A user's local groups are the groups the
// user is a member of. Applications reach the owner's GroupChangeListener (kept until one is added).
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class EMGroupManager
{
	static final Map<String, EMGroup> groups = new ConcurrentHashMap<String, EMGroup>();
	private static final EMGroupManager instance = new EMGroupManager(EMChatManager.getInstance());
	private static long lastId;
	private final EMChatManager client;

	public EMGroupManager(EMChatManager client)
	{
		this.client = client;
	}

	public static EMGroupManager getInstance()
	{
		return instance;
	}

	private EMGroup create(String groupName, String desc, String[] members, boolean membersOnly)
	{
		EMGroup group = new EMGroup();
		synchronized (EMGroupManager.class) {
			// In the Easemob SDK the server assigns group ids; here each id is the clock in
			// microseconds, raised past the previous id, so two groups made in the same
			// millisecond still differ (the first gets 5000 at millisecond 5, the next max(5001,
			// 5000) = 5001).
			lastId = Math.max(lastId + 1, System.currentTimeMillis() * 1000);
			group.username = String.valueOf(lastId);
		}
		group.nick = groupName;
		group.description = desc;
		group.owner = client.user;
		group.membersOnly = membersOnly;
		group.addMember(client.user);
		for (String member : members == null ? new String[0] : members) {
			group.addMember(member);
		}
		groups.put(group.username, group);
		return group;
	}

	public EMGroup createPublicGroup(String groupName, String desc, String[] members, boolean needApprovalRequired) throws EaseMobException
	{
		EMGroup group = create(groupName, desc, members, needApprovalRequired);
		group.publicGroup = true;
		return group;
	}

	/** Private groups take members only by invitation (membersOnly); allowInvite is not kept. */
	public EMGroup createPrivateGroup(String groupName, String desc, String[] members, boolean allowInvite) throws EaseMobException
	{
		return create(groupName, desc, members, true);
	}

	public EMGroup getGroup(String groupId)
	{
		EMGroup group = groupId == null ? null : groups.get(groupId);
		return group != null && group.members.contains(client.user) ? group : null;
	}

	public List<EMGroup> getAllGroups()
	{
		List<EMGroup> list = new ArrayList<EMGroup>();
		for (EMGroup group : groups.values()) {
			if (group.members.contains(client.user)) {
				list.add(group);
			}
		}
		return list;
	}

	/**
	 * Unlike the Easemob SDK, which asks the server for the user's groups, this only checks that
	 * the client is logged in and then returns the in-memory groups the user belongs to.
	 */
	public List<EMGroup> getGroupsFromServer() throws EaseMobException
	{
		client.user();
		return getAllGroups();
	}

	/** Id and name of every public group of the service. */
	public List<EMGroupInfo> getAllPublicGroupsFromServer() throws EaseMobException
	{
		client.user();
		List<EMGroupInfo> list = new ArrayList<EMGroupInfo>();
		for (EMGroup group : groups.values()) {
			if (group.publicGroup) {
				list.add(new EMGroupInfo(group.username, group.nick));
			}
		}
		return list;
	}

	public EMGroup getGroupFromServer(String groupId) throws EaseMobException
	{
		EMGroup group = groupId == null ? null : groups.get(groupId);
		if (group == null) {
			throw new EaseMobException("group " + groupId + " not found");
		}
		return group;
	}

	/** Local groups are read from the service itself, so there is nothing to store. */
	public void createOrUpdateLocalGroup(EMGroup group)
	{
	}

	public void addUsersToGroup(String groupId, String[] newmembers) throws EaseMobException
	{
		EMGroup group = getGroupFromServer(groupId);
		for (String member : newmembers) {
			group.addMember(member);
		}
	}

	public void joinGroup(String groupId) throws EaseMobException
	{
		EMGroup group = getGroupFromServer(groupId);
		if (group.membersOnly) {
			throw new EaseMobException("group " + groupId + " takes members only by approval");
		}
		group.addMember(client.user());
	}

	public void applyJoinToGroup(String groupId, final String reason) throws EaseMobException
	{
		final EMGroup group = getGroupFromServer(groupId);
		final String applyer = client.user();
		EMChatManager.post(group.owner, new EMChatManager.Event() {
			public boolean deliver(EMChatManager owner)
			{
				for (GroupChangeListener listener : owner.groupListeners) {
					listener.onApplicationReceived(group.username, group.nick, applyer, reason);
				}
				return !owner.groupListeners.isEmpty();
			}
		});
	}

	public void acceptApplication(String username, String groupId) throws EaseMobException
	{
		final EMGroup group = getGroupFromServer(groupId);
		final String accepter = client.user();
		group.addMember(username);
		EMChatManager.post(username, new EMChatManager.Event() {
			public boolean deliver(EMChatManager applyer)
			{
				for (GroupChangeListener listener : applyer.groupListeners) {
					listener.onApplicationAccept(group.username, group.nick, accepter);
				}
				return !applyer.groupListeners.isEmpty();
			}
		});
	}

	public void addGroupChangeListener(GroupChangeListener listener)
	{
		client.groupListeners.add(listener);
		client.flush();
	}
}
