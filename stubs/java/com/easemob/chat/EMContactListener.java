// Replacement of the Easemob chat SDK's EMContactListener: contact events of the logged-in user,
// set with EMContactManager.setContactListener; events that find no listener wait until one is set.
package com.easemob.chat;

import java.util.List;

public interface EMContactListener
{
	void onContactAdded(List<String> usernames);

	void onContactDeleted(List<String> usernames);

	void onContactInvited(String username, String reason);

	void onContactAgreed(String username);
}
