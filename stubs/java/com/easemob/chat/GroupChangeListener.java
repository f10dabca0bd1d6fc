// Replacement of the Easemob chat SDK's GroupChangeListener: join applications to the logged-in
// user's groups and answers to the user's own applications, set with
// EMGroupManager.addGroupChangeListener; events that find no listener wait until one is added.
package com.easemob.chat;

public interface GroupChangeListener
{
	void onApplicationReceived(String groupId, String groupName, String applyer, String reason);

	void onApplicationAccept(String groupId, String groupName, String accepter);
}
