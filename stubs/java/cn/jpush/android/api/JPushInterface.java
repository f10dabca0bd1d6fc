// Replacement of the JPush SDK's JPushInterface: a stand-in push service that keeps what the app
// sets (alias, tags, stopped state, notification builder; readable by tests) and answers alias
// requests at once with success. The intent actions and extras are the ones its broadcasts carry.
package cn.jpush.android.api;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class JPushInterface
{
	public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String ACTION_RICHPUSH_CALLBACK = "cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK";
	public static final String ACTION_CONNECTION_CHANGE = "cn.jpush.android.intent.CONNECTION";
	public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
	public static final String EXTRA_MSG_ID = "cn.jpush.android.MSG_ID";
	public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
	public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_CONTENT_TITLE";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
	public static final String EXTRA_CONNECTION_CHANGE = "cn.jpush.android.CONNECTION_CHANGE";

	public static String alias;
	public static Set<String> tags = new HashSet<String>();
	public static boolean stopped;
	public static BasicPushNotificationBuilder notificationBuilder;

	public static void setDebugMode(boolean debugMode)
	{
	}

	public static void init(Context context)
	{
	}

	/**
	 * Stores the alias and calls back at once on the calling thread with code 0, whereas JPush
	 * sets it through its server and reports the result later.
	 */
	public static void setAlias(Context context, String alias, TagAliasCallback callback)
	{
		JPushInterface.alias = alias;
		callback.gotResult(0, alias, tags);
	}

	public static void setAliasAndTags(Context context, String alias, Set<String> tags, TagAliasCallback callback)
	{
		JPushInterface.alias = alias;
		JPushInterface.tags = tags;
		callback.gotResult(0, alias, tags);
	}

	/** A stable id of this installation, made from the package name. */
	public static String getRegistrationID(Context context)
	{
		// Derived locally from the package name, so it is never empty, whereas JPush returns an id
		// its server assigns, which can be empty before registration.
		return Long.toHexString(UUID.nameUUIDFromBytes(context.getPackageName().getBytes()).getMostSignificantBits());
	}

	public static boolean isPushStopped(Context context)
	{
		return stopped;
	}

	public static void stopPush(Context context)
	{
		stopped = true;
	}

	public static void resumePush(Context context)
	{
		stopped = false;
	}

	public static void onResume(Context context)
	{
	}

	public static void onPause(Context context)
	{
	}

	public static void reportNotificationOpened(Context context, String msgId)
	{
	}

	public static void setDefaultPushNotificationBuilder(BasicPushNotificationBuilder builder)
	{
		notificationBuilder = builder;
	}
}
