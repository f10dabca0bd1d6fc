// Replacement of the Easemob chat SDK's OnMessageNotifyListener: texts of the new-message
// notification (ticker, content, title); null keeps the default text.
package com.easemob.chat;

public interface OnMessageNotifyListener
{
	String onNewMessageNotify(EMMessage message);

	String onLatestMessageNotify(EMMessage message, int fromUsersNum, int messagesNum);

	String onSetNotificationTitle(EMMessage message);
}
