// Replacement of the Easemob chat SDK's EMContactManager: contacts and invitations of one chat
// client in the in-memory service. An invitation reaches the invited user's client: accepted at
// once when its options accept invitations always, else given to its EMContactListener
// (onContactInvited), kept until the user logs in and sets one.
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.Collections;

public class EMContactManager
{
	private static final EMContactManager instance = new EMContactManager(EMChatManager.getInstance());
	private final EMChatManager client;

	public EMContactManager(EMChatManager client)
	{
		this.client = client;
	}

	public static EMContactManager getInstance()
	{
		return instance;
	}

	public void addContact(String username, final String reason) throws EaseMobException
	{
		final String from = client.user();
		if (!EMChatManager.accounts.containsKey(username)) {
			throw new EaseMobException("user " + username + " does not exist");
		}
		EMChatManager.post(username, new EMChatManager.Event() {
			public boolean deliver(EMChatManager to)
			{
				try {
					if (to.options.acceptInvitationAlways) {
						to.acceptInvitation(from);
					} else if (to.contactListener != null) {
						to.contactListener.onContactInvited(from, reason);
					} else {
						return false;
					}
				} catch (EaseMobException e) {
					return false;
				}
				return true;
			}
		});
	}

	public void deleteContact(String username) throws EaseMobException
	{
		final String me = client.user();
		EMChatManager.contactsOf(me).remove(username);
		EMChatManager.contactsOf(username).remove(me);
		EMChatManager.post(username, new EMChatManager.Event() {
			public boolean deliver(EMChatManager to)
			{
				if (to.contactListener == null) {
					return false;
				}
				to.contactListener.onContactDeleted(Collections.singletonList(me));
				return true;
			}
		});
	}

	public void setContactListener(EMContactListener listener)
	{
		client.contactListener = listener;
		client.flush();
	}
}
