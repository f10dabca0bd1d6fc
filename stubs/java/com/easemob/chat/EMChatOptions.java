// Replacement of the Easemob chat SDK's EMChatOptions: invitation and notification settings of a
// chat client (EMChatManager).
package com.easemob.chat;

/**
 * Holds chat client settings as plain fields, all flags starting true; EMContactManager reads
 * acceptInvitationAlways when an invitation arrives.
 */
public class EMChatOptions
{
	boolean acceptInvitationAlways = true, notificationEnable = true, noticeBySound = true, noticedByVibrate = true, useSpeaker = true;
	OnMessageNotifyListener notifyListener;
	OnNotificationClickListener clickListener;

	public void setAcceptInvitationAlways(boolean value)
	{
		acceptInvitationAlways = value;
	}

	public void setNotificationEnable(boolean value)
	{
		notificationEnable = value;
	}

	public boolean getNotificationEnable()
	{
		return notificationEnable;
	}

	public void setNoticeBySound(boolean value)
	{
		noticeBySound = value;
	}

	public boolean getNoticedBySound()
	{
		return noticeBySound;
	}

	public void setNoticedByVibrate(boolean value)
	{
		noticedByVibrate = value;
	}

	public boolean getNoticedByVibrate()
	{
		return noticedByVibrate;
	}

	public void setUseSpeaker(boolean value)
	{
		useSpeaker = value;
	}

	public boolean getUseSpeaker()
	{
		return useSpeaker;
	}

	public void setNotifyText(OnMessageNotifyListener listener)
	{
		notifyListener = listener;
	}

	public void setOnNotificationClickListener(OnNotificationClickListener listener)
	{
		clickListener = listener;
	}
}
