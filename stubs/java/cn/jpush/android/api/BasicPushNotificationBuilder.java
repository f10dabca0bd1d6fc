// Replacement of the JPush SDK's BasicPushNotificationBuilder: the Notification defaults (sound,
// vibrate, lights) of push notifications.
package cn.jpush.android.api;

import android.content.Context;

public class BasicPushNotificationBuilder
{
	public int notificationDefaults;

	public BasicPushNotificationBuilder(Context context)
	{
	}
}
