// Replacement of the Easemob chat SDK's ConnectionListener: connection events of a chat client;
// onDisConnected gets "conflict" when the same account logs in on another client.
package com.easemob.chat;

public interface ConnectionListener
{
	void onConnected();

	void onConnecting(String progress);

	void onDisConnected(String errorString);

	void onReConnected();

	void onReConnecting();
}
